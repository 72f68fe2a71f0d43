/*
 * Keeps a local store of promotions marked with type 1, together with a card number and store id.
 * getData runs on a new thread and loops page requests until pageIndex passes pageSize. It then
 * replaces every type-1 row in the database with the contents of CTGList and returns the rows
 * re-read from the database through the callback. A page error or a database error stops the run
 * and reaches the callback's onError.
 */
package cn.com.torreren.promotion;

import android.content.Context;

import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.model.Promotion;
import cn.com.torreren.net.MetroDirectHttpConnection;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.SDKCallback2;
import co.rentenor.sdk.core.cache.OnResultGotListener;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CTGPromotionManager {
    private Dao<Promotion, ?> CTGDao;
    private String cardNum, storeId;

    private List<Promotion> CTGList = new ArrayList<>();
    private MetroDirectHttpConnection httpConnection;

    /**
     * These paging bounds are shared with the worker thread. With both at 1, one successful page
     * moves pageIndex to 2 and ends the loop.
     */
    private int pageSize=1,pageIndex=1;
    /**
     * The loop, the page callbacks and saveToDatabase all share this flag, and any of them setting
     * it stops the run.
     */
    private boolean requestFailed=false;

    public CTGPromotionManager(Context context,String cardNum, String storeId) {
        this.cardNum = cardNum;
        this.storeId = storeId;

        try {
            CTGDao   = MetroDatabaseHelper.getInstance(context).getDao(Promotion.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        httpConnection = new MetroDirectHttpConnection(context);
        httpConnection.setMethod("GET");
    }

    public List<Promotion> getModuleFromCache() {
        List<Promotion> CTGList = null;
        try {
           // The TYPE value 1 selects this manager's rows; CategoryPromotionManager stores its
           // rows in the same table under type 2.
           CTGList = CTGDao.queryForEq("TYPE", 1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return CTGList;
    }


    public void saveToDatabase() {
        try {
            // Deleting the old type-1 rows first removes any row that is no longer in CTGList.
            // createOrUpdate then inserts or overwrites each remaining entry.
            List<Promotion> categoryPromotions = CTGDao.queryForEq("TYPE", 1);
            if (null != categoryPromotions && categoryPromotions.size() != 0) {
                CTGDao.delete(categoryPromotions);
            }
            for (Promotion ctg : CTGList) {
                CTGDao.createOrUpdate(ctg);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            requestFailed = true;
        }
    }

    public void getModuleFromServer(final OnResultGotListener<List<Promotion>> onResultGotListener) {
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

                    // The flag is checked right after each page call, so the loop stops only once
                    // that page's error callback has already run.
                    if (requestFailed)
                        break;
                }

                // With a null callback, the run neither saves nor reports anything. Page errors
                // were already passed to onError, so they are not reported a second time here.
                if (null != callback && !requestFailed) {
                    saveToDatabase();
                    // An SQL error in saveToDatabase sets the flag, and it is reported as the
                    // connection's generic unknown error.
                    if (requestFailed) {
                        callback.onError(httpConnection.getUnknowError());
                        return;
                    }
                    // The callback receives the rows re-read from the database, not CTGList
                    // itself.
                    callback.onInvoke(getModuleFromCache());
                }
            }
        }).start();
    }

    private void getFromServerDir(int pageIndex,final SDKCallback2<Boolean> callback){
    }
}
