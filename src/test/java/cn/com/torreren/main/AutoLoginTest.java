/*
 * Tests what happens to the signed-in state when the app starts again and when a WeChat guest
 * leaves a screen page. restart imitates a new launch over the same stored preferences: it reruns
 * Application.onCreate, fixes the location and server host, and waits for the splash to hand over
 * to Home, after which the tests read UserManager and MyApplication's current profile. The
 * back-press tests check that Home is started once, whether the page is left as a plain guest
 * after a delay or as a WeChat guest after the login completes.
 */
package cn.com.torreren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.service.UploadStaticsService;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.PlacedGeocoder;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.thirdpartlogin.ThirdPartMode;
import cn.com.torreren.url.ClauseActivity;
import cn.com.torreren.url.UrlLoadActivity;
import cn.com.torreren.util.PreferencesUtil;

import co.rentenor.base.utils.Utils;

import com.google.gson.Gson;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacedGeocoder.class)
public class AutoLoginTest {
    /**
     * Set per test in setUp and reused by restart, so every restart runs on the same Application
     * object and its stored preferences.
     */
    private Application app;

    @Before
    public void setUp() {
        Screens.begin();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A new process over the same data: the application starts again and the launcher opens the splash, up to home. */
    private void restart() {
        // Calling onCreate again on the same Application reruns the start-up code without clearing
        // preferences, which is what lets the stored last-login data be read again.
        app.onCreate();
        PlacedGeocoder.place(app, 39.93, 116.45, "北京市", "北京市");   // a store without screens: straight home
        // Saved before the splash is built, so the host is already in place when setup runs the
        // splash's start-up.
        Utils.saveGlobalSetting(app, "metro_http_host", StandInServer.host());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-element array lets the anonymous Callable hand the found intent out, since locals
        // it captures must be final.
        final Intent[] home = new Intent[1];
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                home[0] = Screens.nextIntent(splash);
                return home[0] != null;
            }
        });
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
    }

    @Test
    public void aRestartLogsTheLastUserInAgainOrGoesOnAsAGuest() throws Exception {
        Members.signIn(app, Members.LP_MEMBER);
        restart();
        UserManager userManager = UserManager.getInstance(app);
        assertFalse(userManager.isGuest());
        assertEquals("8600010100012345010000", MyApplication.get_curUserProfile().getCardNumber());
        // A logged-in start also starts UploadStaticsService; the guest case below checks that no
        // service is started.
        assertEquals(UploadStaticsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the server no longer knows the user: a guest
        PreferencesUtil.setPreferences(app, "lastlogin_userid", "U9999");
        restart();
        assertTrue(UserManager.getInstance(app).isGuest());
        // getNextStartedService removes what it returns, so null here means this restart started
        // no service after the one taken above.
        assertNull(shadowOf(app).getNextStartedService());

        // a WeChat account bound to no member: a guest too
        PreferencesUtil.setPreferences(app, "lastlogin_type", "lastlogin_weixin");
        // Gson's fromJson(String) reads leniently, so the unquoted keys and single-quoted values
        // still fill ThirdPartMode.
        PreferencesUtil.setPreferences(app, "thirdpart_login", new Gson().fromJson("{openId: 'oWX9999', unionId: 'uWX9999'}", ThirdPartMode.class));
        restart();
        assertTrue(UserManager.getInstance(app).isGuest());
        // The guest ends with no current profile at all, not just with the guest flag set.
        assertNull(MyApplication.get_curUserProfile());
    }

    @Test
    public void backFromTheScreenPageLogsAWeChatGuestInAsTheBoundMember() {
        HttpHelper.setHost(StandInServer.host());
        // a WeChat guest whose account the seed binds to the member 13900000000, on the page a Zhanping screen's tap opens
        MyApplication.setThirdPartMode(new Gson().fromJson("{openId: 'oWX1002', unionId: 'uWX1002'}", ThirdPartMode.class));
        // The screen page is opened directly with its address and code, without going through a
        // Zhanping tap.
        final UrlLoadActivity page = Robolectric.buildActivity(UrlLoadActivity.class,
                UrlLoadActivity.newIntent(app, "", "http://nativeapp.retail.example:8080/metro/exclusive.html", "28")).setup().get();
        page.onBackPressed();
        // Home only follows the WeChat login's answer, so the start is polled for rather than read
        // right after the press.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).peekNextStartedActivity() != null;
            }
        });
        assertEquals(HomeActivity.class.getName(), Screens.nextIntent(page).getComponent().getClassName());
        assertFalse(UserManager.getInstance(app).isGuest());
        assertEquals("8600020100023456010000", MyApplication.get_curUserProfile().getCardNumber());
        assertEquals(UploadStaticsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** The first screen page's intent started, after the 200 ms delay or the WeChat login. */
    private static Intent firstStarted(final Activity page) {
        // peekNextStartedActivity leaves the intent in place, so polling does not swallow the one
        // Screens.nextIntent then takes.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).peekNextStartedActivity() != null;
            }
        });
        return Screens.nextIntent(page);
    }

    /** Lets a second pass, on the clock and for late answers. */
    private static void aSecondLater() throws InterruptedException {
        // Ten passes of Screens.settle, each followed by a 100 ms sleep, give about one second of
        // both scheduled and real time, enough for a second delayed start or a late network answer
        // to appear.
        for (int i = 0; i < 10; i++) {
            Screens.settle();
            Thread.sleep(100);
        }
    }

    @Test
    public void backTwiceOnTheScreenPageOpensHomeOnce() throws Exception {
        HttpHelper.setHost(StandInServer.host());
        // a guest: Home follows the press by 200 ms
        UrlLoadActivity page = Robolectric.buildActivity(UrlLoadActivity.class,
                UrlLoadActivity.newIntent(app, "", "http://nativeapp.retail.example:8080/metro/exclusive.html", "28")).setup().get();
        page.onBackPressed();
        // The second press comes before the 200 ms delay runs out, which checks that a pending
        // start is not queued twice.
        page.onBackPressed();
        assertEquals(HomeActivity.class.getName(), firstStarted(page).getComponent().getClassName());
        aSecondLater();
        // After a further second nothing else was started, so both presses together led to a
        // single Home.
        assertNull(Screens.nextIntent(page));

        // a WeChat guest on the clause page: Home follows the login
        MyApplication.setThirdPartMode(new Gson().fromJson("{openId: 'oWX1002', unionId: 'uWX1002'}", ThirdPartMode.class));
        ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class,
                ClauseActivity.newIntent(app, "", "http://nativeapp.retail.example:8080/metro/exclusive.html", "28")).setup().get();
        clause.onBackPressed();
        clause.onBackPressed();
        assertEquals(HomeActivity.class.getName(), firstStarted(clause).getComponent().getClassName());
        aSecondLater();
        assertNull(Screens.nextIntent(clause));
    }
}
