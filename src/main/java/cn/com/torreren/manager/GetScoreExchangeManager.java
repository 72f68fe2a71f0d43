/*
 * Posts the given form fields to the score-exchange endpoint and parses the reply into a list of
 * ScoreExchangeItem. Parsing happens on the callback thread after the raw response is logged. The
 * whole success-or-failure decision is then posted to the main thread, so every listener call here
 * runs on the UI looper. A failed or unparsable envelope becomes onError with code 0 and the
 * server message or raw response.
 */
package cn.com.torreren.manager;

import android.content.Context;
import android.util.Log;

import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.model.ScoreExchangeItem;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.OnPostListener;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GetScoreExchangeManager extends BaseManager {

    private static final String TAG = NoticeManager.class.getCanonicalName();

    public GetScoreExchangeManager(Context context) {
        super(context);
    }

    public void getScoreExchangeList(Map<String, String> postBody,
                                     final OnPostListener<List<ScoreExchangeItem>> onPostListener) {
        // Kept in requestUrl so cancelRequest() can cancel this request by URL.
        requestUrl = HttpHelper.NewUrl.getScoreExchange();

        networkDataAcquisition.postData(requestUrl, postBody, new OnHttpResultGotListener() {
            @Override
            public void onErrorGot(final NetworkErrorDesc networkErrorDesc) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onPostListener != null && !cancelRequest) {
                            onPostListener.onError(networkErrorDesc);
                        }
                    }

                });
            }

            @Override
            public void onPostResult(final String response) {

                Log.i(TAG, response);

                Gson gson = new Gson();
                Type type = new TypeToken<BaseModel<List<ScoreExchangeItem>>>(){}.getType();
                // Final for capture by the Runnable. A null parse result is sent to onError below
                // rather than thrown.
                final BaseModel<List<ScoreExchangeItem>> result = BaseModel.fromJson(gson, response, type);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cancel flag is read when this runs on the main thread, so a cancel
                        // issued after the response arrived but before delivery still suppresses
                        // it.
                        if (result != null && result.isSuccess()) {
                            if (onPostListener != null && !cancelRequest) {
                                onPostListener.onSuccess(result.getObject());
                            }
                        } else {
                            if (onPostListener != null && !cancelRequest) {
                                // Code 0 means the failure came from the body, not the network.
                                // When parsing returned null, the raw response text becomes the
                                // message.
                                onPostListener.onError(new NetworkErrorDesc(0, result != null ? result.getMessage() : response));
                            }
                        }

                    }

                });




            }
        });
    }
}
