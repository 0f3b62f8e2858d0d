/*
 * Handles the help dialog's button by dismissing the owning fragment rather than the
 * DialogInterface it receives.
 */
package com.veldato.toptalktime;

import android.content.DialogInterface;

class HelpDialogOkListener implements DialogInterface.OnClickListener {
    final HelpDialogFragment fragment;

    HelpDialogOkListener(final HelpDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.dismiss();
    }
}
