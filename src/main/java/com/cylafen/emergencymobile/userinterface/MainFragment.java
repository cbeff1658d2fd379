/*
 * Builds the main menu screen and routes each of its buttons. onCreateView inflates the layout,
 * looks up the buttons and wires them all to this fragment's onClick. It also fills the localized
 * labels and sets visibility from the licensing setting, the new-squads flag and the advertisement
 * state. onClick plays sounds and dispatches by view identity to a handler that replaces the
 * activity's fragment, opens a browser intent, talks to the games client, or prepares the native
 * engine and a fresh GL view for the command center. Advertisement state can arrive through
 * onAdvertisementUrlChanged before or after the view exists.
 */
package com.cylafen.emergencymobile.userinterface;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.gms.games.Games;
import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.EmergencyConstants;
import com.cylafen.emergencymobile.R;
import com.cylafen.emergencymobile.utility.Mission;
import com.cylafen.emergencymobile.utility.NativeLibrary;
import com.cylafen.emergencymobile.utility.Utility;

public class MainFragment extends Fragment implements View.OnClickListener {
	private View v;

	private Button buttonCampaign;
	private Button buttonCommandCenter;
	private Button buttonAchievement;
	private Button buttonHighscore;
	private Button buttonNews;
	private Button buttonSettings;
	private Button buttonFb;
	private Button buttonWOE;
	private Button buttonCredits;
	private Button buttonAdvertisement;
	private Button buttonHelp;

	/**
	 * Set by onAdvertisementUrlChanged and passed unchanged to the sell fragment when the
	 * advertisement button is tapped.
	 */
	private String mAdvertisementUrl;
	private boolean mAdvertisementShowPromoCode;

	/**
	 * Kept as a field so that a value delivered before onCreateView still decides the button's
	 * visibility when the view is created.
	 */
	private boolean mShowAdvertisementButton = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.main, container, false);

		buttonCampaign = (Button) v.findViewById(R.id.mainmenu_kampaign);
		buttonCommandCenter = (Button) v.findViewById(R.id.mainmenu_comandcenter);
		buttonHelp = (Button) v.findViewById(R.id.mainmenu_help);
		buttonAchievement = (Button) v.findViewById(R.id.mainmenu_achievement);
		buttonHighscore = (Button) v.findViewById(R.id.mainmenu_highscore);
		buttonNews = (Button) v.findViewById(R.id.mainmenu_news);
		buttonSettings = (Button) v.findViewById(R.id.mainmenu_settings);
		buttonFb = (Button) v.findViewById(R.id.mainmenu_fb);
		buttonWOE = (Button) v.findViewById(R.id.mainmenu_woe);
		buttonCredits = (Button) v.findViewById(R.id.mainmenu_credits);
		buttonAdvertisement = (Button) v.findViewById(R.id.mainmenu_advertisement);

		// The star indicator is shown only while the native library reports new squads; it is
		// checked once, each time the view is created.
		if (NativeLibrary.HasAnyNewSquads()) {
			v.findViewById(R.id.mainmenu_star).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.mainmenu_star).setVisibility(View.GONE);
		}

		buttonCampaign.setOnClickListener(this);
		buttonCommandCenter.setOnClickListener(this);
		buttonHelp.setOnClickListener(this);
		buttonAchievement.setOnClickListener(this);
		buttonHighscore.setOnClickListener(this);
		buttonNews.setOnClickListener(this);
		buttonSettings.setOnClickListener(this);
		buttonFb.setOnClickListener(this);
		buttonWOE.setOnClickListener(this);
		buttonCredits.setOnClickListener(this);
		buttonAdvertisement.setOnClickListener(this);

		setLocalizedTexts();

		// Under the AMAZONLICENSING service the achievement and highscore buttons are hidden but
		// keep their layout space, because INVISIBLE is used rather than GONE.
		if(EmergencyConstants.licensingService == EmergencyConstants.LicensingService.AMAZONLICENSING){
			buttonAchievement.setVisibility(View.INVISIBLE);
			buttonHighscore.setVisibility(View.INVISIBLE);
		}

		buttonAdvertisement.setVisibility(mShowAdvertisementButton ? View.VISIBLE : View.INVISIBLE);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		EmergencyActivity.tracker.trackPageView("/mainmenu");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Releases the drawables held by the view tree once the view has been destroyed.
		Utility.unbindDrawables(v, "MainFrag");
	}

	private void setLocalizedTexts() {
		buttonCampaign.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_MAIN_CAMPAIGN"));
		buttonHelp.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_PAUSE_HELP"));
		buttonCommandCenter.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_MAIN_HQ"));

		updateAdvertisementButton();
	}

	/**
	 * url must not be null, and an empty string hides the button. Before onCreateView,
	 * buttonAdvertisement is still null, so only the fields are updated and onCreateView applies
	 * them later.
	 */
	public void onAdvertisementUrlChanged(String url, boolean showPromoCode) {
		mShowAdvertisementButton = !url.isEmpty();
		mAdvertisementUrl = url;
		mAdvertisementShowPromoCode = showPromoCode;

		if(buttonAdvertisement != null) {
			buttonAdvertisement.setVisibility(mShowAdvertisementButton ? View.VISIBLE : View.INVISIBLE);

			updateAdvertisementButton();
		}
	}

	@Override
	public void onClick(View view) {
		// Every tap plays the click sound and calls playBackgroundSound before dispatch, including
		// a tap that reaches no handler.
		EmergencyActivity.playClickSound();
		EmergencyActivity.playBackgroundSound();
		// Buttons are matched by reference against the fields filled in onCreateView.
		if (view == buttonCampaign) {
			buttonCampaignClicked();
		} else if (view == buttonSettings) {
			buttonSettingsClicked();
		} else if (view == buttonCredits) {
			buttonCreditsClicked();
		} else if (view == buttonFb) {
			buttonFbClicked();
		} else if (view == buttonWOE) {
			buttonWOEClicked();
		} else if (view == buttonCommandCenter) {
			buttonCommandCenterClicked();
		} else if (view == buttonHelp) {
			buttonHelpClicked();
		} else if (view == buttonAchievement) {
			buttonAchievementClicked();
		} else if (view == buttonHighscore) {
			buttonHighscoreClicked();
		} else if (view == buttonNews) {
			buttonNewsClicked();
		} else if (view == buttonAdvertisement) {
			buttonAdvertisementClicked();
		} else {
			Log.e(getClass().getName(), "Undefined Button Clicked");
		}
	}

	private void buttonAchievementClicked() {
		EmergencyActivity activity = (EmergencyActivity)getActivity();
		// If the games client exists but is not connected, this tap only starts connecting, and
		// the achievements screen opens on a later tap; 5 is the request code passed back with the
		// result.
		if(activity != null && activity.mGoogleApiClient != null) {
			if (activity.mGoogleApiClient.isConnected()) {
				startActivityForResult(Games.Achievements
					.getAchievementsIntent(activity.mGoogleApiClient),5);
			} else {
				activity.mGoogleApiClient.connect();
			}
		}
	}

	private void buttonHighscoreClicked() {
		((EmergencyActivity)getActivity()).openHighscoreFromGoogleGameServices(101);
	}

	/**
	 * The steps run in this order: stop the menu music, fill the loading screen, push settings
	 * into the native library, mark the level for restart, build a fresh GLView, show the loading
	 * screen and record HQ as the last mission. Only then is the fragment replaced, so the GL
	 * fragment starts with the new view.
	 */
	private void buttonCommandCenterClicked(){
		EmergencyActivity activity = (EmergencyActivity)getActivity();
		EmergencyActivity.stopBackgroundSound();

		activity.setLoadingScreenContent(NativeLibrary
				.getLocalizedStringFromTagString("ID_HQ_TUTORIAL_01"), "","",
				"menu_unlock_pack01_hq",
				NativeLibrary
						.getLocalizedStringFromTagString("ID_MP01_HQ_TITLE"));

		NativeLibrary.changeSetting(101, activity.language,
				activity.tutorialEnabled, activity.lefthanded);

		GLRenderer.setRestartLevel();

		// A new GLView builds its own renderer and EGL context factory; it is given the
		// application context, not the activity.
		activity.mGlFragment.mGLView = new GLView(activity.getApplication());
		GLRenderer.hasEverStartedLoading = false;

		activity.setLoadingScreenVisible(true);
		EmergencyActivity.lastMissionPlayed = Mission.HQ;

		activity.replaceFragment(activity.mGlFragment);
	}

	private void buttonFbClicked() {
		EmergencyActivity.tracker.trackPageView("/facebook");
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://studio.example/redirect.php"));
		startActivity(browserIntent);
	}

	private void buttonWOEClicked() {
		EmergencyActivity.tracker.trackPageView("/woe-page");
		String url = "";
		// Compared case-sensitively with "DE", so any other value, including null or a lowercase
		// "de", gives the English page.
		if ("DE".equals(((EmergencyActivity)getActivity()).language))
			url = "https://www.portal.example?lang=de";
		else 
			url = "https://www.portal.example?lang=en";
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		startActivity(browserIntent);
	}

	private void buttonSettingsClicked() {
		EmergencyActivity activity = (EmergencyActivity)getActivity();
		activity.replaceFragment(activity.mSettingsFragment);
	}

	private void buttonCampaignClicked() {
		EmergencyActivity activity = (EmergencyActivity)getActivity();
		activity.replaceFragment(activity.mCampaignMenuFragment);
	}

	private void buttonNewsClicked() {
		EmergencyActivity activity = (EmergencyActivity)getActivity();
		activity.replaceFragment(activity.mNewsFragment);
	}

	private void buttonHelpClicked() {
		EmergencyActivity activity = (EmergencyActivity)getActivity();
		activity.replaceFragment(activity.mHelpFragment);
	}

	private void buttonCreditsClicked() {
		EmergencyActivity activity = (EmergencyActivity)getActivity();
		activity.replaceFragment(activity.mCreditsFragment);
	}

	private void buttonAdvertisementClicked() {
		// Unlike the campaign rows' buy button, this passes an empty product and item type, sets
		// advertisementMode, and forwards the stored URL and promo-code flag.
		Bundle campaignArguments = new Bundle();
		campaignArguments.putString("product_id", "");
		campaignArguments.putString("itemtype", "");
		campaignArguments.putBoolean("advertisementMode", true);
		campaignArguments.putString("advertisementUrl", mAdvertisementUrl);
		campaignArguments.putBoolean("showPromoCode", mAdvertisementShowPromoCode);

		CampaignSellFragment campaignSellFragment = new CampaignSellFragment();

		campaignSellFragment.setArguments(campaignArguments);
		((EmergencyActivity) getActivity()).replaceFragment(campaignSellFragment);
	}

	private void updateAdvertisementButton() {
		// Returns early when the fragment is not attached, since resources and the language come
		// through the activity and onAdvertisementUrlChanged may call this at any time.
		EmergencyActivity activity = ((EmergencyActivity) getActivity());
		//each local version has its own picture
		//but the language code has to match
		if(activity == null)
			return;

		// Lowercased first, so "DE" and "de" both choose the German image; any language other than
		// de, fr or es falls back to the uk image.
		String langCode = activity.language.toLowerCase();
		if (langCode.equals("de")) {
			buttonAdvertisement.setBackground(getResources().getDrawable(R.drawable.mainmenubuttonemhq_de));
		} else if (langCode.equals("fr")) {
			buttonAdvertisement.setBackground(getResources().getDrawable(R.drawable.mainmenubuttonemhq_fr));
		} else if (langCode.equals("es")) {
			buttonAdvertisement.setBackground(getResources().getDrawable(R.drawable.mainmenubuttonemhq_es));
		} else {
			buttonAdvertisement.setBackground(getResources().getDrawable(R.drawable.mainmenubuttonemhq_uk));
		}
	}
}
