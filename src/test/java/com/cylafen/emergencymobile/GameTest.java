/*
 * Robolectric tests that play missions of EmergencyActivity through the helpers inherited from
 * AppTest. A mission starts behind the loading screen and is advanced by drawing frames; touches,
 * back presses and dialog answers then move it between states. The tests check the results in
 * GLFragment.currentState, the visible fragments, the sounds playing and the "Games" log. The last
 * three tests call GameResult, PostGameFragment and GLView directly, with no activity flow.
 */
package com.cylafen.emergencymobile;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cylafen.emergencymobile.userinterface.GLFragment;
import com.cylafen.emergencymobile.userinterface.GLView;
import com.cylafen.emergencymobile.userinterface.PostGameFragment;
import com.cylafen.emergencymobile.utility.GameResult;
import com.cylafen.emergencymobile.utility.TouchEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Queue;

/** Jobs 6, 7, 8 and 12: a mission played through the engine, pause menu, post-game, command center. */
@RunWith(AppTestRunner.class)
public class GameTest extends AppTest {

	/**
	 * Counts as loading only while the view is VISIBLE, so a hidden screen (GONE or INVISIBLE)
	 * reads as not loading.
	 */
	private boolean loading() {
		return act.findViewById(R.id.loadingScreen).getVisibility() == View.VISIBLE;
	}

	/** A tap on the post-game screen on top. */
	private void tapScreen() {
		// Fragments are stacked in this container, so its last child is the page on top; an empty
		// container makes getChildAt(-1) return null, and the click then fails.
		ViewGroup c = act.findViewById(R.id.fragment_container);
		c.getChildAt(c.getChildCount() - 1).performClick();
		// Runs the work the click posted, so the next assertion sees the following page.
		idle();
	}

	@Test
	public void job06MissionLoadsBehindTheLoadingScreenAndTakesTouchesEachFrame() throws Exception {
		startMission(1);
		assertTrue(loading() && act.mGlFragment.isAdded());
		assertEquals("A kitchen fire in a block of flats. Get everyone out and put it out.", text(R.id.textViewMissionDescr));
		// With this data, three frames still leave the mission loading and the fourth switches it
		// to STATE_CONTINUE; the asserts below pin that count.
		frames(3);
		assertEquals(GLFragment.STATE_LOADING, GLFragment.currentState);
		assertTrue(loading());
		frames(1);
		assertEquals(GLFragment.STATE_CONTINUE, GLFragment.currentState);
		assertFalse(loading());
		// A touch while playing starts the first objective's voice clip but leaves the state
		// unchanged.
		touch();
		assertTrue(playing("sfx/sounds/objective01.m4a"));
		assertEquals(GLFragment.STATE_CONTINUE, GLFragment.currentState);
	}

	/** Frames drawn on the renderer's own thread, before the UI thread runs what they post. */
	private void glThreadFrames(int n) throws InterruptedException {
		// The frames run on a second thread, and join() waits until all n are drawn; only then
		// does idle() run what they posted to the main looper, in the order a device would.
		GLView gl = act.mGlFragment.mGLView;
		Thread t = new Thread(() -> { for (int i = 0; i < n; i++) gl.renderer.onDrawFrame(null); });
		t.start();
		t.join();
		idle();
	}

	@Test
	public void job07PauseShowsTheHelpTopicThenThePauseMenuWithSettingsHelpRestartResumeAndQuit() throws Exception {
		startMission(1);
		frames(4);
		back();
		// Two frames after back must still yield exactly one "help" fragment, so the second frame
		// must not add a duplicate.
		glThreadFrames(2);
		assertEquals(1, act.getSupportFragmentManager().getFragments().stream().filter(f -> "help".equals(f.getTag())).count());
		assertTrue(page().contains("Send the fire engine"));
		tap(R.id.htmlBackButton);
		frames(1);
		// The help topic is closed, so this back opens the pause menu instead.
		back();
		frames(1);
		assertEquals("Continue", text(R.id.pausemenuResumeButton));
		tap(R.id.PauseMenuSettings);
		tap(R.id.settingsTutorialButton);
		tap(R.id.settingsBackButton);
		tap(R.id.pausemenuHelpButton);
		assertTrue(page().contains("<h2>Help</h2>"));
		tap(R.id.htmlBackButton);
		tap(R.id.PauseMenuRestart);
		// Restart asks first; after "yes" and one frame the loading screen returns and the pause
		// menu is gone.
		yes();
		frames(1);
		assertTrue(loading());
		assertNull(find(R.id.pausemenuResumeButton));
		frames(4);
		back();
		frames(1);
		tap(R.id.pausemenuResumeButton);
		frames(1);
		assertEquals(GLFragment.STATE_CONTINUE, GLFragment.currentState);
		back();
		frames(1);
		// the app left and resumed: the game keeps the screen on until it is quit
		controller.pause().resume();
		idle();
		// The wake lock taken for the game survives the pause and resume, and only quitting
		// releases it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		tap(R.id.PauseMenuQuit);
		yes();
		assertTrue(act.mMenuFragment.isVisible());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void job08WonMissionShowsScoreTableMedalAndUnlockedMissionAndSubmitsTheScore() throws Exception {
		startMission(1);
		frames(4);
		// Three touches are enough to win mission 1 with this data.
		for (int i = 0; i < 3; i++) touch();
		GameResult result = EmergencyActivity.gameResult;
		assertTrue(result.succeeded && act.mPostGameFragment.isVisible());
		assertTrue(playing("music/mission_won.m4a"));
		// The score goes to the same leaderboard id that getLeaderBoardIdForLevelIndex(1) returns
		// in MenuTest.
		assertTrue(log("Games").contains("submitScore leaderboard=CgkIpLPp6eAeEAIQHw score=" + result.finalScore));
		assertEquals("Kitchen Fire", text(R.id.scoreMissionTitle));
		// Each tap moves the post-game screen on one page: title, score table, medal, unlocked
		// mission, then the campaign menu.
		tapScreen();
		// "%,d" groups digits by the default locale, so 2000 is shown as "2,000" in English.
		assertEquals(String.format("%,d", result.finalScore), text(R.id.scoringTotalPoints));
		assertEquals("Treat the injured", text(R.id.scoringObjective3));
		tapScreen();
		assertEquals("Gold medal", text(R.id.medalTitle));
		tapScreen();
		assertEquals("Traffic Jam", text(R.id.unlockedMission));
		tapScreen();
		assertTrue(act.mCampaignMenuFragment.isVisible());
		assertFalse(playing("music/mission_won.m4a"));
	}

	@Test
	public void failedMissionShowsItsHintAndOffersRetryAndQuit() throws Exception {
		startMission(1);
		// 305 frames let the mission's time run out, so it ends in a loss.
		frames(305);
		assertTrue(act.mPostGameFragment.isVisible());
		assertEquals("Time ran out: the fire spread.", text(R.id.failscreentextViewHint));
		assertTrue(playing("music/mission_lost.m4a"));
		// the first loading screen's 1.5 s check is over (a device's mission lasts longer) before the retry shows its own
		Thread.sleep(1500);
		tap(R.id.failscreenbuttonretry);
		assertTrue(act.mGlFragment.isAdded() && loading());
		// The retried mission again runs out of time, which brings the fail screen back with its
		// quit button.
		frames(305);
		tap(R.id.failscreenbuttonquit);
		assertTrue(act.mMenuFragment.isVisible());
		assertFalse(playing("music/mission_lost.m4a"));
	}

	@Test
	public void job12CommandCenterStartsTheEngineOnItsOwnLevelAndExplainsUnknownUnits() throws Exception {
		// A profile with "squads 1" gives the player new squads, and the main menu then shows its
		// star.
		profile("squads 1\n");
		menu();
		assertNotNull(find(R.id.mainmenu_star));
		tap(R.id.mainmenu_comandcenter);
		assertTrue(EmergencyActivity.lastMissionPlayed.isHQ() && loading());
		assertEquals("Choose the squads for your next missions.", text(R.id.textViewMissionDescr));
		assertFalse(playing("music/01_maintheme.m4a"));
		frames(3);
		assertEquals(GLFragment.STATE_CONTINUE, GLFragment.currentState);
		back();
		frames(1);
		// In the command center, back opens a help page on a unit the player does not have yet,
		// naming the mission that unlocks it.
		assertTrue(page().contains("This unit is not in your command yet") && page().contains("Chemical Plant"));
		tap(R.id.htmlBackButton);
		frames(1);
		assertEquals(GLFragment.STATE_CONTINUE, GLFragment.currentState);
		back();
		frames(1);
		tap(R.id.PauseMenuQuit);
		yes();
		// the command center has shown the new squads: the menu's star is gone
		assertTrue(act.mMenuFragment.isVisible());
		assertNull(find(R.id.mainmenu_star));
	}

	@Test
	public void gameResultReadsFifteenFieldsAndThreePerObjectiveAndFailsOnTooFewParts() {
		// Parts are split on colons: 0 is succeeded, 2 finalScore, 5 timeTaken, 6 failedTextId, 13
		// oldHighscore and 14 the objective count; then each objective takes three parts (textId,
		// points, timebonus), here (101,300,100) and (102,400,0).
		GameResult r = new GameResult("1:10:2000:1000:1500:12.5:0:3:0:1:200:2:1:1800:2:101:300:100:102:400:0");
		assertTrue(r.succeeded && r.medalImproved && r.allSurvived);
		assertEquals(12.5f, r.timeTaken, 0);
		assertEquals(2000, r.finalScore);
		assertEquals(1800, r.oldHighscore);
		assertEquals(2, r.objectives.size());
		assertEquals(102, r.objectives.get(1).textId);
		assertEquals(400, r.objectives.get(1).points);
		assertEquals(0, r.objectives.get(1).timebonus);
		r = new GameResult("0:0:0:1000:1500:3.0:201:0:1:0:0:-1:-1:0:0");
		assertFalse(r.succeeded || r.medalImproved || r.allSurvived);
		assertEquals(201, r.failedTextId);
		// Two objectives need 15 + 2 × 3 = 21 parts but only 18 are given, so reading the second
		// objective runs past the array.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> new GameResult("1:10:2000:1000:1500:12.5:0:3:0:1:200:2:1:1800:2:101:300:100"));
	}

	@Test
	public void internIndexMapsToMissionNumbersOfTheMainCampaignAndOneToOneInThePacks() {
		// Main campaign intern index i+1 maps to main[i], so index 3 is mission 4 and index 4 is
		// mission 3; the packs (campaigns 2 and 3) map 1 to 3 unchanged.
		int[] main = { 1, 2, 4, 3, 5, 6, 9, 7, 8, 11, 12, 10, 13 };
		for (int i = 0; i < main.length; i++) assertEquals(main[i], PostGameFragment.mapInternIndexToMissionNumber(i + 1, 0));
		for (int campaign : new int[] { 2, 3 }) {
			for (int i = 1; i <= 3; i++) assertEquals(i, PostGameFragment.mapInternIndexToMissionNumber(i, campaign));
			assertEquals(-1, PostGameFragment.mapInternIndexToMissionNumber(4, campaign));
		}
		assertEquals(-1, PostGameFragment.mapInternIndexToMissionNumber(0, 0));
		assertEquals(-1, PostGameFragment.mapInternIndexToMissionNumber(14, 0));
		// Out-of-range indexes and campaign 1 all give -1.
		assertEquals(-1, PostGameFragment.mapInternIndexToMissionNumber(1, 1));
	}

	private static MotionEvent event(int action, int... xy) {
		// Coordinates come in x,y pairs, one pointer per pair with ids 0 to n-1; an odd last value
		// is dropped.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void glViewQueuesDownUpAndMoveOfUpToFourFingersForTheEngine() {
		GLView view = new GLView(RuntimeEnvironment.getApplication());
		Queue<TouchEvent> queue = view.renderer.touchEventQueue;
		assertTrue(view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20)));
		// The pointer index sits in the action's upper bits, so this is a second finger going down
		// at index 1.
		assertTrue(view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 20, 30, 40)));
		assertTrue(view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10)));
		assertTrue(view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 20, 30, 40)));
		assertTrue(view.onTouchEvent(event(MotionEvent.ACTION_UP, 10, 20)));
		// Cancel is refused and queues nothing, so the queue holds exactly the five events checked
		// below.
		assertFalse(view.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 10, 20)));
		// Down and pointer-down queue as 0, move as 2, up and pointer-up as 1; the count is the
		// event's pointer count.
		int[] actions = { 0, 0, 2, 1, 1 }, counts = { 1, 2, 5, 2, 1 };
		for (int i = 0; i < 5; i++) {
			TouchEvent t = queue.poll();
			assertEquals(actions[i], t.getActionid());
			assertEquals(counts[i], t.getNumpointers());
			if (i == 1) assertArrayEquals(new int[] { 10, 30, 0, 0 }, t.getXvalues());
			// The move had five pointers, but only four y values are kept (2, 4, 6, 8); the fifth
			// finger's 10 is dropped.
			if (i == 2) assertArrayEquals(new int[] { 2, 4, 6, 8 }, t.getYvalues());
		}
		assertTrue(queue.isEmpty());
	}

	private void yes() {
		// Answers the newest alert dialog with its positive button, then runs what the answer
		// posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
