/*
 * Checks that the clause page, started through its own newIntent factory with a title, the clause
 * address and a code, loads that address into its WebView and finishes when its back button is
 * tapped.
 */
package cn.com.torreren.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cn.com.torreren.R;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterYouXiangHuiClauseActivityTest {

    @Test
    public void theClausePageIsShownAndClosedByItsBackButton() {
        String clause = HttpHelper.Member.getGuestPromotionTipsEn();
        RegisterYouXiangHuiClauseActivity page = Robolectric.buildActivity(RegisterYouXiangHuiClauseActivity.class,
                RegisterYouXiangHuiClauseActivity.newIntent(RuntimeEnvironment.getApplication(), "Clause", clause, "23")).setup().get();
        // getLastLoadedUrl reads what the WebView was last asked to load, so equality shows the
        // page passed the clause address through unchanged.
        assertEquals(clause, shadowOf((WebView) page.findViewById(R.id.webview_url_load)).getLastLoadedUrl());
        Screens.click(page, R.id.ib_land_back);
        assertTrue(page.isFinishing());
    }
}
