/*
 * Starts WebStandIn serving the files under stubs/web, opens the menu and waits for the promotion
 * read, then checks the menu, news and promotion screens against those answers. Two tests skip the
 * network and feed JSON text straight to onPostExecute of AdvertisementLoaderTask and
 * NewsLoaderTask, checking what each shows and what the profile keeps. The server is stopped after
 * every test that started it.
 */
package com.cylafen.emergencymobile.userinterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.cylafen.emergencymobile.AppTest;
import com.cylafen.emergencymobile.AppTestRunner;
import com.cylafen.emergencymobile.R;
import com.cylafen.emergencymobile.WebStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Jobs 4, 10 and 15, which read the news and promotion servers (their stand-in), and the rules of both readers. */
@RunWith(AppTestRunner.class)
public class WebTest extends AppTest {
	private WebStandIn web;

	@After
	public void stopWeb() {
		if (web != null) web.stop();
	}

	/** The main menu, with the stand-in servers answering and the promotion read. */
	private void webMenu() throws Exception {
		web = WebStandIn.start(new File("stubs/web"));
		menu();
		// Waits until the activity's advertisementLoaderTask field is null, which these tests take
		// as the promotion read being finished.
		await(() -> ReflectionHelpers.getField(act, "advertisementLoaderTask") == null);
	}

	@Test
	public void job04MenuShowsLocalizedLabelsNoNewSquadsStarOnANewProfileAndThePromotionsButton() throws Exception {
		webMenu();
		assertEquals("Campaign", text(R.id.mainmenu_kampaign));
		assertEquals("Command Center", text(R.id.mainmenu_comandcenter));
		assertEquals("Help", text(R.id.mainmenu_help));
		// A new profile has no new squads, so the star view is absent.
		assertNull(find(R.id.mainmenu_star));
		assertNotNull(find(R.id.mainmenu_advertisement));
	}

	@Test
	public void job10NewsShowsTheFirstGeneralEntryAndSavesItsVersion() throws Exception {
		webMenu();
		tap(R.id.mainmenu_news);
		await(() -> text(R.id.textNewsTitle).equals("Stand-in news"));
		assertEquals("First line of the sample news.\nSecond line.", text(R.id.textNewsText));
		assertTrue(profile().contains("news 7"));
	}

	@Test
	public void job15AdvertisementOpensItsLinkWithMarketFallbackAndPromoCodeButton() throws Exception {
		webMenu();
		tap(R.id.mainmenu_advertisement);
		assertEquals("Open", text(R.id.buyMeltDown));
		assertTrue(profile().contains("adseen 1"));
		tap(R.id.buyMeltDown);
		assertEquals("market://details?id=com.example.hq", started().getDataString());
		// From here Robolectric only starts intents that resolve; with only the web address
		// registered, the promo code button's launch is expected to end on that address.
		shadowOf(act.getApplication()).checkActivities(true);
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com./store/apps/details?id=com.example.hq"));
		shadowOf(act.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
		tap(R.id.promocodeButton);
		assertEquals(browser.getData(), started().getData());
	}

	@Test
	public void promotionShowsItsPromoCodeUnlessTheValueIs0NoOrFalseAndBadJsonHidesTheButton() {
		start();
		String[] got = new String[1];
		// Overrides the callback so each task's result lands in got, which holds the latest url
		// and flag.
		MainFragment menu = new MainFragment() {
			@Override
			public void onAdvertisementUrlChanged(String url, boolean showPromoCode) {
				got[0] = url + " " + showPromoCode;
			}
		};
		// The comparison is case-sensitive: 0, no and false hide the promo code, but NO shows it
		// as 1 does.
		String[][] cases = { { "1", "u true" }, { "0", "u false" }, { "no", "u false" }, { "false", "u false" }, { "NO", "u true" } };
		for (String[] c : cases) {
			AdvertisementLoaderTask task = new AdvertisementLoaderTask();
			task.init(act, menu);
			task.onPostExecute("{\"url\":\"u\",\"promo\":\"" + c[0] + "\"}");
			assertEquals(c[1], got[0]);
		}
		// Text that does not parse, and JSON without the promo key, both report an empty url and
		// false.
		for (String bad : new String[] { "", "{\"url\":\"u\"}" }) {
			AdvertisementLoaderTask task = new AdvertisementLoaderTask();
			task.init(act, menu);
			task.onPostExecute(bad);
			assertEquals(" false", got[0]);
		}
	}

	@Test
	public void newsWithoutEntriesOrWithBadJsonSavesVersion0AndANegativeIdCountsAs0() throws Exception {
		ready();
		TextView title = new TextView(act), text = new TextView(act);
		// Every case must leave news 0 in the profile, the negative id -3 included; only the
		// answer that is not JSON shows Connection Error.
		String[][] cases = { // answer, title shown afterwards
				{ "{\"status\":\"success\",\"data\":{\"general\":[]}}", "" },
				{ "{\"status\":\"error\"}", "" },
				{ "{\"status\":\"success\",\"data\":{\"general\":[{\"news_id\":\"-3\",\"title\":\"T\",\"text\":\"x\"}]}}", "T" },
				{ "no json", "Connection Error" } };
		for (String[] c : cases) {
			NewsLoaderTask task = new NewsLoaderTask();
			task.init(title, text);
			task.onPostExecute(c[0]);
			assertEquals(c[1], title.getText().toString());
			assertTrue(profile().contains("news 0"));
		}
		// The same text view is reused across cases, so this reads what the last, unparsable
		// answer left.
		assertTrue(text.getText().toString().startsWith("Internet connection failed"));
	}
}
