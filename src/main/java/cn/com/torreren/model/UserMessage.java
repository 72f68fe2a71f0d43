/*
 * Message-centre row in table USER_MESSAGE, built with setters and persisted by ORMLite through
 * its CacheComparison base. Of its fields, only uuid can be read back through a getter in this
 * class.
 */
package cn.com.torreren.model;

import co.rentenor.sdk.core.model.CacheComparison;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cached message of the message centre; uuid is the server's message id, read 0 = unread.
 */
@DatabaseTable(tableName = "USER_MESSAGE")
public class UserMessage extends CacheComparison {

    @DatabaseField(columnName = "UUID")
    private String uuid;

    /**
     * userId is an int here, while UserProfile keeps the member's userId as a String, so a value
     * taken from a profile must be converted before setUserId.
     */
    @DatabaseField(columnName = "USER_ID")
    private int userId;

    @DatabaseField(columnName = "TITLE")
    private String title;

    @DatabaseField(columnName = "CONTENT")
    private String content;

    @DatabaseField(columnName = "LINK")
    private String link;

    @DatabaseField(columnName = "READ")
    private int read;

    /**
     * Both times are stored as long numbers, unlike Coupon, which keeps its start and end times as
     * strings.
     */
    @DatabaseField(columnName = "CREATED_TIME")
    private long createdTime;

    @DatabaseField(columnName = "MODIFIED_TIME")
    private long modifiedTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
