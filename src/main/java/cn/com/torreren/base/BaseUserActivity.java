/*
 * Base activity that adds a status-bar placeholder sized to the real status bar and keeps the
 * signed-in user's id and card number current. It registers with EventBus in onCreate and
 * unregisters in onDestroy. Sign-in and sign-out events reload the user data on the main thread,
 * then call the signInEvent and signOutEvent hooks for subclasses. onResume and onPause bracket a
 * visit, and when pageId is set, the visit goes to the statistics manager with userId, clickTime,
 * pageId and actionId.
 */
package cn.com.torreren.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.torreren.R;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.EventSignInMessage;
import cn.com.torreren.bean.EventSignOutMessage;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.util.StatusBarUtil;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.statistics.StatisticsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述: Activity基类.
 */
public class BaseUserActivity extends BaseActivity {
    protected Navigator navigator;
    protected StatisticsManager statisticsManager;
    // 进入该Activity的时间
    protected long startEnterTime;
    protected String userId = "";
    protected String cardNumber = "";
    // 交互页面ID
    protected String pageId = "no";
    protected String actionId = "";
    protected View viewStatusBar;
    protected long clickTime = 0;


    protected UserManager userManager;
    protected UserProfile activatedUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrapper layout holding the placeholder is set first, so the findViewById below can
        // find it.
        super.setContentView(R.layout.activity_base_statusbar);
        viewStatusBar = findViewById(R.id.base_view_status_bar);

        // 状态栏占位高度设为状态栏高度
        ViewGroup.LayoutParams params = viewStatusBar.getLayoutParams();
        // The placeholder takes the real status bar height, so content starts below the status
        // bar.
        params.height = StatusBarUtil.getStatusBarHeight(this);
        viewStatusBar.setLayoutParams(params);

        // 注册EventBus
        EventBus.getDefault().register(this);

        navigator = new Navigator();

        initStaticsPage();

        // Loads the current user during creation, so userId is already set before the first
        // onPause record.
        initUserData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSignInEvent(@NonNull EventSignInMessage eventSignInMessage) {
        // User data is reloaded before the hook runs, so subclasses see the new userId, cardNumber
        // and activatedUser.
        initUserData();

        signInEvent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSignOutEvent(@NonNull EventSignOutMessage eventSignOutMessage) {
        initUserData();

        signOutEvent();
    }

    private void initUserData() {

        activatedUser = MyApplication.get_curUserProfile();
        userManager = UserManager.getInstance(this);

        activatedUser = userManager.getActivatedUser();
        // userId and cardNumber are only overwritten with non-empty values. With no active user,
        // they are reset to empty.
        userId = "";
        cardNumber = "";
        // Each field is checked separately: a user with an id but an empty card number yields that
        // userId and cardNumber "".
        if (activatedUser != null && !StringUtils.isEmpty(activatedUser.getUserId()))
            userId = activatedUser.getUserId();


        if (activatedUser != null && !StringUtils.isEmpty(activatedUser.getCardNumber()))
            cardNumber = activatedUser.getCardNumber();
    }

    protected void signOutEvent() {
    }

    protected void signInEvent() {
    }

    private void initStaticsPage() {
        statisticsManager = StatisticsManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startEnterTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pages that set pageId are recorded; clickTime stays 0 unless a subclass sets it.
        if (!"no".equals(pageId)) {
            statisticsManager.saveEnterExitNew(userId, startEnterTime, System.currentTimeMillis(), clickTime, pageId, actionId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate, so the bus drops its reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 统计点击事件
     * */
    protected void saveClickEvent() {
        final long clickTimeTemp = System.currentTimeMillis();
        // The same timestamp in all three time fields marks a click; clearing actionId keeps the
        // next onPause record from reusing it.
        statisticsManager.saveEnterExitNew(userId, clickTimeTemp, clickTimeTemp, clickTimeTemp, pageId, actionId);
        actionId = "";
    }

    /**
     * 显示请求消息
     */
    protected void toastMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
