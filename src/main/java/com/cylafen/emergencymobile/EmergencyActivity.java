package com.cylafen.emergencymobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renmelor.IDownloadActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.cylafen.downloader.ExpansionDownloaderService;
import com.cylafen.emergencymobile.amazon.iap.MyObserver;
import com.cylafen.emergencymobile.assetmanagement.ADCDownloader;
import com.cylafen.emergencymobile.assetmanagement.AssetDownloader;
import com.cylafen.emergencymobile.assetmanagement.AssetFilehandler;
import com.cylafen.emergencymobile.assetmanagement.GooglePlayDownloader;
import com.cylafen.emergencymobile.assetmanagement.PseudoDownloader;
import com.cylafen.emergencymobile.userinterface.AdvertisementLoaderTask;
import com.cylafen.emergencymobile.userinterface.CampaignFragment;
import com.cylafen.emergencymobile.userinterface.GLFragment;
import com.cylafen.emergencymobile.userinterface.GLRenderer;
import com.cylafen.emergencymobile.userinterface.HtmlViewFragment;
import com.cylafen.emergencymobile.userinterface.IntroVideoEventListener;
import com.cylafen.emergencymobile.userinterface.MainFragment;
import com.cylafen.emergencymobile.userinterface.NewsViewFragment;
import com.cylafen.emergencymobile.userinterface.PostGameFragment;
import com.cylafen.emergencymobile.userinterface.SettingsFragment;
import com.cylafen.emergencymobile.utility.GameResult;
import com.cylafen.emergencymobile.utility.MediaFilePackage;
import com.cylafen.emergencymobile.utility.Mission;
import com.cylafen.emergencymobile.utility.NativeLibrary;
import com.cylafen.emergencymobile.utility.SoundStream;
import com.cylafen.emergencymobile.utility.Soundmanager;
import com.cylafen.emergencymobile.utility.Utility;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Main holder-class for the whole activity.
 * Hosts the fragments and handles the connection to the native code, licensing, in-app billing and the google game services for leaderboards.
 *
 */
public class EmergencyActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IDownloadActivity {

	// Request code to use when launching the resolution activity
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	// Bundle key for the error code passed to the error dialog
	private static final String DIALOG_ERROR = "dialog_error";

	//constants regarding in app billing
	static final String SKU_PACK01 = "pack01";
	static final String SKU_PACK02 = "pack02";
	static final String BILLING_TAG = "billing";
	private BillingClient mGoogleBillingClient = null;

	// The fragments:
	public MainFragment mMenuFragment;
	public CampaignFragment mCampaignMenuFragment;
	public SettingsFragment mSettingsFragment;
	public NewsViewFragment mNewsFragment;
	public HtmlViewFragment mHelpFragment;
	public HtmlViewFragment mCreditsFragment;
	public GLFragment mGlFragment;
	public  PostGameFragment mPostGameFragment;

	// Result of the mission-attempt for which to display the stats.
	public static GameResult gameResult = null;
	// identifier for the last mission attempted
	public static Mission lastMissionPlayed = null;

	//current ActivityInstance
	public static EmergencyActivity act;
	private AssetDownloader downloader;

	public static GoogleAnalyticsTracker tracker;

	//for google analytics
	public boolean initialDeviceTrackingDone;
	public boolean initialCompressionTrackingDone;

	//user setting flag for showing the first time tutorial
	public boolean tutorialEnabled;
	//user setting flag for left-handed controls
	public boolean lefthanded;

	//client for the google game services
	public GoogleApiClient mGoogleApiClient;

	//for resolving errors during google game services interactions
	private boolean mResolvingError = false;

	public String language;

	//determines if its a tablet or just a smartphone (depends on display size as well as diagonale)
	public static boolean tablet = false;

	public AssetFilehandler filehandler;

	public static boolean mLoadingScreenVisible = false;

	private static final String STATE_RESOLVING_ERROR = "resolving_error";

	private Handler mLicenseCallbackHandler;
	private MyLicenseCheckerCallback mLicenseCheckerCallback;

	private LicenseChecker mChecker;
	private AudioManager am;
	public static int backgroundSoundAid;
	private MediaPlayer introVideoMediaPlayer;
	private IntroVideoEventListener introVideoEventListener;

	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				break;
			// On permanent loss the focus request is dropped; onResume asks for it again. All loss
			// kinds then fall through to the empty default, so playback itself is left unchanged
			// here.
			case AudioManager.AUDIOFOCUS_LOSS:
				am.abandonAudioFocus(afChangeListener);
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			default:
			}
		}
	};


	// callback for getting back from the InApp purchase
	private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
			// if billing service was already disposed, there's nothing to do
			if (mGoogleBillingClient == null) return;
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				billingComplain("Error purchasing: " + result.getResponseCode());
				return;
			}

			// A purchase that fails the signature check ends the loop, so the purchases after it
			// in the same list are not handled in this call.
			for (Purchase purchase : purchases) {

				// Check for developer specified payload
				if (!verifyDeveloperPayload(purchase)) {
					billingComplain("Error purchasing. Authenticity verification failed.");
					return;
				} else {
					// Pending purchases are skipped here. Ownership is granted only for the
					// PURCHASED state.
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						if(purchase.getSkus().contains(SKU_PACK01)) {
							mOwnsMissionPack01 = true;
							// Native code learns about the pack only at the next
							// updateOwnedMissions call, which runs on each fragment replacement
							// and after the loading screen starts.
							mUpdateOwnedMissions = true;
							billingAlert("Thank you for buying nuclear meltdown");
						} else if(purchase.getSkus().contains(SKU_PACK02)) {
							mOwnsMissionPack02 = true;
							mUpdateOwnedMissions = true;
							billingAlert("Thank you for buying private space ship crash");
						}
					}
				}
			}
		}
	};
	/**
	 * Starts true so the first updateOwnedMissions call always runs. Packs are reported only once
	 * billing has set an ownership flag.
	 */
	public boolean mUpdateOwnedMissions = true;

	private boolean mOwnsMissionPack01 = false;
	private boolean mOwnsMissionPack02 = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getScreenSize and the static helpers read act, so it is set first.
		act = this;

		downloader = getAssetDeliveryMethod();

		//loading library with all native / C++ code
		System.loadLibrary(EmergencyConstants.nativeLibraryName);

		//loading controll fragments as well as google analytics
		setUpTracking();
		setUpFragments();
		//determine if this is tablet or smartphone (depends mostly on the display size and diagonale)
		getScreenSize();

		// Create the Google Api Client with access to the Play Game services
		if (mGoogleApiClient == null && EmergencyConstants.licensingService == EmergencyConstants.LicensingService.GOOGLELICENSING) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
			// set the view
			.setViewForPopups(findViewById(android.R.id.content))
			.build();
		}

		// Restores the flag after recreation so onStart does not reconnect while a resolution is
		// still open.
		mResolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

		loadUserSettings();

		//setup licensing interface
		switch (EmergencyConstants.licensingService) {
		case GOOGLELICENSING:
			setUpGoogleLicensing();
			break;
		case AMAZONLICENSING:
			setUpAmazonLicensing();
			break;
		case SKIPLICENSING:
			skipLicensing();
			break;
		default:
			break;
		}

		//setup in-app-billing interface
		switch (EmergencyConstants.inAppBillingMethod) {
		case GOOGLEPLAYBILLING:
			setUpGooglePlayBillingServices();
			break;
		case AMAZONBILLING:
			setUpAmazonBillingServices();
			break;
		default:
			break;
		}

		// The hardware volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		am = ((AudioManager) act.getSystemService(AUDIO_SERVICE));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
	}

	private void setUpGoogleLicensing() {
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// Try to use more data here. ANDROID_ID is a single point of attack.
		// Construct the LicenseCheckerCallback. The library calls this when done verification. 
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();

		// The server-managed policy caches the response, encrypted with a key built from the salt,
		// package name and ANDROID_ID.
		mChecker = new LicenseChecker(this, 
		new ServerManagedPolicy(this, 
		new AESObfuscator(ExpansionDownloaderService.SALT, getPackageName(), deviceId)),
		getResources().getString(R.string.publicRSAKey));

		mLicenseCallbackHandler = new Handler();

		// Start the license check; the result arrives in the LicenseCheckerCallback.
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	private void setUpAmazonLicensing() {
		goIntoLoadingScreen();
	}

	private void skipLicensing() {
		goIntoLoadingScreen();
	}

	/**
	 * Checks the purchase data against its signature using the app's public key.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		try {
			// The same public key resource serves the license check and the purchase signatures.
			// The original JSON must be verified as its exact UTF-8 bytes. A malformed key, bad
			// Base64 or a missing signature throws, and that counts as unverified.
			byte[] keyBytes = Base64.decode(getResources().getString(R.string.publicRSAKey), Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(publicKey);
			signature.update(p.getOriginalJson().getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decode(p.getSignature(), Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(BILLING_TAG, "Purchase signature could not be verified: " + e.toString());
			return false;
		}
	}

	/**
	 * Purchases already acknowledged are granted at once. Others are acknowledged first and
	 * granted only in the asynchronous callback when it returns OK.
	 */
	private void handleGoogleBillingResult(BillingResult result, List<Purchase> purchases) {
		if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			// if billing service was already disposed, there's nothing to do
			if (mGoogleBillingClient == null) return;

			for (Purchase purchase : purchases) {
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

					// Grant entitlement to the user.
					if (!purchase.isAcknowledged()) {
						AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
						AcknowledgePurchaseResponseListener ackPurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
							@Override
							public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
								if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
									OnPurchaseAcknowledge(purchase);
								} else {
									billingComplain("Failed to acknowledge purchase: " + billingResult.getResponseCode());
								}
							}
						};
						mGoogleBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchaseResponseListener);
					} else {
						OnPurchaseAcknowledge(purchase);
					}
				}
			}
		} else {
			billingComplain("Failed to query purchases: " + result.getResponseCode());
		}
	}

	/**
	 * Ownership takes the signature result, so a purchase that fails verification clears the flag
	 * again. A purchase containing both SKUs counts only for pack01.
	 */
	private void OnPurchaseAcknowledge(Purchase purchase) {
		ArrayList<String> skus = purchase.getSkus();
		if (skus.contains(SKU_PACK01)) {
			mOwnsMissionPack01 = verifyDeveloperPayload(purchase);
			mUpdateOwnedMissions = true;
		} else if (skus.contains(SKU_PACK02)) {
			mOwnsMissionPack02 = verifyDeveloperPayload(purchase);
			mUpdateOwnedMissions = true;
		}
	}

	/**
	 * Call this only on a connected client. It is called only from onBillingSetupFinished with an
	 * OK result.
	 */
	private void queryPurchases() {
		mGoogleBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
				handleGoogleBillingResult(billingResult, purchaseList);
			}
		});
	}
	/**
	 * Sets up in-app-billing service
	 */
	private void setUpGooglePlayBillingServices() {
		mGoogleBillingClient = BillingClient.newBuilder(this)
				.enablePendingPurchases()
				.setListener(mPurchasesUpdatedListener)
				.build();

		mGoogleBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					queryPurchases();
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				// Both purchase listeners check for null and then do nothing, so no results are
				// handled after a disconnect.
				mGoogleBillingClient = null;
			}
		});
	}

	private void handleSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
		if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (skuDetailsList != null && !skuDetailsList.isEmpty())) {
			// doPurchase asks for exactly one id, so the list holds at most that product. If the
			// list is empty or the response is not OK, no billing flow starts.
			SkuDetails sku = skuDetailsList.get(0);
			BillingFlowParams billingParams = BillingFlowParams.newBuilder()
					.setSkuDetails(sku)
					.build();
			mGoogleBillingClient.launchBillingFlow(this, billingParams);
		}
	}

	/**
	 * Initiates the purchase procedure for a product
	 * @param id of product Google Play Store uses as identifier
	 * @param price a description. Currently not used
	 */
	public void doPurchase(String id, String price) {
		// Querying SKUDetails
		List<String> skuList = new ArrayList<>();
		skuList.add(id);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		// After a disconnect the client is null: it is set up anew, and until it is connected the
		// query answers that the service is disconnected, so no billing flow starts.
		if (mGoogleBillingClient == null)
			setUpGooglePlayBillingServices();
		mGoogleBillingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,
					                                 List<SkuDetails> skuDetailsList) {
						handleSkuDetailsResponse(billingResult, skuDetailsList);
					}
				});
	}


	// handles a message of a failed billing action
	void billingComplain(String message) {
		Log.e(BILLING_TAG, "**** TrivialDrive Error: " + message);
	}


	void billingAlert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	/**
	 * Code for handling billing actions with Amazon
	 */

	//registers the observer for Amazon purchasing events
	private void setUpAmazonBillingServices() {
		PurchasingManager.registerObserver(new MyObserver(this));
	}

	/**
	 * Method for choosing the delivery method for expansion assets
	 * @return a downloader class that fits the method
	 */
	private AssetDownloader getAssetDeliveryMethod() {
		// The lifecycle methods use downloader without a null check, so assetDeliveryMethod has to
		// match one of these three cases.
		switch (EmergencyConstants.assetDeliveryMethod) {
		case GOOGLEDOWNLOADER:
			return new GooglePlayDownloader(this);

		case ADCDOWNLOADER:
			return new ADCDownloader(this);

		case FULLASSETSINAPK:
			return new PseudoDownloader(this);

		default:
			return null;
		}
	}

	/**
	 * Will be called when downloader is finished.
	 */
	@Override
	public void onResult(String s, int i){
		// Same entry point as a license allow with nothing to download: the loading screen follows
		// the finished download.
		goIntoLoadingScreen();
	}

	/**
	 * Counts as a tablet only when the screen is large or xlarge and one side is over 1000 px. For
	 * example, large at 1280x800 is a tablet, but large at 960x540 is not.
	 */
	private void getScreenSize() {
		final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;     
		boolean xlarge = (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE);
		DisplayMetrics metrics = new DisplayMetrics();
		// Reads act, which onCreate sets before calling this.
		EmergencyActivity.act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if ((xlarge || large) && ((metrics.widthPixels > 1000) || (metrics.heightPixels > 1000))) {
			tablet = true;
		} else {
			tablet = false;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean paramBoolean){
		super.onWindowFocusChanged(paramBoolean);
		// Immersive sticky mode exists from API 19. It is set again on every focus gain because
		// dialogs and the system can clear these flags.
		if ((paramBoolean) && (Build.VERSION.SDK_INT >= 19)){
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onResume() {
		// Set before super.onResume so static helpers and dialog callbacks reach the instance that
		// is now in front.
		act = this;
		super.onResume();

		if (EmergencyConstants.inAppBillingMethod == EmergencyConstants.InAppBillingMethod.AMAZONBILLING) {
			PurchasingManager.initiateGetUserIdRequest();
		}

		downloader.resume();
		am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		startAdvertisementLoaderTask();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Releasing frees the background music too. playBackgroundSound checks isValid, so it
		// starts the theme again when needed.
		Soundmanager.releaseAll();
		downloader.pause();

		try {
			if (introVideoMediaPlayer != null) {
				// The intro starts anew, and takes its wake lock again, when its surface is created.
				introVideoEventListener.releaseWakeLock();
				if (introVideoMediaPlayer.isPlaying()) {
					introVideoMediaPlayer.stop();
				}
				introVideoMediaPlayer.reset();
				introVideoMediaPlayer.release();
				// Nulled so the next surfaceCreated builds a fresh player. It is also nulled on
				// failure, so a half-released player is never reused.
				introVideoMediaPlayer=null;
			}
		} catch (Exception e) {
			introVideoMediaPlayer = null;
			Log.i("EmergencyActivity", "onPause caused Expection: " + e.toString());
		}

		// a game is running
		if (mGlFragment.isVisible()) {
			if(GLFragment.currentState == GLFragment.STATE_CONTINUE) {
				NativeLibrary.onBackPressed();
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();

		// While a resolution dialog or activity is open, connecting again would start a second
		// resolution.
		if (!mResolvingError) {
			if (mGoogleApiClient!=null) mGoogleApiClient.connect();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		downloader.stop();
		// Released here and requested again in onResume.
		am.abandonAudioFocus(afChangeListener);
		// disconnect the Play Game Services client
		if (mGoogleApiClient!=null) mGoogleApiClient.disconnect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		downloader.destroy();
		if (mChecker!=null) mChecker.onDestroy();

		// Queued events are dispatched before the session ends so they are not lost.
		tracker.dispatch();
		tracker.stopSession();

		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the loading screen covers the fragments.
		if (mLoadingScreenVisible) return;
		if(mGlFragment.isVisible()) {
			mGlFragment.onBackPressed();
		} else if (mPostGameFragment.isVisible()) {
			mPostGameFragment.catchBackButton();
		} else if (mMenuFragment.isVisible()) {
			// Back on the main menu closes the activity instead of popping the back stack.
			finish();
		} else if (mCampaignMenuFragment.isVisible()) {
			playBackgroundSound();
			mCampaignMenuFragment.catchBackButtonClick();
		} else if (mHelpFragment.isVisible()) {
			playBackgroundSound();
			if (! mHelpFragment.catchBackButton()) {
				super.onBackPressed();
			}
		} else {
			playBackgroundSound();
			super.onBackPressed();
		}
	}

	private void loadUserSettings() {
		// The activity's private preferences file. Each key falls back to the default
		// given here on first start.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		tutorialEnabled = prefs.getBoolean("tutorial", true);
		lefthanded = prefs.getBoolean("lefthanded", false);
		Soundmanager.setMusicEnabled(prefs.getBoolean("musicEnabled", true));
		Soundmanager.setSfxEnabled(prefs.getBoolean("sfxEnabled", true));
		initialDeviceTrackingDone = prefs.getBoolean("initialDeviceTrackingDone", false);
		initialCompressionTrackingDone = prefs.getBoolean("initialCompressionTrackingDone", false);
		// A stored language always wins over the system language.
		language = prefs.getString("language", getSystemLanguage());
	}

	/**
	 * Reached from a license allow with nothing to download, from Amazon or skipped licensing, and
	 * from onResult. filehandler.init runs off the UI thread. The video setup is posted to the UI
	 * thread, and the native connection continues on the worker thread without waiting for it.
	 */
	public void goIntoLoadingScreen() {
		introVideoEventListener = new IntroVideoEventListener(); 
		filehandler = downloader.getFilehandler();

		setContentView(R.layout.sixteentonslogo);
		new Thread (new Runnable()
		{
			public void run()
			{
				filehandler.init();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SurfaceView videoView = (SurfaceView) findViewById(R.id.surfaceView1);
						videoView.setOnClickListener(introVideoEventListener);

						SurfaceHolder holder = videoView.getHolder();

						// Push buffers are needed for MediaPlayer output on old platform versions
						// and are ignored on newer ones.
						holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
						holder.setKeepScreenOn(true);
						holder.addCallback(new SurfaceHolder.Callback() {
							public void surfaceCreated(SurfaceHolder holder) {
								try {
									MediaFilePackage mfp = filehandler.getMediaFilePackage("videos/Intro.mp4");

									// Without the intro file no player is created, so the event
									// listener never receives one.
									if (mfp == null) {
										Log.e("CampaignFragment", "afd=null");
										return;
									}

									// surfaceCreated can run again after the surface is recreated,
									// so any earlier player is released before a new one is built.
									if (introVideoMediaPlayer != null) {
										if (introVideoMediaPlayer.isPlaying()) {
											introVideoMediaPlayer.stop();
										}
										introVideoMediaPlayer.reset();
										introVideoMediaPlayer.release();
										introVideoMediaPlayer = null;
									}

									introVideoMediaPlayer = new MediaPlayer();
									introVideoEventListener.setMp(introVideoMediaPlayer);

									introVideoMediaPlayer.setDataSource(mfp.getFd(), mfp.getOffset(), mfp.getLength());
									introVideoMediaPlayer.setOnPreparedListener(introVideoEventListener);
									introVideoMediaPlayer.setOnVideoSizeChangedListener(introVideoEventListener);
									introVideoMediaPlayer.setOnCompletionListener(introVideoEventListener);
									introVideoMediaPlayer.setOnSeekCompleteListener(introVideoEventListener);
									introVideoMediaPlayer.setOnErrorListener(introVideoEventListener);

									// The intro sound follows the music setting, not the effects
									// setting.
									if (Soundmanager.isMusicEnabled()) {
										introVideoMediaPlayer.setVolume(1, 1);
									} else {
										introVideoMediaPlayer.setVolume(0, 0);
									}
									introVideoMediaPlayer.setDisplay(holder);
									// A synchronous prepare. The event listener registered above
									// receives onPrepared.
									introVideoMediaPlayer.prepare();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
								// not required
							}

							public void surfaceDestroyed(SurfaceHolder holder) {
								// not required
							}
						});

						videoView.setVisibility(View.VISIBLE);
					}
				});
				// Native code has to be connected before updateOwnedMissions reports packs to it.
				connectToNative();
				updateOwnedMissions();
			}
		}).start();
	}


	/**
	 * Static so it can be called without an activity reference. It only sets the flag that the
	 * renderer reads.
	 */
	public static void catchLoadFinished() {
		GLRenderer.loadingFinished = true;
	}

	private void setUpTracking() {
		tracker = GoogleAnalyticsTracker.getInstance();

		// Start the tracker in manual dispatch mode...
		tracker.setDebug(false);
		tracker.startNewSession(getString(R.string.TrackerId), 20, getApplicationContext());

		// Start tracking device details
		tracker.trackEvent("DeviceInfo",
						"AndroidVersionCode",
						android.os.Build.VERSION.RELEASE,
						1
		);
	}

	private String getSystemLanguage() {
		String language = Locale.getDefault().getDisplayLanguage();
		// getDisplayLanguage names the language in the device locale, so a French device yields
		// "français" and returns "FR". Every unlisted language gets "UK".
		return language.equalsIgnoreCase("deutsch") ? "DE"
				: language.equalsIgnoreCase("français") ? "FR"
				: language.equalsIgnoreCase("español") ? "ES"
				: language.equalsIgnoreCase("polski") ? "PL" : "UK";
	}

	private void connectToNative() {
		String filesDir = getFilesDir().toString();
		if (EmergencyConstants.assetDeliveryMethod == EmergencyConstants.AssetDeliveryMethod.FULLASSETSINAPK) {
			NativeLibrary.connectToNative(null, language, filesDir);
		}
		NativeLibrary.connectToNative(null, language, filesDir);
	}

	/**
	 * Allocates space for the Fragments and sets up all necessary preferences
	 */
	public void setUpFragments() {
		mMenuFragment = new MainFragment();
		mCampaignMenuFragment = new CampaignFragment();
		mSettingsFragment = new SettingsFragment();
		mHelpFragment = new HtmlViewFragment();
		Bundle helpArgs = new Bundle();
		helpArgs.putString("url", "html/library/main.html");
		mHelpFragment.setArguments(helpArgs);
		Bundle creditsArgs = new Bundle();
		creditsArgs.putString("url", "html/credits.html");
		mCreditsFragment = new HtmlViewFragment();
		mCreditsFragment.setArguments(creditsArgs);
		mNewsFragment = new NewsViewFragment();
		Bundle newsArgs = new Bundle();
		newsArgs.putString("url", "https://news.example/news/?slug=emergency_mobile&game_version=mobile&game_variant=android&language=");
		mNewsFragment.setArguments(newsArgs);
		mGlFragment = new GLFragment();
		mPostGameFragment = new PostGameFragment();

		startAdvertisementLoaderTask();
	}

	private AdvertisementLoaderTask advertisementLoaderTask;

	private void startAdvertisementLoaderTask() {
		// At most one task runs at a time. onAdvertisementLoaderTaskFinished clears the field, so
		// onResume starts a new task only after the previous one ends.
		if (advertisementLoaderTask == null && mMenuFragment != null) {
			advertisementLoaderTask = new AdvertisementLoaderTask();
			advertisementLoaderTask.init(this, mMenuFragment);
			advertisementLoaderTask.execute("");
		}
	}

	public void onAdvertisementLoaderTaskFinished() {
		advertisementLoaderTask = null;
	}

	public void replaceFragment(Fragment fragment) {
		if (fragment == null) return;
		replaceFragment(fragment, false);
	}

	/**
	 * Replaces the displayed fragment and adds the transaction to the back stack.
	 * @param fragment the new fragment to display
	 * @param clearBackStack true if previous fragment is to be replaced and must not come back with back button
	 */
	public void replaceFragment(Fragment fragment, boolean clearBackStack) {
		// Runs before the null check, so any navigation attempt reports newly bought packs.
		updateOwnedMissions();
		if (fragment == null) return;

		FragmentManager fragmentManager = getSupportFragmentManager();

		if (clearBackStack) {
			// A null name with INCLUSIVE pops every entry on the back stack.
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		FragmentTransaction fragTrans = fragmentManager.beginTransaction();
		fragTrans.replace(R.id.fragment_container, fragment);
		// Even after clearing, the new fragment gets its own back stack entry.
		fragTrans.addToBackStack(null);
		// Allows replacement after onSaveInstanceState without an IllegalStateException. The
		// transaction may be lost if the state is restored.
		fragTrans.commitAllowingStateLoss();
	}

	/**
	 * displays/hides the loading screen
	 * @param visible true to display loading screen and hide rest, false to do the opposite
	 */
	public void setLoadingScreenVisible(final boolean visible) {
		// Does nothing when the screen is already in the requested state.
		if (mLoadingScreenVisible == visible) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (visible) {
					findViewById(R.id.loadingScreen).setVisibility(View.VISIBLE);
					findViewById(R.id.fragment_container).setVisibility(View.INVISIBLE);
					mLoadingScreenVisible = visible;
					// hide the loading screen again if loading has not started after 1.5 seconds
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1500);
								if (!GLRenderer.hasEverStartedLoading) {
									setLoadingScreenVisible(false);
								}
							} catch (InterruptedException e) {
							}
						}
					}).start();
				} else {
					findViewById(R.id.loadingScreen).setVisibility(View.INVISIBLE);
					findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
					mLoadingScreenVisible = visible;
				}
			}
		});
	}

	/**
	 * displays this info to the user in the the loading screen.
	 * @param missionDescription shown on smartphones; tablets show the missionTitle instead
	 * @param personalBestInfo personal best shown to the user
	 * @param highscoreInfo if empty the points display is hidden
	 * @param imageFileName image of the mission, resolved as drawable resource
	 * @param missionTitle shown on tablets
	 */
	public void setLoadingScreenContent(final String missionDescription, final String personalBestInfo, final String highscoreInfo, final String imageFileName, final String missionTitle) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For example, "menumenu_m3.png" becomes "drawable/menu_m3". getIdentifier returns
				// 0 when no such drawable exists.
				String trimmedImageFileName = imageFileName.replace("menumenu", "menu");
				trimmedImageFileName = trimmedImageFileName.replace(".png", "");
				String resourceIDString = "drawable/" + trimmedImageFileName;
				int resourceID = getResources().getIdentifier(resourceIDString, null, getPackageName());
				ImageView imageView = (ImageView) findViewById(R.id.imageViewScreenshot);
				imageView.setImageDrawable(Utility.decodeResourceID(getResources(), resourceID, 1024));
				if (tablet)
					((TextView) findViewById(R.id.textViewMissionDescr)).setText(missionTitle);
				else
					((TextView) findViewById(R.id.textViewMissionDescr)).setText(missionDescription);
				if (highscoreInfo.length() == 0) {
					((TextView) findViewById(R.id.textViewHighScore)).setText("");
					findViewById(R.id.loadingscreenpoints).setVisibility(View.INVISIBLE);
				} else {
					((TextView) findViewById(R.id.textViewHighScore)).setText(String.format("%,d", Integer.parseInt(highscoreInfo)));
					findViewById(R.id.loadingscreenpoints).setVisibility(View.VISIBLE);
				}
				((TextView) findViewById(R.id.textViewPersBest)).setText(personalBestInfo);
			}
		});
	}


	public static void playBackgroundSound() {
		// Starts the theme only when no valid looping sample is playing, so repeated calls never
		// stack copies.
		if(!Soundmanager.isValid(backgroundSoundAid)) {
			backgroundSoundAid = Soundmanager.playSample("music/01_maintheme.m4a", true, SoundStream.AC_MUSIC_MENU);				
		}
	}

	public static void stopBackgroundSound() {
		if(Soundmanager.isValid(backgroundSoundAid)) {
			Soundmanager.stopSample(backgroundSoundAid);
		}
	}

	public static void playClickSound() {
		Soundmanager.playSample("sfx/sounds/buttonklick01.m4a", false, SoundStream.AC_SOUND_MENU);
	}

	/**
	 * Will start the activity for returning the user back to google games services, for the case he decides to login or to accept some terms of usage.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Could not connect to Google Play Services.  The user needs to select 
		//some account to use with the app.
		if (mResolvingError) {
			// Already attempting to resolve an error.
			return;
		} else if (result.hasResolution()) {
			try {
				// Set before starting the resolution so further failures return early until
				// onActivityResult clears it.
				mResolvingError = true;
				result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent. Try again.
				if (mGoogleApiClient!=null) 
					mGoogleApiClient.connect();
			}
		} else {
			// Show dialog using GooglePlayServicesUtil.getErrorDialog()
			showErrorDialog(result.getErrorCode());
			// Cleared again by onDialogDismissed when the error dialog closes.
			mResolvingError = true;
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Unfortunately, the connection has dropped. Try to connect again.
		Log.i("google game services", "onConnectionSuspended");

		if (mGoogleApiClient!=null) mGoogleApiClient.connect();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The error dialog uses the same request code, so its result arrives here too.
		if (requestCode == REQUEST_RESOLVE_ERROR) {
			if (mGoogleApiClient!=null) {
				mResolvingError = false;
				if (resultCode == RESULT_OK) {
					// If Google Play services resolved the issue with a dialog then
					// onStart is not called so we need to re-attempt connection 
					//here.
					if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
						mGoogleApiClient.connect();
					}
				}
			}
		}
	}

	private void showErrorDialog(int errorCode) {
		// Create a fragment for the error dialog
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		// Pass the error that should be displayed
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);
		dialogFragment.show(getSupportFragmentManager(), "errordialog");
	}

	/* Creates a dialog for an error message */
	public static class ErrorDialogFragment extends DialogFragment {

		public ErrorDialogFragment() { }

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Get the error code and retrieve the appropriate dialog
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);
			return GooglePlayServicesUtil.getErrorDialog(
			errorCode, this.getActivity(), REQUEST_RESOLVE_ERROR);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Goes through the static act, so the activity now in front gets the flag cleared.
			EmergencyActivity.act.onDialogDismissed();
		}
	}

	public void onDialogDismissed() {
		mResolvingError = false;
	}

	/*
	 * leaderboard/highscore implementation
	 */
	public static String getLeaderBoardIdForLevelIndex(int levelIndex) {
		// Built on every call. The index ranges are 101 tutorial, 1 to 14 story, 201 to 203
		// additional and 301 to 303 multiplayer. Any other index returns null.
		SparseArray<String> keys = new SparseArray<>();
		//tutorial
		keys.put(101,
						"CgkIpLPp6eAeEAIQHg");

		//story missions
		keys.put(1,
						"CgkIpLPp6eAeEAIQHw");
		keys.put(2,
						"CgkIpLPp6eAeEAIQIA");
		keys.put(3,
						"CgkIpLPp6eAeEAIQIQ");
		keys.put(4,
						"CgkIpLPp6eAeEAIQIg");
		keys.put(5,
						"CgkIpLPp6eAeEAIQIw");
		keys.put(6,
						"CgkIpLPp6eAeEAIQJA");
		keys.put(7,
						"CgkIpLPp6eAeEAIQJQ");
		keys.put(8,
						"CgkIpLPp6eAeEAIQJg");
		keys.put(9,
						"CgkIpLPp6eAeEAIQJw");
		keys.put(10,
						"CgkIpLPp6eAeEAIQKA");
		keys.put(11,
						"CgkIpLPp6eAeEAIQKQ");
		keys.put(12,
						"CgkIpLPp6eAeEAIQKg");
		keys.put(13,
						"CgkIpLPp6eAeEAIQKw");
		keys.put(14,
						"CgkIpLPp6eAeEAIQPQ");

		//additional missions
		keys.put(201,
						"CgkIpLPp6eAeEAIQLA");
		keys.put(202,
						"CgkIpLPp6eAeEAIQLQ");
		keys.put(203,
						"CgkIpLPp6eAeEAIQLg");

		//multiplayer missions
		keys.put(301,
						"CgkIpLPp6eAeEAIQLw");
		keys.put(302,
						"CgkIpLPp6eAeEAIQMA");
		keys.put(303,
						"CgkIpLPp6eAeEAIQMQ");

		return keys.get(levelIndex);
	}

	/**
	 *
	 * @param highscore score to submit
	 * @param missionIndex index of the mission whose leaderboard receives the score
	 */
	public static void sendHighscoresToGoogleGameServices(int highscore, int missionIndex){
		// Scores are dropped without notice when the client is missing or not connected.
		if (act.mGoogleApiClient!=null) {
			// the user is connected to google play games
			if (act.mGoogleApiClient.isConnected()) {
				String leadBoardId = getLeaderBoardIdForLevelIndex(missionIndex);
				Games.Leaderboards.submitScore(act.mGoogleApiClient, leadBoardId, highscore);
			}
		} 
	}

	public void openHighscoreFromGoogleGameServices(int missionIndex) {
		if (act.mGoogleApiClient!=null) {
			// the user is connected to google play games
			if (act.mGoogleApiClient.isConnected()) {
				String leadBoardId = getLeaderBoardIdForLevelIndex(missionIndex);

				try {
					// onActivityResult ignores request code 5, so closing the leaderboard triggers
					// nothing.
					startActivityForResult(
								Games.Leaderboards.getLeaderboardIntent(act.mGoogleApiClient,
								leadBoardId), 5);
				} catch (Exception e) {
					Log.e("CampaignFragment", "GoogleApi call makes problems, maybe the client is not signet in yet." + e.toString());
				}
			} else {
				//user is not signed in, trying to reconnect
				act.mGoogleApiClient.connect();
			}
		}
	}

	public void updateOwnedMissions() {
		if (mUpdateOwnedMissions) {
			// Cleared before reporting, so each change is reported once per flag set.
			mUpdateOwnedMissions = false;
			if (mOwnsMissionPack01) NativeLibrary.reportCampaignWasBought(SKU_PACK01);
			if (mOwnsMissionPack02) NativeLibrary.reportCampaignWasBought(SKU_PACK02);
		}
	}

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		@Override
		public void allow(int reason) {
			// License callbacks can arrive after the activity started finishing.
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// Should allow user access.
			mLicenseCallbackHandler.post(new Runnable() {
				// Posted to mLicenseCallbackHandler, created on the UI thread in
				// setUpGoogleLicensing, because the checker calls back on another thread.
				public void run() {
					// When a download is needed, the loading screen comes later through onResult.
					if (downloader.downloadRequired()) {
						downloader.trackPageView();
						downloader.startDownloader();
						downloader.resume();
					}
					else {
						goIntoLoadingScreen();
					}
				}
			});
		}

		@Override
		public void dontAllow(int reason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// A denied license shows only this toast and leaves the app on the current screen.
			Toast.makeText(getApplicationContext(), "Application not liscensed, Restart App to Retry", Toast.LENGTH_LONG).show();
		}

		@Override
		public void applicationError(int errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// This is a polite way of saying the developer made a mistake
			// while setting up or calling the license checker library.
			Toast.makeText(getApplicationContext(), "Developer error code: " + errorCode, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void startDownloadActivity(GL10 gl) {
		downloader.startDownloaderActivity(gl);
	}

	@SuppressWarnings("unused")
	public static int getLastVersionWithExpansionFileChange(int lastVersionThatIsSupported) {
		return EmergencyConstants.lastExpansionFileUpdateOnVersionUnified;
	}

	@SuppressWarnings("unused")
	public static long getMainExpFileSize(int version) {
		// Returns the same size for every version.
		return EmergencyConstants.mainExpFileSizeUnified;
	}

	@SuppressWarnings("unused")
	public static long getPatchExpFileSize(int version) {
		// Patch size is 0 for versions 1001 to 1999, 2001 to 2999 and 3001 to 3999. Everything
		// else, including 2000 or 4058, returns -1.
		if (version >= 1001 && version <= 1999) {
			return 0;
		}
		if (version >= 2001 && version <= 2999) {
			return 0;
		}
		if (version >= 3001 && version <= 3999) {
			return 0;
		}
		return -1;
	}
}
