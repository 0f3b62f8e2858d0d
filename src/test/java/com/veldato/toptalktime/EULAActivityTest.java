/*
 * Robolectric tests of the licence screen. Reject closes it without starting anything or saving a
 * choice, so the licence shows again on the next launch. Accept stores showEULA as false and opens
 * WellcomeActivity, and every later launch then skips the licence and goes straight on.
 */
package com.veldato.toptalktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EULAActivityTest {

	/**
	 * This is the preference file in which Accept stores showEULA. Robolectric starts each test
	 * with it empty, so the tests see only what the clicks wrote.
	 */
	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("toptalktimeSettings", Context.MODE_PRIVATE);
	}

	@Test
	public void rejectClosesAndTheLicenceShowsAgain() {
		EULAActivity eula = Robolectric.buildActivity(EULAActivity.class).setup().get();
		TextView licence = (TextView) eula.findViewById(R.id.textViewEULA);
		URLSpan[] links = ((Spanned) licence.getText()).getSpans(0, licence.length(), URLSpan.class);
		assertEquals("https://www.example.com/licence", links[0].getURL());

		eula.findViewById(R.id.buttonEULArejected).performClick();
		assertTrue(eula.isFinishing());
		assertNull(shadowOf(eula).getNextStartedActivity());
		assertFalse(settings().contains("showEULA"));
		EULAActivity again = Robolectric.buildActivity(EULAActivity.class).setup().get();
		assertTrue(again.findViewById(R.id.textViewEULA).isShown());
	}

	@Test
	public void acceptOpensTheFiltersAndIsRemembered() {
		EULAActivity eula = Robolectric.buildActivity(EULAActivity.class).setup().get();
		eula.findViewById(R.id.buttonEULAaccepted).performClick();
		assertFalse(settings().getBoolean("showEULA", true));
		assertEquals(WellcomeActivity.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
		assertTrue(eula.isFinishing());

		EULAActivity again = Robolectric.buildActivity(EULAActivity.class).setup().get();
		// A launch after Accept never sets the licence layout, so the view lookup gives null; the
		// activity then moves straight on and finishes.
		assertNull(again.findViewById(R.id.textViewEULA));
		assertEquals(WellcomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
