/*
 * Drives the app's side navigation drawer: it shows the current user's name, avatar and
 * unread-message badge, and swaps the fragment in the host activity's content_frame when a menu
 * row is tapped. onCreateView gathers shared singletons and the current profile. onViewCreated
 * then binds the rows in initView, highlights one row from a stored type code, and fills the
 * profile area. onClick empties the back stack, replaces the content fragment, reports a
 * statistics event with the current store id, persists the chosen type as a global setting, and
 * asks the host ContentActivity to close the drawer.
 */
package cn.com.torreren;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.branchstore.CurrentStoreManager;
import cn.com.torreren.branchstore.RetailStoreFragment;
import cn.com.torreren.category.CategoryFragment;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.news.NewsFragment;
import cn.com.torreren.profile.MyCouponsFragment;
import cn.com.torreren.profile.ProfileFragment;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.promotion.PromotionFragment;
import cn.com.torreren.starfarm.StarFarmDecodeFragment;
import cn.com.torreren.util.CameralUtil;
import cn.com.torreren.util.GeneralStatistics;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.ToastUtil;
import cn.com.torreren.util.statistics.Statistics;
import cn.com.torreren.util.view.MyCouponsUtils;
import cn.com.torreren.youxianghui.MemberCenterFragment;

import co.rentenor.base.utils.Utils;
import co.rentenor.sdk.core.SDKCallback;

import com.facebook.drawee.view.SimpleDraweeView;

import org.zero.zxing.zxing.view.DecodeFragment;

/**
 * Acts as its own click listener, so every row, the root view and the guest avatar route through
 * onClick, which dispatches on view id.
 */
public class LeftDrawerFragment extends Fragment implements View.OnClickListener, Statistics.PageId {

    private View homePageView;

    private View newestPromotionView;

    private View myAccountView;

    private View handpickGoodView;

    private View messagesView;

    private View traceableView;

    private SimpleDraweeView roundImageView;// 个人头像

    private ImageView homePageImageView;

    private ImageView newestPromotionImageView;

    private ImageView myAccountImageView;

    private ImageView handpickGoodImageView;

    private ImageView messagesImageView;

    private ImageView traceableImageView;

    private TextView homePageTextView;

    private TextView newestPromotionTextView;

    private TextView myAccountTextView;

    private TextView handpickGoodTextView;

    private TextView messagesTextView;

    private TextView traceableTextView;

    /**
     * Unread-message badge on the messages row; only setMessageNumberIndicator changes its text
     * and visibility.
     */
    private TextView msgNumTextView;

    /**
     * Coupon count label; the only write to it in this class is setCount, which puts "0" in it.
     */
    private TextView couponTextView;

    /**
     * Host activity's support fragment manager; onClick replaces content_frame through it and
     * popBackStacks empties its back stack.
     */
    private FragmentManager fragmentManager;

    private Activity activity;

    protected ContentActivity contentActivity;

    protected CurrentStoreManager currentStoreManager;

    private TextView tv_name;

    /**
     * Profile of the signed-in user, taken from MyApplication; initProfile replaces null with a
     * local guest profile, so later guest and push checks have an object to read.
     */
    private UserProfile activatedUser;

    private LinearLayout fragPoint;

    /**
     * Last chosen main content type, using the same codes as onViewCreated: 0 CategoryFragment, 1
     * RetailStoreFragment, 2 ProfileFragment, 3 PromotionFragment, 4 NewsFragment, 5 the decode
     * scanner. The coupon and point rows leave it unchanged.
     */
    public int mainFragmentType;
    
    /**
     * Key for onSaveInstanceState; onViewCreated restores the type from the "fragment_type" global
     * setting rather than from this key.
     */
    private static final String MAIN_FRAGMENT_TYPE = "main_fragment_type";

    private UserManager userManager;

    /**
     * 积分tv_integral
     */

    private TextView integralTextView;

    /**
     * Statistics reporter; onClick sends its click events once the current store id arrives.
     */
    private GeneralStatistics statistics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.frag_left_drawer, container, false);
        fragPoint = (LinearLayout) v.findViewById(R.id.ll_left_frag_point);
        // Makes the root clickable so taps on empty drawer space are consumed; onClick reaches its
        // default branch for them and returns.
        v.setOnClickListener(this);
        // The singletons and the profile are fetched here, before onViewCreated, because the badge
        // and guest checks there use userManager and activatedUser.
        currentStoreManager = CurrentStoreManager.getInstance(getActivity());
        activity = getActivity();
        statistics = GeneralStatistics.getIntance(activity.getApplicationContext());
        fragmentManager = getActivity().getSupportFragmentManager();
        userManager = UserManager.getInstance(getActivity());
        // May be null when no user is signed in; initProfile substitutes a guest profile later.
        activatedUser = MyApplication.get_curUserProfile();
          fragPoint.setVisibility(0);

        return v;
    }

    /**
     * initView must run first, because initSelected and setMessageNumberIndicator write to the
     * fields it binds.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Stays 0 when there are no arguments, so a fresh start with no bundle highlights the
        // handpick row.
        int fragmentType = 0;
        // On first creation the type and unread count come from the arguments. On re-creation the
        // type comes from the global setting that onClick last saved, and the badge is not set.
        if(null == savedInstanceState) {
        	Bundle bundle = getArguments();
        	if(null != bundle) {
        		fragmentType = bundle.getInt("fragment_type");
        		setMessageNumberIndicator(bundle.getInt("unread_message"));
        	}
        }else {
        	fragmentType = Utils.getGlobalSettingInt(getContext(), "fragment_type");
        }
        // Maps the type code to its row, e.g. 3 highlights ll_newest_promotion; unknown codes
        // leave every row unselected.
        switch (fragmentType) {
        case 0:
        	initSelected(R.id.ll_handpick_good);
        	break;
        case 1:
        	initSelected(R.id.ll_home_page);
        	break;
        case 2:
        	initSelected(R.id.ll_my_account);
        	break;
        case 3:
        	initSelected(R.id.ll_newest_promotion);
        	break;
        case 4:
        	initSelected(R.id.ll_messages);
        	break;
        case 5:
        	initSelected(R.id.ll_traceable_system);
        	break;
        default:
        	break;
        }
        // Fills the name, coupon and avatar views and sets the shared push flag from the profile.
        initProfile(view);
    }

    /**
     * 更改头像
     */
    public void refreshAvatar(String icon) {
        // icon must be the bare base64 body of a JPEG; it is prefixed into a data URI for the
        // drawee view, e.g. "abc" becomes "data:image/jpg;base64,abc".
        roundImageView.setImageURI(Uri.parse("data:image/jpg;base64," + icon));
    }

    /**
     * 刷新用户昵称和头像
     */
    public void setUserInfo() {
        // Rereads the profile because it may have changed since onCreateView. There is no guest
        // fallback here, so a null profile throws on getNickName, and tv_name must already be
        // bound by initProfile.
        activatedUser = MyApplication.get_curUserProfile();
        tv_name.setText(activatedUser.getNickName());
        // The avatar is only replaced when a URL exists, so an empty URL keeps the image already
        // shown.
        if (!TextUtils.isEmpty(activatedUser.getAvatarUrl())) {
            Uri url = Uri.parse(activatedUser.getAvatarUrl());
            roundImageView.setImageURI(url);
        }
    }

    /**
     * 设置用户优惠劵
     */
    public void setCount() {
        couponTextView.setText("0");

    }

    private void initProfile(View v) {

        // The guest fallback lives only in this field; it is not stored back into MyApplication.
        if (activatedUser == null) {

            activatedUser = new UserProfile();

            activatedUser.setNickName(getResources().getString(R.string.profile_guest_name));

            activatedUser.setScore(0);
        }

        // Share.pushEnable is shared static state that setMessageNumberIndicator checks, so the
        // badge stays hidden for users who disallow push.
        Share.pushEnable = activatedUser.getAllowPush();

        tv_name = (TextView) v.findViewById(R.id.tv_name);

        tv_name.setText(activatedUser.getNickName());

        couponTextView = (TextView) v.findViewById(R.id.tv_coupon);

        roundImageView = (SimpleDraweeView) v.findViewById(R.id.iv_avatar);

        roundImageView.setAspectRatio(1f);

        if (!TextUtils.isEmpty(activatedUser.getAvatarUrl())) {

            Uri url = Uri.parse(activatedUser.getAvatarUrl());

            roundImageView.setImageURI(url);
        }

        // Only guests get an avatar click listener, and onClick does nothing for iv_avatar, so the
        // tap is simply consumed.
        if (userManager.isGuest(activatedUser)) {

            roundImageView.setOnClickListener(this);

        } else if (Share.cardInfo != null && "0".equals(Share.cardInfo.getScore())) {
        }
    }

    private void initView(View view) {

        // Each row container gets this fragment as its listener; the image and text views are
        // bound only so initSelected can toggle their selected state.
        homePageView = view.findViewById(R.id.ll_home_page);

        homePageView.setOnClickListener(this);

        newestPromotionView = view.findViewById(R.id.ll_newest_promotion);

        newestPromotionView.setOnClickListener(this);

        myAccountView = view.findViewById(R.id.ll_my_account);

        myAccountView.setOnClickListener(this);

        handpickGoodView = view.findViewById(R.id.ll_handpick_good);

        handpickGoodView.setOnClickListener(this);

        messagesView = view.findViewById(R.id.ll_messages);

        messagesView.setOnClickListener(this);

        traceableView = view.findViewById(R.id.ll_traceable_system);

        traceableView.setOnClickListener(this);

        homePageImageView = (ImageView) view.findViewById(R.id.iv_home_page);

        newestPromotionImageView = (ImageView) view.findViewById(R.id.iv_newest_promotion);

        myAccountImageView = (ImageView) view.findViewById(R.id.iv_my_account);

        handpickGoodImageView = (ImageView) view.findViewById(R.id.iv_handpick_good);

        messagesImageView = (ImageView) view.findViewById(R.id.iv_messages);

        traceableImageView = (ImageView) view.findViewById(R.id.iv_traceable_system);

        homePageTextView = (TextView) view.findViewById(R.id.tv_home_page);

        newestPromotionTextView = (TextView) view.findViewById(R.id.tv_newest_promotion);

        myAccountTextView = (TextView) view.findViewById(R.id.tv_my_account);

        handpickGoodTextView = (TextView) view.findViewById(R.id.tv_handpick_good);

        messagesTextView = (TextView) view.findViewById(R.id.tv_messages);

        traceableTextView = (TextView) view.findViewById(R.id.tv_traceable_system);

        msgNumTextView = (TextView) view.findViewById(R.id.tv_indicator);

        // The coupon and point rows are bound by id only for clicks; initSelected has no case for
        // them.
        view.findViewById(R.id.ll_left_frag_coupon).setOnClickListener(this);

        view.findViewById(R.id.ll_left_frag_point).setOnClickListener(this);

        integralTextView = (TextView) view.findViewById(R.id.tv_integral);

    }

    /**
     * Lets the host highlight the messages row without navigating or touching the badge.
     */
    public void setMessageItem() {
        initSelected(R.id.ll_messages);
    }

    /**
     * Sets selected to true on the container, icon and label of the row with this id and to false
     * on the other five rows, so selector drawables show exactly one highlighted row. Ids without
     * a case, such as the coupon and point rows, leave the current highlight untouched.
     */
    private void initSelected(int id) {

        switch (id) {

        case R.id.ll_home_page:

            homePageView.setSelected(true);

            newestPromotionView.setSelected(false);

            myAccountView.setSelected(false);

            handpickGoodView.setSelected(false);

            messagesView.setSelected(false);

            traceableView.setSelected(false);

            homePageImageView.setSelected(true);

            newestPromotionImageView.setSelected(false);

            myAccountImageView.setSelected(false);

            handpickGoodImageView.setSelected(false);

            messagesImageView.setSelected(false);

            traceableImageView.setSelected(false);

            homePageTextView.setSelected(true);

            newestPromotionTextView.setSelected(false);

            myAccountTextView.setSelected(false);

            handpickGoodTextView.setSelected(false);

            messagesTextView.setSelected(false);

            traceableTextView.setSelected(false);

            break;

        case R.id.ll_newest_promotion:

            homePageView.setSelected(false);

            newestPromotionView.setSelected(true);

            myAccountView.setSelected(false);

            handpickGoodView.setSelected(false);

            messagesView.setSelected(false);

            traceableView.setSelected(false);

            homePageImageView.setSelected(false);

            newestPromotionImageView.setSelected(true);

            myAccountImageView.setSelected(false);

            handpickGoodImageView.setSelected(false);

            messagesImageView.setSelected(false);

            traceableImageView.setSelected(false);

            homePageTextView.setSelected(false);

            newestPromotionTextView.setSelected(true);

            myAccountTextView.setSelected(false);

            handpickGoodTextView.setSelected(false);

            messagesTextView.setSelected(false);

            traceableTextView.setSelected(false);

            break;

        case R.id.ll_my_account:

            homePageView.setSelected(false);

            newestPromotionView.setSelected(false);

            myAccountView.setSelected(true);

            handpickGoodView.setSelected(false);

            messagesView.setSelected(false);

            traceableView.setSelected(false);

            homePageImageView.setSelected(false);

            newestPromotionImageView.setSelected(false);

            myAccountImageView.setSelected(true);

            handpickGoodImageView.setSelected(false);

            messagesImageView.setSelected(false);

            traceableImageView.setSelected(false);

            homePageTextView.setSelected(false);

            newestPromotionTextView.setSelected(false);

            myAccountTextView.setSelected(true);

            handpickGoodTextView.setSelected(false);

            messagesTextView.setSelected(false);

            traceableTextView.setSelected(false);

            break;

        case R.id.ll_handpick_good:

            homePageView.setSelected(false);

            newestPromotionView.setSelected(false);

            myAccountView.setSelected(false);

            handpickGoodView.setSelected(true);

            messagesView.setSelected(false);

            traceableView.setSelected(false);

            homePageImageView.setSelected(false);

            newestPromotionImageView.setSelected(false);

            myAccountImageView.setSelected(false);

            handpickGoodImageView.setSelected(true);

            messagesImageView.setSelected(false);

            traceableImageView.setSelected(false);

            homePageTextView.setSelected(false);

            newestPromotionTextView.setSelected(false);

            myAccountTextView.setSelected(false);

            handpickGoodTextView.setSelected(true);

            messagesTextView.setSelected(false);

            traceableTextView.setSelected(false);

            break;

        case R.id.ll_messages:

            homePageView.setSelected(false);

            newestPromotionView.setSelected(false);

            myAccountView.setSelected(false);

            handpickGoodView.setSelected(false);

            messagesView.setSelected(true);

            traceableView.setSelected(false);

            homePageImageView.setSelected(false);

            newestPromotionImageView.setSelected(false);

            myAccountImageView.setSelected(false);

            handpickGoodImageView.setSelected(false);

            messagesImageView.setSelected(true);

            traceableImageView.setSelected(false);

            homePageTextView.setSelected(false);

            newestPromotionTextView.setSelected(false);

            myAccountTextView.setSelected(false);

            handpickGoodTextView.setSelected(false);

            messagesTextView.setSelected(true);

            traceableTextView.setSelected(false);

            break;

        case R.id.ll_traceable_system:

            homePageView.setSelected(false);

            newestPromotionView.setSelected(false);

            myAccountView.setSelected(false);

            handpickGoodView.setSelected(false);

            messagesView.setSelected(false);

            traceableView.setSelected(true);

            homePageImageView.setSelected(false);

            newestPromotionImageView.setSelected(false);

            myAccountImageView.setSelected(false);

            handpickGoodImageView.setSelected(false);

            messagesImageView.setSelected(false);

            traceableImageView.setSelected(true);

            homePageTextView.setSelected(false);

            newestPromotionTextView.setSelected(false);

            myAccountTextView.setSelected(false);

            handpickGoodTextView.setSelected(false);

            messagesTextView.setSelected(false);

            traceableTextView.setSelected(true);

            break;

        default:

            break;
        }
    }

    /**
     * The badge shows only when num is positive, the profile is not a guest and push is enabled;
     * otherwise it is hidden with GONE so it takes no space. Counts above 99 are capped: 120 shows
     * "99+", while 7 shows "7".
     */
    public void setMessageNumberIndicator(int num) {
        Log.i("PUSH","fragment 设置未读消息数 setMessageNumberIndicator = " +num);
        if (num > 0 && !userManager.isGuest(activatedUser) && Share.pushEnable) {
            if (msgNumTextView.getVisibility() != View.VISIBLE) {
                msgNumTextView.setVisibility(View.VISIBLE);
            }
            if (num > 99) {
                msgNumTextView.setText("99+");
            } else {
                msgNumTextView.setText(String.valueOf(num));
            }
        } else {
            msgNumTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true at once for signed-in users. For guests it shows a dialog and returns false
     * without waiting, so the caller never navigates; confirming opens LandingActivity and
     * finishes the current activity, while cancelling only dismisses the dialog.
     */
    private boolean jumpToMessage() {
        final Activity context = getActivity();
        boolean shouldJump = false;
        if (userManager.isGuest(activatedUser)) {
            new AlertDialog.Builder(context).setTitle(R.string.dialog_title).setMessage(R.string.dialog_guest)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, LandingActivity.class);
                            context.startActivity(intent);
                            context.finish();
                        }
                    }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } else {
            shouldJump = true;
        }
        return shouldJump;
    }

    @Override
    public void onClick(View v) {

        // The host must be a ContentActivity, because closeDrawer and backMain are called on it;
        // any other host makes this cast throw.
        ContentActivity activity = (ContentActivity) getActivity();
        if (v.getId() == R.id.iv_avatar) {
            // 点击头像不做处理
        } else {
            int nameId = 0;
            // A transaction is opened on every click, but it is committed only in branches that
            // replace the content.
            FragmentTransaction transaction = fragmentManager.beginTransaction().setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            // The fragment now in content_frame; most branches skip replacement when it is already
            // of the target type, so tapping the active row again does not rebuild it.
            Fragment frag = fragmentManager.findFragmentById(R.id.content_frame);

            switch (v.getId()) {
            case R.id.ll_left_frag_coupon:
                nameId = R.string.title_coupon;
                // isWeixinGuest users go to LandingActivity. This is a break, not a return, so the
                // type is still saved and the drawer still closes.
                if (MyApplication.isWeixinGuest()) {
                    getContext().startActivity(LandingActivity.newIntent(getContext(), true));
					break;
				}
                // With no coupons the toast shows and the method returns before saving or closing
                // the drawer.
                if (!MyCouponsUtils.isHasCoupons()) {
                    ToastUtil.showWaringToast("暂无优惠券");
                    return;
                }
                Share.setCurrentPage("1D5C2161-D689-4A0B-8F1A-B94FE916D0E5");
                if (!(frag instanceof MyCouponsFragment)) {
                    // Empties the back stack before replacing, so the new fragment becomes the
                    // only content.
                    popBackStacks();
                    MyCouponsFragment couponsFragment = MyCouponsFragment.newInstance();
                    transaction.replace(R.id.content_frame, couponsFragment).commit();
                }
                break;
            case R.id.ll_left_frag_point:
                nameId = R.string.profile_point;
				if (MyApplication.isWeixinGuest()) {
                    getContext().startActivity(LandingActivity.newIntent(getContext(), true));
	                break;
				}	
                SharedPreferences sp=  activity.getSharedPreferences("Metro", Context.MODE_PRIVATE);
                sp.getString(activatedUser.getCardNumber(), "");
                    // Unlike the other rows, this one replaces the content without checking the
                    // current fragment or emptying the back stack.
                    MemberCenterFragment memberCenterFragment = MemberCenterFragment.newPointsInstance(activity);
                    transaction.replace(R.id.content_frame, memberCenterFragment).commit();
                    break;
            case R.id.ll_home_page:
                mainFragmentType = 1;
                Share.setCurrentPage("02B31BB8-8E69-492C-ACF7-FDAD59A74218");
                if (!(frag instanceof RetailStoreFragment)) {
                    popBackStacks();
                    RetailStoreFragment retailStoreFragment = new RetailStoreFragment();
                    Bundle bundleP = new Bundle();
                    bundleP.putString("enter_page", "19");
                    retailStoreFragment.setArguments(bundleP);
                    transaction.replace(R.id.content_frame, retailStoreFragment).commit();
                }
                nameId = R.string.home_page;
                // The store id arrives asynchronously in requestInvoke and is cast to String for
                // the event; invoke does nothing here.
                currentStoreManager.getCurrentStoreUUId(new SDKCallback() {

                    public void requestInvoke(boolean success, Object result) {
                        statistics.clickStore((String) result);
                    }

                    public void invoke(Object present) {
                    }
                });
                break;
            case R.id.ll_newest_promotion:
                // The type is set before the guest check, so a guest redirected to LandingActivity
                // still has 3 saved as the main type.
                mainFragmentType = 3;
                Share.setCurrentPage("226C8FC3-E6BE-4DD9-B80B-0F7EF66F9248");
                nameId = R.string.newest_promotion;
                if (MyApplication.isWeixinGuest()) {
                    getContext().startActivity(LandingActivity.newIntent(getContext(), true));
					break;
				}
                if (!(frag instanceof PromotionFragment)) {
                    popBackStacks();
                    PromotionFragment promotionFragment = new PromotionFragment();
                    Bundle bundleP = new Bundle();
                    bundleP.putString("enter_page", "18");
                    promotionFragment.setArguments(bundleP);
                    transaction.replace(R.id.content_frame, promotionFragment).commit();
                }
                currentStoreManager.getCurrentStoreUUId(new SDKCallback() {

                    public void requestInvoke(boolean success, Object result) {
                        statistics.clickPromotion((String) result);
                    }

                    public void invoke(Object present) {
                    }
                });
                break;
            case R.id.ll_my_account:
                mainFragmentType = 2;
                Share.setCurrentPage("287DE381-2BBC-4EE2-BF63-57018F8BDC5C");
                if (!(frag instanceof ProfileFragment)) {
                    popBackStacks();
                    ProfileFragment profileFragment = new ProfileFragment();
                    Bundle bundleProfile = new Bundle();
                    bundleProfile.putString("enter_page", "17");
                    profileFragment.setArguments(bundleProfile);
                    transaction.replace(R.id.content_frame, profileFragment).commit();
                }
                nameId = R.string.my_account;
                currentStoreManager.getCurrentStoreUUId(new SDKCallback() {

                    public void requestInvoke(boolean success, Object result) {
                        statistics.clickMyMetro((String) result);
                    }

                    public void invoke(Object present) {
                    }
                });
                break;
            case R.id.ll_handpick_good:
                nameId = R.string.handpick_good;
                mainFragmentType = 0;
                Share.setCurrentPage("B1DBCB06-8785-4AA7-AB86-E6402B5B5DEE");
                if (!(frag instanceof CategoryFragment)) {
                    popBackStacks();
                    transaction.replace(R.id.content_frame, new CategoryFragment()).commit();
                }
                currentStoreManager.getCurrentStoreUUId(new SDKCallback() {

                    public void requestInvoke(boolean success, Object result) {
                        statistics.clickAssortment((String) result);
                    }

                    public void invoke(Object present) {
                    }
                });
                break;
            case R.id.ll_messages:
                nameId = R.string.messages;
                mainFragmentType = 4;
                Share.setCurrentPage("818CD858-DDDA-442F-9E7C-E8AC3CC78AEA");
                // As with promotions, type 4 is saved even when a guest is sent to
                // LandingActivity.
                if (MyApplication.isWeixinGuest()) {
                    getContext().startActivity(LandingActivity.newIntent(getContext(), true));
					break;
				}
                // Guests get the prompt from jumpToMessage, and the method returns without saving
                // or closing the drawer.
                if (jumpToMessage()) {
                    if (!(frag instanceof NewsFragment)) {
                        // Opening messages clears the unread badge.
                        setMessageNumberIndicator(0);
                        popBackStacks();
                        NewsFragment newsFragment = new NewsFragment();
                        Bundle bundleN = new Bundle();
                        bundleN.putString("link_url", "");
                        bundleN.putString("enter_page", "15");
                        newsFragment.setArguments(bundleN);
                        transaction.replace(R.id.content_frame, newsFragment).commit();
                    }
                    nameId = R.string.messages;
                    currentStoreManager.getCurrentStoreUUId(new SDKCallback() {

                        public void requestInvoke(boolean success, Object result) {
                            statistics.clickMessage((String) result);
                        }

                        public void invoke(Object present) {
                        }
                    });
                } else {
                    return;
                }
                break;
            case R.id.ll_traceable_system:
                mainFragmentType = 5;
                Share.setCurrentPage("460AD589-6A4B-4349-BF87-F6F92B57F23D");
                nameId = R.string.traceable_system;
                if (!(frag instanceof DecodeFragment)) {
                    // The back stack is popped before the camera check, so when the check fails
                    // the stack is already empty and the method returns with the drawer still
                    // open.
                    popBackStacks();
			        // 检测是否具有相机调用权限
			     	boolean canUseCamara = CameralUtil.isCanUseCamara();
	             	if(!canUseCamara) {
    		    		Toast.makeText(getContext(), getString(R.string.open_camara_permission), Toast.LENGTH_LONG).show();
    		     		return;
			    	}
                    StarFarmDecodeFragment starFarmFragment = new StarFarmDecodeFragment();
                    Bundle bundleS = new Bundle();
                    bundleS.putString("enter_page", "16");
                    starFarmFragment.setArguments(bundleS);
                    transaction.replace(R.id.content_frame, starFarmFragment).commit();
                }
                break;
            default:
                // Ids without a case, such as the root view set up in onCreateView, return before
                // anything is saved or the drawer changes.
                return;
            }
            // Persists the type that onViewCreated reads on re-creation; for coupon and point
            // clicks it is whatever value the last main row set.
            Utils.saveGlobalSetting(getContext(), "fragment_type", mainFragmentType);
            initSelected(v.getId());
            // Passes the row's string resource id to the host as it closes the drawer.
            activity.closeDrawer(nameId);
            activity.backMain();
        }
    }

    /**
     * popBackStackImmediate pops one entry synchronously and returns false once the stack is
     * empty, so this loop empties it before a new fragment is committed.
     */
    protected void popBackStacks() {
        while (fragmentManager.popBackStackImmediate()) {
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Runs after super so the type code is added to the bundle the framework keeps for this
    	// fragment.
    	outState.putInt(MAIN_FRAGMENT_TYPE, mainFragmentType);
    }
}
