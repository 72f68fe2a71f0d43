/*
 * SmartBuilder variant that treats a cache as fresh for validTime milliseconds after the timestamp
 * stored on its first element or on the value itself. A fresh cache ends the load; a stale or
 * unstamped one leads to a server request whose every answer is saved and delivered.
 */
package co.rentenor.sdk.core.cache;

import android.content.Context;
import android.util.Log;

import co.rentenor.base.Time;
import co.rentenor.base.utils.TimeUtils;
import co.rentenor.sdk.core.model.CacheFixedValid;

import java.util.Collection;

public abstract class FixedCacheBuilder<T> extends SmartBuilder<T> {
    private final String TAG = "SmartBuilder$FixedCache";
    private int validTime;
    public FixedCacheBuilder(String name, Context context,int validTime) {
        super(name, context);
        this.validTime = validTime;
    }

    private CacheFixedValid getCacheFixedValid(T cache) {
        CacheFixedValid fixedValid;
        if (cache instanceof Collection) {//测试有没有缓存过期的List中第一个的数据就可以？
            Collection<T> set = (Collection<T>) cache;
            if (set.size() > 0) {
                T t = set.iterator().next();
                if (t instanceof CacheFixedValid) {
                    fixedValid = (CacheFixedValid) t;
                }else {
                    fixedValid = null;
                }
            }else {
                fixedValid = null;
            }
        } else if (cache instanceof CacheFixedValid) {
            fixedValid = (CacheFixedValid) cache;
        }else {
            fixedValid = null;
        }
        return fixedValid;
    }

    @Override
    protected boolean needServerData(T cache) {
        CacheFixedValid v = getCacheFixedValid(cache);
        if (v != null){
            long ct = System.currentTimeMillis();
            long lt = v.getTimestamp();
            Log.d(TAG,
                    "当前时间："+TimeUtils.formatDateTime(new Time(ct))+"，缓存时间："+
                            TimeUtils.formatDateTime(new Time(lt)));
            // Example: validTime 600000 and a timestamp 240000 ms old give 240000 < 600000, so no
            // request is made; a difference equal to validTime counts as expired.
            if (ct - lt < validTime){
                Log.d(TAG, "缓存尚未过期");
                return false;
            }else{
                Log.w(TAG, "缓存已经过期");
                return true;
            }
        }else{
            // A cache without a CacheFixedValid marker triggers a server request.
            return true;
        }
    }

    /**
     * Every server answer replaces the cache, unlike the MD5 check in ComparisonBuilder.
     */
    @Override
    protected boolean isServerDataValid(T cache, T server) {
        return true;
    }
}
