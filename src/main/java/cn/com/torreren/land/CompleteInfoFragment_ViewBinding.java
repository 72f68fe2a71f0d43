/*
 * Binds CompleteInfoFragment's view fields to views in its layout and routes clicks from five
 * views to the fragment's registerClick method. The constructor looks up each view by id, casts it
 * to the field's type, and keeps the clickable ones in private fields. unbind clears the
 * fragment's fields and removes those listeners. It may run only once per binding, and afterwards
 * the fragment holds no references to the layout.
 */
package cn.com.torreren.land;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

public class CompleteInfoFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which treats a null value here as a second call.
     */
    private CompleteInfoFragment target;

    /**
     * Each of these keeps one view that was given a click listener, so unbind can detach it later.
     */
    private View view2131755518;
    private View view2131755526;
    private View view2131755525;
    private View view2131755531;
    private View view2131755248;

    /**
     * Must run on the UI thread with source being the inflated layout. Every lookup is required,
     * so a missing id or a view of the wrong type throws rather than leaving a field null.
     */
    @UiThread public CompleteInfoFragment_ViewBinding(final CompleteInfoFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ll_identity, "field 'll_identity' and method 'registerClick'");
        target.ll_identity = Utils.castView(view, R.id.ll_identity, "field 'll_identity'", LinearLayout.class);
        view2131755518 = view;
        // Butter Knife's debouncing listener ignores further clicks on any debounced view until
        // the main thread re-enables it on its next pass, so a quick double tap calls
        // registerClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.registerClick(p0);
            }
        });
        // Views with no click handling are only looked up and cast, and get no private field
        // because there is nothing to detach.
        target.etPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_reg_phone_num, "field 'etPhoneNum'",
                EditText.class);
        target.etVerification = Utils.findRequiredViewAsType(source, R.id.et_reg_verification_code,
                "field 'etVerification'", EditText.class);
        target.et_reg_first_name = Utils.findRequiredViewAsType(source, R.id.et_reg_first_name, "field 'et_reg_first_name'",
                EditText.class);
        target.et_reg_lastname = Utils.findRequiredViewAsType(source, R.id.et_reg_lastname, "field 'et_reg_lastname'",
                EditText.class);
        target.et_reg_identify = Utils.findRequiredViewAsType(source, R.id.et_reg_identify, "field 'et_reg_identify'",
                EditText.class);
        // All five listeners share registerClick, which receives the clicked view and has to tell
        // the views apart by id.
        view = Utils.findRequiredView(source, R.id.tv_store_name, "field 'tv_store_name' and method 'registerClick'");
        target.tv_store_name = Utils.castView(view, R.id.tv_store_name, "field 'tv_store_name'", TextView.class);
        view2131755526 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.registerClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_reg_get_vc, "field 'ibSmsCode' and method 'registerClick'");
        target.ibSmsCode = Utils.castView(view, R.id.ib_reg_get_vc, "field 'ibSmsCode'", TextView.class);
        view2131755525 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.registerClick(p0);
            }
        });
        target.tv_identity_type = Utils.findRequiredViewAsType(source, R.id.tv_identity_type, "field 'tv_identity_type'",
                TextView.class);
        target.txt_reg_youxianghui_clause = Utils.findRequiredViewAsType(source, R.id.txt_reg_youxianghui_clause,
                "field 'txt_reg_youxianghui_clause'", TextView.class);
        target.ck_agree = Utils.findRequiredViewAsType(source, R.id.ck_agree, "field 'ck_agree'", CheckBox.class);
        target.txt_reg_first_name_error = Utils.findRequiredViewAsType(source, R.id.txt_reg_first_name_error,
                "field 'txt_reg_first_name_error'", TextView.class);
        target.txt_reg_last_name_error = Utils.findRequiredViewAsType(source, R.id.txt_reg_last_name_error,
                "field 'txt_reg_last_name_error'", TextView.class);
        target.txt_identify_error_hint = Utils.findRequiredViewAsType(source, R.id.txt_identify_error_hint,
                "field 'txt_identify_error_hint'", TextView.class);
        target.txt_telphone_error_hint = Utils.findRequiredViewAsType(source, R.id.txt_telphone_error_hint,
                "field 'txt_telphone_error_hint'", TextView.class);
        target.txt_sms_error_hint = Utils.findRequiredViewAsType(source, R.id.txt_sms_error_hint, "field 'txt_sms_error_hint'",
                TextView.class);
        target.layoutRegistIdentity = Utils.findRequiredViewAsType(source, R.id.layout_regist_identity,
                "field 'layoutRegistIdentity'", RelativeLayout.class);
        target.textViewYouixanghuiClause = Utils.findRequiredViewAsType(source, R.id.textview_youxianghui_clause,
                "field 'textViewYouixanghuiClause'", TextView.class);
        // The submit and back views need only a listener, not a fragment field, so each is kept
        // solely in its private field.
        view = Utils.findRequiredView(source, R.id.btn_reg_submit, "method 'registerClick'");
        view2131755531 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.registerClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_land_back, "method 'registerClick'");
        view2131755248 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.registerClick(p0);
            }
        });
    }

    @Override @CallSuper public void unbind() {
        CompleteInfoFragment target = this.target;
        // A second call finds target already null and throws here, before reaching the view fields
        // cleared below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding itself no longer keeps the fragment reachable.
        this.target = null;

        // Nulling each view field lets the fragment outlive its layout without holding the old
        // views.
        target.ll_identity = null;
        target.etPhoneNum = null;
        target.etVerification = null;
        target.et_reg_first_name = null;
        target.et_reg_lastname = null;
        target.et_reg_identify = null;
        target.tv_store_name = null;
        target.ibSmsCode = null;
        target.tv_identity_type = null;
        target.txt_reg_youxianghui_clause = null;
        target.ck_agree = null;
        target.txt_reg_first_name_error = null;
        target.txt_reg_last_name_error = null;
        target.txt_identify_error_hint = null;
        target.txt_telphone_error_hint = null;
        target.txt_sms_error_hint = null;
        target.layoutRegistIdentity = null;
        target.textViewYouixanghuiClause = null;

        // The listeners capture target, so each one is removed before its view reference is
        // dropped; otherwise a retained view could still call into the fragment.
        view2131755518.setOnClickListener(null);
        view2131755518 = null;
        view2131755526.setOnClickListener(null);
        view2131755526 = null;
        view2131755525.setOnClickListener(null);
        view2131755525 = null;
        view2131755531.setOnClickListener(null);
        view2131755531 = null;
        view2131755248.setOnClickListener(null);
        view2131755248 = null;
    }
}
