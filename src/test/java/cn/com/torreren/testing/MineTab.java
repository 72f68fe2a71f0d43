package cn.com.torreren.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import cn.com.torreren.R;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.MineFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * HomeActivity as SplashActivity starts it (the stand-in server as its host) with its fourth tab
 * tapped as a user does: the way to MineFragment. The tab is tapped before the window is first
 * drawn: a member's card behind the first tab (MyCardFragment) spins without end, and Robolectric,
 * which moves its clock on for every frame asked for, would never become idle while it is drawn.
 */
public final class MineTab {
    private MineTab() {
    }

    public static MineFragment open() {
        HttpHelper.setHost(StandInServer.host());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent)
                .create().start().postCreate(null).resume();
        HomeActivity home = controller.get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.commontablayout)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment && !fragment.isHidden()) {
                return (MineFragment) fragment;
            }
        }
        throw new AssertionError("the fourth tab shows no MineFragment");
    }
}
