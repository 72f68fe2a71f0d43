/*
 * Looks up the views of the old-member registration layout inside a root view, stores each in a
 * field of RegisterByOldMemberFragment, and gives five of them click listeners. Four of them (scan
 * card, SMS code, submit and clause) all call registerOldMemberClick, which has to tell them apart
 * by the view it receives. The image-code view calls refreshImgCode instead. Create the binding
 * after the layout is inflated, and call unbind once when the views go away; unbind clears the
 * fragment's fields and removes every listener.
 */
package cn.com.torreren.land;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

public class RegisterByOldMemberFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in. unbind sets this to null, and a null here is how a second
   * unbind is detected.
   */
  private RegisterByOldMemberFragment target;

  /**
   * Holds the views that got a click listener, only so that unbind can detach it again. Views
   * bound without a handler need no field here.
   */
  private View ibRegScanCardView;
  private View ibSmsCodeView;
  private View btnRegSubmitView;
  private View txtRegClauseView;
  private View ivImgCodeView;

  /**
   * Every lookup throws an IllegalStateException quoting its description string when the id is not
   * under source. A layout missing any of these ids therefore fails at binding time, instead of
   * leaving a null field in the fragment.
   */
  @UiThread
  public RegisterByOldMemberFragment_ViewBinding(final RegisterByOldMemberFragment target, View source) {
    this.target = target;

    View view;
    // A view with both a field and a handler is first found as a plain View. The same object is
    // then cast for the field, kept for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.ib_reg_scan_card, "field 'ib_reg_scan_card' and method 'registerOldMemberClick'");
    target.ib_reg_scan_card = Utils.castView(view, R.id.ib_reg_scan_card, "field 'ib_reg_scan_card'", ImageView.class);
    ibRegScanCardView = view;
    // ButterKnife's debouncing listener drops further clicks, on any such listener, until its
    // posted re-enable runs on the main thread. A double tap therefore reaches
    // registerOldMemberClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerOldMemberClick(p0);
      }
    });
    // Field-only views are found and type-checked in a single findRequiredViewAsType call, which
    // throws if the view has another class.
    target.etScanCard = Utils.findRequiredViewAsType(source, R.id.et_reg_card_num, "field 'etScanCard'", EditText.class);
    target.etPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_reg_phone_num, "field 'etPhoneNum'", EditText.class);
    target.etVerification = Utils.findRequiredViewAsType(source, R.id.et_reg_verification_code, "field 'etVerification'", EditText.class);
    target.et_reg_first_name = Utils.findRequiredViewAsType(source, R.id.et_reg_first_name, "field 'et_reg_first_name'", EditText.class);
    target.et_reg_lastname = Utils.findRequiredViewAsType(source, R.id.et_reg_lastname, "field 'et_reg_lastname'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ib_reg_get_vc, "field 'ibSmsCode' and method 'registerOldMemberClick'");
    target.ibSmsCode = Utils.castView(view, R.id.ib_reg_get_vc, "field 'ibSmsCode'", TextView.class);
    ibSmsCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerOldMemberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reg_submit, "field 'btn_reg_submit' and method 'registerOldMemberClick'");
    target.btn_reg_submit = Utils.castView(view, R.id.btn_reg_submit, "field 'btn_reg_submit'", TextView.class);
    btnRegSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerOldMemberClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_reg_clause, "field 'txt_reg_clause' and method 'registerOldMemberClick'");
    target.txt_reg_clause = Utils.castView(view, R.id.txt_reg_clause, "field 'txt_reg_clause'", TextView.class);
    txtRegClauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerOldMemberClick(p0);
      }
    });
    target.ck_agree = Utils.findRequiredViewAsType(source, R.id.ck_agree, "field 'ck_agree'", CheckBox.class);
    target.txt_card_error_hint = Utils.findRequiredViewAsType(source, R.id.txt_card_error_hint, "field 'txt_card_error_hint'", TextView.class);
    target.txt_telphone_error_hint = Utils.findRequiredViewAsType(source, R.id.txt_telphone_error_hint, "field 'txt_telphone_error_hint'", TextView.class);
    target.txt_sms_error_hint = Utils.findRequiredViewAsType(source, R.id.txt_sms_error_hint, "field 'txt_sms_error_hint'", TextView.class);
    target.txt_reg_first_name_error = Utils.findRequiredViewAsType(source, R.id.txt_reg_first_name_error, "field 'txt_reg_first_name_error'", TextView.class);
    target.txt_reg_last_name_error = Utils.findRequiredViewAsType(source, R.id.txt_reg_last_name_error, "field 'txt_reg_last_name_error'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbarTitle'", TextView.class);
    // Unlike the other four handlers, this one calls refreshImgCode without an argument, so the
    // clicked view is not passed on.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target into a local and nulls the field before clearing. A repeat call then hits the
    // null check and throws, instead of working on released references.
    RegisterByOldMemberFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view field set in the constructor, so the fragment no longer holds these views.
    target.ib_reg_scan_card = null;
    target.etScanCard = null;
    target.etPhoneNum = null;
    target.etVerification = null;
    target.et_reg_first_name = null;
    target.et_reg_lastname = null;
    target.ibSmsCode = null;
    target.btn_reg_submit = null;
    target.txt_reg_clause = null;
    target.ck_agree = null;
    target.txt_card_error_hint = null;
    target.txt_telphone_error_hint = null;
    target.txt_sms_error_hint = null;
    target.txt_reg_first_name_error = null;
    target.txt_reg_last_name_error = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.ivImgCode = null;
    target.etImgCode = null;
    target.tvImgCodeErrorHint = null;

    // Listeners are removed as well, because each anonymous listener keeps target reachable from
    // its view.
    ibRegScanCardView.setOnClickListener(null);
    ibRegScanCardView = null;
    ibSmsCodeView.setOnClickListener(null);
    ibSmsCodeView = null;
    btnRegSubmitView.setOnClickListener(null);
    btnRegSubmitView = null;
    txtRegClauseView.setOnClickListener(null);
    txtRegClauseView = null;
    ivImgCodeView.setOnClickListener(null);
    ivImgCodeView = null;
  }
}
