/*
 * Deletes one log entry off the UI thread and then reloads the list. onPreExecute shows an
 * indeterminate progress dialog, doInBackground passes the first Integer parameter to the
 * activity's deleteEntry, and onPostExecute dismisses the dialog, toasts the returned message and
 * starts a LoadTask.
 */
package com.veldato.toptalktime;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

class DeleteLogsTask extends AsyncTask {
    final LogResultsActivity activity;
    ProgressDialog progressDialog;

    DeleteLogsTask(final LogResultsActivity activity) {
        this.activity = activity;
    }

    /**
     * Only params[0] is read, so execute needs at least one Integer and any extra values are
     * ignored.
     */
    protected String deleteLogs(final Integer... params) {
        return activity.deleteEntry(params[0]);
    }

    protected void showDeleteResult(final String result) {
        super.onPostExecute(result);
        this.progressDialog.dismiss();
        Toast.makeText(activity.getBaseContext(), result, Toast.LENGTH_LONG).show();
        // The reload starts here, after deleteEntry has returned, so the two tasks run one after
        // the other.
        new LoadTask(activity).execute();
    }

    @Override
    protected Object doInBackground(final Object... params) {
        return deleteLogs((Integer[]) params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        showDeleteResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = ProgressDialog.show(this.activity, activity.getString(R.string.deleting_logs), activity.getString(R.string.wait), true);
    }
}
