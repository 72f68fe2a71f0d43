/*
 * Android service that starts Wi-Fi scans from a background thread and delivers results to a
 * listener through a handler. startWifiScanning creates the shared WifiManagerWrapper, registers a
 * scan-results receiver and starts the loop thread. The loop calls startScan every scanInterval
 * milliseconds while isRunning and isScanning are true, and the receiver passes each result list
 * to onResultScaned and then to the listener. The binder created in onBind writes isScanning,
 * isRunning, scanInterval and serviceListener from other threads, which is why the two flags are
 * volatile. Subclasses hook in through onScanStarting and onResultScaned.
 */
package co.rentenor.base.wifi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import co.rentenor.base.BaseShare;

import java.util.List;

public class BaseWifiService extends Service {

    public static final String LOG_TAG = BaseWifiService.class.getSimpleName();
    /**
     * Seconds; multiplied by 1000 for scanInterval, giving 5000 ms by default.
     */
    public static final int DEFAULT_SCAN_INTERVAL = 5;
    /**
     * Static, so it applies to every instance; set it before startWifiScanning.
     */
    public static boolean allowAutoScan = false;
    /**
     * Replaced on each startWifiScanning call; the scan receiver and the loop thread both read it
     * through this static field.
     */
    public static WifiManagerWrapper wifiManagerWrapper;

    /**
     * Static, so it binds to the looper of the thread that first loads this class; all listener
     * calls are posted through it.
     */
    protected static final Handler handler = new Handler();
    protected WifiServiceListener serviceListener;
    protected BaseWifiServiceBinder serviceBinder;
    protected Context context;

    /**
     * Starts true, so a new loop scans at once; the binder's pauseScanning and resumeScanning
     * toggle it without stopping the thread.
     */
    protected volatile boolean isScanning = true;
    /**
     * Blocks a second startWifiScanning and ends the loop once cleared by onDestroy or the
     * binder's stopScanning.
     */
    protected volatile boolean isRunning = false;

    /**
     * Milliseconds between scan starts; read again on each loop pass, so setInterval takes effect
     * after the current sleep.
     */
    public long scanInterval = DEFAULT_SCAN_INTERVAL * 1000;
    private BroadcastReceiver wifiBroadcastReceiver;

    @Override
    public IBinder onBind(Intent i) {
        // A new binder on each bind; it holds this service and writes its fields directly.
        serviceBinder = new BaseWifiServiceBinder<BaseWifiService>(this);
        return serviceBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 进程被杀了也不一定进入destroy状态，有可能强制被杀
        isRunning = false;
        // The loop thread also unregisters this receiver when it ends, so a second unregister here
        // throws IllegalArgumentException, which is logged and ignored.
        if (wifiBroadcastReceiver != null) {
            try {
                unregisterReceiver(wifiBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, e.getLocalizedMessage());
            }
        }
    }

    public void onScanStarting() {
    }


    /**
     * interval is in milliseconds, unlike DEFAULT_SCAN_INTERVAL, which is in seconds.
     */
    public void startWifiScanning(long interval) {
        if (isRunning) {
            Log.w(LOG_TAG, "服务已经启动");
            return;
        }

        Log.i(LOG_TAG, "启动 WIFI 扫描功能");
        scanInterval = interval;
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiManagerWrapper = new WifiManagerWrapper(wifiManager);

        wifiBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (wifiManagerWrapper != null) {
                    // Results are read fresh on each broadcast; a null or empty list skips
                    // onResultScaned but is still passed to the listener.
                    final List<ScanResult> srList = wifiManagerWrapper.wifiManager.getScanResults();
                    if (BaseShare.isVerboseLevel()) {
                        Log.v(LOG_TAG, String.format("扫描一次完成: 共有%s个WIFI接入点", srList == null ? 0 : srList.size()));
                    }
                    if (srList != null && !srList.isEmpty()) {
                        onResultScaned(srList);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (serviceListener != null) {
                                serviceListener.onScanCompleted(srList);
                            }
                        }
                    });
                }
            }
        };
        IntentFilter scanFilter = new IntentFilter();
        scanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        if (wifiBroadcastReceiver != null) {
            registerReceiver(wifiBroadcastReceiver, scanFilter);
        }

        // Set before the thread starts so its while loop sees true on the first pass.
        isRunning = true;
        startAutoScanThread();
    }

    /**
     * allowAutoScan is read once, when the thread starts. If it is false, the thread ends at once
     * and the scan receiver stays registered until onDestroy.
     */
    public void startAutoScanThread() {
        Log.i(LOG_TAG, "启动一个扫描线程");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (allowAutoScan) {
                    while (isRunning) {
                        if (isScanning) {
                            if (wifiManagerWrapper.wifiManager.isWifiEnabled()) {
                                // Called on the loop thread, before startScan and before the
                                // listener hears onScanStart.
                                onScanStarting();

                                wifiManagerWrapper.wifiManager.startScan();
                                if (BaseShare.isVerboseLevel()) {
                                    Log.v(LOG_TAG, "  扫描一次WIFI已开始...");
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (serviceListener != null) {
                                            serviceListener.onScanStart();
                                        }
                                    }
                                });

                            }
                        }

                        // also wait while WIFI is disabled, so the loop does not spin
                        try {
                            Thread.sleep(scanInterval);
                        } catch (InterruptedException e) {
                            // An interrupt only cuts this sleep short; the loop goes on while
                            // isRunning is true.
                            e.printStackTrace();
                        }


                    }
                    // Reached only after isRunning turns false; the scan receiver is unregistered
                    // here rather than in stopScanning.
                    Log.w(LOG_TAG, "收到停止服务命令");
                    try {
                        unregisterReceiver(wifiBroadcastReceiver);
                    } catch (Exception e) {
                        Log.w(LOG_TAG, e.getLocalizedMessage());
                    }
                } else {
                    Log.w(LOG_TAG, "检测到已配置为不进行自动扫描");
                }
            }
        }).start();
    }

    /**
     * Runs on the thread that delivers the broadcast, before the listener's onScanCompleted is
     * posted.
     */
    public void onResultScaned(List<ScanResult> srList) {
        // 子类复写
    }

    /**
     * This service calls only onScanStart and onScanCompleted, both posted through the handler.
     */
    public interface WifiServiceListener {
        void onTargetFound(List<String> srList);

        void onScanCompleted(List<ScanResult> srList);

        void onMessage(String msg);

        void onScanStart();
    }

}
