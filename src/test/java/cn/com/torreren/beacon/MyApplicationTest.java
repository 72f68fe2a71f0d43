/*
 * Checks that the application's onCreate ran to its end under Robolectric. The Robolectric
 * application must be the object MyApplication.getInstance returns, and MobSDK must hold a
 * context.
 */
package cn.com.torreren.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import cn.com.torreren.R;
import cn.com.torreren.util.Share;

import com.mob.MobSDK;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void onCreateRunsWhole() {
        MyApplication app = (MyApplication) org.robolectric.RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        assertNotNull(MobSDK.getContext());
        // the last steps of onCreate
        assertEquals(app.getString(R.string.srl_footer_nothing), ClassicsFooter.REFRESH_FOOTER_ALLLOADED);
        // The image save path ends with a separator, so file names can be appended to it directly.
        assertTrue(Share.getImageSavePath().endsWith("/"));
        // No general promotion URL is stored in a fresh app, so the query returns an empty string.
        assertEquals("", Share.queryGeneralPromotionUrl());
    }
}
