/*
 * Reads the showEULA flag from the private toptalktimeSettings preferences. While it is true, the
 * licence text is shown with accept and reject buttons, each handled by a listener class that
 * receives this activity. Once it is false, the licence is skipped: WellcomeActivity is started
 * and this activity finishes.
 */
package com.veldato.toptalktime;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.TextView;

public class EULAActivity extends Activity {
	boolean showEula = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("toptalktimeSettings", MODE_PRIVATE);
		showEula = settings.getBoolean("showEULA", true);
		if (showEula) {
			setContentView(R.layout.activity_eula);

			TextView licence = (TextView) findViewById(R.id.textViewEULA);
			SpannableString styledText = new SpannableString(getString(R.string.eula));
			licence.setPadding(15, 15, 15, 15);
			// Linkify turns web URLs in the licence string into spans, and LinkMovementMethod
			// makes those spans respond to taps.
			Linkify.addLinks(styledText, Linkify.WEB_URLS);
			licence.setText(styledText);
			licence.setMovementMethod(LinkMovementMethod.getInstance());

			((Button) findViewById(R.id.buttonEULAaccepted)).setOnClickListener(new EulaAcceptListener(this, settings));

			((Button) findViewById(R.id.buttonEULArejected)).setOnClickListener(new EulaRejectListener(this));
		} else {
			Intent intentWellcome = new Intent(EULAActivity.this, WellcomeActivity.class);
			startActivity(intentWellcome);
			finish();
		}
	}
}
