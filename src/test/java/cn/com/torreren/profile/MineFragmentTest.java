package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import cn.com.torreren.R;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.MineTab;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void aCroppedGalleryPictureBecomesTheMembersAvatar() throws Exception {
        Members.signIn(RuntimeEnvironment.getApplication(), Members.MEMBER);
        MineFragment mine = MineTab.open();
        HomeActivity home = (HomeActivity) mine.getActivity();
        mine.getView().findViewById(R.id.riv_avatar).performClick();

        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        ShadowActivity shadow = shadowOf(home);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(home.getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // the crop screen writes its square where the app asked (update_file_paths: "external_files")
        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream out = new FileOutputStream(new File(home.getExternalFilesDir(null), output.getPath().replace("/external_files/", "")));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        final UserManager users = UserManager.getInstance(home);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return users.getActivatedUser().getAvatarUrl() != null;
            }
        });
        String url = users.getActivatedUser().getAvatarUrl();
        assertTrue(url, url.contains("/metro/files/avatar/" + Members.MEMBER));
        assertTrue(StandInServer.state().contains(url));
    }
}
