package cn.com.torreren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user's named shopping list. DELETED uses the same flags as ShoppingListItem; "selected" and
 * "edit" are only the state of its tab on screen.
 */
@DatabaseTable(tableName = "SHOPPING_LIST")
public class ShoppingList extends Entity {

    @DatabaseField(columnName = "USER_ID", canBeNull = false)
    private int userId;

    @DatabaseField(columnName = "NAME", canBeNull = false)
    private String name;

    @DatabaseField(columnName = "DELETED")
    private int deleted;

    private boolean selected;

    private boolean edit;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
