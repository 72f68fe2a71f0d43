/*
 * Shows a dialog with a title, message, one confirm label and a progress bar, all built from one
 * inflated layout. The dialog can't be closed by Back or by an outside touch, so it only closes
 * when code dismisses it. Callers set the texts and the listener after construction. They can then
 * show, hide or advance the progress bar while the dialog is open.
 */
package cn.com.torreren.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.torreren.R;

public class CustomForceInstallConfirmDialog extends AppCompatDialog {

    private TextView tvTitle;//标题
    private TextView tvMessage;//信息内容
    private TextView tvConfirm;//确定

    private ProgressBar progressBar;//进度条
    private ConfirmClickListener clickListener;
    /**
     * Set only by showProgressBar and hideProgressBar; setProgress can make the bar visible
     * without changing this flag.
     */
    private boolean showProgress = false;

    public CustomForceInstallConfirmDialog(Context context, int styleid) {
        super(context, styleid);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.progresshdialog_layout, null);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
        tvTitle = (TextView) layout.findViewById(R.id.textview_title);
        tvConfirm = (TextView)layout.findViewById(R.id.textview_confirm);
        tvMessage = (TextView)layout.findViewById(R.id.textview_message);
        setContentView(layout);

        setCanceledOnTouchOutside(false);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before setClickListener are ignored, and a tap doesn't close the dialog, so
                // the listener must dismiss it if needed.
                if (clickListener != null) {
                    clickListener.confirmClick();
                }
            }
        });

        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events for Back, so Back never
                // reaches the default cancel handling; other keys get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else
                    return false;
            }
        });
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setClickListener(ConfirmClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTvMessage(String strMessage) {
        tvMessage.setText(strMessage);
    }

    public void setTvConfirm(String strConfirm) {
        tvConfirm.setText(strConfirm);
    }

    /**
     * A String argument selects this overload over Dialog.setTitle(CharSequence), so it fills the
     * layout's title view instead of the window title.
     */
    public void setTitle(String title){
        tvTitle.setText(title);
    }

    public void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
        showProgress = true;
    }

    public void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
        showProgress = false;
    }

    /**
     * Makes the bar visible first if it is hidden, so progress updates are always shown; the valid
     * range is the bar's max from the layout.
     */
    public void setProgress(int num){
        if(progressBar.getVisibility() != View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(num);
    }

    @Override
    public void cancel() {
        this.dismiss();
    }

    public interface ConfirmClickListener{
        void confirmClick();
    }

}
