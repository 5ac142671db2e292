/*
 * Robolectric tests for GalleryNew, opened the way a user reaches it. start writes three files
 * into Общее, builds ThumbView on that folder, clicks a grid position and builds GalleryNew from
 * the intent ThumbView started. The counter view is kept in a field so shows can wait for a text
 * such as "2/3". Tests then drive buttons, keys, strokes, menus and dialogs through the
 * PicsTestBase helpers and check files, toasts and intents, including reads through the content
 * provider. The last test builds GalleryNew directly with SingleTon.filesList and a startFrom
 * extra.
 */
package com.dalsanex.hideitpro.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.*;
import android.widget.*;

import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.objects.SingleTon;

import java.io.*;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import pl.droidsonroids.gif.GifActivityNew;

/** GalleryNew, the picture viewer, and zzz.ImageProvider that serves its shares. */
public class GalleryNewTest extends PicsTestBase {
	/**
	 * dir and info are set by start, which each test calls before anything that reads them.
	 */
	private File dir;
	private TextView info;

	/** Opens Общее (one.bin, three.bin, two.dat: a GIF) in ThumbView and taps the picture at. */
	private GalleryNew start(int at) throws Exception {
		dir = new File(pics, "Общее");
		jpg(new File(dir, "one.bin"), 40, 30);
		jpg(new File(dir, "three.bin"), 40, 30);
		gif(new File(dir, "two.dat"));
		ThumbView thumbs = Robolectric.buildActivity(ThumbView.class, new Intent().putExtra("directory", dir.getPath())).setup().get();
		idle();
		((GridView) thumbs.findViewById(R.id.thumb_view_grid)).performItemClick(null, at, at);
		// Built from exactly the intent ThumbView started, so its extras come from ThumbView and
		// not from the test.
		GalleryNew a = Robolectric.buildActivity(GalleryNew.class, shadowOf(thumbs).getNextStartedActivity()).setup().get();
		info = a.findViewById(R.id.gallery_info);
		return a;
	}

	private boolean shows(String counter) throws Exception {
		// Waits until the counter reads exactly counter, for example "1/3" for the first of three
		// files; waitFor's result is returned as is.
		return waitFor(() -> counter.equals(info.getText().toString()));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	@Test
	public void nextAndPrevious_byButtonsKeysFlings_tapTogglesBars_gifButton() throws Exception {
		GalleryNew a = start(2);
		View gifBtn = a.findViewById(R.id.imageButton9), bar = a.findViewById(R.id.linearLayout1), zoom = a.findViewById(R.id.currentView);
		// Position 2 is two.dat, the GIF, so the counter reads 3/3 and the GIF button is visible.
		assertTrue(shows("3/3") && waitFor(() -> gifBtn.getVisibility() == View.VISIBLE));
		// Next from the last file wraps to the first, a still picture, so the GIF button goes
		// away.
		click(a, R.id.imageButton8);
		assertTrue(shows("1/3") && waitFor(() -> gifBtn.getVisibility() == View.GONE));
		// Previous from the first file wraps back to 3/3.
		click(a, R.id.imageButton6);
		assertTrue(shows("3/3"));
		a.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		assertTrue(shows("2/3"));
		a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		assertTrue(shows("3/3"));
		stroke(zoom, 300, 60, 200); // fling left: forward
		assertTrue(shows("1/3"));
		// The opposite stroke goes back, wrapping from 1/3 to 3/3.
		stroke(zoom, 60, 300, 200);
		assertTrue(shows("3/3"));
		stroke(zoom, 100, 100, 100); // tap
		// The first tap hides the button bar; the second shows it again.
		assertEquals(View.INVISIBLE, bar.getVisibility());
		stroke(zoom, 100, 100, 100);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void rotateAndSave_unhide_delete() throws Exception {
		GalleryNew a = start(0); // one.bin
		assertTrue(shows("1/3"));
		menu(a, R.id.menu_rotatePic);
		choose(0); // clockwise
		assertEquals("Повернуто и сохранено", ShadowToast.getTextOfLatestToast());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(dir, "one.bin").getPath(), o);
		// one.bin was written 40x30; after a clockwise turn saved to the file, its bounds read
		// 30x40.
		assertEquals("30x40", o.outWidth + "x" + o.outHeight);
		menu(a, R.id.menu_rotatePic);
		choose(2); // upside down
		menu(a, R.id.menu_rotatePic);
		assertEquals(0, dialog().getListView().getCheckedItemPosition()); // clockwise checked again, as OK applies
		choose(-1);
		// Upside down leaves 30x40, and the clockwise turn applied by OK brings it back to 40x30.
		BitmapFactory.decodeFile(new File(dir, "one.bin").getPath(), o);
		assertEquals("40x30", o.outWidth + "x" + o.outHeight);
		a.addBitmapCache(1);
		a.onLowMemory(); // frees the other pictures; flicking to one decodes it again
		assertFalse(a.getBitmap(1).isRecycled());

		click(a, R.id.imageButton2); // unhide: a folder picked with FolderSelector comes into the field
		press(DialogInterface.BUTTON_NEGATIVE);
		File out = new File(sd, "Раскрытые");
		// The folder picker's answer carries the chosen path as its intent action, and the
		// dialog's field shows that path.
		shadowOf(a).receiveResult(started(a, FolderSelector.class), Activity.RESULT_OK, new Intent(out.getPath()));
		idle();
		assertEquals(out.getPath(), field().getText().toString());
		choose(-1);
		// The unhidden file gets a .jpg name in the chosen folder, and both the hidden file and
		// its thumbnail are gone, so the counter drops from three files to two.
		assertTrue(new File(out, "one.jpg").isFile());
		// Neither the hidden file nor its .thumbs copy may remain in the vault folder.
		assertFalse(new File(dir, "one.bin").exists() || new File(dir, ".thumbs/one.bin").exists());
		assertEquals("Файл раскрыт", ShadowToast.getTextOfLatestToast());
		assertTrue(shows("2/2"));

		click(a, R.id.imageButton1); // delete two.dat
		choose(-1);
		assertFalse(new File(dir, "two.dat").exists() || new File(dir, ".thumbs/two.dat").exists());
		assertEquals("Файл удалён", ShadowToast.getTextOfLatestToast());
		assertTrue(shows("1/1"));
	}

	@Test
	public void shareAndSetAs_anotherAppReadsThePictureThroughImageProvider() throws Exception {
		GalleryNew a = start(0);
		click(a, R.id.imageButton4);
		// Share starts a chooser; its wrapped intent is a send.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI names the provider's authority, the folder and a .jpg name instead of the
		// hidden .bin name.
		assertEquals("content://com.dalsanex.hideitpro.Send/Общее/one.jpg", uri.toString());
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		try (InputStream in = cr.openInputStream(uri)) {
			// Reading the URI through the content resolver yields the hidden file's bytes
			// unchanged.
			assertArrayEquals(Files.readAllBytes(new File(dir, "one.bin").toPath()), in.readAllBytes());
		}
		try (Cursor c = cr.query(uri, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			// The provider's display name column also gives the .jpg name.
			assertEquals("one.jpg", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		}
		click(a, R.id.imageButton3);
		Intent setAs = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		// Set-as uses the same URI as its data.
		assertEquals(uri, setAs.getData());
	}

	@Test
	public void gifActivity_slideshowFromHere_details_andTheirAnswersMoveOn() throws Exception {
		GalleryNew a = start(2); // two.dat
		assertTrue(shows("3/3") && waitFor(() -> a.findViewById(R.id.imageButton9).getVisibility() == View.VISIBLE));
		click(a, R.id.imageButton9);
		Intent gif = started(a, GifActivityNew.class);
		assertEquals(new File(dir, "two.dat").getPath(), gif.getStringExtra("path"));
		// A RESULT_FIRST_USER answer (1) moves forward and wraps from 3/3 to 1/3; answer 2 moves
		// back again.
		shadowOf(a).receiveResult(gif, Activity.RESULT_FIRST_USER, null); // flung forward
		assertTrue(shows("1/3"));
		shadowOf(a).receiveResult(gif, 2, null); // flung back
		assertTrue(shows("3/3"));

		click(a, R.id.imageButton7);
		Intent show = started(a, Slideshow.class);
		// The slideshow is told the current index, 2, and the folder path.
		assertEquals(2, show.getIntExtra("currentImgIndex", -1));
		assertEquals(dir.getPath(), show.getStringExtra("picsPath"));
		// The slideshow's answer carries the index to show as its intent action; "0" shows 1/3.
		shadowOf(a).receiveResult(show, Activity.RESULT_OK, new Intent("0"));
		assertTrue(shows("1/3"));

		a.findViewById(R.id.imageButton5).performClick();
		assertEquals("Детали", shadowOf(dialog()).getTitle().toString());
		dialog().dismiss(); // before its rows (the file manager's filemanager_detailsview) are laid out
		idle();
	}

	@Test
	public void lowMemoryMode_decodesSmaller() throws Exception {
		jpg(new File(pics, "Общее/big.bin"), 1600, 1200);
		// Built without ThumbView, so the file list is set directly and startFrom is given as the
		// string "0".
		SingleTon.filesList = new String[] {"big.bin"};
		Intent i = new Intent().putExtra("directory", new File(pics, "Общее").getPath()).putExtra("startFrom", "0");
		Bitmap normal = Robolectric.buildActivity(GalleryNew.class, i).setup().get().getBitmap(0);
		// 1600x1200 is normally decoded at more than 640 × 480 = 307200 pixels; with the lowmem
		// preference the result is at most that.
		assertTrue(normal.getWidth() * normal.getHeight() > 640 * 480);
		prefs.edit().putBoolean("lowmem", true).commit();
		Bitmap low = Robolectric.buildActivity(GalleryNew.class, i).setup().get().getBitmap(0);
		assertTrue(low.getWidth() * low.getHeight() <= 640 * 480);
	}
}
