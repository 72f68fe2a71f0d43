/*
 * Builds an AlertDialog around an inflated custom view and fills in the title, message and confirm
 * text. It hides the cancel view, then shows the dialog and returns it, so the caller can keep it
 * or dismiss it.
 */
package cn.com.torreren.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.torreren.R;

/**
 * A notice with a single OK button, in the app's confirm dialog layout without its cancel button.
 * OK closes the dialog and then calls IOK.ok.
 */
public class OKlDlg {

    public static AlertDialog createOKDlg(Context context, String message, final IOK iok) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_confirm_cancel_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        // A tap outside does not close it, so within the view OK is the only exit; the back key
        // can still cancel it, since AlertDialog is cancelable by default.
        dialog.setCanceledOnTouchOutside(false);

        TextView textViewTitle = (TextView) view.findViewById(R.id.textview_title);
        textViewTitle.setText(context.getString(R.string.dialog_title));
        TextView textMessage = (TextView) view.findViewById(R.id.textview_message);
        textMessage.setText(message);
        TextView textViewCancel = (TextView) view.findViewById(R.id.textview_cancel);
        textViewCancel.setVisibility(View.GONE);
        TextView textViewConfirm = (TextView) view.findViewById(R.id.textview_confirm);
        textViewConfirm.setText(context.getString(R.string.confirm));
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A null callback is allowed; the dialog still closes.
                if (iok != null) {
                    iok.ok();
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
