/*
 * Holds the state shared by every manager subclass: the application context, the network client
 * instance, a main-thread handler for delivering results, the last request URL and a cancel flag.
 * Subclasses check that flag before notifying listeners.
 */
package cn.com.torreren.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.torreren.net.MetroNetworkDataAcquisition;
import cn.com.torreren.util.StringUtils;

public abstract class BaseManager {

    protected Context mContext;
    protected MetroNetworkDataAcquisition networkDataAcquisition;
    protected Handler handler;
    protected String requestUrl;
    protected static volatile BaseManager instance;
    protected boolean cancelRequest = false;

    public BaseManager(Context context) {
        this.mContext = context.getApplicationContext();
        this.networkDataAcquisition = MetroNetworkDataAcquisition.getInstance(context.getApplicationContext());
        // Bound to the main looper, so runnables posted by subclasses run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sets the flag and cancels only the URL currently held in requestUrl. Once set, the flag
     * stays true in this class, so the same instance also suppresses checked callbacks of later
     * requests.
     */
    public void cancelRequest() {
        cancelRequest = true;
        if(!StringUtils.isEmpty(requestUrl)) {
            networkDataAcquisition.cancelRequest(requestUrl);
        }
    }

}
