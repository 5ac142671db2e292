package com.dalsanex.hideitpro.picture;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dalsanex.util.mySnippets;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared set-up of the picture tests: mounted storage, AsyncTasks run in place, picture files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PicsTestBase {
	protected File pics;
	protected SharedPreferences prefs;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		pics = new File(new mySnippets(RuntimeEnvironment.getApplication()).getMyPictures());
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Writes a w x h JPEG (as the vault keeps it: any name) and returns it. */
	protected static File jpg(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** A 1x1 GIF, under the name given. */
	protected static File gif(File f) throws Exception {
		f.getParentFile().mkdirs();
		int[] b = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0x80, 0, 0, 0xff, 0xff, 0xff, 0, 0, 0,
				0x21, 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};
		FileOutputStream out = new FileOutputStream(f);
		for (int x : b)
			out.write(x);
		out.close();
		return f;
	}

	/** A finger stroke on v from (x0, y) to (x1, y) in 30 ms; x0 == x1 is a tap. */
	protected static void stroke(android.view.View v, float x0, float x1, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
		if (x0 != x1)
			for (int i = 1; i <= 3; i++)
				v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE,
						x0 + (x1 - x0) * i / 3, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, x1, y, 0));
		idle();
	}

	/** Runs the main looper until cond holds (background threads post to it), at most 5 s. */
	protected static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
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

	/** Picks item which of the latest dialog's list, then presses button. */
	protected static AlertDialog choose(int which, int button) {
		AlertDialog d = dialog();
		if (which >= 0)
			shadowOf(d).clickOnItem(which);
		d.getButton(button).performClick();
		idle();
		return d;
	}

	/** Types text into the latest dialog's EditText and presses button. */
	protected static void type(String text, int button) {
		AlertDialog d = dialog();
		EditText e = find(d.getWindow().getDecorView(), EditText.class);
		e.setText(text);
		d.getButton(button).performClick();
		idle();
	}

	/** Opens the activity's options menu (its menu resource) and selects the item id. */
	protected static void menu(android.app.Activity a, int id) {
		org.robolectric.fakes.RoboMenu m = new org.robolectric.fakes.RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		android.view.MenuItem item = m.findItem(id);
		org.junit.Assert.assertNotNull("menu item " + id, item);
		a.onOptionsItemSelected(item);
		idle();
	}

	/** The grid's row at position, as its adapter builds it. */
	protected static android.view.View row(android.widget.GridView g, int position) {
		android.view.View v = g.getAdapter().getView(position, null, g);
		idle();
		return v;
	}

	/** Picks the entry named so in the latest dialog's list, then OK. */
	protected static void pick(String name) {
		android.widget.ListView l = dialog().getListView();
		int at = -1;
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (name.equals(l.getAdapter().getItem(i).toString()))
				at = i;
		org.junit.Assert.assertTrue(name, at >= 0);
		choose(at, android.content.DialogInterface.BUTTON_POSITIVE);
	}

	protected static <T> T find(android.view.View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = find(((android.view.ViewGroup) v).getChildAt(i), c);
				if (t != null)
					return t;
			}
		return null;
	}
}
