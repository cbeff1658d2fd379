/*
 * Robolectric tests of the main menu's screens, each started with menu() from AppTest and driven
 * by taps and back presses. They check saved preferences, the Soundmanager flags, help pages in
 * the WebView, intents started for achievements, leaderboards and outside pages, and lines written
 * to the "Games" log. One test calls EmergencyActivity.getLeaderBoardIdForLevelIndex directly.
 */
package com.cylafen.emergencymobile;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.cylafen.emergencymobile.utility.NativeLibrary;
import com.cylafen.emergencymobile.utility.Soundmanager;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.robolectric.Shadows.shadowOf;

/** Jobs of the main menu's screens: settings, help and credits, Play Games, links, back. */
@RunWith(AppTestRunner.class)
public class MenuTest extends AppTest {

	@Test
	public void job09SettingsAreSavedAndSentToTheEngine() throws Exception {
		menu();
		tap(R.id.mainmenu_settings);
		// Each of the five buttons is tapped once from its default, so every setting is flipped.
		for (int id : new int[] { R.id.settingsTutorialButton, R.id.settingsLefthandedButton, R.id.settingsMusicButton,
				R.id.settingsSfxButton, R.id.settingsLanguageDE }) tap(id);
		SharedPreferences prefs = act.getPreferences(0);
		assertFalse(prefs.getBoolean("tutorial", true) || prefs.getBoolean("musicEnabled", true) || prefs.getBoolean("sfxEnabled", true));
		assertTrue(prefs.getBoolean("lefthanded", false));
		assertEquals("DE", prefs.getString("language", ""));
		// The sound flags change at once, not only after a restart.
		assertFalse(Soundmanager.isMusicEnabled() || Soundmanager.isSfxEnabled());
		// the engine now answers in German
		assertEquals("Aus", text(R.id.settingsTutorialButton));
		assertEquals("Linkshänder", text(R.id.settingsLefthandedButton));
	}

	@Test
	public void job11HelpPagesFillTagsFollowLinksAndGoBackToTheirParent() throws Exception {
		menu();
		tap(R.id.mainmenu_help);
		// No "[[" left means every tag in the help template was filled in.
		assertTrue(page().contains("<h2>Help</h2>") && !page().contains("[["));
		WebView web = (WebView) find(R.id.htmlWebView);
		// A link tap is driven by handing its URL straight to the view's client, which loads the
		// target page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/html/library/fire.html");
		assertTrue(page().contains("Send the fire engine") && page().contains("fire_iphone.png"));
		// Back returns first to the page that linked here, then from the help index to the menu.
		tap(R.id.htmlBackButton);
		assertTrue(page().contains("<h2>Help</h2>"));
		tap(R.id.htmlBackButton);
		assertTrue(act.mMenuFragment.isVisible());
		tap(R.id.mainmenu_credits);
		assertTrue(page().contains("Credits"));
	}

	@Test
	public void job13AchievementsAndLeaderboardsOpenAndTakeTheGamesReports() throws Exception {
		menu();
		tap(R.id.mainmenu_achievement);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", started().getAction());
		tap(R.id.mainmenu_highscore);
		assertEquals("CgkIpLPp6eAeEAIQHg", started().getStringExtra("leaderboardId"));
		// An id with the "AID_" prefix and true is logged as an unlock; the other id, with false
		// and 2, as an increment of two steps; the high score goes to LEADERBOARD_ID_PLACEHOLDER.
		NativeLibrary.reportAchievementStep("AID_ACHIEVEMENT_M01", true, 1);
		NativeLibrary.reportAchievementStep("ID_ACHIEVEMENT_MEDALS", false, 2);
		NativeLibrary.reportHighScore(1234, 1);
		idle();
		assertTrue(log("Games").containsAll(java.util.Arrays.asList("unlock achievement=achievement_m01",
				"increment achievement=achievement_medals steps=2", "submitScore leaderboard=LEADERBOARD_ID_PLACEHOLDER score=1234")));
	}

	@Test
	public void leaderboardIdsExistForTutorialStoryAdditionalAndMultiplayerMissionsOnly() {
		assertEquals("CgkIpLPp6eAeEAIQHw", EmergencyActivity.getLeaderBoardIdForLevelIndex(1));
		assertEquals("CgkIpLPp6eAeEAIQPQ", EmergencyActivity.getLeaderBoardIdForLevelIndex(14));
		assertEquals("CgkIpLPp6eAeEAIQLA", EmergencyActivity.getLeaderBoardIdForLevelIndex(201));
		assertEquals("CgkIpLPp6eAeEAIQMQ", EmergencyActivity.getLeaderBoardIdForLevelIndex(303));
		// Besides levels 1, 14, 201 and 303, these neighbours on either side of the ranges have no
		// leaderboard and return null.
		for (int none : new int[] { 0, 15, 100, 102, 200, 204, 300, 304 }) assertNull(EmergencyActivity.getLeaderBoardIdForLevelIndex(none));
	}

	@Test
	public void job14FacebookAndPortalOpenInTheBrowserInTheUsersLanguage() throws Exception {
		menu();
		tap(R.id.mainmenu_fb);
		Intent fb = started();
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertEquals("http://studio.example/redirect.php", fb.getDataString());
		tap(R.id.mainmenu_woe);
		// The link's lang parameter follows act.language in lower case: "en" by default, "de"
		// after it is set to "DE".
		assertEquals("https://www.portal.example?lang=en", started().getDataString());
		act.language = "DE";
		tap(R.id.mainmenu_woe);
		assertEquals("https://www.portal.example?lang=de", started().getDataString());
	}

	@Test
	public void job18BackLeavesEveryMenuScreenAndOnTheMenuClosesTheApp() throws Exception {
		menu();
		// Each of these screens hides the menu, and one back brings the menu back.
		for (int button : new int[] { R.id.mainmenu_kampaign, R.id.mainmenu_settings, R.id.mainmenu_news, R.id.mainmenu_credits }) {
			tap(button);
			assertFalse(act.mMenuFragment.isVisible());
			back();
			assertTrue(act.mMenuFragment.isVisible());
		}
		// Back on the menu itself finishes the activity.
		back();
		assertTrue(act.isFinishing());
	}
}
