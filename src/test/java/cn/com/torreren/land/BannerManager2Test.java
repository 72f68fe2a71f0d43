package cn.com.torreren.land;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.com.torreren.model.Ads;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.cache.OnResultGotListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerManager2Test {

    /** One load: "server|cache: the images' file names" or "error: code". */
    private static String banners(Application app) {
        final String[] got = new String[1];
        new BannerManager2("banner2", app).onResultGot(new OnResultGotListener<List<Ads>>() {
            @Override
            public void onResultGot(boolean fromCache, List<Ads> ads) {
                List<String> images = new ArrayList<>();
                for (Ads a : ads) {
                    images.add(a.getAdsID() + " " + a.getImageUrl().replaceAll(".*/", ""));
                }
                got[0] = (fromCache ? "cache: " : "server: ") + images;
            }

            @Override
            public void onErrorOccur(DirectHttpConnection.ErrorDesc desc) {
                got[0] = "error: " + desc.getError();
            }

            @Override
            public void onNoDataGot() {
                got[0] = "no data";
            }
        });
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        return got[0];
    }

    @Test
    public void theBannersComeFromTheServerIntoTheAdsTableThenFromThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpHelper.setHost(StandInServer.host());
        String images = "[B1 banner-gift.png, B1 banner-weekend.png, B1 banner-day.png]";
        assertEquals("server: " + images, banners(app));
        assertEquals(3, MetroDatabaseHelper.getInstance(app).getDao(Ads.class).countOf());
        assertEquals("cache: " + images, banners(app));
    }
}
