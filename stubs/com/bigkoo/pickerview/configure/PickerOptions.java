// A small stand-in for bigkoo Android-PickerView, which Maven Central does not serve, with the members this app calls.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * The settings a builder collects for its picker view.
 */
public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    public String textContentTitle = "";
    /** Null means the default "cancel" text. */
    public String textContentCancel;
    /** Colour resource of the area around the picker; 0 for the default. */
    public int backgroundId;
    /** Wheel text size in sp; 0 for the default. */
    public int textSizeContent;
    public boolean isDialog;
    /** Which wheels the time picker shows: year, month, day, hours, minutes, seconds. */
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public Calendar startDate;
    public Calendar endDate;
    /** Index first selected in the options picker. */
    public int option1;
}
