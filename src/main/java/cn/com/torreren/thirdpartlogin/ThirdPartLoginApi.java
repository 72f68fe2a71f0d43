/*
 * Runs a ShareSDK user-info login for one platform and reports the outcome on the main thread
 * through an OnLoginListener. Callers set the platform and the listener before calling login.
 * login resolves the platform, drops any stored authorization, registers an SDK listener and
 * requests the user's profile. That listener forwards only user-info actions, as Messages, to a
 * main-looper Handler whose callback is this object, so handleMessage shows toasts and calls the
 * listener on the UI thread.
 */
package cn.com.torreren.thirdpartlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.torreren.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class ThirdPartLoginApi implements Handler.Callback {
    public static final String TAG = "ThirdPartLoginApi";

    private Context context;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    private String platform;

    private OnLoginListener loginListener;

    public void setOnLoginListener(OnLoginListener login) {
        this.loginListener = login;
    }

    private static final int MSG_AUTH_CANCEL = 1;
    private static final int MSG_AUTH_ERROR = 2;
    private static final int MSG_AUTH_COMPLETE = 3;
    /**
     * Bound to the main looper with this object as its callback, so SDK results arriving on any
     * thread are handled in handleMessage on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    public void login(Context context) {
        // The application context is kept so the later toasts do not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
        // The failure paths here call the listener directly, so setOnLoginListener must come
        // before login.
        if (platform == null) {
            Log.e(TAG, "platform null");
            this.loginListener.fail();
            return;
        }
        Platform plat = ShareSDK.getPlatform(platform);
        if (plat == null) {
            Log.e(TAG, "plat null");
            this.loginListener.fail();
            return;
        }
        // An existing valid authorization is removed, so each login authorizes afresh instead of
        // reusing stored credentials.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
            Log.e(TAG, "isAuthValid");
        }
        plat.SSOSetting(false);
        plat.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform plat, int action, final Throwable t) {
                // Only errors from the user-info action reach the handler; errors from any other
                // action just print a stack trace.
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = MSG_AUTH_ERROR;
                    msg.arg2 = action;
                    msg.obj = t;
                    handler.sendMessage(msg);
                }
                t.printStackTrace();
            }

            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = MSG_AUTH_COMPLETE;
                    msg.arg2 = action;
                    // The platform name and result map are packed into an Object[] that the
                    // MSG_AUTH_COMPLETE branch unpacks by index 0 and 1.
                    msg.obj = new Object[]{plat.getName(), res};
                    handler.sendMessage(msg);
                }
            }

            public void onCancel(Platform plat, int action) {
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = MSG_AUTH_CANCEL;
                    msg.arg2 = action;
                    msg.obj = plat;
                    handler.sendMessage(msg);
                }
            }
        });
        // Requesting the current user's info (null user) starts the flow whose outcome comes back
        // through the listener above with ACTION_USER_INFOR.
        plat.showUser(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_CANCEL:
                {
                	Toast.makeText(context, context.getString(R.string.Cancel), Toast.LENGTH_SHORT).show();
                	loginListener.fail();
                }
                break;
            case MSG_AUTH_ERROR:
                {
                    loginListener.fail();
                    Throwable t = (Throwable) msg.obj;
                    String text = t.getMessage();
                    // An empty error message falls back to a string resource asking the user to
                    // install the WeChat client; otherwise the SDK's message is shown.
                    if(TextUtils.isEmpty(text)){
                    	Toast.makeText(context,R.string.install_weixin_client, Toast.LENGTH_SHORT).show();
                    }else{
                    	Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                    
                    t.printStackTrace();
                }
                break;
            case MSG_AUTH_COMPLETE:
                {
                    Object[] objs = (Object[]) msg.obj;
                    String plat = (String) objs[0];
                    HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                    if (loginListener != null) {
                        // The boolean returned by onLogin does not change anything here.
                        if (loginListener.onLogin(plat, res)) {
                        } 
                    }
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run too, and the plain Handler
        // created above does nothing more with it.
        return false;
    }
}
