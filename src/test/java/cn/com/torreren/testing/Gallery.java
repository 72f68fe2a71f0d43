/*
 * Plays the user's part in the photo dialog. It chooses the dialog's second item, answers the pick
 * request with a red 40x40 JPEG, then writes the cropped square itself where the crop request
 * asked. The dialog must be the latest one shown, and the host must have started nothing else
 * since, because each step takes the next started intent.
 */
package cn.com.torreren.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user's side of BaseMetroFragment.MetroAvatar: in its photo dialog the gallery is chosen,
 * a picture picked, and the crop screen writes its square where the app asked.
 */
public final class Gallery {
    private Gallery() {
    }

    public static void pickAndCrop(Activity host) throws Exception {
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 is the dialog's second item; the child view, position and id are passed as a
        // real tap would.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        ShadowActivity shadow = shadowOf(host);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The picture lives in the cache folder, and its file Uri is returned as the pick result's
        // data.
        File picture = new File(host.getCacheDir(), "picked.jpg");
        write(bitmap, picture);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the FileProvider's root "external_files" (res/xml/update_file_paths.xml)
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop screen runs, so the test writes its output itself: a Uri path
        // /external_files/a.jpg becomes a.jpg under getExternalFilesDir.
        write(bitmap, new File(host.getExternalFilesDir(null), output.getPath().replace("/external_files/", "")));
        // The result intent is empty because the cropped picture is already in the requested file.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /**
     * Saves the bitmap as JPEG at quality 90 and closes the stream, so the file is complete before
     * anyone reads it.
     */
    private static void write(Bitmap bitmap, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
