// A small stand-in for ShareSDK / MobSDK, which Maven Central does not serve, with the members this app calls.
package com.mob;

import android.content.Context;
import android.util.Log;

/**
 * Keeps the application context given at start-up.
 */
public class MobSDK {
    private static Context context;

    public static void init(Context context, String appKey, String appSecret) {
        MobSDK.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i("MobSDK", "initialised with app key " + appKey);
    }

    /**
     * The application context passed to init, or null before init.
     */
    public static Context getContext() {
        return context;
    }
}
