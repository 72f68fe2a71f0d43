/*
 * Downloads one file at a time over HTTP and reports progress both as a notification and to an
 * optional listener. The single instance is built from the application context; startDownload
 * pairs a DownloadTask with a fresh NotifyingProgress and runs it on its own thread. The worker
 * calls the progress methods on its own thread; these update the notification directly and post
 * listener calls to the main looper. runningTask and the task's cancelled flag are the state
 * shared between callers and the worker. Call registDownload before startDownload, because each
 * queued event reads downloadCallBack only when it runs.
 */
package cn.com.torreren.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.com.torreren.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK: registDownload sets the callback, startDownload fetches the URL on a
 * worker thread into the app's external Download folder while a notification (with the given
 * icon) shows the progress, then offers to install it (a tap opens the system installer); unbind
 * stops a running download and drops the callback. The DownloadCallBack methods run on the main
 * thread.
 */
public class FileDownloadManager {

    private static final String TAG = "FileDownloadManager";
    private static final String CHANNEL_ID = "app_update";
    /**
     * The progress and install notifications share this id, so the install notification replaces
     * the progress bar and cancelNotification removes whichever one is showing.
     */
    private static final int NOTIFICATION_ID = 20190220;
    /**
     * Both timeouts are in milliseconds: 15 s to connect and 30 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * The loop in open runs for i from 0 to 5, so it makes six requests: the first one plus up to
     * five redirects; a sixth redirect ends in "too many redirects".
     */
    private static final int MAX_REDIRECTS = 5;

    private static FileDownloadManager instance;

    private final Context context;
    /**
     * The worker posts listener events through this handler, so they arrive on the main thread in
     * the order they were sent.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadCallBack downloadCallBack;
    /**
     * The download in progress, or null. startDownload sets it; unbind and finished clear it. It
     * is read and written only under this object's monitor.
     */
    private DownloadTask runningTask;

    public interface DownloadCallBack {
        void onStart();

        /** Percent done, 0 to 100. */
        void onProgress(int progress);

        void onComplete(File file);

        void onFail(String msg);
    }

    /**
     * The first caller's application context is the one kept; later context arguments are ignored.
     */
    public static synchronized FileDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    private FileDownloadManager(Context context) {
        this.context = context;
    }

    public void registDownload(DownloadCallBack callBack) {
        this.downloadCallBack = callBack;
    }

    /**
     * Starts downloading url unless a download is already running (then the running one goes on
     * and reports to the callback registered last). notificationIcon is the small icon of the
     * progress notification.
     */
    public synchronized void startDownload(String url, int notificationIcon) {
        // A new download is refused while a task is registered and not cancelled. After unbind or
        // finished clears the field, a new download may start even while a cancelled worker is
        // still winding down.
        if (runningTask != null && !runningTask.cancelled) {
            Log.i(TAG, "download already running");
            return;
        }
        // getExternalFilesDir returns null when external storage is unavailable; the file then
        // goes to a Download folder under the internal files directory.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        // Each download gets its own NotifyingProgress, so lastPercent starts again at -1.
        runningTask = new DownloadTask(url, dir, new NotifyingProgress(notificationIcon));
        new Thread(runningTask, "apk-download").start();
    }

    /** Stops a running download (its partial file is deleted) and forgets the callback. */
    public synchronized void unbind() {
        if (runningTask != null) {
            runningTask.cancelled = true;
            runningTask = null;
        }
        downloadCallBack = null;
    }

    /**
     * The field is cleared only if this task is still the current one. A cancelled task that ends
     * late therefore leaves a newer download's entry in place.
     */
    private synchronized void finished(DownloadTask task) {
        if (runningTask == task) {
            runningTask = null;
        }
    }

    /**
     * Turns the worker's progress into notification updates and DownloadCallBack calls on the main
     * thread.
     */
    private class NotifyingProgress extends AbsFileProgressCallback {

        private final int icon;
        /**
         * Starting at -1 means the first computed percent, even 0, is always shown.
         */
        private int lastPercent = -1;

        NotifyingProgress(int icon) {
            this.icon = icon;
        }

        @Override
        public void onStart() {
            showNotification(0, true);
            post(new Runnable() {
                @Override
                public void run() {
                    if (downloadCallBack != null) {
                        downloadCallBack.onStart();
                    }
                }
            });
        }

        @Override
        public void onProgress(long completeLength, long totalLength, boolean hasDownloadSize) {
            // Without a Content-Length, total is -1 and no percent is reported. The notification
            // stays indeterminate, as set in onStart.
            if (!hasDownloadSize || totalLength <= 0) {
                return;
            }
            // The multiplication is done in long before dividing. For example, 3,500,000 of
            // 7,000,000 bytes gives 350,000,000 / 7,000,000 = 50. With 8 KB reads, roughly 855
            // reads of a 7 MB file collapse to about 101 updates.
            final int percent = (int) (completeLength * 100 / totalLength);
            if (percent == lastPercent) {
                return;
            }
            lastPercent = percent;
            showNotification(percent, false);
            post(new Runnable() {
                @Override
                public void run() {
                    if (downloadCallBack != null) {
                        downloadCallBack.onProgress(percent);
                    }
                }
            });
        }

        @Override
        public void onSuccess(String responseFile) {
            final File file = new File(responseFile);
            showInstallNotification(file);
            post(new Runnable() {
                @Override
                public void run() {
                    if (downloadCallBack != null) {
                        downloadCallBack.onComplete(file);
                    }
                }
            });
        }

        @Override
        public void onFailed(String failInfo) {
            Log.w(TAG, "download failed: " + failInfo);
            // The raw failInfo is only logged; the listener always gets the same localized string.
            cancelNotification();
            post(new Runnable() {
                @Override
                public void run() {
                    if (downloadCallBack != null) {
                        downloadCallBack.onFail(context.getString(R.string.download_file_failed_try_later));
                    }
                }
            });
        }

        @Override
        public void onCancle() {
            synchronized (FileDownloadManager.this) {
                // A newer download may own the notification by now.
                if (runningTask == null) {
                    cancelNotification();
                }
            }
        }

        private void showNotification(int percent, boolean indeterminate) {
            try {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager == null) {
                    return;
                }
                String appName = context.getString(R.string.app_name);
                // Channels exist only from API 26. Creating a channel with an existing id again
                // does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                            NotificationManager.IMPORTANCE_LOW));
                }
                // On the first call, indeterminate is true and shows a moving bar. setOngoing
                // keeps the user from swiping the notification away, and setOnlyAlertOnce keeps
                // later updates silent.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(icon)
                        .setContentTitle(context.getString(R.string.base_update_manager_download_title, appName))
                        .setContentText(percent + "%")
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        .setProgress(100, percent, indeterminate);
                manager.notify(NOTIFICATION_ID, builder.build());
            } catch (Exception e) {
                Log.w(TAG, "progress notification not shown", e);
            }
        }

        /** Replaces the progress with "downloaded, tap to install", which opens the system installer. */
        private void showInstallNotification(File file) {
            try {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String appName = context.getString(R.string.app_name);
                // FLAG_UPDATE_CURRENT makes the request-code-0 intent point at this download's
                // file rather than an earlier one.
                PendingIntent install = PendingIntent.getActivity(context, 0, InstallUtils.installIntent(context, file),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(icon)
                        .setContentTitle(context.getString(R.string.base_update_manager_install_title, appName))
                        .setContentText(context.getString(R.string.base_update_manager_install_desc))
                        .setContentIntent(install)
                        .setAutoCancel(true);
                manager.notify(NOTIFICATION_ID, builder.build());
            } catch (Exception e) {
                Log.w(TAG, "install notification not shown", e);
            }
        }

        private void cancelNotification() {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(NOTIFICATION_ID);
            }
        }

        private void post(Runnable runnable) {
            mainHandler.post(runnable);
        }
    }

    /**
     * Fetches the URL (following up to five redirects) into dir, first into a ".tmp" file that is
     * renamed when complete.
     */
    private class DownloadTask implements Runnable {

        private final String url;
        private final File dir;
        private final AbsFileProgressCallback progress;
        /**
         * unbind writes this on the caller's thread while the copy loop reads it on the worker
         * thread, so it has to be volatile for the worker to see the change.
         */
        volatile boolean cancelled = false;

        DownloadTask(String url, File dir, AbsFileProgressCallback progress) {
            this.url = url;
            this.dir = dir;
            this.progress = progress;
        }

        @Override
        public void run() {
            File tmp = null;
            HttpURLConnection connection = null;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                // onStart runs before connecting, so the notification already shows while
                // redirects are being followed.
                progress.onStart();
                connection = open(url);
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                // connection.getURL() is the last address in the redirect chain. For example,
                // ".../files/app-2.apk" gives "app-2.apk", and a path that ends in "/" gives
                // "update.apk".
                File target = new File(dir, fileName(connection.getURL()));
                // The temp file sits in the same folder as the target, so renameTo stays within
                // one file system. Its prefix is always at least three characters because of
                // "-dl".
                tmp = File.createTempFile(target.getName() + "-dl", ".tmp", dir);
                // getContentLength returns -1 when the length is unknown or does not fit in an
                // int.
                long total = connection.getContentLength();
                long done = 0;
                in = connection.getInputStream();
                out = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Cancellation is checked only after a read returns, so a blocked read can
                    // delay it by up to READ_TIMEOUT.
                    if (cancelled) {
                        throw new CancelledException();
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    progress.onProgress(done, total, total > 0);
                }
                // The stream is closed before the rename so all data is written. Setting it to
                // null keeps finally from closing it a second time.
                out.close();
                out = null;
                // A file left by an earlier download is removed first, so renameTo does not fail
                // because the target already exists.
                if (target.exists()) {
                    target.delete();
                }
                if (!tmp.renameTo(target)) {
                    throw new IOException("cannot rename " + tmp);
                }
                // Clearing tmp keeps finally from deleting the file that now carries the target
                // name.
                tmp = null;
                progress.onSuccess(target.getAbsolutePath());
            } catch (CancelledException e) {
                progress.onCancle();
            } catch (Exception e) {
                // Any error that occurs after cancel was requested is reported as a cancellation,
                // not as a failure.
                if (cancelled) {
                    progress.onCancle();
                } else {
                    progress.onFailed(String.valueOf(e.getMessage()));
                }
            } finally {
                close(in);
                close(out);
                if (tmp != null) {
                    tmp.delete();
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // finished runs last, after all cleanup, so startDownload cannot start a new task
                // while this one still holds files or the connection.
                finished(this);
            }
        }

        private HttpURLConnection open(String address) throws IOException {
            URL current = new URL(address);
            for (int i = 0; i <= MAX_REDIRECTS; i++) {
                HttpURLConnection connection = (HttpURLConnection) current.openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                // Redirects are followed by hand so that each hop is counted and a relative
                // Location is resolved against the current URL. HttpURLConnection would not follow
                // a switch between http and https on its own.
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                // A 3xx response without a Location header falls through to the next check and
                // fails as "HTTP 3xx".
                if (code >= 300 && code < 400 && connection.getHeaderField("Location") != null) {
                    current = new URL(current, connection.getHeaderField("Location"));
                    connection.disconnect();
                    continue;
                }
                if (code < 200 || code >= 300) {
                    connection.disconnect();
                    throw new IOException("HTTP " + code);
                }
                return connection;
            }
            throw new IOException("too many redirects");
        }

        private String fileName(URL source) {
            String path = source.getPath();
            // When the path has no '/', lastIndexOf gives -1 and the whole path becomes the name.
            String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
            if (name.length() == 0) {
                name = "update.apk";
            }
            return name;
        }

        private void close(java.io.Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Because it is an IOException, it can be thrown inside the I/O block, and the catch for it
     * comes before the general catch.
     */
    private static class CancelledException extends IOException {
    }
}
