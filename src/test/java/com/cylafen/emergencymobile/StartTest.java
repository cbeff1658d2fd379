/*
 * Runs the activity's start-up path through the shared test base: settings read from preferences,
 * the licence and expansion-file checks with the download screen they lead to, and the intro video
 * that hands over to the menu. One test calls the static patch-size rule directly over a table of
 * version numbers.
 */
package com.cylafen.emergencymobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cylafen.emergencymobile.utility.Soundmanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.RandomAccessFile;
import java.time.Duration;

/** Jobs 1 to 3: start, expansion-file check with its download screen, intro video. */
@RunWith(AppTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void job01StartLoadsSettingsConnectsGamesAndIsRefusedByTheLicenceServer() {
		// Written before start() so the activity reads them as it is created; the switches left
		// out, tutorial and effects, come back as true.
		RuntimeEnvironment.getApplication().getSharedPreferences("EmergencyActivity", 0).edit()
				.putBoolean("musicEnabled", false).putBoolean("lefthanded", true).putString("language", "DE").commit();
		start();
		assertEquals("Application not liscensed, Restart App to Retry", ShadowToast.getTextOfLatestToast());
		assertEquals("DE", act.language);
		assertTrue(act.lefthanded && act.tutorialEnabled && !Soundmanager.isMusicEnabled() && Soundmanager.isSfxEnabled());
		assertFalse(EmergencyActivity.tablet);
		assertTrue(act.mGoogleApiClient.isConnected());
		assertTrue(log("GoogleAnalyticsTracker").contains("session started account=UA-00000000-0 dispatchPeriod=20 debug=false"));
		assertNull(act.findViewById(R.id.fragment_container));
	}

	@Test
	public void job02MissingExpansionFileStartsTheDownloadWhichTheServiceRefusesUnlicensed() {
		start();
		allow();
		assertEquals("Download failed: this app is not licensed for this account", text(R.id.downloaderStatusText));
		assertNull(act.filehandler);
	}

	@Test
	public void expansionFileOfTheWrongSizeStartsTheDownloadToo() throws Exception {
		// Shortening the installed expansion file by one byte is enough for the size check to
		// reject it and open the download screen.
		try (RandomAccessFile f = new RandomAccessFile(ObbFile.install(RuntimeEnvironment.getApplication()), "rw")) {
			f.setLength(f.length() - 1);
		}
		start();
		allow();
		assertNotNull(find(R.id.downloaderStatusText));
	}

	@Test
	public void patchFileSizeIsZeroOnlyWithinTheThreeVersionRanges() {
		// Each versions entry pairs with the expected entry at the same index: for example 1001
		// and 1999 give 0, while 1000, 2000, 3000, 4000 and 4058 give -1.
		long[] expected = { -1, 0, 0, -1, 0, 0, -1, 0, 0, -1, -1 };
		int[] versions = { 1000, 1001, 1999, 2000, 2001, 2999, 3000, 3001, 3999, 4000, 4058 };
		for (int i = 0; i < versions.length; i++) assertEquals(expected[i], EmergencyActivity.getPatchExpFileSize(versions[i]));
	}

	@Test
	public void job03IntroPlaysFromTheExpansionFileAndItsEndOpensTheMenu() throws Exception {
		ready();
		assertFalse(act.mMenuFragment.isAdded() || playing("music/01_maintheme.m4a"));
		// The intro ends on Robolectric's clock during this idle, and the following idle() lets
		// the menu come up with its theme.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		idle();
		assertTrue(act.mMenuFragment.isVisible());
		assertTrue(playing("music/01_maintheme.m4a"));
	}

	@Test
	public void introLeftWhilePlayingReleasesItsWakeLock() throws Exception {
		ready();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Pausing the activity while the intro plays must release the wake lock that the intro
		// holds.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
	}
}
