package cn.com.torreren.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.torreren.home.HomeActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The home screen as a member sees it after signing in (Members.signIn and the card holder's
 * openId/mappid that sign-in fetches), for the member card, coupon and member centre jobs. The
 * member card keeps rotating, so frames are drawn only as the clock moves (the choreographer is
 * paused): wait with {@link #until}, which lets the clock run.
 */
public final class MemberHome {
    private MemberHome() {
    }

    public static HomeActivity start(Context context, String phone) throws Exception {
        ShadowChoreographer.setPaused(true);
        if (phone != null) {
            Members.signIn(context, phone);
            final SharedPreferences metro = context.getSharedPreferences("Metro", Context.MODE_PRIVATE);
            until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return metro.contains("mappid");
                }
            });
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home;
    }

    /** Wait.until, with the clock moving on 100 ms each round. */
    public static void until(final Callable<Boolean> condition) {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }

    /** The first fragment of the given class under this manager, at any depth. */
    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment.getHost() != null) {
                T inner = fragment(fragment.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
