/*
 * Base fragment that stores the host activity and application contexts on attach, then creates the
 * database helper, navigator and statistics manager on create. onResume stamps the entry time, and
 * onPause reports the enter/exit span under pageId unless it is still "no". saveClickEvent logs a
 * single click under the current actionId and then clears it. Subclasses set pageId and actionId
 * for these records.
 */
package cn.com.torreren.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.util.statistics.Statistics;
import cn.com.torreren.util.statistics.StatisticsManager;

/**
 * 功能描述：Fragment基类
 */
public abstract class BaseFragment extends Fragment implements Statistics.PageId {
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context holds getActivity(), not the context argument, and onCreate, which runs after
        // onAttach, needs it for the database helper.
        this.context = getActivity();
        this.applicationContext = getActivity().getApplicationContext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = MetroDatabaseHelper.getInstance(context);
        navigator = new Navigator();
        statisticsManager = StatisticsManager.getInstance(getActivity());
    }

    public void setStatisticsId(String statisticsId){
    }

    /**
     * 统计点击事件
     * */
    protected void saveClickEvent() {
        final long clickTimeTemp = System.currentTimeMillis();
        // Start, end and click time are the same instant, which marks a single click rather than a
        // stay; the user id is empty here.
        statisticsManager.saveEnterExitNew("", clickTimeTemp, clickTimeTemp, clickTimeTemp, pageId, actionId);
        actionId = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        startEnterTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // "no" is the default pageId, so fragments that never set one record no visit.
        if ("no".equals(pageId)) {
            return;
        }
        statisticsManager.saveEnterExitNew("", startEnterTime, System.currentTimeMillis(), 0, pageId, actionId);

    }

    /**
     * 显示请求消息
     */
    public void toastMessage(String msg) {
        // Skips the toast when no application context was stored or the fragment is no longer
        // added to its activity.
        if (applicationContext != null && isAdded()) {
            Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show();
        }
    }
}
