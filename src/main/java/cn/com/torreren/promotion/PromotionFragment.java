/*
 * Builds the promotions home screen: it shows the user's profile header and entry tiles for
 * coupons, points, the general promotion, the category promotion and the recommended (CTG)
 * promotion. onCreate prepares a fallback guest profile, a Handler and the store manager.
 * onViewCreated wires the click targets, runs init and asks RetailStoreSummaryManager for the
 * selected store id, which drives refreshGeneral and refreshCategory. Those callbacks reveal the
 * tiles and store the addresses that onClick later passes to PromotionDetailFragment. Each click
 * records nextPage before navigating, and onDestroyView reports that value as the exit
 * destination.
 */
package cn.com.torreren.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.bean.GeneralPromotion;
import cn.com.torreren.branchstore.CurrentStoreManager;
import cn.com.torreren.branchstore.RetailStoreSummaryManager;
import cn.com.torreren.main.StatisticsAbsMetroFragment;
import cn.com.torreren.model.Promotion;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.profile.MyCouponsFragment;
import cn.com.torreren.util.GeneralStatistics;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.ToastUtil;
import cn.com.torreren.util.view.MyCouponsUtils;
import cn.com.torreren.youxianghui.MemberCenterFragment;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.sdk.core.SDKCallback;
import co.rentenor.sdk.core.SDKCallback2;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 首页-促銷
 */
public class PromotionFragment extends StatisticsAbsMetroFragment implements View.OnClickListener {
    private SimpleDraweeView roundImageView;
    private SimpleDraweeView ibCoupun;
    private SimpleDraweeView ibGeneralPromtion;
    private SimpleDraweeView ibCategoryPromotion;
    private SimpleDraweeView ibCTGPromotion;
    private View haibaoView;
    private View pinleiView;
    private View tuijianView;
    private View youhuiquanView;
    /**
     * Address the category tile opens; set by refreshCategory from the first promotion's
     * description and read by onClick.
     */
    private String categoryUrl;
    private String ctgUrl;
    /**
     * Defaults to true and is overwritten from the "is_goto_main" argument in init; it also gates
     * the scan menu in onResume and onPause.
     */
    private boolean isMain = true;
    /**
     * Taken from the "enter_page" argument; used by onDestroyView only when no click has chosen a
     * destination.
     */
    private String enterPage;
    private CurrentStoreManager currentStoreManager;
    /**
     * Created in onCreate on the main thread, so runnables posted by refreshCategory's callback
     * run there and may touch views.
     */
    private Handler handler;

    private GeneralStatistics statistics;

    /**
     * Sets no arguments, so init leaves isMain at true and enterPage at null for fragments made
     * here.
     */
    public static PromotionFragment newInstance() {
        PromotionFragment fragment = new PromotionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statistics = GeneralStatistics.getIntance(getActivity().getApplicationContext());
        // A guest placeholder with the guest nickname and score 0 is substituted, so init can read
        // the nickname and avatar address without a null check.
        if (activatedUser == null) {
            activatedUser = new UserProfile();
            activatedUser.setNickName(mContext.getResources().getString(R.string.profile_guest_name));
            activatedUser.setScore(0);
        }
        // The no-argument Handler binds to the looper of the calling thread, which is the UI
        // thread during onCreate.
        handler = new Handler();
        currentStoreManager = CurrentStoreManager.getInstance(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.frag_promotion, container, false);
        fragmentView.findViewById(R.id.ll_promotion_point).setVisibility(View.VISIBLE);
        // Cleared at every view creation so onDestroyView can tell whether a click in this view
        // picked the next page.
        nextPage = null;
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        haibaoView = view.findViewById(R.id.rl_promotion_haibao);
        haibaoView.setOnClickListener(this);
        pinleiView = view.findViewById(R.id.rl_promotion_pinlei);
        pinleiView.setOnClickListener(this);
        tuijianView = view.findViewById(R.id.rl_promotion_tuijian);
        tuijianView.setOnClickListener(this);
        /* 优惠卷 */
        youhuiquanView = view.findViewById(R.id.rl_youhuiquan);
        youhuiquanView.setOnClickListener(this);
        // Must run after youhuiquanView and tuijianView are found, because init's guest branch
        // hides both.
        init(view);
        // All promotion entries start hidden. refreshGeneral and refreshCategory make theirs
        // visible again once its data arrives.
        haibaoView.setVisibility(View.GONE);
        pinleiView.setVisibility(View.GONE);
        tuijianView.setVisibility(View.GONE);
        RetailStoreSummaryManager retailStoreSummaryManager = RetailStoreSummaryManager.getRetailStoreSummaryManager(getActivity());
        // The store id is fetched asynchronously and both refreshes start from the same id. The
        // error path delegates to onNoDataGot, which does nothing, so the tiles hidden above stay
        // hidden.
        retailStoreSummaryManager.getSelectedStoreIdAlways(userManager.getActivateCardNumber(), new OnResultGotListener<String>() {
            @Override
            public void onResultGot(boolean needRefresh, String selectedStoreId) {
                refreshGeneral(selectedStoreId);
                refreshCategory(selectedStoreId);
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                onNoDataGot();
            }

            @Override
            public void onNoDataGot() {

            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.newest_promotion);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scan menu is shown only for the main-screen instance; onPause hides it under the
        // same condition so the two calls stay paired.
        if (isMain) {
            contentActivity.showMenuScan();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isMain) {
            contentActivity.hideMenuScan();
        }
    }

    private void init(View view) {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // A missing key keeps the default of true.
            isMain = bundle.getBoolean("is_goto_main", true);
            enterPage = bundle.getString("enter_page");
        }
        if (isMain) {
            contentActivity.backMain();
        }

        /* 用户头像 */
        roundImageView = (SimpleDraweeView) view.findViewById(R.id.riv_avatar);
        // Fresco's aspect ratio is width divided by height, so the avatar is square and each
        // promotion tile is 0.73 times as wide as it is tall.
        roundImageView.setAspectRatio(1);
        ibCoupun = (SimpleDraweeView) view.findViewById(R.id.ib_promotion_coupon);
        ibCoupun.setAspectRatio(0.73f);
        ibCoupun.setOnClickListener(this);
        ibCoupun.setImageURI(Uri.parse("res:///2130837870"));
        ibGeneralPromtion = (SimpleDraweeView) view.findViewById(R.id.ib_promotion_general);
        ibGeneralPromtion.setOnClickListener(this);
        ibGeneralPromtion.setAspectRatio(0.73f);
        ibCategoryPromotion = (SimpleDraweeView) view.findViewById(R.id.ib_promotion_category);
        ibCategoryPromotion.setOnClickListener(this);
        ibCategoryPromotion.setAspectRatio(0.73f);
        ibCTGPromotion = (SimpleDraweeView) view.findViewById(R.id.ib_promotion_ctg);
        ibCTGPromotion.setOnClickListener(this);
        ibCTGPromotion.setAspectRatio(0.73f);
        // A guest sees the guest name, and the coupon row and recommended tile are hidden. A
        // member gets click listeners on the coupon and point rows instead.
        if (isGuest) {
            ((TextView) view.findViewById(R.id.tv_profile_name)).setText(R.string.profile_guest_name);
            youhuiquanView.setVisibility(View.GONE);
            tuijianView.setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tv_profile_name)).setText(activatedUser.getNickName());

            /* 我的卓越里的优惠券与积分 */
            view.findViewById(R.id.ll_promotion_coupon).setOnClickListener(this);
            view.findViewById(R.id.ll_promotion_point).setOnClickListener(this);
            // The score text is replaced only when card info exists and the score is not the
            // string "0"; otherwise the layout's own text remains.
            if (Share.cardInfo != null && !"0".equals(Share.cardInfo.getScore())) {
                ((TextView) view.findViewById(R.id.tv_profile_score)).setText(Share.cardInfo.getScore());
            }
        }
        TextView view1 = (TextView) view.findViewById(R.id.tv_profile_coupons);
        // the guest profile above (and a member without a picture) has no avatar address
    Uri uri = Uri.parse(StringUtils.defaultString(activatedUser.getAvatarUrl()));
        roundImageView.setImageURI(uri);
    }

    @Override
    public void onClick(View v) {
        // Several view ids share each branch, so the tile image and its surrounding row open the
        // same destination.
        switch (v.getId()) {
            case R.id.ll_promotion_point:
                SharedPreferences sp = mContext.getSharedPreferences("Metro", Context
                        .MODE_PRIVATE);
                sp.getString(activatedUser
                        .getCardNumber(), "");
                // Opens the member center in its points mode.
                MemberCenterFragment memberCenterFragment = MemberCenterFragment.newPointsInstance(mContext);
                contentActivity.toNext(memberCenterFragment);
                break;
            case R.id.rl_youhuiquan:
            case R.id.ll_promotion_coupon:
            case R.id.ib_promotion_coupon:
                // Navigation happens only when MyCouponsUtils reports coupons; otherwise a warning
                // toast is shown and nextPage is left unchanged.
                if(MyCouponsUtils.isHasCoupons()){
                nextPage = "1D5C2161-D689-4A0B-8F1A-B94FE916D0E5";// 我的优惠卷列表
                Fragment couponsFragment = MyCouponsFragment.newInstance();
                contentActivity.toNext(couponsFragment);
                    // The statistics event is sent after navigation, once the current store's UUID
                    // arrives. The callback's object is cast to String.
                    currentStoreManager.getCurrentStoreUUId(new SDKCallback() {
                        @Override
                        public void requestInvoke(boolean b, Object o) {
                            statistics.clickMyCoupons((String)o);
                        }

                        @Override
                        public void invoke(Object o) {

                        }
                    });
                } else{
                    ToastUtil.showWaringToast("暂无优惠券");
                }
                break;
            case R.id.rl_promotion_haibao:
            case R.id.ib_promotion_general:
                //普通促销
                nextPage = "51DD8CF2-9144-4D30-9EF1-FC421C45E8B5";
                PromotionDetailFragment promotionDetailfragFragment = new PromotionDetailFragment();
                Bundle bunlde = new Bundle();
                bunlde.putInt("promotion_detail_title", R.string.promotion_detail_mail);
                // This is the address refreshGeneral saved through Share.saveGeneralPromotionUrl,
                // so it reflects the last successful load rather than a field of this fragment.
                bunlde.putString("promotion_detail", Share.queryGeneralPromotionUrl());
                bunlde.putString("enter_name", "226C8FC3-E6BE-4DD9-B80B-0F7EF66F9248");
                bunlde.putString("enter_page", "7");
                bunlde.putString("user_id", userId);
                promotionDetailfragFragment.setArguments(bunlde);
                contentActivity.toNext(promotionDetailfragFragment);
                currentStoreManager.getCurrentStoreUUId(new SDKCallback() {
                    @Override
                    public void requestInvoke(boolean b, Object o) {
                        statistics.clickFoodNonfood((String)o);
                    }

                    @Override
                    public void invoke(Object o) {

                    }
                });
                break;
            case R.id.rl_promotion_pinlei:
            case R.id.ib_promotion_category:
                //分类促销
                nextPage = "DC195619-50FA-4AC3-8FE6-31D320D642EA";
                promotionDetailfragFragment = new PromotionDetailFragment();
                bunlde = new Bundle();
                bunlde.putInt("promotion_detail_title", R.string.promotion_detail_category);
                // categoryUrl can be null if refreshCategory has not delivered data yet or error
                // 3005 cleared it. Unlike the general and CTG branches, no enter_name is put here.
                bunlde.putString("promotion_detail", categoryUrl);
                bunlde.putString("enter_page", "8");
                bunlde.putString("user_id", userId);
                promotionDetailfragFragment.setArguments(bunlde);
                contentActivity.toNext(promotionDetailfragFragment);
                currentStoreManager.getCurrentStoreUUId(new SDKCallback() {
                    @Override
                    public void requestInvoke(boolean b, Object o) {
                        statistics.clickHotOffers((String)o);
                    }

                    @Override
                    public void invoke(Object o) {

                    }
                });
                break;
            case R.id.rl_promotion_tuijian:
            case R.id.ib_promotion_ctg:
                //CTG Promotion
                nextPage = "39A0F95F-C088-47D8-A8C7-CF5B432E780A";// 推荐促销
                promotionDetailfragFragment = new PromotionDetailFragment();
                bunlde = new Bundle();
                bunlde.putInt("promotion_detail_title", R.string.ctg_promotions);
                bunlde.putString("promotion_detail", ctgUrl);
                bunlde.putString("enter_name", "226C8FC3-E6BE-4DD9-B80B-0F7EF66F9248");
                // The enter_page value here is the same identifier that is assigned to nextPage
                // above.
                bunlde.putString("enter_page", "39A0F95F-C088-47D8-A8C7-CF5B432E780A");
                bunlde.putString("user_id", userId);
                promotionDetailfragFragment.setArguments(bunlde);
                contentActivity.toNext(promotionDetailfragFragment);
                currentStoreManager.getCurrentStoreUUId(new SDKCallback() {
                    @Override
                    public void requestInvoke(boolean b, Object o) {
                        statistics.clickSpecialOffers((String)o);
                    }

                    @Override
                    public void invoke(Object o) {

                    }
                });
                break;
            default:
                break;
        }
    }

    //刷新普通促销: the store's first promotion; its address is what the entry opens
    private void refreshGeneral(String selectedStoreId) {
        // The tile is revealed only when the result is found, non-null and carries a non-empty
        // address. The address is saved for onClick, and the cover is chosen by language: "zh-CN"
        // gets getCoverPngNewURL and any other value, for example "en-US", gets
        // getCoverPngEnNewURL.
        new GeneralPromotionManager(mContext).getPromotion(selectedStoreId, new OnResultGotListener<GeneralPromotion>() {
            @Override
            public void onResultGot(boolean found, GeneralPromotion promotion) {
                if (found && promotion != null && !StringUtils.isEmpty(promotion.getUrl())) {
                    Share.saveGeneralPromotionUrl(promotion.getUrl());
                    haibaoView.setVisibility(View.VISIBLE);
                    ibGeneralPromtion.setImageURI(Uri.parse("zh-CN".equals(LanguageUtil.currentLanguage)
                            ? promotion.getCoverPngNewURL() : promotion.getCoverPngEnNewURL()));
                }
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                // the entry stays hidden, as the category one does
            }

            @Override
            public void onNoDataGot() {
            }
        });
    }

    //刷新分类促销
    private void refreshCategory(String selectedStoreId) {
        CategoryPromotionManager categoryPromotionManager = new CategoryPromotionManager(contentActivity, selectedStoreId);
        // onInvoke posts its work through the handler so the view changes run on the UI thread.
        categoryPromotionManager.getData(new SDKCallback2<List<Promotion>>() {
            @Override
            public void onInvoke(final List<Promotion> promotions) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty list changes nothing, so the tile keeps its current
                        // visibility and categoryUrl keeps its old value. Only the first promotion
                        // is used, and its description field holds the address the tile opens.
                        if (promotions != null && promotions.size() > 0) {
                            Promotion promotion = promotions.get(0);
                            categoryUrl = promotion.getDescription();
                            // An empty address hides the tile even if an earlier load had shown
                            // it.
                            if (StringUtils.isEmpty(categoryUrl)) {
                                pinleiView.setVisibility(View.GONE);
                            } else {
                                pinleiView.setVisibility(View.VISIBLE);
                                String imageUrl = "";
                                // "zh-CN" selects the Chinese cover path; every other language
                                // falls to the English path.
                                switch (LanguageUtil.currentLanguage) {
                                    case "zh-CN":
                                        imageUrl = promotion.getCoverFilePath();
                                        break;
                                    default:
                                        imageUrl = promotion.getCoverFilePathEn();
                                        break;
                                }
                                Uri uri = Uri.parse(imageUrl);
                                ibCategoryPromotion.setImageURI(uri);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(DirectHttpConnection.ErrorDesc error) {
                // Error codes below -100 hide the tile only when no address is known yet. For
                // example, error -101 after a successful load leaves the tile visible and still
                // clickable.
                if (error.getError() < -100 && StringUtils.isEmpty(categoryUrl)) {
                    pinleiView.setVisibility(View.GONE);
                }
                //当获取不到图片地址的时候，隐藏促销图片
                if (error.getError() == 3005) {
                    // Code 3005 always hides the tile and drops the address, so a later click
                    // would pass null as the detail address.
                    pinleiView.setVisibility(View.GONE);
                    categoryUrl = null;
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The destination falls back in order: the page chosen by a click, then the enter_page
        // argument, then Share.getCurrentPage(). For example, backing out without a click when
        // enter_page was "8" reports "8".
        if (nextPage == null) {
            nextPage = enterPage;
        }
        if (nextPage == null) {
            nextPage = Share.getCurrentPage ();
        }
        // The exit is recorded with the current wall-clock time, this screen's statisticsId and
        // userId.
        statisticsManager.saveExit(statisticsId, System.currentTimeMillis(), nextPage, userId);
    }
}
