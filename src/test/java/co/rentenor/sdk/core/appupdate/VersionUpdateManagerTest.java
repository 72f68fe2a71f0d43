package co.rentenor.sdk.core.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.SystemDownloads;
import cn.com.torreren.testing.Wait;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.model.AppUpdate;
import co.rentenor.sdk.core.model.DatabaseHelper;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stand-in server offers version code 219022000 (needed below 214010100); this app is 215062400. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemDownloads.class)
public class VersionUpdateManagerTest {
    /**
     * The downloaded file's name, expected in both tests.
     */
    private static final String APK = "cn.com.torreren_219022000.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * getInstance returns the shared manager, so each call sets the host, the GET method and the
     * notification title again.
     */
    private VersionUpdateManager manager() {
        VersionUpdateManager manager = VersionUpdateManager.getInstance(app);
        manager.setAppUpdateHost("http://" + StandInServer.host() + "/metro/api/checkAppUpdate");
        manager.setMethod("GET");
        manager.setDownloadCompleteNotificatoinTitle("Update ready");
        return manager;
    }

    @Test
    public void anUpdateIsFoundDownloadedOfferedAndPutOff() throws Exception {
        VersionUpdateManager manager = manager();
        // 215062400 is below the offered 219022000 but above 214010100, so the update is found and
        // not forced.
        VersionUpdateManager.UpdateResult found = new Answer().check(manager, 215062400).result;
        assertTrue(found.isHasUpdate());
        assertFalse(found.isForce());
        assertEquals(219022000, found.getCurrentVersion());
        assertTrue(found.isNeedNotifyUserUpdate());
        // Nothing has been downloaded yet, so no file is known.
        assertNull(found.getFileUri());

        // With the first argument false, the download ends in exactly one notification; the second
        // test passes true and gets onFileDownloaded instead.
        manager.downloadUpdateFile(false, false);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).getAllNotifications().size() == 1;
            }
        });
        Notification ready = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Update ready", shadowOf(ready).getContentTitle());
        // The notification's content intent is the install intent, typed as an Android package,
        // pointing at the downloaded file.
        Intent install = shadowOf(ready.contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(APK, apk.getName());
        assertTrue(apk.length() > 0);

        // put off for next_time days: the next check finds the file and does not ask again
        manager.updateNextTime();
        // The file is now on disk and the update was put off, so the check returns the file and
        // does not ask the user.
        VersionUpdateManager.UpdateResult again = new Answer().check(manager, 215062400).result;
        assertFalse(again.isNeedNotifyUserUpdate());
        assertEquals(Uri.fromFile(apk), again.getFileUri());
        manager.installUpdatePackage(again.getFileUri());
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());

        // next_time days later it reminds again; put off once more, the next check does not
        Dao<AppUpdate, ?> rows = DatabaseHelper.getInstance(app).getDao(AppUpdate.class);
        AppUpdate row = rows.queryForEq("VERSION", 219022000).get(0);
        row.setLastCheckTime(Long.toString(System.currentTimeMillis() - row.getNextTime() * 24L * 60 * 60 * 1000));
        rows.update(row);
        assertTrue(new Answer().check(manager, 215062400).result.isNeedNotifyUserUpdate());
        manager.updateNextTime();
        // Putting it off again restarts the wait from now, so the next check stays quiet.
        assertFalse(new Answer().check(manager, 215062400).result.isNeedNotifyUserUpdate());
    }

    @Test
    public void aForcedUpdateHandsItsFileOnAndOneFetchedBeforeExitIsKept() throws Exception {
        VersionUpdateManager manager = manager();
        // A version equal to the offered one gets no update and the description "up to date".
        VersionUpdateManager.UpdateResult none = new Answer().check(manager, 219022000).result;
        assertFalse(none.isHasUpdate());
        assertEquals("up to date", none.getDesc());

        // 200000000 is below 214010100, so the update is forced.
        assertTrue(new Answer().check(manager, 200000000).result.isForce());
        // the app leaves: the system runs the download service it starts
        manager.downloadApkBeforeExit();
        // Robolectric does not run started services, so the test takes the intent that
        // downloadApkBeforeExit started and runs ApkDownloadService from it by hand.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(ApkDownloadService.class, start).create().startCommand(0, 1);
        // The download has finished once the first AppUpdate row has a path stored.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<AppUpdate> rows = DatabaseHelper.getInstance(app).getDao(AppUpdate.class).queryForAll();
                return rows.get(0).getPath() != null;
            }
        });
        // A later check finds the file fetched before exit and returns it.
        VersionUpdateManager.UpdateResult kept = new Answer().check(manager, 200000000).result;
        assertEquals(APK, new File(kept.getFileUri().getPath()).getName());

        final Answer forced = new Answer();
        manager.checkUpdate(app.getPackageName(), 200000000, forced);
        // Waits for the check's result before downloading, then waits again for onFileDownloaded.
        Wait.until(forced.done(false));
        manager.downloadUpdateFile(true, false);
        Wait.until(forced.done(true));
        assertEquals(APK, forced.file.getLastPathSegment());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * Collects the update callbacks; done builds the condition that Wait.until polls, either a
     * result or a finished download.
     */
    private static class Answer implements VersionUpdateManager.UpdateCallback {
        volatile VersionUpdateManager.UpdateResult result;
        volatile Uri file;
        volatile boolean downloaded;

        Answer check(VersionUpdateManager manager, int version) {
            manager.checkUpdate(RuntimeEnvironment.getApplication().getPackageName(), version, this);
            Wait.until(done(false));
            return this;
        }

        Callable<Boolean> done(final boolean download) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return download ? downloaded : result != null;
                }
            };
        }

        @Override
        public void onError(DirectHttpConnection.ErrorDesc error) {
            // Any error from a check is treated as a test failure.
            throw new AssertionError("update check failed: " + error.getError());
        }

        @Override
        public void onUpdateGot(VersionUpdateManager.UpdateResult result) {
            this.result = result;
        }

        @Override
        public void onFileDownloading(int progress) {
        }

        @Override
        public void onFileDownloaded(Uri filePath) {
            file = filePath;
            downloaded = true;
        }
    }
}
