package cn.com.torreren.util;

import android.os.SystemClock;

/**
 * Guards against a second tap on the same action.
 */
public class ClickEventUtils {

    private static final long MIN_CLICK_INTERVAL = 800;
    private static long lastClickTime = 0;

    /**
     * True when the previous accepted click was less than 800 ms ago; otherwise the click is
     * accepted, remembered, and false is returned.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
