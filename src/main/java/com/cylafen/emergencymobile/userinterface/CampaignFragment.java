/*
 * Shows the list of campaigns and missions, lets the player select an unlocked mission, shows its
 * briefing, highscore and a preview video, and starts it in the GL fragment. Entries reach the
 * static vector only through insertEntry; setUpListView clears the vector, asks NativeLibrary for
 * campaigns and missions, then copies the vector into the static values array that backs the list.
 * On phones a ViewSwitcher flips between list and description, tracked by state, so the start
 * button takes two presses. On tablets both views are visible, so a row click fills the summary
 * and one press starts. The MediaPlayer listeners are the activity's mCampaignMenuFragment
 * instance, not necessarily this one.
 */
package com.cylafen.emergencymobile.userinterface;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.EmergencyConstants;
import com.cylafen.emergencymobile.R;
import com.cylafen.emergencymobile.utility.Campaign;
import com.cylafen.emergencymobile.utility.MediaFilePackage;
import com.cylafen.emergencymobile.utility.Mission;
import com.cylafen.emergencymobile.utility.NativeLibrary;
import com.cylafen.emergencymobile.utility.PurchaseableCampaign;
import com.cylafen.emergencymobile.utility.Soundmanager;
import com.cylafen.emergencymobile.utility.Utility;

import java.util.Vector;

public class CampaignFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, MediaPlayer.OnPreparedListener,
                MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener
{
    /**
     * Static, so it is shared by every instance of the fragment; entries keep the order in which
     * insertEntry adds them.
     */
    private static Vector<MissionListEntry> missionListEntryVector = new Vector<MissionListEntry>();
    private TextView                        textViewMissionTitleLoading;
    private ViewSwitcher                    viewSwitcherListVsDescr;
    private Button                          startMissionButton;
    private Button                          highscoreButton;
    private Button                          backButton;
    private ListView                        listView;
    /**
     * -1 means no row has been selected yet. currentlySelectedView keeps that row so its highlight
     * can be removed on the next click.
     */
    private int                             currentlySelectedPosition = -1;
    private View                            currentlySelectedView     = null;
    private TextView                        textViewHighscore;
    private TextView                        textViewMissionDescription;
    private TextView                        textViewPersonalBest;

    private ImageView                       imageViewPointsIcon;
    /**
     * Static snapshot of the vector; list positions index directly into it in onItemClick and
     * onClick.
     */
    private static MissionListEntry[]       values;
    private View                            view;
    /**
     * state matters only on phones, where viewSwitcherListVsDescr is non-null.
     */
    private final int                       STATE_LIST                = 1;
    private final int                       STATE_MISSION             = 2;
    private int                             state;

    private Mission                         selectedLevel;
    private int                             selectedLevelNumber;
    private SurfaceView                     surfaceView;

    private SurfaceHolder                   mHolder;
    private MediaPlayer                     mp;
    /**
     * Static because trackLevelStart is static and reads it; it is set in onViewCreated, so
     * trackLevelStart needs a view to have been created first.
     */
    private static EmergencyActivity        act;
    /**
     * True only after onPrepared; reset when a new surface loads a video and on error, and it
     * guards the isPlaying call in catchBackButtonClick.
     */
    private boolean m_MpPrepared = false;

    /**
     * Asset path built in setSummaryViewContent and read later in surfaceCreated.
     */
    String                                  currentVideoFilename;

    /**
     * Adds one list entry. With unlockAllLevel every entry is forced unlocked and kept; otherwise
     * a purchaseable entry that is still locked is dropped. Example: isGroup=true,
     * purchaseable=false, isUnlocked=false gives a PurchaseableCampaign, while the same group with
     * purchaseable=true is skipped.
     */
    public static void insertEntry(boolean isGroup, boolean isUnlocked, int internNumberOrHighscore, int position7Digits, int available5Digits, boolean purchaseable,
                    String levelOrCampaignName, String Android_productIdOrIAmazonId, String componentsMaterialDescription, String componentsBackgroundImage,
                    int numStars, int shortestPossibleTime, float thumbNailTime)
    {

        // Gather all information of if/what way the level is unlocked
        if (EmergencyConstants.unlockAllLevel)
        {
            isUnlocked = true;
        }
        // purchaseable entries that are not unlocked are skipped
        else if (purchaseable && (!isUnlocked))
        {
            return;
        }

        if (isGroup)
        {
            if (isUnlocked)
            {
                Campaign newCampaign = new Campaign(levelOrCampaignName, isUnlocked);
                missionListEntryVector.add(newCampaign);
            }
            else
            {
                PurchaseableCampaign newPurchasesAbleCampaign = new PurchaseableCampaign(levelOrCampaignName, Android_productIdOrIAmazonId, isUnlocked);
                missionListEntryVector.add(newPurchasesAbleCampaign);
            }

        }
        else
        {
            // Non-group rows become a Mission; internNumberOrHighscore is passed through
            // unchanged.
            Mission mission = new Mission(levelOrCampaignName, internNumberOrHighscore, position7Digits, available5Digits, purchaseable, isUnlocked, shortestPossibleTime,
                            numStars, Android_productIdOrIAmazonId, componentsMaterialDescription, componentsBackgroundImage, thumbNailTime);
            missionListEntryVector.add(mission);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated root is kept so setUpListView can find the list and onDestroyView can
        // unbind its drawables.
        view = inflater.inflate(R.layout.campaign, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        act = ((EmergencyActivity) getActivity());
        // get UI elements

        if (!act.tablet)
        {
            // Only phone layouts use the switcher; on tablets the field stays null.
            viewSwitcherListVsDescr = (ViewSwitcher) view.findViewById(R.id.viewSwitcherMissionList);
        }
        textViewMissionTitleLoading = (TextView) view.findViewById(R.id.textViewMissionTitleLoading);
        textViewMissionDescription = (TextView) view.findViewById(R.id.textViewMissionDescription);
        textViewPersonalBest = (TextView) view.findViewById(R.id.textViewPersonalBest);
        imageViewPointsIcon = (ImageView) view.findViewById(R.id.ImageView01);
        textViewHighscore = (TextView) view.findViewById(R.id.textViewScore);
        startMissionButton = (Button) view.findViewById(R.id.startmission);
        highscoreButton = (Button) view.findViewById(R.id.campaignHighscores);
        backButton = (Button) view.findViewById(R.id.campaignBackButton);

        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView1);

        // set up listener for the buttons
        backButton.setOnClickListener(this);
        startMissionButton.setOnClickListener(this);
        // The start and highscore buttons stay hidden until onItemClick selects an unlocked
        // mission.
        startMissionButton.setVisibility(View.INVISIBLE);
        highscoreButton.setOnClickListener(this);
        highscoreButton.setVisibility(View.INVISIBLE);

        // hide things until selection is made
        textViewPersonalBest.setVisibility(View.INVISIBLE);
        imageViewPointsIcon.setVisibility(View.INVISIBLE);
        textViewHighscore.setVisibility(View.INVISIBLE);

        setUpListView();

        // Phones start on the list page of the switcher.
        state = STATE_LIST; // initial state

    }

    /**
     * On tablets, back always returns to the menu. On phones in the mission state, it stops the
     * video, flips back to the list and restarts the background music that surfaceCreated stopped.
     */
    public void catchBackButtonClick()
    {
        if (act.tablet)
        {
            act.replaceFragment(act.mMenuFragment);
        }
        else
        {
            switch (state)
            {
                case STATE_LIST:
                    act.replaceFragment(act.mMenuFragment);
                    break;

                case STATE_MISSION:

                    // mp is null after onError, and it is not ready before onPrepared, so
                    // isPlaying is called only once the flag is set.
                    if(m_MpPrepared)
                    {
                        if (mp.isPlaying() == true)
                            mp.stop();
                    }
                    viewSwitcherListVsDescr.showPrevious();
                    
                    act.playBackgroundSound();

                    state = STATE_LIST;
                    break;

                default:
                    Log.wtf("CampaignFragment", "undefined state?! wtf?");

            }
        }
    }

    /**
     * Rebuilds the list from scratch each time the view is created.
     */
    private void setUpListView()
    {
        // Clearing first keeps repeated view creation from duplicating the native entries.
        missionListEntryVector.removeAllElements();

        // Fill campaign and missionListEntryVector
        NativeLibrary.getCampaignsAndMissions();

        // fill campaign/mission values
        values = new MissionListEntry[missionListEntryVector.size()];

        // List positions equal indices here, which onItemClick and onClick rely on.
        for (int a = 0; a < values.length; a++)
        {
            values[a] = missionListEntryVector.get(a);
        }

        MissionArrayAdapter adapter = new MissionArrayAdapter(getActivity(), values);
        listView = (ListView) view.findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setDivider(null);
        listView.setDrawingCacheEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);

        listView.setOnItemClickListener(this);

    }

    /**
     * Campaign header rows are ignored. Locked missions play the click sound and music but change
     * nothing else. Tablets fill the summary and loading screen right away; phones defer that to
     * the first start-button press.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (!(values[position] instanceof Mission))
            return;// selected line is a group (aka campaign), so do nothing

        EmergencyActivity.playClickSound();
        
        act.playBackgroundSound();


        // Locked missions are neither highlighted nor selectable.
        if (((Mission) values[position]).mIsUnlocked)
        {
            if (currentlySelectedView != null)
            {
                // The previous row goes back to the list background and the new row turns orange.
                currentlySelectedView.setBackground(this.getResources().getDrawable(R.drawable.listbg));
                // reset the last clicked row
            }
            view.setBackgroundColor(this.getResources().getColor(R.color.orange));

            currentlySelectedPosition = position;// update the new selected position
            currentlySelectedView = view;

            if (act.tablet)
            {
                selectedLevel = (Mission) values[currentlySelectedPosition];
                selectedLevelNumber = selectedLevel.internNumber;

                String levelDescription = selectedLevel.mBriefing;

                String levelName = selectedLevel.name;
                String levelHighscoreString = NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SUCCESS_HIGHSCORE");

                // The score is turned into a string here and parsed back in setSummaryViewContent
                // for grouping.
                String levelHighscorePointsCount = String.valueOf(selectedLevel.mHighscore);

                String levelImageFilename = selectedLevel.mImageFile;

                String levelVideoFilename = selectedLevel.mVideoFile;

                setSummaryViewContent(levelDescription, levelName, levelHighscoreString, levelHighscorePointsCount, levelVideoFilename);

                ((EmergencyActivity) getActivity()).setLoadingScreenContent(levelDescription, levelHighscoreString, levelHighscorePointsCount, levelImageFilename,
                                levelName);
            }

            // show things now that a selection is made
            startMissionButton.setVisibility(View.VISIBLE);
            this.highscoreButton.setVisibility(View.VISIBLE);
            this.textViewPersonalBest.setVisibility(View.VISIBLE);
            this.imageViewPointsIcon.setVisibility(View.VISIBLE);
            this.textViewHighscore.setVisibility(View.VISIBLE);

            // code for Amazon customer
            if (EmergencyConstants.licensingService == EmergencyConstants.LicensingService.AMAZONLICENSING)
            {
                // Under Amazon licensing the highscore button, which opens Google game services
                // highscores in onClick, is hidden again.
                this.highscoreButton.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Buttons are matched by reference against the stored fields.
     */
    @Override
    public void onClick(View v)
    {
        EmergencyActivity.playClickSound();

        if (v == backButton)
        {
            catchBackButtonClick();
        }
        else if (v == highscoreButton)
        {
            // Uses the number set by the last selection; phones set it on the first start press,
            // tablets on the row click.
            act.openHighscoreFromGoogleGameServices(selectedLevelNumber);
        }
        else if (v == startMissionButton)
        {
            if (act.tablet)
            {
                // button pressed, so leave this area
                startMissionButton.setVisibility(View.INVISIBLE);

                // Native settings are applied before the restart flag and analytics. The GL
                // fragment gets a fresh GLView and the loading screen is shown before the fragment
                // swap.
                NativeLibrary.changeSetting(selectedLevelNumber, act.language, act.tutorialEnabled,
                                act.lefthanded);
                GLRenderer.setRestartLevel();// restart playing

                // analytics
                trackLevelStart(selectedLevelNumber, act.language, act.tutorialEnabled,
                                act.lefthanded, Soundmanager.isMusicEnabled(), Soundmanager.isSfxEnabled());

                // tell the main activity to show the transfer screen
                act.mGlFragment.mGLView = new GLView(act.getApplication());
                act.lastMissionPlayed = selectedLevel;
                GLRenderer.hasEverStartedLoading = false;
                ((EmergencyActivity) getActivity()).setLoadingScreenVisible(true);
                act.replaceFragment(act.mGlFragment);

            }
            else
            {
                switch (state)
                {
                    // The start button is visible only after an unlocked mission was clicked, so
                    // currentlySelectedPosition is no longer -1 here.
                    case STATE_LIST:
                        if (viewSwitcherListVsDescr != null)
                        {
                        	viewSwitcherListVsDescr.showNext();
                        }

                        selectedLevel = (Mission) values[currentlySelectedPosition];
                        selectedLevelNumber = selectedLevel.internNumber;

                        String levelDescription = selectedLevel.mBriefing;

                        String levelName = selectedLevel.name;
                        String levelHighscoreString = NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SUCCESS_HIGHSCORE");

                        String levelHighscorePointsCount = String.valueOf(selectedLevel.mHighscore);

                        String levelImageFilename = selectedLevel.mImageFile;

                        String levelVideoFilename = selectedLevel.mVideoFile;

                                
                        setSummaryViewContent(levelDescription, levelName, levelHighscoreString, levelHighscorePointsCount, levelVideoFilename);

                        ((EmergencyActivity) getActivity()).setLoadingScreenContent(levelDescription, levelHighscoreString, levelHighscorePointsCount,
                                        levelImageFilename, levelName);

                        // The next start press takes the STATE_MISSION branch and launches the
                        // level.
                        state = STATE_MISSION;
                        break;

                    // Second press on phones: the same launch sequence as the tablet branch.
                    case STATE_MISSION:
                        // button pressed, so leave this area
                        startMissionButton.setVisibility(View.INVISIBLE);

                        NativeLibrary.changeSetting(selectedLevelNumber, act.language, act.tutorialEnabled,
                                        act.lefthanded);
                        GLRenderer.setRestartLevel();// restart playing

                        // analytics
                        trackLevelStart(selectedLevelNumber, act.language, act.tutorialEnabled,
                                        act.lefthanded, Soundmanager.isMusicEnabled(), Soundmanager.isSfxEnabled());

                        // tell the main activity to show the transfer screen
                        act.mGlFragment.mGLView = new GLView(act.getApplication());
                        act.lastMissionPlayed = selectedLevel;
                        GLRenderer.hasEverStartedLoading = false;
                        ((EmergencyActivity) getActivity()).setLoadingScreenVisible(true);
                        act.replaceFragment(act.mGlFragment);

                        break;

                    default:
                        Log.e("CampaignFragment", "Undefined state");

                }

            }

        }
    }

    /**
     * Logs a page view such as "/mission/3" for level 3, then five settings events, each with
     * value 1. act.tracker and EmergencyActivity.tracker name the same static field.
     */
    public static void trackLevelStart(int level, String languageString, boolean tutorialOn, boolean handwayLeft, boolean musicOn, boolean soundOn)
    {
        act.tracker.trackPageView("/mission/" + level);

        // Left-handed play reports "Lefthanded", and everything else reports "Righthanded".
        String touchInterface = "Righthanded";

        if (handwayLeft)
        {
            touchInterface = "Lefthanded";
        }

        EmergencyActivity.tracker.trackEvent("SettingsUsage", "StartGameUsingLanguageSetting", languageString, 1);
        EmergencyActivity.tracker.trackEvent("SettingsUsage", "StartGameUsingRingmenuSetting", touchInterface, 1);
        EmergencyActivity.tracker.trackEvent("SettingsUsage", "StartGameUsingSoundEffectsSetting", castBooleanToString(soundOn), 1);
        EmergencyActivity.tracker.trackEvent("SettingsUsage", "StartGameUsingMusicSetting", castBooleanToString(musicOn), 1);
        EmergencyActivity.tracker.trackEvent("SettingsUsage", "StartGameUsingTutorialSetting", castBooleanToString(tutorialOn), 1);

    }

    /**
     * reset and release are guarded separately, so a failure in one still runs the other. Clearing
     * mp keeps later callbacks from touching a released player.
     */
    @Override
    public void onDestroyView()
    {
    	if (mp != null)
    	{
    		try
    		{
    			mp.reset();
    		}
    		catch (Exception ex)
    		{}

    		try
    		{
    			mp.release();
    		}
    		catch (Exception ex)
    		{}

    		mp = null;
    	}	
    	
        super.onDestroyView();
        Utility.unbindDrawables(view, "CampaignFrag");
    }

    /**
     * Fills the description page, formats the score, builds the video path and registers a surface
     * callback that loads and prepares the video when a surface is created.
     */
    private void setSummaryViewContent(String missionDescriptionString, String missionTitleString, String personalBestString, String personalBestValueString,
                    String videoFilename)
    {
        EmergencyActivity act = (EmergencyActivity) this.getActivity();

        textViewMissionDescription.setText(missionDescriptionString);
        textViewMissionTitleLoading.setText(missionTitleString);
        textViewPersonalBest.setText(personalBestString);
                
        // A non-numeric string throws NumberFormatException. For example "1234567" becomes
        // "1,234,567" with the default locale's grouping.
        int score = Integer.parseInt(personalBestValueString);
        String format = String.format("%,d", score);
        textViewHighscore.setText(format);

        // For example the name "intro" becomes "videos/intro.3gp".
        currentVideoFilename = "videos/" + videoFilename + ".3gp";

        mHolder = surfaceView.getHolder();
        mHolder.setKeepScreenOn(true);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.addCallback(new SurfaceHolder.Callback()
        {

            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                try
                {
                	// Cleared first so back handling does not query a player being replaced.
                	m_MpPrepared = false;
                	
                    // Background music stops while the preview plays; catchBackButtonClick
                    // restarts it.
                    Soundmanager.stopSample(EmergencyActivity.backgroundSoundAid);

                    MediaFilePackage afd = act.filehandler.getMediaFilePackage(currentVideoFilename);

                    // With no media package, no player is created and mp keeps its previous value.
                    if (afd != null)
                    {

                        // Any earlier player is released before a new one takes its place.
                        if (mp != null)
                        {
                            mp.reset();
                            mp.release();
                            mp = null;
                        }

                        mp = new MediaPlayer();
                        mp.setDataSource(afd.getFd(), afd.getOffset(), afd.getLength());

                        // Callbacks go to the activity's mCampaignMenuFragment instance.
                        mp.setOnPreparedListener(act.mCampaignMenuFragment);
                        mp.setOnVideoSizeChangedListener(act.mCampaignMenuFragment);
                        mp.setOnCompletionListener(act.mCampaignMenuFragment);

                        // The preview is silent unless music is enabled.
                        if (Soundmanager.isMusicEnabled())
                        {
                            mp.setVolume(1.0f, 1.0f);
                        }
                        else
                        {
                            mp.setVolume(0.0f, 0.0f);
                        }

                        mp.setOnSeekCompleteListener(act.mCampaignMenuFragment);
                        mp.setOnErrorListener(act.mCampaignMenuFragment);
                        mp.setDisplay(holder);

                        // prepare blocks until the file is ready; playback itself starts only in
                        // onPrepared.
                        mp.prepare();
                    }
                    else
                    {
                        Log.e("CampaignFragment", "afd=null");
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
            }
        });

        // The surface view is hidden and shown again, so its surface can be rebuilt and
        // surfaceCreated can run with the new filename.
        surfaceView.setVisibility(SurfaceView.INVISIBLE);
        surfaceView.setVisibility(SurfaceView.VISIBLE);

        return;
    }

    /**
     * Static, so it can be called without an instance; it only sets the renderer's loadingFinished
     * flag.
     */
    public static void catchLoadFinished()
    {
        GLRenderer.loadingFinished = true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        mp.start();
        
        // Set after start so back handling can now stop the player.
        m_MpPrepared = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
    	// thumbnail is in seconds and seekTo takes milliseconds, so 2.5 becomes 2500. Playback is
    	// not restarted, so the view rests on that frame.
    	mp.seekTo((int) (selectedLevel.thumbnail * 1000));
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // The mp parameter hides the field, which is cleared so the next surfaceCreated builds a
        // new player. Returning true marks the error as handled, so onCompletion is not called for it.
        if (mp != null)
        {
            mp.reset();
            mp.release();
            this.mp = null;
        }
        
        m_MpPrepared = false;
        return true;
    }
    
    /**
     * Maps true to "Enabled" and false to "Disabled" for the analytics event values.
     */
    private static String castBooleanToString(boolean valueBool)
    {

        if (valueBool)
            return "Enabled";
        else
            return "Disabled";
    }

}
