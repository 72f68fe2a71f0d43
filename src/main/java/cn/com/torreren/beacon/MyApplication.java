/*
 * Application subclass that starts the app's libraries at launch and holds process-wide state in
 * static fields. onCreate stores the instance in sInstance, registers the shared AppStatusTracker,
 * then sets up crash reporting, sharing, maps, WeChat, push, image loading, language and
 * refresh-header texts. The static user-profile and third-party-mode accessors cache values loaded
 * from preferences through sInstance, so they only work once onCreate has run. The two setters
 * each clear the other's stored value. showNotification asks the tracker which screen a tapped
 * notification should open.
 */
package cn.com.torreren.beacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.com.torreren.R;
import cn.com.torreren.WebActivity;
import cn.com.torreren.jpush.JPushService;
import cn.com.torreren.land.GuideActivity;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.news.NewsActivity;
import cn.com.torreren.service.UploadStaticsService;
import cn.com.torreren.thirdpartlogin.ThirdPartMode;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.SystemUtils;

import co.rentenor.base.utils.FileUtils;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mob.MobSDK;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class MyApplication extends MultiDexApplication {
    private static MyApplication sInstance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Adds the secondary dex files to the class loader before onCreate, so classes outside the
        // primary dex can be loaded during startup.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The language is applied both here and in onCreate, so the chosen language is set again
        // after every configuration change.
        LanguageUtil.setLanguage(this);
    }

    /**
     * The tracker is static, so it exists before onCreate registers it. The same instance that
     * sees every activity of this process is what showNotification reads.
     */
    private static AppStatusTracker tracker = new AppStatusTracker();

    @Override
    public void onCreate() {
        super.onCreate();
        // This assignment comes first because every static accessor below reads preferences
        // through sInstance, which is null until this line runs.
        sInstance = this;
        initBugly();
        registerActivityLifecycleCallbacks(tracker);
        initShareSdk();
        initBaiduSdk();
        registWxAppId();
        JPushService.init(this);
        Fresco.initialize(this);
        LanguageUtil.setLanguage(this);
        // This runs after LanguageUtil.setLanguage, so whatever language that applies is in effect
        // when the refresh texts are read from resources.
        initRefreshData();
        //初始化图片存储地址
        Share.setImageSavePath(FileUtils.getAppPicturePath(this) + File.separator);
        Share.saveGeneralPromotionUrl("");
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    private static UserProfile s_curUserProfile;

    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Bugly初始化,启动信息
     */
    private void initBugly() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = SystemUtils.getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash uploads happen only from the process named after the package, or when the name
        // can't be found. Example: in the main process processName equals packageName, giving
        // true; in any other process of the app the names differ, giving false.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * 初始化分享平台信息
     */
    private void initShareSdk() {
        String shareKey = "YOUR_MOB_APP_KEY";
        String shareAppSecret = "YOUR_MOB_APP_SECRET";
        MobSDK.init(this, shareKey, shareAppSecret);
    }

    private void initSensoroSDK() {
    }

    public void startSensoroSDK() {
    }

    public boolean isBluetoothEnabled() {
        return true;
    }

    /**
     * 初始化百度sdk
     */
    private void initBaiduSdk() {
        SDKInitializer.initialize(this);
        // Coordinates handed to the map SDK are read as BD09LL, its own latitude/longitude system,
        // rather than raw GPS WGS84 values.
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    /**
     * 注册微信appId
     */
    private void registWxAppId() {
        // Any exception from WeChat registration is only printed, so the remaining setup steps in
        // onCreate still run.
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化刷新控件文字
     */
    private void initRefreshData() {
        //ClassicsHeader
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.srl_header_refreshing);
        // These are static fields of the refresh library, so each classic header and footer
        // created afterwards shows these strings.
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.srl_header_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.srl_header_release);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.srl_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.srl_header_failed);
        ClassicsHeader.REFRESH_HEADER_LASTTIME = getString(R.string.srl_header_update);
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.srl_header_pulling);
        //ClassicsFooter
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.srl_footer_release);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.srl_footer_loading);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.srl_footer_loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.srl_footer_finish);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.srl_footer_failed);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED = getString(R.string.srl_footer_nothing);
        ClassicsFooter.REFRESH_FOOTER_PULLUP = getString(R.string.srl_footer_pulling);
    }


    ///////////////通知栏相关//////////////////////////////////////

    /**
     * 开始上传静态数据
     */
    public void uploadStatics() {
        // Each call sends one more start command to UploadStaticsService. startService does not
        // create a second instance while one is running.
        Intent intent = new Intent(getApplicationContext(), UploadStaticsService.class);
        startService(intent);
    }

    public void showNotification(String link, String title, String detail, int notifiationId, String beaconId) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setTicker(detail);
        builder.setContentText(detail);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(detail);
        builder.setSmallIcon(R.drawable.metro_icon);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("beaconId", beaconId);
        // Branches are checked in order. With no live activity, the tap opens GuideActivity even
        // when link is set. Otherwise a non-empty link opens WebActivity with it. Otherwise
        // NewsActivity opens, unless the most recently created activity already is one, in which
        // case no target class is set.
        if (tracker != null && tracker.getActivityLive() == 0) {
            intent.setClass(getApplicationContext(), GuideActivity.class);
        } else if (!StringUtils.isEmpty(link)) {
            intent.putExtra("link", link);
            intent.setClass(getApplicationContext(), WebActivity.class);
        } else if (tracker != null && !(tracker.getActivity() instanceof NewsActivity)) {
            intent.setClass(getApplicationContext(), NewsActivity.class);
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, notifications aimed at the same activity
        // share one PendingIntent, and its extras are replaced by the latest call's title,
        // beaconId and link.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // notifiationId picks the slot. Reusing an id replaces that notification instead of adding
        // a second one.
        notificationManager.notify(notifiationId, notification);
    }

    public void showNOtificationPregress(int id, String title, String content) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setTicker(content);
        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        // Auto-cancel is off and no content intent is set, so tapping does nothing and the
        // notification stays. Calling again with the same id updates its title and text in place.
        builder.setAutoCancel(false);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.metro_icon);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    ///////////////////////////////////用户数据/////////////////////////////////////////////////
    public static UserProfile get_curUserProfile() {
        // Loads the profile lazily from the CUR_USER preference and caches it. A null result is
        // not cached, so the next call reads preferences again.
        if (s_curUserProfile == null) {
            s_curUserProfile = (UserProfile) PreferencesUtil.getPreferences(sInstance, "CUR_USER");
        }
        return s_curUserProfile;
    }

    public static void set_curUserProfile(UserProfile s_curUserProfile) {
        MyApplication.s_curUserProfile = s_curUserProfile;
        PreferencesUtil.setPreferences(sInstance, "CUR_USER", MyApplication.s_curUserProfile);
        // Storing a user also clears the stored and cached third-party mode in memory and
        // preferences, so the app is never in both states at once through this setter.
        PreferencesUtil.setPreferences(sInstance, "THIRDPART_MODE", null);
        sThirdPartMode = null;
        if (s_curUserProfile == null) {
            // Logging out (null profile) sets an empty push alias. A logged-in user gets their
            // login account as the alias instead.
            JPushService.setAlias(sInstance, "");
        } else {
            boolean isAisSet = PreferencesUtil.getBooleanPreferences(MyApplication.getInstance(), "ALIAS_KEY", false);
            Log.d("JPUSH", "setAlias:" + isAisSet);
            JPushService.setAlias(sInstance, MyApplication.s_curUserProfile.getLoginAccount());
        }
    }

    private static ThirdPartMode sThirdPartMode;

    public static ThirdPartMode getThirdPartMode() {
        if (sThirdPartMode == null) {
            sThirdPartMode = (ThirdPartMode) PreferencesUtil.getPreferences(sInstance, "THIRDPART_MODE");
        }
        return sThirdPartMode;
    }

    public static void setThirdPartMode(ThirdPartMode thirdPartMode) {
        PreferencesUtil.setPreferences(sInstance, "THIRDPART_MODE", thirdPartMode);
        // Writing a mode clears the stored user, and set_curUserProfile clears the stored mode. So
        // after either setter, preferences hold at most one of the two.
        PreferencesUtil.setPreferences(sInstance, "CUR_USER", null);
        // null only leaves guest mode: saveUser calls it right after set_curUserProfile, so the
        // user in memory stays then.
        if (thirdPartMode != null) {
            s_curUserProfile = null;
        }
        sThirdPartMode = thirdPartMode;
    }

    public static boolean isWeixinGuest() {
        if (sThirdPartMode == null) {
            sThirdPartMode = (ThirdPartMode) PreferencesUtil.getPreferences(sInstance, "THIRDPART_MODE");
        }
        if (sThirdPartMode == null) {
            return false;
        } else {
            // True only when a third-party mode exists and carries a non-empty unionId. A mode
            // without one counts as not a guest.
            return !StringUtils.isEmpty(sThirdPartMode.getUnionId());
        }
    }

    public static boolean phoneNotExist() {
        if (s_curUserProfile == null) {
            s_curUserProfile = (UserProfile) PreferencesUtil.getPreferences(sInstance, "CUR_USER");
        }
        // Example: a stored user whose mobile number is empty gives true, and so does having no
        // stored user at all. Only a user with a non-empty number gives false.
        return s_curUserProfile == null || StringUtils.isEmpty(s_curUserProfile.getMobileNumber());
    }


}
