/*
 * Checks that signing in reports the device to the server's activation records only once.
 * activations parses StandInServer.state() and keeps the entries whose deviceId matches this
 * device and whose activationTime is not earlier than the test's start, so records from earlier
 * runs are left out. The first sign-in must give exactly one such entry with the member's userId
 * and cardNumber. A second sign-in, given a second to report, must not add another.
 */
package cn.com.torreren.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.com.torreren.model.UserProfile;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import co.rentenor.base.utils.HardwareUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivationServiceTest {

    @Test
    public void theFirstSignInReportsTheDeviceOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // start is taken before signing in, so the first activation's time falls on or after it.
        final long start = System.currentTimeMillis();
        final String deviceId = HardwareUtils.getDeviceId(app);
        UserProfile member = Members.signIn(app, Members.LP_MEMBER);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activations(deviceId, start).size() == 1;
            }
        });
        JsonObject activation = activations(deviceId, start).get(0);
        assertEquals(member.getUserId(), activation.get("userId").getAsString());
        assertEquals(member.getCardNumber(), activation.get("cardNumber").getAsString());

        Members.signIn(app, Members.LP_MEMBER);
        // A fixed pause is used because the check is that nothing new arrives, and there is no
        // event to wait for.
        Thread.sleep(1000);
        assertEquals(1, activations(deviceId, start).size());
    }

    /** What reached the stand-in server's activation/ from this device since start. */
    private static List<JsonObject> activations(String deviceId, long start) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement each : new JsonParser().parse(StandInServer.state()).getAsJsonObject().getAsJsonArray("activations")) {
            JsonObject activation = each.getAsJsonObject();
            if (deviceId.equals(activation.get("deviceId").getAsString())
                    && Long.parseLong(activation.get("activationTime").getAsString()) >= start) {
                found.add(activation);
            }
        }
        return found;
    }
}
