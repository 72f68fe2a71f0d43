package cn.com.torreren.beacon;

import android.view.WindowManagerGlobal;

import cn.com.torreren.testing.AppStatics;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * Robolectric runs this in place of MyApplication (its "Test" prefix convention): each test starts
 * as a new process would (AppStatics; no EventBus subscribers left from the last test's screens;
 * ButterKnife taking clicks), and as the JVM host has no native libraries, Fresco's SoLoader is
 * told so before MyApplication.onCreate runs whole.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        AppStatics.reset();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SoLoader.setInTestMode();
        super.onCreate();
    }

    /**
     * Robolectric ends each test here. Its windows are taken down, as the process's end would take
     * them: an answer that arrives late for one of its screens would otherwise lay out a window of
     * a finished test, and that layout's barrier would hold up the next test's main looper.
     */
    @Override
    public void onTerminate() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        super.onTerminate();
    }
}
