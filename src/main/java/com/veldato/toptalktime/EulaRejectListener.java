/*
 * Handles the reject button: finishing leaves showEULA unchanged, so the licence appears again on
 * the next launch.
 */
package com.veldato.toptalktime;

import android.view.View;

class EulaRejectListener implements View.OnClickListener {
    final EULAActivity activity;

    EulaRejectListener(final EULAActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.finish();
    }
}
