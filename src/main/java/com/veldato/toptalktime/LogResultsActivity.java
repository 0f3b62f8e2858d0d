/*
 * Builds a per-number summary of the device's call log, SMS and MMS within a date range taken from
 * the launching intent, and lets the user call a number or delete all the items logged for it.
 * loadLogs reads the intent extras and queries the three providers, normalising each number with
 * libphonenumber. It folds rows with the same number, or the same unparsable sender text, into one
 * LogEntry in the static entries list, names each new entry from the contacts or the SIM phone
 * book, and then sorts the list. onResume sets the layout and starts a LoadTask each time the
 * activity comes forward. The context menu, deleteEntry and DeleteLogsTask later address that same
 * list by position, which refers to the order the final sort left.
 */
package com.veldato.toptalktime;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Displays the log result's view.
 */
public class LogResultsActivity extends FragmentActivity {
	/**
	 * Shared libphonenumber instance, fetched at the start of each loadLogs run; it parses,
	 * validates, formats and compares numbers.
	 */
	private PhoneNumberUtil phoneUtil;
	/**
	 * Local midnight at the start of the since date (and, below, the until date), set by loadLogs
	 * from the intent extras.
	 */
	Calendar sinceCalendar;
	Calendar untilCalendar;
	/**
	 * Static list of LogEntry objects, one per grouped number or name. onCreate replaces it with
	 * an empty list, loadLogs clears and refills it, and the context-menu handlers and deleteEntry
	 * index it by list position.
	 */
	static ArrayList entries;
	/**
	 * Upper-case region code used as the default region when parsing numbers written without a
	 * country prefix.
	 */
	private String simCountry;
	/**
	 * Size of entries captured before each grouping scan, so the scan covers the entries that
	 * existed when the row was read.
	 */
	private int entryCount;
	/**
	 * Loop counter held as a field; it is reused by the grouping scans in loadLogs and by the
	 * deletion loops in deleteEntry.
	 */
	private int loopIndex;
	/**
	 * Direction filters read from the intent, each defaulting to true; for calls, any type other
	 * than outgoing counts as incoming.
	 */
	boolean includeOutgoingCalls;
	boolean includeIncomingCalls;
	boolean includeOutgoingSms;
	boolean includeIncomingSms;
	/**
	 * Whether the since or until date is replaced by today; without the extras, since defaults to
	 * false and until to true.
	 */
	boolean sinceToday;
	boolean untilToday;
	/**
	 * Running totals that loadLogs resets on each run: the call durations summed as stored in the
	 * call log, and the counts of included calls, SMS and MMS.
	 */
	int totalDuration = 0;
	int callCount = 0;
	int smsCount = 0;
	int mmsCount = 0;
	LogEntryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Because entries is static, the new list replaces the one seen by all code that reads the
		// field.
		super.onCreate(savedInstanceState);
		entries = new ArrayList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Setting the layout here rather than in onCreate means the view is rebuilt and a LoadTask
		// started on every resume, for example after the dialer opened from the context menu
		// returns.
		setContentView(R.layout.activity_logresults);
		new LoadTask(this).execute();
	}
	
	/**
	 * Rebuilds entries and the totals from the providers for the range and directions given in the
	 * intent. Each included row is normalised, then matched against the existing entries by a
	 * linear scan. It is either merged into the matching entry or used to create a new entry,
	 * named from the contacts provider or, failing that, from the SIM phone book. The SIM cursor
	 * is opened at most once per run and shared by all three loops.
	 */
	final void loadLogs() {
		phoneUtil = PhoneNumberUtil.getInstance();
		// getSimCountryIso can return an empty string, for example with no SIM, which the length
		// check below catches; upper-casing with Locale.US avoids locale-specific case mapping.
		simCountry = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase(Locale.US);
		if (simCountry.length() < 2) {
			simCountry = Locale.getDefault().getCountry().toUpperCase(Locale.US); // try to find country anyhow!
		}
		// mProceed stays true until the SIM phone book has been queried; at the end it also tells
		// whether that cursor needs closing.
		boolean mProceed = true;
		boolean mFound = true;
		Cursor mCursor = null;
		Cursor mContactCursor = null;
		Cursor mSimCursor = null;
		Cursor mAddressCursor = null;
		String mName;
		String mNumber;
		String mSimNumber;
		Phonenumber.PhoneNumber mPhoneNumberProto = null;
		Phonenumber.PhoneNumber mSimNumberProto = null;
		int mDuration;
		ArrayList mCallIds;
		ArrayList mSmsIds;
		ArrayList mMmsIds;
		String mContactId;
		totalDuration = 0;
		callCount = 0;
		smsCount = 0;
		mmsCount = 0;
		boolean mIgnoreMe;
		
		String[] mProjectionName = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
		includeOutgoingCalls = super.getIntent().getBooleanExtra("cbOutgoingCalls", true);
		includeIncomingCalls = super.getIntent().getBooleanExtra("cbIncomingCalls", true);
		includeOutgoingSms = super.getIntent().getBooleanExtra("cbOutgoingSMS", true);
		includeIncomingSms = super.getIntent().getBooleanExtra("cbIncomingSMS", true);
		Calendar mToday = Calendar.getInstance();
		sinceCalendar = Calendar.getInstance();
		untilCalendar = Calendar.getInstance();
		// Clearing to epoch 0 first zeroes the millisecond field, which the six-argument set()
		// leaves unchanged, so mToday is exactly local midnight today.
		mToday.setTimeInMillis(0);
		mToday.set(sinceCalendar.get(Calendar.YEAR), sinceCalendar.get(Calendar.MONTH), sinceCalendar.get(Calendar.DATE), 0, 0, 0);
		sinceToday = super.getIntent().getBooleanExtra("sinceToday", false);
		int mSinceYear;
		int mSinceMonth;
		int mSinceDate;
		if (sinceToday){
			mSinceYear = mToday.get(Calendar.YEAR);
			mSinceMonth = mToday.get(Calendar.MONTH);
			mSinceDate = mToday.get(Calendar.DATE);
		} else {
			// Without the extras the range starts on 1 January 2001; month values are zero-based
			// Calendar constants.
			mSinceYear = super.getIntent().getIntExtra("sinceYear", 2001);
			mSinceMonth = super.getIntent().getIntExtra("sinceMonth", Calendar.JANUARY);
			mSinceDate = super.getIntent().getIntExtra("sinceDay", 1);
		}
		sinceCalendar.setTimeInMillis(0);
		sinceCalendar.set(mSinceYear, mSinceMonth, mSinceDate, 0, 0, 0);
		// One millisecond is subtracted so the strict ">" in the queries still includes a row
		// stamped exactly at midnight on the since date.
		long mSinceMilliseconds = sinceCalendar.getTimeInMillis() - 1;
		untilToday = super.getIntent().getBooleanExtra("untilToday", true);
		int mUntilYear;
		int mUntilMonth;
		int mUntilDate;
		if (untilToday) {
			mUntilYear = mToday.get(Calendar.YEAR);
			mUntilMonth = mToday.get(Calendar.MONTH);
			mUntilDate = mToday.get(Calendar.DATE);
		} else {
			mUntilYear = super.getIntent().getIntExtra("untilYear", mToday.get(Calendar.YEAR));
			mUntilMonth = super.getIntent().getIntExtra("untilMonth", mToday.get(Calendar.MONTH));
			mUntilDate = super.getIntent().getIntExtra("untilDay", mToday.get(Calendar.DATE));
		}
		untilCalendar.setTimeInMillis(0);
		untilCalendar.set(mUntilYear, mUntilMonth, mUntilDate, 0, 0, 0);
		// DAY_IN_MILLIS is 24 × 60 × 60 × 1000 ms; with the strict "<" the range ends just before the
		// midnight that starts the day after the until date.
		long mUntilMilliseconds = untilCalendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS; // Advance by a day to include the whole until date.
		// Cleared before refilling so that a reload on resume does not duplicate entries.
		entries.clear();
		
		// Only the duration, number, type and row id are read from each call in the range; no sort
		// order is requested.
		if (includeOutgoingCalls || includeIncomingCalls) {
			mCursor = super.getContentResolver().query(CallLog.Calls.CONTENT_URI
				, new String[]{CallLog.Calls.DURATION
				, CallLog.Calls.NUMBER
				, CallLog.Calls.TYPE
				, CallLog.Calls._ID
				}
				, CallLog.Calls.DATE + ">? AND " + CallLog.Calls.DATE + "<?", new String[]{Long.toString(mSinceMilliseconds), Long.toString(mUntilMilliseconds)}, null);
			while (mCursor.moveToNext()) {
				// A row is kept when it is outgoing and outgoing calls are wanted, or when it has
				// any other type, such as incoming or missed, and incoming calls are wanted.
				if (includeOutgoingCalls && CallLog.Calls.OUTGOING_TYPE == mCursor.getInt(mCursor.getColumnIndex(CallLog.Calls.TYPE)) || includeIncomingCalls && CallLog.Calls.OUTGOING_TYPE != mCursor.getInt(mCursor.getColumnIndex(CallLog.Calls.TYPE))) {
					mNumber = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.NUMBER));
					mPhoneNumberProto = null;
					mIgnoreMe = false;
					try {
						// Numbers valid in the SIM region are written in national format and other
						// valid ones in international format; a number that parses but is invalid
						// keeps its raw text. Normalising first lets different spellings of one
						// number fall into one entry.
						mPhoneNumberProto = phoneUtil.parse(mNumber, simCountry);
						if (phoneUtil.isValidNumberForRegion(mPhoneNumberProto, simCountry)) {
							mNumber = phoneUtil.format(mPhoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
						} else if (phoneUtil.isValidNumber(mPhoneNumberProto)) {
							mNumber = phoneUtil.format(mPhoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
						}
					} catch (NumberParseException e) {
						// parse error, it could be "Unknown" numbers, we do not have to handle thos as contact names.
						if (mNumber.equalsIgnoreCase("-1") || mNumber.equalsIgnoreCase("-2")) {
							// Hidden or unknown number.
						} else {
							// Text that is not a number, such as an alphanumeric sender, becomes
							// the entry's name and is later matched by name.
							mIgnoreMe = true;
						}
					}
					// The duration is read for every kept row and added both to the entry and to
					// totalDuration.
					mDuration = mCursor.getInt(mCursor.getColumnIndex(CallLog.Calls.DURATION));
					mFound = false;
					if (!mFound) {
						loopIndex = 0;
						entryCount = entries.size();
						// An entry matches if its number equals the normalised number, if the row
						// is unparsable text equal to the entry's name, or if the row is a hidden
						// or unknown marker and the entry is the nameless one whose number is the
						// unknown text, so all hidden calls share one entry. The scan stops at the
						// first match.
						while (!mFound && entryCount > 0 && loopIndex < entryCount) {
							if (mNumber.equalsIgnoreCase(((LogEntry)entries.get(loopIndex)).getNumber()) || mIgnoreMe && mNumber.equalsIgnoreCase(((LogEntry)entries.get(loopIndex)).getName()) || (mNumber.equalsIgnoreCase("-1") || mNumber.equalsIgnoreCase("-2")) && ((LogEntry)entries.get(loopIndex)).getName() == null && ((LogEntry)entries.get(loopIndex)).getNumber().equalsIgnoreCase(getString(R.string.unknown))) {
								((LogEntry)entries.get(loopIndex)).addDuration(mDuration);
								((LogEntry)entries.get(loopIndex)).addCallId(mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls._ID)));
								mFound = true;
							}
							loopIndex++;
						}
					}
					if (!mFound) {
						mName = null;
						mContactId = null;
						if (mIgnoreMe) {
							// Unparsable text moves into the name, and the number becomes the
							// unknown text, which also keeps the call item out of the context
							// menu.
							mName = mNumber;
							mNumber = getString(R.string.unknown);
						} else {
							if (!(mNumber.equalsIgnoreCase("-1") || mNumber.equalsIgnoreCase("-2"))) {
								// Numbers of two characters or fewer get no name lookup and keep a
								// null name.
								if (mNumber.length() > 2) {
									// Contacts are looked up by digits only, so "+1 555-0100" is
									// searched as 15550100; the first matching row supplies the
									// display name and contact id.
									mContactCursor = super.getContentResolver().query(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(PhoneNumberUtil.normalizeDigitsOnly(mNumber))), mProjectionName, null, null, null);
									if (mContactCursor.moveToFirst()) {
										mName = mContactCursor.getString(mContactCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
										mContactId = mContactCursor.getString(mContactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
									} else {
										// Not in the contacts: look it up in the SIM card's phone book.
										if (mProceed) {
											// Opened only on the first contacts miss in this run
											// and reused by every later lookup in all three loops.
											mSimCursor = super.getContentResolver().query(Uri.parse("content://icc/adn"), new String[]{"name", "number"}, null, null, null);
											mProceed = false;
										}
										// Each lookup rewinds the shared SIM cursor and scans its
										// rows until one yields a name.
										if (mSimCursor.moveToFirst()) {
											mSimNumber = mSimCursor.getString(mSimCursor.getColumnIndex("number"));
											try {
												mSimNumberProto = phoneUtil.parse(mSimNumber, simCountry);
												// Any match level other than NO_MATCH counts, so a
												// SIM entry stored without a country prefix can
												// still match; a SIM number that will not parse is
												// compared as plain text instead.
												if (phoneUtil.isNumberMatch(mPhoneNumberProto, mSimNumberProto) != PhoneNumberUtil.MatchType.NO_MATCH) {
													mName = mSimCursor.getString(mSimCursor.getColumnIndex("name"));
												}
											} catch (NumberParseException e) {
												if (mNumber.equalsIgnoreCase(mSimNumber)) {
													mName = mSimCursor.getString(mSimCursor.getColumnIndex("name"));
												}
											}
											while (mName == null && mSimCursor.moveToNext()) {
												mSimNumber = mSimCursor.getString(mSimCursor.getColumnIndex("number"));
												try {
													mSimNumberProto = phoneUtil.parse(mSimNumber, simCountry);
													if (phoneUtil.isNumberMatch(mPhoneNumberProto, mSimNumberProto) != PhoneNumberUtil.MatchType.NO_MATCH) {
														mName = mSimCursor.getString(mSimCursor.getColumnIndex("name"));
													}
												} catch (NumberParseException e) {
													if (mNumber.equalsIgnoreCase(mSimNumber)) {
														mName = mSimCursor.getString(mSimCursor.getColumnIndex("name"));
													}
												}
											}
										}
									}
									// Closed here because a new contacts cursor is opened for each
									// new entry that reaches this lookup.
									mContactCursor.close();
								}
							} else {
								// Hidden and unknown markers become the unknown text with a null
								// name, the form that the third grouping condition matches.
								mNumber = getString(R.string.unknown);
							}
						}
						mCallIds = new ArrayList();
						// Each entry keeps the provider row ids of its items so that deleteEntry
						// can later remove exactly those rows.
						mCallIds.add(Long.valueOf(mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls._ID))));
						entries.add(new LogEntry(mName, mNumber, mDuration, mContactId, mCallIds, new ArrayList(), new ArrayList()));
					}
					// The totals count every included call, whether it was merged or started a new
					// entry.
					totalDuration += mDuration;
					callCount++;
				}
			}
			mCursor.close();
		}

		if (includeOutgoingSms || includeIncomingSms) {
			// Only inbox and sent messages are read, newest first, with the same millisecond
			// bounds as the call log.
			mCursor = super.getContentResolver().query(Uri.parse("content://sms"), new String[]{Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.TYPE, "_id"}, "(" + Telephony.TextBasedSmsColumns.TYPE + "=" + Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX + " OR " + Telephony.TextBasedSmsColumns.TYPE + "=" + Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT + ") AND date>? AND date<?", new String[]{Long.toString(mSinceMilliseconds), Long.toString(mUntilMilliseconds)}, "date DESC");
			while (mCursor.moveToNext()) {
				// Because the selection allows only inbox and sent types, any row here that is not
				// sent is an inbox row.
				if (includeOutgoingSms && mCursor.getInt(mCursor.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE)) == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT || includeIncomingSms && mCursor.getInt(mCursor.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE)) != Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT) {
					// The address is normalised, grouped and named exactly as in the call loop,
					// but SMS rows add no duration.
					mNumber = mCursor.getString(mCursor.getColumnIndex(Telephony.TextBasedSmsColumns.ADDRESS));
					mPhoneNumberProto = null;
					mIgnoreMe = false;
					try {
						mPhoneNumberProto = phoneUtil.parse(mNumber, simCountry);
						if (phoneUtil.isValidNumberForRegion(mPhoneNumberProto, simCountry)) {
							mNumber = phoneUtil.format(mPhoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
						} else if (phoneUtil.isValidNumber(mPhoneNumberProto)) {
							mNumber = phoneUtil.format(mPhoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
						}
					} catch (NumberParseException e) {
						// parse error, it could be "Unknown" numbers, we do not have to handle thos as contact names.
						if (mNumber.equalsIgnoreCase("-1") || mNumber.equalsIgnoreCase("-2")) {
							// Hidden or unknown number.
						} else {
							mIgnoreMe = true;
						}
					}
					mFound = false;
					if (!mFound) {
						loopIndex = 0;
						entryCount = entries.size();
						while (!mFound && entryCount > 0 && loopIndex < entryCount) {
							if (mNumber.equalsIgnoreCase(((LogEntry)entries.get(loopIndex)).getNumber()) || mIgnoreMe && mNumber.equalsIgnoreCase(((LogEntry)entries.get(loopIndex)).getName()) || (mNumber.equalsIgnoreCase("-1") || mNumber.equalsIgnoreCase("-2")) && ((LogEntry)entries.get(loopIndex)).getName() == null && ((LogEntry)entries.get(loopIndex)).getNumber().equalsIgnoreCase(getString(R.string.unknown))) {
								((LogEntry)entries.get(loopIndex)).addSmsId(mCursor.getLong(mCursor.getColumnIndex("_id")));
								mFound = true;
							}
							loopIndex++;
						}
					}
					if (!mFound) {
						mName = null;
						mContactId = null;
						if (mIgnoreMe) {
							mName = mNumber;
							mNumber = getString(R.string.unknown);
						} else {
							if (!(mNumber.equalsIgnoreCase("-1") || mNumber.equalsIgnoreCase("-2"))) {
								if (mNumber.length() > 2) {
									mContactCursor = super.getContentResolver().query(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(PhoneNumberUtil.normalizeDigitsOnly(mNumber))), mProjectionName, null, null, null);
									if (mContactCursor.moveToFirst()) {
										mName = mContactCursor.getString(mContactCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
										mContactId = mContactCursor.getString(mContactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
									} else {
										// Not in the contacts: look it up in the SIM card's phone book.
										if (mProceed) {
											mSimCursor = super.getContentResolver().query(Uri.parse("content://icc/adn"), new String[]{"name", "number"}, null, null, null);
											mProceed = false;
										}
										if (mSimCursor.moveToFirst()) {
											mSimNumber = mSimCursor.getString(mSimCursor.getColumnIndex("number"));
											try {
												mSimNumberProto = phoneUtil.parse(mSimNumber, simCountry);
												if (phoneUtil.isNumberMatch(mPhoneNumberProto, mSimNumberProto) != PhoneNumberUtil.MatchType.NO_MATCH) {
													mName = mSimCursor.getString(mSimCursor.getColumnIndex("name"));
												}
											} catch (NumberParseException e) {
												if (mNumber.equalsIgnoreCase(mSimNumber)) {
													mName = mSimCursor.getString(mSimCursor.getColumnIndex("name"));
												}
											}
											while (mName == null && mSimCursor.moveToNext()) {
												mSimNumber = mSimCursor.getString(mSimCursor.getColumnIndex("number"));
												try {
													mSimNumberProto = phoneUtil.parse(mSimNumber, simCountry);
													if (phoneUtil.isNumberMatch(mPhoneNumberProto, mSimNumberProto) != PhoneNumberUtil.MatchType.NO_MATCH) {
														mName = mSimCursor.getString(mSimCursor.getColumnIndex("name"));
													}
												} catch (NumberParseException e) {
													if (mNumber.equalsIgnoreCase(mSimNumber)) {
														mName = mSimCursor.getString(mSimCursor.getColumnIndex("name"));
													}
												}
											}
										}
									}
									mContactCursor.close();
								}
							} else {
								mNumber = getString(R.string.unknown);
							}
						}
						mSmsIds = new ArrayList();
						mSmsIds.add(Long.valueOf(mCursor.getLong(mCursor.getColumnIndex("_id"))));
						// New SMS entries start with zero duration and empty call and MMS id
						// lists.
						entries.add(new LogEntry(mName, mNumber, 0, mContactId, new ArrayList(), mSmsIds, new ArrayList()));
					}
					smsCount++;
				}
			}
			// The same cursor variable is then reused for the MMS query, whose date column holds
			// seconds, so both bounds are divided by 1000. For example, a since midnight at
			// 1,000,000 s is 999,999,999 ms after the subtraction, which becomes 999,999 s, so ">"
			// still includes second 1,000,000.
			mCursor.close();
			// MMS types: 128 = sent, 130 = notification, 132 = retrieved
			mCursor = super.getContentResolver().query(Uri.parse("content://mms")
				, new String[]{Telephony.BaseMmsColumns._ID, Telephony.BaseMmsColumns.MESSAGE_TYPE}
				, "(" + Telephony.BaseMmsColumns.MESSAGE_TYPE + "=128 OR " + Telephony.BaseMmsColumns.MESSAGE_TYPE + "=130 OR " + Telephony.BaseMmsColumns.MESSAGE_TYPE + "=132) AND " + Telephony.BaseMmsColumns.DATE + ">? AND " + Telephony.BaseMmsColumns.DATE + "<?"
				, new String[]{Long.toString(mSinceMilliseconds / 1000), Long.toString(mUntilMilliseconds / 1000)}
				, null);
			while (mCursor.moveToNext()) {
				// Type 128 is the outgoing case; every other selected type counts as incoming.
				if (includeOutgoingSms && mCursor.getInt(mCursor.getColumnIndex(Telephony.BaseMmsColumns.MESSAGE_TYPE)) == 128 || includeIncomingSms && mCursor.getInt(mCursor.getColumnIndex(Telephony.BaseMmsColumns.MESSAGE_TYPE)) != 128) {
					// The addresses of an MMS are kept in a separate per-message table, queried
					// once for each included message.
					mAddressCursor = super.getContentResolver().query(Uri.parse("content://mms/" + mCursor.getString(mCursor.getColumnIndex(Telephony.BaseMmsColumns._ID)) + "/addr"), new String[]{Telephony.Mms.Addr.ADDRESS}, null, null, null);
					// A message with no address rows, or a sent one with no second row, is neither grouped
					// nor counted in mmsCount.
					if (mAddressCursor.moveToFirst() && (mCursor.getInt(mCursor.getColumnIndex(Telephony.BaseMmsColumns.MESSAGE_TYPE)) != 128 || mAddressCursor.getCount() > 1)) {
						if (mCursor.getInt(mCursor.getColumnIndex(Telephony.BaseMmsColumns.MESSAGE_TYPE)) == 128) {
							mAddressCursor.moveToNext(); // skip the first address of a sent message
						}
						// For incoming messages the first address row is used; the chosen address
						// then goes through the same normalising, grouping and naming steps as
						// calls and SMS.
						mNumber = mAddressCursor.getString(mAddressCursor.getColumnIndex(Telephony.Mms.Addr.ADDRESS));
						mPhoneNumberProto = null;
						mIgnoreMe = false;
						try {
							mPhoneNumberProto = phoneUtil.parse(mNumber, simCountry);
							if (phoneUtil.isValidNumberForRegion(mPhoneNumberProto, simCountry)) {
								mNumber = phoneUtil.format(mPhoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
							} else if (phoneUtil.isValidNumber(mPhoneNumberProto)) {
								mNumber = phoneUtil.format(mPhoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
							}
						} catch (NumberParseException e) {
							// parse error, it could be "Unknown" numbers, we do not have to handle thos as contact names.
							if (mNumber.equalsIgnoreCase("-1") || mNumber.equalsIgnoreCase("-2")) {
								// Hidden or unknown number.
							} else {
								mIgnoreMe = true;
							}
						}
						mFound = false;
						if (!mFound) {
							loopIndex = 0;
							entryCount = entries.size();
							while (!mFound && entryCount > 0 && loopIndex < entryCount) {
								if (mNumber.equalsIgnoreCase(((LogEntry)entries.get(loopIndex)).getNumber()) || mIgnoreMe && mNumber.equalsIgnoreCase(((LogEntry)entries.get(loopIndex)).getName()) || (mNumber.equalsIgnoreCase("-1") || mNumber.equalsIgnoreCase("-2")) && ((LogEntry)entries.get(loopIndex)).getName() == null && ((LogEntry)entries.get(loopIndex)).getNumber().equalsIgnoreCase(getString(R.string.unknown))) {
									((LogEntry)entries.get(loopIndex)).addMmsId(mCursor.getLong(mCursor.getColumnIndex(Telephony.Mms._ID)));
									mFound = true;
								}
								loopIndex++;
							}
						}
						if (!mFound) {
							mName = null;
							mContactId = null;
							if (mIgnoreMe) {
								mName = mNumber;
								mNumber = getString(R.string.unknown);
							} else {
								if (!(mNumber.equalsIgnoreCase("-1") || mNumber.equalsIgnoreCase("-2"))) {
									if (mNumber.length() > 2) {
										mContactCursor = super.getContentResolver().query(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(PhoneNumberUtil.normalizeDigitsOnly(mNumber))), mProjectionName, null, null, null);
										if (mContactCursor.moveToFirst()) {
											mName = mContactCursor.getString(mContactCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
											mContactId = mContactCursor.getString(mContactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
										} else {
											// Not in the contacts: look it up in the SIM card's phone book.
											if (mProceed) {
												mSimCursor = super.getContentResolver().query(Uri.parse("content://icc/adn"), new String[]{"name", "number"}, null, null, null);
												mProceed = false;
											}
											if (mSimCursor.moveToFirst()) {
												mSimNumber = mSimCursor.getString(mSimCursor.getColumnIndex("number"));
												try {
													mSimNumberProto = phoneUtil.parse(mSimNumber, simCountry);
													if (phoneUtil.isNumberMatch(mPhoneNumberProto, mSimNumberProto) != PhoneNumberUtil.MatchType.NO_MATCH) {
														mName = mSimCursor.getString(mSimCursor.getColumnIndex("name"));
													}
												} catch (NumberParseException e) {
													if (mNumber.equalsIgnoreCase(mSimNumber)) {
														mName = mSimCursor.getString(mSimCursor.getColumnIndex("name"));
													}
												}
												while (mName == null && mSimCursor.moveToNext()) {
													mSimNumber = mSimCursor.getString(mSimCursor.getColumnIndex("number"));
													try {
														mSimNumberProto = phoneUtil.parse(mSimNumber, simCountry);
														if (phoneUtil.isNumberMatch(mPhoneNumberProto, mSimNumberProto) != PhoneNumberUtil.MatchType.NO_MATCH) {
															mName = mSimCursor.getString(mSimCursor.getColumnIndex("name"));
														}
													} catch (NumberParseException e) {
														if (mNumber.equalsIgnoreCase(mSimNumber)) {
															mName = mSimCursor.getString(mSimCursor.getColumnIndex("name"));
														}
													}
												}
											}
										}
										mContactCursor.close();
									}
								} else {
									mNumber = getString(R.string.unknown);
								}
							}
							mMmsIds = new ArrayList();
							// The id is read through Telephony.Mms._ID, the same _id column the
							// query projected.
							mMmsIds.add(Long.valueOf(mCursor.getLong(mCursor.getColumnIndex(Telephony.Mms._ID))));
							entries.add(new LogEntry(mName, mNumber, 0, mContactId, new ArrayList(), new ArrayList(), mMmsIds));
						}
						mmsCount++;
					}
					// Closed for each included message, including those skipped by the address
					// check.
					mAddressCursor.close();
				}
			}
			mCursor.close();
		}

		// mProceed is false only when the SIM cursor was opened during this run.
		if (!mProceed) {
			mSimCursor.close();
		}
		// Sorting last means the list positions used by the menus and deleteEntry refer to this
		// sorted order.
		Collections.sort(entries, new LogEntryComparator(this));
	}

	protected void startDeleteTask(int position) {
		// The list position is handed to a DeleteLogsTask as a one-element Integer array.
		new DeleteLogsTask(this).execute(new Integer[]{position});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		boolean result;
		switch(item.getItemId()) {
		case R.id.help:
			showVersionDialog();
			result = true;
			break;
			// Tries the store app first, then the same page in a browser, and shows a toast only
			// if neither can be opened.
			case R.id.rate:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.veldato.toptalktime"));
				if (!tryStartActivity(intent)) {
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldato.toptalktime"));
					if (!tryStartActivity(intent)) {
						Toast.makeText(LogResultsActivity.this, getString(R.string.market_google_fail), Toast.LENGTH_SHORT).show();
					}
				}
				result = true;
				break;
			default:
				// Ids handled by neither case fall through to the default handling.
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Returns false only when no activity can handle the intent, which lets callers try a
	 * fallback; other exceptions propagate.
	 */
	protected boolean tryStartActivity(Intent intent) {
		try {
			this.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 1 and 2 are the call and delete items added in onCreateContextMenu, and
		// mInfo.position indexes entries.
		AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int mId = item.getItemId();
		switch(mId) {
			case 1:
				// ACTION_CALL places the call directly, using the entry's formatted number.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ((LogEntry)LogResultsActivity.entries.get(mInfo.position)).getNumber())));
				break;
			case 2:
				// Deletion does not start here; the WarningDialog receives the list position.
				WarningDialog.newInstance(mInfo.position).show(getSupportFragmentManager(), "WarningDialogFragment");
				break;
		}
		// Returns true for every item, so the event goes no further.
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The header shows the entry's name when there is one, otherwise its number or the unknown
		// text.
		String mName = ((LogEntry)LogResultsActivity.entries.get(info.position)).getName();
		String mNumber = ((LogEntry)LogResultsActivity.entries.get(info.position)).getNumber();
		if (mName != null) {
			menu.setHeaderTitle(mName);
		} else {
			menu.setHeaderTitle(mNumber);
		}
		// Entries whose number is the unknown text, which holds hidden callers and unparsable
		// senders, get no call item.
		if (!mNumber.equalsIgnoreCase(getString(R.string.unknown))) {
			menu.add(Menu.NONE, 1, 0, R.string.make_call);
		}
		menu.add(Menu.NONE, 2, 0, R.string.delete_logs);
	}
	
	/**
	 * Deletes each call, SMS and MMS row recorded in the entry at the given position and returns a
	 * text summary. Each row is deleted on its own and the affected row counts are summed. A
	 * failing delete does not stop the others, and only the last error message is kept. The entry
	 * itself stays in entries.
	 */
	protected String deleteEntry(int position) {
		String mResults = null;
		int infoCallDeleted = 0;
		int infoSmsDeleted = 0;
		int infoMmsDeleted = 0;
		int j;
		ArrayList mIds;
		j = ((LogEntry)LogResultsActivity.entries.get(position)).getCallIds().size();
		if (j > 0) {
			mIds = ((LogEntry)LogResultsActivity.entries.get(position)).getCallIds();
			for(loopIndex = 0; loopIndex < j; loopIndex++){
				try {
					// Calls are removed with an _id selection, while SMS and MMS rows are removed
					// by appending the id to the provider URI.
					infoCallDeleted += super.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[]{Long.toString((Long)mIds.get(loopIndex))});
				} catch (Exception e) {
					mResults = e.getMessage();
				}
			}
		}
		j = ((LogEntry)LogResultsActivity.entries.get(position)).getSmsIds().size();
		if (j > 0) {
			mIds = ((LogEntry)LogResultsActivity.entries.get(position)).getSmsIds();
			for(loopIndex = 0; loopIndex < j; loopIndex++){
				try {
					infoSmsDeleted += super.getContentResolver().delete(ContentUris.withAppendedId(Uri.parse("content://sms"), (Long)mIds.get(loopIndex)), null, null);
				} catch (Exception e) {
					mResults = e.getMessage();
				}
			}
		}
		j = ((LogEntry)LogResultsActivity.entries.get(position)).getMmsIds().size();
		if (j > 0) {
			mIds = ((LogEntry)LogResultsActivity.entries.get(position)).getMmsIds();
			for(loopIndex = 0; loopIndex < j; loopIndex++){
				try {
					infoMmsDeleted += super.getContentResolver().delete(ContentUris.withAppendedId(Uri.parse("content://mms"), (Long)mIds.get(loopIndex)), null, null);
				} catch (Exception e) {
					mResults = e.getMessage();
				}
			}
		}
		// Example: one call and three SMS deleted give the deleted text, "1 " and the call text, a
		// newline, then "3 SMS"; only the call count gets a plural "s".
		// An error caught above stays on its own line before the summary.
		mResults = mResults == null ? "" : mResults + "\n";
		// When no row was affected, the nothing-deleted text follows any error line.
		if (infoCallDeleted <= 0 && (infoSmsDeleted <= 0 && infoMmsDeleted <= 0)) {
			mResults += getString(R.string.deleted_nothing);
		} else {
			mResults += getString(R.string.deleted);
			if (infoCallDeleted == 1) {
				mResults += infoCallDeleted + " " + getString(R.string.call);
			}
			if (infoCallDeleted > 1) {
				mResults += infoCallDeleted + " " + getString(R.string.call) + "s";
			}
			if (infoCallDeleted > 0 && (infoSmsDeleted > 0 || infoMmsDeleted > 0)) {
				mResults += "\n";
			}
			if (infoSmsDeleted > 0) {
				mResults += infoSmsDeleted + " " + "SMS";
			}
			// A newline before the MMS count is added here only when an SMS count precedes it;
			// with calls and MMS but no SMS, the newline after the calls separates them.
			if (infoSmsDeleted > 0 && infoMmsDeleted > 0){
				mResults += "\n";
			}
			if (infoMmsDeleted > 0) {
				mResults += infoMmsDeleted + " " + "MMS";
			}
		}
		return mResults;
	}
	
	protected void showVersionDialog() {
		// Opens HelpDialogFragment through the support fragment manager under the tag
		// "VersionDialogFragment".
		FragmentManager mManager = getSupportFragmentManager();
        HelpDialogFragment dialog = new HelpDialogFragment();
        dialog.show(mManager, "VersionDialogFragment");
	}
}
