package co.rentenor.base.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.torreren.R;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import co.rentenor.base.model.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A cycling banner of three pictures from the stand-in server, with its dots and slide timer. */
@RunWith(RobolectricTestRunner.class)
public class AdsViewPagerTest {

    @Test
    public void theBannerLoadsItsPicturesSlidesAndWrapsAround() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        final AdsViewPager pager = new AdsViewPager(activity);
        final LinearLayout dots = new LinearLayout(activity);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        root.addView(dots);
        activity.setContentView(root);

        List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
        for (int i = 1; i <= 4; i++) {
            Map<String, Object> banner = new HashMap<String, Object>();
            banner.put(AdsViewPager.IMAGE_KEY, "http://" + StandInServer.host() + "/metro/files/img/banner-" + i + ".png");
            banners.add(banner);
        }
        // The banner URLs are read under AdsViewPager.IMAGE_KEY, and pictures are cached under the
        // given directory.
        pager.init(activity, R.drawable.banner_default, banners, true, 3, new AsyncImageLoader(activity, 2),
                activity.getCacheDir() + "/ads/");
        pager.addDots(activity, dots, R.drawable.circle_grey_blue, R.drawable.circle_grey, 4, 0, 4, 0);
        // at most three banners, with a copy of the last before and of the first after them
        assertEquals(5, pager.getAdapter().getCount());
        // Page 0 is the copy of the last banner, so the first real one is page 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the server's pictures are 240 x 120, the default banner is 360 x 150
                for (int i = 0; i < pager.getChildCount(); i++) {
                    Drawable background = pager.getChildAt(i).getBackground();
                    // A width of 240 tells a server picture apart from the 360-wide default.
                    if (!(background instanceof BitmapDrawable) || ((BitmapDrawable) background).getBitmap().getWidth() != 240) {
                        return false;
                    }
                }
                // Without this check, the loop above would pass when there are no children yet.
                return pager.getChildCount() > 0;
            }
        });

        // Starts sliding and waits until the pager has moved from page 1 to page 2.
        pager.startTimer(0, 100);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == 2;
            }
        });
        // Stopping the timer before the assertions keeps the page, and so the dots, from moving
        // on.
        pager.destroyTimer();
        // The dot index is the page minus one, so page 2 lights dot 1 and dot 0 goes grey.
        assertEquals(R.drawable.circle_grey_blue, resourceOf(dots.getChildAt(1)));
        assertEquals(R.drawable.circle_grey, resourceOf(dots.getChildAt(0)));

        // the copy after the last banner stands for the first one
        pager.setCurrentItem(4, false);
        // Page 4, the copy of the first banner, is replaced by page 1 and dot 0 is lit again.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.circle_grey_blue, resourceOf(dots.getChildAt(0)));
    }

    /**
     * Robolectric's drawable shadow records the resource a drawable was created from, which is how
     * each dot's state is read.
     */
    private static int resourceOf(View dot) {
        return shadowOf(dot.getBackground()).getCreatedFromResId();
    }
}
