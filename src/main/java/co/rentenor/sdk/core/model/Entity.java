package co.rentenor.sdk.core.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of the library's ormlite rows: a generated ID and the row's timestamp in milliseconds.
 * The timestamp starts as the creation time of the object, so a row saved without setting it
 * records when its data was built (the fixed-time cache measures its age from it); a row read
 * back from the database gets the stored value.
 */
public class Entity implements Serializable {

	public static final String COL_NAME_ID = "ID";
	public static final String COL_NAME_TIMESTAMP = "TIMESTAMP";

	@DatabaseField(columnName = COL_NAME_ID, generatedId = true)
	private int id;

	@DatabaseField(columnName = COL_NAME_TIMESTAMP)
	private long timestamp = System.currentTimeMillis();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
