// A small stand-in for the org.zero.zxing scanner library, which Maven Central does not serve, with the members this app calls.
package org.zero.zxing.zxing.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.google.zxing.BarcodeFormat;

import org.zero.zxing.zxing.DecodeActivity;
import org.zero.zxing.zxing.ImageDecoder;

/**
 * Scan page base, as a fragment. Instead of camera frames it decodes an image handed to it: the
 * file path or URI in the {@link DecodeActivity#EXTRA_IMAGE} argument once the page is up, or any
 * bitmap given to {@link #decode(Bitmap)}. A found code goes to {@link #dealParseBarcodeSuc}.
 */
public abstract class DecodeFragment extends Fragment {
    private ViewfinderView viewfinderView;
    private boolean imageTaken;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewfinderView = new ViewfinderView(inflater.getContext());
        return viewfinderView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewfinderView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        final String image = getArguments() != null ? getArguments().getString(DecodeActivity.EXTRA_IMAGE) : null;
        if (image != null && !imageTaken) {
            imageTaken = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        decode(ImageDecoder.load(getContext(), image));
                    }
                }
            });
        }
    }

    /**
     * Decodes the bitmap; true when a code was found and passed to dealParseBarcodeSuc, false
     * (and a "not found" line on the page) otherwise.
     */
    public boolean decode(Bitmap bitmap) {
        Result result = ImageDecoder.decode(bitmap);
        if (result == null) {
            if (viewfinderView != null) {
                viewfinderView.setNotFound(true);
            }
            return false;
        }
        if (viewfinderView != null) {
            viewfinderView.setNotFound(false);
        }
        dealParseBarcodeSuc(result.getBarcodeFormat(), result.getText());
        return true;
    }

    /**
     * Called on the main thread with each code found.
     */
    protected abstract void dealParseBarcodeSuc(BarcodeFormat type, String data);
}
