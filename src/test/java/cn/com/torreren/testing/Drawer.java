package cn.com.torreren.testing;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import cn.com.torreren.ContentActivity;
import cn.com.torreren.R;
import cn.com.torreren.net.HttpHelper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawer version's host, ContentActivity, as the old login left it: a member signed in (with
 * the card holder's openId/mappid that sign-in fetches) and the stand-in server as host, opened
 * on one of its drawer pages ("fragment_type": 1 store home, 2 my account, 3 promotions). Frames
 * run as Screens lets time pass.
 */
public final class Drawer {
    private Drawer() {
    }

    public static ContentActivity open(String phone, int fragmentType) throws Exception {
        Screens.begin();
        Application app = RuntimeEnvironment.getApplication();
        HttpHelper.setHost(StandInServer.host());
        Members.signIn(app, phone);
        final SharedPreferences metro = app.getSharedPreferences("Metro", Context.MODE_PRIVATE);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return metro.contains("mappid");
            }
        });
        return show(fragmentType);
    }

    /** ContentActivity on a drawer page, for whoever is signed in now. */
    public static ContentActivity show(int fragmentType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("fragment_type", fragmentType);
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        Screens.settle();
        return activity;
    }

    /** The page in the content frame. */
    public static Fragment page(ContentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the content frame shows a page of the given class. */
    public static <T extends Fragment> T waitForPage(final ContentActivity activity, final Class<T> type) {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(page(activity));
            }
        });
        return type.cast(page(activity));
    }
}
