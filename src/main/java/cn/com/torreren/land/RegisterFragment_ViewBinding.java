/*
 * Finds the views of the new-member registration layout inside a root view, assigns them to
 * RegisterFragment's fields and gives six views click listeners. Five of them (identity row, store
 * name, SMS code, submit and back) all call registerClick, which has to branch on the view it
 * receives. The image-code view calls refreshImgCode. Submit and back are bound for their clicks
 * only and have no field in the fragment. Construct the binding after inflation on the UI thread,
 * and call unbind exactly once to clear fields and listeners.
 */
package cn.com.torreren.land;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

public class RegisterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null here means the bindings were already cleared.
   */
  private RegisterFragment target;

  /**
   * One field for each view that got a listener, held only so unbind can remove it again. Views
   * bound without a handler have no entry here.
   */
  private View llIdentityView;
  private View tvStoreNameView;
  private View ibSmsCodeView;
  private View ivImgCodeView;
  private View btnRegSubmitView;
  private View ibLandBackView;

  /**
   * Each lookup throws an IllegalStateException quoting its description string when the id is not
   * under source. A layout without any of these ids therefore fails at binding time, instead of
   * leaving a null field.
   */
  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    // A view with both a field and a handler is found as a plain View. The same object is then
    // cast for the field, kept for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.ll_identity, "field 'll_identity' and method 'registerClick'");
    target.ll_identity = Utils.castView(view, R.id.ll_identity, "field 'll_identity'", LinearLayout.class);
    llIdentityView = view;
    // ButterKnife's debouncing listener drops further clicks, on any such listener, until a posted
    // re-enable runs on the main thread. A double tap therefore reaches registerClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerClick(p0);
      }
    });
    // Field-only views are found and type-checked in one findRequiredViewAsType call, which throws
    // if the view is of another class.
    target.etPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_reg_phone_num, "field 'etPhoneNum'", EditText.class);
    target.etVerification = Utils.findRequiredViewAsType(source, R.id.et_reg_verification_code, "field 'etVerification'", EditText.class);
    target.et_reg_first_name = Utils.findRequiredViewAsType(source, R.id.et_reg_first_name, "field 'et_reg_first_name'", EditText.class);
    target.et_reg_lastname = Utils.findRequiredViewAsType(source, R.id.et_reg_lastname, "field 'et_reg_lastname'", EditText.class);
    target.et_reg_identify = Utils.findRequiredViewAsType(source, R.id.et_reg_identify, "field 'et_reg_identify'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_store_name, "field 'tv_store_name' and method 'registerClick'");
    target.tv_store_name = Utils.castView(view, R.id.tv_store_name, "field 'tv_store_name'", TextView.class);
    tvStoreNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_reg_get_vc, "field 'ibSmsCode' and method 'registerClick'");
    target.ibSmsCode = Utils.castView(view, R.id.ib_reg_get_vc, "field 'ibSmsCode'", TextView.class);
    ibSmsCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerClick(p0);
      }
    });
    target.tv_identity_type = Utils.findRequiredViewAsType(source, R.id.tv_identity_type, "field 'tv_identity_type'", TextView.class);
    target.txt_reg_youxianghui_clause = Utils.findRequiredViewAsType(source, R.id.txt_reg_youxianghui_clause, "field 'txt_reg_youxianghui_clause'", TextView.class);
    target.ck_agree = Utils.findRequiredViewAsType(source, R.id.ck_agree, "field 'ck_agree'", CheckBox.class);
    target.txt_reg_first_name_error = Utils.findRequiredViewAsType(source, R.id.txt_reg_first_name_error, "field 'txt_reg_first_name_error'", TextView.class);
    target.txt_reg_last_name_error = Utils.findRequiredViewAsType(source, R.id.txt_reg_last_name_error, "field 'txt_reg_last_name_error'", TextView.class);
    target.txt_identify_error_hint = Utils.findRequiredViewAsType(source, R.id.txt_identify_error_hint, "field 'txt_identify_error_hint'", TextView.class);
    target.txt_telphone_error_hint = Utils.findRequiredViewAsType(source, R.id.txt_telphone_error_hint, "field 'txt_telphone_error_hint'", TextView.class);
    target.txt_sms_error_hint = Utils.findRequiredViewAsType(source, R.id.txt_sms_error_hint, "field 'txt_sms_error_hint'", TextView.class);
    target.layoutRegistIdentity = Utils.findRequiredViewAsType(source, R.id.layout_regist_identity, "field 'layoutRegistIdentity'", RelativeLayout.class);
    target.textViewYouixanghuiClause = Utils.findRequiredViewAsType(source, R.id.textview_youxianghui_clause, "field 'textViewYouixanghuiClause'", TextView.class);
    // This handler calls refreshImgCode without an argument, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.iv_login_get_imgcode, "field 'ivImgCode' and method 'refreshImgCode'");
    target.ivImgCode = Utils.castView(view, R.id.iv_login_get_imgcode, "field 'ivImgCode'", ImageView.class);
    ivImgCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshImgCode();
      }
    });
    target.etImgCode = Utils.findRequiredViewAsType(source, R.id.et_login_img_code, "field 'etImgCode'", EditText.class);
    target.tvImgCodeErrorHint = Utils.findRequiredViewAsType(source, R.id.txt_imgcode_error_hint, "field 'tvImgCodeErrorHint'", TextView.class);
    // Only the method is bound here, so the view is never cast and is reachable only through
    // btnRegSubmitView. registerClick receives it as its argument.
    view = Utils.findRequiredView(source, R.id.btn_reg_submit, "method 'registerClick'");
    btnRegSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerClick(p0);
      }
    });
    // Same method-only binding, used for the back button.
    view = Utils.findRequiredView(source, R.id.ib_land_back, "method 'registerClick'");
    ibLandBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Takes target into a local and nulls the field first, so any second call hits the null check
    // and throws.
    RegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field set in the constructor, so the fragment no longer holds these views.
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
    target.ivImgCode = null;
    target.etImgCode = null;
    target.tvImgCodeErrorHint = null;

    // Removes each listener before dropping the view reference, since the anonymous listeners keep
    // target reachable from the views.
    llIdentityView.setOnClickListener(null);
    llIdentityView = null;
    tvStoreNameView.setOnClickListener(null);
    tvStoreNameView = null;
    ibSmsCodeView.setOnClickListener(null);
    ibSmsCodeView = null;
    ivImgCodeView.setOnClickListener(null);
    ivImgCodeView = null;
    btnRegSubmitView.setOnClickListener(null);
    btnRegSubmitView = null;
    ibLandBackView.setOnClickListener(null);
    ibLandBackView = null;
  }
}
