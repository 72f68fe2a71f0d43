package cn.com.torreren.branchstore;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.cache.OnResultGotListener;
import co.rentenor.sdk.core.model.Weather;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetroWeatherManagerTest {

    /** One load of the city's weather: "server|cache: temperature status icon" or "error: text". */
    private static String weather(Application app, String city) {
        final String[] got = new String[1];
        new MetroWeatherManager(app, city).getEntity(new OnResultGotListener<Weather>() {
            @Override
            public void onResultGot(boolean fromCache, Weather weather) {
                got[0] = (fromCache ? "cache: " : "server: ") + weather.getCurrentTemperature() + " " + weather.getLowTemperature() + "~"
                        + weather.getHeighTemperature() + " " + weather.getStatus() + " " + weather.getIconUrl().replaceAll(".*/", "");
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
    public void aCitysWeatherComesFromTheServerThenFromTheThreeHourCache() {
        Application app = RuntimeEnvironment.getApplication();
        HttpHelper.setHost(StandInServer.host());
        assertEquals("server: 18.5 14.0~22.0 多云 weather-cloudy.png", weather(app, "上海市"));
        assertEquals("cache: 18.5 14.0~22.0 多云 weather-cloudy.png", weather(app, "上海市"));
        assertEquals("error: no weather for 拉萨市", weather(app, "拉萨市"));
    }
}
