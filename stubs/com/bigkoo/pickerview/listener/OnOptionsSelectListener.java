// A small stand-in for bigkoo Android-PickerView, which Maven Central does not serve, with the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Told the picked index when the options picker is confirmed (options2/options3 are 0: one wheel);
 * v is the confirm button.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
