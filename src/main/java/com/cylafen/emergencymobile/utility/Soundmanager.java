/*
 * Plays sound samples through one MediaPlayer per stream, all held by a single shared instance.
 * initSample maps a numeric sid to a path. playSample gets a file descriptor package for that path
 * from the activity's file handler, prepares a player synchronously, files it under a new aid in
 * streamLibrary and starts it. prepareSample keeps a silent looping stream per sid, so later plays
 * only raise its volume instead of opening the file again. The static music and sfx switches
 * decide by category whether play calls give -1, and their setters mute or stop running streams;
 * MediaPlayer callbacks release finished streams.
 */
package com.cylafen.emergencymobile.utility;

import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;

import com.cylafen.emergencymobile.EmergencyActivity;

import java.util.TreeMap;

public class Soundmanager implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

	/**
	 * Created when the class loads, so the static methods' synchronized(instance) blocks always
	 * have a non-null monitor.
	 */
	private static Soundmanager instance = new Soundmanager();

	/**
	 * Maps a sid to the joined path string written by initSample.
	 */
	private SparseArray<String> soundlibrary;
	/**
	 * Maps an aid to its live stream; entries leave on stopSample, onCompletion, a failed start or
	 * releaseAll.
	 */
	private SparseArray<SoundStream> streamLibrary;
	/**
	 * Maps a sid to the aid of its silent looping stream, or to -1 while prepareSample is still
	 * starting it.
	 */
	private TreeMap<Integer, Integer> preloadedSids;
	private static boolean musicEnabled;
	private static boolean sfxEnabled;

	/**
	 * Aids start at 1 and only grow, so a stream never gets aid 0 or -1, which callers read as
	 * failure.
	 */
	private int nextAid = 1;

	private Soundmanager() {

		soundlibrary = new SparseArray<String>();
		streamLibrary = new SparseArray<SoundStream>();
		preloadedSids = new TreeMap<Integer, Integer>();
		soundlibrary.clear();
		streamLibrary.clear();
	}

	public static Soundmanager getInstance() {
		// Kein null-check notwendig, da die Instanz vom Beginn an existiert
		if (instance == null) {
			instance = new Soundmanager();
		}

		return instance;
	}

	/**
	 * Case-insensitive linear search that compares against the full stored "resource/assetManager"
	 * string; the lowest index match wins, and -1 comes back when muted or unknown.
	 */
	public static int playSample(String name, boolean looping, int categorie) {
		if (soundShouldBeMuted(categorie))
			return -1;
		Soundmanager sm = getInstance();

		for (int i = 0; i < sm.soundlibrary.size(); i++) {
			String sname = sm.soundlibrary.valueAt(i);
			if (sname.equalsIgnoreCase(name))
				return playSample(sm.soundlibrary.keyAt(i), looping, categorie);
		}
		return -1;
	}

	private static int playSample(int sid, boolean looping, int categorie) {
		if (soundShouldBeMuted(categorie))
			return -1;
		Soundmanager sm = getInstance();

		synchronized (instance) {
			// Wenn der Sound bereits preloaded wurde...
			if (sm.preloadedSids.containsKey(sid)) {
				int aid = sm.preloadedSids.get(sid);

				// With -1 nothing is reused and control falls through to build a new stream;
				// prepareSample relies on this for its own playSample call.
				if (aid == -1) {
					// Der Sound wird gerade prepariert. Wir müssen seinen
					// PlayStatus nicht ändern.
				} else {
					// Der Sound wurde bereits preloaded. PlayStatus muss
					// geändert werden.
					SoundStream mas = sm.streamLibrary.get(aid);
					mas.setPreparing(true);
					// Restores the volume that stopSample, setVolume or onCompletion may have set
					// to 0 on the preloaded loop.
					mas.getMp().setVolume(mas.getIntendedVolume(),
							mas.getIntendedVolume());
					// A one-shot effect ends and is muted by onCompletion; start plays it again.
					mas.getMp().setLooping(looping);
					mas.getMp().start();
					return aid;
				}
			}

			MediaPlayer mp = null;
			MediaFilePackage mfp;
			try {
				String sfile = sm.soundlibrary.get(sid);
				if (sfile != null) {

					mfp = EmergencyActivity.act.filehandler
							.getMediaFilePackage(sfile);

					// Gives 0 rather than -1; prepareSample treats both alike because it keeps
					// only aids above 0.
					if (mfp == null) {
						Log.e("SoundManager", "afd=null");
						return 0;
					} else {
						mp = new MediaPlayer();
						mp.setDataSource(mfp.getFd(), mfp.getOffset(),
								mfp.getLength());

						// The stream is registered before prepare, so listener callbacks and the
						// catch block below can find it through findAssoziatedSoundStream.
						int aid = sm.nextAid++;
						sm.streamLibrary.put(aid, new SoundStream(looping,
								categorie, mp, aid, sid));

						mp.setLooping(looping);
						mp.setOnCompletionListener(sm);
						mp.setOnVideoSizeChangedListener(sm);
						mp.setOnSeekCompleteListener(sm);
						mp.setOnInfoListener(sm);
						mp.setOnPreparedListener(sm);
						mp.prepare();

						// During prepareSample the sid is already mapped to -1, so the preload
						// loop starts silent.
						if (sm.preloadedSids.containsKey(sid)) {
							mp.setVolume(0, 0);
						}

						mp.start();

						return aid;
					}
				} else {
					// Reached when the sid was never passed to initSample, so the logged name is
					// null.
					Log.e("SoundManager", "Something with "
							+ sm.soundlibrary.get(sid) + " went horribly wrong...");
					return -1;

				}
			} catch (Exception e) {
				Log.e("SoundManager", "Something with "
						+ sm.soundlibrary.get(sid) + " went horribly wrong...");
				e.printStackTrace();
				// Drops the half-built entry and frees the player, so no later lookup finds a
				// released player.
				if (mp != null) {
					SoundStream failed = sm.findAssoziatedSoundStream(mp);
					if (failed != null)
						sm.streamLibrary.remove(failed.getAid());
					mp.release();
				}
				return -1;
			}
		}
	}

	/**
	 * Unknown aids are ignored. A preloaded stream is only muted so playSample can restart it; any
	 * other stream is stopped, reset, released and removed, so its aid is invalid afterwards.
	 */
	public static void stopSample(int aid) {

		synchronized (instance) {
			Soundmanager sm = getInstance();

			SoundStream mas = sm.streamLibrary.get(aid);
			if (mas == null)
				return;

			MediaPlayer mp = mas.getMp();

			// Wenn das erste Stream nicht in den Preload-Aids ist, dann entferne
			if (sm.preloadedSids.containsValue(aid) == false) {

				if (isValid(aid))
					 mp.stop();

				mas.setReleased(true);
				mp.reset();
				mp.release();

				sm.streamLibrary.remove(aid);

			} else {
				// ...ansonsten stumm setzen.
				mp.setVolume(0, 0);
			}
		}
	}

	/**
	 * Frees every player and forgets all preloads but keeps soundlibrary, so every registered sid
	 * can still be played again.
	 */
	public static void releaseAll() {
		synchronized (instance) {
			Soundmanager sm = getInstance();
			for (int index = 0; index < sm.streamLibrary.size(); index++) {
				SoundStream mas = sm.streamLibrary.valueAt(index);
				mas.setReleased(true);
				MediaPlayer mp = mas.getMp();
				if (mp.isPlaying()) {
					mp.stop();
					mp.reset();
				}
				sm.streamLibrary.valueAt(index).getMp().release();
			}
			sm.streamLibrary.clear();
			sm.preloadedSids.clear();
		}
	}

	/**
	 * A preparing stream counts as valid before it plays; otherwise it is valid only while its
	 * player is playing, so a muted preloaded loop still counts.
	 */
	public static boolean isValid(int aid) {
		synchronized (instance) {

			SoundStream mas = getInstance().streamLibrary.get(aid);
			if (mas == null)
				return false;
			if (mas.isPreparing())
				return true;
			if (mas.isReleased())
				return false;

			MediaPlayer mp = mas.getMp();
			if (mp == null)
				return false;

			return mp.isPlaying();
		}
	}

	/**
	 * The intended volume is stored before the other checks, so the enable setters and a replayed
	 * preload use it later; if the category is muted the stream is stopped instead.
	 */
	public static void setVolume(int aid, float volume) {
		synchronized (instance) {
			SoundStream mas = getInstance().streamLibrary.get(aid);
			if (mas == null)
				return;
			mas.setIntendedVolume(volume);
			MediaPlayer mp = mas.getMp();
			if (mp == null || mas.isReleased())
				return;
			if (soundShouldBeMuted(mas.getCategorie())) {
				stopSample(aid);
			} else {
				mp.setVolume(volume, volume);
			}
		}
	}

	/**
	 * Needs initSample for the sid first, or playSample finds no path and the preload entry is
	 * removed again.
	 */
	public static void prepareSample(int sid) {

		synchronized (instance) {
			Soundmanager sm = getInstance();
			// Wir hinterlegen die Sid.
			sm.preloadedSids.put(sid, -1);
			// Wir starten den Sound stumm und in Schleife als Prepared-Sound.
			int aid = playSample(sid, true, SoundStream.AC_SOUND_INGAME);
			// Replaces the -1 placeholder with the aid of the silent looping stream. Its category
			// follows the sfx switch. Without a stream (muted, no file) the sid plays unpreloaded.
			if (aid > 0)
				sm.preloadedSids.put(sid, aid);
			else
				sm.preloadedSids.remove(sid);
		}
	}

	private static boolean soundShouldBeMuted(int category) {
		boolean mute = false;
		// Wir unterscheiden hier von den ENABLED zu MUTED, wegen der
		// besseren Lesbarkeit. Unbekannte Kategorien sind stumm.
		switch (category) {
		// Sounds follow the sfx switch, and music the music switch. Every other category is always
		// muted.
		case SoundStream.AC_SOUND_MENU:
		case SoundStream.AC_SOUND_INGAME:
			mute = !sfxEnabled;
			break;
		case SoundStream.AC_MUSIC_MENU:
		case SoundStream.AC_MUSIC_INGAME:
			mute = !musicEnabled;
			break;
		default:
			mute = true;
			break;
		}
		return mute;
	}

	public static void changeSample(int sid, String resource,
			String assetManager, boolean internetfile) {
	}

	/**
	 * Joins both strings with a slash, e.g. "sfx" and "horn.ogg" give "sfx/horn.ogg"; calling
	 * again with the same sid replaces the path.
	 */
	public static void initSample(int sid, String resource,
			String assetManager, boolean internetfile) {

		synchronized (instance) {
			Soundmanager sm = getInstance();
			String s = resource+"/"+assetManager;

			sm.soundlibrary.put(sid, s);
		}
	}

	/**
	 * A player not found in the library is reset and released with its errors swallowed. A
	 * preloaded stream is silenced and kept; any other stream is marked released, dropped and
	 * freed. Looping players do not reach here.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		synchronized (instance) {

			SoundStream masb = findAssoziatedSoundStream(mp);
			if (masb == null || preloadedSids == null) {
				// Just to prevent some IllegalStateExceptions
				try {
					mp.reset();
				} catch (Exception e) {
				}
				try {
					mp.release();
				} catch (Exception e) {
				}
				return;
			}
			// Wenn es ein Preloaded-Stream ist, dann setze die Lautstärke
			// auf 0.
			if (preloadedSids.containsKey(masb.getStreamID())) {
				masb.getMp().setVolume(0, 0);
			} else {
				// ...und wenn es kein preloaded Stream ist, freigeben
				if (masb != null) {
					masb.setReleased(true);
					streamLibrary.remove(masb.getAid());
				}
				mp.reset();
				mp.release();
			}
		}
	}

	/**
	 * Returning true reports every info event as handled without acting on it.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return true;
	}

	/**
	 * Runs during the synchronous prepare in playSample, after the stream is registered, and
	 * clears its preparing flag.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		synchronized (instance) {
			if (mp == null)
				return;

			SoundStream masb = findAssoziatedSoundStream(mp);
			if (masb != null)
				masb.setPreparing(false);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	/**
	 * Compares players by hashCode; with no match it logs the whole library and returns null.
	 */
	public SoundStream findAssoziatedSoundStream(MediaPlayer mp) {
		synchronized (instance) {

			for (int i = 0; i < streamLibrary.size(); i++) {
				if (streamLibrary.valueAt(i).getMp().hashCode() == mp
						.hashCode()) {
					return streamLibrary.valueAt(i);
				}
			}
			Log.e("SoundManager", "SoundStream not found in streamlib: "
					+ printStreamLib());
			return null;
		}
	}

	public String printStreamLib() {
		synchronized (instance) {
			String str = "Printing StreamLib. Size: " + streamLibrary.size()
					+ " Content: ";
			for (int i = 0; i < streamLibrary.size(); i++) {
				str += "entry(" + i + ") " + streamLibrary.valueAt(i).toString()
						+ ":::";
			}
			return str;
		}
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}

	/**
	 * The flag is written before the loop, so later play calls already use it. Enabling restores
	 * the intended volume on music streams still in the library, and disabling stops them.
	 */
	public static void setMusicEnabled(boolean musicEnabled) {
		Soundmanager.musicEnabled = musicEnabled;
		Soundmanager sm = getInstance();

		synchronized (instance) {
			// Rückwärts, da stopSample Einträge aus der streamLibrary entfernt
			for (int i = sm.streamLibrary.size() - 1; i >= 0; i--) {
				SoundStream sas = sm.streamLibrary.valueAt(i);
				if (sas.getCategorie() == SoundStream.AC_MUSIC_MENU
						|| sas.getCategorie() == SoundStream.AC_MUSIC_INGAME) {
					if (musicEnabled==true)
						sas.getMp().setVolume(sas.getIntendedVolume(),sas.getIntendedVolume());
					else
						stopSample(sas.getAid());
				}
			}
		}
	}

	public static boolean isSfxEnabled() {
		return sfxEnabled;
	}

	/**
	 * Disabling stops sound streams: preloaded ones are only muted and stay in the library, while
	 * the rest are released.
	 */
	public static void setSfxEnabled(boolean sfxEnabled) {
		Soundmanager.sfxEnabled = sfxEnabled;
		Soundmanager sm = getInstance();

		synchronized (instance) {
			// Rückwärts, da stopSample Einträge aus der streamLibrary entfernt
			for (int i = sm.streamLibrary.size() - 1; i >= 0; i--) {
				SoundStream sas = sm.streamLibrary.valueAt(i);
				if (sas.getCategorie() == SoundStream.AC_SOUND_INGAME
						|| sas.getCategorie() == SoundStream.AC_SOUND_MENU) {
					// Preloaded streams stay silent until playSample plays them.
					if (sfxEnabled==true) {
						if (!sm.preloadedSids.containsValue(sas.getAid()))
							sas.getMp().setVolume(sas.getIntendedVolume(),sas.getIntendedVolume());
					} else
						stopSample(sas.getAid());
				}
			}
		}
	}
}
