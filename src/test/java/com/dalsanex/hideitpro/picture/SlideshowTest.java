package com.dalsanex.hideitpro.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Settings;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Slideshow, with its settings from Settings' lists. */
public class SlideshowTest extends PicsTestBase {

	private ActivityController<Slideshow> start() throws Exception {
		File dir = new File(pics, "Общее");
		for (String n : new String[] {"one.bin", "two.bin", "three.bin"})
			jpg(new File(dir, n), 40, 30);
		Intent i = new Intent().putExtra("picsPath", dir.getPath()).putExtra("sortOrder", 0).putExtra("currentImgIndex", 0);
		return Robolectric.buildActivity(Slideshow.class, i).setup();
	}

	@Test
	public void timed_pauseResume_settings_exit() throws Exception {
		prefs.edit().putString("slideshowDuration", "1000").commit();
		Slideshow a = start().get();
		View one = a.findViewById(R.id.view1);
		View pause = a.findViewById(R.id.relativeLayout1);
		assertEquals(View.GONE, pause.getVisibility());
		// a second later the next picture comes
		assertTrue(waitFor(() -> field(a, "currentImgIndex").equals(1)));
		one.performClick();
		assertTrue(a.isPaused);
		assertEquals(View.VISIBLE, pause.getVisibility());
		assertEquals("Картинка 2 из 3", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Нажмите, чтобы продолжить", ShadowToast.getTextOfLatestToast());
		one.performClick();
		assertFalse(a.isPaused);
		assertEquals(View.GONE, pause.getVisibility());
		assertTrue(waitFor(() -> field(a, "currentImgIndex").equals(2))); // and on it goes

		a.findViewById(R.id.button3).performClick();
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.class.getName(), settings.getComponent().getClassName());

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isPaused && !a.isFinishing());
		a.findViewById(R.id.button2).performClick(); // exit, telling the viewer where it stopped
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getAction().matches("[0-2]"));
	}

	@Test
	public void settingsValues_chooseEachAnimationAndOrder_defaultsAreFadeAndSequential() throws Exception {
		Resources r = RuntimeEnvironment.getApplication().getResources();
		String[] anims = r.getStringArray(R.array.slideshowAnimationValues);
		String[] orders = r.getStringArray(R.array.slideshowOrderValues);
		assertEquals(anims.length, r.getStringArray(R.array.slideshowAnimationTitles).length);
		assertEquals(orders.length, r.getStringArray(R.array.slideshowOrderTitles).length);
		assertEquals(r.getStringArray(R.array.slideshowDurationValues).length,
				r.getStringArray(R.array.slideshowDurationTitles).length);

		assertTrue(outAnimation(start().pause().get()) instanceof AlphaAnimation); // default "fade"
		assertEquals(Slideshow.SLIDESHOW_ORDER_SEQUENTIAL, order(start().pause().get())); // default "sequential"
		Class<?>[] expected = {TranslateAnimation.class, AlphaAnimation.class, ScaleAnimation.class};
		for (int i = 0; i < anims.length; i++) {
			prefs.edit().putString("slideshowAnimation", anims[i]).commit();
			assertEquals(anims[i], expected[i], outAnimation(start().pause().get()).getClass());
		}
		prefs.edit().putString("slideshowOrder", orders[1]).commit();
		assertEquals(Slideshow.SLIDESHOW_ORDER_RANDOM, order(start().pause().get()));
		prefs.edit().putString("slideshowOrder", orders[0]).commit();
		assertEquals(Slideshow.SLIDESHOW_ORDER_SEQUENTIAL, order(start().pause().get()));
	}

	/** The animation a shown picture leaves with. */
	private static Animation outAnimation(Slideshow a) {
		return (Animation) field(a, "outAnimation");
	}

	private static int order(Slideshow a) {
		return (Integer) field(a, "SLIDESHOW_ORDER");
	}

	private static Object field(Slideshow a, String name) {
		try {
			Field f = Slideshow.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(a);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
