package cn.com.torreren.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.util.PreferencesUtil;

/**
 * The unread count on the launcher icon. The count is kept in PreferencesUtil and sent to the
 * launcher with the common badge broadcast (android.intent.action.BADGE_COUNT_UPDATE); launchers
 * that do not listen for it simply show no badge.
 */
public class ShortcutBadgerHelper {

    private static final String KEY_BADGE_COUNT = "shortcut_badge_count";
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /** The count last shown, 0 when there is no badge. */
    public static int getCount() {
        Context context = MyApplication.getInstance();
        if (context == null) {
            return 0;
        }
        String stored = PreferencesUtil.getStringPreferences(context, KEY_BADGE_COUNT);
        try {
            return stored == null ? 0 : Integer.parseInt(stored);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Shows count on the launcher icon; 0 or less removes the badge. */
    public static void applyCount(int count) {
        Context context = MyApplication.getInstance();
        if (context == null) {
            return;
        }
        int value = Math.max(0, count);
        PreferencesUtil.setPreferences(context, KEY_BADGE_COUNT, String.valueOf(value));

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", value);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher == null ? "" : launcher.getClassName());
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Removes the badge, e.g. when the message list has been seen. */
    public static void removeCount() {
        applyCount(0);
    }
}
