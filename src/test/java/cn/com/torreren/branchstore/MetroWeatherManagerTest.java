/*
 * Loads a city's weather through MetroWeatherManager from StandInServer and turns each answer into
 * a comparable string.
 */
package cn.com.torreren.branchstore;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.testing.Answer;
import cn.com.torreren.testing.StandInServer;

import co.rentenor.sdk.core.model.Weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetroWeatherManagerTest {

    /** One load of the city's weather: "server|cache: temperature status icon" or "error: text". */
    private static String weather(Application app, String city) {
        Answer<Weather> answer = new Answer<Weather>() {
            @Override
            protected String describe(boolean fromCache, Weather weather) {
                // replaceAll strips everything up to the last slash. For example, an icon URL
                // ending in "/weather-cloudy.png" becomes "weather-cloudy.png".
                return (fromCache ? "cache: " : "server: ") + weather.getCurrentTemperature() + " " + weather.getLowTemperature() + "~"
                        + weather.getHeighTemperature() + " " + weather.getStatus() + " " + weather.getIconUrl().replaceAll(".*/", "");
            }
        };
        new MetroWeatherManager(app, city).getEntity(answer);
        return answer.await();
    }

    @Test
    public void aCitysWeatherComesFromTheServerThenFromTheThreeHourCache() {
        Application app = RuntimeEnvironment.getApplication();
        HttpHelper.setHost(StandInServer.host());
        // The second load of the same city must be answered from the cache, which shows that the
        // first load stored it. A city the server has no weather for ends in an error.
        assertEquals("server: 18.5 14.0~22.0 多云 weather-cloudy.png", weather(app, "上海市"));
        assertEquals("cache: 18.5 14.0~22.0 多云 weather-cloudy.png", weather(app, "上海市"));
        assertEquals("error: no weather for 拉萨市", weather(app, "拉萨市"));
    }
}
