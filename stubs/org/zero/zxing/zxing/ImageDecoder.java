// A small stand-in for the org.zero.zxing scanner library, which Maven Central does not serve, with the members this app calls.
package org.zero.zxing.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a barcode from a still image with the zxing core reader, in place of a camera frame.
 */
public final class ImageDecoder {

    private ImageDecoder() {
    }

    /**
     * Loads an image from a file path or a file:/content: URI; null when it cannot be read.
     */
    public static Bitmap load(Context context, String image) {
        Uri uri = Uri.parse(image);
        String scheme = uri.getScheme();
        try {
            InputStream in;
            if (scheme == null || "file".equals(scheme)) {
                in = new FileInputStream(scheme == null ? image : uri.getPath());
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The barcode in the image, or null when none is found.
     */
    public static Result decode(Bitmap bitmap) {
        return decode(bitmap, null);
    }

    /**
     * The barcode in the image, looking only for the given formats (all when null), or null when
     * none is found.
     */
    public static Result decode(Bitmap bitmap, Collection<BarcodeFormat> formats) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (formats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // Some one-dimensional codes are only found with the global binarizer.
            try {
                return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (NotFoundException e2) {
                return null;
            }
        } finally {
            reader.reset();
        }
    }
}
