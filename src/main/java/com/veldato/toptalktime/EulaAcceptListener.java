/*
 * Handles the accept button: it stores showEULA as false so later launches skip the licence, then
 * opens WellcomeActivity and finishes the licence screen.
 */
package com.veldato.toptalktime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class EulaAcceptListener implements View.OnClickListener {
    final EULAActivity activity;
    private final SharedPreferences preferences;

    EulaAcceptListener(final EULAActivity activity, final SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onClick(final View v) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("showEULA", false);
        // commit writes synchronously, so the flag is saved before the next screen starts.
        editor.commit();

        final Intent intentWellcome = new Intent(activity, WellcomeActivity.class);
        activity.startActivity(intentWellcome);
        activity.finish();
    }
}
