/*
 * Shows a dialog that either sells a product or advertises another app, switching preview
 * screenshots every three seconds. onViewCreated reads the argument bundle (product_id,
 * advertisementMode, advertisementUrl, showPromoCode) and sets up the buttons. onResume starts a
 * background thread whose loop resolves drawable names and posts the image changes to the UI
 * thread; onStop interrupts that thread. The buy and promo-code buttons either open the
 * advertisement URL or start a purchase through the billing method chosen in EmergencyConstants.
 * The back button and the dialog's back key either forward the press to native code or return to
 * the menu.
 */
package com.cylafen.emergencymobile.userinterface;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.EmergencyConstants;
import com.cylafen.emergencymobile.R;
import com.cylafen.emergencymobile.utility.NativeLibrary;
import com.cylafen.emergencymobile.utility.Utility;

public class CampaignSellFragment extends DialogFragment implements View.OnClickListener,
		DialogInterface.OnKeyListener {
	/**
	 * Set in onResume and reset to null in onStop; the null check in onResume depends on that
	 * reset.
	 */
	private Thread imageSwitcherThread;
	private ImageView bigImage;
	private ImageView smallImage;
	private Button buyButton;
	private Button backButton;
	private Button promocodeButton;
	private View view;
	/**
	 * Set once a purchase is started. After that, the back button shows the menu and dismisses
	 * this dialog instead of calling the activity's back handling, unless the game view is
	 * visible.
	 */
	private boolean wasInGooglePlay = false;
	private boolean advertisementMode = false;
	private boolean showPromoCode = false;
	private String advertisementUrl;

	// request code for the purchase flow
	static final int RC_REQUEST = 10001;

	private String product_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.campaignsell, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		buyButton = (Button) view.findViewById(R.id.buyMeltDown);
		buyButton.setOnClickListener(this);
		backButton = (Button) view.findViewById( R.id.campaignSellBackButton );
		backButton.setOnClickListener(this);
		promocodeButton = (Button) view.findViewById(R.id.promocodeButton);
		promocodeButton.setOnClickListener(this);
		// getArguments() must not be null, so the fragment has to be created with an argument
		// bundle; product_id feeds both the purchase call and the screenshot names.
		product_id = getArguments().getString("product_id");
		advertisementMode=getArguments().getBoolean("advertisementMode", false);
		advertisementUrl = getArguments().getString("advertisementUrl", "");
		showPromoCode = getArguments().getBoolean("showPromoCode", false);
		
		if(advertisementMode) {
			buyButton.setText( NativeLibrary.getLocalizedStringFromTagString("ID_MENU_ADVERTISEMENT_OPEN")  );
		} else {
			buyButton.setText( NativeLibrary.getLocalizedStringFromTagString("ID_SHOP_BUY")  );
		}
		
		if(advertisementMode && showPromoCode) {
			// Only de, fr and es get their own promo button art; any other language falls back to
			// the uk drawable. The activity's language must be non-null.
			String lang = ((EmergencyActivity) getActivity() ).language.toLowerCase();
			if(lang.equals("de")) {
				promocodeButton.setBackground(getResources().getDrawable(
						R.drawable.emhqpromocodebutton_de));
			}else if(lang.equals("fr")){
				promocodeButton.setBackground(getResources().getDrawable(
						R.drawable.emhqpromocodebutton_fr));
			}else if(lang.equals("es")){
				promocodeButton.setBackground(getResources().getDrawable(
						R.drawable.emhqpromocodebutton_es));
			}else{
				promocodeButton.setBackground(getResources().getDrawable(
						R.drawable.emhqpromocodebutton_uk));
			}
			
			promocodeButton.setVisibility(View.VISIBLE);
		}else{
			promocodeButton.setVisibility(View.GONE);
		}

		bigImage = (ImageView) view.findViewById(R.id.sellScreenBigImage);
		smallImage = (ImageView) view.findViewById(R.id.sellScreenSmalImage);
		// The advertisement is marked as seen and saved as soon as the view is built, whether or
		// not the user taps anything.
		if(advertisementMode) {
			//Save that the advertisement has been seen
			NativeLibrary.profileSetEMHQAdvertisementSeen(1);
			NativeLibrary.profileSave();
		}

	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Interrupting ends the switcher loop, normally by waking it from its sleep; the next
		// resume starts a new one.
		if (imageSwitcherThread != null && imageSwitcherThread.isAlive()) {
			imageSwitcherThread.interrupt();
		}
		imageSwitcherThread = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Prevents a second switcher thread on repeated resumes; onStop clears the field.
		if (imageSwitcherThread == null) {
			imageSwitcherThread = new Thread(imageSwitcherRunnable);
			imageSwitcherThread.start();
		}

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Utility.unbindDrawables(view, "CampaignSellFrag");
	}

	@Override
	public void onClick(View v) {
		EmergencyActivity act = (EmergencyActivity) getActivity();

		// Both buttons act the same; the promo-code button is only visible in advertisement mode.
		if (v == buyButton || v==promocodeButton) {	
			
			if(advertisementMode) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(advertisementUrl)));
				} catch(ActivityNotFoundException e) {
					if(advertisementUrl.startsWith("market://")) {
						String fallbackUrl = "http://play.google.com./store/apps/" + advertisementUrl.substring(9);
						Log.i("CampaignSellFragment", "fallbackUrl = " + fallbackUrl);
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(fallbackUrl)));
					}
				}
			} else {
				
				// Set before billing starts, so a later back press takes the menu route.
				wasInGooglePlay = true;

				// An IllegalStateException from doPurchase is swallowed; the menu is still shown
				// and mUpdateOwnedMissions is still raised.
				if(EmergencyConstants.inAppBillingMethod == EmergencyConstants.InAppBillingMethod.GOOGLEPLAYBILLING) {
					try {
						act.doPurchase(product_id, "");
					} catch(IllegalStateException e) {
						
					}
				} else if(EmergencyConstants.inAppBillingMethod == EmergencyConstants.InAppBillingMethod.AMAZONBILLING) {
					Log.i("Purchase", "Purchasing Item with SKU=" + product_id);
					PurchasingManager.initiatePurchaseRequest(product_id);
					act.replaceFragment(act.mMenuFragment, true);
				}
				act.replaceFragment(act.mMenuFragment, true);
				act.mUpdateOwnedMissions = true;
			}

		} else {
			// Over a visible game view, back goes through catchBackButton to native code. After a
			// purchase attempt it shows the menu and closes the dialog. Otherwise the activity's
			// own back handling runs.
			if (act.mGlFragment.isVisible()) {
				catchBackButton();
			} else if (wasInGooglePlay) {
				act.replaceFragment(act.mMenuFragment, true);
				dismiss();
			} else {
				act.onBackPressed();
			}
		}

	}
	
	@Override
	public Dialog onCreateDialog(Bundle instanceState) {
		// A dialog with no title and a transparent background lets the inflated layout supply the
		// whole look; the key listener sends the back key to onKey.
		Dialog dialog = super.onCreateDialog(instanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnKeyListener(this);
        return dialog;
    }

	// needed for back button
	public void catchBackButton() {

		NativeLibrary.onBackPressed();
		this.dismiss();
	}

	// back key handling for the dialog
	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		// Acts only on key release, so one press triggers catchBackButton once. Returning true
		// consumes every key, including the back key's down event, so the dialog's default back
		// dismissal never runs.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				catchBackButton();
			}
		}
		return true;
	}

	private final Runnable imageSwitcherRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				EmergencyActivity act = (EmergencyActivity) getActivity();
				String lang = act.language.toLowerCase();
				int imgStartId = 0;
				int imageSwitchTime = 3000;
				// Image ids cycle 1..6 in advertisement mode and 1..7 otherwise. With a maximum of
				// 6, after imgStartId 5 the step gives (5+1)%6 = 0, so image 1 follows image 6.
				int maxImageId = advertisementMode ? 6 : 7;
				do {
					String imgName = "";
					String smallImageName = "";
					if(advertisementMode) {
						//Which image?
						int id = imgStartId + 1;
						// Only advertisement mode maps other languages to uk; product screenshots
						// use the raw language suffix.
						if(!lang.equals("de") && !lang.equals("fr")
								&& !lang.equals("es")) {
							lang = "uk";
						}
						// Example: id 3 with lang fr gives preview_emhq_03 and preview_emhq_03_fr.
						// In product mode with product abc the names are
						// menu_splashscreen_abc_screenshot03 and its _fr variant.
						imgName = "preview_emhq_0" + id;
						smallImageName = "preview_emhq_0" + id + "_" + lang;
					} else {
						int id = imgStartId + 1;
						imgName = "menu_splashscreen_" + product_id + "_screenshot0" + id;
						smallImageName = "menu_splashscreen_" + product_id + "_screenshot0" + id + "_" + lang;
					}
					// getResources needs the fragment added, so the loop stops once it is
					// detached or removed.
					if (!isAdded()) {
						return; 
					}
					// getIdentifier returns 0 when no drawable has that name.
					final int drawableIdToIterate = getResources()
							.getIdentifier(imgName, "drawable",
									act.getPackageName());

					final int smallDrawableIdToIterate = !smallImageName.isEmpty() ? getResources()
							.getIdentifier(smallImageName, "drawable",
									act.getPackageName())
							: -1;

					if (drawableIdToIterate != 0 && !isAdded()) {
						return;
					}
					if (smallDrawableIdToIterate != 0 && !isAdded()) {
						return;
					}
					final int smallDrawableIdToIteratefinal = smallDrawableIdToIterate == 0 ? 9
							: smallDrawableIdToIterate; // fallback if image
														// not available
					final boolean usingSmallImage = !(smallImageName.isEmpty());
					// Views may only be changed on the UI thread, so decoding and setting happen
					// there. isAdded is checked again because the fragment can be removed between
					// posting and running.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isAdded()) {
								return;
							}

							// The size passed to decodeResourceID is 750, or 1024 on tablets.
							int maxTextureSize = 750;
							if (EmergencyActivity.tablet) {
								maxTextureSize = 1024;
							}
							bigImage.setImageDrawable(Utility
									.decodeResourceID(getResources(),
											drawableIdToIterate,
											maxTextureSize));
							if (usingSmallImage) {
								smallImage.setImageDrawable(Utility
										.decodeResourceID(getResources(),
												smallDrawableIdToIteratefinal,
												maxTextureSize));
								smallImage.setVisibility(View.VISIBLE);
							} else {
								smallImage.setVisibility(View.GONE);
							}
						}
					});

					// When onStop interrupts during the sleep, InterruptedException ends the loop
					// through the catch. An interrupt that lands between sleeps is seen by
					// Thread.interrupted(), which also clears the flag.
					Thread.sleep(imageSwitchTime); // wait 3 seconds
					imgStartId++;
					imgStartId = imgStartId % maxImageId;
				} while (!Thread.interrupted());
			} catch (InterruptedException e) {
			}
		}
	};

}
