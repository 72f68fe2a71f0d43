/*
 * Tests the traceability pages under Robolectric, each test starting from Drawer.open, which
 * resets the app and signs the member in. The barcode helper draws a code as a Code 128 picture,
 * and that picture is handed to a decoder in place of a camera frame. The first test checks that
 * the drawer's scanner opens UrlLoadActivity with the code's English trace URL. The second test
 * enters a code by typing and by scanning, and checks each result with assertTracePage, which
 * leaves the entry page showing again for the next step.
 */
package cn.com.torreren.starfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;

import cn.com.torreren.ContentActivity;
import cn.com.torreren.R;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.testing.Drawer;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.url.UrlLoadActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The traceability pages: the drawer's scanner (a picture of a code handed to the scanner
 * stand-in in place of a camera frame) and the trace page with a typed or scanned 17-character code.
 */
@RunWith(RobolectricTestRunner.class)
public class StarFarmTest {
    private static final String CODE = "TS201901010000123";

    /**
     * Builds the picture a camera would see. The bitmap takes its size from the matrix rather than
     * from 400x160, so the pixel loops stay inside both.
     */
    private static Bitmap barcode(String code) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 160);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Bar cells (true) become opaque black and gaps become opaque white, which gives
                // the decoder full contrast.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return bitmap;
    }

    /**
     * Waits for the trace page, compares the URL its WebView last loaded with getUrlEN(code), then
     * goes back. It returns only once StarFarmFragment is in the frame again.
     */
    private static void assertTracePage(ContentActivity content, String code) {
        Drawer.waitForPage(content, StarFarmTraceResult.class);
        assertEquals(HttpHelper.StarFarm.getUrlEN(code), shadowOf((WebView) content.findViewById(R.id.wv_star_fram_trace)).getLastLoadedUrl());
        // Going back here makes the caller's next click find the entry page's views.
        content.onBackPressed();
        Drawer.waitForPage(content, StarFarmFragment.class);
    }

    @Test
    public void theDrawersScannerOpensTheTracePageOfTheCode() throws Exception {
        // Signs in LP_MEMBER and opens drawer type 1, whose entry R.id.ll_traceable_system leads
        // to the scanner.
        ContentActivity content = Drawer.open(Members.LP_MEMBER, 1);
        Screens.click(content, R.id.ll_traceable_system);
        // decode returns true only when the picture is read as a code; the test fails here if it
        // is not.
        assertTrue(Drawer.waitForPage(content, StarFarmDecodeFragment.class).decode(barcode(CODE)));
        // nextIntent skips intents without a component, such as permission requests, so this is
        // the page the decoder opened.
        Intent page = Screens.nextIntent(content);
        assertEquals(UrlLoadActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HttpHelper.StarFarm.getUrlEN(CODE), page.getStringExtra("url"));
    }

    @Test
    public void theTracePageTakesATypedOrScannedCodeAndOpensItsAboutAndHelp() throws Exception {
        ContentActivity content = Drawer.open(Members.LP_MEMBER, 1);
        // nothing in the tree opens this page; it goes in the way the drawer version's pages open theirs
        content.toNext(new StarFarmFragment());
        Drawer.waitForPage(content, StarFarmFragment.class);
        EditText number = (EditText) content.findViewById(R.id.et_star_farm_number);
        // A six-character partial code must be refused; the next line expects the page's error
        // toast instead of the trace page.
        number.setText("TS2019");
        Screens.click(content, R.id.btn_star_farm_trace);
        assertEquals(content.getString(R.string.star_farm_trace_code_error), ShadowToast.getTextOfLatestToast());
        number.setText(CODE);
        Screens.click(content, R.id.btn_star_farm_trace);
        assertTracePage(content, CODE);

        // The scan button starts the ZXing scanner, and its intent is kept so the result can be
        // routed back to it.
        Screens.click(content, R.id.ib_star_farm_scan_number);
        Intent scan = Screens.nextIntent(content);
        // ONE_D_MODE limits the scanner to one-dimensional formats, which include Code 128.
        assertEquals("ONE_D_MODE", scan.getStringExtra("SCAN_MODE"));
        // The scanner is built from the same intent, so it runs in the mode that was asked for.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanned code differs from CODE, so the trace check that follows proves the scanned
        // value reached the page, not the one typed earlier.
        assertTrue(scanner.decode(barcode("TS201902020000456")));
        // Delivers the scanner's result code and intent to the content activity as the answer to
        // the scan intent.
        shadowOf(content).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertTracePage(content, "TS201902020000456");

        // entries and pages are paired by index: each button must open the page of the same index,
        // then back returns to StarFarmFragment.
        int[] entries = {R.id.ib_star_farm_about, R.id.ib_star_farm_help};
        Class<?>[] pages = {StarFarmAbout.class, StarFarmHelp.class};
        for (int i = 0; i < entries.length; i++) {
            Screens.click(content, entries[i]);
            Drawer.waitForPage(content, pages[i].asSubclass(Fragment.class));
            content.onBackPressed();
            Drawer.waitForPage(content, StarFarmFragment.class);
        }
    }
}
