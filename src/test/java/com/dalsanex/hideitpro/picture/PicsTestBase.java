package com.dalsanex.hideitpro.picture;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.dalsanex.util.mySnippets;

import java.io.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

/** The picture tests' set-up: mounted storage, AsyncTasks run in place, picture files, clicks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PicsTestBase {
	protected File pics, sd;
	protected SharedPreferences prefs;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		sd = Environment.getExternalStorageDirectory();
		pics = new File(new mySnippets(RuntimeEnvironment.getApplication()).getMyPictures());
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	protected static File jpg(File f, int w, int h) throws IOException {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(Color.BLUE);
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** A 1x1 GIF of three frames, red, green, blue, 100 ms each. */
	protected static File gif(File f) throws IOException {
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			// "GIF89a", 1x1, a table of four colours: red, green, blue, black
			int[] head = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0x81, 0, 0,
					0xff, 0, 0, 0, 0xff, 0, 0, 0, 0xff, 0, 0, 0};
			for (int x : head)
				out.write(x);
			for (int colour = 0; colour < 3; colour++) {
				// delay 10/100 s; one pixel of that colour: LZW codes clear, colour, end
				int[] frame = {0x21, 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0,
						2, 2, 0x44 + 8 * colour, 1, 0};
				for (int x : frame)
					out.write(x);
			}
			out.write(0x3b);
		}
		return f;
	}

	/** A finger from (x0, y) to (x1, y) in 30 ms: a fling, or a tap when x0 == x1. */
	protected static void stroke(View v, float x0, float x1, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; x0 != x1 && i <= 3; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 3, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y, 0));
		idle();
	}

	/** Runs the main looper until cond holds (threads post to it), at most 5 s. */
	protected static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			idle();
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Picks item which (none if < 0) of the latest dialog, then OK. */
	protected static void choose(int which) {
		if (which >= 0)
			shadowOf(dialog()).clickOnItem(which);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Picks the entry named so in the latest dialog, then OK. */
	protected static void pick(String name) {
		ListAdapter l = dialog().getListView().getAdapter();
		int at = -1;
		for (int i = 0; i < l.getCount(); i++)
			if (name.equals(l.getItem(i).toString()))
				at = i;
		Assert.assertTrue(name, at >= 0);
		choose(at);
	}

	protected static EditText field() {
		return find(dialog().getWindow().getDecorView(), EditText.class);
	}

	/** Types text into the latest dialog and presses OK. */
	protected static void type(String text) {
		field().setText(text);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Builds the activity's options menu from its resource and selects item id. */
	protected static void menu(Activity a, int id) {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		Assert.assertNotNull("menu item", m.findItem(id));
		a.onOptionsItemSelected(m.findItem(id));
		idle();
	}

	protected static Intent started(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		Assert.assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The grid's row at position, as its adapter builds it. */
	protected static View row(GridView g, int position) {
		View v = g.getAdapter().getView(position, null, g);
		idle();
		return v;
	}

	protected static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null)
				return t;
		}
		return null;
	}

	protected static String message() {
		CharSequence m = shadowOf(dialog()).getMessage();
		return m == null ? "" : m.toString();
	}
}
