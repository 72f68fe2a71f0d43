/*
 * Holds one store's detail as both an ORMLite row in RETAIL_STORE_DETAIL and a Gson target for the
 * store-detail response. Each field carries a column name and, where it differs from the field
 * name, a JSON key. Cache validity behaviour comes from CacheFixedValid, and the getters and
 * setters only read and write the fields.
 */
package cn.com.torreren.branchstore;

import co.rentenor.sdk.core.model.CacheFixedValid;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "RETAIL_STORE_DETAIL")
public class RetailStoreDetail extends CacheFixedValid {

    /**
     * Column names are public constants so other code can name columns without repeating strings.
     * Some columns, such as STORENAME, are written inline below and have no constant.
     */
    public static final String COL_NAME_STORE_ID = "STORE_ID";
    public static final String COL_NAME_LOCATION = "LOCATION";
    public static final String COL_NAME_ADDRESS = "ADDRESS";
    public static final String COL_NAME_ADDRESS_E = "ADDRESS_E";
    public static final String COL_NAME_PHONE = "PHONE";
    public static final String COL_NAME_EMAIL = "EMAIL";
    public static final String COL_NAME_PHOTO = "PHOTO";
    public static final String COL_NAME_INDOOR_MAP_URL = "INDOOR_MAP_URL";
    public static final String COL_NAME_SIZE_X = "SIZE_X";
    public static final String COL_NAME_SIZE_Y = "SIZE_Y";
    /**
     * The constant is named O_X but the column is OFFSET_X; the string value is what the table
     * uses.
     */
    public static final String COL_NAME_O_X = "OFFSET_X";
    public static final String COL_NAME_O_Y = "OFFSET_Y";
    public static final String COL_NAME_NORTH_ANGLE = "NORTH_ANGLE";
    public static final String COL_NAME_LONGITUDE = "LONGITUDE";
    public static final String COL_NAME_LATITUDE = "LATITUDE";
    public static final String COL_NAME_LEN_X = "LEN_X";
    public static final String COL_NAME_LEN_Y = "LEN_Y";
    public static final String COL_NAME_BUSINESS_HOURS = "BUSINESS_HOURS";
    public static final String COL_NAME_CUSTOMER_SERVICE = "CUSTOMER_SERVICE";

    /**
     * Not null and unique, so the table holds at most one row per store ID, and inserting a second
     * row with the same ID fails on the constraint.
     */
    @DatabaseField(columnName = COL_NAME_STORE_ID, canBeNull = false, unique = true)
    private String storeId;

    /**
     * Without a SerializedName, Gson reads this field from a JSON key spelled exactly like the
     * field, so renaming the field changes the key it is read from.
     */
    @DatabaseField(columnName = "STORENAME")
    private String storeName;

    @DatabaseField(columnName = "STORENAMEEN")
    private String storeNameEn;

    @DatabaseField(columnName = "STORENUMBER")
    private String storeNumber;

    @DatabaseField(columnName = COL_NAME_LOCATION)
    private String location;

    @DatabaseField(columnName = COL_NAME_ADDRESS)
    private String address;

    @DatabaseField(columnName = COL_NAME_ADDRESS_E)
    private String addressEn;

    /**
     * The field is spelled businesHours, and that spelling is the JSON key Gson looks for; it also
     * appears in the getter and setter names.
     */
    @DatabaseField(columnName = COL_NAME_BUSINESS_HOURS)
    private String businesHours;

    /**
     * JSON key servicePhone maps to this field, which is stored in the PHONE column.
     */
    @SerializedName("servicePhone")
    @DatabaseField(columnName = COL_NAME_PHONE)
    private String phone;

    @DatabaseField(columnName = COL_NAME_EMAIL)
    private String email;

    /**
     * JSON key storePhoto maps to this field, which is stored in the PHOTO column.
     */
    @SerializedName("storePhoto")
    @DatabaseField(columnName = COL_NAME_PHOTO)
    private String photo;

    /**
     * Primitive float and double fields cannot be null. When a key is missing from the JSON they
     * keep 0, so a 0 cannot be told apart from an absent value.
     */
    @DatabaseField(columnName = COL_NAME_SIZE_X)
    private float sizeX;

    @DatabaseField(columnName = COL_NAME_SIZE_Y)
    private float sizeY;

    @DatabaseField(columnName = COL_NAME_O_X)
    private float offsetX;

    @DatabaseField(columnName = COL_NAME_O_Y)
    private float offsetY;

    @DatabaseField(columnName = COL_NAME_NORTH_ANGLE)
    private float northAngle;

    /**
     * Longitude and latitude are doubles while the other numeric fields are floats, so they keep
     * more precision in the database and when parsed.
     */
    @DatabaseField(columnName = COL_NAME_LONGITUDE)
    private double longitude;

    @DatabaseField(columnName = COL_NAME_LATITUDE)
    private double latitude;

    @DatabaseField(columnName = COL_NAME_LEN_X)
    private float lenX;

    @DatabaseField(columnName = COL_NAME_LEN_Y)
    private float lenY;

    @DatabaseField(columnName = COL_NAME_INDOOR_MAP_URL)
    private String indoorMapUrl;


    /**
     * Mapped to CUSTOMER_SERVICE; like the other String fields, it stays null when the JSON lacks
     * the key.
     */
    @DatabaseField(columnName = COL_NAME_CUSTOMER_SERVICE)
    private String customerService;

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreNameEn() {
        return storeNameEn;
    }

    public void setStoreNameEn(String storeNameEn) {
        this.storeNameEn = storeNameEn;
    }

    public String getStoreNumber() {
        return storeNumber;
    }

    public void setStoreNumber(String storeNumber) {
        this.storeNumber = storeNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressEn() {
        return addressEn;
    }

    public void setAddressEn(String addressEn) {
        this.addressEn = addressEn;
    }

    public String getBusinesHours() {
        return businesHours;
    }

    public void setBusinesHours(String businesHours) {
        this.businesHours = businesHours;
    }

    public String getCustomerService() {
        return customerService;
    }

    public void setCustomerService(String customerService) {
        this.customerService = customerService;
    }

    public float getSizeX() {
        return sizeX;
    }

    public void setSizeX(float sizeX) {
        this.sizeX = sizeX;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getNorthAngle() {
        return northAngle;
    }

    public void setNorthAngle(float northAngle) {
        this.northAngle = northAngle;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public float getLenY() {
        return lenY;
    }

    public void setLenY(float lenY) {
        this.lenY = lenY;
    }

    public float getLenX() {
        return lenX;
    }

    public void setLenX(float lenX) {
        this.lenX = lenX;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getIndoorMapUrl() {
        return indoorMapUrl;
    }

    public void setIndoorMapUrl(String indoorMapUrl) {
        this.indoorMapUrl = indoorMapUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public float getSizeY() {
        return sizeY;
    }

    public void setSizeY(float sizeY) {
        this.sizeY = sizeY;
    }

    /**
     * Returns the value held in the unique STORE_ID column.
     */
    public String getStoreId() {
        return storeId;
    }

    /**
     * If an object is saved after this changes, the new ID must not match another row's, or the
     * unique constraint rejects the write.
     */
    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }
}
