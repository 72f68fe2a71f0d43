/*
 * Shows the signed-in user's offline orders as a paged, pull-to-refresh list, filtered by a date
 * range and a store, and starts invoice lookup or invoice issuing for a chosen order.
 * onViewCreated creates the request managers, then initView fills in the default one-year date
 * range, wires the refresh and load-more callbacks and starts a refresh, and initData builds the
 * city and store filter lists from the local database. Each refresh resets pageIndex to 1 and
 * getInvoiceList posts the current filters, while load-more advances pageIndex and appends.
 * Picking a store or a date stores the new filter value and calls autoRefresh(500), so every
 * filter change reaches the server through the same onRefresh path.
 */
package cn.com.torreren.profile;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.com.torreren.R;
import cn.com.torreren.adapter.BaseRecyclerAdapter;
import cn.com.torreren.adapter.ListPopupWindowsAdapter;
import cn.com.torreren.adapter.ListPopupWindowsStoreAdapter;
import cn.com.torreren.adapter.OffLineOrderAdapter;
import cn.com.torreren.adapter.OrderItem;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.bean.SpinnerListItem;
import cn.com.torreren.branchstore.RetailStoreSummary;
import cn.com.torreren.branchstore.RetailStoreSummaryManager;
import cn.com.torreren.dialog.CustomTextProgressDialog;
import cn.com.torreren.manager.InvoiceListManager;
import cn.com.torreren.manager.IssueInvoiceManager;
import cn.com.torreren.manager.QueryInvoiceManager;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.net.OnPostListener;
import cn.com.torreren.util.DateUtil;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.StringUtils;

import co.rentenor.base.netFactory.NetworkErrorDesc;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lufficc.stateLayout.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineOffLineOrderFragment extends BaseUserFragment {

    private static final String TAG = MineOffLineOrderFragment.class.getCanonicalName();
    private Unbinder unbinder;


    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.statelayout)
    StateLayout stateLayout;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_store)
    TextView tvStore;
    @BindView(R.id.ll_select)
    LinearLayout linearLayoutSelect;
    @BindView(R.id.ll_select_time)
    LinearLayout llSelectTime;
    @BindView(R.id.et_start_time)
    EditText etStartTime;
    @BindView(R.id.et_end_time)
    EditText etEndTime;

    @BindView(R.id.view_dismisstime)
    View viewDismissTime;

    /**
     * Backing list of the order adapter; a successful first page replaces this reference with the
     * response list, and later pages append into it.
     */
    private List<OrderItem> orderItems = new ArrayList<>();

    private List<SpinnerListItem> spinnerListItems;
    /**
     * Entries of the city list in the store popup; loadCityData puts an "all" entry with an empty
     * id at position 0, followed by one entry per city.
     */
    private List<SpinnerListItem> spinnerListItemsCity = new ArrayList<>();
    /**
     * Entries of the store list in the store popup; rebuilt in place by loadCityStore, so adapters
     * built over it see each rebuild.
     */
    private List<SpinnerListItem> spinnerListItemsStore = new ArrayList<>();

    private OffLineOrderAdapter offLineOrderAdapter;
    private ListPopupWindowsAdapter listPopupWindowsAdapterCity;
    private ListPopupWindowsStoreAdapter listPopupWindowsStoreAdapter;

    /**
     * Positions of the currently selected city and store entries, used to clear the old select
     * flag before setting the new one; loadCityStore resets the store position to 0 because it
     * rebuilds the store list.
     */
    private int previousCityIndex = 0;
    private int previousStoreIndex = 0;
    /**
     * Rows read for the filter lists: one row per city from the local table, and the stores of the
     * chosen city from the summary manager.
     */
    private List<RetailStoreSummary> cityList = new ArrayList<>();
    private List<RetailStoreSummary> storeList = new ArrayList<>();

    /**
     * One-based page number of the next invoice-list request; a response shorter than pageSize
     * means there are no further pages.
     */
    private int pageIndex = 1;
    private int pageSize = 50;

    /**
     * Progress dialog shown only while an invoice query is running; it is cancelled by the query
     * callbacks or by onStop.
     */
    private CustomTextProgressDialog progressDialog = null;
    private QueryInvoiceManager queryInvoiceManager;
    private IssueInvoiceManager issueInvoiceManager;
    /**
     * Default range bounds in yyyy-MM-dd form, computed once in initView and written into the
     * start and end date fields.
     */
    private String today = "";
    private String lastYearToday = "";
    private InvoiceListManager invoiceListManager;
    private boolean isShowTime = false;

    private PopupWindow popupWindowStore;
    private RetailStoreSummaryManager retailStoreSummaryManager;
    /**
     * Store number sent as storeNum in every list request; the empty string is both the initial
     * value and the id of the "all" entry.
     */
    private String currentStoreNum = "";

    public MineOffLineOrderFragment() {
        // Required empty public constructor
    }

    public static MineOffLineOrderFragment newInstance() {
        MineOffLineOrderFragment fragment = new MineOffLineOrderFragment();
        return fragment;
    }

    /**
     * Inflates the layout and binds the annotated views with ButterKnife, keeping the Unbinder in
     * a field.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.mine_offlineorder_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The managers are created before initView, because initView starts a refresh whose
        // request goes through invoiceListManager.
        retailStoreSummaryManager = RetailStoreSummaryManager.getRetailStoreSummaryManager(getActivity());
        invoiceListManager = new InvoiceListManager(getActivity());
        queryInvoiceManager = new QueryInvoiceManager(getActivity());
        issueInvoiceManager = new IssueInvoiceManager(getActivity());
        initView();
        initData();

    }

    /**
     * Cancels any request still in flight on each manager; the null checks cover a fragment
     * destroyed before onViewCreated ran.
     */
    @Override
    public void onDestroy() {
        if (invoiceListManager != null) {
            invoiceListManager.cancelRequest();
        }
        if (queryInvoiceManager != null) {
            queryInvoiceManager.cancelRequest();
        }
        if (issueInvoiceManager != null) {
            issueInvoiceManager.cancelRequest();
        }

        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A query dialog still showing when the fragment stops is cancelled here, as the query
        // callback will not get the chance to do it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }


    /**
     * Clears the order list and builds the city and store filter entries from the local database.
     */
    private void initData() {
        orderItems.clear();
        loadCityData();
    }

    /**
     * The default range runs from one year ago to today, matching the bounds the date picker
     * allows.
     */
    private void initView() {

        today = getToday();
        lastYearToday = getLastYearToday();
        etStartTime.setText(lastYearToday);
        etEndTime.setText(today);

        stateLayout.getEmptyImageView().setImageResource(R.drawable.ic_zanwulishi);
        stateLayout.getEmptyTextView().setText(getString(R.string.no_transaction_history));
        stateLayout.setEmptyAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view only restarts loading when the refresh layout is idle, so a tap
                // during a running refresh or load-more does not start a second request.
                if (refreshLayout.getState() == RefreshState.None) {
                    stateLayout.showContentView();
                    refreshLayout.autoRefresh();
                }
            }
        });


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A running load-more is ended before loadData resets pageIndex to 1 and requests
                // the first page again.
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                }
                stateLayout.showContentView();
                loadData();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });

        offLineOrderAdapter = new OffLineOrderAdapter(recyclerView, orderItems, R.layout.view_offlineorder_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(offLineOrderAdapter);
        // Detail taps open the order detail; invoice taps query the existing invoice when the
        // order has one, otherwise invoiceEnable checks the order, shows a dialog explaining any
        // refusal, and navigates to issuing only when it returns true.
        offLineOrderAdapter.setViewClickListener(new OffLineOrderAdapter.ViewClickListener() {
            @Override
            public void seeDetailClick(OrderItem orderItem) {
                navigator.navigateOrderDetail(getActivity(), orderItem);
            }

            @Override
            public void eInvoiceClick(OrderItem orderItem) {
                if (orderItem.isHasInvoice()) {
                    queryIncoice(orderItem.getOrderInfoNo());
                } else if (invoiceEnable(orderItem)) {
                    navigator.navigateIssueInvoice(getActivity(), orderItem);
                }
            }
        });

        // The store label starts as "all stores", using the English string when the current
        // language code is "en".
        tvStore.setText(getString(R.string.all_store));
        if (LanguageUtil.currentLanguage.equals("en")) {
            tvStore.setText(getString(R.string.all_store_en));
        }

        // Starts the first load; the refresh callback calls loadData, which requests page 1.
        refreshLayout.autoRefresh();
    }

    /**
     * Stores the result of invoiceIssueEnable on each order as its canIssue flag, which the
     * adapter can read without any dialog being shown.
     */
    private void dealOrderItems(List<OrderItem> orderItems) {
        for (OrderItem orderItem : orderItems) {
            if (invoiceIssueEnable(orderItem)) {
                orderItem.setCanIssue(true);
            } else {
                orderItem.setCanIssue(false);
            }
        }
    }

    /**
     * Checks an order in a fixed order and shows a dialog for the first rule it fails: a paper
     * invoice refuses it; an empty expense or one equal to zero gets the prepaid-card message; a
     * negative expense gets the not-supported message; otherwise the invoice time must fall within
     * the last year. For example, expense "0.00" parses to 0 and is refused, "-12.5" is refused,
     * and "30" passes only if the time check passes.
     */
    private boolean invoiceEnable(OrderItem orderItem) {
        boolean isValid = false;

        if (orderItem.isHasPaper()) {
            issueInvoiceFailed(getString(R.string.sorry_invoice_other_channel));
        } else if (!StringUtils.isEmpty(orderItem.getExpense())) {
            // The expense string is parsed as a decimal number, so "0" and "0.00" both count as
            // zero.
            Double result = Double.parseDouble(orderItem.getExpense());
            if (result == 0d) {
                issueInvoiceFailed(getString(R.string.prepay_card_not_support));
            } else if (result < 0d) {
                issueInvoiceFailed(getString(R.string.issue_order_not_support));
            } else {
                String invocieTime = orderItem.getInvoiceTime();
                boolean isValidTime = orderTimeIsValid(invocieTime);
                if (!isValidTime) {
                    issueInvoiceFailed(getString(R.string.only_issue_lastyear_invoice));
                } else {
                    isValid = true;
                }
            }
        } else {
            issueInvoiceFailed(getString(R.string.prepay_card_not_support));
        }


        return isValid;
    }

    /**
     * Applies the same rules as invoiceEnable but returns only the result without showing a
     * dialog; the two methods have to change together so that the list flag agrees with what a tap
     * on the invoice button does.
     */
    private boolean invoiceIssueEnable(OrderItem orderItem) {
        boolean isValid = false;

        if (!orderItem.isHasPaper() && !StringUtils.isEmpty(orderItem.getExpense())) {
            Double result = Double.parseDouble(orderItem.getExpense());
            // Zero and negative amounts are rejected here, as in the separate branches of
            // invoiceEnable.
            if (result != 0d && !(result < 0d)) {
                String invocieTime = orderItem.getInvoiceTime();
                boolean isValidTime = orderTimeIsValid(invocieTime);
                if (isValidTime) {
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    /**
     * Returns true only when the time string parses and lies strictly after
     * DateUtil.getLastYearDate(); an empty or unparseable string yields false, with a parse
     * failure only printed.
     */
    private boolean orderTimeIsValid(String time) {

        boolean isValid = false;
        if (StringUtils.isEmpty(time)) {
            return false;
        }

        // The pattern needs a full date and time; a date-only string fails to parse and the order
        // counts as too old.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date agoDate = DateUtil.getLastYearDate();
            Date orderTime = df.parse(time);
            if (orderTime.after(agoDate)) {
                isValid = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isValid;
    }

    /**
     * Builds a new confirm dialog on each call from the shared confirm layout, with the fixed
     * title, the given message, and a confirm button that only dismisses it.
     */
    private void issueInvoiceFailed(String message) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_confirm_dialog, null);
        final AlertDialog logoutDialog = new AlertDialog.Builder(getActivity()).create();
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

    /**
     * Resets paging to the first page and re-enables load-more, which an earlier short page may
     * have switched off.
     */
    private void loadData() {
        pageIndex = 1;
        refreshLayout.setLoadmoreFinished(false);
        getInvoiceList();
    }

    /**
     * Reads both dates from the text fields at call time, so a refresh always uses the fields'
     * current text, including a date just picked.
     */
    private void getInvoiceList() {
        String startDate = etStartTime.getText().toString().trim();
        String endDate = etEndTime.getText().toString().trim();

        // The fields hold yyyy-MM-dd text and are converted by DateUtil.getYYYYMMDD before
        // sending.
        startDate = DateUtil.getYYYYMMDD(startDate);
        endDate = DateUtil.getYYYYMMDD(endDate);

        String userId = activatedUser.getUserId();


        Map<String, String> params = new HashMap<>();

        params.put("userId", userId);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("storeNum", currentStoreNum);
        params.put("pageNo", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));

        invoiceListManager.postInvoiceList(params, new OnPostListener<List<OrderItem>>() {
            @Override
            public void onSuccess(List<OrderItem> data) {
                // The canIssue flags are set before the items are handed to the adapter, so rows
                // show with their flags already set.
                if (data != null && data.size() > 0) {
                    dealOrderItems(data);
                }

                // pageIndex is read when the response arrives, so it decides between replacing the
                // list (page 1) and appending to it.
                if (pageIndex == 1) {
                    if (data == null || data.size() == 0) {
                        stateLayout.showEmptyView();
                        orderItems.clear();
                        offLineOrderAdapter.refresh(orderItems);
                    } else {
                        stateLayout.showContentView();
                        // From here the adapter list and the response list are the same object,
                        // and later pages append into it.
                        orderItems = data;
                        offLineOrderAdapter.refresh(orderItems);
                    }
                    refreshLayout.finishRefresh();

                    // With pageSize 50, a first page of 37 items disables load-more; a full page
                    // of 50 leaves it on, and if the next page returns 0 items, 0 < 50 then
                    // disables it.
                    if (data != null && data.size() < pageSize) {
                        refreshLayout.setLoadmoreFinished(true);
                    }
                } else {

                    // Later pages are appended only when non-empty, and the same short-page check
                    // ends paging.
                    if (data != null && data.size() != 0) {
                        orderItems.addAll(data);
                        offLineOrderAdapter.refresh(orderItems);
                    }
                    if (data != null && data.size() < pageSize) {
                        refreshLayout.setLoadmoreFinished(true);
                    }
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(NetworkErrorDesc networkErrorDesc) {
                showMsg(networkErrorDesc.getDesc());
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                    stateLayout.showEmptyView();
                } else {
                    // Undoes the increment from loadMoreData, so a retry asks for the same page: a
                    // failed request for page 3 leaves pageIndex at 2, and the next load-more asks
                    // for page 3 again.
                    pageIndex--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

    /**
     * Sends the given number as invoiceSerialNum (the caller passes the order's info number) and,
     * when the result is non-empty, opens the invoice detail with it; an empty result and a
     * request error both show the same dialog saying the invoice was issued through another
     * channel.
     */
    private void queryIncoice(String invoiceSerialNum) {
        Map<String, String> params = new HashMap<>();

        params.put("invoiceSerialNum", invoiceSerialNum);

        // A new progress dialog is created per query and kept in the field so that onStop can
        // cancel it.
        progressDialog = new CustomTextProgressDialog(getActivity(),
                R.style.update_dialog,
                getString(R.string.query_invoice_ing));
        progressDialog.show();

        queryInvoiceManager.postQueryInvoice(params, new OnPostListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog = null;
                }

                // An empty response is treated like a failed lookup rather than opening an empty
                // detail page.
                if (StringUtils.isEmpty(data)) {
                    queryInvoiceFailed(getString(R.string.sorry_invoice_other_channel));
                } else {
                    navigator.navigateInvoiceDetail(getActivity(), getString(R.string.invoice_detail), data);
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
     * Same confirm dialog as issueInvoiceFailed, with its layout inflated from getContext()
     * instead of getActivity().
     */
    private void queryInvoiceFailed(String message) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_dialog, null);
        final AlertDialog logoutDialog = new AlertDialog.Builder(getActivity()).create();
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

    private void loadMoreData() {
        // The page number is advanced before the request and is rolled back on error.
        pageIndex++;
        getInvoiceList();
    }

    /**
     * Closes the store popup before toggling the date panel, so at most one of the two filters is
     * open.
     */
    @OnClick(R.id.tv_time)
    void tvTimeClick() {
        hidePopWindowStore();
        showPopWindowTime();
    }

    /**
     * Closes the date panel if it is visible, then uses the label's selected state as the
     * open/closed flag of the store popup.
     */
    @OnClick(R.id.tv_store)
    void tvStoreClick() {
        if (llSelectTime.getVisibility() == View.VISIBLE) {
            tvTime.setSelected(false);
            hideSelectTime();
        }
        if (tvStore.isSelected()) {
            tvStore.setSelected(false);
            hidePopWindowStore();
        } else {
            tvStore.setSelected(true);
            showPopWindowStore();
        }
    }

    /**
     * The dimmed area behind the date panel closes it and clears the time label's selected state.
     */
    @OnClick(R.id.view_dismisstime)
    void dismissTimeClick() {
        tvTime.setSelected(false);
        hideSelectTime();
    }

    /**
     * Type 0 writes the picked date into the start field, type 1 into the end field.
     */
    @OnClick(R.id.et_start_time)
    void etStartTimeClick() {
        showSelectTimeDialog(0);
    }

    @OnClick(R.id.et_end_time)
    void etEndTimeClick() {
        showSelectTimeDialog(1);
    }

    /**
     * Builds a new popup and new adapters on each opening, over the shared city and store lists,
     * so selections survive closing through the entries' select flags and the stored previous
     * indices.
     */
    private void showPopWindowStore() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_popwindows_store, null);
        final RecyclerView recyclerViewCity = (RecyclerView) contentView.findViewById(R.id.rv_city);

        final RecyclerView recyclerViewStore = (RecyclerView) contentView.findViewById(R.id.rv_store);
        View viewDimisss = contentView.findViewById(R.id.view_dismiss);

        listPopupWindowsAdapterCity = new ListPopupWindowsAdapter(recyclerViewCity, spinnerListItemsCity, R.layout.view_popup_city_item);
        recyclerViewCity.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewCity.setAdapter(listPopupWindowsAdapterCity);

        listPopupWindowsStoreAdapter = new ListPopupWindowsStoreAdapter(recyclerViewStore, spinnerListItemsStore, R.layout.view_popup_store_item);
        recyclerViewStore.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewStore.setAdapter(listPopupWindowsStoreAdapter);

        viewDimisss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowStore != null && popupWindowStore.isShowing()) {
                    popupWindowStore.dismiss();
                }
            }
        });


        listPopupWindowsStoreAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                // Clears the flag at the previous position and sets it at the tapped one;
                // previousStoreIndex has to be a valid position in the current store list, which
                // loadCityStore guarantees by resetting it to 0.
                spinnerListItemsStore.get(previousStoreIndex).setSelect(false);
                spinnerListItemsStore.get(position).setSelect(true);
                previousStoreIndex = position;
                listPopupWindowsStoreAdapter.refresh(spinnerListItemsStore);

                SpinnerListItem spinnerListItem = (SpinnerListItem) data;
                // The chosen entry's id becomes the storeNum filter; the "all" entry's empty id
                // removes the store filter.
                currentStoreNum = spinnerListItem.getId();
                tvStore.setText(spinnerListItem.getName());
                if (LanguageUtil.currentLanguage.equals("en")) {
                    if (!StringUtils.isEmpty(spinnerListItem.getNameEn())) {
                        tvStore.setText(spinnerListItem.getNameEn());
                    } else {
                        tvStore.setText(spinnerListItem.getName());
                    }
                }
                // The refresh runs after a 500 ms delay and goes through onRefresh, so paging
                // restarts at page 1 with the new store.
                refreshLayout.autoRefresh(500);

                if (popupWindowStore != null && popupWindowStore.isShowing()) {
                    popupWindowStore.dismiss();
                }

            }
        });
        // Picking a city only rebuilds the store list for that city; the store filter and the
        // order list stay unchanged until a store is picked.
        listPopupWindowsAdapterCity.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                spinnerListItemsCity.get(previousCityIndex).setSelect(false);
                spinnerListItemsCity.get(position).setSelect(true);
                previousCityIndex = position;
                listPopupWindowsAdapterCity.refresh(spinnerListItemsCity);

                SpinnerListItem spinnerListItem = (SpinnerListItem) data;
                String cityId = spinnerListItem.getId();
                loadCityStore(cityId);
                listPopupWindowsStoreAdapter.refresh(spinnerListItemsStore);
            }
        });

        // A full-screen focusable popup; its dismiss listener clears the store label's selected
        // state however it closes, keeping the toggle in tvStoreClick in step.
        popupWindowStore = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindowStore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvStore.setSelected(false);
            }
        });

        popupWindowStore.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_trnas50));
        // Anchored below the filter bar with a 4 px vertical offset.
        popupWindowStore.showAsDropDown(linearLayoutSelect, 0, 4);

    }

    private void hidePopWindowStore() {
        if (popupWindowStore != null && popupWindowStore.isShowing()) {
            popupWindowStore.dismiss();
        }
    }

    private void showSelectTime() {
        llSelectTime.setVisibility(View.VISIBLE);
    }

    private void hideSelectTime() {
        llSelectTime.setVisibility(View.GONE);
    }

    /**
     * The time label's selected state acts as the visibility flag of the date panel, flipping both
     * together.
     */
    private void showPopWindowTime() {

        if (tvTime.isSelected()) {
            tvTime.setSelected(false);
            hideSelectTime();
        } else {
            tvTime.setSelected(true);
            showSelectTime();
        }

    }

    /**
     * Opens a date-only picker (year, month, day) limited to the range from one year ago to today;
     * the picked date is written as yyyy-MM-dd into the field chosen by type, and the list is
     * refreshed.
     */
    private void showSelectTimeDialog(final int type) {

        TimePickerView pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                if (type == 0) {
                    if (etStartTime != null) {
                        etStartTime.setText(getTime(date));
                    }
                } else if (type == 1) {
                    if (etEndTime != null) {
                        etEndTime.setText(getTime(date));
                    }
                }

                // Same delayed refresh as a store pick, so the new date is read by getInvoiceList
                // through loadData.
                refreshLayout.autoRefresh(500);
            }
        }).setTitleText(getString(R.string.select_invoice_date))
                .setBackgroundId(R.color.transparent)
                .setRangDate(getLastYearCalendar(), getTodayCalendar())
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .build();

        // The picker is shown only when it was built as a dialog; its content is stretched to full
        // width and the window is placed at the bottom with a slide animation.
        Dialog mDialog = pvTime.getDialog();

        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
            pvTime.show();
        }

    }

    /**
     * Reads one row per CITY_ID from the local store table, then builds the city entries with the
     * selected "all" entry first, followed by each city in query order.
     */
    private void loadCityData() {
        MetroDatabaseHelper databaseHelper = MetroDatabaseHelper.getInstance(getActivity());
        SQLiteDatabase sqLiteOpenHelper = databaseHelper.getReadableDatabase();
        // Grouping by CITY_ID gives one row per city; the name columns come from one of that
        // city's rows.
        String sql = "SELECT CITY, CITY_E, CITY_ID FROM RETAIL_STORE GROUP BY CITY_ID";

        Cursor cursor = sqLiteOpenHelper.rawQuery(sql, new String[]{});
        // The initial capacity of 60 is only a sizing hint; more cities still fit.
        cityList = new ArrayList<>(60);
        try {

            while (cursor.moveToNext()) {
                RetailStoreSummary store = new RetailStoreSummary();
                String city = cursor.getString(0);
                String cityEn = cursor.getString(1);
                store.setCity(city);
                store.setCityEn(cityEn);
                store.setCityId(cursor.getString(2));
                store.setSelect(false);
                cityList.add(store);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        spinnerListItemsCity.clear();
        SpinnerListItem spinnerAll = new SpinnerListItem();
        spinnerAll.setId(""); //ALL
        spinnerAll.setName(getString(R.string.all_store));
        spinnerAll.setNameEn(getString(R.string.all_store_en));
        spinnerAll.setSelect(true);
        spinnerListItemsCity.add(spinnerAll);

        for (int i = 0; i < cityList.size(); i++) {
            RetailStoreSummary item = cityList.get(i);
            SpinnerListItem tempItem = new SpinnerListItem();
            tempItem.setId(item.getCityId());
            tempItem.setName(item.getCity());
            tempItem.setNameEn(item.getCityEn());
            tempItem.setSelect(false);
            spinnerListItemsCity.add(tempItem);
        }
        // The list holds at least the "all" entry at this point, so the stores are always built
        // for its empty id, which leaves a single "all" store entry.
        if (spinnerListItemsCity != null && spinnerListItemsCity.size() > 0) {
            loadCityStore(spinnerListItemsCity.get(0).getId());
        }

    }

    /**
     * Rebuilds the store entries for the given city, with the first store selected; an empty city
     * id replaces them with a single, unselected "all" entry.
     */
    private void loadCityStore(String cityId) {
        storeList = retailStoreSummaryManager.getStoreByCityId(cityId);
        spinnerListItemsStore.clear();
        // Reset together with the rebuild, because the old index may not exist in the new list.
        previousStoreIndex = 0;
        for (int i = 0; i < storeList.size(); i++) {
            RetailStoreSummary item = storeList.get(i);
            SpinnerListItem tempItem = new SpinnerListItem();
            tempItem.setId(String.valueOf(item.getNumber()));
            tempItem.setName(item.getName());
            tempItem.setNameEn(item.getNameEn());
            if (i == 0) {
                tempItem.setSelect(true);
            } else {
                tempItem.setSelect(false);
            }
            spinnerListItemsStore.add(tempItem);
        }

        // For the "all" city, the stores returned by the manager are discarded and only the "all"
        // entry remains.
        if (StringUtils.isEmpty(cityId)) {
            spinnerListItemsStore.clear();
            SpinnerListItem allSpinner = new SpinnerListItem();
            allSpinner.setId(""); //ALL
            allSpinner.setName(getString(R.string.all_store));
            allSpinner.setNameEn(getString(R.string.all_store_en));
            allSpinner.setSelect(false);
            spinnerListItemsStore.add(allSpinner);
        }


    }

    /**
     * Uses the application context for the toast.
     */
    private void showMsg(String msg) {
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * Current date as yyyy-MM-dd text.
     */
    private String getToday() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.getTime();
        return getTime(calendar.getTime());
    }

    private Calendar getTodayCalendar() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Calendar.add moves back one year and clamps the day when needed, so the 29th of February
     * becomes the 28th in a non-leap year.
     */
    private Calendar getLastYearCalendar() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, -1);
        return calendar;
    }

    /**
     * One year before today as yyyy-MM-dd text, the default start of the range.
     */
    private String getLastYearToday() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, -1);
        calendar.getTime();
        return getTime(calendar.getTime());
    }

    /**
     * Formats only the date part, using the default time zone; the log line records the raw
     * milliseconds of the date.
     */
    private String getTime(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return format.format(date);
    }

}
