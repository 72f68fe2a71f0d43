/*
 * Keeps a local database cache of retail store summaries fetched from the server, and answers
 * store lookups from that cache. Server data arrives as an array of cities, each with a store
 * list, and is flattened into one list of RetailStoreSummary rows. Fresh data replaces the whole
 * table in saveToDatabase, which runs on a background thread, while the currently selected store
 * is carried over by its storeId. getStoreInfos reports to a listener, updateStoreInfos refreshes
 * the table silently and only when it is older than a day, and getSelectedStoreIdAlways maps a
 * card number to a storeId through the cache or the network. getStoreInfo is a separate request
 * whose result is parsed with Gson and never stored.
 */
package cn.com.torreren.branchstore;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.com.torreren.R;
import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.bean.RegStoreInfo;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroNetworkDataAcquisition;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零售门店数据
 */
public class RetailStoreSummaryManager {
    private String TAG = "RetailStoreSumManager";

    /**
     * The single shared instance, created on first call of the synchronized getter and reused
     * after that.
     */
    private static RetailStoreSummaryManager retailStoreSummaryManager;
    private Context context;
    private Dao<RetailStoreSummary, ?> summaryDao;
    /**
     * The product is 86,400,000 ms, which still fits in an int before it is widened to long.
     */
    private final long VALID_TIME = 1000 * 60 * 60 * 24;//缓存的有效时间，此处设置为：一天
    private MetroNetworkDataAcquisition networkDataAcquisition;

    /**
     * Private so that instances come only from the getter. If getDao throws, the exception is only
     * printed and summaryDao is left null.
     */
    private RetailStoreSummaryManager(Context context) {
        this.context = context;
        MetroDatabaseHelper dbHelper = MetroDatabaseHelper.getInstance(context);
        networkDataAcquisition = MetroNetworkDataAcquisition.getInstance(context);
        try {
            summaryDao = dbHelper.getDao(RetailStoreSummary.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so two threads can't both see null and build two instances. The application
     * context is kept so the long-lived singleton does not hold on to the caller's context.
     */
    public synchronized static RetailStoreSummaryManager getRetailStoreSummaryManager(Context context) {
        if (retailStoreSummaryManager == null)
            retailStoreSummaryManager = new RetailStoreSummaryManager(context.getApplicationContext());
        return retailStoreSummaryManager;
    }

    /**
     * The listener can be called twice: first with the cached rows (fromCache true) when the table
     * has any, then with the server result (fromCache false) or an error.
     */
    public void getStoreInfos(final OnResultGotListener<List<RetailStoreSummary>> onResultGotListener) {
        List<RetailStoreSummary> storeSummaryList = getModuleFromCache();
        if (storeSummaryList != null && !storeSummaryList.isEmpty())
            onResultGotListener.onResultGot(true, storeSummaryList);

        networkDataAcquisition.getData(HttpHelper.Store.getAllStoreSummary(), new OnHttpResultGotListener() {
            @Override
            public void onErrorGot(NetworkErrorDesc desc) {
                // On a network error the table is read again. If it has rows they are delivered as
                // a success, so a listener that already got them at the start receives them a
                // second time.
                List<RetailStoreSummary> storeSummaryList = getModuleFromCache();
                if (storeSummaryList != null && !storeSummaryList.isEmpty()) {//下载数据失败，最近一次保存的数据来冲数
                    Log.w(TAG, "获取Server上门店概要信息失败，返回缓存数据");
                    onResultGotListener.onResultGot(true, storeSummaryList);
                } else
                    onResultGotListener.onErrorOccur(desc);
            }

            @Override
            public void onPostResult(String result) {
                try {
                    // 100 is only the starting capacity; the list grows to hold any number of
                    // stores.
                    final List<RetailStoreSummary> retailStoreList = new ArrayList<>(100);
                    JSONObject resultObj = new JSONObject(result);
                    // Expected shape: {"object":[{"cityId","cityName","storeList":[{store}, ...]},
                    // ...]}. A missing required key throws JSONException and the whole response is
                    // rejected.
                    JSONArray cityJsonArray = resultObj.getJSONArray("object");
                    int len = cityJsonArray.length();
                    for (int i = 0; i < len; ++i) {
                        JSONObject cityJsonObject = cityJsonArray.getJSONObject(i);
                        JSONArray storeJSONArray = cityJsonObject.getJSONArray("storeList");
                        int size = storeJSONArray.length();
                        for (int j = 0; j < size; ++j) {
                            RetailStoreSummary retailStore = new RetailStoreSummary();
                            JSONObject object = storeJSONArray.getJSONObject(j);
                            retailStore.setStoreId(object.getString("storeId"));
                            retailStore.setNumber(object.getInt("storeNumber"));
                            retailStore.setName(object.getString("storeName"));
                            // optString yields an empty string when the key is absent, so a store
                            // without an English name is still accepted.
                            retailStore.setNameEn(object.optString("storeNameEn"));
                            retailStore.setCityId(cityJsonObject.getString("cityId"));
                            retailStore.setCity(cityJsonObject.getString("cityName"));
                            // The English city name is read from the store object, not from the
                            // city object, under the key spelled exactly "CityNameEn".
                            retailStore.setCityEn(object.optString("CityNameEn"));
                            // optDouble yields NaN for a missing or non-numeric coordinate instead
                            // of throwing.
                            retailStore.setLatitude(object.optDouble("latitude"));
                            retailStore.setLongitude(object.optDouble("longitude"));
                            retailStoreList.add(retailStore);
                        }
                    }
                    // The Handler binds to the thread running onPostResult, so the listener is
                    // called back on that thread after the database write. That thread needs a
                    // Looper.
                    final Handler handler = new Handler();
                    // The table rewrite runs off the calling thread. The listener is only called
                    // once the rows are stored, so the table already holds them when the result is
                    // delivered.
                    new Thread() {
                        @Override
                        public void run() {
                            saveToDatabase(retailStoreList);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onResultGotListener.onResultGot(false, retailStoreList);
                                }
                            });
                        }
                    }.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is reported as the generic unknown error with a localized
                    // message.
                    NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
                    errorDesc.setDesc(context.getString(R.string.unknow_error));
                    onResultGotListener.onErrorOccur(errorDesc);
                }
            }
        });
    }

    /**
     * 仅更新缓存数据，不反馈给上次调用者。
     */
    public void updateStoreInfos() {
        // Freshness is judged by the timestamp of the first cached row only. With an empty or
        // unreadable table a fetch always happens.
        List<RetailStoreSummary> storeSummaryList = getModuleFromCache();
        if (storeSummaryList != null && !storeSummaryList.isEmpty()) {
            RetailStoreSummary summary = storeSummaryList.get(0);

            // Example: a row stamped 23 hours ago gives 82,800,000 < 86,400,000 and returns early;
            // at 25 hours the fetch goes ahead.
            if (System.currentTimeMillis() - summary.getTimestamp() < VALID_TIME) return;
        }

        networkDataAcquisition.getData(HttpHelper.Store.getAllStoreSummary(), new OnHttpResultGotListener() {

            // Network errors are ignored here; there is no caller to report to and the old rows
            // stay.
            @Override
            public void onErrorGot(NetworkErrorDesc desc) {
            }

            @Override
            public void onPostResult(String result) {
                try {
                    final List<RetailStoreSummary> retailStoreList = new ArrayList<>(100);
                    JSONObject resultObj = new JSONObject(result);
                    JSONArray cityJsonArray = resultObj.getJSONArray("object");
                    int len = cityJsonArray.length();
                    for (int i = 0; i < len; ++i) {
                        JSONObject cityJsonObject = cityJsonArray.getJSONObject(i);
                        JSONArray storeJSONArray = cityJsonObject.getJSONArray("storeList");
                        int size = storeJSONArray.length();
                        for (int j = 0; j < size; ++j) {
                            RetailStoreSummary retailStore = new RetailStoreSummary();
                            JSONObject object = storeJSONArray.getJSONObject(j);
                            retailStore.setStoreId(object.getString("storeId"));
                            retailStore.setNumber(object.getInt("storeNumber"));
                            retailStore.setName(object.getString("storeName"));
                            retailStore.setNameEn(object.optString("storeNameEn"));
                            retailStore.setCityId(cityJsonObject.getString("cityId"));
                            retailStore.setCity(cityJsonObject.getString("cityName"));
                            retailStore.setCityEn(object.optString("CityNameEn"));
                            retailStore.setLatitude(object.optDouble("latitude"));
                            retailStore.setLongitude(object.optDouble("longitude"));
                            retailStoreList.add(retailStore);
                        }
                    }
                    // Unlike getStoreInfos, no Handler is used because nothing is reported after
                    // the save.
                    new Thread() {
                        @Override
                        public void run() {
                            saveToDatabase(retailStoreList);
                        }
                    }.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 从数据库中获取数据
     */
    public List<RetailStoreSummary> getModuleFromCache() {
        List<RetailStoreSummary> list = null;
        try {
            // Returns null if the query throws, and an empty list if the table has no rows, so
            // callers check both.
            list = summaryDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 将数据保存到数据库中。
     * 此方法将删除上次的数据
     *
     * @param retailStoreList 更新的门店信息
     */
    private synchronized void saveToDatabase(List<RetailStoreSummary> retailStoreList) {
        // Start time, used only for the duration logged at the end.
        long t = System.currentTimeMillis();

        // The selection is read before the table is cleared, so it can be carried over to the new
        // rows. getSelectedStore may itself wipe the table when more than one row is flagged.
        RetailStoreSummary store = getSelectedStore();
        String storeId = null;
        if (store != null)
            storeId = store.getStoreId();

        try {
            // All old rows are removed first, so the table ends up holding only the new list.
            summaryDao.delete(summaryDao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        RetailStoreSummary summary;
        int len = retailStoreList.size();
        for (int i = 0; i < len; ++i) {
            summary = retailStoreList.get(i);
            // The selection is carried over by storeId match, not by row id, because the new rows
            // are fresh objects. If the selected store is no longer in the list, nothing is
            // selected afterwards.
            if (storeId != null && storeId.equals(summary.getStoreId()))
                summary.setIsSelected(true);
            Log.v(TAG, "准备插入门店<" + summary.getStoreId() + ">名称：" + summary.getName());
            try {
                // A failed insert is only printed, and the remaining stores are still inserted.
                summaryDao.create(summary);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "更新门店耗时：" + (System.currentTimeMillis() - t) + "毫秒");
    }

    /**
     * The store number is the three characters at indexes 5 to 7 of the card number. Any failure,
     * such as a null card, a card shorter than 8 characters, or non-numeric digits, yields -1.
     */
    public static int getStoreNumberByCardNumber(String cardNumber) {
        int storeNum = -1;
        try {

            // Example: "ABCDE042XYZ" gives substring "042", which parses to 42.
            storeNum = Integer.parseInt(cardNumber.substring(5, 8));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return storeNum;
    }

    public RetailStoreSummary getSelectedStore() {
        try {
            // Exactly one flagged row is treated as the selection. Zero rows, a query failure or
            // the multi-row case below all return null.
            List<RetailStoreSummary> storeSummaryList = summaryDao.queryForEq("IS_SELECTED", true);

            if (storeSummaryList.size() == 1)
                return storeSummaryList.get(0);
            else if (storeSummaryList.size() > 0) {
                Log.e(TAG, "异常！不止一家门店被选中，清除所有数据...");
                // More than one selected row wipes the whole table, after which the next refresh
                // fills it from scratch.
                summaryDao.delete(summaryDao.queryForAll());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<RetailStoreSummary> getStoreByCityId(String cityId) {
        List<RetailStoreSummary> data = null;
        try {
            // Returns null when the query throws, otherwise a possibly empty list of the city's
            // stores.
            data = summaryDao.queryForEq("CITY_ID", cityId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns false for null input or a database error, true once the row is written.
     */
    public boolean saveRetailStoreSummary(RetailStoreSummary retailStore) {
        boolean isSuccess = false;

        if (retailStore != null) {
            try {
                RetailStoreSummary summary = getStoreByStoreId(retailStore.getStoreId());
                // Copying the existing row's id onto the incoming object makes createOrUpdate
                // update that row rather than add a second row with the same storeId.
                if (summary != null)
                    retailStore.setId(summary.getId());
                summaryDao.createOrUpdate(retailStore);
                isSuccess = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    public RetailStoreSummary getStoreByStoreId(String storeId) {
        RetailStoreSummary summary = null;
        try {
            QueryBuilder<RetailStoreSummary, ?> queryBuilder = summaryDao.queryBuilder();
            queryBuilder.where().eq("STORE_ID", storeId);
            // Only the first matching row is returned, or null when none matches or the query
            // fails.
            summary = summaryDao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return summary;
    }

    /**
     * 总能获取到门店信息，包括缓存和网络数据。不过仅获取StoreId信息
     *
     * @param cardNumber 卡号
     * @param callback   回调接口
     */
    public void getSelectedStoreIdAlways(String cardNumber, final OnResultGotListener<String> callback) {
        try {
            // A card that can't be parsed gives -1, and a parsed 0 is also rejected by the check
            // below.
            final int storeNum = getStoreNumberByCardNumber(cardNumber);
            if (storeNum <= 0) {
                NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
                errorDesc.setDesc(context.getString(R.string.unknow_error));
                callback.onErrorOccur(errorDesc);
                return;
            }
            List<RetailStoreSummary> storeSummaryList = getModuleFromCache();
            // The network path is taken only with an empty or unreadable cache. Since the cache is
            // empty, getStoreInfos skips its cached delivery and reports only the server result or
            // an error.
            if (storeSummaryList == null || storeSummaryList.isEmpty()) {
                getStoreInfos(new OnResultGotListener<List<RetailStoreSummary>>() {
                    @Override
                    public void onResultGot(boolean fromCache, List<RetailStoreSummary> module) {
                        for (RetailStoreSummary summary : module) {
                            // The store is matched by its numeric store number, not by storeId.
                            // The first match wins and its fromCache flag is passed on.
                            if (storeNum == summary.getNumber()) {
                                String storeId = summary.getStoreId();
                                callback.onResultGot(fromCache, storeId);
                                return;
                            }
                        }

                        // A store number missing from the server list is reported as the unknown
                        // error, while the cached branch below reports the no-data error for the
                        // same case.
                        NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
                        errorDesc.setDesc(context.getString(R.string.unknow_error));
                        callback.onErrorOccur(errorDesc);
                    }

                    @Override
                    public void onErrorOccur(NetworkErrorDesc errorDesc) {
                        callback.onErrorOccur(errorDesc);
                    }

                    @Override
                    public void onNoDataGot() {
                        NetworkErrorDesc errorDesc = NetworkErrorDesc.getNoDataError();
                        errorDesc.setDesc(context.getString(R.string.no_data));
                        callback.onErrorOccur(errorDesc);
                    }
                });
            } else {
                boolean found = false;
                // The loop stops at the first match, so several cached rows with the same number
                // trigger the callback only once.
                for (RetailStoreSummary summary : storeSummaryList) {
                    if (storeNum == summary.getNumber()) {
                        String storeId = summary.getStoreId();
                        found = true;
                        callback.onResultGot(true, storeId);
                        break;
                    }
                }
                if (!found) {
                    NetworkErrorDesc errorDesc = NetworkErrorDesc.getNoDataError();
                    errorDesc.setDesc(context.getString(R.string.no_data));
                    callback.onErrorOccur(errorDesc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any exception thrown while this method itself runs, outside later callbacks, is
            // turned into the generic unknown error.
            NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
            errorDesc.setDesc(context.getString(R.string.unknow_error));
            callback.onErrorOccur(errorDesc);
        }
    }

    public void getStoreInfo(final OnResultGotListener<BaseModel<List<RegStoreInfo>>> onResultGotListener) {
        networkDataAcquisition.getData(HttpHelper.Store.getStoreInfo(), new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String result) {
                // The anonymous TypeToken subclass keeps the full generic type
                // BaseModel<List<RegStoreInfo>> so Gson can build the nested list elements.
                Type t = new TypeToken<BaseModel<List<RegStoreInfo>>>() {
                }.getType();
                Gson gson = new Gson();
                BaseModel<List<RegStoreInfo>> resBeanBaseModel = BaseModel.fromJson(gson, result, t);
                // An empty body or one that is not JSON is reported as the unknown error.
                if (resBeanBaseModel == null) {
                    NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
                    errorDesc.setDesc(context.getString(R.string.unknow_error));
                    onResultGotListener.onErrorOccur(errorDesc);
                    return;
                }
                // This result is not written to the database and is always reported with fromCache
                // false.
                onResultGotListener.onResultGot(false, resBeanBaseModel);
            }

            @Override
            public void onErrorGot(NetworkErrorDesc error) {
                onResultGotListener.onErrorOccur(error);
            }
        });
    }
}
