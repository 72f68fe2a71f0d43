/*
 * Shows a themed dialog after a failed verification, with one back button that dismisses it. The
 * Builder inflates the layout, adds it to a new dialog and wires the button to dismiss that
 * dialog. It then returns the dialog without showing it.
 */
package cn.com.torreren.youxianghui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.torreren.R;

/**
 * Dialog when verify failed.
 *
 */
public class VerificationFailedDialog extends Dialog {

    public VerificationFailedDialog(Context context) {
        super(context);
    }

    public VerificationFailedDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Kept so the back button's listener can dismiss the dialog built by create().
         */
        VerificationFailedDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public VerificationFailedDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new VerificationFailedDialog(context,
                    R.style.Dialog);
            // Inflated with no parent, since the layout params are supplied by addContentView.
            View layout = inflater.inflate(R.layout.verification_failed, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Dismissing is the button's only effect; no result is reported to the caller.
            layout.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
