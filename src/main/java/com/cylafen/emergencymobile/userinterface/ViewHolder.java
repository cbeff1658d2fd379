/*
 * Holds a text view, a button and a heading view together so that callers can reach them by field.
 */
package com.cylafen.emergencymobile.userinterface;

import android.widget.Button;
import android.widget.TextView;

public class ViewHolder {
	public TextView text;
	public Button button;
	public TextView heading;

	public ViewHolder(TextView text, Button button, TextView header) {
		this.text = text;
		this.button = button;
		this.heading = header;
	}
}
