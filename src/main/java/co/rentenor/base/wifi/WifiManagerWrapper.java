/*
 * Holds a WifiManager and adds lookups keyed by plain SSID, matching saved networks after wrapping
 * the trimmed name in double quotes, the form WifiConfiguration.SSID uses. Also maps a scan
 * result's capabilities string to a coarse security type.
 */
package co.rentenor.base.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WifiManagerWrapper {

    public enum WifiSecureType {UNKNOWN, OPEN, WPA_WEP, WPA_EAP;}

    public WifiManager wifiManager;
    private List<WifiConfiguration> wifiConfigList;

    public static WifiSecureType wifiType(ScanResult sr) {
        return wifiType(sr.capabilities);
    }

    /**
     * EAP is tested before WPA because WPA2-EAP also contains WPA. Examples: [WPA2-PSK-CCMP][ESS]
     * gives WPA_WEP, [WPA2-EAP-CCMP][ESS] gives WPA_EAP, an empty string or [ESS] gives OPEN,
     * [IBSS] gives UNKNOWN.
     */
    public static WifiSecureType wifiType(String capabilities) {
        String capa = capabilities.trim().toUpperCase();

        if (StringUtils.isEmpty(capa) || capa.equals("[ESS]")) {
            return WifiSecureType.OPEN;
        } else if (capa.contains("WPA-EAP") || capa.contains("WPA2-EAP")) {
            return WifiSecureType.WPA_EAP;
        } else if (capa.contains("WPA") || capa.contains("WEP")) {
            return WifiSecureType.WPA_WEP;
        }

        return WifiSecureType.UNKNOWN;
    }

    public WifiManagerWrapper(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Refreshes wifiConfigList on each call and returns the first matching networkId, or -1 when
     * the list is null or nothing matches.
     */
    public int getWifiConfigID(String ssid) {
        wifiConfigList = wifiManager.getConfiguredNetworks();
        if (wifiConfigList == null) return -1;
        for (WifiConfiguration wc : wifiConfigList) {
            if (encloseTag(ssid).equals(wc.SSID)) {
                Log.d("已配置的SSID", String.format("  %s  ID:%d", wc.SSID, wc.networkId));
                return wc.networkId;
            }
        }
        return -1;
    }

    /**
     * Removes every saved entry that matches, not just the first.
     */
    public void forgetWifiConfiguration(String ssid) {
        wifiConfigList = wifiManager.getConfiguredNetworks();
        if (wifiConfigList == null) return;
        for (WifiConfiguration wc : wifiConfigList) {
            if (encloseTag(ssid.trim()).equals(wc.SSID)) {
                Log.d("忘记已配置的SSID", wc.SSID);
                wifiManager.removeNetwork(wc.networkId);
            }
        }
    }

    /**
     * Trims before quoting: an ssid of " Cafe " becomes "Cafe" wrapped in double quotes.
     */
    public String encloseTag(String ssid) {
        return String.format("\"%s\"", ssid.trim());
    }
}
