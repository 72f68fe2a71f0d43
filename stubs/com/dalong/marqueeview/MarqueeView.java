// A small stand-in for dalong MarqueeView, which Maven Central does not serve, with the members this app calls.
package com.dalong.marqueeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One line of text that, once started, runs from right to left across the view and comes back in
 * from the right edge. Text size and colour come from android:textSize / android:textColor.
 */
public class MarqueeView extends View {

    private static final long FRAME_DELAY = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float speedPerFrame;
    private String text = "";
    private float textWidth;
    private float offsetX;
    private boolean scrolling;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            offsetX -= speedPerFrame;
            if (offsetX < -textWidth) {
                offsetX = getWidth();
            }
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sorted by attribute id, as obtainStyledAttributes needs.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        paint.setTextSize(a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics())));
        paint.setColor(a.getColor(1, Color.parseColor("#333333")));
        a.recycle();
        speedPerFrame = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        textWidth = paint.measureText(this.text);
        offsetX = 0;
        requestLayout();
        invalidate();
    }

    /** Starts the text running. */
    public void startScroll() {
        scrolling = true;
        removeCallbacks(frameTask);
        postDelayed(frameTask, FRAME_DELAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int wantedHeight = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        int wantedWidth = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float baseline = getPaddingTop() + (contentHeight - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
        canvas.drawText(text, getPaddingLeft() + offsetX, baseline, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            removeCallbacks(frameTask);
            postDelayed(frameTask, FRAME_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frameTask);
        super.onDetachedFromWindow();
    }
}
