/*
 * Signs a member in, builds SettingActivity from its own newIntent, and checks that clicking the
 * mine-info entry starts MineInfoActivity; Robolectric records the started intent instead of
 * opening the screen.
 */
package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;

import cn.com.torreren.R;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void theSettingsPageIsTheMineFragmentOfTheSignedInMember() throws Exception {
        Members.signIn(RuntimeEnvironment.getApplication(), Members.MEMBER);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Screens.settle runs before the click, so the click comes after whatever setup queued.
        Screens.settle();
        Screens.click(settings, R.id.tv_mine_info);
        // nextIntent returns the intent the click started, and its component names the target
        // class.
        assertEquals(MineInfoActivity.class.getName(), Screens.nextIntent(settings).getComponent().getClassName());
    }
}
