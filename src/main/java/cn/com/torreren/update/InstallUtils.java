package cn.com.torreren.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;

import cn.com.torreren.update.utils.ActForResultCallback;

import java.io.File;

/**
 * Installing a downloaded APK: the "install unknown apps" permission (API 26+) and the system
 * installer, which gets the file through the FileProvider MNUpdateApkFileProvider (authority
 * "&lt;package&gt;.updateFileProvider").
 */
public class InstallUtils {

    private static final String FILE_PROVIDER_SUFFIX = ".updateFileProvider";
    private static final String RESULT_FRAGMENT_TAG = "InstallUtils.permission";
    private static final int REQUEST_INSTALL_PERMISSION = 0x1a5;

    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }

    public interface InstallCallBack {
        /** The system installer has been opened. */
        void onSuccess();

        void onFail(Exception e);
    }

    /** Granted before API 26, and from 26 when the user allows this app to install apps. */
    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        if (hasInstallPermission(activity)) {
            callBack.onGranted();
        } else {
            callBack.onDenied();
        }
    }

    /**
     * Opens this app's "install unknown apps" settings screen and, when the user comes back,
     * reports whether the permission is now granted. Before API 26 it reports granted at once.
     */
    public static void openInstallPermissionSetting(FragmentActivity activity, final InstallPermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callBack.onGranted();
            return;
        }
        final Context appContext = activity.getApplicationContext();
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        ResultFragment fragment = ResultFragment.attach(activity);
        fragment.startForResult(intent, REQUEST_INSTALL_PERMISSION, new ActForResultCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                if (hasInstallPermission(appContext)) {
                    callBack.onGranted();
                } else {
                    callBack.onDenied();
                }
            }
        });
    }

    /** Opens the system installer for the APK at path. */
    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                throw new IllegalArgumentException("no file at " + path);
            }
            activity.startActivity(installIntent(activity, file));
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onFail(e);
        }
    }

    /** The system installer's intent for the APK file (also behind the download's notification). */
    static Intent installIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static boolean hasInstallPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * A fragment without a view that starts an activity for result and hands the result to an
     * ActForResultCallback, then removes itself.
     */
    public static class ResultFragment extends Fragment {

        private ActForResultCallback callback;

        static ResultFragment attach(FragmentActivity activity) {
            FragmentManager manager = activity.getSupportFragmentManager();
            ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(RESULT_FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new ResultFragment();
                fragment.setRetainInstance(true);
                manager.beginTransaction().add(fragment, RESULT_FRAGMENT_TAG).commitNowAllowingStateLoss();
            }
            return fragment;
        }

        void startForResult(Intent intent, int requestCode, ActForResultCallback callback) {
            this.callback = callback;
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ActForResultCallback pending = callback;
            callback = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (pending != null) {
                pending.onActivityResult(requestCode, data);
            }
        }
    }
}
