/*
 * Shows the signed-in member's card screen: name, avatar, points, coupon count, an unread-message
 * dot, card-number segments with a Code 128 barcode, and an endlessly rotating card image.
 * onViewCreated and resetData copy the active user's fields into the string fields, initView
 * paints them and calls refreshData for the card and barcode, then initData starts requests for
 * score, prepaid balance, coupons and unread count. The balance reply is written to a private file
 * and parsed into metroBalance, and a successful parse posts message 292 to a Handler that reveals
 * the account row. Avatar changes run through onActivityResult request codes 0, 1 and 3, upload
 * the image, then broadcast the new URL over EventBus.
 */
package cn.com.torreren.profile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.EventAvatarChange;
import cn.com.torreren.bean.EventPushMessage;
import cn.com.torreren.bean.UserCardInfo;
import cn.com.torreren.common.Constants;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.main.BaseMetroFragment;
import cn.com.torreren.manager.MessageUnReadManager;
import cn.com.torreren.model.InvoiceDetail;
import cn.com.torreren.model.MetroBalance;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroNetworkDataAcquisition;
import cn.com.torreren.net.OnPostListener;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.url.UrlGprsLocLoadUserActivity;
import cn.com.torreren.util.ActivityUtils;
import cn.com.torreren.util.DisplayMetricsUtils;
import cn.com.torreren.util.MetroRotate;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.ToastUtil;
import cn.com.torreren.util.view.MyCouponsUtils;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.ImageUtils;
import co.rentenor.base.utils.SysUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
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
 * Class MyCardFragment 会员卡界面
 */
public class MyCardFragment extends BaseUserFragment {
    /**
     * Used as the log tag when the unread-message request fails.
     */
    private final String TAG = "MyCardFragment";
    @BindView(R.id.tv_mycard_name)
    TextView textViewMyCardName;
    @BindView(R.id.tv_mycard_score)
    TextView textViewScore;
    @BindView(R.id.riv_avatar)
    CircleImageView avatarImageView;
    @BindView(R.id.ll_my_card_progress)
    LinearLayout llProgress;
    @BindView(R.id.ll_mycard_score)
    LinearLayout layoutMyCardScore;
    @BindView(R.id.tv_mycard_coupons)
    TextView textViewCoupons;
    @BindView(R.id.rl_my_orders)
    RelativeLayout layoutMyOrders;
    /**
     * Metro Card
     */
    @BindView(R.id.iv_my_card_member)
    ImageView imageMember;
    @BindView(R.id.iv_my_card_barcode)
    ImageView imageBarcode;
    @BindView(R.id.tv_my_card_member_name)
    TextView tvName;
    @BindView(R.id.tv_my_card_emporium_num)
    TextView tvEmporium;
    @BindView(R.id.tv_my_card_member_num)
    TextView tvMemberNum;
    @BindView(R.id.tv_my_card_member_type)
    TextView tvMemberType;
    @BindView(R.id.tv_my_card_barcode)
    TextView tvBarcode;

    private MetroRotate rotateAnim;
    /**
     * These four fields start as "" and are overwritten from activatedUser only with non-empty
     * values, so a blank server value keeps the previous one until a guest reset clears them.
     */
    private String currentCardNumber = "";
    private String memberName = "";
    private String telphone = "";
    private String avatarUrl = "";
    /**
     * Becomes true the first time the page is shown and never goes back to false, so hiding the
     * page before it was ever visible skips the visit save and the brightness reset.
     */
    private boolean isInit = false;
    /**
     * 本地临时存储路径
     */
    private String photoPath;

    /**
     * Name of the app-private file holding the raw balance JSON; initData overwrites it on each
     * reply and getDataFromFile reads it back.
     */
    private static final String FILENAME = "metroBalance.json";

    /**
     * Stays null until parseJSONWithJSONObject succeeds; both the Handler and myAccountClick treat
     * null as no prepaid account.
     */
    private MetroBalance metroBalance;

    @BindView(R.id.view_unread_message)
    View viewUnReadMessage;


    @BindView(R.id.rl_my_account)
    RelativeLayout layoutMyAccount;


    /**
     * Created in onCreateView and cancelled in onDestroy, so an unread-count request does not
     * outlive the fragment.
     */
    private MessageUnReadManager messageUnReadManager;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment,
     * which is where the view update below runs.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 292 comes from a successful parse and from the balance request's
            // onNoDataGot; in the latter case metroBalance may still be null or an older value.
            if (msg.what == 292) {
                //预付型账户展示
                if (metroBalance != null && (!metroBalance.getCustType().equals("NORMAL") && metroBalance.getMetroLimitFlag().equals("TRUE"))) {
                    if (!MyApplication.isWeixinGuest()) {
                        layoutMyAccount.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Return a new MyCardFragment instance.
     */
    public static MyCardFragment newInstance() {

        // No arguments Bundle is set; all state comes from the inherited user fields once the view
        // exists.
        MyCardFragment fragment = new MyCardFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes in the layout file are
        // not applied against the container.
        View mRootView = inflater.inflate(R.layout.frag_mycard, null);
        // Binding has to happen before any @BindView field is touched, which includes initView in
        // onViewCreated.
        ButterKnife.bind(this, mRootView);

        // The application context keeps the manager from holding a reference to the activity.
        messageUnReadManager = new MessageUnReadManager(getActivity().getApplicationContext());

        // The timestamp makes a new file name each time the view is created, e.g. the save path
        // followed by a millisecond time and ".jpg".
        photoPath = Share.getImageSavePath() + System.currentTimeMillis() + ".jpg";

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For a guest or when no user is active, the fields keep their "" defaults and initView
        // shows the guest name.
        if (!userManager.isGuest() && null != activatedUser) {
            if (!StringUtils.isEmpty(activatedUser.getCardNumber())) {
                currentCardNumber = activatedUser.getCardNumber();
            }
            if (!StringUtils.isEmpty(activatedUser.getNickName())) {
                memberName = activatedUser.getNickName();
            }
            if (!StringUtils.isEmpty(activatedUser.getMobileNumber())) {
                telphone = activatedUser.getMobileNumber();
            }
            if (!StringUtils.isEmpty(activatedUser.getAvatarUrl())) {
                avatarUrl = activatedUser.getAvatarUrl();
            }

        }
        // initView runs in every case; initData is skipped when MyApplication.isWeixinGuest() is
        // true, so no network requests are made.
        initView();
        if (!MyApplication.isWeixinGuest()) {
        initData();
        }
    }

    /**
     * Runs on the main thread because it changes view visibility; the event is posted from
     * initData's unread-count callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSuccessEvent(@NonNull EventPushMessage eventPushMessage) {
        // A count of zero hides the dot; any other value, including a negative one, shows it.
        if (0 == eventPushMessage.getUnReadCount()) {
            viewUnReadMessage.setVisibility(View.GONE);
        } else {
            viewUnReadMessage.setVisibility(View.VISIBLE);
        }
    }
    /**
     * With the default thread mode this runs on the posting thread, here the upload callback in
     * onActivityResult.
     */
    @Subscribe
    public void processAvatarChange(@NonNull EventAvatarChange eventAvatarChange) {
        // This local shadows the field, so the field keeps the old URL and a later initView
        // reloads that old one.
        String avatarUrl =  eventAvatarChange.getAvatarUrl();
        Picasso.with(getActivity()).load(avatarUrl).placeholder(R.drawable.touxiang_default).error(R.drawable.touxiang_default).into(avatarImageView);
    }
    /**
     * 登录事件
     */
    @Override
    protected void signInEvent() {
        super.signInEvent();
        // Re-reads the user state set by the base class and redraws the screen.
        resetData();
    }

    /**
     * 退出登录事件
     */
    @Override
    protected void signOutEvent() {
        super.signOutEvent();
        resetData();
    }

    /**
     * Unlike onViewCreated, a guest gets every field cleared, and initData is gated on
     * userManager.isGuest() rather than MyApplication.isWeixinGuest().
     */
    private void resetData() {
        if (!userManager.isGuest()) {
            if (null != activatedUser) {
                if (!StringUtils.isEmpty(activatedUser.getCardNumber())) {
                    currentCardNumber = activatedUser.getCardNumber();
                }
                if (!StringUtils.isEmpty(activatedUser.getNickName())) {
                    memberName = activatedUser.getNickName();
                }
                if (!StringUtils.isEmpty(activatedUser.getMobileNumber())) {
                    telphone = activatedUser.getMobileNumber();
                }
                if (!StringUtils.isEmpty(activatedUser.getAvatarUrl())) {
                    avatarUrl = activatedUser.getAvatarUrl();
                }

            }
        } else {
            currentCardNumber = "";
            memberName = "";
            telphone = "";
            avatarUrl = "";
        }
        // initView runs before initData so the score and coupons show "0" until the replies
        // arrive.
        initView();
        if (!userManager.isGuest()) {
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // startEnterTime and pageId are inherited fields filled when the page becomes visible,
            // with "33" as this page's id.
            isInit = true;
            startEnterTime = System.currentTimeMillis();
            pageId = "33";

            setScreenBrightnessLight();
        }
        // Because isInit stays true, every hide after the first display saves the visit and
        // restores brightness.
        if (!isVisibleToUser && isInit) {

            savePageVisiable();

            resetScreenBrightness();
        }
    }


    public void setScreenBrightnessLight() {
        // Raises app brightness to Constants.screenBrightnessLight while the card page is visible.
        ActivityUtils.changeAppBrightness(getActivity(), Constants.screenBrightnessLight);
    }

    public void resetScreenBrightness() {
        // Passes -1 rather than the constant above to undo the change made in
        // setScreenBrightnessLight.
        ActivityUtils.changeAppBrightness(getActivity(), -1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Request 0 is the camera, 1 the gallery and 3 the crop result; resultCode is never
        // checked, so case 0 relies on the photo file existing instead.
        switch (requestCode) {
            // 选择系统拍照并裁剪
            case 0:
                //从--启动拍照

                File file = new File(photoPath);
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".updateFileProvider", file);
                    }

                    // The crop is asked to write into the same photoPath, which request 3 may read
                    // back.
                    BaseMetroFragment.MetroAvatar.clipImage(this, uri, photoPath);
                }

                break;
            case 1:
                //启动相册
                if (data != null) {
                    // A cancelled gallery pick gives null data or a null URI, and then nothing
                    // happens.
                    Uri uri = data.getData();

                    if (uri != null) {
                        BaseMetroFragment.MetroAvatar.clipImage(this, uri, photoPath);
                    }
                }

                break;
            // 调用照片裁剪完成
            case 3:
                if (data != null) {
                    // The cropper may return the bitmap in the "data" extra; when absent, the
                    // cropped file at photoPath is decoded instead.
                    Bitmap bitmap = data.getParcelableExtra("data");
                    if (null == bitmap) {
                        bitmap = BitmapFactory.decodeFile(photoPath);

                    }
                    // The image is sent as Base64 text in the "avata" form field together with the
                    // user's phone number.
                    String avatar = ImageUtils.bitmapToBase64(bitmap);
                    // Capacity 2 matches the two parameters put below.
                    Map<String, String> params = new HashMap<>(2);
                    params.put("phoneNumber", activatedUser.getMobileNumber());
                    params.put("avata", avatar);
                    MetroNetworkDataAcquisition networkDataAcquisition = MetroNetworkDataAcquisition.getInstance(getActivity().getApplicationContext());
                    networkDataAcquisition.postData(HttpHelper.UpdateAvatar.getUpdateAvatarPath(), params, new OnHttpResultGotListener() {
                        @Override
                        public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                            toastMessage(networkErrorDesc.getDesc());
                        }

                        @Override
                        public void onPostResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Either success code is accepted; any other code leaves the
                                // avatar and saved user unchanged.
                                if (jsonObject.getInt("code") == HttpHelper.CODE_OK_200 || jsonObject.getInt("code") == HttpHelper.CODE_OK_1) {
                                    String url = jsonObject.getString("object");
                                    activatedUser.setAvatarUrl(url);
                                    // A non-empty URL is broadcast so processAvatarChange reloads
                                    // the image; an empty one resets to the default picture here.
                                    if (!StringUtils.isEmpty(activatedUser.getAvatarUrl())) {
                                        EventBus.getDefault().post(new EventAvatarChange(activatedUser.getAvatarUrl()));
                                    } else {
                                        avatarImageView.setImageResource(R.drawable.touxiang_default);
                                    }
                                    // saveUser can throw SQLException, which is caught together
                                    // with JSON parse errors and only printed.
                                    userManager.saveUser(activatedUser);
                                }
                            } catch (JSONException | SQLException e) {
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


    @OnClick(R.id.iv_mycard_message)
    void imageviewMessageClick() {
        // Records the current page identifier before navigating.
        Share.setCurrentPage("818CD858-DDDA-442F-9E7C-E8AC3CC78AEA");
        if (userManager.isGuest()) {
            getContext().startActivity(LandingActivity.newIntent(getContext(), false));
        }else {
            // The news screen opens with an empty link and an empty second argument.
            String link = "";
            navigator.navigateNewsActivity(getActivity(), link, "");
        }
    }

    @OnClick(R.id.ll_mycard_score)
    public void myScoreClick() {
        gotoYouxianghui();
    }

    @OnClick(R.id.rl_my_coupons)
    public void myCouponsClick() {
        if (userManager.isGuest()) {
            startActivity(LandingActivity.newIntent(getActivity(), false));
        } else {
            // MyCouponsUtils.isHasCoupons() decides between a warning toast and switching the host
            // to its coupon tab.
            if (!MyCouponsUtils.isHasCoupons()) {
                ToastUtil.showWaringToast(getString(R.string.no_coupons));
            } else {

                // The host activity must be a HomeActivity for this cast; position 2 is the tab
                // passed to showHomePagePosition.
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity != null) {
                    homeActivity.showHomePagePosition(2);
                }
            }
        }
    }

    @OnClick(R.id.riv_avatar)
    public void avatarClick() {
        if (userManager.isGuest()) {
            getActivity().startActivity(LandingActivity.newIntent(getActivity(), false));
        } else {

            // On API 23+ the CAMERA permission is requested with code 1, but the avatar dialog
            // opens right away without waiting for the user's answer.
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(getActivity(), new String[]
                        {Manifest.permission.CAMERA},
                        1);
            }
            BaseMetroFragment.MetroAvatar.avatarDialog(this, getActivity(), photoPath);
        }
    }

    // 我的账户
    @OnClick(R.id.rl_my_account)
    public void myAccountClick() {
        if (userManager.isGuest()) {
            getActivity().startActivity(LandingActivity.newIntent(getActivity(), false));
        } else {
            if (metroBalance != null) {
                // Same test as the Handler: a non-"NORMAL" customer type with limit flag "TRUE"
                // and not MyApplication.isWeixinGuest().
                if (!metroBalance.getCustType().equals("NORMAL") && metroBalance.getMetroLimitFlag().equals("TRUE")) {
                    if (!MyApplication.isWeixinGuest()) {
                        String member = userManager.getActivatedUser().getNickName();
                        // The current nickname, card number, userId and the parsed metroBalance
                        // are handed to the account screen.
                        navigator.navigateMyAccountActivity(getActivity(), activatedUser.getCardNumber(), member, userId, metroBalance);
                    }
                }
            }
        }
    }

    /**
     * 跳转优享汇
     */
    private void gotoYouxianghui() {
        if (userManager.isGuest()) {
            startActivity(LandingActivity.newIntent(getActivity().getApplication(), false));
        } else {
            // mappid, cardNumber and memberType are read from the "Metro" preferences; a missing
            // mappid ends in a user-data-error toast.
            SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("Metro", Context.MODE_PRIVATE);
            String mappid = sp.getString("mappid", "");
            String cardNumber = sp.getString("cardNumber", "");
            String memberType = sp.getString("memberType", "");

            if (!TextUtils.isEmpty(mappid)) {
                String redirectUrl = HttpHelper.NewUrl.getMyPointUrl(mappid);
                // Members of type "LP" open the points page directly; everyone else goes through a
                // joint-login URL built by JointLoginService and opened for result with code 2001.
                if ("LP".equals(memberType)) {
                    navigator.navigateMemberCenterActivity(getActivity(), getString(R.string.my_points), redirectUrl);
                } else {
                    JointLoginService jointLoginService = new JointLoginService();
                    String joinYouxianghuiUrl = jointLoginService.joinYouxiangHuiLp(mappid, cardNumber, redirectUrl);
                    // Request code 2001 has no case in onActivityResult, so its result falls into
                    // default and is ignored.
                    startActivityForResult(UrlGprsLocLoadUserActivity.newIntent(getActivity(), getString(R.string.loyalty_program), joinYouxianghuiUrl, "12"), 2001);
                }
            } else {
                toastMessage(getString(R.string.user_data_error));
            }
        }
    }

    /*
    参数width是视图的宽度，contents是条形码的内容。
     */

    public Bitmap writeCode128(String contents, int width, int height)
            throws WriterException {
        // Width is at least 95; e.g. a requested width of 40 gives 95, while 360 stays 360.
        int CODE_WIDTH = 95;
        //设置支持条形码的生成显示的最小值
        if (CODE_WIDTH < width) {
            CODE_WIDTH = width;
        }
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // No encoding hints are passed, and the height is used as given.
        BitMatrix bm = multiFormatWriter.encode(contents, BarcodeFormat.CODE_128, CODE_WIDTH, height, null);
        return BitMatrixToBitmap(bm);
    }

    private Bitmap BitMatrixToBitmap(BitMatrix matrix) {
        int QR_WIDTH = matrix.getWidth();
        int QR_HEIGHT = matrix.getHeight();
        // One int per module in row-major order, so pixel (x, y) sits at y * width + x; e.g. in a
        // 100-wide matrix (3, 2) is index 203.
        int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
        for (int y = 0; y < QR_HEIGHT; y++) {
            for (int x = 0; x < QR_WIDTH; x++) {
                if (matrix.get(x, y)) {
                    // Set modules become opaque black.
                    pixels[y * QR_WIDTH + x] = 0xFF000000;
                } else {
                    // Unset modules have alpha 0, so the view behind shows through the gaps
                    // between bars.
                    pixels[y * QR_WIDTH + x] = 0x00FFFFFF;
                }
            }
        }
        return createBitmap(QR_WIDTH, QR_HEIGHT, pixels);
    }

    private Bitmap createBitmap(int width, int height, int[] pixels) {
        // ARGB_8888 keeps the alpha channel needed for the transparent gaps.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the pixel array has no row padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private void initView() {
        // Score and coupons are reset to "0" on every redraw and are filled in later by initData's
        // replies.
        textViewScore.setText("0");
        textViewCoupons.setText("0");


        // Picasso shows the default picture while loading and on failure; an empty URL sets it
        // directly.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(getActivity()).load(avatarUrl).placeholder(R.drawable.touxiang_default).error(R.drawable.touxiang_default).into(avatarImageView);
        } else {
            avatarImageView.setImageResource(R.drawable.touxiang_default);
        }

        // Guests get the guest label; a member with an empty nickname keeps whatever the view
        // already shows.
        if (userManager.isGuest()) {
            textViewMyCardName.setText(R.string.profile_guest_name);
        } else {
            if (!TextUtils.isEmpty(memberName)) {
                textViewMyCardName.setText(memberName);
            }
        }
        refreshData();

    }


    /**
     * 刷新数据
     */
    private void refreshData() {
        tvName.setText(getString(R.string.my_card_name, memberName));//用户
        // Only a 22-character number is split: characters 5–7 go to the store field, 8–15 to the
        // member number and 16–17 to the member type; e.g. substring(8, 16) yields 8 characters.
        // Any other length blanks all card fields.
        if (!StringUtils.isEmpty(currentCardNumber) && currentCardNumber.length() == 22) {

            tvEmporium.setText(currentCardNumber.substring(5, 8));
            tvMemberNum.setText(currentCardNumber.substring(8, 16));
            tvMemberType.setText(currentCardNumber.substring(16, 18));


            try {
                // The screen width is converted with DisplayMetricsUtils.px2dip and used as the
                // barcode width, while the height stays in pixels at screen width / 4, e.g. 1080 /
                // 4 = 270.
                int width = SysUtils.getScreenWidth(context);
                Log.i("WIDTH", "width:"+width);

                width = DisplayMetricsUtils.px2dip(context,width);
                Log.i("WIDTH", "width:"+width);

                Bitmap bitmap = writeCode128(currentCardNumber, width, SysUtils.getScreenWidth(context) / 4);
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    imageBarcode.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
                } else {
                    imageBarcode.setBackground(new BitmapDrawable(context.getResources(), bitmap));

                }
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // The full number is shown as text under the barcode.
            tvBarcode.setText(currentCardNumber);
        } else {
            tvName.setText("");
            tvEmporium.setText("");
            tvMemberNum.setText("");
            tvMemberType.setText("");
            tvBarcode.setText("");
        }

        // The rotation starts only for signed-in users; a guest redraw leaves any animation
        // already running.
        if (!userManager.isGuest()) {
            // Deferred until the view has been laid out. startRotate reads imageMember's size,
            // which is 0 until then.
            imageMember.post(new Runnable() {
                @Override
                public void run() {
                    startRotate();
                }
            });
        }

    }

    /**
     * Reads imageMember's size, so it must run after layout; refreshData ensures that by posting
     * it.
     */
    private void startRotate() {

        // 创建3D效果对象
        final float cX = imageMember.getWidth() / 2.0f;
        final float cY = imageMember.getHeight() / 2.0f;

        // The animation is built once, so its pivot and depth come from the first measurement;
        // later calls reuse it and only reattach the listener.
        if (rotateAnim == null) {
            rotateAnim = new MetroRotate(cX, cY, true);
            rotateAnim.setDepthZ(imageMember.getWidth());
            rotateAnim.setMetroDuration(5000);
        }
        rotateAnim.setFillAfter(true);

        // Restarting the same animation in onAnimationEnd makes it loop forever, each pass set to
        // 5000 by setMetroDuration.
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageMember.startAnimation(rotateAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageMember.startAnimation(rotateAnim);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any unread-count request still in flight when the fragment is destroyed.
        if (messageUnReadManager != null) {
            messageUnReadManager.cancelRequest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Nothing is requested when no user is active; score and balance also need a non-empty
        // card number.
        if (null != activatedUser) {
            tvName.setText(getString(R.string.my_card_name, activatedUser.getNickName()));
            if (!StringUtils.isEmpty(currentCardNumber)) {
                //如果第一次是空或0,再去请求
                if (Share.cardInfo == null || "0".equals(Share.cardInfo.getScore())) {
                    userManager.getMtroMemberScore(HttpHelper.SPI.getMemberDetails(), this.currentCardNumber, new OnResultGotListener<UserCardInfo>() {
                        @Override
                        public void onResultGot(boolean fromCache, UserCardInfo data) {
                            // A reply that arrives after the fragment has left its activity is
                            // dropped.
                            if (getActivity() == null)
                                return;
                            Share.cardInfo = data;
                            String sScore = "0";
                            // A null reply or empty score is stored as a UserCardInfo with "0", so
                            // the next initData requests the score again.
                            if (data == null || StringUtils.isEmpty(data.getScore())) {
                                Share.cardInfo = new UserCardInfo(sScore);

                            } else {
                                sScore = data.getScore();

                            }
                            textViewScore.setText(sScore);

                        }

                        @Override
                        public void onErrorOccur(NetworkErrorDesc errorDesc) {
                            toastMessage(errorDesc.getDesc());
                        }

                        @Override
                        public void onNoDataGot() {
                            toastMessage(getResources().getString(R.string.no_data));
                        }
                    });
                } else {
                    textViewScore.setText(Share.cardInfo.getScore());
                }
                //获取预付型账户数据
                userManager.getMyMetroBalanceData(HttpHelper.MyMetroBalance.getMyMetroBalancePath(), this.currentCardNumber, new OnResultGotListener<String>() {
                    @Override
                    public void onResultGot(boolean fromCache, String data) {
                        // As for the score: a reply after the fragment was detached is dropped.
                        if (getActivity() == null)
                            return;
                        //写入文件
                        Writer writer = null;
                        try {
                            // Mode 0 is Context.MODE_PRIVATE, so each reply replaces the whole
                            // file.
                            writer = new OutputStreamWriter(getActivity().getApplicationContext().openFileOutput(FILENAME, 0));
                            writer.write(data);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (writer != null) {
                                    writer.close();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Parsing runs even when the write failed, because it uses the in-memory
                        // string.
                        parseJSONWithJSONObject(data);
                    }

                    // Errors are ignored: no toast and no message 292.
                    @Override
                    public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {

                    }

                    @Override
                    public void onNoDataGot() {
                        // With no data, 292 is still sent so the row state is re-checked against
                        // the current metroBalance.
                        handle.sendEmptyMessage(292);
                    }
                });
            }

            SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("Metro", Context.MODE_PRIVATE);
            String mappid = sp.getString("mappid", "");
            // The coupon count is requested only when a mappid is stored; otherwise the "0" set by
            // initView stays.
            if (!StringUtils.isEmpty(mappid)) {
                userManager.getCouponCount(mappid, new OnResultGotListener<String>() {
                    @Override
                    public void onResultGot(boolean fromCache, String data) {
                        // A non-empty reply is shown as given; empty data or an error shows 0.
                        if (!StringUtils.isEmpty(data)) {
                            textViewCoupons.setText(data);
                        } else {
                            textViewCoupons.setText(String.valueOf(0));
                        }
                    }

                    @Override
                    public void onErrorOccur(NetworkErrorDesc errorDesc) {
                        textViewCoupons.setText(String.valueOf(0));
                    }

                    @Override
                    public void onNoDataGot() {

                    }
                });


            }
            // This StringUtils is the app's own class, not the commons-lang3 one used above.
            if (activatedUser!=null&&!cn.com.torreren.util.StringUtils.isEmpty(activatedUser.getLoginAccount())){
            Map<String, String> params = new HashMap<>();
            params.put("phoneNumber", activatedUser.getLoginAccount());

            //请求用户消息
            messageUnReadManager.getUnReadMessage(params, new OnPostListener<Integer>() {
                @Override
                public void onSuccess(Integer data) {

                    // The count is not applied here; it goes through EventBus to
                    // processSuccessEvent on the main thread.
                    EventBus.getDefault().post(new EventPushMessage(data));
                }

                @Override
                public void onError(NetworkErrorDesc networkErrorDesc) {
                    Log.i("获取消息数量失败", networkErrorDesc.getDesc());
                    Log.i(TAG, networkErrorDesc.getDesc());
                }
            });
        }
        }
    }

    /**
     * 文件读数据
     */
    private void getDataFromFile() {

        InputStreamReader fileReader = null;
        BufferedReader reader = null;
        StringBuilder jsonString = new StringBuilder();
        try {
            fileReader = new InputStreamReader(getActivity().getApplicationContext().openFileInput(FILENAME));
            reader = new BufferedReader(fileReader);
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are appended without separators; JSON treats newlines between tokens as
                // whitespace, so the parse result is unchanged.
                jsonString.append(line);
            }
            parseJSONWithJSONObject(jsonString.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * parseJSONWithJSONObject:解析预付型会员数据Json .
     *
     * @param jsonData 返回数据
     */
    private void parseJSONWithJSONObject(String jsonData) {
        // Kept so that a failed parse can restore the last good balance.
        MetroBalance previous = metroBalance;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject != null) {
                // metroBalance is replaced before the fields are read. If any key is missing, the
                // previous metroBalance is restored, and 292 is not sent.
                metroBalance = new MetroBalance();
                // Each getDouble and getString throws JSONException when its key is absent; key
                // names are case-sensitive, e.g. "AvaL" and "Payt".
                metroBalance.setAval(jsonObject.getDouble("AvaL"));
                metroBalance.setStatus(jsonObject.getString("Status"));
                metroBalance.setCustType(jsonObject.getString("CustType"));
                metroBalance.setMetroLimitFlag(jsonObject.getString("MetroLimitFlag"));
                metroBalance.setPayTerm(jsonObject.getString("Payt"));
                metroBalance.setCreLimit(jsonObject.getDouble("Cdtl"));
                metroBalance.setPayNotClear(jsonObject.getDouble("Pncd"));
                metroBalance.setToBePaid(jsonObject.getDouble("Tobp"));

                // "Datas" must be present; an empty array gives a balance with no invoice details.
                JSONArray jsonDetailArray = jsonObject.getJSONArray("Datas");
                if (jsonDetailArray.length() > 0) {
                    for (int j = 0; j < jsonDetailArray.length(); j++) {
                        JSONObject jsonDetailObject = jsonDetailArray.getJSONObject(j);
                        InvoiceDetail invoiceDetail = new InvoiceDetail();
                        invoiceDetail.setCustdesc(jsonDetailObject.getString("CustDesc"));
                        invoiceDetail.setDate(jsonDetailObject.getString("Date"));
                        invoiceDetail.setInvoice(jsonDetailObject.getString("Invoice"));
                        invoiceDetail.setPuramt(jsonDetailObject.getDouble("PurAmt"));
                        invoiceDetail.setTbpamt(jsonDetailObject.getDouble("TbpAmt"));
                        invoiceDetail.setDuedate(jsonDetailObject.getString("DueDate"));
                        // Invoices are appended in the order of the array.
                        metroBalance.getDetailsArrayList().add(invoiceDetail);
                    }
                }
                // Sent only after every field and every invoice parsed, so the Handler sees a
                // complete balance.
                handle.sendEmptyMessage(292);
            }
        } catch (Exception e) {
            metroBalance = previous;
            e.printStackTrace();
        }
    }

}
