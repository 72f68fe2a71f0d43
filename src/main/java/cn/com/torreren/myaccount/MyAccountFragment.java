/*
 * Shows the signed-in user's account summary from a cached balance. onStart reads
 * metroBalance.json from app-private storage, and parseJSONWithJSONObject builds a MetroBalance
 * from it and posts message 0x123. The Handler then calls refreshUI, which writes the status,
 * payment term and amounts into the bound views. Scrolling the GradationScrollView fades the
 * status view and toolbar background from transparent to opaque over endOffset pixels while the
 * white title fades out. Avatar changes arrive through an EventBus subscriber, and the detail link
 * hands the current metroBalance to the navigator.
 */
package cn.com.torreren.myaccount;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.bean.EventAvatarChange;
import cn.com.torreren.model.InvoiceDetail;
import cn.com.torreren.model.MetroBalance;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.StatusBarUtil;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.widget.GradationScrollView;
import cn.com.torreren.widget.StatusView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyAccountFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyAccountFragment extends BaseUserFragment implements GradationScrollView.ScrollViewListener {
    @BindView(R.id.toolbar_common)
    Toolbar toolbar;
    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;
    @BindView(R.id.tillData)
    TextView dateText;
    @BindView(R.id.riv_avatar)
    CircleImageView roundImageView;
    @BindView(R.id.cardNText)
    TextView cardText;
    @BindView(R.id.textview_acccount_detail)
    TextView textViewAccountDetail;
    @BindView(R.id.statusText)
    TextView statusText;
    @BindView(R.id.avaCredit_data)
    TextView avaCreditText;
    @BindView(R.id.payment_text)
    TextView paymentText;
    @BindView(R.id.creditLimit_text)
    TextView creditLimitText;
    @BindView(R.id.payNotCleared)
    TextView payNotClearText;
    @BindView(R.id.toBePaidText)
    TextView toBePaidText;
    @BindView(R.id.textview_endtime)
    TextView textViewEndTime;
    @BindView(R.id.status_view)
    StatusView statusView;
    @BindView(R.id.scrollview)
    GradationScrollView gradationScrollView;
    public String title;
    private final String TAG = "MyAccountFragment";
    private MetroBalance metroBalance;
    /**
     * Opened with openFileInput, so it names a file in the app's private files directory.
     */
    private static final String FILENAME = "metroBalance.json";
    /**
     * Scroll distance in pixels at which the header becomes fully opaque; onCreateView sets it to
     * toolbar height plus status bar height.
     */
    private int endOffset = 0;

    public MyAccountFragment() {
    }

    public static MyAccountFragment newInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
        return fragment;
    }

    /**
     * A no-argument Handler uses the looper of the thread that constructs the fragment, and
     * refreshUI runs there. The 0x123 code must match the one parseJSONWithJSONObject sends; other
     * codes are ignored.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                //收到消息
                case 0x123:
                    refreshUI();
                    break;
            }
        }
    };

    /**
     * Requires a non-null metroBalance, which the Handler path provides. Fields that are null
     * leave their views showing whatever they held before.
     */
    private void refreshUI() {
        String status = metroBalance.getStatus();
        String paymentTerm = metroBalance.getPayTerm();
        Log.d(TAG, paymentTerm);
        // The pattern escapes * to split on a literal asterisk. For example, "A*B" gives
        // ["A","B"]. Trailing empty parts are dropped, so "A*" yields one element, and zh-CN then
        // falls back to payArray[0].
        String[] payArray = paymentTerm.split("\\*");

        // With a null or empty status, neither the status text nor the payment term text is
        // updated.
        if (status != null && status.length() > 0) {
            switch (LanguageUtil.currentLanguage) {
                case "zh-CN":
                    // In zh-CN the status code is translated: "ON" shows R.string.correct and any
                    // other value shows R.string.lock. Other languages show the raw code.
                    if (status.equals("ON")) {
                        statusText.setText(String.format(getString(R.string.status), getContext().getString(R.string.correct)));
                    } else {
                        statusText.setText(String.format(getString(R.string.status), getString(R.string.lock)));
                    }
                    String payterm = payArray.length > 1 ? payArray[1] : payArray[0];
                    paymentText.setText(payterm);
                    break;
                default:
                    statusText.setText(String.format(getString(R.string.status), status));
                    // Non-Chinese languages show the part before the first asterisk, such as "A"
                    // for "A*B".
                    paymentText.setText(payArray[0]);
                    break;
            }
        }


        // Amounts are shown with two decimals, so 1234.5 becomes "1234.50". String.format uses the
        // default locale, so the decimal mark follows it.
        Double avalDouble = metroBalance.getAval();
        if (avalDouble != null) {
            avaCreditText.setText(String.format("%.2f", avalDouble));
        }

        Double creLimitDouble = metroBalance.getCreLimit();
        if (creLimitDouble != null) {
            creditLimitText.setText(String.format("%.2f", creLimitDouble));
        }

        Double payNotClearDouble = metroBalance.getPayNotClear();
        if (payNotClearDouble != null) {
            payNotClearText.setText(String.format("%.2f", payNotClearDouble));
        }

        Double toBePaidDouble = metroBalance.getToBePaid();
        // Shows uncleared plus to-be-paid: 100.0 and 25.5 give "125.50", the same sum
        // AccountDetailFragment shows as its total. The line is skipped unless both values are
        // present.
        if (payNotClearDouble != null && toBePaidDouble != null) {

            Double totalToBePaid = payNotClearDouble + toBePaidDouble;
            toBePaidText.setText(String.format("%.2f", totalToBePaid));
        }

        // Only customer type "CREDIT" shows the account detail link. A null type leaves the link's
        // visibility as it was.
        String custType = metroBalance.getCustType();
        if (custType != null) {
            if (metroBalance.getCustType().equals("CREDIT")) {
                textViewAccountDetail.setVisibility(View.VISIBLE);
            } else {
                textViewAccountDetail.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.frag_myaccount, container, false);
        ButterKnife.bind(this, rootView);

        // Lets the layout extend under the status bar and switches the status bar icons to dark.
        StatusBarUtil.setFullToStatusBar(getActivity());
        StatusBarUtil.setStatusBarFontIconDark(getActivity(), true);

        // Only API levels 21 and 22 give the status view the transparent60 background color.
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
            statusView.setBackgroundColor(getResources().getColor(R.color.transparent60));
        }

        // Starts with a transparent header so the content shows through at the top before any
        // scrolling.
        setStatusBarAlpha(0);//初始化透明度为0

        //以标题栏的高度为结束的临界高度
        endOffset = getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        //加上状态栏的高度
        endOffset = endOffset + StatusBarUtil.getStatusBarHeight(getActivity());

        //给ScrollView添加滑动监听
        gradationScrollView.setScrollViewListener(this);

        pageId = "14";
        initToolbar();
        return rootView;
    }

    /**
     * Called for each EventAvatarChange posted on the event bus. The default avatar is shown while
     * loading and when the load fails.
     */
    @Subscribe
    public void processAvatarChange(@NonNull EventAvatarChange eventAvatarChange) {
        String avatarUrl = eventAvatarChange.getAvatarUrl();
        Picasso.with(getActivity()).load(avatarUrl).placeholder(R.drawable.touxiang_default).error(R.drawable.touxiang_default).into(roundImageView);
    }

    /**
     * Example: with endOffset 200 and y 50, the fraction is 0.25 and alpha rounds 63.75 to 64. If
     * endOffset were 0, every positive y would take the last branch, so no division by zero
     * occurs.
     */
    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        if (y <= 0) {//设置标题的背景颜色
            setStatusBarAlpha(0);
        } else if (y > 0 && y <= endOffset) {//滑动过程中渐变
            //滑动距离占结束高度的百分比
            float pesent = (float) y / endOffset;
            int alpha = Math.round(255 * pesent);
            setStatusBarAlpha(alpha);
        } else {//滑动到下方
            setStatusBarAlpha(255);
        }
    }

    /*
     * 设置statusBar透明度
     * 其实包含了toolbar
     * */
    private void setStatusBarAlpha(int alpha) {
        // mutate gives these views their own drawable state, so the alpha change does not spread
        // to other views that share the same background drawable.
        statusView.getBackground().mutate().setAlpha(alpha);
        toolbar.getBackground().mutate().setAlpha(alpha);
        // The title fades opposite to the background: alpha 0 gives fully opaque white text, and
        // 255 gives fully transparent text.
        toolbarTitle.setTextColor(Color.argb(255 - alpha, 255, 255, 255));
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the same yesterday-date logic as AccountDetailFragment, but the surrounding text
        // comes from R.string.end_time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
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

        String dateStr = formatter.format(lastDate);

        String str = String.format(getString(R.string.end_time), dateStr);
        textViewEndTime.setText(str);

        if (activatedUser != null) {
            cardText.setText(activatedUser.getNickName());
        }

        // Shows the status label with an empty value until refreshUI fills it.
        statusText.setText(String.format(getString(R.string.status), ""));

        if (activatedUser != null && !StringUtils.isEmpty(activatedUser.getAvatarUrl())) {
            // The avatar is resized to 120 by 120 pixels. Without a user or URL, the default image
            // is used.
            Picasso.with(getActivity()).load(activatedUser.getAvatarUrl()).placeholder(R.drawable.touxiang_default).error(R.drawable.touxiang_default).resize(120, 120).into(roundImageView);
        } else {
            roundImageView.setImageResource(R.drawable.touxiang_default);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The file is read on every start, so data written to it since the last visit is picked
        // up. getData is tried only when no balance could be loaded.
        getDataFromFile();
        if (metroBalance == null && activatedUser != null) {
            getData();
        }
    }

    private void initToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        toolbarTitle.setText(getString(R.string.mAccount));
    }

    /**
     * Public static day-before calculation; Calendar.add handles month and year rollover.
     */
    public static Date getLastDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);    //日期-1
        return calendar.getTime();
    }

    private void getDataFromFile() {
        // Lines are joined without newlines, which changes nothing for JSON, since raw newlines
        // can only appear as whitespace between tokens. A missing file only prints a stack trace
        // and leaves metroBalance unchanged.
        StringBuilder jsonString = new StringBuilder();
        BufferedReader reader = null;
        try {
            FileInputStream in = getActivity().getApplicationContext().openFileInput(FILENAME);
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            parseJSONWithJSONObject(jsonString.toString());

        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped InputStreamReader and file
            // stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    private void parseJSONWithJSONObject(String jsonData) {

        // Kept so that any failure below restores the balance held before this call.
        MetroBalance previous = metroBalance;
        try {
            // Keys are case-sensitive and all are required. Any missing key aborts the parse and
            // restores the previous metroBalance, with no refresh.
            JSONObject jsonObject = new JSONObject(jsonData);

            if (jsonObject != null) {
                metroBalance = new MetroBalance();
                // Besides a missing key, a value that getDouble cannot read as a number also
                // throws and aborts the parse.
                metroBalance.setAval(jsonObject.getDouble("AvaL"));
                metroBalance.setStatus(jsonObject.getString("Status"));
                metroBalance.setCustType(jsonObject.getString("CustType"));
                metroBalance.setMetroLimitFlag(jsonObject.getString("MetroLimitFlag"));
                metroBalance.setPayTerm(jsonObject.getString("Payt"));
                metroBalance.setCreLimit(jsonObject.getDouble("Cdtl"));
                metroBalance.setPayNotClear(jsonObject.getDouble("Pncd"));
                metroBalance.setToBePaid(jsonObject.getDouble("Tobp"));
                JSONArray jsonDetailArray = jsonObject.getJSONArray("Datas");
                // An empty "Datas" array leaves the detail list empty. Entries are appended in
                // array order, which is the order AccountDetailFragment lists them in.
                if (jsonDetailArray.length() > 0) {
                    for (int j = 0; j < jsonDetailArray.length(); j++) {
                        JSONObject jsonDetailObject = jsonDetailArray.getJSONObject(j);
                        InvoiceDetail invoiceDetail = new InvoiceDetail();
                        invoiceDetail.setCustdesc(jsonDetailObject.getString("CustDesc"));
                        invoiceDetail.setDate(jsonDetailObject.getString("Date"));
                        invoiceDetail.setInvoice(jsonDetailObject.getString("Invoice"));
                        invoiceDetail.setPuramt(jsonDetailObject.getDouble("PurAmt"));
                        invoiceDetail.setTbpamt(jsonDetailObject.getDouble("TbpAmt"));
                        invoiceDetail.setDuedate(jsonDetailObject.getString("DueDate"));
                        metroBalance.getDetailsArrayList().add(invoiceDetail);
                    }
                }

                // Posted only after every field and entry has parsed, so refreshUI never sees a
                // partly filled balance. The refresh runs later on the Handler's thread, not
                // inside this call.
                handle.sendEmptyMessage(0x123);
            }

        } catch (Exception e) {
            metroBalance = previous;
            e.printStackTrace();
        }
    }

    private void getData() {
        activatedUser.getCardNumber();
    }

    /**
     * metroBalance is still null here if no file has been parsed yet.
     */
    @OnClick(R.id.textview_acccount_detail)
    void accountDetailClick() {
        navigator.navigateAccountDetail(getActivity(), metroBalance);
    }
}
