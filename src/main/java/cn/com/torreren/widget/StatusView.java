package cn.com.torreren.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.com.torreren.R;
import cn.com.torreren.util.StatusBarUtil;

/**
 * A placeholder as tall as the system status bar, for screens drawn under a transparent status
 * bar; its background colours the bar (the screens fade it through the background's alpha). It
 * takes no height before API 19, where content never goes under the status bar.
 */
public class StatusView extends View {

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            setBackgroundColor(resolvePrimaryColor(context));
        }
    }

    private static int resolvePrimaryColor(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        try {
            return array.getColor(0, Color.BLACK);
        } finally {
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? StatusBarUtil.getStatusBarHeight(getContext()) : 0;
        setMeasuredDimension(width, height);
    }
}
