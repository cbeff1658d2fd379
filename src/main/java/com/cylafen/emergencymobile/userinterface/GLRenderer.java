/*
 * Drives the native game engine from GLSurfaceView's render thread. Each frame forwards queued
 * touch events, recreates native GL resources after a new surface, calls NativeLibrary.drawFrame
 * and passes the returned state to GLFragment. onSurfaceCreated sets the reload request that the
 * next frame consumes. It initializes the engine with the view's size only when setRestartLevel
 * was called first. It also records one-time device statistics through the activity's tracker and
 * preferences.
 */
package com.cylafen.emergencymobile.userinterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.utility.NativeLibrary;
import com.cylafen.emergencymobile.utility.TouchEvent;
import com.cylafen.emergencymobile.utility.Utility;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

	// true = rendering   false = not rendering
	public boolean doRendering = false;
	private int width;
	private int height;
	GLContextFactory factory;
	private boolean requestReload=false;
	public boolean requestUnload=false;
	public static boolean hasEverStartedLoading=false;
	public static boolean loadingFinished=false;
	/**
	 * Set through setRestartLevel and consumed by the next onSurfaceCreated.
	 */
	private static boolean restartLevel=false;
	public int gamestate;
	GLView view;
	/**
	 * Shared with the thread that queues touches; every access has to synchronize on this queue,
	 * as onDrawFrame does.
	 */
	public Queue<TouchEvent> touchEventQueue = new LinkedList<TouchEvent>();


	
	public GLRenderer(GLSurfaceView.EGLContextFactory factory, GLView view) {
		super();
		this.doRendering = true;
		// The factory must be a GLContextFactory, or the cast throws ClassCastException.
		this.factory =  (GLContextFactory) factory;
		this.view=view;
	}
	
	
	
	public static void setRestartLevel() {
		restartLevel=true;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLRenderer.hasEverStartedLoading=true;
		if(loadingFinished) {
			loadingFinished=false;
		}
		// While rendering is off, touch events stay in the queue until it is turned back on.
		if(!doRendering) {
			return;
		}
		
		// forward queued touch events
		
		synchronized(touchEventQueue) {
			while(!touchEventQueue.isEmpty()) {
				TouchEvent currenttouchEvent = touchEventQueue.poll();
				// Only the first four pointers' coordinates are forwarded, together with the
				// pointer count, so both coordinate arrays must hold at least four entries.
				NativeLibrary.touch(currenttouchEvent.getActionid(), currenttouchEvent.getXvalues()[0], 
						currenttouchEvent.getYvalues()[0], currenttouchEvent.getXvalues()[1],
						currenttouchEvent.getYvalues()[1], currenttouchEvent.getXvalues()[2], 
						currenttouchEvent.getYvalues()[2], currenttouchEvent.getXvalues()[3], 
						currenttouchEvent.getYvalues()[3], currenttouchEvent.getNumpointers());
			}
		}
		//Reload textures if requested
		if(requestReload ) {
			// Runs on the first frame after onSurfaceCreated, on the thread that owns the new
			// context.
			NativeLibrary.recreateGLContext();
			requestReload=false;
			loadingFinished=false;
		}
		// The state is stored both here and in GLFragment.currentState before
		// catchGameStateChanged reads it on this same thread.
		GLFragment.currentState = gamestate = NativeLibrary.drawFrame();
		
		
		EmergencyActivity.act.mGlFragment.catchGameStateChanged();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		EmergencyActivity.act.setLoadingScreenVisible(true);
		
		if(restartLevel) {
			restartLevel=false;
			getScreenDimensions();
			// getTextureCompressionToUse returns 0, so the engine always receives 0.
			int compressionToUse=getTextureCompressionToUse(gl);
			NativeLibrary.initGlEngine(width, height, compressionToUse,EmergencyActivity.tablet);
		}
		requestReload=true;
		
	}



	private void getScreenDimensions() {
		width=view.getWidth();
		height=view.getHeight();

		// Runs until the activity's initialDeviceTrackingDone is set; the preference written below
		// records that the tracking was done.
		if(!EmergencyActivity.act.initialDeviceTrackingDone) {
			EmergencyActivity.tracker.trackEvent("DeviceInfo", "DeviceType", Utility.castBooleanToDeviceType(EmergencyActivity.tablet),1);
			DisplayMetrics metrics = new DisplayMetrics();
			EmergencyActivity.act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float x = metrics.xdpi;
			float y = metrics.ydpi;
			// The larger side comes first, so a 720 by 1280 view reports "1280x720".
			EmergencyActivity.tracker.trackEvent("DeviceInfo", "ScreenResolution",
					"" + Math.max(width, height) + "x" + Math.min(width, height), 1);
			
			// The average of both axes, truncated: xdpi 320.0 and ydpi 318.0 give 319.
			int dpi = (int) ((x+y)/2.0f);
			
			EmergencyActivity.tracker.trackEvent("DeviceInfo", "ScreenDPI", "DPI~", dpi);
			EmergencyActivity.tracker.trackEvent("DeviceInfo", "ScreenDPI", "X: " + x + " Y: " + y, 1);
			SharedPreferences settings = EmergencyActivity.act.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean("initialDeviceTrackingDone", true);
			edit.commit();
		}
		
	}
	
	private int getTextureCompressionToUse(GL10 gl) {
		//No Compression
		return 0;
	}
	
	
	private void trackTextureCompressionUsage(String extensions) {
		// Plain substring checks against the GL extension string.
		boolean supportsPVRTC = extensions.contains("GL_IMG_texture_compression_pvrtc");
		boolean supportsATC = extensions.contains("GL_AMD_compressed_ATC_texture") ||
								extensions.contains("GL_ATI_texture_compression_atitc");
		boolean supportsS3TC = extensions.contains("GL_OES_texture_compression_S3TC") || 
								extensions.contains("GL_EXT_texture_compression_s3tc");

		boolean supportsETC1 = extensions.contains("GL_OES_compressed_ETC1_RGB8_texture");
		EmergencyActivity.tracker.trackEvent("DeviceInfo", "TextureCompression", "PVRTC",castBooleanToInt(supportsPVRTC));
		EmergencyActivity.tracker.trackEvent("DeviceInfo", "TextureCompression", "ATC",castBooleanToInt(supportsATC));
		EmergencyActivity.tracker.trackEvent("DeviceInfo", "TextureCompression", "S3TC",castBooleanToInt(supportsS3TC));
		EmergencyActivity.tracker.trackEvent("DeviceInfo", "TextureCompression", "ETC1",castBooleanToInt(supportsETC1));
		// Logged only when none of the four formats was found.
		if(!supportsPVRTC && !supportsS3TC && !supportsETC1 && !supportsATC) {
			//No known texture compression format is supported
			EmergencyActivity.tracker.trackPageView("SOMEONE TRIED STARTING A MISSION ON A DEVICE WITH NO ETC1!");
			}
		SharedPreferences settings = EmergencyActivity.act.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("initialCompressionTrackingDone", true);
		edit.commit();
	}
	
	/**
	 * @return the doRendering
	 */
	public boolean isDoRendering() {
		return doRendering;
	}

	/**
	 * @param doRendering the doRendering to set
	 */
	public void setDoRendering(boolean doRendering) {
		this.doRendering = doRendering;
	}

	private int castBooleanToInt(boolean b) {
		// Maps true to 1 and false to 0, the value the tracker receives for each format.
		if(b) {
			return 1; 
		}else {
			return 0;
		}
	}

}
