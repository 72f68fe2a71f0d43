package cn.com.torreren.util;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import cn.com.torreren.beacon.MyApplication;

import java.io.File;

/**
 * Image helpers for the avatar and feedback photos.
 */
public class MetroImageUtils {

    /**
     * Intent for the system crop screen: crops the image at uri to a square of outputX by outputY
     * pixels and writes it as JPEG to outputPath (the caller reads the file afterwards).
     */
    public static Intent createClipImageIntent(Uri uri, String outputPath, int outputX, int outputY) {
        File outputFile = new File(outputPath);
        if (outputFile.getParentFile() != null && !outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        Uri outputUri = Uri.fromFile(outputFile);
        Context context = MyApplication.getInstance();
        if (Build.VERSION.SDK_INT >= 24 && context != null) {
            outputUri = FileProvider.getUriForFile(context, context.getPackageName() + ".updateFileProvider", outputFile);
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // The crop app may read the source and write the output only through granted URIs; the
        // output URI is granted through the clip data.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
