/*
 * Stand-in for Google Play services' ConnectionResult, written from the project's callers.
 * Nothing here can resolve a failed connection (the GoogleApiClient stand-in never fails).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
