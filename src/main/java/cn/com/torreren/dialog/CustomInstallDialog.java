/*
 * Shows a dialog with a title, message, confirm and cancel labels and a progress bar from one
 * inflated layout. Each label forwards its tap to one optional listener. Back and outside touches
 * are blocked, so the dialog closes only when code dismisses it, typically from a listener method.
 * Progress can be shown, hidden or advanced while it is open. The flag reports the last
 * showProgressBar or hideProgressBar call.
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

public class CustomInstallDialog extends AppCompatDialog {
    private TextView tvTitle;//标题
    private TextView tvConfirm;//确定

    private TextView tvCancel;//取消

    private TextView tvMessage;//信息内容

    private ProgressBar progressBar;//进度条
    /**
     * Shared by both labels; while it is null, taps on either label do nothing.
     */
    private DialogClickListener clickListener;
    /**
     * Changed only by showProgressBar and hideProgressBar, not by setProgress.
     */
    private boolean showProgress = false;

    public CustomInstallDialog(Context context, int styleid) {
        super(context, styleid);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.progresshinstalldialog_layout, null);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
        tvTitle = (TextView) layout.findViewById(R.id.textview_title);
        tvConfirm = (TextView)layout.findViewById(R.id.textview_confirm);
        tvCancel = (TextView)layout.findViewById(R.id.textview_cancel);
        tvMessage = (TextView)layout.findViewById(R.id.textview_message);

        setContentView(layout);

        setCanceledOnTouchOutside(false);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Neither tap dismisses the dialog on its own; closing it is left to the listener.
                if (clickListener != null) {
                    clickListener.confirmClick();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is only a callback here; it doesn't close the dialog or call cancel().
                if (clickListener != null) {
                    clickListener.cancelClick();
                }
            }
        });

        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming Back keeps the dialog open, so the labels are the only way for the
                // user to answer.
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

    public void setClickListener(DialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTvMessage(String strMessage) {
        tvMessage.setText(strMessage);
    }

    /**
     * Only the confirm label's text can be changed; the cancel label keeps its layout text.
     */
    public void setTvConfirm(String strConfirm) {
        tvConfirm.setText(strConfirm);
    }

    /**
     * Chosen over Dialog.setTitle(CharSequence) for String arguments, so it sets the in-layout
     * title view.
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
     * A hidden bar is made visible before the value is applied, with the range set by the bar's
     * max.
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

    /**
     * confirmClick runs on the confirm label and cancelClick on the cancel label.
     */
    public interface DialogClickListener{
        void confirmClick();

        void cancelClick();
    }

}
