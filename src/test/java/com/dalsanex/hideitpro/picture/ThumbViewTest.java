/*
 * Tests ThumbView, the thumbnail grid of one vault folder, on three JPEGs with distinct sizes and
 * times plus a .nomedia file. The tests cover writing thumbnails and opening GalleryNew, the six
 * sorts and their saved index, and each long-press action. They also cover multiple marking, with
 * its counter and its unhide, move and delete buttons, and an empty folder that hands off to the
 * no-media screen. Dialog steps go through PicsTestBase's helpers, and the file order is read from
 * the activity's filesList.
 */
package com.dalsanex.hideitpro.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.objects.SingleTon;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** ThumbView, one vault folder's thumbnail grid. */
public class ThumbViewTest extends PicsTestBase {
	/**
	 * Set by start() and read by the helpers and assertions.
	 */
	private File dir;
	private GridView g;

	/** Общее as setup makes it (no .thumbs): three pictures and a hidden file. */
	private ThumbView start() throws Exception {
		dir = new File(pics, "Общее");
		// Times rise from big to small while sizes fall, so date order matches name order and size
		// order reverses it.
		jpg(new File(dir, "big.bin"), 200, 200).setLastModified(1000000000000L);
		jpg(new File(dir, "mid.dll"), 60, 60).setLastModified(1100000000000L);
		jpg(new File(dir, "small.bin"), 10, 10).setLastModified(1200000000000L);
		// The .nomedia file must appear neither in the grid nor in filesList.
		new File(dir, ".nomedia").createNewFile();
		ThumbView a = Robolectric.buildActivity(ThumbView.class, new Intent().putExtra("directory", dir.getPath())).setup().get();
		idle();
		g = a.findViewById(R.id.thumb_view_grid);
		return a;
	}

	private void longPress(int position, int option) {
		assertTrue(g.getOnItemLongClickListener().onItemLongClick(g, null, position, position)); // taken: no click follows
		// Option indices as used below: 0 cover, 1 unhide, 2 rename, 3 move, 4 details, 5 delete.
		shadowOf(dialog()).clickOnItem(option);
		idle();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // the click only:
		if (option != 4) // details' rows (the file manager's filemanager_detailsview) aren't laid out
			idle();
	}

	private void tap(int position) {
		// Outside marking a tap opens GalleryNew; while marking it toggles the mark.
		g.performItemClick(null, position, position);
		idle();
	}

	private static void files(ThumbView a, String... names) {
		assertEquals(Arrays.asList(names), Arrays.asList(a.filesList));
	}

	@Test
	public void grid_writesMissingThumbnails_leavesHiddenOut_tapOpensGallery() throws Exception {
		ThumbView a = start();
		// Each picture gets a decodable thumbnail of the same name under .thumbs, written during
		// setup.
		for (String n : new String[] {"small.bin", "big.bin", "mid.dll"})
			assertNotNull(n, BitmapFactory.decodeFile(new File(dir, ".thumbs/" + n).getPath()));
		assertEquals(3, g.getAdapter().getCount());
		assertNotNull(((ImageView) row(g, 0).findViewById(R.id.image)).getDrawable());
		tap(1);
		Intent gal = started(a, GalleryNew.class);
		// The position goes as a string, while the file list is handed over through SingleTon's
		// static filesList.
		assertEquals("1", gal.getStringExtra("startFrom"));
		assertEquals(dir.getPath(), gal.getStringExtra("directory"));
		assertEquals(Arrays.asList("big.bin", "mid.dll", "small.bin"), Arrays.asList(SingleTon.filesList));
	}

	@Test
	public void menu_sixSorts_help_slideshow_details() throws Exception {
		ThumbView a = start();
		String[] az = {"big.bin", "mid.dll", "small.bin"}, za = {"small.bin", "mid.dll", "big.bin"};
		String[][] orders = {az, za, az, za, za, az}; // names, dates (big oldest), sizes (big largest)
		// Ending on sort 0 puts the name order back for the rest of the test; each choice is
		// stored as sortInt.
		for (int sort : new int[] {1, 2, 3, 4, 5, 0}) {
			menu(a, R.id.sortBy);
			choose(sort);
			files(a, orders[sort]);
			assertEquals(sort, prefs.getInt("sortInt", -1));
		}
		menu(a, R.id.menu_help);
		started(a, Help.class);
		menu(a, R.id.menu_slideshow);
		assertEquals(dir.getPath(), started(a, Slideshow.class).getStringExtra("picsPath"));
		menu(a, R.id.details);
		// Details counts the three pictures, not .nomedia or the thumbnails.
		assertTrue(waitFor(() -> message().startsWith("В этой папке 3 файлов")));
	}

	@Test
	public void longPress_coverRenameMoveToNewFolderDetailsDeleteUnhide() throws Exception {
		ThumbView a = start();
		longPress(0, 0);
		// Option 0 writes the picture as the folder cover, .thumbnail.
		assertNotNull(BitmapFactory.decodeFile(new File(dir, ".thumbnail").getPath()));
		assertEquals("Обложка папки изменена", ShadowToast.getTextOfLatestToast());

		longPress(0, 2);
		type("large.bin");
		// Rename moves the thumbnail along with the file, and the list keeps the new name first.
		assertTrue(new File(dir, "large.bin").isFile() && new File(dir, ".thumbs/large.bin").isFile());
		files(a, "large.bin", "mid.dll", "small.bin");

		longPress(0, 3); // move to a new folder
		// The negative button makes a new folder; its name is typed, then it is chosen from the
		// list.
		press(DialogInterface.BUTTON_NEGATIVE);
		type("Новая");
		pick("Новая");
		assertTrue(new File(pics, "Новая/large.bin").isFile() && new File(pics, "Новая/.thumbs/large.bin").isFile());
		files(a, "mid.dll", "small.bin");

		longPress(0, 4);
		assertEquals("Детали", shadowOf(dialog()).getTitle().toString());
		// The details list holds four rows.
		assertEquals(4, find(dialog().getWindow().getDecorView(), ListView.class).getAdapter().getCount());
		dialog().dismiss();
		idle();

		longPress(1, 5);
		choose(-1);
		// After OK both the picture and its thumbnail are gone.
		assertFalse(new File(dir, "small.bin").exists() || new File(dir, ".thumbs/small.bin").exists());

		longPress(0, 1); // unhide to a folder picked with FolderSelector: mid.dll is mid.png again
		// The negative button opens FolderSelector, whose result gives the chosen path as the
		// intent's action.
		press(DialogInterface.BUTTON_NEGATIVE);
		File out = new File(sd, "Раскрытые");
		shadowOf(a).receiveResult(started(a, FolderSelector.class), Activity.RESULT_OK, new Intent(out.getPath()));
		idle();
		choose(-1);
		assertTrue(new File(out, "mid.png").isFile());
		assertFalse(new File(dir, "mid.dll").exists() || new File(dir, ".thumbs/mid.dll").exists());
	}

	@Test
	public void markMultiple_allNoneCounter_unhideMoveDelete_backLeaves() throws Exception {
		jpg(new File(pics, "Общее/fourth.bin"), 10, 10);
		new File(pics, "Другая").mkdirs();
		ThumbView a = start();
		menu(a, R.id.markMultiple);
		// button5 shows how many are marked; button4 marks all or none and relabels itself.
		Button counter = a.findViewById(R.id.button5), all = a.findViewById(R.id.button4);
		assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout01).getVisibility());
		tap(0);
		tap(2);
		assertEquals("2", counter.getText().toString());
		// While marking, a tap starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		menu(a, R.id.sortBy); // another order: the marks, positions in the old one, are dropped
		choose(1);
		assertEquals("0", counter.getText().toString());
		menu(a, R.id.sortBy);
		choose(0);
		all.performClick();
		// All four files are marked and the button now offers none; a second click clears every
		// mark.
		assertEquals("4 Нет", counter.getText() + " " + all.getText());
		all.performClick();
		assertEquals("0 Все", counter.getText() + " " + all.getText());

		tap(0);
		a.findViewById(R.id.button1).performClick(); // unhide big.bin
		type(new File(sd, "Раскрытые").getPath());
		assertTrue(new File(sd, "Раскрытые/big.jpg").isFile());
		menu(a, R.id.markMultiple);
		tap(0);
		a.findViewById(R.id.button2).performClick(); // move fourth.bin
		// A folder tapped and then cancelled must not stick; the reopened list's checked position
		// matches itemNo.
		shadowOf(dialog()).clickOnItem(1); // a folder tapped, then the list left
		dialog().cancel();
		a.findViewById(R.id.button2).performClick();
		assertEquals(dialog().getListView().getCheckedItemPosition(), a.itemNo); // OK moves to the checked one
		pick("Другая");
		assertTrue(new File(pics, "Другая/fourth.bin").isFile());
		menu(a, R.id.markMultiple);
		tap(1);
		a.findViewById(R.id.button3).performClick(); // delete small.bin
		choose(-1);
		// Only mid.dll is left: big.bin unhidden, fourth.bin moved, small.bin deleted.
		files(a, "mid.dll");

		menu(a, R.id.markMultiple);
		// Back while marking returns false and leaves the activity open, ending the marking
		// instead.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
		tap(0); // marking is over: a tap opens the picture
		started(a, GalleryNew.class);
	}

	@Test
	public void emptyFolder_opensNoMediaForPictures() throws Exception {
		dir = new File(pics, "Общее");
		dir.mkdirs();
		ThumbView a = Robolectric.buildActivity(ThumbView.class, new Intent().putExtra("directory", dir.getPath())).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		// An empty folder hands off to the no-media action with type "pictures" and finishes.
		assertEquals("com.dalsanex.nomedia", next.getAction());
		assertEquals("pictures", next.getStringExtra("type"));
		assertTrue(a.isFinishing());
	}
}
