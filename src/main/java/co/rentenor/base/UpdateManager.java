/*
 * Checks a JSON endpoint for a newer build of the running app, downloads the APK through the
 * system DownloadManager into the app's external downloads directory, and offers it for install
 * once its package name and signatures match the installed app. The singleton carries state
 * between the two steps: hasNewUpdate stores the download URL, app name and build string, and
 * downloadUpdateFile reads them, so a successful check must come first. A completion receiver
 * registered per download matches the finished download against the stored request id. It then
 * verifies the file and posts an install notification.
 */
package co.rentenor.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.base.utils.SysUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Helper for Checking and Installing Update
 *
 * if(updateMgr.hasNewUpdate(updateCheckUrl, appName)){
 * updateMgr.downloadUpdateFile(appName + ".apk", iconResId);
 * }
 *
 */
public class UpdateManager {

    static final String LOG_TAG = UpdateManager.class.getSimpleName();
    private static UpdateManager ins;

    public static final String KEY_APK_DOWNLOAD_URL = "apk_download_url";

    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_BUILD = "build";
    public static final String KEY_INTENT_DOWN_DIRECTLY = "down_directly";
    /**
     * Stays null if the own package lookup fails. Reading it later then throws inside
     * hasNewUpdate's try block, so the check reports no update.
     */
    private PackageInfo pkgInfo;
    /**
     * Filled from the server reply by hasNewUpdate. newBuild is later shown in the download
     * description.
     */
    private String newVersion, newBuild;
    private Context context;
    private Resources rs;
    private Uri downFileUri;
    /**
     * Id returned by the most recent enqueue. The receiver ignores completion broadcasts whose id
     * differs.
     */
    private long downReqId;
    /**
     * Assigned only when hasNewUpdate finds an update. downloadUpdateFile refuses to run while it
     * is empty.
     */
    private String downFileUrl;
    private String appName;
    private BroadcastReceiver downloadManagerReceiver;

    /**
     * A fixed id, so each new download notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID_DOWNLOAD = 523252;
    private static final int NOTIFICATION_ID_INSTALL = 463267;

    private UpdateManager(Context ctx) {
        context = ctx;
        rs = context.getResources();
        try {
            // A failed lookup is only logged, leaving pkgInfo null.
            pkgInfo = context.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the context passed on the first call is kept; contexts given later are ignored.
     */
    public static synchronized UpdateManager getInstance(Context ctx) {
        if (ins == null) {
            ins = new UpdateManager(ctx);
        }
        return ins;
    }


    /**
     * Same check without posting a notification.
     */
    public boolean hasNewUpdate(String updUrl, String appName) {
        return hasNewUpdate(updUrl, appName, false, null);
    }

    /**
     * 检查是否有新版本
     *
     * @param updUrl        更新信息URL
     * @param notification  是否发送通知给用户，默认不发送，主要是 Service 调用时用
     * @param activityClass 如果 notification==true，则触发通知后，点开要启动的程序
     * @return 是否有新版本可以下载
     */
    public boolean hasNewUpdate(String updUrl, String appName, boolean notification, Class<? extends Activity> activityClass) {
        boolean result = false;

        try {
            // Builds a URL only to validate the string; a malformed address returns false before
            // any network call.
            new URL(updUrl);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return result;
        }
        this.appName = appName;
        boolean hasUpdate = false;
        DirectHttpConnection conn = new DirectHttpConnection(context, "GET");
        try {
            String updateInfo = conn.getData(updUrl);

            // Turning a blank reply into an exception routes it to the catch below, giving false.
            if (StringUtils.isBlank(updateInfo)) {
                throw new RuntimeException(String.format("Blank Response from Server '%s'", updateInfo));
            }
            Log.v(LOG_TAG, updateInfo);
            /*
             * <pre>
             * {"results": {
             *      "version_name": "7.49.49",
             *      "apk_download_url": "...",
             *      "version_code": 74949,
             *      "build": "16062715:40:3"
             * }}
             * </pre>
             */

            JSONObject jsonUpdateInfo = new JSONObject(updateInfo).getJSONObject("results");
            if (jsonUpdateInfo == null) {
                return result;
            }
            Log.d(LOG_TAG, String.format("Current: Version:%s(%d) build: %s",
                    pkgInfo.versionName, pkgInfo.versionCode, SysUtils.getAppBuildTimestamp(context)));
            newVersion = jsonUpdateInfo.getString(KEY_VERSION_NAME);
            int newVersionCode = jsonUpdateInfo.getInt(KEY_VERSION_CODE);
            newBuild = jsonUpdateInfo.getString(KEY_BUILD);
            Log.d(LOG_TAG, String.format("Update: Version:%s(%d) build: %s",
                    newVersion, newVersionCode, newBuild));
            // Version codes are compared first, e.g. a server code 74949 against an installed
            // 74948 means an update.
            if (newVersionCode > pkgInfo.versionCode) {
                Log.d(LOG_TAG, "有新版本");
                hasUpdate = true;
                downFileUrl = jsonUpdateInfo.getString(KEY_APK_DOWNLOAD_URL);
            } else if (newBuild.compareTo(SysUtils.getAppBuildTimestamp(context)) > 0) {
                Log.d(LOG_TAG, "有新 Build");
                hasUpdate = true;
                downFileUrl = jsonUpdateInfo.getString(KEY_APK_DOWNLOAD_URL);
            }
            Log.d(LOG_TAG, "已经是最新版本了");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "检测版本更新失败");
        }

        // Notifications are sent only on request, using a fixed system icon and opening
        // activityClass.
        if (hasUpdate && notification) {
            sendDownloadNotification(context, activityClass, android.R.drawable.ic_menu_info_details);
        }
        return hasUpdate;
    }

    public String getNewVersion() {
        return newVersion;
    }

    /**
     * 下载文件到本地专属目录
     *
     * @param subPath 本地保存的目录相对于根目录的位置
     * @return DownloadManager 的 id，以备 Download Complete 事件时区分
     */
    public long downloadUpdateFile(String subPath, final int iconResId) {
        // Zero is returned for every early exit, so callers can tell no download was queued.
        long reqId = 0;

        if (StringUtils.isEmpty(downFileUrl)) {
            Log.w(LOG_TAG, "没有获得更新文件的URL，需要调用 hasNewUpdate() 检查");
            return reqId;
        }

        // Returns null when external storage is unavailable.
        File appDownloadDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (appDownloadDirectory == null) {
            Log.w(LOG_TAG, "外部存储不可用，无法下载更新文件");
            return reqId;
        }
        // subPath may contain folders, e.g. "v2/app.apk" needs the parent "v2" created below. This
        // path must equal the DownloadManager destination set further down, since the signature
        // check reads the file here.
        File fullPath = new File(String.format("%s/%s", appDownloadDirectory.toString(), subPath));
        if (!fullPath.getParentFile().exists()) {
            Log.d(LOG_TAG, String.format("%s 目录不存在，尝试创建", fullPath));
            if (!fullPath.getParentFile().mkdirs()) {
                Toast.makeText(context, "无法创建保存更新文件的目录", Toast.LENGTH_LONG).show();
                return reqId;
            }
        }

        Log.d(LOG_TAG, String.format("下载更新文件：%s ", downFileUrl));
        Log.d(LOG_TAG, String.format("  保存至：%s/%s ", appDownloadDirectory, subPath));

        final DownloadManager downloadManager = (DownloadManager) (context.getSystemService(Context.DOWNLOAD_SERVICE));
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // A new receiver is built on every call and replaces the field, after the previous one
        // is unregistered. It is unregistered once its download completes.
        unregisterDownloadReceiver(downloadManagerReceiver);
        // Captures downloadManager, fullPath and iconResId for use when the download finishes.
        downloadManagerReceiver = new BroadcastReceiver() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast can come from any download this app started, hence the id
                // comparison.
                long downId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                if (downReqId == downId) {
                    Log.d(LOG_TAG, String.format("下载更新文件完成 %d", downId));
                    Toast.makeText(context, UpdateManager.this.rs.getString(R.string.base_update_manager_download_completed), Toast.LENGTH_LONG).show();
                    // DownloadManager returns null here when the download did not succeed.
                    downFileUri = downloadManager.getUriForDownloadedFile(downReqId);
                    if (downFileUri == null) {
                        Log.w(LOG_TAG, "下载更新文件失败");
                        Toast.makeText(context, String.format(UpdateManager.this.rs.getString(R.string.base_update_manager_download_fail), downReqId), Toast.LENGTH_LONG).show();
                        unregisterDownloadReceiver(this);
                    } else if (!hasInstalledAppSignature(fullPath.getPath())) {
                        Log.w(LOG_TAG, "更新文件的签名与当前应用不一致");
                        Toast.makeText(context, String.format(UpdateManager.this.rs.getString(R.string.base_update_manager_download_fail), downReqId), Toast.LENGTH_LONG).show();
                        unregisterDownloadReceiver(this);
                    } else {
                        // On success the receiver stays registered until sendInstallNotification
                        // unregisters it.
                        sendInstallNotification(context, fullPath.getPath(), iconResId);
                    }
                }
            }
        };
        // Registered before enqueue so a fast completion cannot be missed.
        context.registerReceiver(downloadManagerReceiver, intentFilter);

        Uri uri = Uri.parse(downFileUrl);
        DownloadManager.Request req = new DownloadManager.Request(uri);
        req.setTitle(String.format(rs.getString(R.string.base_update_manager_download_title, appName)));
        req.setDescription(String.format(rs.getString(R.string.base_update_manager_download_desc), newBuild));
        req.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, subPath);
        // Restricted to Wi-Fi; on other networks the download waits.
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // The receiver reads this field when the broadcast arrives, not when it was created, so it
        // always compares against the newest request.
        downReqId = downloadManager.enqueue(req);


        return downReqId;
    }

    /**
     * Null is ignored, and unregisterReceiver's IllegalArgumentException for a receiver that is
     * not registered is swallowed, so repeated calls are harmless.
     */
    private void unregisterDownloadReceiver(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 检查安装包的包名和签名是否与当前应用一致
     *
     * @param apkPath 安装包的绝对路径
     * @return 包名和签名一致时返回 true
     */
    private boolean hasInstalledAppSignature(String apkPath) {
        if (apkPath == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Reads the package info and signatures from the APK file without installing it.
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // Any missing signature set counts as a mismatch rather than a match.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Rejects an archive built for a different package even if it is signed the same way.
            if (!context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Set equality ignores order and duplicates. For example, installed {A,B} against
            // archive {B,A} matches, while {A} against {A,B} does not.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 发送下载更新提示
     *
     * @param context       普通 Context 或者 Service Context
     * @param activityClass 点击图标要启动的 Activity
     */
    private void sendDownloadNotification(Context context, Class<? extends Activity> activityClass, int iconResId) {
        Log.d(LOG_TAG, String.format("下载 %s 更新：%s", appName, activityClass));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, activityClass);
        // The launched activity receives this flag set to true.
        intent.putExtra(KEY_INTENT_DOWN_DIRECTLY, true);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps
        // its identity but gets these extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(String.format(rs.getString(R.string.base_update_manager_notification_title), appName))
                .setContentText(rs.getString(R.string.base_update_manager_notification_desc))
                .setSmallIcon(iconResId).build();
        // The notification is dismissed when tapped.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

        notification.contentIntent = contentIntent;
        notification.defaults = Notification.DEFAULT_VIBRATE;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, notification);
    }

    /**
     * 发送安装应用程序提示
     *
     * @param context           普通 Context 或者 Service Context
     * @param installerFilePath 安装包的绝对路径
     */
    private void sendInstallNotification(Context context, String installerFilePath, int iconResId) {
        Log.d(LOG_TAG, String.format("安装 %s 更新：%s", appName, installerFilePath));

        // Points the installer at the downloaded file by a file URI with the APK MIME type.
        Uri uri = Uri.fromFile(new File(installerFilePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(String.format(rs.getString(R.string.base_update_manager_install_title), appName))
                .setContentText(rs.getString(R.string.base_update_manager_install_desc))
                .setSmallIcon(iconResId).build();
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

        notification.contentIntent = contentIntent;
        notification.defaults = Notification.DEFAULT_VIBRATE;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A random id in [0, 999999), so successive install notifications usually do not replace
        // one another.
        int notificationId = new Random().nextInt(999999);
        mNotificationManager.notify(notificationId, notification);

        try {
            // Ends the download's receiver after the install prompt; a receiver that is already
            // gone only logs the exception.
            context.unregisterReceiver(downloadManagerReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
