/*
 * Signs a member in, opens the settings screen from the Mine tab, and checks that the push switch
 * flips the flag saved on the activated profile in the database. It then picks Chinese in the
 * language dialog and follows the version row to the about screen. That screen's title must
 * already be in the new language, and its name line must show the app name and the version.
 */
package cn.com.torreren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.profile.AboutMetroUserActivity;
import cn.com.torreren.profile.MineFragment;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.MineTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Reads the allow-push flag from the database rather than from the screen, so the check sees
     * what was saved. get(0) throws when no profile is activated, so a member must be signed in
     * first.
     */
    private static boolean storedAllowPush(Application app) throws Exception {
        UserProfile stored = MetroDatabaseHelper.getInstance(app).getUserProfileDao().queryForEq("IS_ACTIVATED", true).get(0);
        return stored.getAllowPush();
    }

    @Test
    public void thePushSwitchIsSavedWithTheMemberAndChineseShowsInTheNextScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Members.signIn(app, Members.MEMBER);
        MineFragment mine = MineTab.open();
        mine.getView().findViewById(R.id.iv_mine_srtting).performClick();
        // The settings screen is built from the intent the Mine fragment's activity last started,
        // so the tap on the settings icon must come first.
        MineSettingsActivity settings = Robolectric.buildActivity(MineSettingsActivity.class,
                shadowOf(mine.getActivity()).getNextStartedActivity()).setup().get();
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.toolbar_common_title)).getText().toString());

        // The value before the tap is kept, so the check holds whichever way the switch starts.
        boolean allowPush = storedAllowPush(app);
        settings.findViewById(R.id.ib_setting_pushmsg_switch).performClick();
        assertNotEquals(allowPush, storedAllowPush(app));

        settings.findViewById(R.id.rl_setting_language).performClick();
        // Runs the pending main-looper work so the language dialog is showing before
        // getLatestDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.radiobutton_zh).performClick();
        settings.findViewById(R.id.rl_setting_version).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        AboutMetroUserActivity aboutScreen = Robolectric.buildActivity(AboutMetroUserActivity.class, about).setup().get();
        assertEquals("关于我们", ((TextView) aboutScreen.findViewById(R.id.toolbar_common_title)).getText().toString());
        assertEquals(aboutScreen.getString(R.string.app_name) + " 2.2.4",
                ((TextView) aboutScreen.findViewById(R.id.tv_about_name)).getText().toString());
    }
}
