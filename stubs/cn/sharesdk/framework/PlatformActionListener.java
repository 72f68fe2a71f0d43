// A small stand-in for ShareSDK / MobSDK, which Maven Central does not serve, with the members this app calls.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Outcome of a platform action (share, user info), reported on the main looper.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
