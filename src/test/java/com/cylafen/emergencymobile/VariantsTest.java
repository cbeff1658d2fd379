/*
 * Swaps the activity's downloader field for another delivery variant after start() and before
 * allow(), then follows each variant until the game is up: the ADC download with its
 * unsupported-device notice, assets packed in the APK, and Amazon licensing and billing set up
 * through private methods. Progress is awaited on the activity's mUpdateOwnedMissions flag turning
 * false.
 */
package com.cylafen.emergencymobile;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.cylafen.emergencymobile.assetmanagement.ADCDownloader;
import com.cylafen.emergencymobile.assetmanagement.FullAssetFilehandler;
import com.cylafen.emergencymobile.assetmanagement.PseudoDownloader;
import com.renmelor.DownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Job 20: the variants that EmergencyConstants does not select, joined as the activity joins them
 * (its downloader field is what getAssetDeliveryMethod returns for that variant).
 */
@RunWith(AppTestRunner.class)
public class VariantsTest extends AppTest {

	/**
	 * Depth-first search that returns the view itself when it has the type, else the first match
	 * among its descendants in child order, or null when there is none.
	 */
	private static View child(View v, Class<?> type) {
		if (type.isInstance(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = child(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void adcDownloadShowsTheUnsupportedDeviceNoticeThenStartsTheGameFromTheServicesFiles() throws Exception {
		start();
		ADCDownloader adc = new ADCDownloader(act);
		ReflectionHelpers.setField(act, "downloader", adc);
		allow();
		assertTrue(child(act.findViewById(android.R.id.content), GLSurfaceView.class) != null);
		// Mirrors the stubs/data tree into the downloader's storage folder under the same relative
		// paths; Files.copy throws if a target already exists, so the folder must start without
		// these files.
		Path data = Paths.get("stubs/data"), storage = DownloadActivity.getStorageDir().toPath();
		try (Stream<Path> files = Files.walk(data)) { // what the service delivered
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Files.createDirectories(storage.resolve(data.relativize(f)).getParent());
				Files.copy(f, storage.resolve(data.relativize(f)));
			}
		}
		// The renderer's surface callback is called by hand with null arguments, and the notice
		// dialog is read after the following idle().
		adc.renderer.onSurfaceCreated(null, null);
		idle();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("Device not supported", ((TextView) child(notice.getWindow().getDecorView(), TextView.class)).getText());
		// Clicking the notice's first button lets the game carry on past the notice.
		child(notice.getWindow().getDecorView(), Button.class).performClick();
		await(() -> !act.mUpdateOwnedMissions);
		tap(R.id.surfaceView1);
		assertEquals("Campaign", text(R.id.mainmenu_kampaign));
	}

	@Test
	public void fullAssetsInTheApkNeedNoDownloadAndNoExpansionFile() throws Exception {
		start();
		ReflectionHelpers.setField(act, "downloader", new PseudoDownloader(act));
		allow();
		await(() -> !act.mUpdateOwnedMissions);
		assertTrue(act.filehandler instanceof FullAssetFilehandler);
		assertNotNull(find(R.id.surfaceView1));
	}

	@Test
	public void amazonLicensingStartsWithoutACheckAndItsPurchaseAnswersFailedGrantingNothing() throws Exception {
		ObbFile.install(RuntimeEnvironment.getApplication());
		start();
		// Both set-ups are private and reached by reflection; PurchasingManager then answers the
		// purchase with FAILED on the main thread, which must leave no bought entry in the
		// profile.
		ReflectionHelpers.callInstanceMethod(act, "setUpAmazonLicensing");
		ReflectionHelpers.callInstanceMethod(act, "setUpAmazonBillingServices");
		await(() -> !act.mUpdateOwnedMissions);
		PurchasingManager.initiatePurchaseRequest("pack01");
		await(() -> log("purchase").contains("purchase failed"));
		assertFalse(profile().contains("bought"));
	}
}
