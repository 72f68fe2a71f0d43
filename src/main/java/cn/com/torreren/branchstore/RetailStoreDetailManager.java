/*
 * Fetches one store's detail over HTTP, parses the JSON reply into BaseModel<RetailStoreDetail>
 * and reports the outcome to an OnResultGotListener. Every outcome is posted through the inherited
 * handler. Each posted task checks the listener for null and the inherited cancelRequest flag when
 * it runs, so cancelling after the reply arrives still suppresses the callback.
 */
package cn.com.torreren.branchstore;

import android.content.Context;

import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.manager.BaseManager;
import cn.com.torreren.net.HttpHelper;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RetailStoreDetailManager extends BaseManager {

    public RetailStoreDetailManager(Context context) {
        super(context);
    }

    /**
     * 获取店铺详情
     * @param storeId 店铺ID
     * @param onResultGotListener 结果回调
     */
    public void getStoreId(String storeId, final OnResultGotListener<RetailStoreDetail> onResultGotListener) {
        networkDataAcquisition.getData(HttpHelper.Store.getStoreDetail(storeId), new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String result) {
                // The anonymous TypeToken subclass keeps the generic argument that erasure would
                // otherwise drop, so Gson builds RetailStoreDetail objects rather than plain maps.
                Type t = new TypeToken<BaseModel<RetailStoreDetail>>() {
                }.getType();
                Gson gson = new Gson();
                final BaseModel<RetailStoreDetail> baseModel = BaseModel.fromJson(gson, result, t);
                // A null model, or one not marked successful, is reported as onResultGot(false,
                // null).
                if (baseModel != null && baseModel.isSuccess()) {
                    final RetailStoreDetail retailStoreDetail = baseModel.getObject();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onResultGotListener != null && !cancelRequest) {
                                onResultGotListener.onResultGot(true, retailStoreDetail);
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onResultGotListener != null && !cancelRequest) {
                                onResultGotListener.onResultGot(false, null);
                            }
                        }
                    });
                }
            }

            @Override
            public void onErrorGot(final NetworkErrorDesc networkErrorDesc) {
                // Transport failures go to onErrorOccur with the network error description instead
                // of onResultGot.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onResultGotListener != null && !cancelRequest) {
                            onResultGotListener.onErrorOccur(networkErrorDesc);
                        }
                    }
                });
            }
        });
    }
}
