/*
 * Starts the guest promotion screen with a page address in the promotion_detail extra and checks
 * that its web view loads it. Tapping the tips link starts the same screen for a result, with
 * is_tips set. That tips screen loads the English tips address from HttpHelper.Member and hides
 * its own tips link. Started with no extra, the screen finishes at once.
 */
package cn.com.torreren.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.com.torreren.R;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guest's promotion page, its tips page, and no page without an address. */
@RunWith(RobolectricTestRunner.class)
public class GuestPromotionDetailActivityTest {

    /**
     * setup runs create, start and resume, so each screen is checked after its web view has been
     * given its address.
     */
    private static GuestPromotionDetailActivity start(Intent intent) {
        return Robolectric.buildActivity(GuestPromotionDetailActivity.class, intent).setup().get();
    }

    @Test
    public void thePromotionPageLinksToTheTipsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuestPromotionDetailActivity.class)
                .putExtra("promotion_detail", "http://digital-promotions.example/101/current.html");
        GuestPromotionDetailActivity page = start(intent);
        assertEquals("http://digital-promotions.example/101/current.html",
                shadowOf((WebView) page.findViewById(R.id.wv_promotion_detail)).getLastLoadedUrl());

        Screens.click(page, R.id.tv_tips);
        // The tips screen is started for a result, so its intent is read from the
        // started-for-result record.
        Intent tips = shadowOf(page).getNextStartedActivityForResult().intent;
        assertTrue(tips.getBooleanExtra("is_tips", false));
        GuestPromotionDetailActivity tipsPage = start(tips);
        assertEquals(HttpHelper.Member.getGuestPromotionTipsEn(),
                shadowOf((WebView) tipsPage.findViewById(R.id.wv_promotion_detail)).getLastLoadedUrl());
        assertEquals(View.GONE, tipsPage.findViewById(R.id.tv_tips).getVisibility());

        // No promotion_detail extra is given, so this screen must finish instead of loading a
        // page.
        assertTrue(start(new Intent(RuntimeEnvironment.getApplication(), GuestPromotionDetailActivity.class)).isFinishing());
    }
}
