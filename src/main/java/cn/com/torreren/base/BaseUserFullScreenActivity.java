/*
 * Full-screen activity base that adds statistics, a navigator and the signed-in user's id. The
 * user is read once, in onCreate. Unlike BaseUserActivity, it does not subscribe to sign-in or
 * sign-out events, so userId keeps its value from startup. onResume stamps the entry time, and
 * onPause reports the visit under pageId unless it is "no".
 */
package cn.com.torreren.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.statistics.StatisticsManager;

/**
 * 功能描述: 所有需要全屏显示的Activity基类
 */
public class BaseUserFullScreenActivity extends BaseFullScreenActivity {

    protected Navigator navigator;
    protected StatisticsManager statisticsManager;
    // 进入该Activity的时间
    protected long startEnterTime;
    // 交互页面ID
    protected String pageId = "no";
    protected String actionId = "";
    /**
     * This stays null unless an activated user with a non-empty id is found, and the statistics
     * calls then receive null.
     */
    protected String userId;
    protected long clickTime = 0;

    protected UserManager userManager;
    private UserProfile activatedUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStaticsPage();
        navigator = new Navigator();
    }

    private void initStaticsPage() {
        statisticsManager = StatisticsManager.getInstance(this);
        activatedUser = MyApplication.get_curUserProfile();
        userManager = UserManager.getInstance(this);
        activatedUser = userManager.getActivatedUser();
        if (activatedUser != null && !StringUtils.isEmpty(activatedUser.getUserId())) {
            userId = activatedUser.getUserId();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        startEnterTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ("no".equals(pageId)) {
            return;
        }
        // clickTime is 0 unless a subclass sets it.
        statisticsManager.saveEnterExitNew(userId, startEnterTime, System.currentTimeMillis(), clickTime, pageId, actionId);
    }

    /**
     * 统计点击事件
     * */
    protected void saveClickEvent() {
        final long clickTimeTemp = System.currentTimeMillis();
        // Start, end and click share one instant to mark a single click; actionId is then cleared
        // so the onPause record does not repeat it.
        statisticsManager.saveEnterExitNew(userId, clickTimeTemp, clickTimeTemp, clickTimeTemp, pageId, actionId);
        actionId = "";
    }


    @Override
    protected void toastMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
