// A small stand-in for the Baidu location SDK, which Maven Central does not serve, with the members this app calls.
package com.baidu.location;

/**
 * Settings of a {@link LocationClient}: which providers to read, how often, and whether to look
 * up the address.
 */
public class LocationClientOption {

    public enum LocationMode {
        /** Any provider. */
        Hight_Accuracy,
        /** Providers other than GPS. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    boolean openGps;
    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /**
     * Kept for the caller's record only: this stand-in reports the device's coordinates as they
     * are, without converting them to another coordinate system.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * Kept for the caller's record only: the GPS provider is read whenever the mode allows it.
     */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Interval between results in ms; below 1000 the client reports once per start.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
