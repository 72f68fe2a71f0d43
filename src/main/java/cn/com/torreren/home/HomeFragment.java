/*
 * Drives a pull-to-refresh home page with an image banner, a scrolling notice line, two promotion
 * images, a three-cell mall grid and a two-column product grid. onViewCreated creates one request
 * manager per data source, builds the views from whatever the fields already hold, then paints
 * images from URLs cached in global settings. On the first view creation of each instance it fires
 * the banner, notice, exchange and mall requests. Each callback stores its result in a field and
 * redraws only its own section, so sections fill in independently and in any order. Products and
 * the general promotion need a store id and are fetched only through loadFromStoreId, reached from
 * a store-change event or a pull-to-refresh.
 */
package cn.com.torreren.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.com.torreren.R;
import cn.com.torreren.adapter.BannerItem;
import cn.com.torreren.adapter.BaseRecyclerAdapter;
import cn.com.torreren.adapter.DividerGridItemDecoration;
import cn.com.torreren.adapter.MallChoiceItem;
import cn.com.torreren.adapter.MallImageAdapter;
import cn.com.torreren.adapter.NoticeNewItem;
import cn.com.torreren.adapter.Product;
import cn.com.torreren.adapter.ProductAdapter;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.CacheImageManager;
import cn.com.torreren.bean.EventStoreChange;
import cn.com.torreren.bean.ExchangePointItem;
import cn.com.torreren.bean.GeneralPromotion;
import cn.com.torreren.bean.RegistSuccessEvent;
import cn.com.torreren.branchstore.RetailStoreDetailManager;
import cn.com.torreren.common.Constants;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.manager.BannerManager;
import cn.com.torreren.manager.ChoiceMallManager;
import cn.com.torreren.manager.ExchangeManager;
import cn.com.torreren.manager.NoticeManager;
import cn.com.torreren.manager.PostGoodsManager;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.OnPostListener;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.promotion.GeneralPromotionManager;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.url.ProductDetailActivity;
import cn.com.torreren.url.SalesProWebActivity;
import cn.com.torreren.url.UrlGprsLocLoadUserActivity;
import cn.com.torreren.util.GlideImageLoader;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.SystemUtils;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.Utils;

import com.bumptech.glide.Glide;
import com.velnofen.autoscrolltextview.AutoScrollTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses userId, activatedUser, userManager, navigator, actionId, pageId and startEnterTime from
 * BaseUserFragment, together with its toast and event-saving helpers.
 */
public class HomeFragment extends BaseUserFragment {
    private final static String TAG = HomeFragment.class.getCanonicalName();
    /**
     * Created in initView over productList and refreshed by the product callback in getPostGoods.
     */
    private ProductAdapter productAdapter;
    private MallImageAdapter mallImageAdapter;
    @BindView(R.id.recyclerview_product)
    RecyclerView recyclerViewProduct;

    @BindView(R.id.recyclerview_mall)
    RecyclerView recyclerViewMall;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout smartRefreshLayout;

    @BindView(R.id.banner_home)
    Banner bannerHome;

    @BindView(R.id.imageview_youbaocuxiao)
    ImageView imageviewYoubaocuxiao;

    @BindView(R.id.imageview_pinleicuxiao)
    ImageView imageViewPinleicuxiao;

    @BindView(R.id.layout_for_you)
    LinearLayout layoutForYou;

    @BindView(R.id.layout_mall)
    RelativeLayout layoutMall;

    /**
     * Looked up by id in onCreateView rather than bound by ButterKnife; it shows the texts held in
     * noticeNews.
     */
    private AutoScrollTextView autoScrollTextView;

    /**
     * The banner and notice click listeners read these fields at click time, so they act on
     * whichever list the latest successful response put there.
     */
    private List<BannerItem> bannerItemList = new ArrayList<>();
    /**
     * Kept parallel to noticeNewItemList: getNoticeData refills it from each item's content in the
     * same order, so a tapped index in the scrolling text picks the matching item.
     */
    private List<String> noticeNews = new ArrayList<>();
    private List<NoticeNewItem> noticeNewItemList = new ArrayList<>();
    private List<MallChoiceItem> mallChoiceItemList = new ArrayList<>();

    private List<Product> productList = new ArrayList<>();
    private Unbinder unbinder;
    private PostGoodsManager postGoodsManager;
    private BannerManager bannerManager;
    private ExchangeManager exchangeManager;
    private ChoiceMallManager choiceMallManager;
    private NoticeManager noticeManager;

    /**
     * Set when a pull-to-refresh starts; the next successful notice response sees it, only swaps
     * the scroller's text list instead of re-registering its listener, and clears it.
     */
    private boolean isRefreshData = false;
    //storeId and Number
    private String currentStoreId = "";
    /**
     * Both stay empty until a store-change event arrives; mallClick does nothing while the number
     * is empty.
     */
    private String currentStoreNumber = "";

    private View rootView;
    /**
     * Becomes true the first time the page is shown, so a later hide records the visit while a
     * hide before any show records nothing.
     */
    private boolean isInit = false;

    private GeneralPromotionManager generalPromotionManager;
    private GeneralPromotion generalPromotion;

    private RetailStoreDetailManager retailStoreDetailManager;
    /**
     * Held by the fragment instance, not its view, so when the view is recreated the fetched data
     * in the fields is reused instead of being requested again.
     */
    private boolean isInitData = false;
    private ExchangePointItem exchangePointItem;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container, as the fragment framework adds the returned
        // view itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        autoScrollTextView = rootView.findViewById(R.id.main_marguee_text);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every request manager is built from the hosting activity here; before this runs they are
        // null, which cancelRequest checks for.
        postGoodsManager = new PostGoodsManager(getActivity());
        noticeManager = new NoticeManager(getActivity());
        bannerManager = new BannerManager(getActivity());
        choiceMallManager = new ChoiceMallManager(getActivity());
        exchangeManager = new ExchangeManager(getActivity());
        generalPromotionManager = new GeneralPromotionManager(getActivity());
        retailStoreDetailManager = new RetailStoreDetailManager(getActivity());
        // Order matters: initView builds the adapters over the current lists and renders any data
        // kept from an earlier view, initCacheView then fills sections still empty from cached
        // URLs, and only after that do the network requests start.
        initView();
        initCacheView();
        if (!isInitData)
            initData();
    }

    /**
     * event change store
     *
     * @param eventStoreChange event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processStoreEvent(@NonNull EventStoreChange eventStoreChange) {
        // Records the new store, persists both values to global settings so the notice click
        // handler can read the number back, then loads that store's products and promotion.
        currentStoreId = eventStoreChange.getStoreId();
        currentStoreNumber = eventStoreChange.getStoreNumber();
        Utils.saveGlobalSetting(getActivity().getApplicationContext(), "current_store_number", currentStoreNumber);
        Utils.saveGlobalSetting(getActivity().getApplicationContext(), "current_store_id", currentStoreId);
        loadFromStoreId(currentStoreId);
    }


    /**
     * event regist success
     *
     * @param eventBarMsg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSuccessEvent(@NonNull RegistSuccessEvent eventBarMsg) {
        // Refreshes the user references after registration; userId is replaced only when the
        // current profile has a non-empty id, otherwise the previous value stays and is sent by
        // later requests.
        activatedUser = MyApplication.get_curUserProfile();
        userManager = UserManager.getInstance(getActivity());
        if (activatedUser != null && !StringUtils.isEmpty(activatedUser.getUserId())) {
            this.userId = activatedUser.getUserId();
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible it opens a timing window and sets the page id; becoming hidden after
        // having been visible calls savePageVisiable to record that window.
        if (isVisibleToUser) {
            isInit = true;
            startEnterTime = System.currentTimeMillis();
            pageId = "29";
        }
        if (!isVisibleToUser && isInit) {
            savePageVisiable();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner is null before the view is bound and after it is unbound; autoplay runs only
        // between onStart and onStop so slides do not cycle while the screen is stopped.
        if (bannerHome != null) {
            bannerHome.startAutoPlay();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerHome != null) {
            bannerHome.stopAutoPlay();
        }
    }

    /**
     * First-load fetch; the flag is set before the requests start, and loadFromStoreId is not
     * called, so products and the promotion arrive only later from a store event or a refresh.
     */
    private void initData() {
        isInitData = true;
        getBannerList();
        getNoticeData();
        getExchangePoint();
        getChoiceMall();
    }

    /**
     * Pull-to-refresh path: repeats the four first-load requests and also reloads products and
     * promotion for currentStoreId, which is still empty if no store event has arrived.
     */
    private void refreshData() {
        getBannerList();
        getExchangePoint();
        getChoiceMall();
        getNoticeData();
        loadFromStoreId(currentStoreId);
    }

    /**
     * notice
     */
    private void initNoticeView() {

        // Hands the shared noticeNews list to the scroller and starts it; the listener below maps
        // a tapped position back to noticeNewItemList.
        autoScrollTextView.setTextList(noticeNews);
        autoScrollTextView.startAutoScroll();
        autoScrollTextView.setOnItemClickListener(new AutoScrollTextView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Skips a position beyond the end of the item list and items without a link.
                if (noticeNewItemList != null && noticeNewItemList.size() > position) {
                    if (!StringUtils.isEmpty(noticeNewItemList.get(position).getLink())) {
                        String url = noticeNewItemList.get(position).getLink();
                        // For a logged-in user whose link contains either store host checked here,
                        // joinLogin rewrites the URL with the store number read from global
                        // settings; guests and other hosts open the link unchanged.
                        if (!userManager.isGuest() && (url.contains("m.shop.example") || url.contains("app.store.example"))) {
                            String storeNumber = Utils.getGlobalSetting(getActivity().getApplicationContext(), "current_store_number");
                            JointLoginService jointLoginService = new JointLoginService();
                            url = jointLoginService.joinLogin(url, storeNumber);
                        }

                        navigator.navigateWebViewActivity(getActivity(), getString(R.string.notice), url, "31");
                    }
                }
            }
        });
    }

    /**
     * refresh notice
     */
    private void refreshNoticeView() {
        autoScrollTextView.setTextList(noticeNews);
    }
    /**
     * Rebuilds the banner from bannerItemList each time it is called, with autoplay on and 3000 ms
     * between slides; start() at the end applies the settings made before it, so it has to stay
     * last.
     */
    private void initBannerView() {
        bannerHome.setImageLoader(new GlideImageLoader());
        bannerHome.setImages(bannerItemList);
        bannerHome.isAutoPlay(true);
        bannerHome.setDelayTime(3000);
        bannerHome.setIndicatorGravity(6);
        bannerHome.setBannerAnimation(Transformer.Default);
        bannerHome.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Same joint-login rule as the notice click, but the store number comes from the
                // currentStoreNumber field instead of global settings, and the item subject
                // becomes the page title.
                BannerItem bannerItem = bannerItemList.get(position);
                if (!StringUtils.isEmpty(bannerItem.getLink())) {
                    String url = bannerItem.getLink();

                    if (!userManager.isGuest() && (url.contains("m.shop.example") || url.contains("app.store.example"))) {
                        JointLoginService jointLoginService = new JointLoginService();
                        url = jointLoginService.joinLogin(bannerItem.getLink(), currentStoreNumber);
                    }
                    navigator.navigateWebViewActivity(getActivity(), bannerItem.getSubject(), url, "no");
                }
            }
        });
        bannerHome.start();
    }

    private void initPromotionView() {
        // Does nothing until a promotion is fetched, leaving whatever initCacheView loaded; when
        // the current language is "en" the English cover URL is used, and an empty URL shows the
        // default drawable.
        if (generalPromotion != null) {
            String url = generalPromotion.getCoverPngNewURL();
            if (LanguageUtil.currentLanguage.equalsIgnoreCase("en")) {
                url = generalPromotion.getCoverPngEnNewURL();
            }

            if (!StringUtils.isEmpty(url)) {
                Glide.with(getContext()).load(url).dontAnimate()
                        .placeholder(R.drawable.home_promotion_default)
                        .error(R.drawable.home_promotion_default)
                        .into(imageviewYoubaocuxiao);
                // Caches the image and keeps its URL under "cache_promation" so initCacheView can
                // show it the next time the view is built, before the promotion request answers.
                CacheImageManager.getInstance(getActivity()).cache(url);
                Utils.saveGlobalSetting(getActivity(), "cache_promation", url);
            } else {
                imageviewYoubaocuxiao.setImageResource(R.drawable.home_promotion_default);
            }
        }
    }

    private void initExchangeView() {
        // Shows the exchange image when an item with a URL exists, otherwise the default drawable;
        // the URL is stored under "cache_exchange" for initCacheView.
        if (exchangePointItem != null && !StringUtils.isEmpty(exchangePointItem.getImageUrl())) {
            Glide.with(getContext()).load(exchangePointItem.getImageUrl())
                    .placeholder(R.drawable.home_promotion_default)
                    .error(R.drawable.home_promotion_default)
                    .into(imageViewPinleicuxiao);
            CacheImageManager.getInstance(getActivity()).cache(exchangePointItem.getImageUrl());
            Utils.saveGlobalSetting(getActivity(), "cache_exchange", exchangePointItem.getImageUrl());
        } else {
            imageViewPinleicuxiao.setImageResource(R.drawable.home_promotion_default);
        }

    }

    private void getExchangePoint() {
        exchangeManager.getExchangePoint(new OnResultGotListener<ExchangePointItem>() {
            @Override
            public void onResultGot(boolean b, ExchangePointItem data) {
                // A false flag leaves the previous item and image in place; error and no-data
                // responses reset only the image to the default and keep exchangePointItem, so its
                // click handler still acts on the last item.
                if (b) {
                    exchangePointItem = data;
                    initExchangeView();
                }
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                imageViewPinleicuxiao.setImageResource(R.drawable.home_promotion_default);

            }

            @Override
            public void onNoDataGot() {
                imageViewPinleicuxiao.setImageResource(R.drawable.home_promotion_default);
            }

        });
    }

    private void getChoiceMall() {
        choiceMallManager.getChoiceMallList(new OnResultGotListener<List<MallChoiceItem>>() {
            @Override
            public void onResultGot(boolean b, List<MallChoiceItem> datas) {
                if (b) {
                    // This path always leaves exactly three items: a response of one item gets two
                    // blank items appended (count = 3 - 1 = 2), and a response of five is cut to
                    // its first three with subList.
                    mallChoiceItemList = datas;

                    // pad or trim the list to exactly three items
                    if (mallChoiceItemList.size() < 3) {
                        int count = 3 - mallChoiceItemList.size();
                        for (int i = 0; i < count; i++) {
                            MallChoiceItem item = new MallChoiceItem();
                            item.setImageUrl("");
                            item.setLink("");
                            item.setTitle("");
                            item.setUrl("");
                            mallChoiceItemList.add(item);
                        }
                    }
                    if (mallChoiceItemList.size() > 3) {
                        mallChoiceItemList = mallChoiceItemList.subList(0,3);
                    }
                    mallImageAdapter.refresh(mallChoiceItemList);
                    // The three keys hold the image URLs by slot for initCacheView; padding items
                    // store their empty URL in their slot, and each item's image is also handed to
                    // the image cache.
                    Utils.saveGlobalSetting(getContext(), "mall_item_one", "");
                    Utils.saveGlobalSetting(getContext(), "mall_item_two", "");
                    Utils.saveGlobalSetting(getContext(), "mall_item_three", "");
                    for (int i = 0; i < mallChoiceItemList.size(); i++) {
                        CacheImageManager.getInstance(getContext()).cache(mallChoiceItemList.get(i).getImageUrl());
                        if (i == 0) {
                            Utils.saveGlobalSetting(getContext(), "mall_item_one", mallChoiceItemList.get(i).getImageUrl());
                        } else if (i == 1) {
                            Utils.saveGlobalSetting(getContext(), "mall_item_two", mallChoiceItemList.get(i).getImageUrl());
                        } else if (i == 2) {
                            Utils.saveGlobalSetting(getContext(), "mall_item_three", mallChoiceItemList.get(i).getImageUrl());
                        }
                    }
                }
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                // Errors surface as a toast; an empty response only logs and keeps the current
                // mall list.
                toastMessage(networkErrorDesc.getDesc());
            }

            @Override
            public void onNoDataGot() {
                Log.i(TAG, "choice is empty");
            }

        });
    }

    private void getBannerList() {
        bannerManager.getBannerList(new OnResultGotListener<List<BannerItem>>() {
            @Override
            public void onResultGot(boolean result, List<BannerItem> datas) {
                if (result) {
                    // Replaces the list and rebuilds the whole banner; a false flag keeps the
                    // current banner.
                    bannerItemList = datas;
                    initBannerView();
                }
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                toastMessage(networkErrorDesc.getDesc());
            }

            @Override
            public void onNoDataGot() {
                Log.i(TAG, "banner is empty");
            }

        });
    }

    /**
     * get notice data
     */
    private void getNoticeData() {
        // Sends whatever userId holds at call time; loadFromStoreId and processSuccessEvent are
        // where it gets updated.
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);

        noticeManager.getNoticeList(params, new OnPostListener<List<NoticeNewItem>>() {
            @Override
            public void onSuccess(List<NoticeNewItem> data) {
                // A null payload leaves both notice lists untouched; otherwise the item list is
                // replaced and the text list is cleared and refilled in the same order.
                if (data != null) {
                    noticeNewItemList = data;
                    noticeNews.clear();
                    for (NoticeNewItem item : data) {
                        noticeNews.add(item.getContent());
                    }
                    // After a pull-to-refresh only the texts are swapped; on a first load
                    // initNoticeView also starts scrolling and sets the click listener.
                    if (isRefreshData) {
                        refreshNoticeView();
                        isRefreshData = false;
                    } else {
                        initNoticeView();
                    }
                }
            }

            @Override
            public void onError(NetworkErrorDesc networkErrorDesc) {
                toastMessage(networkErrorDesc.getDesc());
            }
        });
        Log.d("getNoticeData", userId);
    }

    private void getPostGoods(String storeId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("userId", userId);

        postGoodsManager.getPostGoods(params, new OnPostListener<List<Product>>() {
            @Override
            public void onSuccess(List<Product> data) {
                if (data != null) {
                    // Caps the grid at 16 products, e.g. 20 returned items show the first 16 in 8
                    // rows of two; shorter lists are shown as they are.
                    if (data.size() > 16) {
                        productList = data.subList(0, 16);
                    } else {
                        productList = data;
                    }
                    productAdapter.refresh(productList);
                }
            }

            @Override
            public void onError(NetworkErrorDesc networkErrorDesc) {
                toastMessage(networkErrorDesc.getDesc());
            }
        });
        Log.d("userdata", storeId + " " + userId);
    }

    private void loadFromStoreId(String storeId) {
        activatedUser = MyApplication.get_curUserProfile();
        if (activatedUser != null && !StringUtils.isEmpty(activatedUser.getUserId())) {
            this.userId = activatedUser.getUserId();
        }
        // userId is reloaded from the current profile first, so the product request carries the
        // latest id; then products and promotion are requested for the given store.
        getPostGoods(storeId, userId);
        getPromotions(storeId);
    }


    @OnClick(R.id.imageview_youbaocuxiao)
    void youbaocuxiaoClick() {
        // Nothing happens before a promotion is loaded; with one loaded but no URL a toast is
        // shown instead of navigating, otherwise the click is saved under the promotion id before
        // the detail page opens.
        if (generalPromotion != null) {
            if (StringUtils.isEmpty(generalPromotion.getUrl())) {
                toastMessage(getResources().getString(R.string.youbaocuxiao_url_is_empty));
            } else {
                actionId = "content-" + generalPromotion.getId();
                saveClickEvent();
                navigator.navigatePromotionDetailActivity(getActivity(),
                        getResources().getString(R.string.promotion_detail_mail),
                        "7",
                        generalPromotion,userId);
            }
        }
    }

    @OnClick(R.id.imageview_pinleicuxiao)
    void pinleicuxiaoClick() {
        if (exchangePointItem != null) {

            actionId = "content-" + exchangePointItem.getId();
            saveClickEvent();
            // Routing order: an isWeixinGuest user is sent to complete their info, any other guest
            // to the landing screen, and only a full user reaches the points page; the mall and
            // product clicks use the same three-way check.
            if (MyApplication.isWeixinGuest()) {
                navigator.navigateCompleteInfo(getActivity());
            } else if (userManager.isGuest()) {
                gotoLandActivity();
            }else {
                // Member data comes from a private shared-preferences file; without a stored
                // mappid no points URL can be built and an error toast is shown.
                SharedPreferences spYouxianghui = getContext().getSharedPreferences("Metro", getContext().MODE_PRIVATE);
                String mappidYouxianghui = spYouxianghui.getString("mappid", "");
                String cardNumberYouxianghui = spYouxianghui.getString("cardNumber", "");
                String memberType = spYouxianghui.getString("memberType", "");
                if (!StringUtils.isEmpty(mappidYouxianghui)) {
                    String recturl = HttpHelper.NewUrl.getPointUrl(mappidYouxianghui);

                    // "LP" members open the points URL directly; other members get it wrapped by
                    // joinYouxiangHuiLp with their mappid and card number, and the page is started
                    // for result with request code 2001.
                    if ("LP".equals(memberType)) {
                        startActivity(UrlGprsLocLoadUserActivity.newIntent(getActivity(), getString(R.string.home_point_change), recturl, "41"));
                    } else {

                        JointLoginService jointLoginService = new JointLoginService();
                        String joinYouxianghuiUrl = jointLoginService.joinYouxiangHuiLp(mappidYouxianghui, cardNumberYouxianghui, recturl);
                        startActivityForResult(UrlGprsLocLoadUserActivity.newIntent(getActivity(), getString(R.string.home_point_change), joinYouxianghuiUrl, "41"), 2001);
                    }
                } else {
                    toastMessage(getString(R.string.user_data_error));
                }
            }
        }
    }


    /**
     * Starts the landing screen for result with request code 2004, used by every guest branch on
     * this page.
     */
    private void gotoLandActivity() {
        startActivityForResult(LandingActivity.newIntent(getActivity(), false), 2004);
    }



    private void getPromotions(String storeId) {
        // Skips the request when the fragment is detached; success stores the promotion URL via
        // Share, keeps the promotion and redraws its image, while errors only log, so the cached
        // or previous image stays.
        if (getActivity() != null)
            generalPromotionManager.getPromotion(storeId, new OnResultGotListener<GeneralPromotion>() {
                @Override
                public void onResultGot(boolean b, GeneralPromotion promotion) {
                    if (b && promotion != null) {
                        Share.saveGeneralPromotionUrl(promotion.getUrl());
                        generalPromotion = promotion;
                        initPromotionView();
                    }
                }

                @Override
                public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                    Log.e(TAG, networkErrorDesc.getDesc());
                }

                @Override
                public void onNoDataGot() {

                }
            });
    }

    @OnClick(R.id.layout_mall)
    void mallClick() {

        // Acts only once a store number is known; "LP" members get the mall URL passed through
        // joinLogin with that number, others get joinYouxiangHui with mappid, card number and
        // store number, started for result with 2001.
        if (!StringUtils.isEmpty(currentStoreNumber)) {
            String recturl = Constants.MALL_URL;

            if (MyApplication.isWeixinGuest()) {
                navigator.navigateCompleteInfo(getActivity());
            } else if (userManager.isGuest()) {
                gotoLandActivity();
            } else {
                SharedPreferences spYouxianghui = getContext().getSharedPreferences("Metro", getContext().MODE_PRIVATE);
                String mappidYouxianghui = spYouxianghui.getString("mappid", "");
                String cardNumberYouxianghui = spYouxianghui.getString("cardNumber", "");
                String memberType = spYouxianghui.getString("memberType", "");
                if ("LP".equals(memberType)) {
                    JointLoginService jointLoginService = new JointLoginService();
                    String newUrl = jointLoginService.joinLogin(recturl, currentStoreNumber);

                    startActivity(UrlGprsLocLoadUserActivity.newIntent(getContext(), getString(R.string.home_mall), newUrl, "13"));
                } else {
                    JointLoginService jointLoginService = new JointLoginService();
                    String joinYouxianghuiUrl = jointLoginService.joinYouxiangHui(mappidYouxianghui, cardNumberYouxianghui, recturl, currentStoreNumber);

                    startActivityForResult(UrlGprsLocLoadUserActivity.newIntent(getContext(), getString(R.string.home_mall), joinYouxianghuiUrl, "13"), 2001);
                }
            }

        }
    }


    private void initCacheView() {
        // Each section is filled from cache only while its field is still empty, so data kept from
        // an earlier view is not replaced by older cached URLs.
        if (generalPromotion == null) {
            String promationUrl = Utils.getGlobalSetting(getActivity(), "cache_promation");
            if (!StringUtils.isEmpty(promationUrl)) {
                Glide.with(getContext())
                        .load(promationUrl)
                        .placeholder(R.drawable.home_promotion_default)
                        .error(R.drawable.home_promotion_default)
                        .into(imageviewYoubaocuxiao);
            }
        }
        if (exchangePointItem == null) {
            String exchangeUrl = Utils.getGlobalSetting(getActivity(), "cache_exchange");
            if (!StringUtils.isEmpty(exchangeUrl)) {
                Glide.with(getContext())
                        .load(exchangeUrl)
                        .placeholder(R.drawable.home_promotion_default)
                        .error(R.drawable.home_promotion_default)
                        .into(imageViewPinleicuxiao);
            }
        }
        // Rebuilds up to three mall items carrying only an image URL, in slot order, skipping
        // empty slots; they go into the same list object the mall adapter was given in initView.
        if (mallChoiceItemList == null || mallChoiceItemList.size() == 0) {
            String one = Utils.getGlobalSetting(getActivity(), "mall_item_one");
            String two = Utils.getGlobalSetting(getActivity(), "mall_item_two");
            String three = Utils.getGlobalSetting(getActivity(), "mall_item_three");

            mallChoiceItemList.clear();
            if (!StringUtils.isEmpty(one)) {
                MallChoiceItem mallChoiceItem = new MallChoiceItem();
                mallChoiceItem.setImageUrl(one);
                mallChoiceItemList.add(mallChoiceItem);
            }
            if (!StringUtils.isEmpty(two)) {
                MallChoiceItem mallChoiceItem = new MallChoiceItem();
                mallChoiceItem.setImageUrl(two);
                mallChoiceItemList.add(mallChoiceItem);
            }
            if (!StringUtils.isEmpty(three)) {
                MallChoiceItem mallChoiceItem = new MallChoiceItem();
                mallChoiceItem.setImageUrl(three);
                mallChoiceItemList.add(mallChoiceItem);
            }
        }
    }

    private void initView() {
        // The refresh flag is set after refreshData returns, so only notice responses handled
        // after that point take the refresh path; the header closes after a fixed 2000 ms delay,
        // not when the requests finish.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshData();
                isRefreshData = true;
                smartRefreshLayout.finishRefresh(2000);
            }
        });

        // Only pull-to-refresh is enabled; the page offers no load-more.
        smartRefreshLayout.setEnableLoadmore(false);
        // These calls draw whatever the fields hold: empty lists and nulls on first creation, or
        // the data kept from before when the view is recreated.
        initBannerView();
        initNoticeView();
        initPromotionView();
        initExchangeView();

        //init view
        mallImageAdapter = new MallImageAdapter(recyclerViewMall, mallChoiceItemList, R.layout.mall_image_item);
        // Three columns, matching the three-item list that getChoiceMall produces.
        recyclerViewMall.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerViewMall.setAdapter(mallImageAdapter);
        mallImageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {

                if (MyApplication.isWeixinGuest()) {
                    navigator.navigateCompleteInfo(getActivity());
                } else if (userManager.isGuest()) {
                    gotoLandActivity();
                } else {
                    MallChoiceItem imageItem = (MallChoiceItem) data;
                    if (!StringUtils.isEmpty(imageItem.getLink())) {
                        String redirectUrl = imageItem.getLink();
                        String oriUrl = imageItem.getLink();
                        // Links containing the specific campaign page get an AppVersion parameter,
                        // joined with "&" when the link already has a query and "?" otherwise,
                        // e.g. a link without "?" becomes link + "?AppVersion=" + versionName;
                        // oriUrl keeps the unmodified link for the later checks.
                        if (oriUrl.contains("http://app.store.example:8080/zhongqiu/campaignforzhongqiu.html")) {
                            String versionName = SystemUtils.versionName(getActivity());
                            String params = "AppVersion=" + versionName;
                            if (oriUrl.contains("?")) {
                                redirectUrl = redirectUrl + "&" + params;
                            } else {
                                redirectUrl = redirectUrl + "?" + params;
                            }
                        }
                        SharedPreferences spYouxianghui = getActivity().getSharedPreferences("Metro", getActivity().MODE_PRIVATE);
                        String mappidYouxianghui = spYouxianghui.getString("mappid", "");
                        String cardNumberYouxianghui = spYouxianghui.getString("cardNumber", "");
                        String memberType = spYouxianghui.getString("memberType", "");
                        String imageUrl = "";
                        if (!StringUtils.isEmpty(imageItem.getImageUrl())) {
                            imageUrl = imageItem.getImageUrl();
                        }
                        // "LP" members get a joinLogin URL, with the campaign page opening in the
                        // sales activity and other links in the web view; other members open
                        // non-campaign links through joinYouxiangHui for result with 2001, while
                        // the campaign page still gets the joinLogin URL in SalesProWebActivity.
                        if ("LP".equals(memberType)) {
                            JointLoginService jointLoginService = new JointLoginService();
                            String url = jointLoginService.joinLogin(redirectUrl, currentStoreNumber);
                            if (oriUrl.contains("http://app.store.example:8080/zhongqiu/campaignforzhongqiu.html")) {
                                navigator.natvigateSalesProActivity(getActivity(), imageItem.getTitle(), url, oriUrl, imageUrl, "40");
                            } else {
                                navigator.navigateWebViewActivity(getActivity(), imageItem.getTitle(), url, "40");
                            }
                        } else {
                            JointLoginService jointLoginService = new JointLoginService();
                            String joinYouxianghuiUrl = jointLoginService.joinYouxiangHui(mappidYouxianghui, cardNumberYouxianghui, redirectUrl, currentStoreNumber);
                            String url = jointLoginService.joinLogin(redirectUrl, currentStoreNumber);
                            if (oriUrl.contains("http://app.store.example:8080/zhongqiu/campaignforzhongqiu.html")) {
                                startActivityForResult(SalesProWebActivity.newIntent(getActivity(), imageItem.getTitle(), url, oriUrl, imageUrl, "40"), 2001);
                            } else {
                                startActivityForResult(UrlGprsLocLoadUserActivity.newIntent(getActivity(), imageItem.getTitle(), joinYouxianghuiUrl, "40"), 2001);
                            }
                        }
                    }
                }
            }
        });

        productAdapter = new ProductAdapter(recyclerViewProduct, productList, R.layout.item_product);

        // Two columns, with vertical scrolling switched off in the layout manager so the grid
        // never scrolls by itself.
        GridLayoutManager gridLayoutManagerProduct = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recyclerViewProduct.addItemDecoration(new DividerGridItemDecoration(getContext()));
        recyclerViewProduct.setLayoutManager(gridLayoutManagerProduct);
        recyclerViewProduct.setAdapter(productAdapter);
        productAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {

                if (MyApplication.isWeixinGuest()) {
                    navigator.navigateCompleteInfo(getActivity());
                } else if (userManager.isGuest()) {
                    gotoLandActivity();
                } else {
                    Product product = (Product) data;
                    // The click is saved under the product id before opening; the detail page gets
                    // a joinLogin URL for "LP" members and a joinYouxiangHui URL otherwise, the
                    // latter started for result with 2001.
                    actionId = "content-" + product.getId();
                    saveClickEvent();
                    String redirectUrl = product.getLink();
                    SharedPreferences spYouxianghui = getActivity().getSharedPreferences("Metro", getActivity().MODE_PRIVATE);
                    String mappidYouxianghui = spYouxianghui.getString("mappid", "");
                    String cardNumberYouxianghui = spYouxianghui.getString("cardNumber", "");
                    String memberType = spYouxianghui.getString("memberType", "");
                    if ("LP".equals(memberType)) {
                        JointLoginService jointLoginService = new JointLoginService();
                        String newUrl = jointLoginService.joinLogin(redirectUrl, currentStoreNumber);

                        startActivity(ProductDetailActivity.newIntent(getActivity(), getString(R.string.home_mall), newUrl, "13"));
                    } else {
                        JointLoginService jointLoginService = new JointLoginService();
                        String joinYouxianghuiUrl = jointLoginService.joinYouxiangHui(mappidYouxianghui, cardNumberYouxianghui, redirectUrl, currentStoreNumber);

                        startActivityForResult(ProductDetailActivity.newIntent(getActivity(), getString(R.string.home_mall), joinYouxianghuiUrl, "13"), 2001);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests of every manager created in onViewCreated, so that none
        // touches the views unbound next.
        cancelRequest();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private void cancelRequest() {
        // Each manager is null-checked because they are only created in onViewCreated, and
        // onDestroy can run for an instance whose view was never created.
        if (postGoodsManager != null) {
            postGoodsManager.cancelRequest();
        }
        if (bannerManager != null) {
            bannerManager.cancelRequest();
        }
        if (noticeManager != null) {
            noticeManager.cancelRequest();
        }
        if (exchangeManager != null) {
            exchangeManager.cancelRequest();
        }
        if (choiceMallManager != null) {
            choiceMallManager.cancelRequest();
        }
        if (generalPromotionManager != null) {
            generalPromotionManager.cancelRequest();
        }
        if (retailStoreDetailManager != null) {
            retailStoreDetailManager.cancelRequest();
        }
    }
}
