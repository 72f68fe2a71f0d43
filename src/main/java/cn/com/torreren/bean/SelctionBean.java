/*
 * Base selectable entry. The boolean constructor leaves id and name null, and the two-string
 * constructor leaves selected false. The static setSelected makes a list single-choice.
 */
package cn.com.torreren.bean;

import java.util.List;

/**
 * A selectable entry (id, name, selected) of the single/three-column selection dialogs.
 */
public class SelctionBean implements ISelctionBean {

    private String id;
    private String name;
    private boolean selected;

    public SelctionBean(boolean isSelected) {
        this.selected = isSelected;
    }

    public SelctionBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Selects the entry at index and clears all others.
     */
    public static void setSelected(List<? extends ISelctionBean> list, int index) {
        // A null list is ignored; a null entry is skipped but still counts as a position.
        if (list == null) {
            return;
        }
        // For example, index 2 in a list of four sets entry 2 to true and entries 0, 1 and 3 to
        // false; an index outside 0..size-1 clears every entry.
        for (int i = 0; i < list.size(); i++) {
            ISelctionBean bean = list.get(i);
            if (bean != null) {
                bean.setSelected(i == index);
            }
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
