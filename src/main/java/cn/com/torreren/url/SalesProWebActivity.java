package cn.com.torreren.url;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.adapter.BaseRecyclerAdapter;
import cn.com.torreren.adapter.BottomSheetShareAdapter;
import cn.com.torreren.adapter.BottomSheetShareItem;
import cn.com.torreren.base.BaseUserFullScreenActivity;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.view.WebViewUtils;
import cn.com.torreren.widget.ProgressBarWebView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import co.rentenor.base.net.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Web page with a share sheet (WeChat, Moments, QQ, Weibo).
 */

public class SalesProWebActivity extends BaseUserFullScreenActivity {
    @BindView(R.id.webview)
    ProgressBarWebView webView;
    /**
     * Transparent back button, made visible only when the share URL carries hideNav; it is bound
     * to backClick like the toolbar back.
     */
    @BindView(R.id.imageview_back_trans)
    ImageView imageViewBacnTrans;
    /**
     * Primary toolbar, made visible by initView unless hideNav was found.
     */
    @BindView(R.id.rl_toolbar_primary)
    RelativeLayout rlToolbarPrimary;
    @BindView(R.id.toolbar_common_title)
    TextView textViewTitle;

    private String mUrl = "";
    private String mTitle = "";
    /**
     * Read from the "Metro" preferences; only the value "LP" changes behaviour, by making the back
     * paths finish without setting RESULT_OK.
     */
    private String memberType = "";  // MemberType Value
    /**
     * Comes from the "oriurl" extra, not from the loaded URL; it drives the hideNav check and is
     * the link that every share method sends.
     */
    private String shareUrl = ""; // share url
    private String shareTitle = ""; // share title, = original web title
    /**
     * Thumbnail URL handed to all four share platforms.
     */
    private String imageUrl = "";
    /**
     * Filled by initShareItem and displayed by showShareDialog; each item's type number selects
     * the share method.
     */
    private List<BottomSheetShareItem> shareItems = new ArrayList<>();

    /**
     * Packs the arguments as extras under fixed keys that onCreate reads back; url is what the
     * WebView loads, while oriurl is what gets shared and checked for hideNav.
     */
    public static final Intent newIntent(Context packageContext, String title, String url, String oriurl, String imageurl, String pageId) {
        Intent intent = new Intent(packageContext, SalesProWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("oriurl", oriurl);
        intent.putExtra("imageurl", imageurl);
        intent.putExtra("page_id", pageId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_proweb_activity);
        ButterKnife.bind(this);
        pageId = "40";
        mTitle = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");
        pageId = getIntent().getStringExtra("page_id");
        shareUrl = getIntent().getStringExtra("oriurl");
        imageUrl = getIntent().getStringExtra("imageurl");
        // Shares use the title the caller passed, not the document title the page reports, because
        // shareTitle is set only here.
        shareTitle = mTitle;
        // Mode 0 is Context.MODE_PRIVATE; a missing key yields "", which behaves like any non-LP
        // member.
        memberType = getSharedPreferences("Metro", 0).getString("memberType", "");
        // The share items are built before initView, so the list is ready by the time the page can
        // fire the share link.
        initShareItem();
        initView();
    }

    @OnClick({R.id.toolbar_common_back, R.id.imageview_back_trans})
    void backClick() {
        // For every member type except "LP" the caller receives RESULT_OK; for "LP" no result is
        // set, so the caller gets the default RESULT_CANCELED.
        if (!"LP".equals(memberType)) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!"LP".equals(memberType)) {
            setResult(RESULT_OK);
        }
        finish();
    }


    private void initView() {
        textViewTitle.setText(mTitle);
        // When offline, only a toast is shown: nothing is loaded and neither the toolbar nor the
        // transparent back button is made visible here.
        if (!NetworkHelper.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.toast_network, Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isEmpty(mUrl)) {
            // "?...=hideNav" shows the transparent back button instead of the toolbar
            boolean hideNav = false;
            if (shareUrl.contains("?")) {
                String[] str = shareUrl.split("\\?");
                if (str.length > 1) {
                    String[] params = str[1].split("=");
                    if (params.length > 1) {
                        String param = params[1];
                        if (param.equals("hideNav")) {
                            hideNav = true;
                            imageViewBacnTrans.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            if (!hideNav) {
                // The primary toolbar appears unless the shared link asks for hideNav.
                rlToolbarPrimary.setVisibility(View.VISIBLE);
            }

            // On Android 6.0 and up, location is requested at runtime. Only the coarse permission
            // is checked, but both coarse and fine are requested with request code 1, and the page
            // loads without waiting for the answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }
            final WebSettings webSettings = webView.getSettings();
            // WebViewUtils applies the app's common WebView settings before any page is loaded.
            WebViewUtils.setWebSetting(webSettings, getApplicationContext());

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    try {
                        if (url.contains("api://MDLActivitySkip")) {
                            openWechat();
                            return true;
                        } else if (url.contains("api://MDLActivityShare")) {
                            showShareDialog();
                            return true;
                        } else if (!url.startsWith("http")) {
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }

                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels that load instead of proceeding past the certificate
                    // problem.
                    handler.cancel();
                }
            });

            webView.loadUrl(mUrl);
        }
    }

    /**
     * Starts WeChat's launcher screen through an explicit component in a new task. If WeChat is
     * not installed, startActivity throws and the user is asked to check the installation.
     */
    private void openWechat() {
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toastMessage(getString(R.string.check_wechat_installed));
        }
    }

    private void initShareItem() {
        // Clearing first keeps repeated calls from duplicating entries. Items are listed as
        // Moments, WeChat, QQ, Weibo, and their type numbers 2, 0, 3, 1 are what onItemClick
        // switches on.
        shareItems.clear();
        shareItems.add(new BottomSheetShareItem(2, getString(R.string.share_wechatmoments), "", R.drawable.share_pengyouquan));
        shareItems.add(new BottomSheetShareItem(0, getString(R.string.share_wechat), "", R.drawable.share_wechat));
        shareItems.add(new BottomSheetShareItem(3, getString(R.string.share_qq_friend), "", R.drawable.share_qq));
        shareItems.add(new BottomSheetShareItem(1, getString(R.string.share_sina), "", R.drawable.share_weibo));
    }

    /**
     * Builds a fresh bottom sheet each time the page fires the share link, laying the four items
     * in a 4-column grid; the cancel text only dismisses the sheet.
     */
    private void showShareDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.bottom_share_layout, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_bottomsheet);
        TextView textViewCanecl = (TextView) view.findViewById(R.id.textview_bottomsheet_cancel);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        BottomSheetShareAdapter sheetShareAdapter = new BottomSheetShareAdapter(recyclerView, shareItems, R.layout.bootom_share_dialog_item);
        recyclerView.setAdapter(sheetShareAdapter);
        textViewCanecl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sheetShareAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                final String baseShareUrl = shareUrl;
                if (shareUrl.contains("?")) {
                    shareUrl = shareUrl + "&share=true";
                } else {
                    shareUrl = shareUrl + "?share=true";
                }
                BottomSheetShareItem shareItem = (BottomSheetShareItem) data;

                // A type outside 0 to 3 shares nothing, but the URL is still restored and the
                // sheet dismissed.
                switch (shareItem.getType()) {
                    case 0:
                        shareWeChat();
                        break;
                    case 1:
                        shareSina();
                        break;
                    case 2:
                        shareWechatMoments();
                        break;
                    case 3:
                        shareQQ();
                        break;
                }
                shareUrl = baseShareUrl;
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    private void shareWeChat() {
        // actionId is set before saveClickEvent so that the call sees this platform's id; each
        // share method follows the same pattern.
        actionId = "share-WeChat";
        saveClickEvent();
        Platform.ShareParams wechat_param = new Platform.ShareParams();
        // WeChat gets a webpage share carrying the title, link and thumbnail; the listener only
        // toasts success or failure, and a cancel does nothing.
        wechat_param.setShareType(Platform.SHARE_WEBPAGE);
        wechat_param.setTitle(shareTitle);
        wechat_param.setUrl(shareUrl);
        wechat_param.setImageUrl(imageUrl);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                toastMessage(getString(R.string.share_success));
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                toastMessage(getString(R.string.share_failed));
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        wechat.share(wechat_param);
    }

    private void shareSina() {
        actionId = "share-Sina";
        saveClickEvent();

        Platform.ShareParams _weibo = new Platform.ShareParams();
        // Weibo receives the link as the post text rather than through setUrl, with share type 2
        // as written.
        _weibo.setShareType(2);
        _weibo.setText(shareUrl);
        _weibo.setTitle(shareTitle);
        _weibo.setImageUrl(imageUrl);

        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                toastMessage(getString(R.string.share_success));
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                toastMessage(getString(R.string.share_failed));
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        weibo.share(_weibo);
    }

    private void shareWechatMoments() {
        actionId = "share-WeChatMoments";
        saveClickEvent();

        Platform.ShareParams param = new Platform.ShareParams();
        // Same webpage payload and toast handling as shareWeChat, sent to the Moments platform.
        param.setTitle(shareTitle);
        param.setUrl(shareUrl);
        param.setImageUrl(imageUrl);
        param.setShareType(Platform.SHARE_WEBPAGE);
        Platform pengyouquan = ShareSDK.getPlatform(WechatMoments.NAME);
        pengyouquan.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                toastMessage(getString(R.string.share_success));
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                toastMessage(getString(R.string.share_failed));
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });

        pengyouquan.share(param);
    }

    private void shareQQ() {
        actionId = "share-QQ";
        saveClickEvent();

        Platform.ShareParams qq_param = new Platform.ShareParams();
        qq_param.setTitle(shareTitle);
        // QQ takes the link through setTitleUrl rather than the setUrl used by the two WeChat
        // shares.
        qq_param.setTitleUrl(shareUrl);
        qq_param.setImageUrl(imageUrl);
        qq_param.setShareType(Platform.SHARE_WEBPAGE);
        Platform qqPlat = ShareSDK.getPlatform(QQ.NAME);
        qqPlat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                toastMessage(getString(R.string.share_success));
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                toastMessage(getString(R.string.share_failed));
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });

        qqPlat.share(qq_param);
    }
}
