// A small stand-in for the ZXing Barcode Scanner app's CaptureActivity, which Maven Central does not serve, with the members this app calls.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.EnumSet;

import org.zero.zxing.zxing.ImageDecoder;

/**
 * Scan screen answering a SCAN intent. Instead of camera frames it decodes an image handed to it:
 * the file path or URI in the {@link #EXTRA_IMAGE} extra once the screen is up, or any bitmap
 * given to {@link #decode(Bitmap)}. A found code is returned with RESULT_OK in the SCAN_RESULT,
 * SCAN_RESULT_FORMAT (and SCAN_RESULT_BYTES) extras; leaving without one returns RESULT_CANCELED.
 * SCAN_MODE "ONE_D_MODE" limits it to one-dimensional codes; TIPS is shown as the prompt.
 */
public class CaptureActivity extends Activity {
    /** String extra: file path or file:/content: URI of the image to scan. */
    public static final String EXTRA_IMAGE = "com.google.zxing.client.android.IMAGE";

    private static final EnumSet<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
            BarcodeFormat.ITF, BarcodeFormat.CODABAR);

    private TextView statusView;
    private boolean imageTaken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        statusView = new TextView(this);
        statusView.setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
        statusView.setTextColor(Color.WHITE);
        statusView.setTextSize(16);
        statusView.setGravity(Gravity.CENTER);
        int padding = (int) (24 * density);
        statusView.setPadding(padding, padding, padding, padding);
        String tips = getIntent().getStringExtra("TIPS");
        statusView.setText(tips != null ? tips : "Point at a barcode to scan it.");
        setContentView(statusView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String image = getIntent().getStringExtra(EXTRA_IMAGE);
        if (image != null && !imageTaken) {
            imageTaken = true;
            // Like a camera frame, the image arrives after the screen is showing.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        decode(ImageDecoder.load(CaptureActivity.this, image));
                    }
                }
            });
        }
    }

    /**
     * Decodes the bitmap; when a code is found, returns it to the caller and finishes (true);
     * otherwise says so on screen and stays (false).
     */
    public boolean decode(Bitmap bitmap) {
        boolean oneD = "ONE_D_MODE".equals(getIntent().getStringExtra("SCAN_MODE"));
        Result result = ImageDecoder.decode(bitmap, oneD ? ONE_D_FORMATS : null);
        if (result == null) {
            statusView.setText("No barcode found. Try again.");
            return false;
        }
        Intent data = new Intent(getIntent().getAction());
        data.putExtra("SCAN_RESULT", result.getText());
        data.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
        if (result.getRawBytes() != null && result.getRawBytes().length > 0) {
            data.putExtra("SCAN_RESULT_BYTES", result.getRawBytes());
        }
        setResult(RESULT_OK, data);
        finish();
        return true;
    }
}
