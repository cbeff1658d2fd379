/*
 * Holds the state of one playing sound around its MediaPlayer: an audio category, a stream id, the
 * intended volume, looping, and preparing and released flags. The class itself never drives the
 * player; callers read and set these values through the accessors.
 */
package com.cylafen.emergencymobile.utility;

import android.media.MediaPlayer;

public class SoundStream {

	private int categorie;
	private int streamID;
	private float intendedVolume;
	private boolean looping;
	private int aid;
	private MediaPlayer mp;

	/**
	 * Only the setters change these two flags. A new stream starts with preparing set and released
	 * cleared, and nothing here keeps them in step with the player's real state.
	 */
	private boolean preparing;
	private boolean released;

	/**
	 * Category values for the categorie field. AC_UNDEFINED, -1, marks a stream with no category.
	 */
	public static final int AC_SOUND_MENU=0;
	public static final int AC_MUSIC_MENU=1;
	public static final int AC_SOUND_INGAME=2;
	public static final int AC_MUSIC_INGAME=3;
	public static final int AC_UNDEFINED=-1;

	public SoundStream(boolean looping,int categorie,MediaPlayer mp,int aid,int sid){
		this.setLooping(looping);
		this.setCategorie(categorie);
		this.setMp(mp);
		this.setAid(aid);
		this.setStreamID(sid);
		this.setPreparing(true);
		this.setReleased(false);
		// Volume starts at full, 1.0, until a caller sets another value.
		this.setIntendedVolume(1.0f);
	}

	@Override
	public String toString(){
		// The preparing and released flags are not included in this text.
		return looping+" "+categorie+" "+streamID+" "+intendedVolume+" "+mp+" "+aid;
	}

	public int getCategorie() {
		return categorie;
	}

	public void setCategorie(int categorie) {
		this.categorie = categorie;
	}

	public int getStreamID() {
		return streamID;
	}

	public void setStreamID(int streamID) {
		this.streamID = streamID;
	}

	public float getIntendedVolume() {
		return intendedVolume;
	}

	public void setIntendedVolume(float intendedVolume) {
		this.intendedVolume = intendedVolume;
	}

	public boolean isLooping() {
		return looping;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public MediaPlayer getMp() {
		return mp;
	}

	public void setMp(MediaPlayer mp) {
		this.mp = mp;
	}

	public boolean isPreparing() {
		return preparing;
	}

	public void setPreparing(boolean preparing) {
		this.preparing = preparing;
	}

	public boolean isReleased() {
		return released;
	}

	public void setReleased(boolean released) {
		this.released = released;
	}

}
