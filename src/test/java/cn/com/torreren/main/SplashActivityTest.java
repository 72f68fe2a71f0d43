/*
 * Tests the splash screen's routes out. With no reachable server or an empty store list it ends in
 * a dialog whose cancel closes it; near a store without screens it goes straight to Home; near a
 * store with screens it goes through ZhanpingActivity, whose countdown, skip button and
 * background-then-foreground handling are each checked to start Home once. The location comes from
 * PlacedGeocoder and the server from the host written into global settings before the splash is
 * built.
 */
package cn.com.torreren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.adapter.GuidUrlItem;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.land.ZhanpingActivity;
import cn.com.torreren.testing.PlacedGeocoder;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import co.rentenor.base.utils.Utils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacedGeocoder.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The host is written before setup because setup runs the splash's create, start and resume,
     * so the splash sees it from its first step.
     */
    private SplashActivity start(String host) {
        Utils.saveGlobalSetting(app, "metro_http_host", host);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        return controller.get();
    }

    private static Intent nextStarted(final SplashActivity splash) {
        final Intent[] next = new Intent[1];
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the main looper's clock on by one second, so delays posted by
                // the splash elapse while real time also passes for network answers.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // getNextStartedActivity removes the intent it returns, so it is kept in next[0]
                // for the caller.
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * Shared by both failure tests: checks the dialog's message, then taps cancel and expects the
     * splash to finish, which proves the quit path.
     */
    private static void assertStoreDialog(SplashActivity splash) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(splash.getString(R.string.http_error_store_empty),
                ((TextView) dialog.findViewById(R.id.textview_message)).getText().toString());
        dialog.findViewById(R.id.textview_cancel).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutServerTheSplashEndsInItsRetryOrQuitDialog() {
        // The test relies on nothing answering at this address, so the store request fails and the
        // dialog follows.
        final SplashActivity splash = start("127.0.0.1:9");
        // Checked at once, before any dialog, to show the splash laid out its loading view.
        assertNotNull(splash.findViewById(R.id.iv_splash_rotate));
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertStoreDialog(splash);
    }

    @Test
    public void anEmptyStoreListEndsInTheSameDialog() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back for the
        // host below.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Every path answers with code 200 and an empty object array, so the request
                // itself succeeds and only the empty list leads to the dialog.
                byte[] body = "{\"code\":200,\"message\":\"\",\"object\":[]}".getBytes("UTF-8");
                // The length given is the byte count of the UTF-8 body, not its character count,
                // so the fixed Content-Length matches what is written.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        empty.start();
        try {
            PlacedGeocoder.place(app, 39.93, 116.45, "北京市", "北京市");
            final SplashActivity splash = start("127.0.0.1:" + empty.getAddress().getPort());
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null;
                }
            });
            assertStoreDialog(splash);
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            empty.stop(0);
        }
    }

    @Test
    public void aStoreWithoutScreensGoesStraightHome() {
        PlacedGeocoder.place(app, 39.93, 116.45, "北京市", "北京市");
        SplashActivity splash = start(StandInServer.host());
        Intent next = nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theNearestStoreWithScreensGoesHomeThroughZhanping() {
        PlacedGeocoder.place(app, 31.2235, 121.5445, "上海市", "上海市");
        SplashActivity splash = start(StandInServer.host());
        Intent next = nextStarted(splash);
        assertEquals(ZhanpingActivity.class.getName(), next.getComponent().getClassName());
        // The screens travel as a Serializable list under the zhanping extra; the Shanghai store
        // placed above has two.
        List<GuidUrlItem> screens = (List<GuidUrlItem>) next.getSerializableExtra("zhanping");
        assertEquals(2, screens.size());

        ZhanpingActivity zhanping = Robolectric.buildActivity(ZhanpingActivity.class, next).setup().get();
        // Six seconds of main-looper time run the countdown to its end, after which Home is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent home = shadowOf(zhanping).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // the home page shows the located store's (Pudong's) products
        final RecyclerView products = (RecyclerView) Robolectric.buildActivity(HomeActivity.class, home).setup().get()
                .findViewById(R.id.recyclerview_product);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled, since the product list fills only after the server's answer; four items
                // belong to the located store.
                return products.getAdapter().getItemCount() == 4;
            }
        });

        Screens.begin();   // a skip at once opens Home once: the timer does not open it again
        ZhanpingActivity skipped = Robolectric.buildActivity(ZhanpingActivity.class, next).setup().get();
        Screens.click(skipped, R.id.textview_jump);
        for (int i = 0; i < 60; i++) {
            Screens.settle();   // 6 s, past the timer's end
        }
        assertEquals(HomeActivity.class.getName(), Screens.nextIntent(skipped).getComponent().getClassName());
        // A null second intent shows the countdown did not start Home again after the skip.
        assertNull(Screens.nextIntent(skipped));

        // sent to the background while the countdown runs, then back: the countdown goes on to Home
        ActivityController<ZhanpingActivity> away = Robolectric.buildActivity(ZhanpingActivity.class, next).setup();
        settleFor(2);   // the timer runs
        // Three seconds in the background must start nothing: the page does not open Home while
        // stopped.
        away.pause().stop();
        settleFor(3);
        assertNull(Screens.nextIntent(away.get()));
        // Brought back to the foreground, six more seconds are more than the countdown can have
        // left, so Home must follow.
        away.restart().resume();
        settleFor(6);
        Intent back = Screens.nextIntent(away.get());
        assertNotNull("the splash stays after coming back", back);
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
    }

    /** Lets seconds pass in Screens.settle() steps (frames are paused). */
    private static void settleFor(int seconds) {
        // Ten settle passes per second, so settleFor(6) makes 60, the same count as the skip
        // check's loop.
        for (int i = 0; i < seconds * 10; i++) {
            Screens.settle();
        }
    }
}
