package cn.com.torreren.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import cn.com.torreren.R;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.profile.MineFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * HomeActivity as SplashActivity starts it (the stand-in server as its host), and its fourth tab
 * tapped as a user does: the way to MineFragment. The window is not made visible: a member's card
 * (MyCardFragment, behind the first tab) spins without end, and a drawn endless animation never
 * lets Robolectric's main looper become idle.
 */
public final class MineTab {
    private MineTab() {
    }

    public static HomeActivity openHome() {
        cn.com.torreren.net.HttpHelper.setHost(StandInServer.host());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, intent).create().start().postCreate(null).resume().get();
    }

    /** Taps the fourth tab and returns the MineFragment it shows. */
    public static MineFragment open(HomeActivity home) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.commontablayout)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment && !fragment.isHidden()) {
                return (MineFragment) fragment;
            }
        }
        throw new AssertionError("the fourth tab shows no MineFragment");
    }
}
