/*
 * Robolectric tests of the results screen over one fixed device. The @Before method fills the
 * phone's providers with contacts, SIM entries, calls, SMS and MMS, and Screens opens the results
 * as the app does. The tests check the header totals, the ranked and grouped rows, the kind and
 * date filters, the long-press menu, deletion, and the duration and ranking helpers. Every row set
 * up here is dated on one instant, except one call placed before the default range.
 */
package com.veldato.toptalktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import device.PhoneProviders;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen lets the ListView lay out all five rows, since getChildAt reaches only rows that
 * are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class LogResultsActivityTest {
	private static final Uri SMS = Uri.parse("content://sms");
	private static final Uri MMS = Uri.parse("content://mms");

	@Before
	public void device() throws Exception {
		PhoneProviders.install();
		// Alice's contact row carries image bytes in data15 under contact_id 7, which the photo
		// query finds; Bob exists only in the SIM phone book.
		PhoneProviders.put(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", "Alice", "number", "+1 201-555-0123",
				"contact_id", 7, "data15", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_help.png")));
		PhoneProviders.put(Uri.parse("content://icc/adn"), "name", "Bob", "number", "212-555-0188");
		// The calls add to 300+100+60+20+10 = 490 s, the header's 8m 10s. The two forms of Alice's
		// number merge into one row, and so do the two -1 calls.
		call("201-555-0123", CallLog.Calls.OUTGOING_TYPE, 300);
		call("+12015550123", CallLog.Calls.INCOMING_TYPE, 100);
		call("(212) 555-0188", CallLog.Calls.MISSED_TYPE, 60);
		call("-1", CallLog.Calls.INCOMING_TYPE, 20);
		call("-1", CallLog.Calls.INCOMING_TYPE, 10);
		// Before the range: left out.
		PhoneProviders.put(CallLog.Calls.CONTENT_URI, "number", "2015550123", "type", 2, "duration", 999, "date", 900000000000L);
		PhoneProviders.put(SMS, "address", "2015550123", "type", 1, "date", 1600000000000L);
		PhoneProviders.put(SMS, "address", "646-555-0199", "type", 2, "date", 1600000000000L);
		PhoneProviders.put(SMS, "address", "6465550199", "type", 2, "date", 1600000000000L);
		PhoneProviders.put(SMS, "address", "Bank", "type", 1, "date", 1600000000000L);
		PhoneProviders.put(SMS, "address", "Bank", "type", 1, "date", 1600000000000L);
		// MMS dates are in seconds: 1600000000 is the same instant as the calls' 1600000000000 ms,
		// and MMS: 2 in the header shows they fall inside the range.
		mms(1, 128, "+12015559999", "646 555 0199");
		mms(2, 132, "201 555 0123");
	}

	private static void call(String number, int type, int duration) {
		PhoneProviders.put(CallLog.Calls.CONTENT_URI, "number", number, "type", type, "duration", duration, "date", 1600000000000L);
	}

	private static void mms(int id, int type, String... addresses) {
		PhoneProviders.put(MMS, "_id", id, "m_type", type, "date", 1600000000L);
		for (String address : addresses) {
			PhoneProviders.put(Uri.parse("content://mms/" + id + "/addr"), "address", address);
		}
	}

	private static int count(Uri uri) {
		Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		int count = rows.getCount();
		rows.close();
		return count;
	}

	private static View row(LogResultsActivity results, int position) {
		return ((ListView) results.findViewById(R.id.lvLogResults)).getChildAt(position);
	}

	private static String rowText(LogResultsActivity results, int position) {
		return ((TextView) row(results, position).findViewById(R.id.nameTV)).getText().toString();
	}

	private static AlertDialog longPress(LogResultsActivity results, int position) {
		row(results, position).performLongClick();
		Screens.idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void ranksGroupsAndNamesTheLogs() {
		mms(3, 128, "+12015559999"); // sent, with no recipient row: left out
		LogResultsActivity results = Screens.results(Screens.filters());
		TextView header = (TextView) results.findViewById(R.id.tvHeader);
		String since = DateFormat.getDateFormat(results).format(new GregorianCalendar(2001, 0, 1).getTime());
		// SMS: 5 counts all five SMS rows, and MMS: 2 is mms 1 and 2, with mms 3 left out.
		assertEquals("(" + since + " » today)\nTotal time: 8m 10s\nCalls: 5\nSMS: 5   MMS: 2", header.getText().toString());
		assertEquals(R.drawable.bothsms, shadowOf(header.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(R.drawable.bothcalls, shadowOf(header.getCompoundDrawables()[2]).getCreatedFromResId());

		assertEquals(5, ((ListView) results.findViewById(R.id.lvLogResults)).getChildCount());
		// Alice gets 300+100 = 400 s = 6m 40s, her SMS from 2015550123 and the received mms 2. Her
		// share is 400/490 = 81.6%, shown as 81%, so it is cut, not rounded.
		assertEquals("Name: Alice\nNumber: (201) 555-0123\nTime: 6m 40s\nCalls: 2\nSMS: 1\nMMS: 1", rowText(results, 0));
		assertEquals("(81%)", ((TextView) row(results, 0).findViewById(R.id.percentageTV)).getText().toString());
		assertNotNull(((TextView) row(results, 0).findViewById(R.id.nameTV)).getCompoundDrawables()[2]);
		assertEquals("Name: Bob\nNumber: (212) 555-0188\nTime: 1m 0s\nCalls: 1", rowText(results, 1));
		assertNull(((TextView) row(results, 1).findViewById(R.id.nameTV)).getCompoundDrawables()[2]);
		// The two -1 calls (20+10 s) form one entry with no name; it is third by time and gets the
		// bronze trophy checked below.
		assertEquals("Number: Unknown\nTime: 30s\nCalls: 2", rowText(results, 2));
		// Equal time and calls leave 646 555 0199 and Bank ordered by SMS, then MMS. Both have 2
		// SMS, and the sent mms 1 puts 646 first.
		assertEquals("Number: (646) 555-0199\nSMS: 2\nMMS: 1", rowText(results, 3));
		assertEquals("Name: Bank\nNumber: Unknown\nSMS: 2", rowText(results, 4));
		assertEquals(View.GONE, row(results, 3).findViewById(R.id.percentagePB).getVisibility());
		assertEquals(View.GONE, row(results, 3).findViewById(R.id.photoIV).getVisibility());
		assertEquals(R.drawable.trophybronze, shadowOf(((ImageView) row(results, 2).findViewById(R.id.photoIV)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void kindsAndRangeFilterTheLogs() {
		WellcomeActivity filters = Screens.filters();
		((CheckBox) filters.findViewById(R.id.cbOutgoingCalls)).setChecked(false);
		((CheckBox) filters.findViewById(R.id.cbIncomingSMS)).setChecked(false);
		TextView header = (TextView) Screens.results(filters).findViewById(R.id.tvHeader);
		// Here outgoing calls and incoming SMS are off, and split drops the date line. Calls:
		// 100+60+20+10 = 190 s = 3m 10s over 4 calls, so the missed call counts as incoming. SMS 2
		// are the two sent to 646. MMS 1 is the sent mms 1, so the received MMS falls under
		// incoming SMS.
		assertEquals("Total time: 3m 10s\nCalls: 4\nSMS: 2   MMS: 1", header.getText().toString().split("\n", 2)[1]);
		assertEquals(R.drawable.outgoingsms, shadowOf(header.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(R.drawable.incomingcalls, shadowOf(header.getCompoundDrawables()[2]).getCreatedFromResId());

		filters.updateDate(R.id.tvSinceDate, 2021, 0, 1);
		LogResultsActivity results = Screens.results(filters);
		header = (TextView) results.findViewById(R.id.tvHeader);
		// A since date after every row leaves no entries, so the header shows the empty message
		// and the list gets no adapter.
		assertEquals("No calls or messages in this range.", header.getText().toString().split("\n", 2)[1]);
		assertEquals(R.drawable.greensmileysad, shadowOf(header.getCompoundDrawables()[2]).getCreatedFromResId());
		assertNull(((ListView) results.findViewById(R.id.lvLogResults)).getAdapter());
	}

	@Test
	public void rangeHoldsWholeLocalDays() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
		try {
			// These calendars are built after setDefault, so their hours are GMT+9 local times.
			PhoneProviders.put(CallLog.Calls.CONTENT_URI, "number", "-1", "type", 1, "duration", 7, "date", new GregorianCalendar(2020, 8, 13, 1, 0).getTimeInMillis());
			PhoneProviders.put(CallLog.Calls.CONTENT_URI, "number", "-1", "type", 1, "duration", 11, "date", new GregorianCalendar(2020, 8, 14, 5, 0).getTimeInMillis());
			WellcomeActivity filters = Screens.filters();
			filters.updateDate(R.id.tvUntilDate, 2020, 8, 13);
			filters.updateDate(R.id.tvSinceDate, 2020, 8, 13);
			TextView header = (TextView) Screens.results(filters).findViewById(R.id.tvHeader);
			// The range covers whole local days. Calls: 6 = 5 + 1 and 8m 17s = 490 + 7 s show that
			// the 01:00 call on the 13th counts and the 05:00 call on the 14th does not.
			assertEquals("Total time: 8m 17s\nCalls: 6\nSMS: 5   MMS: 2", header.getText().toString().split("\n", 2)[1]);
		} finally {
			// Restores the zone so later tests run in the default one.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void makeCallDialsTheEntryAndIsAbsentForUnknown() {
		LogResultsActivity results = Screens.results(Screens.filters());
		AlertDialog menu = longPress(results, 0);
		assertEquals("Make call", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		Intent call = shadowOf(results).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		// The dialled number is the entry's formatted one, (201) 555-0123, not a raw log form.
		assertEquals(Uri.parse("tel:(201) 555-0123"), call.getData());

		menu = longPress(results, 2);
		// The unknown-number entry has nothing to dial, so Delete logs is its only item.
		assertEquals(1, menu.getListView().getAdapter().getCount());
		assertEquals("Delete logs", menu.getListView().getAdapter().getItem(0).toString());
	}

	@Test
	public void deleteAsksAndRemovesOnlyThatEntry() {
		LogResultsActivity results = Screens.results(Screens.filters());
		shadowOf(longPress(results, 0)).clickOnItem(1);
		Screens.idle();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		Spanned message = (Spanned) shadowOf(warning).getMessage();
		assertEquals("Every call, SMS and MMS log of Alice will be deleted from this phone for good. Go on?", message.toString());
		StyleSpan bold = message.getSpans(0, message.length(), StyleSpan.class)[0];
		assertEquals("Alice", message.subSequence(message.getSpanStart(bold), message.getSpanEnd(bold)).toString());

		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertFalse(warning.isShowing());
		// Cancel deletes nothing: 6 calls (5 in range plus the early one), 5 SMS and 2 MMS remain.
		assertEquals(Arrays.asList(6, 5, 2), Arrays.asList(count(CallLog.Calls.CONTENT_URI), count(SMS), count(MMS)));

		shadowOf(longPress(results, 0)).clickOnItem(1);
		Screens.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals("Deleted: 2 calls\n1 SMS\n1 MMS", ShadowToast.getTextOfLatestToast());
		// Only Alice's logs in the range go. Calls drop from 6 to 4, leaving the early 999 s call
		// to her number; SMS drop from 5 to 4 and MMS from 2 to 1 (mms 2). mms 1 keeps both its
		// addresses.
		assertEquals(Arrays.asList(4, 4, 1, 2), Arrays.asList(count(CallLog.Calls.CONTENT_URI), count(SMS), count(MMS), count(Uri.parse("content://mms/1/addr"))));
		// The list is rebuilt after the deletion, so Bob moves up to the first row.
		assertEquals("Name: Bob\nNumber: (212) 555-0188\nTime: 1m 0s\nCalls: 1", rowText(results, 0));
	}

	@Test
	public void deleteEntrySummarisesWhatWasDeleted() {
		LogResultsActivity results = Screens.results(Screens.filters());
		// Positions are those of the first ranking: 3 is 646 555 0199 and 1 is Bob. The second
		// deleteEntry(1) finds nothing to delete.
		assertEquals("Deleted: 2 SMS\n1 MMS", results.deleteEntry(3));
		assertEquals("Deleted: 1 call", results.deleteEntry(1));
		assertEquals("Nothing was deleted.", results.deleteEntry(1));
	}

	@Test
	public void formatDurationBounds() {
		// Hours and minutes appear only when non-zero, but seconds always do: 3600 gives 1h 0s,
		// and 3725 = 3600+120+5 gives 1h 2m 5s.
		assertEquals("0s", LogEntryAdapter.formatDuration(0));
		assertEquals("1m 0s", LogEntryAdapter.formatDuration(60));
		assertEquals("1m 1s", LogEntryAdapter.formatDuration(61));
		assertEquals("1h 0s", LogEntryAdapter.formatDuration(3600));
		assertEquals("1h 2m 5s", LogEntryAdapter.formatDuration(3725));
	}

	@Test
	public void compareActivityRanksTimeThenCallsSmsAndMms() {
		LogEntry busy = entry(120, 1, 0, 0);
		// When times differ, the result is the other's duration minus this one (300 - 120 = 180),
		// so the longer time sorts first. Ties fall to calls, then SMS, then MMS, and give -1, 1
		// or 0.
		assertEquals(180, busy.compareActivity(entry(300, 0, 0, 0)));
		assertEquals(-1, busy.compareActivity(entry(120, 0, 5, 5)));
		assertEquals(1, entry(0, 0, 1, 0).compareActivity(entry(0, 0, 2, 0)));
		assertEquals(-1, entry(0, 0, 1, 1).compareActivity(entry(0, 0, 1, 0)));
		assertEquals(0, entry(0, 0, 1, 1).compareActivity(entry(0, 0, 1, 1)));
	}

	/**
	 * The lists hold null Longs, so only their sizes give the call, SMS and MMS counts.
	 */
	private static LogEntry entry(int duration, int calls, int sms, int mms) {
		return new LogEntry(null, "1", duration, null, new ArrayList(Arrays.asList(new Long[calls])),
				new ArrayList(Arrays.asList(new Long[sms])), new ArrayList(Arrays.asList(new Long[mms])));
	}
}
