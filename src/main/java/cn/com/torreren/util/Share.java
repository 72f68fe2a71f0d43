/*
 * Holds app-wide static state and helpers. The state covers login and registration countdown
 * timers, screen metrics, the current user's card info and a cached image loader. Some values are
 * also persisted through Utils global settings using MyApplication's instance: the image save
 * path, the promotion link and the current page. The class also posts message-center
 * notifications, detects a first launch or an update, and reads a store id out of a card number.
 * Every field is static with no locking, so callers share one copy across the process.
 */
package cn.com.torreren.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;

import org.apache.commons.lang3.StringUtils;

import cn.com.torreren.R;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.UserCardInfo;

import co.rentenor.base.BaseShare;
import co.rentenor.base.model.AsyncImageLoader;
import co.rentenor.base.utils.SysUtils;
import co.rentenor.base.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * 共享参数
 *
 */
public class Share extends BaseShare {

    public static final int TRACE_CODE_LENGTH = 17;

    public static final String PAGE = "page";
    private static String currentPage;
    private static String currentPageId;

    public static List<Integer> barcodeShowItems;

    public static long countDownTimeLogin = -1;
    public static long countDownTimeReg = -1;
    public static String phoneNumLogin = null;
    public static String phoneNumReg = null;
    public static CountDownTimer metroLoginCountTimer;
    public static CountDownTimer metroRegCountTimer;
    public static boolean isDelete = false;
    public static boolean isNewsFragment = false;

    /**
     * 是否允许推送
     */
    public static boolean pushEnable = false;

    /**
     * 分辨率
     */
    public static int WIN_WIDTH = 0;
    public static int WIN_HEIGHT = 0;
    public static float WIN_DES = 0;

    public static AsyncImageLoader imgCacheNormal = null;

    private static final String IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";
    /**
     * Every call to sendNotification posts with this fixed id, so each new notification replaces
     * the previous one instead of stacking.
     */
    public static final int MSG_CENTER_NOTIFICATION_ID = 92734920;//消息中心通知栏id
    private static String imageSavePath = "";
    public static final String METRO_ACTION_MESSAGE_ARRIVED = "com.metro.intent.action.MESSAGE_ARRIVED";

    /**
     * 照片保存地址
     */
    public static String getImageSavePath() {
        // An empty cached value counts as "not loaded", so the setting is read again on each call
        // until a non-empty path is stored.
        if (null == imageSavePath || imageSavePath.isEmpty()) {
            imageSavePath = Utils.getGlobalSetting(MyApplication.getInstance(), IMAGE_SAVE_PATH);
        }
        return imageSavePath;
    }

    public static void setImageSavePath(String path) {
        // The path is updated in memory and in persistent settings, so getImageSavePath returns it
        // even after a restart.
        imageSavePath = path;
        Utils.saveGlobalSetting(MyApplication.getInstance(), IMAGE_SAVE_PATH, path);
    }

    /**
     * 推广链接
     */
    private static String s_generalPromotionUrl = null;

    /**
     * 保存推广链接
     *
     * @param url
     */
    public final static void saveGeneralPromotionUrl(String url) {
        // Written straight to persistent settings, without updating the in-memory
        // s_generalPromotionUrl field.
        Utils.saveGlobalSetting(MyApplication.getInstance(), "GENERALPROMOTIONURL", url);
    }

    /**
     * 获取推广链接
     */
    public final static String queryGeneralPromotionUrl() {
        return Utils.getGlobalSetting(MyApplication.getInstance(), "GENERALPROMOTIONURL");
    }

    public static AsyncImageLoader getNormalCache(Context context) {
        // Only the first caller's context is used to create the loader; later calls return the
        // cached loader and ignore their context.
        if (imgCacheNormal == null) {
            imgCacheNormal = new AsyncImageLoader(context, -1, 2);
        }
        return imgCacheNormal;
    }

    public static void exit() {
        // Only the card info is cleared; countdown timers, phone numbers and page state survive an
        // exit.
        cardInfo = null;
    }

    /**
     * 个人信息
     */
    public static UserCardInfo cardInfo = null;


    /**
     * 设置是否允许发起推送业务
     *
     * @param enable
     */
    public static void initPushEnable(boolean enable) {
        pushEnable = enable;
    }

    public enum NotificationType {
        SHOW_MSG,//跳转Activity
        VISIT_URL,//跳转网页
    }

    /**
     * 消息中心发送通知栏消息
     *
     * @param context      上下文,Application Context
     * @param cls          跳转目标Activity
     * @param count        通知显示的数量
     * @param title        显示的标题
     * @param text         显示的内容
     * @param extraData    支持网页“{url:"http://WWW.baidu.com"}”
     */
    public static void sendNotification(Context context, Class<?> cls, NotificationType type, int count, String title, String text, Map<String, String> extraData) {
        Intent notifyIntent;
        // SHOW_MSG opens the activity class cls. FLAG_ACTIVITY_NEW_TASK is needed because the
        // context may be the application context rather than an activity.
        if (type == NotificationType.SHOW_MSG) {
            notifyIntent = new Intent(context, cls);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (type == NotificationType.VISIT_URL && null != extraData) {
            String url = extraData.get("url");
            Uri uri = Uri.parse(url);
            notifyIntent = new Intent(Intent.ACTION_VIEW, uri);
            notifyIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            return;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent takes on
        // this intent's extras rather than a new one being made.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String groupKey = "test";
        // The value in groupKey is passed to the builder as the notification channel id.
        Notification notification = new NotificationCompat.Builder(context, groupKey).setContentTitle(title)
                .setContentText(text).setSmallIcon(R.drawable.metro_icon).setNumber(count).build();
        // FLAG_AUTO_CANCEL removes the notification from the shade when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = pendingIntent;
        notification.defaults = Notification.DEFAULT_VIBRATE;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(MSG_CENTER_NOTIFICATION_ID, notification);
    }

    public static String PUSH_SERVER_ADDRESS = "push.example";
    public static int PUSH_SERVER_PORT = 1985;

    /**
     * Returns true on the first call ever, because first_start defaults to true, and also when the
     * app's last update time is newer than the stored one. Example: stored time 0, current time
     * 500 → true; on the next call both are 500 → false.
     */
    public static boolean isAppReinstall(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long lastUpdateTime = SysUtils.getAppLastUpdateTime(context);
        // 上次更新时间，默认为0
        long lastUpdateTimeOld = sp.getLong("last_update_time", 0);
        boolean isFirstStart = sp.getBoolean("first_start", true);
        // The new values are stored before returning, so each install or update is reported only
        // once.
        editor.putBoolean("first_start", false).putLong("last_update_time", lastUpdateTime).apply();
        return isFirstStart || lastUpdateTime > lastUpdateTimeOld;
    }

    /**
     * 根据卡号获取门店ID，获取失败返回-1
     *
     * @param cardNumber
     * @return
     */
    public static int getStoreId(String cardNumber) {
        // The store id is the three characters at indexes 5–7, and the card number must be at
        // least 9 characters long. Example: "1234567890" gives "678", so the result is 678.
        // Non-numeric characters there throw, the exception is caught, and the result is -1.
        if (!StringUtils.isEmpty(cardNumber) && cardNumber.length() > 8) {
            try {
                return Integer.parseInt(cardNumber.substring(5, 8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static void setCurrentPage(String page) {
        // Also persisted under PAGE, which getCurrentPageId reads back when its own value is null.
        currentPage = page;
        Utils.saveGlobalSetting(MyApplication.getInstance(),PAGE,page);
    }

    public static String getCurrentPage() {
        // Returns only the in-memory value, which is null after a restart until setCurrentPage is
        // called again.
        return currentPage;
    }

    public static String getCurrentPageId() {
        // After a restart this falls back to the page last saved by setCurrentPage.
        if(currentPageId == null){
            currentPageId = Utils.getGlobalSetting(MyApplication.getInstance(),PAGE);
        }
        return currentPageId;
    }

    public static void setCurrentPageId(String page) {
        // Sets the value in memory only; nothing is written to settings.
        currentPageId = page;
    }
}
