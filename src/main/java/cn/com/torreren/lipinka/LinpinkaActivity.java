package cn.com.torreren.lipinka;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.bean.AliPayResult;
import cn.com.torreren.bean.EventWxPay;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.util.view.WebViewUtils;
import cn.com.torreren.widget.ProgressBarWebView;

import co.rentenor.base.net.NetworkHelper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 礼品卡
 */
public class LinpinkaActivity extends BaseUserActivity {

    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;

    @BindView(R.id.webview)
    ProgressBarWebView webView;

    /**
     * onCreate replaces this base url with the version that carries the user parameters, and both
     * payment outcomes reload that version.
     */
    private String mUrl = HttpHelper.NewUrl.getLinpinkaUrl();
    private String mTitle = "我的礼品卡";

    private IWXAPI iwxapi; //微信支付api

    private String memberType = "";
    private String phone = "";
    private String openId = "null";
    private String invoiceName = "";
    private String customerNo = "";

    /**
     * AliPayHandler matches on this message code to recognise an Alipay result and ignores any
     * other what value.
     */
    private static final int SDK_PAY_FLAG = 777;

    /**
     * It is created in onCreate on the main thread, so messages sent to it from the payment thread
     * are handled on the main thread.
     */
    private AliPayHandler aliPayHandler;

    public static final Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, LinpinkaActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lipinka);
        ButterKnife.bind(this);

        aliPayHandler = new AliPayHandler(this);
        // The same app id is written into every WeChat PayReq built below.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        SharedPreferences sharedPreferences = this.getSharedPreferences("Metro", Context.MODE_PRIVATE);
        // Replaces the "null" default with the stored openId, or with the getString default when
        // nothing was saved.
        openId = sharedPreferences.getString("openId", "");
        phone = activatedUser.getMobileNumber();
        customerNo = activatedUser.getThreeSectionNumber();
        // A 13-character customer number loses its last two characters, so "1234567890123" becomes
        // "12345678901". Numbers of any other length are kept unchanged.
        if (customerNo.length() == 13) {
            customerNo = customerNo.substring(0, customerNo.length() - 2);
        }
        invoiceName = activatedUser.getCompanyName();
        JointLoginService jointLoginService = new JointLoginService();
        // This must run before init, because init loads mUrl into the WebView.
        mUrl = jointLoginService.joinLipinka(mUrl, "mdlApp", "App", phone, openId, invoiceName, customerNo);
        initToolbar();
        init();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayEvent(EventWxPay eventWxPay) {
        // Result codes are handled as follows: -2 means cancelled, -1 means failed and 0 means
        // success. Any other code is ignored, and the page is not reloaded.
        if (eventWxPay.getResultCode() == -2) {
            payFail("支付取消");
        } else if (eventWxPay.getResultCode() == -1) {
            payFail("支付失败，参数不正确或者其他异常");
        } else if (eventWxPay.getResultCode() == 0) {
            paySuccess();
        }
    }


    private void initToolbar() {
        toolbarTitle.setText(mTitle);
    }

    @Override
    public void onBackPressed() {
        // This follows the same exit path as backClick: RESULT_OK is set unless memberType equals
        // "LP", and then the screen finishes.
        if (!"LP".equals(memberType)) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }


    @OnClick({R.id.toolbar_common_back,
            R.id.back,
            R.id.injury_msg_toolbar_back_icon})
    void backClick() {
        if (!"LP".equals(memberType)) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @OnClick({R.id.pay_wx})
    void wxClick() {
    }

    @OnClick({R.id.pay_alipay})
    void aliClick() {
    }

    private void init() {

        // When the device is offline, only a toast is shown. The WebView is neither configured nor
        // loaded, and nothing in this class retries.
        if (!NetworkHelper.isNetworkConnected(LinpinkaActivity.this)) {
            Toast.makeText(LinpinkaActivity.this, R.string.toast_network, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= 23) {

                int checkPermission = ContextCompat.checkSelfPermission(LinpinkaActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

                // The permission request is asynchronous, so setup and loading go ahead at once
                // whether or not location access is granted.
                if (checkPermission != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(LinpinkaActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 1);

                }

            }
            WebSettings webSettings = webView.getSettings();
            WebViewUtils.setWebSetting(webSettings, getApplicationContext());

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Loading every navigated url in this same WebView keeps links inside this
                    // screen instead of passing them to another app.
                    view.loadUrl(url);

                    // 返回true：上面已经加载，内核(webview)不再加载一次
                    return true;
                }

                // 此方法，决定了webview是否拦截请求
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                    Log.i("url in:", url);
                    String tempUrl = url;
                    try {
                        if (tempUrl.contains("MetroAPP_Pay://")) {
                            String[] urlSplits = tempUrl.split("//");
                            String prefix = urlSplits[2];
                            String suffix = urlSplits[3];
                            if (prefix.contains("wechatpay")) {
                                String[] params = suffix.split("/");
                                // Exactly five slash-separated values are needed, in this order:
                                // partner id, prepay id, nonce, timestamp and sign. With any other
                                // count, no request is sent.
                                if (params.length == 5) {
                                    PayReq request = new PayReq();
                                    request.appId = "YOUR_WECHAT_APP_ID";
                                    request.partnerId = params[0];
                                    request.prepayId = params[1];
                                    request.packageValue = "Sign=WXPay";
                                    request.nonceStr = params[2];
                                    request.timeStamp = params[3];
                                    request.sign = params[4];
                                    iwxapi.sendReq(request);
                                }
                            } else if (prefix.contains("aliPay")) {
                                // For Alipay, the whole segment after the type is passed unchanged
                                // as the order string.
                                final String orderStr = suffix;
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(LinpinkaActivity.this);
                                        // payV2 blocks until the Alipay flow ends, which is why it
                                        // runs on its own thread. The true argument asks the SDK
                                        // to show its loading indicator.
                                        Map<String, String> result = alipay.payV2(orderStr, true);

                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        // Posting the result to aliPayHandler moves it back to the
                                        // main thread, where the Toast and loadUrl in paySuccess
                                        // and payFail run.
                                        aliPayHandler.sendMessage(msg);
                                    }
                                };

                                // 在后台线程中发起支付
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning the super result lets the WebView fetch the request as usual, so
                    // payment urls are only read here and are neither blocked nor replaced.
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                    // Cancelling aborts any load whose certificate fails validation, so no such
                    // page is displayed.
                    handler.cancel();
                }
            });

            webView.loadUrl(mUrl);
        }


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void dealWebUrl(String url) {
        Log.i("url", url);
    }


    /**
     * Shows the message and reloads the gift card url. The null check covers a result that arrives
     * when the view is not bound.
     */
    private void payFail(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        if (webView != null) {
            webView.loadUrl(mUrl);
        }
    }

    private void paySuccess() {
        Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
        if (webView != null) {
            webView.loadUrl(mUrl);
        }
    }

    @SuppressLint("HandlerLeak")
    private static class AliPayHandler extends Handler {
        WeakReference<LinpinkaActivity> activityWeakReference;

        AliPayHandler(LinpinkaActivity fragment) {
            activityWeakReference = new WeakReference<LinpinkaActivity>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the activity be collected while a payment is still pending.
            // A result that arrives after that is dropped by the null check below.
            LinpinkaActivity activity = activityWeakReference.get();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    if (activity == null) {
                        break;
                    }
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        activity.paySuccess();
                    } else {
                        activity.payFail(memo);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void showMessage(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
