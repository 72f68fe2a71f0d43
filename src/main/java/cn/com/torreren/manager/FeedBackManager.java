/*
 * Sends feedback as a POST form built from the caller's map and reports the outcome to an
 * OnPostListener. Transport errors are posted to the main thread, while the parsed result is
 * delivered directly on the callback thread. A successful envelope passes its string payload to
 * onSuccess, and anything else becomes onError with code 0.
 */
package cn.com.torreren.manager;

import android.content.Context;

import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.OnPostListener;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class FeedBackManager extends BaseManager {



    public FeedBackManager(Context context) {
        super(context);
    }

    public void feedBack(Map<String, String> requestBodyMap,
                         final OnPostListener<String> onPostListener) {
        // Saved in the shared field so cancelRequest() can cancel this POST by URL.
        requestUrl = HttpHelper.NewUrl.addFeedBack();
        networkDataAcquisition.postData(requestUrl, requestBodyMap, new OnHttpResultGotListener() {
            @Override
            public void onErrorGot(final NetworkErrorDesc networkErrorDesc) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(onPostListener!=null && !cancelRequest) {
                            onPostListener.onError(networkErrorDesc);
                        }
                    }

                });
            }

            @Override
            public void onPostResult(String response) {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps BaseModel<String> at runtime for Gson. A null
                // result falls through to the error branch.
                BaseModel<String> result = BaseModel.fromJson(gson, response, new TypeToken<BaseModel<String>>(){}.getType());

                if(result != null && result.isSuccess()) {
                    if(onPostListener!=null && !cancelRequest) {
                        onPostListener.onSuccess(result.getObject());
                    }
                } else {
                    if(onPostListener!=null && !cancelRequest) {
                        // Code 0 marks a failure decided from the response body rather than the
                        // transport. The message is the server's message, or the raw response when
                        // parsing returned null.
                        onPostListener.onError(new NetworkErrorDesc(0, result != null ? result.getMessage() : response));
                    }
                }
            }
        });
    }






}
