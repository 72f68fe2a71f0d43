/*
 * Collects buyer contact details for one order and asks the server to issue an electronic VAT
 * invoice for it. The order arrives as the serializable "order" intent extra. The form has a
 * personal mode and a company mode (invoiceType 0 or 1), each with its own email and phone fields,
 * and showPersonal and showCompany switch between them. btnSubmitClick checks the fields of the
 * current mode, saves the email for next time and passes the values to issueInvoice. issueInvoice
 * posts them through IssueInvoiceManager, then either opens the invoice detail screen or shows a
 * failure dialog.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.adapter.OrderItem;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.manager.IssueInvoiceManager;
import cn.com.torreren.net.OnPostListener;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.ValidatorUtil;

import co.rentenor.base.netFactory.NetworkErrorDesc;

import java.util.HashMap;
import java.util.Map;

public class IssueInvoiceActivity extends BaseUserActivity {
  @BindView(R.id.toolbar_common) Toolbar toolbar;
  @BindView(R.id.toolbar_common_title) TextView toolbarTitle;
  @BindView(R.id.tv_personal) TextView tvPersonal;
  @BindView(R.id.tv_company) TextView tvCompany;
  @BindView(R.id.rl_enterprise_content) RelativeLayout rlEnterpriseContent;
  @BindView(R.id.rl_personal_content) RelativeLayout rlPersonalContent;
  @BindView(R.id.et_email_personal) EditText etEmailPersonal;
  @BindView(R.id.et_phone_personal) EditText etPhonePersonal;
  @BindView(R.id.et_tax_no) EditText etTaxNo;
  @BindView(R.id.et_email) EditText etEmail;
  @BindView(R.id.et_phone) EditText etPhone;
  @BindView(R.id.tv_reminder) TextView tvReminder;
  @BindView(R.id.tv_acquiring_personal_name) TextView tvAcquiringPernalName;
  @BindView(R.id.tv_acquiring_name) TextView tvAcquiringName;

  /**
   * Chooses which field set btnSubmitClick checks and reads. Only showPersonal and showCompany
   * change it, and it starts at personal to match tvPersonal being selected in initView.
   */
  private int invoiceType = 0;//0为个人，1为企业

  /**
   * Stays null when the "order" extra is absent, and in that case submitting does nothing.
   */
  private OrderItem orderItem;

  private IssueInvoiceManager issueInvoiceManager;

  /**
   * Adds no extras, so callers must put an OrderItem under "order" themselves or the form cannot
   * be submitted.
   */
  public static Intent newIntent(Context context) {
    Intent i = new Intent(context, IssueInvoiceActivity.class);
    return i;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.issueinvoice_activity);
    ButterKnife.bind(this);
    initToolbar();
    pageId = "50";
    issueInvoiceManager = new IssueInvoiceManager(this);
    // Read before initView, which prefills the tax number from this order.
    orderItem = (OrderItem) getIntent().getSerializableExtra("order");
    initView();
  }

  private void initToolbar() {
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setNavigationIcon(R.drawable.ic_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    toolbarTitle.setText(R.string.electronic_invoicing);
  }

  private void initView() {
    tvPersonal.setSelected(true);
    // Both modes start with the user's mobile number, so each phone field has a value whichever
    // mode is submitted.
    etPhonePersonal.setText(activatedUser.getMobileNumber());
    etPhone.setText(activatedUser.getMobileNumber());

    // The tax number is prefilled only when the order carries a non-empty one; otherwise the field
    // keeps what the layout gives it.
    if (orderItem != null && !StringUtils.isEmpty(orderItem.getTaxNo())) {
      etTaxNo.setText(orderItem.getTaxNo());
    }

    // The same company name goes into the labels of both modes, and an empty name clears both.
    if (!StringUtils.isEmpty(activatedUser.getCompanyName())) {
      tvAcquiringPernalName.setText(activatedUser.getCompanyName());
      tvAcquiringName.setText(activatedUser.getCompanyName());
    } else {
      tvAcquiringPernalName.setText("");
      tvAcquiringName.setText("");
    }

    // The email saved by the last submission that passed the checks fills both modes' email
    // fields.
    String email = PreferencesUtil.getStringPreferences(this, "INVOCE_EMIAL");
    if (!StringUtils.isEmpty(email)) {
      etEmail.setText(email);
      etEmailPersonal.setText(email);
    }
  }

  @OnClick(R.id.tv_personal) void personalClick() {
    showPersonal();
  }

  @OnClick(R.id.tv_company) void companyClick() {
    showCompany();
  }

  /**
   * Stops at the first failed check with a toast. Personal mode checks email empty, then email
   * format, then phone empty, then phone length; company mode checks the tax number first.
   */
  @OnClick(R.id.btn_submit) void btnSubmitClick() {
    if (orderItem == null) {
      return;
    }
    //非空验证
    if (invoiceType == 0) {
      String email = etEmailPersonal.getText().toString().trim();
      if (StringUtils.isEmpty(email)) {
        toastMessage(getString(R.string.email_can_not_empty));
        return;
      }

      if (!ValidatorUtil.isEmail(email)) {
        toastMessage(getString(R.string.incorrect_email_format));
        return;
      }

      String phone = etPhonePersonal.getText().toString().trim();
      if (StringUtils.isEmpty(phone)) {
        toastMessage(getString(R.string.phone_can_not_empty));
        return;
      }

      // Only the length is checked after trimming: "1380013800" has 10 characters and fails, while
      // any 11-character text passes.
      if (phone.length() != 11) {
        toastMessage(getString(R.string.incorrect_phone_format));
        return;
      }
    }
    if (invoiceType == 1) {
      String taxNo = etTaxNo.getText().toString().trim();
      // The tax number is only checked for being non-empty.
      if (StringUtils.isEmpty(taxNo)) {
        toastMessage(getString(R.string.tax_no_can_not_empty));
        return;
      }

      String email = etEmail.getText().toString().trim();
      if (StringUtils.isEmpty(email)) {
        toastMessage(getString(R.string.email_can_not_empty));
        return;
      }

      if (!ValidatorUtil.isEmail(email)) {
        toastMessage(getString(R.string.incorrect_email_format));
        return;
      }

      String phone = etPhone.getText().toString().trim();
      if (StringUtils.isEmpty(phone)) {
        toastMessage(getString(R.string.phone_can_not_empty));
        return;
      }

      if (phone.length() != 11) {
        toastMessage(getString(R.string.incorrect_phone_format));
        return;
      }
    }

    //组装数据
    String userId = activatedUser.getUserId();
    String date = orderItem.getInvoiceTime();
    String storeNum = orderItem.getStoreNumber();
    String storeName = orderItem.getStoreName();
    String taxNo = "";
    String orderNum = orderItem.getOrderInfoNo();
    // Personal values are the default, and company mode overwrites them below. taxNo stays "" for
    // a personal invoice.
    String phone = etPhonePersonal.getText().toString().trim();
    String email = etEmailPersonal.getText().toString().trim();
    if (invoiceType == 1) {
      phone = etPhone.getText().toString().trim();
      email = etEmail.getText().toString().trim();
      taxNo = etTaxNo.getText().toString().trim();
    }

    // The email is stored before the request, so it is remembered even if issuing fails.
    PreferencesUtil.setPreferences(this, "INVOCE_EMIAL", email);
    issueInvoice(userId, date, storeNum, storeName, taxNo, orderNum, phone, email);
  }

  /**
   * Maps form values onto request keys: the store number goes out as orgCode and the order number
   * as invoiceSerialNum.
   */
  private void issueInvoice(String userId, String date, String storeNum, String storeName,
      String taxNo, String orderNum, String phone, String email) {
    Map<String, String> params = new HashMap<>();
    params.put("userId", userId);
    params.put("date", date);
    params.put("orgCode", storeNum);
    params.put("storeName", storeName);
    params.put("taxNo", taxNo);
    params.put("invoiceSerialNum", orderNum);
    params.put("buyerPhone", phone);
    params.put("buyerEmail", email);

    issueInvoiceManager.postIssueInvoice(params, new OnPostListener<String>() {
      @Override public void onSuccess(String data) {
        // A success callback with empty data counts as a failure. Otherwise data is passed to the
        // detail screen and this screen closes, so Back does not return to the filled form.
        if (!StringUtils.isEmpty(data)) {
          toastMessage(getString(R.string.issue_invoice_success));
          navigator.navigateInvoiceDetail(IssueInvoiceActivity.this,
              getString(R.string.invoice_detail), data);
          finish();
        } else {
          issueInvoiceFailed(getString(R.string.issue_invoce_failed_try_later));
        }
      }

      @Override public void onError(NetworkErrorDesc networkErrorDesc) {
        issueInvoiceFailed(getString(R.string.issue_invoce_failed_try_later));
      }
    });
  }

  /**
   * Shows message in a one-button dialog built from a custom layout. The confirm view only
   * dismisses it, and nothing is retried.
   */
  private void issueInvoiceFailed(String message) {
    View layout = LayoutInflater.from(this).inflate(R.layout.layout_confirm_dialog, null);
    final AlertDialog logoutDialog = new AlertDialog.Builder(this).create();
    logoutDialog.setView(layout);

    TextView textViewTitle = (TextView) layout.findViewById(R.id.textview_title);
    textViewTitle.setText(getString(R.string.dialog_title));
    TextView textMessage = (TextView) layout.findViewById(R.id.textview_message);
    textMessage.setText(message);
    TextView textViewConfirm = (TextView) layout.findViewById(R.id.textview_confirm);

    textViewConfirm.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        logoutDialog.dismiss();
      }
    });
    logoutDialog.show();
  }

  /**
   * Switches to personal mode, the only mode that shows the reminder text. The hidden mode's
   * fields keep their contents, so switching back restores what was typed.
   */
  private void showPersonal() {
    invoiceType = 0;
    tvPersonal.setSelected(true);
    tvCompany.setSelected(false);
    rlPersonalContent.setVisibility(View.VISIBLE);
    rlEnterpriseContent.setVisibility(View.GONE);
    tvReminder.setVisibility(View.VISIBLE);
  }

  private void showCompany() {
    invoiceType = 1;
    tvCompany.setSelected(true);
    tvPersonal.setSelected(false);
    rlPersonalContent.setVisibility(View.GONE);
    rlEnterpriseContent.setVisibility(View.VISIBLE);
    tvReminder.setVisibility(View.GONE);
  }
}
