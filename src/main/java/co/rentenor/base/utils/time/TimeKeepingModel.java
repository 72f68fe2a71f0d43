package co.rentenor.base.utils.time;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Saved state of one named {@link TimeKeeping}: when it started, in milliseconds. Table
 * TIME_KEEPING of the "timekeeping" database.
 */
@DatabaseTable(tableName = "TIME_KEEPING")
public class TimeKeepingModel {

	public static final String COL_NAME_ID = "ID";
	public static final String COL_NAME_NAME = "NAME";
	public static final String COL_NAME_START_TIME = "START_TIME";

	@DatabaseField(columnName = COL_NAME_ID, generatedId = true)
	private int id;

	@DatabaseField(columnName = COL_NAME_NAME, canBeNull = false)
	private String name;

	@DatabaseField(columnName = COL_NAME_START_TIME)
	private long startTime;

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
