/*
 * Sets up a WeChat sign-in with only an openId and a unionId, with the device placed in Beijing
 * and the host pointed at StandInServer. It then checks the store page and the account page of the
 * drawer version for that guest.
 */
package cn.com.torreren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.testing.Drawer;
import cn.com.torreren.testing.PlacedGeocoder;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.thirdpartlogin.ThirdPartMode;

import com.google.gson.Gson;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The drawer pages for a WeChat guest, as a WeChat sign-in leaves one (no member card): the store
 * page locates the nearest store, the account page is the guest's, and member entries lead to the
 * landing page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacedGeocoder.class)
public class WeChatGuestDrawerTest {

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(ContentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aWeChatGuestGetsTheNearestStoreAndTheGuestAccountPage() {
        Screens.begin();
        Application app = RuntimeEnvironment.getApplication();
        HttpHelper.setHost(StandInServer.host());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Placed before any page is shown, so the store page's nearest-store lookup uses these
        // coordinates.
        PlacedGeocoder.place(app, 39.96, 116.30, "北京市", "北京市");
        // Gson accepts the unquoted keys and single quotes here. Fields not named in the JSON keep
        // their defaults, so no card number is set.
        MyApplication.setThirdPartMode(new Gson().fromJson("{openId: 'oWX8001', unionId: 'uWX8001'}", ThirdPartMode.class));

        final ContentActivity store = Drawer.show(1);
        // Polls until the store switcher shows the store nearest the placed point. The text is
        // filled in only after the location and the store list arrive.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Beijing Haidian".equals(text(store, R.id.tv_store_switcher));
            }
        });
        Screens.click(store, R.id.ll_in_door);
        assertEquals(LandingActivity.class.getName(), Screens.nextIntent(store).getComponent().getClassName());

        // Type 2 is the account page. It must show the guest name with zero score and zero
        // coupons.
        ContentActivity account = Drawer.show(2);
        assertEquals(app.getString(R.string.profile_guest_name), text(account, R.id.tv_profile_name));
        assertEquals("0", text(account, R.id.tv_profile_score));
        assertEquals("0", text(account, R.id.tv_profile_coupons));
        Screens.click(account, R.id.rl_profile_card);
        assertEquals(LandingActivity.class.getName(), Screens.nextIntent(account).getComponent().getClassName());
    }
}
