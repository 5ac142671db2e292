/*
 * Tests the hidden-apps screen against a device state file: text lines of the form "package
 * enabled" or "package disabled", plus an optional "root denied" line, which the su and pm
 * commands read and rewrite. Each test writes the file first and then installs the same packages
 * in the shadow PackageManager. After an action it checks the file and copies the change into the
 * shadow with mirror(), because nothing else updates it. AsyncTask background work is queued in
 * tasks instead of run: settle() alternates idling the main looper with running one task until the
 * queue is empty, while step() runs just one task, so a test can stop in between.
 */
package com.dalsanex.hideitpro.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.filemanager.FilesUi;
import com.dalsanex.hideitpro.misc.Help;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** su/pm are the stand-ins of stubs/bin; the tests mirror pm's changes into the shadow package manager. */
@RunWith(RobolectricTestRunner.class)
public class HiddenAppsParentTest {
	/**
	 * Uses HIP_DEVICE_STATE when that variable is set, otherwise target/device.state made
	 * absolute, so the path does not depend on the directory of whoever resolves it later.
	 */
	static final File STATE = System.getenv("HIP_DEVICE_STATE") != null ? new File(System.getenv("HIP_DEVICE_STATE"))
			: new File("target/device.state").getAbsoluteFile();
	PackageManager pm;
	File cache;
	/** The AsyncTasks' background work, run by the test in order (settle, step). */
	final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

	@Before
	public void setUp() {
		// Background bodies are only added to the queue here; nothing runs until step() polls
		// them.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The cache is a serialized List<String> of package names, as awaitCache reads it.
		cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hiddenApps.dat");
	}

	@Test
	public void scansHiddenAppsWritesCacheAndHidesAnApp() throws Exception {
		// The device file is written before install(), and both describe the same packages and
		// states.
		device("com.ex.hidden disabled", "com.ex.notes enabled", "com.ex.mail enabled");
		install("com.ex.hidden", "Hidden", true);
		install("com.ex.notes", "Notes", false);
		install("com.ex.mail", "Mail", false);
		HiddenAppsParent a = open();
		assertEquals(Arrays.asList("Hidden"), grid(a));
		awaitCache("com.ex.hidden"); // the scan's own finds

		a.findViewById(R.id.Button02).performClick();
		settle();
		// Only the enabled apps are listed, Mail before Notes, the reverse of their install order.
		assertEquals(Arrays.asList("Mail", "Notes"), labels(a, R.id.ListView01));
		// -1 means the tap opens no option list and the dialog is only confirmed.
		pick(a, R.id.ListView01, "Notes", -1);
		settle();
		assertTrue(device().contains("com.ex.notes disabled"));
		// The pm change shows only in the file, so the shadow package manager is updated by hand
		// before the grid is read.
		mirror("com.ex.notes", false);
		assertEquals(Arrays.asList("Hidden", "Notes"), grid(a));
		assertEquals(Arrays.asList("Mail"), labels(a, R.id.ListView01));
		awaitCache("com.ex.hidden", "com.ex.notes");
	}

	@Test
	public void hiddenAppLaunchesAndHidesAgainUnhidesAndUninstalls() throws Exception {
		device("com.ex.game disabled", "com.ex.other disabled");
		install("com.ex.game", "Game", true);
		install("com.ex.other", "Other", true);
		install("com.ex.mail", "Mail", false);
		HiddenAppsParent a = open();
		assertEquals(Arrays.asList("Game", "Other"), grid(a));

		pick(a, R.id.GridView01, "Game", 0);
		step(); // LaunchApp's su session
		assertTrue(device().contains("com.ex.game enabled"));
		mirror("com.ex.game", true);
		// The launch intent is posted to the main looper after the su step, so it is only recorded
		// after idle().
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.ex.game", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(View.VISIBLE, a.findViewById(R.id.button1).getVisibility());
		assertEquals(Arrays.asList("Other"), grid(a));
		settle(); // once the app is no longer in front, it is hidden again
		assertTrue(device().contains("com.ex.game disabled"));
		mirror("com.ex.game", false);
		assertEquals(View.GONE, a.findViewById(R.id.button1).getVisibility());
		// The app hidden again is added at the end of the grid, after Other.
		assertEquals(Arrays.asList("Other", "Game"), grid(a));

		// Option 1 unhides the app and option 2 below uninstalls it.
		pick(a, R.id.GridView01, "Other", 1);
		settle();
		assertTrue(device().contains("com.ex.other enabled"));
		assertEquals("Other успешно извлечено", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Game"), grid(a));
		mirror("com.ex.other", true);
		a.findViewById(R.id.Button02).performClick(); // the app list, first opened after the unhide
		settle();
		assertEquals(Arrays.asList("Mail", "Other"), labels(a, R.id.ListView01));

		pick(a, R.id.GridView01, "Game", 2);
		settle();
		// Uninstalling removes the package's line from the device file completely.
		assertFalse(device().contains("com.ex.game"));
		assertEquals("Приложение удалено успешно", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), grid(a));
		// With no apps left, the cache holds an empty list.
		awaitCache();
	}

	@Test
	public void menuRefreshesRestartsLauncherAndOpensHelp() throws Exception {
		device("com.ex.hidden disabled");
		install("com.ex.hidden", "Hidden", true);
		// A cache with no entries is read at open instead of a scan, so the grid starts empty and
		// shows its empty-state image, even though Hidden is disabled on the device.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cache));
		out.writeObject(new ArrayList<String>());
		out.close();
		HiddenAppsParent a = open();
		assertEquals(Collections.emptyList(), grid(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ImageView01).getVisibility());

		shadowOf(a).clickMenuItem(R.id.refreshHidden);
		settle();
		// The refresh item ignores the cache and scans the device, which finds Hidden.
		assertEquals(Arrays.asList("Hidden"), grid(a));

		shadowOf(a).clickMenuItem(R.id.restartLauncher);
		settle();
		assertEquals("Launcher перезагружен", ShadowToast.getTextOfLatestToast());
		shadowOf(a).clickMenuItem(R.id.menu_help);
		assertEquals(Help.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedSuShowsNotRoot() throws Exception {
		// With the "root denied" line, su refuses, the not-root image shows and both buttons are
		// disabled.
		device("com.ex.hidden disabled", "root denied");
		HiddenAppsParent a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ImageView02).getVisibility());
		assertFalse(a.findViewById(R.id.Button01).isEnabled());
		assertFalse(a.findViewById(R.id.Button02).isEnabled());
	}

	/**
	 * Replaces the whole file with one line per argument, each ended by a newline.
	 */
	private static void device(String... lines) throws Exception {
		STATE.getParentFile().mkdirs();
		Files.write(STATE.toPath(), (String.join("\n", lines) + "\n").getBytes());
	}

	private static String device() throws Exception {
		return new String(Files.readAllBytes(STATE.toPath()));
	}

	/**
	 * Registers the package and also a .Main activity with a MAIN/LAUNCHER filter, so launcher
	 * queries find it; the label is set on both so either lookup shows it.
	 */
	private void install(String pkg, String label, boolean disabled) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
		// Sets the starting enabled state to match the line written to the device file.
		mirror(pkg, !disabled);
	}

	private void mirror(String pkg, boolean enabled) {
		pm.setApplicationEnabledSetting(pkg, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
	}

	private void settle() {
		// Idles at least once, then keeps running one queued task and idling again until the queue
		// is empty, so tasks queued during a task or by posted work are also run; it always ends
		// on an idle.
		do shadowOf(Looper.getMainLooper()).idle(); while (step());
	}

	private boolean step() {
		Runnable r = tasks.poll();
		if (r != null) r.run();
		// Returns false once the queue is empty, which ends settle().
		return r != null;
	}

	private HiddenAppsParent open() {
		HiddenAppsParent a = Robolectric.buildActivity(HiddenAppsParent.class).setup().get();
		// Lets the scan started during creation finish before the test reads the grid.
		settle();
		return a;
	}

	private static List<String> labels(HiddenAppsParent a, int view) {
		return FilesUi.rows(a, view, R.id.TextView01);
	}

	private static List<String> grid(HiddenAppsParent a) {
		return labels(a, R.id.GridView01);
	}

	/** Taps the app, picks the option (unless -1) in the dialog that opens and confirms it. */
	private static void pick(HiddenAppsParent a, int view, String label, int option) {
		FilesUi.click(a, view, R.id.TextView01, label);
		FilesUi.choose(option);
	}

	/** The cache is written on a thread of its own. */
	private void awaitCache(String... packages) throws Exception {
		Object found = null;
		// Reads the cache up to 50 times, 100 ms apart (about 5 s), until the list equals the
		// expected one; order matters because List.equals compares by position. A read that fails,
		// for example while the file is still being written, is skipped.
		for (int i = 0; i < 50 && !Arrays.asList(packages).equals(found); i++) {
			Thread.sleep(100);
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache))) {
				found = in.readObject();
			} catch (Exception e) {
			}
		}
		// Reports the last list read, or null if no read succeeded.
		assertEquals(Arrays.asList(packages), found);
	}
}
