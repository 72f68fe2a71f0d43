/*
 * All drawing depends on the checked flag and the enabled state: onMeasure picks a default size in
 * dp, onDraw paints the track and then the knob at one end, and performClick flips checked and
 * redraws. Touches go through View's own click handling, which ends in performClick; onTouchEvent
 * only refuses them while disabled.
 */
package cn.com.torreren.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round white knob. A tap toggles it and reports the new
 * state to the OnChangedListener; setChecked changes the state without reporting it. When checked,
 * the track shows the drawable given to setSwithOnBg (green when none is given); unchecked it is
 * grey. Disabled, it ignores taps.
 */
public class MetroSwitchView extends View {

    /**
     * Default size in dp, turned into pixels with rounding in onMeasure.
     */
    private static final int DEFAULT_WIDTH_DP = 51;
    private static final int DEFAULT_HEIGHT_DP = 31;
    private static final int ON_COLOR = Color.rgb(76, 175, 80);
    private static final int OFF_COLOR = Color.rgb(204, 204, 204);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private Drawable onBackground;
    private boolean checked = false;
    private OnChangedListener listener;

    public MetroSwitchView(Context context) {
        this(context, null);
    }

    public MetroSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MetroSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        if (attrs != null) {
            // Reads android:checked from the layout; without it the switch starts off.
            checked = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
        }
    }

    public interface OnChangedListener {
        void OnChanged(MetroSwitchView wiperSwitch, boolean checkState);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the state shown; the listener is not called. */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    /** Track drawable for the checked state, a drawable resource id. */
    public void setSwithOnBg(int resId) {
        onBackground = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default for wrap_content, takes an exact size as given and caps
        // the default at an at-most limit; at density 3 the default is 153 by 93 px.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density + 0.5f), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        // Padding that leaves no room means nothing is drawn.
        if (right <= left || bottom <= top) {
            return;
        }
        track.set(left, top, right, bottom);
        // Half the height as corner radius gives the track round ends.
        float radius = track.height() / 2f;

        // The drawable is used only when checked; unchecked, the grey fill is drawn even if a
        // drawable is set.
        if (checked && onBackground != null) {
            onBackground.setBounds(left, top, right, bottom);
            onBackground.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(checked ? ON_COLOR : OFF_COLOR);
            canvas.drawRoundRect(track, radius, radius, paint);
        }

        // The inset is at least 2 px, or 6% of the height when larger: a 93 px track gives about
        // 5.6 px and a knob radius of about 40.9.
        float inset = Math.max(2f, track.height() * 0.06f);
        float knobRadius = radius - inset;
        // A knob centre one radius from the end keeps the knob inside the round cap.
        float knobX = checked ? track.right - radius : track.left + radius;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isEnabled() ? Color.WHITE : Color.rgb(238, 238, 238));
        canvas.drawCircle(knobX, track.centerY(), knobRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.rgb(189, 189, 189));
        canvas.drawCircle(knobX, track.centerY(), knobRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so a disabled switch never reaches
        // performClick by touch.
        if (!isEnabled()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any OnClickListener and click feedback first; the state flips
        // only when enabled, so a call while disabled changes nothing.
        boolean handled = super.performClick();
        if (isEnabled()) {
            checked = !checked;
            invalidate();
            if (listener != null) {
                listener.OnChanged(this, checked);
            }
            return true;
        }
        return handled;
    }
}
