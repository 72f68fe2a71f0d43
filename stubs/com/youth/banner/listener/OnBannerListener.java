// A small stand-in for the youth Banner library, which Maven Central does not serve, with the members this app calls.
package com.youth.banner.listener;

/**
 * Told which item (index into the list given to setImages) was tapped.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
