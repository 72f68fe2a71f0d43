// A small stand-in for the Alipay SDK, which Maven Central does not serve, with the members this app calls.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A payment that is never made: every order ends as cancelled ("6001"), never as paid.
 */
public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns resultStatus "6001" (cancelled), an empty result and a memo saying why.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.i("PayTask", "order from " + activity.getClass().getSimpleName() + " not paid: no payment service");
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
