package com.cylafen.emergencymobile.userinterface;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.R;
import com.cylafen.emergencymobile.utility.NativeLibrary;

/**
 * Shows the asset page named by the "url" argument, as a screen (help, credits) or as a dialog
 * over the game. myWebViewClient loads every page, the first one and each clicked link, fills its
 * [[tags]] and sets topUrl, the parent page that back leads to.
 */
public class HtmlViewFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

	// Parent page of the page shown, "" at the top. Set by myWebViewClient.
	public static String topUrl = "";

	protected View view;
	// Set by the "disableNavigation" argument: back goes to the native side and closes the page.
	protected boolean disableNavigation;
	protected Button backbutton;

	private WebView webView;
	private myWebViewClient client;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.htmlview, container, false);
		// A missing "disableNavigation" counts as false.
		disableNavigation = getArguments().getBoolean("disableNavigation", false);
		backbutton = view.findViewById(R.id.htmlBackButton);
		backbutton.setOnClickListener(this);

		webView = view.findViewById(R.id.htmlWebView);
		// "missionNeeded" names the mission that unlocks the unit on the unknown-unit page.
		String missionNeeded = getArguments().getString("missionNeeded");
		if (missionNeeded != null) {
			client = new myWebViewClient((EmergencyActivity) getActivity(), missionNeeded);
		} else {
			client = new myWebViewClient(getActivity());
		}
		webView.setWebViewClient(client);
		// The first page goes through the client too, so its tags are filled and topUrl is set.
		client.shouldOverrideUrlLoading(webView, getArguments().getString("url"));
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Back in the dialog goes through onKey.
		dialog.setOnKeyListener(this);
		return dialog;
	}

	/**
	 * @return true if back was handled here by going up to topUrl; false when the page is at the
	 * top or navigation is disabled, so the caller closes this fragment. With disabled navigation
	 * back is sent to the native side, twice if "sendDoubleBack" is set.
	 */
	public boolean catchBackButton() {
		if (disableNavigation) {
			NativeLibrary.onBackPressed();
			if (getArguments().getBoolean("sendDoubleBack", false)) {
				NativeLibrary.onBackPressed();
			}
			return false;
		}
		if (!topUrl.equals("")) {
			client.shouldOverrideUrlLoading(webView, topUrl);
			return true;
		}
		return false;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back is consumed on press and acted on at release, so one press goes one step.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return false;
		if (event.getAction() == KeyEvent.ACTION_UP && !catchBackButton())
			dismissAllowingStateLoss();
		return true;
	}

	@Override
	public void onClick(View v) {
		if (catchBackButton())
			return;
		// At the top a dialog closes itself; a screen leaves through the activity's back.
		if (getShowsDialog())
			dismissAllowingStateLoss();
		else
			getActivity().onBackPressed();
	}
}
