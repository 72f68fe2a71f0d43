/*
 * Each test signs a member in, shows HomeActivity's Mine tab through mine() and walks to an order
 * or invoice screen. open() clicks a view, takes the started intent from started(), checks its
 * target class and builds that activity with Robolectric. waitForRows, numbers and row force a
 * fixed layout on a RecyclerView so its rows exist as children, then read the order or invoice
 * numbers shown. pickDate drives the date dialog, and waitFor(File) waits for the viewer's media
 * scan broadcast. The tests share the app field, ClickEventUtils' static click time (reset in
 * setUp) and StandInServer.state(), whose JSON records invoices and texts sent.
 */
package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.util.ClickEventUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Orders and electronic invoices (F7-F10), each reached from the "Mine" tab by a signed-in member,
 * against the stand-in server's seed orders.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndInvoicesTest {
    /**
     * Set again before each test by setUp; waitFor(File) reads its broadcast list.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The double-click guard keeps its last click across tests, while the clock starts anew.
        Field lastClick = ClickEventUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    @Test
    public void myOrdersShowTheMembersOrdersInTheChosenRangeAndStore() throws Exception {
        MineOrderAvtivity orders = open(mine(Members.LP_MEMBER), R.id.rl_setting_orders, MineOrderAvtivity.class);
        View offline = fragmentView(orders, MineOffLineOrderFragment.class);
        RecyclerView list = (RecyclerView) offline.findViewById(R.id.recyclerview);
        // The last year: the order of 400 days ago is left out.
        waitForRows(list, "10120240001", "10220240002", "10120240003");

        // tv_time opens the range panel, and et_start_time opens the date dialog that pickDate
        // drives.
        Screens.click(offline.findViewById(R.id.tv_time));
        Screens.click(offline.findViewById(R.id.et_start_time));
        Calendar start = Calendar.getInstance();
        // The start moves to 60 days before today. Formatting it with yyyy-MM-dd and Locale.US
        // gives the text the start field must show.
        start.add(Calendar.DAY_OF_MONTH, -60);
        pickDate(start);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start.getTime()),
                ((EditText) offline.findViewById(R.id.et_start_time)).getText().toString());
        // With the later start, the order outside the 60 days drops out and two rows remain.
        waitForRows(list, "10120240001", "10220240002");

        Screens.click(offline.findViewById(R.id.tv_store));
        // getLatestPopupWindow returns the store picker just opened. A city row and then a store
        // row are clicked by their text, and the pick must close the popup.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        Screens.click(row((RecyclerView) popup.getContentView().findViewById(R.id.rv_city), "Shanghai"));
        Screens.click(row((RecyclerView) popup.getContentView().findViewById(R.id.rv_store), "Shanghai Pudong"));
        assertFalse(popup.isShowing());
        waitForRows(list, "10120240001");

        // The second tab: the mall's own orders, a web page opened signed in.
        Screens.click(((ViewGroup) ((ViewGroup) orders.findViewById(R.id.segmenttablayout)).getChildAt(0)).getChildAt(1));
        View online = fragmentView(orders, MineOnLineOrderFragment.class);
        assertTrue(online.isShown());
        String page = shadowOf((WebView) online.findViewById(R.id.webview_online_order)).getLastLoadedUrl();
        // The URL is passed as the assertion message so a failure prints what was loaded. The
        // prefix includes the member's card number.
        assertTrue(page, page.startsWith("https://m.shop.example/Account/order_list.aspx?showType=0&cardno=8600010100012345010000&"));
    }

    /**
     * The detail of the first order must list 3 product lines, fill the product_count string with
     * "7" and open its sales slip PDF. The 120-day-old order must refuse the slip with a toast.
     */
    @Test
    public void anOrdersDetailShowsItsLinesAndItsSalesSlipOfTheLastThreeMonths() throws Exception {
        MineOrderAvtivity orders = open(mine(Members.LP_MEMBER), R.id.rl_setting_orders, MineOrderAvtivity.class);
        RecyclerView list = (RecyclerView) fragmentView(orders, MineOffLineOrderFragment.class).findViewById(R.id.recyclerview);
        waitForRows(list, "10120240001", "10220240002", "10120240003");

        OrderDetailActivity detail = open(orders, row(list, "10120240001").findViewById(R.id.tv_detail), OrderDetailActivity.class);
        RecyclerView lines = (RecyclerView) detail.findViewById(R.id.recyclerview_product);
        assertEquals(3, lines.getAdapter().getItemCount());
        assertEquals(detail.getString(R.string.product_count, "7"), ((TextView) detail.findViewById(R.id.tv_product_count)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_billofsale).getVisibility());
        Intent slip = started(detail, detail.findViewById(R.id.tv_billofsale));
        assertEquals(OrderInvoiceDetailActivity.class.getName(), slip.getComponent().getClassName());
        assertTrue(slip.getStringExtra("url").endsWith("/slip/10120240001.pdf"));

        // 120 days old: the slip is no longer given.
        OrderDetailActivity old = open(orders, row(list, "10120240003").findViewById(R.id.tv_detail), OrderDetailActivity.class);
        // performClick and a 2 s idle replace started() here, because started() would wait for an
        // activity that is never started.
        old.findViewById(R.id.tv_billofsale).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(old.getString(R.string.only_download_3Month_xiaohuoqingdan), ShadowToast.getTextOfLatestToast());
        // Nothing may be started after the refusal; the toast alone answers the click.
        assertNull(shadowOf(old).getNextStartedActivity());
    }

    /**
     * The same invoice intent builds the viewer twice. The first viewer is destroyed without
     * saving and must delete the PDF it downloaded. The second shares the file and then saves it,
     * so the PDF survives destruction.
     */
    @Test
    public void anInvoicedOrdersPdfIsDownloadedShownAndKeptOrDropped() throws Exception {
        MineOrderAvtivity orders = open(mine(Members.LP_MEMBER), R.id.rl_setting_orders, MineOrderAvtivity.class);
        RecyclerView list = (RecyclerView) fragmentView(orders, MineOffLineOrderFragment.class).findViewById(R.id.recyclerview);
        waitForRows(list, "10120240001", "10220240002", "10120240003");
        Intent invoice = started(orders, row(list, "10220240002").findViewById(R.id.tv_invoice));
        assertTrue(invoice.getStringExtra("url").endsWith("/invoicePDF/10220240002.pdf"));

        // The viewer stores the PDF under external storage as Metro/pdf/<order number>.pdf.
        final File pdf = new File(Environment.getExternalStorageDirectory(), "Metro/pdf/10220240002.pdf");
        ActivityController<OrderInvoiceDetailActivity> dropped = Robolectric.buildActivity(OrderInvoiceDetailActivity.class, invoice).setup();
        waitFor(pdf);
        dropped.pause().stop().destroy();
        assertFalse(pdf.exists());

        // Clearing the broadcasts keeps waitFor from matching the first viewer's scan broadcast
        // for the same path, which would let the second wait return before the second download.
        shadowOf(app).clearBroadcastIntents();
        ActivityController<OrderInvoiceDetailActivity> kept = Robolectric.buildActivity(OrderInvoiceDetailActivity.class, invoice).setup();
        waitFor(pdf);
        OrderInvoiceDetailActivity viewer = kept.get();
        Intent share = started(viewer, viewer.findViewById(R.id.imageview_share));
        // The share intent wraps the real send intent in EXTRA_INTENT, chooser style. That inner
        // intent must carry the file's Uri as EXTRA_STREAM.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(pdf), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        viewer.findViewById(R.id.imageview_download).performClick();
        kept.pause().stop().destroy();
        assertTrue(pdf.exists());
    }

    /**
     * The issued tab must list only the invoiced order, and its detail opens the invoice PDF. The
     * to-invoice tab must list only the order with neither an electronic nor a paper invoice. The
     * description page must show some text.
     */
    @Test
    public void electronicInvoicesListTheIssuedOnesAndTheOrdersStillToInvoice() throws Exception {
        ElectronicInvoiceActivity invoices = open(mine(Members.LP_MEMBER), R.id.rl_setting_electronic_invoice, ElectronicInvoiceActivity.class);
        RecyclerView issued = (RecyclerView) fragmentView(invoices, ElectronicInvoiceFragment.class).findViewById(R.id.recyclerview);
        waitForRows(issued, "10220240002");
        Intent pdf = started(invoices, row(issued, "10220240002").findViewById(R.id.tv_detail));
        assertEquals(OrderInvoiceDetailActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getStringExtra("url").endsWith("/invoicePDF/10220240002.pdf"));

        // Not the invoiced order, nor the one with a paper invoice.
        RecyclerView toInvoice = (RecyclerView) fragmentView(invoices, ElectronicUninvoiceFragment.class).findViewById(R.id.recyclerview);
        waitForRows(toInvoice, "10120240001");

        InvoiceDesActivity notice = open(invoices, R.id.tv_invoice_des, InvoiceDesActivity.class);
        assertTrue(((TextView) notice.findViewById(R.id.tv_des)).getText().length() > 0);
    }

    /**
     * Uses the second seed member. The phone field comes filled with the member's phone. An email
     * without a dot in its domain must be refused with a toast before anything reaches the server.
     */
    @Test
    public void issuingAnInvoiceRefusesABadEmailThenMakesTheServersInvoiceAndOpensItsPdf() throws Exception {
        MineOrderAvtivity orders = open(mine(Members.MEMBER), R.id.rl_setting_orders, MineOrderAvtivity.class);
        RecyclerView list = (RecyclerView) fragmentView(orders, MineOffLineOrderFragment.class).findViewById(R.id.recyclerview);
        waitForRows(list, "20120240005");
        IssueInvoiceActivity issue = open(orders, row(list, "20120240005").findViewById(R.id.tv_invoice), IssueInvoiceActivity.class);
        assertEquals(Members.MEMBER, ((EditText) issue.findViewById(R.id.et_phone_personal)).getText().toString());

        EditText email = (EditText) issue.findViewById(R.id.et_email_personal);
        email.setText("li.na@mail");
        // performClick plus idling rather than started(), since a refused email starts no
        // activity.
        issue.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(issue.getString(R.string.incorrect_email_format), ShadowToast.getTextOfLatestToast());
        // StandInServer.state() is JSON text, so a substring check shows whether an invoice for
        // this order was recorded.
        assertFalse(StandInServer.state().contains("\"posNo\":\"20120240005\""));

        email.setText("li.na@mail.example");
        // A valid email must record the invoice with the buyer's email, finish the issuing screen
        // and open the new invoice's PDF.
        Intent pdf = started(issue, issue.findViewById(R.id.btn_submit));
        assertTrue(issue.isFinishing());
        assertTrue(StandInServer.state().contains("\"posNo\":\"20120240005\""));
        assertTrue(StandInServer.state().contains("\"buyerEmail\":\"li.na@mail.example\""));
        assertTrue(pdf.getStringExtra("url").endsWith("/invoicePDF/20120240005.pdf"));
        Robolectric.buildActivity(OrderInvoiceDetailActivity.class, pdf).setup();
        // Building the viewer from the returned intent must download the new PDF and report it to
        // the media scanner.
        waitFor(new File(Environment.getExternalStorageDirectory(), "Metro/pdf/20120240005.pdf"));
    }

    @Test
    public void anOrdersDetailOpenedWithoutItsOrderIgnoresTheInvoiceTap() throws Exception {
        // newIntent(app) carries no order, so tapping "issue invoice" must start nothing and leave
        // the screen open.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, OrderDetailActivity.newIntent(app)).setup().get();
        Screens.click(detail.findViewById(R.id.tv_issueinvoice));
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void anInvoiceViewerOpenedWithoutItsAddressSaysTheAddressIsEmpty() throws Exception {
        // Without a "url" extra, the viewer must show the invoiceurl_empty toast while it is being
        // set up.
        Robolectric.buildActivity(OrderInvoiceDetailActivity.class, OrderInvoiceDetailActivity.newIntent(app)).setup();
        assertEquals(app.getString(R.string.invoiceurl_empty), ShadowToast.getTextOfLatestToast());
    }

    // ---- the way a user gets there ----

    /**
     * HomeActivity of a member signed in, with its "Mine" tab shown. Frames are drawn only as the
     * clock is moved on: the member's card behind the first tab turns without end, which would
     * never let the main looper become idle.
     */
    private HomeActivity mine(String phone) throws Exception {
        ShadowChoreographer.setPaused(true);
        Members.signIn(app, phone);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab layout's first child holds the tab views; index 3 is the fourth tab. Idling 1 s
        // lets the tab switch finish while frames stay paused.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.commontablayout)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /**
     * Overload that looks the view up by id on the starting activity.
     */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        return open(from, from.findViewById(viewId), type);
    }

    /** Clicks the view and builds the activity it starts. */
    private static <T extends Activity> T open(Activity from, View view, Class<T> type) {
        Intent next = started(from, view);
        // Checks the target class before building the activity, so a wrong destination fails here
        // with both class names rather than later with a cast error.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Clicks the view and waits for the activity it starts (perhaps after a server answer). */
    private static Intent started(final Activity from, View view) {
        // Takes at most one pending intent off the queue. A second intent already queued would
        // still be returned by the wait below.
        shadowOf(from).getNextStartedActivity();
        Screens.click(view);
        // A one-element array lets the anonymous Callable hand back the intent, because it can
        // only capture effectively final locals.
        final Intent[] next = new Intent[1];
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * Returns the first fragment that is an instance of the type, subclasses included. Its view
     * may be null. An AssertionError is thrown when no such fragment is attached.
     */
    private static View fragmentView(android.support.v4.app.FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Turns the date picker's wheels to the day and confirms it. */
    private static void pickDate(Calendar day) {
        // Takes the latest shown dialog to be the date dialog. It collects that dialog's views
        // depth first, taking the NumberPickers in tree order as year, month and day, and the
        // confirm button by its English "Confirm" text.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        List<View> views = new ArrayList<View>();
        collect(dialogs.get(dialogs.size() - 1).getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        View confirm = null;
        for (View view : views) {
            if (view instanceof NumberPicker) {
                wheels.add((NumberPicker) view);
            } else if (view instanceof TextView && "Confirm".contentEquals(((TextView) view).getText())) {
                confirm = view;
            }
        }
        // Calendar.MONTH counts from 0, and that value goes to the wheel unchanged: March is set
        // as 2.
        int[] values = {day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)};
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            wheel.setValue(values[i]);
            // NumberPicker.setValue does not notify the value-change listener, so the listener
            // registered on the wheel is called by hand with the old and new values. A wheel with
            // no listener throws here.
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
        }
        // confirm stays null when no "Confirm" text was found, and the click then throws.
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // ---- lists ----

    /** Waits until the list shows exactly these orders/invoices, in this order. */
    private static void waitForRows(final RecyclerView list, final String... numbers) {
        // shown keeps the last snapshot read by the poll, so a timeout can report what the list
        // actually showed.
        final List<String> expected = java.util.Arrays.asList(numbers);
        final List<String>[] shown = new List[1];
        try {
            Screens.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    shown[0] = numbers(list);
                    return shown[0].equals(expected);
                }
            });
        } catch (AssertionError e) {
            // Replaces the wait's own AssertionError with one that names both the expected and the
            // shown lists.
            throw new AssertionError("expected " + expected + " but the list shows " + shown[0]);
        }
    }

    /**
     * Order rows show their number in tv_internalcode and invoice rows in tv_invoice_no. A row
     * with neither throws a NullPointerException.
     */
    private static List<String> numbers(RecyclerView list) {
        layOut(list);
        List<String> numbers = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = (TextView) list.getChildAt(i).findViewById(R.id.tv_internalcode);
            if (number == null) {
                number = (TextView) list.getChildAt(i).findViewById(R.id.tv_invoice_no);
            }
            numbers.add(number.getText().toString());
        }
        return numbers;
    }

    /**
     * Returns the first row where any descendant TextView's text equals the number exactly, so a
     * number contained in a longer text does not match.
     */
    private static View row(RecyclerView list, String number) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<View> views = new ArrayList<View>();
            collect(row, views);
            for (View view : views) {
                if (view instanceof TextView && number.contentEquals(((TextView) view).getText())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + number);
    }

    /**
     * A RecyclerView has children only for rows it has laid out. Measuring it exactly at 720x6000
     * px and laying it out at that size makes every seed row a child, whatever the screen.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
    }

    /**
     * Pre-order depth-first walk: the view itself comes first, then each child's subtree in child
     * order.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Waits until the viewer has the downloaded file: it asks the media scanner to index it. */
    private void waitFor(final File file) {
        // Scans every recorded broadcast for a media scan whose data path equals this file's path.
        // The size check then rules out an empty file.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                    if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                            && file.getPath().equals(intent.getData().getPath())) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertTrue(file.length() > 0);
    }
}
