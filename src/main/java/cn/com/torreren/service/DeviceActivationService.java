package cn.com.torreren.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroNetworkDataAcquisition;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.SystemUtils;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.utils.HardwareUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports this device to the server once, at the first sign-in: POST to HttpHelper's activation
 * path. Until the server has accepted it, every sign-in tries again; afterwards nothing is sent.
 */
public class DeviceActivationService {

    private static final String TAG = "DeviceActivation";
    /** PreferencesUtil flag: the activation was accepted by the server. */
    private static final String KEY_ACTIVATION_UPLOADED = "device_activation_uploaded";

    /** The application while its activation request is under way, else null. */
    private static Context uploading;

    public static synchronized void uploadFirstActivitionInfos() {
        final Context context = MyApplication.getInstance();
        if (context == null || uploading == context
                || PreferencesUtil.getBooleanPreferences(context, KEY_ACTIVATION_UPLOADED, false)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("deviceId", HardwareUtils.getDeviceId(context));
        params.put("platform", "Android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("appVersion", SystemUtils.versionName(context));
        // The member just signed in: every sign-in path has synchronized the profile before this.
        UserProfile user = UserManager.getInstance(context).getActivatedUser();
        params.put("userId", user != null && user.getUserId() != null ? user.getUserId() : "");
        params.put("cardNumber", user != null && user.getCardNumber() != null ? user.getCardNumber() : "");
        params.put("activationTime", String.valueOf(System.currentTimeMillis()));

        uploading = context;
        MetroNetworkDataAcquisition.getInstance(context).postData(HttpHelper.ActivationInfo.getActivationInfoPath(),
                params, new OnHttpResultGotListener() {
                    @Override
                    public void onPostResult(String data) {
                        uploading = null;
                        try {
                            BaseModel model = new Gson().fromJson(data, BaseModel.class);
                            if (model != null && model.isSuccess()) {
                                PreferencesUtil.setPreferences(context, KEY_ACTIVATION_UPLOADED, true);
                            } else {
                                Log.w(TAG, "activation not accepted: " + data);
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "activation answer unreadable: " + data, e);
                        }
                    }

                    @Override
                    public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                        uploading = null;
                        Log.w(TAG, "activation failed: " + (networkErrorDesc == null ? "" : networkErrorDesc.getDesc()));
                    }
                });
    }
}
