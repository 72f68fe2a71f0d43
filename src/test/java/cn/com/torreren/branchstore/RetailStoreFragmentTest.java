/*
 * Checks the store page for the LP member. It first shows the store derived from the card, with
 * working contact and map entries. After StoreChoiceUserActivity answers, it switches to the
 * chosen store and saves it, and the WeChat entry opens WechatFragment.
 */
package cn.com.torreren.branchstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.torreren.ContentActivity;
import cn.com.torreren.R;
import cn.com.torreren.profile.WechatFragment;
import cn.com.torreren.testing.Drawer;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;

import co.rentenor.base.utils.Utils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetailStoreFragmentTest {

    private static void waitForStore(final ContentActivity content, final String name) {
        // Polls until the store switcher shows the given name, since the store comes in
        // asynchronously.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(((TextView) content.findViewById(R.id.tv_store_switcher)).getText().toString());
            }
        });
    }

    @Test
    public void theStorePageShowsTheCardsStoreThenTheOneChosenInStoreChoiceAndOpensWechat() throws Exception {
        ContentActivity content = Drawer.open(Members.LP_MEMBER, 1);
        waitForStore(content, "Shanghai Pudong");   // store 101, from the card number's digits
        // The saved store_id is "1" while the store number is 101. These are two separate
        // identifiers.
        assertEquals("1", Utils.getGlobalSetting(content, "store_id"));
        final View address = content.findViewById(R.id.ll_address);
        // The address row becomes visible only once the store's details have loaded, so clicking
        // it any earlier would do nothing.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return address.getVisibility() == View.VISIBLE;
            }
        });
        Screens.click(content, R.id.ll_contact_us);
        // The contact row dials the store's phone through tel: data.
        assertEquals("tel:021-00000101", shadowOf(content).getNextStartedActivity().getDataString());
        Screens.click(address);
        // The map page receives the current store through its "store_id" argument.
        assertEquals("1", Drawer.waitForPage(content, StoreMapFragment.class).getArguments().getString("store_id"));
        content.onBackPressed();
        Drawer.waitForPage(content, RetailStoreFragment.class);

        Screens.click(content, R.id.fl_store_change);
        Intent choice = Screens.nextIntent(content);
        assertEquals(StoreChoiceUserActivity.class.getName(), choice.getComponent().getClassName());
        // what StoreChoiceFragment answers for the Haidian store: its number as a String, its id
        shadowOf(content).receiveResult(choice, Activity.RESULT_OK, new Intent().putExtra("store_number", "202").putExtra("store_id", "5"));
        waitForStore(content, "Beijing Haidian");
        assertEquals("5", Utils.getGlobalSetting(content, "store_id"));
        // The "202" string from the result is saved as an int under a key built from
        // RetailStoreFragment's class name.
        assertEquals(202, Utils.getGlobalSettingInt(content, "cn.com.torreren.branchstore.RetailStoreFragment.store_number"));

        Screens.click(content, R.id.ll_wechat);
        Drawer.waitForPage(content, WechatFragment.class);
    }
}
