/*
 * Closes the warning dialog held since construction; the DialogInterface passed to onClick is
 * ignored, and nothing is deleted.
 */
package com.veldato.toptalktime;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final WarningDialog dialog;

	CancelClickListener(WarningDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
