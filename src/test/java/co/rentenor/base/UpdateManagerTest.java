package co.rentenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.SystemDownloads;
import cn.com.torreren.testing.Wait;

import co.rentenor.base.net.WebViewActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The stand-in server offers 2.3.0 (version code 219022000); this app is 215062400. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemDownloads.class)
public class UpdateManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aNewerVersionIsDownloadedAndOfferedOnlyWhenSignedLikeThisApp() {
        UpdateManager manager = UpdateManager.getInstance(app);
        String check = "http://" + StandInServer.host() + "/metro/api/appUpdateInfo";
        // True because the offered version code 219022000 is above this app's 215062400.
        assertTrue(manager.hasNewUpdate(check, "Retail", true, WebViewActivity.class));
        assertEquals("2.3.0", manager.getNewVersion());
        // The offer is the only notification so far; its PendingIntent opens WebViewActivity with
        // the flag to download directly.
        Intent offer = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getBooleanExtra(UpdateManager.KEY_INTENT_DOWN_DIRECTLY, false));

        // this app and the package the device reads from the download, signed with the same key
        Signature key = new Signature("3082010a");
        // Gives this app a signature in the shadow package manager, so the manager has something
        // to compare the download's signature with.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {key};
        // The same relative path is passed to downloadUpdateFile, which resolves it under the
        // app's external downloads directory.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update/retail.apk");
        archive(apk, key);
        manager.downloadUpdateFile("update/retail.apk", android.R.drawable.stat_sys_download_done);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second notification is the install offer, posted only after the download
                // finished and its signature matched.
                return shadowOf(notifications).getAllNotifications().size() == 2;
            }
        });
        // the install notification has a random id, so the manager's order is not the posting order;
        // the offer is the one that opens this app's screen
        Intent install = null;
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            Intent saved = shadowOf(shown.contentIntent).getSavedIntent();
            // The install intent has no component, unlike the offer, whose component is
            // WebViewActivity.
            if (saved.getComponent() == null) {
                install = saved;
            }
        }
        // The install intent views the APK by its package-archive MIME type, with the downloaded
        // file as its data.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue(apk.length() > 0);

        // signed with another key: not offered
        archive(apk, new Signature("3082020b"));
        // Whatever downloadUpdateFile returns is formatted into the failure message, and the toast
        // must show exactly that text.
        final String failed = String.format(app.getString(R.string.base_update_manager_download_fail),
                manager.downloadUpdateFile("update/retail.apk", android.R.drawable.stat_sys_download_done));
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Still two: the mismatched key posted no new install notification.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }

    /** What the device's package parser reads from the file (the stand-in's package is no real APK). */
    private void archive(File apk, Signature key) {
        // Registered for the file's path, so reading the archive at that path reports this package
        // name and the given key.
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] {key};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
    }
}
