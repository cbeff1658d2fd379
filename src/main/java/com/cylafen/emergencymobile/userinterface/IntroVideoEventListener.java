/*
 * Drives the intro video from start to menu. When the player is prepared, playback starts and a
 * full wake lock is held. Either natural completion or a tap on the view ends the intro: the lock
 * and player are released, the background sound starts, and the main menu layout and fragment are
 * swapped in. A tap only has an effect once setMp has supplied the player.
 */
package com.cylafen.emergencymobile.userinterface;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.R;

public class IntroVideoEventListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, 
MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, View.OnClickListener {

	private PowerManager.WakeLock wl;
	private PowerManager pm;
	private MediaPlayer mp;
	
	/**
	 * Stores the player that onClick hands to onCompletion; until this is called, taps are
	 * ignored.
	 */
	public void setMp(MediaPlayer mp) {
		this.mp = mp;
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		
		if(EmergencyActivity.act == null) {
			Log.wtf("wtf", "wtf");
		}
		pm = (PowerManager)EmergencyActivity.act.getSystemService(Context.POWER_SERVICE);

		 // keep the screen on and the CPU from going to sleep while the intro plays
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "GLFragment hardcoded tag");
		wl.acquire();
	} 

	/**
	 * Releases the wake lock of a shown intro; called when the activity pauses.
	 */
	public void releaseWakeLock() {
		if(wl != null){
			wl.release();
			wl = null;
		}
	}

	/**
	 * The view change is posted with runOnUiThread so it runs on the UI thread whichever thread
	 * invoked this callback.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		releaseWakeLock();
		if(mp != null) {
			try {
			// Reset comes before release, and any exception from either call is only logged, so
			// the menu is still shown.
			mp.reset();
			mp.release();
			} catch(Exception ex) {
				Log.i("IntroVideoEventListener", "onCompletion caused Expection: " + ex.toString());
			}
		} 
		
		EmergencyActivity.playBackgroundSound();
		
		EmergencyActivity.act.runOnUiThread(new Runnable() {
			public void run() {
				EmergencyActivity.act.setContentView(R.layout.fragmentholderlayout);
			    
			    EmergencyActivity.act.getSupportFragmentManager()
				.beginTransaction().add(R.id.fragment_container, EmergencyActivity.act.mMenuFragment).commitAllowingStateLoss();
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(mp != null)
			onCompletion(mp);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false tells MediaPlayer the error was not handled, so the platform then calls
		// the completion listener.
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

}
