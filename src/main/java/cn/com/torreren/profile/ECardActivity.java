/*
 * Shows the member's electronic card: the avatar, the name, the 22-character card number split
 * into segments and drawn as a Code 128 barcode, a points score, a coupon count and a spinning
 * card image. onCreate copies profile values from activatedUser into string fields, and resetData
 * copies them again after sign-in or sign-out. initView then fills the views and calls refreshData
 * to draw the card, while initData fetches the score and the coupon count and reads a saved
 * balance file. The balance row starts hidden, and only the Handler can show it, after
 * parseJSONWithJSONObject has filled metroBalance. Screen brightness is raised while the page is
 * resumed and reset on pause and on stop.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.EventAvatarChange;
import cn.com.torreren.bean.UserCardInfo;
import cn.com.torreren.common.Constants;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.model.InvoiceDetail;
import cn.com.torreren.model.MetroBalance;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.url.UrlGprsLocLoadUserActivity;
import cn.com.torreren.util.ActivityUtils;
import cn.com.torreren.util.DisplayMetricsUtils;
import cn.com.torreren.util.MetroRotate;
import cn.com.torreren.util.Share;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.SysUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class ECardActivity extends BaseUserActivity {

    @BindView(R.id.toolbar_common) Toolbar toolbar;
    @BindView(R.id.toolbar_common_title) TextView toolbatTitle;
    @BindView(R.id.riv_avatar) CircleImageView avatarImageView;
    @BindView(R.id.tv_points) TextView tvPoints;
    @BindView(R.id.tv_user_name) TextView tvUserName;
    @BindView(R.id.tv_holder_name) TextView tvHolderName;
    @BindView(R.id.tv_my_card_barcode) TextView tvCardBarCode;
    @BindView(R.id.tv_my_card_emporium_num) TextView tvEmporiumNum;
    @BindView(R.id.tv_my_card_member_num) TextView tvMemberNum;
    @BindView(R.id.tv_my_card_member_type) TextView tvMemberType;
    @BindView(R.id.iv_my_card_member) ImageView ivCardMember;
    @BindView(R.id.iv_my_card_barcode) ImageView ivCardBarCode;
    @BindView(R.id.tv_coupons_count) TextView tvCouponsCount;
    @BindView(R.id.rl_my_coupons) RelativeLayout rlMyCoupons;
    @BindView(R.id.rl_my_balance) RelativeLayout rlMyBalance;
    /**
     * Set only by parseJSONWithJSONObject. It stays null when the balance file is missing or
     * cannot be parsed, which keeps the balance row hidden and its click doing nothing.
     */
    private MetroBalance metroBalance;

    /**
     * These profile values default to empty strings, so the StringUtils and TextUtils emptiness
     * checks never see null. Only non-empty values from activatedUser overwrite them.
     */
    private String currentCardNumber = "";
    private String memberName = "";
    private String telphone = "";
    private String avatarUrl = "";

    private boolean isInit = false;
    /**
     * Set in onStop and cleared in onResume. The score callback checks it, so a response that
     * arrives after the page has stopped leaves Share.cardInfo and the points view as they were.
     */
    private boolean isStop = false;

    /**
     * App-private file read through openFileInput. Its JSON must carry every key that
     * parseJSONWithJSONObject reads.
     */
    private static final String FILENAME = "metroBalance.json";
    /**
     * Created once by startRotate and reused, so its pivot comes from the view size at the first
     * call.
     */
    private MetroRotate rotateAnim;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ECardActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecard_activity);
        ButterKnife.bind(this);
        initToolbar();
        pageId = "33";

        // Guests, and members with a null activatedUser, keep all four fields empty. Otherwise
        // each non-empty profile value is copied. initView must run after this because it reads
        // these fields.
        if(!userManager.isGuest() && activatedUser != null){
            if(!StringUtils.isEmpty(activatedUser.getCardNumber())){
                currentCardNumber = activatedUser.getCardNumber();
            }
            if(!StringUtils.isEmpty(activatedUser.getNickName())){
                memberName = activatedUser.getNickName();
            }
            if(!StringUtils.isEmpty(activatedUser.getMobileNumber())){
                telphone = activatedUser.getMobileNumber();
            }
            if(!StringUtils.isEmpty(activatedUser.getAvatarUrl())){
                avatarUrl = activatedUser.getAvatarUrl();
            }
        }
        initView();
        // In isWeixinGuest mode initData is skipped, so the score, coupons and balance row keep
        // the placeholders and hidden state set by initView.
        if(!MyApplication.isWeixinGuest()) {
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;
        // Brightness is raised each time the page comes to the foreground and reset in both
        // onPause and onStop, so any way of leaving the page undoes it.
        setScreenBrightnessLight();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resetScreenBrightness();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the page as stopped so that late score responses are ignored.
        isStop = true;
        resetScreenBrightness();
    }

    public void setScreenBrightnessLight() {
        ActivityUtils.changeAppBrightness(this, Constants.screenBrightnessLight);
    }

    public void resetScreenBrightness() {
        ActivityUtils.changeAppBrightness(this, -1);
    }

    @OnClick(R.id.tv_points)
    void pointClick() {
        gotoYouxianghui();
    }

    @OnClick(R.id.iv_ali_pay)
    void aliPayClick() {
        openAliQrCode();
    }

    @OnClick(R.id.rl_my_balance)
    void myBalanceClick() {
        // Guests go to the landing screen. Members open the account page only under the same three
        // conditions the Handler uses to show this row, so the row's visibility and its click
        // agree.
        if (userManager.isGuest()) {
            startActivity(LandingActivity.newIntent(this, false));
        } else if (metroBalance != null && !metroBalance.getCustType().equals("NORMAL") && metroBalance.getMetroLimitFlag().equals("TRUE") && !MyApplication.isWeixinGuest()) {
            // The nickname comes from userManager, while the card number comes from the
            // activatedUser field. Both expect a signed-in member.
            String member = userManager.getActivatedUser().getNickName();
            navigator.navigateMyAccountActivity(this, activatedUser.getCardNumber(), member, userId, metroBalance);
        }
    }

    @OnClick({R.id.rl_my_coupons})
    void myCouponsClick() {
        navigator.navigateMyCoupons(this);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        // The built-in title is hidden because toolbatTitle shows the page title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbatTitle.setText(R.string.my_ecard);
    }

    private void openAliQrCode() {
        try {
            // If no installed app handles this URI, startActivity throws. The catch then shows a
            // toast instead of letting the activity crash.
            Uri uri = Uri.parse("alipayqr://platformapi/startapp?saId=20000056");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "无法跳转到支付宝，请检查您是否安装了支付宝！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by EventBus when an avatar change is posted. The local avatarUrl shadows the field,
     * so only the image changes; a later initView after sign-in or sign-out loads the stored field
     * value again.
     */
    @Subscribe
    public void processAvatarChange(@NonNull EventAvatarChange eventAvatarChange) {
        String avatarUrl = eventAvatarChange.getAvatarUrl();
        Picasso.with(this).load(avatarUrl)
                .placeholder(R.drawable.touxiang_default)
                .error(R.drawable.touxiang_default)
                .into(avatarImageView);
    }

    @Override protected void signInEvent() {
        // The base class handles the event first. resetData then reads activatedUser again and
        // redraws the whole page.
        super.signInEvent();
        resetData();
    }

    @Override protected void signOutEvent() {
        // Runs the same refresh as sign-in. That refresh clears the fields when userManager now
        // reports a guest.
        super.signOutEvent();
        resetData();
    }

    /**
     * Unlike onCreate, this clears all four fields for a guest, while a member with a null
     * activatedUser keeps the previous values. Only non-empty values overwrite, so an empty new
     * nickname or avatar leaves the old one in place. Here initData depends on isGuest rather than
     * isWeixinGuest.
     */
    private void resetData(){
        if(!userManager.isGuest()){
            if(activatedUser != null) {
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
        }else{
            currentCardNumber = "";
            memberName = "";
            telphone = "";
            avatarUrl = "";
        }
        initView();
        if(!userManager.isGuest()) {
            initData();
        }
    }

    /**
     * The row stride equals the width, so pixels must hold width*height ints in row-major order,
     * which is how BitMatrixToBitmap builds them.
     */
    private Bitmap createBitmap(int width, int height, int[] pixels) {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private void initView() {
        // Hidden on every redraw. Only the Handler shows it again, once a saved balance passes its
        // checks.
        rlMyBalance.setVisibility(View.GONE);
        // Picasso shows the default drawable while loading and when loading fails. An empty URL
        // skips Picasso and sets that drawable directly.
        if(!TextUtils.isEmpty(avatarUrl)){
            Picasso.with(this).load(avatarUrl)
                    .placeholder(R.drawable.touxiang_default)
                    .error(R.drawable.touxiang_default)
                    .into(avatarImageView);
        } else {
            avatarImageView.setImageResource(R.drawable.touxiang_default);
        }

        // A member with an empty nickname leaves whatever name the view already shows.
        if(userManager.isGuest()) {
            tvUserName.setText(R.string.profile_guest_name);
        } else if (!TextUtils.isEmpty(memberName)) {
            tvUserName.setText(memberName);
        }

        // Zero placeholders. initData overwrites them when its requests answer.
        tvCouponsCount.setText(String.format(getString(R.string.coupons_count), "0"));
        tvPoints.setText(String.format(getString(R.string.my_integral), "0"));

        // Runs on every initView, so each sign-in or sign-out redraws the barcode and restarts the
        // rotation.
        refreshData();
    }

    private void initData() {
        // All the work below needs activatedUser. When it is null, no score, coupon or balance
        // work happens.
        if(activatedUser != null){
            tvHolderName.setText(getString(R.string.my_card_name, activatedUser.getNickName()));
            if(!StringUtils.isEmpty(currentCardNumber)){
                // The cached score in Share.cardInfo is reused unless it is "0". A zero or missing
                // cache starts a fetch, so a member whose score really is zero triggers a fetch on
                // every visit.
                if(Share.cardInfo != null && !"0".equals(Share.cardInfo.getScore())) {
                    tvPoints.setText(String.format(getString(R.string.my_integral), Share.cardInfo.getScore()));
                } else {
                    userManager.getMtroMemberScore(HttpHelper.SPI.getMemberDetails(), currentCardNumber, new OnResultGotListener<UserCardInfo>() {
                        @Override
                        public void onResultGot(boolean isSuccess, UserCardInfo object) {
                            // The response becomes the shared cache. A null object or an empty
                            // score is replaced by a UserCardInfo holding "0", which makes the
                            // next visit fetch again.
                            if(!isStop) {
                                Share.cardInfo = object;
                                String score = "0";
                                if (object != null && !StringUtils.isEmpty(object.getScore())) {
                                    score = object.getScore();
                                } else {
                                    Share.cardInfo = new UserCardInfo(score);
                                }
                                tvPoints.setText(String.format(getString(R.string.my_integral), score));
                            }
                        }

                        @Override
                        public void onErrorOccur(NetworkErrorDesc error) {
                            // Errors only show a toast, and the points view keeps its placeholder.
                            toastMessage(error.getDesc());
                        }

                        @Override
                        public void onNoDataGot() {
                            toastMessage(getResources().getString(R.string.no_data));
                        }
                    });
                }
            }

            // The coupon count needs a mappid saved in the "Metro" preferences, opened in mode 0
            // (private). Without it, the placeholder from initView stays.
            SharedPreferences sp = getApplicationContext().getSharedPreferences("Metro", 0);
            String mappid = sp.getString("mappid", "");
            if(!StringUtils.isEmpty(mappid)) {
                userManager.getCouponCount(mappid, new OnResultGotListener<String>() {
                    @Override
                    public void onResultGot(boolean isSuccess, String object) {
                        String count = "0";
                        // An empty answer is shown as zero coupons.
                        if(!StringUtils.isEmpty(object)) {
                            count = object;
                        }
                        tvCouponsCount.setText(String.format(getString(R.string.coupons_count), count));
                    }

                    @Override
                    public void onErrorOccur(NetworkErrorDesc error) {
                        // On error the view shows a bare "0", without the coupons_count format
                        // used elsewhere.
                        tvCouponsCount
                                .setText(String.valueOf(0));
                    }

                    @Override
                    public void onNoDataGot() {

                    }
                });
            }
            // The account row uses the balance the card page saved to FILENAME.
            getDataFromFile();
        }
    }

    private void getDataFromFile() {
        // Lines are joined with no separator. This is harmless for JSON, where newlines between
        // tokens are only whitespace.
        StringBuilder jsonString = new StringBuilder();
        BufferedReader reader = null;
        try {
            // A missing file raises FileNotFoundException, which is an IOException. On a visit
            // before any balance has been saved, this only logs and leaves metroBalance as it was.
            reader = new BufferedReader(new InputStreamReader(openFileInput(FILENAME)));
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            parseJSONWithJSONObject(jsonString.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // Closed in finally, so the stream is released whether reading succeeds or
                    // not. Parse errors are handled inside parseJSONWithJSONObject.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 解析json
    private void parseJSONWithJSONObject(String jsonData) {
        try {
            // A missing key or a wrong type throws JSONException and lands in the catch.
            // metroBalance is assigned before its fields are read, so a failure partway through
            // leaves it partly filled and no message is sent.
            JSONObject jObject = new JSONObject(jsonData);
            if (jObject != null) {
                metroBalance = new MetroBalance();
                metroBalance.setAval(jObject.getDouble("AvaL"));
                metroBalance.setStatus(jObject.getString("Status"));
                metroBalance.setCustType(jObject.getString("CustType"));
                metroBalance.setMetroLimitFlag(jObject.getString("MetroLimitFlag"));
                metroBalance.setPayTerm(jObject.getString("Payt"));
                metroBalance.setCreLimit(jObject.getDouble("Cdtl"));
                metroBalance.setPayNotClear(jObject.getDouble("Pncd"));
                metroBalance.setToBePaid(jObject.getDouble("Tobp"));
                // Datas is required but may be empty. Each entry becomes one InvoiceDetail,
                // appended to the list returned by getDetailsArrayList.
                JSONArray jsonDetailArray = jObject.getJSONArray("Datas");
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
                        metroBalance.getDetailsArrayList().add(invoiceDetail);
                    }
                }
                // The visibility change is posted to the Handler. The Handler applies it on a
                // later pass of its looper, not inside this parse.
                handle.sendEmptyMessage(292);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that constructs the
     * activity. Message 292 is the only code it acts on.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 292) {
                if (metroBalance != null) {
                    // All three must hold: the customer type is not "NORMAL", the limit flag is
                    // exactly "TRUE", and the app is not in isWeixinGuest mode. Otherwise the row
                    // stays hidden as initView left it.
                    if (!metroBalance.getCustType().equals("NORMAL") && metroBalance.getMetroLimitFlag().equals("TRUE") && !MyApplication.isWeixinGuest()) {
                        rlMyBalance.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };


    private void refreshData() {
        tvHolderName.setText(getString(R.string.my_card_name, memberName));
        // 22位卡号：门店号、会员号、会员类型分段显示
        if(StringUtils.isEmpty(currentCardNumber) || currentCardNumber.length() != 22){
            tvHolderName.setText("");
            tvEmporiumNum.setText("");
            tvMemberNum.setText("");
            tvMemberType.setText("");
            tvCardBarCode.setText("");
        }else{
            // Indices are zero-based: characters 5 to 7 form the first segment, 8 to 15 the second
            // and 16 to 17 the third. The first five and last four of the 22 characters appear
            // only in the full number and the barcode.
            tvEmporiumNum.setText(currentCardNumber.substring(5, 8));
            tvMemberNum.setText(currentCardNumber.substring(8, 16));
            tvMemberType.setText(currentCardNumber.substring(16, 18));
            Bitmap bitmap = null;
            try {
                // The requested width is the px2dip conversion of the screen width, while the
                // height is a quarter of the raw pixel width; on a 1080-pixel-wide screen the
                // height is 270.
                int width = SysUtils.getScreenWidth(this);
                Log.i("WIDTH", "width:" + width);
                width = DisplayMetricsUtils.px2dip(this, width);
                Log.i("WIDTH", "width:" + width);
                bitmap = writeCode128(currentCardNumber, width,
                        SysUtils.getScreenWidth(this) / 4);
                // setBackground needs API 16, so older devices use setBackgroundDrawable. The
                // bitmap is set as the view's background rather than its image.
                if (Build.VERSION.SDK_INT < 16) {
                    ivCardBarCode.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                } else {
                    ivCardBarCode.setBackground(new BitmapDrawable(getResources(), bitmap));
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }

            tvCardBarCode.setText(currentCardNumber);
        }

        if (!userManager.isGuest()) {
            // post defers startRotate until after the current UI message. By then the view has
            // normally been laid out, so the width and height used for the pivot are not zero.
            ivCardMember.post(new Runnable() {
                @Override
                public void run() {
                    startRotate();
                }
            });
        }
    }

    private void gotoYouxianghui() {
        // Guests go to the landing screen. Members need a mappid from the "Metro" preferences, and
        // the card number and member type also come from there, not from currentCardNumber.
        if (userManager.isGuest()) {
            startActivity(LandingActivity.newIntent(this.getApplication(), false));
        } else {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("Metro", 0);
            String mappid = sp.getString("mappid", "");
            String cardNumber = sp.getString("cardNumber", "");
            String memberType = sp.getString("memberType", "");
            if (!TextUtils.isEmpty(mappid)) {
                String redirectUrl = HttpHelper.NewUrl.getMyPointUrl(mappid);
                // "LP" members open the points page directly. Other members go through a
                // joint-login URL built by JointLoginService, which is opened for a result with
                // request code 2001.
                if("LP".equals(memberType)){
                    navigator.navigateMemberCenterActivity(this, getString(R.string.my_points), redirectUrl);
                }else {
                    JointLoginService jointLoginService = new JointLoginService();
                    String joinYouxianghui = jointLoginService.joinYouxiangHuiLp(mappid, cardNumber, redirectUrl);
                    startActivityForResult(UrlGprsLocLoadUserActivity.newIntent(this, getString(R.string.loyalty_program), joinYouxianghui, "12"), 2001);
                }
            } else {
                // Without a saved mappid neither page can be built, so the member only sees an
                // error toast.
                toastMessage(getString(R.string.user_data_error));
            }
        }

    }

    /**
     * 生成条形码的Bitmap
     *
     * @param imgWidth   条形码的宽
     * @param imgHeight  条形码的高
     * @throws WriterException
     */
    public Bitmap writeCode128(String contents, int imgWidth, int imgHeight) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        int realWidth = 95;
        // The width is raised to at least 95: a request of 60 becomes 95, and 360 stays 360. The
        // height is used as given, and no encoding hints are passed to ZXing.
        int width = Math.max(realWidth, imgWidth);
        int height = imgHeight;

        BitMatrix bm = multiFormatWriter.encode(contents,
                BarcodeFormat.CODE_128, width, height, null);
        return BitMatrixToBitmap(bm);
    }

    /**
     * 将BitMatrix变为Bitmap
     */
    private Bitmap BitMatrixToBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // One int per matrix cell. The offset y*width plus x matches the stride that createBitmap
        // passes to setPixels.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set cells, which are the bars, get the first colour value, and unset cells get
                // the second.
                pixels[offset + x] = matrix.get(x, y)? -16777216: 16777215;
            }
        }
        return createBitmap(width, height, pixels);
    }


    private void startRotate() {
        // The pivot is the view's centre. These values are used only when rotateAnim is first
        // created.
        float cX = ivCardMember.getWidth() / 2.0f;
        float cY = ivCardMember.getHeight() / 2.0f;
        if (rotateAnim == null) {
            rotateAnim = new MetroRotate(cX, cY, true);
            rotateAnim.setDepthZ(ivCardMember.getWidth());
            // The depth equals the view width, and each turn lasts 5000 ms. Both are fixed at
            // creation along with the pivot.
            rotateAnim.setMetroDuration(5000L);
        }
        loopRotate();
    }


    private void loopRotate() {
        // fillAfter keeps the final frame between the end of one run and the restart.
        rotateAnim.setFillAfter(true);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting from onAnimationEnd makes the rotation loop without end. Each
                // loopRotate call replaces this listener rather than adding a second one.
                ivCardMember.startAnimation(rotateAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ivCardMember.startAnimation(rotateAnim);
    }
}
