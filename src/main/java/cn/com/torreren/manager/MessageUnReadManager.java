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

public class MessageUnReadManager extends BaseManager {

    public MessageUnReadManager(Context context)
    {
        super(context);
    }


    /**
     * Posts paramMap to the unread-message URL and reports the server's Integer payload through
     * onPostListener. A null listener is accepted, and every outcome is then dropped.
     */
    public void getUnReadMessage(Map<String,String> paramMap, final OnPostListener<Integer> onPostListener)
    {
        this.requestUrl = HttpHelper.NewUrl.getUnReadMessage();
        this.networkDataAcquisition.postData(this.requestUrl, paramMap, new OnHttpResultGotListener() {
            @Override
            public void onErrorGot(final NetworkErrorDesc errorDesc) {
                // cancelRequest is read when the runnable runs, not when the error arrives, so a
                // cancel made in between still suppresses the callback.
                MessageUnReadManager.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(onPostListener != null && !cancelRequest) {
                            onPostListener.onError(errorDesc);
                        }
                    }
                });
            }

            @Override
            public void onPostResult(String result) {
                Gson gson = new Gson();
                final BaseModel<Integer> baseModel = BaseModel.fromJson(gson, result,new TypeToken<BaseModel<Integer>>(){}.getType());
                if(baseModel != null && baseModel.isSuccess())
                {
                    if(onPostListener != null && !cancelRequest) {
                        onPostListener.onSuccess(baseModel.getObject());
                    }
                }else{
                    // Code 0 marks this as a failure reported in the response body, and the text
                    // comes from the server message.
                    if(onPostListener != null && !cancelRequest) {
                        onPostListener.onError(new NetworkErrorDesc(0,baseModel != null ? baseModel.getMessage() : result));
                    }
                }

            }
        });
    }
}
