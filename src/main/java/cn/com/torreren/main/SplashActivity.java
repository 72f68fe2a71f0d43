/*
 * Runs the launch sequence: it sets up the screen, log file and image cache, then loads the store
 * list and shows a retry dialog if that fails. With stores loaded, it takes one location reading,
 * picks the nearest store in the located city, and asks for that store's screen banners. Cached,
 * non-empty banners open ZhanpingActivity. Any other outcome restores the last login (guest,
 * mobile or WeChat) and opens HomeActivity. Every jump is posted on mHandler after ACTIVATE_TIME
 * and finishes this activity, and onDestroy removes posts still pending and resets shared login
 * countdown state.
 */
package cn.com.torreren.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.adapter.BannerItem;
import cn.com.torreren.adapter.GuidUrlItem;
import cn.com.torreren.base.BaseFullScreenActivity;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.CacheImageManager;
import cn.com.torreren.branchstore.RetailStoreSummary;
import cn.com.torreren.branchstore.RetailStoreSummaryManager;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.land.ZhanpingActivity;
import cn.com.torreren.manager.ScreenManager;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.thirdpartlogin.ThirdPartMode;
import cn.com.torreren.util.DistanceUtils;
import cn.com.torreren.util.LocationService;
import cn.com.torreren.util.MetroLog;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.Share;

import co.rentenor.base.Time;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.FileUtils;
import co.rentenor.base.utils.SysUtils;
import co.rentenor.base.utils.TimeUtils;
import co.rentenor.base.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SplashActivity extends BaseFullScreenActivity {
    private final String TAG = "SplashActivity";

    /**
     * Delay in milliseconds between choosing the next screen and starting it; see
     * startAtivityDelay.
     */
    private final long ACTIVATE_TIME = 200;
    private long startTime = 0;

    public static final String NOTIFY_TYPE = "NOTIFY_TYPE";

    /**
     * Set by whichever location callback runs first, so a later success or failure callback cannot
     * start a second store lookup and a second navigation.
     */
    private boolean isLocation = false;
    private ScreenManager screenManager;
    private UserManager userManager;
    /**
     * Banner items copied from getScreenData and handed to ZhanpingActivity as a serializable
     * extra.
     */
    private List<GuidUrlItem> guidUrlItemList = new ArrayList<GuidUrlItem>();
    /**
     * Replaced by the list from initSummary, and only a non-empty list reaches location(), so the
     * get(0) calls in locationShortStore always have an element.
     */
    private List<RetailStoreSummary> retailStoreSummaries = new ArrayList<RetailStoreSummary>();
    private LocationService locationService;

    private boolean isJumpHome = false;
    private boolean isJumpLand = false;

    private LatLng mLocLatLng;
    private Context mContext = this;
    private final Handler mHandler = new Handler();

    /**
     * Builds an intent for this activity with autoLogout stored as a boolean extra under
     * NOTIFY_TYPE.
     */
    public static final Intent newIntent(Context context, boolean autoLogout) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(NOTIFY_TYPE, autoLogout);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init runs before initCacheImage, and initSummary runs last because it starts the
        // asynchronous chain that ends in navigation. The log file name carries the formatted
        // current date, so each day gets its own file.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        screenManager = new ScreenManager(this);
        userManager = UserManager.getInstance(this);
        init();
        initCacheImage();

        File file = getExternalFilesDir(null);
        if (file != null) {
            MetroLog.getInstance().init(file.getPath(),
                    "METRO_" + TimeUtils.formatDate(new Time(System.currentTimeMillis())) + ".log");//日志路径
        }
        initSummary();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only focus gain recalculates the size. The result is the screen height minus the status
        // bar, e.g. 1920 - 72 = 1848 pixels. If reflection fails, WIN_HEIGHT keeps the full screen
        // height.
        if (hasFocus) {
            Share.WIN_HEIGHT = SysUtils.getScreenHeight(this);
            Share.WIN_WIDTH = SysUtils.getScreenWidth(this);
            int statusBarHeight = 0;
            try {
                // Subtract the status bar height read from the internal dimen resource
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The static field holds a resource id, not a size; getDimensionPixelSize turns
                // that id into pixels for this device.
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = getResources().getDimensionPixelSize(x);
                Share.WIN_HEIGHT = Share.WIN_HEIGHT - statusBarHeight;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void init() {
        ImageView rotate = (ImageView) findViewById(R.id.iv_splash_rotate);
        // The GIF plays while the store, location and banner requests run.
        Glide.with(this).load(R.drawable.splash_gif).asGif().into(rotate);

        // The trailing separator lets callers append a file name directly.
        Share.setImageSavePath(FileUtils.getAppPicturePath(this) + File.separator);

        // Runs on every launch; the "duplicate" extra set in addShortcut asks the launcher not to
        // add a second icon.
        addShortcut(this);

        Share.WIN_DES = SysUtils.getScreenDensity(mContext);

        String host = Utils.getGlobalSetting(this, "metro_http_host", "");
        // An empty or absent "metro_http_host" setting leaves HttpHelper's host unchanged; a
        // non-empty one overrides it for all later requests.
        if (!StringUtils.isEmpty(host)) {
            HttpHelper.setHost(host);
        }
    }

    private void initCacheImage() {
        // Warms Glide's cache with image URLs saved earlier, so later screens can show them
        // without waiting. A null map and empty settings are skipped.
        Map<String, String> cacheMap = CacheImageManager.getInstance(getApplicationContext()).getImageCache();
        if (cacheMap != null) {
            for (Map.Entry<String, String> entry : cacheMap.entrySet()) {
                String value = entry.getValue();
                Glide.with(this).load(value).preload();
            }
        }

        String cache_promation = Utils.getGlobalSetting(this, "cache_promation");
        if (!StringUtils.isEmpty(cache_promation)) {
            Glide.with(this).load(cache_promation).preload();
        }

        String cache_exchange = Utils.getGlobalSetting(this, "cache_exchange");
        if (!StringUtils.isEmpty(cache_exchange)) {
            Glide.with(this).load(cache_exchange).preload();
        }

        String item_one = Utils.getGlobalSetting(this, "mall_item_one");
        String item_two = Utils.getGlobalSetting(this, "mall_item_two");
        String item_three = Utils.getGlobalSetting(this, "mall_item_three");

        if (!StringUtils.isEmpty(item_one)) {
            Glide.with(this).load(item_one).preload();
        }

        if (!StringUtils.isEmpty(item_two)) {
            Glide.with(this).load(item_two).preload();
        }

        if (!StringUtils.isEmpty(item_three)) {
            Glide.with(this).load(item_three).preload();
        }
    }

    private void getStoreInfosFailed() {
        // A new dialog is built on each failure. Retry dismisses it and calls initSummary again,
        // which may bring the dialog back; cancel closes the splash screen.
        View layout_confirm_cancel_dialog = LayoutInflater.from(SplashActivity.this).inflate(R.layout.layout_confirm_cancel_dialog, null);
        final AlertDialog logoutDialog = new AlertDialog.Builder(SplashActivity.this).create();
        logoutDialog.setView(layout_confirm_cancel_dialog);
        TextView textViewTitle = (TextView) layout_confirm_cancel_dialog.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_title));
        TextView textMessage = (TextView) layout_confirm_cancel_dialog.findViewById(R.id.textview_message);
        textMessage.setText(getString(R.string.http_error_store_empty));
        TextView textViewConfirm = (TextView) layout_confirm_cancel_dialog.findViewById(R.id.textview_confirm);
        TextView textViewCancel = (TextView) layout_confirm_cancel_dialog.findViewById(R.id.textview_cancel);
        textViewConfirm.setText(getString(R.string.retry));
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                initSummary();
            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                finish();
            }
        });
        logoutDialog.show();
    }

    private void location() {
        // A new LocationService is made on each call, and onDestroy stops whichever one was made
        // last.
        locationService = new LocationService(getApplicationContext());
        locationService.setLocationCallback(new LocationService.LocationCallback() {
            @Override
            public void locationSuccess(BDLocation location) {
                if (!isLocation) {
                    isLocation = true;
                    mLocLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    String cityName = location.getCity();
                    // Drops the city's last character, e.g. "上海市" becomes "上海", before it is
                    // compared with each store's getCity(). A null or empty city becomes "", which
                    // skips store matching.
                    cityName = StringUtils.isEmpty(cityName) ? "" : cityName.substring(0, cityName.length() - 1);
                    locationShortStore(cityName);
                }
            }

            @Override
            public void locationFail(BDLocation location) {
                if (!isLocation) {
                    isLocation = true;
                    // A failed fix still moves the launch on, with an empty city and so an empty
                    // store id.
                    locationShortStore("");
                    int code = location.getLocType();
                    Log.e("Loading", "location error code:" + code);
                }
            }
        });
        locationService.location();
    }

    private void locationShortStore(String cityName) {
        if (StringUtils.isEmpty(cityName)) {
            // With no city, banners are requested without a store id.
            getScreenData("");
        } else {
            // Fallback when no position was saved: the first store in the list.
            RetailStoreSummary shortDistanceStore = retailStoreSummaries.get(0);
            if (mLocLatLng != null) {
                double minDistance = Double.MAX_VALUE;
                double actDistance = 0.0;

                List<RetailStoreSummary> retailStoreSummaryList = new LinkedList<RetailStoreSummary>();

                // Keeps stores in the located city in list order; shortDistanceStore is used here
                // only as a loop variable and is reassigned right after the loop.
                int len = retailStoreSummaries.size();
                for (int i = 0; i < len; i++) {
                    shortDistanceStore = retailStoreSummaries.get(i);
                    if (cityName.equals(shortDistanceStore.getCity())) {
                        retailStoreSummaryList.add(shortDistanceStore);
                    }
                }

                // Default before the distance check: the first store in the city, or the first
                // store overall when none match, which then also leaves the distance loop with
                // nothing to check.
                if (retailStoreSummaryList.size() > 0) {
                    shortDistanceStore = retailStoreSummaryList.get(0);
                } else {
                    shortDistanceStore = retailStoreSummaries.get(0);
                }

                for (RetailStoreSummary retailStoreSummary : retailStoreSummaryList) {
                    // Stores with a zero longitude or latitude are treated as having no
                    // coordinates and skipped. If every store in the city is skipped, the first
                    // store in the city stays selected.
                    if (retailStoreSummary.getLongitude() == 0 || retailStoreSummary.getLatitude() == 0) {
                        continue;
                    }
                    // Longitude comes before latitude for both points. Example: stores B at 3 km
                    // and C at 1 km give minDistance 3 and then 1, so C is chosen.
                    actDistance = DistanceUtils.GetShortDistance(retailStoreSummary.getLongitude(), retailStoreSummary.getLatitude(), mLocLatLng.longitude, mLocLatLng.latitude);
                    if (actDistance < minDistance) {
                        minDistance = actDistance;
                        shortDistanceStore = retailStoreSummary;
                    }
                }

            }
            getScreenData(shortDistanceStore.getStoreId());
        }
    }

    private void initSummary() {
        RetailStoreSummaryManager retailStoreManager = RetailStoreSummaryManager.getRetailStoreSummaryManager(getApplicationContext());
        retailStoreManager.getStoreInfos(new OnResultGotListener<List<RetailStoreSummary>>() {
            @Override
            public void onResultGot(boolean fromCache, List<RetailStoreSummary> module) {
                // An empty list goes to the retry dialog, just as errors and no-data do, so
                // location() runs only with at least one store.
                if (module.isEmpty()) {
                    getStoreInfosFailed();
                    return;
                }
                retailStoreSummaries = module;
                Gson gson = new Gson();
                // Logs the full store list as JSON.
                Log.i("Store", gson.toJson(retailStoreSummaries));
                location();
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc) {
                getStoreInfosFailed();
            }

            @Override
            public void onNoDataGot() {
                getStoreInfosFailed();
            }
        });
    }

    private void getScreenData(String storeId) {
        screenManager.getScreenList(storeId, new OnResultGotListener<List<BannerItem>>() {
            @Override
            public void onResultGot(boolean fromCache, List<BannerItem> bannerItems) {
                // Only a non-empty result taken from the cache opens ZhanpingActivity. A fresh
                // network result, a null or empty list, an error or no data all go straight to
                // login and home.
                if (!fromCache || bannerItems == null || bannerItems.size() == 0) {
                    startApp();
                    return;
                } else {
                    // Each banner's link, image URL, id and title are copied into a GuidUrlItem
                    // for the next screen.
                    for (BannerItem item : bannerItems) {
                        GuidUrlItem guidUrlItem = new GuidUrlItem();
                        guidUrlItem.setLink(item.getLink());
                        guidUrlItem.setUrl(item.getImageUrl());
                        guidUrlItem.setId(item.getId());
                        guidUrlItem.setTitle(item.getTitle());
                        guidUrlItemList.add(guidUrlItem);
                    }
                }
                gotoZhanping();
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                startApp();
            }

            @Override
            public void onNoDataGot() {
                startApp();
            }
        });
    }

    private void gotoZhanping() {
        Intent intent = new Intent(this, ZhanpingActivity.class);
        // ArrayList is Serializable, so the cast holds for this list.
        intent.putExtra("zhanping", (Serializable) guidUrlItemList);
        startAtivityDelay(intent);
    }

    private void startAtivityDelay(final Intent intent) {
        // Going through mHandler lets onDestroy's removeCallbacksAndMessages cancel a jump that
        // has not run yet. finish() takes the splash screen off the back stack.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        }, ACTIVATE_TIME);
    }

    private void startApp() {
        // The stored type is compared without regard to case. An empty or unknown type resets the
        // third-party mode and opens home with no user. Mobile logs in again with the saved user
        // id, and WeChat with the saved ThirdPartMode.
        String lastLoginType = PreferencesUtil.getStringPreferences(this, "lastlogin_type");
        if (StringUtils.isEmpty(lastLoginType)) {
            MyApplication.setThirdPartMode(new ThirdPartMode());
            jumpToHome(null);
        } else if (lastLoginType.equalsIgnoreCase("lastlogin_mobile")) {
            String userId = PreferencesUtil.getStringPreferences(this, "lastlogin_userid");
            mobileLogin(userId);
        } else if (lastLoginType.equalsIgnoreCase("lastlogin_weixin")) {
            ThirdPartMode thirdPartMode = (ThirdPartMode) PreferencesUtil.getPreferences(this, "thirdpart_login");
            weChatLogin(thirdPartMode);
        } else {
            MyApplication.setThirdPartMode(new ThirdPartMode());
            jumpToHome(null);
        }
    }

    private void mobileLogin(String userId) {
        // Success saves the profile globally, uploads statistics and passes the profile to home.
        // Error or no data opens home with no profile.
        userManager.mobileAutoLogin(userId, new OnResultGotListener<UserProfile>() {
            @Override
            public void onResultGot(boolean fromCache, UserProfile userProfile) {
                MyApplication.set_curUserProfile(userProfile);
                MyApplication.getInstance().uploadStatics();
                jumpToHome(userProfile);
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                jumpToHome(null);
            }

            @Override
            public void onNoDataGot() {
                jumpToHome(null);
            }
        });
    }

    private void weChatLogin(ThirdPartMode thirdPartMode) {
        userManager.setUrl(HttpHelper.Login.weChatLogin());
        // Works like mobileLogin but sends the stored third-party credentials. Every outcome ends
        // in jumpToHome.
        userManager.weChatLogin(thirdPartMode, new OnResultGotListener<UserProfile>() {
            @Override
            public void onResultGot(boolean fromCache, UserProfile module) {
                MyApplication.set_curUserProfile(module);
                MyApplication.getInstance().uploadStatics();
                jumpToHome(module);
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc) {
                jumpToHome(null);
            }

            @Override
            public void onNoDataGot() {
                jumpToHome(null);
            }
        });
    }

    private void jumpToHome(UserProfile userProfile) {
        // The push preference is applied only when a profile came back; a guest launch leaves it
        // as it was.
        if (userProfile != null) {
            Share.initPushEnable(userProfile.getAllowPush());
        }

        Intent intent = new Intent(mContext, HomeActivity.class);
        startAtivityDelay(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each timer is cancelled and then its onFinish is called directly, so its finish handling
        // still runs before the shared reference is cleared.
        if (Share.metroLoginCountTimer != null) {
            Share.metroLoginCountTimer.cancel();
            Share.metroLoginCountTimer.onFinish();
            Share.metroLoginCountTimer = null;
        }

        if (Share.metroRegCountTimer != null) {
            Share.metroRegCountTimer.cancel();
            Share.metroRegCountTimer.onFinish();
            Share.metroRegCountTimer = null;
        }

        Share.phoneNumLogin = null;
        Share.phoneNumReg = null;
        // -1 marks that no login or registration countdown is active.
        Share.countDownTimeLogin = -1;
        Share.countDownTimeReg = -1;

        // locationService stays null if the store list never loaded.
        if (locationService != null) {
            locationService.stop();
        }
        if (screenManager != null) {
            screenManager.cancelRequest();
        }
        // Drops any jump still waiting out ACTIVATE_TIME, so closing the splash screen inside that
        // window opens no next screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Asks the launcher, through the legacy INSTALL_SHORTCUT broadcast, to add a home-screen icon
     * that starts this activity. The cast means mContext must be an Activity.
     */
    private static void addShortcut(Context mContext) {
        // 快捷方式的意图
        Intent shortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的名称
        String name = mContext.getString(R.string.app_name);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // 是否允许重复创建
        shortcutIntent.putExtra("duplicate", false);
        // 设置快捷方式启动activity
        // 获取activity的相对路径名
        String test = "."+((Activity)mContext).getLocalClassName();
        // getLocalClassName is relative to the package, so the leading dot makes a relative class
        // name, e.g. "main.SplashActivity" becomes ".main.SplashActivity".
        ComponentName comp = new ComponentName(mContext.getPackageName(), test);
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // 设置快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(mContext, R.drawable.metro_icon);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // 发送广播
        mContext.sendBroadcast(shortcutIntent);
    }
}
