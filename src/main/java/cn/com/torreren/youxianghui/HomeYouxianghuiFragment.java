/*
 * Shows a web page in a WebView for the signed-in user, picking the address from identifiers saved
 * in the "Metro" shared preferences. onCreate reads those identifiers. onViewCreated configures
 * the WebView, installs the page and back-key handlers, then builds and loads the address. reload
 * loads that same address again later. The url field is the state shared between onViewCreated and
 * reload, so reload only has the chosen address once the view has been created.
 */
package cn.com.torreren.youxianghui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.util.view.WebViewUtils;

public class HomeYouxianghuiFragment extends BaseUserFragment {

    public static final String OPEN_ID = "openId";
    public static final String CARD_NUMBER = "cardNumber";
    public static final String UNIONID = "unionid";
    public static final String MAPPID = "mappid";
    public static final String MEMBER_TYPE = "memberType";

    private static final String TAG = HomeYouxianghuiFragment.class.getCanonicalName();

    /**
     * Address that is loaded when none of the saved identifiers qualifies; onViewCreated replaces
     * it when one does.
     */
    private String url = "https://api.retail.example/lpwebapp";
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.progressbar_load)
    ProgressBar progressBarLoad;
    public String openId;  //用户的openId
    private String unionid;
    private String mappid;
    private String memberType;

    public static HomeYouxianghuiFragment newInstance(String enter_page) {
        HomeYouxianghuiFragment youxianghuiFragment = new HomeYouxianghuiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("enter_page", enter_page);
        youxianghuiFragment.setArguments(bundle);
        return youxianghuiFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each missing key reads as an empty string, so an absent identifier simply fails the
        // length and emptiness checks in onViewCreated.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Metro", Context.MODE_PRIVATE);
        openId = sharedPreferences.getString(OPEN_ID, "");
        unionid = sharedPreferences.getString(UNIONID, "");
        mappid = sharedPreferences.getString(MAPPID, "");
        memberType = sharedPreferences.getString(MEMBER_TYPE, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmetView = inflater.inflate(R.layout.fragment_homeyouxianghui, container, false);
        ButterKnife.bind(this, fragmetView);

        return fragmetView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebSettings webSettings = webView.getSettings();
        WebViewUtils.setWebSetting(webSettings, getContext().getApplicationContext());
        webSettings.setJavaScriptEnabled(true);
        //支持通过js打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //支持放大缩小
        webSettings.setBuiltInZoomControls(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 开启应用程序地理定位 API 功能，即 GPS 定位 功能
        webSettings.setGeolocationEnabled(true);

        // Every link followed inside the page is loaded in this same WebView; returning true tells
        // the WebView the URL has been handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, not only the first, and swaps the progress bar
                // for the WebView each time.
                progressBarLoad.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        //back key navigates the web history
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack(); // goBack()表示返回webView的上一页面
                    handled = true;
                }
                return handled;
            }
        });

        // Takes the first usable identifier: openId only if it is longer than 20 characters, then
        // unionid, then mappid. For example, a 10-character openId, an empty unionid and mappid
        // "m1" give YOU_XIANG_HUI_URL + "mappid=m1".
        if (openId != null && openId.length() > 20) {
            url = HttpHelper.YOU_XIANG_HUI_URL + "openid=" + openId;
        } else if (!TextUtils.isEmpty(unionid)) {
            url = HttpHelper.YOU_XIANG_HUI_URL + "unionid=" + unionid;
        } else if (!TextUtils.isEmpty(mappid)) {
            url = HttpHelper.YOU_XIANG_HUI_URL + "mappid=" + mappid;
        }
        Log.i(TAG, "url:" + url);
        webView.loadUrl(url);
    }

    //重新加载当前页面
    public void reload() {
        // Does nothing when the fragment is detached, its activity is finishing or the view was
        // never bound. Otherwise it loads the starting address, not the page currently shown in
        // the history.
        if (!isAdded()) return;
        if (getActivity().isFinishing()) return;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
