package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.com.torreren.ContentActivity;
import cn.com.torreren.R;
import cn.com.torreren.promotion.PromotionDetailFragment;
import cn.com.torreren.testing.Drawer;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.youxianghui.MemberCenterFragment;

import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer version's "my account" page of the LP member (card of store 101). */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Test
    public void mailPromotionsOpensTheStoresGeneralPromotionAndTheCardsBalanceShowsTheAccountRow() throws Exception {
        final ContentActivity content = Drawer.open(Members.LP_MEMBER, 2);
        Screens.click(content, R.id.rl_profile_mail_promotions);
        Drawer.waitForPage(content, PromotionDetailFragment.class);
        assertFalse("the progress dialog is closed", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("http://digital-promotions.example/101/current.html",
                shadowOf((WebView) content.findViewById(R.id.wv_promotion_detail)).getLastLoadedUrl());
        content.onBackPressed();

        // the card page saves the member's credit account; back on this page the account row shows
        Drawer.waitForPage(content, ProfileFragment.class);
        Screens.click(content, R.id.rl_profile_card);
        Drawer.waitForPage(content, MyCardFragment.class);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.getFileStreamPath("metroBalance.json").exists();
            }
        });
        content.onBackPressed();
        Drawer.waitForPage(content, ProfileFragment.class);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.findViewById(R.id.rl_profile_my_account).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void withoutAKnownOpenIdMyPointsAsksForTheSmsCodeFirst() throws Exception {
        final ContentActivity content = Drawer.open(Members.LP_MEMBER, 2);
        // as before the card holder lookup answers: no openId, unionid or mappid yet
        SharedPreferences metro = content.getSharedPreferences("Metro", Context.MODE_PRIVATE);
        metro.edit().clear().commit();
        Screens.click(content, R.id.rl_profile_my_points);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = (EditText) dialog.findViewById(R.id.code);
        ((EditText) dialog.findViewById(R.id.phone)).setText(Members.LP_MEMBER);
        Screens.click(dialog.findViewById(R.id.bt_getCode));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new JsonParser().parse(StandInServer.state()).getAsJsonObject().getAsJsonObject("sms").has(Members.LP_MEMBER);
            }
        });

        code.setText("wrong");
        Screens.click(dialog.findViewById(R.id.bt_confirm));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.getString(R.string.http_error_verification_unmatched).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        code.setText(Members.smsCode(Members.LP_MEMBER));
        Screens.click(dialog.findViewById(R.id.bt_confirm));
        Drawer.waitForPage(content, MemberCenterFragment.class);
        assertEquals("oLP1001abcdefghijklmnop", metro.getString("8600010100012345010000", ""));
    }
}
