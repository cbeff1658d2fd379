/*
 * Stand-in for Google Play Games (leaderboards and achievements), written from the project's
 * callers. Scores, unlocks and steps are logged under the tag "Games"; the intents name the board
 * they show (action SHOW_LEADERBOARD with the extra "leaderboardId", or SHOW_ACHIEVEMENTS).
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {

	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	private static final String TAG = "Games";

	public static class Leaderboards {

		public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
		public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Log.i(TAG, "submitScore leaderboard=" + leaderboardId + " score=" + score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			Log.i(TAG, "show leaderboard=" + leaderboardId);
			return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		}
	}

	public static class Achievements {

		public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

		public static void unlock(GoogleApiClient client, String achievementId) {
			Log.i(TAG, "unlock achievement=" + achievementId);
		}

		public static void increment(GoogleApiClient client, String achievementId, int numSteps) {
			Log.i(TAG, "increment achievement=" + achievementId + " steps=" + numSteps);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			Log.i(TAG, "show achievements");
			return new Intent(ACTION_SHOW_ACHIEVEMENTS);
		}
	}
}
