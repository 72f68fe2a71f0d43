/*
 * Shows a long-duration toast using the application context, so no activity is needed to display
 * it.
 */
package cn.com.torreren.util;

import android.widget.Toast;

import cn.com.torreren.beacon.MyApplication;

/**
 * 错误提示
 */
public class ToastUtil {

    public static final void showWaringToast(String msg) {
        Toast warningToast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_LONG);
        warningToast.show();
    }

}
