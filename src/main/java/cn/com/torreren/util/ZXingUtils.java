/*
 * Builds an intent that starts the bundled ZXing CaptureActivity in scan mode; the caller decides
 * how to launch it.
 */
package cn.com.torreren.util;

import android.content.Context;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;

/**
 * 二维码接口方法
 *
 */
public class ZXingUtils {

    /**
     * 获取扫条形码二维码intent信息
     *
     * @param context
     * @return
     */
    public static Intent getScanIntent(Context context) {
        Intent intentScan = new Intent(context, CaptureActivity.class);
        intentScan.setAction("com.google.zxing.client.android.SCAN");
        intentScan.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing CaptureActivity in the task and closes any
        // activities above it.
        intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // ONE_D_MODE limits decoding to one-dimensional barcode formats.
        intentScan.putExtra("SCAN_MODE", "ONE_D_MODE");
        return intentScan;
    }


}
