/*
 * Describes one advertisement row of the ADS table for ORMLite, holding an ID, an optional
 * description and an image URL behind plain getters and setters.
 */
package cn.com.torreren.model;

import co.rentenor.sdk.core.model.CacheComparison;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ADS")
public class Ads extends CacheComparison {

    /**
     * Column names are shared constants so the field annotations below and any query code refer to
     * the same strings.
     */
    public static final String COL_NAME_ADS_ID = "ADS_ID";
    public static final String COL_NAME_ADS_DESC = "ADS_DESC";
    public static final String COL_NAME_IMAGE_URL = "IMAGE_URL";

    /**
     * @return the adsID
     */
    public String getAdsID() {
        return adsID;
    }

    /**
     * @param adsID the adsID to set
     */
    public void setAdsID(String adsID) {
        this.adsID = adsID;
    }

    /**
     * @return the adsDesc
     */
    public String getAdsDesc() {
        return adsDesc;
    }

    /**
     * @param adsDesc the adsDesc to set
     */
    public void setAdsDesc(String adsDesc) {
        this.adsDesc = adsDesc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * ADS_ID and IMAGE_URL are declared NOT NULL, so saving an ad with either field null fails at
     * the database; the description may stay null.
     */
    @DatabaseField(columnName = Ads.COL_NAME_ADS_ID, canBeNull = false)
    String adsID;

    @DatabaseField(columnName = Ads.COL_NAME_ADS_DESC)
    String adsDesc;

    @DatabaseField(columnName = Ads.COL_NAME_IMAGE_URL, canBeNull = false)
    String imageUrl;

}
