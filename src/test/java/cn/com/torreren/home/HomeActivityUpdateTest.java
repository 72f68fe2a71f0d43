/*
 * Checks the startup update check of HomeActivity against StandInServer, and the manual check in
 * Settings. The first test accepts the offer, confirms the off-Wi-Fi prompt and waits for a single
 * notification whose tap action installs the downloaded APK. It then raises the reported version
 * and expects the Settings check to say there is nothing new. The second test reports an old
 * version, so the forced dialog appears, and cancelling its follow-up prompt finishes the home
 * screen. appVersion changes what the package manager reports, so it must run before the activity
 * that checks is built.
 */
package cn.com.torreren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.dialog.CustomForceInstallConfirmDialog;
import cn.com.torreren.dialog.CustomInstallDialog;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App update (B5): the stand-in server offers version 2.3.0 (needed from 2.0.0 on); the app is 2.2.4. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityUpdateTest {
    /**
     * JUnit makes a new instance for each test, so each test reads the application afresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void appVersion(String versionName) {
        // Overwrites the versionName the package manager reports for this app, which the update
        // checks compare with the server's version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    /**
     * The host is set before the activity is built, so the startup check goes to StandInServer.
     */
    private static HomeActivity openHome() {
        HttpHelper.setHost(StandInServer.host());
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Waits until the latest dialog is an instance of type and returns it cast; dialogs of other
     * types shown earlier are ignored.
     */
    private static <T extends Dialog> T shown(final Class<T> type) {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(ShadowDialog.getLatestDialog());
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedAfterAskingOffWifiAndAnOlderOneIsNot() {
        HomeActivity home = openHome();
        CustomInstallDialog offer = shown(CustomInstallDialog.class);
        assertEquals(home.getString(R.string.select_update, "2.3.0"),
                ((TextView) offer.findViewById(R.id.textview_message)).getText().toString());
        // Confirming the offer off Wi-Fi brings up a second dialog asking about mobile data; only
        // confirming that one starts the download.
        offer.findViewById(R.id.textview_confirm).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.not_wifi_network), ((TextView) ask.findViewById(R.id.textview_message)).getText().toString());
        ask.findViewById(R.id.textview_confirm).performClick();

        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for exactly one notification that carries a content intent, which the next
        // statement reads.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Notification> all = shadowOf(notifications).getAllNotifications();
                return all.size() == 1 && all.get(0).contentIntent != null;
            }
        });
        // The pending intent's saved intent is the install request: ACTION_VIEW on the APK MIME
        // type, for a file whose path ends in app-2.3.0.apk.
        Intent install = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/app-2.3.0.apk"));

        // the same server answer to a newer app: Settings' check says there is nothing new
        appVersion("2.3.0");
        // Settings is built after the version change, so its check compares 2.3.0 with the offered
        // 2.3.0.
        MineSettingsActivity settings = Robolectric.buildActivity(MineSettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_setting_update).performClick();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(settings.getString(R.string.no_new_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decliningAForcedUpdateOffWifiClosesTheApp() {
        // 1.9.0 is below the minimum 2.0.0, so the startup check shows the forced dialog. Its
        // confirm leads to the off-Wi-Fi prompt, and cancelling that closes the app.
        appVersion("1.9.0");
        HomeActivity home = openHome();
        shown(CustomForceInstallConfirmDialog.class).findViewById(R.id.textview_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_cancel).performClick();
        assertTrue(home.isFinishing());
    }
}
