/*
 * Runs FolderSelector on mounted external storage that holds A/B, a hidden folder and a plain
 * file. The tests check what its list shows, moving into and back out of folders, making a folder
 * from the menu, and the result it finishes with. A chosen folder comes back as RESULT_OK, with
 * its absolute path as the result intent's action; the cancel button gives RESULT_CANCELED.
 */
package com.dalsanex.folder;

import static com.dalsanex.hideitpro.filemanager.FilesUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderSelectorTest {
	File root;

	File f(String path) {
		return new File(root, path);
	}

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		f("A/B").mkdirs();
		f(".hidden").mkdirs();
		// The plain file and .hidden are there so the first listing shows that only visible
		// folders are listed: the root lists just A.
		write(f("file.txt"), 1);
	}

	@Test
	public void browsesCreatesAndChoosesAFolder() throws Exception {
		FolderSelector fs = Robolectric.buildActivity(FolderSelector.class, new Intent().putExtra("btnTitle", "Сюда")).setup().get();
		assertEquals("Сюда", ((Button) fs.findViewById(R.id.Button01)).getText().toString());
		assertEquals(Arrays.asList("A"), rows(fs));
		click(fs, "A");
		// The path label shows the canonical path, while the result further down is compared with
		// the absolute one.
		assertEquals(f("A").getCanonicalPath(), ((TextView) fs.findViewById(R.id.TextView01)).getText().toString());
		assertEquals(Arrays.asList("B"), rows(fs));

		// Menu item 1 together with the typed name C is expected to create A/C, show a toast and
		// refresh the list.
		shadowOf(fs).clickMenuItem(1);
		type("C");
		assertEquals("Папка создана", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("B", "C"), rows(fs));

		back(fs);
		assertEquals(Arrays.asList("A"), rows(fs));
		click(fs, "A");
		click(fs, "C");
		// C has no subfolders, and the test expects textView1 to be visible there.
		assertEquals(View.VISIBLE, fs.findViewById(R.id.textView1).getVisibility());
		fs.findViewById(R.id.Button01).performClick();
		assertTrue(fs.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fs).getResultCode());
		assertEquals(f("A/C").getAbsolutePath(), shadowOf(fs).getResultIntent().getAction());
	}

	@Test
	public void startsAtPathShowsHiddenWhenAskedAndCancels() throws Exception {
		f("A/.secret").mkdirs();
		// The path extra opens the selector in A, and showHidden adds dot-named folders, which are
		// listed here before B.
		Intent i = new Intent().putExtra("path", root + "/A").putExtra("showHidden", true);
		FolderSelector fs = Robolectric.buildActivity(FolderSelector.class, i).setup().get();
		assertEquals(Arrays.asList(".secret", "B"), rows(fs));
		fs.findViewById(R.id.Button02).performClick();
		assertTrue(fs.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(fs).getResultCode());
	}

	/**
	 * The static import of FilesUi brings in methods with these names, but a method declared in
	 * this class hides all of them, so the calls inside must be qualified.
	 */
	private static List<String> rows(Activity a) {
		return com.dalsanex.hideitpro.filemanager.FilesUi.rows(a, R.id.ListView01, R.id.TextView01);
	}

	private static void click(Activity a, String name) {
		com.dalsanex.hideitpro.filemanager.FilesUi.click(a, R.id.ListView01, R.id.TextView01, name);
	}
}
