/*
 * Stand-in for the ADC download service's CustomView, the base of its screens (such as
 * UnSupportedDeviceView), written from the project's callers: the lifecycle the service calls
 * (init, resume, clean) and helpers that add a title and a button to a layout.
 */
package com.renmelor.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomView extends View {

	protected Context context;

	public CustomView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Builds and shows the screen.
	 */
	public void init() {
	}

	/**
	 * Shows the screen again when the host activity resumes.
	 */
	public void resume() {
	}

	/**
	 * Takes the screen down.
	 */
	public void clean() {
	}

	protected void addTitle(Context context, LinearLayout layout, String title) {
		TextView text = new TextView(context);
		text.setText(title);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setPadding(10, 10, 10, 10);
		layout.addView(text);
	}

	protected Button addButton(Context context, LinearLayout layout, String label) {
		Button button = new Button(context);
		button.setText(label);
		layout.addView(button, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		return button;
	}
}
