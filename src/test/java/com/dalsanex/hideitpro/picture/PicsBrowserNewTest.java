package com.dalsanex.hideitpro.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.Vault;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.misc.NoMediaActivity;
import com.dalsanex.hideitpro.misc.Settings;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** PicsBrowserNew, the Pictures tile's folder grid. */
public class PicsBrowserNewTest extends PicsTestBase {

	/** Opens the vault and taps its Pictures tile, as a user does. */
	private PicsBrowserNew start() throws Exception {
		PicsBrowserNew.picsData = null;
		Vault v = Robolectric.buildActivity(Vault.class).setup().get();
		assertTrue(waitFor(() -> PicsBrowserNew.picsData != null));
		GridView tiles = v.findViewById(R.id.GridView01);
		tiles.performItemClick(null, 0, 0);
		Intent i = shadowOf(v).getNextStartedActivity();
		return Robolectric.buildActivity(PicsBrowserNew.class, i).setup().get();
	}

	private static String title(GridView g, int i) {
		return ((TextView) row(g, i).findViewById(R.id.PicsBrowser_textView)).getText().toString();
	}

	private static String[] titles(GridView g) {
		String[] t = new String[g.getAdapter().getCount()];
		for (int i = 0; i < t.length; i++)
			t[i] = title(g, i);
		return t;
	}

	private static void longPress(GridView g, int position, int option) {
		g.getOnItemLongClickListener().onItemLongClick(g, null, position, position);
		choose(option, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void grid_showsCoverAndCount_leavesHiddenOut_tapOpensThumbView() throws Exception {
		jpg(new File(pics, "Отпуск/a.bin"), 40, 30);
		jpg(new File(pics, "Отпуск/b.bin"), 40, 30);
		jpg(new File(pics, "Отпуск/.thumbs/a.bin"), 20, 20);
		jpg(new File(pics, "Отпуск/.thumbnail"), 20, 20);
		jpg(new File(pics, "Дом/c.bin"), 40, 30);
		new File(pics, ".скрытая").mkdirs();
		PicsBrowserNew a = start();
		GridView g = a.findViewById(R.id.PicsBrowser_grid);
		assertTrue(waitFor(() -> g.getAdapter() != null && title(g, 1).equals("Отпуск (2)")));
		assertEquals(2, g.getAdapter().getCount());
		assertEquals("Дом (1)", title(g, 0));
		ImageView cover = row(g, 1).findViewById(R.id.PicsBrowser_imageView);
		assertTrue(waitFor(() -> cover.getDrawable() instanceof BitmapDrawable));
		assertNotNull(a.findViewById(R.id.ad));
		assertEquals(2, g.getNumColumns());

		g.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ThumbView.class.getName(), next.getComponent().getClassName());
		assertEquals(new File(pics, "Отпуск").getPath(), next.getStringExtra("directory"));

		// ad-free, small layout
		prefs.edit().putBoolean("showAds", false).putBoolean("newPicsLayout", false).commit();
		PicsBrowserNew b = start();
		GridView g2 = b.findViewById(R.id.PicsBrowser_grid);
		assertTrue(waitFor(() -> g2.getAdapter() != null && g2.getAdapter().getCount() == 2));
		assertNull(b.findViewById(R.id.ad));
		assertEquals(3, g2.getNumColumns());
		assertNotNull(row(g2, 0).findViewById(R.id.PicsBrowser_imageView));
	}

	@Test
	public void menu_sortsAreKept_createFolder_settingsHelpDetails() throws Exception {
		for (int i = 0; i < 3; i++)
			jpg(new File(pics, "Б/" + i + ".bin"), 10, 10);
		jpg(new File(pics, "А/0.bin"), 10, 10);
		jpg(new File(pics, "В/0.bin"), 10, 10);
		jpg(new File(pics, "В/1.bin"), 10, 10);
		PicsBrowserNew a = start();
		GridView g = a.findViewById(R.id.PicsBrowser_grid);
		assertTrue(waitFor(() -> g.getAdapter() != null && title(g, 1).equals("Б (3)")));
		menu(a, R.id.sortDesc);
		assertEquals(Arrays.asList("В (2)", "Б (3)", "А (1)"), Arrays.asList(titles(g)));
		menu(a, R.id.sortCountAsc);
		assertEquals(Arrays.asList("А (1)", "В (2)", "Б (3)"), Arrays.asList(titles(g)));
		menu(a, R.id.sortAsc);
		assertEquals(Arrays.asList("А (1)", "Б (3)", "В (2)"), Arrays.asList(titles(g)));
		menu(a, R.id.sortCountDesc);
		assertEquals(Arrays.asList("Б (3)", "В (2)", "А (1)"), Arrays.asList(titles(g)));
		menu(a, R.id.sortDesc);
		assertEquals(1, prefs.getInt("sortFolderInt", -1));
		PicsBrowserNew again = start();
		GridView g2 = again.findViewById(R.id.PicsBrowser_grid);
		assertTrue(waitFor(() -> g2.getAdapter() != null && title(g2, 0).equals("В (2)")));
		assertEquals(Arrays.asList("В (2)", "Б (3)", "А (1)"), Arrays.asList(titles(g2)));

		menu(again, R.id.createFolder);
		type("Новая", DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(pics, "Новая").isDirectory());
		assertEquals("Folder created", ShadowToast.getTextOfLatestToast());
		assertEquals(4, g2.getAdapter().getCount());

		menu(again, R.id.settings);
		assertEquals(Settings.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		menu(again, R.id.menu_help);
		assertEquals(Help.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		menu(again, R.id.details);
		assertTrue(waitFor(() -> shadowOf(dialog()).getMessage() != null
				&& shadowOf(dialog()).getMessage().toString().startsWith("Всего 4 папок и 6 files")));
	}

	@Test
	public void longPress_slideshowRenameUnhideDeleteDetails() throws Exception {
		File sd = pics.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
		jpg(new File(pics, "Дом/дом.dll"), 10, 10);
		jpg(new File(pics, "Отпуск/море.bin"), 10, 10);
		jpg(new File(pics, "Отпуск/.thumbs/море.bin"), 10, 10);
		jpg(new File(pics, "Отпуск/.thumbnail"), 10, 10);
		jpg(new File(pics, "Сад/c.bin"), 10, 10);
		PicsBrowserNew a = start();
		GridView g = a.findViewById(R.id.PicsBrowser_grid);
		assertTrue(waitFor(() -> g.getAdapter() != null && title(g, 2).equals("Сад (1)")));

		longPress(g, 1, 0); // slideshow
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(Slideshow.class.getName(), show.getComponent().getClassName());
		assertEquals(new File(pics, "Отпуск").getPath(), show.getStringExtra("picsPath"));

		longPress(g, 1, 1); // rename
		type("Море", DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(pics, "Море/море.bin").isFile());
		assertEquals("Папка успешно переименована", ShadowToast.getTextOfLatestToast());
		assertEquals("Море (1)", title(g, 1));

		longPress(g, 1, 4); // details
		assertTrue(waitFor(() -> shadowOf(dialog()).getMessage() != null
				&& shadowOf(dialog()).getMessage().toString().startsWith("В этой папке 1 файлов")));

		longPress(g, 1, 2); // unhide to the path in the field: the names get their extensions back
		EditText field = find(dialog().getWindow().getDecorView(), EditText.class);
		assertEquals(new File(sd, "Море").getPath(), field.getText().toString());
		type(new File(sd, "Море").getPath(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(sd, "Море/море.jpg").isFile());
		assertFalse(new File(sd, "Море/.thumbs").exists());
		assertFalse(new File(pics, "Море").exists());
		assertEquals(2, g.getAdapter().getCount());

		longPress(g, 0, 2); // unhide to a folder picked with FolderSelector
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(FolderSelector.class.getName(), pick.getComponent().getClassName());
		File picked = new File(sd, "Выбранная");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent(picked.getPath()));
		idle();
		type(find(dialog().getWindow().getDecorView(), EditText.class).getText().toString(),
				DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(picked, "дом.png").isFile());

		longPress(g, 0, 3); // delete
		choose(-1, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(pics, "Сад").exists());
		assertEquals(0, g.getAdapter().getCount());
	}

	@Test
	public void noFolders_opensTheNoMediaScreen() throws Exception {
		PicsBrowserNew a = start();
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("com.dalsanex.nomedia", next.getAction());
		assertEquals(NoMediaActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(next, 0).activityInfo.name);
	}
}
