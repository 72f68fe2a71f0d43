/*
 * Fragment base that sets up the same contexts, database helper, navigator and statistics manager
 * as BaseFragment, and also tracks the signed-in user's id. It registers with EventBus in onCreate
 * and unregisters in onDestroy. Sign-in and sign-out events reload userId on the main thread
 * before calling the signInEvent and signOutEvent hooks. onResume stamps the entry time, and
 * onPause reports the visit unless pageId is "no", "29", "6" or "33"; such pages can report
 * through savePageVisiable instead.
 */
package cn.com.torreren.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.EventSignInMessage;
import cn.com.torreren.bean.EventSignOutMessage;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.statistics.Statistics;
import cn.com.torreren.util.statistics.StatisticsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述：Fragment基类
 */
public abstract class BaseUserFragment extends Fragment implements Statistics.PageId {
    public static final String ENTER_PAGE = "enter_page"; //进入二级页面的判断标记
    protected Context context;
    protected Context applicationContext;
    protected Navigator navigator;
    protected MetroDatabaseHelper dbHelper;
    protected StatisticsManager statisticsManager;
    // 进入该页面的时间
    protected long startEnterTime;
    // 交互页面ID
    protected String pageId = "no";
    protected String actionId = "";

    protected String userId = "";


    protected UserManager userManager;
    protected UserProfile activatedUser;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context is the host activity from getActivity(), which the database helper in onCreate
        // relies on.
        this.context = getActivity();
        this.applicationContext = getActivity().getApplicationContext();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lasts from onCreate to onDestroy, so events also arrive while the fragment
        // is paused or stopped.
        EventBus.getDefault().register(this);

        dbHelper = MetroDatabaseHelper.getInstance(context);
        navigator = new Navigator();
        statisticsManager = StatisticsManager.getInstance(getActivity());

        // userId is ready before the first onPause or saveClickEvent record is written.
        initUserData();
    }

    public void setStatisticsId(String statisticsId){
    }

    /**
     * 统计点击事件
     * */
    protected void saveClickEvent() {
        final long clickTimeTemp = System.currentTimeMillis();
        // All three times are the same instant to mark a click, which is tagged with the current
        // userId; actionId is cleared so later records do not carry it.
        statisticsManager.saveEnterExitNew(userId, clickTimeTemp, clickTimeTemp, clickTimeTemp, pageId, actionId);
        actionId = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        startEnterTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSignInEvent(@NonNull EventSignInMessage eventSignInMessage) {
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
        userManager = UserManager.getInstance(getActivity());

        activatedUser = userManager.getActivatedUser();
        // Only the user id is kept here, with no card number; it falls back to "" when there is no
        // activated user or its id is empty.
        if (activatedUser != null && !StringUtils.isEmpty(activatedUser.getUserId()))
            userId = activatedUser.getUserId();
        else
            userId = "";
    }

    protected void signOutEvent() {
    }

    protected void signInEvent() {
    }

    /**
     * Reports the span from the last onResume until now, with click time 0, at a point the
     * subclass chooses; this is how the pages skipped in onPause can record a visit.
     */
    protected void savePageVisiable() {
        if (!"no".equals(pageId)) {
            statisticsManager.saveEnterExitNew(userId, startEnterTime, System.currentTimeMillis(), 0, pageId, actionId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // For example, pageId "6" writes nothing on pause, so that page is recorded only through
        // savePageVisiable or saveClickEvent.
        if (!"no".equals(pageId) && !"29".equals(pageId) && !"6".equals(pageId) && !"33".equals(pageId)) {
            statisticsManager.saveEnterExitNew(userId, startEnterTime, System.currentTimeMillis(), 0, pageId, actionId);
        }
    }


    /**
     * 显示请求消息
     */
    public void toastMessage(String msg) {
        // Skips the toast after detach, when no application context was stored or the fragment is
        // no longer added.
        if (applicationContext != null && isAdded()) {
            Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getActivity() returns null while the fragment is detached, so callers can check this before
     * touching the activity.
     */
    protected boolean hasActivity() {
        if (getActivity() != null) {
            return true;
        } else {
            return false;
        }
    }
}
