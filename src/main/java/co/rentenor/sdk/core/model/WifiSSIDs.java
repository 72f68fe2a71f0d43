/*
 * Maps one WIFI_SSIDS row: an SSID name, a login URL, an optional identify URL and an update time.
 * DatabaseHelper.onCreate creates this table together with ServerConfig.
 */
package co.rentenor.sdk.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "WIFI_SSIDS")
public class WifiSSIDs extends Entity{
	
	public static final String COL_NAME_SSID_NAME = "NAME";
	public static final String COL_NAME_LOGIN_URL = "LOGIN_URL";
	public static final String COL_NAME_IDENTIFY_URL = "IDENTIFY_URL";
	public static final String COL_NAME_UPDATE_TIME = "UPDATE_TIME";
	
	/**
	 * Name and login URL start as empty strings, so a row built without their setters still meets
	 * the not-null rules; passing null to a setter breaks that at insert time.
	 */
	@DatabaseField(columnName = COL_NAME_SSID_NAME, canBeNull = false)
	private String name = "";
	
	@DatabaseField(columnName = COL_NAME_LOGIN_URL, canBeNull = false)
	private String loginUrl = "";
	
	@DatabaseField(columnName = COL_NAME_IDENTIFY_URL)
	private String identifyUrl;
	
	@DatabaseField(columnName = COL_NAME_UPDATE_TIME, canBeNull = false)
	private long updateTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getIdentifyUrl() {
		return identifyUrl;
	}

	public void setIdentifyUrl(String identifyUrl) {
		this.identifyUrl = identifyUrl;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	
}
