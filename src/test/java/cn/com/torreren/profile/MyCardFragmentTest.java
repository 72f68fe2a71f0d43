/*
 * Robolectric tests for the member card page that sits in HomeActivity's pager. MemberHome.start
 * signs a member in and opens the home screen. The main test then waits for the points, coupons,
 * account row and unread badge, which load asynchronously, and checks the card's text, its drawn
 * Code 128 barcode (decoded with ZXing), the rotating member picture and the activities its rows
 * start. The other tests cover the coupons row switching tabs, a balance answer that arrives after
 * the home screen is destroyed, and a guest being sent to LandingActivity. The helpers read views
 * and empty ShadowActivity's started-activity queue, so each check sees only the intent its own
 * click produced.
 */
package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.home.HomePageFragment;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.news.NewsActivity;
import cn.com.torreren.testing.MemberHome;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.Wait;
import cn.com.torreren.util.MetroRotate;
import cn.com.torreren.youxianghui.MemberCenterActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MyCardFragmentTest {

    /**
     * Finds the view by id and casts it, so a missing id or a view that is not a TextView throws
     * instead of giving an empty string.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Package-private so other tests in this package can reuse it. It needs the barcode to be a
     * BitmapDrawable set as the view's background, or the cast fails. getPixels copies ARGB rows
     * using the bitmap width as the stride. The pixels are then handed to a luminance source,
     * binarized and decoded as Code 128. An image the reader cannot decode throws rather than
     * returning null.
     */
    static String barcode(View view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getBackground()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Only a value of exactly 0 (transparent black) is replaced; partly transparent pixels
            // keep their value.
            pixels[i] = pixels[i] == 0 ? 0xFFFFFFFF : pixels[i];   // see-through cells read as white paper
        }
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * The loop empties every intent already queued, so the returned one comes from this click
     * alone. The result is null if the click started nothing.
     */
    private static Intent click(HomeActivity home, View view) {
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        Screens.click(view);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * The qualifiers fix an English 360x640dp screen at xhdpi. NATIVE graphics makes measureText
     * return real widths, and the member type check below depends on them.
     */
    @Test
    @Config(qualifiers = "en-w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // text measured as drawn
    public void theCardPageShowsTheMembersPointsCouponsBarcodeAndUnreadCountFromTheStandIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = MemberHome.start(app, Members.LP_MEMBER);
        // Sign-in writes these keys to the "Metro" preferences. The "" default makes a missing key
        // fail the equality check instead of matching null.
        SharedPreferences metro = app.getSharedPreferences("Metro", Context.MODE_PRIVATE);
        assertEquals("oLP1001abcdefghijklmnop", metro.getString("openId", ""));
        assertEquals("uLP1001abcdefghijklmnop", metro.getString("unionid", ""));
        assertEquals("LP", metro.getString("memberType", ""));

        final View card = MemberHome.fragment(home.getSupportFragmentManager(), MyCardFragment.class).getView();
        final View mine = MemberHome.fragment(home.getSupportFragmentManager(), MineFragment.class).getView();
        // Polls until all four asynchronous results are in: points, coupon count, the account row
        // made visible, and the message count badge on MineFragment. Only then are the fields
        // filled by the same answers checked.
        MemberHome.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(card, R.id.tv_mycard_score).equals("1280") && text(card, R.id.tv_mycard_coupons).equals("3")
                        && card.findViewById(R.id.rl_my_account).getVisibility() == View.VISIBLE
                        && mine.findViewById(R.id.tv_message_count).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("张伟", text(card, R.id.tv_mycard_name));
        assertEquals("101", text(card, R.id.tv_my_card_emporium_num));
        assertEquals("00012345", text(card, R.id.tv_my_card_member_num));
        assertEquals("01", text(card, R.id.tv_my_card_member_type));
        TextView type = (TextView) card.findViewById(R.id.tv_my_card_member_type);
        // The label must be at least as wide as "01" measured with its own paint, and its right
        // edge must not pass its parent's width; together these mean the text is not clipped on
        // this screen.
        assertTrue(type.getWidth() >= type.getPaint().measureText("01") && type.getRight() <= ((View) type.getParent()).getWidth());
        // Decodes the number from the drawn image itself rather than from any text field.
        assertEquals("8600010100012345010000", barcode(card.findViewById(R.id.iv_my_card_barcode)));
        assertTrue(card.findViewById(R.id.iv_my_card_member).getAnimation() instanceof MetroRotate);
        assertEquals(View.VISIBLE, card.findViewById(R.id.view_unread_message).getVisibility());
        assertEquals("2", text(mine, R.id.tv_message_count));
        // getFileStreamPath gives a file in the app's files directory. length() is 0 for a file
        // that does not exist, so this needs the balance to have been saved and to be non-empty.
        assertTrue(app.getFileStreamPath("metroBalance.json").length() > 0);

        // The points row opens MemberCenterActivity, with the member's mappid carried in the "url"
        // extra.
        Intent points = click(home, card.findViewById(R.id.ll_mycard_score));
        assertEquals(MemberCenterActivity.class.getName(), points.getComponent().getClassName());
        assertEquals("https://api.retail.example/lpwebapp/?mappid=MAPP1001&stay&inapp#pointsDetail", points.getStringExtra("url"));
        // The message icon opens NewsActivity.
        Intent messages = click(home, card.findViewById(R.id.imageview_message));
        assertEquals(NewsActivity.class.getName(), messages.getComponent().getClassName());
    }

    @Test
    public void theCouponsRowOpensTheThirdTabWithTheMembersCouponPage() throws Exception {
        HomeActivity home = MemberHome.start(RuntimeEnvironment.getApplication(), Members.LP_MEMBER);
        HomePageFragment homePage = MemberHome.fragment(home.getSupportFragmentManager(), HomePageFragment.class);
        View card = MemberHome.fragment(home.getSupportFragmentManager(), MyCardFragment.class).getView();
        Screens.click(card.findViewById(R.id.ll_mycard_coupon));
        assertEquals(2, ((ViewPager) homePage.getView().findViewById(R.id.viewpager)).getCurrentItem());
        WebView coupons = (WebView) MemberHome.fragment(home.getSupportFragmentManager(), MyCouponsFragment.class)
                .getView().findViewById(R.id.webView);
        assertEquals("http://coupons.example/pilot3v/index?state=app&mappid=MAPP1001", shadowOf(coupons).getLastLoadedUrl());
    }

    @Test
    public void aBalanceAnsweredAfterTheHomeScreenClosedIsDropped() throws Exception {
        Members.signIn(RuntimeEnvironment.getApplication(), Members.LP_MEMBER);
        // With the choreographer paused, frames are drawn only as the clock moves on, so the
        // card's endless rotation cannot keep the main looper busy.
        ShadowChoreographer.setPaused(true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Moving the clock 100 ms lets the pager lay out and create the card fragment's view,
        // which the next line requires before teardown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the pager's first layout
        assertNotNull(MemberHome.fragment(home.get().getSupportFragmentManager(), MyCardFragment.class).getView());
        home.pause().stop().destroy();
        // the balance answer reaches the main thread after the card page was detached
        Wait.during(2000);
    }

    @Test
    public void aGuestOpeningTheCardTabIsSentToLandingActivity() throws Exception {
        HomeActivity home = MemberHome.start(RuntimeEnvironment.getApplication(), null);
        ViewPager pager = (ViewPager) MemberHome.fragment(home.getSupportFragmentManager(), HomePageFragment.class)
                .getView().findViewById(R.id.viewpager);
        // Same draining as in click: whatever the start opened is dropped, so the next intent
        // comes from the tab change.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        // Selecting the card tab (index 1) must start LandingActivity and put the pager back on
        // tab 0.
        pager.setCurrentItem(1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, pager.getCurrentItem());
    }
}
