/*
 * Tests for the drawer version's profile page. Each one opens ContentActivity for a member on page
 * 2 with Drawer.open, clicks rows through Screens, and waits for the resulting page with
 * Drawer.waitForPage or polls with Screens.waitFor. They cover the promotions, card, account and
 * web shop rows, an avatar picked and cropped from the gallery, and the SMS verification of My
 * points. verification() clears the "Metro" preferences, opens the dialog, requests a code and
 * waits until StandInServer.state() records an SMS for the phone. The last test follows the static
 * countdown Share.countDownTimeLogin across closing and reopening that dialog.
 */
package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import cn.com.torreren.ContentActivity;
import cn.com.torreren.R;
import cn.com.torreren.myaccount.MyAccountFragment;
import cn.com.torreren.promotion.PromotionDetailFragment;
import cn.com.torreren.testing.Drawer;
import cn.com.torreren.testing.Gallery;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.url.UrlGprsLocLoadUserActivity;
import cn.com.torreren.url.UrlLoadActivity;
import cn.com.torreren.util.Share;
import cn.com.torreren.youxianghui.MemberCenterFragment;
import cn.com.torreren.youxianghui.VerificationFailedDialog;

import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer version's "my account" page of the LP member (card of store 101). */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Test
    public void mailPromotionsOpensTheStoresGeneralPromotionAndTheCardsBalanceShowsTheAccountRow() throws Exception {
        final ContentActivity content = Drawer.open(Members.LP_MEMBER, 2);
        // The promotions row must open the store's general promotion page in the WebView and close
        // its progress dialog.
        Screens.click(content, R.id.rl_profile_mail_promotions);
        Drawer.waitForPage(content, PromotionDetailFragment.class);
        assertFalse("the progress dialog is closed", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("http://digital-promotions.example/101/current.html",
                shadowOf((WebView) content.findViewById(R.id.wv_promotion_detail)).getLastLoadedUrl());
        content.onBackPressed();

        // the card page saves the member's credit account; back on this page the account row shows
        Drawer.waitForPage(content, ProfileFragment.class);
        Screens.click(content, R.id.rl_profile_card);
        Drawer.waitForPage(content, MyCardFragment.class);
        // The card page saves the balance to metroBalance.json. Going back before the file exists
        // would leave the account row hidden.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.getFileStreamPath("metroBalance.json").exists();
            }
        });
        content.onBackPressed();
        Drawer.waitForPage(content, ProfileFragment.class);
        // The account row becomes visible only after returning to the profile page, so it is
        // polled rather than asserted at once.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.findViewById(R.id.rl_profile_my_account).getVisibility() == View.VISIBLE;
            }
        });
        Screens.click(content, R.id.rl_profile_my_account);
        Drawer.waitForPage(content, MyAccountFragment.class);
        content.onBackPressed();
        Drawer.waitForPage(content, ProfileFragment.class);

        // the web shop's cart and orders open with the member's joint login
        Screens.click(content, R.id.rl_profile_shopping_cart);
        Intent cart = Screens.nextIntent(content);
        assertEquals(UrlGprsLocLoadUserActivity.class.getName(), cart.getComponent().getClassName());
        assertTrue(cart.getStringExtra("url").startsWith("https://m.shop.example?cardno=8600010100012345010000"));
        Screens.click(content, R.id.rl_profile_my_orders);
        Intent orders = Screens.nextIntent(content);
        assertEquals(UrlLoadActivity.class.getName(), orders.getComponent().getClassName());
        assertTrue(orders.getStringExtra("url").startsWith("https://m.shop.example/Account/order_list.aspx?showType=0&cardno="));
    }

    @Test
    public void aCroppedGalleryPictureBecomesTheAvatar() throws Exception {
        final ContentActivity content = Drawer.open(Members.LP_MEMBER, 2);
        Screens.click(content, R.id.riv_avatar);
        Screens.nextIntent(content);   // takes the camera permission request off the list
        Gallery.pickAndCrop(content);
        // (on the way the drawer, ContentActivity.fragment, shows the cropped picture)
        final UserManager users = UserManager.getInstance(content);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = users.getActivatedUser().getAvatarUrl();
                return url != null && url.contains("/metro/files/avatar/" + Members.LP_MEMBER);
            }
        });
    }

    /** My points of a member whose openId is not known yet: the verification dialog, with a code sent to phone. */
    private static Dialog verification(ContentActivity content, final String phone) {
        // as before the card holder lookup answers: no openId, unionid or mappid yet
        content.getSharedPreferences("Metro", Context.MODE_PRIVATE).edit().clear().commit();
        // With the preferences cleared, no openId is known, so the points row opens the
        // verification dialog instead of the member centre.
        Screens.click(content, R.id.rl_profile_my_points);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phone)).setText(phone);
        Screens.click(dialog.findViewById(R.id.bt_getCode));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The "sms" object in the server state gains a key for the phone once a code has
                // been sent, which shows the request got through.
                return new JsonParser().parse(StandInServer.state()).getAsJsonObject().getAsJsonObject("sms").has(phone);
            }
        });
        return dialog;
    }

    @Test
    public void myPointsAsksForTheSmsCodeAndKeepsTheOpenIdItGets() throws Exception {
        final ContentActivity content = Drawer.open(Members.LP_MEMBER, 2);
        Dialog dialog = verification(content, Members.LP_MEMBER);
        EditText code = (EditText) dialog.findViewById(R.id.code);
        // A wrong code must produce the http_error_verification_unmatched toast and leave the
        // dialog open for the next try.
        code.setText("wrong");
        Screens.click(dialog.findViewById(R.id.bt_confirm));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.getString(R.string.http_error_verification_unmatched).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        code.setText(Members.smsCode(Members.LP_MEMBER));
        Screens.click(dialog.findViewById(R.id.bt_confirm));
        Drawer.waitForPage(content, MemberCenterFragment.class);
        // The openId obtained is stored in the "Metro" preferences under the card number as its
        // key.
        assertEquals("oLP1001abcdefghijklmnop", content.getSharedPreferences("Metro", Context.MODE_PRIVATE)
                .getString("8600010100012345010000", ""));
        // with the openId kept, the page shows the points row, which opens the member centre
        content.onBackPressed();
        Drawer.waitForPage(content, ProfileFragment.class);
        // With the openId kept, the profile page shows the points row, and clicking it opens the
        // member centre without asking again.
        assertEquals(View.VISIBLE, content.findViewById(R.id.ll_profile_score).getVisibility());
        Screens.click(content, R.id.ll_profile_score);
        Drawer.waitForPage(content, MemberCenterFragment.class);
    }

    @Test
    public void aCardWithoutAnOpenIdEndsInTheFailureDialog() throws Exception {
        // The second seed member verifies with a correct code but has no openId. The latest dialog
        // must become a VerificationFailedDialog while the page stays on ProfileFragment.
        final ContentActivity content = Drawer.open(Members.MEMBER, 2);
        Dialog dialog = verification(content, Members.MEMBER);
        ((EditText) dialog.findViewById(R.id.code)).setText(Members.smsCode(Members.MEMBER));
        Screens.click(dialog.findViewById(R.id.bt_confirm));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof VerificationFailedDialog;
            }
        });
        assertTrue(Drawer.page(content) instanceof ProfileFragment);
    }

    @Test
    public void aReopenedVerificationDialogGetsItsCodeButtonBackWhenTheWaitEnds() throws Exception {
        ContentActivity content = Drawer.open(Members.MEMBER, 2);
        verification(content, Members.MEMBER).dismiss();
        // the wait runs on; the dialog is opened again between two of its ticks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Idles in 100 ms steps until the static countdown changes, which lines the clock up with
        // a tick. The following 300 ms puts the reopening between two ticks.
        long lastTick = Share.countDownTimeLogin;
        while (Share.countDownTimeLogin == lastTick) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Screens.click(content, R.id.rl_profile_my_points);
        Button getCode = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.bt_getCode);
        // The reopened dialog must pick up the running countdown: its code button is disabled, and
        // 31 s later it is enabled again with the GetCode text.
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(getCode.isEnabled());
        assertEquals(content.getString(R.string.GetCode), getCode.getText().toString());
    }
}
