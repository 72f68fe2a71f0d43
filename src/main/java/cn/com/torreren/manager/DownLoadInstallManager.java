/*
 * Downloads an update package through the system DownloadManager into the app's external Downloads
 * directory. When the download finishes, it posts a notification that opens the file with the
 * package-archive MIME type. The single instance keeps the current download id and completion
 * receiver in fields. downloadUpdateFile replaces any earlier receiver, registers a new one, then
 * enqueues the request and records its id. The receiver reacts only to the broadcast carrying that
 * id, and sendInstallNotification unregisters it after posting.
 */
package cn.com.torreren.manager;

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
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import cn.com.torreren.R;

import java.io.File;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class DownLoadInstallManager {

    private static final String TAG = DownLoadInstallManager.class.getCanonicalName();

    private Context context;

    /**
     * Id returned by enqueue for the latest request. A newer download overwrites it, so completion
     * broadcasts for older downloads no longer match.
     */
    private long downReqId;

    /**
     * The receiver currently registered for completion broadcasts, kept so the next download or
     * the install step can unregister it.
     */
    private BroadcastReceiver downloadManagerReceiver;

    private String appName;

    private Uri downFileUri;

    /**
     * Keeps only the application context, so the long-lived instance does not hold an Activity.
     */
    private DownLoadInstallManager(Context context) {
        this.context = context.getApplicationContext();
    }

    private static DownLoadInstallManager instance;

    /**
     * Creates the single instance lazily with double-checked locking. The context from the first
     * call is the one kept, and contexts passed later are ignored.
     */
    public static DownLoadInstallManager getInstance(Context context) {
        if(instance==null) {
            synchronized (DownLoadInstallManager.class) {
                if(instance==null) {
                    instance = new DownLoadInstallManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * 设置App名称
     * @param appName App名称
     */
    public void setAppName(String appName) {
        // Should be set before downloadUpdateFile, since the download title and both notification
        // titles are formatted with it.
        this.appName = appName;
    }

    /**
     * 下载更新文件
     * @param downFileUrl 下载更新文件URL
     * @param subPath 保存更新文件路径
     * @param iconResId 更新文件下载完成的通知图标
     */
    public void downloadUpdateFile(String downFileUrl, String subPath,
                                   final int iconResId) {

        // A null or empty URL ends the call with only a warning, before any receiver is registered
        // or download enqueued.
        if (StringUtils.isEmpty(downFileUrl)) {
            Log.w(TAG, "没有获得更新文件的URL，需要调用 hasNewUpdate() 检查");
            return;
        }

        // getExternalFilesDir returns null when shared storage is unavailable, so the method stops
        // before touching the download service.
        File appDownloadDirectory = context
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (appDownloadDirectory == null) {
            Log.w(TAG, "外部存储不可用，无法下载更新文件");
            return;
        }

        // Builds the same path the request below writes to, since both use subPath under the app's
        // Downloads directory. For example, subPath "update/a.apk" gives <dir>/update/a.apk, and
        // <dir>/update is created here if missing.
        File fullPath = new File(String.format("%s/%s", appDownloadDirectory.toString(), subPath));
        if(!fullPath.getParentFile().exists()) {
            Log.d(TAG, String.format("%s 目录不存在，尝试创建", fullPath));
            if(!fullPath.getParentFile().mkdirs()) {
                Toast.makeText(context, "无法创建保存更新文件的目录", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Log.d(TAG, String.format("下载更新文件：%s ", downFileUrl));
        Log.d(TAG, String.format("  保存至：%s/%s ", appDownloadDirectory, subPath));
        final DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        final IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // Only one receiver is kept, so the previous one is unregistered first.
        // IllegalArgumentException means it was already unregistered, for example by
        // sendInstallNotification, and is ignored.
        if (downloadManagerReceiver != null) {
            try {
                context.unregisterReceiver(downloadManagerReceiver);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "receiver already unregistered");
            }
        }

        // 下载完成后，发送通知告诉用户或者安装
        downloadManagerReceiver = new BroadcastReceiver() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onReceive(Context context, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE arrives for every download the system finishes, so the
                // id is matched against downReqId. That field is read at broadcast time and
                // therefore holds the value set by enqueue below.
                long downId = intent.getExtras().getLong(
                        DownloadManager.EXTRA_DOWNLOAD_ID);
                if (downReqId == downId) {
                    Log.d(TAG, String.format("下载更新文件完成 %d", downId));
                    Toast.makeText(context,
                            DownLoadInstallManager.this.context.getString(R.string.base_update_manager_download_completed),
                            Toast.LENGTH_SHORT).show();
                    // getUriForDownloadedFile returns null when the download did not succeed. That
                    // case shows a toast with the request id, and the receiver unregisters itself.
                    downFileUri = downloadManager
                            .getUriForDownloadedFile(downReqId);
                    if (downFileUri == null) {
                        Log.w(TAG, "下载更新文件失败");
                        Toast.makeText(context, String.format(DownLoadInstallManager.this.context.getString(R.string.base_update_manager_download_fail), downReqId), Toast.LENGTH_SHORT).show();
                        DownLoadInstallManager.this.context.unregisterReceiver(this);
                    } else {
                        // Uses fullPath rather than downFileUri. Both point at subPath in the
                        // app's external Downloads directory.
                        sendInstallNotification(context, fullPath.getPath(), iconResId);
                    }
                }
            }

        };

        // Registered before enqueue, so the completion broadcast for this request cannot arrive
        // while no receiver is listening.
        context.registerReceiver(downloadManagerReceiver,
                intentFilter);

        // 建立下载
        Uri uri = Uri.parse(downFileUrl);
        DownloadManager.Request req = new DownloadManager.Request(uri);
        req.setTitle(String.format(context
                .getString(R.string.base_update_manager_download_title, appName)));
        req.setDestinationInExternalFilesDir(context,
                Environment.DIRECTORY_DOWNLOADS, subPath);

        // The system shows its own progress notification and keeps it after completion, in
        // addition to the install notification posted by the receiver.
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Assigned after registration; the receiver compares against this field only when a
        // broadcast arrives.
        downReqId = downloadManager.enqueue(req);
    }

    /**
     * Builds a notification that opens the given Activity in a new task with "down_directly" set
     * to true. Extras do not distinguish PendingIntents, so with request code 0 and
     * FLAG_UPDATE_CURRENT a later call for the same Activity updates the existing one.
     */
    private void sendDownloadNotification(Context context,
                                          Class<? extends Activity> downLoadActivityClass, int iconResId) {

        Log.d(TAG, String.format("下载 %s 更新：%s", appName, downLoadActivityClass));

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, downLoadActivityClass);
        i.putExtra("down_directly", true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = new NotificationCompat.Builder(context, "Download")
                .setContentTitle(
                        String.format(this.context
                                .getString(R.string.base_update_manager_notification_title),
                                appName))
                .setContentText(
                        this.context.getString(R.string.base_update_manager_notification_desc))
                .setSmallIcon(iconResId).build();

        // FLAG_AUTO_CANCEL removes the notification when tapped. defaults is assigned rather than
        // OR-ed, so vibration is the only default applied.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.contentIntent = contentIntent;
        // 加入默认的notification效果
        n.defaults = Notification.DEFAULT_VIBRATE;

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each call replaces the previous download notification instead of adding
        // another.
        mNotificationManager.notify(523252, n);
    }

    private void sendInstallNotification(Context context,
                                         String installerFilePath, int iconResId) {
        Log.d(TAG, String.format("安装 %s 更新：%s", appName, installerFilePath));

        // A file Uri with the package-archive MIME type makes ACTION_VIEW hand the file to the
        // system package installer.
        Uri installFileUri = Uri.fromFile(new File(installerFilePath));
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(installFileUri,
                "application/vnd.android.package-archive");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = new NotificationCompat.Builder(context, "Install")
                .setContentTitle(
                        String.format(this.context
                                .getString(R.string.base_update_manager_install_title),
                                appName))
                .setContentText(
                        this.context.getString(R.string.base_update_manager_install_desc))
                .setSmallIcon(iconResId).build();

        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.contentIntent = contentIntent;
        // 加入默认的notification效果
        n.defaults = Notification.DEFAULT_VIBRATE;

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id from 0 to 999998 usually keeps separate install notifications from replacing
        // one another, though two ids can coincide.
        mNotificationManager.notify(new Random().nextInt(999999), n);

        // Unregisters after a successful download. Any exception, including an already
        // unregistered receiver, is only printed.
        try {
            context.unregisterReceiver(this.downloadManagerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
