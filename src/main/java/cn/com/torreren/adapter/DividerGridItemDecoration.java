/*
 * Reserves space for grid divider lines and paints them under the cells. getItemOffsets reserves
 * dividerSize pixels on the right and bottom of each cell, and onDraw fills those gaps with the
 * paint. Both methods find the edges through isLastColumn and isLastRow, which ask the
 * GridLayoutManager's SpanSizeLookup. Any other layout manager is treated as a single column, so
 * the result is a vertical list with a line under every item except the last.
 */
package cn.com.torreren.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.torreren.R;

/**
 * 1dp lines between the cells of a GridLayoutManager grid: one at the right of every cell except
 * the last column, one below every cell except the last row. The outer edges get no line.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int dividerSize;

    public DividerGridItemDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.recycler_divider));
        paint.setStyle(Paint.Style.FILL);
        // One device pixel per dp, with a floor of 1: density 2.75 gives round(2.75) = 3 px, and a
        // density of 0.375 would round to 0 without the max.
        dividerSize = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed has no adapter position, so it gets a zero offset instead of a span
        // lookup with -1.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // itemCount comes from the layout State, so it matches the pass being laid out even while
        // the adapter is changing.
        int itemCount = state.getItemCount();
        outRect.set(0, 0,
                isLastColumn(parent, position) ? 0 : dividerSize,
                isLastRow(parent, position, itemCount) ? 0 : dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bounds include margins and the current translation, so the lines move with items
            // that are animating.
            int left = child.getLeft() - params.leftMargin + Math.round(child.getTranslationX());
            int top = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
            int right = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            int bottom = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            boolean lastColumn = isLastColumn(parent, position);
            boolean lastRow = isLastRow(parent, position, itemCount);
            if (!lastRow) {
                // Runs under the right-hand line too, so the crossings are filled.
                c.drawRect(left, bottom, lastColumn ? right : right + dividerSize, bottom + dividerSize, paint);
            }
            if (!lastColumn) {
                c.drawRect(right, top, right + dividerSize, bottom, paint);
            }
        }
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return 1;
    }

    private static boolean isLastColumn(RecyclerView parent, int position) {
        int spanCount = spanCount(parent);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) layoutManager).getSpanSizeLookup();
            // Worked case: with 4 spans, an item at spanIndex 2 with span size 2 ends at 4 >= 4
            // and is in the last column. A size-1 item at index 2 ends at 3, so it gets a right
            // line.
            int spanIndex = lookup.getSpanIndex(position, spanCount);
            return spanIndex + lookup.getSpanSize(position) >= spanCount;
        }
        return true;
    }

    private static boolean isLastRow(RecyclerView parent, int position, int itemCount) {
        // An empty adapter has no rows, so no cell gets a bottom line.
        if (itemCount <= 0) {
            return true;
        }
        int spanCount = spanCount(parent);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) layoutManager).getSpanSizeLookup();
            // A cell is in the last row when it shares a row with the last item. With 3 spans and
            // 7 items, position 6 alone forms row 2, so positions 3 to 5 keep their bottom lines.
            return lookup.getSpanGroupIndex(position, spanCount) == lookup.getSpanGroupIndex(itemCount - 1, spanCount);
        }
        return position == itemCount - 1;
    }
}
