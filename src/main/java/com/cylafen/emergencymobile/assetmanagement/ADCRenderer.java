package com.cylafen.emergencymobile.assetmanagement;

import android.opengl.GLSurfaceView;

import com.cylafen.emergencymobile.EmergencyActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the ADC download screen. Its first surface hands the GL thread to the download
 * service through act.startDownloadActivity; after that it only clears the screen.
 */
public class ADCRenderer implements GLSurfaceView.Renderer {

	private EmergencyActivity act;
	// The surface can be created again (e.g. after a pause), but the service starts only once.
	private boolean downloadActivityStarted = false;

	public ADCRenderer(EmergencyActivity act) {
		this.act = act;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!downloadActivityStarted) {
			downloadActivityStarted = true;
			act.startDownloadActivity(gl);
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
