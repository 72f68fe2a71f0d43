/*
 * Robolectric tests of the member account screen. The first test goes from the home screen's card
 * page into MyAccountActivity and then into its statement detail, checking the credit figures and
 * the statement rows. The second writes a cached balance file whose payment term exists only in
 * Chinese, switches the app language to simplified Chinese, and checks that the term is shown
 * unchanged. Each test waits on a condition before it reads views, because the pages fill in
 * asynchronously.
 */
package cn.com.torreren.myaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.myacount.MyAccountActivity;
import cn.com.torreren.myacount.MyAccountDetailUserActivity;
import cn.com.torreren.profile.MyCardFragment;
import cn.com.torreren.testing.MemberHome;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.util.LanguageUtil;

import co.rentenor.base.utils.Utils;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAccountFragmentTest {

    /**
     * Casts the found view to TextView, so an id that is missing or not a text view fails with an
     * exception rather than a plain assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aCreditAccountsStatementListsItsLinesAndTotal() throws Exception {
        HomeActivity home = MemberHome.start(RuntimeEnvironment.getApplication(), Members.LP_MEMBER);
        // Final so the anonymous Callable below can read it.
        final View card = MemberHome.fragment(home.getSupportFragmentManager(), MyCardFragment.class).getView();
        MemberHome.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The account row is clicked only after it becomes visible on the card page.
                return card.findViewById(R.id.rl_my_account).getVisibility() == View.VISIBLE;
            }
        });
        // getNextStartedActivity pops the queue of started intents, so this loop empties it. The
        // next call then returns only what the click opened.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        Screens.click(card.findViewById(R.id.rl_my_account));
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The click must start MyAccountActivity, and the same intent is then used to build that
        // screen.
        assertEquals(MyAccountActivity.class.getName(), intent.getComponent().getClassName());

        // setup() drives the activity through create, start, resume and making it visible, so its
        // views exist and loading has begun.
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, intent).setup().get();
        final View page = account.findViewById(R.id.scrollview);
        MemberHome.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The to-be-paid figure is the signal that the statement has loaded. The other
                // fields are read only after it matches.
                return text(page, R.id.toBePaidText).equals("6080.90");
            }
        });
        assertEquals("张伟", text(page, R.id.cardNText));
        assertEquals("Status: ON", text(page, R.id.statusText));
        assertEquals("Monthly, 30 days", text(page, R.id.payment_text));
        // The figures agree with each other: 50000.00 limit minus 6080.90 to be paid gives
        // 43919.10 available.
        assertEquals("43919.10", text(page, R.id.avaCredit_data));
        assertEquals("50000.00", text(page, R.id.creditLimit_text));
        assertEquals("1200.50", text(page, R.id.payNotCleared));

        Screens.click(account.findViewById(R.id.textview_acccount_detail));
        Intent detailIntent = shadowOf(account).getNextStartedActivity();
        assertEquals(MyAccountDetailUserActivity.class.getName(), detailIntent.getComponent().getClassName());
        MyAccountDetailUserActivity detail = Robolectric.buildActivity(MyAccountDetailUserActivity.class, detailIntent).setup().get();
        // The detail total repeats the to-be-paid figure from the account page, with the currency
        // sign.
        assertEquals("Total: ¥6080.90", text(detail.getWindow().getDecorView(), R.id.total));
        ListView list = (ListView) detail.findViewById(R.id.listView);
        ListAdapter lines = list.getAdapter();
        assertEquals(3, lines.getCount());
        // A null convertView makes the adapter inflate a fresh row for position 0.
        View first = lines.getView(0, null, list);
        assertEquals("10100000501", text(first, R.id.cashno));
        assertEquals("3560.0", text(first, R.id.buyaccount));
        assertEquals("3560.0", text(first, R.id.topay));
        // Position 2 is the payment line: its cash number is hidden but keeps its space, and its
        // amount carries a "(P)" prefix and a minus sign.
        View payment = lines.getView(2, null, list);
        assertEquals(View.INVISIBLE, payment.findViewById(R.id.cashno).getVisibility());
        assertEquals("(P)-500.0", text(payment, R.id.topay));
    }

    @Test
    public void inChineseAPaymentTermWithoutATranslationShowsWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Members.signIn(app, Members.LP_MEMBER);
        // The balance as the card page keeps it, with a payment term in one language only.
        Writer balance = new OutputStreamWriter(app.openFileOutput("metroBalance.json", Context.MODE_PRIVATE), "UTF-8");
        balance.write("{\"AvaL\":0,\"Status\":\"ON\",\"CustType\":\"NORMAL\",\"MetroLimitFlag\":\"FALSE\",\"Payt\":\"现金\","
                + "\"Cdtl\":0,\"Pncd\":0,\"Tobp\":0,\"Datas\":[]}");
        balance.close();
        // The language is switched before the activity is built, so the page renders its labels in
        // Chinese.
        Utils.saveGlobalSetting(app, LanguageUtil.SETTING_LANGUAGE, LanguageUtil.I18N_ZH_CN);
        try {
            MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, MyAccountActivity.newIntent(app)).setup().get();
            final View page = account.findViewById(R.id.scrollview);
            MemberHome.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // A Chinese status label shows that the cached balance has been bound under
                    // the Chinese locale.
                    return text(page, R.id.statusText).equals("状态：正常");
                }
            });
            assertEquals("现金", text(page, R.id.payment_text));
        } finally {
            // Runs even if an assertion fails. It stores English again and reapplies it, so the
            // language switch does not carry over.
            Utils.saveGlobalSetting(app, LanguageUtil.SETTING_LANGUAGE, LanguageUtil.I18N_EN_US);
            LanguageUtil.setLanguage(app);
        }
    }
}
