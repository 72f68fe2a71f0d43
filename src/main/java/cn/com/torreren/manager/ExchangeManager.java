/*
 * Fetches exchange-point data with a GET request and parses the JSON envelope with Gson into one
 * ExchangePointItem. All listener calls run directly on the thread that delivers the network
 * callback, not through handler. A successful envelope gives onResultGot(true, item), and an
 * unsuccessful or unparsable one gives onNoDataGot(). Transport errors go to onErrorOccur.
 */
package cn.com.torreren.manager;

import android.content.Context;

import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.bean.ExchangePointItem;
import cn.com.torreren.net.HttpHelper;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ExchangeManager extends BaseManager {

    public ExchangeManager(Context context) {
        super(context);
    }

    public void getExchangePoint(final OnResultGotListener<ExchangePointItem> onResultGotListener) {

        // Stored so BaseManager.cancelRequest() can cancel this request by URL.
        requestUrl = HttpHelper.NewUrl.getExchange();
        networkDataAcquisition.getData(requestUrl, new OnHttpResultGotListener() {
            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                if (onResultGotListener != null && !cancelRequest) {
                    onResultGotListener.onErrorOccur(networkErrorDesc);
                }
            }

            @Override
            public void onPostResult(String s) {
                Gson gson = new Gson();
                // The anonymous TypeToken preserves BaseModel<ExchangePointItem> at runtime so
                // Gson can build the nested item.
                BaseModel<ExchangePointItem> result = BaseModel.fromJson(gson, s, new TypeToken<BaseModel<ExchangePointItem>>(){}.getType());

                if (result != null && result.isSuccess()) {
                    if (onResultGotListener != null && !cancelRequest) {
                        onResultGotListener.onResultGot(true, result.getObject());
                    }

                } else {
                    if (onResultGotListener != null && !cancelRequest) {
                        // A failed envelope is reported as no data rather than as an error.
                        // Callers therefore handle server refusals and unparsable bodies in their
                        // empty-state path.
                        onResultGotListener.onNoDataGot();
                    }
                }
            }
        });
    }
}
