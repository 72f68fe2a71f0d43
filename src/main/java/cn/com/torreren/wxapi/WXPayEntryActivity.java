/*
 * The SDK's handleIntent reads the intent that started or reached the activity and calls onReq or
 * onResp; every path ends in finish. Only a pay response is forwarded, posted on the default
 * EventBus with its error code.
 */
package cn.com.torreren.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.torreren.bean.EventWxPay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果: the screen WeChat opens after a payment (<package>.wxapi.WXPayEntryActivity). It
 * hands the result on as EventWxPay (0 paid, -1 failed, -2 cancelled) to the paying screen and
 * closes; it shows nothing itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // false means the intent could not be handled as a WeChat message, so the activity closes
        // at once.
        if (!iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent.
        setIntent(intent);
        if (!iwxapi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Other response types are dropped, but the activity still finishes.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new EventWxPay(baseResp.errCode));
        }
        finish();
    }
}
