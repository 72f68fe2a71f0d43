// A small stand-in for the Baidu map SDK, which Maven Central does not serve, with the members this app calls.
package com.baidu.mapapi.map;

/**
 * How the location layer shows the user's position. In FOLLOWING and COMPASS mode the map centres
 * on each new position; a null marker draws the default dot.
 */
public class MyLocationConfiguration {
    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode != null ? mode : LocationMode.NORMAL;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }

    public enum LocationMode {
        NORMAL,
        FOLLOWING,
        COMPASS
    }
}
