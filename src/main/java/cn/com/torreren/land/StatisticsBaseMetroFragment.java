/*
 * Base fragment that gathers page-tracking data for subclasses. On attach it reads a page id from
 * the fragment arguments and gets the StatisticsManager for the activity. On create it makes a
 * Navigator, and on each resume it records when the page became visible.
 */
package cn.com.torreren.land;

import android.app.Activity;
import android.os.Bundle;

import cn.com.torreren.base.Navigator;
import cn.com.torreren.main.BaseMetroFragment;
import cn.com.torreren.util.statistics.StatisticsManager;

/**
 * Fragment基类, 用于一些统计相关的数据初始化
 */

public abstract class StatisticsBaseMetroFragment extends BaseMetroFragment {

    protected String pageId;
    protected String userId;//记录下用户id
    public static final String PAGE_ID = "page_id";
    /**
     * Created in onCreate, so it is still null while onAttach runs.
     */
    protected Navigator navigator;
    protected StatisticsManager statisticsManager;
    protected long startEnterTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initPageId();
        statisticsManager = StatisticsManager.getInstance(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = new Navigator();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 获取 pageId
     */
    protected void initPageId(){
        // Without arguments, pageId keeps its current value, which is null before the first
        // attach.
        if(getArguments() != null){
            pageId = getArguments().getString(PAGE_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so the elapsed time in onPause covers only the latest visit, not
        // the fragment's whole life.
        startEnterTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
      // Milliseconds since the last onResume.
      long  enterTime = System.currentTimeMillis() - startEnterTime;
    }

}
