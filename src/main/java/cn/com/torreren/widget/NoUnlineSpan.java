/*
 * Span that draws its text in a fixed color and, unlike its UnderlineSpan parent, without an
 * underline.
 */
package cn.com.torreren.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        //设置文字的颜色
        ds.setColor(Color.parseColor("#1B3C7B"));
        //去除下划线
        ds.setUnderlineText(false);
    }
}
