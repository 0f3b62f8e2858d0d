/*
 * Reads the logs off the UI thread and then fills the results screen. onPreExecute shows an
 * indeterminate progress dialog, doInBackground runs activity.loadLogs(), and onPostExecute
 * dismisses the dialog. It then builds the header from the activity's date fields, counters and
 * include flags and the static LogResultsActivity.entries, and attaches a LogEntryAdapter to the
 * list.
 */
package com.veldato.toptalktime;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TextView;

class LoadTask extends AsyncTask<Void, Void, Void> {

	final LogResultsActivity activity;
	
	ProgressDialog progressDialog;

	LoadTask(LogResultsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Only this call runs on the worker thread; all view work waits for onPostExecute on the
		// UI thread.
		activity.loadLogs();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		progressDialog.dismiss();
		
		// Get the header TextView
		TextView tvHeader = (TextView) activity.findViewById(R.id.tvHeader);

		// Start with the since date
		String headerText = "";
		// The first header line is "(since » until)" plus a newline, each side being the today
		// string or that calendar's date in the device's date format.
		if (activity.sinceToday)
			headerText += "("
					+ activity.getString(R.string.today);
		else
			headerText += "("
					+ DateFormat.getDateFormat(activity.getApplicationContext()).format(
							activity.sinceCalendar.getTime());
		// and the until date
		if (activity.untilToday)
			headerText += " » "
					+ activity.getString(R.string.today) + ")\n";
		else
			headerText += " » "
					+ DateFormat.getDateFormat(activity.getApplicationContext()).format(
							activity.untilCalendar.getTime()) + ")\n";

		// Change the text and display a sad icon if there are no entries.
		int leftDrawable = 0;
		int rightDrawable = 0;
		// With no entries the header gets only the empty text and the sad icon on the right; no
		// adapter is set and no context menu registered.
		if (LogResultsActivity.entries.isEmpty()) {
			headerText += activity.getString(R.string.log_results_empty);
			rightDrawable = R.drawable.greensmileysad;
		} else {

			// Both flags give the combined icon and one flag gives its own icon. Neither leaves 0,
			// which draws nothing.
			if (activity.includeOutgoingCalls && activity.includeIncomingCalls)
				rightDrawable = R.drawable.bothcalls;
			else {
				if (activity.includeOutgoingCalls)
					rightDrawable = R.drawable.outgoingcalls;
				if (activity.includeIncomingCalls)
					rightDrawable = R.drawable.incomingcalls;
			}

			if (activity.includeOutgoingSms && activity.includeIncomingSms)
				leftDrawable = R.drawable.bothsms;
			else {
				if (activity.includeOutgoingSms)
					leftDrawable = R.drawable.outgoingsms;
				if (activity.includeIncomingSms)
					leftDrawable = R.drawable.incomingsms;
			}

			// The newline after the call count is added only if an SMS or MMS line follows. For
			// example, callCount 2, smsCount 3 and mmsCount 0 give the totals line, the count line
			// and "sms 3", with no trailing newline.
			if (activity.callCount > 0) {
				headerText += activity
						.getString(R.string.log_results_totals)
						+ " "
						+ LogEntryAdapter.formatDuration(activity.totalDuration)
						+ "\n"
						+ activity.getString(R.string.totalnumberofcalls)
						+ " "
						+ activity.callCount;
				if (activity.smsCount > 0 || activity.mmsCount > 0)
					headerText += "\n";
			}
			if (activity.smsCount > 0)
				headerText += activity.getString(R.string.smscount) + " " + activity.smsCount;
			if (activity.mmsCount > 0) {
				if (activity.smsCount > 0)
					headerText += "   ";
				headerText += activity.getString(R.string.mmscount) + " " + activity.mmsCount;
			}
			// Fill the list with the log entries
			ListView lvLogResults = (ListView) activity
					.findViewById(R.id.lvLogResults);

			activity.adapter = new LogEntryAdapter(activity,
					R.id.lvLogResults, LogResultsActivity.entries,
					activity.totalDuration);

			// Apply the adapter to the list
			lvLogResults.setAdapter(activity.adapter);
			activity.registerForContextMenu(lvLogResults);
		}

		tvHeader.setText(headerText);
		tvHeader.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0,
				rightDrawable, 0);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(activity, activity.getString(R.string.reading_logs),
				activity.getString(R.string.wait), true);
	}

}
