/*
 * Reserves the gaps for list dividers and draws a strip into each one. getItemOffsets adds
 * dividerSize pixels after every item except the last, and onDraw paints a strip in that gap for
 * each visible child. Each strip spans the parent's padded width or height, not the child's own.
 */
package cn.com.torreren.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.torreren.R;

/**
 * Lines between the rows of a LinearLayoutManager list: below each row of a VERTICAL list, or
 * right of each item of a HORIZONTAL one, except after the last. The thickness is given in dp.
 */
public class DividerListItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int orientation;
    private final int dividerSize;

    public DividerListItemDecoration(Context context, int orientation, float dividerHeightDp) {
        // Only these two values have a branch below; any other value is rejected here.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("orientation must be LinearLayoutManager.VERTICAL or HORIZONTAL");
        }
        this.orientation = orientation;
        paint.setColor(ContextCompat.getColor(context, R.color.recycler_divider));
        paint.setStyle(Paint.Style.FILL);
        // Worked sizes: 0.5 dp at density 3 rounds 1.5 to 2 px, and 0.2 dp at density 1 rounds to
        // 0, which the max raises to 1.
        dividerSize = Math.max(1, Math.round(dividerHeightDp * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The test position >= count - 1 covers the last item and, with an empty adapter (count
        // 0), every position.
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int lastPosition = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Removed children and the last item get no strip, which matches the zero offset they
            // were given.
            if (position == RecyclerView.NO_POSITION || position >= lastPosition) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // The strip starts below the bottom margin and follows translationY, so it tracks
                // rows that slide during animations.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + dividerSize, paint);
            } else {
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                // This mirrors the vertical case: the strip sits right of the right margin and
                // follows translationX.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, top, left + dividerSize, bottom, paint);
            }
        }
    }
}
