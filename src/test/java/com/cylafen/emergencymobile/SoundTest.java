/*
 * Checks the sound manager through its static calls, then looks behind them by reading its private
 * stream table with ReflectionHelpers and each stream's MediaPlayer through Robolectric shadows.
 * The ids it expects are -1 for a refused or muted sample, 0 for a registered sample whose file is
 * absent, and a positive id for a playing one. Where a play-once sample must run out, the main
 * looper is idled for 1100 ms on Robolectric's clock.
 */
package com.cylafen.emergencymobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.cylafen.emergencymobile.utility.SoundStream;
import com.cylafen.emergencymobile.utility.Soundmanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 17 and the sound manager's rules the engine's samples rest on. */
@RunWith(AppTestRunner.class)
public class SoundTest extends AppTest {
	private static final String THEME = "music/01_maintheme.m4a", CLICK = "sfx/sounds/buttonklick01.m4a",
			OBJECTIVE = "sfx/sounds/objective01.m4a";

	/**
	 * Looks the id up in the manager's private streamLibrary; SparseArray.get gives null once that
	 * stream has been removed, which the preload tests rely on.
	 */
	private static SoundStream stream(int aid) {
		android.util.SparseArray<SoundStream> streams = ReflectionHelpers.getField(Soundmanager.getInstance(), "streamLibrary");
		return streams.get(aid);
	}

	private static MediaPlayer player(int aid) {
		return stream(aid).getMp();
	}

	@Test
	public void job17MenuThemeAndClicksFollowTheMusicAndSoundSwitches() throws Exception {
		menu();
		assertTrue(playing(THEME));
		tap(R.id.mainmenu_settings);
		assertTrue(playing(CLICK));
		tap(R.id.settingsMusicButton);
		// The music switch stops the theme at once, and with effects off neither the settings
		// buttons nor the tutorial switch make a click.
		assertFalse(playing(THEME));
		tap(R.id.settingsSfxButton);
		assertFalse(playing(CLICK));
		tap(R.id.settingsTutorialButton);
		assertFalse(playing(CLICK));
		tap(R.id.settingsMusicButton);
		back();
		assertTrue(playing(THEME));
	}

	@Test
	public void samplesAreMutedByTheirCategorysSwitchAndUnknownCategoriesAlways() throws Exception {
		ready();
		Soundmanager.setMusicEnabled(false);
		// With music off, categories 1 and 3 are refused; category 7 is refused whatever the
		// switches, while categories 0 and 2 still play as effects.
		assertEquals(-1, Soundmanager.playSample(THEME, false, 1));
		assertEquals(-1, Soundmanager.playSample(THEME, false, 3));
		assertEquals(-1, Soundmanager.playSample(CLICK, false, 7));
		int click = Soundmanager.playSample(CLICK, false, 0), sfx = Soundmanager.playSample(CLICK, false, 2);
		assertTrue(click > 0 && sfx > 0 && Soundmanager.isValid(click));
		Soundmanager.setSfxEnabled(false);
		assertFalse(Soundmanager.isValid(click) || Soundmanager.isValid(sfx));
		assertEquals(-1, Soundmanager.playSample(CLICK, false, 0));
		Soundmanager.setMusicEnabled(true);
		int theme = Soundmanager.playSample(THEME, true, 1);
		Soundmanager.setVolume(theme, 0.5f);
		// setVolume is read back from the left channel of the stream's player, so 0.5 must arrive
		// there unchanged.
		assertEquals(0.5f, shadowOf(player(theme)).getLeftVolume(), 0);
		assertEquals(-1, Soundmanager.playSample("sfx/unknown.m4a", false, 1));
		Soundmanager.initSample(40, "sfx", "missing.m4a", false);
		// The path matches the registered sample despite the different case and category; its file
		// is absent, so the answer is 0 rather than -1.
		assertEquals(0, Soundmanager.playSample("SFX/Missing.m4a", false, 1));
	}

	@Test
	public void preloadedSampleIsReusedByPlayOnceOrLoopingAndMutedInsteadOfStopped() throws Exception {
		ready();
		Soundmanager.prepareSample(5);
		int aid = Soundmanager.playSample(OBJECTIVE, false, 0);
		MediaPlayer mp = player(aid);
		assertTrue(mp.isPlaying() && !mp.isLooping());
		assertEquals(1f, shadowOf(mp).getLeftVolume(), 0);
		// After 1100 ms the one-shot has ended, yet its preloaded player is only silenced at
		// volume 0, and turning effects on does not raise it again; the next play on the same id
		// does that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(mp.isPlaying());
		assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
		Soundmanager.setSfxEnabled(true);
		assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
		assertEquals(aid, Soundmanager.playSample(OBJECTIVE, true, 0));
		assertTrue(mp.isPlaying() && mp.isLooping());
		// Stopping a preloaded sample mutes it and keeps its id valid; only releaseAll drops it,
		// after which the same path gets a new id.
		Soundmanager.stopSample(aid);
		assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
		assertTrue(Soundmanager.isValid(aid));
		Soundmanager.releaseAll();
		assertFalse(Soundmanager.isValid(aid));
		assertNotEquals(aid, Soundmanager.playSample(OBJECTIVE, false, 0));
	}

	@Test
	public void preloadWithEffectsOffOrWithoutItsFileLeavesTheSampleToPlayUnpreloaded() throws Exception {
		ready();
		Soundmanager.setSfxEnabled(false);
		// Preparing while effects are off preloads nothing, so once the one-shot ends its stream
		// is removed and the lookup gives null.
		Soundmanager.prepareSample(5);
		Soundmanager.setSfxEnabled(true);
		int aid = Soundmanager.playSample(OBJECTIVE, false, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertNull(stream(aid));
		Soundmanager.initSample(40, "sfx", "missing.m4a", false);
		Soundmanager.prepareSample(40);
		assertEquals(0, Soundmanager.playSample("sfx/missing.m4a", false, 0));
	}

	@Test
	public void sampleIsValidWhilePlayingAndNoLongerOnceItEndedOrWasStopped() throws Exception {
		ready();
		int once = Soundmanager.playSample(CLICK, false, 0), loop = Soundmanager.playSample(THEME, true, 1);
		assertTrue(Soundmanager.isValid(once) && Soundmanager.isValid(loop));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(Soundmanager.isValid(once));
		// Only the looping sample survives the idle; an explicit stop ends it too, and 0 and -1
		// are never valid ids.
		assertTrue(Soundmanager.isValid(loop));
		Soundmanager.stopSample(loop);
		assertFalse(Soundmanager.isValid(loop) || Soundmanager.isValid(0) || Soundmanager.isValid(-1));
	}
}
