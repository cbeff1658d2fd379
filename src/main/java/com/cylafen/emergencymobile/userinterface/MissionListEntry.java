/*
 * Base type for the mission list's rows, which supply their displayed text.
 */
package com.cylafen.emergencymobile.userinterface;

public abstract class MissionListEntry {
	public String name;
	public boolean isSelected;
	public abstract String getMenuString();
}
