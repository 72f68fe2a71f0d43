/*
 * Runs a member sign-up form that checks names, an identity number, a phone number, an SMS code
 * and an image code drawn on the device, then posts the fields to one of two register endpoints.
 * The endpoint depends on the from_weixin argument. A CountDownTimer kept in the static Share
 * class limits SMS code requests, and Share.countDownTimeReg records how much of it is left. Store
 * choice depends on data that arrives in order: the store list is fetched first, and only its
 * success starts location requests. The listener then preselects the nearest store in the located
 * province and city, and dialogs let the user pick another. A register response is handled by its
 * status, leading to home, a card-selection fragment, a resubmit dialog or a toast.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.ImageView;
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
import cn.com.torreren.util.CodeUtils;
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

public class RegisterFragment extends BaseFragment
{
    public final String TAG = RegisterFragment.class.getCanonicalName();

    /**
     * Shared singleton behind both the bitmap in ivImgCode and the text that isValid compares
     * against getCode(). Every place that redraws the image (initView, refreshImgCode, a failed
     * check) must use this same instance, or the typed code would be checked against a different
     * one.
     */
    private CodeUtils codeUtils;
    @BindView(R.id.ib_reg_get_vc)
    TextView ibSmsCode;
    @BindView(R.id.et_reg_first_name)
    EditText et_reg_first_name;
    @BindView(R.id.et_reg_lastname)
    EditText et_reg_lastname;
    @BindView(R.id.et_reg_identify)
    EditText et_reg_identify;
    @BindView(R.id.txt_reg_youxianghui_clause)
    TextView txt_reg_youxianghui_clause;
    @BindView(R.id.ll_identity)
    LinearLayout ll_identity;
    @BindView(R.id.et_reg_phone_num)
    EditText etPhoneNum;
    @BindView(R.id.et_reg_verification_code)
    EditText etVerification;
    @BindView(R.id.iv_login_get_imgcode)
    ImageView ivImgCode;
    @BindView(R.id.et_login_img_code)
    EditText etImgCode;
    @BindView(R.id.txt_imgcode_error_hint)
    TextView tvImgCodeErrorHint;
    @BindView(R.id.txt_sms_error_hint)
    TextView txt_sms_error_hint;
    @BindView(R.id.ck_agree)
    CheckBox ck_agree;
    @BindView(R.id.txt_reg_first_name_error)
    TextView txt_reg_first_name_error;
    @BindView(R.id.txt_reg_last_name_error)
    TextView txt_reg_last_name_error;
    @BindView(R.id.textview_youxianghui_clause)
    TextView textViewYouixanghuiClause;
    /**
     * Identity type id, 1 to 3, matching the SelctionBean ids built in changeTypeDialog. It is
     * sent as identityType, and only value 1 turns on ID-number format checking in isValid. The
     * dialog's preselected row is selected - 1, so the default 1 opens with row 0 checked.
     */
    int selected = 1;
    /**
     * Created only in location(), which runs after the store list arrives, so it stays null if
     * that fetch fails; onDestroyView checks for null before stopping it.
     */
    private LocationClient mLocationClient = null;
    /**
     * An inner-class instance, so its callbacks write straight into this fragment's location
     * fields, mInitRegStoreList, mSelectStoreId and tv_store_name.
     */
    private BDLocationListener myListener = new MyLocationListener();
    @BindView(R.id.layout_regist_identity)
    RelativeLayout layoutRegistIdentity;
    @BindView(R.id.txt_telphone_error_hint)
    TextView txt_telphone_error_hint;
    @BindView(R.id.txt_identify_error_hint)
    TextView txt_identify_error_hint;
    @BindView(R.id.tv_identity_type)
    TextView tv_identity_type;
    @BindView(R.id.tv_store_name)
    TextView tv_store_name;

    /**
     * Kept after inflation because every selection dialog takes it as the view to attach to.
     */
    private View fragmentView;

    private boolean isLogin = false;
    private boolean isJump = false;
    private String userId = "";

    /**
     * Read from the arguments in onCreateView. When true, register() uses the alternate endpoint
     * and adds the third-party id keys to the request.
     */
    private boolean mFromWeixin = false;
    private boolean mFromGuset = false;//是否从游客模式跳转到注册界面
    /**
     * Filled only by the location listener and empty until a fix with an address arrives;
     * storeDialog and the listener pass it with mCity to filter mRegStoreInfos.
     */
    private String mProvince = "";
    private String mCity = "";
    /**
     * Non-null only after a location result that has an address. registerClick uses it to choose
     * between the area store dialog and the full-list picker.
     */
    private LatLng mLocLatLng;
    private List<RegStoreInfo> mRegStoreInfos;//从网络拉取的门店列表。
    /**
     * Null or empty means the located area has no store, which sends storeDialog straight to the
     * full picker instead of the short list.
     */
    private List<RegStore> mInitRegStoreList;//当前地域的门店列表
    /**
     * Null or empty blocks submit with a toast. It is set either by the automatic nearest-store
     * preselection or by any store dialog callback, and is sent as storeId.
     */
    private String mSelectStoreId;

    /**
     * Leaves from_guest unset, which onCreateView reads as false through its default.
     */
    public static RegisterFragment newRegisterFragment(boolean fromWeixin)
    {
        RegisterFragment registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_weixin", fromWeixin);
        registerFragment.setArguments(bundle);
        return registerFragment;
    }

    /**
     * Both flags go into the arguments Bundle, so they are still there when the system recreates
     * the fragment and onCreateView reads them again.
     */
    public static RegisterFragment newRegisterFragment(boolean fromWeixin, boolean fromGuest)
    {
        RegisterFragment registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_weixin", fromWeixin);
        bundle.putBoolean("from_guest", fromGuest);
        registerFragment.setArguments(bundle);
        return registerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pageId = "20";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent, so the layout's root parameters are not resolved against the
        // container; the fragment manager attaches the returned view itself.
        fragmentView = inflater.inflate(R.layout.frag_reg, null);
        ButterKnife.bind(this, fragmentView);
        statisticsManager = StatisticsManager.getInstance(getActivity());

        Bundle bundle = getArguments();
        // Arguments are absent when the fragment is built with the plain constructor, and both
        // flags then keep their false defaults.
        if (bundle != null)
        {
            mFromWeixin = bundle.getBoolean("from_weixin", false);
            mFromGuset = bundle.getBoolean("from_guest", false);
        }

        codeUtils = CodeUtils.getInstance();
        // init must run after ButterKnife.bind because the timer callbacks and its resume branch
        // use ibSmsCode. getStoreInfo runs last, and its success callback is what starts
        // location().
        init(fragmentView);
        initView();
        initTextChanger();
        getStoreInfo();
        return fragmentView;
    }

    /**
     * Builds one TextView with two links. clause1 is plain text, clause2 opens the web clause page
     * and clause3 opens RegisterClauseActivity. With clause1 of length 4 and clause2 of length 6,
     * the first clickable, color and no-underline spans all cover indices 4 to 10.
     */
    private void initView()
    {
        String clause1 = getString(R.string.land_text_reg_youxianghui_clause1);
        String clause2 = getString(R.string.land_text_reg_youxianghui_clause2);
        String clause3 = getString(R.string.land_text_reg_youxianghui_clause3);
        String contentOne = clause1 + clause2;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentOne);
        spannableStringBuilder.setSpan(new ClickableSpanEvent(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                navigator.navigateClauseActivity(getActivity(), getString(R.string.land_reg_clause_youxianghui_title), "http://sr.example/wechatcard/#&page5", "23");
            }
        }), clause1.length(), contentOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorPrimary)), clause1.length(), contentOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        NoUnlineSpan noUnlineSpan = new NoUnlineSpan();
        spannableStringBuilder.setSpan(noUnlineSpan, clause1.length(), contentOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second builder places its spans from 0. Appending it to the first builder moves them
        // so they start right after contentOne, which keeps the two clickable ranges apart.
        SpannableStringBuilder spannableStringBuilderTwo = new SpannableStringBuilder(clause3);
        spannableStringBuilderTwo.setSpan(new ClickableSpanEvent(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getContext().startActivity(RegisterClauseActivity.newIntent(getContext(), "23"));
            }
        }), 0, clause3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilderTwo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorPrimary)), 0, clause3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        NoUnlineSpan noUnlineSpanTwo = new NoUnlineSpan();
        spannableStringBuilderTwo.setSpan(noUnlineSpanTwo, 0, clause3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(spannableStringBuilderTwo);

        // ClickableSpan taps only reach the span when the TextView has LinkMovementMethod; without
        // it both links would be plain colored text.
        textViewYouixanghuiClause.setMovementMethod(LinkMovementMethod.getInstance());
        textViewYouixanghuiClause.setText(spannableStringBuilder);
        // A transparent highlight hides the background that would otherwise flash over a link
        // while it is pressed.
        textViewYouixanghuiClause.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // Draws the first image code, so an expected code exists before the user can submit.
        ivImgCode.setImageBitmap(codeUtils.createBitmap());
    }

    //获取门店信息
    private void getStoreInfo()
    {
        // Asynchronous. Success stores the list and starts location(), so location never begins
        // before the list exists. On failure mRegStoreInfos stays null, and storeDialog and
        // storeDialogLocationFailed call this method again when the user taps the store field.
        if (getContext() != null)
        {
            RetailStoreSummaryManager retailStoreSummaryManager = RetailStoreSummaryManager.getRetailStoreSummaryManager(getContext());
            retailStoreSummaryManager.getStoreInfo(new OnResultGotListener<BaseModel<List<RegStoreInfo>>>()
            {
                @Override
                public void onResultGot(boolean fromCache, BaseModel<List<RegStoreInfo>> baseModel)
                {
                    // fromCache is ignored, so a cached list starts location just as a fresh one
                    // does.
                    mRegStoreInfos = baseModel.getObject();
                    location();
                }

                @Override
                public void onErrorOccur(NetworkErrorDesc networkErrorDesc)
                {
                    toastMessage(networkErrorDesc.getDesc());
                }

                @Override
                public void onNoDataGot()
                {
                    toastMessage(getString(R.string.msg_not_get_store_info));
                }
            });
        }

    }

    /**
     * Rebuilds the SMS countdown for this view. A positive Share.countDownTimeReg gives the
     * remaining milliseconds of an earlier countdown and becomes the new duration; otherwise the
     * duration is 60000 ms, and either way the timer ticks every second.
     */
    public void init(View view)
    {
        if (!StringUtils.isEmpty(Share.phoneNumReg))
        {
        }
        // Example: with 23400 ms stored, totalTime is 23400, and the first tick shows (23) because
        // the label uses integer division by 1000.
        if (Share.countDownTimeReg > 0){
            totalTime = Share.countDownTimeReg;
        } else {
            totalTime = 60 * 1000;
        }
        // Stored in the static Share field, so networkAboutReg, register, registerSuccess,
        // dealMutiCards and onDestroyView all act on this same instance.
        Share.metroRegCountTimer = new CountDownTimer(totalTime,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks can arrive after the fragment detaches, and the getActivity check skips
                // view updates then. Each tick writes the remaining ms to Share.countDownTimeReg,
                // the value this method reads when it next runs.
                if (getActivity()!=null){
                    ibSmsCode.setText(getString(R.string.getSmsCode) + "(" + millisUntilFinished / 1000 + ")");
                    ibSmsCode.setEnabled(false);
                    Share.countDownTimeReg  = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (getActivity()!=null){
                    ibSmsCode.setText(getString(R.string.getSmsCode));
                    // -1 marks that no countdown is running, so the next init call builds a full
                    // 60 s timer and leaves it unstarted.
                    Share.countDownTimeReg = -1;
                    Share.metroRegCountTimer.cancel();
                    ibSmsCode.setEnabled(true);
                }
            }
        };
        // Only a countdown that was already running starts here. A fresh one waits until
        // networkAboutReg gets a successful SMS response.
        if (Share.countDownTimeReg > 0){
            ibSmsCode.setText(getString(R.string.getSmsCode));
            ibSmsCode.setEnabled(false);
            Share.metroRegCountTimer.start();
        }
    }

    /**
     * Gives live feedback per field. Non-empty text clears that field's hint and restores the
     * underline background; empty text shows the required-field message with the focused
     * background. Only the phone watcher also checks format.
     */
    private void initTextChanger()
    {
        et_reg_first_name.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (!StringUtils.isEmpty(s.toString()))
                {
                    txt_reg_first_name_error.setText("");
                    et_reg_first_name.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                }
                else
                {
                    et_reg_first_name.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));

                    txt_reg_first_name_error.setText(getString(R.string.enterfirsname));
                }
            }
        });
        et_reg_lastname.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (!StringUtils.isEmpty(s.toString()))
                {
                    txt_reg_last_name_error.setText("");
                    et_reg_lastname.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                }
                else
                {
                    et_reg_lastname.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    txt_reg_last_name_error.setText(getString(R.string.enterlastname));
                }
            }
        });
        et_reg_identify.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Only emptiness is checked while typing; the ID-number format check for type 1
                // runs only in isValid on submit.
                if (!StringUtils.isEmpty(s.toString()))
                {
                    txt_identify_error_hint.setText("");
                    layoutRegistIdentity.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                }
                else
                {
                    layoutRegistIdentity.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    txt_identify_error_hint.setText(getString(R.string.enter_identification_number));
                }
            }
        });
        etPhoneNum.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The format check runs on every change, so a partly typed number shows the format
                // hint until it is complete. The text is not trimmed here, unlike in
                // isValidTelphone.
                if (!StringUtils.isEmpty(s.toString()))
                {
                    if (!ValidateUtils.isMobileNumber(s.toString()))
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
        etVerification.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (!StringUtils.isEmpty(s.toString()))
                {
                    txt_sms_error_hint.setText("");
                    etVerification.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));

                }
                else
                {
                    etVerification.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                    txt_sms_error_hint.setText(getString(R.string.reg_toast_smscode_empty));
                }
            }
        });
    }

    /**
     * Same rules as the phone watcher, but on trimmed text, so a number typed with surrounding
     * spaces fails the watcher yet passes here. Both isValid and the SMS button call it, and it
     * refreshes the hint and background as a side effect.
     */
    private boolean isValidTelphone()
    {
        boolean isValid = true;
        String phoneno = etPhoneNum.getText().toString().trim();
        if (StringUtils.isEmpty(phoneno))
        {
            txt_telphone_error_hint.setText(getString(R.string.enter_phone_number));
            etPhoneNum.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid = false;
        }
        else if (!ValidateUtils.isMobileNumber(phoneno))
        {
            txt_telphone_error_hint.setText(getString(R.string.toast_phone_number));
            etPhoneNum.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid = false;
        }
        else
        {
            txt_telphone_error_hint.setText("");
            etPhoneNum.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }
        return isValid;
    }

    /**
     * Runs every field check with no early return, so all hints and backgrounds update in one
     * pass, and returns true only if each one passed. The image code is compared with
     * codeUtils.getCode() ignoring case, so "ab3K" matches "AB3k".
     */
    private boolean isValid()
    {
        String firstName = et_reg_first_name.getText().toString().trim();
        String lastname = et_reg_lastname.getText().toString().trim();
        String cardno = et_reg_identify.getText().toString().trim();

        String smscode = etVerification.getText().toString().trim();
        boolean isValid = true;
        if (StringUtils.isEmpty(firstName))
        {
            et_reg_first_name.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            txt_reg_first_name_error.setText(getString(R.string.enterfirsname));
            isValid = false;
        }
        else
        {
            txt_reg_first_name_error.setText("");
            et_reg_first_name.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }
        if (StringUtils.isEmpty(lastname))
        {
            et_reg_lastname.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            txt_reg_last_name_error.setText(getString(R.string.enterlastname));
            isValid = false;
        }
        else
        {
            txt_reg_last_name_error.setText("");
            et_reg_lastname.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }
        if (StringUtils.isEmpty(cardno))
        {
            layoutRegistIdentity.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            txt_identify_error_hint.setText(R.string.enter_identify_num);
            isValid = false;
        }
        else
        {
            // Format checking applies only to identity type 1. Types 2 and 3 pass with any
            // non-empty text.
            if (selected == 1)
            {
                // isInValid returns true for a bad number, which is why this branch sets the error
                // rather than clearing it.
                if (IdCardUtil.isInValid(cardno))
                {
                    txt_identify_error_hint.setText(R.string.enter_right_identify);
                    isValid = false;
                    layoutRegistIdentity.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
                }
                else
                {
                    txt_identify_error_hint.setText("");
                    layoutRegistIdentity.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
                }
            }
            else
            {
                txt_identify_error_hint.setText("");
                layoutRegistIdentity.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
            }

        }
        // The phone check joins the name and identity results, and later checks can only lower it
        // to false. Every check still runs so all error hints refresh in one pass.
        isValid = isValidTelphone() && isValid;

        if (StringUtils.isEmpty(smscode))
        {
            txt_sms_error_hint.setText(getString(R.string.reg_toast_smscode_empty));
            etVerification.setBackground(getResources().getDrawable(R.drawable.bg_edittext_focused));
            isValid = false;
        }
        else
        {
            txt_sms_error_hint.setText("");
            etVerification.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        }

        String imgCode = etImgCode.getText().toString().trim();
        // The image code check changes only its hint, with no background change like the other
        // fields.
        if (StringUtils.isEmpty(imgCode))
        {
            tvImgCodeErrorHint.setText(getString(R.string.reg_toast_imgcode_empty));
            isValid = false;
        }
        else if (!imgCode.equalsIgnoreCase(codeUtils.getCode()))
        {
            tvImgCodeErrorHint.setText(getString(R.string.reg_toast_imgcode_incorrect));
            isValid = false;
            // A wrong code draws a new image, so the user must read and type the fresh one. A
            // correct code keeps the current image.
            ivImgCode.setImageBitmap(codeUtils.createBitmap());
        }
        else
        {
            tvImgCodeErrorHint.setText("");
        }

        return isValid;
    }

    /**
     * One ButterKnife handler for five views, switched on the clicked view's id.
     */
    @OnClick({R.id.ib_land_back, R.id.ll_identity, R.id.ib_reg_get_vc, R.id.tv_store_name, R.id.btn_reg_submit})
    void registerClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ib_land_back:
                // In the guest mode checked here, back finishes the whole activity; otherwise it
                // pops this fragment off the back stack.
                if (MyApplication.isWeixinGuest())
                {//从微信游客模式跳转到注册界面，直接结束activity
                    getActivity().finish();
                }
                else
                {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.ll_identity:
                changeTypeDialog(getContext());
                break;
            case R.id.ib_reg_get_vc:
                // isValidTelphone already rejects empty and badly formed numbers, so once it
                // passes, the empty check and format check below always pass too.
                if (isValidTelphone())
                {
                    String phoneNum = etPhoneNum.getText().toString().trim();
                    if (cn.com.torreren.util.StringUtils.isEmpty(phoneNum))
                    {
                        toastMessage(getString(R.string.toast_entry_phonenum));
                        break;
                    }
                    if (ValidateUtils.isMobileNumber(phoneNum))
                    {
                        Map<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("phoneNumber", phoneNum);
                        // The number goes into Share before the request's result is known, and
                        // registerSuccess clears it again.
                        Share.phoneNumReg = phoneNum;
                        networkAboutReg(context, phoneNum, "2");
                    }
                }
                break;
            case R.id.tv_store_name:
                // With a location fix, storeDialog filters stores by province and city; without
                // one, the user picks from the whole list.
                if (mLocLatLng != null)
                {
                    storeDialog(getContext());
                }
                else
                {
                    storeDialogLocationFailed(getContext());
                }

                break;

            case R.id.btn_reg_submit:
                submit();
                break;
        }
    }

    @OnClick(R.id.iv_login_get_imgcode)
    void refreshImgCode()
    {
        ivImgCode.setImageBitmap(codeUtils.createBitmap());
    }

    /**
     * Reads the fields before validating. The store choice and the agreement box are checked only
     * after isValid passes, each with its own toast, so at most one toast appears. identityType is
     * selected as decimal text, for example 3 becomes "3", and the SMS code is sent under the
     * accessToken key.
     */
    private void submit()
    {
        String firstName = et_reg_first_name.getText().toString().trim();
        String lastname = et_reg_lastname.getText().toString().trim();
        String identityId = et_reg_identify.getText().toString().trim();
        String phoneno = etPhoneNum.getText().toString().trim();

        String smscode = etVerification.getText().toString().trim();

        if (isValid())
        {
            // TextUtils.isEmpty is also true for null, which is the value before any store is
            // chosen.
            if (TextUtils.isEmpty(mSelectStoreId))
            {
                toastMessage(getString(R.string.click_sel_store));
            }
            else if (!ck_agree.isChecked())
            {
                toastMessage(getString(R.string.agree_register_protocol));
            }
            else
            {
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
     * Adds the two third-party id keys to the caller's params map in the from_weixin branch.
     * setUrl and register act on the shared UserManager instance, so the endpoint has to be set
     * before register is called.
     */
    public void register(Map<String, String> params)
    {
        // The dialog is dismissed in onResultGot, onErrorOccur and onNoDataGot.
        final CustomProgressDialog progressDialog = new CustomProgressDialog(getActivity(), R.style.update_dialog);
        progressDialog.show();
        UserManager userManager = UserManager.getInstance(context);
        if (!mFromWeixin)
        {
            userManager.setUrl(HttpHelper.Register.getRegisterPath());
        }
        else
        {
            userManager.setUrl(HttpHelper.Register.weChatRegistration());
            ThirdPartMode thirdPartMode = MyApplication.getThirdPartMode();
            // With no stored third-party mode, the request still goes to the alternate endpoint
            // but without the id keys.
            if (thirdPartMode != null)
            {
                params.put("weChatOpenId", thirdPartMode.getOpenId());
                params.put("weChatUnionId", thirdPartMode.getUnionId());
            }
        }
        userManager.register(params, new OnResultGotListener<BaseModel<RegisterResBean>>()
        {
            @Override
            public void onResultGot(boolean fromCache, BaseModel<RegisterResBean> model)
            {
                progressDialog.dismiss();
                try
                {
                    // cancel and then onFinish reset the SMS button at once instead of waiting out
                    // the countdown; onFinish also sets countDownTimeReg to -1.
                    Share.metroRegCountTimer.cancel();
                    Share.metroRegCountTimer.onFinish();
                    // Status 0 logs in with the returned profile, 1 passes the returned card list
                    // to a selection screen, 3 offers a resubmit dialog, and 2 or any other value
                    // shows the server message.
                    if (model.getStatus() == 0)
                    {
                        registerSuccess(model.getObject());
                    }
                    else if (model.getStatus() == 2)
                    {
                        toastMessage(model.getMessage());
                    }
                    else if (model.getStatus() == 1)
                    {
                        // The Register is built from the same params map that was just sent, so
                        // the next screen gets the form values as submitted.
                        dealMutiCards(model, new Register(params));
                    }
                    else if (model.getStatus() == 3)
                    {
                        getServerNotWorkDialog();
                    }
                    else
                    {
                        toastMessage(model.getMessage());
                    }
                }
                catch (Exception e)
                {
                    // Any exception while handling the response, including SQLException from
                    // registerSuccess, becomes an unknown-error description routed to
                    // onErrorOccur, which shows the toast.
                    e.printStackTrace();
                    NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
                    errorDesc.setDesc(getString(R.string.unknow_error));
                    onErrorOccur(errorDesc);
                }
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc)
            {
                progressDialog.dismiss();
                toastMessage(desc.getDesc());
            }

            @Override
            public void onNoDataGot()
            {
                progressDialog.dismiss();
            }
        });
    }

    private List<MemberCard> getCardList(BaseModel<RegisterResBean> data)
    {
        RegisterResBean registerResBean = data.getObject();
        List<MemberCard> memberCards = new ArrayList<>();
        for (int i = 0; i < 5; i++)
        {
            MemberCard item = new MemberCard();
            if (i == 0)
            {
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
     * Shown for status 3. Confirm dismisses and then calls submit() again, which revalidates and
     * sends a fresh request with the current field values; cancel only dismisses.
     */
    private void getServerNotWorkDialog()
    {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);

        // create() followed by setView lets the inflated layout supply its own title, message and
        // buttons in place of the standard dialog parts.
        final AlertDialog logoutDialog = new AlertDialog.Builder(getActivity()).create();
        logoutDialog.setView(layout);

        TextView textViewTitle = (TextView) layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_title));
        TextView textMessage = (TextView) layout.findViewById(R.id.textview_message);
        textMessage.setText(getString(R.string.server_is_busy));
        TextView textViewConfirm = (TextView) layout.findViewById(R.id.textview_confirm);
        TextView textViewCancel = (TextView) layout.findViewById(R.id.textview_cancel);
        textViewConfirm.setText(getString(R.string.re_commit));
        textViewConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logoutDialog.dismiss();
                submit();
            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    /**
     * Disables the button before sending, so more taps cannot start another request while one is
     * pending. Success starts the shared countdown, which keeps the button disabled until
     * onFinish. The error and no-data paths cancel the timer and restore the button and label.
     * When offline, only a toast appears and the button is left unchanged.
     */
    private void networkAboutReg(Context context, String mobile, String type)
    {
        if (NetworkHelper.isNetworkConnected(context))
        {
            ibSmsCode.setEnabled(false);

            UserManager userManager = UserManager.getInstance(getActivity().getApplicationContext());
            userManager.getSmsCode(mobile, type, new OnResultGotListener<BaseModel>()
            {
                @Override
                public void onResultGot(boolean fromCache, BaseModel baseModel)
                {
                    if (baseModel.isSuccess())
                    {
                        Share.metroRegCountTimer.start();
                    }
                    else
                    {
                        toastMessage(baseModel.getMessage());
                        Share.metroRegCountTimer.cancel();
                        ibSmsCode.setEnabled(true);
                        ibSmsCode.setText(R.string.getSmsCode);
                    }
                }

                @Override
                public void onErrorOccur(NetworkErrorDesc networkErrorDesc)
                {
                    toastMessage(networkErrorDesc.getDesc());
                    Share.metroRegCountTimer.cancel();
                    ibSmsCode.setEnabled(true);
                    ibSmsCode.setText(R.string.getSmsCode);
                }

                @Override
                public void onNoDataGot()
                {
                    Share.metroRegCountTimer.cancel();
                    ibSmsCode.setEnabled(true);
                    ibSmsCode.setText(R.string.getSmsCode);
                }
            });
        }
        else
        {
            Toast.makeText(context, R.string.toast_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Duration used by the timer that init builds: the remaining ms from Share when positive, else
     * 60000.
     */
    private long totalTime;

    /**
     * Cancels the shared timer and resets the stored remaining time to -1, so the next init starts
     * fresh, then stops location updates if location() created a client. The null check covers
     * dealMutiCards, which sets the timer field to null.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (Share.metroRegCountTimer!=null){
            Share.metroRegCountTimer.cancel();
            Share.countDownTimeReg = -1;
        }
        if (mLocationClient != null)
        {
            mLocationClient.stop();
        }
    }

    /**
     * A null profile does nothing and leaves the user on the form. Otherwise it clears the saved
     * phone number and third-party login state, stores the profile and last-login preferences,
     * posts EventSignInMessage, opens home and finishes the host with RESULT_OK. The cast needs
     * context to be an Activity.
     */
    private void registerSuccess(UserProfile userProfile) throws SQLException
    {
        if (userProfile != null)
        {
            Share.metroRegCountTimer.cancel();

            //清空电话号码
            Share.phoneNumReg = null;
            MyApplication.setThirdPartMode(null);//注册成功，微信登录信息没有用了。
            MyApplication.set_curUserProfile(userProfile);
            PreferencesUtil.setPreferences(getActivity(),"lastlogin_type","lastlogin_mobile");
            PreferencesUtil.setPreferences(getActivity(),"lastlogin_userid",userProfile.getUserId());
            PreferencesUtil.removePreferences(getActivity(), "thirdpart_login");
            EventBus.getDefault().post(new EventSignInMessage());
            navigator.navigateHomeActivity(getActivity());
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    //处理用户多张卡进行匹配
    private void dealMutiCards(BaseModel<RegisterResBean> beanBaseModel, Register register)
    {
        // Stops the shared timer and sets it to null before this fragment is replaced. Code that
        // reads Share.metroRegCountTimer afterwards must handle null until init runs again.
        if (getContext() != null)
        {
            Share.metroRegCountTimer.cancel();
            Share.metroRegCountTimer = null;
            RegisterSelectMemberCard selectMemberCard = RegisterSelectMemberCard.newRegisterSelectMemberCard(false,beanBaseModel.getObject().getCardList(),"24");
            // The form's data goes along for a new card (RegisterNewCardDefaultFragment).
            selectMemberCard.getArguments().putSerializable("register", register);
            LandFragment.replaceFragment(getContext(),selectMemberCard,R.id.ll_land_fragment);
        }

    }

    /**
     * Offers three fixed identity types with ids 1 to 3. The preselected row is selected - 1, so
     * type 2 opens with the second row checked, and picking a row parses its id back into
     * selected.
     */
    private void changeTypeDialog(Context mContext)
    {
        List<ISelctionBean> iSelctionBeanList = new LinkedList<>();
        iSelctionBeanList.add(new SelctionBean("1", getString(R.string.identity_card)));
        iSelctionBeanList.add(new SelctionBean("2", getString(R.string.identity_mtp)));
        iSelctionBeanList.add(new SelctionBean("3", getString(R.string.identity_home_permit)));

        // Only the type and its label change here; an identity number already typed stays, and its
        // format is judged against the new type on the next submit.
        SingleSelectionDialog.showSingleSelectionDialog(iSelctionBeanList, getContext(), selected - 1, fragmentView, new StoreSelectionDialog.StoreSelectCallBack()
        {
            @Override
            public void select(ISelctionBean selctionBean)
            {
                selected = Integer.parseInt(selctionBean.getId());
                tv_identity_type.setText(selctionBean.getName());
            }
        });
    }

    /**
     * When the store list is missing, shows a toast, fetches it again and returns. With a location
     * it recomputes the area list and preselects the nearest store before any choice is made. An
     * empty area list opens the full picker; otherwise the area stores plus an extra row open, and
     * choosing that row leads to the full picker.
     */
    private void storeDialog(Context mContext)
    {
        if (mRegStoreInfos == null)
        {
            toastMessage(getString(R.string.msg_not_get_store_info));
            getStoreInfo();
            return;
        }
        //显示当前位置的门店。
        if (mLocLatLng != null)
        {
            mInitRegStoreList = RegStoreInfo.findByProvinceCity(mRegStoreInfos, mProvince, mCity);
            if (mInitRegStoreList != null && mInitRegStoreList.size() > 0)
            {
                RegStore regStore = RegStoreInfo.getNearestStore(mInitRegStoreList, mLocLatLng);
                tv_store_name.setText(regStore.getName());
                mSelectStoreId = regStore.getId();
            }
        }
        if (mInitRegStoreList == null || mInitRegStoreList.size() == 0)
        {
            //此地没有门店，从全部门店中选择
            StoreSelectionDialog.showLocationPopwindow(this.mRegStoreInfos, getContext(), fragmentView, new StoreSelectionDialog.StoreSelectCallBack()
            {
                @Override
                public void select(ISelctionBean selctionBean)
                {
                    tv_store_name.setText(selctionBean.getName());
                    mSelectStoreId = selctionBean.getId();
                }
            });
        }
        else
        {
            List<RegStore> addRegStore = new LinkedList<>();
            addRegStore.addAll(mInitRegStoreList);
            // The id "other" is what the callback below tests to open the full picker instead of
            // taking the row as a store.
            addRegStore.add(new RegStore("other", getString(R.string.other_store)));
            SingleSelectionDialog.showSingleSelectionDialog(addRegStore, getContext(), -1, fragmentView, new StoreSelectionDialog.StoreSelectCallBack()
            {
                @Override
                public void select(ISelctionBean selctionBean)
                {
                    if (selctionBean.getId().equals("other"))
                    {
                        StoreSelectionDialog.showLocationPopwindow(mRegStoreInfos, getContext(), fragmentView, new StoreSelectionDialog.StoreSelectCallBack()
                        {
                            @Override
                            public void select(ISelctionBean selctionBean)
                            {
                                tv_store_name.setText(selctionBean.getName());
                                mSelectStoreId = selctionBean.getId();
                            }
                        });
                    }
                    else
                    {
                        // Every row other than "other" comes from mInitRegStoreList, so the cast
                        // to RegStore holds.
                        RegStore cRegStore = (RegStore) selctionBean;
                        tv_store_name.setText(cRegStore.getStoreName());
                        mSelectStoreId = cRegStore.getStoreId();
                    }
                }
            });
        }
    }

    //定位失败使用。
    private void storeDialogLocationFailed(Context mContext)
    {
        if (mRegStoreInfos == null)
        {
            toastMessage(getString(R.string.msg_not_get_store_info));
            getStoreInfo();
            return;
        }
        StoreSelectionDialog.showLocationPopwindow(mRegStoreInfos, getContext(), fragmentView, new StoreSelectionDialog.StoreSelectCallBack()
        {
            @Override
            public void select(ISelctionBean selctionBean)
            {
                tv_store_name.setText(selctionBean.getName());
                tv_store_name.setTextColor(getResources().getColor(R.color.text_black));
                mSelectStoreId = selctionBean.getId();
            }
        });
    }

    /**
     * 定位
     */
    private void location()
    {
        if (getActivity() != null)
        {
            mLocationClient = new LocationClient(getActivity().getApplicationContext());
            mLocationClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
            option.setCoorType("bd09ll");//设置返回的定位结果坐标系

            int span = 1000;
            option.setScanSpan(span);//设置发起定位请求的间隔
            option.setIsNeedAddress(true);//需要地址信息
            option.setOpenGps(true);//使用gps
            mLocationClient.setLocOption(option);
            mLocationClient.start();
        }

    }

    /**
     * Handles each location result. A result with an address fills the province, city and
     * coordinates and preselects the nearest store in that area; any other result only logs its
     * location type code.
     */
    public class MyLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            if (location.hasAddr())
            {
                String city = location.getCity();
                // Drops the last character of the city before matching; for example a
                // five-character city name becomes its first four characters.
                mCity = city.substring(0, city.length() - 1);
                mProvince = location.getProvince();
                mLocLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                if (mLocLatLng != null)
                {
                    // mRegStoreInfos is already set here, because only the store-list success
                    // callback calls location().
                    mInitRegStoreList = RegStoreInfo.findByProvinceCity(mRegStoreInfos, mProvince, mCity);
                    if (mInitRegStoreList != null && mInitRegStoreList.size() > 0)
                    {
                        RegStore regStore = RegStoreInfo.getNearestStore(mInitRegStoreList, mLocLatLng);
                        tv_store_name.setText(regStore.getName());
                        tv_store_name.setTextColor(getResources().getColor(R.color.text_black));
                        mSelectStoreId = regStore.getId();
                    }
                }
                // Stopping after the first fix with an address ends the 1000 ms repeats. Without
                // an address the client keeps running until onDestroyView stops it.
                mLocationClient.stop();
            }
            else
            {
                // Only the location type code is logged; the store field keeps its current text,
                // and a tap then opens the full picker because mLocLatLng is still null.
                int code = location.getLocType();
                Log.e("StoreChoiceUserActivity", "location error code:" + code);
                Log.w(TAG, "定位失败");
            }
        }
    }

}
