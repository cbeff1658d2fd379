package com.cylafen.emergencymobile;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylafen.emergencymobile.assetmanagement.ExpansionAPKFilehandler;
import com.cylafen.emergencymobile.userinterface.GLFragment;
import com.cylafen.emergencymobile.userinterface.GLRenderer;
import com.cylafen.emergencymobile.userinterface.GLView;
import com.cylafen.emergencymobile.userinterface.HtmlViewFragment;
import com.cylafen.emergencymobile.utility.SoundStream;
import com.cylafen.emergencymobile.utility.Soundmanager;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: starts the real EmergencyActivity as a device would (expansion file, media
 * info), hands the licence callback the answer of a licensed device, and plays the device's part
 * that Robolectric lacks (surfaces of shown SurfaceViews, the GL thread's renderer calls).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected EmergencyActivity act;
	protected ActivityController<EmergencyActivity> controller;
	private final Set<SurfaceHolder.Callback> surfaced = Collections.newSetFromMap(new IdentityHashMap<>());
	private Set<Thread> threads;
	private GLView surfacedGl;

	/** Static state survives between tests of one sandbox. */
	@Before
	public void reset() {
		threads = Thread.getAllStackTraces().keySet();
		EmergencyActivity.act = null;
		EmergencyActivity.gameResult = null;
		EmergencyActivity.lastMissionPlayed = null;
		EmergencyActivity.mLoadingScreenVisible = false;
		EmergencyConstants.unlockAllLevel = false;
		ExpansionAPKFilehandler.expansionFile = null;
		GLFragment.currentState = GLFragment.STATE_QUIT;
		GLFragment.pauseMenu = null;
		GLRenderer.hasEverStartedLoading = false;
		GLRenderer.loadingFinished = false;
		ReflectionHelpers.setStaticField(GLRenderer.class, "restartLevel", false);
		HtmlViewFragment.topUrl = "";
		Soundmanager.releaseAll();
		// a device without expansion file (Robolectric keeps the obb folder of an earlier test)
		ShadowEnvironment.addExternalDir("ext0");
		for (File f : RuntimeEnvironment.getApplication().getObbDir().listFiles()) f.delete();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The app leaves as on a device; its tasks and threads must not act in the next test. */
	@After
	public void settle() throws InterruptedException {
		await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		if (controller != null) controller.pause().stop().destroy();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!threads.contains(t) && !t.isDaemon() && t.getName().startsWith("Thread-")) t.join(3000);
		}
	}

	protected static File files() {
		return RuntimeEnvironment.getApplication().getFilesDir();
	}

	/** The engine's profile of this device, as the engine keeps it. */
	protected static void profile(String text) throws Exception {
		Files.write(new File(files(), "profile.txt").toPath(), text.getBytes());
	}

	protected static String profile() throws Exception {
		File f = new File(files(), "profile.txt");
		return f.isFile() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	protected EmergencyActivity start() {
		controller = Robolectric.buildActivity(EmergencyActivity.class).setup();
		act = controller.get();
		idle();
		return act;
	}

	/** The licence server's answer on a licensed device; nothing in the product gives it. */
	protected void allow() {
		((LicenseCheckerCallback) ReflectionHelpers.getField(act, "mLicenseCheckerCallback")).allow(0x100);
		idle();
	}

	/** Expansion file in place, started, allowed, engine connected by the loading thread. */
	protected EmergencyActivity ready() throws Exception {
		ObbFile.install(RuntimeEnvironment.getApplication());
		start();
		allow();
		await(() -> !act.mUpdateOwnedMissions);
		return act;
	}

	/** ready, then the intro skipped by a tap: the main menu. */
	protected EmergencyActivity menu() throws Exception {
		ready();
		tap(R.id.surfaceView1);
		assertTrue(act.mMenuFragment.isVisible());
		return act;
	}

	/** Runs the main looper until it stays idle, giving shown plain SurfaceViews their surface. */
	protected void idle() {
		do shadowOf(Looper.getMainLooper()).idle();
		while (surfaces() || !shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Idles (and lets the app's own threads run) until the condition holds. */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			idle();
			if (condition.getAsBoolean()) return;
		}
		fail("timed out");
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) roots.add(0, d.getWindow().getDecorView());
		if (act != null) roots.add(act.getWindow().getDecorView());
		return roots;
	}

	/** Gives each shown plain SurfaceView its surface once; true if one was given. */
	protected boolean surfaces() {
		boolean given = false;
		for (View root : roots()) given |= surface(root);
		return given;
	}

	private boolean surface(View v) {
		boolean given = false;
		if (v instanceof SurfaceView && !(v instanceof GLSurfaceView) && v.isShown()) {
			for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
				if (surfaced.add(c)) {
					c.surfaceCreated(((SurfaceView) v).getHolder());
					given = true;
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) given |= surface(((ViewGroup) v).getChildAt(i));
		return given;
	}

	/** The shown view of that id, in the top dialog first; null if none. */
	protected View find(int id) {
		for (View root : roots()) {
			View v = root.findViewById(id);
			if (v != null && v.isShown()) return v;
		}
		return null;
	}

	protected void tap(int id) {
		View v = find(id);
		assertTrue("not shown: " + act.getResources().getResourceEntryName(id), v != null);
		v.performClick();
		idle();
	}

	protected String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** The page the shown help view loaded. */
	protected String page() {
		return shadowOf((WebView) find(R.id.htmlWebView)).getLastLoadDataWithBaseURL().data;
	}

	protected void back() {
		act.onBackPressed();
		idle();
	}

	/** Clicks row n of the shown list. */
	protected void row(int n) {
		ListView list = (ListView) find(R.id.listView1);
		list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
		idle();
	}

	/** The GL thread's part: a new surface, then n frames while the game view is shown. */
	protected GLView frames(int n) {
		GLView gl = act.mGlFragment.mGLView;
		if (gl != surfacedGl) {
			surfacedGl = gl;
			gl.renderer.onSurfaceCreated(null, null);
		}
		for (; n > 0 && act.mGlFragment.isAdded(); n--) {
			gl.renderer.onDrawFrame(null);
			idle();
		}
		return gl;
	}

	/** A tap on the game view, then a frame that hands it to the engine. */
	protected void touch() {
		GLView gl = act.mGlFragment.mGLView;
		long t = SystemClock.uptimeMillis();
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		frames(1);
	}

	/** Campaign list, first mission, summary, start: the loading screen over the game view. */
	protected GLView startMission(int row) throws Exception {
		menu();
		tap(R.id.mainmenu_kampaign);
		row(row);
		tap(R.id.startmission);
		if (!EmergencyActivity.tablet) tap(R.id.startmission);
		return frames(0);
	}

	/** True while a stream of that sample file plays. */
	protected static boolean playing(String file) {
		return playing().contains(file);
	}

	/** The sample files whose streams play, as the sound manager names them. */
	protected static List<String> playing() {
		Soundmanager sm = Soundmanager.getInstance();
		android.util.SparseArray<String> files = ReflectionHelpers.getField(sm, "soundlibrary");
		android.util.SparseArray<SoundStream> streams = ReflectionHelpers.getField(sm, "streamLibrary");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < streams.size(); i++) {
			SoundStream s = streams.valueAt(i);
			if (s.getMp().isPlaying()) out.add(files.get(s.getStreamID()));
		}
		return out;
	}

	protected static List<String> log(String tag) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
		return out;
	}

	protected Intent started() {
		return shadowOf(act).getNextStartedActivity();
	}
}
