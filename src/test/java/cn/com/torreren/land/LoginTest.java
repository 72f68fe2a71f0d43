/*
 * Drives the SMS login screen against StandInServer, with location granted and PlacedGeocoder
 * placing the device. requestCode and logIn are shared with RegisterTest. The first asks for a
 * code and waits for the login countdown, and the second fills both codes and taps login. The
 * tests cover a guest who reaches login from Mine and ends signed in, the refusal of an empty or
 * wrong code, and closing the screen while a refused SMS request is still pending.
 */
package cn.com.torreren.land;

import static cn.com.torreren.testing.Screens.click;
import static cn.com.torreren.testing.Screens.next;
import static cn.com.torreren.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.PlacedGeocoder;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.util.CodeUtils;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.Share;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacedGeocoder.class)
public class LoginTest {
    private Application app;

    @Before
    public void setUp() {
        Screens.begin();
        app = RuntimeEnvironment.getApplication();
        // Location permission is granted and the geocoder is placed before any screen starts, so
        // screens that look up the device's place get the given city.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PlacedGeocoder.place(app, 31.2235, 121.5445, "上海市", "上海市");
        HttpHelper.setHost(StandInServer.host());
    }

    /** Asks for the SMS code of phone on the login screen: the 60 s countdown starts once it is sent. */
    static String requestCode(final Activity login, String phone) {
        type(login, R.id.et_login_phonenum, phone);
        click(login, R.id.ib_login_get_smscode);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The countdown is the shared static Share.metroLoginCountTimer. Its shadow
                // reports whether it was started and the length it was built with, which must be
                // 60000 ms.
                ShadowCountDownTimer countdown = Shadow.extract(Share.metroLoginCountTimer);
                return countdown.hasStarted() && countdown.getMillisInFuture() == 60000;
            }
        });
        // The code button must be disabled while the countdown runs.
        assertFalse(login.findViewById(R.id.ib_login_get_smscode).isEnabled());
        // The code is read from Members only after the request went out, so it is the one sent for
        // this phone.
        return Members.smsCode(phone);
    }

    /** Types the code and the picture's code and taps login, a second after any earlier tap. */
    static void logIn(Activity login, String smsCode) {
        // idleFor moves the main-looper clock forward one second and runs the tasks that fall due,
        // before anything is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(login, R.id.et_login_sms_code, smsCode);
        // The picture code comes from CodeUtils.getInstance().getCode(), so the typed value
        // matches what that instance reports.
        type(login, R.id.et_login_img_code, CodeUtils.getInstance().getCode());
        click(login, R.id.textview_login);
    }

    @Test
    public void aGuestLogsInFromMineWithTheCodeTheServerSent() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Taps the tab at index 3 inside the first child of the tab layout, which is how this test
        // reaches the login entry on Home.
        click(((ViewGroup) ((ViewGroup) home.findViewById(R.id.commontablayout)).getChildAt(0)).getChildAt(3));
        click(home, R.id.iv_jumplogin);
        LandingActivity landing = next(home, LandingActivity.class, 2004);
        click(landing, R.id.btn_land_entry_login);
        // The landing and login screens are each built from the intent the screen before them
        // started, so the taps must run in this order.
        final LoginActivity login = next(landing, LoginActivity.class, 2005);

        logIn(login, requestCode(login, Members.MEMBER));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // A successful login finishes with RESULT_OK, leaves the user no longer a guest, and
        // stores the mobile login type and the server's user id in preferences.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(UserManager.getInstance(app).isGuest());
        assertEquals(Members.MEMBER, MyApplication.get_curUserProfile().getLoginAccount());
        assertEquals("lastlogin_mobile", PreferencesUtil.getStringPreferences(app, "lastlogin_type"));
        assertEquals("U1002", PreferencesUtil.getStringPreferences(app, "lastlogin_userid"));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.state().contains("\"userId\":\"U1002\"");   // the first activation
            }
        });
        // back on the landing and the home page: the landing closes, Mine shows the member
        shadowOf(landing).receiveResult(login.getIntent(), Activity.RESULT_OK, new Intent());
        assertTrue(landing.isFinishing());
        Screens.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_profile_sign_out).getVisibility());
    }

    @Test
    public void anEmptyOrWrongCodeIsRefused() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newIntent(app)).setup().get();
        String code = requestCode(login, Members.MEMBER);
        // An empty code is refused on the screen itself, in the inline hint under the code field,
        // without a server call being checked.
        logIn(login, "");
        assertEquals(login.getString(R.string.reg_toast_smscode_empty),
                ((TextView) login.findViewById(R.id.txt_sms_error_hint)).getText().toString());

        // Builds a code that differs from the sent one: 123456 gives 123457, and 999999 wraps to
        // 000000 through the modulo and the zero-padded six-digit format.
        logIn(login, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getString(R.string.unknow_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal the screen stays open and the user is still a guest.
        assertFalse(login.isFinishing());
        assertTrue(UserManager.getInstance(app).isGuest());
    }

    @Test
    public void leavingTheScreenWhileTheSmsRequestFailsDoesNotCrash() throws InterruptedException {
        // The host is port 1 on the loopback address, so the SMS request below fails to connect.
        HttpHelper.setHost("127.0.0.1:1");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newIntent(app)).setup();
        type(controller.get(), R.id.et_login_phonenum, Members.MEMBER);
        controller.get().findViewById(R.id.ib_login_get_smscode).performClick();
        assertFalse(controller.get().findViewById(R.id.ib_login_get_smscode).isEnabled());   // the request is out
        controller.pause().stop().destroy();
        Thread.sleep(1000);   // the refused request's error reaches the main looper
        // settle runs what the main looper still holds, including the failed request's callback,
        // after the screen is gone; the test passes if nothing throws.
        Screens.settle();
    }
}
