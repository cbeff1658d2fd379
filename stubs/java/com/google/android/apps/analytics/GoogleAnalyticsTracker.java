/*
 * Stand-in for the old Google Analytics tracker (GoogleAnalyticsTracker), written from the
 * project's callers. Nothing is sent anywhere: each session, event and page view is logged under
 * the tag "GoogleAnalyticsTracker", and dispatch logs how many hits it would have sent.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	private boolean debug;
	private int pendingHits;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null)
			instance = new GoogleAnalyticsTracker();
		return instance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		pendingHits = 0;
		Log.i(TAG, "session started account=" + accountId + " dispatchPeriod=" + dispatchPeriod + " debug=" + debug);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		pendingHits++;
		Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}

	public synchronized void trackPageView(String page) {
		pendingHits++;
		Log.i(TAG, "page view " + page);
	}

	public synchronized void dispatch() {
		Log.i(TAG, "dispatch " + pendingHits + " hits");
		pendingHits = 0;
	}

	public synchronized void stopSession() {
		Log.i(TAG, "session stopped");
	}
}
