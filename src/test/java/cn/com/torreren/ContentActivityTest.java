/*
 * Drives ContentActivity for Members.LP_MEMBER, starting on the store page. The toolbar's scan
 * action must start ScanCodeActivity, and a scan answer posted on EventBus must lead to an intent
 * carrying the scan-result URL. Each drawer item is then tapped in turn and checked for its
 * fragment, toolbar title and stored "fragment_type". Last, a sub-page opened from the store page
 * must lock the drawer until back returns to the store page.
 */
package cn.com.torreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import cn.com.torreren.bean.EventBarMsg;
import cn.com.torreren.branchstore.RetailStoreFragment;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.news.NewsFragment;
import cn.com.torreren.profile.MyCouponsFragment;
import cn.com.torreren.profile.ProfileFragment;
import cn.com.torreren.promotion.PromotionFragment;
import cn.com.torreren.starfarm.StarFarmDecodeFragment;
import cn.com.torreren.testing.Drawer;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.youxianghui.MemberCenterFragment;

import co.rentenor.base.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drawer version's host: the scan action of a main page; each drawer item puts its page in the
 * content frame with its title and remembers the choice; a page a page opens goes on the back
 * stack behind a back arrow.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    @Test
    public void drawerItemsOpenTheirPagesAndSubPagesGoBackToThem() throws Exception {
        // The 1 given here matches the store page's type, which is the last entry of the types
        // table below.
        ContentActivity content = Drawer.open(Members.LP_MEMBER, 1);
        Toolbar toolbar = (Toolbar) content.findViewById(R.id.toolbar_content);
        DrawerLayout drawer = (DrawerLayout) content.findViewById(R.id.drawer_layout);
        Drawer.waitForPage(content, RetailStoreFragment.class);
        assertTrue("the store page shows the scan action", toolbar.getMenu().getItem(0).isVisible());
        // performIdentifierAction fires the menu item the way a tap on it would.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        assertEquals(ScanCodeActivity.class.getName(), Screens.nextIntent(content).getComponent().getClassName());
        EventBus.getDefault().post(new EventBarMsg(1, "6901234567892"));   // as the scanner answers
        // settle lets the event subscriber run before the next started intent is read.
        Screens.settle();
        // The expected URL comes from the same HttpHelper builder, so the check does not depend on
        // the host in use.
        assertEquals(HttpHelper.NewUrl.getScanResultUrl("6901234567892"), Screens.nextIntent(content).getStringExtra("url"));

        // The four tables are parallel by index: tapping items[i] should show pages[i] with
        // titles[i] and store types[i]. The order matters. The coupon and point pages expect 4
        // only because the messages page comes right before them, so reordering the items changes
        // the expected types.
        int[] items = {R.id.ll_my_account, R.id.ll_newest_promotion, R.id.ll_traceable_system, R.id.ll_messages,
                R.id.ll_left_frag_coupon, R.id.ll_left_frag_point, R.id.ll_home_page};
        Class<?>[] pages = {ProfileFragment.class, PromotionFragment.class, StarFarmDecodeFragment.class, NewsFragment.class,
                MyCouponsFragment.class, MemberCenterFragment.class, RetailStoreFragment.class};
        int[] titles = {R.string.my_account, R.string.newest_promotion, R.string.traceable_system, R.string.messages,
                R.string.title_coupon, R.string.profile_point, R.string.home_page};
        int[] types = {2, 3, 5, 4, 4, 4, 1};   // the coupon and point pages keep the last main page's type
        for (int i = 0; i < items.length; i++) {
            Screens.click(content, items[i]);
            Drawer.waitForPage(content, pages[i].asSubclass(android.support.v4.app.Fragment.class));
            assertEquals(content.getString(titles[i]), toolbar.getTitle().toString());
            assertEquals(types[i], Utils.getGlobalSettingInt(content, "fragment_type"));
            // The points page loads a WebView URL built from the "mappid" value in the "Metro"
            // preferences. If that value is missing, the empty default is used on both sides.
            if (items[i] == R.id.ll_left_frag_point) {   // the LP member's points page
                String mappid = content.getSharedPreferences("Metro", Context.MODE_PRIVATE).getString("mappid", "");
                assertEquals(HttpHelper.NewUrl.getMyPointUrl(mappid), shadowOf((WebView) content.findViewById(R.id.webView)).getLastLoadedUrl());
            }
        }

        // The indoor entry opens PromotionFragment as a sub-page on the back stack. While it
        // shows, the drawer is locked closed.
        Screens.click(content, R.id.ll_in_door);
        Drawer.waitForPage(content, PromotionFragment.class);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // Back pops the sub-page. The store page returns with the drawer unlocked and its own
        // title restored.
        content.onBackPressed();
        Drawer.waitForPage(content, RetailStoreFragment.class);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(content.getString(R.string.home_page), toolbar.getTitle().toString());
    }
}
