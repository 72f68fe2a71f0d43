/*
 * Fetches the general promotion for a store through the inherited networkDataAcquisition and
 * parses the response with Gson into a BaseModel that wraps a list. Results are posted through the
 * inherited handler. The listener gets (true, first promotion) when the list has entries, and
 * (false, null) when the list is empty or null, the response is not a success, or the JSON cannot
 * be parsed. Network errors go to onErrorOccur. Once cancelRequest sets the flag, every later
 * delivery is suppressed.
 */
package cn.com.torreren.promotion;

import android.content.Context;

import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.bean.GeneralPromotion;
import cn.com.torreren.manager.BaseManager;
import cn.com.torreren.net.HttpHelper;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GeneralPromotionManager extends BaseManager {

    public GeneralPromotionManager(Context context) {
        super(context);
    }

    public void getPromotion(String storeId, final OnResultGotListener<GeneralPromotion> onResultGotListener){
        networkDataAcquisition.getData(HttpHelper.Promotion.getGeneralPromotionPath(storeId), new OnHttpResultGotListener() {
            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                // Errors are delivered on the thread that calls this listener, while results are
                // posted through the handler.
                if (null != onResultGotListener && !cancelRequest){
                    onResultGotListener.onErrorOccur(networkErrorDesc);
                }
            }

            @Override
            public void onPostResult(final String response) {
                // An anonymous TypeToken subclass keeps the full generic type, so Gson can build
                // the nested list of promotions.
                Type type = new TypeToken<BaseModel<List<GeneralPromotion>>>(){}.getType();
                Gson gson = new Gson();
                // Malformed JSON is handled as a null result. A null result is treated as
                // failure.
                final BaseModel<List<GeneralPromotion>> result = BaseModel.fromJson(gson, response,type);
                // Parsing is done before posting, so the handler thread only receives the finished
                // list.
                if(result != null && result.isSuccess()){
                    final List<GeneralPromotion> promotions = result.getObject();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first element is used. With three promotions, get(0) is
                            // reported and the other two are dropped.
                            if (promotions != null && promotions.size() > 0){
                                // The flag is checked inside the posted runnable, so a cancel that
                                // happens between posting and running still suppresses the call.
                                if (null != onResultGotListener && !cancelRequest){
                                    onResultGotListener.onResultGot(true, promotions.get(0));
                                }
                            }else{
                                if (null != onResultGotListener && !cancelRequest){
                                    onResultGotListener.onResultGot(false, null);
                                }
                            }
                        }
                    });
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != onResultGotListener && !cancelRequest){
                                onResultGotListener.onResultGot(false, null);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void cancelRequest() {
        // This only sets the flag; the network call itself is not stopped here, and only its
        // outcome goes undelivered.
        cancelRequest = true;
    }
}
