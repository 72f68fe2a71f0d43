/*
 * Maps one cached weather record per city in the WEATHER table: current, high and low temperature,
 * a status text and an icon URL. The city column is unique and not null, so inserting a second row
 * for the same city fails at the database instead of adding a duplicate. DatabaseHelper.onCreate
 * does not create this table, but create(Weather.class) does.
 */
package co.rentenor.sdk.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "WEATHER")
public class Weather extends CacheFixedValid {
	
	public static final String COL_NAME_CITY = "CITY";
	public static final String COL_NAME_CURRENT_TEMPERATURE = "CURRENT_TEMPERATURE";
	/**
	 * Changing this string renames the column, so databases that already exist would no longer
	 * match the mapping.
	 */
	public static final String COL_NAME_HEIGH_TEMPERATURE = "HEIGH_TEMPERATURE";
	public static final String COL_NAME_LOW_TEMPERATURE = "LOW_TEMPERATURE";
	public static final String COL_NAME_STATUS = "STATUS";
	public static final String COL_NAME_ICON_PATH = "ICON_PATH";
	
	/** 城市 **/
	@DatabaseField(columnName = COL_NAME_CITY, canBeNull = false,unique = true)
	private String city;

	/** 当前温度 **/
	@DatabaseField(columnName = COL_NAME_CURRENT_TEMPERATURE, canBeNull = false)
	private float currentTemperature;

	/** 最高温度 **/
	@DatabaseField(columnName = COL_NAME_HEIGH_TEMPERATURE)
	private float heighTemperature;
	
	/** 最低温度 **/
	@DatabaseField(columnName = COL_NAME_LOW_TEMPERATURE)
	private float lowTemperature;

	/** 当前天气状态 **/
	@DatabaseField(columnName = COL_NAME_STATUS)
	private String status;

	/** 当前天气图标URL **/
	@DatabaseField(columnName = COL_NAME_ICON_PATH)
	private String iconUrl;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * This is 0 when never set, because a float field cannot be null, so the not-null rule on its
	 * column is always met.
	 */
	public float getCurrentTemperature() {
		return currentTemperature;
	}

	public void setCurrentTemperature(float currentTemperature) {
		this.currentTemperature = currentTemperature;
	}

	public float getHeighTemperature() {
		return heighTemperature;
	}

	public void setHeighTemperature(float heighTemperature) {
		this.heighTemperature = heighTemperature;
	}

	public float getLowTemperature() {
		return lowTemperature;
	}

	public void setLowTemperature(float lowTemperature) {
		this.lowTemperature = lowTemperature;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	
}
