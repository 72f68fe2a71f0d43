/*
 * Checks a configured server for a newer app version, records each announced version in an
 * AppUpdate table, and downloads and installs the package. checkUpdate sends the package name,
 * version and platform, parses the reply into UpdateResult and keeps curVersion, force, nextTime
 * and downFileUrl in fields. downloadUpdateFile, updateNextTime and downloadApkBeforeExit read
 * those fields, so they depend on an earlier checkUpdate that found an update. setAppUpdateHost
 * and setMethod must be called before checkUpdate. Download progress comes from a polling thread
 * and completion from a broadcast receiver, and both report through the stored UpdateCallback.
 */
package co.rentenor.sdk.core.appupdate;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.rentenor.base.net.BaseHttpConnection;
import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.model.AppUpdate;
import co.rentenor.sdk.core.model.DatabaseHelper;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateManager {
    private static final String TAG = "VersionUpdateManager";

    private String appUpdateHost;
    private String method;
    private String downFileUrl;
    private String downloadTitle;
    private String downloadDesc;
    private long downloadReqId;
    private Uri downloadFileUri;
    private UpdateCallback callback;
    private String packageName;
    private int appVersion;
    private Dao<AppUpdate, ?> appUpdateDao;
    /**
     * curVersion is the key used in every AppUpdate query and in the package file name; it is 0
     * until a reply with has_update is parsed.
     */
    private int curVersion = 0;
    private boolean force = false;
    /**
     * Days between update reminders, as sent by the server; it reaches the database only through
     * updateNextTime.
     */
    private int nextTime = 0;
    private String downloadCompleteNotificatoinTitle;
    private String downloadCompleteNotificatoinDesc;
    /**
     * The receiver for the latest download is kept so that starting another download unregisters
     * it first.
     */
    private BroadcastReceiver downloadCompleteReceiver;
    private Context context;
    private DatabaseHelper dbHelper;

    /**
     * Singleton: only the context passed on the first getInstance call is kept, and later contexts
     * are ignored.
     */
    private static VersionUpdateManager ourInstance;

    /**
     * The AppUpdate table is created before the DAO is fetched; if getDao throws, appUpdateDao
     * stays null.
     */
    private VersionUpdateManager(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        dbHelper.create(AppUpdate.class);
        try {
            appUpdateDao = dbHelper.getDao(AppUpdate.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static synchronized VersionUpdateManager getInstance(Context context){
        if (ourInstance == null) {
            ourInstance = new VersionUpdateManager(context);
        }
        return ourInstance;
    }

    public void setDownloadTitle(String downloadTitle) {
        this.downloadTitle = downloadTitle;
    }

    public void setDownloadDesc(String downloadDesc) {
        this.downloadDesc = downloadDesc;
    }

    public void setDownloadCompleteNotificatoinTitle(String downloadCompleteNotificatoinTitle) {
        this.downloadCompleteNotificatoinTitle = downloadCompleteNotificatoinTitle;
    }

    public void setDownloadCompleteNotificatoinDesc(String getDownloadCompleteNotificatoinDesc) {
        this.downloadCompleteNotificatoinDesc = getDownloadCompleteNotificatoinDesc;
    }

    public void setAppUpdateHost(String appUpdateHost) {
        // Null or empty values fail at once with a RuntimeException instead of during the request.
        if(StringUtils.isEmpty(appUpdateHost)){
            throw new RuntimeException("appUpdateHost must not be null or empty!");
        }
        this.appUpdateHost = appUpdateHost;
    }

    public void setMethod(String method) {
        if(StringUtils.isEmpty(method)){
            throw  new RuntimeException("method must be set!");
        }
        this.method = method;
    }

    /**
     * Callback, package name and version are kept in fields because generateParams and the
     * download code read them later. The reply is handled in the overridden onPostResult below.
     */
    public void checkUpdate(String packageName, int version, final UpdateCallback updateCallback) {
        this.callback = updateCallback;
        this.packageName = packageName;
        this.appVersion = version;

        BaseHttpConnection conn = new BaseHttpConnection(context) {
            @Override
            protected void onPostResult(final String s) {
                if (StringUtils.isEmpty(s)) {
                    updateCallback.onError(getUnknowError());
                } else {
                    UpdateResult updateResult = new UpdateResult();
                    try {
                        // The reply must wrap its fields in a "result" object. When has_update is
                        // missing or false, only desc is read and every other field of
                        // UpdateResult keeps its default.
                        JSONObject result = new JSONObject(s).getJSONObject("result");
                        if (result.optBoolean("has_update", false)) {
                            updateResult.setHasUpdate(result.getBoolean("has_update"));
                            // curVersion and force must be set before createAppInfo,
                            // checkFileExist and checkNeedShowUpdateDialog, because each of them
                            // looks up the row by curVersion.
                            nextTime = result.getInt("next_time");
                            updateResult.setNextTime(nextTime);
                            curVersion = result.getInt("cur_version");
                            updateResult.setCurrentVersion(curVersion);
                            force = result.getBoolean("force");
                            updateResult.setForce(force);
                            updateResult.setDesc(result.getString("desc"));
                            updateResult.setUrl(result.getString("url"));
                            // On first sight of a version this inserts a row with nextTime 0, so
                            // the reminder check that follows sees a 0 ms interval and returns
                            // true.
                            createAppInfo();
                            updateResult.setFileUri(checkFileExist());
                            updateResult.setNeedNotifyUserUpdate(checkNeedShowUpdateDialog());
                            // downFileUrl is assigned last, so if an earlier getX throws, the
                            // previous URL stays in place and only the error is reported.
                            downFileUrl = result.getString("url");
                            updateResult.setUrl(downFileUrl);
                        } else {
                            updateResult.setDesc(result.getString("desc"));
                        }
                        updateCallback.onUpdateGot(updateResult);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // Parse failures go through onClientError, which forwards to
                        // onServerError, so every failure ends in updateCallback.onError.
                        onClientError(getUnknowError());
                    }
                }
            }

            @Override
            protected void onClientError(DirectHttpConnection.ErrorDesc e) {
                onServerError(e);
            }

            @Override
            protected void onServerError(DirectHttpConnection.ErrorDesc e) {
                updateCallback.onError(e);
            }
        };

        Map<String, String> params = generateParams();
        conn.setParams(params);
        // One attempt only, with 3-second connect and read timeouts.
        conn.setRetryTimes(0);
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        conn.execute(method, appUpdateHost);
    }

    private Map<String, String> generateParams() {
        Map<String, String > params = new HashMap<String, String>();
        params.put("app", packageName);
        params.put("version", String.valueOf(appVersion));
        params.put("platform", "android");
        for(Map.Entry entry : params.entrySet()){
            Log.d(TAG, "update params --" + entry.toString());
        }
        return params;
    }

    /**
     * Returns a file Uri for the path stored for curVersion only when the path is non-empty and
     * the file exists. It returns null when there is no row, no path, no file or an SQLException,
     * and it uses the first row if several match.
     */
    private Uri checkFileExist() {
        Uri uri = null;
        try {
            List<AppUpdate> list = appUpdateDao.queryForEq("VERSION", curVersion);
            if (list.size() > 0) {
                AppUpdate appUpdate = list.get(0);
                String path = appUpdate.getPath();
                if (!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Returns true when no row exists and false on an SQLException. Example: nextTime 3 gives 3 ×
     * 86,400,000 = 259,200,000 ms, so a last check 2 days ago (172,800,000 ms) returns false. The
     * 24L keeps the product in long arithmetic.
     */
    private boolean checkNeedShowUpdateDialog() {
        boolean ret = true;
        long currentTime = System.currentTimeMillis();

        try {
            List<AppUpdate> list = appUpdateDao.queryForEq("VERSION", curVersion);
            if (list.size() > 0) {
                AppUpdate appUpdate = list.get(0);
                int nextTime = appUpdate.getNextTime();     // 上次提提示的时间间隔是 n 天提示一次
                // The last check time is stored as a decimal string of epoch milliseconds, as
                // written by createAppInfo and updateNextTime.
                long lastCheckTime = Long.decode(appUpdate.getLastCheckTime());  // 返回的是上次时间
                if (currentTime - lastCheckTime >= (nextTime * 24L * 60 * 60 * 1000)) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @TargetApi(11)
    public void downloadUpdateFile(final boolean force, final boolean isSilent) {
        if (StringUtils.isEmpty(downFileUrl)) {
            Log.e(TAG, "url is empty !");
            return;
        }

        String name = String.format("%s_%s.apk", context.getPackageName(), curVersion);
        File destFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (destFile == null) {
            return;
        }

        Log.d(TAG, "file download full path -->" + String.format("%s/%s", destFile.toString(), name));

        final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Only one completion receiver stays registered per manager; a newer download replaces the
        // older listener.
        if (downloadCompleteReceiver != null) {
            context.unregisterReceiver(downloadCompleteReceiver);
        }
        downloadCompleteReceiver = new BroadcastReceiver() {
            @TargetApi(11)
            @Override
            public void onReceive(Context context, Intent intent) {
                long reqId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);

                // Completion broadcasts for other download ids are ignored; only the latest
                // enqueued request is handled.
                if (reqId == downloadReqId) {
                    // download completed
                    downloadFileUri = dm.getUriForDownloadedFile(reqId);
                    Log.d(TAG, "file download file uri ---- " + downloadFileUri);
                    if (downloadFileUri == null) {
                        Log.d(TAG, "file download failed !");
                        callback.onFileDownloaded(null);
                    } else {
                        // After a successful download the stored path is updated first. A forced
                        // download hands the Uri to the callback, a visible download shows the
                        // install notification, and a silent, non-forced download only records the
                        // path.
                        updateApkDownloadPath();
                        if (force) {
                            callback.onFileDownloaded(downloadFileUri);
                        }
                        if (!force && !isSilent) {
                            showInstallNotification();
                        }
                    }
                    // The field is cleared only if it still refers to this receiver, so a receiver
                    // registered for a newer download is not dropped.
                    context.unregisterReceiver(this);
                    if (downloadCompleteReceiver == this) {
                        downloadCompleteReceiver = null;
                    }
                }
            }
        };

        context.registerReceiver(downloadCompleteReceiver, intentFilter);
        Uri downUri = Uri.parse(downFileUrl);
        DownloadManager.Request request = new DownloadManager.Request(downUri);
        if (Build.VERSION.SDK_INT >= 11) {
            request.allowScanningByMediaScanner();
        }
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);

        // Forced and silent downloads hide the system download notification, and silent ones also
        // wait for Wi-Fi.
        if (force || isSilent) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        } else {
            request.setTitle(downloadTitle);
            request.setDescription(downloadDesc);
        }

        if (isSilent) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }

        // downloadReqId is set before the polling thread starts, and both the thread and the
        // receiver compare against it.
        downloadReqId = dm.enqueue(request);
        // 获取文件下载进度
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;

                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadReqId);

                    Cursor cursor = dm.query(q);
                    if (cursor == null) {
                        break;
                    }
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    double bytesDownloaded = cursor.getDouble(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    double bytesTotal = cursor.getDouble(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }

                    // The ratio is computed in double and truncated, for example 2,500,000 of
                    // 10,000,000 bytes gives 25.
                    final int dlProgress = (int) ((bytesDownloaded * 100)/bytesTotal);
                    callback.onFileDownloading(dlProgress);
                    cursor.close();
                }
            }
        });
        downloadThread.start();
    }

    /**
     * Inserts a row only when none exists for curVersion, so a saved path, interval and last check
     * time survive repeated checks. The server's nextTime is not stored here; a new row starts at
     * 0.
     */
    private void createAppInfo() {
        try {
            List<AppUpdate> list = appUpdateDao.queryForEq("VERSION", curVersion);
            if (list.size() == 0) {
                AppUpdate appUpdate = new AppUpdate();
                appUpdate.setVersion(curVersion);
                appUpdate.setForce(force);
                appUpdate.setNextTime(0);
                appUpdate.setLastCheckTime(Long.toString(System.currentTimeMillis()));
                appUpdateDao.create(appUpdate);
                Log.d(TAG, String.format("updateDB -- \nforce ->%s \n nextTime ->%s \n curVersion ->%s", force, nextTime, curVersion));
            }
        } catch (SQLException e) {
            Log.d(TAG, "create app update info failed!");
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the same path that downloadUpdateFile used as its destination, from the package
     * name and curVersion, and saves it only when exactly one row matches.
     */
    private void updateApkDownloadPath() {
        try {
            List<AppUpdate> appUpdateList = appUpdateDao.queryForEq("VERSION", curVersion);
            if (appUpdateList.size() == 1) {
                AppUpdate appUpdate = appUpdateList.get(0);
                String path = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                        String.format("%s_%s.apk", context.getPackageName(), curVersion)).getPath();
                appUpdate.setPath(path);
                appUpdateDao.update(appUpdate);
                Log.d(TAG, "download update path --" + path);
            }
        } catch (SQLException e) {
            Log.d(TAG, "update app download path failed!");
            e.printStackTrace();
        }
    }

    /**
     * Saves the server interval together with the current time, so the next
     * checkNeedShowUpdateDialog returns false until nextTime days have passed.
     */
    public void updateNextTime() {
        try {
            List<AppUpdate> appUpdateInfo = appUpdateDao.queryForEq("VERSION", curVersion);
            if (appUpdateInfo.size() > 0) {
                AppUpdate appUpdate = appUpdateInfo.get(0);
                appUpdate.setNextTime(nextTime);
                appUpdate.setLastCheckTime(Long.toString(System.currentTimeMillis()));
                appUpdateDao.update(appUpdate);
            }
        } catch (SQLException e) {
            Log.d(TAG, "update next time failed !");
            e.printStackTrace();
        }
    }

    public void installUpdatePackage(Uri uri) {
        // A null Uri, such as a failed download passed on by onFileDownloaded, is only logged.
        if (uri == null) {
            Log.d(TAG, "uri is null");
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 在非Activity中启动 Activity 时需要使用此项
            context.startActivity(intent);
        }
    }

    private void showInstallNotification() {
        Log.d(TAG, "show install notification");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated notifications share one
        // PendingIntent carrying the newest Uri.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(downloadCompleteNotificatoinTitle)
                .setContentText(downloadCompleteNotificatoinDesc)
                .setSmallIcon(android.R.drawable.stat_sys_download_done).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = pendingIntent;
        notification.defaults = Notification.DEFAULT_SOUND;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id in 0 to 99998 lets successive notifications appear side by side rather than
        // replacing each other.
        nm.notify(new Random().nextInt(99999), notification);
    }

    /**
     * Hands the download to ApkDownloadService with the same file name pattern as
     * downloadUpdateFile, using curVersion and downFileUrl from the latest checkUpdate.
     */
    public void downloadApkBeforeExit() {
        Log.d(TAG, "downloadApkBeforeExit");
        File destFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (destFile == null) {
            Log.d(TAG, "get external download directory failed");
            return;
        }

        String path = destFile.getPath() + "/";
        String name = context.getPackageName() + "_" + curVersion + ".apk";
        Intent intent = new Intent(context, ApkDownloadService.class);
        intent.putExtra("path", path);
        intent.putExtra("curVersion", curVersion);
        intent.putExtra("url", downFileUrl);
        intent.putExtra("name", name);
        context.startService(intent);
    }

    /**
     * onError receives request and parse failures, onUpdateGot the parsed reply, onFileDownloading
     * percentages from the polling thread, and onFileDownloaded the result of a forced or failed
     * download.
     */
    public interface UpdateCallback{
        public void onError(DirectHttpConnection.ErrorDesc error);
        public void onUpdateGot(UpdateResult result);
        public void onFileDownloading(int progress);
        public void onFileDownloaded(Uri filePath);
    }

    /**
     * Non-static inner class, filled by onPostResult; when there is no update only desc is set and
     * hasUpdate stays false.
     */
    public class UpdateResult{
        private boolean hasUpdate = false;
        private int nextTime;
        private int currentVersion;
        private boolean force;
        private String desc;
        private String url;
        private Uri fileUri;
        private boolean needNotifyUserUpdate;

        public boolean isHasUpdate() {
            return hasUpdate;
        }

        public void setHasUpdate(boolean hasUpdate) {
            this.hasUpdate = hasUpdate;
        }

        public int getNextTime() {
            return nextTime;
        }

        public void setNextTime(int nextTime) {
            this.nextTime = nextTime;
        }

        public int getCurrentVersion() {
            return currentVersion;
        }

        public void setCurrentVersion(int currentVersion) {
            this.currentVersion = currentVersion;
        }

        public boolean isForce() {
            return force;
        }

        public void setForce(boolean force) {
            this.force = force;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Uri getFileUri() {
            return fileUri;
        }

        public void setFileUri(Uri fileUri) {
            this.fileUri = fileUri;
        }

        public boolean isNeedNotifyUserUpdate() {
            return needNotifyUserUpdate;
        }

        public void setNeedNotifyUserUpdate(boolean needNotifyUserUpdate) {
            this.needNotifyUserUpdate = needNotifyUserUpdate;
        }
    }
}
