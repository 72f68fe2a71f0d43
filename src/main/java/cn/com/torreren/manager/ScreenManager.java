package cn.com.torreren.manager;

import android.content.Context;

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

/**
 * 广告图片
 */
public class ScreenManager extends BaseManager {
    private static final String TAG = ScreenManager.class.getCanonicalName();

    public ScreenManager(Context context)
    {
        super(context);
    }

    /**
     * Fetches the banner list for storeId with a GET and reports it through OnResultGotListener.
     */
    public void getScreenList(String storeId, final OnResultGotListener<List<BannerItem>> listener)
    {
        this.requestUrl = HttpHelper.NewUrl.getScreenList(storeId);
        this.networkDataAcquisition.getData(this.requestUrl, new OnHttpResultGotListener() {

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                // Transport errors are passed on directly in this callback, without going through
                // handler.
                if (listener != null && !cancelRequest) {
                    listener.onErrorOccur(networkErrorDesc);
                }
            }

            @Override
            public void onPostResult(String result) {
                Type t = new TypeToken<BaseModel<List<BannerItem>>>(){}.getType();
                Gson gson = new Gson();
                final BaseModel<List<BannerItem>> resultBanners = BaseModel.fromJson(gson, result, t);

                // A null parse result and a server failure are treated alike. The listener gets
                // false and null, never an error description, so callers must handle a null list.
                if(resultBanners != null && resultBanners.isSuccess()){
                    handler.post(new Runnable(){

                        @Override
                        public void run() {
                            // cancelRequest is read when the runnable runs, so a cancel made after
                            // the response arrives still suppresses delivery.
                            if(listener != null && !cancelRequest)
                            {
                                listener.onResultGot(true, resultBanners.getObject());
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
