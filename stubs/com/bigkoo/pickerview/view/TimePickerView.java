// A small stand-in for bigkoo Android-PickerView, which Maven Central does not serve, with the members this app calls.
package com.bigkoo.pickerview.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A date/time picker: one wheel for each field the type asks for (year, month, day, hours,
 * minutes, seconds), starting at now and kept within the range date. Confirm reports the picked
 * Date; fields without a wheel keep their value from now.
 */
public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS_ZH = {"年", "月", "日", "时", "分", "秒"};

    private final Calendar startDate;
    private final Calendar endDate;
    /** Field values in Calendar units (month 0-11), in the order of FIELDS. */
    private final int[] values = new int[FIELDS.length];
    private final int[] mins = new int[FIELDS.length];
    private final int[] maxs = new int[FIELDS.length];
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public TimePickerView(PickerOptions options) {
        super(options);
        startDate = options.startDate != null ? options.startDate : new GregorianCalendar(1900, 0, 1, 0, 0, 0);
        endDate = options.endDate != null ? options.endDate : new GregorianCalendar(2100, 11, 31, 23, 59, 59);
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = now.get(FIELDS[i]);
        }
        normalize();
        for (int i = 0; i < FIELDS.length; i++) {
            if (options.type != null && i < options.type.length && options.type[i]) {
                addWheel(i);
            }
        }
        updateWheels();
    }

    private void addWheel(final int index) {
        NumberPicker wheel = createWheel();
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                if (FIELDS[index] == Calendar.MONTH) {
                    return String.valueOf(value + 1);
                }
                return index >= 3 ? String.format(Locale.US, "%02d", value) : String.valueOf(value);
            }
        });
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                values[index] = newVal;
                normalize();
                updateWheels();
            }
        });
        wheels[index] = wheel;
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        if (isChinese()) {
            TextView unit = new TextView(context);
            unit.setText(UNITS_ZH[index]);
            unit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            unit.setTextColor(Color.parseColor("#333333"));
            wheelsLayout.addView(unit, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Clamps every field into its bounds: a field's natural range, narrowed to the start (end)
     * date's value while all earlier fields equal the start (end) date's.
     */
    private void normalize() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int min = FIELDS[i] == Calendar.DAY_OF_MONTH ? 1 : 0;
            int max;
            switch (FIELDS[i]) {
                case Calendar.YEAR:
                    max = 9999;
                    break;
                case Calendar.MONTH:
                    max = 11;
                    break;
                case Calendar.DAY_OF_MONTH:
                    max = new GregorianCalendar(values[0], values[1], 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.HOUR_OF_DAY:
                    max = 23;
                    break;
                default:
                    max = 59;
                    break;
            }
            int startValue = startDate.get(FIELDS[i]);
            int endValue = endDate.get(FIELDS[i]);
            if (atStart) {
                min = Math.max(min, startValue);
            }
            if (atEnd) {
                max = Math.min(max, endValue);
            }
            if (max < min) {
                max = min;
            }
            values[i] = Math.max(min, Math.min(max, values[i]));
            mins[i] = min;
            maxs[i] = max;
            atStart = atStart && values[i] == startValue;
            atEnd = atEnd && values[i] == endValue;
        }
    }

    private void updateWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = wheels[i];
            if (wheel == null) {
                continue;
            }
            if (mins[i] > wheel.getMaxValue()) {
                wheel.setMaxValue(maxs[i]);
                wheel.setMinValue(mins[i]);
            } else {
                wheel.setMinValue(mins[i]);
                wheel.setMaxValue(maxs[i]);
            }
            wheel.setWrapSelectorWheel(false);
            wheel.setValue(values[i]);
        }
    }

    @Override
    protected void onConfirm(View confirmButton) {
        if (options.timeSelectListener != null) {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(values[0], values[1], values[2], values[3], values[4], values[5]);
            options.timeSelectListener.onTimeSelect(picked.getTime(), confirmButton);
        }
    }
}
