/*
 * Builds confirm/cancel dialogs from a single custom layout: it fills the title and message text
 * views and attaches the caller's listeners to the confirm and cancel text views. The first
 * overload uses the default theme and can relabel the confirm view. The second takes a theme
 * resource and keeps the layout's confirm label. Both return the dialog unshown, and neither wires
 * dismissal itself, so the listeners receive only the clicked view.
 */
package cn.com.torreren.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.torreren.R;

public class ConfirmCancelDialogUtil {

    public static AlertDialog getDialog( Context context, String title, String message, String confirm,
                                         View.OnClickListener confirmListener, View.OnClickListener cancelListener) {


        // The view is inflated without a parent and attached to the dialog through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_confirm_cancel_dialog, null);

        AlertDialog logoutDialog = new AlertDialog.Builder(context).create();
        logoutDialog.setView(view);
        TextView textViewTitle = (TextView)view.findViewById(R.id.textview_title);
        textViewTitle.setText(title);
        TextView textViewConfirm = (TextView)view.findViewById(R.id.textview_confirm);
        TextView textViewCancel = (TextView)view.findViewById(R.id.textview_cancel);

        TextView textMessage = (TextView)view.findViewById(R.id.textview_message);
        textMessage.setText(message);

        // When confirm is empty, the label from the layout stays.
        if(!StringUtils.isEmpty(confirm)) {
            textViewConfirm.setText(confirm);
        }

        textViewConfirm.setOnClickListener(confirmListener);

        textViewCancel.setOnClickListener(cancelListener);
        return logoutDialog;
    }

    public static AlertDialog getDialog( Context context,int resStyle,  String title, String message,
                                         View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_confirm_cancel_dialog, null);
        // resStyle is passed to the builder as the dialog theme.
        AlertDialog logoutDialog = new AlertDialog.Builder(context,resStyle).create();

        logoutDialog.setView(view);

        TextView textViewTitle = (TextView)view.findViewById(R.id.textview_title);
        textViewTitle.setText(title);
        TextView textViewConfirm = (TextView)view.findViewById(R.id.textview_confirm);
        TextView textViewCancel = (TextView)view.findViewById(R.id.textview_cancel);

        TextView textMessage = (TextView)view.findViewById(R.id.textview_message);
        textMessage.setText(message);

        // This overload has no confirm-text parameter, so the layout's own label is shown.
        textViewConfirm.setOnClickListener(confirmListener);

        textViewCancel.setOnClickListener(cancelListener);
        return logoutDialog;
    }
}
