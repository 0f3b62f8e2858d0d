/*
 * Handles the button that stores the chosen filters and opens the results screen. When the
 * activity's dateChanged flag is set, it writes the four checkbox states, the since and until
 * dates and the two today flags to SharedPreferences under fixed keys. It then always builds an
 * Intent for LogResultsActivity carrying the same values under the same keys and starts it.
 */
package com.veldato.toptalktime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class SaveAndViewClickListener implements View.OnClickListener {
	private final CheckBox outgoingCallsBox;
	private final CheckBox incomingCallsBox;
	private final CheckBox outgoingSmsBox;
	private final CheckBox incomingSmsBox;
	private final SharedPreferences preferences;
	final WellcomeActivity activity;

	SaveAndViewClickListener(WellcomeActivity activity,
			SharedPreferences preferences, CheckBox outgoingCallsBox,
			CheckBox incomingCallsBox, CheckBox outgoingSmsBox,
			CheckBox incomingSmsBox) {
		this.activity = activity;
		this.preferences = preferences;
		this.outgoingCallsBox = outgoingCallsBox;
		this.incomingCallsBox = incomingCallsBox;
		this.outgoingSmsBox = outgoingSmsBox;
		this.incomingSmsBox = incomingSmsBox;
	}

	@Override
	public void onClick(View v) {
		// If the settings have changed, save the values as preferences
		if (activity.dateChanged) {
			// The checkbox states are stored only inside this branch, so when dateChanged is false
			// they still reach the results screen through the Intent but the preferences keep
			// their old values.
			SharedPreferences.Editor prefsEditor = preferences.edit();
			prefsEditor.putBoolean("cbOutgoingCalls", outgoingCallsBox.isChecked());
			prefsEditor.putBoolean("cbIncomingCalls", incomingCallsBox.isChecked());
			prefsEditor.putBoolean("cbOutgoingSMS", outgoingSmsBox.isChecked());
			prefsEditor.putBoolean("cbIncomingSMS", incomingSmsBox.isChecked());
			prefsEditor.putInt("sinceYear", activity.sinceYear);
			prefsEditor.putInt("sinceMonth", activity.sinceMonth);
			prefsEditor.putInt("sinceDay", activity.sinceDay);
			prefsEditor.putInt("untilYear", activity.untilYear);
			prefsEditor.putInt("untilMonth", activity.untilMonth);
			prefsEditor.putInt("untilDay", activity.untilDay);
			prefsEditor.putBoolean("sinceToday", activity.sinceToday);
			prefsEditor.putBoolean("untilToday", activity.untilToday);
			// commit() writes synchronously and returns only after the values are stored, so they
			// are saved before the next activity starts.
			prefsEditor.commit();
		}

		// Prepare and start the results activity
		Intent logIntent = new Intent(activity, LogResultsActivity.class);
		// These keys match the preference keys above; LogResultsActivity must read the extras by
		// exactly these names.
		logIntent.putExtra("cbOutgoingCalls", outgoingCallsBox.isChecked());
		logIntent.putExtra("cbIncomingCalls", incomingCallsBox.isChecked());
		logIntent.putExtra("cbOutgoingSMS", outgoingSmsBox.isChecked());
		logIntent.putExtra("cbIncomingSMS", incomingSmsBox.isChecked());
		logIntent.putExtra("sinceYear", activity.sinceYear);
		logIntent.putExtra("sinceMonth", activity.sinceMonth);
		logIntent.putExtra("sinceDay", activity.sinceDay);
		logIntent.putExtra("untilYear", activity.untilYear);
		logIntent.putExtra("untilMonth", activity.untilMonth);
		logIntent.putExtra("untilDay", activity.untilDay);
		logIntent.putExtra("sinceToday", activity.sinceToday);
		logIntent.putExtra("untilToday", activity.untilToday);
		activity.startActivity(logIntent);
	}

}
