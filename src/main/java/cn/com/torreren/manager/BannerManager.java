/*
 * Fetches the banner list with a GET request, parses the JSON envelope with Gson and hands the
 * outcome to the caller's listener through the main-thread handler inherited from BaseManager. A
 * parsed envelope whose isSuccess() is true gives onResultGot(true, list). A null or unsuccessful
 * envelope gives onResultGot(false, null), and transport errors go to onErrorOccur.
 */
package cn.com.torreren.manager;

import android.content.Context;
import android.util.Log;

import cn.com.torreren.adapter.BannerItem;
import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.net.HttpHelper;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BannerManager extends BaseManager {

    private static final String TAG = BannerManager.class.getCanonicalName();


    public BannerManager(Context context) {
        super(context);
    }

    /**
     * Stores the URL in requestUrl before sending, so a later cancelRequest() can cancel this
     * exact URL. The call returns at once and the listener fires later.
     */
    public void getBannerList(final OnResultGotListener<List<BannerItem>> listener) {
        requestUrl = HttpHelper.NewUrl.getBanner();
        networkDataAcquisition.getData(requestUrl, new OnHttpResultGotListener() {
            @Override
            public void onErrorGot(final NetworkErrorDesc desc) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null) {
                            listener.onErrorOccur(desc);
                        }
                    }

                });
            }

            @Override
            public void onPostResult(String result) {
                Log.i(TAG, result);
                // The anonymous TypeToken subclass keeps the full generic type
                // BaseModel<List<BannerItem>> at runtime, which Gson needs to build BannerItem
                // elements.
                Type t = new TypeToken<BaseModel<List<BannerItem>>>() {}.getType();
                Gson gson = new Gson();
                BaseModel<List<BannerItem>> resultBanners = BaseModel.fromJson(gson, result, t);

                // A null envelope is reported as onResultGot(false, null), not as an error, and so
                // is one whose isSuccess() is false.
                if (resultBanners != null && resultBanners.isSuccess()) {
                    // Copied into a final local because the posted Runnable can only capture final
                    // variables.
                    final List<BannerItem> bannerItems = resultBanners.getObject();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener!=null && !cancelRequest) {
                                listener.onResultGot(true, bannerItems);
                            }
                        }

                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener!=null && !cancelRequest) {
                                listener.onResultGot(false, null);
                            }
                        }

                    });
                }
            }

        });
    }

}
