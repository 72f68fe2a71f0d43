/*
 * Fetches banner ad data from the server, turns one JSON record into up to three Ads rows, and
 * caches them through an ORMLite DAO taken from the shared database helper. getModuleFromServer
 * fills bannerList and hands it to the listener. saveToDatabase then replaces the stored rows with
 * that list, so it relies on a server fetch having run first. getModuleFromCache reads the stored
 * rows back. Network and parse failures reach the listener as error codes, while database errors
 * are only printed.
 */
package cn.com.torreren.land;

import android.content.Context;

import cn.com.torreren.R;
import cn.com.torreren.model.Ads;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.net.HttpHelper;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.base.utils.Utils;
import co.rentenor.sdk.core.cache.ComparisonBuilder;
import co.rentenor.sdk.core.cache.OnResultGotListener;

import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerManager2 extends ComparisonBuilder<List<Ads>> {
    protected MetroDatabaseHelper dbHelper;
    private Dao<Ads, ?> adsDao;
    /**
     * Filled by the latest getModuleFromServer call and read by saveToDatabase; it is null until
     * the first fetch.
     */
    private List<Ads> bannerList;


    public BannerManager2(String cacheFileName, Context context) {
        super(cacheFileName, context);
        dbHelper = MetroDatabaseHelper.getInstance(context);
        try {
            adsDao = dbHelper.getDao(Ads.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void getModuleFromServer(OnResultGotListener onResultGotListener) {
        try {
            String result = networkDataAcquisition.getData(HttpHelper.Banner.getBanner());
            bannerList = new ArrayList<>();
            // A missing or empty "results" key gives "", so the listener receives an empty list
            // rather than an error.
            String results = new JSONObject(result).optString("results");
            if (!StringUtils.isEmpty(results)) {
                // The hash covers the whole raw response, so every entry built from one response
                // carries the same md5.
                String md5 = Utils.md5(result);
                Ads ads = new Ads();
                JSONObject jsonObject = new JSONObject(results);
                String adsID = jsonObject.optString("id", "");
                String fileid1 = jsonObject.optString("fileid1", "");
                ads.setAdsID(adsID);
                ads.setImageUrl(fileid1);
                ads.setMd5(md5);
                // The first image is added even when fileid1 is empty, but the second and third
                // only when present. For example,
                // {"id":"7","fileid1":"a","fileid2":"","fileid3":"c"} yields two entries, both
                // with id 7.
                bannerList.add(ads);

                ads = new Ads();
                fileid1 = jsonObject.optString("fileid2", "");
                if (!StringUtils.isEmpty(fileid1)) {
                    ads.setAdsID(adsID);
                    ads.setImageUrl(fileid1);
                    ads.setMd5(md5);
                    bannerList.add(ads);
                }

                ads = new Ads();
                fileid1 = jsonObject.optString("fileid3", "");
                if (!StringUtils.isEmpty(fileid1)) {
                    ads.setAdsID(adsID);
                    ads.setImageUrl(fileid1);
                    ads.setMd5(md5);
                    bannerList.add(ads);
                }
            }

            onResultGotListener.onResultGot(false, bannerList);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable JSON maps to code -101 with a generic message, and an I/O failure below
            // maps to code -2.
            DirectHttpConnection.ErrorDesc error = new DirectHttpConnection.ErrorDesc(-101, mContext.getString(R.string.unknow_error));
            onResultGotListener.onErrorOccur(error);
        } catch (IOException e) {
            e.printStackTrace();
            DirectHttpConnection.ErrorDesc error = new DirectHttpConnection.ErrorDesc(-2, mContext.getString(R.string.connect_server_failed));
            onResultGotListener.onErrorOccur(error);
        }
    }

    @Override
    protected List<Ads> getModuleFromCache() {
        List<Ads> list = null;
        try {
            list = adsDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns null, not an empty list, when the query throws.
        return list;
    }

    @Override
    protected void saveToDatabase() {
        try {
            //clear old ads
            List<Ads> oldAds = adsDao.queryForAll();
            adsDao.delete(oldAds);
            //save new advertisement
            for (Ads ads : bannerList) {
                adsDao.create(ads);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
