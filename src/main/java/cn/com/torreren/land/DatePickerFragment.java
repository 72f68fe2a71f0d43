package cn.com.torreren.land;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import co.rentenor.base.Time;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    Time theDate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the date passed in the arguments as the default date in the picker
        Bundle args = getArguments();
        // Missing keys read as 0, so callers must put year, month and day in the arguments. args
        // itself must not be null.
        int year = args.getInt("year");
        int month = args.getInt("month");
        int day = args.getInt("day");
        theDate = new Time(year, month, day);
        Log.d("DatePickerFragment", "Initialized Date: "+theDate.toString());
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, theDate.getYear(), theDate.getMonth()-1, theDate.getDate());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
    }
}
