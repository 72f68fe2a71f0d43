/*
 * Each test starts with location permission granted, the device placed through PlacedGeocoder, the
 * host set to StandInServer and the Choreographer paused. Most checks follow one path: a tap
 * records a started intent, then assertWebScreen builds the target activity from it and compares
 * its title and the URL its WebView loaded. The main looper only moves when a helper moves it.
 * settle advances it 16 ms per poll, and waitForItems, waitForMemberType and tapUntilStarted build
 * on settle. startHome clears the intents started during startup, so a test reads only what its
 * own taps start. Member tests sign in through Members and wait for the stored memberType before
 * starting home.
 */
package cn.com.torreren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.adapter.BaseRecyclerAdapter;
import cn.com.torreren.adapter.Product;
import cn.com.torreren.base.Navigator;
import cn.com.torreren.bean.GeneralPromotion;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.promotion.PromotionDetailUserActivity;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.PlacedGeocoder;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;
import cn.com.torreren.url.ClauseActivity;
import cn.com.torreren.url.MemberIntroActivity;
import cn.com.torreren.url.ProductDetailActivity;
import cn.com.torreren.url.SalesProWebActivity;
import cn.com.torreren.url.UrlGprsLocLoadUserActivity;
import cn.com.torreren.url.UrlLoadActivity;
import cn.com.torreren.youxianghui.MemberCenterActivity;

import com.youth.banner.Banner;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tab's content (HomeFragment) against the stand-in server, the screens its taps open,
 * the mall tab, and the web screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacedGeocoder.class)
public class HomeFragmentTest {
    /**
     * The campaign URL without a query. The tile passes it unchanged as oriurl, and the page loads
     * it with a query appended.
     */
    private static final String CAMPAIGN = "http://app.store.example:8080/zhongqiu/campaignforzhongqiu.html";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PlacedGeocoder.place(app, 31.2235, 121.5445, "上海市", "上海市");
        HttpHelper.setHost(StandInServer.host());
        // A member's home keeps its card turning (MyCardFragment): frames run only as the test
        // moves the clock, so the looper can go idle.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aGuestSeesTheStoresBannersNoticesAndProducts() {
        // A guest's store shows four products.
        final HomeActivity home = startHome(4);
        RecyclerView products = (RecyclerView) home.findViewById(R.id.recyclerview_product);
        assertEquals("有机牛奶 1L", ((TextView) row(products, 0).findViewById(R.id.textview_name)).getText().toString());

        // the carousel and the notice line move on every 3 s through what the server holds; a tap
        // opens the page of the item shown (the third banner and the first notice have no link)
        final TextSwitcher notice = (TextSwitcher) home.findViewById(R.id.main_marguee_text);
        // Waits frame by frame until a banner page is laid out on screen and the notice line shows
        // text.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return currentBannerPage(home) != null && ((TextView) notice.getCurrentView()).getText().length() > 0;
            }
        });
        Map<String, Intent> opened = new HashMap<String, Intent>();
        Set<String> notices = new HashSet<String>();
        // Runs three 3-second rounds. Each round taps the banner page on screen and the notice
        // line, then stores every intent started, keyed by title, and moves the clock on 3 s so
        // both rotate. Items without a link start nothing, and an item opened twice just
        // overwrites its entry.
        for (int step = 0; step < 3; step++) {
            currentBannerPage(home).performClick();
            notices.add(((TextView) notice.getCurrentView()).getText().toString());
            notice.performClick();
            // Drains every recorded start, so no round's intents are left for the next.
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                opened.put(next.getStringExtra("title"), next);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertEquals(new HashSet<String>(Arrays.asList("节假日期间部分门店营业时间调整，请留意门店公告。", "积分有效期延长至年底，详情请点击查看。")), notices);
        assertEquals(new HashSet<String>(Arrays.asList("New member gift", "Weekend deals", home.getString(R.string.notice))), opened.keySet());
        assertEquals("http://m.shop.example/Notice/points.aspx", opened.get(home.getString(R.string.notice)).getStringExtra("url"));
        assertEquals("31", opened.get(home.getString(R.string.notice)).getStringExtra("page_id"));
        assertEquals("http://app.store.example/weekend.html", opened.get("Weekend deals").getStringExtra("url"));
        Intent banner = opened.get("New member gift");
        assertEquals(UrlLoadActivity.class.getName(), banner.getComponent().getClassName());
        // The banner's intent carries page_id "no", while the notice's carries "31".
        assertEquals("no", banner.getStringExtra("page_id"));
        assertWebScreen(banner, R.id.toolbar_common_title, "New member gift", "http://m.shop.example/Activity/newmember.aspx");

        // a guest's product tap goes to the landing screen
        row(products, 0).performClick();
        ShadowActivity.IntentForResult landing = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LandingActivity.class.getName(), landing.intent.getComponent().getClassName());

        // pull to refresh loads the store's products again
        ((BaseRecyclerAdapter<Product>) products.getAdapter()).refresh(new ArrayList<Product>());
        pullDown(home.findViewById(R.id.refreshLayout));
        waitForItems(home, R.id.recyclerview_product, 4);
    }

    @Test
    public void aMemberTapOpensItsPageSignedIn() throws Exception {
        Members.signIn(app, Members.LP_MEMBER);
        // Waits until the member type is stored, so the home screen starts with the member's data
        // in place.
        waitForMemberType("LP");
        HomeActivity home = startHome(4);

        row((RecyclerView) home.findViewById(R.id.recyclerview_product), 0).performClick();
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // A member's product tap opens the detail screen with the card number, mobile, store
        // number and inapp appended to the product URL.
        assertEquals("13", product.getStringExtra("page_id"));
        assertWebScreen(product, R.id.tv_url_web_title, home.getString(R.string.home_mall),
                "http://m.shop.example/Product/Detail.aspx?id=G1011&cardno=8600010100012345010000&mobile=13800000000&storeno=101&inapp");

        // These tiles act only once their data has arrived, hence the repeated taps.
        Intent points = tapUntilStarted(home, R.id.layout_pinleicuxiao);
        assertEquals(UrlGprsLocLoadUserActivity.class.getName(), points.getComponent().getClassName());
        assertEquals("https://api.retail.example/lpwebapp/?mappid=MAPP1001&stay&inapp#pointsRedeemCatalog", points.getStringExtra("url"));
        assertEquals("41", points.getStringExtra("page_id"));

        Intent mall = tapUntilStarted(home, R.id.layout_mall);
        assertEquals("https://m.shop.example?cardno=8600010100012345010000&mobile=13800000000&storeno=101&inapp", mall.getStringExtra("url"));
    }

    @Test
    public void thePromotionDetailScreenGetsThePromotionItsCallerPassed() {
        HomeActivity home = startHome(4);
        Intent intent = tapUntilStarted(home, R.id.layout_youbaocuxiao);
        assertEquals(PromotionDetailUserActivity.class.getName(), intent.getComponent().getClassName());
        // The promotion travels as a serializable GeneralPromotion, here with id P101.
        assertEquals("P101", ((GeneralPromotion) intent.getSerializableExtra("generalPromotion")).getId());
        Activity detail = assertWebScreen(intent, R.id.toolbar_common_title, home.getString(R.string.promotion_detail_mail),
                "http://digital-promotions.example/101/current.html");

        // the page's phone and mail links open the dialer and the mail app
        WebView page = (WebView) detail.findViewById(R.id.wv_promotion_detail);
        // Clears earlier starts, so each link's check reads the intent that link started.
        shadowOf(detail).clearNextStartedActivities();
        for (String link : new String[]{"tel:4000000000", "mailto:service@store.example"}) {
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
            Intent opened = shadowOf(detail).getNextStartedActivity();
            // Compares action and data as one string; a missing intent then fails with a message
            // instead of a NullPointerException.
            assertEquals(Intent.ACTION_VIEW + " " + link, opened == null ? null : opened.getAction() + " " + opened.getDataString());
        }

        // share through the bottom sheet: the stand-in never completes it; the tap counts on page 7
        detail.findViewById(R.id.imageview_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Row 1 of the share sheet. The checks below need the sheet closed, no success toast, and
        // a STATISTICS row for that share action whose ENTER_PAGE is 7.
        row((RecyclerView) sheet.findViewById(R.id.recyclerview_bottomsheet), 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(!sheet.isShowing());
        assertNotEquals(detail.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        Cursor rows = MetroDatabaseHelper.getInstance(detail).getReadableDatabase().rawQuery(
                "SELECT ENTER_PAGE FROM STATISTICS WHERE ACTION_ID = ?", new String[]{"share-WeChat"});
        assertTrue(rows.moveToFirst());
        assertEquals("7", rows.getString(0));
        rows.close();
    }

    @Test
    public void theCampaignTileOpensTheCampaignPageWithItsActions() throws Exception {
        Members.signIn(app, Members.LP_MEMBER);
        waitForMemberType("LP");
        HomeActivity home = startHome(4);
        // Waits for three mall tiles; row 1 is the campaign tile.
        waitForItems(home, R.id.recyclerview_mall, 3);
        row((RecyclerView) home.findViewById(R.id.recyclerview_mall), 1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SalesProWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CAMPAIGN, intent.getStringExtra("oriurl"));
        // The loaded URL adds the app version 2.2.4 and the member's card, mobile and store number
        // to CAMPAIGN.
        String url = CAMPAIGN + "?AppVersion=2.2.4&cardno=8600010100012345010000&mobile=13800000000&storeno=101&inapp";
        Activity campaign = assertWebScreen(intent, R.id.toolbar_common_title, "中秋礼盒", url);

        // the page's api:// links: share opens the share sheet, skip opens WeChat
        WebView webView = (WebView) campaign.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "api://MDLActivityShare");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "api://MDLActivitySkip");
        assertEquals("com.tencent.mm", shadowOf(campaign).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aCampaignLinkWithAnOrdinaryQueryStringKeepsItsToolbar() {
        // An ordinary query such as from=home must load as given and leave the primary toolbar
        // visible.
        String link = CAMPAIGN + "?from=home";
        Activity campaign = assertWebScreen(SalesProWebActivity.newIntent(app, "中秋礼盒", link, link, "", "40"),
                R.id.toolbar_common_title, "中秋礼盒", link);
        assertEquals(View.VISIBLE, campaign.findViewById(R.id.rl_toolbar_primary).getVisibility());
    }

    @Test
    public void theMallTabTakesAMemberOutsideTheLoyaltyProgrammeThroughItsJoinPage() throws Exception {
        Members.signIn(app, Members.MEMBER);
        waitForMemberType("NORMAL");
        // A NORMAL member's store shows two products.
        HomeActivity home = startHome(2);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.commontablayout)).getChildAt(0);
        // The mall tab (index 1) opens for a result with request code 2001. It loads the join page
        // with the card, store and a URL-encoded redirect to the category page.
        tabs.getChildAt(1).performClick();
        ShadowActivity.IntentForResult mall = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2001, mall.requestCode);
        String join = "http://social.retail.example/joinlp/?mappid=MAPP1002&cardno=8600020100023456010000&storeno=201"
                + "&redirect=https%3A%2F%2Fm.shop.example%2FProduct%2FCateList.aspx";
        Activity page = assertWebScreen(mall.intent, R.id.tv_url_web_title, home.getString(R.string.home_mall), join);
        // the stand-in's join page knows the member and goes on to the category page
        String html = new Scanner(new URL(join).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("8600020100023456010000") && html.contains("redirect=https%3A%2F%2Fm.shop.example%2FProduct%2FCateList.aspx"));

        // leaving the page hands RESULT_OK back, and HomeActivity fetches the member type again
        app.getSharedPreferences("Metro", Context.MODE_PRIVATE).edit().remove("memberType").commit();
        page.onBackPressed();
        // Results are not routed between separately built activities, so the page's result code is
        // passed to home by hand.
        shadowOf(home).receiveResult(mall.intent, shadowOf(page).getResultCode(), null);
        waitForMemberType("NORMAL");
    }

    @Test
    public void theWebScreensShowTheirTitleAndLoadTheirUrl() {
        // Each Navigator call starts its web screen from a plain Activity. Each screen is checked
        // for its class, title and URL.
        Navigator navigator = new Navigator();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        navigator.navigateClauseActivity(caller, "Terms", "http://sr.example/wechatcard/#&page5", "23");
        assertTrue(assertWebScreen(shadowOf(caller).getNextStartedActivity(), R.id.toolbar_common_title, "Terms",
                "http://sr.example/wechatcard/#&page5") instanceof ClauseActivity);
        // getMyPointUrl with MAPP1001 must give the pointsDetail URL asserted below.
        navigator.navigateMemberCenterActivity(caller, "My points", HttpHelper.NewUrl.getMyPointUrl("MAPP1001"));
        assertTrue(assertWebScreen(shadowOf(caller).getNextStartedActivity(), R.id.toolbar_common_title, "My points",
                "https://api.retail.example/lpwebapp/?mappid=MAPP1001&stay&inapp#pointsDetail") instanceof MemberCenterActivity);
        String intro = "http://nativeapp.retail.example:8080/metro/introduction/introduction.html";
        navigator.navigateMemberIntro(caller, "", intro, "42");
        assertTrue(assertWebScreen(shadowOf(caller).getNextStartedActivity(), R.id.tv_url_web_title, "", intro) instanceof MemberIntroActivity);
    }

    // ---- helpers ----

    /**
     * Runs the main looper a frame at a time until the condition holds. (A pending layout holds
     * the looper's other messages back until its frame runs.)
     */
    private static void settle(final Callable<Boolean> condition) {
        // The clock moves before each check, so even a condition that already holds costs one 16
        // ms step. Wait.until sets the polling and the timeout.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                return condition.call();
            }
        });
    }

    /** HomeActivity as the app starts it, once its home tab shows the current store's products. */
    private static HomeActivity startHome(int products) {
        // Clearing the recorded intents discards the ones started during startup, such as the
        // permission request.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForItems(home, R.id.recyclerview_product, products);
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Builds the screen an intent starts; checks its title and the URL its WebView was asked for. */
    private static Activity assertWebScreen(Intent intent, int titleId, String title, String url) {
        // Checked first so a missing intent fails as an assertion rather than a
        // NullPointerException.
        assertNotNull(intent);
        Activity screen;
        try {
            // Loads the class named by the intent's component, so any Activity subclass can be
            // built; an unknown name becomes an AssertionError.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // One 16 ms step runs the work setup posted before the title and the URL are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertEquals(title, ((TextView) screen.findViewById(titleId)).getText().toString());
        // Checks the first WebView found depth first in the whole window.
        assertEquals(url, shadowOf(findWebView(screen.getWindow().getDecorView())).getLastLoadedUrl());
        return screen;
    }

    /**
     * Returns the first WebView found depth first, a parent before its children and the children
     * in order, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The list may not exist yet or may have no adapter; both count as not ready. The count must
     * match exactly, so a list with more items never passes.
     */
    private static void waitForItems(final Activity screen, final int listId, final int count) {
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) screen.findViewById(listId);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    /**
     * Reads memberType from the "Metro" preferences that the sign-in and HomeActivity code use.
     */
    private void waitForMemberType(final String memberType) {
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return memberType.equals(app.getSharedPreferences("Metro", Context.MODE_PRIVATE).getString("memberType", ""));
            }
        });
    }

    /**
     * Lays out the list 720 px wide with its height left unbounded, so rows beyond a screen's
     * height can get view holders too. Then it returns the item view at position, which must exist
     * in the adapter.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view until the screen it opens starts (the tap does nothing before its data arrived). */
    private static Intent tapUntilStarted(final HomeActivity home, final int viewId) {
        // A one-element array carries the intent out of the callable.
        final Intent[] started = new Intent[1];
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Taps again on every 16 ms poll until a start is recorded.
                home.findViewById(viewId).performClick();
                started[0] = shadowOf(home).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // ButterKnife's click guard (static) opens again on the next message: let it run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        return started[0];
    }

    /** The banner page on screen (the ViewPager's child at its current item), or null. */
    private static View currentBannerPage(HomeActivity home) {
        // The Banner's first child is its ViewPager.
        ViewPager pager = (ViewPager) ((Banner) home.findViewById(R.id.banner_home)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page counts as current when it is laid out (width above 0) and its left edge
            // equals the current item times the pager width. For example, item 2 on a 720 px pager
            // has its left edge at 1440.
            if (page.getWidth() > 0 && page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page;
            }
        }
        return null;
    }

    /** A finger pulling the home page down and letting go. */
    private static void pullDown(View layout) {
        // All events share down time t and are 50 ms apart. The finger goes down at y 100, moves
        // to 160 and then 900, and lifts at 900, an 800 px drag.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 160, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 900, 0));
    }
}
