/*
 * Tests Slideshow on a folder of three JPEGs, reading its private state by reflection: the current
 * index, the bitmap cache, the out-animation and the order mode. The first test runs a one-second
 * slideshow through the following: advancing, low memory, pause and resume by tap, a Settings
 * round trip, back, and exit. The second checks that Settings' value and title arrays pair up. It
 * also checks that each animation and order value picks the matching Animation class or mode, with
 * fade and sequential as defaults.
 */
package com.dalsanex.hideitpro.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.*;
import android.widget.TextView;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Settings;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Slideshow, with its duration, animation and order from Settings' lists. */
public class SlideshowTest extends PicsTestBase {

	/**
	 * Writes the three pictures on each call and starts at index 0 with sort order 0; each call
	 * builds a new activity.
	 */
	private ActivityController<Slideshow> start() throws Exception {
		File dir = new File(pics, "Общее");
		for (String n : new String[] {"one.bin", "two.bin", "three.bin"})
			jpg(new File(dir, n), 40, 30);
		Intent i = new Intent().putExtra("picsPath", dir.getPath()).putExtra("sortOrder", 0).putExtra("currentImgIndex", 0);
		return Robolectric.buildActivity(Slideshow.class, i).setup();
	}

	/**
	 * Fails the test instead of returning null when Slideshow declares no such field.
	 */
	private static Object field(Slideshow a, String name) {
		try {
			Field f = Slideshow.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(a);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void timed_pauseResume_settings_exit() throws Exception {
		// 1000 ms per picture, stored as a string, so the first move to index 1 lands well inside
		// waitFor's 5 s.
		prefs.edit().putString("slideshowDuration", "1000").commit();
		Slideshow a = start().get();
		View one = a.findViewById(R.id.view1), pause = a.findViewById(R.id.relativeLayout1);
		assertEquals(View.GONE, pause.getVisibility());
		assertTrue(waitFor(() -> field(a, "currentImgIndex").equals(1))); // a second later
		Map<?, ?> cache = (Map<?, ?>) field(a, "cache");
		a.onLowMemory(); // the next picture is already on the hidden view: it stays drawable
		// The cache maps an index to a SoftReference of its bitmap; index 2 is the picture queued
		// next.
		assertTrue(cache.containsKey(2) && !((Bitmap) ((SoftReference<?>) cache.get(2)).get()).isRecycled());
		one.performClick();
		assertTrue(a.isPaused && pause.getVisibility() == View.VISIBLE);
		// Paused on the second of three pictures, counted from 1.
		assertEquals("Картинка 2 из 3", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Нажмите, чтобы продолжить", ShadowToast.getTextOfLatestToast());
		one.performClick();
		assertTrue(!a.isPaused && pause.getVisibility() == View.GONE);
		assertTrue(waitFor(() -> field(a, "currentImgIndex").equals(2)));

		a.findViewById(R.id.button3).performClick(); // Settings, whose choice applies on return
		prefs.edit().putString("slideshowAnimation", "zoom").commit();
		// Delivering the result makes the activity read the preference again, so "zoom" now yields
		// a ScaleAnimation.
		shadowOf(a).receiveResult(started(a, Settings.class), RESULT_OK, null);
		assertTrue(field(a, "outAnimation") instanceof ScaleAnimation);
		// Back pauses instead of leaving; only the exit button finishes.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isPaused && !a.isFinishing());
		a.findViewById(R.id.button2).performClick(); // exit, telling the viewer where it stopped
		assertTrue(a.isFinishing());
		assertEquals(RESULT_OK, shadowOf(a).getResultCode());
		// The result's action holds the index it stopped at as text, one of 0, 1 or 2.
		assertTrue(shadowOf(a).getResultIntent().getAction().matches("[0-2]"));
	}

	@Test
	public void settingsValues_chooseEachAnimationAndOrder_defaultsAreFadeAndSequential() throws Exception {
		Resources r = RuntimeEnvironment.getApplication().getResources();
		String[] anims = r.getStringArray(R.array.slideshowAnimationValues), orders = r.getStringArray(R.array.slideshowOrderValues);
		// Each list preference needs as many titles as values.
		assertEquals(anims.length, r.getStringArray(R.array.slideshowAnimationTitles).length);
		assertEquals(orders.length, r.getStringArray(R.array.slideshowOrderTitles).length);
		assertEquals(r.getStringArray(R.array.slideshowDurationValues).length, r.getStringArray(R.array.slideshowDurationTitles).length);

		// Each instance is paused right after setup, so only the state chosen at start is read.
		Slideshow byDefault = start().pause().get();
		assertTrue(field(byDefault, "outAnimation") instanceof AlphaAnimation); // "fade"
		assertEquals(Slideshow.SLIDESHOW_ORDER_SEQUENTIAL, field(byDefault, "SLIDESHOW_ORDER"));
		// The expected classes follow the order of the animation value array.
		Class<?>[] expected = {TranslateAnimation.class, AlphaAnimation.class, ScaleAnimation.class};
		for (int i = 0; i < anims.length; i++) {
			prefs.edit().putString("slideshowAnimation", anims[i]).commit();
			assertEquals(anims[i], expected[i], field(start().pause().get(), "outAnimation").getClass());
		}
		int[] modes = {Slideshow.SLIDESHOW_ORDER_SEQUENTIAL, Slideshow.SLIDESHOW_ORDER_RANDOM};
		// Random is set before sequential, so the last check cannot pass on the default alone.
		for (int i = 1; i >= 0; i--) {
			prefs.edit().putString("slideshowOrder", orders[i]).commit();
			assertEquals(orders[i], modes[i], field(start().pause().get(), "SLIDESHOW_ORDER"));
		}
	}

	private static final int RESULT_OK = android.app.Activity.RESULT_OK;
}
