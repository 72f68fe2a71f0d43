/*
 * Holds a tab's title and two icon resource ids, fixed by the constructor and handed to the tab
 * layout through the CustomTabEntity getters, which return them unchanged.
 */
package cn.com.torreren.adapter;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One tab of the bottom bar: title and the selected / unselected icons.
 */
public class TabEntity implements CustomTabEntity {

    private String title;
    private int selectedIcon;
    private int unSelectedIcon;
    private String iconUrl;

    public TabEntity(String title, int selectedIcon, int unSelectedIcon, String iconUrl) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
        this.iconUrl = iconUrl;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
