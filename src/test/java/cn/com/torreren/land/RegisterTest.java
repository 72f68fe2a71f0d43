/*
 * Runs the registration flows against StandInServer, with location granted and PlacedGeocoder
 * placing the device as in LoginTest. registrationChoice, newMemberForm and fillAndSubmit drive
 * the forms up to submitting. member reads one member record from the server's state JSON, and
 * assertSignedInAtHome checks the signed-in state a finished form leaves. The tests cover a new
 * member who logs in again, a phone with several cards, a scanned old card, a WeChat guest
 * completing the form, a failed store list, leaving a form mid-request and the clause links.
 */
package cn.com.torreren.land;

import static cn.com.torreren.testing.Screens.click;
import static cn.com.torreren.testing.Screens.next;
import static cn.com.torreren.testing.Screens.nextIntent;
import static cn.com.torreren.testing.Screens.type;
import static cn.com.torreren.testing.Screens.waitForFinish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.ScanCodeActivity;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.MineTab;
import cn.com.torreren.testing.PlacedGeocoder;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.thirdpartlogin.ThirdPartMode;
import cn.com.torreren.url.ClauseActivity;
import cn.com.torreren.util.CodeUtils;
import cn.com.torreren.util.PreferencesUtil;
import cn.com.torreren.util.Share;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCountDownTimer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacedGeocoder.class)
public class RegisterTest {
    private Application app;

    @Before
    public void setUp() {
        Screens.begin();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PlacedGeocoder.place(app, 31.2235, 121.5445, "上海市", "上海市");
        HttpHelper.setHost(StandInServer.host());
    }

    /** The landing a guest gate opens, on its registration choice. */
    private LandingActivity registrationChoice() {
        // The landing is built straight from newIntent with false, then settled so its start-up
        // work is done before the register entry is tapped.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, LandingActivity.newIntent(app, false)).setup().get();
        Screens.settle();
        click(landing, R.id.btn_land_entry_register);
        return landing;
    }

    /** The stand-in's member record with this card number. */
    private static JsonObject member(String cardNumber) {
        // Parses the whole server state on each call and scans its members array for a matching
        // cardNumber, so every record there must carry that field.
        for (JsonElement member : new JsonParser().parse(StandInServer.state()).getAsJsonObject().getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("cardNumber").getAsString().equals(cardNumber)) {
                return member.getAsJsonObject();
            }
        }
        // With no match, the error names the card, so a failing test shows which record was
        // missing.
        throw new AssertionError("no member " + cardNumber);
    }

    /** Fills in a registration form (new member, WeChat guest, old card) with the SMS code the server sent, and submits it. */
    private static void fillAndSubmit(final Activity host, String lastName, String firstName, String phone) {
        type(host, R.id.et_reg_lastname, lastName);
        type(host, R.id.et_reg_first_name, firstName);
        // Only some forms have an identity field. Where findViewById finds none the step is
        // skipped, so one helper serves the new member, WeChat guest and old card forms.
        if (host.findViewById(R.id.et_reg_identify) != null) {
            type(host, R.id.et_reg_identify, "110105194912310021");
        }
        type(host, R.id.et_reg_phone_num, phone);
        click(host, R.id.ib_reg_get_vc);
        // Waits until the shared Share.metroRegCountTimer has started, which follows the code
        // request. Only then is the code read from Members, so it is the one sent for this phone.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ShadowCountDownTimer) Shadow.extract(Share.metroRegCountTimer)).hasStarted();
            }
        });
        type(host, R.id.et_reg_verification_code, Members.smsCode(phone));
        // The picture code field is on some forms only, and is filled from CodeUtils where
        // present.
        if (host.findViewById(R.id.et_login_img_code) != null) {
            type(host, R.id.et_login_img_code, CodeUtils.getInstance().getCode());
        }
        ((CheckBox) host.findViewById(R.id.ck_agree)).setChecked(true);
        click(host, R.id.btn_reg_submit);
    }

    /** A new member form whose store the device's place has chosen. */
    private LandingActivity newMemberForm() {
        final LandingActivity landing = registrationChoice();
        click(landing, R.id.btn_reg_new_member);
        // The store field fills in by itself from the placed location. The wait ends once it shows
        // the expected store name.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上海浦东店".equals(((TextView) landing.findViewById(R.id.tv_store_name)).getText().toString());
            }
        });
        return landing;
    }

    /**
     * Checks what each finished registration form leaves: a RESULT_OK result, Home as the next
     * started screen, a user no longer a guest, and the mobile login type and the given user id in
     * preferences.
     */
    private static void assertSignedInAtHome(Activity host, String userId) {
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(HomeActivity.class.getName(), nextIntent(host).getComponent().getClassName());
        assertFalse(UserManager.getInstance(host).isGuest());
        assertEquals("lastlogin_mobile", PreferencesUtil.getStringPreferences(host, "lastlogin_type"));
        assertEquals(userId, PreferencesUtil.getStringPreferences(host, "lastlogin_userid"));
    }

    @Test
    public void aNewMemberRegistersAndThenLogsInWithTheCodeTheServerSent() {
        LandingActivity landing = newMemberForm();
        fillAndSubmit(landing, "孙", "磊", "13500000001");
        waitForFinish(landing);
        // A new member's user id is not fixed, so it is read from the activated user and then
        // compared with the preferences.
        String userId = UserManager.getInstance(app).getActivatedUser().getUserId();
        assertSignedInAtHome(landing, userId);
        String card = UserManager.getInstance(app).getActivateCardNumber();
        assertTrue(card, card.startsWith("86000101"));   // a card of the chosen store
        // The server's record of the new card must be marked registered.
        assertTrue(member(card).get("registered").getAsBoolean());

        // Resetting UserManager and clearing every user makes the app drop the new member, so the
        // login below starts as a guest.
        UserManager.getInstance(app).reset();
        UserManager.getInstance(app).clearAllUsers();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newIntent(app)).setup().get();
        LoginTest.logIn(login, LoginTest.requestCode(login, "13500000001"));
        waitForFinish(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Logging in with the same phone must bring back the card the registration created.
        assertEquals(card, UserManager.getInstance(app).getActivateCardNumber());
    }

    @Test
    public void withSeveralCardsTheChosenOrANewCardBecomesTheDefault() {
        final LandingActivity landing = newMemberForm();
        fillAndSubmit(landing, "王", "芳", "13700000000");
        // For this phone the form shows a card list instead of finishing, so the wait lasts until
        // that list view exists.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return landing.findViewById(R.id.lv_member_card) != null;
            }
        });
        ListView cards = (ListView) landing.findViewById(R.id.lv_member_card);
        // settle lets the list lay out its rows before they are counted, and two cards must be
        // shown.
        Screens.settle();
        assertEquals(2, cards.getChildCount());
        // Tapping the default button in the second row picks that card. The form then finishes
        // signed in as U1004, and the server marks the picked card as default.
        click(cards.getChildAt(1).findViewById(R.id.ib_default_card));
        waitForFinish(landing);
        assertSignedInAtHome(landing, "U1004");
        // The Mine tab shows the last name followed by the first name, with no space between them.
        assertEquals("王芳", ((TextView) MineTab.open().getView().findViewById(R.id.tv_userinfo)).getText().toString());
        assertTrue(member("8600030200034568010000").get("default").getAsBoolean());

        // A second registration with another phone offers to make a new card the default. Tapping
        // that choice and confirming with txt_ok must finish the form.
        final LandingActivity second = newMemberForm();
        fillAndSubmit(second, "赵", "敏", "13600000000");
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.findViewById(R.id.tv_set_new_default_card) != null;
            }
        });
        click(second, R.id.tv_set_new_default_card);
        click(second, R.id.txt_ok);
        waitForFinish(second);
        String card = UserManager.getInstance(app).getActivateCardNumber();
        assertSignedInAtHome(second, UserManager.getInstance(app).getActivatedUser().getUserId());
        // The card in use must share the leading digits checked in the first test and differ from
        // the card number named here, and the server must mark it as default.
        assertTrue(card, card.startsWith("86000101") && !card.equals("8600010100056789010000"));
        assertTrue(member(card).get("default").getAsBoolean());
    }

    @Test
    public void anOldCardIsScannedAndBoundWithTheSmsCode() {
        LandingActivity landing = registrationChoice();
        click(landing, R.id.btn_reg_old_member);
        RegistOldMemberActivity bind = next(landing, RegistOldMemberActivity.class, 2006);
        // One camera is registered with the camera shadow before the scan button is tapped, so a
        // camera exists for the scan screen.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        click(bind, R.id.ib_reg_scan_card);
        Intent scan = nextIntent(bind);
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result is handed back with the card number in scan_code, and that number
        // must appear in the card number field.
        shadowOf(bind).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_code", "8600010200045678010000"));
        assertEquals("8600010200045678010000", ((TextView) bind.findViewById(R.id.et_reg_card_num)).getText().toString());

        fillAndSubmit(bind, "陈", "刚", "13500000002");
        waitForFinish(bind);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Binding the card signs in as that card's user, U1005, and the server record takes the
        // phone typed on the form.
        assertEquals("U1005", PreferencesUtil.getStringPreferences(app, "lastlogin_userid"));
        assertEquals("13500000002", member("8600010200045678010000").get("phoneNumber").getAsString());
        // A RESULT_OK result handed back to the landing closes it, as after a login.
        shadowOf(landing).receiveResult(bind.getIntent(), Activity.RESULT_OK, new Intent());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void aWeChatGuestCompletesTheRegistration() {
        // as a WeChat sign-in leaves a guest who has no member card yet
        MyApplication.setThirdPartMode(new Gson().fromJson("{openId: 'oWX7001', unionId: 'uWX7001'}", ThirdPartMode.class));
        // With the third-party mode set, the app holds a guest with no card. The orders row on
        // Mine then leads to the form that completes registration.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(((ViewGroup) ((ViewGroup) home.findViewById(R.id.commontablayout)).getChildAt(0)).getChildAt(3));
        click(home, R.id.rl_setting_orders);
        final CompleteInfoActivity complete = next(home, CompleteInfoActivity.class, -1);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上海浦东店".equals(((TextView) complete.findViewById(R.id.tv_store_name)).getText().toString());
            }
        });
        fillAndSubmit(complete, "周", "洁", "13500000003");
        waitForFinish(complete);
        String card = UserManager.getInstance(app).getActivateCardNumber();
        assertSignedInAtHome(complete, UserManager.getInstance(app).getActivatedUser().getUserId());
        // After completing, the app no longer counts the user as a WeChat guest, and the server
        // record of the new card holds the open id.
        assertFalse(MyApplication.isWeixinGuest());
        assertEquals("oWX7001", member(card).get("weChatOpenId").getAsString());
    }

    @Test
    public void aStoreListThatFailedIsAskedForAgainWhenTheStoreIsTapped() {
        // both forms open while the server cannot be reached, and the user taps the store once it can
        HttpHelper.setHost("127.0.0.1:1");
        // Both forms are opened and settled while the host cannot be reached, so their store lists
        // fail; the host is restored only afterwards.
        LandingActivity landing = registrationChoice();
        click(landing, R.id.btn_reg_new_member);
        // The third-party mode is set before the complete-info form is created.
        MyApplication.setThirdPartMode(new Gson().fromJson("{openId: 'oWX7002', unionId: 'uWX7002'}", ThirdPartMode.class));
        CompleteInfoActivity complete = Robolectric.buildActivity(CompleteInfoActivity.class, CompleteInfoActivity.newIntent(app)).setup().get();
        Screens.settle();
        HttpHelper.setHost(StandInServer.host());

        // A failed store list leaves the store field empty. A tap on the field must ask again and
        // fill in the nearest store, on each form in turn.
        assertEquals("", ((TextView) landing.findViewById(R.id.tv_store_name)).getText().toString());
        click(landing, R.id.tv_store_name);
        Screens.waitFor(nearestStoreShown(landing));
        assertEquals("", ((TextView) complete.findViewById(R.id.tv_store_name)).getText().toString());
        click(complete, R.id.tv_store_name);
        Screens.waitFor(nearestStoreShown(complete));
    }

    /**
     * Builds a poll condition for Screens.waitFor that turns true once the form's store field
     * shows the expected store name.
     */
    private static Callable<Boolean> nearestStoreShown(final Activity form) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上海浦东店".equals(((TextView) form.findViewById(R.id.tv_store_name)).getText().toString());
            }
        };
    }

    @Test
    public void leavingTheOldCardFormWhileItsSmsRequestFailsDoesNotCrash() throws InterruptedException {
        // The old card form's SMS request goes to an unreachable host. The form is destroyed while
        // the request is pending, and settle must then run the failing callback without throwing.
        HttpHelper.setHost("127.0.0.1:1");
        ActivityController<RegistOldMemberActivity> controller =
                Robolectric.buildActivity(RegistOldMemberActivity.class, RegistOldMemberActivity.newIntent(app)).setup();
        type(controller.get(), R.id.et_reg_phone_num, "13500000002");
        controller.get().findViewById(R.id.ib_reg_get_vc).performClick();
        assertFalse(controller.get().findViewById(R.id.ib_reg_get_vc).isEnabled());   // the request is out
        controller.pause().stop().destroy();
        Thread.sleep(1000);   // the refused request's error reaches the main looper
        Screens.settle();
    }

    @Test
    public void theClausesOpenFromTheForm() {
        LandingActivity landing = newMemberForm();
        // The clause text is a Spanned that must hold exactly two clickable spans. Each span is
        // clicked by calling onClick with the clause view.
        Spanned clauses = (Spanned) ((TextView) landing.findViewById(R.id.textview_youxianghui_clause)).getText();
        ClickableSpan[] links = clauses.getSpans(0, clauses.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(landing.findViewById(R.id.textview_youxianghui_clause));
        Intent web = nextIntent(landing);
        // The first span opens ClauseActivity, whose web view must load the address given in the
        // assertion once it settles.
        assertEquals(ClauseActivity.class.getName(), web.getComponent().getClassName());
        ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class, web).setup().get();
        Screens.settle();
        assertEquals("http://sr.example/wechatcard/#&page5",
                shadowOf((WebView) clause.findViewById(R.id.webview_url_load)).getLastLoadedUrl());

        links[1].onClick(landing.findViewById(R.id.textview_youxianghui_clause));
        // The second span starts RegisterClauseActivity, whose toolbar's first child must show the
        // register clause title.
        RegisterClauseActivity text = Robolectric.buildActivity(RegisterClauseActivity.class, nextIntent(landing)).setup().get();
        Screens.settle();
        assertEquals(text.getString(R.string.register_clause_title),
                ((TextView) ((ViewGroup) text.findViewById(R.id.toolbar_common)).getChildAt(0)).getText().toString());
    }
}
