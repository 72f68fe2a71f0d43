/*
 * Checks where ScanCodeActivity sends each kind of decoded code. picture renders a code with zxing
 * into a PNG in the cache directory. scan taps a screen's scan button, checks that
 * ScanCodeActivity was started, adds the picture path as DecodeActivity.EXTRA_IMAGE and builds the
 * scanner, which must be finishing after 100 ms of looper time. memberHome signs in the LP member
 * and waits for the home screen to show the member's store. The tests cover a product code, a URL,
 * a trace code, plain text, and the card number returned to the old-member binding screen.
 */
package cn.com.torreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.land.RegistOldMemberActivity;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;
import cn.com.torreren.url.ScanResultActivity;

import co.rentenor.base.utils.Utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.zero.zxing.zxing.DecodeActivity;

/**
 * The scanner as the app opens it, with a picture of a code handed to it in place of the camera's
 * frame (the org.zero.zxing stand-in decodes it with the zxing core; NATIVE graphics read the
 * picture). The home screen keeps animating, so frames are drawn only as the clock moves (paused
 * choreographer).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanCodeActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // Set before any activity is built, so even the first home screen only draws when idleFor
        // moves the clock.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        Utils.saveGlobalSetting(app, "metro_http_host", StandInServer.host());
    }

    /** A picture of the code, as a PNG file. */
    private String picture(String code, BarcodeFormat format) throws Exception {
        // QR codes are drawn square at 400x400. Linear formats get 400x160, since their bars carry
        // data only across the width.
        BitMatrix matrix = new MultiFormatWriter().encode(code, format, 400, format == BarcodeFormat.QR_CODE ? 400 : 160);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Every pixel is opaque black where the matrix bit is set and opaque white
                // elsewhere, which gives the decoder full contrast.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // createTempFile picks a new name on each call, so the several pictures made in one test
        // do not overwrite each other.
        File file = File.createTempFile("code", ".png", app.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** Taps the scan button of the screen that opened the scanner; returns the scanner after it read the picture. */
    private ScanCodeActivity scan(Activity from, int button, String picture) {
        // Drains intents already started by the screen, so the one read after the click is the
        // scanner's. The loop body is empty on purpose.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // what the screen opened on its own
        }
        from.findViewById(button).performClick();
        // If the click starts nothing, intent is null and the next line fails the test with a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ScanCodeActivity.class.getName(), intent.getComponent().getClassName());
        intent.putExtra(DecodeActivity.EXTRA_IMAGE, picture);
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, intent).setup().get();
        // 100 ms of looper time lets the scanner decode the picture and hand on the result. The
        // assertion then requires the scanner to have finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(scanner.isFinishing());
        return scanner;
    }

    private HomeActivity memberHome() throws Exception {
        Members.signIn(app, Members.LP_MEMBER);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each poll advances the looper by 100 ms and checks the store name that the member's
        // store lookup fills in.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return "Shanghai Pudong".equals(((TextView) home.findViewById(R.id.textview_store_name)).getText().toString());
            }
        });
        return home;
    }

    @Test
    public void anEan13ProductCodeOpensTheMallsScanResultPageOfTheCurrentStore() throws Exception {
        HomeActivity home = memberHome();
        scan(home, R.id.textview_scan, picture("6901234567892", BarcodeFormat.EAN_13));
        // For an EAN-13 product code, the result page is started from the home screen rather than
        // from the scanner. Its URL carries the code, the member's card number and mobile, store
        // 101 and an in-app flag.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.shop.example/scan/result.aspx?barcode=6901234567892"
                + "&cardno=8600010100012345010000&mobile=13800000000&storeno=101&inapp", page.getStringExtra("url"));

        // the result page's phone and mail links open the dialer and the mail app
        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, page).setup().get();
        WebView web = (WebView) result.findViewById(R.id.webview);
        // Clears earlier intents so each check reads only what the link handling starts.
        shadowOf(result).clearNextStartedActivities();
        for (String link : new String[]{"tel:4000000000", "mailto:service@store.example"}) {
            // Calls the page's WebViewClient directly, as a tap on that link would.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            Intent opened = shadowOf(result).getNextStartedActivity();
            // Action and data are compared as one string. A missing intent becomes null, so a
            // failure shows both the expected and the actual value.
            assertEquals(Intent.ACTION_VIEW + " " + link, opened == null ? null : opened.getAction() + " " + opened.getDataString());
        }
    }

    @Test
    public void otherCodesGoWhereTheirFormatSays() throws Exception {
        HomeActivity home = memberHome();
        // For a QR code holding a URL, the scanner itself starts the next screen and passes the
        // URL unchanged in "url".
        ScanCodeActivity scanner = scan(home, R.id.textview_scan, picture("http://m.shop.example/p/42", BarcodeFormat.QR_CODE));
        assertEquals("http://m.shop.example/p/42", shadowOf(scanner).getNextStartedActivity().getStringExtra("url"));

        // A Code 128 trace number is placed as the tracknum parameter of the trace page's URL.
        scanner = scan(home, R.id.textview_scan, picture("TS20240101ABCDEFG", BarcodeFormat.CODE_128));
        assertEquals("http://trace.supplier.example/Layout.aspx?PageName=product.aspx&tracknum=TS20240101ABCDEFG&ACType=WeChat",
                shadowOf(scanner).getNextStartedActivity().getStringExtra("url"));

        // Plain text in a QR code starts no page. Instead, the home screen shows a dialog with the
        // try-later message.
        scan(home, R.id.textview_scan, picture("just text", BarcodeFormat.QR_CODE));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_message);
        assertEquals(home.getString(R.string.error_content_try_later), message.getText().toString());
    }

    @Test
    public void theOldMemberBindingGetsTheScannedCardNumberBack() throws Exception {
        // Built directly with no sign-in, as the binding screen is reached before membership.
        RegistOldMemberActivity bind = Robolectric.buildActivity(RegistOldMemberActivity.class).setup().get();
        ScanCodeActivity scanner = scan(bind, R.id.ib_reg_scan_card, picture("8600010100012345010000", BarcodeFormat.CODE_128));
        // Hands the scanner's result code and result intent back to the binding screen, as the
        // platform would for startActivityForResult.
        shadowOf(bind).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("8600010100012345010000", ((TextView) bind.findViewById(R.id.et_reg_card_num)).getText().toString());
    }
}
