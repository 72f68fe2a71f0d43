package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.torreren.R;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.testing.Gallery;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.MineTab;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void aCroppedGalleryPictureBecomesTheMembersAvatar() throws Exception {
        Members.signIn(RuntimeEnvironment.getApplication(), Members.MEMBER);
        MineFragment mine = MineTab.open();
        mine.getView().findViewById(R.id.riv_avatar).performClick();
        Gallery.pickAndCrop(mine.getActivity());

        final UserManager users = UserManager.getInstance(mine.getActivity());
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = users.getActivatedUser().getAvatarUrl();
                return url != null && url.contains("/metro/files/avatar/");
            }
        });
        String url = MetroDatabaseHelper.getInstance(mine.getActivity()).getUserProfileDao()
                .queryForEq("IS_ACTIVATED", true).get(0).getAvatarUrl();
        assertTrue(url, url.contains("/metro/files/avatar/" + Members.MEMBER));
        assertTrue(StandInServer.state().contains(url));
    }
}
