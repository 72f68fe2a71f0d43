/*
 * Holds a coupon DAO and a GET connection for one card number, with private helpers that read
 * every cached coupon and replace the table with the in-memory couponList. The public entry point,
 * getCoupons, is static and uses neither of them. It reads an id from the "Metro" shared
 * preferences, fetches the coupon endpoint with OkHttp on a new thread, and passes the count cut
 * from the reply to the callback. When that id is empty, no request is made and the callback is
 * not called.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.text.TextUtils;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.model.Coupon;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroDirectHttpConnection;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.SDKCallback2;

import com.j256.ormlite.dao.Dao;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券管理
 */
public class CouponManager {

    private String cardNum;

    /**
     * Source for saveToDatabase; the list's contents are what gets written.
     */
    private List<Coupon> couponList = new ArrayList<>();
    private int pageIndex = 1;
    private int pageSize = 1;
    private boolean requestFailed = false;

    private MetroDirectHttpConnection httpConnection;

    private Dao<Coupon, ?> couponDao;

    public CouponManager(Context context, String cardNum) {

        this.cardNum = cardNum;
        try {
            // A failure is only logged, which leaves couponDao null.
            couponDao = MetroDatabaseHelper.getInstance(context).getDao(Coupon.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        httpConnection = new MetroDirectHttpConnection(context);
        httpConnection.setMethod("GET");
    }

    private List<Coupon> getModuleFromCache() {
        // Returns null if the query throws.
        List<Coupon> coupons = null;
        try {
            coupons = couponDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return coupons;
    }

    private void saveToDatabase() {
        try {
            // Deletes every row first so that the table ends up holding exactly couponList;
            // createOrUpdate then inserts or overwrites each entry.
            List<Coupon> cachedCoupons = couponDao.queryForAll();
            if (cachedCoupons != null && cachedCoupons.size() != 0) {
                couponDao.delete(cachedCoupons);
            }

            for (Coupon coupon : couponList) {
                couponDao.createOrUpdate(coupon);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void getCoupons(Context context, final SDKCallback2<Integer> callback) {
        // Read through the application instance, not through the context passed in.
        String mappid = MyApplication.getInstance().getSharedPreferences("Metro", Context.MODE_PRIVATE)
                .getString("mappid", "");
        if (!TextUtils.isEmpty(mappid)) {
            final String url = HttpHelper.Coupon.getCouponsPath() + "?mappid=" + mappid;
            // OkHttp's execute blocks, so the request runs on its own thread, and the callback
            // methods are called on that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //创建OkHttpClient对象
                    OkHttpClient okHttpClient = new OkHttpClient();
                    //创建请求对象，创建请求报文
                    Request request = new Request.Builder().url(url).build();
                    try {
                        Response response = okHttpClient.newCall(request).execute();
                        ResponseBody body = response.body();
                        String result = body.string();
                        //取出':'与'}'之间的优惠券数量
                        if (result.contains("campaigncount")) {
                            // The count is the text between the first ':' and the first '}' of the
                            // body. For {"campaigncount":3}, ':' is at 16 and '}' at 18, so
                            // substring(17, 18) gives "3". Spaces or other fields in between make
                            // parseInt throw, and the callback gets an error instead.
                            int index = result.indexOf(':');
                            if (index > 0) {
                                int index2 = result.indexOf('}');
                                if (index2 > 0) {
                                    String couponCount = result.substring(index+1, index2);
                                    int couponNumber = Integer.parseInt(couponCount);
                                    callback.onInvoke(couponNumber);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, including a network error or a non-numeric count, reaches
                        // onError with a default ErrorDesc.
                        callback.onError(new DirectHttpConnection.ErrorDesc());
                    }
                }
            }).start();
        }
    }
}
