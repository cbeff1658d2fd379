package com.cylafen.emergencymobile.assetmanagement;

import com.cylafen.emergencymobile.EmergencyActivity;

import javax.microedition.khronos.opengles.GL10;

/**
 * For builds with all assets inside the APK: there is nothing to download.
 */
public class PseudoDownloader implements AssetDownloader{

	private EmergencyActivity act;

	public PseudoDownloader(EmergencyActivity act){
		this.act = act;
	}

	public void startDownloader() {
	}

	public void resume() {
	}

	public void pause(){
	}

	public AssetFilehandler getFilehandler() {
		return new FullAssetFilehandler(act);
	}

	/**
	 * Always false: the assets ship with the APK.
	 */
	public boolean downloadRequired() {
		return false;
	}

	public void stop() {
	}

	/**
	 * No download page is ever shown, so there is none to track.
	 */
	public void trackPageView() {
	}

	public void destroy() {
	}

	public void startDownloaderActivity(GL10 gl) {
	}
}
