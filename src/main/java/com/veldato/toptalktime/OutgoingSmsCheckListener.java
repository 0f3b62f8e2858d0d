/*
 * Check box listener that rechecks firstBox when an uncheck leaves its three boxes all unchecked,
 * and flags the activity's settings as changed on every toggle.
 */
package com.veldato.toptalktime;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class OutgoingSmsCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final CheckBox firstBox;
	private final CheckBox secondBox;
	private final CheckBox thirdBox;
	final WellcomeActivity activity;

	OutgoingSmsCheckListener(WellcomeActivity activity, CheckBox firstBox,
			CheckBox secondBox, CheckBox thirdBox) {
		this.activity = activity;
		this.firstBox = firstBox;
		this.secondBox = secondBox;
		this.thirdBox = thirdBox;
	}

	/**
	 * buttonView is never read, so the box that fired counts only through isChecked; the recheck
	 * also notifies firstBox's own listener, if one is set, with isChecked true.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps at least one of the three boxes checked: unchecking the last one rechecks
		// firstBox, whichever box fired.
		if (!isChecked && !firstBox.isChecked() && !secondBox.isChecked()
				&& !thirdBox.isChecked())
			firstBox.setChecked(true);
		// Any change marks the settings as changed, so Save writes them to preferences.
		activity.dateChanged = true;
	}

}
