package com.veldato.toptalktime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;

/**
 * Asks the user to confirm before the entry at the given position is passed to
 * LogResultsActivity.startDeleteTask.
 */
public class WarningDialog extends DialogFragment {
	int position;
	private String phoneNumber;
	private String contactName;

	/**
	 * Create a new instance of WarningDialog, providing the entry position as
	 * an argument.
	 */
	static WarningDialog newInstance(int position) {
		WarningDialog f = new WarningDialog();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		// onCreateDialog reads the position back with this same key.
		args.putInt("position", position);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		position = getArguments().getInt("position");
		// The position indexes the static entries list, so it must still be valid when the dialog
		// is created.
		phoneNumber = ((LogEntry) LogResultsActivity.entries.get(position)).getNumber();
		String warningMessage = "";
		contactName = ((LogEntry) LogResultsActivity.entries.get(position)).getName();
		
		// Pick a different text according to if there is a contact associated
		// with the number
		if (contactName != null)
			warningMessage = getString(R.string.warning1) + " <b>"
					+ contactName + getString(R.string.warning2);
		else
			warningMessage = getString(R.string.warning1) + " <b>"
					+ phoneNumber + getString(R.string.warning2);

		// Use the builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true)
				.setIcon(R.drawable.ic_warning)
				.setTitle(R.string.careful)
				.setMessage(Html.fromHtml(warningMessage))
				.setNegativeButton(R.string.no, new CancelClickListener(this))
				.setPositiveButton(R.string.yes, new ConfirmClickListener(this));
		// Create the AlertDialog object and return it
		return builder.create();
	}

}
