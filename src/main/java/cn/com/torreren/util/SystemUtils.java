package cn.com.torreren.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import cn.com.torreren.BuildConfig;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * App and process information.
 */
public class SystemUtils {

    /**
     * The installed version name, e.g. "2.2.4"; the build's version name when the package manager
     * has none.
     */
    public static String versionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (!StringUtils.isEmpty(name)) {
                return name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Name of the process with this pid (for the own process e.g. "cn.com.torreren"), or null when
     * it cannot be read.
     */
    public static String getProcessName(int pid) {
        if (pid == Process.myPid() && Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (!StringUtils.isEmpty(name)) {
                return name;
            }
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            // cmdline is NUL-separated; the first part is the process name.
            int end = line.indexOf('\0');
            String name = (end >= 0 ? line.substring(0, end) : line).trim();
            return name.length() == 0 ? null : name;
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
