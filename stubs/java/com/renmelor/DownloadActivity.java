/*
 * Stand-in for the ADC download service's DownloadActivity, written from the project's callers.
 * There is no ADC server here: when the download screen starts (init, from the GL thread) it shows
 * the service's UnSupportedDeviceView, whose button or cancel calls startGameActivity, which hands
 * the game its start through the host's IDownloadActivity.onResult. The service keeps its files in
 * the app's external files folder (getStorageDir).
 */
package com.renmelor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renmelor.views.CustomView;
import com.renmelor.views.UnSupportedDeviceView;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class DownloadActivity {

	private static final String TAG = "DownloadActivity";
	private static File storageDir;

	private IDownloadActivity host;
	private CustomView view;

	public DownloadActivity(Activity activity) {
		storageDir = activity.getExternalFilesDir(null);
		DownloadActivityInternal.mainActivity = this;
	}

	/**
	 * The folder where the service stores the files it delivered.
	 */
	public static File getStorageDir() {
		return storageDir;
	}

	/**
	 * Starts the download screen. Called from the GL thread, so the view is made on the UI thread.
	 */
	public void init(Activity activity, final Context context, IDownloadActivity host, GL10 gl) {
		this.host = host;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "no download server: device not supported");
				view = new UnSupportedDeviceView(context);
				view.init();
			}
		});
	}

	/**
	 * Leaves the download screen and hands the game its start.
	 */
	public void startGameActivity(int code) {
		if (view != null) {
			view.clean();
			view = null;
		}
		Log.i(TAG, "start game " + code);
		host.onResult(storageDir.getPath(), code);
	}

	/*
	 * The lifecycle calls act on the current download screen, if one was started: the host calls
	 * them from its own lifecycle through a field that is set only once the screen starts.
	 */
	public static void onResume() {
		DownloadActivity current = DownloadActivityInternal.mainActivity;
		if (current != null && current.view != null)
			current.view.resume();
	}

	public static void onPause() {
	}

	public static void onDestroy() {
		DownloadActivity current = DownloadActivityInternal.mainActivity;
		if (current != null && current.view != null) {
			current.view.clean();
			current.view = null;
		}
		DownloadActivityInternal.mainActivity = null;
	}
}
