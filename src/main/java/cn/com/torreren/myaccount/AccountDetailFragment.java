/*
 * Shows an invoice list for a balance passed in the fragment arguments. After onCreateView binds
 * the views and sets up the toolbar, onViewCreated reads the MetroBalance stored under key
 * "balance". initView then fills three things: a "till yesterday" date line, a total of uncleared
 * plus to-be-paid amounts, and a ListView whose rows come from the balance's invoice details. Rows
 * whose due date lies before the current time get a yellow background. The caller must set the
 * arguments before the fragment is shown, since newInstance adds none.
 */
package cn.com.torreren.myaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.model.InvoiceDetail;
import cn.com.torreren.model.MetroBalance;
import cn.com.torreren.util.LanguageUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AccountDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountDetailFragment extends BaseUserFragment {

    private final String TAG = "AccountDetailFragment";
    @BindView(R.id.toolbar_common)
    Toolbar toolbar;
    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;
    @BindView(R.id.date_text)
    TextView dateText;
    @BindView(R.id.total)
    TextView totalText;
    @BindView(R.id.listView)
    ListView mylist;
    /**
     * Set in initView from metroBalance; the adapter reads the size and rows from this field on
     * each call, so reassigning it changes what the list shows on the next redraw.
     */
    private ArrayList<InvoiceDetail> invoiceDetails;
    private MetroBalance metroBalance;

    public AccountDetailFragment() {
    }

    public static AccountDetailFragment newInstance() {
        AccountDetailFragment fragment = new AccountDetailFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.frag_account_detail, container, false);
        // Binding must happen before initToolbar, which uses the toolbar and title views injected
        // here.
        ButterKnife.bind(this, rootView);

        initToolbar();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments returns null when no Bundle was set, and the cast expects a MetroBalance
        // stored as Serializable; initView needs a non-null balance here.
        metroBalance = (MetroBalance) bundle.getSerializable("balance");

        initView();

    }

    private void initView() {
        // The text the layout placed in dateText serves as the format pattern and is then
        // overwritten by the result, so initView expects to run once per inflated view.
        String tillDate = (String) dateText.getText();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        // Only zh-CN keeps the year-month-day pattern with Chinese unit characters; every other
        // language value uses slashes.
        switch (LanguageUtil.currentLanguage) {
            case "zh-CN":
                break;
            default:
                formatter = new SimpleDateFormat("yyyy/MM/dd");
                break;
        }
        //获取当前时间
        Date curDate = new Date(System.currentTimeMillis());
        // 减去一天
        Date lastDate = getLastDay(curDate);

        // The shown date is the day before today, as computed by getLastDay.
        String dateStr = formatter.format(lastDate);

        String str = String.format(tillDate, dateStr);
        dateText.setText(str);

        invoiceDetails = metroBalance.getDetailsArrayList();
        // Example: 120.5 not cleared plus 30.25 to be paid gives 150.75, which is inserted into
        // the R.string.total pattern.
        Double totalDouble = metroBalance.getPayNotClear() + metroBalance.getToBePaid();
        totalText.setText(String.format(getString(R.string.total), totalDouble));
        // Logs each invoice's date string for debugging.
        for (int i = 0; i < invoiceDetails.size(); i++) {
            Log.d(TAG, invoiceDetails.get(i).getDate());
        }

        // getCount follows the list size, and getItemId simply returns the position.
        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return invoiceDetails.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                InvoiceDetail invoiceDetail = invoiceDetails.get(position);
                // Each call inflates a fresh row from list_line.
                LinearLayout line = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_line, null);

                // Due dates must be in yyyy/MM/dd form. One that fails to parse only prints the
                // stack trace, and the row keeps its normal background.
                DateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");

                Date itemDate;
                try {
                    itemDate = fmt.parse(invoiceDetail.getDuedate());

                    // curDate carries the current time of day while a parsed due date is midnight,
                    // so an item due today also counts as before curDate and is highlighted.
                    if (itemDate.before(curDate)) {
                        line.setBackgroundColor(Color.YELLOW);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                TextView dateText = (TextView) line.findViewById(R.id.date);
                dateText.setText(invoiceDetail.getDate().toString());
                TextView cashnoText = (TextView) line.findViewById(R.id.cashno);
                String invoiceDetailString = invoiceDetail.getInvoice().toString();
                // An empty invoice number gets placeholder text and INVISIBLE, which hides the
                // view but keeps its space in the row.
                if (invoiceDetailString.length() > 0) {
                    cashnoText.setText(invoiceDetailString);
                } else {
                    cashnoText.setText("XXXXXXXXXXX");
                    cashnoText.setVisibility(View.INVISIBLE);
                    cashnoText.setBackgroundColor(0x000000ff);
                }
                TextView buyAccountText = (TextView) line.findViewById(R.id.buyaccount);
                buyAccountText.setText(invoiceDetail.getPuramt().toString());
                TextView toPayText = (TextView) line.findViewById(R.id.topay);
                // 判断未付款状态
                if (invoiceDetail.getCustdesc().equals("C")) {
                    toPayText.setText(invoiceDetail.getTbpamt().toString());
                } else {
                    toPayText.setText("(P)" + invoiceDetail.getTbpamt().toString());
                }
                TextView lastDateText = (TextView) line.findViewById(R.id.lastdate);
                lastDateText.setText(invoiceDetail.getDuedate().toString());

                return line;
            }
        };
        mylist.setAdapter(adapter);

    }

    /**
     * Calendar.add rolls across month and year ends, so the first day of a month yields the last
     * day of the previous month.
     */
    private Date getLastDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);    //日期-1
        return calendar.getTime();
    }

    private void initToolbar() {
        // The host must be an AppCompatActivity. The default title is hidden because the custom
        // toolbarTitle view shows the text.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity rather than popping this fragment.
                getActivity().finish();
            }
        });
        toolbarTitle.setText(getString(R.string.title_text));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
