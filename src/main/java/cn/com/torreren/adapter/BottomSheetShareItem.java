/*
 * Holds one entry of a share sheet: a type code, a display name, a URL and a drawable resource id,
 * all fixed by the constructor because there are no setters.
 */
package cn.com.torreren.adapter;

public class BottomSheetShareItem {

    private int type;
    private String name;
    private String url;
    private int resid;

    public BottomSheetShareItem(int type, String name, String url, int resid) {
        this.type = type;
        this.name = name;
        this.url = url;
        this.resid = resid;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getResid() {
        return resid;
    }
}
