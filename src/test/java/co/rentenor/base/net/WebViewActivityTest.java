/*
 * Drives WebViewActivity through Robolectric with intents that carry "uri" and "title", and in one
 * case "show_menu". The first test checks that a plain URL is loaded directly under the given
 * title and that the menu hands it to a browser. It then checks that a .zip URL is downloaded,
 * unpacked and shown from its local html/index.html. The second test destroys the activity while
 * the zip is still being fetched, then checks that the unpacking still finishes and that draining
 * the main looper afterwards does not throw.
 */
package co.rentenor.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import co.rentenor.base.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible; show_menu
     * is set here, and the menu item is clicked later in this class.
     */
    private static WebViewActivity open(String uri, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("uri", uri).putExtra("title", title).putExtra("show_menu", true);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void opensItsUriUnderItsTitleAndAPackedPageFromItsIndex() {
        String page = "http://" + StandInServer.host() + "/lpwebapp";
        WebViewActivity activity = open(page, "Loyalty");
        assertEquals("Loyalty", activity.getSupportActionBar().getTitle());
        // The WebView's shadow records the last URL passed to loadUrl, so this shows the page was
        // loaded as given.
        assertEquals(page, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        // the menu hands the page to a browser
        shadowOf(activity).clickMenuItem(R.id.mi_open_with_browser);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getDataString());

        // a zip is downloaded, unpacked beside itself and its index.html shown
        final WebView packed = open("http://" + StandInServer.host() + "/metro/files/html/guide.zip", "Guide")
                .findViewById(R.id.webview);
        // The zip is handled in the background, so the test polls until the WebView has been given
        // some URL.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(packed).getLastLoadedUrl() != null;
            }
        });
        String index = shadowOf(packed).getLastLoadedUrl();
        assertTrue(index, index.startsWith("file://") && index.endsWith("/html/index.html"));
        assertTrue(index, new java.io.File(index.substring(7)).isFile());
    }

    @Test
    public void leavingBeforeAPackedPageIsUnpackedDoesNotCrash() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("uri", "http://" + StandInServer.host() + "/metro/files/html/guide.zip").putExtra("title", "Guide");
        // shown without visible(), the one step that runs the main looper: the page's "show it" message waits there
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent)
                .create().start().postCreate(null).resume();
        // The zip unpacks into "html" under the external files directory; this directory appearing
        // is taken as the sign that the work has begun.
        File html = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "html");
        // One 20-second deadline covers both waits below.
        long end = System.currentTimeMillis() + 20000;
        while (!html.isDirectory() && System.currentTimeMillis() < end) {
            Thread.sleep(5); // the download has begun
        }
        // Tears the activity down while the download thread may still be running.
        controller.pause().stop().destroy();
        // Waits until no thread named t_download_and_unzip_file is alive, meaning the unpacking
        // has ended.
        while (downloading() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(new File(html, "index.html").isFile());
        // Runs the message left queued for the destroyed activity; the test passes if this does
        // not throw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every live thread for the download worker's name.
     */
    private static boolean downloading() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("t_download_and_unzip_file")) {
                return true;
            }
        }
        return false;
    }
}
