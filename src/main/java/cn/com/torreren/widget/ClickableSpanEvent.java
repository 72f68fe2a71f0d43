/*
 * Lets a text span forward taps to an ordinary View.OnClickListener, so one listener can serve
 * both views and clickable text.
 */
package cn.com.torreren.widget;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableSpanEvent extends ClickableSpan implements View.OnClickListener{

    private final View.OnClickListener mClickListener;

    public ClickableSpanEvent(View.OnClickListener l) {
        mClickListener = l;
    }


    @Override
    public void onClick(View widget) {
        // The listener must be non-null; it receives the widget that holds the tapped text.
        mClickListener.onClick(widget);
    }
}
