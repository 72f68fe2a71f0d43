/*
 * Read-only ORMLite row of table COUPON with Chinese and English text side by side. There are no
 * setters or constructors here, so ORMLite fills the private fields directly when it loads a row,
 * and callers read them through the getters.
 */
package cn.com.torreren.model;

import co.rentenor.sdk.core.model.CacheComparison;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cached coupon. coverUrl holds "chinese url;english url".
 */
@DatabaseTable(tableName = "COUPON")
public class Coupon extends CacheComparison {

    @DatabaseField(columnName = "NAME")
    private String name;

    @DatabaseField(columnName = "NAME_E")
    private String name_en;

    @DatabaseField(columnName = "DESCRIPTION")
    private String desc;

    @DatabaseField(columnName = "DESCRIPTION_E")
    private String desc_en;

    /**
     * Both language URLs share this one column, and no getter here splits them, so a caller has to
     * split getCoverUrl() at the semicolon itself.
     */
    @DatabaseField(columnName = "COVER_URL")
    private String coverUrl;

    @DatabaseField(columnName = "COUPON_CODE")
    private String couponCode;

    /**
     * Start and end times are plain strings, so any ordering or expiry check has to parse them
     * first.
     */
    @DatabaseField(columnName = "START_TIME")
    private String startTime;

    @DatabaseField(columnName = "END_TIME")
    private String endTime;

    public String getName() {
        return name;
    }

    public String getName_en() {
        return name_en;
    }

    public String getDesc() {
        return desc;
    }

    public String getDesc_en() {
        return desc_en;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
