package com.cylafen.emergencymobile.assetmanagement;

import android.opengl.GLSurfaceView;

import com.renmelor.DownloadActivity;
import com.cylafen.emergencymobile.EmergencyActivity;

import javax.microedition.khronos.opengles.GL10;

public class ADCDownloader implements AssetDownloader{

	private EmergencyActivity act;

	public ADCRenderer renderer;
	public GLSurfaceView glSurfaceView;
	
	/**
	 * Static, so every instance shares it, and each startDownloader call replaces it. It is
	 * assigned only in startDownloader, so call that before resume, pause, destroy or
	 * startDownloaderActivity.
	 */
	public static DownloadActivity downloadActivity;
	
	public ADCDownloader(EmergencyActivity act){
		this.act = act;
	}

	
	public void startDownloader() {
			glSurfaceView = new GLSurfaceView(act);
			renderer = new ADCRenderer(act);
			glSurfaceView.setRenderer(renderer);
			// The GL surface replaces the activity's whole content view.
			act.setContentView(glSurfaceView);
			
			downloadActivity = new DownloadActivity(act);

	}

	public void resume() {
		downloadActivity.onResume();
	}
	
	public void pause(){
		downloadActivity.onPause();
	}

	public AssetFilehandler getFilehandler() {
		return new ADCFilehandler();
	}

	/**
	 * Always true for this downloader.
	 */
	public boolean downloadRequired() {
		return true;
	}

	public void stop() {
		//TODO needs to be implemented
	}

	public void trackPageView() {
		EmergencyActivity.tracker.trackPageView("/ADC-Downloader");
	}

	public void destroy() {
		downloadActivity.onDestroy();
	}


	public void startDownloaderActivity(GL10 gl) {
		// Receives the GL context from the render thread, not the UI thread.
		downloadActivity.init(act, act, act,gl);
		
	}
}
