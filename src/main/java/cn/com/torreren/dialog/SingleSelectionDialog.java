/*
 * Shows a list of selectable beans in a focusable popup centered over an anchor view's window,
 * with one row marked at the start. Tapping a row closes the popup and passes the chosen bean to
 * the caller's callback. Touching outside also closes the popup, but then the callback is not
 * called.
 */
package cn.com.torreren.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.torreren.R;
import cn.com.torreren.bean.ISelctionBean;
import cn.com.torreren.land.SelctionBeanAdapter;

import java.util.List;

public class SingleSelectionDialog {

    public static void showSingleSelectionDialog(List<? extends ISelctionBean> selctionBeanList, final Context context, int defaultSel,
                                                 View parntLoaction, final StoreSelectionDialog.StoreSelectCallBack callBack) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_single_item,
                null);
        final ListView lv_beans = (ListView) view.findViewById(R.id.lv_beans);
        // Width is the anchor's current width minus 64 pixels, so the anchor must already be laid
        // out for a sensible width.
        final PopupWindow popwindow = new PopupWindow(view, parntLoaction.getWidth()-64, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popwindow.setTouchable(true);
        // A background drawable lets the outside-touch dismissal and Back handling work on
        // PopupWindow across platform versions.
        popwindow.setBackgroundDrawable(new BitmapDrawable());
        popwindow.setFocusable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.update();

        final SelctionBeanAdapter typeListAdapter = new SelctionBeanAdapter(context,
                selctionBeanList, new StoreSelectionDialog.StoreSelectCallBack() {
            @Override
            public void select(ISelctionBean selectionBean) {
                // The popup closes before the caller's callback runs, so the callback sees it
                // already dismissed.
                popwindow.dismiss();
                callBack.select(selectionBean);
            }
        });
        lv_beans.setAdapter(typeListAdapter);
        // defaultSel is the index of the row shown as selected when the popup opens.
        typeListAdapter.setSelect(defaultSel);
        // Gravity.CENTER with zero offsets centers the popup in the anchor's window rather than
        // next to the anchor.
        popwindow.showAtLocation(parntLoaction, Gravity.CENTER, 0, 0);
    }

}
