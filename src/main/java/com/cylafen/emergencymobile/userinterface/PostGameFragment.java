/*
 * Shows the screens after a mission ends: one fail screen, or a chain of success screens (win
 * banner, score table, medal, optional unlock) that each tap moves forward. onCreateView chooses
 * fail or win from the static EmergencyActivity.gameResult, starts the matching music and inflates
 * one layout, then onViewCreated runs findViews and setViewContents for the current state. Each
 * tap in onClick advances the state, calls hideViews on the previous screen, inflates the next
 * layout and adds it to the container. The final step stops the music and swaps in another
 * fragment. catchBackButton sends the back key down the same path.
 */
package com.cylafen.emergencymobile.userinterface;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.EmergencyConstants;
import com.cylafen.emergencymobile.R;
import com.cylafen.emergencymobile.utility.MissionObjective;
import com.cylafen.emergencymobile.utility.NativeLibrary;
import com.cylafen.emergencymobile.utility.SoundStream;
import com.cylafen.emergencymobile.utility.Soundmanager;
import com.cylafen.emergencymobile.utility.Utility;

/**
 * The deprecated calls used here are View.setBackgroundDrawable and Resources.getColor(int).
 */
@SuppressWarnings("deprecation")
public class PostGameFragment extends Fragment implements View.OnClickListener
{
	//GUI-------
	// Failscreen
	TextView title, hint;
	/**
	 * onClick tells these two buttons apart by reference, so they must be the instances bound by
	 * findViews for the fail layout.
	 */
	Button retry, quit;

	// Winscreen
	TextView missionTitle, missionSuccessText;
	ImageView backBox;
	
    // Scoretable
	TextView totalText, totalPoints, 
	         personalText, personalScore;
	/**
	 * Each array holds the cells of up to five objective rows, where index i is bound to the
	 * layout ids numbered i+1 (scoringBasicScore1 and so on).
	 */
	TextView [] basicScore = new TextView[5],
			    objective = new TextView[5],
		            bonus = new TextView[5], 
		       bonusScore = new TextView[5];
	/**
	 * Entries 0 to 4 are the objective rows and entries 5 and 6 are the two extra table rows, all
	 * bound only in the table state.
	 */
	View [] row = new View[7];		
	Button miniScoreloop;
	
	// Medal
	View frame;
	TextView top, bottom;
	ImageView big, small;
	
	// Unlock
	TextView unlockedStatement, unlockedMission;
	ImageView unlockedThumbnail;
		
	/**
	 * Kept from onCreateView so that reInflate can inflate later screens and onClick can add them
	 * to, or clear, the same container.
	 */
	LayoutInflater inflater;
	ViewGroup container;
	EmergencyActivity act;
	/**
	 * view always points at the most recently inflated layout, because reInflate overwrites it;
	 * nextScreen holds the same layout when onClick creates it.
	 */
	private View view, nextScreen;
		
	/**
	 * The values follow the order of the screens; STATE_FAIL has no successor and leaves through
	 * its retry or quit buttons.
	 */
	private final int STATE_FAIL = 0, STATE_WIN = 1, STATE_TABLE = 2, STATE_MEDAL = 3, STATE_UNLOCK = 4;
	private int state;
	/**
	 * Stream handle from playSample, passed to stopSample on every exit path so the win or fail
	 * music does not keep playing in the next fragment.
	 */
	private int winfailsound;
	/**
	 * This default is replaced in onViewCreated with 768 or 650 before any background is decoded.
	 */
	private int bgscale = 128;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		this.container = container;
		
		// With no mission recorded, or an internNumber of -1, the fragment returns to the main
		// menu and returns null, so no post-game layout is built.
		if(EmergencyActivity.lastMissionPlayed==null || EmergencyActivity.lastMissionPlayed.internNumber==-1)
		{	
			EmergencyActivity activity = (EmergencyActivity) getActivity();
			activity.replaceFragment(activity.mMenuFragment, true);
			return null;
		}
		
		// depending on winning or losing, inflate only one xml
		if(EmergencyActivity.gameResult.succeeded)
		{	state = STATE_WIN;	
			winfailsound = Soundmanager.playSample("music/mission_won.m4a",false,SoundStream.AC_MUSIC_MENU); 

			// The score is submitted whenever the win screen is created, before the player sees
			// the table.
			EmergencyActivity.sendHighscoresToGoogleGameServices
			(EmergencyActivity.gameResult.finalScore, EmergencyActivity.lastMissionPlayed.internNumber);
							
			view = reInflate(R.layout.success);
		}
		else
		{	state = STATE_FAIL;	
			winfailsound = Soundmanager.playSample("music/mission_lost.m4a",false,SoundStream.AC_MUSIC_MENU); 
			EmergencyActivity.tracker.trackEvent("GameResult", "MissionEndedWithResult", "Mission " + EmergencyActivity.lastMissionPlayed.internNumber, 0);
			view = reInflate(R.layout.fail);
		}
		
		return view;
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		Utility.unbindDrawables(view, "PostGameFrag");
	}
	
	/**
	 * The drawables of the layout being replaced are released first, then the new layout is
	 * inflated against the saved container without being attached; the caller decides where it
	 * goes.
	 */
	private View reInflate(int resID)
	{
		Utility.unbindDrawables(view, "PostGameFrag");
		return view = inflater.inflate(resID,container,false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		// Target size passed to Utility.decodeResourceID for full-screen backgrounds, chosen by
		// device class.
		if(EmergencyActivity.tablet) bgscale = 768;
		else bgscale = 650;
		
		act = (EmergencyActivity) getActivity();
		// findViews must run first, because setViewContents dereferences the fields it binds for
		// the same state.
		findViews(view);
		setViewContents(view);
	}


	/**
	 * Fills the views bound by findViews for the current state, so it must receive the layout
	 * inflated for that state.
	 */
	private void setViewContents(View view) 
	{
		switch(state)
		{
		 case STATE_FAIL: 
			title.setText( NativeLibrary.getLocalizedStringFromTagString("ID_MENU_FAILURE") );
			hint.setText( NativeLibrary.getLocalizedString(EmergencyActivity.gameResult.failedTextId) );
		break;
		 
		 case STATE_WIN:
			missionTitle.setText( EmergencyActivity.lastMissionPlayed.name );
			missionSuccessText.setText( NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SUCCESS") );
			view.setBackgroundDrawable( Utility.decodeResourceID(getResources(), R.drawable.menu_bg_win, bgscale));
			backBox.setBackgroundDrawable( Utility.decodeResourceID(getResources(), R.drawable.menu_win_bar, 150));
			// A tap anywhere on the banner reaches onClick, which moves on to the score table.
			view.setOnClickListener(this);
		break;
		 
		 case STATE_TABLE:
			view.setBackgroundDrawable( Utility.decodeResourceID(getResources(), R.drawable.menu_bg_win, bgscale));
			
			// With objectiveCount n, rows 0 to n-1 show objectives, row n shows the efficiency and
			// survival totals, and later rows are hidden. For example n=3 fills rows 0 to 2, puts
			// totals in row 3 and hides row 4. With n=5 every row holds an objective and no totals
			// row is drawn.
			for(int i=0; i<5; ++i)
			{
				if(i < EmergencyActivity.gameResult.objectiveCount)
				{ // make string with all points, text, bonus
					MissionObjective mo = EmergencyActivity.gameResult.objectives.elementAt(i);
					// "%,d" adds the grouping separator of the default locale, so 12345 becomes
					// "12,345" in English.
					basicScore[i].setText(String.format("%,d", mo.points));
					objective[i].setText( NativeLibrary.getLocalizedString(mo.textId) );
					bonus[i].setText( NativeLibrary.getLocalizedStringFromTagString("ID_INGAME_SPEEDBONUS") );
					bonusScore[i].setText(String.format("%,d", mo.timebonus ));
					// A zero time bonus greys out both the label and the value so that scoring
					// rows stand out.
					if(mo.timebonus==0)
					{// grey out bonuses that gave no points
						bonus[i].setTextColor(getResources().getColor(R.color.grey));
						bonusScore[i].setTextColor(getResources().getColor(R.color.grey));
					}
				}
				else if(i == EmergencyActivity.gameResult.objectiveCount)
				{ // write there the final scoring
					basicScore[i]
							.setText(String.format("%,d", EmergencyActivity.gameResult.efficiencePoints ));
					objective[i].setText( NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SUCCESS_TIMEBONUS") );
					bonus[i].setText( NativeLibrary.getLocalizedStringFromTagString("ID_INGAME_SURVIVALBONUS") );
					bonusScore[i]
							.setText(String.format("%,d", EmergencyActivity.gameResult.allSurvivedPoints ));
					if(EmergencyActivity.gameResult.allSurvivedPoints==0) 
					{
						bonus[i].setTextColor(getResources().getColor(R.color.grey));
						bonusScore[i].setTextColor(getResources().getColor(R.color.grey));
					}
				}
				else
				{ // unused row
					// GONE removes the row's space from the layout, and the cells are also set
					// invisible.
					row[i].setVisibility(View.GONE);
					basicScore[i].setVisibility(View.INVISIBLE);
					objective[i].setVisibility(View.INVISIBLE);
					bonus[i].setVisibility(View.INVISIBLE);
					bonusScore[i].setVisibility(View.INVISIBLE);
				}
			}
			totalText.setText( NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SUCCESS_TOTALSCORE") );
			totalPoints.setText( String.format("%,d", EmergencyActivity.gameResult.finalScore ));
			personalText.setText( NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SUCCESS_HIGHSCORE") );
			personalScore.setText( String.format("%,d", EmergencyActivity.gameResult.oldHighscore ));
			view.setOnClickListener(this);
			
			// The leaderboard button gets its own listener; onClick compares v against it to stay
			// on the table rather than advance.
			miniScoreloop.setOnClickListener(this);
		break;
		
		 case STATE_MEDAL:			
			// achievedMedal 1 to 3 picks bronze, silver or gold. The lower text and small image
			// preview the next medal, and gold hides both. Any other value only logs, leaving the
			// medal views at their layout defaults.
			switch(EmergencyActivity.gameResult.achievedMedal)
			{
			 case 1: // bronze
				top.setText( NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SUCCESS_MEDAL_BRONZE") );
				// For example, neededForSilver = 5000 shows "= 5,000 " followed by the localized
				// score word.
				bottom.setText( "= "+ String.format("%,d", EmergencyActivity.gameResult.neededForSilver) + " " + NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SUCCESS_SCORE") );
				big.setImageDrawable( Utility.decodeResourceID(getResources(), R.drawable.menu_win_medal_bronze, 346));
				small.setImageDrawable( Utility.decodeResourceID(getResources(), R.drawable.menu_missions_medal_silver, 64));
	     	break;
			 case 2: // silver
				top.setText( NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SUCCESS_MEDAL_SILVER") );
				bottom.setText( "= "+ String.format("%,d", EmergencyActivity.gameResult.neededForGold) + " " + NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SUCCESS_SCORE") );
				big.setImageDrawable( Utility.decodeResourceID(getResources(), R.drawable.menu_win_medal_silver, 346));
				small.setImageDrawable( Utility.decodeResourceID(getResources(), R.drawable.menu_missions_medal_gold, 64));
			break;
			 case 3: // gold
				top.setText( NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SUCCESS_MEDAL_GOLD") );
				bottom.setVisibility( View.INVISIBLE );
				big.setImageDrawable( Utility.decodeResourceID(getResources(), R.drawable.menu_win_medal_gold, 346));
				small.setVisibility( View.INVISIBLE );
			break;
			 default: Log.wtf(getClass().getName(), "Unknown medal?!");
			}
			view.setBackgroundDrawable( Utility.decodeResourceID(getResources(), R.drawable.menu_bg_win, bgscale));
			view.setOnClickListener(this);
		break;
		
		 case STATE_UNLOCK:
			view.setOnClickListener(this);
			unlockedStatement.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_UNLOCK"));
			// 1-based internal index of the unlocked mission
			int x = EmergencyActivity.gameResult.unlockedMissionIndex + 1;
			// Convert this internal index [x] to the displayed mission number
			int missionNumber = mapInternIndexToMissionNumber(x, EmergencyActivity.lastMissionPlayed.mCampaignIndex);
			// The strings start empty and are set only for campaign indexes 0, 2 and 3.
			String imagePath = "", missionContent = "";
			// -1 comes from mapInternIndexToMissionNumber when the index has no mapping; the
			// thumbnail and mission title then keep their layout defaults.
			if(missionNumber==-1)
				Log.e("Unlock", "Mission Index not found... postgamefragment");
			else
			{
				// The campaign selects the resource name prefix. For example, mission number 7 in
				// campaign 0 gives "drawable/menu_unlock_m07" and the string tag "ID_M07_TITLE".
				switch( EmergencyActivity.lastMissionPlayed.mCampaignIndex )
				{
				case 0:
					imagePath = "drawable/menu_unlock_m" + castToTwoDigit(missionNumber);
					missionContent = "ID_M" + castToTwoDigit( missionNumber) + "_TITLE";
				break;
				case 2:
					imagePath = "drawable/menu_unlock_pack01_m" + castToTwoDigit(missionNumber);
					missionContent = "ID_MP01_M" + castToTwoDigit(missionNumber)+ "_TITLE";
				break;
				case 3:
					imagePath = "drawable/menu_unlock_pack02_m" + castToTwoDigit(missionNumber);
					missionContent = "ID_MP02_M" + castToTwoDigit(missionNumber) + "_TITLE";
				break;
				}
				// getIdentifier resolves a name of the form "type/name" at run time and returns 0
				// if no such resource exists.
				int resourceId = act.getResources().getIdentifier(imagePath, null, act.getPackageName());
				unlockedThumbnail.setImageDrawable( Utility.decodeResourceID(getResources(), resourceId, bgscale));
				unlockedMission.setText( NativeLibrary.getLocalizedStringFromTagString(missionContent) );
			}		
		}
	}	

	/**
	 * Zero-pads to two digits to match the resource and tag names: 7 becomes "07" and 12 stays
	 * "12".
	 */
	private String castToTwoDigit(final int i)
	{
		if(i<10)
			return "0" + i;
		else
			return String.valueOf(i);
	}

	/**
	 * Called after onClick has already set the new state, so each case hides and releases the
	 * views of the screen being left. Entering MEDAL clears the table rows, entering TABLE clears
	 * the win banner, and entering UNLOCK clears the medal views plus table rows 5 and 6.
	 */
	private void hideViews() 
	{
		switch( state )
		{
		   case STATE_MEDAL:
			  for(int i=0; i<5; ++i)
			  {
				    basicScore[i].setVisibility( View.INVISIBLE );
					objective[i].setVisibility( View.INVISIBLE );
					    bonus[i].setVisibility( View.INVISIBLE );
					bonusScore[i].setVisibility( View.INVISIBLE );
					 	    row[i].setVisibility( View.INVISIBLE );
						
					basicScore[i] = null;
					    objective[i] = null;
					         bonus[i] = null;
					    bonusScore[i] = null;
					         	row[i] = null;
			  }
		   break;
		   
		   case STATE_TABLE:
			  missionTitle.setVisibility( View.INVISIBLE );
			  missionSuccessText.setVisibility( View.INVISIBLE );
			  backBox.setVisibility( View.INVISIBLE );
			  
			  missionTitle = null;
			  missionSuccessText = null;
			  backBox = null;
		   break;
		   
		   case STATE_UNLOCK:
			  frame.setVisibility( View.INVISIBLE );
			  top.setVisibility( View.INVISIBLE );
			  bottom.setVisibility( View.INVISIBLE );
			  big.setVisibility( View.INVISIBLE );
			  small.setVisibility( View.INVISIBLE );
			  row[5].setVisibility( View.INVISIBLE );
			  row[6].setVisibility( View.INVISIBLE );
			  frame = null;
			  top = null;
			  bottom = null;
			  big = null;
			  small = null;
			  row[5] = null;
			  row[6] = null;
		}
	}

	/**
	 * Binds the fields for the current state from the given layout. Fields of other states keep
	 * their values, so only the current state's fields may be used afterwards.
	 */
	private void findViews(View view)
	{
		switch( state )
	    {
		   case STATE_FAIL: 
			  title = (TextView) view.findViewById(R.id.failscreentextViewTitle);
			  hint = (TextView) view.findViewById(R.id.failscreentextViewHint);
			  retry = (Button) view.findViewById(R.id.failscreenbuttonretry);
			  quit = (Button) view.findViewById(R.id.failscreenbuttonquit); 
			  // The fail buttons get their listeners here, because setViewContents only sets their
			  // texts.
			  retry.setOnClickListener(this);
			  quit.setOnClickListener(this);
		   break;
	 
		   case STATE_WIN:
			  missionTitle = (TextView) view.findViewById(R.id.scoreMissionTitle);
			  missionSuccessText = (TextView) view.findViewById(R.id.scoreMissionSuccessText);
			  backBox = (ImageView) view.findViewById(R.id.scoreMissionImageView);
		   break;
		   
		   case STATE_TABLE:
			  basicScore[0] = (TextView) view.findViewById(R.id.scoringBasicScore1);
			  objective[0] = (TextView) view.findViewById(R.id.scoringObjective1);
			  bonus[0] = (TextView) view.findViewById(R.id.scoringBonus1);
			  bonusScore[0] = (TextView) view.findViewById(R.id.scoringBonusScore1);
			      row[0] = 		view.findViewById(R.id.scoringRow1);
			  basicScore[1] = (TextView) view.findViewById(R.id.scoringBasicScore2);
			  objective[1] = (TextView) view.findViewById(R.id.scoringObjective2);
			  bonus[1] = (TextView) view.findViewById(R.id.scoringBonus2);
			  bonusScore[1] = (TextView) view.findViewById(R.id.scoringBonusScore2);
			      row[1] = 		view.findViewById(R.id.scoringRow2);
			  basicScore[2] = (TextView) view.findViewById(R.id.scoringBasicScore3);
			  objective[2] = (TextView) view.findViewById(R.id.scoringObjective3);
			  bonus[2] = (TextView) view.findViewById(R.id.scoringBonus3);
			  bonusScore[2] = (TextView) view.findViewById(R.id.scoringBonusScore3);
			      row[2] = 		view.findViewById(R.id.scoringRow3);
			  basicScore[3] = (TextView) view.findViewById(R.id.scoringBasicScore4);
			  objective[3] = (TextView) view.findViewById(R.id.scoringObjective4);
			  bonus[3] = (TextView) view.findViewById(R.id.scoringBonus4);
			  bonusScore[3] = (TextView) view.findViewById(R.id.scoringBonusScore4);
			  	  row[3] = 		view.findViewById(R.id.scoringRow4);
			  basicScore[4] = (TextView) view.findViewById(R.id.scoringBasicScore5);
			  objective[4] = (TextView) view.findViewById(R.id.scoringObjective5);
			  bonus[4] = (TextView) view.findViewById(R.id.scoringBonus5);
			  bonusScore[4] = (TextView) view.findViewById(R.id.scoringBonusScore5);
			  	  row[4] = 		view.findViewById(R.id.scoringRow5);
			  totalText = (TextView) view.findViewById(R.id.scoringTotalText);
			  totalPoints = (TextView) view.findViewById(R.id.scoringTotalPoints);
			  personalText = (TextView) view.findViewById(R.id.scoringPersonalBest);
			  personalScore = (TextView) view.findViewById(R.id.scoringPersonalScore);	  
			  row[5] = 		view.findViewById(R.id.scoringRow6);
			  row[6] = 		view.findViewById(R.id.scoringRow7);
			  
			  miniScoreloop = (Button) view.findViewById(R.id.miniscoreloopbutton);			 			  
			  // For the licensing service checked here the leaderboard button is hidden but stays
			  // in the layout, so setViewContents can still attach its listener.
			  if (EmergencyConstants.licensingService == EmergencyConstants.LicensingService.AMAZONLICENSING) miniScoreloop.setVisibility(View.INVISIBLE);
			  
		   break;
		   
		   case STATE_MEDAL:
			   frame = view.findViewById(R.id.medalLayout);
			   
			   top = (TextView) view.findViewById(R.id.medalTitle);
			   bottom = (TextView) view.findViewById(R.id.medalSmalText);
			   big = (ImageView) view.findViewById(R.id.medalBigImg);
			   small = (ImageView) view.findViewById(R.id.medalSmalImg);
		   break;
		   
		   case STATE_UNLOCK:
			   unlockedStatement = (TextView) view.findViewById(R.id.unlockedStatement);
			   unlockedMission = (TextView) view.findViewById(R.id.unlockedMission);
			   unlockedThumbnail = (ImageView) view.findViewById(R.id.unlockedThumbnail);
	   }
	}

	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * v is null when called from catchBackButton. In every success state except STATE_TABLE, v is
	 * ignored, and in STATE_TABLE null never equals miniScoreloop, so the screen advances.
	 */
	@Override
	public void onClick(View v)
	{
		EmergencyActivity activity = (EmergencyActivity) getActivity();

		EmergencyActivity.playClickSound();		
		switch(state)
		{
		 case STATE_FAIL: 
			if(v == retry)
			{
				// resetting level to initial state!
				GLRenderer.setRestartLevel();
				// The restart is recorded with the player's current settings before the game
				// fragment is shown again.
				CampaignFragment.trackLevelStart(
						EmergencyActivity.lastMissionPlayed.internNumber,
						activity.language,
						activity.tutorialEnabled,
						activity.lefthanded,
						Soundmanager.isMusicEnabled(),
						Soundmanager.isSfxEnabled());
				// A new GL view is built for the restarted level, and the loading screen is shown
				// before the fragment switch.
				activity.mGlFragment.mGLView = new GLView(activity.getApplication());
				activity.setLoadingScreenVisible(true);
				 
				Soundmanager.stopSample(winfailsound);
				activity.replaceFragment(activity.mGlFragment, true); 
				// Removes every layout in the container, including any added by hand in onClick,
				// before the next fragment takes over.
				container.removeAllViews();
			}
			else if(v == quit)
			{		
				Soundmanager.stopSample(winfailsound);
				activity.replaceFragment(activity.mMenuFragment, true); 
				container.removeAllViews();
			}
			else Log.wtf(getClass().getName(), "Unknown View clicked");
		break;
		
		 case STATE_WIN:
			// The state changes before hideViews because hideViews picks its case from the new
			// state.
			state = STATE_TABLE;
			hideViews();
		 	findViews(nextScreen = reInflate(R.layout.scoretable));
		 	setViewContents( nextScreen );
		 	// The next screen is added to the container by hand, next to the layout the fragment
		 	// returned, and removeAllViews clears both when leaving.
		 	container.addView( nextScreen );
		break;
		
		 case STATE_TABLE:
			 if(v == miniScoreloop)
			 {
				 // Opens the leaderboard for this mission without changing state, so the table
				 // stays up.
				 EmergencyActivity.act.openHighscoreFromGoogleGameServices(EmergencyActivity.lastMissionPlayed.internNumber);
			 }
			 else
			 {
				state = STATE_MEDAL;
				hideViews();
				findViews(nextScreen = reInflate(R.layout.medal));
				setViewContents( nextScreen );	
				container.addView( nextScreen );
			 }		 
		break;
		
		 case STATE_MEDAL:
			// show the unlock screen only if a mission was unlocked
			if(EmergencyActivity.gameResult.unlockedMissionIndex == -1)
			{
				Soundmanager.stopSample(winfailsound);
				activity.replaceFragment(activity.mCampaignMenuFragment, true); 
				container.removeAllViews();
			}
			else
			{ 
				state = STATE_UNLOCK;
				hideViews();
				findViews( nextScreen = reInflate(R.layout.unlock) );
				setViewContents( nextScreen );
				container.addView( nextScreen );
			}
		break;
		
		 case STATE_UNLOCK:
			Soundmanager.stopSample(winfailsound);
			// Only this exit restarts the background sound; the other exits just stop the win or
			// fail music.
			EmergencyActivity.playBackgroundSound();
			activity.replaceFragment(activity.mCampaignMenuFragment, true); 
			container.removeAllViews();
		break;
		}	
	}

	/**
	 * Outside the fail screen, back behaves like a tap and advances one screen. On the fail screen
	 * it stops the music and returns to the main menu.
	 */
	public void catchBackButton()
	{
		if(state != STATE_FAIL) onClick(null);
		else
		{
			Soundmanager.stopSample(winfailsound);
			act.replaceFragment(act.mMenuFragment, true); 
		}
	}
	
	/**
	 * This method will map mission index to mission number,using the following table:

	 	Campaign 1
		01 01
		02 02
		03 04
		04 03 
		05 05
		06 06
		07 09
		08 07
		09 08
		10 11
		11 12
		12 10
		13 13
		*/
	public static int mapInternIndexToMissionNumber(int internIndex, int campaignIndex) 
	{
		// Campaign index 0 uses the table above. For example, internIndex 7 maps to mission 9 and
		// 12 maps to 10. Indexes 2 and 3 map 1 to 3 onto themselves. Any other campaign or index
		// falls through to -1.
		switch(campaignIndex)
		{
			case 0:// Basic Campaign
				switch(internIndex)
				{
					case 1: return 1;
					case 2: return 2;
					case 3: return 4;
					case 4: return 3;
					case 5: return 5;
					case 6: return 6;
					case 7: return 9;
					case 8: return 7;
					case 9: return 8;
					case 10: return 11;
					case 11: return 12;
					case 12: return 10;
					case 13: return 13;
				}
			break;
			
			case 2:// first map pack
				switch(internIndex)
				{
					case 1: return 1;
					case 2: return 2;
					case 3: return 3;
				}
			break;
			
			case 3:// second map pack
				switch(internIndex)
				{
				case 1: return 1;
				case 2: return 2;
				case 3: return 3;
			}
		}	
		return -1;
	}
}
