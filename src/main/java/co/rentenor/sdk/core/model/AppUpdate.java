/*
 * Maps one row of the ORMLite table APP_UPDATE: a version number, a path, a force flag, the last
 * check time kept as text, and an integer next time. DatabaseHelper.onCreate does not create this
 * table, but DatabaseHelper.create(AppUpdate.class) does.
 */
package co.rentenor.sdk.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "APP_UPDATE")
public class AppUpdate extends Entity{
	/**
	 * Column names are shared constants, so the annotations below and any query code use the same
	 * strings.
	 */
	public static final String COL_NAME_PATH = "PATH";
	public static final String COL_NAME_VERSION = "VERSION";
	public static final String COL_NAME_NEXT_TIME = "NEXT_TIME";
	public static final String COL_NAME_LAST_CHECK_TIME = "LAST_CHECK_TIME";
	public static final String COL_NAME_IS_FORCE = "IS_FORCE";
	
	/**
	 * 版本
	 */
	@DatabaseField(columnName = COL_NAME_VERSION)
	private int version;
	
	@DatabaseField(columnName = COL_NAME_PATH)
	private String path;
	
	@DatabaseField(columnName = COL_NAME_IS_FORCE)
	private boolean isForce;
	
	/**
	 * Kept as a string, so sorting or comparing times depends on the text format the caller
	 * writes.
	 */
	@DatabaseField(columnName = COL_NAME_LAST_CHECK_TIME)
	private String lastCheckTime;
	
	@DatabaseField(columnName = COL_NAME_NEXT_TIME)
	private int nextTime;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isForce() {
		return isForce;
	}

	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}

	public String getLastCheckTime() {
		return lastCheckTime;
	}

	public void setLastCheckTime(String lastCheckTime) {
		this.lastCheckTime = lastCheckTime;
	}

	public int getNextTime() {
		return nextTime;
	}

	public void setNextTime(int nextTime) {
		this.nextTime = nextTime;
	}
}
