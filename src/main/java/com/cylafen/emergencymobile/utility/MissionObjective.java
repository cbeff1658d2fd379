/*
 * Holds one mission objective's text id, points and time bonus, as GameResult reads them from a
 * result record.
 */
package com.cylafen.emergencymobile.utility;

public class MissionObjective {

	public int textId;
	public int points;
	public int timebonus;
	
	public MissionObjective(int textId, int points, int timebonus){
		this.textId=textId;
		this.points=points;
		this.timebonus=timebonus;
	}
	
	@Override
	public String toString(){
		return "TextId: " + textId + " Points: " + points + " Timebonus: " + timebonus;
	}
}
