/*
 * Loads banners through BannerManager2 twice with the server host set. The first load must come
 * from the server and leave three rows in the Ads table. The second must come from that table with
 * the same entries in the same order.
 */
package cn.com.torreren.land;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.com.torreren.model.Ads;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.testing.Answer;
import cn.com.torreren.testing.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerManager2Test {

    /** One load: "server|cache: each entry's id and image file name", or the error. */
    private static String banners(Application app) {
        // describe turns each result into one comparable string marked server or cache, and await
        // blocks until the callback has produced it.
        Answer<List<Ads>> answer = new Answer<List<Ads>>() {
            @Override
            protected String describe(boolean fromCache, List<Ads> ads) {
                List<String> images = new ArrayList<>();
                for (Ads a : ads) {
                    // The greedy pattern drops everything up to the last slash, so
                    // a/b/banner-day.png becomes banner-day.png.
                    images.add(a.getAdsID() + " " + a.getImageUrl().replaceAll(".*/", ""));
                }
                return (fromCache ? "cache: " : "server: ") + images;
            }
        };
        new BannerManager2("banner2", app).onResultGot(answer);
        return answer.await();
    }

    @Test
    public void theBannersComeFromTheServerIntoTheAdsTableThenFromThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpHelper.setHost(StandInServer.host());
        String images = "[B1 banner-gift.png, B1 banner-weekend.png, B1 banner-day.png]";
        assertEquals("server: " + images, banners(app));
        // After the server load, the Ads table holds one row per banner, three here.
        assertEquals(3, MetroDatabaseHelper.getInstance(app).getDao(Ads.class).countOf());
        assertEquals("cache: " + images, banners(app));
    }
}
