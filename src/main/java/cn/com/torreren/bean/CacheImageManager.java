/*
 * Keeps a persisted set of image URLs as a JSON object under the global setting key cache_images,
 * with each URL mapped to itself. One shared instance is built from the application context on
 * first use. Gson reads that setting in getImageCache and appends to it in cache.
 */
package cn.com.torreren.bean;

import android.content.Context;

import cn.com.torreren.util.StringUtils;

import co.rentenor.base.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CacheImageManager implements Serializable {
    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile CacheImageManager Instance = null;
    private Context context;
    private Gson gson;

    private CacheImageManager(Context context) {
        // Only the application context is kept, so the singleton holds no reference to the
        // caller's own context.
        this.context = context.getApplicationContext();
        gson = new Gson();
    }

    /**
     * Only the first call's context is used; once the instance exists, later arguments are
     * ignored.
     */
    public static CacheImageManager getInstance(Context context) {
        if (Instance == null) {
            synchronized (CacheImageManager.class) {
                if (Instance == null)
                    Instance = new CacheImageManager(context);
            }
        }
        return Instance;
    }

    public Map<String, String> getImageCache() {
        String cache = Utils.getGlobalSetting(context, "cache_images");
        // Returns null, not an empty map, when nothing is stored.
        if (StringUtils.isEmpty(cache)) {
            return null;
        }
        Map<String, String> cacheMap;
        try {
            cacheMap = gson.fromJson(cache, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            // Stored cache is corrupt; reset it
            Utils.saveGlobalSetting(context, "cache_images", "");
            return null;
        }

        return cacheMap;
    }

    public void remove(String key) {

    }

    public void cache(String url) {
        try {
            String cache = Utils.getGlobalSetting(context, "cache_images");
            Map<String, String> cacheMap;
            if (!(StringUtils.isEmpty(cache))) {
                cacheMap = gson.fromJson(cache, new TypeToken<Map<String, String>>() {
                }.getType());
                // A URL that is already present leaves the stored setting unwritten.
                if (!cacheMap.containsKey(url)) {
                    cacheMap.put(url, url);
                    String content = gson.toJson(cacheMap);
                    Utils.saveGlobalSetting(context, "cache_images", content);
                }
            } else {
                // With nothing stored, cache("a.png") writes {"a.png":"a.png"}.
                cacheMap = new HashMap<String, String>();
                cacheMap.put(url, url);
                String content = gson.toJson(cacheMap);
                Utils.saveGlobalSetting(context, "cache_images", content);
            }
        } catch (Exception e) {
            // A parse failure is printed and swallowed before any save, so the stored setting
            // keeps its old content.
            e.printStackTrace();
        }
    }
}
