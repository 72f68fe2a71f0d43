/*
 * A Dialog that inflates the dialog_metro layout, which has a title TextView and a message
 * TextView. Text passed to the three-argument constructor is held in fields until onCreate, which
 * finds the views and applies the text through the setters. Each setter shows its view when given
 * content and hides it (GONE) otherwise, and returns true only when it set text. Setters called
 * before onCreate find null views, return false and change nothing; they also do not update the
 * stored fields.
 */
package cn.com.torreren.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import cn.com.torreren.R;

/**
 * 自定义地铁app内的Dialog
 */
public class MetroDialog extends Dialog {

    /**
     * Held because the views do not exist until onCreate; the other constructors leave both fields
     * null, so both views start hidden.
     */
    private String title;
    private String message;

    public TextView tvMessage;
    public TextView tvTitle;

    //使用默认样式
    public MetroDialog(Context context) {
        super(context);
    }

    public MetroDialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    public MetroDialog(Context context, int theme) {
        super(context, theme);
    }

    protected MetroDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_metro);
        tvTitle = (TextView) findViewById(R.id.tv_metro_dialog_title);
        tvMessage = (TextView) findViewById(R.id.tv_metro_dialog_message);
        // A null title or message here hides the matching view rather than showing it blank.
        setMetroDialogTitle(title);
        setMetroDialogMessage(message);
    }


    public boolean setMetroDialogTitle(String title){
        boolean flag = false;
        // A null or empty title hides the view, and StringUtils.isEmpty covers both cases.
        if (!StringUtils.isEmpty(title) && tvTitle!=null){
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            flag = true;
        }else if(tvTitle!=null){
            tvTitle.setVisibility(View.GONE);
        }
        return flag;
    }

    public boolean setMetroDialogTitle(int resId){
        boolean flag = false;
        // A resource id of zero or less counts as "no text" and hides the title.
        if (resId>0 && tvTitle!=null){
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(resId);
            flag = true;
        }else if(tvTitle!=null){
            tvTitle.setVisibility(View.GONE);
        }
        return flag;
    }

    public boolean setMetroDialogMessage(String Message){
        boolean flag = false;
        // Unlike the title, only null hides the message; an empty string leaves the view visible
        // but blank.
        if (Message!=null && tvMessage!=null){
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(Message);
            flag = true;
        }else if(tvMessage!=null){
            tvMessage.setVisibility(View.GONE);
        }
        return flag;
    }

    public boolean setMetroDialogMessage(int resId){
        boolean flag = false;
        // The same rule as the title applies: an id of zero or less hides the message view.
        if (resId>0 && tvMessage!=null){
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(resId);
            flag = true;
        }else if(tvMessage!=null){
            tvMessage.setVisibility(View.GONE);
        }
        return flag;
    }

}
