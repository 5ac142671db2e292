package com.dalsanex.hideitpro.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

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
	private File dir;

	/** Общее (made at setup, no .thumbs yet): three pictures and a hidden file. */
	private ThumbView start() throws Exception {
		dir = new File(pics, "Общее");
		File small = jpg(new File(dir, "small.bin"), 10, 10);
		File big = jpg(new File(dir, "big.bin"), 200, 200);
		File mid = jpg(new File(dir, "mid.dll"), 60, 60);
		new File(dir, ".nomedia").createNewFile();
		big.setLastModified(1000000000000L);
		mid.setLastModified(1100000000000L);
		small.setLastModified(1200000000000L);
		Intent i = new Intent().putExtra("directory", dir.getPath());
		ThumbView a = Robolectric.buildActivity(ThumbView.class, i).setup().get();
		idle();
		return a;
	}

	private static void longPress(ThumbView a, int position, int option) {
		GridView g = a.findViewById(R.id.thumb_view_grid);
		g.getOnItemLongClickListener().onItemLongClick(g, null, position, position);
		choose(option, DialogInterface.BUTTON_POSITIVE);
	}

	private static void tap(ThumbView a, int position) {
		GridView g = a.findViewById(R.id.thumb_view_grid);
		g.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void grid_writesMissingThumbnails_leavesHiddenOut_tapOpensGallery() throws Exception {
		ThumbView a = start();
		for (String n : new String[] {"small.bin", "big.bin", "mid.dll"})
			assertTrue(n, BitmapFactory.decodeFile(new File(dir, ".thumbs/" + n).getPath()) != null);
		GridView g = a.findViewById(R.id.thumb_view_grid);
		assertEquals(3, g.getAdapter().getCount());
		ImageView thumb = row(g, 0).findViewById(R.id.image);
		assertTrue(thumb.getDrawable() instanceof BitmapDrawable);

		tap(a, 1);
		Intent gal = shadowOf(a).getNextStartedActivity();
		assertEquals(GalleryNew.class.getName(), gal.getComponent().getClassName());
		assertEquals("1", gal.getStringExtra("startFrom"));
		assertEquals(dir.getPath(), gal.getStringExtra("directory"));
		assertEquals(Arrays.asList("big.bin", "mid.dll", "small.bin"), Arrays.asList(SingleTon.filesList));
	}

	@Test
	public void menu_sixSorts_help_slideshow_details() throws Exception {
		ThumbView a = start();
		String[][] orders = {{"big.bin", "mid.dll", "small.bin"}, {"small.bin", "mid.dll", "big.bin"},
				{"big.bin", "mid.dll", "small.bin"}, {"small.bin", "mid.dll", "big.bin"},
				{"small.bin", "mid.dll", "big.bin"}, {"big.bin", "mid.dll", "small.bin"}};
		for (int sort : new int[] {1, 2, 3, 4, 5, 0}) {
			menu(a, R.id.sortBy);
			choose(sort, DialogInterface.BUTTON_POSITIVE);
			assertEquals("sort " + sort, Arrays.asList(orders[sort]), Arrays.asList(a.filesList));
			assertEquals(sort, prefs.getInt("sortInt", -1));
		}
		menu(a, R.id.menu_help);
		assertEquals(Help.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		menu(a, R.id.menu_slideshow);
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(Slideshow.class.getName(), show.getComponent().getClassName());
		assertEquals(dir.getPath(), show.getStringExtra("picsPath"));
		menu(a, R.id.details);
		assertTrue(waitFor(() -> shadowOf(dialog()).getMessage() != null
				&& shadowOf(dialog()).getMessage().toString().startsWith("В этой папке 3 файлов")));
	}

	@Test
	public void longPress_coverRenameMoveToNewFolderDetailsDeleteUnhide() throws Exception {
		ThumbView a = start();
		File sd = pics.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
		longPress(a, 0, 0); // folder cover
		assertNotNull(BitmapFactory.decodeFile(new File(dir, ".thumbnail").getPath()));
		assertEquals("Обложка папки изменена", ShadowToast.getTextOfLatestToast());

		longPress(a, 0, 2); // rename big.bin
		type("large.bin", DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(dir, "large.bin").isFile() && new File(dir, ".thumbs/large.bin").isFile());
		assertEquals(Arrays.asList("large.bin", "mid.dll", "small.bin"), Arrays.asList(a.filesList));

		longPress(a, 0, 3); // move large.bin to a new folder
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		type("Новая", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Folder created", ShadowToast.getTextOfLatestToast());
		pick("Новая");
		assertTrue(new File(pics, "Новая/large.bin").isFile() && new File(pics, "Новая/.thumbs/large.bin").isFile());
		assertEquals(Arrays.asList("mid.dll", "small.bin"), Arrays.asList(a.filesList));

		GridView g = a.findViewById(R.id.thumb_view_grid);
		g.getOnItemLongClickListener().onItemLongClick(g, null, 0, 0); // details of mid.dll
		shadowOf(dialog()).clickOnItem(4);
		idle();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // the click, not yet the rows' layout
		assertEquals("Детали", shadowOf(dialog()).getTitle().toString());
		ListView rows = find(dialog().getWindow().getDecorView(), ListView.class);
		assertEquals(4, rows.getAdapter().getCount()); // name, date, resolution, size
		dialog().dismiss(); // its rows' layout (filemanager_detailsview) is the file manager's
		idle();

		longPress(a, 1, 5); // delete small.bin
		choose(-1, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(dir, "small.bin").exists() || new File(dir, ".thumbs/small.bin").exists());

		longPress(a, 0, 1); // unhide mid.dll: a folder picked with FolderSelector, the .png back
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(FolderSelector.class.getName(), pick.getComponent().getClassName());
		File out = new File(sd, "Раскрытые");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent(out.getPath()));
		idle();
		choose(-1, DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(out, "mid.png").isFile());
		assertFalse(new File(dir, "mid.dll").exists() || new File(dir, ".thumbs/mid.dll").exists());
		assertEquals(getString(R.string.success_unhide), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void markMultiple_barSelectsAll_unhidesMovesDeletes_backLeaves() throws Exception {
		ThumbView a = start();
		jpg(new File(dir, "fourth.bin"), 10, 10);
		new File(pics, "Другая").mkdirs();
		a = Robolectric.buildActivity(ThumbView.class, a.getIntent()).setup().get();
		idle();
		menu(a, R.id.markMultiple);
		View bar = a.findViewById(R.id.LinearLayout01);
		Button counter = a.findViewById(R.id.button5), all = a.findViewById(R.id.button4);
		assertEquals(View.VISIBLE, bar.getVisibility());
		tap(a, 0);
		tap(a, 2);
		assertEquals("2", counter.getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		all.performClick();
		assertEquals("4", counter.getText().toString());
		assertEquals("Нет", all.getText().toString());
		all.performClick();
		assertEquals("0", counter.getText().toString());
		assertEquals("Все", all.getText().toString());

		tap(a, 0); // big.bin
		a.findViewById(R.id.button1).performClick(); // unhide
		File out = new File(pics.getParentFile(), "../../../../Раскрытые").getCanonicalFile();
		type(out.getPath(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(out, "big.jpg").isFile());

		menu(a, R.id.markMultiple);
		tap(a, 0); // fourth.bin
		a.findViewById(R.id.button2).performClick(); // move
		pick("Другая");
		assertTrue(new File(pics, "Другая/fourth.bin").isFile());
		assertEquals(Arrays.asList("mid.dll", "small.bin"), Arrays.asList(a.filesList));

		menu(a, R.id.markMultiple);
		tap(a, 1);
		a.findViewById(R.id.button3).performClick(); // delete
		choose(-1, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(dir, "small.bin").exists());
		assertEquals(Arrays.asList("mid.dll"), Arrays.asList(a.filesList));

		menu(a, R.id.markMultiple);
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
		tap(a, 0); // out of marking: a tap opens the picture
		assertEquals(GalleryNew.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFolder_opensNoMediaForPictures() throws Exception {
		dir = new File(pics, "Общее");
		dir.mkdirs();
		ThumbView a = Robolectric.buildActivity(ThumbView.class, new Intent().putExtra("directory", dir.getPath())).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("com.dalsanex.nomedia", next.getAction());
		assertEquals("pictures", next.getStringExtra("type"));
		assertTrue(a.isFinishing());
	}

	private static String getString(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}
}
