/*
 * Connects IssueInvoiceActivity's fields and click methods to the views of its layout, and undoes
 * both on unbind. Three views get debounced click listeners that call personalClick, companyClick
 * and btnSubmitClick. Those views are held here so unbind can remove the listeners after the
 * activity's own references are cleared.
 */
package cn.com.torreren.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

public class IssueInvoiceActivity_ViewBinding implements Unbinder {

  private IssueInvoiceActivity target;

  /**
   * Kept only so unbind can detach this view's listener.
   */
  private View personalView;

  private View companyView;

  private View submitView;

  /**
   * Looks views up from the window's decor view, so the activity's content view must already be
   * set.
   */
  @UiThread public IssueInvoiceActivity_ViewBinding(IssueInvoiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public IssueInvoiceActivity_ViewBinding(IssueInvoiceActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbarTitle'", TextView.class);

    // Looked up as a plain View first, so the same object is cast into tvPersonal and also given
    // the listener. The description names both uses for the error raised when the view is missing.
    View view = Utils.findRequiredView(source, R.id.tv_personal, "field 'tvPersonal' and method 'personalClick'");
    target.tvPersonal = Utils.castView(view, R.id.tv_personal, "field 'tvPersonal'", TextView.class);
    personalView = view;
    // DebouncingOnClickListener drops taps that arrive before the previous debounced click's
    // re-enable message has run, which cuts down repeated calls from rapid tapping.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.personalClick();
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_company, "field 'tvCompany' and method 'companyClick'");
    target.tvCompany = Utils.castView(view, R.id.tv_company, "field 'tvCompany'", TextView.class);
    companyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.companyClick();
      }
    });

    target.rlEnterpriseContent = Utils.findRequiredViewAsType(source, R.id.rl_enterprise_content, "field 'rlEnterpriseContent'", RelativeLayout.class);
    target.rlPersonalContent = Utils.findRequiredViewAsType(source, R.id.rl_personal_content, "field 'rlPersonalContent'", RelativeLayout.class);
    target.etEmailPersonal = Utils.findRequiredViewAsType(source, R.id.et_email_personal, "field 'etEmailPersonal'", EditText.class);
    target.etPhonePersonal = Utils.findRequiredViewAsType(source, R.id.et_phone_personal, "field 'etPhonePersonal'", EditText.class);
    target.etTaxNo = Utils.findRequiredViewAsType(source, R.id.et_tax_no, "field 'etTaxNo'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.tvReminder = Utils.findRequiredViewAsType(source, R.id.tv_reminder, "field 'tvReminder'", TextView.class);
    target.tvAcquiringPernalName = Utils.findRequiredViewAsType(source, R.id.tv_acquiring_personal_name, "field 'tvAcquiringPernalName'", TextView.class);
    target.tvAcquiringName = Utils.findRequiredViewAsType(source, R.id.tv_acquiring_name, "field 'tvAcquiringName'", TextView.class);

    // The submit button has no field in the activity, so only its listener is bound.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'btnSubmitClick'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSubmitClick();
      }
    });
  }

  /**
   * Throws if called a second time. Otherwise nulls every bound field, then removes the three
   * click listeners so the views stop calling into the activity.
   */
  @Override @CallSuper public void unbind() {
    IssueInvoiceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarTitle = null;
    target.tvPersonal = null;
    target.tvCompany = null;
    target.rlEnterpriseContent = null;
    target.rlPersonalContent = null;
    target.etEmailPersonal = null;
    target.etPhonePersonal = null;
    target.etTaxNo = null;
    target.etEmail = null;
    target.etPhone = null;
    target.tvReminder = null;
    target.tvAcquiringPernalName = null;
    target.tvAcquiringName = null;

    // The listeners are cleared through the views held here because the activity's fields are
    // already null, and the submit button was never stored there.
    personalView.setOnClickListener(null);
    personalView = null;
    companyView.setOnClickListener(null);
    companyView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
