/*
 * Fetches the mall-choice list with a GET request and turns the JSON envelope into a list of
 * MallChoiceItem with Gson. Successful parses are posted to the main thread as onResultGot(true,
 * list). Failed or unparsable envelopes become onResultGot(false, null), and network errors are
 * passed to onErrorOccur.
 */
package cn.com.torreren.manager;

import android.content.Context;

import cn.com.torreren.adapter.MallChoiceItem;
import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.net.HttpHelper;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ChoiceMallManager extends BaseManager {

    public ChoiceMallManager(Context context) {
        super(context);
    }

    public void getChoiceMallList(final OnResultGotListener<List<MallChoiceItem>> listener) {
        // Saved in the shared field so BaseManager.cancelRequest() can cancel this request by URL.
        requestUrl = HttpHelper.NewUrl.getChoiceMall();
        networkDataAcquisition.getData(requestUrl, new OnHttpResultGotListener() {
            @Override
            public void onErrorGot(NetworkErrorDesc desc) {
                // Invoked directly rather than posted to handler, so it runs on whichever thread
                // delivers the error callback. It is skipped when there is no listener or after
                // cancellation.
                if(listener!=null && !cancelRequest) {
                    listener.onErrorOccur(desc);
                }
            }

            @Override
            public void onPostResult(String result) {
                Type t = new TypeToken<BaseModel<List<MallChoiceItem>>>() {}.getType();
                Gson gson = new Gson();
                // Declared final so the posted Runnables can read it. A null result is routed to
                // the failure branch below.
                final BaseModel<List<MallChoiceItem>> resultResponse = BaseModel.fromJson(gson, result, t);

                if (resultResponse!=null && resultResponse.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cancel flag is read again when the Runnable runs, so a cancel
                            // issued between parsing and main-thread delivery still suppresses the
                            // result.
                            if(listener!=null && !cancelRequest) {
                                listener.onResultGot(true, resultResponse.getObject());
                            }
                        }

                    });
                }

                else {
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
