/*
 * Drives the campaign screens through the real activity: AppTest's menu, tap, row and back reach
 * the list, and the tests check what the rows, summary, preview sound, sell dialog, billing client
 * and engine profile show. The private helpers read a row view through its rowlayout ids. Two
 * tests call CampaignFragment.insertEntry and MissionArrayAdapter directly, to pin the list's
 * rules without the engine. EmergencyConstants.unlockAllLevel, set by some tests, is reset by
 * AppTest.reset before each test.
 */
package com.cylafen.emergencymobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cylafen.emergencymobile.userinterface.CampaignFragment;
import com.cylafen.emergencymobile.userinterface.CampaignSellFragment;
import com.cylafen.emergencymobile.userinterface.MissionArrayAdapter;
import com.cylafen.emergencymobile.userinterface.MissionListEntry;
import com.cylafen.emergencymobile.utility.Campaign;
import com.cylafen.emergencymobile.utility.Mission;
import com.cylafen.emergencymobile.utility.PurchaseableCampaign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Vector;

/** Jobs 5, 16 and 19: the campaign list, buying a pack, tablet layouts; the list's rules. */
@RunWith(AppTestRunner.class)
public class CampaignTest extends AppTest {

	/**
	 * A fresh view built by the adapter with nothing to reuse, so it shows entry n whatever the
	 * list has laid out.
	 */
	private View row(ListView list, int n) {
		return list.getAdapter().getView(n, null, list);
	}

	private static String rowText(View row) {
		return ((TextView) row.findViewById(R.id.rowlayout_text)).getText().toString();
	}

	/**
	 * Index 2 is the right-hand compound drawable of the row text; no drawable gives 0, otherwise
	 * the resource it was made from.
	 */
	private static int medal(View row) {
		Drawable d = ((TextView) row.findViewById(R.id.rowlayout_text)).getCompoundDrawables()[2];
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private static boolean buyButton(View row) {
		return row.findViewById(R.id.rowlayout_button).getVisibility() == View.VISIBLE;
	}

	@Test
	public void job05CampaignListFromTheEngineSelectsAMissionWithItsPreviewAndGoesBack() throws Exception {
		// With this profile line the test expects row 1 to carry the gold medal and its summary to
		// show 2,500 as the score.
		profile("mission 1 3 2500\n");
		menu();
		tap(R.id.mainmenu_kampaign);
		ListView list = (ListView) find(R.id.listView1);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("City Rescue", rowText(row(list, 0)));
		assertEquals(R.drawable.menu_missions_medal_gold, medal(row(list, 1)));
		assertEquals("Traffic Jam", rowText(row(list, 2)));
		assertEquals("Mission 03", rowText(row(list, 3)));
		assertTrue(buyButton(row(list, 4)) && !buyButton(row(list, 2)));
		// Row 3 is listed as a locked mission, so selecting it brings up no start button.
		row(3);
		assertNull(find(R.id.startmission));
		row(1);
		tap(R.id.startmission);
		assertEquals("Kitchen Fire", text(R.id.textViewMissionTitleLoading));
		assertEquals("2,500", text(R.id.textViewScore));
		CampaignFragment campaign = act.mCampaignMenuFragment;
		MediaPlayer preview = ReflectionHelpers.getField(campaign, "mp");
		assertTrue(preview.isPlaying());
		assertFalse(playing("music/01_maintheme.m4a"));
		// the preview fails once; as on a device, the released player refuses calls
		shadowOf(preview).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(preview).invokeErrorListener(1, 0);
		back();
		// Back from the summary shows the switcher's first child, the list, and the main theme
		// plays again after the failed preview.
		assertEquals(0, ((ViewSwitcher) act.findViewById(R.id.viewSwitcherMissionList)).getDisplayedChild());
		assertTrue(playing("music/01_maintheme.m4a"));
		row(2);
		tap(R.id.startmission);
		// Read from the field again rather than through preview, so it checks whatever player the
		// fragment holds after the failure.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(campaign, "mp")).isPlaying());
		back();
		// The first back leaves the summary, the second the list.
		back();
		assertTrue(act.mMenuFragment.isVisible());
	}

	@Test
	public void job16LockedPackOpensTheSellDialogWhoseBuyButtonStartsBilling() throws Exception {
		menu();
		tap(R.id.mainmenu_kampaign);
		ListView list = (ListView) find(R.id.listView1);
		// The buy button is clicked on a fresh row view, since tap only finds views by id.
		row(list, 4).findViewById(R.id.rowlayout_button).performClick();
		idle();
		assertEquals("Buy", text(R.id.buyMeltDown));
		assertNull(find(R.id.promocodeButton));
		// the dialog stopped, resumed at once and stopped again
		CampaignSellFragment sell = (CampaignSellFragment) act.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof CampaignSellFragment).findFirst().get();
		sell.onStop();
		sell.onResume();
		sell.onStop();
		sell.onResume();
		tap(R.id.buyMeltDown);
		// billing is unavailable here (unpaid): no purchase screen opens, the menu comes back
		assertNull(started());
		// After the failed purchase the menu is back and mUpdateOwnedMissions is set, so owned
		// missions are read again.
		assertTrue(act.mMenuFragment.isVisible() && act.mUpdateOwnedMissions);
		// after the billing service disconnected, buying sets it up again
		ReflectionHelpers.setField(act, "mGoogleBillingClient", null);
		tap(R.id.mainmenu_kampaign);
		row((ListView) find(R.id.listView1), 4).findViewById(R.id.rowlayout_button).performClick();
		idle();
		tap(R.id.buyMeltDown);
		assertNull(started());
		assertTrue(act.mMenuFragment.isVisible());
		// Buying again stored a new billing client in place of the null one.
		assertNotNull(ReflectionHelpers.getField(act, "mGoogleBillingClient"));
	}

	@Test
	public void job16GrantedPackIsReportedToTheEngineAndListsItsMissionsUnlocked() throws Exception {
		menu();
		// what a verified paid purchase sets (OnPurchaseAcknowledge); billing here answers unpaid
		ReflectionHelpers.setField(act, "mOwnsMissionPack01", true);
		act.mUpdateOwnedMissions = true;
		tap(R.id.mainmenu_kampaign);
		ListView list = (ListView) find(R.id.listView1);
		assertEquals("Mission Pack 1: Power Plant", rowText(row(list, 4)));
		assertEquals("Cooling Tower", rowText(row(list, 5)));
		assertFalse(buyButton(row(list, 4)) || buyButton(row(list, 5)));
		// The engine's profile now records the pack as bought.
		assertTrue(profile().contains("bought pack01"));
	}

	@Test
	public void job19TabletShowsSettingsWithTitleAndListAndSummarySideBySide() throws Exception {
		// A 1280dp-wide xlarge landscape screen makes EmergencyActivity.tablet true.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-land");
		menu();
		assertTrue(EmergencyActivity.tablet);
		tap(R.id.mainmenu_settings);
		assertEquals("Settings", text(R.id.settingsTitle));
		back();
		tap(R.id.mainmenu_kampaign);
		// The tablet layout has no view switcher: list and summary sit side by side, so one row
		// tap fills the summary.
		assertNull(act.findViewById(R.id.viewSwitcherMissionList));
		row(1);
		assertEquals("Kitchen Fire", text(R.id.textViewMissionTitleLoading));
		assertTrue(((android.media.MediaPlayer) ReflectionHelpers.getField(act.mCampaignMenuFragment, "mp")).isPlaying());
		// One tap starts the mission here, where AppTest.startMission taps twice on phones.
		tap(R.id.startmission);
		assertTrue(act.mGlFragment.isAdded());
		assertEquals("Kitchen Fire", text(R.id.textViewMissionDescr));
	}

	@Test
	public void insertEntrySkipsLockedPurchaseableEntriesUnlessAllLevelsAreUnlocked() {
		// The static vector survives between tests, so it is emptied first.
		Vector<MissionListEntry> list = ReflectionHelpers.getStaticField(CampaignFragment.class, "missionListEntryVector");
		list.clear();
		CampaignFragment.insertEntry(true, false, 0, 2, 0, true, "Pack", "pack01", "", "", 0, 0, 0);
		CampaignFragment.insertEntry(false, false, 0, 2, 201, true, "M201", "", "", "", 0, 0, 0);
		CampaignFragment.insertEntry(true, true, 0, 0, 0, false, "Main", "", "", "", 0, 0, 0);
		CampaignFragment.insertEntry(false, false, 1, 0, 2, false, "M2", "", "", "", 0, 0, 0);
		CampaignFragment.insertEntry(true, false, 0, 3, 0, false, "Pack2", "pack02", "", "", 0, 0, 0);
		// Of the five inserts only Main, M2 and Pack2 stay: Pack and its mission M201 are dropped,
		// and M2 is kept but locked.
		assertEquals(3, list.size());
		assertFalse(list.get(0) instanceof PurchaseableCampaign);
		assertEquals(2, ((Mission) list.get(1)).internNumber);
		assertFalse(((Mission) list.get(1)).mIsUnlocked);
		assertEquals("pack02", ((PurchaseableCampaign) list.get(2)).getProductName());
		EmergencyConstants.unlockAllLevel = true;
		// The same two inserts now both stay, taking the size from 3 to 5: Pack as an unlocked
		// plain Campaign, M201 as an unlocked mission.
		CampaignFragment.insertEntry(true, false, 0, 2, 0, true, "Pack", "pack01", "", "", 0, 0, 0);
		CampaignFragment.insertEntry(false, false, 0, 2, 201, true, "M201", "", "", "", 0, 0, 0);
		assertEquals(5, list.size());
		assertTrue(((Campaign) list.get(3)).isUnlocked() && !(list.get(3) instanceof PurchaseableCampaign));
		assertTrue(((Mission) list.get(4)).mIsUnlocked);
	}

	@Test
	public void rowsShowMedalsNumberLockedMissionsAndOfferOnlyLockedPacksForSale() throws Exception {
		ready();
		// The first four missions differ in their seventh argument, 3 down to 0, which the loop
		// below expects as gold, silver, bronze and no medal.
		MissionListEntry[] entries = { new Mission("Gold", 0, 0, 1, false, true, 3, 0, "", "", "", 0),
				new Mission("Silver", 1, 0, 2, false, true, 2, 0, "", "", "", 0), new Mission("Bronze", 2, 0, 3, false, true, 1, 0, "", "", "", 0),
				new Mission("None", 3, 0, 4, false, true, 0, 0, "", "", "", 0), new Mission("Locked", 9, 0, 10, false, false, 0, 0, "", "", "", 0),
				new PurchaseableCampaign("Pack", "pack01", false), new PurchaseableCampaign("Bought", "pack02", true) };
		MissionArrayAdapter adapter = new MissionArrayAdapter(act, entries);
		int[] medals = { R.drawable.menu_missions_medal_gold, R.drawable.menu_missions_medal_silver, R.drawable.menu_missions_medal_bronze, 0 };
		for (int i = 0; i < 4; i++) assertEquals(medals[i], medal(adapter.getView(i, null, null)));
		// Row 0's gold row is passed in for reuse, so this also checks that the locked mission
		// drops that medal; it shows "Mission 10", not its name.
		View row = adapter.getView(4, adapter.getView(0, null, null), null);
		assertEquals("Mission 10", rowText(row));
		assertEquals(0, medal(row));
		row = adapter.getView(5, null, null);
		assertTrue(buyButton(row));
		assertEquals("New!", ((TextView) row.findViewById(R.id.rowlayout_button)).getText().toString());
		// Reusing the unbought pack's row for a bought pack hides the button again.
		assertFalse(buyButton(adapter.getView(6, row, null)));
		EmergencyConstants.unlockAllLevel = true;
		// With every level unlocked the locked mission shows its name and no pack is offered for
		// sale.
		assertEquals("Locked", rowText(adapter.getView(4, null, null)));
		assertFalse(buyButton(adapter.getView(5, null, null)));
	}

	@Test
	public void purchaseWhoseSignatureFailsIsNotGrantedNorReportedToTheEngine() throws Exception {
		menu();
		PurchasesUpdatedListener listener = ReflectionHelpers.getField(act, "mPurchasesUpdatedListener");
		// A pack01 purchase that billing reports as OK, but whose signature fails the check, as
		// the test's name states.
		Purchase purchase = new Purchase("{\"productId\":\"pack01\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "c2lnbmF0dXJl");
		listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
				Collections.singletonList(purchase));
		idle();
		// No dialog appears, row 4 still offers the pack and the profile records nothing bought.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tap(R.id.mainmenu_kampaign);
		ListView list = (ListView) find(R.id.listView1);
		assertTrue(buyButton(row(list, 4)));
		assertFalse(profile().contains("bought"));
	}
}
