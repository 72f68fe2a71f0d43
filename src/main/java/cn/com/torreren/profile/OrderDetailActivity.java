/*
 * Shows the details of one order, which arrives as a serializable "order" extra, and decides how
 * the invoice action and the sales-list action look and behave. initView fills the header, the
 * totals and a product list from that item. Tapping the invoice action does one of two things. If
 * an electronic invoice exists, it queries that invoice through QueryInvoiceManager and opens its
 * detail page. Otherwise it runs the eligibility checks in invoiceEnable and either opens invoice
 * issuing or shows a dialog with the reason. The sales-list action downloads its PDF through
 * PDFManager; onStop and onDestroy cancel the progress dialog and both managers' requests.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.adapter.OrderDetailItemAdapter;
import cn.com.torreren.adapter.OrderItem;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.dialog.CustomTextProgressDialog;
import cn.com.torreren.manager.PDFManager;
import cn.com.torreren.manager.QueryInvoiceManager;
import cn.com.torreren.net.OnPostListener;
import cn.com.torreren.util.DateUtil;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.StringUtils;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 离线订单详情  /订单详情
 */
public class OrderDetailActivity extends BaseUserActivity {


    /**
     * These fields are filled by ButterKnife.bind in onCreate, which assigns them directly, so
     * they must stay non-private.
     */
    @BindView(R.id.toolbar_common)
    Toolbar toolbar;
    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;


    @BindView(R.id.tv_invoice_code)
    TextView tvInvoiceCode;
    @BindView(R.id.tv_storename)
    TextView tvStoreName;
    @BindView(R.id.tv_ordertime)
    TextView tvOrderTime;
    @BindView(R.id.recyclerview_product)
    RecyclerView recyclerView;
    @BindView(R.id.tv_product_count)
    TextView tvProductCount;
    @BindView(R.id.tv_product_total)
    TextView tvProductTotal;
    @BindView(R.id.tv_product_discount)
    TextView tvProductDiscount;
    @BindView(R.id.tv_product_actual)
    TextView tvProductActual;
    @BindView(R.id.tv_payway)
    TextView tvPayWay;
    @BindView(R.id.tv_orderno)
    TextView tvOrderNo;
    @BindView(R.id.tv_issueinvoice)
    TextView tvIssueInvoice;
    @BindView(R.id.tv_billofsale)
    TextView tvBillofsale;

    /**
     * Read once from the intent in onCreate and null when the "order" extra is absent; initView
     * and both click handlers return early on null.
     */
    private OrderItem orderItem;

    private OrderDetailItemAdapter orderDetailItemAdapter;

    private QueryInvoiceManager queryInvoiceManager;
    private PDFManager pdfManager;//用于下载PDF

    /**
     * Created for each invoice query and reset to null when the query ends, so onStop only cancels
     * a dialog that is still pending.
     */
    private CustomTextProgressDialog progressDialog = null;


    /**
     * The intent carries no extras, so the caller must add the "order" extra; without it the page
     * stays empty.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        // Binding has to run before initToolbar and initView, because both write to the bound
        // views.
        ButterKnife.bind(this);
        initToolbar();
        pageId = "47";
        queryInvoiceManager = new QueryInvoiceManager(this);
        pdfManager = new PDFManager(this);
        orderItem = (OrderItem) getIntent().getSerializableExtra("order");
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the dialog is cancelled here; a pending query still ends in its callback, which
        // finds the dialog no longer showing and skips its own cancel.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any outstanding PDF or invoice request before the activity is torn down.
        if (pdfManager != null) {
            pdfManager.cancelRequest();
        }
        if (queryInvoiceManager != null) {
            queryInvoiceManager.cancelRequest();
        }
        super.onDestroy();
    }


    private void initView() {
        if (orderItem != null) {
            // The label reads "view the invoice" whenever an electronic or paper invoice exists,
            // and "issue invoice" otherwise.
            if (orderItem.isHasInvoice() || orderItem.isHasPaper()) {
                tvIssueInvoice.setText(getString(R.string.view_the_invoice));
            } else {
                tvIssueInvoice.setText(getString(R.string.issue_invoice));
            }

            // Only the text colour turns grey; the view still takes clicks, and invoiceEnable then
            // explains the refusal. For example, an expense of "0" greys it, and a tap shows the
            // prepay-card message.
            if (!orderItem.isHasInvoice()) {
                if (!invoiceIssueEnable(orderItem)) {
                    tvIssueInvoice.setTextColor(getResources().getColor(R.color.text_disabled_grey));
                }
            }

            tvInvoiceCode.setText(orderItem.getOrderInfoNo());
            // In English the English store name comes first, then the Chinese name, then an empty
            // string; in other languages the name is set only when present, so the layout's own
            // text otherwise stays.
            if (LanguageUtil.currentLanguage.equals("en")) {
                if (StringUtils.isEmpty(orderItem.getStoreNameEn())) {
                    if (StringUtils.isEmpty(orderItem.getStoreName())) {
                        tvStoreName.setText("");
                    } else {
                        tvStoreName.setText(orderItem.getStoreName());
                    }
                } else {
                    tvStoreName.setText(orderItem.getStoreNameEn());
                }
            } else {
                if (!StringUtils.isEmpty(orderItem.getStoreName())) {
                    tvStoreName.setText(orderItem.getStoreName());
                }
            }
            tvOrderTime.setText(orderItem.getInvoiceTime());
            String productCount = String.format(getString(R.string.product_count), orderItem.getInvoiceTotal());
            tvProductCount.setText(productCount);
            tvProductTotal.setText(StringUtils.roundTwo(orderItem.getTotalPrice()));
            tvProductDiscount.setText(orderItem.getDiscount());
            tvProductActual.setText(orderItem.getExpense());

            // Payment method and order number are always shown as "/".
            tvPayWay.setText("/");
            tvOrderNo.setText("/");

            // The sales-list action is made visible only when a PDF link and an order time both
            // exist and canDownloadXhqd accepts the time; this method never hides it.
            if (!StringUtils.isEmpty(orderItem.getInvoicePdf()) && !StringUtils.isEmpty(orderItem.getOrderTime())) {
                if (canDownloadXhqd(orderItem.getOrderTime())) {
                    tvBillofsale.setVisibility(View.VISIBLE);
                }
            }

            // The list is set up only when there are detail rows. Its layout manager refuses
            // vertical scrolling, so the rows never scroll on their own.
            if (orderItem.getOrderDetailList() != null && orderItem.getOrderDetailList().size() != 0) {
                orderDetailItemAdapter = new OrderDetailItemAdapter(recyclerView, orderItem.getOrderDetailList(), R.layout.view_offlineorderdetail_item);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OrderDetailActivity.this) {
                    @Override
                    public boolean canScrollVertically() {
                        // 直接禁止垂直滑动
                        return false;
                    }
                };
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(orderDetailItemAdapter);
            }

        }
    }


    private void initToolbar() {
        // The default action-bar title is turned off, because the title is written into
        // toolbarTitle instead.
        setSupportActionBar(toolbar);
        //设置是否有title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //设置Navigateup键
        toolbar.setNavigationIcon(R.drawable.ic_back);
        //设置Navigateup的点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置标题
        toolbarTitle.setText(getString(R.string.trans_order_detail));
    }

    /**
     * 判断订单日期是否在 DateUtil.get20190220Date() 之后（用来判断是否显示小货清单）
     *
     * @param time 订单时间
     */
    private boolean canDownloadXhqd(String time) {
        // The time is parsed as "yyyy-MM-dd HH:mm:ss", and only a time strictly after the DateUtil
        // cutoff returns true. A time equal to the cutoff, an empty time or an unparseable time
        // returns false.
        boolean valid = false;
        if (!StringUtils.isEmpty(time)) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date agoDate = DateUtil.get20190220Date();
                Date orderTime = dateFormat.parse(time);
                if (orderTime.after(agoDate)) {
                    valid = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return valid;
    }

    @OnClick(R.id.tv_issueinvoice)
    void issueInvoiceClick() {
        if (orderItem == null) {
            return;
        }
        // An existing electronic invoice is queried by the order's info number; otherwise issuing
        // opens only if invoiceEnable passes, and invoiceEnable has already shown the reason when
        // it fails.
        if (orderItem.isHasInvoice()) {
            queryIncoice(orderItem.getOrderInfoNo());
        } else {
            if (invoiceEnable(orderItem)) {
                navigator.navigateIssueInvoice(OrderDetailActivity.this, orderItem);
            }
        }
    }

    @OnClick(R.id.tv_billofsale)
    void incoiceClick() {
        // 下载pdf 到phone
        if (orderItem != null) {
            //取出pdfUrl
            if (!StringUtils.isEmpty(orderItem.getInvoicePdf())) {
                // Visibility of this action already required a time after the DateUtil cutoff; the
                // download further needs the order to fall within the last three months, otherwise
                // a toast explains the limit.
                if (orderTimeIs3MonthAgo(orderItem.getOrderTime())) {
                    String pdfUrl = orderItem.getInvoicePdf();
                    getPdfFromUrl(pdfUrl);
                } else {
                    toastMessage(getString(R.string.only_download_3Month_xiaohuoqingdan));
                }
            }
        }
    }

    /**
     * 获取小货清单
     */
    private void getPdfFromUrl(final String url) {
        // On success the detail page opens with the original URL, not with the returned data; both
        // error and no-data show the same toast.
        pdfManager.getPdf(url, new OnResultGotListener<Object>() {
            @Override
            public void onResultGot(boolean isLoadMore, Object data) {
                // 跳转到invoiceDetailActivity
                navigator.navigateInvoiceDetail(OrderDetailActivity.this, getString(R.string.accountsales_detail), url);
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                toastMessage(getString(R.string.coming_soon));
            }

            @Override
            public void onNoDataGot() {
                toastMessage(getString(R.string.coming_soon));
            }
        });

    }

    /**
     * Runs the same checks as invoiceEnable, but silently, and is used only to grey the label. For
     * example, no paper invoice, expense "12.50" and an invoice time within the last year give
     * true. An empty expense or a value of zero or less gives false.
     */
    private boolean invoiceIssueEnable(OrderItem orderItem) {
        boolean valid = false;
        if (!orderItem.isHasPaper() && !StringUtils.isEmpty(orderItem.getExpense())) {
            Double result = Double.parseDouble(orderItem.getExpense());
            if (!(result <= 0)) {
                String invocieTime = orderItem.getInvoiceTime();
                if (orderTimeIsValid(invocieTime)) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Checks run in a fixed order: paper invoice, then a missing expense, then zero, then
     * negative, then an invoice time older than a year. Only the first failure is shown as a
     * dialog. A missing expense gets the same prepay-card message as an expense of zero.
     */
    private boolean invoiceEnable(OrderItem orderItem) {
        boolean valid = false;
        if (orderItem.isHasPaper()) {
            issueInvoiceFailed(getString(R.string.sorry_invoice_other_channel));
        } else {
            if (!StringUtils.isEmpty(orderItem.getExpense())) {
                Double result = Double.parseDouble(orderItem.getExpense());
                if (result == 0) {
                    issueInvoiceFailed(getString(R.string.prepay_card_not_support));
                } else if (result < 0) {
                    issueInvoiceFailed(getString(R.string.issue_order_not_support));
                } else {
                    String invocieTime = orderItem.getInvoiceTime();
                    if (!orderTimeIsValid(invocieTime)) {
                        issueInvoiceFailed(getString(R.string.only_issue_lastyear_invoice));
                    } else {
                        valid = true;
                    }
                }
            } else {
                issueInvoiceFailed(getString(R.string.prepay_card_not_support));
            }
        }
        return valid;
    }

    /**
     * 判断订单日期是否在一年以内
     *
     * @param time 订单时间
     */
    private boolean orderTimeIsValid(String time) {
        // Same parse rules as canDownloadXhqd, but the bound is DateUtil.getLastYearDate(). Only a
        // time strictly after it returns true, and parse failures return false.
        boolean valid = false;
        if (!StringUtils.isEmpty(time)) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date agoDate = DateUtil.getLastYearDate();
                Date orderTime = dateFormat.parse(time);
                if (orderTime.after(agoDate)) {
                    valid = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return valid;
    }

    /**
     * 判断订单日期是否在3个月以内（用来判断是否可以下载小货清单）
     *
     * @param time 订单时间
     */
    private boolean orderTimeIs3MonthAgo(String time) {
        // Returns true only when the parsed time is strictly after DateUtil.get3MonthAgoDate(); an
        // empty or unparseable time gives false.
        boolean valid = false;
        if (!StringUtils.isEmpty(time)) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date agoDate = DateUtil.get3MonthAgoDate();
                Date orderTime = dateFormat.parse(time);
                if (orderTime.after(agoDate)) {
                    valid = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return valid;
    }


    /**
     * Builds a one-button dialog from layout_confirm_dialog, with a fixed title and the given
     * message; the confirm button only dismisses it.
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
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    private void queryIncoice(String invoiceSerialNum) {
        Map<String, String> params = new HashMap<>();
        // The order's info number is sent as "invoiceSerialNum".
        params.put("invoiceSerialNum", invoiceSerialNum);
        progressDialog = new CustomTextProgressDialog(this
                , R.style.update_dialog, getString(R.string.query_invoice_ing));
        progressDialog.show();
        queryInvoiceManager.postQueryInvoice(params, new OnPostListener<String>() {
            @Override
            public void onSuccess(String data) {
                // The progress dialog is cleared before anything else, so it never stays on top of
                // the detail page or the failure dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
                // A non-empty reply is passed to the detail page as its URL; an empty reply or a
                // network error both show the same other-channel message.
                if (StringUtils.isEmpty(data)) {
                    queryInvoiceFailed(getString(R.string.sorry_invoice_other_channel));
                } else {
                    navigator.navigateInvoiceDetail(OrderDetailActivity.this, getString(R.string.invoice_detail), data);
                }
            }

            @Override
            public void onError(NetworkErrorDesc networkErrorDesc) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
                queryInvoiceFailed(getString(R.string.sorry_invoice_other_channel));
            }
        });
    }

    /**
     * Builds the same one-button confirm dialog as issueInvoiceFailed, here for a failed invoice
     * query.
     */
    private void queryInvoiceFailed(String message) {
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_confirm_dialog, null);
        final AlertDialog logoutDialog = new AlertDialog.Builder(this).create();
        logoutDialog.setView(layout);
        TextView textViewTitle = (TextView) layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_title));
        TextView textMessage = (TextView) layout.findViewById(R.id.textview_message);
        textMessage.setText(message);
        TextView textViewConfirm = (TextView) layout.findViewById(R.id.textview_confirm);
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }


}
