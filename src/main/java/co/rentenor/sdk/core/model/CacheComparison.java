package co.rentenor.sdk.core.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Row of a cache that is checked by content: md5 is the fingerprint of the server response the
 * row was built from. CacheManager and ComparisonBuilder compare the fingerprint of the cached
 * rows with that of a fresh response and replace the cache only when they differ.
 */
public class CacheComparison extends Entity {

	public static final String COL_NAME_MD5 = "MD5";

	@DatabaseField(columnName = COL_NAME_MD5)
	private String md5;

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
