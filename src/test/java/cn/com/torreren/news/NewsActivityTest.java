/*
 * Drives the message centre through real screens against the StandInServer host. The tests cover
 * listing messages and clearing the unread badge, opening a message link, deleting by swipe,
 * loading a second page after a push, and the notices tab. openHome must run before
 * openMessageCentre, since it sets the home field that the latter reads. rows waits until the list
 * is refreshed and fully laid out, and only then reads the text of each attached child. swipeLeft
 * and pullUp build touch sequences by hand, and deleteMessage removes messages on the server so a
 * test does not leave them behind.
 */
package cn.com.torreren.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.jpush.JPushService;
import cn.com.torreren.testing.BackOffice;
import cn.com.torreren.testing.MemberHome;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.url.UrlLoadActivity;

import co.rentenor.base.utils.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The message centre as a member reaches it: the home screen's fourth tab, its message entry.
 * The home screen keeps animating (member card, banner), so frames are drawn only as the clock
 * moves (paused choreographer); {@link #until} lets the clock run.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    /**
     * Set by openHome and read by openMessageCentre and the tests.
     */
    private HomeActivity home;

    private void openHome() throws Exception {
        // The HTTP host setting is pointed at the StandInServer before sign-in and before the home
        // screen is built, so every request goes there.
        Utils.saveGlobalSetting(RuntimeEnvironment.getApplication(), "metro_http_host", StandInServer.host());
        Members.signIn(RuntimeEnvironment.getApplication(), Members.MEMBER);
        ShadowChoreographer.setPaused(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first child of the tab layout holds the tab views, and index 3 is the fourth tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.commontablayout)).getChildAt(0);
        tabs.getChildAt(3).performClick();
    }

    private NewsActivity openMessageCentre() {
        // Empties the queue of started intents, so the next read returns only what the message
        // entry opened.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen opened on its own
        }
        home.findViewById(R.id.rl_message_content).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewsActivity.class, next).setup().get();
    }

    /**
     * Finds the added fragment of the given class and returns its message list. It fails with an
     * AssertionError that names the class if no such fragment is attached.
     */
    private static RecyclerView list(NewsActivity news, Class<? extends Fragment> page) {
        for (Fragment fragment : news.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview_message);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** The text of each row once the list has been refreshed and laid out. */
    private static List<String> rows(final RecyclerView list, int textId) {
        MemberHome.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list counts as ready only when it has items, each item has an attached
                // child, no adapter updates are pending, and the refresh layout is idle. Because
                // the children must match the item count, every item has to fit on screen.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                        && list.getChildCount() == list.getAdapter().getItemCount() && !list.hasPendingAdapterUpdates()
                        && ((SmartRefreshLayout) list.getParent()).getState() == RefreshState.None;
            }
        });
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** A finger drawn from right to left across the row, as a user opens its delete menu. */
    private static void swipeLeft(RecyclerView list, View row) {
        // All events share this down time. The moves are 20 ms apart and the release comes at 180
        // ms.
        long start = SystemClock.uptimeMillis();
        // Touches along the vertical middle of the row.
        float y = row.getTop() + row.getHeight() / 2f;
        int width = list.getWidth();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            // x falls by a tenth of the width at each step: i=1 gives 0.8w and i=8 gives 0.1w,
            // which is where the finger lifts.
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, width * (0.9f - 0.1f * i), y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 180, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
    }

    @Test
    public void theMessageCentreListsTheMembersMessagesClearsTheUnreadCountAndDeletesOnASwipe() throws Exception {
        // A message with an empty body is sent first. The pause makes the next message strictly
        // newer, so it heads the list.
        BackOffice.send(Members.MEMBER, "无正文", "", "");
        Thread.sleep(5);
        // The id is kept so the test can later check that the message is gone from the server
        // state.
        String id = BackOffice.send(Members.MEMBER, "周末特惠", "本周末生鲜八折。", "http://m.shop.example/Activity/weekend.aspx");
        openHome();
        final View unread = home.findViewById(R.id.tv_message_count);
        MemberHome.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The unread badge has to show before the centre is opened, so its hiding later
                // proves something.
                return unread.getVisibility() == View.VISIBLE;
            }
        });

        NewsActivity news = openMessageCentre();
        final RecyclerView messages = list(news, NewsFragment.class);
        final List<String> titles = rows(messages, R.id.tv_title);
        assertEquals("周末特惠", titles.get(0));
        assertEquals("本周末生鲜八折。", rows(messages, R.id.tv_content).get(0));
        // The list also holds a message titled "欢迎加入", which this test did not send.
        assertTrue(titles.contains("欢迎加入"));
        // Opening the message centre hides both unread indicators on the home screen.
        assertEquals(View.GONE, unread.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.view_unread_message).getVisibility());

        ((ViewGroup) messages.getChildAt(0).findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        // Tapping the row's content opens the message link in UrlLoadActivity. The card number and
        // mobile are appended as query parameters, and the text after them is not checked.
        Intent page = shadowOf(news).getNextStartedActivity();
        assertEquals(UrlLoadActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(
                "http://m.shop.example/Activity/weekend.aspx?cardno=8600020100023456010000&mobile=13900000000&"));

        // The swipe reveals the row's right-hand menu, whose first child is tapped as the delete
        // button.
        swipeLeft(messages, messages.getChildAt(0));
        ((ViewGroup) messages.getChildAt(0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        // Deletion counts as done once the adapter holds one item fewer than the first read.
        MemberHome.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.getAdapter().getItemCount() == titles.size() - 1;
            }
        });
        List<String> after = rows(messages, R.id.tv_title);
        assertFalse(after.contains("周末特惠"));
        assertEquals("", rows(messages, R.id.tv_content).get(after.indexOf("无正文")));   // not a reused row's detail
        // The server state no longer mentions the deleted message's id in quotes.
        assertFalse(StandInServer.state().contains("\"" + id + "\""));
    }

    /** A finger pulling the end of the list up and letting go. */
    private static void pullUp(View layout) {
        // Presses at y 400, moves to 360 and then to 0, and releases, all over 150 ms at x 100.
        long start = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, 100, 360, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_MOVE, 100, 0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 150, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    /** Deletes a message on the stand-in as the app's swipe delete does. */
    private static void deleteMessage(String id) throws Exception {
        // Posts the message id as a form body. Reading the input stream sends the request, and it
        // throws an IOException on an error status.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + StandInServer.host() + "/metro/api/deleteMessageById")
                .openConnection();
        connection.setDoOutput(true);
        OutputStream body = connection.getOutputStream();
        body.write(("messageId=" + id).getBytes("UTF-8"));
        body.close();
        connection.getInputStream().close();
    }

    @Test
    public void afterAShortListMessagesThatArriveCanBeLoadedPageByPage() throws Exception {
        openHome();
        NewsActivity news = openMessageCentre();
        final RecyclerView messages = list(news, NewsFragment.class);
        final int before = rows(messages, R.id.tv_title).size();   // one short page: nothing more to load
        // Fewer than 20 rows means the first page was short, so nothing more can be loaded yet.
        assertTrue(before < 20);
        List<String> sent = new ArrayList<String>();
        try {
            for (int i = 1; i <= 20; i++) {
                // Ids are collected as they are sent, so the finally block can remove even a
                // partial batch.
                sent.add(BackOffice.send(Members.MEMBER, "新消息 " + i, "", ""));
            }
            // the push reloads the open list: now a full first page, with more behind it
            JPushService.onMessageReceived("新消息 20", "", "", "");
            MemberHome.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The reload after the push fills the adapter to 20 items.
                    return messages.getAdapter().getItemCount() == 20;
                }
            });
            // Scrolls to the last item and waits until the list cannot scroll down further, so the
            // pull starts at the very end.
            messages.scrollToPosition(19);
            MemberHome.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !messages.canScrollVertically(1);
                }
            });
            SmartRefreshLayout layout = (SmartRefreshLayout) messages.getParent();
            pullUp(layout);
            // Right after the finger is released, the layout is already loading more.
            assertEquals(RefreshState.Loading, layout.getState());
            MemberHome.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The next page brings in the rest: the earlier rows plus the 20 new ones.
                    return messages.getAdapter().getItemCount() == before + 20;
                }
            });
        } finally {
            // Deletes every message sent here from the server, even when an assertion above
            // failed.
            for (String id : sent) {
                deleteMessage(id);
            }
        }
    }

    @Test
    public void theNoticesTabListsTheNoticesAndANoticeOpensItsLinkSignedIn() throws Exception {
        openHome();
        NewsActivity news = openMessageCentre();
        ((ViewGroup) ((ViewGroup) news.findViewById(R.id.segmenttablayout_news)).getChildAt(0)).getChildAt(1).performClick();
        // The tap on the second segment shows the notices fragment, whose list is fetched here.
        RecyclerView notices = list(news, NewsGonggaoFragment.class);
        assertEquals("积分有效期延长至年底，详情请点击查看。", rows(notices, R.id.tv_content).get(1));

        notices.getChildAt(0).performClick();
        // Tapping the first notice starts nothing.
        assertNull(shadowOf(news).getNextStartedActivity());
        notices.getChildAt(1).performClick();
        // Tapping the second notice opens its link in UrlLoadActivity, signed with the member's
        // card number and mobile.
        Intent page = shadowOf(news).getNextStartedActivity();
        assertEquals(UrlLoadActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(
                "http://m.shop.example/Notice/points.aspx?cardno=8600020100023456010000&mobile=13900000000&"));
    }
}
