// A small stand-in for the Baidu location SDK, which Maven Central does not serve, with the members this app calls.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports this device's last known location (the newest fix of the providers the option allows)
 * with its address from Android's Geocoder, to the registered listeners on the main looper. With
 * a scan span of 1000 ms or more it repeats until stopped.
 */
public class LocationClient {
    private static final String TAG = "LocationClient";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            // A listener may have stopped the client; only a running client scans again.
            if (started && option.scanSpan >= 1000) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    /**
     * Starts the client; the first result follows on the main looper after a second, the time a
     * fix takes. Starting a started client does nothing.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.postDelayed(locateRunnable, 1000);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locateRunnable);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Asks a started client for a result, which follows after a second. Returns 0 when asked, 1
     * when the client is not started.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(locateRunnable);
        handler.postDelayed(locateRunnable, 1000);
        return 0;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            if (manager != null) {
                for (String provider : manager.getAllProviders()) {
                    if (!providerAllowed(provider)) {
                        continue;
                    }
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission", e);
            result.setLocType(BDLocation.TypeServerError);
            return result;
        }
        if (best == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            return result;
        }
        result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setLatLng(best.getLatitude(), best.getLongitude());
        if (option.needAddress) {
            fillAddress(result);
        }
        return result;
    }

    private boolean providerAllowed(String provider) {
        boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
        switch (option.locationMode) {
            case Device_Sensors:
                return gps;
            case Battery_Saving:
                return !gps;
            default:
                return true;
        }
    }

    private void fillAddress(BDLocation result) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(result.getLatitude(), result.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            String province = address.getAdminArea();
            String city = address.getLocality();
            if (city == null || city.length() == 0) {
                city = address.getSubAdminArea();
            }
            if (city == null || city.length() == 0) {
                // Municipalities are their own province.
                city = province;
            }
            result.setAddress(province, city, address.getPostalCode());
        } catch (IOException e) {
            Log.w(TAG, "geocoder failed", e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "geocoder failed", e);
        }
    }
}
