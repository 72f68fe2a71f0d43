package co.rentenor.base.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stand-in server's images are 240 x 120 PNGs. */
@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anImageIsFetchedOnceThenHandedOnFromMemoryAndFromDisk() {
        String url = "http://" + StandInServer.host() + "/metro/files/img/loader-a.png";
        String dir = app.getCacheDir() + "/images/";
        AsyncImageLoader loader = new AsyncImageLoader(app, -1, 2);   // as the app's Share.getNormalCache

        ImageView first = new ImageView(app);
        // 240 is the width of the server's PNG, so this first load is full size.
        Bitmap fetched = bitmap(loaded(loader, first, url, dir));
        assertEquals(240, fetched.getWidth());
        assertSame(fetched, ((BitmapDrawable) first.getDrawable()).getBitmap());
        // The saved file is named after the URL's last segment, loader-a.png.
        assertTrue(new File(dir, "loader-a.png").isFile());

        // another view of the same image: the bitmap kept in memory
        ImageView second = new ImageView(app);
        // assertSame checks identity, not equality: a fresh decode would give a different Bitmap.
        assertSame(fetched, bitmap(loaded(loader, second, url, dir)));
        assertSame(fetched, ((BitmapDrawable) second.getDrawable()).getBitmap());

        // a list row: from the saved file, at half size
        final Loaded row = new Loaded();
        ImageView rowView = new ImageView(app);
        // This call is given the saved file's path as well as the URL.
        loader.loadDrawable(rowView, "a", dir + "loader-a.png", url, row, 0, 10);
        Bitmap fromDisk = bitmap(row.await());
        // 120 is half the 240 of the full image.
        assertEquals(120, fromDisk.getWidth());
        assertSame(fromDisk, ((BitmapDrawable) rowView.getDrawable()).getBitmap());

        // an image the server does not have: null handed on
        assertNull(loaded(loader, new ImageView(app), "http://" + StandInServer.host() + "/metro/files/img/none.gif", dir));
    }

    private static Drawable loaded(AsyncImageLoader loader, ImageView view, String url, String dir) {
        Loaded loaded = new Loaded();
        loader.normalLoadDrawable(view, url, dir, loaded, false);
        return loaded.await();
    }

    private static Bitmap bitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Collects one callback; both fields are volatile because the callback may come from another
     * thread than the test's.
     */
    private static class Loaded implements AsyncImageLoader.ImageCallback {
        /**
         * Kept apart from drawable, so a null drawable still ends the wait.
         */
        volatile boolean done;
        volatile Drawable drawable;

        @Override
        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
            drawable = imageDrawable;
            done = true;
        }

        /**
         * Blocks until imageLoaded runs, idling the main looper each round so callbacks posted
         * there can run, and fails after Wait's 20 seconds.
         */
        Drawable await() {
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            return drawable;
        }
    }
}
