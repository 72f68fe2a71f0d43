/*
 * Fetches the weather for one city, keeps one row per city in a local ORMLite table, and registers
 * itself with a CacheManager. getEntity sets up that CacheManager with a three-hour validity.
 * getModuleFromServer posts the city, parses the JSON reply into the shared weather field and
 * reports it to the listener. saveToDatabase writes that same field into the table, so it needs a
 * successful server parse to have filled it first. getModuleFromCache reads the stored row back by
 * city.
 */
package cn.com.torreren.branchstore;

import android.content.Context;

import cn.com.torreren.main.MetroBaseModuleManager;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroDirectHttpConnection;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.cache.CacheManager;
import co.rentenor.sdk.core.cache.OnResultGotListener;
import co.rentenor.sdk.core.model.Weather;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：MetroWeatherManager
 * 关键字：Weather管理
 * 详细说明：用于Weather管理
 */
public class MetroWeatherManager extends MetroBaseModuleManager<Weather> {
    /**
     * Last weather parsed from the server and the object saveToDatabase writes; it is null until
     * onPostResult has parsed a reply.
     */
    private Weather weather;

    /**
     * Stays null if getDao throws in the constructor; every database method checks for that and
     * then does nothing.
     */
    private Dao<Weather, ?> weatherStoreDao;//用于存储到数据库
    private String city;

    /**
     * 180 minutes in milliseconds: 180 * 60 * 1000 = 10,800,000 ms, or three hours, passed to
     * CacheManager.setValidTime.
     */
    private final int VALID_TIME = 180 * 60 * 1000;//有效缓存时间以毫秒为单位

    /**
     * @param context 上下文
     * @param city    城市
     */
    public MetroWeatherManager(Context context, String city) {
        super(context);
        this.city = city;

        try {
            // dbHelper comes from MetroBaseModuleManager; a failure here is only logged, which
            // leaves weatherStoreDao null.
            weatherStoreDao = dbHelper.getDao(Weather.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getModuleFromServer(final OnResultGotListener<Weather> onResultGotListener) {
        // A new connection for each request; the callback also uses it to build the unknown-error
        // descriptor.
        final MetroDirectHttpConnection httpConnection = new MetroDirectHttpConnection(context);
        httpConnection.setMethod("POST");
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", city);//传递城市
        httpConnection.setParams(params);

        httpConnection.getDataOnCallBack(HttpHelper.Weather.getWeather(),
                new MetroDirectHttpConnection.OnMetroHttpResultGotListener() {
                    @Override
                    public void onPostResult(String result) {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            // The payload sits under the "object" key; getJSONObject throws if it
                            // is missing, so the catch below reports an unknown error.
                            JSONObject innerObject = jObject.getJSONObject("object");

                            weather = new Weather();
                            weather.setCity(city);//城市
                            // optDouble returns NaN for a missing or non-numeric field, so a
                            // temperature can come out as NaN without failing the parse.
                            weather.setCurrentTemperature((float) innerObject.optDouble("current_temperature"));//当前温度
                            weather.setHeighTemperature((float) innerObject.optDouble("temp_h"));//最高气温
                            weather.setLowTemperature((float) innerObject.optDouble("temp_l"));//最低气温
                            weather.setStatus(innerObject.optString("status"));//天气
                            weather.setIconUrl(innerObject.optString("icon_path"));//天气图标

                            onResultGotListener.onResultGot(false, weather);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onResultGotListener.onErrorOccur(httpConnection.getUnknowError());
                        }
                    }

                    @Override
                    public void onClientErrorResult(DirectHttpConnection.ErrorDesc errorDesc) {
                        // Client-side failures take the server-error path, so the caller gets both
                        // kinds through onErrorOccur in the same way.
                        onServerErrorResult(errorDesc);
                    }

                    @Override
                    public void onServerErrorResult(DirectHttpConnection.ErrorDesc errorDesc) {
                        onResultGotListener.onErrorOccur(errorDesc);
                    }
                });
    }

    /**
     * 用于从数据库获取缓存,不应该在主线程中使用
     *
     * @return 没有唯一的缓存记录时，返回null
     */
    @Override
    public Weather getModuleFromCache() {
        try {
            List<Weather> ws;
            if (weatherStoreDao != null) {
                // Matches on the "CITY" column; more than one matching row is treated like none,
                // so duplicates give null just as an empty table does.
                ws = weatherStoreDao.queryForEq("CITY", city);
                if (ws.size() == 1) {
                    return ws.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void saveToDatabase() {
        try {
            // Looks for an existing row first so that each city keeps one record: if one is found,
            // the new object takes its id and is updated, otherwise a new row is created.
            Weather weather = getModuleFromCache();
            if (weather == null) {
                if (weatherStoreDao != null) {
                    weatherStoreDao.create(this.weather);
                }
            } else {
                if (weatherStoreDao != null) {
                    // Copying the stored id makes update overwrite that existing row.
                    this.weather.setId(weather.getId());
                    weatherStoreDao.update(this.weather);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCacheStrategy() {
        return 1;
    }

    @Override
    public void getEntity(OnResultGotListener<Weather> onResultGotListener) {
        // A new CacheManager on each call; registerModule comes last, after the listener and the
        // validity have been set.
        CacheManager<Weather> manager = new CacheManager<>();
        manager.setOnResultGotListener(onResultGotListener);
        manager.setValidTime(VALID_TIME);
        manager.registerModule(this);
    }
}
