/*
 * Bridges the Java side and the native engine. Its static Java helpers read assets through
 * EmergencyActivity.act.filehandler, resolve localized text and report achievements and scores to
 * Google Play Games. The native declarations need their shared library to be loaded before their
 * first call, or they throw UnsatisfiedLinkError. Every helper reads EmergencyActivity.act, so
 * that static has to be set before any of them runs.
 */
package com.cylafen.emergencymobile.utility;

import android.content.res.AssetManager;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.R;

import java.util.HashMap;

public class NativeLibrary {

	public static String getLocalizedString(int key) {
		// The key -1 returns a fixed debug text at once and never reaches the native lookup.
		if(key==-1)
			return "DebugFailHint";
		return getLocalizedStringFromTagInteger(key);
	}
	public static boolean doesassetFileExists(String key) {
		 // The result comes straight from the activity's file handler.
		 return EmergencyActivity.act.filehandler.doesAssetFileExists(key);
	}

	 public static byte[] getAssetFileContent (String key) {
		 return EmergencyActivity.act.filehandler.getAssetFileContent(key);
	}

	/**
	 * The work is posted to the UI thread, so this returns at once and any failure shows up only
	 * in the log, never to the caller.
	 */
	public static void reportAchievementStep (final String key,final boolean hasAchieved,final int value){
		
		EmergencyActivity.act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The map is rebuilt on every call. It pairs each engine achievement key with its
				// Play Games id, which is read from the app's string resources.
				HashMap<String, String> AchievementConvertinMap= new HashMap<String,String>();
				
				AchievementConvertinMap.put("ID_ACHIEVEMENT_PLAYTHROUGH", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_PLAYTHROUGH));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_MEDALS", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_MEDALS));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_EXTINGUISH", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_EXTINGUISH));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_COOL", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_COOL));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_HEAL", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_HEAL));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_CUT", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_CUT));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M01", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M01));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M02", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M02));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M03", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M03));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M04", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M04));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M05", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M05));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M06", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M06));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M07", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M07));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M08", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M08));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M09", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M09));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M10", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M10));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M11", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M11));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M12", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M12));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_M13", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_M13));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_MP01_M01", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_MP01_M01));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_MP01_M02", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_MP01_M02));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_MP01_M03", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_MP01_M03));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_MP01_PLAYTHROUGH", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_MP01_PLAYTHROUGH));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_MP01_MEDALS", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_MP01_MEDALS));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_MP02_M01", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_MP02_M01));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_MP02_M02", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_MP02_M02));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_MP02_M03", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_MP02_M03));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_MP02_PLAYTHROUGH", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_MP02_PLAYTHROUGH));
				AchievementConvertinMap.put("ID_ACHIEVEMENT_MP02_MEDALS", EmergencyActivity.act.getString(R.string.ID_ACHIEVEMENT_MP02_MEDALS));
				
				// The engine may send keys with an extra leading "A", so "AID_ACHIEVEMENT_M01"
				// becomes "ID_ACHIEVEMENT_M01"; keys that lack that prefix pass through as they
				// are. A key not in the map gives a null id.
				String fixedkey = key.replace("AID_ACHIEVEMENT_","ID_ACHIEVEMENT_");
				String realAchievementID=AchievementConvertinMap.get(fixedkey);
				try{
					// If there is no client, or it is not connected, the report is simply dropped.
					// It is neither queued nor retried.
					if ((EmergencyActivity.act.mGoogleApiClient != null) && (EmergencyActivity.act.mGoogleApiClient.isConnected())) {
						// A finished achievement is unlocked outright. Otherwise it is advanced by
						// value steps, as for incremental achievements.
						if(hasAchieved) {
							Games.Achievements.unlock(EmergencyActivity.act.mGoogleApiClient, realAchievementID);
				        } else {
				        	Games.Achievements.increment(EmergencyActivity.act.mGoogleApiClient, realAchievementID, value);
				        }
						}
					}catch(Exception e){
						// Every exception is caught here, including one caused by a null id, and
						// is logged with the translated key.
						Log.i("NativeLib", "Can't unlock achievement at google play services: " + fixedkey);
					}
				}
		});
	}
	
	/**
	 * Unlike achievements, the score is submitted on the calling thread, and only while the client
	 * is connected; otherwise nothing is sent.
	 */
	public static void reportHighScore(int leaderboardScore,int score_multiplier){
		
		if ((EmergencyActivity.act.mGoogleApiClient != null) && (EmergencyActivity.act.mGoogleApiClient.isConnected()))
			Games.Leaderboards.submitScore(EmergencyActivity.act.mGoogleApiClient, "LEADERBOARD_ID_PLACEHOLDER", leaderboardScore);
	}
	
	// Native methods
	
	public static native void getCampaignsAndMissions();
	
	/**
	 * Private; Java code reaches it only through getLocalizedString, which filters out the key -1
	 * first.
	 */
	private static native String getLocalizedStringFromTagInteger(int key);
	
	// The engine's text for a tag such as "ID_MENU_YES".
	public static native String getLocalizedStringFromTagString(String tag);
	
	public static native String GetMissionPackScreenOnPause();
	public static native String GetHelpTopicOnPause();
	public static native boolean HasAnyNewSquads();
	public static native void CleanUp();
	
	/**
	 * Hands the engine the asset manager and two path strings.
	 */
	public static native void connectToNative(AssetManager assetManager,String internal,String external);	
	
	/**
	 * Forwards one touch event to the engine: its action, pointer id, position, swipe direction,
	 * time, size and pressure.
	 */
	public static native void touch(int action, int pid, int x, int y, int swipedir_x, int swipedir_y, int time, int size, int pressure, int downx);

	/**
	 * Passes display density, rotation, orientation and a small-screen flag to the engine's GL
	 * setup.
	 */
	public static native void initGlEngine(int density,int rotation, int orientation, boolean small);
	
	public static native void recreateGLContext();

	public static native int drawFrame();

	public static native void onBackPressed();

	public static native void restartLevel();

	public static native void changeSetting(int index, String setting, boolean val1, boolean val2);
	
	/**
	 * Tells the engine that the product with this number was bought and returns the engine's
	 * boolean answer.
	 */
	public static native boolean reportCampaignWasBought(String campaignProduktNumber);
	public static native void profileSetLatestWebNewsVersion(int version);

	public static native void profileSetEMHQAdvertisementSeen(int campaignAdvertisementSeen);
	
	public static native void profileSave();
}
