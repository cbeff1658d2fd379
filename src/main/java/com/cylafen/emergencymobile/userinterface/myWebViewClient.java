/*
 * Serves in-app HTML help pages from the APK assets whenever a link inside a WebView is followed.
 * A clicked URL is stripped of its asset prefix and the file is read as UTF-8. Every [[tag]]
 * placeholder is then replaced with a device-specific file name, a mission title or a localized
 * string. The parent link is stored for the action bar, and the result is loaded into the WebView
 * with the library folder as base.
 */
package com.cylafen.emergencymobile.userinterface;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.utility.NativeLibrary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class myWebViewClient extends WebViewClient {
	/**
	 * This prefix is removed from clicked URLs, which leaves a path relative to the assets root.
	 */
	private static final String assetPath = "file:///android_asset/";
	/**
	 * Used by !UNLOCK_MISSION_TITLE tags and parsed as a decimal integer string id; the first
	 * constructor leaves it empty.
	 */
	public String missionToUnlockForUnknownUnit;

	private Activity act;
	
	public myWebViewClient(Activity act){
		this.act = act;
		this.missionToUnlockForUnknownUnit = "";
	}

	public myWebViewClient(EmergencyActivity act, String missionTitleID){
		this.act = act;
		
		this.missionToUnlockForUnknownUnit = missionTitleID;
	}


	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		url = trim(url);

		String myhtml = "";
		try {
			// If the asset cannot be opened, the error is printed and an empty page is processed
			// instead.
			myhtml = convertStreamToString(act.getResources().getAssets()
					.open(url));
		} catch (IOException e) {
			e.printStackTrace();
		}

		myhtml = replaceIds(myhtml);

		// Stored in a static field that HtmlViewFragment reads.
		HtmlViewFragment.topUrl = getTopUrl(myhtml);

		// The library base URL makes relative links and images in the page resolve inside
		// html/library/.
		view.loadDataWithBaseURL("file:///android_asset/html/library/", myhtml,
				"text/html", "UTF-8", "about:blank");
		view.setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Returning true stops the WebView from loading the URL itself, because the page has
		// already been loaded above.
		return true;
	}

	/**
	 * Get the next parent of the page, to get the top name for the actionbar.
	 */
	private String getTopUrl(String myhtml) {
		int indexOfTop = myhtml.indexOf("top");
		if (indexOfTop == -1) {
			return "";
		}
		// Reading starts 11 characters after the first "top". For example, with "top" at index 40
		// the link is read from index 51 up to the next quote-bracket.
		indexOfTop += 11;

		int indexOfTopEnd = myhtml.indexOf("\">", indexOfTop);

		if (indexOfTopEnd == -1) {
			// No top link found
			return "";
		}

		String topUrl = "html/library/"
				+ myhtml.substring(indexOfTop, indexOfTopEnd);

		return topUrl;
	}

	private static String trim(String url) {
		return url.replace(assetPath, "");
	}

	private String replaceIds(String myhtml) {
		while (true) {
			// Each pass replaces every copy of the first tag found, so the loop ends once no "[["
			// with a matching "]]" is left.
			int indexOf = myhtml.indexOf("[[");
			if (indexOf == -1) {
				break;
			}
			int indexOfEnd = myhtml.indexOf("]]", indexOf);
			if (indexOfEnd == -1) {
				break;
			}
			String tag = myhtml.substring(indexOf + 2, indexOfEnd);
			// Check if the file is different for iphone
			if (tag.contains("!DEVICE_SPECIFIC")) {
				// Add iphone to the file name
				String iPhoneUrl = tag
						.substring(tag.indexOf(":") + 1, tag.length());

				// The suffix goes before the first dot after the colon, so a tag ending in
				// ":pic.png" becomes "pic_iphone.png".
				String file = iPhoneUrl.substring(0, iPhoneUrl.indexOf("."));
				String extension = iPhoneUrl
						.substring(iPhoneUrl.indexOf("."), iPhoneUrl.length());

				iPhoneUrl = file + "_iphone" + extension;

				myhtml = myhtml.replace("[[" + tag + "]]", iPhoneUrl);
			} else if (tag.contains("!UNLOCK_MISSION_TITLE")){
				// If it needs to be replaced with the title of the mission
				String title = NativeLibrary.getLocalizedString(Integer.valueOf(missionToUnlockForUnknownUnit));
				
				myhtml = myhtml.replace("[[" + tag + "]]", title);
			} 
			
			else {
				String value = NativeLibrary.getLocalizedStringFromTagString(tag);
				myhtml = myhtml.replace("[[" + tag + "]]", value);
			}
		}
		return myhtml;
	}

	public static String convertStreamToString(java.io.InputStream is)
			throws IOException {
		Writer writer = new StringWriter();

		// Reads in 2048-character chunks until end of stream.
		char[] buffer = new char[2048];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			// The stream is closed even when reading fails, and the IOException still reaches the
			// caller.
			is.close();
		}
		return writer.toString();
	}
}
