/*
 * Tests PicsBrowserNew, the grid of folders in the pictures directory, reached the way the app
 * reaches it. The Vault activity fills the static PicsBrowserNew.picsData, then a tap on Vault's
 * first tile starts the browser with the intent Vault sent. Helpers read each row's "name (count)"
 * title through the adapter and poll with waitFor until the expected list appears. The tests cover
 * the grid and its two layouts, the four folder sorts and their saved preference, the options
 * menu, and each long-press action. They also cover an empty vault, which sends the user to the
 * no-media screen.
 */
package com.dalsanex.hideitpro.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;

import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.Vault;
import com.dalsanex.hideitpro.misc.*;
import com.dalsanex.hideitpro.objects.Folder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** PicsBrowserNew, the Pictures tile's folder grid. */
public class PicsBrowserNewTest extends PicsTestBase {
	/**
	 * The grid of the browser most recently built; title, titles and longPress all read it.
	 */
	private GridView g;

	/** Opens the vault (which lists the folders) and taps its Pictures tile. */
	private PicsBrowserNew start() throws Exception {
		// Clearing the static list first makes the wait below see the list Vault loads now, not
		// one left from an earlier start.
		PicsBrowserNew.picsData = null;
		Vault v = Robolectric.buildActivity(Vault.class).setup().get();
		assertTrue(waitFor(() -> PicsBrowserNew.picsData != null));
		((GridView) v.findViewById(R.id.GridView01)).performItemClick(null, 0, 0);
		// The browser is built from the intent Vault really started, so it gets whatever extras
		// Vault puts in.
		PicsBrowserNew a = Robolectric.buildActivity(PicsBrowserNew.class, shadowOf(v).getNextStartedActivity()).setup().get();
		g = a.findViewById(R.id.PicsBrowser_grid);
		return a;
	}

	private String title(int i) {
		// Builds a fresh row through the adapter rather than reading the grid's children.
		return ((TextView) row(g, i).findViewById(R.id.PicsBrowser_textView)).getText().toString();
	}

	private boolean titles(String... t) throws Exception {
		// Compares the whole list in order, so both the count and the order must match before
		// waitFor's 5 s run out.
		return waitFor(() -> {
			String[] now = new String[g.getAdapter().getCount()];
			for (int i = 0; i < now.length; i++)
				now[i] = title(i);
			return Arrays.equals(t, now);
		});
	}

	private void longPress(int position, int option) {
		// Calls the listener directly, with a null view and the position as id, then picks option
		// in the dialog it opens and presses OK.
		g.getOnItemLongClickListener().onItemLongClick(g, null, position, position);
		choose(option);
	}

	@Test
	public void grid_coverAndCount_hiddenLeftOut_layouts_tapOpensThumbView() throws Exception {
		// Отпуск holds two pictures and a .thumbnail yet shows (2), so dot-files are not counted;
		// the folder .скрытая is left out of the grid.
		jpg(new File(pics, "Отпуск/a.bin"), 40, 30);
		jpg(new File(pics, "Отпуск/b.bin"), 40, 30);
		jpg(new File(pics, "Отпуск/.thumbnail"), 20, 20);
		jpg(new File(pics, "Дом/c.bin"), 40, 30);
		new File(pics, ".скрытая").mkdirs();
		PicsBrowserNew.picsData = new ArrayList<Folder>(); // as a fresh process has it: the folders are read
		// Built with no intent and an empty list, the browser has to read the folders itself
		// before the grid gets an adapter.
		PicsBrowserNew fresh = Robolectric.buildActivity(PicsBrowserNew.class).setup().get();
		g = fresh.findViewById(R.id.PicsBrowser_grid);
		assertTrue(waitFor(() -> g.getAdapter() != null) && titles("Дом (1)", "Отпуск (2)"));
		PicsBrowserNew a = start();
		assertTrue(titles("Дом (1)", "Отпуск (2)"));
		ImageView cover = row(g, 1).findViewById(R.id.PicsBrowser_imageView);
		// The cover loads after the row is built, so it is polled for.
		assertTrue(waitFor(() -> cover.getDrawable() instanceof BitmapDrawable));
		assertNotNull(a.findViewById(R.id.ad));
		// Default preferences give an ad view and two columns; turning off showAds and
		// newPicsLayout below gives no ad and three columns.
		assertEquals(2, g.getNumColumns());
		g.performItemClick(null, 1, 1);
		// Position 1 is Отпуск in name order, and ThumbView gets its full path as "directory".
		assertEquals(new File(pics, "Отпуск").getPath(), started(a, ThumbView.class).getStringExtra("directory"));

		prefs.edit().putBoolean("showAds", false).putBoolean("newPicsLayout", false).commit();
		a = start();
		assertTrue(titles("Дом (1)", "Отпуск (2)"));
		assertNull(a.findViewById(R.id.ad));
		assertEquals(3, g.getNumColumns());
	}

	@Test
	public void menu_fourSortsKept_createFolder_settingsHelpDetails() throws Exception {
		// Six pictures in three folders give counts 1, 3 and 2, so name order and count order
		// differ.
		for (String f : new String[] {"Б/0", "Б/1", "Б/2", "А/0", "В/0", "В/1"})
			jpg(new File(pics, f + ".bin"), 10, 10);
		PicsBrowserNew a = start();
		assertTrue(titles("А (1)", "Б (3)", "В (2)"));
		menu(a, R.id.sortCountDesc);
		assertTrue(titles("Б (3)", "В (2)", "А (1)"));
		menu(a, R.id.sortCountAsc);
		assertTrue(titles("А (1)", "В (2)", "Б (3)"));
		menu(a, R.id.sortAsc);
		assertTrue(titles("А (1)", "Б (3)", "В (2)"));
		menu(a, R.id.sortDesc);
		// The sortDesc choice is stored as 1 in sortFolderInt, and the fresh start below reads it
		// back.
		assertEquals(1, prefs.getInt("sortFolderInt", -1));
		a = start();
		assertTrue(titles("В (2)", "Б (3)", "А (1)"));

		menu(a, R.id.createFolder);
		type("Новая");
		assertTrue(new File(pics, "Новая").isDirectory());
		// Four rows: the three folders plus the new empty one.
		assertEquals(4, g.getAdapter().getCount());
		menu(a, R.id.settings);
		started(a, Settings.class);
		menu(a, R.id.menu_help);
		started(a, Help.class);
		menu(a, R.id.details);
		// The details count spans the whole pictures directory: 4 folders, including the empty new
		// one, and the 6 pictures.
		assertTrue(waitFor(() -> message().startsWith("Всего 4 папок и 6 files")));
	}

	@Test
	public void longPress_slideshowRenameDetailsUnhideDelete() throws Exception {
		// Only the extension sets this picture apart; unhiding later turns дом.dll into дом.png,
		// as море.bin becomes море.jpg.
		jpg(new File(pics, "Дом/дом.dll"), 10, 10);
		jpg(new File(pics, "Отпуск/море.bin"), 10, 10);
		// The .thumbs copy is not counted, so Отпуск still shows (1), and it must not come out
		// with the unhidden folder.
		jpg(new File(pics, "Отпуск/.thumbs/море.bin"), 10, 10);
		jpg(new File(pics, "Сад/сад.bin"), 10, 10);
		PicsBrowserNew a = start();
		assertTrue(titles("Дом (1)", "Отпуск (1)", "Сад (1)"));
		// Long-press options by index: 0 slideshow, 1 rename, 2 unhide, 3 delete, 4 details.
		longPress(1, 0);
		assertEquals(new File(pics, "Отпуск").getPath(), started(a, Slideshow.class).getStringExtra("picsPath"));

		longPress(1, 1);
		type("Море");
		assertTrue(new File(pics, "Море/море.bin").isFile());
		assertEquals("Папка успешно переименована", ShadowToast.getTextOfLatestToast());
		assertTrue(titles("Дом (1)", "Море (1)", "Сад (1)"));
		longPress(1, 4);
		assertTrue(waitFor(() -> message().startsWith("В этой папке 1 файлов")));

		longPress(1, 2); // unhide to the path in the field; the names get their extensions back
		// The unhide dialog offers a folder of the same name on external storage as its default
		// path.
		assertEquals(new File(sd, "Море").getPath(), field().getText().toString());
		type(new File(sd, "Море").getPath());
		assertTrue(new File(sd, "Море/море.jpg").isFile());
		// After unhiding, the vault folder is gone and its .thumbs were not copied out.
		assertFalse(new File(sd, "Море/.thumbs").exists() || new File(pics, "Море").exists());
		assertTrue(titles("Дом (1)", "Сад (1)"));

		longPress(0, 2); // unhide to a folder picked with FolderSelector
		// The negative button opens FolderSelector; its result carries the chosen path as the
		// intent's action.
		press(DialogInterface.BUTTON_NEGATIVE);
		File picked = new File(sd, "Выбранная");
		shadowOf(a).receiveResult(started(a, FolderSelector.class), RESULT_OK, new Intent(picked.getPath()));
		idle();
		// No item, only OK, to confirm unhiding into the picked folder.
		choose(-1);
		assertTrue(new File(picked, "дом.png").isFile());

		// Position 0 is now Сад, the last folder left, so deleting it empties the grid.
		longPress(0, 3);
		choose(-1);
		assertFalse(new File(pics, "Сад").exists());
		assertEquals(0, g.getAdapter().getCount());
	}

	@Test
	public void noFolders_opensTheNoMediaScreen() throws Exception {
		PicsBrowserNew a = start();
		// With no folders the browser finishes and starts an intent that resolves to
		// NoMediaActivity.
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NoMediaActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(next, 0).activityInfo.name);
	}

	private static final int RESULT_OK = android.app.Activity.RESULT_OK;
}
