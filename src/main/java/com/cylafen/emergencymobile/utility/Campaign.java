/*
 * Keeps a static registry of every Campaign ever constructed, so a menu name can later be resolved
 * back to its campaign object.
 */
package com.cylafen.emergencymobile.utility;

import com.cylafen.emergencymobile.userinterface.MissionListEntry;

import java.util.HashSet;
import java.util.Set;

public class Campaign extends MissionListEntry{
	
	/**
	 * Each constructor adds itself here and nothing removes entries, so campaigns stay reachable
	 * for the process lifetime.
	 */
	private static Set<Campaign> campaigns=new HashSet<Campaign>();
	
	private boolean unlocked;
	
	public Campaign(String name, boolean unlocked){
		this.name=name;
		this.unlocked=unlocked;
		campaigns.add(this);
	}
	
	public boolean isUnlocked() {
		return unlocked;
	}

	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	@Override
	public String getMenuString() {
		return name;
	}
	
	/**
	 * Case-insensitive linear search; returns null when no name matches, and with duplicate names
	 * the winner depends on HashSet iteration order.
	 */
	public static Campaign getCampaign(String name){
		for(Campaign camp : campaigns){
			if(camp.name.equalsIgnoreCase(name))return camp;
		}
		return null;
	}

}
