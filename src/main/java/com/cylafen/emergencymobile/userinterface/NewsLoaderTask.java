/*
 * Fetches the latest news item in the background and shows it in two text views on the UI thread.
 * init must supply the views before execute. doInBackground builds the request from the first URL
 * plus a language code and returns the body, or an empty string on failure. onPostExecute parses
 * the JSON, fills the views and records the news id in the native profile.
 */
package com.cylafen.emergencymobile.userinterface;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.utility.NativeLibrary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

class NewsLoaderTask extends AsyncTask<String, Void, String> {
	private TextView textTitle;
	private TextView textNews;

	public void init(TextView textTitle, TextView textNews) {
		this.textTitle = textTitle;
		this.textNews = textNews;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			// Only "de" (in any case) is kept; null or any other language becomes "en", so "FR"
			// gives urls[0] + "en".
			String country_iso = EmergencyActivity.act.language;
	
		    if(country_iso != null)
		    	country_iso = country_iso.toLowerCase(Locale.ENGLISH);
		    if ( country_iso == null || !country_iso.equals("de") )
		    	country_iso = "en";
	
			URI uri = new URI(urls[0] + country_iso);
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(uri);
			HttpResponse resp = client.execute(get);
			StatusLine status = resp.getStatusLine();
			
			// On a non-200 status the body stream is closed and an IOException carries the reason
			// phrase to the catch below, which logs it and returns an empty string.
			if (status.getStatusCode() != 200) {
				InputStream content = resp.getEntity().getContent();
				content.close();
				throw new IOException(status.getReasonPhrase());
			}
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			resp.getEntity().writeTo(ostream);
			// Decoded with the platform default charset.
			String content = ostream.toString();
			ostream.close();
			return content;
	
		} catch (Exception e) {
			Log.i("NewsFragment","exception: " + e.toString());
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		// Stays 0 unless a news_id is parsed, and negative ids are clamped to 0.
		int newsVersion = 0;
		try {
			JSONObject jsonObj = new JSONObject(result);

			if (jsonObj.getString("status").equals("success")) {
				JSONObject dataObj = jsonObj.getJSONObject("data");
				if (dataObj != null) {
					JSONArray generalObj = dataObj.getJSONArray("general");
					if (generalObj != null
							&& generalObj.length() > 0) {
						
						newsVersion = Integer.parseInt(generalObj.getJSONObject(0)
								.getString("news_id"));
						if (newsVersion <= 0) {
							newsVersion = 0;
						}

						String title = generalObj.getJSONObject(0).getString(
								"title");
						textTitle.setText(title);
						String text = generalObj.getJSONObject(0).getString(
								"text");
						String convertText = text.replace("<br />", "\n");
						textNews.setText(convertText);
					}
				}
			}
		} catch (Exception e) {
			// Any parse failure, including the empty string returned after a failed request, lands
			// here and shows the connection error text.
			Log.i("NewsFragment","exepction: " + e.toString());
			textTitle.setText("Connection Error");
			textNews.setText("Internet connection failed, fix this issue to use the emergency news services");
			
        }
		// Runs on every outcome, so a failed load or a non-success status stores version 0; if
		// news_id parsed but a later field is missing, the parsed id is still stored.
		NativeLibrary.profileSetLatestWebNewsVersion(newsVersion);
		NativeLibrary.profileSave();
	}
	
	
}
