/*
 * Tests the e-card screen. The first test opens it from the Mine page's card icon, waits for the
 * points and coupon count, then checks the name, the branch number, the barcode and the links to
 * the balance and coupon screens. The second leaves the card and comes back, clears the cache and
 * posts a sign-in event, then checks that the points drop to zero and fill in again.
 */
package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.bean.EventSignInMessage;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.myacount.MyAccountActivity;
import cn.com.torreren.myacount.MyCouponActivity;
import cn.com.torreren.testing.MemberHome;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.util.Share;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ECardActivityTest {

    /**
     * Casts the found view to TextView and returns its text as a String.
     */
    private static String text(ECardActivity ecard, int id) {
        return ((TextView) ecard.findViewById(id)).getText().toString();
    }

    @Test
    public void theMinePagesCardIconOpensTheECardWithPointsCouponsBarcodeAndItsScreens() throws Exception {
        HomeActivity home = MemberHome.start(RuntimeEnvironment.getApplication(), Members.LP_MEMBER);
        MemberHome.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The balance file appears once the home screen has cached the balance, and only
                // then is the Mine page used.
                return RuntimeEnvironment.getApplication().getFileStreamPath("metroBalance.json").exists();
            }
        });
        View mine = MemberHome.fragment(home.getSupportFragmentManager(), MineFragment.class).getView();
        // Empties the started-intent queue, so the next read returns only what the icon opened.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        Screens.click(mine.findViewById(R.id.iv_ecard));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ECardActivity.class.getName(), intent.getComponent().getClassName());

        final ECardActivity ecard = Robolectric.buildActivity(ECardActivity.class, intent).setup().get();
        MemberHome.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both texts are formatted from string resources, so the check follows the current
                // language.
                return text(ecard, R.id.tv_points).equals(ecard.getString(R.string.my_integral, "1280"))
                        && text(ecard, R.id.tv_coupons_count).equals(ecard.getString(R.string.coupons_count, "3"));
            }
        });
        assertEquals("张伟", text(ecard, R.id.tv_user_name));
        assertEquals("101", text(ecard, R.id.tv_my_card_emporium_num));
        // The barcode image must decode to the member's card number.
        assertEquals("8600010100012345010000", MyCardFragmentTest.barcode(ecard.findViewById(R.id.iv_my_card_barcode)));
        assertEquals(View.VISIBLE, ecard.findViewById(R.id.rl_my_balance).getVisibility());

        Screens.click(ecard.findViewById(R.id.rl_my_balance));
        // The balance row opens MyAccountActivity.
        assertEquals(MyAccountActivity.class.getName(), shadowOf(ecard).getNextStartedActivity().getComponent().getClassName());
        Screens.click(ecard.findViewById(R.id.rl_my_coupons));
        Intent coupons = shadowOf(ecard).getNextStartedActivity();
        assertEquals(MyCouponActivity.class.getName(), coupons.getComponent().getClassName());
        MyCouponActivity couponPage = Robolectric.buildActivity(MyCouponActivity.class, coupons).setup().get();
        WebView page = (WebView) couponPage.findViewById(R.id.webView);
        // The coupon page loads a URL carrying the member's mappid.
        assertEquals("http://coupons.example/pilot3v/index?state=app&mappid=MAPP1001", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void afterTheMemberLeavesAndComesBackThePointsStillRefresh() throws Exception {
        // Paused before the activity is built, so frames advance only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Members.signIn(app, Members.LP_MEMBER);
        // The controller is kept so the activity can later be taken through pause, stop and
        // restart.
        ActivityController<ECardActivity> controller = Robolectric.buildActivity(ECardActivity.class, ECardActivity.newIntent(app)).setup();
        final ECardActivity ecard = controller.get();
        final String points = ecard.getString(R.string.my_integral, "1280");
        MemberHome.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(ecard, R.id.tv_points).equals(points);
            }
        });

        // the member leaves the card (e.g. for the points page) and comes back to it
        controller.pause().stop().restart().start().resume();
        // then the points are asked for again: none cached, and a sign-in message refreshes the card
        Share.exit();
        // Posting the sign-in event makes the card load its data again.
        EventBus.getDefault().post(new EventSignInMessage());
        // Right after the post, the points read 0 until the reload finishes.
        assertEquals(ecard.getString(R.string.my_integral, "0"), text(ecard, R.id.tv_points));
        MemberHome.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(ecard, R.id.tv_points).equals(points);
            }
        });
    }
}
