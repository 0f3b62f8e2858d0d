/*
 * Robolectric tests of the options menu, run on the filter screen and then on the results screen.
 * Help opens a dialog with the version, an icon and a link, and OK closes it. Rate opens the
 * store, falls back to its web page, and shows a toast when neither opens.
 */
package com.veldato.toptalktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import device.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
	private static final String WEB = "https://play.google.com/store/apps/details?id=com.veldato.toptalktime";

	private static Activity[] bothScreens() {
		// The results screen queries the phone's providers, so they are installed before Screens
		// opens it.
		PhoneProviders.install();
		WellcomeActivity filters = Screens.filters();
		return new Activity[]{filters, Screens.results(filters)};
	}

	@Test
	public void helpShowsVersionAndLinkAndBackCloses() {
		for (Activity screen : bothScreens()) {
			shadowOf(screen).clickMenuItem(R.id.help);
			Screens.idle();
			AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Call and message ranking v1.0", shadowOf(help).getTitle().toString());
			assertEquals(R.drawable.ic_help, shadowOf(help).getIconId());
			TextView text = (TextView) shadowOf(help).getView();
			assertEquals("https://www.example.com/help", ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL());
			help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Screens.idle();
			assertFalse(help.isShowing());
		}
	}

	@Test
	public void rateOpensTheStoreThenItsWebPageThenToasts() {
		for (Activity screen : bothScreens()) {
			shadowOf(screen).clickMenuItem(R.id.rate);
			assertEquals(Uri.parse("market://details?id=com.veldato.toptalktime"), shadowOf(screen).getNextStartedActivity().getData());

			// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
			// that no activity resolves, so both the market intent and the web intent fail and
			// only the toast is left.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			shadowOf(screen).clickMenuItem(R.id.rate);
			assertNull(shadowOf(screen).getNextStartedActivity());
			assertEquals("Neither the store nor its web page could be opened.", ShadowToast.getTextOfLatestToast());

			ResolveInfo browser = new ResolveInfo();
			browser.activityInfo = new ActivityInfo();
			browser.activityInfo.packageName = "browser";
			browser.activityInfo.name = "Browser";
			// Registering a browser for the exact web intent lets the second attempt resolve.
			shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
			shadowOf(screen).clickMenuItem(R.id.rate);
			assertEquals(Uri.parse(WEB), shadowOf(screen).getNextStartedActivity().getData());
			// Both settings are undone so the next screen in the loop starts from the same state,
			// where the market intent starts unchecked.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
			shadowOf(screen.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), "browser");
		}
	}
}
