/*
 * Holds one mission's menu data: its name, its position and campaign, unlock, medal and highscore
 * state, and its briefing, image and video files. The static HQ entry stands apart from the real
 * missions.
 */
package com.cylafen.emergencymobile.utility;

import com.cylafen.emergencymobile.userinterface.MissionListEntry;

public class Mission extends MissionListEntry {

	/**
	 * The HQ entry uses internNumber -1, which isHQ tests; it is unlocked and has empty name and
	 * file strings.
	 */
	public static Mission HQ = new Mission("",0,0,-1,false,true,0,0,"","","",0);

	public int orderNumber;
	public int mCampaignIndex;
	public int internNumber;

	public boolean mIsBonus;
	public boolean mIsUnlocked;
	public int mMedal;
	public int mHighscore;
	public String mBriefing;
	public String mImageFile;
	public String mVideoFile;
	public float thumbnail;


	/**
	 * Note the order: videoFile comes before imageFile in the parameter list, and thumbnailWidth
	 * is stored in the field thumbnail.
	 */
	public Mission(String name,int orderNumber, int campaignIndex, int internNumber, boolean isBonus, boolean isUnlocked, int medal, int highscore, String briefing, String videoFile, String imageFile,float thumbnailWidth){
		this.name=name;
		this.orderNumber=orderNumber;
		this.mCampaignIndex=campaignIndex;
		this.internNumber=internNumber;
		this.mIsBonus=isBonus;
		this.mIsUnlocked=isUnlocked;
		this.mMedal=medal;
		this.mHighscore=highscore;
		this.mBriefing=briefing;
		this.mImageFile=imageFile;
		this.mVideoFile=videoFile;
		this.thumbnail=thumbnailWidth;

	}

	@Override
	public String getMenuString() {
		return this.name;
	}

	/**
	 * True for any mission whose internNumber is -1, not only the HQ instance.
	 */
	public boolean isHQ(){
		return internNumber==-1;
	}
}
