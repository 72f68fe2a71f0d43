/*
 * Loads a module's data through one of two cache strategies on a background thread and delivers
 * each outcome to a listener on the main thread. A caller sets the listener, validTime,
 * needCacheBack and onlyCache, then calls registerModule, which copies those settings into a new
 * ModuleLoad thread and starts it. ModuleLoad reads the module's cache, picks fixed-period or
 * MD5-comparison handling from getCacheStrategy, may call the server, and asks the module to
 * saveToDatabase after accepting server data. Results go through a main-looper Handler, so one
 * load can produce a cached result followed by a server result.
 */
package co.rentenor.sdk.core.cache;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.rentenor.base.Time;
import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.base.utils.TimeUtils;
import co.rentenor.sdk.core.model.CacheComparison;
import co.rentenor.sdk.core.model.CacheFixedValid;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CacheManager<T> {
    private static final String TAG = "CacheManager";
// 缓存管理器
    private int validTime;// 缓存有效期
    /**
     * Also used by the comparison strategy: true posts cached data before the server check, false
     * holds it back and lets an unchanged server answer be posted instead.
     */
    private boolean needCacheBack = true;// 找到无效缓存时，是否返回缓存内数据
    /**
     * Contract ModuleLoad relies on: getModuleFromCache is read on the loading thread,
     * getCacheStrategy picks the handling, getModuleFromServer reports through a listener, and
     * saveToDatabase takes no data, so it can only persist what the module itself holds.
     */
    public interface Cachable<T> {
        /**
         * Values returned by getCacheStrategy; any other value makes ModuleLoad post nothing at
         * all.
         */
        int CACHE_FIXED = 1;// 固定有效时间模式
        int CACHE_COMPARISON = 2;// 缓存信息比对模式

        void getModuleFromServer(OnResultGotListener<T> onResultGotListener);

        T getModuleFromCache();

        int getCacheStrategy();

        void saveToDatabase();
    }


    /**
     * Handed to ModuleLoad as is; if it is null when registerModule runs, the load thread does no
     * work.
     */
    private OnResultGotListener<T> onResultGotListener;


    /**
     * Each call starts a separate thread with a snapshot of the current settings, so setters
     * called afterwards do not affect a load already started.
     */
    public void registerModule(Cachable<T> module) {

        ModuleLoad<T> moduleLoad = new ModuleLoad<>(new Handler(Looper.getMainLooper()),
                validTime,
                needCacheBack,
                onlyCache,
                module,
                onResultGotListener);
        moduleLoad.start();
    }

    public void setOnResultGotListener(OnResultGotListener<T> onResultGotListener) {
        this.onResultGotListener = onResultGotListener;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }
    public boolean isNeedCacheBack() {
        return needCacheBack;
    }

    public void setNeedCacheBack(boolean needCacheBack) {
        this.needCacheBack = needCacheBack;
    }

    /**
     * When true, the server is never contacted and an empty or missing cache is reported through
     * onNoDataGot.
     */
    private boolean onlyCache = false;

    public boolean isOnlyCache() {
        return onlyCache;
    }

    public void setOnlyCache(boolean onlyCache) {
        this.onlyCache = onlyCache;
    }


    /**
     * One-shot thread holding copies of the manager's settings; every listener callback goes
     * through handler, so the listener runs on the main Looper rather than here.
     */
    static class ModuleLoad<T> extends Thread {
        private boolean onlyCache = false;
        private Handler handler;
        private int validTime;
        private boolean needCacheBack;
        private Cachable<T> module;
        private OnResultGotListener<T> onResultGotListen;

        public ModuleLoad(Handler handler,
                          int validTime,
                          boolean needCacheBack,
                          boolean onlyCache,
                          Cachable<T> module,
                          OnResultGotListener<T> onResultGotListen) {
            this.handler = handler;
            this.validTime = validTime;
            this.module = module;
            this.onResultGotListen = onResultGotListen;
            this.needCacheBack = needCacheBack;
            this.onlyCache = onlyCache;
        }

        @Override
        public void run() {
            super.run();
            // Without a listener nothing could receive results, so neither cache nor server is
            // touched.
            if (onResultGotListen != null) {
                // Strategy is read once per run; a value other than the two constants leaves the
                // listener with no callback.
                switch (module.getCacheStrategy()) {
                    case Cachable.CACHE_FIXED:
                        fixedCache();
                        break;
                    case Cachable.CACHE_COMPARISON:
                        comparisonCache();
                        break;
                }
            }
        }

        /**
         * Posting moves delivery off this worker thread and off whatever thread
         * getModuleFromServer reports on.
         */
        private void postData(final boolean isFromCache, final T t) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onResultGotListen.onResultGot(isFromCache, t);
                }
            });
        }
        private void postError(final DirectHttpConnection.ErrorDesc desc){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onResultGotListen.onErrorOccur(desc);
                }
            });
        }
        private void postNoData(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onResultGotListen.onNoDataGot();
                }
            });
        }

        /**
         * 固定周期缓存
         */
        private void fixedCache() {
            Log.d(TAG, "固定周期缓存");
            T c = module.getModuleFromCache();
            // Missing means null, an empty List or an empty Set.
            if (hasNoCache(c)) {
                //没有缓存数据
                Log.d(TAG, "未找到缓存数据");
                if (onlyCache){
                    postNoData();
                }else {
                    // 直接获取server端数据，同步到本地
                    module.getModuleFromServer(new OnResultGotListener<T>() {
                        @Override
                        public void onResultGot(boolean fromCache, T module) {
                            // The callback parameter named module hides the field, hence the
                            // qualified ModuleLoad.this.module.
                            ModuleLoad.this.module.saveToDatabase();
                            Log.d(TAG, "返回server端得到的数据");
                            postData(false, module);
                        }

                        @Override
                        public void onErrorOccur(DirectHttpConnection.ErrorDesc desc) {
                            postError(desc);
                        }

                        @Override
                        public void onNoDataGot() {
                            postNoData();
                        }
                    });
                }
            } else {
                Log.d(TAG, "找到缓存数据");
                //找到缓存数据
                CacheFixedValid v = null;
                // The timestamp comes from the first List element, the first element a Set
                // iterator returns, or the value itself; any other shape leaves v null.
                if (c instanceof List) {//测试有没有缓存过期的List中第一个的数据就可以？
                    List<T> list = (List<T>) c;
                    if (list.size() > 0) {
                        T t = list.get(0);
                        if (t instanceof CacheFixedValid) {
                            v = (CacheFixedValid) t;
                        }
                    }
                } else if (c instanceof Set) {
                    Set<T> set = (Set<T>) c;
                    if (set.size() > 0) {
                        Iterator<T> it = set.iterator();
                        T t = it.next();
                        if (t instanceof CacheFixedValid) {
                            v = (CacheFixedValid) t;
                        }
                    }
                } else if (c instanceof CacheFixedValid) {
                    v = (CacheFixedValid) c;
                }
                long ct = System.currentTimeMillis();
                // A missing timestamp becomes 0, so ct - lt is the whole epoch time and exceeds
                // any int validTime, marking the cache expired. Example: validTime 60000 and a
                // timestamp 30000 ms old give 30000 > 60000 false, so the cache is posted as
                // fresh.
                long lt = v == null ? 0 : v.getTimestamp();
                Log.d(TAG, "当前时间：" + TimeUtils.formatDateTime(new Time(ct)) + "，缓存时间：" + TimeUtils.formatDateTime(new Time(lt)));
                if ((ct - lt) > validTime) {
                    // 缓存已经过期
                    Log.d(TAG, "缓存已经过期");
                    // 可以返回过期的缓存数据
                    if (needCacheBack) {
                        Log.d(TAG, "返回缓存中查到的数据。onlyCache：" + onlyCache);
                        postData(true, c);
                    } else {
                        if (onlyCache){
                            Log.d(TAG, "返回缓存中查到的数据。onlyCache：" + onlyCache);
                            postData(true, c);
                        }else {
                            Log.d(TAG, "失效的缓存无需返回");
                        }

                    }
                    // With the server allowed, an expired cache leads to a refresh, so the
                    // listener may get the stale cached result first and the server result after
                    // it.
                    if (!onlyCache){
                        // 从server端获取数据，同步到本地
                        module.getModuleFromServer(new OnResultGotListener<T>() {
                            @Override
                            public void onResultGot(boolean fromCache, T module) {
                                ModuleLoad.this.module.saveToDatabase();
                                Log.d(TAG, "返回新数据替换缓存中的过期数据");
                                postData(false, module);
                            }

                            @Override
                            public void onErrorOccur(DirectHttpConnection.ErrorDesc desc) {
                                postError(desc);
                            }

                            @Override
                            public void onNoDataGot() {
                                // On an empty server answer the module is still asked to save
                                // after onNoDataGot is posted.
                                postNoData();
                                ModuleLoad.this.module.saveToDatabase();
                            }
                        });
                    }

                } else {
                    Log.d(TAG, "返回缓存中查到的数据");
                    // 可以直接返回缓存数据
                    postData(true, c);
                }
            }
        }
        /**
         * Only List and Set are checked as collections; an empty collection of another type counts
         * as cache present.
         */
        private boolean hasNoCache(T c) {
            // 没有缓存数据
            return c == null || (c instanceof List && ((List) c).size() == 0) || (c instanceof Set && (((Set) c).size() == 0));
        }

        /**
         * 完全比对校验缓存策略
         */
        private void comparisonCache() {
            Log.d(TAG, "完全比对缓存策略");
            // 完全比对缓存策略
            T c = module.getModuleFromCache();
            // With no cache and the server allowed, nothing is posted yet; the server callback
            // below handles that case.
            if (hasNoCache(c)) {
                // 没有找到缓存数据
                Log.d(TAG, "没有找到缓存数据");
                if (onlyCache){
                    postNoData();
                }
            } else {
                Log.d(TAG, "找到缓存数据");
                //找到缓存数据
                if (needCacheBack) {
                    Log.d(TAG, "返回缓存中查到的数据。onlyCache：" + onlyCache);
                    postData(true, c);
                } else if(onlyCache){
                    Log.d(TAG, "返回缓存中查到的数据。onlyCache：" + onlyCache);
                    postData(true, c);
                } else {
                    Log.d(TAG, "失效的缓存无需返回");
                }
            }

            //从server端获取缓存标志，和现有数据进行比较，不一样则更新，一样则不更新
            if (!onlyCache){
                module.getModuleFromServer(new OnResultGotListener<T>() {
                    @Override
                    public void onResultGot(boolean fromCache, T s) {
                        CacheComparison comparison = null;
                        // The server's MD5 marker is taken from its first element or from the
                        // value itself, in the same way fixedCache finds its timestamp.
                        if (s instanceof List) {//测试有没有缓存过期的List中第一个的数据就可以？
                            List<T> list = (List<T>) s;
                            if (list.size() > 0) {
                                T t = list.get(0);
                                if (t instanceof CacheComparison) {
                                    comparison = (CacheComparison) t;
                                }
                            }
                        } else if (s instanceof Set) {
                            Set<T> set = (Set<T>) s;
                            if (set.size() > 0) {
                                Iterator<T> it = set.iterator();
                                T t = it.next();
                                if (t instanceof CacheComparison) {
                                    comparison = (CacheComparison) t;
                                }
                            }
                        } else if (s instanceof CacheComparison) {
                            comparison = (CacheComparison) s;
                        }
                        // c is the cache read before the request, captured by this callback.
                        if (hasNoCache(c)) {
                            ModuleLoad.this.module.saveToDatabase();
                            Log.d(TAG, "没有缓存数据，直接返回server数据");
                            //没有缓存数据
                            postData(false, s);
                        } else {
                            //有缓存数据
                            CacheComparison oldCacheComparison = null;
                            // Only a List's first element or a direct CacheComparison yields the
                            // old marker; any other cache leaves it null, which leads to the
                            // update branch below.
                            if (c instanceof List) {//测试有没有缓存过期的List中第一个的数据就可以？
                                List<T> list = (List<T>) c;
                                if (list.size() > 0) {
                                    T t = list.get(0);
                                    if (t instanceof CacheComparison) {
                                        oldCacheComparison = (CacheComparison) t;
                                    }
                                }
                            } else if (c instanceof CacheComparison) {
                                oldCacheComparison = (CacheComparison) c;
                            }
                            // Markers match only when both exist and their MD5 strings are equal,
                            // case-sensitive. Example: with needCacheBack true and equal MD5s
                            // nothing more is posted, since the cache already went out; with
                            // needCacheBack false the server data is posted now, without saving.
                            if (comparison != null && oldCacheComparison != null
                                    && comparison.getMd5().equals(oldCacheComparison.getMd5())) {
                                //缓存数据没有更新
                                Log.d(TAG, "缓存数据没有更新");
                                if (!needCacheBack) {
                                    postData(false, s);
                                }
                            } else {
                                // A missing marker on either side counts as changed, so the server
                                // data is saved and posted.
                                ModuleLoad.this.module.saveToDatabase();
                                //缓存数据已经更新
                                Log.d(TAG, "缓存数据有更新");
                                postData(false, s);
                            }
                        }
                    }

                    @Override
                    public void onErrorOccur(DirectHttpConnection.ErrorDesc desc) {
                        postError(desc);
                    }

                    @Override
                    public void onNoDataGot() {
                        // An empty server answer is reported and the module is still asked to
                        // save.
                        postNoData();
                        ModuleLoad.this.module.saveToDatabase();
                    }
                });
            }

        }
    }
}
