/*
 * Lets an existing member register by binding a membership card. The card number is typed or
 * scanned, and the form also collects phone number, SMS code, first and last name and a picture
 * code. Text watchers and isValid show a hint per field, and a submit only goes to UserManager
 * when every check passes and the agreement box is ticked. The SMS button runs a countdown whose
 * timer and remaining time live in static Share fields, so a new instance of this fragment resumes
 * an unfinished countdown. A successful bind stores the returned profile, records the login in
 * preferences, posts a sign-in event and finishes the host activity with RESULT_OK.
 */
package cn.com.torreren.land;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseFragment;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.bean.EventSignInMessage;
import cn.com.torreren.bean.RegisterDefaultCard;
import cn.com.torreren.dialog.CustomProgressDialog;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.util.CameralUtil;
import cn.com.torreren.util.ClickEventUtils;
import cn.com.torreren.util.CodeUtils;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.widget.ClickableSpanEvent;
import cn.com.torreren.widget.NoUnlineSpan;

import co.rentenor.base.net.NetworkHelper;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 旧会员通过刷卡绑定 注册
 */
public class RegisterByOldMemberFragment extends BaseFragment {

    @BindView(R.id.toolbar_common)
    Toolbar toolbar;
    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;
    @BindView(R.id.et_reg_first_name)
    EditText et_reg_first_name;
    @BindView(R.id.et_reg_lastname)
    EditText et_reg_lastname;

    @BindView(R.id.ck_agree)
    CheckBox ck_agree;

    @BindView(R.id.txt_reg_clause)
    TextView txt_reg_clause;

    @BindView(R.id.btn_reg_submit)
    TextView btn_reg_submit;

    @BindView(R.id.ib_reg_scan_card)
    ImageView ib_reg_scan_card;

    /**
     * Holds the card number, either typed or filled in from a scan result in onActivityResult.
     */
    @BindView(R.id.et_reg_card_num)
    EditText etScanCard;
    // 手机号码
    @BindView(R.id.et_reg_phone_num)
    EditText etPhoneNum;
    //短信验证码
    @BindView(R.id.et_reg_verification_code)
    EditText etVerification;

    // 图形验证码
    @BindView(R.id.txt_imgcode_error_hint)
    TextView tvImgCodeErrorHint;
    @BindView(R.id.et_login_img_code)
    EditText etImgCode;
    @BindView(R.id.iv_login_get_imgcode)
    ImageView ivImgCode;
    /**
     * Supplies both the picture-code bitmap and the expected text; isValid compares the user's
     * input with getCode, so each redraw changes the answer.
     */
    private CodeUtils codeUtils;

    @BindView(R.id.ib_reg_get_vc)
    TextView ibSmsCode;// 获取验证码

    //错误提示
    @BindView(R.id.txt_sms_error_hint)
    TextView txt_sms_error_hint;
    @BindView(R.id.txt_telphone_error_hint)
    TextView txt_telphone_error_hint;
    @BindView(R.id.txt_card_error_hint)
    TextView txt_card_error_hint;
    @BindView(R.id.txt_reg_first_name_error)
    TextView txt_reg_first_name_error;
    @BindView(R.id.txt_reg_last_name_error)
    TextView txt_reg_last_name_error;

    /**
     * Length in milliseconds of the current shared timer: the remaining time when a countdown is
     * resumed, otherwise 60,000. networkAboutReg compares it with 60,000 to decide whether the
     * timer must be rebuilt.
     */
    private long totalTime;//验证码最大读秒数

    public static final RegisterByOldMemberFragment newRegisterByOldMemberFragment() {
        return new RegisterByOldMemberFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same string is passed to navigateScan when the scanner is opened.
        pageId = "21";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // ButterKnife must bind before the init calls that follow, because each one uses bound
        // views; codeUtils must be set before initView, which draws the first picture code.
        View view = inflater.inflate(R.layout.frag_register_use_old_member,null);
        ButterKnife.bind(this, view);
        initToolbar();
        codeUtils = CodeUtils.getInstance();
        // May restart a countdown left over from an earlier instance, so reopening the page keeps
        // the SMS button disabled until the time runs out.
        initTimer();
        initView();
        return view;
    }

    @OnClick({R.id.ib_reg_get_vc, R.id.btn_reg_submit, R.id.ib_reg_scan_card,  R.id.ibBack})
    void registerOldMemberClick(View view) {
        switch (view.getId()) {
            case R.id.ib_reg_get_vc://获取短信验证码
                // isValidTelphone already writes the hint under the phone field, so an empty or
                // malformed number shows an error without a network call.
                if (isValidTelphone()) {
                    String phoneNum = etPhoneNum.getText().toString().trim();
                    if (ValidateUtils.isMobileNumber(phoneNum)) {
                    /*符合手机号码格式*/
                        Map<String, String> params = new HashMap<>();
                        params.put("phoneNumber", phoneNum);
                        // The number is also kept in the shared Share field for use outside this
                        // fragment.
                        Share.phoneNumReg = phoneNum;
                        // The string "2" is passed unchanged as the dynamic code type of the SMS
                        // request.
                        networkAboutReg(context, phoneNum, "2");
                    } else {
                        Toast.makeText(context, R.string.toast_phone_number, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_reg_submit: //绑定
                // isFastDoubleClick filters repeated taps, so a double tap cannot send two bind
                // requests.
                if (!ClickEventUtils.isFastDoubleClick()) {
                    scanCodeBindMember();
                }
                break;
            case R.id.ib_reg_scan_card://扫描会员卡条形码
                // Devices below API level 15 get a message instead of the scanner.
                if (Build.VERSION.SDK_INT < 15) {
                    toastMessage(getString(R.string.reg_scan_card));
                } else {
                    startZxingActivityForResult();
                }
                break;

        }
    }

    @OnClick({R.id.iv_login_get_imgcode})
    void refreshImgCode() {
        // Drawing a new bitmap also replaces the code that isValid expects.
        ivImgCode.setImageBitmap(codeUtils.createBitmap());
    }

    /**
     * 初始化 Toolbar
     */
    private void initToolbar() {
        // The cast assumes the host is an AppCompatActivity; the support action bar exists only
        // after setSupportActionBar, so the order of the next two calls matters.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        //设置toolbar
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        //设置返回按钮
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation closes the whole host activity rather than popping this
                // fragment.
                getActivity().finish();
            }
        });
        //设置标题
        toolbarTitle.setText(getString(R.string.land_btn_reg_old_member));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result is handled; for other result codes nothing is done here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2003:// 处理扫描结果（在界面上显示）
                    // The scanner returns the card number in the "scan_code" extra; a non-empty
                    // value fills the card field and moves focus on to the phone field, and an
                    // empty one puts focus back on the card field for typing.
                    String cardNum = data.getStringExtra("scan_code");
                    if(!StringUtils.isEmpty(cardNum)){
                        etScanCard.setText(cardNum);
                        etPhoneNum.requestFocus();
                    }else{
                        etScanCard.requestFocus();
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 启动zxing二维码扫描界面
     */
    private void startZxingActivityForResult() {
        // Checks that the camera can be opened before navigating, and shows a permission hint
        // otherwise.
        boolean isCanUse = CameralUtil.isCanUseCamara();
        if (!isCanUse) {
            toastMessage(getString(R.string.open_camara_permission));
        } else {
            navigator.navigateScan(getActivity(), "21");
        }
    }

    private void initView() {
        String remind = getString(R.string.land_text_reg_clause1);
        String clause = getString(R.string.land_text_reg_clause2);
        // Only the clause part gets the spans. If remind were 10 characters and clause 6, the
        // spans would cover indices 10 to 16, so only the clause text is coloured, clickable and
        // not underlined.
        String content = remind + clause;
        SpannableStringBuilder spannableStringBuilderCall = new SpannableStringBuilder(content);
        spannableStringBuilderCall.setSpan(new ClickableSpanEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegisterClauseActivity.newIntent(getContext(),"23"));
            }
        }), remind.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilderCall.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorPrimary)), remind.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        NoUnlineSpan noUnlineSpan = new NoUnlineSpan();
        spannableStringBuilderCall.setSpan(noUnlineSpan, remind.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //下面这个方法和上面的一组合才能有作用
        txt_reg_clause.setMovementMethod(LinkMovementMethod.getInstance());
        txt_reg_clause.setText(spannableStringBuilderCall);

        //这个方法是去除背景色 ，根据自己的需求是否添加
        txt_reg_clause.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // Each watcher checks its field on every edit and mirrors the hint and background that
        // isValid sets for that field: bg_edittext_focused with an error text when the field is
        // wrong, border_bottom_line and an empty hint when it is right.
        etScanCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!StringUtils.isEmpty(s.toString())){
                    txt_card_error_hint.setText("");
                    etScanCard.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                }else{
                    etScanCard.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    txt_card_error_hint.setText(getString(R.string.enter_card_number));
                }
            }
        });
        etPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!StringUtils.isEmpty(s.toString()))
                {
                    // An empty phone field asks for a number; a non-empty one that fails
                    // isMobileNumber gets the format message instead.
                    if(!ValidateUtils.isMobileNumber(s.toString()))
                    {
                        txt_telphone_error_hint.setText(getString(R.string.toast_phone_number));
                        etPhoneNum.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    }
                    else
                    {
                        txt_telphone_error_hint.setText("");
                        etPhoneNum.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                    }
                }
                else
                {
                    txt_telphone_error_hint.setText(getString(R.string.enter_phone_number));
                    etPhoneNum.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                }
            }
        });

        etVerification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!StringUtils.isEmpty(s.toString())){
                    txt_sms_error_hint.setText("");
                    etVerification.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                }else{
                    etVerification.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    txt_sms_error_hint.setText(getString(R.string.reg_toast_smscode_empty));
                }
            }
        });

        et_reg_first_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!StringUtils.isEmpty(s.toString())){
                    txt_reg_first_name_error.setText("");
                    et_reg_first_name.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                }else{
                    et_reg_first_name.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    txt_reg_first_name_error.setText(getString(R.string.enterfirsname));
                }
            }
        });

        et_reg_lastname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!StringUtils.isEmpty(s.toString())) {
                    txt_reg_last_name_error.setText("");
                    et_reg_lastname.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                }else{
                    et_reg_lastname.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    txt_reg_last_name_error.setText(getString(R.string.enterlastname));
                }
            }
        });
        // Draws the first picture code when the view is created.
        ivImgCode.setImageBitmap(codeUtils.createBitmap());
    }

    /**
     * Runs every check in full without returning early, so a single tap on submit updates every
     * field's hint at once; any failure clears the flag.
     */
    private boolean isValid() {

        // The card number is checked and later sent as typed, without trimming, while the other
        // fields are trimmed.
        String cardno = etScanCard.getEditableText().toString();

        String firstName = et_reg_first_name.getText().toString().trim();
        String lastname = et_reg_lastname.getText().toString().trim();

        String smscode = etVerification.getText().toString().trim();
        if (StringUtils.isEmpty(cardno)) {
            etScanCard.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            txt_card_error_hint.setText(getString(R.string.enter_card_number));
        } else {
            txt_card_error_hint.setText("");
            etScanCard.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }

        // The phone result seeds the flag, and each later failure can only turn it to false.
        boolean isValid = isValidTelphone();
        if (StringUtils.isEmpty(cardno)) {
            isValid = false;
        }

        if (StringUtils.isEmpty(smscode)) {
            txt_sms_error_hint.setText(getString(R.string.reg_toast_smscode_empty));
            etVerification.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid = false;
        } else {
            txt_sms_error_hint.setText("");
            etVerification.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }


        if (StringUtils.isEmpty(firstName)) {
            txt_reg_first_name_error.setText(getString(R.string.enterfirsname));
            et_reg_first_name.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid=false;
        } else {
            txt_reg_first_name_error.setText("");
            et_reg_first_name.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }

        if (StringUtils.isEmpty(lastname)) {
            txt_reg_last_name_error.setText(getString(R.string.enterlastname));
            et_reg_lastname.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid=false;
        } else {
            txt_reg_last_name_error.setText("");
            et_reg_lastname.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }

        //图形验证码
        String imgCode = etImgCode.getText().toString().trim();
        if (org.apache.commons.lang3.StringUtils.isEmpty(imgCode)) {
            tvImgCodeErrorHint.setText(getString(R.string.reg_toast_imgcode_empty));
            isValid = false;
        }else if (!imgCode.equalsIgnoreCase(codeUtils.getCode())) {
            tvImgCodeErrorHint.setText(getString(R.string.reg_toast_imgcode_incorrect));
            isValid = false;
            ivImgCode.setImageBitmap(codeUtils.createBitmap());
        } else {
            tvImgCodeErrorHint.setText("");
        }
        return isValid;
    }


    /**
     * 验证 电话号码
     */
    private boolean isValidTelphone() {
        boolean isValid = true;
        String phoneno = etPhoneNum.getText().toString().trim();
        if (StringUtils.isEmpty(phoneno)) {
            txt_telphone_error_hint.setText(getString(R.string.enter_phone_number));
            etPhoneNum.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid = false;
        }
        else if(!ValidateUtils.isMobileNumber(phoneno)){
            txt_telphone_error_hint.setText(getString(R.string.toast_phone_number));
            etPhoneNum.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid=false;
        }else{
            txt_telphone_error_hint.setText("");
            etPhoneNum.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }
        return isValid;
    }


    /**
     * 提交数据 已经注册的老会员扫描 扫描会员码登录
     */
    private void scanCodeBindMember() {
        // Validation runs before the agreement check, so field hints are refreshed even when the
        // box is unticked.
        if(isValid()) {
            String cardno = etScanCard.getEditableText().toString();
            if(!ck_agree.isChecked()){
                toastMessage(getString(R.string.agree_register_protocol));
            }else {
                RegisterDefaultCard registerNewMemberData = new RegisterDefaultCard();
                registerNewMemberData.setPhoneNumber(etPhoneNum.getEditableText().toString().trim());
                registerNewMemberData.setLastName(et_reg_lastname.getEditableText().toString().trim());
                registerNewMemberData.setFirstName(et_reg_first_name.getEditableText().toString().trim());
                registerNewMemberData.setCardNumber(cardno);
                registerNewMemberData.setSmsCode(etVerification.getEditableText().toString().trim());
                final CustomProgressDialog progressDialog = new CustomProgressDialog(getActivity(),
                        R.style.update_dialog);
                // The progress dialog is dismissed in all three callbacks, so every outcome of the
                // request removes it.
                progressDialog.show();
                UserManager userManager = UserManager.getInstance(getContext());
                userManager.scanCodeBindMember(registerNewMemberData, new OnResultGotListener<BaseModel<UserProfile>>() {
                    @Override
                    public void onResultGot(boolean b, BaseModel<UserProfile> mBaseModel) {
                        progressDialog.dismiss();
                        if (mBaseModel.isSuccess()) {
                            // Stops the shared SMS countdown once the card is bound, since the
                            // page is about to close.
                            Share.metroRegCountTimer.cancel();
                            bindCardSuccess(mBaseModel.getObject());

                        } else {
                            // A server-side failure shows the server's message and leaves the form
                            // as it is for another try.
                            toastMessage(mBaseModel.getMessage());

                        }
                    }

                    @Override
                    public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                        progressDialog.dismiss();
                        toastMessage(networkErrorDesc.getDesc());
                    }

                    @Override
                    public void onNoDataGot() {
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 绑定卡成功
     */
    private void bindCardSuccess(UserProfile userProfile){
        // Stores the returned profile in the application before the sign-in event goes out.
        MyApplication.set_curUserProfile(userProfile);
        // 记录登录方式
        PreferencesUtil.setPreferences(getActivity(), "lastlogin_type", "lastlogin_mobile");
        // 记录用户ID
        PreferencesUtil.setPreferences(getActivity(), "lastlogin_userid", userProfile.getUserId());
        // Clears the "thirdpart_login" preference so that only this mobile login is recorded.
        PreferencesUtil.removePreferences(getActivity(), "thirdpart_login");
        // Any EventBus subscriber to EventSignInMessage learns about the sign-in before the
        // activity closes.
        EventBus.getDefault().post(new EventSignInMessage());
        Activity activity = getActivity();
        // RESULT_OK tells the activity that started the host activity that registration finished.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * 获取验证码
     */
    private void networkAboutReg(Context context, String Phone, String dynamicCodeType) {
        // Without a network connection only a toast is shown, and the button stays enabled.
        if (NetworkHelper.isNetworkConnected(context)) {
            // The button is disabled before the request starts, so it cannot be tapped again while
            // the request is in flight.
            ibSmsCode.setEnabled(false);
            UserManager userManager = UserManager.getInstance(getActivity().getApplicationContext());
            userManager.getSmsCode(Phone
                    , dynamicCodeType
                    , new OnResultGotListener<BaseModel>() {
                        @Override
                        public void onResultGot(boolean b, BaseModel baseModel) {
                            if (baseModel.isSuccess()) {
                                // Worked case: if the page opened with 25,000 ms left, the timer
                                // was built for 25,000 ms, and when it finished
                                // Share.countDownTimeReg was set to -1. On the next successful
                                // request totalTime is still 25,000, so initTimer runs again,
                                // picks 60,000 and the full minute starts.
                                if (totalTime != 60 * 1000) {
                                    initTimer();
                                }
                                Share.metroRegCountTimer.start();
                            } else {
                                toastMessage(baseModel.getMessage());
                                Share.metroRegCountTimer.cancel();
                                ibSmsCode.setEnabled(true);
                                ibSmsCode.setText(R.string.getSmsCode);
                            }
                        }

                        @Override
                        public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                            Share.metroRegCountTimer.cancel();
                            ibSmsCode.setEnabled(true);
                            ibSmsCode.setText(R.string.getSmsCode);
                            toastMessage(networkErrorDesc.getDesc());
                        }

                        @Override
                        public void onNoDataGot() {
                            Share.metroRegCountTimer.cancel();
                            ibSmsCode.setEnabled(true);
                            ibSmsCode.setText(R.string.getSmsCode);
                        }
                    });
        } else {
            Toast.makeText(context, R.string.toast_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 读秒
     */
    private void initTimer() {
        // A positive shared value means an earlier countdown is still running, so the new timer
        // covers only the time that is left; -1, set when a countdown finishes, means a full
        // 60,000 ms.
        if(Share.countDownTimeReg > 0){
            totalTime = Share.countDownTimeReg;
        }else{
            totalTime = 60 * 1000;
        }
        // Only one shared timer may tick at a time; the old one is cancelled before it is replaced
        // so that two timers never write to the button.
        if (Share.metroRegCountTimer != null) {
            Share.metroRegCountTimer.cancel();
        }
        Share.metroRegCountTimer = new CountDownTimer(totalTime, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Saves the remaining time after each one-second tick; that saved value is what
                // lets a later instance resume.
                Share.countDownTimeReg = millisUntilFinished;
                // The timer is static and can outlive this fragment, so the button is only touched
                // while the fragment is still attached to an activity.
                if(getActivity() != null)
                {
                    // Integer division shows whole seconds: 42,300 ms left is shown as "(42)".
                    ibSmsCode.setText(getString(R.string.getSmsCode) + "(" + millisUntilFinished / 1000 + ")");
                    ibSmsCode.setEnabled(false);
                }
            }
            @Override
            public void onFinish() {
                Share.countDownTimeReg = -1;
                if(getActivity() != null) {
                    ibSmsCode.setText(getString(R.string.getSmsCode));
                    Share.metroRegCountTimer.cancel();
                    ibSmsCode.setEnabled(true);
                }
            }
        };
        // Starts right away only when resuming; a fresh timer waits until networkAboutReg gets a
        // successful SMS response.
        if (Share.countDownTimeReg > 0) {
            ibSmsCode.setEnabled(false);
            Share.metroRegCountTimer.start();
        }
    }


}
