package co.rentenor.base.utils;

import android.util.Log;

import co.rentenor.base.BaseShare;

/**
 * Static logcat output filtered by {@link BaseShare#logLevel} (android.util.Log priorities: a
 * message is written when its priority is at least logLevel).
 */
public class LogUtils2 {

	public static void i(String tag, String msg) {
		if (BaseShare.logLevel <= Log.INFO) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BaseShare.logLevel <= Log.ERROR) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
