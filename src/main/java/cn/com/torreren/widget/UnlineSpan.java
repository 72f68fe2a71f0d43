/*
 * Underline span that only defers to UnderlineSpan, so its text is underlined as usual.
 */
package cn.com.torreren.widget;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class UnlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
    }
}
