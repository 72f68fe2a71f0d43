/*
 * Signs a member in with two asynchronous UserManager calls: it requests an SMS code, then logs in
 * with the code the server recorded for that phone. Each listener writes its outcome into a
 * one-slot array, and waitFor polls that slot. A returned profile is marked activated, saved, made
 * the current user and recorded as the last mobile login; any other outcome ends in an
 * AssertionError.
 */
package cn.com.torreren.testing;

import android.content.Context;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.util.PreferencesUtil;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

/**
 * A member signed in the way LoginFragment does it, through the app's UserManager and the
 * stand-in server, with the SMS code the server issued: for tests whose job needs a member.
 */
public final class Members {
    /** Seed members of stubs/server/seed.json. */
    public static final String LP_MEMBER = "13800000000";
    public static final String MEMBER = "13900000000";

    private Members() {
    }

    /** The code the stand-in server last sent to this phone. */
    public static String smsCode(String phone) {
        // Reads the server's state JSON at sms[phone]. If the phone has no entry, this fails with
        // an exception instead of returning null.
        return new JsonParser().parse(StandInServer.state()).getAsJsonObject().getAsJsonObject("sms").get(phone).getAsString();
    }

    public static UserProfile signIn(Context context, final String phone) throws Exception {
        HttpHelper.setHost(StandInServer.host());
        final UserManager userManager = UserManager.getInstance(context);
        // A final one-slot array lets the anonymous listeners hand back a profile, an error
        // description or "no data".
        final Object[] result = new Object[1];
        // The code request's outcome is only waited for, not checked; a failure shows up in the
        // login step.
        userManager.getSmsCode(phone, "1", new OnResultGotListener<BaseModel>() {
            @Override
            public void onResultGot(boolean fromCache, BaseModel module) {
                result[0] = module;
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc) {
                result[0] = desc;
            }

            @Override
            public void onNoDataGot() {
                result[0] = "no data";
            }
        });
        waitFor(result);
        // Clearing the slot stops the login wait from ending at once on the SMS answer.
        result[0] = null;
        userManager.setUrl(HttpHelper.Login.getLoginPath(phone, smsCode(phone), ""));
        userManager.getUser(new OnResultGotListener<UserProfile>() {
            @Override
            public void onResultGot(boolean fromCache, UserProfile module) {
                result[0] = module;
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc) {
                result[0] = desc;
            }

            @Override
            public void onNoDataGot() {
                result[0] = "no data";
            }
        });
        waitFor(result);
        // Both an error description and "no data" end here, with their text in the message.
        if (!(result[0] instanceof UserProfile)) {
            throw new AssertionError("sign-in failed: " + result[0]);
        }
        UserProfile member = (UserProfile) result[0];
        // The login account and the activated flag are set before saveUser, so the saved copy
        // carries them.
        member.setLoginAccount(phone);
        member.setIsActivated(true);
        userManager.saveUser(member);
        MyApplication.set_curUserProfile(member);
        // Records a mobile login and this member's id as the last login.
        PreferencesUtil.setPreferences(context, "lastlogin_type", "lastlogin_mobile");
        PreferencesUtil.setPreferences(context, "lastlogin_userid", member.getUserId());
        return member;
    }

    /**
     * Blocks until a listener has written the slot.
     */
    private static void waitFor(final Object[] result) {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
    }
}
