/*
 * Maps one store to a RETAIL_STORE row through ORMLite, with each annotated field persisted in its
 * named column. The unannotated select flag lives only in memory.
 */
package cn.com.torreren.branchstore;

import co.rentenor.sdk.core.model.CacheFixedValid;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One store of the cached store list (getStoreCityList), refreshed when older than a day.
 * IS_SELECTED marks the store the user chose; "select" is only the highlight of a list row.
 */
@DatabaseTable(tableName = "RETAIL_STORE")
public class RetailStoreSummary extends CacheFixedValid {

    /**
     * The string store id is kept apart from NUMBER, which holds a separate integer store number.
     */
    @DatabaseField(columnName = "STORE_ID")
    private String storeId;

    @DatabaseField(columnName = "NUMBER")
    private int number;

    @DatabaseField(columnName = "NAME")
    private String name;

    /**
     * The English store and city names sit in their own _E columns, next to the default-language
     * ones.
     */
    @DatabaseField(columnName = "NAME_E")
    private String nameEn;

    @DatabaseField(columnName = "CITY_ID")
    private String cityId;

    @DatabaseField(columnName = "CITY")
    private String city;

    @DatabaseField(columnName = "CITY_E")
    private String cityEn;

    /**
     * Coordinates are stored as doubles, unlike RegStore, which keeps them as strings.
     */
    @DatabaseField(columnName = "LATITUDE")
    private double latitude;

    @DatabaseField(columnName = "LONGITUDE")
    private double longitude;

    @DatabaseField(columnName = "IS_SELECTED")
    private boolean isSelected;

    private boolean select;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityEn() {
        return cityEn;
    }

    public void setCityEn(String cityEn) {
        this.cityEn = cityEn;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
