/*
 * Shows a promotion's web page inside the app and lets the user share it to four social platforms.
 * onCreate takes the page address and share text from the arguments: either a serialized
 * promotion, or an address plus a title resource id. If neither is present, it finishes the
 * activity. When the view exists, initView builds the share list and configures the web view. For
 * signed-in users on listed hosts it replaces the load address with a joint-login one, then loads
 * the page. The share icon opens a bottom sheet where each item's type picks a share method, and
 * every method sends the unmodified detailUrl.
 */
package cn.com.torreren.promotion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.adapter.BaseRecyclerAdapter;
import cn.com.torreren.adapter.BottomSheetShareAdapter;
import cn.com.torreren.adapter.BottomSheetShareItem;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.bean.GeneralPromotion;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.widget.ProgressBarWebView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import co.rentenor.base.net.NetworkHelper;
import co.rentenor.base.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PromotionDetailFragment extends BaseUserFragment {
    @BindView(R.id.wv_promotion_detail)
    ProgressBarWebView webviewPromotion;
    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;

    private View rootView;
    private String title;
    /**
     * detailUrl is the address taken from the arguments and is the one every share sends.
     * redirectUrl starts equal to it and is the one actually loaded, possibly replaced in initView
     * by a joint-login address.
     */
    private String detailUrl = "";
    private String redirectUrl = "";
    /**
     * These start as "" and are overwritten only by non-empty values, so the share parameters
     * never receive null title, text or image from them.
     */
    private String shareTitle = "";
    private String shareDetail = "";
    private String shareImageUrl = "";
    private GeneralPromotion generalPromotion;
    /**
     * Filled by initShareItem. Its order is the order of cells in the share grid, and each item's
     * type number routes the click in showShareDialog.
     */
    private List<BottomSheetShareItem> shareItems = new ArrayList<>();

    /**
     * Returns a fragment with no arguments. The caller must call setArguments before adding it,
     * because onCreate reads getArguments() without a null check.
     */
    public static PromotionDetailFragment newInstance() {
        PromotionDetailFragment fragment = new PromotionDetailFragment();
        return fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // If the promotion or its URL (and a drawer-version address) is missing, the activity
        // finishes and the URL and share fields keep their empty defaults. The share fields each
        // fall back to "" when their value is empty.
        Bundle argument = getArguments();
        this.title = argument.getString("title");
        this.pageId = argument.getString("enter_page");
        this.generalPromotion = (GeneralPromotion) argument.getSerializable("generalPromotion");
        // The promotion path wins when a promotion with a URL and a "promotion_detail" string are
        // both given. A promotion whose URL is empty falls through to the "promotion_detail"
        // check.
        if (generalPromotion != null && !StringUtils.isEmpty(generalPromotion.getUrl())) {
            this.detailUrl = generalPromotion.getUrl();
            this.redirectUrl = detailUrl;
            if (!StringUtils.isEmpty(generalPromotion.getShareTitle())) shareTitle = generalPromotion.getShareTitle();
            if (!StringUtils.isEmpty(generalPromotion.getShareDetail()))
                shareDetail = generalPromotion.getShareDetail();
            if (!StringUtils.isEmpty(generalPromotion.getSharePngURL())) {
                shareImageUrl = generalPromotion.getSharePngURL();
            }
        } else if (!StringUtils.isEmpty(argument.getString("promotion_detail"))) {
            // The drawer version's pages (PromotionFragment, ProfileFragment) hand on the page's
            // address and the title's resource id under their own keys.
            this.title = getString(argument.getInt("promotion_detail_title"));
            this.detailUrl = argument.getString("promotion_detail");
            this.redirectUrl = detailUrl;
        } else {
            toastMessage(getString(R.string.no_data));
            getActivity().finish();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_promotion_detail, container, false);
        // Binding must happen before initToolbar, which writes to the bound toolbarTitle.
        ButterKnife.bind(this, rootView);
        initToolbar();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time a view is created, so the share-list reset and the whole web view setup
        // repeat on every view re-creation.
        initView();
    }

    private void initView() {
        // Built before the network check, so the share sheet still has its four items when offline
        // and no page is loaded.
        initShareItem();

        // With no connection only a toast is shown. The web view is left unconfigured, nothing is
        // loaded, and there is no retry when the network returns.
        if (!NetworkHelper.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.toast_network, Toast.LENGTH_SHORT).show();//检查网络
        } else {//有网的情况下
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//检查权限
                int check = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    // The request is asynchronous and its result is not awaited, so configuration
                    // and loading go on whether or not location access is granted.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }
            WebSettings webSettings = webviewPromotion.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);
            if (Build.VERSION.SDK_INT >= 21) {
                //兼容模式，允许加载非https的图片等被动内容，不加载非https的js
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }


            webviewPromotion.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    try {

                        if (url.startsWith("weixin://") //微信
                                || url.startsWith("alipays://") //支付宝
                                || url.startsWith("mailto:") //邮件
                                || url.startsWith("tel:")) {//电话
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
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
                    super.onReceivedError(view, request, error);
                }

                // No prompt is shown; cancelling simply stops the load for any page whose
                // certificate check fails.
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();// 证书无效时不加载页面
                }
            });
            // 登录用户访问合作站点时，拼接联合登录参数
            if (!userManager.isGuest()) {
                // Each preference read falls back to "". So a signed-in user with no stored card
                // still reaches the joint-login call, with empty values: an empty memberType is
                // not "LP" and goes to joinYouxiangHui with empty mappid and card number.
                SharedPreferences spYouxianghui = getContext().getSharedPreferences("Metro", Context.MODE_PRIVATE);
                String mappidYouxianghui = spYouxianghui.getString("mappid", "");
                String cardNumberYouxianghui = spYouxianghui.getString("cardNumber", "");
                String memberType = spYouxianghui.getString("memberType", "");

                String storeNumber = Utils.getGlobalSetting(getActivity().getApplicationContext(), "current_store_number");
                // Only redirectUrl is replaced, and only for listed hosts. detailUrl is untouched,
                // so the shared link never carries these login values. Member type "LP" uses
                // joinLogin with the store number alone, and any other type uses joinYouxiangHui
                // with the stored mappid and card number.
                if (isJointLoginHost(redirectUrl)) {
                    if ("LP".equals(memberType)) {
                        JointLoginService jointLoginService = new JointLoginService();
                        redirectUrl = jointLoginService.joinLogin(redirectUrl, storeNumber);
                    } else {
                        JointLoginService jointLoginService = new JointLoginService();
                        redirectUrl = jointLoginService.joinYouxiangHui(mappidYouxianghui, cardNumberYouxianghui, redirectUrl, storeNumber);

                    }
                }
            }

            webviewPromotion.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    boolean handled = false;
                    // Back is consumed only on key down while the page has history. Otherwise
                    // false is returned and the key reaches the activity.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webviewPromotion.canGoBack()) {
                        webviewPromotion.goBack();
                        handled = true;
                    }

                    return handled;
                }
            });

            // Loaded last, after the client, the joint-login replacement and the key listener are
            // in place, so the first navigation already follows the client's link rules.
            webviewPromotion.loadUrl(redirectUrl);


        }
    }

    private static boolean isJointLoginHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) return false;
        host = host.toLowerCase(Locale.ROOT);
        for (String domain : new String[]{"m.metromall.cn", "nativeapp.torreren.com.cn", "digital-promotions.metro.cn"}) {
            if (host.equals(domain) || host.endsWith("." + domain)) return true;
        }
        return false;
    }

    private void initShareItem() {
        // Clearing first keeps the list at four items when initView runs again for a re-created
        // view. Types 0 to 3 are the keys showShareDialog switches on; the list order, not the
        // type, sets the grid order.
        shareItems.clear();
        shareItems.add(new BottomSheetShareItem(2, getString(R.string.share_wechatmoments), "", R.drawable.share_pengyouquan));
        shareItems.add(new BottomSheetShareItem(0, getString(R.string.share_wechat), "", R.drawable.share_wechat));
        shareItems.add(new BottomSheetShareItem(3, getString(R.string.share_qq_friend), "", R.drawable.share_qq));
        shareItems.add(new BottomSheetShareItem(1, getString(R.string.share_sina), "", R.drawable.share_weibo));

    }

    private void initToolbar() {
        // With no "title" argument this is null, and the toolbar shows empty text.
        toolbarTitle.setText(title);
    }

    /**
     * All three controls close the whole host activity.
     */
    @OnClick({R.id.imageview_back, R.id.textview_back, R.id.imageview_home})
    void backClick() {
        getActivity().finish();
    }

    @OnClick(R.id.imageview_share)
    void shareClick() {
        share();
    }

    private void share() {
        showShareDialog();
    }

    private void showShareDialog() {
        // A new dialog, layout and adapter are built on every share click. The four items fill one
        // row of the four-column grid.
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        //设置View
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_share_layout, null);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_bottomsheet);

        TextView textViewCanecl = (TextView) view.findViewById(R.id.textview_bottomsheet_cancel);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        final BottomSheetShareAdapter sheetShareAdapter = new BottomSheetShareAdapter(recyclerView, shareItems, R.layout.bootom_share_dialog_item);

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
                // The item type picks the platform: 0 WeChat, 1 Weibo, 2 Moments, 3 QQ. Any other
                // type shares nothing, and the dialog is dismissed in every case once the chosen
                // share call returns.
                BottomSheetShareItem bottomSheetShareItem = (BottomSheetShareItem)data;
                switch (bottomSheetShareItem.getType()){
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
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    //分享到微信
    private void shareWeChat() {
        // Sets the inherited actionId before saveClickEvent is called, so that call runs with this
        // share target's label. The other three share methods follow the same order.
        actionId = "share-WeChat";
        saveClickEvent();
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(4);
        shareParams.setImageUrl(shareImageUrl);
        shareParams.setTitle(shareTitle);
        shareParams.setText(shareDetail);
        // The link is the plain detailUrl, never the possibly replaced redirectUrl.
        shareParams.setUrl(detailUrl);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // Success and error each show a toast; a cancelled share shows nothing.
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                toastMessage(getString(R.string.share_success));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                toastMessage(getString(R.string.share_failed));
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        wechat.share(shareParams);
    }

    //分享到新浪
    private void shareSina() {
        actionId = "share-Sina";
        saveClickEvent();
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(2);
        // Weibo gets the link inside the text, with parts joined by newlines. Example: title
        // "Sale", empty detail and address U give "Sale", then a blank line, then U.
        shareParams.setText(shareTitle + "\n" + shareDetail + "\n" + detailUrl);

        shareParams.setTitle(shareTitle);
        shareParams.setImageUrl(shareImageUrl);
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                toastMessage(getString(R.string.share_success));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                toastMessage(getString(R.string.share_failed));
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        weibo.share(shareParams);


    }

    //分享到朋友圈
    private void shareWechatMoments() {
        actionId = "share-WeChatMoments";
        saveClickEvent();
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle(shareTitle);
        shareParams.setText(shareDetail);
        shareParams.setUrl(detailUrl);
        shareParams.setImageUrl(shareImageUrl);
        // Same fields as shareWeChat, set in a different order. The order has no effect because
        // all are set before share is called.
        shareParams.setShareType(4);
        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
        moments.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                toastMessage(getString(R.string.share_success));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                toastMessage(getString(R.string.share_failed));
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        moments.share(shareParams);
    }

    //分享到QQ
    private void shareQQ() {
        actionId = "share-QQ";
        saveClickEvent();
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle(shareTitle);
        shareParams.setText(shareDetail);
        // QQ takes the link through setTitleUrl, while both WeChat targets use setUrl.
        shareParams.setTitleUrl(detailUrl);
        shareParams.setImageUrl(shareImageUrl);
        shareParams.setShareType(4);
        Platform qqPlat = ShareSDK.getPlatform(QQ.NAME);
        qqPlat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                toastMessage(getString(R.string.share_success));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                toastMessage(getString(R.string.share_failed));
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        qqPlat.share(shareParams);
    }

    @Override
    public void onDestroyView() {
        // Only the superclass runs here; the web view is released later, in onDestroy.
        super.onDestroyView();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a view that was never bound. The web view is removed from its
        // rl_container parent and cleared of children before destroy(), so it is no longer
        // attached when torn down.
        if(webviewPromotion != null) {
            LinearLayout webView_container = (LinearLayout) rootView.findViewById(R.id.rl_container);
            webView_container.removeAllViews();
            webviewPromotion.removeAllViews();
            webviewPromotion.destroy();

        }

    }

}
