package cn.com.torreren.util;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

/**
 * Helpers for activities: placing a fragment in a container and the window brightness.
 */
public class ActivityUtils {

    /**
     * Adds the fragment into the container view frameId of the activity that owns fragmentManager.
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, @IdRes int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    /**
     * Sets this activity's window brightness. brightness runs from 0 to 255; -1 hands the
     * brightness back to the system setting.
     */
    public static void changeAppBrightness(Activity activity, int brightness) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (brightness == -1) {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            int value = Math.max(1, Math.min(255, brightness));
            params.screenBrightness = value / 255f;
        }
        window.setAttributes(params);
    }
}
