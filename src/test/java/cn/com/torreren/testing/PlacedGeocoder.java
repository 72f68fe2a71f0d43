package cn.com.torreren.testing;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's position for a test: a last known GPS fix, and a Geocoder (shadowed here) that
 * answers with that place's city and province. Use with @Config(shadows = PlacedGeocoder.class).
 */
@Implements(Geocoder.class)
public class PlacedGeocoder {
    private static final List<Address> addresses = new ArrayList<Address>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<Address>(addresses);
    }

    /** Puts the device at latitude/longitude in the given city ("上海市") and province. */
    public static void place(Context context, double latitude, double longitude, String city, String province) {
        addresses.clear();
        Address address = new Address(Locale.CHINA);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setLocality(city);
        address.setAdminArea(province);
        address.setAddressLine(0, province + city);
        addresses.add(address);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
