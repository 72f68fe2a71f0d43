/*
 * Tests MessageManager paging against the back office. Two messages are sent to a member, and
 * pages of size one are loaded forward and back again. The test then checks that the local
 * USER_MESSAGE table holds each message once, newest first, and that a phone number the server
 * does not know produces an error. The page helper turns the manager's asynchronous callbacks into
 * a string that the test can compare.
 */
package cn.com.torreren.news;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.model.UserMessage;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.testing.BackOffice;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Wait;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.cache.OnResultGotListener;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    /** Loads one page of the member's messages: its size, or the error. */
    private static String page(MessageManager manager) {
        // Gets the message count on success, or "error: " plus the description on failure. It
        // stays empty when no data comes back.
        final StringBuilder got = new StringBuilder();
        // A one-element array acts as a mutable flag that the anonymous listener can set.
        final boolean[] done = new boolean[1];
        manager.getEntity(new OnResultGotListener<List<UserMessage>>() {
            @Override
            public void onResultGot(boolean fromCache, List<UserMessage> messages) {
                got.append(messages.size());
                done[0] = true;
            }

            @Override
            public void onErrorOccur(DirectHttpConnection.ErrorDesc desc) {
                got.append("error: ").append(desc.getDesc());
                done[0] = true;
            }

            @Override
            public void onNoDataGot() {
                done[0] = true;
            }
        });
        // Blocks until any of the three callbacks fires. A cached result and a network result
        // count alike, since fromCache is ignored.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return got.toString();
    }

    /**
     * Reads the titles stored for the user straight from the database, newest first, joined by
     * commas.
     */
    private static String kept(Application app, int userId) throws Exception {
        StringBuilder titles = new StringBuilder();
        for (String[] row : MetroDatabaseHelper.getInstance(app).getDao(UserMessage.class)
                .queryRaw("select TITLE from USER_MESSAGE where USER_ID = ? order by CREATED_TIME desc", String.valueOf(userId))) {
            // The comma goes before every title except the first, so "A" and "B" become "A,B".
            titles.append(titles.length() == 0 ? "" : ",").append(row[0]);
        }
        return titles.toString();
    }

    @Test
    public void pagesOfTheMembersMessagesAreKeptOnceEach() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserProfile member = Members.signIn(app, Members.MEMBER);
        BackOffice.send(Members.MEMBER, "Coupon ready", "Your coupon is ready.", "");
        // The short pause gives the two messages different creation times, so ordering by
        // CREATED_TIME is fixed.
        Thread.sleep(5);
        BackOffice.send(Members.MEMBER, "Store news", "New opening hours.", "");
        MessageManager manager = new MessageManager(app, Members.MEMBER, member.getId());
        MessageQueryModel query = new MessageQueryModel();
        // With two messages and a page size of one, each page holds exactly one message.
        query.setPageSize(1);
        manager.setMessageQueryModel(query);

        assertEquals("1", page(manager));
        query.increasePage();
        assertEquals("1", page(manager));
        // Going back to page one fetches a message that is already stored. The check below shows
        // it is not stored a second time.
        query.decreasePage();
        assertEquals("1", page(manager));
        // "Store news" was sent second, so it is newer and comes first.
        assertEquals("Store news,Coupon ready", kept(app, member.getId()));

        // Same user id, but a phone number the server does not know, so the load must end in
        // onErrorOccur.
        MessageManager stranger = new MessageManager(app, "13000000000", member.getId());
        stranger.setMessageQueryModel(new MessageQueryModel());
        assertEquals("error: unknown user", page(stranger));
    }
}
