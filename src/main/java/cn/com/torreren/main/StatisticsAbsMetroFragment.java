/*
 * Base class for fragments that report statistics: on attach it reads the entry page id from the
 * arguments and gets the shared StatisticsManager, and on resume it records the entry time in
 * startEnterTime.
 */
package cn.com.torreren.main;

import android.app.Activity;
import android.os.Bundle;

import cn.com.torreren.util.statistics.StatisticsManager;

public abstract class StatisticsAbsMetroFragment extends AbsMetroFragment {
    public static final String ENTER_PAGE = "enter_page";
    protected String pageId;
    protected long startEnterTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initPageId();
        // The manager instance is kept in statisticsManager, declared outside this class.
        statisticsManager = StatisticsManager.getInstance(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void initPageId(){
        // With no arguments, pageId stays null; a bundle without ENTER_PAGE also leaves it null.
        if(getArguments()!=null){
            pageId = getArguments().getString(ENTER_PAGE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on each resume, so it holds the start of the latest visible stretch.
        startEnterTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        long endEnterTime = System.currentTimeMillis();
    }
}
