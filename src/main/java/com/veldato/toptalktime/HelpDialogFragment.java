/*
 * Builds the help dialog. It is a cancelable AlertDialog titled with the app name plus the
 * installed version name, with a TextView body holding the HTML help string and tappable links.
 * Its single button dismisses the dialog through HelpDialogOkListener.
 */
package com.veldato.toptalktime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class HelpDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// If the package lookup fails, versionName stays empty and the title is the app name
		// alone.
		String versionName = "";
		try {
			versionName = " v"
					+ getActivity().getPackageManager().getPackageInfo(
							getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView view = new TextView(getActivity());
		view.setPadding(5, 5, 5, 5);
		view.setText(Html.fromHtml(getString(R.string.help_text)));
		view.setMovementMethod(LinkMovementMethod.getInstance());

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCancelable(true)
				.setIcon(R.drawable.ic_help)
				.setTitle(getString(R.string.app_name) + versionName).setView(view)
				.setPositiveButton(R.string.back, new HelpDialogOkListener(this))
				.create();
		return dialog;
	}

}
