/*
 * Renders the user's profile page in one of three display states, chosen by `initView` in a fixed
 * order: `MyApplication.isWeixinGuest()`, then `userManager.isGuest()`, then signed in. For a
 * signed-in user it requests the balance through `userManager`, writes the raw JSON to the private
 * file `metroBalance.json`, and parses it into `metroBalance`. A handler message then decides
 * whether the balance row appears. Avatar changes run through `onActivityResult` (capture or pick,
 * then crop, then Base64 upload) and end in an `EventAvatarChange` that `processAvatarChange`
 * turns into an image load. Sign-out goes from a confirm dialog to `signOut` and then `quit`,
 * which wipes local data and posts `EventSignOutMessage`.
 */
package cn.com.torreren.profile;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.EventAvatarChange;
import cn.com.torreren.bean.EventPushMessage;
import cn.com.torreren.bean.EventSignOutMessage;
import cn.com.torreren.dialog.CustomProgressDialog;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.main.BaseMetroFragment;
import cn.com.torreren.model.Ads;
import cn.com.torreren.model.Coupon;
import cn.com.torreren.model.InvoiceDetail;
import cn.com.torreren.model.MetroBalance;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.model.Promotion;
import cn.com.torreren.model.UserMessage;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroNetworkDataAcquisition;
import cn.com.torreren.thirdpartlogin.ThirdPartMode;
import cn.com.torreren.util.ActivityUtils;
import cn.com.torreren.util.ClickEventUtils;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.view.WebViewUtils;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.FileUtils;
import co.rentenor.base.utils.ImageUtils;
import co.rentenor.base.utils.Utils;
import co.rentenor.sdk.core.model.Weather;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseUserFragment {
    private final String TAG = MineFragment.class.getSimpleName();
    /**
     * The view fields below are assigned by ButterKnife.bind in onCreateView, so they are null
     * until that call has run.
     */
    @BindView(R.id.iv_ecard)
    ImageView ivECard;
    @BindView(R.id.btn_profile_sign_out)
    TextView textViewSignOut;
    @BindView(R.id.tv_userinfo)
    TextView tvUserInfo;
    @BindView(R.id.tv_mine_info)
    TextView tvMineInfo;
    @BindView(R.id.rl_setting_orders)
    RelativeLayout rlSettingOrders;
    @BindView(R.id.rl_setting_electronic_invoice)
    RelativeLayout rlSettingElectronicInvoice;
    @BindView(R.id.rl_setting_balance)
    RelativeLayout rlSettingBalance;
    @BindView(R.id.layout_user_regist)
    RelativeLayout layoutUserRegist;
    @BindView(R.id.iv_my_info)
    ImageView ivMyInfo;
    @BindView(R.id.riv_avatar)
    CircleImageView circleImageViewAvatar;
    @BindView(R.id.iv_jumplogin)
    ImageView ivJumpLogin;
    @BindView(R.id.tv_message_count)
    TextView tvMessageCount;
    @BindView(R.id.rl_message_content)
    RelativeLayout rlMessageContent;
    /**
     * Set in onAttach to the application context; quit and getBalaceDataFromFile use it for files,
     * notifications and preferences.
     */
    private Context mContext;
    private View rootView;
    /**
     * Built once per onCreate as the save path plus the current millis plus ".jpg". The camera
     * output, the crop output and the fallback decode in request case 3 all share this one path.
     */
    private String photoPath;
    /**
     * Starts empty and is only overwritten by a non-empty profile card number, so the balance
     * request may carry the empty string or an earlier number.
     */
    private String currentCardNumber = "";
    /**
     * Assigned only after a complete parse in parseJSONWithJSONObject; read by the handler and
     * balanceClick, and null until the first successful parse.
     */
    private MetroBalance metroBalance;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * message 292 is handled there. The message is sent from both the parse path and the no-data
     * path.
     */
    private Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 292:
                    if (null != metroBalance) {
                        // Shows the row only when CustType is not "NORMAL", MetroLimitFlag is
                        // "TRUE" and the user is not a Weixin guest. For example, CustType
                        // "NORMAL" leaves the row hidden. This code only ever shows the row;
                        // hiding it is left to initView.
                        if (!metroBalance.getCustType().equals("NORMAL") && metroBalance.getMetroLimitFlag().equals("TRUE")) {
                            if (!MyApplication.isWeixinGuest()) {
                                rlSettingBalance.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
            }

        }

    };

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the application context rather than the activity itself.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageId = "27";
        // A new timestamped file name per creation keeps each capture from reusing an earlier
        // photo file.
        photoPath = Share.getImageSavePath() + System.currentTimeMillis() + ".jpg";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // Binding must follow inflation, because ButterKnife looks the ids up inside rootView.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after binding, since initView touches the bound views.
        initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the page resets brightness through ActivityUtils and re-renders for the current
        // user; hiding it calls the inherited savePageVisiable.
        if (!hidden) {
            ActivityUtils.changeAppBrightness(getActivity(), -1);
            initView();
        } else {
            savePageVisiable();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes handled: 0 means a camera shot was written to photoPath, 1 means a picked image
        // arrives as data's Uri, and 3 means the crop result. resultCode is not checked in any
        // case.
        switch (requestCode) {
            case 0:
                // The file's existence is the only sign that the capture wrote something; with no
                // file, nothing is cropped.
                File file = new File(photoPath);
                if (file.exists()) {
                    Uri imageUri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= 24) {
                        //7.0有一些许不同
                        imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".updateFileProvider", file);
                    }
                    // photoPath is also given as the crop output, so case 3 can fall back to
                    // reading it.
                    BaseMetroFragment.MetroAvatar.clipImage(this, imageUri, photoPath);
                }
                break;
            case 1:
                // A cancelled pick has null data or a null Uri, and both are skipped without
                // cropping.
                if (data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        BaseMetroFragment.MetroAvatar.clipImage(this, imageUri, photoPath);
                    }
                }
                break;
            case 3:
                if (data != null) {
                    // Prefers the bitmap returned in the "data" extra; if there is none, it
                    // decodes the crop output written to photoPath.
                    Bitmap bitmap = data.getParcelableExtra("data");
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeFile(photoPath);
                    }
                    // The image is sent Base64-encoded together with the user's mobile number,
                    // under the request keys exactly as written.
                    String avatar = ImageUtils.bitmapToBase64(bitmap);
                    Map<String, String> params = new HashMap<>(2);
                    params.put("phoneNumber", activatedUser.getMobileNumber());
                    params.put("avata", avatar);
                    MetroNetworkDataAcquisition metroNetworkDataAcquisition = MetroNetworkDataAcquisition.getInstance(getActivity().getApplicationContext());
                    metroNetworkDataAcquisition.postData(HttpHelper.UpdateAvatar.getUpdateAvatarPath(), params, new OnHttpResultGotListener() {

                        @Override
                        public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                            toastMessage(networkErrorDesc.getDesc());
                        }

                        @Override
                        public void onPostResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Either success code is accepted. Any other code, or a missing
                                // key, leaves the stored avatar unchanged.
                                if (jsonObject.getInt("code") == HttpHelper.CODE_OK_200 || jsonObject.getInt("code") == HttpHelper.CODE_OK_1) {
                                    String url = jsonObject.getString("object");
                                    activatedUser.setAvatarUrl(url);
                                    // The new URL is saved through userManager before the event is
                                    // posted, so subscribers that reload the user see the updated
                                    // avatar.
                                    userManager.saveUser(activatedUser);
                                    if (!StringUtils.isEmpty(activatedUser.getAvatarUrl())) {
                                        // Posted on the default EventBus; processAvatarChange
                                        // below subscribes to this event type.
                                        EventBus.getDefault().post(new EventAvatarChange(activatedUser.getAvatarUrl()));
                                    } else {
                                        circleImageViewAvatar.setImageResource(R.drawable.touxiang_default);
                                    }
                                }
                            } catch (JSONException | SQLException e) {
                                // Both a JSON error and a failed saveUser end here, and no change
                                // event is posted.
                                e.printStackTrace();
                            }

                        }
                    });
                }
                break;
            default:
                break;
        }


    }

    /**
     * Uses EventBus's default POSTING mode, so it runs on the posting thread. The default drawable
     * is shown while the image loads and replaces a failed load.
     */
    @Subscribe
    public void processAvatarChange(@NonNull EventAvatarChange eventAvatarChange) {
        String avatarUrl = eventAvatarChange.getAvatarUrl();
        Picasso.with(getActivity()).load(avatarUrl).placeholder(R.drawable.touxiang_default).error(R.drawable.touxiang_default).into(circleImageViewAvatar);
    }

    @Override
    protected void signInEvent() {
        // The base handling runs first, and then the page re-renders in its new display state.
        super.signInEvent();
        initView();
    }

    @Override
    protected void signOutEvent() {
        super.signOutEvent();
        initView();
    }


    /**
     * Runs on the main thread. A count of 0 hides the badge, 1 to 99 show as digits, and 100 or
     * more show "99+". For example, 42 shows "42" and 150 shows "99+"; a negative count is not 0,
     * so it is shown as is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processMessageEvent(@NonNull EventPushMessage eventPushMessage) {
        if (eventPushMessage.getUnReadCount() == 0) {
            tvMessageCount.setVisibility(View.GONE);
        } else {
            tvMessageCount.setVisibility(View.VISIBLE);
            int messageCount = eventPushMessage.getUnReadCount();
            String strCount = String.valueOf(messageCount);
            if (messageCount >= 100) {
                strCount = "99+";
            }
            tvMessageCount.setText(strCount);
        }
    }

    private void setScreenBrightness(float value) {
        Window mWindow = getActivity().getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        // Maps a 0 to 255 input onto the window's 0 to 1 brightness with float division; for
        // example, 128 becomes about 0.502.
        float brightness = value / 255;
        mParams.screenBrightness = brightness;
        mWindow.setAttributes(mParams);
    }

    private void initView() {
        // The branch order matters: a Weixin guest is handled before the plain guest check, even
        // if userManager also reports a guest.
        if (MyApplication.isWeixinGuest()) {
            ThirdPartMode thirdPartMode = MyApplication.getThirdPartMode();
            // The nickname is only replaced when non-empty; otherwise the label keeps its previous
            // text.
            if (!StringUtils.isEmpty(thirdPartMode.getNickName())) {
                tvUserInfo.setText(thirdPartMode.getNickName());
            }

            if (!StringUtils.isEmpty(thirdPartMode.getAvatarUrl())) {
                Picasso.with(getContext()).load(thirdPartMode.getAvatarUrl()).placeholder(R.drawable.touxiang_default).error(R.drawable.touxiang_default).into(circleImageViewAvatar);
            } else {
                circleImageViewAvatar.setImageResource(R.drawable.touxiang_default);
            }

            // Only the register row reacts to taps here, which leads to gotoLogin; the avatar
            // can't start the photo flow.
            circleImageViewAvatar.setClickable(false);
            layoutUserRegist.setClickable(true);
            textViewSignOut.setVisibility(View.VISIBLE);
            ivJumpLogin.setVisibility(View.VISIBLE);
            tvMineInfo.setVisibility(View.GONE);
            ivECard.setVisibility(View.GONE);
            ivMyInfo.setVisibility(View.GONE);
            // Every branch hides the balance row; only the handler for message 292 can show it
            // again.
            rlSettingBalance.setVisibility(View.GONE);

        } else if (userManager.isGuest()) {
            tvUserInfo.setText(R.string.login_or_regist);
            circleImageViewAvatar.setClickable(false);
            layoutUserRegist.setClickable(true);
            textViewSignOut.setVisibility(View.GONE);
            circleImageViewAvatar.setImageResource(R.drawable.touxiang_default);
            tvMineInfo.setVisibility(View.GONE);
            ivECard.setVisibility(View.GONE);
            ivJumpLogin.setVisibility(View.VISIBLE);
            ivMyInfo.setVisibility(View.GONE);
            rlSettingBalance.setVisibility(View.GONE);

        } else {
            // Signed-in state: the avatar becomes tappable for changing it, and the register row
            // stops reacting.
            ivJumpLogin.setVisibility(View.GONE);
            tvMineInfo.setVisibility(View.VISIBLE);
            ivECard.setVisibility(View.VISIBLE);
            textViewSignOut.setVisibility(View.VISIBLE);
            circleImageViewAvatar.setClickable(true);
            tvMineInfo.setVisibility(View.VISIBLE);
            layoutUserRegist.setClickable(false);
            ivMyInfo.setVisibility(View.VISIBLE);
            // Hidden before each request, so the row appears only after a later callback sends 292
            // and metroBalance meets the handler's conditions.
            rlSettingBalance.setVisibility(View.GONE);
            UserProfile userProfile = MyApplication.get_curUserProfile();
            // With no cached profile, the nickname, card number and avatar stay as they were, and
            // the request still goes out with currentCardNumber.
            if (null != userProfile) {
                if (!StringUtils.isEmpty(userProfile.getNickName())) {
                    tvUserInfo.setText(userProfile.getNickName());
                }
                if (!StringUtils.isEmpty(userProfile.getCardNumber())) {
                    currentCardNumber = userProfile.getCardNumber();
                }

                if (!StringUtils.isEmpty(userProfile.getAvatarUrl())) {
                    Picasso.with(getContext()).load(userProfile.getAvatarUrl()).placeholder(R.drawable.touxiang_default).error(R.drawable.touxiang_default).into(circleImageViewAvatar);
                } else {
                    circleImageViewAvatar.setImageResource(R.drawable.touxiang_default);
                }
            }

            // fromCache is ignored: a cached or fresh result is written to metroBalance.json and
            // parsed in the same way. quit later reads and deletes that file.
            userManager.getMyMetroBalanceData(HttpHelper.MyMetroBalance.getMyMetroBalancePath(), currentCardNumber,
                    new OnResultGotListener<String>() {
                        @Override
                        public void onResultGot(boolean fromCache, String result) {
                            Writer writer = null;
                            try {
                                // MODE_PRIVATE replaces any earlier content of the file; closing
                                // the writer in finally flushes the written text.
                                OutputStream out = getActivity().getApplicationContext().openFileOutput("metroBalance.json", Context.MODE_PRIVATE);
                                writer = new OutputStreamWriter(out);
                                writer.write(result);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (writer != null) {
                                    try {
                                        writer.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Parsing runs even when writing the file failed, because it works
                            // from the in-memory string.
                            parseJSONWithJSONObject(result);
                        }

                        // On error the row stays hidden, as initView left it.
                        @Override
                        public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                            // do nothing
                        }

                        @Override
                        public void onNoDataGot() {
                            // With no data, the handler re-checks the previously parsed
                            // metroBalance, so a row that qualified before can reappear.
                            handle.sendEmptyMessage(292);
                        }
                    });


        }
    }

    /**
     * A missing key or a non-numeric value throws and is caught below. metroBalance then keeps its
     * previous value, and 292 is not sent.
     */
    private void parseJSONWithJSONObject(String jsonData) {
        try {
            JSONObject jb = new JSONObject(jsonData);
            if (null != jb) {
                // The new balance is filled in a local variable and assigned to the field only at
                // the end, after every key has been read.
                MetroBalance metroBalance = new MetroBalance();
                metroBalance.setAval(jb.getDouble("AvaL"));
                metroBalance.setStatus(jb.getString("Status"));
                metroBalance.setCustType(jb.getString("CustType"));
                metroBalance.setMetroLimitFlag(jb.getString("MetroLimitFlag"));
                metroBalance.setPayTerm(jb.getString("Payt"));
                metroBalance.setCreLimit(jb.getDouble("Cdtl"));
                metroBalance.setPayNotClear(jb.getDouble("Pncd"));
                metroBalance.setToBePaid(jb.getDouble("Tobp"));

                // "Datas" must be an array; each entry needs all six keys, and entries are
                // appended in order. For example, two entries give two InvoiceDetail items, and an
                // empty array adds none.
                JSONArray jsonArray = jb.getJSONArray("Datas");
                if (jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        InvoiceDetail invoiceDetail = new InvoiceDetail();
                        invoiceDetail.setCustdesc(jsonObject.getString("CustDesc"));
                        invoiceDetail.setDate(jsonObject.getString("Date"));
                        invoiceDetail.setInvoice(jsonObject.getString("Invoice"));
                        invoiceDetail.setPuramt(jsonObject.getDouble("PurAmt"));
                        invoiceDetail.setTbpamt(jsonObject.getDouble("TbpAmt"));
                        invoiceDetail.setDuedate(jsonObject.getString("DueDate"));
                        metroBalance.getDetailsArrayList().add(invoiceDetail);
                    }
                }
                this.metroBalance = metroBalance;
                // The visibility check goes through the handler, so it runs on the handler's
                // thread rather than in the network callback.
                handle.sendEmptyMessage(292);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.rl_message_content)
    void messageContentClick() {
        String link = "";
        // Opens the news screen with an empty link and an empty third argument.
        navigator.navigateNewsActivity(getActivity(), link, "");
    }

    @OnClick(R.id.tv_mine_info)
    void mineInfoClick() {
        // An empty BranchID does nothing. "401" and "492" lead to navigateMineToCInfo, and any
        // other value leads to navigateMineToBInfo.
        if (!StringUtils.isEmpty(activatedUser.getBranchID())) {
            if (activatedUser.getBranchID().equals("401")
                    || activatedUser.getBranchID().equals("492")) {
                navigator.navigateMineToCInfo(getActivity());
            } else {
                navigator.navigateMineToBInfo(getActivity());
            }
        }
    }

    @OnClick(R.id.rl_setting_balance)
    void balanceClick() {
        // Guests are sent to LandingActivity instead of the account screen.
        if (userManager.isGuest()) {
            getActivity().startActivity(LandingActivity.newIntent(getActivity(), false));
            return;
        }

        if (null != metroBalance) {
            // Same condition as the handler, so the tap only acts when the row would have been
            // shown. The nickname comes from userManager's activated user and the card number from
            // the activatedUser field.
            if (!metroBalance.getCustType().equals("NORMAL") && metroBalance.getMetroLimitFlag().equals("TRUE")) {
                if (!MyApplication.isWeixinGuest()) {
                    String member = userManager.getActivatedUser().getNickName();
                    navigator.navigateMyAccountActivity(getActivity(), activatedUser.getCardNumber(), member, userId, metroBalance);
                }
            }
        }
    }

    @OnClick(R.id.iv_ecard)
    void ecardClick() {
        navigator.navigateMineEcard(getActivity());
    }

    @OnClick(R.id.iv_jumplogin)
    void gotoLogin() {
        //微信界面不能点击更多
        if (!MyApplication.isWeixinGuest()) {
            if (userManager.isGuest()) {
                getActivity().startActivityForResult(LandingActivity.newIntent(getActivity(), false), 2004);
            }
        }
    }


    @OnClick(R.id.riv_avatar)
    void avatarClick() {
        // Guests can't change the avatar. On M and above, the CAMERA request is made through the
        // activity with code 1, and the dialog opens right away without waiting for the grant.
        if (!userManager.isGuest()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, 1);
            }
            BaseMetroFragment.MetroAvatar.avatarDialog(this, getActivity(), photoPath);
        }
    }

    //微信小程序
    @OnClick(R.id.iv_wechat)
    void weCharClick() {
        navigator.navigateWeChatActivity(getActivity(), "5");
    }

    @OnClick(R.id.iv_mine_srtting)
    void settingClick() {
        navigator.navigateSetting(getActivity());
    }

    @OnClick(R.id.rl_setting_orders)
    void ordersClick() {
        // isFastDoubleClick drops rapid repeat taps. Routing follows initView's order: Weixin
        // guest, then guest, then signed in.
        if (!ClickEventUtils.isFastDoubleClick()) {
            //微信游客
            if (MyApplication.isWeixinGuest()) {
                navigator.navigateCompleteInfo(getActivity());
            } else if (userManager.isGuest()) {

                getActivity().startActivityForResult(LandingActivity.newIntent(getActivity(), false), 2004);
            } else {
                navigator.navigateMineOrder(getActivity());
            }
        }
    }

    @OnClick(R.id.rl_setting_electronic_invoice)
    void invoiceClick() {
        // Same debounce and three-way routing as ordersClick; only the signed-in target differs.
        if (!ClickEventUtils.isFastDoubleClick()) {
            //微信游客
            if (MyApplication.isWeixinGuest()) {
                navigator.navigateCompleteInfo(getActivity());
            } else if (userManager.isGuest()) {

                getActivity().startActivityForResult(LandingActivity.newIntent(getActivity(), false), 2004);
            } else {
                navigator.navigateElectronicInvoice(getActivity());
            }
        }


    }

    @OnClick(R.id.rl_setting_linpinka)
    void eWalletClick() {
        // Same debounce and three-way routing as ordersClick, ending at navigateLinpinka for
        // signed-in users.
        if (!ClickEventUtils.isFastDoubleClick()) {
            //微信游客
            if (MyApplication.isWeixinGuest()) {
                navigator.navigateCompleteInfo(getActivity());
            } else if (userManager.isGuest()) {

                getActivity().startActivityForResult(LandingActivity.newIntent(getActivity(), false), 2004);
            } else {

                navigator.navigateLinpinka(getActivity());
            }
        }
    }

    @OnClick(R.id.rl_setting_feedback)
    void feedbackClick() {
        navigator.navigateFeedBack(getActivity());
    }

    private boolean jumpToMessage() {
        // Returns true for a non-guest. For a guest it shows the dialog and returns false at once,
        // before the user answers. Confirming opens LandingActivity and finishes the host
        // activity; Cancel only closes the dialog.
        boolean flag = true;
        //判断是否为游客
        if (userManager.isGuest(activatedUser)) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_title)
                    .setMessage(R.string.dialog_guest)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), LandingActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            flag = false;
        }

        return flag;
    }

    @OnClick(R.id.iv_contact)
    void contactClick() {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
        startActivity(it);
    }

    @OnClick(R.id.btn_profile_sign_out)
    void signOutClick() {
        signOutDialog(getActivity());
    }

    /**
     * 注销对话框
     *
     * @param activity 当前
     */

    public void signOutDialog(Activity activity) {
        // The custom layout supplies the title, message and both buttons. Confirm dismisses the
        // dialog before signOut runs, and Cancel only dismisses it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        final AlertDialog logoutDialog = new AlertDialog.Builder(getContext()).create();
        logoutDialog.setView(view);
        TextView textViewTitle = (TextView) view.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_title));
        TextView textViewConfirm = (TextView) view.findViewById(R.id.textview_confirm);
        TextView textViewCancel = (TextView) view.findViewById(R.id.textview_cancel);
        TextView textMessage = (TextView) view.findViewById(R.id.textview_message);
        textMessage.setText(getString(R.string.dialog_sign_out));
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                signOut(activity);

            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    private void quit(Activity activity, CustomProgressDialog progressDialog) {

        // The cached balance file is deleted only when reading it gave non-empty text; an empty
        // file is left in place.
        String fileStr = getBalaceDataFromFile();
        if (null != fileStr && fileStr.length() > 0) {
            File file = mContext.getFileStreamPath("metroBalance.json");
            if (file.exists()) {
                file.delete();
            }
        }

        // Everything from here to the end runs in sequence on the calling thread, and the
        // signed-out event is posted last, after local state is gone.
        MetroDatabaseHelper metroDatabaseHelper = MetroDatabaseHelper.getInstance(activity);
        ConnectionSource connectionSource = metroDatabaseHelper.getConnectionSource();
        // The first SQLException stops the remaining clears. For example, a failure on Coupon
        // leaves the Promotion, Ads and Weather tables intact.
        try {
            TableUtils.clearTable(connectionSource, UserMessage.class);
            TableUtils.clearTable(connectionSource, UserProfile.class);
            TableUtils.clearTable(connectionSource, Coupon.class);
            TableUtils.clearTable(connectionSource, Promotion.class);
            TableUtils.clearTable(connectionSource, Ads.class);
            TableUtils.clearTable(connectionSource, Weather.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        MyApplication.set_curUserProfile(null);
        MyApplication.setThirdPartMode(null);
        userManager.reset();
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        Share.cardInfo = null;
        SharedPreferences sp = mContext.getSharedPreferences("Metro",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The per-card entry in "Metro" is keyed by the card number itself, read from
        // activatedUser at this point.
        editor.remove(activatedUser.getCardNumber());
        editor.remove("unionid");
        editor.remove("mappid");
        editor.remove("memberType");
        editor.remove("openId");
        editor.remove("cardNumber");
        editor.apply();

        //记录退出后的状态
        PreferencesUtil.setPreferences(getActivity().getApplicationContext(), "THIRDPART_MODE", null);
        PreferencesUtil.setPreferences(getActivity().getApplicationContext(), "CUR_USER", null);
        PreferencesUtil.setPreferences(getActivity().getApplicationContext(), "lastlogin_type", "");
        PreferencesUtil.removePreferences(getActivity().getApplicationContext(), "lastlogin_userid");
        PreferencesUtil.removePreferences(getActivity().getApplicationContext(), "thirdpart_login");

        // Sets first_start to false and writes last_update_time back with its own value. If that
        // key was absent, 0 is stored.
        SharedPreferences oldPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        long lastUpdateTimeOld = oldPreferences.getLong("last_update_time", 0);
        oldPreferences.edit().putBoolean("first_start", false).putLong("last_update_time", lastUpdateTimeOld).apply();


        // Only "zh-CN" is kept; any other current language is saved as "en".
        switch (LanguageUtil.currentLanguage) {
            case "zh-CN":
                Utils.saveGlobalSetting(mContext, LanguageUtil.SETTING_LANGUAGE, "zh-CN");
                break;
            default:
                Utils.saveGlobalSetting(mContext, LanguageUtil.SETTING_LANGUAGE, "en");
                break;
        }
        Share.getNormalCache(mContext).destoryNormalImgCache();
        Share.getNormalCache(mContext).destroyImgCacheList();
        WebViewUtils.clearWebViewCahce(getActivity().getApplicationContext());
        // Removes the app path directory and the cache directory through FileUtils.deleteDir,
        // after the image caches and WebView cache are cleared.
        FileUtils.deleteDir(new File(FileUtils.getAppPath(getActivity())));
        FileUtils.deleteDir(getActivity().getCacheDir());
        // progressDialog is null on the Weixin guest path, which calls quit directly.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        EventBus.getDefault().post(new EventSignOutMessage());
        Toast.makeText(activity.getApplicationContext(), R.string.toast_sign_out_success, Toast.LENGTH_SHORT).show();
    }

    private void signOut(Activity activity) {
        // Weixin guests are wiped locally without a server call. Everyone else calls the server
        // first and reaches quit only on a result; an error or no data just closes the dialog and
        // leaves local data in place.
        if (MyApplication.isWeixinGuest()) {
            quit(activity, null);
        } else {
            CustomProgressDialog progressDialog = new CustomProgressDialog(getActivity(), R.style.update_dialog);
            progressDialog.show();
            userManager.signOut(activatedUser.getMobileNumber(), new OnResultGotListener<String>() {
                @Override
                public void onResultGot(boolean fromCache, String result) {
                    quit(activity, progressDialog);
                }

                @Override
                public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                    progressDialog.cancel();
                }

                @Override
                public void onNoDataGot() {
                    progressDialog.cancel();
                }
            });
        }

    }

    private String getBalaceDataFromFile() {
        BufferedReader reader = null;
        // Joins the file line by line; readLine drops line terminators, so "{\n}" is returned as
        // "{}". A missing file is reported and an empty string is returned, never null.
        StringBuilder json = new StringBuilder();

        try {
            FileInputStream in = mContext.openFileInput("metroBalance.json");
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json.toString();
    }

}
