/*
 * Scans for and joins access points through BaseWifiService's binder, with Robolectric's
 * WifiManager and ConnectivityManager shadows standing in as the radio. A listener set on the
 * binder records each scan list. The test then checks how traverseScanedWifi drops duplicates and
 * orders the results, and what connectToPSK writes into the WifiManager's configuration. It then
 * feeds supplicant-state broadcasts so that the join callback fires, and checks
 * connectIfAlreadyConfig for an SSID never configured and forget for a configured one.
 */
package co.rentenor.base.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.com.torreren.testing.Wait;

import co.rentenor.base.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Scanning and joining access points through the service's binder; Robolectric's WifiManager is the radio. */
@RunWith(RobolectricTestRunner.class)
public class BaseWifiServiceTest {

    @Test
    public void theServiceScansSortsTheStoreNetworksFirstAndJoinsOne() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // "Guest" appears twice, at −70 and −40, so the ordering below shows which duplicate is
        // kept.
        shadowOf(wifi).setScanResults(Arrays.asList(ap("Guest", -70), ap("rentshop-2F", -60), ap("RentShop-1F", -50),
                ap("Guest", -40)));
        final List<List<ScanResult>> scans = Collections.synchronizedList(new ArrayList<List<ScanResult>>());
        BaseWifiService service = Robolectric.setupService(BaseWifiService.class);
        @SuppressWarnings("unchecked")
        BaseWifiServiceBinder<BaseWifiService> binder =
                (BaseWifiServiceBinder<BaseWifiService>) service.onBind(new Intent(app, BaseWifiService.class));
        binder.setListener(new BaseWifiService.WifiServiceListener() {
            @Override
            public void onTargetFound(List<String> srList) {
            }

            @Override
            public void onScanCompleted(List<ScanResult> srList) {
                scans.add(srList);
            }

            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onScanStart() {
            }
        });
        // Set before the scan is started.
        BaseWifiService.allowAutoScan = true;
        service.startWifiScanning(100);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !scans.isEmpty();
            }
        });
        // Stops scanning so that no further scans arrive while the remaining checks run.
        binder.stopScanning();
        // The listener receives the raw list, duplicates included.
        assertEquals(4, scans.get(0).size());

        // strongest access point per SSID, the store's prefix first
        final List<String> sorted = new ArrayList<String>();
        String title = binder.traverseScanedWifi("RentShop", true, new Callback<ScanResult>() {
            @Override
            public void invoke(List<ScanResult> results) {
                for (ScanResult result : results) {
                    sorted.add(result.SSID + " " + result.level);
                }
            }
        });
        assertEquals("", title);
        // Per SSID only the strongest is kept (Guest −40 rather than −70); names starting with
        // "RentShop" come first whatever their case, stronger first.
        assertEquals(Arrays.asList("RentShop-1F -50", "rentshop-2F -60", "Guest -40"), sorted);

        final List<Boolean> joined = new ArrayList<Boolean>();
        binder.connectToPSK("RentShop-1F", "secret", new Callback<Boolean>() {
            @Override
            public void invoke(Boolean result) {
                joined.add(result);
            }
        });
        // Reads the network id that connectToPSK's configuration was given, through the binder's
        // static wrapper.
        int netId = BaseWifiServiceBinder.wifiManagerWrapper.getWifiConfigID("RentShop-1F");
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(netId);
        // The passphrase is stored inside double quotes, the form WifiConfiguration uses for a
        // text key.
        assertEquals("\"secret\"", config.preSharedKey);
        assertTrue(shadowOf(wifi).isNetworkEnabled(netId));
        assertTrue(shadowOf(wifi).wasConfigurationSaved());

        // the radio associates with it
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("RentShop-1F");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        supplicant(app, SupplicantState.ASSOCIATING);
        supplicant(app, SupplicantState.COMPLETED);
        // ASSOCIATING followed by COMPLETED delivers exactly one true to the join callback.
        assertEquals(Collections.singletonList(true), joined);
        assertTrue(binder.isCurrentSSID(app, "RentShop-1F"));

        // an SSID never configured is not joined; a forgotten one is configured no more
        assertFalse(binder.connectIfAlreadyConfig("Guest", null));
        binder.forget("RentShop-1F", null);
        assertFalse(binder.isAlreadyConfiged("RentShop-1F"));
        assertNull(shadowOf(wifi).getWifiConfiguration(netId));
    }

    /**
     * Sends a supplicant-state broadcast and idles the main looper so that registered receivers
     * run before the caller continues; the cast selects the Parcelable overload of putExtra.
     */
    private static void supplicant(Application app, SupplicantState state) {
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Every fake access point advertises WPA2-PSK, so each is joined with a passphrase.
     */
    private static ScanResult ap(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }
}
