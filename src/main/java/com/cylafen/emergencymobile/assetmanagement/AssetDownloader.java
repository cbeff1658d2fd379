package com.cylafen.emergencymobile.assetmanagement;

import javax.microedition.khronos.opengles.GL10;

/**
 * Abstracts where the game's assets come from and which AssetFilehandler reads them.
 */
public interface AssetDownloader {
	
	/**
	 * starts the rendering thread
	 */
	public void startDownloader();

	/**
	 * possible asset downloader are only downloading asset if downloader is registered in onResume and unregistered onPause if needed
	 */
	public void resume();
	/**
	 * Counterpart of resume; call it from the Activity's onPause.
	 */
	public void pause();
	
	public AssetFilehandler getFilehandler();
	
	public boolean downloadRequired();
	public void stop();
	
	public void trackPageView();
	
	/**
	 * destroys the downloader, needs to be called on Activity onDestroy
	 */
	public void destroy();

	/**
	 * needs to be called from Renderer for openGL thread specific ressources 
	 */
	public void startDownloaderActivity(GL10 gl);
	
}
