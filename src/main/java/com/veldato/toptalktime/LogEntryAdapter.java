/*
 * Turns each LogEntry into a list row. The row holds a text block with name, number, formatted
 * talk time and call, SMS and MMS counts, plus a progress bar measured against the total duration.
 * It also shows the contact photo downsampled against the screen width and a trophy for the first
 * three positions. The bar scale is computed when position 0 is drawn and kept in a field for the
 * other rows.
 */
package com.veldato.toptalktime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LogEntryAdapter extends ArrayAdapter {

	private ArrayList entries;
	private Activity activity;
	/**
	 * Sum of durations that percentages and the bar are measured against; zero hides both.
	 */
	private int totalDuration;
	/**
	 * Set only while drawing position 0 and reused by every other row, so a row drawn before any
	 * position-0 call gets a maximum of zero.
	 */
	private int maxProgress;

	public LogEntryAdapter(Activity activity, int textViewResourceId, ArrayList entries, int totalDuration) {
		super(activity, textViewResourceId, entries);
		this.entries = entries;
		this.activity = activity;
		this.totalDuration = totalDuration;
	}
	
	/**
	 * Seconds to text, e.g. 3725 gives "1h 2m 5s"; exactly 60 prints "1m 0s" and exactly 3600
	 * prints "1h 0s".
	 */
	public static String formatDuration(int duration) {
		int hours;
		int mins;
		int secs;
		String result = "";
		
		// Units print only once reached, so 59 gives "59s" and 0 gives "0s"; a negative input
		// skips both blocks, e.g. -5 gives "-5s".
		if ( duration >= 3600 ) {
			hours = duration / 3600;
			duration = duration - (hours * 3600);
			result += hours + "h ";
		}
		if ( duration >= 60 ) {
			mins = duration / 60;
			duration = duration - (mins * 60);
			result += mins + "m ";
		}
		secs = duration;
		result += secs + "s";
		return result;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item, null);
		ViewHolder holder = new ViewHolder();

		holder.nameView = (TextView) rowView.findViewById(R.id.nameTV);
		holder.progressBar = (ProgressBar) rowView.findViewById(R.id.percentagePB);
		holder.percentageView = (TextView) rowView.findViewById(R.id.percentageTV);
		holder.photoView = (ImageView) rowView.findViewById(R.id.photoIV);

		rowView.setTag(holder);

		LogEntry entry = (LogEntry) entries.get(position);
		if (entry != null) {
			String leftText = "";

			String name = entry.getName();
			if (name != null)
				leftText += activity.getString(R.string.name) + " " + name + "\n";
			leftText += activity.getString(R.string.number) + " "
					+ entry.getNumber();

			int duration = entry.getDuration();
			int callCount = entry.getCallCount();
			// Rows with neither talk time nor calls hide the percentage and bar, while a row with
			// calls but zero duration still shows them at 0%.
			if ( (duration > 0) || (callCount > 0) ) {
				if ( position == 0 ) {
					// Keeps the top bar from filling the track. With a total of 1000 and a top
					// duration of 400, the max is 1000 - 600/3 = 800, so the top row fills half.
					// When one entry holds all the time, max equals the total and the bar is full.
					maxProgress = totalDuration - (totalDuration - duration)/3;
				}
				leftText += "\n" + activity.getString(R.string.time) + " " 
				+ formatDuration(duration);
				
				if (totalDuration > 0) {
					// Integer division truncates, so 333 of 1000 seconds shows (33%).
					holder.percentageView.setText("(" + Integer.toString(duration * 100 / totalDuration) + "%)");
					holder.progressBar.setMax(maxProgress);
					holder.progressBar.setProgress(duration);
					holder.progressBar.setEnabled(false);
				}
				else {
					holder.percentageView.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
				}
			}
			else {
				holder.percentageView.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
			}

			if ( callCount > 0 ) {
				leftText += "\n"
				+ activity.getString(R.string.totalnumberofcalls) + " " + callCount;
			}
			int smsCount = entry.getSmsCount();
			if ( smsCount > 0 ) {
				leftText += "\n"
						+ activity.getString(R.string.smscount) +" "+ Integer.toString(smsCount);
			}
			int mmsCount = entry.getMmsCount();
			if ( mmsCount > 0 ) {
				leftText += "\n"
						+ activity.getString(R.string.mmscount) +" "+ Integer.toString(mmsCount);
			}
			holder.nameView.setText(leftText);

			String contactId = entry.getContactId();
			// The contact id must be numeric text, or Long.valueOf throws NumberFormatException.
			if ( contactId != null ) {
				InputStream photoStream = ContactsContract.Contacts
						.openContactPhotoInputStream(activity
								.getContentResolver(),
								ContentUris.withAppendedId(
										ContactsContract.Contacts.CONTENT_URI,
										Long.valueOf(contactId)));	
				if ( photoStream != null ) {
					Display display = activity.getWindowManager().getDefaultDisplay();
					Point size = new Point();
					// getSize needs API 13; older devices use getWidth, and only the width is read
					// below.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
						display.getSize(size);
					}
					else {
						size.x = display.getWidth();
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(photoStream, null, options);
					try { photoStream.close(); } catch (IOException e) { }

					// Halve the photo until it is at most a fifth of the screen width
					int width = options.outWidth;
					options.inSampleSize = 1;
					// Example: a 720-pixel screen and a 480-pixel photo step 480, 240, 120 with
					// inSampleSize 4, since 720 < 600 is false. A zero or negative outWidth from a
					// failed bounds decode skips the loop and keeps 1.
					while ( size.x < 5*width ) {
						width /= 2;
						options.inSampleSize *= 2;
					}
					// The bounds-only decode consumed the first stream, so a new one is opened for
					// the pixel decode.
					photoStream = ContactsContract.Contacts
							.openContactPhotoInputStream(activity
									.getContentResolver(),
									ContentUris.withAppendedId(
											ContactsContract.Contacts.CONTENT_URI,
											Long.valueOf(contactId)));
					options.inJustDecodeBounds = false;
					BitmapDrawable image = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(photoStream, null, options));
					try { photoStream.close(); } catch (IOException e) { }
					holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
							null, null, image, null);
				}
			}

			// Positions 0 to 2 get gold, silver and bronze icons; every later row hides the icon
			// view.
			switch (position) {
			case 0:
				holder.photoView.setImageResource(R.drawable.trophygold);
				break;
			case 1:
				holder.photoView.setImageResource(R.drawable.trophysilver);
				break;
			case 2:
				holder.photoView.setImageResource(R.drawable.trophybronze);
				break;
			default:
				holder.photoView.setVisibility(View.GONE);
				break;
			}
		}
		return rowView;
	}

}
