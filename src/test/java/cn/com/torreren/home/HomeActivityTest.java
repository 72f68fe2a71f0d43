/*
 * Builds HomeActivity against StandInServer, with location permission granted and the device
 * placed through PlacedGeocoder. It checks the store a guest and a member get, store choice, the
 * store map, the back key across tabs, and the card tab's screen brightness. startHome pauses the
 * Choreographer, builds the activity and returns once a current store id is stored. Later waits go
 * through waitFor, which moves the main looper's clock in 100 ms steps, so queued work and frames
 * run only while a test waits. Store ids and numbers are read back from the app's global settings.
 */
package cn.com.torreren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.branchstore.StoreChoiceUserActivity;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.storemap.StoreMapUserActivity;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.PlacedGeocoder;
import cn.com.torreren.testing.StandInServer;

import co.rentenor.base.utils.Utils;

import java.time.Duration;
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

/**
 * The home shell as SplashActivity leaves it (host set, device placed near the Minhang store in
 * Shanghai): current store, store choice, store map, back key, card brightness. The member card
 * spins for as long as it is shown, so frames run only as the clock is moved on (waitFor).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacedGeocoder.class)
public class HomeActivityTest {
    /**
     * Taken fresh for each test in setUp; used to read global settings and to sign members in.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Permissions, the placed location and the server host are all set before any test builds
        // an activity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Places the device at latitude 31.12, longitude 121.38, with the given city and province
        // names for the geocoder shadow.
        PlacedGeocoder.place(app, 31.12, 121.38, "上海市", "上海市");
        HttpHelper.setHost(StandInServer.host());
    }

    /**
     * Polls the condition and, between polls, moves the main looper on by 100 ms of simulated
     * time, then sleeps 20 ms of real time so background threads can answer. It gives up with an
     * AssertionError once 20 s of wall time have passed. That AssertionError passes through
     * unchanged; any other exception from the condition or the sleep is wrapped in
     * IllegalStateException.
     */
    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The view is looked up once, so it must already exist. On a timeout the generic error is
     * replaced by an assertEquals on the text, so the failure shows the expected and the actual
     * text.
     */
    private static void waitForText(final Activity activity, final int id, final String text) {
        final TextView view = (TextView) activity.findViewById(id);
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text.equals(view.getText().toString());
                }
            });
        } catch (AssertionError e) {
            assertEquals(text, view.getText().toString());
        }
    }

    /**
     * Returns only after the current_store_id setting has been written, which is when the store
     * lookup has finished.
     */
    private HomeActivity startHome() {
        // A member's card spins for as long as it is shown, and each frame would move the clock on:
        // frames run only as waitFor moves the clock.
        ShadowChoreographer.setPaused(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Utils.getGlobalSetting(RuntimeEnvironment.getApplication(), "current_store_id") != null;
            }
        });
        return home;
    }

    /**
     * Pulls started intents off Robolectric's queue until one targets the given class. Intents
     * with no component, or with another class, are discarded on the way and lost to later reads.
     * Fails naming the class if the queue runs empty.
     */
    private static Intent nextStarted(Activity activity, Class<?> type) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName())));
        assertNotNull(type.getSimpleName() + " not started", next);
        return next;
    }

    /**
     * Waits until a row whose tv_city_store label reads text is among the list's attached
     * children, then clicks it. Rows that are not attached are never found. The one-element array
     * carries the row out of the callable.
     */
    private static void clickText(final RecyclerView list, final String text) {
        final View[] item = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView label = (TextView) list.getChildAt(i).findViewById(R.id.tv_city_store);
                    if (text.equals(label.getText().toString())) {
                        item[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        item[0].performClick();
    }

    /**
     * The tab layout's first child holds the tabs, so index picks a tab in that strip; index 3 is
     * the fourth tab.
     */
    private static View tab(HomeActivity home, int id, int index) {
        return ((ViewGroup) ((ViewGroup) home.findViewById(id)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void aGuestGetsTheNearestStoreOfTheLocatedCity() {
        HomeActivity home = startHome();
        waitForText(home, R.id.textview_store_name, "Shanghai Minhang");
        // A guest placed in Shanghai gets that city's nearest store: id "2", number "102".
        assertEquals("2", Utils.getGlobalSetting(app, "current_store_id"));
        assertEquals("102", Utils.getGlobalSetting(app, "current_store_number"));
    }

    @Test
    public void aMembersStoreComesFromHisCardNumber() throws Exception {
        // Signing in before startHome makes the member's card decide the store, here id "4",
        // whatever the device location.
        Members.signIn(app, Members.MEMBER);
        HomeActivity home = startHome();
        waitForText(home, R.id.textview_store_name, "Beijing Chaoyang");
        assertEquals("4", Utils.getGlobalSetting(app, "current_store_id"));
    }

    @Test
    public void choosingAStoreInStoreChoiceChangesTheHomeStore() {
        HomeActivity home = startHome();
        // Tapping the store name opens the chooser for a result; the loop skips recorded results
        // that have no component.
        home.findViewById(R.id.textview_store_name).performClick();
        ShadowActivity.IntentForResult choice;
        do {
            // the permission request of onCreate comes first
            choice = shadowOf(home).getNextStartedActivityForResult();
        } while (choice.intent.getComponent() == null);
        assertEquals(StoreChoiceUserActivity.class.getName(), choice.intent.getComponent().getClassName());
        assertEquals(2002, choice.requestCode);

        Activity chooser = Robolectric.buildActivity(StoreChoiceUserActivity.class, choice.intent).setup().get();
        // Waits for the located city to show before any tap, so the chooser has finished locating
        // the device.
        waitForText(chooser, R.id.tv_location_info, "上海");
        // The store is looked for only after the city tap, so the list shows that city's stores.
        clickText((RecyclerView) chooser.findViewById(R.id.recyclerview_city), "Beijing");
        clickText((RecyclerView) chooser.findViewById(R.id.recyclerview_store), "Beijing Haidian");
        // Picking a store must finish the chooser at once with RESULT_OK.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // The two activities were built separately, so the chooser's result is handed to home by
        // hand under the original request.
        shadowOf(home).receiveResult(choice.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        waitForText(home, R.id.textview_store_name, "Beijing Haidian");
        // The chosen store is stored as id "5" and number "202".
        assertEquals("5", Utils.getGlobalSetting(app, "current_store_id"));
        assertEquals("202", Utils.getGlobalSetting(app, "current_store_number"));
    }

    @Test
    public void theStoreMapShowsTheStoreDetailsAndARouteFromMe() {
        HomeActivity home = startHome();
        waitForText(home, R.id.textview_store_name, "Shanghai Minhang");
        home.findViewById(R.id.imageview_down).performClick();
        // nextStarted passes over the permission request and any other intents started before the
        // map.
        Intent map = nextStarted(home, StoreMapUserActivity.class);

        final Activity screen = Robolectric.buildActivity(StoreMapUserActivity.class, map).setup().get();
        // The details load asynchronously; waiting for the address first means phone and name must
        // be set by then.
        waitForText(screen, R.id.textview_storeaddress, "2 Model Road, Minhang, Shanghai");
        assertEquals("021-00000102", ((TextView) screen.findViewById(R.id.textview_storephone)).getText().toString());
        assertEquals("Shanghai Minhang", ((TextView) screen.findViewById(R.id.textview_storename)).getText().toString());
        // about 0.9 km from the device to the store
        waitForText(screen, R.id.textview_distance, "0.90 km");
    }

    @Test
    public void backOnAnotherTabGoesHomeAndBackOnHomeAsksToExit() {
        HomeActivity home = startHome();
        // The fourth tab hides the home toolbar content.
        tab(home, R.id.commontablayout, 3).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.toolbar_home_content).getVisibility());

        // The first back key on another tab returns to tab 0 and shows the toolbar again, without
        // finishing the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, home.findViewById(R.id.toolbar_home_content).getVisibility());
        assertTrue(tab(home, R.id.commontablayout, 0).isSelected());
        assertFalse(home.isFinishing());

        // A second back key on the home tab shows the exit dialog instead of finishing. Only
        // confirming that dialog finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) exit.findViewById(R.id.textview_message)).getText().toString()
                .startsWith(home.getString(R.string.exit_dialog)));
        exit.findViewById(R.id.textview_confirm).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theCardPageRaisesTheBrightnessAndLeavingItRestoresIt() throws Exception {
        // The card tab (index 1) raises the window brightness to 1.0, the maximum. Returning to
        // tab 0 resets it to BRIGHTNESS_OVERRIDE_NONE, the system setting. Each switch gets 100 ms
        // of looper time before the check.
        Members.signIn(app, Members.LP_MEMBER);
        HomeActivity home = startHome();
        tab(home, R.id.slidingtablayout, 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1f, home.getWindow().getAttributes().screenBrightness, 0.001f);

        tab(home, R.id.slidingtablayout, 0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, home.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
