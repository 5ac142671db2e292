package com.dalsanex.hideitpro.filemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.picture.MemoryCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FileManager.isMoving = false;
	}

	@Test
	public void browsesOpensFilesShowsThumbnailsAndMenu() throws Exception {
		new File(root, "Docs").mkdirs();
		File pic = write(new File(root, "Pics/pic.png"), 0);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(pic));
		write(new File(root, "note.txt"), 5);
		FileManager fm = open().get();
		assertEquals(root.getAbsolutePath(), path(fm));
		assertEquals(Arrays.asList("Docs", "Pics", "note"), sorted(rows(fm)));

		click(fm, "note");
		Intent view = shadowOf(fm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(Uri.fromFile(new File(root, "note.txt")), view.getData());

		click(fm, "Pics");
		assertEquals(new File(root, "Pics").getAbsolutePath(), path(fm));
		ListView lv = fm.findViewById(R.id.listView1);
		ImageView icon = lv.getAdapter().getView(0, null, lv).findViewById(R.id.imageView1);
		idle();
		assertSame(MemoryCache.get(pic.getAbsolutePath()), ((BitmapDrawable) icon.getDrawable()).getBitmap());

		back(fm);
		assertEquals(root.getAbsolutePath(), path(fm));
		click(fm, "Docs");
		assertEquals(View.VISIBLE, fm.findViewById(R.id.textView1).getVisibility());

		shadowOf(fm).clickMenuItem(R.id.createFolder);
		type("New");
		assertTrue(new File(root, "Docs/New").isDirectory());
		assertEquals(Arrays.asList("New"), rows(fm));
		assertEquals(View.GONE, fm.findViewById(R.id.textView1).getVisibility());

		shadowOf(fm).clickMenuItem(R.id.menu_help);
		assertEquals(Help.class.getName(), shadowOf(fm).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sortsInEightOrders() throws Exception {
		String[][] files = { { "a.txt", "10", "1" }, { "b.mp3", "20", "3" }, { "c.doc", "40", "2" }, { "d.pdf", "30", "4" } };
		for (String[] f : files) write(new File(root, f[0]), Integer.parseInt(f[1])).setLastModified(1000000L * Integer.parseInt(f[2]));
		FileManager fm = open().get();
		String[] expected = { "abcd", "dcba", "acbd", "dbca", "abdc", "cdba", "cbda", "adbc" };
		for (int order = 0; order < 8; order++) {
			shadowOf(fm).clickMenuItem(R.id.sortBy);
			choose(order);
			assertEquals("order " + order, expected[order], String.join("", rows(fm)));
		}
	}

	@Test
	public void fileOptionsSendMoveDeleteRenameDetails() throws Exception {
		new File(root, "Dest").mkdirs();
		for (String n : new String[] { "a.txt", "b.txt", "c.txt" }) write(new File(root, n), 3);
		ActivityController<FileManager> c = open();
		FileManager fm = c.get();

		longPress(fm, "a", 0);
		Intent send = shadowOf(fm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(root, "a.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		longPress(fm, "a", 1);
		pick(c, "Dest");
		choose(-1);
		assertTrue(new File(root, "Dest/a.txt").isFile());
		assertFalse(new File(root, "a.txt").exists());

		longPress(fm, "b", 2);
		choose(-1);
		assertFalse(new File(root, "b.txt").exists());

		longPress(fm, "c", 3);
		type("c2");
		assertTrue(new File(root, "c2.txt").isFile());
		assertEquals(Arrays.asList("Dest", "c2"), sorted(rows(fm)));

		longPress(fm, "c2", 4);
		assertEquals("Детали", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void folderOptionsSendDeleteRename() throws Exception {
		write(new File(root, "F/x.txt"), 1);
		write(new File(root, "F/y.txt"), 1);
		new File(root, "F/sub").mkdirs();
		new File(root, "G").mkdirs();
		new File(root, "H").mkdirs();
		FileManager fm = open().get();

		longPress(fm, "F", 0);
		Intent send = shadowOf(fm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		longPress(fm, "H", 2);
		choose(-1);
		assertFalse(new File(root, "H").exists());

		longPress(fm, "G", 3);
		type("G2");
		assertTrue(new File(root, "G2").isDirectory());
		assertEquals(Arrays.asList("F", "G2"), sorted(rows(fm)));
	}

	@Test
	public void folderMovesIntoPickedFolderAndManagerStillListsAfterwards() throws Exception {
		write(new File(root, "F/x.txt"), 1);
		new File(root, "G").mkdirs();
		ActivityController<FileManager> c = open();
		longPress(c.get(), "F", 1);
		assertEquals("Move Here", shadowOf(c.get()).peekNextStartedActivityForResult().intent.getStringExtra("btnTitle"));
		pick(c, "G");
		choose(-1);
		assertTrue(new File(root, "G/F/x.txt").isFile());
		assertFalse(new File(root, "F").exists());
		assertEquals(Arrays.asList("G"), rows(open().get()));
	}

	@Test
	public void cancelledMoveLeavesManagerListing() throws Exception {
		write(new File(root, "m.txt"), 1);
		new File(root, "D").mkdirs();
		ActivityController<FileManager> c = open();
		longPress(c.get(), "m", 1);
		pick(c, "D");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(new File(root, "m.txt").exists());
		assertEquals(Arrays.asList("D", "m"), sorted(rows(open().get())));
	}

	@Test
	public void markMultipleBarSelectsSendsMovesDeletes() throws Exception {
		for (String n : new String[] { "p.txt", "q.txt", "r.txt" }) write(new File(root, n), 2);
		new File(root, "Dest").mkdirs();
		ActivityController<FileManager> c = open();
		FileManager fm = c.get();
		shadowOf(fm).clickMenuItem(R.id.markMultiple);
		assertEquals(View.VISIBLE, fm.findViewById(R.id.LinearLayout01).getVisibility());
		click(fm, "p");
		click(fm, "q");
		assertEquals("2", counter(fm));
		assertTrue(fm.getTitle().toString().endsWith("(2)"));
		fm.findViewById(R.id.button4).performClick();
		assertEquals("4", counter(fm));
		fm.findViewById(R.id.button4).performClick();
		assertEquals("0", counter(fm));
		click(fm, "p");
		click(fm, "q");
		click(fm, "r");
		click(fm, "r");

		fm.findViewById(R.id.button1).performClick();
		Intent send = shadowOf(fm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		fm.findViewById(R.id.button2).performClick();
		pick(c, "Dest");
		choose(-1);
		assertTrue(new File(root, "Dest/p.txt").isFile() && new File(root, "Dest/q.txt").isFile());
		assertEquals(View.GONE, fm.findViewById(R.id.LinearLayout01).getVisibility());

		shadowOf(fm).clickMenuItem(R.id.markMultiple);
		click(fm, "r");
		fm.findViewById(R.id.button3).performClick();
		choose(-1);
		assertFalse(new File(root, "r.txt").exists());
		assertEquals(Arrays.asList("Dest"), rows(fm));
	}

	private static File write(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ActivityController<FileManager> open() {
		ActivityController<FileManager> c = Robolectric.buildActivity(FileManager.class).setup();
		idle();
		return c;
	}

	private static List<String> rows(Activity a) {
		ListView lv = a.findViewById(R.id.listView1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.textView1)).getText().toString());
		return names;
	}

	private static void click(Activity a, String name) {
		ListView lv = a.findViewById(R.id.listView1);
		int pos = rows(a).indexOf(name);
		lv.performItemClick(null, pos, pos);
		idle();
	}

	private static void longPress(Activity a, String name, int option) {
		ListView lv = a.findViewById(R.id.listView1);
		int pos = rows(a).indexOf(name);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
		choose(option);
	}

	/** Picks an item (unless -1) in the latest dialog and presses its positive button. */
	private static void choose(int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (item >= 0) shadowOf(d).clickOnItem(item);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void type(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(text);
		choose(-1);
	}

	private static List<String> sorted(List<String> l) {
		java.util.Collections.sort(l);
		return l;
	}

	/** The title without the selection count that follows the path. */
	private static String path(Activity a) {
		return a.getTitle().toString().replaceFirst(" \\(\\d+\\)$", "");
	}

	private static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static String counter(Activity a) {
		return ((TextView) a.findViewById(R.id.button5)).getText().toString();
	}

	/** The FolderSelector the manager started: walks to root/folder, chooses it, hands the result back. */
	private void pick(ActivityController<FileManager> c, String folder) {
		IntentForResult asked = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(FolderSelector.class.getName(), asked.intent.getComponent().getClassName());
		c.pause();
		FolderSelector fs = Robolectric.buildActivity(FolderSelector.class, asked.intent).setup().get();
		ListView lv = fs.findViewById(R.id.ListView01);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.TextView01)).getText().equals(folder))
				lv.performItemClick(null, i, i);
		fs.findViewById(R.id.Button01).performClick();
		shadowOf(c.get()).receiveResult(asked.intent, shadowOf(fs).getResultCode(), shadowOf(fs).getResultIntent());
		c.resume();
		idle();
	}
}
