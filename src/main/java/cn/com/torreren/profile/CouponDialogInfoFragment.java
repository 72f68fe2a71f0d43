/*
 * Dialog that lists a coupon's description text, passed in the arguments under "coupon_desc".
 * onCreate chooses the normal style with a no-action-bar, minimum-width dialog theme. onCreateView
 * makes the window background transparent and lets a touch outside dismiss the dialog. It then
 * inflates the dialog layout and adds one item row per line of the text into the inner container.
 */
package cn.com.torreren.profile;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.com.torreren.R;

import org.apache.commons.lang3.StringUtils;

public class CouponDialogInfoFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL;
        int theme = android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on the dialog already existing here, which holds when the fragment is shown as a
        // dialog.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);

        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.dialog_coupon_desc, container, false);

        ViewGroup view = (ViewGroup) vg.findViewById(R.id.ll_coupon_desc);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            String s = bundle.getString("coupon_desc");
            // Null, empty or whitespace-only text adds no rows, so the container stays as
            // inflated.
            if (StringUtils.isNotBlank(s)) {
                String[] descs = s.split("\n");

                int len = descs.length;

                // A single line gets no number prefix. With several lines, each row's index view
                // shows its 1-based position: "a\nb" gives the rows "1." a and "2." b.
                if (len == 1) {
                    View v = layoutInflater.inflate(R.layout.dialog_coupon_desc_item, null, false);
                    TextView couponDescTextView = (TextView) v.findViewById(R.id.tv_item_coupon_desc);
                    couponDescTextView.setText(descs[0]);
                    view.addView(v);
                } else {
                    for (int i = 0; i < len; i++) {
                        View v = layoutInflater.inflate(R.layout.dialog_coupon_desc_item, null, false);
                        TextView indexTextView = (TextView) v.findViewById(R.id.tv_index);
                        indexTextView.setText((i + 1) + ".");

                        TextView couponDescTextView = (TextView) v.findViewById(R.id.tv_item_coupon_desc);
                        couponDescTextView.setText(descs[i]);

                        view.addView(v);
                    }
                }
            }
        }

        return vg;
    }
}
