package cn.com.torreren.jpush;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.service.ShortcutBadgerHelper;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.StringUtils;

/**
 * The app's side of the push service (the vendor push SDK is not part of the build). It keeps the
 * alias the pushes are addressed to (the signed-in user's login account) in PreferencesUtil, and
 * onMessageReceived is where a pushed message enters the app: a notification through
 * MyApplication.showNotification, one more on the launcher badge and the MESSAGE_ARRIVED broadcast
 * that refreshes an open message list.
 */
public class JPushService {

    private static final String TAG = "JPUSH";
    /** PreferencesUtil: true while an alias is set. */
    private static final String KEY_ALIAS_SET = "ALIAS_KEY";
    /** PreferencesUtil: the alias itself. */
    private static final String KEY_ALIAS = "JPUSH_ALIAS";

    private static Context appContext;

    /**
     * Called once at process start; pushes can arrive from then on. A signed-in user whose alias
     * was lost (e.g. cleared data) gets it set again.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        UserProfile user = MyApplication.get_curUserProfile();
        if (user != null && !StringUtils.isEmpty(user.getLoginAccount())
                && !user.getLoginAccount().equals(getAlias(appContext))) {
            setAlias(appContext, user.getLoginAccount());
        }
        Log.d(TAG, "init, alias: " + getAlias(appContext));
    }

    /** Addresses pushes to alias; "" (sign-out) clears it. */
    public static void setAlias(Context context, String alias) {
        if (context == null) {
            return;
        }
        if (StringUtils.isEmpty(alias)) {
            PreferencesUtil.removePreferences(context, KEY_ALIAS);
            PreferencesUtil.setPreferences(context, KEY_ALIAS_SET, false);
        } else {
            PreferencesUtil.setPreferences(context, KEY_ALIAS, alias);
            PreferencesUtil.setPreferences(context, KEY_ALIAS_SET, true);
        }
    }

    /** The alias pushes are addressed to, null when none is set. */
    private static String getAlias(Context context) {
        return PreferencesUtil.getStringPreferences(context, KEY_ALIAS);
    }

    /**
     * A pushed message: title and text, an optional web link (opened on tap) and an optional
     * beacon id.
     */
    public static void onMessageReceived(String title, String content, String link, String beaconId) {
        MyApplication application = MyApplication.getInstance();
        if (application == null || appContext == null) {
            Log.w(TAG, "message before init dropped: " + title);
            return;
        }
        application.showNotification(link, title, content, Share.MSG_CENTER_NOTIFICATION_ID, beaconId);
        ShortcutBadgerHelper.applyCount(ShortcutBadgerHelper.getCount() + 1);
        LocalBroadcastManager.getInstance(appContext)
                .sendBroadcast(new Intent(Share.METRO_ACTION_MESSAGE_ARRIVED));
    }
}
