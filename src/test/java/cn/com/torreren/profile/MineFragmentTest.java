/*
 * Tests the Mine tab's entries. Picking and cropping a gallery picture must upload it and set the
 * member's avatar in UserManager, in the database and on the server. The personal-data entry opens
 * one screen or another depending on the member's branch. The WeChat icon opens the official
 * account page and the hotline icon dials the service number. Each tap idles the main looper so
 * that posted work has run before the checks.
 */
package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.testing.Gallery;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.MineTab;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void aCroppedGalleryPictureBecomesTheMembersAvatar() throws Exception {
        Members.signIn(RuntimeEnvironment.getApplication(), Members.MEMBER);
        MineFragment mine = MineTab.open();
        tap(mine.getView().findViewById(R.id.riv_avatar));
        // Answers the picker and crop requests that the avatar tap started.
        Gallery.pickAndCrop(mine.getActivity());

        final UserManager users = UserManager.getInstance(mine.getActivity());
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The avatar URL is null until the upload finishes.
                String url = users.getActivatedUser().getAvatarUrl();
                return url != null && url.contains("/metro/files/avatar/");
            }
        });
        // The stored activated user must carry the same kind of avatar URL, with the member's
        // phone number in its path.
        String url = MetroDatabaseHelper.getInstance(mine.getActivity()).getUserProfileDao()
                .queryForEq("IS_ACTIVATED", true).get(0).getAvatarUrl();
        assertTrue(url, url.contains("/metro/files/avatar/" + Members.MEMBER));
        // The server state records the uploaded avatar URL.
        assertTrue(StandInServer.state().contains(url));
    }

    private static void tap(View view) {
        view.performClick();
        // Runs the work the click posted to the main looper before the caller checks the started
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> values(Activity screen) {
        // Collects the value text of each info row in display order.
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.ll_mine_info_rows);
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            values.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_mine_info_value)).getText().toString());
        }
        return values;
    }

    @Test
    public void personalDataOpensTheScreenOfTheMembersBranch() throws Exception {
        Members.signIn(RuntimeEnvironment.getApplication(), Members.MEMBER);
        MineFragment mine = MineTab.open();
        tap(mine.getView().findViewById(R.id.tv_mine_info));
        Intent next = shadowOf(mine.getActivity()).getNextStartedActivity();
        assertEquals(MineInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(values(Robolectric.buildActivity(MineInfoActivity.class, next).setup().get()).contains("8600020100023456010000"));

        // branches 401 and 492 hold personal members
        UserManager.getInstance(mine.getActivity()).getActivatedUser().setBranchID("401");
        // After the activated user's branch is set to 401, the same tap opens MineInfoToCActivity
        // instead.
        tap(mine.getView().findViewById(R.id.tv_mine_info));
        next = shadowOf(mine.getActivity()).getNextStartedActivity();
        assertEquals(MineInfoToCActivity.class.getName(), next.getComponent().getClassName());
        List<String> values = values(Robolectric.buildActivity(MineInfoToCActivity.class, next).setup().get());
        // The list of values is passed as the message, so a failure prints what was shown.
        assertTrue(values.toString(), values.contains("1990-03-15") && values.contains("li.na@mail.example"));
    }

    @Test
    public void theWechatIconOpensTheOfficialAccountPage() {
        // No member is signed in here, and the official account page still opens.
        MineFragment mine = MineTab.open();
        tap(mine.getView().findViewById(R.id.iv_wechat));
        Activity page = Robolectric.buildActivity(WechatUserActivity.class, shadowOf(mine.getActivity()).getNextStartedActivity())
                .setup().get();
        assertEquals(page.getString(R.string.wechat_account_title),
                ((TextView) page.findViewById(R.id.toolbar_common_title)).getText().toString());
    }

    @Test
    public void theHotlineIconDialsTheServiceNumber() {
        MineFragment mine = MineTab.open();
        tap(mine.getView().findViewById(R.id.iv_contact));
        Intent dial = shadowOf(mine.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the dialer, so no call permission is involved.
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
