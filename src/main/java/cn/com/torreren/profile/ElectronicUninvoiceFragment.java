/*
 * Lists the active user's orders from the past year that have no invoice yet and can still get an
 * electronic one, and starts invoice issuing or lookup from them. An automatic refresh runs
 * loadData, which resets the page to 0 and asks InvoiceListManager for up to 1000 orders between
 * the stored last-year day and today. invoiceIssueEnable flags each order in the response. Orders
 * that already have an invoice are dropped, dealData filters the rest again, and
 * OffLineOrderAdapter shows the result. A click either looks up an existing invoice's document or,
 * once invoiceEnable passes, opens the issue screen.
 */
package cn.com.torreren.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.adapter.OffLineOrderAdapter;
import cn.com.torreren.adapter.OrderItem;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.dialog.CustomProgressDialog;
import cn.com.torreren.manager.InvoiceListManager;
import cn.com.torreren.manager.IssueInvoiceManager;
import cn.com.torreren.manager.QueryInvoiceManager;
import cn.com.torreren.net.OnPostListener;
import cn.com.torreren.util.DateUtil;
import cn.com.torreren.util.StringUtils;

import co.rentenor.base.netFactory.NetworkErrorDesc;

import com.lufficc.stateLayout.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectronicUninvoiceFragment extends BaseUserFragment {


    private IssueInvoiceManager issueInvoiceManager;
    private InvoiceListManager invoiceListManager;
    @BindView(R.id.statelayout)
    StateLayout stateLayout;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private QueryInvoiceManager queryInvoiceManager;
    private String today = "";
    private String lastYearDay = "";
    private OffLineOrderAdapter offLineOrderAdapter;
    private List<OrderItem> orderItems = new ArrayList<>();
    /**
     * loadData sets this to 0 every time; with a page size of 1000, a single page is requested.
     */
    private int pageIndex = -1;
    private int pageSize = 1000;

    public static ElectronicUninvoiceFragment newInstance() {
        ElectronicUninvoiceFragment fragment = new ElectronicUninvoiceFragment();
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.electronic_uninvoice_fragment, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        invoiceListManager = new InvoiceListManager(getActivity());
        queryInvoiceManager = new QueryInvoiceManager(getActivity());
        issueInvoiceManager = new IssueInvoiceManager(getActivity());
        initView();
    }

    private void initView(){
        today = DateUtil.getToday();
        lastYearDay = DateUtil.getLastYearToday();
        stateLayout.getEmptyImageView().setImageResource(R.drawable.ic_zanwufapiao);
        stateLayout.getEmptyTextView().setText(getString(R.string.no_invoice));
        // Tapping the empty view retries only when no refresh is running. It switches back to the
        // content view and starts a new refresh.
        stateLayout.setEmptyAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (refreshLayout.getState() == RefreshState.None) {
                    stateLayout.showContentView();
                    refreshLayout.autoRefresh();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });
        refreshLayout.setEnableLoadmore(false);

        refreshLayout.autoRefresh();
        offLineOrderAdapter = new OffLineOrderAdapter(recyclerView, orderItems, R.layout.view_offlineorder_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(offLineOrderAdapter);
        offLineOrderAdapter.setViewClickListener(new OffLineOrderAdapter.ViewClickListener() {
            @Override
            public void seeDetailClick(OrderItem orderItem) {
                navigator.navigateOrderDetail(getActivity(), orderItem);

            }

            @Override
            public void eInvoiceClick(OrderItem orderItem) {
                // An order that already holds an invoice has its document looked up by order
                // number. Any other order goes to the issue screen only if invoiceEnable accepts
                // it; otherwise invoiceEnable explains the refusal in a dialog.
                if (orderItem.isHasInvoice()){
                    queryIncoice(orderItem.getOrderInfoNo());
                }else {

                    if (invoiceEnable(orderItem)){
                        navigator.navigateIssueInvoice(getActivity(), orderItem);
                    }
                }

            }
        });
    }

    /**
     * Marks each order with whether an invoice may be issued for it, using the same test that
     * dealData applies. The flags are set on the full server list, before orders that have an
     * invoice are dropped.
     */
    private void dealOrderItems(List<OrderItem> orderItems){
        for (OrderItem orderItem : orderItems) {
            if (invoiceIssueEnable(orderItem)){
                orderItem.setCanIssue(true);
            }else {
                orderItem.setCanIssue(false);
            }
        }
    }

    /**
     * Silent eligibility test. An order qualifies only when it has no paper invoice, a positive
     * expense, and an invoice time after the date one year back. For example, expense "12.5" with
     * a recent time gives true, while "0" or "-3" gives false. An expense that is not a number
     * makes parseDouble throw NumberFormatException, which is not caught here.
     */
    private boolean invoiceIssueEnable(OrderItem orderItem){
        boolean enable = false;
        if (!orderItem.isHasPaper() && !StringUtils.isEmpty(orderItem.getExpense())){
            Double result = Double.parseDouble(orderItem.getExpense());
            if (!(result <= 0)){
                String invocieTime = orderItem.getInvoiceTime();
                if (orderTimeIsValid(invocieTime)){
                    enable = true;
                }
            }
        }
        return enable;
    }

    /**
     * Uses the same checks as invoiceIssueEnable except the paper-invoice test, but every failure
     * shows a dialog. An empty or zero expense gives the prepaid-card message, a negative one
     * gives the unsupported-order message, and a time outside the last year gives the
     * last-year-only message. Only a positive expense with a valid time returns true.
     */
    private boolean invoiceEnable(OrderItem orderItem){
        boolean enable = false;
        if (!StringUtils.isEmpty(orderItem.getExpense())){
            Double result = Double.parseDouble(orderItem.getExpense());
            if (result == 0){
                issueInvoiceFailed(getString(R.string.prepay_card_not_support));
            }else if (result < 0){
                issueInvoiceFailed(getString(R.string.issue_order_not_support));
            }else {
                String invocieTime = orderItem.getInvoiceTime();
                if (!orderTimeIsValid(invocieTime)){
                    issueInvoiceFailed(getString(R.string.only_issue_lastyear_invoice));
                }else {
                    enable = true;
                }
            }

        }else {
            issueInvoiceFailed(getString(R.string.prepay_card_not_support));
        }
        return enable;
    }


    /**
     * Shows a one-button confirm dialog with the given message; tapping confirm only dismisses it.
     */
    private void issueInvoiceFailed(String message){
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_confirm_dialog, null);
        final AlertDialog logoutDialog = new AlertDialog.Builder(getActivity()).create();
        logoutDialog.setView(layout);
        TextView textViewTitle = layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_title));
        TextView textMessage = layout.findViewById(R.id.textview_message);
        textMessage.setText(message);
        TextView textViewConfirm = layout.findViewById(R.id.textview_confirm);
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialog.dismiss();

            }
        });
        logoutDialog.show();
    }

    /**
     * Parses the time as yyyy-MM-dd HH:mm:ss and requires it to be strictly later than
     * DateUtil.getLastYearDate(). Empty or unparseable text returns false; a parse error is only
     * printed.
     */
    private boolean orderTimeIsValid(String time){
        boolean valid = false;
        if (!StringUtils.isEmpty(time)){
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date agoDate = DateUtil.getLastYearDate();
                Date orderTime = df.parse(time);
                if (orderTime.after(agoDate)){
                    valid = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return valid;

    }

    private void loadData(){
        pageIndex = 0;
        getInvoiceList();

    }

    private void getInvoiceList(){
        String startDate = lastYearDay;
        String endDate = today;
        // The stored dates are converted with DateUtil.getYYYYMMDD before they are sent as
        // startDate and endDate.
        startDate = DateUtil.getYYYYMMDD(startDate);
        endDate = DateUtil.getYYYYMMDD(endDate);
        String userId = activatedUser.getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("storeNum", "");
        params.put("pageNo", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        invoiceListManager.postInvoiceList(params, new OnPostListener<List<OrderItem>>() {
            @Override
            public void onSuccess(List<OrderItem> data) {
                refreshLayout.finishRefresh();
                if (data != null && data.size() != 0) {
                    dealOrderItems(data);
                    // The list is cleared and rebuilt, so each refresh replaces earlier results
                    // instead of adding to them.
                    orderItems.clear();
                    stateLayout.showContentView();
                    for (OrderItem orderItem : data){
                        if (!orderItem.isHasInvoice()){
                            orderItems.add(orderItem);
                        }
                    }
                    // dealData returns a new list, so orderItems now refers to a different object
                    // from the one the adapter was built with; the adapter is refreshed with it
                    // below. Example: of 5 returned orders, 2 that have invoices are dropped and 1
                    // with zero expense fails dealData, leaving 2 rows.
                    orderItems = dealData(orderItems);
                    // If filtering leaves nothing, the empty view is shown, but the adapter is
                    // still refreshed so old rows are cleared.
                    if (orderItems.size() == 0){
                        stateLayout.showEmptyView();
                    }
                    offLineOrderAdapter.refresh(orderItems);
                } else {
                    stateLayout.showEmptyView();
                }
            }

            @Override
            public void onError(NetworkErrorDesc networkErrorDesc) {
                // On failure the indicator stops, the empty view appears, and the server's error
                // text is toasted; the previous list stays in the adapter.
                refreshLayout.finishRefresh();
                stateLayout.showEmptyView();
                toastMessage(networkErrorDesc.getDesc());
            }
        });
    }

    /**
     * Looks up the document for an issued invoice by the serial number passed in; the click
     * handler passes the order number. A progress dialog covers the request and is cancelled on
     * both outcomes. A non-empty reply opens as the invoice detail page, and an empty one does
     * nothing.
     */
    private void queryIncoice(String invoiceSerialNum){
        Map<String, String> params = new HashMap<>();
        params.put("invoiceSerialNum", invoiceSerialNum);
        final CustomProgressDialog progressDialog = new CustomProgressDialog(getActivity(), R.style.update_dialog);
        progressDialog.show();
        queryInvoiceManager.postQueryInvoice(params, new OnPostListener<String>() {
            @Override
            public void onSuccess(String data) {
                progressDialog.cancel();
                if (!StringUtils.isEmpty(data)){
                    navigator.navigateInvoiceDetail(getActivity(), getString(R.string.invoice_detail), data);
                }

            }

            @Override
            public void onError(NetworkErrorDesc networkErrorDesc) {
                toastMessage(networkErrorDesc.getDesc());
                progressDialog.cancel();
            }
        });

    }

    @Override
    public void onDestroy() {
        // Each manager is null-checked because onDestroy can run without onViewCreated having
        // created them.
        if (invoiceListManager != null){
            invoiceListManager.cancelRequest();
        }
        if (queryInvoiceManager != null){
            queryInvoiceManager.cancelRequest();
        }
        if (issueInvoiceManager != null){
            issueInvoiceManager.cancelRequest();
        }
        super.onDestroy();
    }

    /**
     * Returns a new list that holds only the orders invoiceIssueEnable accepts, in their original
     * order; the input list is not changed.
     */
    private List<OrderItem> dealData(List<OrderItem> orderItems){
        List<OrderItem> result = new ArrayList<>();
        for (OrderItem item : orderItems) {
            if (invoiceIssueEnable(item)){
                result.add(item);
            }
        }
        return result;

    }

}
