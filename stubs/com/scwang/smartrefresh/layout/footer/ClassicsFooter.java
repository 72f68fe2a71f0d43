// A small stand-in for SmartRefreshLayout 1.0.x, which Maven Central does not serve, with the members this app calls.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * The footer shown below the content while it is pulled up: a spinner and a state text, or the
 * "all loaded" text once the layout has no more data. The texts are static so the application can
 * set them once.
 */
public class ClassicsFooter extends LinearLayout {

    public static String REFRESH_FOOTER_PULLUP = "Pull up to load more";
    public static String REFRESH_FOOTER_RELEASE = "Release to load more";
    public static String REFRESH_FOOTER_LOADING = "Loading...";
    public static String REFRESH_FOOTER_REFRESHING = "Refreshing...";
    public static String REFRESH_FOOTER_FINISH = "Load finished";
    public static String REFRESH_FOOTER_FAILED = "Load failed";
    public static String REFRESH_FOOTER_ALLLOADED = "No more data";

    private ProgressBar progressBar;
    private TextView titleText;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        int spinnerSize = dp(20);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        LayoutParams spinnerParams = new LayoutParams(spinnerSize, spinnerSize);
        spinnerParams.rightMargin = dp(12);
        addView(progressBar, spinnerParams);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleText.setTextColor(Color.parseColor("#666666"));
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        onStateChanged(RefreshState.None, false);
    }

    /**
     * Shows the text and spinner for a state of the layout. With no more data only the "all
     * loaded" text is shown. Pull-down states do not concern the footer.
     */
    public void onStateChanged(RefreshState state, boolean noMoreData) {
        if (noMoreData) {
            titleText.setText(REFRESH_FOOTER_ALLLOADED);
            progressBar.setVisibility(GONE);
            return;
        }
        switch (state) {
            case ReleaseToLoad:
                titleText.setText(REFRESH_FOOTER_RELEASE);
                progressBar.setVisibility(GONE);
                break;
            case Loading:
                titleText.setText(REFRESH_FOOTER_LOADING);
                progressBar.setVisibility(VISIBLE);
                break;
            case None:
            case PullUpToLoad:
                titleText.setText(REFRESH_FOOTER_PULLUP);
                progressBar.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the finished text while the footer slides away.
     */
    public void onFinish() {
        progressBar.setVisibility(GONE);
        titleText.setText(REFRESH_FOOTER_FINISH);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
