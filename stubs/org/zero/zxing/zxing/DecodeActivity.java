// A small stand-in for the org.zero.zxing scanner library, which Maven Central does not serve, with the members this app calls.
package org.zero.zxing.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.Result;
import com.google.zxing.BarcodeFormat;

import org.zero.zxing.zxing.view.ViewfinderView;

/**
 * Scan screen base. Instead of camera frames it decodes an image handed to it: the file path or
 * URI in the {@link #EXTRA_IMAGE} extra once the screen is up, or any bitmap given to
 * {@link #decode(Bitmap)}. A found code goes to {@link #dealParseBarcodeSuc}.
 */
public abstract class DecodeActivity extends AppCompatActivity {
    /** String extra: file path or file:/content: URI of the image to scan. */
    public static final String EXTRA_IMAGE = "org.zero.zxing.IMAGE";

    private ViewfinderView viewfinderView;
    private boolean imageTaken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewfinderView = new ViewfinderView(this);
        setContentView(viewfinderView);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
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
                        decode(ImageDecoder.load(DecodeActivity.this, image));
                    }
                }
            });
        }
    }

    /**
     * Decodes the bitmap; true when a code was found and passed to dealParseBarcodeSuc, false
     * (and a "not found" line on screen) otherwise.
     */
    public boolean decode(Bitmap bitmap) {
        Result result = ImageDecoder.decode(bitmap);
        if (result == null) {
            viewfinderView.setNotFound(true);
            return false;
        }
        viewfinderView.setNotFound(false);
        dealParseBarcodeSuc(result.getBarcodeFormat(), result.getText());
        return true;
    }

    /**
     * Called on the main thread with each code found.
     */
    protected abstract void dealParseBarcodeSuc(BarcodeFormat barcodeFormat, String msg);
}
