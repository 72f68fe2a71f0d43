/*
 * Opens loyalty programme screens directly after signing in the LP member: the member centre
 * activity with its points and coupons, the loyalty home fragment's web page, and the member
 * centre web page with its title and back button. signedIn first waits for the sign-in to finish
 * storing the card holder's ids, so each screen is built with them in place.
 */
package cn.com.torreren.youxianghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.OldScreens;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.Wait;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loyalty programme's screens that the app no longer starts, each from its own activity or ContentActivity. */
@RunWith(RobolectricTestRunner.class)
public class YouxianghuiScreensTest {

    /**
     * Reads a TextView's text as a String; the view under id must be a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The LP member signed in, with the card holder's ids that sign-in fetches. */
    private static Application signedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Members.signIn(app, Members.LP_MEMBER);
        final SharedPreferences metro = app.getSharedPreferences("Metro", Context.MODE_PRIVATE);
        // The mappid key in the Metro preferences marks that sign-in's fetch has finished;
        // Wait.until runs the main looper for up to 20 seconds until it appears.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return metro.contains("mappid");
            }
        });
        return app;
    }

    @Test
    public void theMemberCentreActivityShowsTheMembersPointsAndCoupons() throws Exception {
        Application app = signedIn();
        final MemberNewCenterActivity center = Robolectric.buildActivity(MemberNewCenterActivity.class,
                MemberNewCenterActivity.newIntent(app)).setup().get();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // For the LP member the centre shows 1280 points and 3 coupons once the answers
                // arrive.
                return text(center.getWindow().getDecorView(), R.id.textview_score).equals("1280")
                        && text(center.getWindow().getDecorView(), R.id.textview_coupons).equals("3");
            }
        });
    }

    @Test
    public void theLoyaltyHomePageOpensWithTheMembersOpenId() throws Exception {
        signedIn();
        // The fragment is built with the argument 33 and attached by OldScreens.open.
        HomeYouxianghuiFragment page = HomeYouxianghuiFragment.newInstance("33");
        OldScreens.open(page);
        // The loaded URL carries the signed-in member's openid.
        assertEquals("https://api.retail.example/lpwebapp/?openid=oLP1001abcdefghijklmnop",
                shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        // a reload of a page that is in no activity does nothing
        HomeYouxianghuiFragment.newInstance("33").reload();
    }

    @Test
    public void theMemberCentrePageShowsItsUrlAndTitleAndClosesWithBack() throws Exception {
        Application app = signedIn();
        String url = "https://api.retail.example/lpwebapp/?mappid=MAPP1001&stay&inapp#pointsDetail";
        // Both extras are read by the activity: title for the toolbar, url for the web view.
        Intent intent = new Intent(app, MemberCenterActivity.class).putExtra("title", "My points").putExtra("url", url);
        MemberCenterActivity center = Robolectric.buildActivity(MemberCenterActivity.class, intent).setup().get();
        assertEquals("My points", text(center.getWindow().getDecorView(), R.id.toolbar_common_title));
        assertEquals(url, shadowOf((WebView) center.findViewById(R.id.webView)).getLastLoadedUrl());
        // The toolbar's back button finishes the activity, which isFinishing then confirms.
        Screens.click(center, R.id.toolbar_common_back_button);
        assertTrue(center.isFinishing());
    }
}
