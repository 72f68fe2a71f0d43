/*
 * Shows a progress layout with a caller-supplied message in a plain Dialog that ignores outside
 * touches. The text is fixed at construction, since no setter exists. cancel() only dismisses.
 */
package cn.com.torreren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.torreren.R;

public class CustomTextProgressDialog extends Dialog{

	public CustomTextProgressDialog(Context context, int theme,String message) {
	        super(context, theme);
	        LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.progressdialog_textlayout, null);
	        // The message view is filled before setContentView, so the text is in place when the
	        // dialog first draws.
	        TextView tv_message= (TextView) layout.findViewById(R.id.tv_message);
	        tv_message.setText(message);
	        setContentView(layout);

	        setCanceledOnTouchOutside(false);
	}
	
    @Override
    public void cancel() {
        this.dismiss();
    }
}
