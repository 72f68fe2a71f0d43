/*
 * Checks the retry button of ServerErrorActivity against the network state, which the test sets
 * through the ConnectivityManager shadow. With no active network, the click shows the network
 * toast and the screen stays open. With a connected Wi-Fi network, the click starts HomeActivity
 * and the screen finishes.
 */
package cn.com.torreren.servererror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.torreren.R;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerErrorActivityTest {

    @Test
    public void retryGoesHomeOnlyWithANetwork() {
        Application app = RuntimeEnvironment.getApplication();
        ServerErrorActivity error = Robolectric.buildActivity(ServerErrorActivity.class, ServerErrorActivity.newIntent(app)).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-network case that the first click must refuse.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Screens.click(error, R.id.btn_server_error_retry);
        assertEquals(error.getString(R.string.toast_network), ShadowToast.getTextOfLatestToast());
        assertFalse(error.isFinishing());

        // Wi-Fi is marked CONNECTED in both the detailed and the plain state, so the second click
        // sees a usable network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Screens.click(error, R.id.btn_server_error_retry);
        assertEquals(HomeActivity.class.getName(), Screens.nextIntent(error).getComponent().getClassName());
        assertTrue(error.isFinishing());
    }
}
