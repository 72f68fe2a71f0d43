// A small stand-in for Bugly crash reporting, which Maven Central does not serve, with the members this app calls.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting start-up. Nothing is uploaded here: the call is logged.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        Log.i(TAG, "crash reporting stand-in for " + context.getPackageName() + ", app id " + appId
                + (isDebug ? " (debug)" : ""));
    }

    /**
     * Reporting settings; this stand-in keeps them only for the log.
     */
    public static class UserStrategy {
        private final String packageName;

        public UserStrategy(Context context) {
            this.packageName = context.getPackageName();
        }

        public void setUploadProcess(boolean uploadProcess) {
            Log.i(TAG, packageName + ": upload from this process " + uploadProcess);
        }
    }
}
