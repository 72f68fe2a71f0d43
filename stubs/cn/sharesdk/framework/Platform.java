// A small stand-in for ShareSDK / MobSDK, which Maven Central does not serve, with the members this app calls.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A social platform. No platform service exists here, so every share and sign-in ends not
 * completed: the listener's onCancel is called on the main looper.
 */
public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private static final String TAG = "ShareSDK";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * No sign-in ever completes here, so no authorisation is stored.
     */
    public boolean isAuthValid() {
        return false;
    }

    /**
     * Nothing is stored to remove (see isAuthValid); logs the request.
     */
    public void removeAccount(boolean removeCookie) {
        Log.i(TAG, getName() + ": no stored account to remove");
    }

    public void SSOSetting(boolean disabled) {
        this.ssoDisabled = disabled;
    }

    public void share(ShareParams params) {
        Log.i(TAG, getName() + ": share " + params + " not completed (no platform service)");
        cancel(ACTION_SHARE);
    }

    public void showUser(String account) {
        Log.i(TAG, getName() + ": user info for " + account + " not completed (no platform service, sso "
                + (ssoDisabled ? "off" : "on") + ")");
        cancel(ACTION_USER_INFOR);
    }

    private void cancel(final int action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCancel(Platform.this, action);
                }
            }
        });
    }

    /**
     * What to share.
     */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String titleUrl;
        private String text;
        private String url;
        private String imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public String toString() {
            return "{type=" + shareType + ", title=" + title + ", titleUrl=" + titleUrl + ", text=" + text
                    + ", url=" + url + ", imageUrl=" + imageUrl + "}";
        }
    }
}
