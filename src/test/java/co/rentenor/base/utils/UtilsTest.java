/*
 * Checks the base helpers in four separate tests. Utils.shareTo sends a picture out through a
 * chooser, with the stream given as a content URI under the app's ".updateFileProvider" authority.
 * FileUtils writes text and reads it back with its line breaks kept. LogUtils with file output
 * turned on but no log file does not throw. HardwareUtils.getMAC returns Robolectric's placeholder
 * address, and getDeviceId is checked to differ from it.
 */
package co.rentenor.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The base helpers for files, sharing, logs and the device id. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aSharedImageLeavesTheAppThroughItsFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(activity.getFilesDir(), "share.jpg");
        // The content is only text; only the path matters to shareTo.
        FileUtils.saveTextToFile(picture.getPath(), "jpeg");
        Utils.shareTo(activity, "Share", "A coupon", picture.getPath());
        // shareTo starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName() + ".updateFileProvider", stream.getAuthority());
    }

    @Test
    public void aTextFileIsReadWithItsLineBreaks() {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt").getPath();
        FileUtils.saveTextToFile(path, "first\nsecond");
        assertEquals("first\nsecond", FileUtils.readFile(path));
    }

    @Test
    public void fileOutputWithoutALogFileStaysOff() {
        LogUtils log = new LogUtils();
        log.setOutFileEnable(true);
        // Passes as long as logging with file output on and no file set does not throw.
        log.i("UtilsTest", "logged");
    }

    @Test
    public void thePlaceholderWifiAddressIsNoDeviceId() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's wifi reports a placeholder address, which getMAC returns with no
        // separators; the device id is expected not to fall back to it.
        assertEquals("020000000000", HardwareUtils.getMAC(app));
        assertNotEquals("020000000000", HardwareUtils.getDeviceId(app));
    }
}
