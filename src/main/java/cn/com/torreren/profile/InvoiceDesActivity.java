/*
 * Shows a fixed notice about electronic general VAT invoices in one text view under a toolbar with
 * a back arrow. onCreate inflates the layout, binds the views, sets up the toolbar, sets pageId
 * and then fills the text, so binding has to come before either setup step touches a view.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;

/**
 * 增值税普通发票告示
 */
public class InvoiceDesActivity extends BaseUserActivity {

  @BindView(R.id.tv_des) TextView tvDes;
  @BindView(R.id.toolbar_common) Toolbar toolbar;
  @BindView(R.id.toolbar_common_title) TextView toolbarTitle;

  /**
   * initView puts this text straight into tvDes. It is a plain Java string, so it does not switch
   * with the device locale the way a string resource would.
   */
  private String des = "尊敬的顾客：\n"
      + "\n"
      + "1.即日起可通过星桥APP开具增值税普通电子发票，您可以通过APP【我的】-【我的发票】进入增值税普通电子发票开具平台，根据购买记录相应增值税普通电子发票。\n"
      + "\n"
      + "2.电子发票只能开具增值税普通发票，如您为一般纳税人需要开具增值税专用发票，请凭销货清单至商场服务台领取增值税专用发票。\n"
      + "\n"
      + "3.增值税普通电子发票的抬头及发票内容与销货清单保持一致。个人顾客或临时卡顾客无法换开公司抬头发票，需要开具公司抬头发票的，请直接在收银通道使用公司会员卡结算。\n"
      + "\n"
      + "4.请于销货清单开具之日起一年内及时开具电子发票。\n"
      + "\n"
      + "如您在开具增值税普通电子发票时遇到任何问题，请联系客服中心或询问商场服务台工作人员。\n"
      + "\n"
      + "温馨提示：\n"
      + "- 预付卡支付金额不支持开具电子发票\n"
      + "- 负金额订单不支持开具电子发票\n"
      + "- 订单内含成品油商品（如润滑油、燃油宝等），请至商场开票台领取纸质发票";

  /**
   * The intent carries no extras because the screen needs no input.
   */
  public static final Intent newIntent(Context packageContext) {
    Intent i = new Intent(packageContext, InvoiceDesActivity.class);
    return i;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.invoicedes_activity);
    // This call must follow setContentView, since binding looks the views up in the inflated
    // layout, and must precede initToolbar and initView, which use the bound fields.
    ButterKnife.bind(this);
    initToolbar();
    pageId = "51";
    initView();
  }

  private void initToolbar() {
    setSupportActionBar(toolbar);
    // The action bar's own title is hidden so that only toolbarTitle shows text.
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setNavigationIcon(R.drawable.ic_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    toolbarTitle.setText(getString(R.string.inssue_invoice_notice_title));
  }

  private void initView() {
    tvDes.setText(des);
  }
}
