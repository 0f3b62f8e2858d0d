/*
 * Stand-in for the phone's own providers (call log, SMS, MMS, contacts and the SIM phone book),
 * which Robolectric, the host here, does not have. One in-memory SQLite database holds their rows;
 * rows go in through ContentResolver.insert on the same addresses that the app reads.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PhoneProviders extends ContentProvider {
	private SQLiteOpenHelper helper;

	/** Registers the stand-in for every authority that the app reads, in the running app. */
	public static void install() {
		Robolectric.buildContentProvider(PhoneProviders.class).create("call_log;sms;mms;com.android.contacts;icc");
	}

	/** Puts one row in through ContentResolver.insert, as the device's own apps would: key, value, ... */
	public static void put(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof byte[]) {
				values.put((String) pairs[i], (byte[]) pairs[i + 1]);
			} else {
				values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
			}
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, duration INTEGER, date INTEGER)");
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, type INTEGER, date INTEGER)");
				db.execSQL("CREATE TABLE mms (_id INTEGER PRIMARY KEY, m_type INTEGER, date INTEGER)");
				db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT)");
				db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, number TEXT, contact_id TEXT, data15 BLOB)");
				db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY, name TEXT, number TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** sms, mms, mms/<id>/addr, call_log/calls, icc/adn, com.android.contacts/... */
	private static String table(Uri uri) {
		switch (uri.getAuthority()) {
		case "call_log":
			return "calls";
		case "icc":
			return "adn";
		case "com.android.contacts":
			return "phones";
		default:
			return uri.getPathSegments().size() > 1 ? "addr" : uri.getAuthority();
		}
	}

	/** content://sms/<id> and content://mms/<id> name one message; content://mms/<id>/addr its addresses. */
	private static String[] messageFilter(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.isEmpty() || !(uri.getAuthority().equals("sms") || uri.getAuthority().equals("mms"))) {
			return null;
		}
		return new String[]{(path.size() > 1 ? "msg_id" : "_id") + "=?", path.get(0)};
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (path.contains("filter")) {
			return matchingContacts(db, projection, path.get(path.size() - 1));
		}
		if (path.contains("photo")) {
			return db.query("phones", projection, "contact_id=? AND data15 IS NOT NULL", new String[]{path.get(1)}, null, null, null);
		}
		String[] filter = messageFilter(uri);
		if (filter != null) {
			selection = filter[0];
			selectionArgs = new String[]{filter[1]};
		}
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder == null ? "_id" : sortOrder);
	}

	/** Equal digits, or, where both have seven digits or more, one ends with the other. */
	private static Cursor matchingContacts(SQLiteDatabase db, String[] projection, String number) {
		String digits = number.replaceAll("\\D", "");
		MatrixCursor result = new MatrixCursor(projection);
		Cursor rows = db.query("phones", null, null, null, null, null, "_id");
		while (rows.moveToNext()) {
			String other = rows.getString(rows.getColumnIndex("number")).replaceAll("\\D", "");
			if (other.equals(digits) || Math.min(other.length(), digits.length()) >= 7 && (other.endsWith(digits) || digits.endsWith(other))) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = rows.getString(rows.getColumnIndex(projection[i]));
				}
				result.addRow(row);
			}
		}
		rows.close();
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (table(uri).equals("addr")) {
			row.put("msg_id", uri.getPathSegments().get(0));
		}
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table(uri), null, row));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] filter = messageFilter(uri);
		if (filter == null) {
			return db.delete(table(uri), selection, selectionArgs);
		}
		if (uri.getAuthority().equals("mms")) {
			db.delete("addr", "msg_id=?", new String[]{filter[1]});
		}
		return db.delete(table(uri), filter[0], new String[]{filter[1]});
	}

	/**
	 * update changes no row and always returns 0, unlike the phone's SMS, MMS and call log
	 * providers, which write the values to the matching rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * getType gives null for every address here, whereas the phone's providers return a MIME type
	 * for their tables and rows.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}
}
