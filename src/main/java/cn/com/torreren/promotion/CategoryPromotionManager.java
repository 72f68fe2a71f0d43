/*
 * Fetches one store's category promotions page by page over HTTP GET, saves them locally under
 * type 2 and returns them from the local database. getData runs on a new thread, where
 * getFromServerDir fetches each page and parses its "object" array into Promotion entries appended
 * to categoryList. Each page's success advances pageIndex, and the loop ends once pageIndex passes
 * pageSize. saveToDatabase then swaps the old type-2 rows for categoryList, and the callback
 * receives the cached rows. A server, client, parse or database error ends the run through
 * onError.
 */
package cn.com.torreren.promotion;

import android.content.Context;

import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.model.Promotion;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroDirectHttpConnection;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.SDKCallback2;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryPromotionManager {
    private Dao<Promotion, ?> categoryDao;
    private String storeId;

    /**
     * Promotions are appended here from every page and are never removed in this class, so
     * saveToDatabase writes all of them.
     */
    private List<Promotion> categoryList = new ArrayList<>();
    private MetroDirectHttpConnection httpConnection;

    /**
     * Shared with the worker thread. With pageSize 1, the first successful page moves pageIndex
     * from 1 to 2 and the loop ends.
     */
    private int pageSize=1,pageIndex=1;
    private boolean requestFailed=false;

    public CategoryPromotionManager(Context context, String storeId) {
        this.storeId = storeId;

        try {
            categoryDao   = MetroDatabaseHelper.getInstance(context).getDao(Promotion.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        httpConnection = new MetroDirectHttpConnection(context);
        httpConnection.setMethod("GET");
    }

        public List<Promotion> getModuleFromCache() {
        List<Promotion> categoryPromotions = null;
        try {

            // Type 2 separates these rows from the type-1 rows of CTGPromotionManager, which uses
            // the same table.
            categoryPromotions = categoryDao.queryForEq("TYPE", 2);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return categoryPromotions;
    }


    public void saveToDatabase() {
        try {
            // Deleting the previous type-2 rows first means that promotions missing from the new
            // result do not survive in the cache.
            List<Promotion> categoryPromotions = categoryDao.queryForEq("TYPE", 2);
            if (null != categoryPromotions && categoryPromotions.size() != 0) {
                categoryDao.delete(categoryPromotions);
            }
            for (Promotion categoryPromotion : categoryList) {
                categoryDao.createOrUpdate(categoryPromotion);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            requestFailed = true;
        }
    }

    public void getData(final SDKCallback2<List<Promotion>> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                requestFailed=false;

                while (pageIndex<=pageSize){
                    getFromServerDir(pageIndex, new SDKCallback2<Boolean>() {
                        @Override
                        public void onInvoke(Boolean aBoolean) {
                            // Advancing here is the only way the while loop moves on, so it
                            // depends on the page reporting success.
                            pageIndex++;
                        }

                        @Override
                        public void onError(DirectHttpConnection.ErrorDesc desc) {
                            requestFailed = true;
                            if (null != callback) {
                                callback.onError(desc);
                            }
                        }
                    });


                    // After a page error the loop stops at once, and the later save and report are
                    // skipped because that error was already delivered.
                    if (requestFailed)
                        break;
                }

                // A null callback skips saving as well as reporting.
                if (null != callback && !requestFailed) {
                    saveToDatabase();
                    // This flag can only be set here by an SQL error inside saveToDatabase, which
                    // is reported as the generic unknown error.
                    if (requestFailed) {
                        callback.onError(httpConnection.getUnknowError());
                        return;
                    }
                    callback.onInvoke(getModuleFromCache());
                }
            }
        }).start();
    }

    private void getFromServerDir(int pageIndex, final SDKCallback2<Boolean> callback){
        // The URL is built from the store id and the requested page index.
        String url = HttpHelper.Promotion.getCategoryPromotionPath(storeId, pageIndex);
        // The connection delivers one of three outcomes: a server error, a client error, or the
        // response body as a string.
        httpConnection.getDataOnCallBack(url, new MetroDirectHttpConnection.OnMetroHttpResultGotListener() {
            @Override
            public void onServerErrorResult(DirectHttpConnection.ErrorDesc result) {
                // Server errors and client errors are both forwarded unchanged, which makes
                // getData stop the page loop.
                if (null != callback){
                    callback.onError(result);
                }
            }

            @Override
            public void onClientErrorResult(DirectHttpConnection.ErrorDesc result) {
                if (null != callback){
                    callback.onError(result);
                }
            }

            @Override
            public void onPostResult(String result) {
                try{
                    JSONObject promotionsJson = new JSONObject(result);
                    // The body must be a JSON object whose "object" field is an array. A missing
                    // field throws, and the catch below handles it.
                    JSONArray couponsArray = promotionsJson.getJSONArray("object");

                    for (int i = 0; i < couponsArray.length(); i++) {
                        // An array element that is not a JSON object fails this cast, which is
                        // also caught below.
                        JSONObject couponObj = (JSONObject) couponsArray.get(i);

                        Promotion category = Promotion.newPromotion(couponObj);
                        // Type 2 tags the entry so that saveToDatabase and getModuleFromCache find
                        // it.
                        category.setType(2);
                        categoryList.add(category);
                    }

                    if (null != callback){
                        // Success is reported only after the whole page has been parsed, and it is
                        // this call that advances pageIndex in getData.
                        callback.onInvoke(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != callback){
                        callback.onError(httpConnection.getUnknowError());
                    }
                }
            }
        });
    }
}
