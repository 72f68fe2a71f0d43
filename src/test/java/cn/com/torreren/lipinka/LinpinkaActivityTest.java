/*
 * Drives the gift-card page for a signed-in member, opening it from the Mine tab and checking that
 * the address it loads carries the member's phone. It then routes a link through the page's
 * WebView client and feeds back two payment outcomes: an Alipay request intercepted by that
 * client, and a WeChat cancel delivered through the pay entry activity. Each payment step is
 * judged only by the toast text it leaves behind.
 */
package cn.com.torreren.lipinka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import cn.com.torreren.R;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.MineTab;
import cn.com.torreren.testing.Wait;
import cn.com.torreren.wxapi.WXPayEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LinpinkaActivityTest {

    /**
     * Blocks through Wait.until until the most recent toast's text equals text; equals is called
     * on the expected value, so a null latest toast just keeps the wait going.
     */
    private static void toastSays(final String text) {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void theGiftCardPageGetsTheMemberAndNeitherPaymentEndsPaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Members.signIn(app, Members.MEMBER);
        MineTab.open().getView().findViewById(R.id.rl_setting_linpinka).performClick();
        // The tap on the Mine tab's gift-card row only records a start intent, so the activity is
        // built from that recorded intent and gets the extras the app put there.
        LinpinkaActivity giftCard = Robolectric.buildActivity(LinpinkaActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        WebView page = (WebView) giftCard.findViewById(R.id.webview);
        ShadowWebView shadowPage = shadowOf(page);
        String url = shadowPage.getLastLoadedUrl();
        // The URL is the failure message; startsWith leaves anything after the phone parameter
        // unchecked.
        assertTrue(url, url.startsWith(HttpHelper.NewUrl.getLinpinkaUrl() + "merchant=mdlApp&channel=App&phone=" + Members.MEMBER));

        // a link is loaded once, by the page's client, and the WebView is told not to load it again
        String link = HttpHelper.NewUrl.getLinpinkaUrl() + "cards";
        assertTrue(shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals(link, shadowPage.getLastLoadedUrl());

        // the page asks for Alipay: the stand-in never pays
        shadowPage.getWebViewClient().shouldInterceptRequest(page, "https://pay.giftcard.example/vcweixin/MetroAPP_Pay://aliPay//order-1");
        toastSays("用户中途取消");

        // WeChat answers "cancelled" through the entry activity it calls
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The answer is packed the way the SDK channel expects: package and class name the entry
        // activity, the token key marks the bundle, and toBundle adds the cancel code, so send
        // records a start of WXPayEntryActivity carrying it.
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.targetClassName = WXPayEntryActivity.class.getName();
        answer.bundle = new Bundle();
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        cancelled.toBundle(answer.bundle);
        MMessageActV2.send(app, answer);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The entry activity finishes itself once it has handled the response, which is also when
        // its toast appears.
        assertTrue(entry.isFinishing());
        toastSays("支付取消");
    }
}
