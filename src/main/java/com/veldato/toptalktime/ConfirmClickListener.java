/*
 * Confirms deletion by casting the warning dialog's host activity to LogResultsActivity and
 * calling startDeleteTask with the dialog's stored entry position.
 */
package com.veldato.toptalktime;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

	final WarningDialog dialog;

	ConfirmClickListener(WarningDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((LogResultsActivity) this.dialog.getActivity()).startDeleteTask(this.dialog.position);
	}
}
