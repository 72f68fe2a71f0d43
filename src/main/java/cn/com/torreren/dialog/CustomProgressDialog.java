/*
 * Shows a fixed progress layout in a plain Dialog that ignores outside touches. Back still runs
 * cancel(), which here only dismisses.
 */
package cn.com.torreren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.torreren.R;

public class CustomProgressDialog extends Dialog{

	public CustomProgressDialog(Context context, int theme) {
	        super(context, theme);
	        LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.progressdialog_layout, null);
	        setContentView(layout);

	        setCanceledOnTouchOutside(false);
	}
	
    @Override
    public void cancel() {
        this.dismiss();
    }
}
