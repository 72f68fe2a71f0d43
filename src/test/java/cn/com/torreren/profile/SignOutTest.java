/*
 * Runs a full sign-out from the home screen and checks what it clears. The test first sets up what
 * a member would have: location permission, a placed geocoder, a signed-in LP_MEMBER, and one Ads
 * row and one Weather row in MetroDatabaseHelper. It waits for the Metro preferences to hold a
 * card number before building HomeActivity. It then clicks sign-out, confirms in the dialog, and
 * waits for the success toast before the assertions.
 */
package cn.com.torreren.profile;

import static cn.com.torreren.testing.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.model.Ads;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.PlacedGeocoder;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.util.PreferencesUtil;

import co.rentenor.sdk.core.model.Weather;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacedGeocoder.class)
public class SignOutTest {

    @Test
    public void signingOutFromMineClearsTheMemberAndLeavesAGuest() throws Exception {
        Screens.begin();
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PlacedGeocoder.place(app, 31.2235, 121.5445, "上海市", "上海市");
        Members.signIn(app, Members.LP_MEMBER);
        MetroDatabaseHelper db = MetroDatabaseHelper.getInstance(app);
        Ads ad = new Ads();
        ad.setAdsID("A1");
        ad.setImageUrl("http://127.0.0.1/ad.png");
        db.getDao(Ads.class).create(ad);
        Weather weather = new Weather();
        weather.setCity("上海");
        db.getDao(Weather.class).create(weather);

        // Home is built only after the card number is in the Metro preferences, so the later null
        // check shows that sign-out removed the number, not that it was never set.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getSharedPreferences("Metro", Context.MODE_PRIVATE).getString("cardNumber", null) != null;
            }
        });
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fourth tab view (index 3) is clicked so that btn_profile_sign_out is on screen for
        // the next click.
        click(((ViewGroup) ((ViewGroup) home.findViewById(R.id.commontablayout)).getChildAt(0)).getChildAt(3));
        click(home, R.id.btn_profile_sign_out);
        // The confirm view of the latest dialog completes the sign-out.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.textview_confirm));
        // The success toast marks the end of sign-out, so nothing is checked before it appears.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.toast_sign_out_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // StandInServer.state() is JSON text; a phoneNumber entry followed directly by a time
        // field is the shape matched as the logout record.
        assertTrue(StandInServer.state().contains("\"phoneNumber\":\"" + Members.LP_MEMBER + "\",\"time\""));   // a logout
        assertTrue(UserManager.getInstance(app).isGuest());
        assertNull(MyApplication.get_curUserProfile());
        // lastlogin_type must read as an empty string while lastlogin_userid must read null.
        assertEquals("", PreferencesUtil.getStringPreferences(app, "lastlogin_type"));
        assertNull(PreferencesUtil.getStringPreferences(app, "lastlogin_userid"));
        assertNull(app.getSharedPreferences("Metro", Context.MODE_PRIVATE).getString("cardNumber", null));
        assertEquals(0, db.getDao(UserProfile.class).countOf());
        // The counts are summed, so a leftover ad row or a leftover weather row fails the check.
        assertEquals(0, db.getDao(Ads.class).countOf() + db.getDao(Weather.class).countOf());
        assertEquals(app.getString(R.string.login_or_regist), ((TextView) home.findViewById(R.id.tv_userinfo)).getText().toString());
    }
}
