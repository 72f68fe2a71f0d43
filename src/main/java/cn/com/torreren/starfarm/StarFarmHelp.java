/*
 * Help screen that shows a language-specific help picture and records its own statistics visit.
 * When its view is destroyed, it names the main trace screen's id as the next page.
 */
package cn.com.torreren.starfarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.torreren.R;
import cn.com.torreren.main.AbsMetroFragment;
import cn.com.torreren.util.LanguageUtil;

/**
 * 
 * 星农圃帮助界面
 */
public class StarFarmHelp extends AbsMetroFragment {
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	statisticsId = statisticsManager.saveEnter(System.currentTimeMillis(),
				"07C710AA-E246-4294-9F6E-FB96DF997F09", userId);
        View view = inflater.inflate(R.layout.frag_star_farm_help, null);
        ImageView imageView=(ImageView)view.findViewById(R.id.iv_star_farm_help);
        // zh-CN selects the Chinese picture, and any other language value gets the English one.
        switch (LanguageUtil.currentLanguage) {
		case "zh-CN":
			imageView.setBackgroundResource(R.drawable.ch_help_big);
			break;

		default:
			imageView.setBackgroundResource(R.drawable.en_hple_big);
			break;
		}
        return view;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The exit record uses the id StarFarmFragment enters with, so leaving help is always
		// reported as returning to the trace screen.
		statisticsManager.saveExit(statisticsId, System.currentTimeMillis(),
				"460AD589-6A4B-4349-BF87-F6F92B57F23D", userId);
	}
    
    @Override
    public String getTitle() {
        return getString(R.string.traceable_system);
    }
}
