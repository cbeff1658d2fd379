package com.cylafen.emergencymobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylafen.emergencymobile.userinterface.GLFragment;
import com.cylafen.emergencymobile.userinterface.GLView;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The launcher: starts EmergencyActivity in its host, Robolectric, plays a script of user actions
 * (-Dplay=file, default src/test/resources/play/session.txt) and prints the screen after each step.
 * It does the device's part that Robolectric lacks: storage with the expansion file and media info
 * before the start, a surface for each shown plain SurfaceView, the GL thread's renderer calls.
 * Setup lines first: noobb, web folder, tablet. Steps: allow, tap [id], row n, link target, back,
 * yes, no, frames n, touch x y, wait ms, shot file.png. Not in the default test run (another graphics mode):
 * mvn -q test -Dtest=Play -Dplay=script
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play extends AppTest {
	private ShadowLooper main;
	private ShadowApplication app;
	private GLView glWithSurface;
	private int toasts;

	@Test
	public void play() throws Exception {
		main = shadowOf(Looper.getMainLooper());
		app = shadowOf(RuntimeEnvironment.getApplication());
		dalvik.system.CloseGuard.setReporter((message, site) -> { }); // a device logs unclosed files to logcat only
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play", "src/test/resources/play/session.txt")))) {
			if (!(line = line.replaceAll("#.*", "").trim()).isEmpty()) lines.add(line);
		}
		boolean obb = true;
		WebStandIn web = null;
		int i = 0;
		RuntimeEnvironment.setQualifiers("+land"); // the game holds its screen in landscape
		try {
			for (; i < lines.size(); i++) {
				String[] w = lines.get(i).split("\\s+");
				if (w[0].equals("noobb")) obb = false;
				else if (w[0].equals("web")) web = WebStandIn.start(new File(w[1]));
				else if (w[0].equals("tablet")) RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-land");
				else break;
			}
			if (obb) ObbFile.install(RuntimeEnvironment.getApplication());
			start();
			quiet();
			show(String.join(", ", lines.subList(0, i)) + (i > 0 ? ", " : "") + "start");
			for (; i < lines.size(); i++) {
				step(lines.get(i).split("\\s+"));
				quiet();
				show(lines.get(i));
			}
		} finally {
			if (web != null) web.stop();
		}
	}

	private void step(String[] w) throws Exception {
		View decor = act.getWindow().getDecorView();
		List<View> windows = windows();
		switch (w[0]) {
		case "allow": // the licence server's answer on a licensed device
			((LicenseCheckerCallback) ReflectionHelpers.getField(act, "mLicenseCheckerCallback")).allow(0x0100);
			break;
		case "tap": // a view by its id; without one, the middle of the screen
			if (w.length == 1) {
				touch(decor, decor.getWidth() / 2f, decor.getHeight() / 2f);
			} else {
				int id = act.getResources().getIdentifier(w[1], "id", act.getPackageName());
				find(windows, v -> id != 0 && v.getId() == id, w[1]).performClick();
			}
			break;
		case "row":
			ListView list = (ListView) find(windows, v -> v instanceof ListView, "list");
			int n = Integer.parseInt(w[1]);
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			list.performItemClick(row != null ? row : list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
			break;
		case "link": // a tapped link on the shown page: the device's WebView hands its URL to the view's client
			WebView page = (WebView) find(windows, v -> v instanceof WebView, "page");
			if (!links(page).contains(w[1])) throw new IllegalStateException("no link on the page: " + w[1]);
			URI url = URI.create(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl).resolve(w[1]);
			// the device writes a file URL with its empty host, file:///
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url.getScheme().equals("file") ? "file://" + url.getPath() : url.toString());
			break;
		case "back": // the key goes to the window on top, as the device's input does
			View top = windows.get(windows.size() - 1);
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "yes":
		case "no":
			ShadowAlertDialog.getLatestAlertDialog()
					.getButton(w[0].equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			break;
		case "frames": // the GL thread's part: a new surface once, then n frames
			GLView gl = glView();
			if (gl != glWithSurface) {
				glWithSurface = gl;
				gl.renderer.onSurfaceCreated(null, null);
				gl.renderer.onSurfaceChanged(null, gl.getWidth(), gl.getHeight());
			}
			for (int f = Integer.parseInt(w[1]); f > 0 && act.mGlFragment.isAdded(); f--) {
				gl.renderer.onDrawFrame(null);
				main.idle();
			}
			break;
		case "touch":
			touch(glView(), Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			break;
		case "wait":
			main.idleFor(Duration.ofMillis(Long.parseLong(w[1])));
			break;
		case "shot": // the activity's window, with any dialog drawn on top of it, centred
			Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(shot);
			for (View window : windows) {
				canvas.save();
				canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
				window.draw(canvas);
				canvas.restore();
			}
			try (FileOutputStream out = new FileOutputStream(w[1])) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + String.join(" ", w));
		}
	}

	private void touch(View target, float x, float y) {
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private GLView glView() {
		if (!act.mGlFragment.isAdded() || act.mGlFragment.mGLView == null) throw new IllegalStateException("no GL view shown");
		return act.mGlFragment.mGLView;
	}

	/** Runs the main thread's work until it and the background tasks have stayed quiet for a while. */
	private void quiet() throws InterruptedException {
		for (int quiet = 0; quiet < 5; Thread.sleep(40)) {
			surfaces();
			if (main.isIdle() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0) {
				quiet++;
			} else {
				quiet = 0;
				main.idle();
			}
		}
	}

	/** The activity's window, then the shown dialogs' windows, the top one last. */
	private List<View> windows() {
		List<View> windows = new ArrayList<>(List.of(act.getWindow().getDecorView()));
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) windows.add(d.getWindow().getDecorView());
		return windows;
	}

	/** The first shown view that matches, searching the top window first. */
	private View find(List<View> windows, Predicate<View> match, String what) {
		for (int w = windows.size() - 1; w >= 0; w--) {
			List<View> views = new ArrayList<>(List.of(windows.get(w)));
			for (int i = 0; i < views.size(); i++) {
				View v = views.get(i);
				if (v.isShown() && match.test(v)) return v;
				for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
			}
		}
		throw new IllegalStateException("not shown: " + what);
	}

	private void show(String step) {
		System.out.println("> " + step + (act.isFinishing() ? "   (activity finishing)" : ""));
		List<View> windows = windows();
		for (View w : windows) System.out.println(w == windows.get(0) ? "  screen:" + describe(w, new StringBuilder()) : "  dialog:" + describe(w, new StringBuilder()));
		List<Toast> shown = app.getShownToasts();
		for (; toasts < shown.size(); toasts++) System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		for (Intent i; (i = app.getNextStartedActivity()) != null; ) System.out.println("  activity: " + i.toUri(0));
		for (Intent i; (i = app.getNextStartedService()) != null; ) System.out.println("  service: " + i.toUri(0));
		for (String file : new LinkedHashSet<>(playing())) System.out.println("  sound: " + file);
	}

	/** The link targets of the page the view last loaded. */
	private static List<String> links(WebView view) {
		List<String> links = new ArrayList<>();
		Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(shadowOf(view).getLastLoadDataWithBaseURL().data);
		while (href.find()) links.add(href.group(1));
		return links;
	}

	/** Shown views that have an id of the app or a text, as: id "text"; list rows each on a line of their own. */
	private StringBuilder describe(View v, StringBuilder out) {
		if (!v.isShown()) return out;
		String id = v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : "";
		ShadowWebView.LoadDataWithBaseURL page = v instanceof WebView ? shadowOf((WebView) v).getLastLoadDataWithBaseURL() : null;
		if (page != null) text = page.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		if (v instanceof GLView) id = "GLView(state " + GLFragment.currentState + ")";
		if (v.getParent() instanceof AdapterView) out.append("\n    row ").append(((AdapterView<?>) v.getParent()).getPositionForView(v)).append(':');
		if (!text.isEmpty()) text = (id.isEmpty() ? "\"" : " \"") + text + "\"";
		List<String> links = page != null ? links((WebView) v) : List.of();
		if (!links.isEmpty()) text += " links: " + String.join(" ", links);
		if (!id.isEmpty() || !text.isEmpty()) out.append("  ").append(id).append(text);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
		if (v instanceof AdapterView) out.append("\n   ");
		return out;
	}
}
