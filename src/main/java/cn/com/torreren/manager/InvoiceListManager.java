/*
 * Posts form fields to the invoice-list endpoint and parses the reply into a list of OrderItem for
 * an OnPostListener. The listener is stored in a field as well as passed in, so the overridden
 * cancelRequest can clear it and later callbacks find it null. Transport errors are posted to the
 * main thread, while parse results are delivered directly on the callback thread.
 */
package cn.com.torreren.manager;

import android.content.Context;

import cn.com.torreren.adapter.OrderItem;
import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.OnPostListener;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class InvoiceListManager extends BaseManager {

    private static final String TAG = InvoiceListManager.class.getCanonicalName();

    /**
     * The listener for the current request. Callbacks read this field at delivery time, so setting
     * it to null stops delivery even for an error Runnable already queued.
     */
    private OnPostListener PostListener;

    public InvoiceListManager(Context context) {
        super(context);
    }

    public void postInvoiceList(Map<String, String> requestBodyMap, final OnPostListener<List<OrderItem>> onPostListener) {
        requestUrl = HttpHelper.NewUrl.getInvoiceList();
        // Replaces any listener stored by an earlier call.
        PostListener=onPostListener;
        networkDataAcquisition.postData(requestUrl, requestBodyMap, new OnHttpResultGotListener() {
            @Override
            public void onErrorGot(final NetworkErrorDesc networkErrorDesc) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(PostListener!=null && !cancelRequest) {
                            PostListener.onError(networkErrorDesc);
                        }
                    }

                });
            }

            @Override
            public void onPostResult(String response) {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps BaseModel<List<OrderItem>> at runtime so Gson
                // builds OrderItem elements.
                BaseModel<List<OrderItem>> result = BaseModel.fromJson(gson, response, new TypeToken<BaseModel<List<OrderItem>>>(){}.getType());

                if(result != null && result.isSuccess()) {
                    if(PostListener!=null && !cancelRequest) {
                        PostListener.onSuccess(result.getObject());
                    }
                } else {
                    if(PostListener!=null && !cancelRequest) {
                        // Code 0 marks a failure decided from the body. The message is the
                        // server's, or the raw response when parsing returned null.
                        PostListener.onError(new NetworkErrorDesc(0, result != null ? result.getMessage() : response));
                    }
                }
            }
        });
    }
    /**
     * Besides setting the flag and cancelling the URL in BaseManager, this clears the stored
     * listener, so a posted error Runnable finds nothing to call.
     */
    @Override
    public void cancelRequest() {
        super.cancelRequest();
        PostListener=null;
    }
}
