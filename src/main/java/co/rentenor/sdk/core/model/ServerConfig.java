package co.rentenor.sdk.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One server setting as a name/value pair, in table SERVER_CONFIG of the "RENTENOR" database
 * (created by DatabaseHelper.onCreate). NAME is unique, so each setting has one row.
 */
@DatabaseTable(tableName = "SERVER_CONFIG")
public class ServerConfig extends Entity {

	public static final String COL_NAME_NAME = "NAME";
	public static final String COL_NAME_VALUE = "VALUE";

	@DatabaseField(columnName = COL_NAME_NAME, canBeNull = false, unique = true)
	private String name;

	@DatabaseField(columnName = COL_NAME_VALUE)
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
