/*
 * Exercises EncFileManager on Robolectric's external storage. One test browses, views, renames and
 * deletes files, moves one into the encrypted folder and renames and deletes it there; the other
 * encrypts three files and decrypts them back, comparing them byte for byte. setUp mounts storage,
 * sets the folder where encrypted files are expected and makes AsyncTasks run inline, so each file
 * operation is done when the dialog helper returns. Rows show names without their extensions,
 * which is why the tests look rows up by base name.
 */
package com.dalsanex.hideitpro.filemanager;

import static com.dalsanex.hideitpro.filemanager.FilesUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ViewFlipper;

import com.dalsanex.hideitpro.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EncFileManagerTest {
	/**
	 * root is the storage root the files are written under; encrypted is the folder whose contents
	 * the tests check after each encryption.
	 */
	File root, encrypted;

	File f(String path) {
		return new File(root, path);
	}

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		encrypted = f("ProgramData/Android/Language/.fr/Encrypted");
		// Runs AsyncTask work on the calling thread, so results can be asserted right after each
		// click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void browsesViewsRenamesDeletesAndManagesEncryptedList() throws Exception {
		write(f("Sub/s.txt"), 4);
		write(f("v.txt"), 4);
		write(f("r.txt"), 4);
		write(f("del.txt"), 4);
		write(f("Sub/t.txt"), 4);
		ActivityController<EncFileManager> c = Robolectric.buildActivity(EncFileManager.class).setup();
		idle();
		EncFileManager em = c.get();
		// The order ignores case, which puts "ProgramData" between "del" and "r", and every
		// extension is dropped.
		assertEquals(Arrays.asList("del", "ProgramData", "r", "Sub", "v"), rows(em, R.id.listView1));
		click(em, R.id.listView1, R.id.textView1, "Sub");
		assertEquals(Arrays.asList("s", "t"), rows(em, R.id.listView1));
		// recreate rebuilds the activity as a rotation would; the delete below only finds "t" if
		// the subfolder is still the one listed.
		em = c.recreate().get(); // the device turns while the subfolder is shown
		idle();
		// Item 3 of a row's options deletes the file, and the row must disappear at once.
		option(em, R.id.listView1, "t", 3);
		assertFalse(f("Sub/t.txt").exists());
		assertEquals(Arrays.asList("s"), rows(em, R.id.listView1));
		back(em);
		assertTrue(rows(em, R.id.listView1).contains("Sub"));

		// Item 0 opens the file through a chooser whose VIEW intent is typed from the .txt
		// extension.
		option(em, R.id.listView1, "v", 0);
		Intent view = chosen(em);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());

		// Item 2 renames the file; the new name "r2" keeps the .txt extension.
		option(em, R.id.listView1, "r", 2);
		type("r2");
		assertTrue(f("r2.txt").isFile());
		option(em, R.id.listView1, "del", 3);
		assertFalse(f("del.txt").exists());
		assertFalse(rows(em, R.id.listView1).contains("del"));

		// Item 1 encrypts v.txt, and button2 flips the screen to its second child, which lists the
		// encrypted folder.
		option(em, R.id.listView1, "v", 1);
		em.findViewById(R.id.button2).performClick();
		assertEquals(1, ((ViewFlipper) em.findViewById(R.id.viewFlipper1)).getDisplayedChild());
		assertEquals(Arrays.asList("v"), rows(em, R.id.listView2));
		// In the encrypted list, item 1 renames the file there and item 2 deletes it, leaving the
		// list empty.
		option(em, R.id.listView2, "v", 1);
		type("w");
		assertTrue(new File(encrypted, "w.txt").isFile());
		assertEquals(Arrays.asList("w"), rows(em, R.id.listView2));
		option(em, R.id.listView2, "w", 2);
		assertFalse(new File(encrypted, "w.txt").exists());
		assertEquals(Collections.emptyList(), rows(em, R.id.listView2));

		back(em);
		assertEquals(0, ((ViewFlipper) em.findViewById(R.id.viewFlipper1)).getDisplayedChild());
		click(em, R.id.listView1, R.id.textView1, "r2");
		choose(-1); // OK on the file dialog's own last choice, encrypt, not the encrypted dialog's delete
		assertTrue(new File(encrypted, "r2.txt").isFile());
	}

	@Test
	public void encryptThenDecryptGivesTheFilesBackByteForByte() throws Exception {
		// Covers an empty file, 20000 random bytes from a fixed seed of 7 so every run writes the
		// same data, and a short UTF-8 text.
		byte[][] contents = { new byte[0], new byte[20000], "короткий текст".getBytes("UTF-8") };
		new Random(7).nextBytes(contents[1]);
		String[] names = { "empty.txt", "big.dat", "small.txt" };
		for (int i = 0; i < 3; i++) Files.write(f(names[i]).toPath(), contents[i]);
		EncFileManager em = open();
		for (int i = 0; i < 3; i++) {
			option(em, R.id.listView1, names[i].substring(0, names[i].indexOf('.')), 1);
			assertEquals("Файл зашифрован", ShadowToast.getTextOfLatestToast());
			assertFalse(f(names[i]).exists());
			byte[] enc = Files.readAllBytes(new File(encrypted, names[i]).toPath());
			// The stored bytes must differ from the plain ones; for the empty file this holds only
			// if the encrypted file is not empty.
			assertFalse(Arrays.equals(contents[i], enc));
		}
		em.findViewById(R.id.button2).performClick();
		for (int i = 0; i < 3; i++) {
			// Item 0 in the encrypted list decrypts the file back to the storage root and removes
			// the encrypted copy.
			option(em, R.id.listView2, names[i].substring(0, names[i].indexOf('.')), 0);
			assertEquals("Файл расшифрован в /sdcard/", ShadowToast.getTextOfLatestToast());
			assertArrayEquals(contents[i], Files.readAllBytes(f(names[i]).toPath()));
			assertFalse(new File(encrypted, names[i]).exists());
		}
		assertEquals(Collections.emptyList(), rows(em, R.id.listView2));
		// Sorted here so the check does not depend on the order the rows come in.
		assertEquals(Arrays.asList("ProgramData", "big", "empty", "small"), sorted(rows(em, R.id.listView1)));
	}

	private static EncFileManager open() {
		EncFileManager em = Robolectric.buildActivity(EncFileManager.class).setup().get();
		idle();
		return em;
	}

	/**
	 * Reads rows from either list by id, since both lists show their names in textView1.
	 */
	private static List<String> rows(Activity a, int list) {
		return FilesUi.rows(a, list, R.id.textView1);
	}

	/** Taps the row, picks the option in the dialog that opens and presses OK. */
	private static void option(Activity a, int list, String name, int item) {
		click(a, list, R.id.textView1, name);
		choose(item);
	}
}
