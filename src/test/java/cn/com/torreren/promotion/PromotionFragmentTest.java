/*
 * Covers the drawer's promotions page and how GeneralPromotionManager treats an HTML answer. open
 * clicks an entry, waits for PromotionDetailFragment, and checks the toolbar title and the web
 * view's last loaded URL. The second test points HttpHelper at an /lpwebapp/ path and stores the
 * listener's one callback in an array for the assertion.
 */
package cn.com.torreren.promotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.torreren.ContentActivity;
import cn.com.torreren.R;
import cn.com.torreren.bean.GeneralPromotion;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.testing.Drawer;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;
import cn.com.torreren.util.Share;
import cn.com.torreren.youxianghui.MemberCenterFragment;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawer version's promotions page for the member's store (101): the category promotion comes
 * through the old stack (getCategoryPromotionList), the general one through GeneralPromotionManager;
 * each entry, and the member's points, opens its page in the content frame.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionFragmentTest {
    /**
     * Both promotion entries must load this one URL, and Share.queryGeneralPromotionUrl must
     * return it too.
     */
    private static final String STORE_101_PAGE = "http://digital-promotions.example/101/current.html";

    private static void open(ContentActivity content, int entry, int title) {
        Screens.click(content, entry);
        Drawer.waitForPage(content, PromotionDetailFragment.class);
        assertEquals(content.getString(title), ((TextView) content.findViewById(R.id.toolbar_common_title)).getText().toString());
        assertEquals(STORE_101_PAGE, shadowOf((WebView) content.findViewById(R.id.wv_promotion_detail)).getLastLoadedUrl());
    }

    @Test
    public void theStoresPromotionsShowAndOpenTheirPages() throws Exception {
        final ContentActivity content = Drawer.open(Members.LP_MEMBER, 3);
        // The two promotion rows are waited for rather than checked at once, because they become
        // visible some time after the page opens.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.findViewById(R.id.rl_promotion_pinlei).getVisibility() == View.VISIBLE
                        && content.findViewById(R.id.rl_promotion_haibao).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(STORE_101_PAGE, Share.queryGeneralPromotionUrl());

        open(content, R.id.ib_promotion_category, R.string.promotion_detail_category);
        // Back returns to PromotionFragment, and the wait makes sure that page is in front before
        // the next entry is clicked.
        content.onBackPressed();
        Drawer.waitForPage(content, PromotionFragment.class);
        open(content, R.id.ib_promotion_general, R.string.promotion_detail_mail);
        content.onBackPressed();
        Drawer.waitForPage(content, PromotionFragment.class);
        // The points row leads to MemberCenterFragment, not to a detail page.
        Screens.click(content, R.id.ll_promotion_point);
        Drawer.waitForPage(content, MemberCenterFragment.class);
    }

    @Test
    public void aWebPageInsteadOfThePromotionListAnswersNoPromotion() {
        // the stand-in answers every /lpwebapp path with an HTML page (status 200), as a proxy's
        // login page would
        HttpHelper.setHost("http://" + StandInServer.host() + "/lpwebapp/");
        // A one-element array lets the anonymous listener store its result, because it cannot
        // assign to a local variable of the method.
        final String[] got = new String[1];
        // The finally block restores the host even if the wait fails, so later tests reach the
        // server at its usual address.
        try {
            new GeneralPromotionManager(RuntimeEnvironment.getApplication()).getPromotion("101",
                    new OnResultGotListener<GeneralPromotion>() {
                        @Override
                        public void onResultGot(boolean success, GeneralPromotion data) {
                            // success and data are joined into text, so a failed result with no
                            // data reads "false null".
                            got[0] = success + " " + data;
                        }

                        @Override
                        public void onNoDataGot() {
                            got[0] = "no data";
                        }

                        @Override
                        public void onErrorOccur(NetworkErrorDesc error) {
                            got[0] = "error: " + error.getDesc();
                        }
                    });
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return got[0] != null;
                }
            });
        } finally {
            HttpHelper.setHost(StandInServer.host());
        }
        // The HTML page must come back through onResultGot with success false and no data, not
        // through onNoDataGot or onErrorOccur.
        assertEquals("false null", got[0]);
    }
}
