package com.cylafen.emergencymobile.userinterface;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cylafen.emergencymobile.R;

/**
 * One row of the campaign and mission list: R.layout.rowlayout inflated into itself.
 */
public class Entry extends LinearLayout {

	public Entry(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.rowlayout, this, true);
	}
}
