/*
 * On click, opens a DatePickerFragment seeded with the activity's current since day, month and
 * year, with R.id.tvSinceDate passed as datePickerID. The fragment is added without a container
 * view and is tagged with the literal text "R.id.tvSinceDate", not the id value.
 */
package com.veldato.toptalktime;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

class SinceDateClickListener implements View.OnClickListener {
	final WellcomeActivity activity;

	SinceDateClickListener(WellcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("mDay", activity.sinceDay);
		bundle.putInt("mMonth", activity.sinceMonth);
		bundle.putInt("mYear", activity.sinceYear);
		bundle.putInt("datePickerID", R.id.tvSinceDate);
		DatePickerFragment datePicker = new DatePickerFragment();
		datePicker.setArguments(bundle);
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.add(datePicker, "R.id.tvSinceDate");
		ft.commit();

	}

}
