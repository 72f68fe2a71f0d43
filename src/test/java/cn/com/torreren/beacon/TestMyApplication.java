package cn.com.torreren.beacon;

import cn.com.torreren.testing.AppStatics;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs this in place of MyApplication (its "Test" prefix convention): each test starts
 * as a new process would (AppStatics), and as the JVM host has no native libraries, Fresco's
 * SoLoader is told so before MyApplication.onCreate runs whole.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        AppStatics.reset();
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
