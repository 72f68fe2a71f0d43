/*
 * Drives the cache builders and CacheManager through whole loads against a local test server and
 * the library's ORMLite database, checking whether each answer came from the cache or the server.
 * Every load is started by comparing, fixed or managed, and then read back with delivered, which
 * waits for the load's threads to end, runs the main looper and returns the recorded events as
 * text such as "[cache 3, server 3]". A Source owns one table and one server list: fetch keeps the
 * response body and parsed rows, and save writes exactly those rows. age rewrites one column in
 * every row, so the next load finds a stale cache. The got list is cleared by each delivered call,
 * so each assertion sees only the events since the one before.
 */
package co.rentenor.sdk.core.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.base.netFactory.INetworkDataAcquisition;
import co.rentenor.base.netFactory.okhttp.OkHttpFactory;
import co.rentenor.base.utils.Utils;
import co.rentenor.sdk.core.model.CacheComparison;
import co.rentenor.sdk.core.model.CacheFixedValid;
import co.rentenor.sdk.core.model.DatabaseHelper;
import co.rentenor.sdk.core.model.Entity;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cache builders as a caller uses them: a module that keeps one list of the stand-in server
 * (banners: compared by content; store cities: valid for a fixed time) in a table of the
 * library's database.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheBuildersTest {
    /**
     * One hour in milliseconds (60 * 60 * 1000 = 3,600,000). age stamps rows 2 * VALID_MS in the
     * past, which puts them a full hour outside this window.
     */
    private static final int VALID_MS = 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks add to this list from whatever thread delivers them, while the test
     * thread reads and clears it in delivered.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void smartBuildersAnswerFromAValidCacheAndFromTheServerOtherwise() throws Exception {
        Source<Banner> banners = banners();
        // The table is still empty, so the first load has to come from the server; the 3 is the
        // size of the server's list.
        comparing(banners);
        assertEquals("[server 3]", delivered());
        comparing(banners);                       // unchanged on the server: the cache only
        assertEquals("[cache 3]", delivered());
        // Stores the MD5 of an unrelated text in every row, so the comparison with the server's
        // answer sees a change and reports the fresh list after the cached one.
        age(banners, CacheComparison.COL_NAME_MD5, "an older answer");
        comparing(banners);
        assertEquals("[cache 3, server 3]", delivered());
        // After the changed answer has been saved, the stored MD5 is again the hash of the last
        // response body.
        assertEquals(Utils.md5(banners.body), banners.dao().queryForAll().get(0).getMd5());

        Source<City> cities = cities();
        fixed(cities);
        assertEquals("[server 3]", delivered());
        fixed(cities);                            // still valid: no request
        assertEquals("[cache 3]", delivered());
        // fetched counts only completed fetches, so 1 proves that the second load made no request.
        assertEquals(1, cities.fetched);
        // Two hours back puts every row one hour past the validity window.
        age(cities, Entity.COL_NAME_TIMESTAMP, System.currentTimeMillis() - 2 * VALID_MS);
        fixed(cities);
        assertEquals("[cache 3, server 3]", delivered());
        assertEquals(2, cities.fetched);
    }

    @Test
    public void cacheManagerLoadsModulesByTheirStrategy() throws Exception {
        Source<City> cities = cities();
        // Reads the table only; nothing is cached yet, so the listener gets no data, and no fetch
        // happens (fetched is 2 at the end, from the two server loads).
        new Module<City>(cities, CacheManager.Cachable.CACHE_FIXED).getEntityOnlyCache(listener());
        assertEquals("[no data]", delivered());
        managed(cities, CacheManager.Cachable.CACHE_FIXED);
        assertEquals("[server 3]", delivered());
        managed(cities, CacheManager.Cachable.CACHE_FIXED);
        assertEquals("[cache 3]", delivered());
        age(cities, Entity.COL_NAME_TIMESTAMP, System.currentTimeMillis() - 2 * VALID_MS);
        managed(cities, CacheManager.Cachable.CACHE_FIXED);
        assertEquals("[cache 3, server 3]", delivered());
        assertEquals(2, cities.fetched);

        Source<Banner> banners = banners();
        managed(banners, CacheManager.Cachable.CACHE_COMPARISON);
        assertEquals("[server 3]", delivered());
        managed(banners, CacheManager.Cachable.CACHE_COMPARISON);
        assertEquals("[cache 3]", delivered());
        // The comparison strategy asks the server on both loads, even when the answer then comes
        // from the unchanged cache.
        assertEquals(2, banners.fetched);
    }

    /**
     * Builds a comparison builder keyed "banners" whose three hooks go through the Source, then
     * starts it with a fresh recording listener; networkDataAcquisition comes from the builder.
     */
    private void comparing(final Source<Banner> source) {
        new ComparisonBuilder<List<Banner>>("banners", context) {
            @Override
            protected List<Banner> getModuleFromCache() {
                return source.cache();
            }

            @Override
            protected void getModuleFromServer(OnResultGotListener<List<Banner>> listener) {
                listener.onResultGot(false, source.fetch(networkDataAcquisition));
            }

            @Override
            protected void saveToDatabase() {
                source.save();
            }
        }.onResultGot(listener());
    }

    /**
     * Same wiring as comparing, but the cache counts as valid for VALID_MS after it was stored.
     */
    private void fixed(final Source<City> source) {
        new FixedCacheBuilder<List<City>>("cities", context, VALID_MS) {
            @Override
            protected List<City> getModuleFromCache() {
                return source.cache();
            }

            @Override
            protected void getModuleFromServer(OnResultGotListener<List<City>> listener) {
                listener.onResultGot(false, source.fetch(networkDataAcquisition));
            }

            @Override
            protected void saveToDatabase() {
                source.save();
            }
        }.onResultGot(listener());
    }

    /**
     * Goes through CacheManager by way of a Module rather than building a cache builder directly.
     */
    private <T extends Entity> void managed(Source<T> source, int strategy) {
        new Module<T>(source, strategy).getEntity(this.<T>listener());
    }

    /**
     * Records each outcome as short text: "cache N" or "server N" with the list size, "error" with
     * the description's text, or "no data".
     */
    private <T> OnResultGotListener<List<T>> listener() {
        return new OnResultGotListener<List<T>>() {
            @Override
            public void onResultGot(boolean fromCache, List<T> module) {
                got.add((fromCache ? "cache " : "server ") + module.size());
            }

            @Override
            public void onErrorOccur(DirectHttpConnection.ErrorDesc desc) {
                got.add("error " + desc.getError());
            }

            @Override
            public void onNoDataGot() {
                got.add("no data");
            }
        };
    }

    /** What reached the listener once the load's worker has ended; then starts afresh. */
    private String delivered() {
        // Polls until no live thread is named "t_cache_manager" or is a CacheManager.ModuleLoad,
        // so the load's background work has finished before events are read.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.isAlive() && (thread.getName().equals("t_cache_manager") || thread instanceof CacheManager.ModuleLoad)) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Callbacks posted to the main looper only run when it is idled, so this comes after the
        // wait and before got is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes a snapshot and then clears, so the next call returns only later events.
        String all = got.toString();
        got.clear();
        return all;
    }

    /**
     * The update has no where clause, so every row of the table gets the value.
     */
    private static <T extends Entity> void age(Source<T> source, String column, Object value) throws Exception {
        UpdateBuilder<T, Integer> update = source.dao().updateBuilder();
        update.updateColumnValue(column, value);
        update.update();
    }

    private Source<Banner> banners() {
        return new Source<Banner>(Banner.class, "getBannerList") {
            @Override
            Banner row(JSONObject item) {
                Banner banner = new Banner();
                banner.title = item.optString("title");
                banner.setMd5(Utils.md5(body));
                return banner;
            }
        };
    }

    private Source<City> cities() {
        return new Source<City>(City.class, "getStoreCityList") {
            @Override
            City row(JSONObject item) {
                City city = new City();
                city.name = item.optString("cityName");
                return city;
            }
        };
    }

    /** One list of the stand-in server and its table. */
    private abstract class Source<T extends Entity> {
        private final Class<T> type;
        private final String path;
        /**
         * Rows of the last fetch. save writes these, so a save must follow a fetch on the same
         * Source.
         */
        private List<T> fresh;
        volatile String body;
        /**
         * Raised on the worker thread and read by the test only after delivered has waited the
         * load out.
         */
        volatile int fetched;

        Source(Class<T> type, String path) {
            this.type = type;
            this.path = path;
        }

        abstract T row(JSONObject item);

        Dao<T, Integer> dao() {
            try {
                DatabaseHelper helper = DatabaseHelper.getInstance(context);
                // create runs before getDao on every call, so cache or save can be the first thing
                // to touch a table.
                helper.create(type);
                return helper.getDao(type);
            } catch (Exception e) {
                // Checked ORMLite exceptions are wrapped unchecked, so the builder hooks that call
                // these methods need no throws clause.
                throw new IllegalStateException(e);
            }
        }

        List<T> cache() {
            try {
                return dao().queryForAll();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        List<T> fetch(INetworkDataAcquisition net) {
            try {
                body = net.getData("http://" + StandInServer.host() + "/metro/api/" + path);
                // The list sits under the "object" key of the top-level JSON object.
                JSONArray items = new JSONObject(body).getJSONArray("object");
                fresh = new ArrayList<T>();
                for (int i = 0; i < items.length(); i++) {
                    fresh.add(row(items.getJSONObject(i)));
                }
                // Counted only after every item has parsed, so a failed parse does not count as a
                // fetch.
                fetched++;
                return fresh;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        void save() {
            try {
                // Replaces the table's contents: deletes every existing row, then inserts each row
                // of the last fetch.
                dao().delete(dao().queryForAll());
                for (T row : fresh) {
                    dao().create(row);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A caller's module for CacheManager. */
    private class Module<T extends Entity> extends BaseModuleManager<List<T>> {
        private final Source<T> source;
        private final int strategy;
        /**
         * Each module gets its own OkHttp-backed acquisition for getModuleFromServer.
         */
        private final INetworkDataAcquisition net = new OkHttpFactory().createFactory();

        Module(Source<T> source, int strategy) {
            super(CacheBuildersTest.this.context);
            this.source = source;
            this.strategy = strategy;
        }

        @Override
        public void getEntity(OnResultGotListener<List<T>> onResultGotListener) {
            CacheManager<List<T>> manager = new CacheManager<List<T>>();
            manager.setOnResultGotListener(onResultGotListener);
            manager.setValidTime(VALID_MS);
            manager.registerModule(this);
        }

        @Override
        public void getModuleFromServer(OnResultGotListener<List<T>> onResultGotListener) {
            onResultGotListener.onResultGot(false, source.fetch(net));
        }

        @Override
        public List<T> getModuleFromCache() {
            return source.cache();
        }

        @Override
        public int getCacheStrategy() {
            return strategy;
        }

        @Override
        public void saveToDatabase() {
            source.save();
        }
    }

    /**
     * Table TEST_BANNER keeps CacheComparison's MD5 column besides TITLE.
     */
    @DatabaseTable(tableName = "TEST_BANNER")
    public static class Banner extends CacheComparison {
        @DatabaseField(columnName = "TITLE")
        String title;
    }

    /**
     * Table TEST_CITY keeps CacheFixedValid's timestamp column besides NAME.
     */
    @DatabaseTable(tableName = "TEST_CITY")
    public static class City extends CacheFixedValid {
        @DatabaseField(columnName = "NAME")
        String name;
    }
}
