/*
 * Lists the invoices already issued to the active user in a pull-to-refresh list. onViewCreated
 * creates the list manager and calls initView. initView sets up the empty state, the adapter and
 * the refresh listener, then starts an automatic refresh. That refresh runs loadData, which posts
 * the user id and passes the returned invoices to InvoiceAdapter. Tapping an invoice opens its
 * PDF, and onDestroy cancels any pending request.
 */
package cn.com.torreren.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.adapter.InvoiceAdapter;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.bean.InvoiceItem;
import cn.com.torreren.manager.MyInvoiceListManager;
import cn.com.torreren.net.OnPostListener;
import cn.com.torreren.util.StringUtils;

import co.rentenor.base.netFactory.NetworkErrorDesc;

import com.lufficc.stateLayout.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectronicInvoiceFragment extends BaseUserFragment{

    @BindView(R.id.statelayout)
    StateLayout stateLayout;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;


    /**
     * Created in onViewCreated, so it stays null if the view was never created; onDestroy checks
     * for null before cancelling.
     */
    private MyInvoiceListManager myInvoiceListManager;

    private InvoiceAdapter invoiceAdapter;
    /**
     * Starts empty and is replaced, not appended to, by each non-empty server result.
     */
    private List<InvoiceItem> invoiceItems = new ArrayList<>();

    public static ElectronicInvoiceFragment newInstance() {
        ElectronicInvoiceFragment fragment = new ElectronicInvoiceFragment();
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.electronic_invoice_fragment, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myInvoiceListManager = new MyInvoiceListManager(getActivity());
        initView();
    }

    @Override
    public void onDestroy() {
       if (myInvoiceListManager != null){
            myInvoiceListManager.cancelRequest();
        }
        super.onDestroy();
    }

    private void initView() {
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
        invoiceAdapter = new InvoiceAdapter(recyclerView, invoiceItems, R.layout.view_invoice_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(invoiceAdapter);
        invoiceAdapter.setClickListener(new InvoiceAdapter.ViewClickListener() {
            @Override
            public void detailInvoice(InvoiceItem invoiceItem) {
                // Invoices with no PDF URL do nothing when tapped.
                if (!StringUtils.isEmpty(invoiceItem.getPdfUrl())){
                    navigator.navigateInvoiceDetail(getActivity(), getString(R.string.invoice_detail), invoiceItem.getPdfUrl());
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ends any load-more still in progress, then reloads the whole list.
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                }
               loadData();
            }
        });
        // The request carries no paging parameters, so load-more is turned off and only
        // pull-to-refresh is used.
        refreshLayout.setEnableLoadmore(false);

        // Triggers onRefresh, which performs the first load.
        refreshLayout.autoRefresh();

    }

    private void loadData(){
        Map<String, String> params = new HashMap<>();
        params.put("userId", activatedUser.getUserId());
        myInvoiceListManager.postIssueInvoice(params, new OnPostListener<List<InvoiceItem>>() {
            @Override
            public void onSuccess(List<InvoiceItem> data) {
                refreshLayout.finishRefresh();
                // A null or empty result shows the empty view and leaves the previous invoiceItems
                // and adapter contents untouched.
                if (data != null && data.size() > 0) {
                    invoiceItems = data;
                    invoiceAdapter.refresh(invoiceItems);
                    stateLayout.showContentView();
                } else {
                    stateLayout.showEmptyView();
                }
            }
            @Override
            public void onError(NetworkErrorDesc networkErrorDesc) {
                // The refresh indicator also stops on failure, so the user can pull again after
                // seeing the error toast.
                refreshLayout.finishRefresh();
                toastMessage(networkErrorDesc.getDesc());
                stateLayout.showEmptyView();
            }

        });

        // This block runs right after the request is posted, not after it returns. It creates the
        // adapter if it is missing and redraws it with the list held before this load; onSuccess
        // replaces that list later.
        if (invoiceAdapter == null){
            invoiceAdapter = new InvoiceAdapter(recyclerView, invoiceItems, R.layout.view_invoice_item);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(invoiceAdapter);

        }
        invoiceAdapter.refresh(invoiceItems);
    }



}
