/*
 * Opens the drawer version's ContentActivity for the LP member on page 2 through Drawer.open, then
 * pushes a MyPointsFragment onto it with content.toNext, passing "17" as its "enter_page"
 * argument. The test polls until the points view shows 1280 and then checks that the toolbar title
 * is the profile_point string.
 */
package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.com.torreren.ContentActivity;
import cn.com.torreren.R;
import cn.com.torreren.testing.Drawer;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPointsFragmentTest {

    @Test
    public void myPointsShowsTheMembersPointsFromTheLoyaltyHost() throws Exception {
        final ContentActivity content = Drawer.open(Members.LP_MEMBER, 2);
        // nothing in the tree opens this page: it goes in the way the drawer version's pages open theirs
        MyPointsFragment points = new MyPointsFragment();
        Bundle args = new Bundle();
        args.putString("enter_page", "17");
        points.setArguments(args);
        content.toNext(points);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findViewById returns null until the pushed fragment's view is attached, so the
                // null check keeps the poll from throwing early.
                TextView score = (TextView) content.findViewById(R.id.tv_my_point);
                return score != null && "1280".equals(score.getText().toString());
            }
        });
        assertEquals(content.getString(R.string.profile_point), ((Toolbar) content.findViewById(R.id.toolbar_content)).getTitle().toString());
    }
}
