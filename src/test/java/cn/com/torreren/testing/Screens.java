package cn.com.torreren.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.com.torreren.util.ClickEventUtils;
import cn.com.torreren.util.Share;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Going through the app's screens as a user does: the screen an activity started, a tap, typing,
 * waiting for an answer. begin() comes first in a test: it pauses frames (a signed-in home page turns
 * its member card for ever, so idling until nothing is left would never end) so that they run only
 * in the time each step lets pass, and, as a new process would, it forgets what the app keeps in
 * statics beyond AppStatics' reach: the last tap (ClickEventUtils) and the SMS countdowns (Share).
 * With paused frames a pending layout holds back the main looper's messages until the next frame,
 * so waitFor lets time pass where Wait.until only idles.
 */
public final class Screens {
    private Screens() {
    }

    public static void begin() {
        ShadowChoreographer.setPaused(true);
        try {
            Field lastClick = ClickEventUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Share.countDownTimeLogin = -1;
        Share.countDownTimeReg = -1;
        Share.metroLoginCountTimer = null;
        Share.metroRegCountTimer = null;
        Share.phoneNumLogin = null;
        Share.phoneNumReg = null;
    }

    /** Lets 100 ms pass: layout, the frames and the posts a step leads to. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets time pass in steps of 50 ms until condition holds (20 s of real time at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until activity finishes. */
    public static void waitForFinish(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** The screen from started (for result requestCode, or -1 for none), created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        while (started != null && started.intent.getComponent() == null) {
            started = shadowOf(from).getNextStartedActivityForResult();   // permission requests
        }
        assertNotNull(type.getSimpleName() + " not started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        settle();
        return activity;
    }

    /** The intent of the next screen from started, for a screen a test does not open. */
    public static Intent nextIntent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    public static void click(View view) {
        view.performClick();
        settle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
