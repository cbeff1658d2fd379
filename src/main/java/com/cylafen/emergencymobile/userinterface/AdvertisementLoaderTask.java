/*
 * Downloads a small JSON document from a promotion endpoint on a background thread and hands its
 * link and promo flag to the main fragment on the UI thread. The query string carries the device
 * locale's language and country and a device tag that depends on the billing method. init must be
 * called before the task completes, because onPostExecute dereferences both stored references.
 * Every outcome, success or failure, ends by telling the activity that the task has finished.
 */
package com.cylafen.emergencymobile.userinterface;

import android.os.AsyncTask;
import android.util.Log;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.EmergencyConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AdvertisementLoaderTask extends AsyncTask<String, Void, String>
{
	private MainFragment mMainFragment;
	private EmergencyActivity mEmergencyActivity;

	public void init(EmergencyActivity emergencyActivity, MainFragment mainFragment)
	{
		mMainFragment = mainFragment;
		mEmergencyActivity = emergencyActivity;
	}

	@Override
	protected String doInBackground(String... arg0)
	{
		try
		{
			String device = "android";
			// The device tag is "amazon" only under Amazon billing; every other billing method
			// sends "android".
			if (EmergencyConstants.inAppBillingMethod == EmergencyConstants.InAppBillingMethod.AMAZONBILLING)
			{
				device = "amazon";
			}

			String url = "https://www.promo-hub.example/redirect/mobile-to-hq.php?language=" + Locale.getDefault().getLanguage()
					+ "&country=" + Locale.getDefault().getCountry() + "&device=" + device + "&version=140";

			URI uri = new URI(url);
			HttpGet get = new HttpGet(uri);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(get);

			StatusLine statusLine = httpResponse.getStatusLine();
			// Only status 200 reads the body. Other statuses close the content stream so the
			// connection is freed, then throw into the catch below.
			if (statusLine.getStatusCode() == 200)
			{
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				httpResponse.getEntity().writeTo(outstream);
				String responseString = outstream.toString();
				outstream.close();
				return responseString;
			}
			else
			{
				httpResponse.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		}
		catch (Exception error)
		{
			Log.i("AdvertisementLoaderTask", "exception: " + error.toString());
		}

		// Any failure (bad URI, network error or non-200 status) ends here with an empty string.
		return "";
	}

	@Override
	protected void onPostExecute(String json)
	{
		try
		{
			// An empty string from a failed download makes the JSONObject constructor throw. So
			// does a missing "url" or "promo" key. Either way the catch reports an empty link with
			// the promo off.
			JSONObject jsonObject = new JSONObject(json);
			String url = jsonObject.getString("url");
			String pictureVisible = jsonObject.getString("promo");
			boolean mIsPromoEnabled = false;
			// The comparison is case-sensitive: "1" or "yes" turns the promo on, and so does
			// "False", while only the exact "0", "no" and "false" keep it off.
			if ((pictureVisible != null) && (!pictureVisible.equals("0")) && (!pictureVisible.equals("no")) && (!pictureVisible.equals("false")))
			{
				mIsPromoEnabled = true;
			}

			mMainFragment.onAdvertisementUrlChanged(url, mIsPromoEnabled);
		}
		catch (Exception error)
		{
			mMainFragment.onAdvertisementUrlChanged("", false);
		}

		// tell the activity, that this task has finished
		mEmergencyActivity.onAdvertisementLoaderTaskFinished();
	}
}
