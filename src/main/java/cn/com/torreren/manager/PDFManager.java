package cn.com.torreren.manager;

import android.content.Context;
import android.util.Log;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;

public class PDFManager extends BaseManager{
	private final static String TAG = PDFManager.class.getCanonicalName();

	public PDFManager(Context context) {
		super(context);
	}

    /**
     * orderId goes to getDataStatus as is, and requestUrl is left unchanged.
     */
    public void getPdf(final String orderId,final OnResultGotListener<Object> listener){
        this.networkDataAcquisition.getDataStatus(orderId, new OnHttpResultGotListener() {
            @Override
            public void onErrorGot(final NetworkErrorDesc networkErrorDesc) {
                // This path checks only for a null listener, so the error is delivered even after
                // cancelRequest is set.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onErrorOccur(networkErrorDesc);
                        }
                    }
                });
            }

            @Override
            public void onPostResult(String result) {
                Log.i(TAG,result);
                handler.post(new Runnable(){

                    @Override
                    public void run() {
                        // Any response counts as success: the body is only logged, and the
                        // listener gets true with an empty string whatever the body holds.
                        if(listener != null && !cancelRequest)
                        {
                            listener.onResultGot(true, "");
                        }

                    }

                });
            }
        });
    }
 }
