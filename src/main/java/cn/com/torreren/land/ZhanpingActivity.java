/*
 * Splash screen that may show a swipeable set of pages passed in the intent, then signs in with
 * the last-used login method and opens HomeActivity. When the intent carries no page list,
 * onCreate calls startApp at once; otherwise it builds the page dots and the pager. In both cases
 * it schedules a countdown whose finish also calls startApp. The skip button, the timer and
 * onRestart share the isCancel flag, so the login path runs once. Each login outcome ends in
 * jumpToHome, which opens home and finishes this screen. Permission requests go through
 * EasyPermissions with request code 3002.
 */
package cn.com.torreren.land;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.adapter.GuidUrlItem;
import cn.com.torreren.base.BaseUserFullScreenActivity;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.thirdpartlogin.ThirdPartMode;
import cn.com.torreren.util.ClickEventUtils;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.Share;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 闪屏页
 */

public class ZhanpingActivity extends BaseUserFullScreenActivity implements EasyPermissions.PermissionCallbacks{

    private final String TAG = ZhanpingActivity.class.getSimpleName();
    @BindView(R.id.viewpager_splash)
    ViewPager viewPager;
    @BindView(R.id.textview_jump)
    TextView textViewJump;
    @BindView(R.id.layout_tips)
    LinearLayout layoutTips;

    /**
     * Set to the activity itself; jumpToHome uses it to build the HomeActivity intent.
     */
    private Context mContext;
    /**
     * One dot per pager page, in page order; currentPage indexes the highlighted one.
     */
    private ImageView[] tips;
    private UserManager userManager;
    private int currentPage = 0;
    public static final String NOTIFY_TYPE = "NOTIFY_TYPE";
    /**
     * Replaced in onCreate by the intent extra, which may be null.
     */
    private List<GuidUrlItem> guidUrlItemList = new ArrayList<>();//首屏数据
    /**
     * onTick reads these two flags and stops updating the skip label when either is true.
     */
    private boolean isJumpHome = false;
    private boolean isJumpLand = false;
    /**
     * Set on the first startApp call; stops a second login and keeps onRestart from restarting the
     * countdown.
     */
    private boolean isCancel = false;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in ms, ticking once per second; the label shows whole seconds left, so the
     * first tick near 3500 ms shows 3.
     */
    private int millSeconds = 3500;

    public ZhanpingActivity() {
        mContext = this;
    }

    public static final Intent newIntent(Context context, boolean notifyType) {
        Intent intent = new Intent(context, ZhanpingActivity.class);
        intent.putExtra(NOTIFY_TYPE, notifyType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhanping);
        ButterKnife.bind(this);//need invoked before initActionBar()
        startEnterTime = System.currentTimeMillis();
        pageId = "28";
        userManager = UserManager.getInstance(this);
        // An absent extra yields null, which takes the immediate startApp path with no pages.
        guidUrlItemList = (List<GuidUrlItem>) getIntent().getSerializableExtra("zhanping");
        if (guidUrlItemList == null) {
            startApp();
        }else {
            setSkipView(5);
            initScreenPoint();
            initServerScreen();
        }
        // Runs on both paths. If startApp has already run, a later onFinish does nothing because
        // isCancel is set.
        startCoutDown();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private String[] perms = {Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * 请求权限
     */
    @AfterPermissionGranted(3002)
    public void requestNormalPermission() {
        // Requests only when at least one permission is missing. The code 3002 matches the
        // annotation, so after a full grant this method runs again and finds nothing to request.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this,
                    "应用需要使用定位和存储空间权限,否则应用将不能使用",
                    3002, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A permanently denied permission can no longer be requested in-app, so the user is sent
        // to the settings dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the settings screen, the permissions are checked again.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            requestNormalPermission();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.textview_jump)
    void textViewJump() {
        // The fast-double-click guard keeps repeated taps from recording several events. jump-0
        // marks the skip path, and onFinish uses jump-2.
        if (!ClickEventUtils.isFastDoubleClick()) {
            actionId = "jump-0";
            saveClickEvent();
            startApp();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling while stopped keeps onFinish from starting the login while the screen is
        // hidden.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // onRestart starts the countdown again.
            countDownTimer = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts only if startApp has not run and onStop cleared the timer; the new countdown
        // again waits 1 s and then runs the full length.
        if (!isCancel && countDownTimer == null) {
            startCoutDown();
        }
    }

    private void setSkipView(long time) {
        // Compared ignoring case; any language other than zh-CN gets the English label.
        if (LanguageUtil.currentLanguage.equalsIgnoreCase("zh-CN")) {
            textViewJump.setText("跳过 " + String.valueOf(time) + "S");
        } else {
            textViewJump.setText("Skip " + String.valueOf(time) + "S");
        }

    }

    /**
     * 设置圆点
     */
    private void initScreenPoint() {
        // Overrides the 5 just set in onCreate, so the pager path shows 3.
        setSkipView(3);
        tips = new ImageView[guidUrlItemList.size()];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            tips[i] = imageView;
            if (i == currentPage) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.circle_grey_blue));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.circle_grey));
            }

            // The 8-unit margins are pixels, the unit of LayoutParams margins.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 8;
            layoutParams.rightMargin = 8;
            layoutTips.addView(imageView, layoutParams);
        }
        // A single page needs no position indicator, so the dot row is hidden.
        if (guidUrlItemList != null && guidUrlItemList.size() == 1) {

                layoutTips.setVisibility(View.GONE);

        }

    }

    /**
     * 设置首屏
     */
    private void initServerScreen() {

        List<Fragment> fragmentList = new ArrayList<Fragment>();
        for (int i = 0; i < guidUrlItemList.size(); i++) {
            // Each page gets the url, link and title of its item, in list order, so pager index i
            // matches tips[i].
            fragmentList.add(ZhanpingFragment.newInstance(guidUrlItemList.get(i).getUrl(), guidUrlItemList.get(i).getLink(), guidUrlItemList.get(i).getTitle()));
        }
        ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(screenSlidePagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the highlight: going from page 0 to page 2 greys tips[0], sets currentPage
                // to 2 and colours tips[2].
                tips[currentPage].setImageDrawable(getResources().getDrawable(R.drawable.circle_grey));
                currentPage = position;
                tips[currentPage].setImageDrawable(getResources().getDrawable(R.drawable.circle_grey_blue));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(currentPage);

    }

    @Override  // 点击后退的时候触发
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 根据上次登录方式自动登录，然后进入主页
     */
    private void startApp() {
        // 只执行一次
        if (!isCancel) {
            // Set before the async login starts, so a timer finish or a skip tap during the
            // request does not start a second one.
            isCancel = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // An empty type, or any type other than mobile or WeChat, enters guest mode with a
            // fresh ThirdPartMode and goes home with no profile. A mobile login needs a saved user
            // id, and a WeChat login needs a saved ThirdPartMode; without it, the guest path is
            // taken.
            String pretype = PreferencesUtil.getStringPreferences(this, "lastlogin_type");
            if (StringUtils.isEmpty(pretype)) {
                MyApplication.setThirdPartMode(new ThirdPartMode());
                jumpToHome(null);
            } else if (pretype.equalsIgnoreCase("lastlogin_mobile")) {
                String cardnumber = PreferencesUtil.getStringPreferences(this, "lastlogin_userid");
                if (!StringUtils.isEmpty(cardnumber)) {
                    mobileLogin(cardnumber);
                } else {
                    MyApplication.setThirdPartMode(new ThirdPartMode());
                    jumpToHome(null);
                }
            } else if (pretype.equalsIgnoreCase("lastlogin_weixin")) {
                ThirdPartMode thirdPartMode = (ThirdPartMode) PreferencesUtil.getPreferences(this, "thirdpart_login");
                if (thirdPartMode == null) {
                    MyApplication.setThirdPartMode(new ThirdPartMode());
                    jumpToHome(null);
                } else {
                    weChatLogin(thirdPartMode);
                }
            } else {
                MyApplication.setThirdPartMode(new ThirdPartMode());
                jumpToHome(null);
            }
        }
    }

    private void mobileLogin(String cardnumber) {
        userManager.mobileAutoLogin(cardnumber, new OnResultGotListener<UserProfile>() {
            @Override
            public void onResultGot(boolean b, UserProfile user) {
                // On success, the profile is stored app-wide and statistics are uploaded before
                // going home. Errors and empty results go home with no profile, so every outcome
                // leaves the splash.
                MyApplication.set_curUserProfile(user);
                MyApplication.getInstance().uploadStatics();
                jumpToHome(user);

            }

            @Override
            public void onErrorOccur(NetworkErrorDesc error) {
                jumpToHome(null);

            }

            @Override
            public void onNoDataGot() {
                jumpToHome(null);
            }
        });
    }

    private void weChatLogin(ThirdPartMode thirdPartMode) {
        // The WeChat login URL is set on userManager before the request is made.
        userManager.setUrl(HttpHelper.Login.weChatLogin());
        userManager.weChatLogin(thirdPartMode, new OnResultGotListener<UserProfile>() {
            @Override
            public void onResultGot(boolean isFromCache, UserProfile module) {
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


    /**
     * 跳转主页
     * @param module 用户信息
     */
    private void jumpToHome(UserProfile module) {
        // The push preference is applied only when a profile came back.
        if (module != null) {
            Share.initPushEnable(module.getAllowPush());
        }

        Intent intent = new Intent(mContext, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back on the home screen does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the page fragments built in initServerScreen; getItem returns these same instances
         * by position.
         */
        List<Fragment> fragments = new ArrayList<Fragment>();
        public ScreenSlidePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // An empty list yields null, but getCount is then 0, so the pager does not ask for
            // items.
            return fragments.size() == 0 ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    /**
     * Sends a launcher broadcast to add a home-screen shortcut that opens this activity, named
     * with the app name and showing the metro_icon drawable. The context must be an Activity
     * because of the cast below.
     */
    private static void addShortcut(Context mContext) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        //快捷方式名称
        String name = mContext.getString(R.string.app_name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

        //不允许重复创建(不一定有效)
        shortcut.putExtra("duplicate", false);

        //设置跳转类
        String test = "." + ((Activity) mContext).getLocalClassName();
        // A class name starting with a dot is resolved against the package name given here.
        ComponentName comp = new ComponentName(mContext.getPackageName(), test);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));

        shortcut.addCategory(Intent.CATEGORY_LAUNCHER);

        //设置快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro_icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        mContext.sendBroadcast(shortcut);
    }

    /**
     * 倒计时
     */
    private void startCoutDown() {
        textViewJump.setVisibility(View.VISIBLE);
        // Creates the timer 1 s after the call. isFinishing skips it when startApp has already
        // sent the user home and finished this screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                countDownTimer = new CountDownTimer(millSeconds, 1000) {
                        @Override
                        public void onTick(final long millisUntilFinished) {
                            if (!isJumpHome && !isJumpLand && textViewJump != null) {
                                // Integer division rounds down: 2500 ms left shows 2.
                                final long number = millisUntilFinished / 1000;
                                setSkipView(number);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // jump-2 marks the path where the countdown ran out, as opposed to jump-0
                        // for the skip button.
                        actionId = "jump-2";
                        startApp();
                    }
                };
                countDownTimer.start();
            }
        },1000);
    }
}
