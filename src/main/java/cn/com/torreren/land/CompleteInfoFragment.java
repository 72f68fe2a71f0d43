/*
 * Implements a membership registration form that collects first and last name, identity type and
 * number, phone number, SMS code and a store, then posts them to a register endpoint. Once the
 * view exists, the store list is fetched; only after it arrives is location started, and the
 * location listener picks the nearest store in the detected province and city as the default. The
 * SMS countdown lives in static Share fields (metroRegCountTimer, countDownTimeReg, phoneNumReg),
 * so it outlives any single fragment view, and init rebuilds the timer from the saved remaining
 * time. The register response status decides whether to go home, show a message, open a
 * card-selection fragment or offer a retry dialog.
 */
package cn.com.torreren.land;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import cn.com.torreren.bean.ISelctionBean;
import cn.com.torreren.bean.MemberCard;
import cn.com.torreren.bean.RegStore;
import cn.com.torreren.bean.RegStoreInfo;
import cn.com.torreren.bean.Register;
import cn.com.torreren.bean.RegisterResBean;
import cn.com.torreren.bean.SelctionBean;
import cn.com.torreren.branchstore.RetailStoreSummaryManager;
import cn.com.torreren.dialog.CustomProgressDialog;
import cn.com.torreren.dialog.SingleSelectionDialog;
import cn.com.torreren.dialog.StoreSelectionDialog;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.thirdpartlogin.ThirdPartMode;
import cn.com.torreren.util.IdCardUtil;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.statistics.StatisticsManager;
import cn.com.torreren.widget.ClickableSpanEvent;
import cn.com.torreren.widget.NoUnlineSpan;

import co.rentenor.base.net.NetworkHelper;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.ValidateUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class CompleteInfoFragment extends BaseFragment {
    @BindView(R.id.et_reg_first_name)
    EditText et_reg_first_name;

    @BindView(R.id.et_reg_lastname)
    EditText et_reg_lastname;

    @BindView(R.id.et_reg_phone_num)
    EditText etPhoneNum;

    @BindView(R.id.et_reg_identify)
    EditText et_reg_identify;

    @BindView(R.id.ib_reg_get_vc)
    TextView ibSmsCode;

    @BindView(R.id.tv_store_name)
    TextView tv_store_name;

    @BindView(R.id.ck_agree)
    CheckBox ck_agree;

    @BindView(R.id.ll_identity)
    LinearLayout ll_identity;

    @BindView(R.id.tv_identity_type)
    TextView tv_identity_type;

    @BindView(R.id.et_reg_verification_code)
    EditText etVerification;

    @BindView(R.id.layout_regist_identity)
    RelativeLayout layoutRegistIdentity;

    @BindView(R.id.textview_youxianghui_clause)
    TextView textViewYouixanghuiClause;

    @BindView(R.id.txt_reg_youxianghui_clause)
    TextView txt_reg_youxianghui_clause;

    @BindView(R.id.txt_telphone_error_hint)
    TextView txt_telphone_error_hint;

    @BindView(R.id.txt_identify_error_hint)
    TextView txt_identify_error_hint;

    @BindView(R.id.txt_sms_error_hint)
    TextView txt_sms_error_hint;

    @BindView(R.id.txt_reg_first_name_error)
    TextView txt_reg_first_name_error;

    @BindView(R.id.txt_reg_last_name_error)
    TextView txt_reg_last_name_error;

    public final String TAG = CompleteInfoFragment.class.getCanonicalName();

    /**
     * Holds the identity type id chosen in changeTypeDialog, one of 1, 2 or 3. It is sent as
     * identityType, and only the value 1 triggers the IdCardUtil check. Its value minus one is the
     * preselected row in the type dialog.
     */
    int selected = 1;//证件方式

    private View fragmentView;

    /**
     * Countdown length in milliseconds, set by init: either the remaining time saved in
     * Share.countDownTimeReg or a fresh 60000.
     */
    private long totalTime;

    /**
     * Stores that match the located province and city. It stays null until the location listener
     * or storeDialog computes it, and an empty or null list makes storeDialog fall back to the
     * full picker.
     */
    private List<RegStore> mInitRegStoreList;

    /**
     * Set only when a location fix carries an address. Its null-ness decides whether tapping the
     * store name opens the nearby-store dialog or the full picker.
     */
    private LatLng mLocLatLng;

    /**
     * Full store list from the server. It stays null until getStoreInfo succeeds, and both store
     * dialogs refetch instead of opening while it is null.
     */
    private List<RegStoreInfo> mRegStoreInfos;

    /**
     * Id of the chosen store; submit refuses to register while it is empty.
     */
    private String mSelectStoreId;

    /**
     * Created in location() only after the store list arrives, and stopped after the first fix
     * with an address or in onDestroyView.
     */
    private LocationClient mLocationClient = null;

    private BDLocationListener myListener = new MyLocationListener();

    private boolean isLogin = false;

    private boolean isJump = false;

    private String userId = "";

    /**
     * Read from the "from_weixin" argument. In register it switches the endpoint and adds the open
     * id and union id from MyApplication.getThirdPartMode().
     */
    private boolean mFromWeixin = false;

    private boolean mFromGuset = false;

    /**
     * Province and city from the latest location fix, used to filter mRegStoreInfos. mCity has its
     * last character cut off before it is stored.
     */
    private String mProvince = "";

    private String mCity = "";

    /**
     * The flag is stored under "from_weixin", the same key onViewCreated reads back into
     * mFromWeixin.
     */
    public static CompleteInfoFragment newInstance(boolean fromWeixin) {
        CompleteInfoFragment registerFragment = new CompleteInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_weixin", fromWeixin);
        registerFragment.setArguments(bundle);
        return registerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageId = "20";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must run before any bound view is touched. Everything in onViewCreated
        // relies on these fields being populated here.
        fragmentView = inflater.inflate(R.layout.fragment_completeinfo, null);
        ButterKnife.bind(this, fragmentView);
        statisticsManager = StatisticsManager.getInstance(getActivity());
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before the other steps because register later depends on mFromWeixin.
        // getStoreInfo runs last because it starts the network request and then the location
        // chain.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFromWeixin = bundle.getBoolean("from_weixin", false);
            mFromGuset = bundle.getBoolean("from_guest", false);
        }
        init(fragmentView);
        initView();
        initTextChanger();
        getStoreInfo();
    }

    /**
     * Builds the agreement line: clause1 is plain text, clause2 opens the clause page through
     * navigator, and clause3 opens RegisterClauseActivity. For example, if clause1 has 5
     * characters and clause2 has 4, the click, colour and no-underline spans on the first builder
     * cover offsets 5 to 9.
     */
    private void initView() {
        String clause1 = getString(R.string.land_text_reg_youxianghui_clause1);
        String clause2 = getString(R.string.land_text_reg_youxianghui_clause2);
        String clause3 = getString(R.string.land_text_reg_youxianghui_clause3);
        String contentOne = clause1 + clause2;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentOne);
        spannableStringBuilder.setSpan(new ClickableSpanEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.navigateClauseActivity(getActivity(),
                        getString(R.string.land_reg_clause_youxianghui_title),
                        "http://sr.card-portal.example/wechatcard/#&page5", "23");
            }
        }), clause1.length(), contentOne.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                R.color.colorPrimary)), clause1.length(), contentOne.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        NoUnlineSpan noUnlineSpan = new NoUnlineSpan();
        spannableStringBuilder.setSpan(noUnlineSpan, clause1.length(), contentOne.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableStringBuilder spannableStringBuilderTwo = new SpannableStringBuilder(clause3);
        spannableStringBuilderTwo.setSpan(new ClickableSpanEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(RegisterClauseActivity.newIntent(getContext(), "23"));
            }
        }), 0, clause3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilderTwo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                R.color.colorPrimary)), 0, clause3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        NoUnlineSpan noUnlineSpanTwo = new NoUnlineSpan();
        spannableStringBuilderTwo.setSpan(noUnlineSpanTwo, 0, clause3.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Appending a SpannableStringBuilder keeps its spans, shifted by contentOne.length(), so
        // the clause3 link stays on exactly the clause3 text.
        spannableStringBuilder.append(spannableStringBuilderTwo);

        // LinkMovementMethod is required for the ClickableSpanEvent spans to receive taps. The
        // transparent highlight colour removes the tap background flash.
        textViewYouixanghuiClause.setMovementMethod(LinkMovementMethod.getInstance());
        textViewYouixanghuiClause.setText(spannableStringBuilder);
        textViewYouixanghuiClause.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Requests the full store list; on success it stores the list and only then calls location(),
     * so the location listener always filters against a loaded list. Errors and empty results are
     * ignored here, and the store dialogs retry the fetch when the list is still null. Nothing
     * runs when the fragment has no context.
     */
    private void getStoreInfo() {
        if (getContext() != null) {
            RetailStoreSummaryManager retailStoreSummaryManager = RetailStoreSummaryManager
                    .getRetailStoreSummaryManager(getContext());
            retailStoreSummaryManager.getStoreInfo(new OnResultGotListener<BaseModel<List<RegStoreInfo>>>() {
                @Override
                public void onResultGot(boolean b, BaseModel<List<RegStoreInfo>> listBaseModel) {
                    mRegStoreInfos = listBaseModel.getObject();
                    location();
                }

                @Override
                public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {

                }

                @Override
                public void onNoDataGot() {

                }
            });
        }
    }

    /**
     * Creates a new CountDownTimer on every call and replaces Share.metroRegCountTimer with it. If
     * a countdown was saved, for example 42000 ms left, the timer runs for 42 s and starts right
     * away. Otherwise it runs for 60 s and stays idle until networkAboutReg starts it after a
     * successful SMS request.
     */
    public void init(View view) {
        if (!StringUtils.isEmpty(Share.phoneNumReg)) {
        }

        if (Share.countDownTimeReg > 0) {
            totalTime = Share.countDownTimeReg;
        } else {
            totalTime = 60 * 1000;
        }

        Share.metroRegCountTimer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer is held in a static field and can tick after the fragment is detached,
                // and getString needs an attached fragment. So updates only happen while
                // getActivity() is non-null. A tick with 59400 ms left shows 59.
                if (getActivity() != null) {
                    ibSmsCode.setText(getString(R.string.getSmsCode) + "(" + millisUntilFinished / 1000 + ")");
                    ibSmsCode.setEnabled(false);
                    //计时过程中保存计时值
                    Share.countDownTimeReg = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Sets countDownTimeReg to -1 so the next init treats the countdown as finished,
                // then re-enables the SMS button.
                if (getActivity() != null) {
                    ibSmsCode.setText(getString(R.string.getSmsCode));
                    Share.countDownTimeReg = -1;
                    Share.metroRegCountTimer.cancel();
                    ibSmsCode.setEnabled(true);
                }
            }
        };

        // A countdown resumed from a saved time disables the button at once, so a new code cannot
        // be requested before the first tick.
        if (Share.countDownTimeReg > 0) {
            ibSmsCode.setText(getString(R.string.getSmsCode));
            ibSmsCode.setEnabled(false);
            Share.metroRegCountTimer.start();
        }
    }

    /**
     * Adds live validation after each edit: an empty field shows its prompt and the error
     * background, and a non-empty field clears both. The phone watcher also runs
     * ValidateUtils.isMobileNumber, so it tells an empty number from a malformed one. These checks
     * use the untrimmed text, while isValid trims, so whitespace-only input passes here but fails
     * on submit.
     */
    private void initTextChanger() {
        et_reg_first_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString())) {
                    txt_reg_first_name_error.setText("");
                    et_reg_first_name.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                } else {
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
                if (!StringUtils.isEmpty(s.toString())) {
                    txt_reg_last_name_error.setText("");
                    et_reg_lastname.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                } else {
                    et_reg_lastname.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    txt_reg_last_name_error.setText(getString(R.string.enterlastname));
                }
            }
        });

        et_reg_identify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString())) {
                    txt_identify_error_hint.setText("");
                    layoutRegistIdentity.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                } else {
                    layoutRegistIdentity.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    txt_identify_error_hint.setText(getString(R.string.enter_identification_number));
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

        etVerification.addTextChangedListener(new TextWatcher() {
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
                    etVerification.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                } else {
                    etVerification.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    txt_sms_error_hint.setText(getString(R.string.reg_toast_smscode_empty));
                }
            }
        });
    }

    /**
     * Validates the trimmed phone number, updates the phone error text and background to match,
     * and returns the result. Both the SMS button and isValid call it.
     */
    private boolean isValidTelphone() {
        boolean isValid = true;
        //手机号
        String phoneno = etPhoneNum.getText().toString().trim();
        if (StringUtils.isEmpty(phoneno)) {
            txt_telphone_error_hint.setText(getString(R.string.enter_phone_number));
            etPhoneNum.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid = false;
        } else if (!ValidateUtils.isMobileNumber(phoneno)) {
            txt_telphone_error_hint.setText(getString(R.string.toast_phone_number));
            etPhoneNum.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid = false;
        } else {
            txt_telphone_error_hint.setText("");
            etPhoneNum.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }
        return isValid;
    }

    /**
     * Checks every field and updates its error UI whether or not an earlier field failed, so one
     * submit shows all errors at once. Identity numbers get the IdCardUtil check only when
     * selected is 1; the other types need only to be non-empty.
     */
    private boolean isValid() {
        //名字
        String firstName = et_reg_first_name.getText().toString().trim();
        //姓
        String lastname = et_reg_lastname.getText().toString().trim();
        //证件编号
        String cardno = et_reg_identify.getText().toString().trim();
        //验证码
        String smscode = etVerification.getText().toString().trim();

        if (StringUtils.isEmpty(firstName)) {
            et_reg_first_name.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            txt_reg_first_name_error.setText(getString(R.string.enterfirsname));
        } else {
            txt_reg_first_name_error.setText("");
            et_reg_first_name.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }

        if (StringUtils.isEmpty(lastname)) {
            et_reg_lastname.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            txt_reg_last_name_error.setText(getString(R.string.enterlastname));
        } else {
            txt_reg_last_name_error.setText("");
            et_reg_lastname.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }

        if (StringUtils.isEmpty(cardno)) {
            layoutRegistIdentity.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            txt_identify_error_hint.setText(R.string.enter_identify_num);
        } else {
            if (selected == 1 && IdCardUtil.isInValid(cardno)) {
                txt_identify_error_hint.setText(R.string.enter_right_identify);
                layoutRegistIdentity.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            } else {
                txt_identify_error_hint.setText("");
                layoutRegistIdentity.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
            }
        }
        // This combined result repeats the per-field checks instead of tracking flags. Because
        // isValidTelphone comes first, it runs even when a name is empty and so always refreshes
        // the phone error.
        boolean isValid = isValidTelphone() && StringUtils.isNotEmpty(firstName) && StringUtils.isNotEmpty(lastname)
                && StringUtils.isNotEmpty(cardno) && !(selected == 1 && IdCardUtil.isInValid(cardno));
        // The SMS code is checked last and can only turn the result false. Its error text is
        // updated in every case.
        if (StringUtils.isEmpty(smscode)) {
            txt_sms_error_hint.setText(getString(R.string.reg_toast_smscode_empty));
            etVerification.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid = false;
        } else {
            txt_sms_error_hint.setText("");
            etVerification.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }
        return isValid;
    }

    /**
     * Dispatches the ButterKnife click bindings. The back button finishes the host activity when
     * MyApplication.isWeixinGuest() is true; otherwise it pops this fragment off the back stack.
     */
    @OnClick({R.id.ib_reg_get_vc, R.id.btn_reg_submit, R.id.tv_store_name, R.id.ll_identity, R.id.ib_land_back})
    void registerClick(View v) {
        switch (v.getId()) {
            case R.id.ib_land_back:
                if (MyApplication.isWeixinGuest()) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
                break;

            case R.id.ll_identity:
                changeTypeDialog(getContext());
                break;

            case R.id.ib_reg_get_vc:
                // The number is saved to Share.phoneNumReg before the request, and type "2" is the
                // value networkAboutReg documents for member registration.
                if (isValidTelphone()) {
                    String phoneNum = etPhoneNum.getText().toString().trim();
                    if (cn.com.torreren.util.StringUtils.isEmpty(phoneNum)) {
                        toastMessage(getString(R.string.toast_entry_phonenum));
                        return;
                    }
                    if (ValidateUtils.isMobileNumber(phoneNum)) {
                        Share.phoneNumReg = phoneNum;
                        networkAboutReg(phoneNum, "2");
                    }
                }
                break;

            // Chooses the store picker by whether a location fix with coordinates has arrived.
            case R.id.tv_store_name:
                if (mLocLatLng != null) {
                    storeDialog(getContext());
                } else {
                    storeDialogLocationFailed(getContext());
                }
                break;

            case R.id.btn_reg_submit:
                submit();
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order: field validation, then store, then the agreement checkbox. Only
     * the first failing one after validation shows a toast. The SMS code travels under the key
     * "accessToken", and identityType is the string form of selected.
     */
    private void submit() {
        String firstName = et_reg_first_name.getText().toString().trim();
        String lastname = et_reg_lastname.getText().toString().trim();
        String identityId = et_reg_identify.getText().toString().trim();
        String phoneno = etPhoneNum.getText().toString().trim();
        String smscode = etVerification.getText().toString().trim();


        if (isValid()) {
            if (TextUtils.isEmpty(mSelectStoreId)) {
                toastMessage(getString(R.string.click_sel_store));
            } else if (!ck_agree.isChecked()) {
                toastMessage(getString(R.string.agree_register_protocol));
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("phoneNumber", phoneno);
                params.put("firstName", firstName);
                params.put("lastName", lastname);
                params.put("identityType", selected + "");
                params.put("identityId", identityId);
                params.put("storeId", mSelectStoreId);
                params.put("accessToken", smscode);
                register(params);
            }
        }
    }

    /**
     * A progress dialog is shown before the request and dismissed in each callback. The endpoint
     * comes from mFromWeixin; in that branch the open id and union id are added to params only
     * when a third-party mode exists.
     */
    public void register(final Map<String, String> params) {
        final CustomProgressDialog progressDialog = new CustomProgressDialog(getActivity(), R.style.update_dialog);
        progressDialog.show();
        UserManager userManager = UserManager.getInstance(context);
        if (!mFromWeixin) {
            userManager.setUrl(HttpHelper.Register.getRegisterPath());
        } else {
            userManager.setUrl(HttpHelper.Register.weChatRegistration());
            ThirdPartMode thirdPartMode = MyApplication.getThirdPartMode();
            if (thirdPartMode != null) {
                params.put("weChatOpenId", thirdPartMode.getOpenId());
                params.put("weChatUnionId", thirdPartMode.getUnionId());
            }
        }
        userManager.register(params, new OnResultGotListener<BaseModel<RegisterResBean>>() {
            @Override
            public void onResultGot(boolean fromCache, BaseModel<RegisterResBean> module) {
                progressDialog.dismiss();
                try {
                    // Cancels the countdown and calls onFinish directly, whatever the status. This
                    // resets the button and sets countDownTimeReg to -1 before any status branch
                    // runs.
                    Share.metroRegCountTimer.cancel();
                    Share.metroRegCountTimer.onFinish();
                    // Status 0 goes to registerSuccess, 1 to dealMutiCards with a Register built
                    // from the same params, 3 to the retry dialog, and 2 or any other value to a
                    // toast of the server message. Passing getObject() to registerSuccess compiles
                    // only because RegisterResBean is a UserProfile.
                    if (module.getStatus() == 0) {
                        registerSuccess(module.getObject());
                    } else if (module.getStatus() == 2) {
                        toastMessage(module.getMessage());
                    } else if (module.getStatus() == 1) {
                        dealMutiCards(module, new Register(params));
                    }  else if (module.getStatus() == 3) {
                        getServerNotWorkDialog();
                    } else {
                        toastMessage(module.getMessage());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
                    errorDesc.setDesc(getString(R.string.unknow_error));
                    onErrorOccur(errorDesc);
                }
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc) {
                progressDialog.dismiss();
                toastMessage(desc.getDesc());
            }

            @Override
            public void onNoDataGot() {
                progressDialog.dismiss();
            }
        });
    }

    private List<MemberCard> getCardList(BaseModel<RegisterResBean> data) {
        RegisterResBean registerResBean = data.getObject();
        List<MemberCard> memberCards = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            MemberCard item = new MemberCard();
            if (i == 0) {
                item.setDefaultFlag(1);
            }
            item.setFirstName(registerResBean.getFirstName());
            item.setLastName(registerResBean.getLastName());
            item.setPhoneNumber(registerResBean.getMobileNumber());
            item.setCardNumber(registerResBean.getCardNumber());
            memberCards.add(item);
        }
        return memberCards;
    }

    /**
     * Shows a confirm/cancel dialog. Confirm calls submit again, which re-reads and re-validates
     * the current form instead of reusing the failed params.
     */
    private void getServerNotWorkDialog() {
        final View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        final AlertDialog logoutDialog = new AlertDialog.Builder(getActivity()).create();
        logoutDialog.setView(layout);
        TextView textViewTitle = (TextView) layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_title));
        TextView textMessage = (TextView) layout.findViewById(R.id.textview_message);
        textMessage.setText(getString(R.string.server_is_busy));
        TextView textViewConfirm = (TextView) layout.findViewById(R.id.textview_confirm);
        TextView textViewCancel = (TextView) layout.findViewById(R.id.textview_cancel);
        textViewConfirm.setText(getString(R.string.re_commit));
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                submit();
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
     * @param mobile
     * @param type   1 登陆短信 2 会员注册 3 校验原手机号码 4 新手机号码认证 5 密码找回短信
     */
    private void networkAboutReg(String mobile, String type) {
        // The button is disabled before the request to block repeat taps. On success,
        // countDownTimeReg is set to -1 so init builds a fresh 60 s timer, which is then started.
        // On failure or no data the timer is cancelled and the button restored. Without a
        // connection only a toast is shown, and the button is left as it was.
        if (NetworkHelper.isNetworkConnected(context)) {
            ibSmsCode.setEnabled(false);
            final UserManager userManager = UserManager.getInstance(getActivity().getApplicationContext());
            userManager.getSmsCode(mobile, type, new OnResultGotListener<BaseModel>() {
                @Override
                public void onResultGot(boolean b, BaseModel baseModel) {
                    if (baseModel.isSuccess()) {
                        Share.countDownTimeReg = -1;
                        init(fragmentView);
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
     * Cancels the static timer and resets countDownTimeReg to -1 when the view is destroyed, and
     * stops location updates. The null check covers dealMutiCards, which sets the timer to null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (Share.metroRegCountTimer != null) {
            Share.metroRegCountTimer.cancel();
            Share.countDownTimeReg = -1;
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /**
     * Does nothing for a null profile. Otherwise it records the last login type and user id,
     * removes the third-party login key, posts EventSignInMessage, opens the home screen, and
     * finishes the host activity with RESULT_OK. The cast requires context to be an Activity.
     */
    private void registerSuccess(UserProfile userProfile) throws SQLException {
        if (userProfile != null) {
            Share.metroRegCountTimer.cancel();
            Share.phoneNumReg = null;
            MyApplication.setThirdPartMode(null);

            PreferencesUtil.setPreferences(getActivity(), "lastlogin_type", "lastlogin_mobile");
            PreferencesUtil.setPreferences(getActivity(), "lastlogin_userid", userProfile.getUserId());
            PreferencesUtil.removePreferences(getActivity(), "thirdpart_login");
            EventBus.getDefault().post(new EventSignInMessage());
            navigator.navigateHomeActivity(getActivity());
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Cancels the timer and sets it to null, then replaces the content of ll_land_fragment with a
     * card-selection fragment built from the server's card list. The Register object is added to
     * that fragment's existing arguments.
     */
    private void dealMutiCards(BaseModel<RegisterResBean> beanBaseModel, Register register) {
        if (getContext() != null) {
            Share.metroRegCountTimer.cancel();
            Share.metroRegCountTimer = null;
            RegisterSelectMemberCard selectMemberCard = RegisterSelectMemberCard.newRegisterSelectMemberCard(
                    false
                    , beanBaseModel.getObject().getCardList(), "24");
            // The form's data goes along for a new card (RegisterNewCardDefaultFragment).
            selectMemberCard.getArguments().putSerializable("register", register);
            LandFragment.replaceFragment(getContext(), selectMemberCard, R.id.ll_land_fragment);
        }
    }
    /**
     * Offers the three identity types with ids 1, 2 and 3. The current type is preselected by
     * index, so selected 2 highlights row 1. The chosen id is parsed back into selected, and its
     * label shown.
     */
    private void changeTypeDialog(Context mContext) {
        List<ISelctionBean> iSelctionBeanList = new LinkedList<>();
        iSelctionBeanList.add(new SelctionBean("1", getString(R.string.identity_card)));
        iSelctionBeanList.add(new SelctionBean("2", getString(R.string.identity_mtp)));
        iSelctionBeanList.add(new SelctionBean("3", getString(R.string.identity_home_permit)));
        SingleSelectionDialog.showSingleSelectionDialog(iSelctionBeanList,
                getContext(),selected - 1,fragmentView,new StoreSelectionDialog.StoreSelectCallBack() {
                    @Override
                    public void select(ISelctionBean selctionBean) {
                        selected = Integer.parseInt(selctionBean.getId());
                        tv_identity_type.setText(selctionBean.getName());
                    }
                });
    }
    /**
     * If the store list is missing, shows a toast and refetches it; a successful fetch also starts
     * location again. Otherwise, with coordinates, it recomputes the stores in the current
     * province and city and sets the nearest as the choice before any dialog opens, so that
     * default stays even if the dialog is dismissed.
     */
    private void storeDialog(Context mContext) {
        if (mRegStoreInfos == null) {
            toastMessage(getString(R.string.msg_not_get_store_info));
            getStoreInfo();
        } else {
            if (mLocLatLng != null) {
                mInitRegStoreList = RegStoreInfo.findByProvinceCity(mRegStoreInfos, mProvince, mCity);
                if (mInitRegStoreList != null && mInitRegStoreList.size() > 0) {
                    RegStore regStore = RegStoreInfo.getNearestStore(mInitRegStoreList, mLocLatLng);
                    tv_store_name.setText(regStore.getName());
                    mSelectStoreId = regStore.getId();
                }
            }
            // With no local matches the full store picker opens. Otherwise the local stores are
            // listed plus a sentinel entry with id "other" that opens the full picker, so no real
            // store id may equal "other".
            if (mInitRegStoreList == null || mInitRegStoreList.size() == 0) {
                StoreSelectionDialog.showLocationPopwindow(mRegStoreInfos, getContext(),fragmentView
                        , new StoreSelectionDialog.StoreSelectCallBack() {
                            @Override
                            public void select(ISelctionBean selctionBean) {
                                tv_store_name.setText(selctionBean.getName());
                                mSelectStoreId = selctionBean.getId();
                            }
                        });
            } else {
                List<RegStore> addRegStore = new LinkedList<>();
                addRegStore.addAll(mInitRegStoreList);
                addRegStore.add(new RegStore("other", getString(R.string.other_store)));
                SingleSelectionDialog.showSingleSelectionDialog(addRegStore,
                        getContext(), -1, fragmentView, new StoreSelectionDialog.StoreSelectCallBack() {
                            @Override
                            public void select(ISelctionBean selctionBean) {
                                if (selctionBean.getId().equals("other")) {
                                    StoreSelectionDialog.showLocationPopwindow(mRegStoreInfos, getContext(),fragmentView
                                            , new StoreSelectionDialog.StoreSelectCallBack() {
                                                @Override
                                                public void select(ISelctionBean selctionBean) {
                                                    tv_store_name.setText(selctionBean.getName());
                                                    mSelectStoreId = selctionBean.getId();
                                                }
                                            });
                                } else {
                                    // The cast is valid because every entry except the sentinel
                                    // came from mInitRegStoreList. This branch reads getStoreName
                                    // and getStoreId rather than getName and getId.
                                    RegStore cRegStore = (RegStore) selctionBean;
                                    tv_store_name.setText(cRegStore.getStoreName());
                                    mSelectStoreId = cRegStore.getStoreId();
                                }
                            }
                        });
            }
        }

    }

    /**
     * Used when no fix is available: opens the full store picker, or refetches the store list if
     * it has not arrived. A choice also switches the store text colour to black.
     */
    private void storeDialogLocationFailed(Context mContext) {
        if (mRegStoreInfos == null) {
            toastMessage(getString(R.string.msg_not_get_store_info));
            getStoreInfo();
        } else {
            StoreSelectionDialog.showLocationPopwindow(mRegStoreInfos, getContext(),fragmentView
                    , new StoreSelectionDialog.StoreSelectCallBack() {
                        @Override
                        public void select(ISelctionBean selctionBean) {
                            tv_store_name.setText(selctionBean.getName());
                            tv_store_name.setTextColor(getResources().getColor(R.color.text_black));
                            mSelectStoreId = selctionBean.getId();
                        }
                    });
        }
    }

    /**
     * Receives location callbacks, which repeat about every second because location() sets a 1000
     * ms scan span. Only a fix with an address is used: it stores province, city and coordinates,
     * picks the nearest matching store as the default, and stops the client. A city name of n
     * characters is matched by its first n-1.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location.hasAddr()) {
                String city = location.getCity();
                mCity = city.substring(0, city.length() - 1);
                mProvince = location.getProvince();
                mLocLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (mLocLatLng != null) {
                    mInitRegStoreList = RegStoreInfo.findByProvinceCity(mRegStoreInfos, mProvince, mCity);
                    if (mInitRegStoreList != null && mInitRegStoreList.size() > 0) {
                        RegStore regStore = RegStoreInfo.getNearestStore(mInitRegStoreList, mLocLatLng);
                        tv_store_name.setText(regStore.getName());
                        tv_store_name.setTextColor(getResources().getColor(R.color.text_black));
                        mSelectStoreId = regStore.getId();
                    }
                }
                // Stopping after the first fix with an address prevents later fixes from
                // overwriting a store the user has since picked.
                mLocationClient.stop();
            } else {
                // Fixes without an address only log their location type, and the client keeps
                // running so the next callback can try again.
                int code = location.getLocType();
                //61 ： GPS定位结果，GPS定位成功
                //62 ： 扫描整合定位依据失败。此时定位结果无效。
                //63 ： 网络异常，没有成功向服务器发起请求。此时定位结果无效。
                //65 ： 定位缓存的结果。
                //66 ： 离线定位结果。通过requestOfflineLocaiton调用时对应的返回结果
                //67 ： 离线定位失败。通过requestOfflineLocaiton调用时对应的返回结果
                //68 ： 网络连接失败时，查找本地离线定位时对应的返回结果
                //161： 网络定位结果，网络定位成功
                //162~167： 服务端定位失败。
                //502：key参数错误
                //505：key不存在或者非法
                //601：key服务被开发者自己禁止
                //602：key mcode不匹配
                //501～700：key验证失败
                Log.e("StoreChoiceUserActivity", "location error code:" + code);
                Log.w(TAG, "定位失败");
            }
        }
    }

    /**
     * Builds the location client on the application context and registers myListener. It asks for
     * high accuracy, bd09ll coordinates, GPS and address data, then starts the client.
     * setIsNeedAddress(true) matters because the listener ignores fixes without an address.
     */
    private void location() {
        if (getActivity() != null) {
            mLocationClient = new LocationClient(getActivity().getApplicationContext());
            mLocationClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            //可选，设置定位模式，默认高精度
            //LocationMode.Hight_Accuracy：高精度；
            //LocationMode. Battery_Saving：低功耗；
            //LocationMode. Device_Sensors：仅使用设备；
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

            //可选，设置返回经纬度坐标类型，默认gcj02
            //gcj02：国测局坐标；
            //bd09ll：百度经纬度坐标；
            //bd09：百度墨卡托坐标；
            //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
            option.setCoorType("bd09ll");
            option.setOpenGps(true);
            //可选，设置发起定位请求的间隔，int类型，单位ms
            //如果设置为0，则代表单次定位，即仅定位一次，默认为0
            //如果设置非0，需设置1000ms以上才有效
            int span = 1000;
            // A non-zero span makes requests repeat; 1000 ms is the lowest value the option
            // comment says takes effect.
            option.setScanSpan(span);
            option.setIsNeedAddress(true);
            mLocationClient.setLocOption(option);
            mLocationClient.start();
        }
    }
}
