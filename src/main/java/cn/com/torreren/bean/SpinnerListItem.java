/*
 * Mutable option with an id, a name and an English name, plus a select flag that starts false;
 * each accessor just reads or writes its field.
 */
package cn.com.torreren.bean;

public class SpinnerListItem {

    private String id;
    private String name;
    private String nameEn;
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
