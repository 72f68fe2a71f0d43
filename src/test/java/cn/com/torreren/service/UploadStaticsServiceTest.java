/*
 * Follows page-visit statistics from the local table to the server. As a guest, the test opens two
 * screens from the home toolbar and checks that the Statistics table holds visits for pages 1 and
 * 2. It then signs a member in and runs SplashActivity to get the UploadStaticsService start
 * intent. It runs that service by hand, waits for the table to empty, and matches each stored
 * visit by InnerID against the rows in StandInServer.state().
 */
package cn.com.torreren.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.com.torreren.R;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.main.SplashActivity;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.PlacedGeocoder;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;
import cn.com.torreren.util.statistics.Statistics;

import co.rentenor.base.utils.Utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacedGeocoder.class)
public class UploadStaticsServiceTest {

    @Test
    public void visitsOfTwoScreensReachTheServerAndLeaveTheTable() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PlacedGeocoder.place(app, 39.93, 116.45, "北京市", "北京市");
        // The metro_http_host setting is pointed at StandInServer so requests from these screens
        // reach it.
        Utils.saveGlobalSetting(app, "metro_http_host", StandInServer.host());

        // a guest opens the store choice (page 1) and the store map (page 2) from the home toolbar
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        visit(home.get(), R.id.textview_store_name);
        visit(home.get(), R.id.imageview_down);
        // The home screen is ended before the table is read, just as visit ends each screen it
        // opens.
        home.pause().stop().destroy();
        final Dao<Statistics, UUID> table = MetroDatabaseHelper.getInstance(app).getDao(Statistics.class);
        List<Statistics> visits = table.queryForAll();
        Map<String, String> pages = new HashMap<String, String>();
        for (Statistics visit : visits) {
            // The map is keyed by page id, so a repeated page keeps only its last InnerID; the
            // check below needs only the keys.
            pages.put(visit.getPageId(), visit.getInnerID());
        }
        // The map's text is the failure message, so a failure shows which pages were found.
        assertTrue(pages.toString(), pages.containsKey("1") && pages.containsKey("2"));

        // the member signs in; the app's next start logs in again and starts the upload
        UserProfile member = Members.signIn(app, Members.MEMBER);
        // Robolectric only records a started service instead of running it, so the wait pulls the
        // intent from the application shadow.
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] upload = new Intent[1];
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the next recorded service intent and keeps the first one aimed
                // at UploadStaticsService; intents for other services are used up and skipped.
                Intent started = shadowOf(app).getNextStartedService();
                if (started != null && UploadStaticsService.class.getName().equals(started.getComponent().getClassName())) {
                    upload[0] = started;
                }
                return upload[0] != null;
            }
        });
        // create followed by startCommand with flags 0 and start id 1 runs the service as a first
        // start.
        Robolectric.buildService(UploadStaticsService.class, upload[0]).create().startCommand(0, 1);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // An empty table is the sign that the upload has finished and the sent rows are
                // gone.
                return table.countOf() == 0;
            }
        });

        Map<String, JsonObject> received = new HashMap<String, JsonObject>();
        for (JsonElement row : new JsonParser().parse(StandInServer.state()).getAsJsonObject().getAsJsonArray("statistics")) {
            // Server rows are keyed by InnerID so that each local visit finds its own row.
            received.put(row.getAsJsonObject().get("InnerID").getAsString(), row.getAsJsonObject());
        }
        for (Statistics visit : visits) {
            JsonObject row = received.get(visit.getInnerID());
            assertEquals(visit.getPageId(), row.get("PageId").getAsString());
            // The visits were recorded as a guest, yet the uploaded rows must carry the signed-in
            // member's user id.
            assertEquals(member.getUserId(), row.get("MemberId").getAsString());
        }
    }

    /**
     * Clicks a view, finds the screen it started, and runs that screen from setup through destroy.
     */
    private static void visit(Activity home, int view) throws Exception {
        home.findViewById(view).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        while (intent.getComponent() == null) {   // the permission request of HomeActivity.onCreate
            intent = shadowOf(home).getNextStartedActivity();
        }
        // The intent's class name is loaded and narrowed to Activity so the screen can be built
        // with that same intent.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
    }
}
