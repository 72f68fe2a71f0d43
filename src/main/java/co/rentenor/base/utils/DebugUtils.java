/*
 * Logging helpers: the event methods write to Logcat only while BaseShare.debugEventMode is on,
 * with "event" as the default tag. profs logs and returns a start time from Time.getTimeInMillis;
 * passing that value to profe logs the difference. Both profiling methods log whatever the flag.
 */
package co.rentenor.base.utils;

import android.util.Log;

import co.rentenor.base.BaseShare;
import co.rentenor.base.Time;

public class DebugUtils {
    public static void infoEvent(String msg) {
        debugEvent("event", msg);
    }

    public static void infoEvent(String TAG, String msg) {
        if (BaseShare.debugEventMode) {
            Log.i(TAG, msg);
        }
    }

    public static void debugEvent(String msg) {
        debugEvent("event", msg);
    }

    public static void debugEvent(String TAG, String msg) {
        if (BaseShare.debugEventMode) {
            Log.d(TAG, msg);
        }
    }

    public static long profs() {
        long ret = new Time().getTimeInMillis();
        Log.d("profile", String.format("-->%d", ret));
        return ret;
    }

    public static void profe(long id) {
        Log.d("profile", String.format("<--%d", (new Time().getTimeInMillis() - id)));
    }
}
