/*
 * Static helpers that read facts about the installed app, the device, its display, Wi-Fi and
 * network hardware, and running services, each taking the Context or Activity it needs. Package
 * metadata comes from PackageManager, and the two timestamp methods pass their millisecond values
 * through Time to TimeUtils.formatToTimestamp. MAC lookup falls back from interfaces named wlan,
 * to interfaces named eth, to the Wi-Fi connection info, with NO_MAC_ADDRESS as the shared
 * "nothing found" marker between those steps. Several readers catch their exceptions, print the
 * stack trace and return a fixed fallback value instead of throwing.
 */
package co.rentenor.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import co.rentenor.base.Time;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;

public class SysUtils {
    /**
     * Evaluates to the class's simple name, "SysUtils".
     */
    static final String LOG_TAG = SysUtils.class.getSimpleName();

    /**
     * Looks up this app's own package entry; returns "" when there is no PackageManager or the
     * package lookup throws NameNotFoundException.
     */
    public static String getAppVersionName(Context ctx) {
        String verName = "";
        PackageManager pm = ctx.getPackageManager();
        if (pm != null) {
            try {
                PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
                verName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return verName;
    }

    /**
     * Same lookup as getAppVersionName but yields the integer version code, with 0 as the
     * fallback.
     */
    public static int getAppVersionCode(Context ctx) {
        int version = 0;
        PackageManager pm = ctx.getPackageManager();
        if (pm != null) {
            try {
                PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
                version = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Combines name and code in one line, e.g. name 1.2 and code 7 give "Version: 1.2, Release:
     * 7"; on NameNotFoundException the placeholder "0.0" is returned instead.
     */
    public static String getAppVersion(Context ctx) {
        String version = "0.0";
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            version = String.format("Version: %s, Release: %s", pinfo.versionName, pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the package's lastUpdateTime in epoch milliseconds; any exception, not just a failed
     * lookup, yields 0.
     */
    public static long getAppLastUpdateTime(Context ctx) {
        long lastUpdateTime = 0;
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            lastUpdateTime = pinfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastUpdateTime;
    }

    public static String getAppLastUpdateTimestamp(Context ctx) {
        // A failed lookup still formats, from 0 milliseconds, because getAppLastUpdateTime returns
        // 0 rather than throwing.
        return TimeUtils.formatToTimestamp(new Time(getAppLastUpdateTime(ctx)));
    }

    /**
     * Opens the app's own installed archive (sourceDir) as a zip and takes the modification time
     * stored on its classes.dex entry. Any failure, including a missing entry whose null ZipEntry
     * throws on getTime, is caught and gives 0.
     */
    public static long getAppBuildTime(Context ctx) {
        long buildTime = 0;
        try {
            ApplicationInfo ai = ctx.getApplicationInfo();
            if (ai != null) {
                ZipFile zf = new ZipFile(ai.sourceDir);
                try {
                    ZipEntry ze = zf.getEntry("classes.dex");
                    buildTime = ze.getTime();
                } finally {
                    // Closing in finally releases the zip handle even when reading the entry
                    // throws.
                    zf.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildTime;
    }

    public static String getAppBuildTimestamp(Context ctx) {
        // Like getAppLastUpdateTimestamp, a failed read formats from 0 milliseconds.
        return TimeUtils.formatToTimestamp(new Time(getAppBuildTime(ctx)));
    }

    public static boolean isWifiON(Context context) {
        // The system service is cast and used without a null check.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static void turnWifiON(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
    }

    /**
     * Scales dp by the display density, e.g. 16 dp at density 2.0 gives 32.0 px.
     */
    public static float dp2Px(Activity mActivity, float dps) {
        float dpi = getDps(mActivity);
        return dpi * dps;
    }

    public static float getDps(Activity mActivity ) {
        DisplayMetrics metrics = new DisplayMetrics();
        float dpi = metrics.density;
        // getMetrics fills the fresh DisplayMetrics from the activity's default display; only the
        // density read after this call reflects the screen.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dpi = metrics.density;
        // Logs each density read under the tag "dp2Pix", so every dp2Px call also writes a log
        // line.
        Log.i( "dp2Pix","<density>" + dpi);
        return dpi;
    }

    public static float getScreenDensity(Context ctx) {
        // Reads metrics from the application context's resources, so no Activity or window is
        // needed, unlike getDps.
        DisplayMetrics dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
        return dm.density;
    }

    public static int getScreenWidth(Context ctx) {
        DisplayMetrics dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        DisplayMetrics dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Returned by both MAC readers when nothing is found; callers compare against this exact
     * string to detect failure.
     */
    public static final String NO_MAC_ADDRESS = "00:00:00:00:00:00";
    /**
     * Six two-digit uppercase hex fields; a byte formatted with %02X prints as its unsigned value,
     * so byte -85 prints "AB".
     */
    public static String DEFAULT_MAC_TEMPLATE = "%02X:%02X:%02X:%02X:%02X:%02X";
    public static String MAC_TEMPLATE_NO_COLON = "%02X%02X%02X%02X%02X%02X";

    /**
     * Uses the colon-separated template.
     */
    public static String getMacAddressSafely(Context ctx) {
        return getMacAddressSafely(ctx, DEFAULT_MAC_TEMPLATE);
    }

    /**
     * Tries wlan interfaces first, then eth, then the Wi-Fi connection info. Failures from
     * getFirstMacAddress are always the fixed NO_MAC_ADDRESS string, whatever template is passed,
     * so the equality checks work for every template; the getMac fallback is not formatted with
     * the template.
     */
    public static String getMacAddressSafely(Context ctx, String template) {
        String ret = getFirstMacAddress("wlan", template);

        if (ret.equals(NO_MAC_ADDRESS)) {
            ret = getFirstMacAddress("eth", template);
            if (ret.equals(NO_MAC_ADDRESS)) {
                ret = getMac(ctx);
            }
        }

        return ret;
    }

    public static String getMac(Context ctx) {
        // Both a null WifiManager and a null connection info lead to NO_MAC_ADDRESS, as does an
        // empty reported address.
        WifiManager wifiMgr = (WifiManager) ctx.getSystemService(ctx.WIFI_SERVICE);
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        String ret;
        if (null != info) {
            ret = info.getMacAddress();
            if (StringUtils.isEmpty(ret)) {
                ret = NO_MAC_ADDRESS;
            }
        } else {
            ret = NO_MAC_ADDRESS;
        }
        return ret;
    }

    /**
     * A null prefix accepts an interface of any name.
     */
    public static String getFirstMacAddress() {
        return getFirstMacAddress(null, DEFAULT_MAC_TEMPLATE);
    }

    public static String getFirstMacAddress(String namePrefix) {
        return getFirstMacAddress(namePrefix, DEFAULT_MAC_TEMPLATE);
    }

    /**
     * Walks the interfaces in enumeration order, skipping loopback, point-to-point and virtual
     * ones, and formats the first one that reports a hardware address. Only the first six address
     * bytes are formatted. Any exception, including failure to enumerate interfaces, is printed
     * and gives NO_MAC_ADDRESS.
     */
    public static String getFirstMacAddress(String namePrefix, String macTemplate) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.isLoopback() || intf.isPointToPoint() || intf.isVirtual()) {
                    continue;
                }

                // A null or empty prefix disables the name filter; otherwise names must start with
                // it, e.g. "wlan" matches "wlan0".
                if (!StringUtils.isEmpty(namePrefix) && !intf.getName().startsWith(namePrefix)) {
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac != null) {
                    // A null or empty template falls back to DEFAULT_MAC_TEMPLATE.
                    return String.format(StringUtils.isEmpty(macTemplate) ? DEFAULT_MAC_TEMPLATE : macTemplate,
                            mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return NO_MAC_ADDRESS;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Infers the device's natural orientation from the current rotation and the current
     * configuration orientation. Example: a device at ROTATION_0 that reports landscape is
     * naturally landscape; one at ROTATION_90 that reports portrait is also naturally landscape.
     * Every other pair, including undefined configuration orientation, gives portrait.
     */
    public static int getDeviceDefaultOrientation(Context context)
    {
        WindowManager windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        return ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT))
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    public static void playSystemDefaultRingtone(Context context) {
        // Uses the default notification sound's URI; the returned Ringtone is played without a
        // null check.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();
    }

    /**
     * Compares each running service's fully qualified class name with className. Only the first
     * 200 services reported by getRunningServices are examined, and a null list means false.
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(mContext.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(200);
        if (serviceList != null) {
            for (int i = 0; i < serviceList.size(); i++) {
                ComponentName serviceName = serviceList.get(i).service;
                CharSequence charSequence = serviceName.getClassName();

                if ( charSequence.equals(className))
                {
                    isRunning = true;
                    break;
                }
            }

            if (isRunning) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Returns the same Build.VERSION.RELEASE value as getSystemVersion.
     */
    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }
}
