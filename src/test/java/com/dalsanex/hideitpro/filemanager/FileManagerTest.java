/*
 * Drives FileManager on Robolectric's external storage through the FilesUi helpers. It covers
 * browsing and opening files, thumbnails, folder creation, eight sort orders, each row's
 * long-press options, the mark-multiple bar, and moves that go through FolderSelector. setUp
 * mounts storage, runs AsyncTasks inline and clears the static FileManager.isMoving flag, which
 * would otherwise carry from one test into the next. A move always follows one sequence: the
 * manager starts FolderSelector for a result, pick pauses the manager, runs the selector, feeds
 * its result back and resumes the manager, then choose(-1) confirms.
 */
package com.dalsanex.hideitpro.filemanager;

import static com.dalsanex.hideitpro.filemanager.FilesUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.picture.MemoryCache;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
	File root;

	File f(String path) {
		return new File(root, path);
	}

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A static field outlives each activity, so it is reset before every test.
		FileManager.isMoving = false;
	}

	@Test
	public void browsesOpensFilesShowsThumbnailsAndMenu() throws Exception {
		f("Docs").mkdirs();
		File pic = write(f("Pics/pic.png"), 0);
		// Overwrites the empty pic.png with a real 20 by 20 PNG so it can be decoded as an image.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(pic));
		write(f("note.txt"), 5);
		FileManager fm = open().get();
		// The title, once path has cut any count, must equal the folder being shown.
		assertEquals(root.getAbsolutePath(), path(fm));
		assertEquals(Arrays.asList("Docs", "Pics", "note"), sorted(rows(fm)));

		click(fm, "note");
		Intent view = chosen(fm);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(Uri.fromFile(f("note.txt")), view.getData());

		click(fm, "Pics");
		assertEquals(f("Pics").getAbsolutePath(), path(fm));
		ListView lv = fm.findViewById(R.id.listView1);
		// Building row 0's view starts its thumbnail load, and idle lets it finish; the icon must
		// then hold the very bitmap cached under the file's absolute path.
		ImageView icon = lv.getAdapter().getView(0, null, lv).findViewById(R.id.imageView1);
		idle();
		assertSame(MemoryCache.get(pic.getAbsolutePath()), ((BitmapDrawable) icon.getDrawable()).getBitmap());

		back(fm);
		assertEquals(root.getAbsolutePath(), path(fm));
		click(fm, "Docs");
		// textView1 is visible while Docs has no entries and gone once it has one.
		assertEquals(View.VISIBLE, fm.findViewById(R.id.textView1).getVisibility());
		shadowOf(fm).clickMenuItem(R.id.createFolder);
		type("New");
		assertTrue(f("Docs/New").isDirectory());
		assertEquals(Arrays.asList("New"), rows(fm));
		assertEquals(View.GONE, fm.findViewById(R.id.textView1).getVisibility());

		shadowOf(fm).clickMenuItem(R.id.menu_help);
		assertEquals(Help.class.getName(), shadowOf(fm).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sortsInEightOrders() throws Exception {
		String[] files = { "a.txt", "b.mp3", "c.doc", "d.pdf" };
		int[] sizes = { 10, 20, 40, 30 }, ages = { 1, 3, 2, 4 };
		// Sizes are 10, 20, 40 and 30 bytes and modification times are 1, 3, 2 and 4 million ms,
		// so every sort key gives a different order.
		for (int i = 0; i < 4; i++) write(f(files[i]), sizes[i]).setLastModified(1000000L * ages[i]);
		FileManager fm = open().get();
		// Orders in turn: name up and down, date up (a=1, c=2, b=3, d=4 gives acbd) and down, size
		// up (a10, b20, d30, c40 gives abdc) and down, then extension up (doc, mp3, pdf, txt gives
		// cbda) and down.
		String[] expected = { "abcd", "dcba", "acbd", "dbca", "abdc", "cdba", "cbda", "adbc" };
		for (int order = 0; order < 8; order++) {
			shadowOf(fm).clickMenuItem(R.id.sortBy);
			choose(order);
			assertEquals("order " + order, expected[order], String.join("", rows(fm)));
		}
	}

	@Test
	public void fileOptionsSendMoveDeleteRenameDetails() throws Exception {
		f("Dest").mkdirs();
		for (String n : new String[] { "a.txt", "b.txt", "c.txt" }) write(f(n), 3);
		ActivityController<FileManager> c = open();
		FileManager fm = c.get();
		// Option 0 sends the file: the chooser wraps an ACTION_SEND whose stream is the file's
		// Uri.
		longPress(fm, "a", 0);
		Intent send = chosen(fm);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(f("a.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Option 1 moves the file to Dest, option 2 deletes it after confirming, option 3 renames
		// it keeping .txt, and option 4 opens a details dialog.
		longPress(fm, "a", 1);
		pick(c, "Dest");
		choose(-1);
		assertTrue(f("Dest/a.txt").isFile());
		assertFalse(f("a.txt").exists());
		longPress(fm, "b", 2);
		choose(-1);
		assertFalse(f("b.txt").exists());
		longPress(fm, "c", 3);
		type("c2");
		assertTrue(f("c2.txt").isFile());
		assertEquals(Arrays.asList("Dest", "c2"), sorted(rows(fm)));
		longPress(fm, "c2", 4);
		assertEquals("Детали", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void folderOptionsSendMoveDeleteRenameAndManagerStillListsAfterTheMove() throws Exception {
		write(f("F/x.txt"), 1);
		write(f("F/y.txt"), 1);
		f("F/sub").mkdirs();
		f("G").mkdirs();
		f("H").mkdirs();
		ActivityController<FileManager> c = open();
		FileManager fm = c.get();
		hold(fm, "F"); // a real long press opens the options and leaves the folder closed
		assertEquals(root.getAbsolutePath(), path(fm));
		// Sending a folder gives ACTION_SEND_MULTIPLE with two streams, its two files; the empty
		// subfolder sub adds none.
		choose(0);
		Intent send = chosen(fm);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		longPress(fm, "F", 1);
		pick(c, "G");
		choose(-1);
		// Moving F into G carries its contents and removes the original folder.
		assertTrue(f("G/F/x.txt").isFile());
		assertFalse(f("F").exists());
		longPress(fm, "H", 2);
		choose(-1);
		assertFalse(f("H").exists());
		longPress(fm, "G", 3);
		type("G2");
		assertTrue(f("G2").isDirectory());
		// A newly opened manager must still list the root after the move and rename, showing only
		// G2.
		assertEquals(Arrays.asList("G2"), rows(open().get()));
	}

	@Test
	public void cancelledMoveLeavesManagerListing() throws Exception {
		write(f("m.txt"), 1);
		f("D").mkdirs();
		ActivityController<FileManager> c = open();
		longPress(c.get(), "m", 1);
		pick(c, "D");
		// Cancelling the confirmation leaves the file in place, and a new manager still lists the
		// root normally.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(f("m.txt").exists());
		assertEquals(Arrays.asList("D", "m"), sorted(rows(open().get())));
	}

	@Test
	public void markMultipleBarSelectsSendsMovesDeletes() throws Exception {
		for (String n : new String[] { "p.txt", "q.txt", "r.txt" }) write(f(n), 2);
		f("Dest").mkdirs();
		ActivityController<FileManager> c = open();
		FileManager fm = c.get();
		shadowOf(fm).clickMenuItem(R.id.markMultiple);
		// Mark multiple shows the bar; the counter in button5 and the "(n)" title suffix both
		// track the selection.
		assertEquals(View.VISIBLE, fm.findViewById(R.id.LinearLayout01).getVisibility());
		click(fm, "p");
		click(fm, "q");
		assertEquals("2", counter(fm));
		assertTrue(fm.getTitle().toString().endsWith("(2)"));
		// The first press of button4 selects all four rows, the three files plus Dest; the second
		// clears them back to 0.
		fm.findViewById(R.id.button4).performClick();
		assertEquals("4", counter(fm));
		fm.findViewById(R.id.button4).performClick();
		assertEquals("0", counter(fm));
		// Clicking r twice leaves it unselected, so p and q remain and the send carries two
		// streams.
		for (String n : new String[] { "p", "q", "r", "r" }) click(fm, n);

		fm.findViewById(R.id.button1).performClick();
		Intent send = chosen(fm);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		fm.findViewById(R.id.button2).performClick();
		pick(c, "Dest");
		choose(-1);
		assertTrue(f("Dest/p.txt").isFile() && f("Dest/q.txt").isFile());
		// After the move, the bar is hidden again.
		assertEquals(View.GONE, fm.findViewById(R.id.LinearLayout01).getVisibility());

		shadowOf(fm).clickMenuItem(R.id.markMultiple);
		click(fm, "r");
		fm.findViewById(R.id.button3).performClick();
		// Queues AsyncTask work instead of running it, so the delete confirmed next is still
		// pending across pause and resume; the inline executor is then restored and the queue
		// drained.
		ArrayDeque<Runnable> work = new ArrayDeque<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(work::add);
		choose(-1);
		c.pause().resume(); // the user leaves and comes back before the delete has run
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		while (!work.isEmpty()) work.poll().run();
		idle();
		assertFalse(f("r.txt").exists());
		// Only Dest is left after the pending delete runs.
		assertEquals(Arrays.asList("Dest"), rows(fm));
	}

	/**
	 * Returns the controller rather than the activity, so tests can pause, resume and deliver
	 * results.
	 */
	private static ActivityController<FileManager> open() {
		ActivityController<FileManager> c = Robolectric.buildActivity(FileManager.class).setup();
		idle();
		return c;
	}

	private static List<String> rows(Activity a) {
		return FilesUi.rows(a, R.id.listView1, R.id.textView1);
	}

	private static void click(Activity a, String name) {
		FilesUi.click(a, R.id.listView1, R.id.textView1, name);
	}

	/**
	 * Calls the long-click listener directly with a null view and the row position as id, skipping
	 * touch handling, then answers the options dialog.
	 */
	private static void longPress(Activity a, String name, int option) {
		ListView lv = a.findViewById(R.id.listView1);
		int pos = rows(a).indexOf(name);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
		choose(option);
	}

	/** Touches the row and holds it past the long-press timeout before letting go. */
	private static void hold(Activity a, String name) {
		ListView lv = a.findViewById(R.id.listView1);
		// Subtracts the first visible position because getChildAt counts only rows on screen; the
		// touch lands 5 px inside the row, and the one-second hold passes the long-press timeout.
		View row = lv.getChildAt(rows(a).indexOf(name) - lv.getFirstVisiblePosition());
		float x = row.getLeft() + 5, y = row.getTop() + 5;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The title without the selection count that follows the path. */
	private static String path(Activity a) {
		// Removes a final " (n)", for example "/sdcard (2)" becomes "/sdcard".
		return a.getTitle().toString().replaceFirst(" \\(\\d+\\)$", "");
	}

	private static String counter(Activity a) {
		return ((TextView) a.findViewById(R.id.button5)).getText().toString();
	}

	/** The FolderSelector the manager started: opens root/folder, chooses it, hands the result back. */
	private static void pick(ActivityController<FileManager> c, String folder) {
		// The request must be for FolderSelector; the manager is paused while the selector runs,
		// as it would be when another screen covers it.
		IntentForResult asked = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(FolderSelector.class.getName(), asked.intent.getComponent().getClassName());
		c.pause();
		FolderSelector fs = Robolectric.buildActivity(FolderSelector.class, asked.intent).setup().get();
		FilesUi.click(fs, R.id.ListView01, R.id.TextView01, folder);
		fs.findViewById(R.id.Button01).performClick();
		shadowOf(c.get()).receiveResult(asked.intent, shadowOf(fs).getResultCode(), shadowOf(fs).getResultIntent());
		c.resume();
		idle();
	}
}
