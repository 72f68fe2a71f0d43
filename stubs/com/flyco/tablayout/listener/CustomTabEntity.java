// A small stand-in for FlycoTabLayout, which Maven Central does not serve, with the members this app calls.
package com.flyco.tablayout.listener;

/**
 * One tab of a CommonTabLayout: its title and its icons when selected and when not.
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
