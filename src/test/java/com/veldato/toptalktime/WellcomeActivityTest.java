/*
 * Robolectric tests of the filter screen. The call and SMS boxes never end up all unchecked. The
 * date pickers and updateDate keep since and until in order and no later than today. Get them puts
 * the choices in the results intent and saves them for the next launch.
 */
package com.veldato.toptalktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WellcomeActivityTest {
	/**
	 * These are the four filter boxes, in the order oneBoxAlwaysStaysChecked unchecks them.
	 */
	private static final int[] BOXES = {R.id.cbOutgoingCalls, R.id.cbIncomingCalls, R.id.cbOutgoingSMS, R.id.cbIncomingSMS};

	private static String text(WellcomeActivity filters, int id) {
		return ((TextView) filters.findViewById(id)).getText().toString();
	}

	/**
	 * Formats a date with the locale's short date format, as the screen does, so the expected
	 * texts follow the test locale.
	 */
	private static String date(WellcomeActivity filters, int year, int month, int day) {
		return DateFormat.getDateFormat(filters).format(new GregorianCalendar(year, month, day).getTime());
	}

	@Test
	public void oneBoxAlwaysStaysChecked() {
		WellcomeActivity filters = Screens.filters();
		// All four boxes start checked, and each uncheck stands until the last one. When
		// cbIncomingSMS finds the others off, cbOutgoingSMS is rechecked, as the asserts below
		// show.
		for (int id : BOXES) {
			assertTrue(((CheckBox) filters.findViewById(id)).isChecked());
			((CheckBox) filters.findViewById(id)).setChecked(false);
		}
		assertFalse(((CheckBox) filters.findViewById(R.id.cbOutgoingCalls)).isChecked());
		assertFalse(((CheckBox) filters.findViewById(R.id.cbIncomingCalls)).isChecked());
		assertTrue(((CheckBox) filters.findViewById(R.id.cbOutgoingSMS)).isChecked());
		assertFalse(((CheckBox) filters.findViewById(R.id.cbIncomingSMS)).isChecked());
	}

	@Test
	public void datePickersSetTheRange() {
		WellcomeActivity filters = Screens.filters();
		assertEquals("Since " + date(filters, 2001, 0, 1), text(filters, R.id.tvSinceDate));
		assertEquals("Until today", text(filters, R.id.tvUntilDate));

		filters.findViewById(R.id.tvSinceDate).performClick();
		Screens.idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on the current since date, here the default year.
		assertEquals(2001, picker.getDatePicker().getYear());
		// Months count from 0, as in Calendar, so month 4 is the fifth month; the date helper
		// builds the expected text the same way.
		picker.updateDate(2020, 4, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals("Since " + date(filters, 2020, 4, 10), text(filters, R.id.tvSinceDate));

		filters.findViewById(R.id.tvUntilDate).performClick();
		Screens.idle();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2021, 1, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals("Until " + date(filters, 2021, 1, 3), text(filters, R.id.tvUntilDate));
	}

	@Test
	public void getThemSavesAndOpensTheResults() {
		WellcomeActivity filters = Screens.filters();
		((CheckBox) filters.findViewById(R.id.cbIncomingSMS)).setChecked(false);
		filters.updateDate(R.id.tvSinceDate, 2020, 4, 10);
		filters.findViewById(R.id.buttonGetThem).performClick();

		Intent results = shadowOf(filters).getNextStartedActivity();
		assertEquals(LogResultsActivity.class.getName(), results.getComponent().getClassName());
		// The intent carries each box as a boolean extra named after its view id, and the since
		// date as year, 0-based month and day. untilToday stays true because no until date was
		// picked.
		assertFalse(results.getBooleanExtra("cbIncomingSMS", true));
		assertTrue(results.getBooleanExtra("cbOutgoingSMS", false));
		assertEquals(2020, results.getIntExtra("sinceYear", 0));
		assertEquals(4, results.getIntExtra("sinceMonth", 0));
		assertEquals(10, results.getIntExtra("sinceDay", 0));
		assertTrue(results.getBooleanExtra("untilToday", false));

		// A second launch passes the licence by itself and restores the boxes and the since date
		// saved by Get them.
		WellcomeActivity again = Screens.filters();
		assertFalse(((CheckBox) again.findViewById(R.id.cbIncomingSMS)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cbIncomingCalls)).isChecked());
		assertEquals("Since " + date(again, 2020, 4, 10), text(again, R.id.tvSinceDate));
	}

	@Test
	public void updateDateKeepsSinceBeforeUntilAndUntilByToday() {
		WellcomeActivity filters = Screens.filters();
		filters.updateDate(R.id.tvUntilDate, 2020, 0, 1);
		assertEquals("Until " + date(filters, 2020, 0, 1), text(filters, R.id.tvUntilDate));
		assertFalse(filters.untilToday);

		// A since date after until is pulled back to until: (2021, 5, 1) after until (2020, 0, 1)
		// ends up as (2020, 0, 1).
		filters.updateDate(R.id.tvSinceDate, 2021, 5, 1);
		assertEquals("Since " + date(filters, 2020, 0, 1), text(filters, R.id.tvSinceDate));

		// Likewise, an until date before since is raised to the since date, now also (2020, 0, 1).
		filters.updateDate(R.id.tvUntilDate, 2019, 5, 1);
		assertEquals("Until " + date(filters, 2020, 0, 1), text(filters, R.id.tvUntilDate));

		// An until date a year ahead is clamped to today, which sets untilToday again and sets
		// untilYear to the current year.
		Calendar future = Calendar.getInstance();
		future.add(Calendar.YEAR, 1);
		filters.updateDate(R.id.tvUntilDate, future.get(Calendar.YEAR), future.get(Calendar.MONTH), future.get(Calendar.DATE));
		assertEquals("Until today", text(filters, R.id.tvUntilDate));
		assertTrue(filters.untilToday);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), filters.untilYear);
	}
}
