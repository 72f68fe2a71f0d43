/*
 * A login screen that signs a user in with a phone number and an SMS code, gated by an image code
 * drawn on the device. onCreateView binds the views, sets up the toolbar and calls initView, which
 * draws the first image code, builds the tappable help text and restores or prepares the SMS
 * resend countdown. Tapping the SMS button checks the phone number and calls requestValidateCode.
 * Tapping login runs isValid, then userLogin fetches and stores the profile, and signInSuccess
 * finishes the host activity with RESULT_OK. The countdown timer and its remaining time live in
 * the static Share holder, so they are shared with later instances of this screen.
 */
package cn.com.torreren.land;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.com.torreren.dialog.CustomProgressDialog;
import cn.com.torreren.dialog.IOK;
import cn.com.torreren.dialog.OKlDlg;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.service.DeviceActivationService;
import cn.com.torreren.util.ClickEventUtils;
import cn.com.torreren.util.CodeUtils;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.StatusBarUtil;
import cn.com.torreren.widget.ClickableSpanEvent;
import cn.com.torreren.widget.StatusView;
import cn.com.torreren.widget.UnlineSpan;

import co.rentenor.base.net.NetworkHelper;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.HardwareUtils;
import co.rentenor.base.utils.ValidateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * The host must be an AppCompatActivity, because initToolbar casts getActivity() to one. pageId,
 * dbHelper, context and toastMessage are not declared here and are inherited from BaseFragment.
 */
public class LoginFragment extends BaseFragment {

    public final String TAG = "LoginFragment";

    /**
     * These views are injected by ButterKnife.bind in onCreateView and stay null until then, so
     * every method that touches them must run after the view is created.
     */
    @BindView(R.id.et_login_phonenum)
    EditText etPhoneNum;
    @BindView(R.id.et_login_sms_code)
    EditText etSmsCode;
    @BindView(R.id.ib_login_get_smscode)
    TextView ibSmsCode;
    @BindView(R.id.et_login_img_code)
    EditText etLoginImgCode;
    @BindView(R.id.iv_login_get_imgcode)
    ImageView ivImgCode;
    @BindView(R.id.txt_telphone_error_hint)
    TextView txt_telphone_error_hint;
    @BindView(R.id.txt_sms_error_hint)
    TextView txt_sms_error_hint;
    @BindView(R.id.txt_imgcode_error_hint)
    TextView txt_imgcode_error_hint;
    @BindView(R.id.status_view)
    StatusView statusView;
    @BindView(R.id.toolbar_common)
    Toolbar toolbar;
    @BindView(R.id.textview_service)
    TextView textViewService;

    /**
     * A single CodeUtils instance both draws the image and supplies the code that isValid compares
     * the typed text against.
     */
    private CodeUtils codeUtils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageId = "25";
    }

    private View fragmentView;

    /**
     * No arguments bundle is set. All state comes from the views and the static Share fields.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.frag_login,
                container, false);
        // Binding must come before every step below, since all of them reach the injected views.
        ButterKnife.bind(this, fragmentView);
        StatusBarUtil.setFullToStatusBar(getActivity());
        StatusBarUtil.setStatusBarFontIconDark(getActivity(), true);
        // Only API 21 and 22 get the transparent60 background. Every other level keeps the
        // background from the layout.
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23)
            statusView.setBackgroundColor(getResources().getColor(R.color.transparent60));
        setStatusBarAlpha(0);
        initToolbar();
        // mContext must be assigned before initView, which reads the balance file through it.
        mContext = getActivity();
        try {
            // The returned DAO is not kept. A SQLException is only printed, so view creation still
            // continues.
            dbHelper.getDao(UserProfile.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Must be set before initView, which draws the first image code.
        codeUtils = CodeUtils.getInstance();
        initView();
        return fragmentView;
    }

    /**
     * The navigation arrow finishes the whole host activity rather than popping only this
     * fragment.
     */
    private void initToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void setStatusBarAlpha(int alphaValue) {
        // mutate() gives each view its own drawable state, so the alpha change does not leak to
        // other views loaded from the same resource. A value of 0 hides the background and 255
        // shows it fully.
        statusView.getBackground().mutate().setAlpha(alphaValue);
        toolbar.getBackground().mutate().setAlpha(alphaValue);
    }

    public void initView() {
        ivImgCode.setImageBitmap(codeUtils.createBitmap());

        // All three spans cover [servicePre.length(), content.length()), which is only the
        // trailing part. For example, with a 10-character prefix and a 4-character suffix they
        // cover indices 10 to 13.
        final String servicePre = getString(R.string.help_for_sms_code_pre);
        final String serviceCall = getString(R.string.help_for_sms_code_back);
        final String content = servicePre + serviceCall;
        final SpannableStringBuilder spannableStringBuilderCall = new SpannableStringBuilder(content);

        // Taps on the span open the call dialog in tellPhone. The span only receives touches
        // because of the LinkMovementMethod set below.
        spannableStringBuilderCall.setSpan(new ClickableSpanEvent(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tellPhone();
                    }
                }),
                servicePre.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilderCall.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(getActivity(), R.color.colorPrimary)),
                servicePre.length(), content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        UnlineSpan unlineSpan = new UnlineSpan();
        spannableStringBuilderCall.setSpan(unlineSpan, servicePre.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewService.setMovementMethod(LinkMovementMethod.getInstance());
        textViewService.setText(spannableStringBuilderCall);
        // A transparent highlight keeps the tapped span from flashing a selection background.
        textViewService.setHighlightColor(getResources().getColor(android.R.color.transparent));

        initTextChanger();
        // The contents are read only to test whether they are empty. A missing file yields "", so
        // nothing is deleted, while any non-empty content removes the file from the same private
        // files directory that openFileInput reads.
        String fileStr = getBalaceDataFromFile();
        if (StringUtils.isNotEmpty(fileStr)) {
            File file = new File(mContext.getFilesDir(), FILENAME);
            if (file.exists()) {
                file.delete();
            }
        }
        if (StringUtils.isNotEmpty(Share.phoneNumLogin)) {
        }
        // A value of zero or below, including the -1 that onFinish stores, means no countdown is
        // pending, so the button stays enabled and no timer is started.
        if (Share.countDownTimeLogin > 0){
            totalTime = Share.countDownTimeLogin;
        }else {
            totalTime = 60000;
        }
        // The timer lives in the static Share holder rather than in this fragment, so a countdown
        // outlasts the screen. Its length is fixed when it is built: a fresh screen gets 60000 ms
        // (60 ticks of 1000 ms), while a screen reopened with 23000 ms left gets a 23 s timer.
        // Later starts from requestValidateCode build a fresh 60 s timer.
        Share.metroLoginCountTimer = createLoginTimer(totalTime);
        if (Share.countDownTimeLogin > 0){
            // The button is disabled before the timer starts. onTick keeps it disabled and
            // onFinish enables it again.
            ibSmsCode.setEnabled(false);
            Share.metroLoginCountTimer.start();
        }
    }

    /**
     * Returns an unstarted timer of length milliseconds that ticks every 1000 ms. Callers store it
     * in Share.metroLoginCountTimer and call start themselves.
     */
    private CountDownTimer createLoginTimer(long length) {
        return new CountDownTimer(length, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer keeps ticking after the fragment is detached. getString on a detached
                // fragment throws, so ticks with no activity skip the button update.
                // Storing the remaining milliseconds on every tick is what lets a reopened
                // login screen resume the countdown instead of restarting it.
                Share.countDownTimeLogin = millisUntilFinished;
                if (getActivity() != null) {
                    // Integer division truncates the seconds shown. For example, 23500 ms left is
                    // displayed as "(23)".
                    ibSmsCode.setText(getString(R.string.getSmsCode) + "(" + (millisUntilFinished / 1000) + ")");
                    ibSmsCode.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                // The -1 sentinel makes the next initView pick a 60000 ms timer and leave it
                // stopped.
                Share.countDownTimeLogin = -1;
                if (getActivity() != null) {
                    ibSmsCode.setText(getString(R.string.getSmsCode));
                    Share.metroLoginCountTimer.cancel();
                    ibSmsCode.setEnabled(true);
                }
            }
        };
    }

    /**
     * Only afterTextChanged does any work. It gives live feedback with the same messages and
     * backgrounds that isValidTelphone and isValid set on a button tap. The phone watcher checks
     * the untrimmed text, while isValidTelphone trims it first.
     */
    private void initTextChanger() {
        etPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString())) {
                    if (!ValidateUtils.isMobileNumber(s.toString())) {
                        txt_telphone_error_hint.setText(getString(R.string.toast_phone_number));
                        etPhoneNum.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    } else {
                        txt_telphone_error_hint.setText("");
                        etPhoneNum.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                    }
                } else {
                    txt_telphone_error_hint.setText(getString(R.string.enter_phone_number));
                    etPhoneNum.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                }
            }
        });

        // The SMS field is checked for emptiness only, with no format check.
        etSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString())) {
                    txt_sms_error_hint.setText("");
                    etSmsCode.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                } else {
                    etSmsCode.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    txt_sms_error_hint.setText(getString(R.string.reg_toast_smscode_empty));
                }
            }
        });
    }

    /**
     * All three checks run without short-circuiting, so one tap refreshes every hint. isValid
     * starts from the phone result and can only be lowered after that.
     */
    private boolean isValid() {
        String smscode = etSmsCode.getText().toString().trim();
        boolean isValid = isValidTelphone();

        if (StringUtils.isEmpty(smscode)) {
            txt_sms_error_hint.setText(getString(R.string.reg_toast_smscode_empty));
            etSmsCode.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid = false;
        } else {
            txt_sms_error_hint.setText("");
            etSmsCode.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }

        final String imgCode = etLoginImgCode.getText().toString().trim();
        if (StringUtils.isEmpty(imgCode)) {
            txt_imgcode_error_hint.setText(getString(R.string.reg_toast_imgcode_empty));
            isValid = false;
        } else {
            // The comparison ignores case, so "aB3d" matches "AB3D". A wrong entry draws a new
            // image, so the user must type the new code. An empty entry keeps the current image.
            if (!imgCode.equalsIgnoreCase(codeUtils.getCode())) {
                txt_imgcode_error_hint.setText(getString(R.string.reg_toast_imgcode_incorrect));
                isValid = false;
                ivImgCode.setImageBitmap(codeUtils.createBitmap());
            } else
                txt_imgcode_error_hint.setText("");
        }
        return isValid;
    }

    /**
     * Returns true only when the trimmed number is non-empty and passes isMobileNumber. The hint
     * text and background are updated as a side effect.
     */
    private boolean isValidTelphone() {
        final String phoneno = etPhoneNum.getText().toString().trim();
        boolean isValid = true;
        if (StringUtils.isEmpty(phoneno)) {
            txt_telphone_error_hint.setText(getString(R.string.enter_phone_number));
            etPhoneNum.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid = false;
        } else {
            if (!ValidateUtils.isMobileNumber(phoneno)) {
                txt_telphone_error_hint.setText(getString(R.string.toast_phone_number));
                etPhoneNum.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                isValid = false;
            } else {
                txt_telphone_error_hint.setText("");
                etPhoneNum.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
            }
        }
        return isValid;
    }

    @OnClick(R.id.iv_login_get_imgcode)
    void refreshImgCode() {
        // A new image replaces the code that isValid compares against, so text typed for the old
        // image no longer matches.
        ivImgCode.setImageBitmap(codeUtils.createBitmap());
    }

    /**
     * 点获取验证码，请求验证码
     * <p>
     * 点登录，校验通过后请求登录
     */
    @OnClick({R.id.ib_login_get_smscode, R.id.textview_login})
    void loginClick(View v) {
        // The number is trimmed once and shared by both buttons.
        final String phoneNum = etPhoneNum.getText().toString().trim();
        switch (v.getId()) {
            case R.id.ib_login_get_smscode:
                if (isValidTelphone()) {
                    if (ValidateUtils.isMobileNumber(phoneNum)) {
                        requestValidateCode(phoneNum, "1");
                    } else {
                        Toast.makeText(mContext, R.string.toast_phone_number, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            case R.id.textview_login:
                // Taps for which isFastDoubleClick returns true are ignored, which keeps rapid
                // taps from sending repeated login requests.
                if (!ClickEventUtils.isFastDoubleClick()) {
                    if (isValid()) {
                        if (ValidateUtils.isMobileNumber(phoneNum)) {
                            final String code = etSmsCode.getText().toString().trim();
                            if (code != null) {
                                Map<String, String> params = new HashMap<>();
                                params.put("phoneNumber", phoneNum);
                                params.put("smscode", code);
                                // userLogin gets the trimmed phone number and code. The params map
                                // built above is not passed on.
                                userLogin(mContext, phoneNum, code);
                            }
                        } else {
                            Toast.makeText(mContext, R.string.toast_phone_number, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * The length in milliseconds of the timer built in initView. It is read only there.
     */
    private long totalTime;

    /**
     * Builds a confirm/cancel dialog. Confirm dismisses it and places a direct call only when
     * CALL_PHONE is already granted. When it is not, the tap does nothing more and no permission
     * is requested.
     */
    private void tellPhone() {
        // A null parent is passed because setView on the AlertDialog supplies the container.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        final AlertDialog logoutDialog = new AlertDialog.Builder(getActivity()).create();
        logoutDialog.setView(layout);
        TextView textViewTitle = (TextView) layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_title));

        TextView textMessage = (TextView) layout.findViewById(R.id.textview_message);
        textMessage.setText(getString(R.string.call_hot_line));

        TextView textViewConfirm = (TextView) layout.findViewById(R.id.textview_confirm);
        TextView textViewCancel = (TextView) layout.findViewById(R.id.textview_cancel);

        textViewConfirm.setText(getString(R.string.call));
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                String HOT_LINE = "4000000000";
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + HOT_LINE));
                // ACTION_CALL dials without user confirmation and needs CALL_PHONE, so without
                // this check startActivity would throw a SecurityException.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    /**
     * With no connection, only a toast is shown and the button stays enabled. Otherwise the button
     * is disabled before the request, so it cannot be tapped again while the request is in flight.
     */
    public void requestValidateCode(String mobile, String type) {
        if (!NetworkHelper.isNetworkConnected(context)) {

            Toast.makeText(context, R.string.toast_network, Toast.LENGTH_SHORT)
                    .show();
        } else {
            ibSmsCode.setEnabled(false);
            UserManager userManager = UserManager.getInstance(getActivity().getApplicationContext());
            userManager.getSmsCode(mobile, type, new OnResultGotListener<BaseModel>() {
                @Override
                public void onResultGot(boolean b, BaseModel baseModel) {
                    // Success builds a new 60 s timer and replaces whatever timer Share held. This
                    // branch needs no attached fragment, since the timer's own callbacks check
                    // getActivity before touching views.
                    if (baseModel.isSuccess()) {
                        Share.metroLoginCountTimer = createLoginTimer(60000);
                        Share.metroLoginCountTimer.start();
                    } else {
                        if (getActivity() == null) return;
                        toastMessage(baseModel.getMessage());
                        // Every failure path cancels the current shared timer, re-enables the
                        // button and restores its label, but only while the fragment is still
                        // attached.
                        Share.metroLoginCountTimer.cancel();
                        ibSmsCode.setEnabled(true);
                        ibSmsCode.setText(getString(R.string.getSmsCode));
                    }
                }

                @Override
                public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                    if (getActivity() == null) return;
                    toastMessage(networkErrorDesc.getDesc());
                    Share.metroLoginCountTimer.cancel();
                    ibSmsCode.setEnabled(true);
                    ibSmsCode.setText(getString(R.string.getSmsCode));
                }

                @Override
                public void onNoDataGot() {
                    if (getActivity() == null) return;
                    Share.metroLoginCountTimer.cancel();
                    ibSmsCode.setEnabled(true);
                    ibSmsCode.setText(getString(R.string.getSmsCode));
                }
            });
        }
    }

    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_UpdateThirdLoginData:
                    break;
                default:
                    break;
            }
        }
    };

    private void userLogin(Context context, final String phoneNum, final String smsCode) {
        // The dialog is dismissed in onResultGot, onErrorOccur and onNoDataGot.
        final CustomProgressDialog progressDialog = new CustomProgressDialog(getActivity(), R.style.update_dialog);
        progressDialog.show();
        final UserManager userManager = UserManager.getInstance(context);
        // The phone number, SMS code and device id are all carried in the URL set on the shared
        // UserManager before getUser is called.
        userManager.setUrl(HttpHelper.Login.getLoginPath(phoneNum, smsCode, HardwareUtils.getDeviceId(context)));
        userManager.getUser(new OnResultGotListener<UserProfile>() {
            @Override
            public void onResultGot(boolean b, UserProfile module) {
                if (getActivity() == null) return;
                progressDialog.dismiss();
                try {
                    // The profile is marked with its login account and as activated before it is
                    // saved and set as the application's current profile.
                    module.setLoginAccount(phoneNum);
                    //保存到数据库
                    module.setIsActivated(true);
                    userManager.saveUser(module);
                    MyApplication.set_curUserProfile(module);
                    // Each stored user whose card number differs, ignoring case, from the new
                    // profile's is saved as deactivated. For example, with stored cards "A1", "a1"
                    // and "B2" and a new card "A1", only "B2" is deactivated.
                    List<UserProfile> userList = userManager.getAllUsers();
                    for (int i = 0, len = userList.size(); i < len; i++) {
                        UserProfile user = userList.get(i);
                        if (!StringUtils.equalsIgnoreCase(user.getCardNumber(), module.getCardNumber())) {
                            user.setIsActivated(false);
                            userManager.saveUser(user);

                            Bundle bundle = new Bundle();
                            bundle.putParcelable(CARD_NUM, user);
                            Message msg = new Message();
                            msg.what = SEND_UpdateThirdLoginData;
                            msg.setData(bundle);
                            handle.sendMessage(msg);
                        }
                    }
                    // The activation upload runs before signInSuccess, which finishes the
                    // activity.
                    DeviceActivationService.uploadFirstActivitionInfos();
                    signInSuccess(module);
                } catch (Exception e) {
                    e.printStackTrace();
                    NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
                    errorDesc.setDesc(getString(R.string.data_error_userinfo));
                    onErrorOccur(errorDesc);
                }
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc) {
                if (getActivity() == null) return;
                progressDialog.dismiss();
                Toast.makeText(getActivity(), desc.getDesc(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNoDataGot() {
                if (getActivity() == null) return;
                progressDialog.dismiss();
            }
        });
    }

    public void signInSuccess(UserProfile module) {
        // After cancel stops the ticks, calling onFinish by hand stores -1 and resets the button,
        // so the next login screen starts without a resumed countdown.
        Share.metroLoginCountTimer.cancel();
        Share.metroLoginCountTimer.onFinish();
        Share.phoneNumLogin = null;
        userId = module.getUserId();
        // The lastlogin_type key is given the value "lastlogin_mobile".
        PreferencesUtil.setPreferences(getActivity(), "lastlogin_type", "lastlogin_mobile");
        PreferencesUtil.setPreferences(getActivity(), "lastlogin_userid", module.getUserId());
        PreferencesUtil.removePreferences(getActivity(), "thirdpart_login");//移除第三方登陆标志位
        // Subscribers to EventSignInMessage on the default EventBus are told that a sign-in
        // happened.
        EventBus.getDefault().post(new EventSignInMessage());
        final Activity activity = getActivity();
        Intent intentReuslt = new Intent();
        intentReuslt.setClass(getActivity(), LandingActivity.class);
        // The result is set before finish so that the caller receives RESULT_OK. The intent only
        // carries the result and launches nothing.
        activity.setResult(Activity.RESULT_OK, intentReuslt);
        activity.finish();
    }

    /**
     * The name of a file in the app's private files directory. openFileInput and getFilesDir both
     * refer to that directory.
     */
    private static final String FILENAME = "metroBalance.json";

    /**
     * 从文件中读取余额数据
     */
    private String getBalaceDataFromFile() {
        // Lines are appended without separators, so multi-line content comes back joined. A
        // missing or unreadable file returns "" and never null, because the builder is always
        // converted.
        String jsonString = null;
        StringBuilder jsonBuilder = new StringBuilder();
        BufferedReader br = null;
        try {
            FileInputStream inputStream = mContext.openFileInput(FILENAME);
            br = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = br.readLine()) != null) {
                jsonBuilder.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the underlying file stream. When openFileInput
            // throws, br is still null and nothing needs closing.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        jsonString = jsonBuilder.toString();
        return jsonString;
    }

    /**
     * Set in onCreateView and used by initView, getBalaceDataFromFile and the login click handler.
     */
    private Context mContext;
    /**
     * The key under which each deactivated user is put into the message bundle in userLogin.
     */
    static final String CARD_NUM = "card_num";
    private static final int SEND_UpdateThirdLoginData = 293;
    /**
     * Holds the id of the signed-in user, written in signInSuccess.
     */
    private String userId = "";


    private void createMaintainDialog() {
        OKlDlg.createOKDlg(getContext(), getString(R.string.maintain_wait_retry), new IOK() {
            @Override
            public void ok() {

            }
        });
    }

}
