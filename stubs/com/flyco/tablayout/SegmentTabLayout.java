// A small stand-in for FlycoTabLayout, which Maven Central does not serve, with the members this app calls.
package com.flyco.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A segmented control: titled segments side by side in one rounded outline, the selected one
 * filled (white, or the colour android:textColor gives). A click selects the segment and shows
 * its fragment in the activity's container.
 */
public class SegmentTabLayout extends FrameLayout {

    private final int accentColor;
    private final int selectedTextColor;

    private final LinearLayout tabsContainer;
    private int currentTab;
    private FragmentChangeManager fragmentChangeManager;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White for a coloured title bar unless android:textColor sets the outline/fill colour;
        // the selected title takes dark blue on a light fill, white on a dark one.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        accentColor = a.getColor(0, Color.WHITE);
        a.recycle();
        double luminance = (0.299 * Color.red(accentColor) + 0.587 * Color.green(accentColor)
                + 0.114 * Color.blue(accentColor)) / 255;
        selectedTextColor = luminance > 0.6 ? Color.parseColor("#1E56A0") : Color.WHITE;
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(dp(4));
        outline.setStroke(dp(1), accentColor);
        outline.setColor(Color.TRANSPARENT);
        tabsContainer.setBackground(outline);
        int inset = dp(1);
        tabsContainer.setPadding(inset, inset, inset, inset);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one segment per title and puts the fragments (same order) into the activity's
     * container, showing the current segment's one.
     */
    public void setTabData(String[] titles, FragmentActivity fa, int containerViewId, ArrayList<Fragment> fragments) {
        fragmentChangeManager = new FragmentChangeManager(fa.getSupportFragmentManager(), containerViewId, fragments);
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(dp(12), dp(4), dp(12), dp(4));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != position) {
                        setCurrentTab(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        if (currentTab >= titles.length) {
            currentTab = 0;
        }
        setCurrentTab(currentTab);
    }

    private void setCurrentTab(int position) {
        currentTab = position;
        float radius = dp(3);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            if (i == position) {
                GradientDrawable fill = new GradientDrawable();
                fill.setColor(accentColor);
                // Only the outer corners of the first and last segments are rounded.
                float left = i == 0 ? radius : 0;
                float right = i == tabsContainer.getChildCount() - 1 ? radius : 0;
                fill.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
                tab.setBackground(fill);
                tab.setTextColor(selectedTextColor);
            } else {
                tab.setBackground(null);
                tab.setTextColor(accentColor);
            }
            tab.setSelected(i == position);
        }
        fragmentChangeManager.setFragment(position);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
