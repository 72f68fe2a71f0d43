/*
 * Walks the app's start-up screen by screen under Robolectric. It grants location permissions,
 * places the device through PlacedGeocoder, points the "metro_http_host" setting at StandInServer
 * and builds SplashActivity. In each round it runs the main looper in steps until the current
 * screen starts an activity of this app, saves a screenshot, then builds that activity from its
 * intent and goes on, for at most 8 screens. The walk ends at the first screen that starts nothing
 * inside its polling window.
 */
package cn.com.torreren;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.com.torreren.main.SplashActivity;
import cn.com.torreren.testing.PlacedGeocoder;
import cn.com.torreren.testing.StandInServer;

import co.rentenor.base.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here (README: "Start"): MyApplication, then the
 * launcher's SplashActivity with the stand-in server and the device placed in Shanghai, following
 * each screen the app opens. A screenshot of each lands in target/screens/. Not a test of CI: run it
 * with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacedGeocoder.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both the place and the host are set before SplashActivity is built, so the splash screen
        // sees them from its first step.
        PlacedGeocoder.place(app, 31.2235, 121.5445, "上海市", "上海市");
        Utils.saveGlobalSetting(app, "metro_http_host", StandInServer.host());

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The cap of 8 screens ends the walk even if two screens keep opening each other.
        for (int shot = 1; screen != null && shot <= 8; shot++) {
            Intent next = null;
            // At most 20 rounds per screen. Each round sleeps 200 ms of real time so background
            // threads can answer, then advances the looper by 500 ms. A screen therefore gets
            // about 4 s of real time and 10 s of looper time before it counts as the last one.
            for (int second = 0; second < 20 && next == null; second++) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                next = shadowOf(screen).getNextStartedActivity();
                // An intent with no component names no class this test could build, so it is
                // printed and polling goes on.
                if (next != null && next.getComponent() == null) {
                    System.out.println("START: " + screen.getClass().getSimpleName() + " asks another app: " + next);
                    next = null;
                }
            }
            // The shot is taken before the check on next, so the final screen also gets its
            // picture.
            screenshot(screen, shot);
            if (next == null) {
                break;
            }
            System.out.println("START: " + screen.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            // asSubclass throws ClassCastException if the started class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The started intent is passed on so the new screen receives its extras. The previous
            // screen is left as it is.
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    /**
     * Measures and lays out the decor view at exactly 720x1280 px, which is the w360dp-h640dp
     * qualifier at xhdpi (2x). It draws the view into an ARGB bitmap and writes a PNG named like
     * "03-HomeActivity.png". mkdirs creates target/screens when missing, and a file of the same
     * name is overwritten.
     */
    private static void screenshot(Activity activity, int shot) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", shot, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("START: screenshot " + file);
    }
}
