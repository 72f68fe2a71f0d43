/*
 * Result screen that takes the lookup URL from its arguments and loads it in a WebView with
 * JavaScript and fit-to-width settings. It hides the progress bar once the page finishes and
 * records a statistics visit from view creation to view destruction. The WebView is destroyed in
 * onDestroy.
 */
package cn.com.torreren.starfarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.com.torreren.R;
import cn.com.torreren.main.AbsMetroFragment;

/**
 * 
 * 打开TS号查询结果界面
 */
public class StarFarmTraceResult extends AbsMetroFragment {
    private String url;
    private WebView wvTraceResult;
    private ProgressBar pbLoad;
    private View fragmentView;

    /*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The key is set by StarFarmFragment.trace; url stays null when the fragment has no
            // arguments.
            url = args.getString("star_farm_trace_url");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.traceable_system);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	statisticsId = statisticsManager.saveEnter(System.currentTimeMillis(),
				"AAC49AFE-76D1-4828-BC59-D62BC959D8BE", userId);
        fragmentView = inflater.inflate(R.layout.frag_star_fram_trace, null);
        pbLoad = (ProgressBar) fragmentView.findViewById(R.id.pb_star_farm_loading);
        wvTraceResult = (WebView) fragmentView.findViewById(R.id.wv_star_fram_trace);
        WebSettings webSettings = wvTraceResult.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with setUseWideViewPort, this lays the page out at its own viewport width and
        // zooms it out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        
        
        // The client is attached right after loading starts, and its onPageFinished is the only
        // place the progress bar is hidden.
        wvTraceResult.loadUrl(url);
        wvTraceResult.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbLoad.setVisibility(View.GONE);
            }
        });
        return fragmentView;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// As in StarFarmHelp, exit is reported with the trace screen's id as the next page.
		statisticsManager.saveExit(statisticsId, System.currentTimeMillis(),
				"460AD589-6A4B-4349-BF87-F6F92B57F23D", userId);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // wvTraceResult is null when onCreateView never ran, so cleanup is skipped.
        if(wvTraceResult!=null){
        	//先将webView从父容器中移除
            ViewGroup layout = (ViewGroup) fragmentView.findViewById(R.id.rl_container);
            layout.removeAllViews();
        	
            //删除所有的控件，防止webView占用内存
            wvTraceResult.removeAllViews();
            //释放占用的内存
            wvTraceResult.destroy();
        }
    }
}
