/*
 * An Animation that slides a view in or out by animating the bottomMargin of its
 * LinearLayout.LayoutParams. The public constructors call the single-view animationSettings. It
 * takes the current bottom margin as the start value and picks the end: a margin of 0 (shown)
 * means collapsing to minus the view's height, and any other margin means expanding back to 0. On
 * each frame, applyTransformation interpolates the margin and requests a layout. On the last frame
 * it sets the exact end value, optionally scrolls the list, and hides the view if it collapsed.
 * The view must already be laid out, or getHeight() returns 0, and its layout params must be
 * LinearLayout.LayoutParams or the cast throws.
 */
package cn.com.torreren.util;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ViewExpandAnimation extends Animation {

    private LinearLayout.LayoutParams mViewLayoutParams = null;
    private LinearLayout.LayoutParams mViewLayoutCoverParams = null;
    private int mStart = 0;
    private int mEnd = 0;
    private int mStart_tmp = 0;
    private int mEnd_tmp = 0;

    private View mAnimationCover = null;
    private View mAnimationFooter = null;
    private View mAnimationView = null;

    private ListView listView;
    private boolean needSmooth;

    /**
     * Uses a 500 ms duration; listView stays null and needSmooth false, so no list scrolling
     * happens.
     */
    public ViewExpandAnimation(View view)
    {
        this.animationSettings(view, 500);
    }

    public ViewExpandAnimation(ListView listView,View view, int duration,boolean needSmooth)
    {
        this.listView = listView;
        this.needSmooth = needSmooth;
        this.animationSettings(view, duration);
    }


    private void animationSettings(View view, int duration)
    {
        this.setDuration(duration);
        mAnimationView = view;
        mViewLayoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        mStart = mViewLayoutParams.bottomMargin;
        mStart_tmp = mViewLayoutParams.topMargin;

        mEnd_tmp = (0 == mStart_tmp) ? view.getHeight() : 0;
        // Example: with height 120 and bottom margin 0, the end is -120 (collapse); with margin
        // -120, the end is 0 (expand).
        mEnd = (mStart == 0) ? (0 - view.getHeight()) : 0;

        // Made visible first so that an expansion can be seen; a collapse hides the view only on
        // the last frame.
        view.setVisibility(View.VISIBLE);
    }

    private void animationSettings(View cover, View footer, int duration)
    {
        this.setDuration(duration);
        mAnimationCover = cover;
        mAnimationFooter = footer;
        // Settings for cover view (parent objects layout)
        mViewLayoutCoverParams = (LinearLayout.LayoutParams)cover.getLayoutParams();

        mViewLayoutParams = (LinearLayout.LayoutParams)footer.getLayoutParams();
        // In this variant the footer's current margin is the target, and the start is the opposite
        // state: -height when the target is 0, so the footer grows into view.
        mEnd = mViewLayoutParams.bottomMargin;
        mEnd_tmp = (0 == mStart_tmp) ? footer.getHeight() : 0;
        mStart = (mEnd == 0) ? (0 - footer.getHeight()) : 0;

        mAnimationFooter.setVisibility(View.VISIBLE);
    }

    private void animationSettings(View cover, View footer, int duration,ListView listView)
    {
        this.setDuration(duration);
        mAnimationCover = cover;
        mAnimationFooter = footer;
        // Settings for cover view (parent objects layout)
        mViewLayoutCoverParams = (LinearLayout.LayoutParams)cover.getLayoutParams();

        mViewLayoutParams = (LinearLayout.LayoutParams)footer.getLayoutParams();
        // This matches the two-view variant above, except for the extra ListView parameter.
        mEnd = mViewLayoutParams.bottomMargin;
        mEnd_tmp = (0 == mStart_tmp) ? footer.getHeight() : 0;
        mStart = (mEnd == 0) ? (0 - footer.getHeight()) : 0;

        mAnimationFooter.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1)
        {
            // Example: start 0, end -120, interpolatedTime 0.5 → bottom margin -60.
            mViewLayoutParams.bottomMargin = mStart + (int)((mEnd - mStart) * interpolatedTime);
            Log.e("ViewExpandAnimation","mViewLayoutParams.bottomMargin = "+mViewLayoutParams.bottomMargin);
        }
        else
        {
            // Setting the end value exactly avoids a leftover pixel from the int cast of the
            // interpolated value.
            mViewLayoutParams.bottomMargin = mEnd;
            if (needSmooth){
                listView.smoothScrollByOffset(1);
            }
            Log.e("ViewExpandAnimation","mEnd = "+mEnd);
            // A nonzero end means the view was collapsed, so it is removed from layout; an
            // expanded view (end 0) stays visible.
            if (0 != mEnd) mAnimationView.setVisibility(View.GONE);
        }
        // Changing the params in place has no visible effect until a new layout pass runs.
        mAnimationView.requestLayout();
    }
}
