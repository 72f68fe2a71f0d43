/*
 * Maps one line of a shopping list to the SHOPPING_LIST_ITEM table, linking it to its list by id
 * and keeping its text and a deletion state on top of the Entity base.
 */
package cn.com.torreren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SHOPPING_LIST_ITEM")
public class ShoppingListItem extends Entity {

    public static final String COL_NAME_SHOPPING_LIST_ID = "SHOPPING_LIST_ID";

    @DatabaseField(columnName = COL_NAME_SHOPPING_LIST_ID, canBeNull = false)
    int shoppingListId;

    public int getShoppingListId() {
        return shoppingListId;
    }

    public void setShoppingListId(int shoppingListId) {
        this.shoppingListId = shoppingListId;
    }

    public static final String COL_NAME_CONTENT = "CONTENT";

    @DatabaseField(columnName = COL_NAME_CONTENT, canBeNull = false)
    String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The deletion values are bit flags, DELETED 1 and PARENT_DELETED 2, so ALL_DELETE is 1 | 2 =
     * 3 and one value can carry both; NORMAL 0 has neither bit.
     */
    public static final int NORMAL = 0;

    /**
     * 已删除
     */
    public static final int DELETED = 1;

    /**
     * 父级删除
     */
    public static final int PARENT_DELETED = 2;

    /**
     * 全部删除
     */
    public static final int ALL_DELETE = DELETED | PARENT_DELETED;

    public static final String COL_NAME_DELETED = "DELETED";

    /**
     * A new item keeps the field's initial value 0, which is NORMAL, until setDeleted is called.
     */
    @DatabaseField(columnName = COL_NAME_DELETED)
    int deleted;

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
}
