/*
 * Watches every activity's lifecycle callbacks to tell whether any screen is visible and whether
 * any activity is still alive. count is activities started minus stopped, and activityLive is
 * created minus destroyed. It also remembers the most recently created activity.
 */
package cn.com.torreren.beacon;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppStatusTracker implements Application.ActivityLifecycleCallbacks {
    private Activity activity;

    /**
     * count falling to 0 in onActivityStopped sets isBackGround, and the next onActivityResumed
     * clears it. Example: A starts (1), B starts (2), A stops (1), B stops (0), so isBackGround
     * becomes true.
     */
    public int count;
    private int activityLive;
    public boolean isBackGround;
    private boolean isDestory;

    public AppStatusTracker() {
        count = 0;
        activityLive = 0;
        isBackGround = false;
        isDestory = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityLive++;
        // Holds the most recently created activity. The reference is cleared when that activity
        // is destroyed.
        this.activity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        count++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isBackGround = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        count--;
        if (count == 0) {
            isBackGround = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityLive--;
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public int getActivityLive() {
        return activityLive;
    }

    public Activity getActivity() {
        return activity;
    }
}
