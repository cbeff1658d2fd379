/*
 * Shows the game settings as a title-less dialog with a transparent background, built from the
 * settings layout. onViewCreated looks up the buttons and labels, registers this fragment as the
 * click listener for every button and fills in all texts. Each click flips or sets one value on
 * the host activity or Soundmanager, saves it to the activity's private preferences, sends the
 * current language, tutorial and handedness to the native library, then relabels this dialog and
 * any open pause menu. The host activity must be an EmergencyActivity, because the fragment reads
 * and writes its fields directly.
 */
package com.cylafen.emergencymobile.userinterface;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.R;
import com.cylafen.emergencymobile.utility.NativeLibrary;
import com.cylafen.emergencymobile.utility.Soundmanager;
import com.cylafen.emergencymobile.utility.Utility;

public class SettingsFragment extends DialogFragment implements View.OnClickListener{

	/**
	 * Kept so that onDestroyView can unbind the drawables of the same inflated layout.
	 */
	private View view;
	/**
	 * Assigned in onViewCreated; onClick and refreshTexts both read it, so neither may run before
	 * the view is created.
	 */
	private EmergencyActivity act;
	private Button backButton, tutorialButton, ringmenuSettings, musicButton, sfxButton;
	private Button languageDE,languageUK,languageFR,languageES,languagePL;
	
	private TextView tutorialTextView, ringmenuTextView, musicvolTextView,
	sfxvolTextView,languageTextView;
	
	private TextView settingsTitle;
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Utility.unbindDrawables(view, "SettingsFrag");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.settings, container, false);
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Android only accepts window features before the content is added, so this has to happen
		// while the dialog is being built.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Lets the layout's own background and shape show instead of the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return dialog;

	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Casts the host; any other activity type throws ClassCastException here.
		act = (EmergencyActivity) getActivity();

		tutorialButton = (Button) view.findViewById(R.id.settingsTutorialButton);
		ringmenuSettings = (Button) view.findViewById(R.id.settingsLefthandedButton);
		musicButton = (Button) view.findViewById(R.id.settingsMusicButton);
		sfxButton = (Button) view.findViewById(R.id.settingsSfxButton);
		backButton = (Button) view.findViewById(R.id.settingsBackButton);
		languageUK = (Button) view.findViewById(R.id.settingsLanguageUK);
		languageDE = (Button) view.findViewById(R.id.settingsLanguageDE);
		languageFR = (Button) view.findViewById(R.id.settingsLanguageFR);
		languageES = (Button) view.findViewById(R.id.settingsLanguageES);
		languagePL = (Button) view.findViewById(R.id.settingsLanguagePL);
		
		tutorialTextView = (TextView) view.findViewById(R.id.tutorialtextview);
		ringmenuTextView = (TextView) view.findViewById(R.id.ringmenutextview);
		musicvolTextView = (TextView) view.findViewById(R.id.musicvolumetextview);
		sfxvolTextView = (TextView) view.findViewById(R.id.sfxvolumetextview);
		languageTextView = (TextView) view.findViewById(R.id.languagetextview);

		tutorialButton.setOnClickListener(this);
		ringmenuSettings.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		sfxButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		languageUK.setOnClickListener(this);
		languageDE.setOnClickListener(this);
		languagePL.setOnClickListener(this);
		languageFR.setOnClickListener(this);
		languageES.setOnClickListener(this);
		
		// only the tablet layout has a title view
		if (EmergencyActivity.tablet){
			
			// Only assigned on tablets, so every later use must check the same flag.
			settingsTitle = (TextView) view.findViewById(R.id.settingsTitle);
			
		}
		
		// Labels each toggle from the current saved state before the user sees the dialog.
		refreshTexts();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so reopening the dialog counts as another page view.
		EmergencyActivity.tracker.trackPageView("/settings");
	}

	
	@Override
	public void onClick(View v) {
		
		EmergencyActivity.playClickSound();
		// Every branch writes into this one editor, and a single commit at the end saves whatever
		// changed.
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		if (v == tutorialButton) {
			act.tutorialEnabled = !act.tutorialEnabled;
			editor.putBoolean("tutorial", act.tutorialEnabled);
			
			// The hint is shown only when the tutorial is switched on while the GL fragment is
			// visible; switching it off shows nothing.
			if (act.tutorialEnabled && act.mGlFragment.isVisible()) {
				Toast.makeText(act, NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_TUTORIAL_ACTIVATION2"), Toast.LENGTH_LONG).show();
			}
		} else if (v == ringmenuSettings) {
			act.lefthanded = !act.lefthanded;
			editor.putBoolean("lefthanded", act.lefthanded);
		} else if (v == languageDE) {
			// The language is stored as a short code string, and the changeSetting call below
			// passes it to the native side.
			act.language = "DE";
			editor.putString("language", act.language);
		} else if (v == languageUK) {
			act.language = "UK";
			editor.putString("language", act.language);
		} else if (v == languageFR) {
			act.language = "FR";
			editor.putString("language", act.language);
		} else if (v == languageES) {
			act.language = "ES";
			editor.putString("language", act.language);
		} else if (v == languagePL) {
			act.language = "PL";
			editor.putString("language", act.language);
		} else if (v == musicButton) {
			// The new value is read back from Soundmanager after toggling, so the saved flag
			// always matches the one in effect.
			Soundmanager.setMusicEnabled(!Soundmanager.isMusicEnabled());
			editor.putBoolean("musicEnabled", Soundmanager.isMusicEnabled());
		} else if (v == sfxButton) {
			Soundmanager.setSfxEnabled(!Soundmanager.isSfxEnabled());
			editor.putBoolean("sfxEnabled", Soundmanager.isSfxEnabled());
		} else if (v == backButton) {
			EmergencyActivity act = (EmergencyActivity) getActivity();
			
			// if we are in LEVEL CHOOSER/TECHTREE MAIN MENU (GLFRAGMENT)
			if(act.mGlFragment.isVisible()){
				this.dismiss();
			} else { // just go back to hud/pause and dismiss settings dialog (from pause menu)
				act.onBackPressed();
			}
		} else {
			// An unrecognised view is logged only; the commit, native update and relabelling below
			// still run.
			Log.e("SettingsFragment",  "Unknown View");
		}
		
		// commit writes synchronously, so the preferences are on disk before the native library is
		// updated.
		editor.commit();
		
		// All three settings are sent on every click, including unchanged ones, so the native side
		// always gets a complete set.
		NativeLibrary.changeSetting(1, act.language, act.tutorialEnabled, act.lefthanded);
		
		// Relabelling here makes a language change visible in this dialog at once.
		refreshTexts();
		
		// The pause menu is a static reference and is null when it has not been created, so it is
		// only relabelled when it exists.
		if (GLFragment.pauseMenu != null) {
			GLFragment.pauseMenu.setLocalizedTexts();
		}
	}

	/**
	 * Chooses the on/off or left/right label for each toggle from its current state, then looks up
	 * every caption again through the native string table in the active language.
	 */
	private void refreshTexts() {

		if (act.lefthanded)ringmenuSettings.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_RINGMENU_LEFTHANDED"));
		else ringmenuSettings.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_RINGMENU_RIGHTHANDED"));


		if (act.tutorialEnabled) tutorialButton.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_TUTORIAL_ON"));
		else tutorialButton.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_TUTORIAL_OFF"));


		// Music and sound effects reuse the tutorial's on and off tags for their labels.
		if (Soundmanager.isMusicEnabled()) musicButton.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_TUTORIAL_ON"));
		else musicButton.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_TUTORIAL_OFF"));


		if (Soundmanager.isSfxEnabled()) sfxButton.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_TUTORIAL_ON"));
		else sfxButton.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_TUTORIAL_OFF"));


		tutorialTextView.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_TUTORIAL"));
		ringmenuTextView.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_RINGMENU"));
		musicvolTextView.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_VOLUME_MUSIC"));
		sfxvolTextView.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_VOLUME_SOUND"));
		languageTextView.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_SETTINGS_LANGUAGE"));
		
		// Uses the same tablet check as onViewCreated, because settingsTitle is only set on
		// tablets.
		if (EmergencyActivity.tablet){
			
			settingsTitle.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_PAUSE_SETTINGS"));
			
		}
	}
}
