/*
 * Parses one colon-separated result record into public fields: fifteen fixed values come first,
 * then objectiveCount triples, each of text id, points and time bonus, which become
 * MissionObjective entries.
 */
package com.cylafen.emergencymobile.utility;

import java.util.Vector;

public class GameResult {

	/**
	 * Index of the first objective value, just past the fixed fields at indexes 0 to 14.
	 */
	private static final int partsBeforeObjectives=15;

	private static final String separator = ":";
	
	public boolean succeeded;
	public int efficiencePoints;
	public int finalScore;
	public int neededForSilver;
	public int neededForGold;
	public float timeTaken;
	public int failedTextId;
	public int achievedMedal;
	public boolean medalImproved;
	public boolean allSurvived;
	public int allSurvivedPoints;
	public int nextMissionIndex;
	public int unlockedMissionIndex;
	public int oldHighscore;
	public int objectiveCount;
	public Vector<MissionObjective> objectives;

	public GameResult(String gameResultString) {

		// A record with too few parts throws ArrayIndexOutOfBoundsException, and a non-numeric
		// part throws NumberFormatException, so one bad record fails the whole constructor.
		String[] parts=gameResultString.split(separator);

		succeeded=parts[0].equalsIgnoreCase("1");
		efficiencePoints=Integer.valueOf(parts[1]);
		finalScore=Integer.valueOf(parts[2]);
		neededForSilver=Integer.valueOf(parts[3]);
		neededForGold=Integer.valueOf(parts[4]);
		timeTaken=Float.valueOf(parts[5]);
		failedTextId=Integer.valueOf(parts[6]);
		achievedMedal=Integer.valueOf(parts[7]);
		medalImproved=parts[8].equalsIgnoreCase("0"); // "0" marks an improved medal
		allSurvived=parts[9].equalsIgnoreCase("1");
		allSurvivedPoints=Integer.valueOf(parts[10]);
		nextMissionIndex=Integer.valueOf(parts[11]);
		unlockedMissionIndex=Integer.valueOf(parts[12]);
		oldHighscore=Integer.valueOf(parts[13]);
		objectiveCount=Integer.valueOf(parts[14]);
		objectives=new Vector<MissionObjective>();
		
		int offset = 0;
		// With objectiveCount 2, offset takes the values 0 and 3, so parts 15 to 17 and 18 to 20
		// are read; a count of zero leaves the list empty.
		for(; offset < objectiveCount *3; offset = offset+3){
			objectives.add(new MissionObjective(
					Integer.valueOf(parts[partsBeforeObjectives+offset]),
					Integer.valueOf(parts[partsBeforeObjectives+1+offset]),
					Integer.valueOf(parts[partsBeforeObjectives+2+offset])));
		}
		
	}

}
