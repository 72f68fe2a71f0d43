// A small stand-in for EasyPermissions (support-library version), which Maven Central does not serve, with the members this app calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.Locale;

/**
 * A dialog that explains that permissions were denied for good and offers the app's system
 * settings screen, opened for result DEFAULT_SETTINGS_REQ_CODE.
 */
public class AppSettingsDialog {

    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity activity;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        boolean chinese = Locale.CHINESE.getLanguage().equals(
                activity.getResources().getConfiguration().locale.getLanguage());
        new AlertDialog.Builder(activity)
                .setTitle(chinese ? "需要权限" : "Permissions Required")
                .setMessage(chinese
                        ? "应用缺少必要的权限，可能无法正常工作。请在设置中为应用开启这些权限。"
                        : "This app may not work correctly without the requested permissions. "
                        + "Open the app settings screen to modify app permissions.")
                .setPositiveButton(chinese ? "设置" : "Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity);
        }
    }
}
