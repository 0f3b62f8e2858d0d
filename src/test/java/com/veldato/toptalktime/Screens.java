/*
 * filters and results each take the intent the previous screen started and build the next activity
 * from it. idle drains the main looper after clicks that post dialogs or results.
 */
package com.veldato.toptalktime;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Reaches the screens the way the app does: the licence's Accept, then Get them. */
final class Screens {

	/** Launches the app: Accept on the licence where it shows, and on to the filter screen. */
	static WellcomeActivity filters() {
		EULAActivity eula = Robolectric.buildActivity(EULAActivity.class).setup().get();
		// After an earlier Accept the button is null, and the licence screen moves on by itself.
		if (eula.findViewById(R.id.buttonEULAaccepted) != null) {
			eula.findViewById(R.id.buttonEULAaccepted).performClick();
		}
		return Robolectric.buildActivity(WellcomeActivity.class, shadowOf(eula).getNextStartedActivity()).setup().get();
	}

	static LogResultsActivity results(WellcomeActivity filters) {
		// Runs AsyncTask background work at once on the calling thread; idle then delivers what
		// was posted to the main looper before the caller reads the screen.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		filters.findViewById(R.id.buttonGetThem).performClick();
		LogResultsActivity results = Robolectric.buildActivity(LogResultsActivity.class, shadowOf(filters).getNextStartedActivity()).setup().get();
		idle();
		return results;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
