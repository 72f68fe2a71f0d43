/*
 * Drives the member centre fragment inside HomeActivity for a member who is not yet in the loyalty
 * programme: it shows the join web page first, then, once that page redirects to the loyalty web
 * app, stores the member type, loads points, coupons and activities, and opens the points page on
 * a click. A second test renders the activities adapter on its own to check the fallback picture
 * for an item without an image.
 */
package cn.com.torreren.youxianghui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.adapter.MemberScoreActivityAdapter;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.model.ScoreActivityItem;
import cn.com.torreren.profile.MyCardFragment;
import cn.com.torreren.testing.MemberHome;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberNewCenterFragmentTest {

    /**
     * Reads a TextView's text as a String; the view under id must be a TextView or the cast fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aMemberOutsideTheLoyaltyProgrammeJoinsOnTheMemberTabAndThenSeesItsPointsCouponsAndActivities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = MemberHome.start(app, Members.MEMBER);
        final View card = MemberHome.fragment(home.getSupportFragmentManager(), MyCardFragment.class).getView();
        // Waits until the card tab shows the score 560 before switching tabs, so the member data
        // the home screen fetched has arrived.
        MemberHome.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(card, R.id.tv_mycard_score).equals("560");
            }
        });
        // Child 0 of the tab layout holds the tab views; index 2 is the member tab clicked next.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.commontablayout)).getChildAt(0);
        Screens.click(tabs.getChildAt(2));

        final View center = MemberHome.fragment(home.getSupportFragmentManager(), MemberNewCenterFragment.class).getView();
        // Before joining, the member info block is hidden and the join page is loaded instead.
        assertEquals(View.GONE, center.findViewById(R.id.rl_memberinfo).getVisibility());
        WebView join = (WebView) center.findViewById(R.id.wv_join_lp);
        // The join URL carries the app id, the card number and, URL-encoded, the loyalty web app
        // address to return to.
        assertEquals("http://social.retail.example/joinlp/?mappid=MAPP1002&cardno=8600020100023456010000"
                + "&redirect=https%3A%2F%2Fapi.retail.example%2Flpwebapp%2F", shadowOf(join).getLastLoadedUrl());

        // the join page sends the browser on to the loyalty web app once the member has joined
        shadowOf(join).getWebViewClient().shouldOverrideUrlLoading(join, "https://api.retail.example/lpwebapp/");
        // Intercepting the redirect marks the member as LP in the Metro preferences right away,
        // before any network answer.
        assertEquals("LP", app.getSharedPreferences("Metro", Context.MODE_PRIVATE).getString("memberType", ""));
        // After joining, the fragment loads the member data: the wait ends once the score, one
        // coupon and two activities are shown.
        MemberHome.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView activities = (RecyclerView) center.findViewById(R.id.recyclerview_activity);
                return text(center, R.id.textview_score).equals("560") && text(center, R.id.textview_coupons).equals("1")
                        && activities.getAdapter() != null && activities.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals(View.VISIBLE, center.findViewById(R.id.rl_memberinfo).getVisibility());

        // Drains every activity start queued so far, so the next getNextStartedActivity returns
        // the one the click opens.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        // The score block opens MemberCenterActivity on the loyalty web app's points section, with
        // stay and inapp in the query.
        Screens.click(center.findViewById(R.id.layout_score));
        Intent points = shadowOf(home).getNextStartedActivity();
        assertEquals(MemberCenterActivity.class.getName(), points.getComponent().getClassName());
        assertEquals("https://api.retail.example/lpwebapp/?mappid=MAPP1002&stay&inapp#pointsDetail", points.getStringExtra("url"));
    }

    @Test
    public void aPointsActivityWithoutAPictureIsListedWithTheDefaultBanner() {
        // the member centre's activities list (initData) with an activity the server sent without a picture
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Two columns, as a grid of activities.
        RecyclerView activities = new RecyclerView(screen);
        activities.setLayoutManager(new GridLayoutManager(screen, 2));
        screen.setContentView(activities);
        // An empty imageUrl is the case under test: the adapter must fall back to banner_default.
        ScoreActivityItem item = new Gson().fromJson(
                "{\"imageUrl\": \"\", \"subject\": \"积分抽奖\", \"link\": \"http://m.mall.example/Activity/draw.aspx\"}", ScoreActivityItem.class);
        activities.setAdapter(new MemberScoreActivityAdapter(activities, Collections.singletonList(item), R.layout.list_item_point_activity));
        // Measuring with an exact 720 width and a free height, then laying out, makes the
        // RecyclerView bind its rows now; without it findViewHolderForAdapterPosition would find
        // no holder.
        activities.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        activities.layout(0, 0, 720, activities.getMeasuredHeight());
        View row = activities.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("积分抽奖", text(row, R.id.tv_title));
        // getCreatedFromResId shows the drawable was built from the banner_default resource rather
        // than loaded from a URL.
        assertEquals(R.drawable.banner_default,
                shadowOf(((ImageView) row.findViewById(R.id.iv_background)).getDrawable()).getCreatedFromResId());
    }
}
