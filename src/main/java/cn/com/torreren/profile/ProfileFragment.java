/*
 * Fragment for a member's profile page: avatar, name, score and coupon counts, plus rows that each
 * open another page or a web view. onCreateView inflates the layout and uses an openId saved in
 * the "Metro" preferences to show or hide the score row. It records a page-enter statistic, wires
 * the rows in init, and then reads a cached balance JSON from private storage. A successful parse
 * posts message 292 to handle, which may reveal the score and account rows. Any event-bus post
 * repeats the file read and user refresh. Avatar changes go through onActivityResult (capture or
 * pick, clip, upload), and onDestroyView records the exit with nextPage.
 */
package cn.com.torreren.profile;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torreren.R;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.GeneralPromotion;
import cn.com.torreren.branchstore.CurrentStoreManager;
import cn.com.torreren.branchstore.RetailStoreSummaryManager;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.main.BaseMetroFragment;
import cn.com.torreren.main.StatisticsAbsMetroFragment;
import cn.com.torreren.model.InvoiceDetail;
import cn.com.torreren.model.MetroBalance;
import cn.com.torreren.myaccount.MyAccountFragment;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroDirectHttpConnection;
import cn.com.torreren.net.MetroNetworkDataAcquisition;
import cn.com.torreren.promotion.GeneralPromotionManager;
import cn.com.torreren.promotion.PromotionDetailFragment;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.url.UrlGprsLocLoadUserActivity;
import cn.com.torreren.url.UrlLoadActivity;
import cn.com.torreren.util.GeneralStatistics;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.ToastUtil;
import cn.com.torreren.util.view.MyCouponsUtils;
import cn.com.torreren.youxianghui.MemberCenterFragment;
import cn.com.torreren.youxianghui.VerificationDialog;
import cn.com.torreren.youxianghui.VerificationFailedDialog;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.ImageUtils;
import co.rentenor.sdk.core.SDKCallback;
import co.rentenor.sdk.core.SDKCallback2;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料
 */
public class ProfileFragment extends StatisticsAbsMetroFragment implements View.OnClickListener {

    /**
     * Name of the app-private file that getDataFromFile opens through openFileInput; this class
     * only reads it and never writes it.
     */
    private static final String FILENAME = "metroBalance.json";
    private final String TAG = "ProfileFragment";

    private View fragmentView;

    /**
     * Built once in onCreateView from the image save path, the current milliseconds and ".jpg".
     * The same path is the camera target, the clip output and the decode fallback, so it must not
     * change between taking a photo and getting the clipped result.
     */
    private String photoPath;
    private SimpleDraweeView roundImageView;
    private View myAccountView;
    private TextView tv_profile_name;
    private TextView tv_profile_coupons;
    private String score;
    /**
     * Card-bound id read in onCreateView from the "Metro" preferences, keyed by the card number;
     * handle shows the score row only when it is longer than 10 characters.
     */
    private String openId;
    private int disableColor = Color.parseColor("#cccccc");

    /**
     * Null until the first parse of the balance file starts; each parse replaces it with a fresh
     * object.
     */
    private MetroBalance metroBalance;

    /**
     * Set to true in handle when the account row is revealed; this class never sets it back to
     * false.
     */
    private Boolean isShowMTBalane = false;

    /**
     * Plain Handler created in onCreate; it is separate from handle, which processes message 292.
     */
    private Handler handler;

    private SharedPreferences sp;

    private GeneralStatistics statistics;
    private CurrentStoreManager currentStoreManager;
    /**
     * Created anew on each mail-promotions click and dismissed by whichever callback ends that
     * request.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onStart() {
        // Runs each time the fragment becomes visible, so a changed nickname is picked up; guests
        // skip it.
        super.onStart();
        if (!MyApplication.isWeixinGuest()) {
            getData();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so events reach onProcessEvent only while
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The parameter type is Object, so with EventBus's default event inheritance any event posted
     * on the default bus lands here, on the main thread. Each one rereads the balance file and the
     * current user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessEvent(Object datachange) {
        getDataFromFile();

        getData();
    }

    /**
     * Reads the whole file and hands the text to parseJSONWithJSONObject. If the file is absent,
     * the exception is printed and no message is posted, so the account row stays hidden.
     */
    private void getDataFromFile() {
        FileInputStream in = null;
        BufferedReader reader = null;
        StringBuilder jsonString = new StringBuilder();
        try {
            in = mContext.openFileInput(FILENAME);
            reader = new BufferedReader(new InputStreamReader(in));

            String line = "";
            // readLine drops the line breaks, and the lines are joined directly; JSON does not
            // depend on them.
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }

            parseJSONWithJSONObject(jsonString.toString());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the InputStreamReader and FileInputStream it
            // wraps, which is why only the reader is closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every key read here is required. getDouble, getString and getJSONArray throw JSONException
     * for a missing or mistyped key; the catch prints it and message 292 is not sent.
     */
    private void parseJSONWithJSONObject(String jsonData) {
        try {


            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject != null) {
                // Assigned before any field is read. If a key is missing halfway through,
                // metroBalance keeps a partly filled object even though handle is never told.
                metroBalance = new MetroBalance();

                metroBalance.setAval(jsonObject.getDouble("AvaL"));
                metroBalance.setStatus(jsonObject.getString("Status"));
                metroBalance.setCustType(jsonObject.getString("CustType"));
                metroBalance.setMetroLimitFlag(jsonObject.getString("MetroLimitFlag"));
                metroBalance.setPayTerm(jsonObject.getString("Payt"));
                metroBalance.setCreLimit(jsonObject.getDouble("Cdtl"));
                metroBalance.setPayNotClear(jsonObject.getDouble("Pncd"));
                metroBalance.setToBePaid(jsonObject.getDouble("Tobp"));
                JSONArray jsonDetailArray = jsonObject.getJSONArray("Datas");
                // An empty "Datas" array is accepted: the balance keeps no invoice details and
                // message 292 is still sent.
                if (jsonDetailArray.length() > 0) {
                    for (int j = 0; j < jsonDetailArray.length(); j++){
                        JSONObject jsonDetailObject = jsonDetailArray.getJSONObject(j);
                        InvoiceDetail invoiceDetail = new InvoiceDetail();
                        invoiceDetail.setCustdesc(jsonDetailObject.getString("CustDesc"));
                        invoiceDetail.setDate(jsonDetailObject.getString("Date"));
                        invoiceDetail.setInvoice(jsonDetailObject.getString("Invoice"));
                        invoiceDetail.setPuramt(jsonDetailObject.getDouble("PurAmt"));
                        invoiceDetail.setTbpamt(jsonDetailObject.getDouble("TbpAmt"));
                        invoiceDetail.setDuedate(jsonDetailObject.getString("DueDate"));
                        // Details are appended in the order of the array in the file.
                        metroBalance.getDetailsArrayList().add(invoiceDetail);
                    }
                }
                // balance loaded
                handle.sendEmptyMessage(292);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during field initialisation with the no-argument constructor, so it uses the looper
     * of the thread that builds the fragment. It reacts only to message 292.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 292) {

                // Score row rule, checked again: an 11-character openId shows the row, while a
                // 10-character or null one leaves it unchanged.
                if (activatedUser != null && openId != null && openId.length() > 10) {
                    fragmentView.findViewById(R.id.ll_profile_score).setVisibility(View.VISIBLE);
                }

                if (metroBalance != null) {

                    // Example: CustType "CREDIT" with MetroLimitFlag "TRUE" reveals the account
                    // row. CustType "NORMAL", or a flag of "true" (the comparisons are
                    // case-sensitive), leaves it hidden.
                    if (!metroBalance.getCustType().equals("NORMAL")
                            && metroBalance.getMetroLimitFlag().equals("TRUE")) {
                        isShowMTBalane = true;
                        // The account row is never shown to a guest, which is why the my-account
                        // click branch has no guest check of its own.
                        if (!MyApplication.isWeixinGuest()) {
                            myAccountView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Reloads the current user profile into activatedUser and copies its nickname to the name
     * label.
     */
    private void getData() {
        activatedUser = MyApplication.get_curUserProfile();
        if (activatedUser != null) {
            // The label is null until init runs, for example when an event arrives after onAttach
            // but before onCreateView.
            if (tv_profile_name != null) {
                tv_profile_name.setText(activatedUser.getNickName());
            }
            activatedUser.getCardNumber();
            UserManager.getInstance(mContext);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These managers are obtained once per fragment instance and reused by every click handler
        // for statistics and store lookups.
        statistics = GeneralStatistics.getIntance(getActivity().getApplicationContext());
        handler = new Handler();
        currentStoreManager = CurrentStoreManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // against the container.
        fragmentView = inflater.inflate(R.layout.frag_profile, null);
        activatedUser = MyApplication.get_curUserProfile();
        sp = getActivity().getApplicationContext().getSharedPreferences("Metro", Context.MODE_PRIVATE);
        if (!MyApplication.isWeixinGuest()) {
            // The preference key is the card number, so non-guests need a non-null current user
            // here. Guests leave the score row at the layout's default visibility.
            openId = sp.getString(activatedUser.getCardNumber(), "");
            // Example: a 28-character saved openId makes the row visible; an empty string or one
            // of 10 characters hides it.
            if (!openId.isEmpty() && openId.length() > 10) {
                fragmentView.findViewById(R.id.ll_profile_score).setVisibility(View.VISIBLE);
            } else {
                fragmentView.findViewById(R.id.ll_profile_score).setVisibility(View.GONE);
            }
        }

        photoPath = Share.getImageSavePath() + System.currentTimeMillis() + ".jpg";

        // Reset so that, unless a click sets it, onDestroyView falls back to Share.getCurrentPage
        // for the exit record.
        nextPage = null;
        // Saves the enter record for this page's fixed identifier. The returned id is kept for the
        // matching exit record in onDestroyView and published as the current page id.
        statisticsId = statisticsManager.saveEnter(System.currentTimeMillis(), "287DE381-2BBC-4EE2-BF63-57018F8BDC5C", userId);
        Share.setCurrentPageId(statisticsId);

        // init must run before checkInfo because handle's message 292 uses myAccountView and
        // fragmentView, both of which are set here.
        init(fragmentView);

        checkInfo();

        return fragmentView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.my_account);
    }

    /**
     * The balance the card page saved decides whether the account row shows (message 292).
     */
    private void checkInfo() {
        getDataFromFile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scan menu is shown while the fragment is resumed and hidden again in onPause.
        contentActivity.showMenuScan();
        // The avatar is reloaded on every resume, so a URL saved after an upload appears when the
        // user returns to this page.
        if(activatedUser!=null && !TextUtils.isEmpty(activatedUser.getAvatarUrl())){
            Uri uri = Uri.parse(activatedUser.getAvatarUrl());
            roundImageView.setImageURI(uri);
        }
    }

    private void init(final View view) {
        contentActivity.backMain();
        roundImageView = (SimpleDraweeView) view.findViewById(R.id.riv_avatar);
        // A ratio of 1.0 keeps the avatar square.
        roundImageView.setAspectRatio(1.0f);
        View settingView = view.findViewById(R.id.rl_profile_setting);
        TextView tvScore = (TextView) view.findViewById(R.id.tv_profile_score);
        view.findViewById(R.id.rl_profile_card).setOnClickListener(this);
        view.findViewById(R.id.rl_profile_mycoupons).setOnClickListener(this);
        view.findViewById(R.id.ll_profile_score).setOnClickListener(this);
        view.findViewById(R.id.rl_profile_shopping_cart).setOnClickListener(this);    //  购物车

        view.findViewById(R.id.rl_profile_my_orders).setOnClickListener(this);
        //我的账户
        myAccountView = view.findViewById(R.id.rl_profile_my_account);
        myAccountView.setOnClickListener(this);
        // Hidden here; only handle can reveal it, after a qualifying balance file has been parsed.
        myAccountView.setVisibility(View.GONE);
        roundImageView.setOnClickListener(this);
        view.findViewById(R.id.ll_profile_coupon).setOnClickListener(this);

        //我的积分
        view.findViewById(R.id.rl_profile_my_points).setOnClickListener(this);

        if (!MyApplication.isWeixinGuest()) {
            // Example: a score of "1200" is shown, while a score of "0" or missing card info
            // leaves the layout's default text.
            if (Share.cardInfo != null && !"0".equals(Share.cardInfo.getScore())) {
                tvScore.setText(Share.cardInfo.getScore());
            }
        } else {
            // guestInit has to run before the nickname is read a few lines below, because that
            // read dereferences activatedUser.
            guestInit(view);
            tvScore.setText("0");
        }
        settingView.setOnClickListener(this);
        view.findViewById(R.id.rl_profile_mail_promotions).setOnClickListener(ProfileFragment.this);
        tv_profile_name = (TextView) view.findViewById(R.id.tv_profile_name);
        tv_profile_name.setText(activatedUser.getNickName());
        tv_profile_coupons = ((TextView) view.findViewById(R.id.tv_profile_coupons));
        tv_profile_coupons.setText(String.valueOf(0));
        // Guests overwrite the name and coupon count that were just set with the guest name and
        // "0".
        if (MyApplication.isWeixinGuest()) {
            tv_profile_coupons.setText("0");
            tv_profile_name.setText(R.string.profile_guest_name);
        }
    }

    public void guestInit(View view) {
        // CUR_USER holds no one for a WeChat guest; the user manager's active user is the guest
        activatedUser = userManager.getActivatedUser();
    }


    @Override
    public void onClick(View v) {
        // Every row except my account and settings sends a guest to LandingActivity; the other
        // rows open their target page.
        switch (v.getId()) {
            case R.id.riv_avatar:
                if (MyApplication.isWeixinGuest()) {
                    mContext.startActivity(LandingActivity.newIntent(mContext, true));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The camera permission request does not wait for an answer; the avatar
                        // dialog opens straight after. Capture and pick results come back in
                        // onActivityResult.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                    }
                    BaseMetroFragment.MetroAvatar.avatarDialog(this, mContext, photoPath);
                }
                break;
            case R.id.ll_profile_score:
                if (MyApplication.isWeixinGuest()) {
                    mContext.startActivity(LandingActivity.newIntent(mContext, true));
                } else {
                    SharedPreferences sp = mContext.getSharedPreferences("Metro", Context.MODE_PRIVATE);
                    sp.getString(activatedUser.getCardNumber(), "");
                    MemberCenterFragment memberCenterFragment = MemberCenterFragment.newPointsInstance(mContext);
                    contentActivity.toNext(memberCenterFragment);
                }

                break;
            case R.id.ll_profile_coupon:
                //	MyCouponsFragment
                if (MyApplication.isWeixinGuest()) {
                    mContext.startActivity(LandingActivity.newIntent(mContext, true));
                } else {
                    // With no coupons, a warning toast is shown and the break leaves the switch
                    // without navigating.
                    if (!MyCouponsUtils.isHasCoupons()) {
                        ToastUtil.showWaringToast("暂无优惠券");
                        break;
                    }
                    MyCouponsFragment couponsFragment = MyCouponsFragment.newInstance();
                    // Set before navigating so that onDestroyView's exit record names the page
                    // that was opened.
                    nextPage = "1D5C2161-D689-4A0B-8F1A-B94FE916D0E5";
                    contentActivity.toNext(couponsFragment);

                    //我的卡券
                    currentStoreManager.getCurrentStoreUUId(new SDKCallback() {
                        @Override
                        public void requestInvoke(boolean isSuccess, Object o) {
                            statistics.clickMyCoupons((String) o);
                        }

                        @Override
                        public void invoke(Object o) {

                        }
                    });
                }

                break;
            case R.id.rl_profile_card:
                //我的实体会员卡
                if (MyApplication.isWeixinGuest()) {
                    mContext.startActivity(LandingActivity.newIntent(mContext, true));
                } else {
                    // Nothing happens unless the user has a non-empty card number.
                    if (activatedUser != null && !StringUtils.isEmpty(activatedUser.getCardNumber())) {
                        MyCardFragment f = new MyCardFragment();
                        Bundle b = new Bundle();
                        b.putString("bar_code", activatedUser.getCardNumber());
                        // The member name comes from userManager's active user, while the other
                        // values come from activatedUser.
                        String memberName = userManager.getActivatedUser().getNickName();
                        b.putString("member_name", memberName);
                        b.putString("telphone", activatedUser.getMobileNumber());
                        b.putString("user_id", userId);
                        b.putString("enter_page", "9");
                        f.setArguments(b);
                        nextPage = "8C2133E5-8D00-4A16-9D32-6005D3B1CD5F";
                        contentActivity.toNext(f);
                        currentStoreManager.getCurrentStoreUUId(new SDKCallback() {
                            @Override
                            public void requestInvoke(boolean isSuccess, Object o) {
                                statistics.clickMetroCard((String) o);
                            }

                            @Override
                            public void invoke(Object o) {

                            }
                        });
                    }
                }
                break;
            case R.id.rl_profile_mail_promotions:
                if (MyApplication.isWeixinGuest()) {
                    mContext.startActivity(LandingActivity.newIntent(mContext, true));
                } else {
                    // Shown on contentActivity. It is dismissed on every failure path below, and
                    // by requestGeneralPromotionUrl on success.
                    progressDialog = new ProgressDialog(contentActivity);
                    progressDialog.setMessage(contentActivity.getString(R.string.profile_request_mail_promotion));
                    progressDialog.show();
                    RetailStoreSummaryManager retailStoreSummaryManager = RetailStoreSummaryManager.getRetailStoreSummaryManager(getActivity());
                    // Two steps run in order: the card number resolves the selected store id, and
                    // that id is used to look up the store's general promotion.
                    retailStoreSummaryManager.getSelectedStoreIdAlways(activatedUser.getCardNumber(), new OnResultGotListener<String>() {
                        @Override
                        public void onResultGot(boolean isFromCache, String o) {
                            requestGeneralPromotionUrl(o, new SDKCallback2<Boolean>() {
                                @Override
                                public void onInvoke(Boolean aBoolean) {
                                    // Only an explicit true opens the detail page; a null or false
                                    // result does nothing more.
                                    if (aBoolean != null && aBoolean) {
                                        jumpToPromotionDetail();
                                    }
                                }

                                @Override
                                public void onError(DirectHttpConnection.ErrorDesc desc) {
                                    progressDialog.dismiss();
                                    Toast.makeText(contentActivity, desc.getDesc(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onErrorOccur(NetworkErrorDesc desc) {
                            progressDialog.dismiss();
                            Toast.makeText(contentActivity, desc.getDesc(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNoDataGot() {
                            progressDialog.dismiss();
                            Toast.makeText(contentActivity, R.string.no_data, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            // Same flow as the ll_profile_coupon row: check for coupons, open the coupon page,
            // then send the coupon-click statistic.
            case R.id.rl_profile_mycoupons:
                if (MyApplication.isWeixinGuest()) {
                    mContext.startActivity(LandingActivity.newIntent(mContext, true));
                } else {
                    if (!MyCouponsUtils.isHasCoupons()) {
                        ToastUtil.showWaringToast("暂无优惠券");
                        break;
                    }
                    MyCouponsFragment couponsFragment = MyCouponsFragment.newInstance();
                    nextPage = "1D5C2161-D689-4A0B-8F1A-B94FE916D0E5";
                    contentActivity.toNext(couponsFragment);

                    //我的卡券(优惠券)
                    currentStoreManager.getCurrentStoreUUId(new SDKCallback() {
                        @Override
                        public void requestInvoke(boolean isSuccess, Object o) {
                            statistics.clickMyCoupons((String) o);
                        }

                        @Override
                        public void invoke(Object o) {

                        }
                    });
                }

                break;
            case R.id.rl_profile_my_points:
                if (MyApplication.isWeixinGuest()) {
                    mContext.startActivity(LandingActivity.newIntent(mContext, true));
                } else {
                    SharedPreferences sp = mContext.getSharedPreferences("Metro", Context.MODE_PRIVATE);
                    // This local openId shadows the field and is read fresh from preferences on
                    // every click.
                    String openId = sp.getString(activatedUser.getCardNumber(), "");
                    String unionid = sp.getString("unionid", "");
                    String mappid = sp.getString("mappid", "");
                    // && binds tighter than ||, so the test is (openId non-empty and longer than
                    // 10) or unionid non-empty or mappid non-empty. Example: an empty openId with
                    // unionid "u1" opens the points page directly.
                    if (!TextUtils.isEmpty(openId) && openId.length() > 10 || !TextUtils.isEmpty(unionid) || !TextUtils.isEmpty(mappid)) {
                        MemberCenterFragment memberCenterFragment = MemberCenterFragment.newPointsInstance(mContext);
                        contentActivity.toNext(memberCenterFragment);

                    } else {
                        // not bound yet: ask for verification first
                        VerificationDialog.Builder builder = new VerificationDialog.Builder(mContext);
                        builder.create().show();

                        // Cancelling still opens the points page; only the positive button can
                        // lead to the failure dialog.
                        builder.setNegativeButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MemberCenterFragment memberCenterFragment = MemberCenterFragment.newPointsInstance(mContext);
                                contentActivity.toNext(memberCenterFragment);
                            }
                        });
                        builder.setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The builder's openId decides the result: non-null opens the
                                // points page, and null shows the verification-failed dialog.
                                if (builder.openId != null) {
                                    MemberCenterFragment memberCenterFragment = MemberCenterFragment.newPointsInstance(mContext);
                                    contentActivity.toNext(memberCenterFragment);
                                } else {
                                    VerificationFailedDialog.Builder failedBuilder = new VerificationFailedDialog.Builder(mContext);
                                    failedBuilder.create().show();
                                }

                            }
                        });
                    }
                }

                break;
            case R.id.rl_profile_shopping_cart:
                if (MyApplication.isWeixinGuest()) {
                    mContext.startActivity(LandingActivity.newIntent(mContext, true));
                } else {
                    // Reads mappid, card number and member type from the "Metro" preferences to
                    // build the signed-in shop address.
                    SharedPreferences spYouxianghui = mContext.getSharedPreferences("Metro", Context.MODE_PRIVATE);
                    String mappidYouxianghui = spYouxianghui.getString("mappid", "");
                    String cardNumberYouxianghui = spYouxianghui.getString("cardNumber", "");
                    String memberType = spYouxianghui.getString("memberType", "");
                    String recturl = "https://m.shop.example";

                    // "LP" members get the plain joint-login address. Everyone else, including an
                    // empty member type, gets the address built from mappid and card number,
                    // opened for result 2001. onActivityResult takes no action for 2001.
                    if ("LP".equals(memberType)) {
                        JointLoginService jointLoginService = new JointLoginService();
                        String newUrl = jointLoginService.joinLogin(recturl, "");
                        contentActivity.startActivity(UrlGprsLocLoadUserActivity.newIntent(getContext(), getString(R.string.tMall2), newUrl, "13"));
                    } else {
                        JointLoginService jointLoginService = new JointLoginService();
                        String newUrl = jointLoginService.joinYouxiangHui(mappidYouxianghui, cardNumberYouxianghui, recturl, "");
                        contentActivity.startActivityForResult(UrlGprsLocLoadUserActivity.newIntent(getContext(),
                                getString(R.string.tMall2), newUrl, "13"), 2001);
                    }
                }
                break;
            //我的账户
            case R.id.rl_profile_my_account:
                // This case has no guest check; the row can only be visible for a non-guest,
                // because handle reveals it only then.
                MyAccountFragment myAccountFragment = new MyAccountFragment();
                myAccountFragment.title = getString(R.string.mAccount);
                Bundle b = new Bundle();
                b.putString("bar_code", activatedUser.getCardNumber());
                String member = userManager.getActivatedUser().getNickName();
                b.putString("member_name", member);
                b.putString("user_id", userId);
                b.putString("enter_page", "14");
                myAccountFragment.setArguments(b);
                contentActivity.toNext(myAccountFragment);
                break;
            case R.id.rl_profile_my_orders:
                //我的订单
                if (MyApplication.isWeixinGuest()) {
                    mContext.startActivity(LandingActivity.newIntent(mContext, true));
                } else {

                    // The order-list page is opened through joinLogin, the same way the
                    // shopping-cart row handles "LP" members.
                    String recturl = "https://m.shop.example/Account/order_list.aspx?showType=0";
                    JointLoginService jointLoginService = new JointLoginService();
                    String newUrl = jointLoginService.joinLogin(recturl, "");
                    contentActivity.startActivity(UrlLoadActivity.newIntent(getContext(), getString(R.string.my_orders), newUrl));
                }

                break;
            case R.id.rl_profile_setting:
                // nextPage is set before navigating so the exit record points to the settings
                // page.
                nextPage = "1C7540DF-154E-4FA4-B3FF-C2AF92CB65FB";
                MineFragment settingFragment = new MineFragment();
                Bundle settingBundle = new Bundle();
                settingBundle.putString("enter_page", "27");
                settingFragment.setArguments(settingBundle);
                contentActivity.toNext(settingFragment);

                //设置
                currentStoreManager.getCurrentStoreUUId(new SDKCallback() {
                    @Override
                    public void requestInvoke(boolean isSuccess, Object o) {
                        statistics.clickSetting((String) o);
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

    /**
     * Opens the promotion detail page with the address that requestGeneralPromotionUrl saved in
     * Share, so it must run only after that save succeeds. It then sends a click statistic once
     * the store UUID arrives.
     */
    private void jumpToPromotionDetail() {
        PromotionDetailFragment promotionDetailfragFragment = new PromotionDetailFragment();
        Bundle bunlde = new Bundle();
        bunlde.putInt("promotion_detail_title", R.string.promotion_detail_mail);
        bunlde.putString("promotion_detail", Share.queryGeneralPromotionUrl());
        bunlde.putString("enter_page", "7");
        bunlde.putString("user_id", userId);
        nextPage = "51DD8CF2-9144-4D30-9EF1-FC421C45E8B5";
        promotionDetailfragFragment.setArguments(bunlde);
        contentActivity.toNext(promotionDetailfragFragment);

        currentStoreManager.getCurrentStoreUUId(new SDKCallback() {
            @Override
            public void requestInvoke(boolean isSuccess, Object o) {
                statistics.clickFoodNonfood((String) o);
            }

            @Override
            public void invoke(Object o) {

            }
        });
    }

    /**
     * Keeps the store's general promotion address in Share (jumpToPromotionDetail opens it) and
     * closes the progress dialog before answering true; a store without one answers the old
     * server's "no general promotion" error, which the caller shows.
     */
    private void requestGeneralPromotionUrl(final String storeId, final SDKCallback2<Boolean> sdkCallback2) {
        // Success needs found to be true, a non-null promotion and a non-empty URL. Any other
        // outcome, including onNoDataGot, reports ERROR_GENERAL_PROMOTION with the empty-promotion
        // message.
        new GeneralPromotionManager(mContext).getPromotion(storeId, new OnResultGotListener<GeneralPromotion>() {
            @Override
            public void onResultGot(boolean found, GeneralPromotion promotion) {
                if (found && promotion != null && !StringUtils.isEmpty(promotion.getUrl())) {
                    Share.saveGeneralPromotionUrl(promotion.getUrl());
                    // On failure the dialog stays up here; the caller's onError dismisses it.
                    progressDialog.dismiss();
                    sdkCallback2.onInvoke(true);
                } else {
                    sdkCallback2.onError(new DirectHttpConnection.ErrorDesc(MetroDirectHttpConnection.ErrorCode.ERROR_GENERAL_PROMOTION,
                            mContext.getString(R.string.http_error_generalpros_empty)));
                }
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc) {
                // The network error code and description are passed to the caller unchanged.
                sdkCallback2.onError(new DirectHttpConnection.ErrorDesc(desc.getError(), desc.getDesc()));
            }

            @Override
            public void onNoDataGot() {
                // "No data" is treated the same as a lookup that found nothing.
                onResultGot(false, null);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes: 0 is the camera capture, 1 the gallery pick and 3 the clipped image.
        // resultCode is not checked; each branch checks the file or the returned data instead.
        switch (requestCode) {
            // photo taken
            case 0:
                File file = new File(photoPath);
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName()+".updateFileProvider", file);
                    }
                    BaseMetroFragment.MetroAvatar.clipImage(this, uri, photoPath);
                }
                break;
            // picked from gallery
            case 1:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The picked image is clipped into photoPath, the same path a camera
                        // capture uses.
                        BaseMetroFragment.MetroAvatar.clipImage(this, uri, photoPath);
                    }
                }
                break;
            // image clipped
            case 3:
                if (data != null) {
                    // The clipped bitmap comes from the "data" extra; if that is absent, the
                    // clipped file at photoPath is decoded instead.
                    Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeFile(photoPath);
                    }
                    // The Base64 text is sent in the upload and also passed to refreshAvatar after
                    // the request is posted.
                    String avatar = ImageUtils.bitmapToBase64(bitmap);
                    Map<String, String> params = new HashMap<>(2);
                    params.put("phoneNumber", activatedUser.getMobileNumber());
                    params.put("avata", avatar);
                    MetroNetworkDataAcquisition networkDataAcquisition = MetroNetworkDataAcquisition.getInstance(mContext);
                    networkDataAcquisition.postData(HttpHelper.UpdateAvatar.getUpdateAvatarPath(), params, new OnHttpResultGotListener() {
                        @Override
                        public void onErrorGot(NetworkErrorDesc desc) {
                            Toast.makeText(contentActivity, desc.getDesc(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPostResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Either of the two success codes is accepted. The new avatar URL
                                // is then stored on the user, shown, and persisted through
                                // userManager.
                                if (jsonObject.getInt("code") == HttpHelper.CODE_OK_200 || jsonObject.getInt("code") == HttpHelper.CODE_OK_1) {
                                    String url = jsonObject.getString("object");
                                    activatedUser.setAvatarUrl(url);
                                    roundImageView.setImageURI(Uri.parse(url));
                                    userManager.saveUser(activatedUser);
                                }
                            } catch (JSONException | SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Runs as soon as the upload is posted, before the server answers, so the
                    // other fragment shows the new avatar even if the upload later fails.
                    contentActivity.fragment.refreshAvatar(avatar);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the showMenuScan call made in onResume.
        contentActivity.hideMenuScan();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fallback used when no click recorded a destination during this view's lifetime.
        if (nextPage == null)
            nextPage = Share.getCurrentPage();
        // Pairs with the enter record saved in onCreateView through statisticsId.
        statisticsManager.saveExit(statisticsId, System.currentTimeMillis(), nextPage, userId);
    }

}
