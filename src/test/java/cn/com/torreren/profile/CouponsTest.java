/*
 * Tests the coupon features for a signed-in card holder. CouponManager is first asked for the
 * coupon count once sign-in has stored its mappid. Then a coupon row is inserted straight into the
 * local COUPON table and shown in three places: the detail fragment inside ContentActivity, a list
 * row from CouponsListViewAdapter, and the description dialog. Each check waits for its loading
 * spinner to hide or for the dialog to settle before reading views.
 */
package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.torreren.ContentActivity;
import cn.com.torreren.R;
import cn.com.torreren.model.Coupon;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.OldScreens;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;
import cn.com.torreren.util.Share;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.sdk.core.SDKCallback2;

import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theCouponCountOfTheSignedInCardHolder() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Members.signIn(app, Members.LP_MEMBER);
        // Sign-in stores "mappid" in the "Metro" preferences, and the coupon request is made only
        // after that value is present.
        final SharedPreferences metro = app.getSharedPreferences("Metro", Context.MODE_PRIVATE);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return metro.contains("mappid");
            }
        });
        // Holds either the Integer count or the ErrorDesc. A failure then shows up as an assertion
        // mismatch instead of an endless wait.
        final Object[] count = new Object[1];
        CouponManager.getCoupons(app, new SDKCallback2<Integer>() {
            @Override
            public void onInvoke(Integer number) {
                count[0] = number;
            }

            @Override
            public void onError(DirectHttpConnection.ErrorDesc desc) {
                count[0] = desc;
            }
        });
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count[0] != null;
            }
        });
        // The expected value 3 is autoboxed to an Integer, so a stored ErrorDesc fails the
        // comparison.
        assertEquals(3, count[0]);
    }

    @Test
    public void aCachedCouponInItsListRowDetailPageAndDescriptionDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Members.signIn(app, Members.LP_MEMBER);
        // Base URL of the image files on the StandInServer host.
        String files = "http://" + StandInServer.host() + "/metro/files/img/";
        Dao<Coupon, ?> coupons = MetroDatabaseHelper.getInstance(app).getDao(Coupon.class);
        // The cover field holds a Chinese and an English image URL separated by ';'. Each
        // description has two lines separated by '\n'.
        coupons.executeRaw("insert into COUPON (NAME, NAME_E, DESCRIPTION, DESCRIPTION_E, COVER_URL, COUPON_CODE, START_TIME, END_TIME, MD5)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", "满100减10", "10 off 100", "满100元可用\n限本人使用", "From 100 spent\nOwn use only",
                files + "coupon-zh.png;" + files + "coupon-en.png", "990012345678", "2024-01-01", "2024-12-31", "m1");
        // The test expects the inserted row to be the first one returned.
        List<Coupon> cached = coupons.queryForAll();

        // Opens the detail fragment for that coupon inside a ContentActivity.
        final ContentActivity content = OldScreens.open(CouponsDetailFragment.newInstance(cached.get(0), "13"));
        final View page = content.findViewById(R.id.content_frame);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The hidden spinner marks the end of cover loading.
                return page.findViewById(R.id.pb_coupon_loading).getVisibility() == View.GONE;
            }
        });
        // The cover is set as a BitmapDrawable background whose bitmap is 240 pixels wide.
        assertEquals(240, ((BitmapDrawable) page.findViewById(R.id.iv_coupon_cover).getBackground()).getBitmap().getWidth());
        // The English name and description fields are the ones shown.
        assertEquals("10 off 100", text(page, R.id.tv_coupon_title));
        assertEquals("990012345678", text(page, R.id.tv_coupon_barcode));
        assertTrue(page.findViewById(R.id.iv_coupon_barcode).getBackground() instanceof BitmapDrawable);
        assertEquals("2024-01-01 ~ 2024-12-31", text(page, R.id.tv_coupon_deadLine));
        ViewGroup lines = (ViewGroup) page.findViewById(R.id.ll_coupon_info);
        // The English description splits into two numbered lines, so the last one is indexed "2.".
        assertEquals("2.", text(lines.getChildAt(lines.getChildCount() - 1), R.id.tv_index));
        assertEquals("Own use only", text(lines.getChildAt(lines.getChildCount() - 1), R.id.tv_item_coupon_desc));

        // The row is built with a null convertView and a throwaway FrameLayout as its parent.
        final View row = new CouponsListViewAdapter(content, cached, Share.getNormalCache(content)).getView(0, null, new FrameLayout(content));
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.findViewById(R.id.pb_coupon_loading).getVisibility() == View.GONE;
            }
        });
        assertTrue(row.findViewById(R.id.iv_coupon_cover).getBackground() instanceof BitmapDrawable);

        CouponDialogInfoFragment info = new CouponDialogInfoFragment();
        Bundle args = new Bundle();
        // The dialog gets the English description, which yields two rows numbered from "1.".
        args.putString("coupon_desc", cached.get(0).getDesc_en());
        info.setArguments(args);
        info.show(content.getSupportFragmentManager(), "coupon_desc");
        // Lets the dialog show before its views are read.
        Screens.settle();
        ViewGroup rows = (ViewGroup) info.getDialog().findViewById(R.id.ll_coupon_desc);
        assertEquals(2, rows.getChildCount());
        assertEquals("1.", text(rows.getChildAt(0), R.id.tv_index));
        assertEquals("From 100 spent", text(rows.getChildAt(0), R.id.tv_item_coupon_desc));
    }
}
