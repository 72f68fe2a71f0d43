/*
 * Feeds pushes into JPushService while a signed-in member has Home open, and follows the
 * notification each push posts under one fixed id. A push with a link opens WebActivity on that
 * link. A push without one opens NewsActivity, which lists the messages BackOffice.send recorded
 * on the server. The tests also check the launcher badge count, and that a later push reloads a
 * message list already on screen.
 */
package cn.com.torreren.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.WebActivity;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.news.NewsActivity;
import cn.com.torreren.service.ShortcutBadgerHelper;
import cn.com.torreren.testing.BackOffice;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;
import cn.com.torreren.util.Share;

import co.rentenor.base.utils.Utils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Only the notification last posted under Share.MSG_CENTER_NOTIFICATION_ID is read. The saved
     * intent of its content PendingIntent is what a tap would start.
     */
    private static Intent tapOfLastNotification(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(Share.MSG_CENTER_NOTIFICATION_ID);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Waits until the list has laid out at least one row, then returns the title text of the row
     * at index 0.
     */
    private static String firstTitle(final RecyclerView list) {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void aPushWithoutALinkOpensTheMessageCentreAndTheNextPushReloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Points the app's HTTP host at StandInServer before signing in and opening Home, so the
        // requests below go there.
        Utils.saveGlobalSetting(app, "metro_http_host", StandInServer.host());
        Members.signIn(app, Members.MEMBER);
        Robolectric.buildActivity(HomeActivity.class).create().start().postCreate(null).resume();

        JPushService.onMessageReceived("会员日", "本周六会员日", "http://m.shop.example/Activity/day.aspx", "B7");
        Intent tap = tapOfLastNotification(app);
        assertEquals(WebActivity.class.getName(), tap.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, tap).setup().get();
        assertEquals("http://m.shop.example/Activity/day.aspx",
                shadowOf((WebView) web.findViewById(R.id.wv_promotion_detail)).getLastLoadedUrl());
        // The push's fourth argument is used as a key in the Metro preferences file, and the link
        // push must have stored there a time later than the current clock.
        assertTrue(app.getSharedPreferences("Metro", Context.MODE_PRIVATE).getLong("B7", 0) > System.currentTimeMillis());

        // The message is recorded on the server first so the list the tap opens can load it; the
        // push call itself carries only the text.
        BackOffice.send(Members.MEMBER, "积分到账", "您的消费积分 80 分已到账。", "");
        JPushService.onMessageReceived("积分到账", "您的消费积分 80 分已到账。", "", "");
        tap = tapOfLastNotification(app);
        assertEquals(NewsActivity.class.getName(), tap.getComponent().getClassName());
        // Two pushes have arrived and none was opened, so the badge shows 2; opening the message
        // list below must bring it to 0.
        assertEquals(2, ShortcutBadgerHelper.getCount());

        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, tap).setup().get();
        final RecyclerView messages = (RecyclerView) news.findViewById(R.id.recyclerview_message);
        assertEquals("积分到账", firstTitle(messages));
        assertEquals(0, ShortcutBadgerHelper.getCount());

        BackOffice.send(Members.MEMBER, "新品上架", "", "");
        JPushService.onMessageReceived("新品上架", "", "", "");
        // The list is already on screen, so this third push must make it reload. The outer wait
        // repeats until the new message is the first row, and firstTitle waits for rows on each
        // try.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "新品上架".equals(firstTitle(messages));
            }
        });
    }

    @Test
    public void aPushWithoutALinkOpensTheMessageCentreAfterTheLastOpenedScreenWasClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.saveGlobalSetting(app, "metro_http_host", StandInServer.host());
        Members.signIn(app, Members.MEMBER);
        Robolectric.buildActivity(HomeActivity.class).create().start().postCreate(null).resume();
        // the member reads the messages and goes back to Home
        Robolectric.buildActivity(NewsActivity.class, new Intent(app, NewsActivity.class)).setup().pause().stop().destroy();

        // The news screen was destroyed before this push, so the tap intent must still name
        // NewsActivity without a live instance of it.
        JPushService.onMessageReceived("积分到账", "您的消费积分 80 分已到账。", "", "");
        assertEquals(new ComponentName(app, NewsActivity.class), tapOfLastNotification(app).getComponent());
    }
}
