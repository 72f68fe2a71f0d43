/*
 * Binder handed to clients of BaseWifiService, exposing scan control and connection management
 * over a static WifiManagerWrapper. Scan control works by writing the service's isScanning,
 * isRunning, scanInterval and serviceListener fields directly. Connection methods build or look up
 * a WifiConfiguration, register one AssociationBroadcastReceiver for supplicant state changes,
 * replacing any earlier one, then ask WifiManager to enable the network; the outcome arrives later
 * through the Callback. traverseScanedWifi optionally keeps one result per SSID, puts prefix
 * matches first and stores the list for retrieveSortedFilteredScanResult.
 */
package co.rentenor.base.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.util.Log;

import co.rentenor.base.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BaseWifiServiceBinder<T extends BaseWifiService> extends Binder {

    public static final String LOG_TAG = BaseWifiServiceBinder.class.getSimpleName();
    /**
     * Static and separate from BaseWifiService.wifiManagerWrapper; replaced by every new binder.
     */
    public static WifiManagerWrapper wifiManagerWrapper;
    protected T wifiService;
    protected Context context;
    protected Handler handler = new Handler();
    /**
     * The one association receiver this binder keeps registered; registerWifiAssociationReceiver
     * unregisters it before storing the next.
     */
    private BroadcastReceiver currentWifiAssociationReceiver = null;
    /**
     * Null until traverseScanedWifi finds results; when weak access points are kept it is the list
     * returned by getScanResults itself.
     */
    private List<ScanResult> sortedFilteredScanResult;

    public BaseWifiServiceBinder(T service) {
        wifiService = service;
        context = service;
        WifiManager wifiManager = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
        wifiManagerWrapper = new WifiManagerWrapper(wifiManager);
    }

    public void enableWifi() {
        if (!wifiManagerWrapper.wifiManager.isWifiEnabled()) {
            wifiManagerWrapper.wifiManager.setWifiEnabled(true);
        }
    }

    public void setListener(BaseWifiService.WifiServiceListener listener) {
        wifiService.serviceListener = listener;
    }

    public void startAutoScanThread() {
        wifiService.startAutoScanThread();
    }

    /**
     * Returns right after asking for a scan; results reach the listener only through the scan
     * receiver that startWifiScanning registers.
     */
    public void triggerScan() {
        if (wifiService.serviceListener == null) {
            Log.w(LOG_TAG, "没有设置监听器，扫描结果将被忽略");
        }

        wifiManagerWrapper.wifiManager.startScan();
    }

    /**
     * The loop thread keeps running and sleeping; it only skips startScan while this is false.
     */
    public void pauseScanning() {
        Log.i(LOG_TAG, "RSSI 扫描暂停");
        wifiService.isScanning = false;
    }

    public void resumeScanning() {
        Log.i(LOG_TAG, "RSSI 扫描重新启动");
        wifiService.isScanning = true;
    }

    /**
     * The loop thread sees this after its current sleep, then exits and unregisters the scan
     * receiver.
     */
    public void stopScanning() {
        wifiService.isRunning = false;
    }

    public WifiInfo getCurrentConnected() {
        return wifiManagerWrapper.wifiManager.getConnectionInfo();
    }

    /**
     * Milliseconds; picked up by the loop after its current sleep.
     */
    public void setInterval(long interval) {
        wifiService.scanInterval = interval;
    }

    public List<ScanResult> retrieveScanResult() {
        return wifiManagerWrapper.wifiManager.getScanResults();
    }

    /**
     * Holds the list from the last traverseScanedWifi call that found results, not a fresh scan.
     */
    public List<ScanResult> retrieveSortedFilteredScanResult() {
        return sortedFilteredScanResult;
    }

    /**
     * Returns an empty title when results exist, or a message when the scan list is null or empty,
     * in which case the callback is not called. Otherwise callback.invoke gets the list, then is
     * called again with no arguments.
     */
    public String traverseScanedWifi(final String priorSsidPrefix, boolean ignoreWeakAccessPoint, final Callback<ScanResult> callback) {
        String title = "";
        final List<ScanResult> scanResultList = retrieveScanResult();
        if (scanResultList == null || scanResultList.isEmpty()) {
            title = "没有扫描到WIFI";
            Log.w(LOG_TAG, title);
        } else {
            Log.d(LOG_TAG, String.format("优先列出前缀为%s的SSID", priorSsidPrefix));

            if (ignoreWeakAccessPoint) {
                // keep only the strongest access point per SSID
                Map<String, ScanResult> filter = new HashMap<String, ScanResult>();
                for (ScanResult sr : scanResultList) {
                    ScanResult old = filter.get(sr.SSID);
                    if ((old == null) || (old.level < sr.level)) {
                        filter.put(sr.SSID, sr);
                    }
                }

                sortedFilteredScanResult = new ArrayList<ScanResult>();
                for (ScanResult scanResult : filter.values()) {
                    sortedFilteredScanResult.add(scanResult);
                }
            } else {
                sortedFilteredScanResult = scanResultList;
            }

            // With an empty prefix no sort happens, so the order stays as returned by the system
            // or by the HashMap.
            if (!StringUtils.isEmpty(priorSsidPrefix)) {
                Collections.sort(sortedFilteredScanResult, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult sr1, ScanResult sr2) {
                        String prefix = priorSsidPrefix.toLowerCase();
                        String ssid1 = sr1.SSID.toLowerCase();
                        String ssid2 = sr2.SSID.toLowerCase();
                        if (ssid1.startsWith(prefix)) {
                            if (ssid2.startsWith(prefix)) {
                                return ssid1.compareTo(ssid2);
                            } else {
                                return -1;
                            }
                        } else if (ssid2.startsWith(prefix)) {
                            return 1;
                        } else {
                            return ssid1.compareTo(ssid2);
                        }
                    }
                });
            }
            callback.invoke(sortedFilteredScanResult);
            callback.invoke();
        }

        return title;
    }

    /**
     * Callers register their association receiver first, so the state changes these calls trigger
     * are caught. enableNetwork with true disables the other configured networks so this one is
     * chosen.
     */
    protected void saveNewConfigAndAssociate(WifiConfiguration wc) {
        wc.status = WifiConfiguration.Status.ENABLED;
        wifiManagerWrapper.wifiManager.setWifiEnabled(true);
        int netId = wifiManagerWrapper.wifiManager.addNetwork(wc);
        wifiManagerWrapper.wifiManager.enableNetwork(netId, true);
        wifiManagerWrapper.wifiManager.reconnect();
        wifiManagerWrapper.wifiManager.saveConfiguration();
    }

    /**
     * Only one association receiver is registered at a time; the previous one is unregistered so
     * it stops firing callbacks.
     */
    protected void registerWifiAssociationReceiver(BroadcastReceiver associateReceiver) {
        if (currentWifiAssociationReceiver != null) {
            context.unregisterReceiver(currentWifiAssociationReceiver);
        }

        currentWifiAssociationReceiver = associateReceiver;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(currentWifiAssociationReceiver, intentFilter);
    }

    /**
     * Returns false without registering anything when no saved config matches; otherwise returns
     * enableNetwork's result at once while the callback waits for a later COMPLETED or INACTIVE
     * state.
     */
    public boolean connectIfAlreadyConfig(final String ssid, final Callback<Boolean> callback) {
        int confId = wifiManagerWrapper.getWifiConfigID(ssid);
        boolean result;
        if (confId == -1) {
            result = false;
        } else {
            registerWifiAssociationReceiver(new AssociationBroadcastReceiver() {
                @Override
                public void onAssociationCompleted(boolean isAssociatedBeforeCompleted) {
                    // Reports true when the device is connected to ssid, otherwise the receiver's
                    // flag. With a null callback nothing is reported and onAssocationJustCompleted
                    // is skipped too.
                    boolean iscurSSID = isCurrentSSID(context, ssid);
                    if (iscurSSID) {
                        if (callback != null) {
                            onAssocationJustCompleted();
                            callback.invoke(true);
                        }
                    } else {
                        if (callback != null) {
                            onAssocationJustCompleted();
                            callback.invoke(isAssociatedBeforeCompleted);
                        }
                    }
                }
            });

            result = wifiManagerWrapper.wifiManager.enableNetwork(confId, true);
        }

        return result;
    }

    /**
     * When the device is already connected to ssid, nothing is registered and the callback is
     * never invoked.
     */
    public void connectToOpen(final String ssid, final Callback<Boolean> callback) {
        boolean isAlreadConnected = isCurrentSSID(context, ssid);
        boolean isConfiged = isAlreadyConfiged(ssid);
        AssociationBroadcastReceiver associationReceiver = new AssociationBroadcastReceiver() {
            @Override
            public void onAssociationCompleted(boolean isAssociatedBeforeCompleted) {
                if (callback != null) {
                    callback.invoke(isAssociatedBeforeCompleted);
                }
            }
        };

        if (isAlreadConnected) {
            Log.d("OPEN", "  已连接");
        } else {
            registerWifiAssociationReceiver(associationReceiver);
            if (isConfiged) {
                wifiManagerWrapper.wifiManager.enableNetwork(wifiManagerWrapper.getWifiConfigID(ssid), true);
            } else {
                // New open-network config: key management NONE means no password is set.
                WifiConfiguration wc = new WifiConfiguration();
                wc.SSID = wifiManagerWrapper.encloseTag(ssid);
                wc.allowedAuthAlgorithms.clear();
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                saveNewConfigAndAssociate(wc);
            }
            Log.d("OPEN", String.format("  开始associate（异步）%s，等待完成...", ssid));
        }
    }

    /**
     * Removes any saved config for ssid first, so a new password replaces the old one rather than
     * adding a second entry.
     */
    public void connectToPSK(final String ssid, String pwd, final Callback<Boolean> callback) {
        wifiManagerWrapper.forgetWifiConfiguration(ssid);
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = wifiManagerWrapper.encloseTag(ssid);
        // Quoted, so WifiConfiguration treats the key as an ASCII passphrase rather than a hex
        // key.
        wc.preSharedKey = wifiManagerWrapper.encloseTag(pwd);
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        registerWifiAssociationReceiver(new AssociationBroadcastReceiver() {
            @Override
            public void onAssociationCompleted(boolean isAssociatedBeforeCompleted) {
                boolean iscurSSID = isCurrentSSID(context, ssid);
                if (iscurSSID) {
                    if (callback != null) {
                        onAssocationJustCompleted();
                        callback.invoke(true);
                    }
                } else {
                    if (callback != null) {
                        onAssocationJustCompleted();
                        callback.invoke(isAssociatedBeforeCompleted);
                    }
                }
            }
        });
        saveNewConfigAndAssociate(wc);
    }

    /**
     * Hook run just before the callback in connectIfAlreadyConfig and connectToPSK, and only when
     * a callback was given.
     */
    protected void onAssocationJustCompleted() {

    }

    public boolean isAlreadyConfiged(String ssid) {
        return wifiManagerWrapper.getWifiConfigID(ssid) != -1;
    }

    public boolean isCurrentConnection(ScanResult sr) {
        return (sr != null && !StringUtils.isEmpty(sr.SSID) && isCurrentSSID(context, sr.SSID));
    }

    /**
     * getSSID wraps the name in double quotes when it decodes as UTF-8, so the quotes are stripped
     * before comparing: "Cafe" in quotes matches ssid Cafe. Returns false whenever the Wi-Fi
     * network is not connected.
     */
    public boolean isCurrentSSID(Context context, String ssid) {
        boolean result = false;

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo.isConnected()) {
            WifiInfo curWifi = getCurrentConnected();
            if (curWifi != null) {
                String targetSSID = curWifi.getSSID();
                if (targetSSID != null) {
                    if (targetSSID.startsWith("\"")) {
                        if (ssid.equals(targetSSID.substring(1, targetSSID.length() - 1))) {
                            result = true;
                        }
                    } else {
                        if (ssid.equals(targetSSID)) {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Does no connectivity check; compares exactly, case included, against getBSSID, stripping
     * quotes the same way as isCurrentSSID.
     */
    public boolean isCurrentAP(String bssid) {
        boolean result = false;
        WifiInfo curWifi = getCurrentConnected();
        if (curWifi != null) {
            String targetBSSID = curWifi.getBSSID();
            if (targetBSSID != null) {
                if (targetBSSID.startsWith("\"")) {
                    if (bssid.equals(targetBSSID.substring(1, targetBSSID.length() - 1))) {
                        result = true;
                    }
                } else {
                    if (bssid.equals(targetBSSID)) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * False when no saved config matches ssid; otherwise disableNetwork's result.
     */
    public boolean disconnect(String ssid) {
        boolean result = false;
        int confId = wifiManagerWrapper.getWifiConfigID(ssid);
        if (confId != -1) {
            result = wifiManagerWrapper.wifiManager.disableNetwork(confId);
        }
        return result;
    }

    /**
     * The callback fires on a later INACTIVE after ASSOCIATING or COMPLETED after association, not
     * on removal itself. With a null callback only the config is removed and any earlier
     * association receiver stays registered.
     */
    public void forget(String ssid, final Callback callback) {
        if (callback != null) {
            registerWifiAssociationReceiver(new AssociationBroadcastReceiver() {
                @Override
                public void onAssociationCompleted(boolean isAssociatedBeforeCompleted) {
                    callback.invoke();
                }
            });
        }
        wifiManagerWrapper.forgetWifiConfiguration(ssid);
    }

}
