/*
 * A member-centre screen that shows the user's nickname, avatar, points and coupon count, plus
 * image tiles and a grid that link to exchange and activity pages. initView does most of the work.
 * It runs when the view is created, on sign-in, on sign-out and on each member event, and it
 * decides between the member panel and a join web view based on the stored memberType. When the
 * join page redirects to localRedirectUrl, the code stores "LP" and switches to the panel.
 * getScoreManager fetches the tile and grid lists for initData to bind, and getScoreAndCoupons
 * fills the two counters. Every click goes through the same guest checks before jumpToWebView
 * picks a destination by URL host.
 */
package cn.com.torreren.youxianghui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.com.torreren.adapter.MemberScoreActivityAdapter;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.EventMemberMessage;
import cn.com.torreren.bean.UserCardInfo;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.manager.GetScoreManager;
import cn.com.torreren.model.MemberScore;
import cn.com.torreren.model.ScoreActivityItem;
import cn.com.torreren.model.ScoreExchangeItem;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.OnPostListener;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.thirdpartlogin.ThirdPartMode;
import cn.com.torreren.url.UrlGprsLocLoadUserActivity;
import cn.com.torreren.util.ActivityUtils;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.ToastUtil;
import cn.com.torreren.util.view.MyCouponsUtils;
import cn.com.torreren.widget.ProgressBarWebView;

import co.rentenor.base.net.NetworkHelper;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Depends on fields inherited from BaseUserFragment: userManager, activatedUser, navigator,
 * statisticsManager, pageId, userId, startEnterTime and actionId.
 */
public class MemberNewCenterFragment extends BaseUserFragment {

    @BindView(R.id.textview_nickname)
    TextView tvNickName;

    @BindView(R.id.textview_score)
    TextView textViewScore;

    @BindView(R.id.textview_coupons)
    TextView textViewCoupons;

    @BindView(R.id.recyclerview_activity)
    RecyclerView recyclerViewActivity;

    @BindView(R.id.wv_join_lp)
    ProgressBarWebView progressBarWebView;

    @BindView(R.id.riv_avatar)
    CircleImageView ivAvatar;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout smartRefreshLayout;

    @BindView(R.id.rl_memberinfo)
    RelativeLayout rlMemberInfo;

    @BindView(R.id.iv_xianshiduihuan)
    ImageView imageViewXianshiduihuan;

    @BindView(R.id.iv_normal_exchange)
    ImageView imageViewNormalExchange;

    @BindView(R.id.iv_dujiahuangou)
    ImageView imageViewDujiahuangou;




    /**
     * A new adapter is built on each successful list fetch in initData, so this reference always
     * points at the adapter for the latest data.
     */
    private MemberScoreActivityAdapter scoreActivityAdapter;

    /**
     * These hold the tiles for item types 0, 1 and 2 and stay null until a fetch succeeds. The
     * click handlers check for null, so taps before then do nothing.
     */
    private ScoreExchangeItem scoreExchangeXianshi,scoreExchangeNormal, scoreExchangeDujia;

    /**
     * Each successful fetch replaces this list with the server's list; it is not merged with the
     * old one.
     */
    private List<ScoreExchangeItem> scoreExchangeItems = new ArrayList<>();

    private List<ScoreActivityItem> scoreActivityItems = new ArrayList<>();

    /**
     * Created in onViewCreated before initView runs, because both the member branch and the
     * refresh listener call through it.
     */
    private GetScoreManager getScoreManager;

    /**
     * The join page is expected to navigate here on success. The web view client compares each
     * navigation to it without regard to case.
     */
    private String localRedirectUrl = "https://api.retail.example/lpwebapp/";

    public static MemberNewCenterFragment newInstance() {
        MemberNewCenterFragment fragment = new MemberNewCenterFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the page id that onHiddenChanged uses when it records statistics.
        pageId = "12";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is hidden, it records an enter/exit span from startEnterTime to now,
        // unless the page id is the literal "no".
        if (hidden) {
            if (!"no".equals(pageId)) {
                statisticsManager.saveEnterExitNew(userId, startEnterTime, System.currentTimeMillis(), 0L, pageId, actionId);
            }
        } else {
            ActivityUtils.changeAppBrightness(getActivity(), -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_member_newcenter, container, false);
        // Binding must finish before onViewCreated, because initView writes straight into the
        // bound views.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the application context, so the manager does not keep a reference to the host
        // activity.
        getScoreManager = new GetScoreManager(getActivity().getApplicationContext());
        initView();
    }

    @Override
    protected void signInEvent() {
        // Runs initView again so the header matches the new login state; initView first resets
        // both counters to "0".
        super.signInEvent();
        initView();
    }

    @Override
    protected void signOutEvent() {
        super.signOutEvent();
        initView();
    }

    /**
     * EventBus delivers this on the main thread, which allows initView to touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processMemberEvent(@NonNull EventMemberMessage eventMemberMessage) {
        initView();
    }

    @OnClick(R.id.iv_premium_intro)
    void premiumIntroClick() {
        navigator.navigateMemberIntro(getActivity(), "", "http://nativeapp.retail.example:8080/metro/introduction/introduction.html", "42");
    }

    @OnClick(R.id.iv_xianshiduihuan)
    void xianshiduihuanClick() {
        // Does nothing until a fetch has filled this tile with a non-empty link. A missing subject
        // becomes an empty title, and "43" is passed on as the page id.
        if(scoreExchangeXianshi != null && ! StringUtils.isEmpty(scoreExchangeXianshi.getLink())) {
            String subject = StringUtils.isEmpty(scoreExchangeXianshi.getSubject()) ? "" : scoreExchangeXianshi.getSubject();
            jumpToWebView(scoreExchangeXianshi.getLink(), subject, "43");
        }
    }

    @OnClick(R.id.iv_normal_exchange)
    void normalExchangeClick() {
        // Same guard as the other tiles; this one passes "44" as the page id.
        if(scoreExchangeNormal != null && ! StringUtils.isEmpty(scoreExchangeNormal.getLink())) {
            String subject = StringUtils.isEmpty(scoreExchangeNormal.getSubject()) ? "" : scoreExchangeNormal.getSubject();
            jumpToWebView(scoreExchangeNormal.getLink(), subject, "44");
        }
    }

    @OnClick(R.id.iv_dujiahuangou)
    void dujiahuangouClick() {
        // Same guard as the other tiles; this one passes "45" as the page id.
        if (scoreExchangeDujia != null && !StringUtils.isEmpty(scoreExchangeDujia.getLink())) {
            String subject = StringUtils.isEmpty(scoreExchangeDujia.getSubject()) ? "" : scoreExchangeDujia.getSubject();
            jumpToWebView(scoreExchangeDujia.getLink(), subject, "45");
        }
    }

    @OnClick(R.id.rl_memberinfo)
    void memberInfoClick() {
        // isWeixinGuest is checked before isGuest, so a user who matches both goes to
        // complete-info, not to the landing screen.
        if (MyApplication.isWeixinGuest()) {
            navigator.navigateCompleteInfo(getActivity());
        } else if (userManager.isGuest()) {
            startActivity(LandingActivity.newIntent(getActivity().getApplication(), false));
        } else {
            // The cast assumes the host is HomeActivity. The null check covers a fragment that is
            // no longer attached.
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null) {
                homeActivity.showMyCardPosition(1);
            }
        }
    }

    @OnClick(R.id.layout_my_points)
    void layoutScoreClick() {
        if (MyApplication.isWeixinGuest()) {
            navigator.navigateCompleteInfo(getActivity());
        } else if (userManager.isGuest()) {
            startActivity(LandingActivity.newIntent(getActivity().getApplication(), false));
        } else {
            // The stored mappid is required. If it is empty, only an error toast appears.
            SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("Metro", Context.MODE_PRIVATE);
            String mappid = sp.getString("mappid", "");
            String cardNumber = sp.getString("cardNumber", "");
            String memberType = sp.getString("memberType", "");
            if (!TextUtils.isEmpty(mappid)) {
                String redirectUrl = HttpHelper.NewUrl.getMyPointUrl(mappid);
                // "LP" members open the points page directly. Everyone else opens a join URL that
                // wraps the points URL, started for a result with request code 2001.
                if ("LP".equals(memberType)) {
                    navigator.navigateMemberCenterActivity(getActivity(), getString(R.string.my_points), redirectUrl);
                } else {
                    JointLoginService jointLoginService = new JointLoginService();
                    String joinYouxianghuiUrl = jointLoginService.joinYouxiangHuiLp(mappid, cardNumber, redirectUrl);
                    startActivityForResult(UrlGprsLocLoadUserActivity.newIntent(getActivity(), getString(R.string.loyalty_program), joinYouxianghuiUrl, "12"), 2001);
                }
            } else {
                toastMessage(getString(R.string.user_data_error));
            }
        }
    }

    @OnClick(R.id.layout_my_coupons)
    void layoutCouponsClick() {
        if (MyApplication.isWeixinGuest()) {
            navigator.navigateCompleteInfo(getActivity());
        } else if (userManager.isGuest()) {
            startActivity(LandingActivity.newIntent(getActivity().getApplication(), false));
        } else if (!MyCouponsUtils.isHasCoupons()) {
            ToastUtil.showWaringToast(getString(R.string.no_coupons));
        } else {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null) {
                homeActivity.showHomePagePosition(2);
            }
        }
    }

    private void initView() {
        // Both counters are reset to "0" before any fetch so old values don't stay on screen. The
        // fetch callbacks overwrite them later.
        textViewScore.setText("0");
        textViewCoupons.setText("0");
        // The listener is replaced on every initView call. A pull refreshes only the tile and grid
        // lists, not the score or coupons, and the spinner closes after 2000 ms whatever the
        // result.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getScoreManager();
                smartRefreshLayout.finishRefresh(2000);
            }
        });
        smartRefreshLayout.setEnableLoadmore(false);
        // When offline, the code only shows a toast; the header, avatar and member/web-view
        // visibility are left as they were.
        if (!NetworkHelper.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.toast_network, Toast.LENGTH_SHORT).show();
        } else {
            if (!userManager.isGuest() && activatedUser != null) {
                // The nickname changes only when it is non-empty, so an empty one leaves the
                // earlier text.
                if(! StringUtils.isEmpty(activatedUser.getNickName())){
                    tvNickName.setText(activatedUser.getNickName());
                }
                String lastLoginType = PreferencesUtil.getStringPreferences(getActivity(), "lastlogin_type");
                // The avatar comes from the stored third-party login only when the last login type
                // is "lastlogin_weixin" and an avatar URL is present. In that branch with no URL,
                // the image is left unchanged.
                if (! StringUtils.isEmpty(lastLoginType) && lastLoginType.equalsIgnoreCase("lastlogin_weixin")) {
                    ThirdPartMode thirdPartMode = (ThirdPartMode) PreferencesUtil.getPreferences(getActivity(), "thirdpart_login");
                    if (thirdPartMode != null && !StringUtils.isEmpty(thirdPartMode.getAvatarUrl())) {
                        Picasso.with(getContext()).load(thirdPartMode.getAvatarUrl()).error(R.drawable.touxiang_default).placeholder(R.drawable.touxiang_default).into(ivAvatar);
                    }

                } else {
                    ivAvatar.setImageResource(R.drawable.touxiang_default);
                }
                SharedPreferences spYouxianghui = getActivity().getSharedPreferences("Metro", Context.MODE_PRIVATE);
                String mappidYouxianghui = spYouxianghui.getString("mappid", "");
                String cardNumberYouxianghui = spYouxianghui.getString("cardNumber", "");
                String memberType = spYouxianghui.getString("memberType", "");
                Log.w("memberType", memberType);
                // A stored memberType of "LP" shows the panel and starts both fetches. Any other
                // value, including the "" default, shows the join web view.
                if ("LP".equals(memberType)) {
                    showMemberInfo();
                    getScoreManager();
                    getScoreAndCoupons();
                } else {
                    hideMemberInfo();
                    JointLoginService jointLoginService = new JointLoginService();
                    // Builds the join URL from the stored mappid and card number, with
                    // localRedirectUrl as the redirect target, so success can be detected in the
                    // client below.
                    String joinYouxianghuiUrl = jointLoginService.joinYouxiangHui(mappidYouxianghui, cardNumberYouxianghui, localRedirectUrl, "");

                    WebSettings webSettings = progressBarWebView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    progressBarWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Reaching the redirect URL means joining the loyalty program succeeded
                            if (url.equalsIgnoreCase(localRedirectUrl)) {
                                SharedPreferences spYouxianghui = getActivity().getSharedPreferences("Metro", Context.MODE_PRIVATE);
                                // commit writes synchronously, so any later initView reads "LP"
                                // and skips the join page.
                                spYouxianghui.edit().putString("memberType", "LP").commit();
                                showMemberInfo();
                                getScoreManager();
                                getScoreAndCoupons();
                            } else {
                                view.loadUrl(url);
                            }
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }
                    });
                    progressBarWebView.loadUrl(joinYouxianghuiUrl);
                }
            } else {
                // Applies to guests, or when activatedUser is null: shows the guest name and
                // default avatar and starts no fetch.
                tvNickName.setText(R.string.guest_name);
                ivAvatar.setImageResource(R.drawable.touxiang_default);
            }
        }
    }

    private void initData() {

        scoreActivityAdapter = new MemberScoreActivityAdapter(recyclerViewActivity, scoreActivityItems, R.layout.list_item_point_activity);
        // A two-column grid whose vertical scrolling is turned off, so the grid itself never
        // scrolls.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerViewActivity.setLayoutManager(gridLayoutManager);
        recyclerViewActivity.setAdapter(scoreActivityAdapter);
        scoreActivityAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                // Items with an empty link do nothing when tapped; the rest open with page id
                // "46".
                ScoreActivityItem item = (ScoreActivityItem) data;
                if (!StringUtils.isEmpty(item.getLink())) {
                    String subject = StringUtils.isEmpty(item.getSubject()) ? "" : item.getSubject();
                    jumpToWebView(item.getLink(), subject, "46");
                }
            }
        });

        // If the list has several items of one type, the last one wins; types other than 0–2 are
        // ignored. When a type is missing from a new list, the tile from an earlier fetch is kept.
        for(ScoreExchangeItem item: scoreExchangeItems){
            if(item.getType() == 0){
                scoreExchangeXianshi = item;
            } else if(item.getType() == 1){
                scoreExchangeNormal = item;
            }else if(item.getType() == 2){
                scoreExchangeDujia = item;
            }
        }


        // An image loads only when its URL is non-empty; the placeholder drawable shows while
        // loading and stays there on error.
        if(scoreExchangeXianshi != null && !StringUtils.isEmpty(scoreExchangeXianshi.getImageUrl())) {
            Picasso.with(getContext()).load(scoreExchangeXianshi.getImageUrl()).error(R.drawable.default_175150).placeholder(R.drawable.default_175150).into(imageViewXianshiduihuan);
        }
        if(scoreExchangeNormal != null && !StringUtils.isEmpty(scoreExchangeNormal.getImageUrl())){
            Picasso.with(getContext()).load(scoreExchangeNormal.getImageUrl()).error(R.drawable.default_17573).placeholder(R.drawable.default_17573).into(imageViewNormalExchange);
        }
        if (scoreExchangeDujia != null && !StringUtils.isEmpty(scoreExchangeDujia.getImageUrl())) {
            Picasso.with(getContext()).load(scoreExchangeDujia.getImageUrl()).error(R.drawable.default_17573).placeholder(R.drawable.default_17573).into(imageViewDujiahuangou);
        }
    }

    private void getScoreManager() {
        getScoreManager.getScoreExchangeList(new OnPostListener<MemberScore>() {
            @Override
            public void onSuccess(MemberScore data) {
                // Both lists are replaced before initData rebuilds the adapter and tiles. On
                // error, only the server's description is shown in a toast.
                scoreActivityItems = data.getScoreActivityList();
                scoreExchangeItems = data.getScoreExchangeList();
                initData();
            }

            @Override
            public void onError(NetworkErrorDesc networkErrorDesc) {
                toastMessage(networkErrorDesc.getDesc());
            }
        });
    }

    private void getScoreAndCoupons() {
        if (!userManager.isGuest() && activatedUser != null) {
            String cardNum = activatedUser.getCardNumber();
            if (!StringUtils.isEmpty(cardNum)) {
                // Share.cardInfo is a static cache. A request is made only when nothing is cached
                // or the cached score is "0". For example, a cached "120" is shown without a
                // request, while a cached "0" is fetched again.
                if (Share.cardInfo == null || "0".equals(Share.cardInfo.getScore())) {
                    userManager.getMtroMemberScore(HttpHelper.SPI.getMemberDetails(), cardNum, new OnResultGotListener<UserCardInfo>() {
                        @Override
                        public void onResultGot(boolean isSuccess, UserCardInfo userCardInfo) {
                            // The callback stores the result. If the result is null or its score
                            // is empty, it stores UserCardInfo("0") instead, so later calls find a
                            // "0" score and fetch again.
                            Share.cardInfo = userCardInfo;
                            String score = "0";
                            if (userCardInfo != null && !org.apache.commons.lang3.StringUtils.isEmpty(userCardInfo.getScore())) {
                                score = userCardInfo.getScore();
                            } else {
                                Share.cardInfo = new UserCardInfo(score);
                            }
                            textViewScore.setText(score);
                        }

                        @Override
                        public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                            toastMessage(networkErrorDesc.getDesc());
                        }

                        @Override
                        public void onNoDataGot() {

                        }
                    });
                } else {
                    textViewScore.setText(Share.cardInfo.getScore());
                }
                // The coupon count is fetched separately from the score and needs the stored
                // mappid. An empty count leaves the counter at "0".
                String mappId = getActivity().getApplicationContext().getSharedPreferences("Metro", Context.MODE_PRIVATE).getString("mappid", "");
                if (!org.apache.commons.lang3.StringUtils.isEmpty(mappId)) {
                    userManager.getCouponCount(mappId, new OnResultGotListener<String>() {
                        @Override
                        public void onResultGot(boolean isSuccess, String couponCount) {
                            if (!org.apache.commons.lang3.StringUtils.isEmpty(couponCount)) {
                                textViewCoupons.setText(couponCount);
                            }
                        }

                        @Override
                        public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                            toastMessage(networkErrorDesc.getDesc());
                        }

                        @Override
                        public void onNoDataGot() {

                        }
                    });
                }
            }
        }
    }

    private void showMemberInfo() {
        // The web view and the member panel are shown one at a time; showMemberInfo and
        // hideMemberInfo always set them to opposite states.
        progressBarWebView.setVisibility(View.GONE);
        rlMemberInfo.setVisibility(View.VISIBLE);
    }

    private void hideMemberInfo() {
        progressBarWebView.setVisibility(View.VISIBLE);
        rlMemberInfo.setVisibility(View.GONE);
    }

    private void jumpToWebView(String url, String title, String pageId) {
        // Guests go to the landing screen with request code 2004, and no URL is opened. Signed-in
        // users get one of three destinations, chosen by the URL's host.
        if(MyApplication.isWeixinGuest()) {
            navigator.navigateCompleteInfo(getActivity());
        }else if(userManager.isGuest()) {
            startActivityForResult(LandingActivity.newIntent(getActivity(), false), 2004);
        } else {
            if(! StringUtils.isEmpty(url)) {
                // For these hosts, joinLogin rewrites the URL with the current store number read
                // from the global settings.
                if (hostMatches(url, "m.mall.example") || hostMatches(url, "nativeapp.retail.example")) {
                    String storeNum = Utils.getGlobalSetting(getActivity().getApplicationContext(), "current_store_number");
                    JointLoginService jointLoginService = new JointLoginService();
                    String newUrl = jointLoginService.joinLogin(url, storeNum);
                    startActivity(UrlGprsLocLoadUserActivity.newIntent(getActivity(), title, newUrl, pageId));
                } else if (hostMatches(url, "api.retail.example")){
                    String[] links = url.split("#");
                    String hostUrl = "";
                    String hashParam = "";
                    if (links.length > 1) {
                        hostUrl = links[0];
                        hashParam = "#" + links[1];
                    } else {
                        hostUrl = url;
                    }
                    String mappid = getActivity().getSharedPreferences("Metro", Context.MODE_PRIVATE).getString("mappid", "");
                    // Uses '&' when the URL already has a query and '?' when it has none, so the
                    // result has exactly one '?'.
                    if (hostUrl.contains("?")) {
                        hostUrl = hostUrl + "&mappid=" + mappid + "&inapp";
                    } else {
                        hostUrl = hostUrl + "?mappid=" + mappid + "&inapp";
                    }
                    url = hostUrl + hashParam;
                    startActivity(UrlGprsLocLoadUserActivity.newIntent(getActivity(), title, url, pageId));
                } else {
                    // Any other host opens in the general web view activity unchanged.
                    navigator.navigateWebViewActivity(getActivity(), title, url, pageId);
                }
            }
        }
    }

    private static boolean hostMatches(String url, String domain) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
