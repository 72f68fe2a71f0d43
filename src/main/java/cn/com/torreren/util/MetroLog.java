/*
 * A lazily created singleton logger whose output methods all have empty bodies, so every log call
 * is discarded. init(pkgName, pre) builds a LogUtils with console and file output switched off,
 * but no other method in the class reads it.
 */
package cn.com.torreren.util;

import co.rentenor.base.utils.LogUtils;

/**
 * 日志（当前已关闭，各输出方法不做任何处理）
 */
public class MetroLog {

    private static MetroLog metroLog;
    /**
     * This false value is passed to setLogEnable in init(pkgName, pre).
     */
    private final boolean DEBUG = false;
    private LogUtils logUtils;

    private MetroLog() {

    }

    public void init(String pkgName, String pre) {
        logUtils = new LogUtils(pkgName, pre);
        logUtils.setLogEnable(DEBUG);
        logUtils.setOutFileEnable(false);
    }

    private static synchronized void init() {
        if (null == metroLog) {
            metroLog = new MetroLog();
        }
    }

    /**
     * The synchronized init() checks for null again, so threads racing through the first call
     * still end up sharing one instance.
     */
    public static MetroLog getInstance() {
        if (null == metroLog) {
            init();
        }
        return metroLog;
    }


    public void v(String tag, String msg) {
    }

    public void d(String tag, String msg) {
    }

    public void i(String tag, String msg) {
    }

    public void w(String tag, String msg) {
    }

    public void w(String tag, String msg, Throwable tr) {
    }

    public void e(String tag, String msg) {
    }

    public void e(String tag, String msg, Throwable tr) {
    }

}
