// A small stand-in for SmartRefreshLayout 1.0.x, which Maven Central does not serve, with the members this app calls.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The header shown above the content while it is pulled down: a spinner, a state text and the
 * time of the last finished refresh. The texts are static so the application can set them once.
 */
public class ClassicsHeader extends LinearLayout {

    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_LOADING = "Loading...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refresh finished";
    public static String REFRESH_HEADER_FAILED = "Refresh failed";
    /** A SimpleDateFormat pattern for the last update line, e.g. "'Last update' M-d HH:mm". */
    public static String REFRESH_HEADER_LASTTIME = "'Last update' M-d HH:mm";

    private ProgressBar progressBar;
    private TextView titleText;
    private TextView lastUpdateText;
    private Date lastUpdate;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        int spinnerSize = dp(20);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        LayoutParams spinnerParams = new LayoutParams(spinnerSize, spinnerSize);
        spinnerParams.rightMargin = dp(12);
        addView(progressBar, spinnerParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleText.setTextColor(Color.parseColor("#666666"));
        texts.addView(titleText);
        lastUpdateText = new TextView(context);
        lastUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        lastUpdateText.setTextColor(Color.parseColor("#999999"));
        lastUpdateText.setVisibility(GONE);
        texts.addView(lastUpdateText);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        onStateChanged(RefreshState.None);
    }

    /**
     * Shows the text and spinner for a state of the layout. Pull-up states do not concern the header.
     */
    public void onStateChanged(RefreshState state) {
        switch (state) {
            case ReleaseToRefresh:
                titleText.setText(REFRESH_HEADER_RELEASE);
                progressBar.setVisibility(GONE);
                break;
            case Refreshing:
                titleText.setText(REFRESH_HEADER_REFRESHING);
                progressBar.setVisibility(VISIBLE);
                break;
            case None:
            case PullDownToRefresh:
                titleText.setText(REFRESH_HEADER_PULLDOWN);
                progressBar.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the finished text while the header slides away, and records the last update time.
     */
    public void onFinish() {
        progressBar.setVisibility(GONE);
        titleText.setText(REFRESH_HEADER_FINISH);
        lastUpdate = new Date();
        lastUpdateText.setText(formatLastUpdate(lastUpdate));
        lastUpdateText.setVisibility(VISIBLE);
    }

    private static String formatLastUpdate(Date date) {
        String pattern = REFRESH_HEADER_LASTTIME;
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (IllegalArgumentException e) {
            // A plain label rather than a pattern: the time is appended to it.
            return pattern + " " + new SimpleDateFormat("M-d HH:mm", Locale.getDefault()).format(date);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
