/*
 * Shows a titled web page for the member. newInstance passes the title and address as fragment
 * arguments, and newPointsInstance derives them from saved membership data. onCreateView reads the
 * arguments and sets the toolbar title. onViewCreated clears the WebView's caches and history,
 * installs the link and back-key handlers and loads the address. The toolbar back buttons close
 * the whole activity, and onDestroyView destroys the WebView.
 */
package cn.com.torreren.youxianghui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.view.WebViewUtils;
import cn.com.torreren.widget.ProgressBarWebView;

public class MemberCenterFragment extends BaseUserFragment {

    public static final String OPEN_ID = "openId";
    public static final String CARD_NUMBER = "cardNumber";
    public static final String UNIONID = "unionid";
    public static final String MAPPID = "mappid";
    public static final String MEMBER_TYPE = "memberType";
    private static final String TAG = MemberCenterFragment.class.getCanonicalName();

    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;
    @BindView(R.id.webView)
    ProgressBarWebView webView;
    private String url = "";
    private String title = "";

    public static MemberCenterFragment newInstance(String title, String url) {
        MemberCenterFragment memberCenterFragment = new MemberCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        memberCenterFragment.setArguments(bundle);
        return memberCenterFragment;
    }

    /**
     * The member's points page, as MyCardFragment.gotoYouxianghui opens it: straight for an LP
     * member, through the joint login for the others.
     */
    public static MemberCenterFragment newPointsInstance(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("Metro", Context.MODE_PRIVATE);
        String mappid = sp.getString("mappid", "");
        String redirectUrl = HttpHelper.NewUrl.getMyPointUrl(mappid);
        // A missing memberType reads as "" and is treated like any other non-LP member, so it goes
        // through the joint login with the points address as the redirect.
        if ("LP".equals(sp.getString("memberType", ""))) {
            return newInstance(context.getString(R.string.my_points), redirectUrl);
        }
        String joinYouxianghuiUrl = new JointLoginService().joinYouxiangHuiLp(mappid, sp.getString("cardNumber", ""), redirectUrl);
        return newInstance(context.getString(R.string.loyalty_program), joinYouxianghuiUrl);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited pageId field for this screen before any view is created.
        pageId = "12";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmetView = inflater.inflate(R.layout.fragment_youxianghui, container, false);
        ButterKnife.bind(this, fragmetView);

        // Arguments must already be set, as newInstance does; a fragment built with the plain
        // constructor has null arguments and fails here. An empty or missing title falls back to
        // the loyalty program string.
        title = getArguments().getString("title");
        url = getArguments().getString("url");
        if (StringUtils.isEmpty(title)) {
            title = getResources().getString(R.string.loyalty_program);
        }
        // Must come after the binding above, since it writes to the bound toolbar title view.
        initToolbar();

        return fragmetView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The shared WebView cache and this view's own caches and history are cleared before the
        // first load, so canGoBack starts out false.
        WebViewUtils.clearWebViewCahce(getActivity().getApplicationContext());
        webView.clearCache(true);
        webView.clearCache(false);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //支持通过js打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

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
        });
        //back key navigates the web history
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only a Back key-down with history to go back to is consumed; otherwise false
                // lets the activity handle Back.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack(); // goBack()表示返回webView的上一页面
                    handled = true;
                }
                return handled;
            }
        });

        // With an empty address the WebView stays blank, although its settings and handlers are
        // already in place.
        if (StringUtils.isEmpty(url)) return;

        webView.loadUrl(url);
    }

    @OnClick({R.id.toolbar_common_back_button, R.id.toolbar_common_icon_back, R.id.toolbar_common_back})
    void backClick() {
        // Finishes the host activity rather than stepping back in the web history or popping the
        // fragment.
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.clearCache(true);
        // The field is nulled after destroy, so nothing may use webView once the view is gone;
        // getActivity is still available here for the final cache clear.
        webView.destroy();
        webView = null;
        WebViewUtils.clearWebViewCahce(getActivity().getApplicationContext());
    }

    /**
     * 设置标题
     */
    private void initToolbar() {
        toolbarTitle.setText(title);
    }
}
