// A small stand-in for lufficc StateLayout, which Maven Central does not serve, with the members this app calls.
package com.lufficc.stateLayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A FrameLayout that shows either its content (the children given in the layout) or an empty
 * view: an image over a text, centred, that runs the empty action when tapped.
 */
public class StateLayout extends FrameLayout {

    private final LinearLayout emptyView;
    private final ImageView emptyImageView;
    private final TextView emptyTextView;
    private final Map<View, Integer> hiddenVisibility = new HashMap<>();

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyView = new LinearLayout(context);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyImageView = new ImageView(context);
        emptyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        emptyView.addView(emptyImageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        emptyTextView = new TextView(context);
        emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emptyTextView.setTextColor(Color.parseColor("#999999"));
        emptyTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        emptyView.addView(emptyTextView, textParams);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getEmptyImageView() {
        return emptyImageView;
    }

    public TextView getEmptyTextView() {
        return emptyTextView;
    }

    /** Run when the empty view is tapped, e.g. to try loading again. */
    public void setEmptyAction(View.OnClickListener onEmptyButtonClickListener) {
        emptyView.setOnClickListener(onEmptyButtonClickListener);
    }

    public void showContentView() {
        showState(false);
    }

    public void showEmptyView() {
        showState(true);
    }

    private void showState(boolean empty) {
        if (empty == (emptyView.getVisibility() == VISIBLE)) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == emptyView) {
                continue;
            }
            if (empty) {
                // Each content child gets back the visibility it had before.
                hiddenVisibility.put(child, child.getVisibility());
                child.setVisibility(GONE);
            } else {
                Integer visibility = hiddenVisibility.get(child);
                child.setVisibility(visibility != null ? visibility : VISIBLE);
            }
        }
        if (!empty) {
            hiddenVisibility.clear();
        }
        emptyView.setVisibility(empty ? VISIBLE : GONE);
    }
}
