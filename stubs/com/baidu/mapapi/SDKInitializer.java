// A small stand-in for the Baidu map SDK, which Maven Central does not serve, with the members this app calls.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

/**
 * Start-up calls of the map SDK. This stand-in needs no key or engine, so it only logs them.
 */
public class SDKInitializer {
    private static final String TAG = "SDKInitializer";

    public static void initialize(Context context) {
        Log.i(TAG, "map stand-in initialised for " + context.getPackageName());
    }

    public static void setCoordType(CoordType coordType) {
        Log.i(TAG, "coordinate type " + coordType);
    }
}
