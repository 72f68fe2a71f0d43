/*
 * Shows a themed dialog that checks a member's mobile number and SMS code, then hands the result
 * to listeners set by the caller. The Builder inflates the layout, wires three buttons and keeps a
 * one-second countdown on the get-code button. The countdown's remaining time is kept in Share, so
 * a dialog built later resumes it. Get-code posts the phone number. Confirm sends card number,
 * phone and code to the openId endpoint, and its reply either shows a toast or stores the openId
 * and calls the positive listener. The visitor button calls the negative listener. Both listeners
 * are called without a null check, so they must be set before the user can press a button.
 */
package cn.com.torreren.youxianghui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.torreren.R;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.Share;

import co.rentenor.base.utils.ValidateUtils;

import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 优享会会员验证对话框
 */
public class VerificationDialog extends Dialog {

    /**
     * Log tag used when the openId reply is printed.
     */
    private static String TAG = "VerificationDialog";

    public VerificationDialog(Context context) {
        super(context);
    }

    public VerificationDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Keeps the views, dialog and listeners in fields so the button handlers and the network
     * callbacks can reach them. Each create() call replaces them.
     */
    public static class Builder {
        /**
         * Used for the inflater, string resources and toasts.
         */
        private Context context;

        /**
         * The positive listener gets BUTTON_POSITIVE after a confirmed reply; the negative one
         * gets -2, the value of BUTTON_NEGATIVE, from the visitor button.
         */
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private Button bt_getCode;
        private Button bt_confirm;
        private Button bt_visitor;
        private EditText et_phone;
        private EditText et_code;
        private ProgressBar bar;
        //验证成功返回的OpenId
        public String openId;
        /**
         * The last dialog built by create(); it is passed to both listeners.
         */
        VerificationDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns this for chaining; the listener is read only when a reply or click arrives.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Length in milliseconds of the countdown built in create().
         */
        private long totalTime;

        /**
         * Must run on the main thread, since it builds views and a CountDownTimer. Nothing is
         * shown here; the caller shows the returned dialog.
         */
        public VerificationDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new VerificationDialog(context, R.style.Dialog);
            // A stored remainder of 37000 gives a 37-second timer, while -1 (set by onFinish) or 0
            // gives the full 60000.
            if (Share.countDownTimeLogin > 0) totalTime = Share.countDownTimeLogin;
            else totalTime = 60000L;
            // The timer is stored in Share so the request callbacks and the next create() can
            // reach it. It ticks every 1000 ms. A timer of an earlier dialog stops here, as this
            // one resumes its wait; else its onFinish would cancel this one.
            if (Share.metroLoginCountTimer != null) Share.metroLoginCountTimer.cancel();
            // The timer reads bt_getCode, which is assigned further down, so it must not start
            // before that assignment.
            Share.metroLoginCountTimer = new CountDownTimer(totalTime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division shows whole seconds left, so 36999 ms shows "36". Saving
                    // the remainder lets the next create() resume from here.
                    bt_getCode.setText(millisUntilFinished / 1000 + "");
                    Share.countDownTimeLogin = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    // A value of -1 marks no running countdown, so the next create() starts from
                    // 60 s and leaves the button enabled.
                    bt_getCode.setEnabled(true);
                    bt_getCode.setText(context.getResources().getString(R.string.GetCode));
                    Share.countDownTimeLogin = -1;
                    Share.metroLoginCountTimer.cancel();
                    bt_getCode.setEnabled(true);
                }
            };
            // Inflated with no parent; the layout params are supplied by addContentView below.
            View layout = inflater.inflate(R.layout.verification_youxianghui, null);
            et_phone = (EditText) layout.findViewById(R.id.phone);
            et_code = (EditText) layout.findViewById(R.id.code);
            bar = (ProgressBar) layout.findViewById(R.id.progressBar2);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bt_getCode = ((Button) layout.findViewById(R.id.bt_getCode));
            // resume a countdown that is still running
            if (Share.countDownTimeLogin > 0) {
                // The button stays disabled until onFinish or a failed request enables it again.
                bt_getCode.setEnabled(false);
                Share.metroLoginCountTimer.start();
            }
            // Any language other than "zh-CN" shrinks the button text to 10 sp.
            switch (LanguageUtil.currentLanguage){
                case "zh-CN":
                    break;
                default:
                    bt_getCode.setTextSize(10);
                    break;
            }
            bt_confirm = ((Button) layout.findViewById(R.id.bt_confirm));
            bt_visitor = ((Button) layout.findViewById(R.id.bt_visitor));
            bt_getCode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty field leaves phone_str null, and it is passed to isMobileNumber in
                    // that state.
                    if (et_phone != null) {
                        String phone_str = null;
                        if (et_phone.getEditableText() != null && !StringUtils.isEmpty(et_phone.getEditableText().toString())) {
                            phone_str = et_phone.getEditableText().toString().toLowerCase().trim();
                        }
                        if(ValidateUtils.isMobileNumber(phone_str)){
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("mobile", phone_str);
                            params.put("Context-type", "application/x-www-form-urlencoded");
                            // The button is disabled and the countdown started before the request,
                            // so no second code can be asked for until the timer ends or the
                            // request fails.
                            bt_getCode.setEnabled(false);
                            Share.metroLoginCountTimer.start();
                            requestValidateCode(context,params);
                        }
                        else{
                            Toast.makeText(context, R.string.toast_phone_number, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            });

            bt_confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The code is checked before the phone. An empty code shows the code toast
                    // even when the phone number is also invalid.
                    if (et_phone != null && et_code != null) {
                        String phone_str = null, code_str = null;
                        if (et_phone.getEditableText() != null && !StringUtils.isEmpty(et_phone.getEditableText().toString())) {
                            phone_str = et_phone.getEditableText().toString().toLowerCase().trim();
                        }
                        if (et_code.getEditableText() != null && !StringUtils.isEmpty(et_code.getEditableText().toString())) {
                            code_str = et_code.getEditableText().toString().toLowerCase().trim();
                        }
                        if(code_str==null){
                            Toast.makeText(context, R.string.reg_toast_smscode_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!ValidateUtils.isMobileNumber(phone_str)) {
                            Toast.makeText(context, R.string.toast_phone_number, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("phoneNumber", phone_str);
                        params.put("codeNumber", code_str);
                        UserManager userManager = UserManager.getInstance(context);
                        // The card number of the activated user links the check to that card. The
                        // same value is later used as the key for the saved openId.
                        params.put("cardId", userManager.getActivatedUser().getCardNumber());
                        // The progress bar shows and all three buttons stay disabled until one of
                        // the requestOpenId callbacks runs.
                        bar.setVisibility(View.VISIBLE);
                        bt_getCode.setEnabled(false);
                        bt_confirm.setEnabled(false);
                        bt_visitor.setEnabled(false);
                        requestOpenId(context, params);
                    }
                }
            });
            bt_visitor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is not dismissed here; closing it is left to the negative
                    // listener.
                    negativeButtonClickListener.onClick(dialog, -2);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * 访问后台获取验证码
         */
        public void requestValidateCode(final Context mContext, Map<String, String> params) {
            // A reply body is ignored. Only a failure stops the countdown and gives the button
            // back.
            OkHttpClientManager.postAsyn(HttpHelper.YouXiangHui.getPhoneCode(),params, new OkHttpClientManager.ResultCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    // cancel() does not run onFinish, so the button text and enabled state are
                    // restored by hand below.
                    Share.metroLoginCountTimer.cancel();
                    bt_getCode.setEnabled(true);
                    bt_getCode.setText(context.getResources().getString(R.string.GetCode));
                    Toast.makeText(mContext, context.getResources().getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                @Override
                public void onResponse(String response) {

                }

                @Override
                public void progress(long total, long num) {

                }

                @Override
                public void downloadSuccess(File file) {

                }
            });
        }

        /**
         * Sends card number, phone and code in a GET request built by HttpHelper. The reply is a
         * short status code or an openId.
         */
        public void requestOpenId(final Context mContext, Map<String, String> params) {
            String url = HttpHelper.YouXiangHui.getOpenId(params.get("cardId") , params.get("phoneNumber"),
                    params.get("codeNumber"));
            Log.i("TEST","url:"+url);
            OkHttpClientManager.getAsyn(HttpHelper.YouXiangHui.getOpenId(params.get("cardId") , params.get("phoneNumber"),
                    params.get("codeNumber")), new OkHttpClientManager.ResultCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    // A failed request undoes what the confirm handler set, so the user can retry.
                    bt_getCode.setEnabled(true);
                    bt_getCode.setText(context.getResources().getString(R.string.GetCode));
                    bar.setVisibility(View.GONE);
                    bt_getCode.setEnabled(true);
                    bt_confirm.setEnabled(true);
                    bt_visitor.setEnabled(true);
                    Toast.makeText(mContext, context.getResources().getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                /**
                 * "1", "2", "3": verification unmatched; "4": continue without openId;
                 * "5": not a member; otherwise a 21 to 39 character openId.
                 */
                @Override
                public void onResponse(String response) {
                    Log.i("TEST","response:"+response);
                    // Removing newline characters lets a reply such as "4" followed by a line
                    // break match the checks below.
                    response = response.replaceAll("\\n", "");
                    // Buttons and bar are reset before branching, so every reply leaves the dialog
                    // editable again.
                    bt_getCode.setEnabled(true);
                    bt_confirm.setEnabled(true);
                    bt_visitor.setEnabled(true);
                    bar.setVisibility(View.GONE);
                    Log.d(TAG, response);
                    if ("1".equals(response) || "2".equals(response) || "3".equals(response)) {
                        Toast.makeText(mContext, context.getResources().getString(R.string.http_error_verification_unmatched), Toast.LENGTH_SHORT).show();
                    } else if ("4".equals(response)) {
                        openId=null;
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }else if ("5".equals(response)) {
                        Toast.makeText(mContext, context.getResources().getString(R.string.NotBeingMember), Toast.LENGTH_SHORT).show();
                    }else if (response.length() > 20 && response.length() < 40) {
                        // Saved in the private "Metro" preferences under the card number. commit()
                        // writes at once and blocks the main thread until done.
                        SharedPreferences sp = mContext.getSharedPreferences("Metro", 0);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(params.get("cardId"), response);
                        editor.commit();
                        // openId is set before the listener runs, so the listener can read it from
                        // the builder.
                        openId = response;
                        Log.d(TAG, response);
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }

                @Override
                public void progress(long total, long num) {

                }

                @Override
                public void downloadSuccess(File file) {

                }
            });
        }
    }
}
