package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.cache.OnResultGotListener;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreManagerTest {

    private static String score(Application app, String cardNumber) {
        final String[] got = new String[1];
        new ScoreManager().getScore(app, cardNumber, new OnResultGotListener<ScoreManager.CardInfo>() {
            @Override
            public void onResultGot(boolean fromCache, ScoreManager.CardInfo cardInfo) {
                got[0] = cardInfo == null ? "none" : cardInfo.getScore();
            }

            @Override
            public void onErrorOccur(DirectHttpConnection.ErrorDesc desc) {
                got[0] = "error: " + desc.getDesc();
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
    public void theAvailablePointsOfACardFromTheLoyaltyApi() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.start();
        assertEquals("1280", score(app, "8600010100012345010000"));
        assertEquals("none", score(app, "8600010100012345"));
        assertEquals("none", score(app, "8600099900099999010000"));
    }
}
