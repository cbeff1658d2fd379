/*
 * Hosts the game's GL view, keeps the screen awake while it is shown, and turns the game state
 * that the renderer reports each frame into UI: the loading screen, the pause menu or help pages.
 * The renderer writes the static currentState and then calls catchGameStateChanged on the GL
 * thread, which posts any dialogs to the UI thread. gameQuit goes through the static instance set
 * in onCreateView to stop rendering, release sounds and switch to the post-game fragment.
 */
package com.cylafen.emergencymobile.userinterface;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.utility.GameResult;
import com.cylafen.emergencymobile.utility.NativeLibrary;
import com.cylafen.emergencymobile.utility.Soundmanager;
import com.cylafen.emergencymobile.utility.Utility;

public class GLFragment extends Fragment {

	/**
	 * These are compared with the value the renderer stores from NativeLibrary.drawFrame; any
	 * other value reaches the default branch and is logged.
	 */
	public static final int STATE_LOADING = 0;
	public static final int STATE_CONTINUE = 1;
	public static final int STATE_QUIT = 2;
	public static final int STATE_PAUSE = 3;

	public static int currentState = STATE_QUIT;

	private EmergencyActivity act;
	
	//GL view need to be public because of the 
	//coupling between renderer and gl view
	public GLView mGLView;
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	public static PauseDialog pauseMenu;
	private static GLFragment inst;
	/**
	 * Armed when the game continues and cleared once a pause dialog is posted, so each pause posts
	 * only one dialog.
	 */
	private volatile boolean showPauseOnPause = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		act = (EmergencyActivity) getActivity();
		pauseMenu = new PauseDialog();
		inst = this;
		// Returns whatever mGLView holds, because the fragment never creates the view itself; if
		// it is null, the fragment has no view.
		return mGLView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Utility.unbindDrawables(mGLView, "GlFrag");
		// Relies on the wake lock having been created in onViewCreated or onResume.
		wl.release();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pm = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"GLFragment hardcoded tag");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mGLView != null) {
			mGLView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mGLView != null) {
			mGLView.onResume();
		}

		// prevent the screen to go to sleep;
		if (wl == null) {
			pm = (PowerManager) EmergencyActivity.act
					.getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"GLFragment hardcoded tag");
		}
		// Keeps the screen on, dimmed, while the game is shown; held once however often the game
		// resumes, and released in onDestroyView.
		wl.setReferenceCounted(false);
		wl.acquire();
	}

	public void EndGame() {
		mGLView.renderer.setDoRendering(false);
		//unload sounds
		Soundmanager.releaseAll();
		 
		act.replaceFragment(act.mPostGameFragment, true);
	}

	/**
	 * inst comes from the latest onCreateView, so this works only after a GLFragment has built its
	 * view.
	 */
	public static void gameQuit(final String returnValue) {
		System.gc();
		EmergencyActivity.gameResult = new GameResult(returnValue);
		
		inst.EndGame();
	}
	
	public void onBackPressed() {
		NativeLibrary.onBackPressed();
	}
	
	
	public void catchGameStateChanged() {
		EmergencyActivity act = (EmergencyActivity) getActivity();

		// Runs once per frame on the renderer's thread, right after drawFrame.
		switch (currentState) {
		case STATE_CONTINUE: {
			EmergencyActivity.stopBackgroundSound();
			showPauseOnPause = true;
			act.setLoadingScreenVisible(false);
			break;
		} // continue to mainloop	
		case STATE_LOADING: {
			act.setLoadingScreenVisible(true);
			break;
		} // show loading screen
		case STATE_QUIT: {
			act.setLoadingScreenVisible(false);
			break;
		} // quit
		case STATE_PAUSE: {
			act.setLoadingScreenVisible(false);

			if (showPauseOnPause) {

				final String helpTopic = NativeLibrary.GetHelpTopicOnPause();
				final String missionPackScreen = NativeLibrary
						.GetMissionPackScreenOnPause();

				// A help topic takes priority, and the pause menu shows only when neither a help
				// topic nor a mission pack screen is pending. With only a mission pack screen,
				// nothing is posted and the flag stays set, so later frames check again.
				if (!helpTopic.equalsIgnoreCase("")) {

					// Cleared here on the renderer's thread, so later frames post no second dialog.
					showPauseOnPause = false;
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// For an unknown topic, the text after its first 17 characters is
							// passed as missionNeeded with a fixed page. Otherwise a topic such as
							// fire maps to html/library/fire.html, and sendDoubleBack is added for
							// non-HQ missions.
							if (helpTopic.contains("unknown")) {
								HtmlViewFragment f = new HtmlViewFragment();
								Bundle args = new Bundle();
								args.putString("missionNeeded",
										helpTopic.substring(17) );
								args.putString("url", "html/library/unknown.html");
								args.putBoolean("disableNavigation", true);
								f.setArguments(args);
								f.show(getFragmentManager(), "help");
							} else {
								String filename = "html/library/" + helpTopic
										+ ".html";
								HtmlViewFragment f = new HtmlViewFragment();
								Bundle args = new Bundle();
								args.putString("url", filename);
								args.putBoolean("disableNavigation", true);
								if (!EmergencyActivity.lastMissionPlayed
										.isHQ()) {
									args.putBoolean("sendDoubleBack", true);
								}
								f.setArguments(args);
								f.show(getFragmentManager(), "help");
							}

						}
					});
				} else if (missionPackScreen.equalsIgnoreCase("")) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pauseMenu.show(getFragmentManager(), "pause");
						}
					});
					// Cleared right after posting; the dialog itself appears later, on the UI
					// thread.
					showPauseOnPause = false;
				}
			}

			break;
		} // pause menu
		default:
			Log.wtf("GLFragment", "Gamestate unknown");
		}
	}
}
