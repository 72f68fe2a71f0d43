/*
 * Shows a web page in a WebView and builds its address from the "mappid" value in the "Metro"
 * shared preferences, or from "unionid" when mappid is empty. Loading starts through loadUrl from
 * onViewCreated and from signInEvent. setUserVisibleHint also loads the page each time the
 * fragment becomes visible to a non-guest user, and records the page id and entry time. When the
 * fragment is hidden after it has been initialised, it may request an open id and saves the page
 * visit. isInit and url are shared by both paths.
 */
package cn.com.torreren.profile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.util.StringUtils;

import co.rentenor.base.net.NetworkHelper;

public class MyCouponsFragment extends BaseUserFragment {
    @BindView(R.id.webView)
    WebView webView;

    /**
     * Both stay empty until read from preferences, and mappid takes priority over unionid.
     */
    private String unionid = "";
    private String mappid = "";

    private String memberType;
    /**
     * Set by loadUrl or by the first visible hint. It gates both the reload below and the work
     * done when the fragment is hidden.
     */
    private boolean isInit = false;
    private String url = "";

    public static MyCouponsFragment newInstance() {
        MyCouponsFragment myCouponsFragment = new MyCouponsFragment();
        return myCouponsFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (userManager != null && !userManager.isGuest()) {
            // When the fragment is shown again, the last built url loads first, and the branch
            // below then reads preferences and loads again.
            if (isVisibleToUser && isInit && webView != null && !StringUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
            if (isVisibleToUser) {
                isInit = true;
                pageId = "6";
                startEnterTime = System.currentTimeMillis();
                activatedUser = MyApplication.get_curUserProfile();
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences sp1 = getContext().getSharedPreferences("Metro", 0);
                unionid = sp1.getString("unionid", "");
                mappid = sp1.getString("mappid", "");
                // Example: with mappid "m1" and unionid "u1", the mappid query is used. If both
                // are empty, a toast is shown, nothing is loaded and url keeps its previous value.
                if (!TextUtils.isEmpty(mappid)) {
                    url = "http://coupons.example/pilot3v/index?state=app&" + "mappid=" + mappid;
                    webView.loadUrl(url);
                } else if (!TextUtils.isEmpty(unionid)) {
                    url = "http://coupons.example/pilot3v/index?state=app&" + "unionid=" + unionid;
                    webView.loadUrl(url);
                } else {
                    toastMessage(getString(R.string.user_data_error));
                }
            }
            if (!isVisibleToUser && isInit) {
                // The open-id request runs only for a non-guest user with a current profile whose
                // memberType is not "LP".
                if (!userManager.isGuest() && userManager != null && activatedUser != null && !"LP".equals(memberType)) {
                    userManager.getOpenId(getActivity().getApplicationContext(), activatedUser.getCardNumber());
                }
                savePageVisiable();
            }
        }
    }

    @Override
    protected void signInEvent() {
        super.signInEvent();
        // Reloading on sign-in rebuilds the address from the newly stored ids.
        loadUrl();
    }

    @Override
    protected void signOutEvent() {
        super.signOutEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View fragmetView = inflater.inflate(R.layout.fragment_mycoupon, container, false);
        // Must run before initView, which configures webView.
        ButterKnife.bind(this, fragmetView);
        initView();
        return fragmetView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadUrl();
    }

    private void initView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        // Back steps through the page history first. Returning false when there is no history lets
        // the activity handle the back press.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private void loadUrl() {
        // When the device is offline nothing loads and isInit keeps its previous value.
        if (NetworkHelper.isNetworkConnected(getActivity())) {
            activatedUser = MyApplication.get_curUserProfile();
            SharedPreferences sp1 = getContext().getSharedPreferences("Metro", 0);
            unionid = sp1.getString("unionid", "");
            mappid = sp1.getString("mappid", "");
            // Unlike the visible-hint path, no toast is shown when both ids are empty; url keeps
            // its previous value, which is "" on the first call.
            if (!TextUtils.isEmpty(mappid)) {
                url = "http://coupons.example/pilot3v/index?state=app&" + "mappid=" + mappid;
            } else if (!TextUtils.isEmpty(unionid)) {
                url = "http://coupons.example/pilot3v/index?state=app&" + "unionid=" + unionid;
            }
            webView.loadUrl(url);
            isInit = true;
        }
    }
}
