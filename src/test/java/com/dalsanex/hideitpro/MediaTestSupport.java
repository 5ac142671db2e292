/*
 * Shared base of the video, audio and share-target tests. Before each test it mounts external
 * storage, makes AsyncTasks run on the calling thread and names the three vault folders. Its
 * static helpers write preferences and files, drive the main looper, and read and click dialogs
 * and list rows. Each action helper idles the main looper afterwards, so posted results are
 * applied before the test checks them. FakeMediaStore answers content queries from a static map
 * that the tests fill.
 */
package com.dalsanex.hideitpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Set-up and helpers of the video, audio and share-target tests: storage, vault folders, prefs, dialogs, lists. */
public abstract class MediaTestSupport {
	/**
	 * The external storage root and the vault's video, music and picture folders, set by
	 * mountStorage; the folders are not created here.
	 */
	protected File sd, videos, audio, pictures;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTasks work at once on the calling thread; their results post to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		sd = Environment.getExternalStorageDirectory();
		videos = new File(sd, mySnippets.vaultLoc + "Видео");
		audio = new File(sd, mySnippets.vaultLoc + "Музыка");
		pictures = new File(sd, mySnippets.vaultLoc + "Картинки");
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Writes to the default shared preferences: a Boolean is stored as a boolean and any other
	 * value is cast to String, so other types throw ClassCastException.
	 */
	protected static void pref(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app()).edit();
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else e.putString(key, (String) value);
		e.commit();
	}

	/**
	 * Creates dir if needed and writes a file of the given number of zero bytes, for example
	 * file(videos, "a.mp4", 10) gives a 10-byte file.
	 */
	protected static File file(File dir, String name, int bytes) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
		return f;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Class name of the next started activity; throws NullPointerException when none was started.
	 */
	protected static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The intent inside the chooser the activity started last. */
	protected static Intent chosen(Activity a) {
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Casts the latest dialog, so a dialog that is not an AlertDialog fails here.
	 */
	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Picks an item of the latest dialog's list. */
	protected static void pick(int position) {
		shadowOf(dialog().getListView()).performItemClick(position);
		idle();
	}

	/** Picks the named subfolder of root in the latest dialog's list. */
	protected static void pick(File root, String name) {
		// The position is the name's index among root's non-hidden entries in File.list order, so
		// the dialog must list them in that same order; a missing name gives -1.
		pick(Arrays.asList(root.list(FileUtils.Filters.nonHiddenFileNameFilter())).indexOf(name));
	}

	protected static void button(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	protected static void longPress(AbsListView lv, int position) {
		// Calls the long-click listener directly, with a freshly built row view and the position
		// as the id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, rowView(lv, position), position, position);
		idle();
	}

	protected static void tap(AbsListView lv, int position) {
		lv.performItemClick(rowView(lv, position), position, position);
		idle();
	}

	/**
	 * Builds a new view from the adapter, not the one on screen, so it reflects the adapter's
	 * current data.
	 */
	protected static View rowView(AbsListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The texts of each row joined by "|". */
	protected static List<String> rows(AbsListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(texts(rowView(lv, i)));
		return out;
	}

	/** The first text of each row (the name), joined by " ". */
	protected static String titles(AbsListView lv) {
		StringBuilder b = new StringBuilder();
		// For example, rows "a.mp4|10 B" and "b.mp3" give "a.mp4 b.mp3".
		for (String row : rows(lv)) b.append(b.length() > 0 ? " " : "").append(row.split("\\|")[0]);
		return b.toString();
	}

	/**
	 * Depth-first: a TextView gives its text, and a group joins its children's non-empty texts
	 * with |, so TextViews x, empty and y give x|y; any other view gives an empty string.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			if (t.length() > 0) b.append(b.length() > 0 ? "|" : "").append(t);
		}
		return b.toString();
	}

	/** The first view of the given type in the latest dialog. */
	protected static <T extends View> T inDialog(Class<T> type) {
		return find(dialog().getWindow().getDecorView(), type);
	}

	/**
	 * Pre-order search that returns the first match, which may be v itself, or null when there is
	 * none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	/** The device's MediaStore under Robolectric: answers a content Uri with the row {_id, _data, mime_type} a test gave it. */
	public static class FakeMediaStore extends ContentProvider {
		/**
		 * Static and shared by every instance; tests put rows here, keyed by the full Uri string,
		 * before the provider is queried.
		 */
		public static final Map<String, String[]> rows = new HashMap<String, String[]>();

		/**
		 * Any projected column other than _id and _data gets the mime type; an unknown Uri gives
		 * an empty cursor that still has the projected columns.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
			String[] row = rows.get(uri.toString());
			MatrixCursor c = new MatrixCursor(projection);
			Object[] values = new Object[projection.length];
			for (int i = 0; row != null && i < projection.length; i++)
				values[i] = projection[i].equals("_id") ? row[0] : projection[i].equals("_data") ? row[1] : row[2];
			if (row != null) c.addRow(values);
			return c;
		}

		@Override public boolean onCreate() { return true; }
		/**
		 * The other operations do nothing and return null or 0.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
