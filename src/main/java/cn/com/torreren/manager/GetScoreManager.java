/*
 * Fetches a single MemberScore with a GET request to the score-activity endpoint and parses the
 * envelope with Gson on the callback thread. Every listener call, for errors, successes and failed
 * envelopes alike, is posted to the main thread through handler. A failed or unparsable envelope
 * becomes onError with code 0 and either the server message or the raw response.
 */
package cn.com.torreren.manager;

import android.content.Context;
import android.util.Log;

import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.model.MemberScore;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.OnPostListener;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GetScoreManager extends BaseManager {

    private static final String TAG = NoticeManager.class.getCanonicalName();

    public GetScoreManager(Context context) {
        super(context);
    }

    public void getScoreExchangeList(
                                     final OnPostListener<MemberScore> onPostListener) {
        // Stored in the shared field so BaseManager.cancelRequest() can cancel this GET by URL.
        requestUrl = HttpHelper.NewUrl.getScoreActivity();

        networkDataAcquisition.getData(requestUrl, new OnHttpResultGotListener() {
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
                Type type = new TypeToken<BaseModel<MemberScore>>(){}.getType();
                // The TypeToken keeps BaseModel<MemberScore> at runtime. A null parse result is
                // captured here and sent to the failure branch.
                final BaseModel<MemberScore> result = BaseModel.fromJson(gson, response, type);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both checks run on the main thread at delivery time, so a cancel made
                        // before the Runnable executes stops the callback.
                        if (result != null && result.isSuccess()) {
                            if (onPostListener != null && !cancelRequest) {
                                onPostListener.onSuccess(result.getObject());
                            }
                        } else {
                            if (onPostListener != null && !cancelRequest) {
                                // Code 0 distinguishes a body-level failure from a transport error
                                // passed through onErrorGot.
                                onPostListener.onError(new NetworkErrorDesc(0, result != null ? result.getMessage() : response));
                            }
                        }

                    }

                });




            }
        });
    }
}
