/*
 * Tests AudioBrowserChild on the folder Songs inside audio, with three files of sizes 20, 30 and
 * 10. The list is driven through MediaTestSupport helpers that tap and long-press rows, pick
 * numbered options, press dialog buttons and read the intent handed to the chooser. In these
 * tests, long-press option 1 unhides, 2 deletes, 3 renames and 4 sends. Every test except the
 * recreation test builds through start(), which turns on the newVideosLayout preference, so the
 * list is a ListView.
 */
package com.dalsanex.hideitpro.audio;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.MediaTestSupport;
import com.dalsanex.hideitpro.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioBrowserChildTest extends MediaTestSupport {
	File songs;

	@Before
	public void songs() throws Exception {
		songs = new File(audio, "Songs");
		// With sizes of 20, 30 and 10, a size-descending sort gives b, a, c, while the default
		// order here is a, b, c.
		file(songs, "a.mp3", 20);
		file(songs, "b.mp3", 30);
		file(songs, "c.mp3", 10);
	}

	private AbsListView start() {
		// Set before the build, because the layout is chosen as the activity is created.
		pref("newVideosLayout", true);
		return (AbsListView) Robolectric.buildActivity(AudioBrowserChild.class, new Intent().putExtra("directory", "Songs"))
				.setup().get().findViewById(R.id.list);
	}

	/**
	 * The list's context is the activity itself, so the cast reaches the hosting screen.
	 */
	private static Activity of(AbsListView lv) {
		return (Activity) lv.getContext();
	}

	@Test
	public void listsTheFolderAndPlaysAndSendsAsAudio() {
		AbsListView lv = start();
		assertTrue(lv instanceof ListView);
		of(lv).onOptionsItemSelected(new RoboMenuItem(R.id.sortSizeDesc));
		assertEquals("b.mp3 a.mp3 c.mp3", titles(lv));
		tap(lv, 0);
		Intent play = chosen(of(lv));
		// Action and MIME type are joined so both are checked in one assert.
		assertEquals(Intent.ACTION_VIEW + " audio/mp3", play.getAction() + " " + play.getType());
		assertEquals(Uri.fromFile(new File(songs, "b.mp3")), play.getData());
		// After the size sort, position 2 is c.mp3, the 10-byte file.
		longPress(lv, 2);
		pick(4);
		Intent send = chosen(of(lv));
		assertEquals(Intent.ACTION_SEND + " audio/mp3", send.getAction() + " " + send.getType());
		assertEquals(Uri.fromFile(new File(songs, "c.mp3")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** A renamed row shows the new name and later actions use the new path. */
	@Test
	public void renameUpdatesTheRow() {
		AbsListView lv = start();
		longPress(lv, 0);
		pick(3);
		inDialog(EditText.class).setText("z.mp3");
		button(BUTTON_POSITIVE);
		assertTrue(new File(songs, "z.mp3").exists());
		// The renamed row keeps its place at the top while showing the new name.
		assertEquals("z.mp3 b.mp3 c.mp3", titles(lv));
		longPress(lv, 0);
		pick(4);
		assertEquals(Uri.fromFile(new File(songs, "z.mp3")), chosen(of(lv)).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Unhiding and deleting audio (no thumbnails) report success. */
	@Test
	public void unhideAndDeleteReportSuccess() {
		AbsListView lv = start();
		longPress(lv, 1);
		pick(1);
		// The proposed destination is the folder of the same name at the storage root.
		assertEquals(new File(sd, "Songs").getAbsolutePath(), inDialog(EditText.class).getText().toString());
		button(BUTTON_POSITIVE);
		assertTrue(new File(sd, "Songs/b.mp3").exists());
		assertEquals(app().getString(R.string.success_unhide), ShadowToast.getTextOfLatestToast());
		// The storage root is passed to the media scanner after the unhide.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(sd.getAbsolutePath()));
		assertEquals("a.mp3 c.mp3", titles(lv));
		longPress(lv, 0);
		pick(2);
		button(BUTTON_POSITIVE);
		assertFalse(new File(songs, "a.mp3").exists());
		assertEquals(app().getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void markMultipleMovesToANewFolderAndBackLeavesIt() {
		AbsListView lv = start();
		Activity a = of(lv);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.markMultiple));
		tap(lv, 0);
		tap(lv, 2);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.sortSizeDesc)); // the marks follow their files
		// Rows 0 and 2 are a.mp3 and c.mp3, and the count stays 2 after the size sort reorders the
		// rows.
		assertEquals("2", ((TextView) a.findViewById(R.id.button5)).getText().toString());
		a.findViewById(R.id.button2).performClick();
		idle();
		// The negative button of the folder chooser opens a name prompt for a new folder.
		button(BUTTON_NEGATIVE);
		inDialog(EditText.class).setText("Live");
		button(BUTTON_POSITIVE);
		pick(audio, "Live");
		button(BUTTON_POSITIVE);
		assertTrue(new File(audio, "Live/a.mp3").exists() && new File(audio, "Live/c.mp3").exists());
		assertEquals("b.mp3", titles(lv));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.markMultiple));
		// After mark mode is turned off, back is not consumed, and a tap plays the file instead of
		// marking it.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		tap(lv, 0);
		assertEquals(Intent.ACTION_VIEW, chosen(a).getAction());
	}

	/** After a pick and a cancel, OK on the reopened list moves into the folder shown checked. */
	@Test
	public void moveGoesToTheFolderShownChecked() {
		new File(audio, "Live").mkdirs();
		AbsListView lv = start();
		Activity a = of(lv);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.markMultiple));
		tap(lv, 0);
		a.findViewById(R.id.button2).performClick();
		idle();
		pick(1);
		button(BUTTON_NEGATIVE); // create a folder, then cancel back to the list
		button(BUTTON_NEGATIVE);
		button(BUTTON_POSITIVE);
		// The destination is read back as the first non-hidden entry listed in audio.
		assertTrue(new File(audio, audio.list(FileUtils.Filters.nonHiddenFileNameFilter())[0] + "/a.mp3").exists());
	}

	/** A folder picked after the screen was recreated (e.g. turned) fills the unhide dialog. */
	@Test
	public void folderPickedAfterARecreationFillsTheUnhideDialog() {
		ActivityController<AudioBrowserChild> c = Robolectric.buildActivity(AudioBrowserChild.class,
				new Intent().putExtra("directory", "Songs")).setup();
		longPress((AbsListView) c.get().findViewById(R.id.list), 0);
		pick(1);
		button(BUTTON_NEGATIVE);
		c.recreate();
		// The result carries the chosen folder's path as the intent's action string, delivered to
		// the recreated activity.
		c.get().onActivityResult(0, Activity.RESULT_OK, new Intent().setAction(sd.getAbsolutePath()));
		idle();
		assertEquals(sd.getAbsolutePath(), inDialog(EditText.class).getText().toString());
	}
}
