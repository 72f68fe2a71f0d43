/*
 * Abstract base for modules that CacheManager can load; getEntityOnlyCache answers from cache
 * alone, and subclasses supply getEntity for server fetches and the Cachable methods.
 */
package co.rentenor.sdk.core.cache;

import android.content.Context;

import co.rentenor.base.net.Errorable;

public abstract class BaseModuleManager<T> implements CacheManager.Cachable<T>, Errorable {
    protected Context context;
    public BaseModuleManager(Context context) {
        this.context = context;
    }

    /**
     * 从服务器获得实体类数据
     *
     * @param onResultGotListener
     */
    public abstract void getEntity(OnResultGotListener<T> onResultGotListener);

    /**
     * 获取缓存内数据，若缓存不存在，则返回为空
     */
    public void getEntityOnlyCache(OnResultGotListener<T> onResultGotListener) {
        CacheManager<T> cacheManager = new CacheManager<>();
        cacheManager.setOnResultGotListener(onResultGotListener);
        // Cache-only mode never contacts the server; an empty cache yields onNoDataGot.
        cacheManager.setOnlyCache(true);
        cacheManager.registerModule(this);
    }

}
