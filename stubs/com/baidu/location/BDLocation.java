// A small stand-in for the Baidu location SDK, which Maven Central does not serve, with the members this app calls.
package com.baidu.location;

/**
 * One location result: coordinates and, when an address was asked for and found, the city and
 * province; otherwise only the result code.
 */
public class BDLocation {
    /** Fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No usable location source: the result holds no position. */
    public static final int TypeCriteriaException = 62;
    /** Fix from a network (or other non-GPS) provider. */
    public static final int TypeNetWorkLocation = 161;
    /** Location refused (no location permission): the result holds no position. */
    public static final int TypeServerError = 167;

    private int locType = TypeCriteriaException;
    private double latitude;
    private double longitude;
    private String city;
    private String cityCode;
    private String province;

    public int getLocType() {
        return locType;
    }

    void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    void setLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * True when address data came with the fix; the city is then a non-empty name.
     */
    public boolean hasAddr() {
        return city != null && city.length() > 0;
    }

    public String getCity() {
        return city;
    }

    /** Postal code of the address when the geocoder gave one, else null. */
    public String getCityCode() {
        return cityCode;
    }

    public String getProvince() {
        return province;
    }

    void setAddress(String province, String city, String cityCode) {
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
    }

    @Override
    public String toString() {
        return "BDLocation[type=" + locType + ", lat=" + latitude + ", lng=" + longitude
                + ", province=" + province + ", city=" + city + "]";
    }
}
