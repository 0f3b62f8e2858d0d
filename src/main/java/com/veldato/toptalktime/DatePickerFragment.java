package com.veldato.toptalktime;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * Date picker for WellcomeActivity. Its arguments must hold mDay, mMonth (zero-based) and mYear,
 * plus the id of the date view to update.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	int day;
	int month;
	int year;
	int pickerId;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Read the initial date and the target view id from the arguments
        Bundle inputBundle = this.getArguments();
        // getInt returns 0 for a missing key, so an absent value gives day, month or year 0.
        day = inputBundle.getInt("mDay");
        month = inputBundle.getInt("mMonth");
        year = inputBundle.getInt("mYear");
        pickerId = inputBundle.getInt("datePickerID");

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
        // Assumes it is hosted by WellcomeActivity. pickerId chooses which bound updateDate
        // changes.
        WellcomeActivity parentActivity = (WellcomeActivity) getActivity();
        parentActivity.updateDate(pickerId, year, month, day);
	}
}
