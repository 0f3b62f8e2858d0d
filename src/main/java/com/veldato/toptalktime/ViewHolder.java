/*
 * Holds one list row's four child views and is attached to the row with setTag.
 */
package com.veldato.toptalktime;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolder {
	public ImageView photoView;
	public TextView nameView;
	public ProgressBar progressBar;
	public TextView percentageView;
}
