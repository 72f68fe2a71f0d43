/*
 * Describes an item with an id, a name and a selected flag, each readable and writable.
 */
package cn.com.torreren.bean;

public interface ISelctionBean {
    public abstract String getId();

    public abstract String getName();

    public void setName(String name);

    public void setId(String id);

    public void setSelected(boolean isSelected);

    public boolean isSelected();
}
