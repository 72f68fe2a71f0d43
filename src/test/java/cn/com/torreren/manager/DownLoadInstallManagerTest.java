/*
 * Checks that the update manager queues an APK download with the system DownloadManager and, once
 * the download completes, shows a toast and a notification whose tap intent installs the saved
 * file. The download helper plays the system service's part: it takes the queued request, fetches
 * its URL to the destination, marks it successful and broadcasts the completion, which is what
 * leads the manager to notify.
 */
package cn.com.torreren.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import cn.com.torreren.R;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownLoadInstallManagerTest {

    /** What the system's download service does with the request: fetches it to its destination and says so. */
    private static File download(Application app, DownloadManager downloads) throws Exception {
        Cursor cursor = downloads.query(new DownloadManager.Query());
        // Only the first queued request is taken; moveToFirst fails the test if the manager queued
        // none.
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        File target = new File(request.getDestination().getPath());
        // try-with-resources closes the stream; REPLACE_EXISTING lets a rerun overwrite a file
        // already at the destination.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast, so a receiver that queries the download finds it
        // successful.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return target;
    }

    @Test
    public void theDownloadedUpdateIsOfferedForInstallInANotification() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        DownLoadInstallManager manager = DownLoadInstallManager.getInstance(app);
        manager.setAppName("Members");
        manager.downloadUpdateFile("http://" + StandInServer.host() + "/metro/files/apk/app-2.3.0.apk", "update/app-2.3.0.apk", R.drawable.metro_icon);

        File apk = download(app, (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The relative path given to downloadUpdateFile lands under the app's external Download
        // files directory.
        assertEquals(new File(app.getExternalFilesDir("Download"), "update/app-2.3.0.apk"), apk);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).size() > 0;
            }
        });
        // Read only after a notification has appeared, by which point the completion has been
        // handled.
        assertEquals("The new version has been downloaded", ShadowToast.getTextOfLatestToast());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals("Members update downloaded", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent install = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The install intent names the downloaded file by its file Uri and marks it with the
        // package-archive MIME type.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A non-empty file shows the helper really copied the server's bytes to the destination
        // the manager chose.
        assertTrue(apk.length() > 0);
    }
}
