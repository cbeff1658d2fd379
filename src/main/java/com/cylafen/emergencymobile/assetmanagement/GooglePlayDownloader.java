package com.cylafen.emergencymobile.assetmanagement;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylafen.downloader.ExpansionDownloaderService;
import com.cylafen.downloader.ExpansionFile;
import com.cylafen.emergencymobile.BuildConfig;
import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Delivers the assets as Google Play expansion files in the app's obb folder, fetched by
 * ExpansionDownloaderService when they are missing.
 */
public class GooglePlayDownloader implements AssetDownloader, IDownloaderClient{

	// ExpansionAPKFilehandler reads the files through this activity's application context.
	EmergencyActivity act;

	/**
	 * Version of the expansion files, main and patch alike: the last app version that changed them.
	 */
	public static int expansionChangeVersionNumber = EmergencyActivity.getLastVersionWithExpansionFileChange(BuildConfig.VERSION_CODE);

	/**
	 * Made in startDownloader, so resume and stop do nothing before a download was started, and
	 * dropped once the download completed.
	 */
	private IStub downloaderClientStub;

	private TextView statusText;
	private ProgressBar progressBar;
	private TextView progressText;

	public GooglePlayDownloader(EmergencyActivity act){
		this.act = act;
	}

	/**
	 * The main file, and a patch only where its size is not -1.
	 */
	private static ExpansionFile[] getExpansionFiles() {
		ExpansionFile main = new ExpansionFile(true, expansionChangeVersionNumber,
				EmergencyActivity.getMainExpFileSize(BuildConfig.VERSION_CODE));
		long patchSize = EmergencyActivity.getPatchExpFileSize(BuildConfig.VERSION_CODE);
		if (patchSize == -1) {
			return new ExpansionFile[] { main };
		}
		return new ExpansionFile[] { main, new ExpansionFile(false, expansionChangeVersionNumber, patchSize) };
	}

	/**
	 * True when every expansion file lies in the obb folder with its expected size.
	 */
	public static boolean expansionFilesDelivered(Context context) {
		for (ExpansionFile file : getExpansionFiles()) {
			String fileName = Helpers.getExpansionAPKFileName(context, file.mIsMain, file.mFileVersion);
			if (!Helpers.doesFileExist(context, fileName, file.mFileSize)) {
				return false;
			}
		}
		return true;
	}

	public void startDownloader() {
		// The download screen replaces the activity's whole content view.
		act.setContentView(R.layout.downloader);
		statusText = (TextView) act.findViewById(R.id.downloaderStatusText);
		progressBar = (ProgressBar) act.findViewById(R.id.downloaderProgressBar);
		progressText = (TextView) act.findViewById(R.id.downloaderProgressText);

		downloaderClientStub = DownloaderClientMarshaller.createStub(this, ExpansionDownloaderService.class);
		// The service's state reaches the screen once resume connects the client.
		if (DownloaderClientMarshaller.startDownloadServiceIfRequired(act, ExpansionDownloaderService.class)
				== DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
			onDownloadStateChanged(STATE_COMPLETED);
		}
	}

	public void resume() {
		if (downloaderClientStub != null) {
			downloaderClientStub.connect(act);
		}
	}

	/**
	 * The client stays connected while paused; stop disconnects it.
	 */
	public void pause(){
	}

	public AssetFilehandler getFilehandler() {
		return new ExpansionAPKFilehandler(this);
	}

	public boolean downloadRequired() {
		return !expansionFilesDelivered(act);
	}

	public void stop() {
		if (downloaderClientStub != null) {
			downloaderClientStub.disconnect(act);
		}
	}

	public void trackPageView() {
		EmergencyActivity.tracker.trackPageView("/GooglePlay-Downloader");
	}

	public void destroy() {
		stop();
	}

	/**
	 * Nothing to do: the download screen is a plain layout, not a GL view.
	 */
	public void startDownloaderActivity(GL10 gl) {
	}

	public void onDownloadStateChanged(int newState) {
		if (newState == STATE_COMPLETED) {
			// Dropped first, so a later resume does not hand over a second time.
			stop();
			downloaderClientStub = null;
			act.onResult(Helpers.getDownloaderStringFromState(newState), newState);
			return;
		}
		statusText.setText(Helpers.getDownloaderStringFromState(newState));
	}

	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Counted in kB, so that files over 2 GB fit the bar's int range.
		progressBar.setMax((int) (progress.mOverallTotal >> 10));
		progressBar.setProgress((int) (progress.mOverallProgress >> 10));
		progressText.setText(String.format(Locale.US, "%.1f / %.1f MB",
				progress.mOverallProgress / 1048576f, progress.mOverallTotal / 1048576f));
	}
}
