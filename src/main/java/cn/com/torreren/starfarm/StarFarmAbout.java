/*
 * Shows a static about page: an HTML string resource is rendered into a WebView with a transparent
 * background, the action bar is titled from a string resource, and the bottom bar is left
 * unchanged. The WebView is torn down in onDestroy.
 */
package cn.com.torreren.starfarm;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.torreren.R;
import cn.com.torreren.main.BaseMetroFragment;

/**
 * 
 * 星农圃关于界面
 */
public class StarFarmAbout extends BaseMetroFragment {

    /**
     * Created in onCreateView and still null if the view was never created, which onDestroy checks
     * before cleanup.
     */
    private WebView webView;

    /*
     * (non-Javadoc)
     * @see
     * cn.com.torreren.main.BaseMetroFragment#setTitleBar()
     */
    @Override
    public void setTitleBar() {
        contentActivity.setActionBarTitle(getString(R.string.traceable_system));
    }

    /*
     * (non-Javadoc)
     * @see
     * cn.com.torreren.main.BaseMetroFragment#setBottomBar()
     */
    @Override
    public void setBottomBar() {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.frag_star_farm_about, null);
        webView = (WebView) fragmentView.findViewById(R.id.wv_star_farm_about);
        // Empty base and history URLs are passed because the HTML comes from resources, not from
        // the network.
        webView.loadDataWithBaseURL("", getString(R.string.star_farm_about_content), "text/html", "utf-8", "");
        // An alpha byte of 00 makes the view fully transparent, so the layout behind it shows
        // through.
        webView.setBackgroundColor(Color.parseColor("#00ffffff"));
        return fragmentView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (webView != null) {
            ViewGroup layout = (ViewGroup) fragmentView.findViewById(R.id.rl_container);
            // The container is emptied before the WebView's own children are removed and the
            // WebView is destroyed.
            layout.removeAllViews();
            webView.removeAllViews();
            webView.destroy();
        }

    }
}
