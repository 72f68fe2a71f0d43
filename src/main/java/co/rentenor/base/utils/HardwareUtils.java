/*
 * Reads device identifiers from Android system services and derives one id for the device.
 * getDeviceId returns a stored id when one exists. Otherwise it tries the Wi-Fi MAC, then the
 * IMEI, then the Android ID, and finally a random UUID, moving on whenever a value is blank or all
 * zeros, then saves and returns the result. The MAC, IMEI and Android ID getters print any
 * exception and return null, which getDeviceId treats as blank.
 */
package co.rentenor.base.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 硬件信息相关.
 * 
 */
public class HardwareUtils {
	/**
	 * 获取是否是蓝牙低功耗设备
	 * @param context
	 * @return
	 */
	public static boolean isBluetoothLESupport(Context context){
		PackageManager packageManager = context.getPackageManager();
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取手机IMEI号码
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
	    String TelephonyImei = null;

	    try {
		    TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    // A SecurityException thrown without the phone-state permission is caught here and
		    // leaves the result null.
		    TelephonyImei = TelephonyMgr.getDeviceId();		    
		} catch (Exception e) {
			e.printStackTrace();
		}

	    return TelephonyImei;
	}
	
	/**
	 * 获取androidid
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		String android_id = null;

	    try {
	    	android_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

	    return android_id;
	}
	
	/**
	 * 获取MAC地址 
	 * @param context
	 * @return
	 */
	public static String getMAC(Context context) {
        String macStr = null;

        try {
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // Colons are removed, so 02:00:00:00:00:00 becomes 020000000000, the form getDeviceId
            // compares against.
            macStr = wm.getConnectionInfo().getMacAddress().replaceAll(":", "");
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return macStr;
	}

	public static String getBTMAC(Context context) {
		String btMac = null;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		btMac = bluetoothAdapter.getAddress();
		return btMac;
	}
	
	public synchronized static String getDeviceId(Context context){
		// The empty default makes a first run fall into the blank branch.
		String deviceId = Utils.getGlobalSetting(context, "co.rentenor.base.utils.device.id", "");
		if(StringUtils.isBlank(deviceId)){
			deviceId = getMAC(context);
			// A count of '0' equal to the length means every character is '0', e.g.
			// "000000000000". Android 6 and later give every app the same placeholder
			// 02:00:00:00:00:00, which names no device either.
			if (StringUtils.isBlank(deviceId) || StringUtils.countMatches(deviceId, "0") == deviceId.length()
					|| "020000000000".equals(deviceId)) {
				deviceId = getIMEI(context);
				// The IMEI and Android ID steps reject only blank and all-zero values.
				if (StringUtils.isBlank(deviceId) || StringUtils.countMatches(deviceId, "0") == deviceId.length()) {
					deviceId = getAndroidId(context);
					if(StringUtils.isBlank(deviceId) || StringUtils.countMatches(deviceId, "0") == deviceId.length()){
						deviceId = UUID.randomUUID().toString();
					}
				}
			}
		}
		// A stored id is written back unchanged, and a new one is stored in its original case. The
		// caller always receives the id upper-cased, so a lower-case UUID comes back in capitals.
		Utils.saveGlobalSetting(context, "co.rentenor.base.utils.device.id", deviceId);
		return deviceId.toUpperCase();	
	}
}
