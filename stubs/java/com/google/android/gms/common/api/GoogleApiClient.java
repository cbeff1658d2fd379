/*
 * Stand-in for Google Play services' GoogleApiClient (Play Games sign-in), written from the
 * project's callers. There is no Play services here: connecting always succeeds, and the
 * callbacks get onConnected on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private static final String TAG = "GoogleApiClient";

	private final List<ConnectionCallbacks> callbacks;
	private final List<String> apis;
	private final List<String> scopes;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		callbacks = builder.callbacks;
		apis = builder.apis;
		scopes = builder.scopes;
	}

	/**
	 * Starts connecting; the connection is made on the main thread, which then calls onConnected.
	 */
	public void connect() {
		if (connected || connecting)
			return;
		connecting = true;
		Log.i(TAG, "connecting " + apis + " " + scopes);
		handler.post(new Runnable() {
			public void run() {
				// disconnect() in the meantime cancels this connection
				if (!connecting)
					return;
				connecting = false;
				connected = true;
				Log.i(TAG, "connected");
				for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks))
					c.onConnected(null);
			}
		});
	}

	public void disconnect() {
		if (connected || connecting)
			Log.i(TAG, "disconnected");
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public static class Builder {
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<String> apis = new ArrayList<String>();
		private final List<String> scopes = new ArrayList<String>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		// Kept for the signature: connecting never fails here.
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(String api) {
			apis.add(api);
			return this;
		}

		public Builder addScope(String scope) {
			scopes.add(scope);
			return this;
		}

		// No sign-in pop-ups are shown here.
		public Builder setViewForPopups(View view) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
