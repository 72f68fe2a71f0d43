package cn.com.torreren.manager;

import android.content.Context;

import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.model.UpdateInfo;
import cn.com.torreren.net.HttpHelper;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class UpdateAppManager extends BaseManager {
    private static final String TAG = UpdateAppManager.class.getCanonicalName();

    public UpdateAppManager(Context context) {
        super(context);
    }

    /**
     * Posts mapParam to the update-info URL and reports the decoded UpdateInfo through listener.
     */
    public void getUpdateInfo(Map<String, String> mapParam, final OnResultGotListener<UpdateInfo> listener)
    {
        this.requestUrl = HttpHelper.NewUrl.updateInfoUrl();
        this.networkDataAcquisition.postData(this.requestUrl, mapParam, new OnHttpResultGotListener() {

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                // Transport errors reach onErrorOccur directly rather than through handler, and
                // are skipped once cancelRequest is set.
                if(listener != null && !cancelRequest)
                {
                    listener.onErrorOccur(networkErrorDesc);
                }
            }

            @Override
            public void onPostResult(String result) {
                Type t = new TypeToken<BaseModel<UpdateInfo>>(){}.getType();
                Gson gson = new Gson();
                final BaseModel<UpdateInfo> baseModel = BaseModel.fromJson(gson, result, t);
                // A body that parses to null or reports failure yields onResultGot(false, null).
                // Only transport errors arrive through onErrorOccur.
                if(baseModel != null && baseModel.isSuccess()){
                    handler.post(new Runnable(){

                        @Override
                        public void run() {
                            // Checked at run time, so a cancel made after the response but before
                            // the post runs still drops the result.
                            if(listener != null && !cancelRequest)
                            {
                                listener.onResultGot(true, baseModel.getObject());
                            }

                        }

                    });

                }else{
                    handler.post(new Runnable(){

                        @Override
                        public void run() {
                            if(listener != null && !cancelRequest)
                            {
                                listener.onResultGot(false, null);
                            }

                        }

                    });
                }
            }
        });
    }
}
