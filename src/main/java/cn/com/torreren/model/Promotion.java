/*
 * Stores promotions in the PROMOTION table and builds them from JSON: newPromotion copies the
 * cover image URLs, link and subject from a server object and sets the inherited timestamp. The
 * type field separates general, CTG and category promotions, and userId ties a row to a user
 * profile id.
 */
package cn.com.torreren.model;

import co.rentenor.sdk.core.model.CacheComparison;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * Rows fail to save if COVER_FILE_PATH or COVER_FILE_PATH_EN is null; type is a primitive int, so
 * it always has a value for its NOT NULL column.
 */
@DatabaseTable(tableName = "PROMOTION")
public class Promotion extends CacheComparison {

    /**
     * 促销名称
     */
    @DatabaseField(columnName = Promotion.COL_NAME_NAME)
    private String name;

    /**
     * 促销描述
     */
    @DatabaseField(columnName = Promotion.COL_NAME_DESC)
    private String description;

    /**
     * 促销图片
     */
    @DatabaseField(columnName = Promotion.COL_NAME_COVER_FILE_PATH, canBeNull = false)
    private String coverFilePath;

    /**
     * 促销英文图片地址
     */
    @DatabaseField(columnName = Promotion.COL_NAME_COVER_FILE_PATH_EN, canBeNull = false)
    private String coverFilePathEn;

    /**
     * userProfile中用户id
     */
    @DatabaseField(columnName = Promotion.COL_NAME_USER_ID)
    private int userId;

    /**
     * 优惠类型
     *
     * @see #TYPE_GENERAL
     * @see #TYPE_CTG
     * @see #TYPE_CATEGORY
     */
    @DatabaseField(columnName = COL_NAME_TYPE, canBeNull = false)
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverFilePath() {
        return coverFilePath;
    }

    public void setCoverFilePath(String coverFilePath) {
        this.coverFilePath = coverFilePath;
    }

    public String getCoverFilePathEn() {
        return coverFilePathEn;
    }

    public void setCoverFilePathEn(String coverFilePathEn) {
        this.coverFilePathEn = coverFilePathEn;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static final String COL_NAME_NAME = "NAME";

    public static final String COL_NAME_DESC = "DESC";

    public static final String COL_NAME_COVER_FILE_PATH = "COVER_FILE_PATH";

    public static final String COL_NAME_COVER_FILE_PATH_EN = "COVER_FILE_PATH_EN";

    public static final String COL_NAME_USER_ID = "USER_ID";

    // 普通促销数据
    public static final int TYPE_GENERAL = 0;
    // CTG优惠取得的促销数据
    public static final int TYPE_CTG = 1;
    // 品类优惠取得的促销数据
    public static final int TYPE_CATEGORY = 2;

    public static final String COL_NAME_TYPE = "TYPE";

    /**
     * 根据JSON创建一个促销信息
     *
     * @param couponObj json类型的促销信息
     * @return 促销信息对象
     */
    public static final Promotion newPromotion(JSONObject couponObj) {

        Promotion promotion = new Promotion();

        // optString with an empty-string fallback means a missing cover URL becomes an empty
        // string, not null, so the NOT NULL cover columns still accept the object.
        String coverPath = couponObj.optString("coverPngURL", "");
        // The JSON url value is stored as the description, and subject becomes the name.
        String description = couponObj.optString("url", "");
        String salesname = couponObj.optString("subject", "");
        // Without last_update the current time is used, so a promotion parsed without it is
        // stamped with the moment of parsing.
        long lastUpdate = couponObj.optLong("last_update", System.currentTimeMillis());
        
        promotion.setTimestamp(lastUpdate);
        promotion.setCoverFilePath(coverPath);
        promotion.setCoverFilePathEn(couponObj.optString("coverPngEnURL", ""));
        promotion.setDescription(description);
        // type and userId are not set, so a new object is TYPE_GENERAL with userId 0 until the
        // caller changes them.
        promotion.setName(salesname);

        return promotion;
    }
}
