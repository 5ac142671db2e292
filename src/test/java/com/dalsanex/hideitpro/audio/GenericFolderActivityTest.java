/*
 * Robolectric tests for the folder screen of hidden videos and audio. Each test builds files under
 * the videos, audio and sd roots from MediaTestSupport, starts GenericFolderActivity with a
 * folderType extra, and then drives the list through taps, long-presses, menu items and dialog
 * buttons. It checks the files on disk, the toasts and the intents the activity starts. Rows are
 * sorted by name at start, so in most tests row 0 is the folder whose name comes first. Copies
 * under a .thumbs subfolder are left out of every count checked here.
 */
package com.dalsanex.hideitpro.audio;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.MediaTestSupport;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.misc.Settings;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GenericFolderActivityTest extends MediaTestSupport {

	/**
	 * setup() runs the activity through create, start and resume, so the folder list is filled
	 * before a test reads it.
	 */
	private Activity start(int type) {
		return Robolectric.buildActivity(GenericFolderActivity.class, new Intent().putExtra("folderType", type)).setup().get();
	}

	private ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	/** Long-presses the first folder, picks the option and confirms with Execute. */
	private Activity option(int option) throws Exception {
		// Clips sorts before Keep, so the long-press on row 0 acts on Clips. Keep stays as a
		// second folder so the list afterwards can be checked.
		file(new File(videos, "Clips"), "a.mp4", 10);
		file(new File(videos, "Clips/.thumbs"), "a.mp4", 1);
		file(new File(videos, "Keep"), "k.mp4", 1);
		Activity a = start(GenericFolderActivity.VIDEO_FOLDER);
		longPress(list(a), 0);
		// The option indexes as these tests use them are 0 rename, 1 unhide, 2 delete and 3
		// details.
		pick(option);
		// When this returns, the chosen option's own dialog is the one showing: a name field, a
		// target path or a delete confirmation.
		button(BUTTON_POSITIVE);
		return a;
	}

	@Test
	public void listsFoldersWithCountsAndTapOpensTheChild() throws Exception {
		// The .thumbs/a.mp4 copy is a thumbnail, and the expected row "Clips|2 files" shows that
		// it is not counted.
		file(new File(videos, "Clips"), "a.mp4", 1);
		file(new File(videos, "Clips"), "b.mp4", 1);
		file(new File(videos, "Clips/.thumbs"), "a.mp4", 1);
		file(new File(audio, "Songs"), "s.mp3", 1);
		// Both folder types go through the same checks: the title in textView1, the text of the
		// first row, and the directory extra and browser class of the activity that a tap starts.
		int[] types = { GenericFolderActivity.VIDEO_FOLDER, GenericFolderActivity.AUDIO_FOLDER };
		String[][] expect = { { "Видео", "Clips|2 files", "Clips", VideoBrowserChild.class.getName() },
				{ "Музыка", "Songs|1 files", "Songs", AudioBrowserChild.class.getName() } };
		for (int i = 0; i < 2; i++) {
			Activity a = start(types[i]);
			assertEquals(expect[i][0], ((TextView) a.findViewById(R.id.textView1)).getText().toString());
			assertEquals(expect[i][1], rows(list(a)).get(0));
			tap(list(a), 0);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(expect[i][2], next.getStringExtra("directory"));
			assertEquals(expect[i][3], next.getComponent().getClassName());
		}
	}

	@Test
	public void noFoldersOpensTheNoMediaScreen() {
		// No audio folders exist, so the activity starts the com.dalsanex.nomedia action and
		// finishes itself.
		Activity a = start(GenericFolderActivity.AUDIO_FOLDER);
		assertEquals("com.dalsanex.nomedia", shadowOf(a).getNextStartedActivity().getAction());
		assertTrue(a.isFinishing());
		// The action is resolved through the package manager to check that the manifest gives it
		// to NoMediaActivity and exports that activity.
		ActivityInfo empty = app().getPackageManager().resolveActivity(new Intent("com.dalsanex.nomedia"), 0).activityInfo;
		assertEquals("com.dalsanex.hideitpro.misc.NoMediaActivity", empty.name);
		assertTrue(empty.exported);
	}

	@Test
	public void menuSortsCreatesFolderAndOpensScreens() throws Exception {
		String[] names = { "A", "B", "C" };
		// The counts run in a different order from the names (A 2, B 3, C 1), so the count sorts
		// can be told apart: ascending by count gives C(1) A(2) B(3), and descending gives B A C.
		int[] counts = { 2, 3, 1 };
		for (int i = 0; i < 3; i++)
			for (int n = 0; n < counts[i]; n++) file(new File(videos, names[i]), n + ".mp4", 1);
		Activity a = start(GenericFolderActivity.VIDEO_FOLDER);
		// The last item, sortAsc, restores name order, so the place of the new folder below can be
		// predicted.
		int[] items = { R.id.sortDesc, R.id.sortCountAsc, R.id.sortCountDesc, R.id.sortAsc };
		String[] orders = { "C B A", "C A B", "B A C", "A B C" };
		for (int i = 0; i < items.length; i++) {
			a.onOptionsItemSelected(new RoboMenuItem(items[i]));
			assertEquals(orders[i], titles(list(a)));
		}
		a.onOptionsItemSelected(new RoboMenuItem(R.id.createFolder));
		inDialog(EditText.class).setText("New");
		button(BUTTON_POSITIVE);
		// The new folder is created on disk and shown at once, in name order after C.
		assertTrue(new File(videos, "New").isDirectory());
		assertEquals("A B C New", titles(list(a)));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		assertEquals(Settings.class.getName(), started(a));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertEquals(Help.class.getName(), started(a));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.details));
		// Running the main looper lets the details dialog show before message() reads it.
		idle();
		// After New is created there are four folders, so the details text is checked for the
		// digit 4, with the message itself as the failure text.
		assertTrue(message(), message().contains("4"));
	}

	@Test
	public void renameAndDetailsFromTheLongPress() throws Exception {
		Activity a = option(0);
		inDialog(EditText.class).setText("Trips");
		button(BUTTON_POSITIVE);
		// The rename moves the whole folder, so its file is found under the new name.
		assertTrue(new File(videos, "Trips/a.mp4").exists());
		assertEquals("Папка успешно переименована", ShadowToast.getTextOfLatestToast());
		// Padding with spaces makes contains match whole names only. The row of Trips depends on
		// how it sorts against Keep.
		String names = " " + titles(list(a)) + " ";
		assertTrue(names.contains(" Trips ") && !names.contains(" Clips "));
		// The row is 0 if Trips comes first in the joined titles and 1 otherwise. Option 3 opens
		// the details, which are confirmed with the positive button.
		longPress(list(a), names.indexOf(" Trips ") == 0 ? 0 : 1);
		pick(3);
		button(BUTTON_POSITIVE);
		// Trips holds a.mp4 plus a thumbnail copy under .thumbs, and the count reads 1.
		assertTrue(message().contains("В этой папке 1 файлов"));
	}

	/** A folder with thumbnails in .thumbs is deleted whole. */
	@Test
	public void deletesAFolderHoldingThumbnails() throws Exception {
		Activity a = option(2);
		// option(2) asks to delete, and this second positive press confirms it. The .thumbs
		// subfolder goes with the folder.
		button(BUTTON_POSITIVE);
		assertFalse(new File(videos, "Clips").exists());
		assertEquals("Папка успешно удалена", ShadowToast.getTextOfLatestToast());
		// Only Keep remains in the list.
		assertEquals("Keep", titles(list(a)));
	}

	/** The files go to the path the dialog shows, not to a subfolder of it. */
	@Test
	public void unhidesIntoThePathTheDialogShows() throws Exception {
		option(1);
		// For unhide, the dialog's EditText starts at the sd root plus the folder name.
		assertEquals(new File(sd, "Clips").getAbsolutePath(), inDialog(EditText.class).getText().toString());
		button(BUTTON_POSITIVE);
		// a.mp4 lands directly in sd/Clips, and the hidden folder is gone from the videos root.
		assertTrue(new File(sd, "Clips/a.mp4").exists());
		assertFalse(new File(videos, "Clips").exists());
		assertEquals("Папка успешно раскрыта", ShadowToast.getTextOfLatestToast());
		// The media scanner shadow records the sd root among the paths it was asked to scan.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(sd.getAbsolutePath()));
	}

	/** A finger held on a folder opens its options and not the folder. */
	@Test
	public void holdingAFolderOpensOnlyItsOptions() throws Exception {
		file(new File(videos, "Clips"), "a.mp4", 1);
		Activity a = start(GenericFolderActivity.VIDEO_FOLDER);
		View row = list(a).getChildAt(0);
		// The touch lands at the middle of row 0.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The down event comes at time 0. The looper is then advanced by twice the long-press
		// timeout, so the pending long-press callback fires while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		// The up event comes after the long press has fired. The list must not also treat it as a
		// click, so the options dialog shows and no child activity is started.
		list(a).dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertNotNull(dialog());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** A folder picked with FolderSelector is shown in the dialog and receives the files. */
	@Test
	public void unhidesIntoAFolderPickedWithFolderSelector() throws Exception {
		File movies = new File(sd, "Movies");
		// The target folder must exist before the picker returns it.
		movies.mkdirs();
		Activity a = option(1);
		// In the unhide dialog the negative button starts FolderSelector for a result.
		button(BUTTON_NEGATIVE);
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(FolderSelector.class.getName(), picker.getComponent().getClassName());
		// FolderSelector returns the chosen folder as the result intent's action.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setAction(movies.getAbsolutePath()));
		// Running the looper lets the result reach the open dialog. Its EditText then shows the
		// picked path, and the positive button moves the file there.
		idle();
		assertEquals(movies.getAbsolutePath(), inDialog(EditText.class).getText().toString());
		button(BUTTON_POSITIVE);
		assertTrue(new File(movies, "a.mp4").exists());
		assertFalse(new File(videos, "Clips").exists());
	}
}
