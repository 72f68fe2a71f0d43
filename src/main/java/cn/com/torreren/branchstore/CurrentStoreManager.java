/*
 * Keeps one process-wide current store ID, cached in a static field and backed by the global
 * setting store_id, and hands it out through an SDKCallback. getInstance lazily builds the single
 * instance and stores the application context that both the lookup and the save use.
 */
package cn.com.torreren.branchstore;

import android.content.Context;
import android.util.Log;

import cn.com.torreren.profile.UserManager;

import co.rentenor.base.utils.Utils;
import co.rentenor.sdk.core.SDKCallback;

import org.apache.commons.lang3.StringUtils;

/**
 * 当前店铺管理类
 */

@Deprecated
public class CurrentStoreManager {

    private static CurrentStoreManager currentStore;
    private static Context context;
    private static String currentStoreId = null;
    private final String TAG = "CurrentStore";
    /**
     * 用户管理实例
     */
    private UserManager userManager;

    private CurrentStoreManager() {
        this.userManager = UserManager.getInstance(context.getApplicationContext());
    }

    private static synchronized void init(Context context) {
        if (currentStore == null) {
            // Must run before the constructor, which reads this static context to get the
            // UserManager.
            CurrentStoreManager.context = context.getApplicationContext();
            currentStore = new CurrentStoreManager();
        }
    }

    public static CurrentStoreManager getInstance(Context context) {
        if (currentStore == null) {
            init(context);
        }
        return currentStore;
    }

    /**
     * 得到当前店铺的ID
     */
    public void getCurrentStoreUUId(SDKCallback sdkCallback) {
        // A cached non-empty ID answers at once without touching storage.
        if (StringUtils.isNotEmpty(currentStoreId)) {
            Log.d(TAG, "currentStoreId已经存在：" + currentStoreId);
            sdkCallback.requestInvoke(true, currentStoreId);
        } else {
            currentStoreId = Utils.getGlobalSetting(context, "store_id");
            // Only a null setting counts as missing. A found value is written back through
            // setCurrentStoreUUId, which refreshes the cache and the stored copy with the same ID.
            if (currentStoreId != null) {
                Log.d(TAG, "currentStoreId已经从本地获取：" + currentStoreId);
                setCurrentStoreUUId(currentStoreId);
                sdkCallback.requestInvoke(true, currentStoreId);
            }else {
                sdkCallback.requestInvoke(false, "");
            }
        }
    }

    public void setCurrentStoreUUId(String currentStoreId) {
        CurrentStoreManager.currentStoreId = currentStoreId;
        Utils.saveGlobalSetting(context, "store_id", currentStoreId);
    }

}
