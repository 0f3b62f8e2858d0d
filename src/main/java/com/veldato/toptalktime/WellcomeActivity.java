/*
 * Lets the user choose message types and a date range. Four checkboxes and the since and until
 * dates load from the private toptalktimeSettings preferences. Each date lives both in three int
 * fields and in a midnight Calendar, and updateDate keeps the pair in step, clamps the range and
 * refreshes the labels. DatePickerFragment reports picked dates back through updateDate with the
 * tapped label's id, and the get-them button passes the preferences and checkboxes to
 * SaveAndViewClickListener.
 */
package com.veldato.toptalktime;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class WellcomeActivity extends FragmentActivity {

	/**
	 * Year, zero-based month as in Calendar, and day of each end of the range; updateDate writes
	 * these before syncing the calendars.
	 */
	int sinceYear;
	int sinceMonth;
	int sinceDay;
	int untilYear;
	int untilMonth;
	int untilDay;
	/**
	 * True when the matching date is today or later, in which case its label shows the today
	 * string instead of a date.
	 */
	boolean sinceToday;
	boolean untilToday;
	
	private TextView sinceView;
	private TextView untilView;
	private Calendar sinceCalendar;
	private Calendar untilCalendar;
	private Calendar todayCalendar;
	/**
	 * Set when updateDate moves either calendar to a different day; this class never clears it.
	 */
	boolean dateChanged = false;

	/**
	 * Applies a picked date to the label whose view id is dateId, and any other id does nothing.
	 * The since branch reads untilCalendar and the until branch reads sinceCalendar, so both
	 * calendars must exist before the first call.
	 */
	protected void updateDate(int dateId, int year, int month, int day) {
		Calendar temp = Calendar.getInstance();
		temp.set(year, month, day, 0, 0, 0);
		switch (dateId) {
		case R.id.tvSinceDate:
			// Since must be strictly before until, and an equal or later day takes the until day
			// instead. Example: with until on 10 March, picking 15 March leaves since on 10 March.
			if ( temp.getTimeInMillis() < untilCalendar.getTimeInMillis() ) {
				sinceYear = year;
				sinceMonth = month;
				sinceDay = day;
			}
			else {
				// Since date has to be adjusted, setting it to
				// the "Until" one
				sinceYear = untilCalendar.get(Calendar.YEAR);
				sinceMonth = untilCalendar.get(Calendar.MONTH);
				sinceDay = untilCalendar.get(Calendar.DATE);
			}
			if ( sinceYear != sinceCalendar.get(Calendar.YEAR)
					|| sinceMonth != sinceCalendar.get(Calendar.MONTH)
					|| sinceDay != sinceCalendar.get(Calendar.DATE)
				) {
				sinceCalendar.set(sinceYear,sinceMonth,sinceDay, 0, 0, 0);
				dateChanged = true;
			}
			// The comparison is against midnight today, so a since date of today or later shows
			// the today string.
			if ( sinceCalendar.getTimeInMillis() < todayCalendar.getTimeInMillis() ) {
				sinceToday = false;
				
				// Updating TextView
				sinceView.setText(new StringBuilder()
				.append(getString(R.string.since)).append(" ")
				.append(DateFormat.getDateFormat(getApplicationContext())
						.format(sinceCalendar.getTime())).toString());
			}
			else {
				sinceToday = true;
				// Updating TextView to show "today" string
				sinceView.setText(new StringBuilder()
				.append(getString(R.string.since)).append(" ")
				.append(getString(R.string.today)).toString());
				}
			break;
		
		case R.id.tvUntilDate:
			// Until must be strictly after since; an equal or earlier pick takes the since day,
			// leaving a one-day range.
			if ( temp.getTimeInMillis() > sinceCalendar.getTimeInMillis() ) {
				untilYear = year;
				untilMonth = month;
				untilDay = day;
			}
			else {
				// Until date has to be adjusted, setting it to
				// the Since one
				untilYear = sinceCalendar.get(Calendar.YEAR);
				untilMonth = sinceCalendar.get(Calendar.MONTH);
				untilDay = sinceCalendar.get(Calendar.DATE);
			}
			if ( untilYear != untilCalendar.get(Calendar.YEAR)
					|| untilMonth != untilCalendar.get(Calendar.MONTH)
					|| untilDay != untilCalendar.get(Calendar.DATE)
				) {
				untilCalendar.set(untilYear, untilMonth, untilDay, 0, 0, 0);
				dateChanged = true;
			}
			
			if ( untilCalendar.getTimeInMillis() < todayCalendar.getTimeInMillis() ) {
				untilToday = false;
				
				// Updating TextView
				untilView.setText(new StringBuilder()
				.append(getString(R.string.until)).append(" ")
				.append(DateFormat.getDateFormat(getApplicationContext())
						.format(untilCalendar.getTime())).toString());
			}
			else {
				// An until date of today or later is pulled back to today, so picking next week
				// stores today's date. This adjustment does not set dateChanged.
				untilYear = todayCalendar.get(Calendar.YEAR);
				untilMonth = todayCalendar.get(Calendar.MONTH);
				untilDay = todayCalendar.get(Calendar.DATE);
				untilCalendar.set(untilYear, untilMonth, untilDay, 0, 0, 0);
				
				untilToday = true;
				// Updating TextView to show "today" string
				untilView.setText(new StringBuilder()
				.append(getString(R.string.until)).append(" ")
				.append(getString(R.string.today)).toString());
			}	

			break;
		default:
			break;
		}

	}
	
	/**
	 * Returns false instead of throwing when no installed activity can handle the intent.
	 */
	protected boolean startActivitySafely(Intent intent) {
		try {
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
		}
		return false;
	}

	@SuppressWarnings("static-method")
	protected void showVersionDialog() {
		HelpDialogFragment versionDialog = new HelpDialogFragment();
		versionDialog.show(getSupportFragmentManager(), "VersionDialogFragment");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wellcome);

		final CheckBox outgoingCalls = (CheckBox) findViewById(R.id.cbOutgoingCalls);
		final CheckBox incomingCalls = (CheckBox) findViewById(R.id.cbIncomingCalls);
		final CheckBox outgoingSMS = (CheckBox) findViewById(R.id.cbOutgoingSMS);
		final CheckBox incomingSMS = (CheckBox) findViewById(R.id.cbIncomingSMS);

		// A checkbox defaults to checked when its key has never been saved.
		SharedPreferences settings = getSharedPreferences("toptalktimeSettings", MODE_PRIVATE);
		outgoingCalls.setChecked(settings.getBoolean("cbOutgoingCalls", true));
		incomingCalls.setChecked(settings.getBoolean("cbIncomingCalls", true));
		outgoingSMS.setChecked(settings.getBoolean("cbOutgoingSMS", true));
		incomingSMS.setChecked(settings.getBoolean("cbIncomingSMS", true));

		todayCalendar = Calendar.getInstance();
		todayCalendar.set(todayCalendar.get(Calendar.YEAR), todayCalendar
				.get(Calendar.MONTH), todayCalendar.get(Calendar.DATE), 0, 0,
				0);
		// set() leaves the millisecond field from getInstance in place, and dividing and
		// multiplying by 1000 drops it. The three calendars built here therefore compare equal for
		// the same day.
		todayCalendar.setTimeInMillis( todayCalendar.getTimeInMillis() / 1000 * 1000 );

		sinceToday = settings.getBoolean("sinceToday", false);
		if (sinceToday) {
			sinceYear = todayCalendar.get(Calendar.YEAR);
			sinceMonth = todayCalendar.get(Calendar.MONTH);
			sinceDay = todayCalendar.get(Calendar.DATE);
		} else {
			// With no saved since date, the range starts on 1 January 2001.
			sinceYear = settings.getInt("sinceYear", 2001);
			sinceMonth = settings.getInt("sinceMonth", Calendar.JANUARY);
			sinceDay = settings.getInt("sinceDay", 1);
		}
		sinceCalendar = Calendar.getInstance();
		sinceCalendar.set(sinceYear, sinceMonth, sinceDay, 0, 0, 0);
		sinceCalendar.setTimeInMillis( sinceCalendar.getTimeInMillis() / 1000 * 1000 );

		untilToday = settings.getBoolean("untilToday", true);
		if (untilToday) {
			untilYear = todayCalendar.get(Calendar.YEAR);
			untilMonth = todayCalendar.get(Calendar.MONTH);
			untilDay = todayCalendar.get(Calendar.DATE);
		} else {
			// Each saved until field falls back to today's value when its key is missing.
			untilYear = settings.getInt("untilYear",
					todayCalendar.get(Calendar.YEAR));
			untilMonth = settings.getInt("untilMonth",
					todayCalendar.get(Calendar.MONTH));
			untilDay = settings.getInt("untilDay",
					todayCalendar.get(Calendar.DATE));
		}
		untilCalendar = Calendar.getInstance();
		untilCalendar.set(untilYear, untilMonth, untilDay, 0, 0, 0);
		untilCalendar.setTimeInMillis( untilCalendar.getTimeInMillis() / 1000 * 1000 );

		// Each checkbox listener receives the other three boxes.
		outgoingCalls.setOnCheckedChangeListener(new OutgoingCallsCheckListener(this, incomingCalls, outgoingSMS, incomingSMS));
		incomingCalls.setOnCheckedChangeListener(new IncomingCallsCheckListener(this, outgoingCalls, outgoingSMS, incomingSMS));
		outgoingSMS.setOnCheckedChangeListener(new OutgoingSmsCheckListener(this, incomingSMS, outgoingCalls, incomingCalls));
		incomingSMS.setOnCheckedChangeListener(new IncomingSmsCheckListener(this, outgoingSMS, outgoingCalls, incomingCalls));

		sinceView = (TextView) findViewById(R.id.tvSinceDate);
		// Both calendars are built above before these calls because each branch of updateDate
		// reads the opposite calendar; the calls also set the initial label text.
		updateDate(R.id.tvSinceDate, sinceYear, sinceMonth, sinceDay);
		sinceView.setOnClickListener(new SinceDateClickListener(this));

		untilView = (TextView) findViewById(R.id.tvUntilDate);
		updateDate(R.id.tvUntilDate, untilYear, untilMonth, untilDay);
		untilView.setOnClickListener(new UntilDateClickListener(this));

		Button getThem = (Button) findViewById(R.id.buttonGetThem);
		getThem.setOnClickListener(new SaveAndViewClickListener(this, settings, outgoingCalls, incomingCalls, outgoingSMS, incomingSMS));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {

        case R.id.rate:
            intent = new Intent(Intent.ACTION_VIEW);
            // Tries the market: URI first, then the https store page, and shows a toast only if
            // neither intent finds a handler.
            intent.setData(Uri.parse("market://details?id=com.veldato.toptalktime"));
            if (!startActivitySafely(intent)) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldato.toptalktime"));
                if (!startActivitySafely(intent)) {
                    Toast.makeText(this, getString(R.string.market_google_fail), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case R.id.help:
            showVersionDialog();
            break;
        default:
            // Unknown items go to the superclass; handled items fall through to return true.
            return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
}
