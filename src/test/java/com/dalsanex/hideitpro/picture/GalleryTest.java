/*
 * Robolectric tests with native graphics for Gallery, the paged picture viewer, so pictures are
 * really drawn, encoded and decoded. Hidden files live in .hidden/Отпуск under external storage,
 * each with a half-size thumbnail in .thumbs. start passes the names through SingleTon.filesList,
 * builds Gallery with directory and startFrom extras, and settle waits until Gallery's exec pool
 * and the main looper are both quiet. popup opens the options popup and clicks a row by its label;
 * tests then check files, thumbnails, MediaDatabase rows, the rotation file and started intents.
 */
package com.dalsanex.hideitpro.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsanex.croplib.SetWallpaper;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.audio.VideoPlayer;
import com.dalsanex.hideitpro.objects.SingleTon;
import com.dalsanex.photoview.PhotoView;
import com.dalsanex.util.MediaDatabase;
import com.dalsanex.util.RotationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowEnvironment;

import pl.droidsonroids.gif.GifActivityNew;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
	/**
	 * ext is the mounted external storage root and dir the hidden Отпуск folder under it; both are
	 * set in setUp.
	 */
	private File ext, dir;

	@Before
	public void setUp() throws Exception {
		// Storage must be mounted before the external storage directory is read and before Gallery
		// runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ext = Environment.getExternalStorageDirectory();
		dir = new File(ext, ".hidden/Отпуск");
		new File(dir, ".thumbs").mkdirs();
		// MemoryCache is cleared so bitmaps cached by an earlier test are not shown here.
		MemoryCache.clear();
		// Native decoding is first used on the test's thread, before the screen's loader threads use it.
		File warm = new File(ext, "warm.png");
		png(warm, 4, 4);
		BitmapFactory.decodeFile(warm.getPath());
	}

	/** A picture, its left half red and its right half blue. */
	private static void png(File f, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColor(Color.RED);
		// Left half red and right half blue: for 60x40, x 0–30 is red and 30–60 is blue, which
		// lets the rotation test tell which side ended up on top.
		c.drawRect(0, 0, w / 2f, h, p);
		p.setColor(Color.BLUE);
		c.drawRect(w / 2f, 0, w, h, p);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** A hidden picture with a thumbnail of half its size. */
	private void hide(String name, int w, int h) throws Exception {
		png(new File(dir, name), w, h);
		// The thumbnail is written at half size; 60x40 gets a 30x20 thumbnail, and integer
		// division rounds odd sizes down.
		png(new File(dir, ".thumbs/" + name), w / 2, h / 2);
	}

	private ActivityController<Gallery> start(int startFrom, String... names) throws Exception {
		// The names go in paging order; start's index selects the first page shown.
		SingleTon.filesList = names;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Gallery.class).putExtra("directory", dir.getPath())
				.putExtra("startFrom", startFrom);
		ActivityController<Gallery> c = Robolectric.buildActivity(Gallery.class, i).setup();
		settle(c.get());
		return c;
	}

	/** Lets the loader threads finish and runs what they post. */
	private static void settle(Gallery g) throws Exception {
		// The cast ties this helper to exec being a ThreadPoolExecutor.
		ThreadPoolExecutor e = (ThreadPoolExecutor) g.exec;
		int quiet = 0;
		// Idles the looper every 10 ms and stops after three quiet rounds in a row (nothing
		// running, nothing queued) or after 1000 rounds. Requiring three in a row keeps one glance
		// between two tasks from counting as done.
		for (int i = 0; i < 1000 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = e.getActiveCount() == 0 && e.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(10);
		}
		// A last idle runs whatever the final task posted back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PhotoView page(Gallery g, String name) {
		// Each page is found by a tag equal to its file name, then its photo_view inside it.
		return (PhotoView) g.findViewById(R.id.photo_view_pager).findViewWithTag(name).findViewById(R.id.photo_view);
	}

	private static Bitmap shown(Gallery g, String name) {
		return ((BitmapDrawable) page(g, name).getDrawable()).getBitmap();
	}

	private static void popup(Gallery g, String label) throws Exception {
		g.findViewById(R.id.imageButton5).performClick();
		// Rows come from the latest popup window; each child is a TextView matched by its text.
		ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i)).getText().toString().equals(label)) {
				rows.getChildAt(i).performClick();
				settle(g);
				return;
			}
		}
		fail("no row " + label);
	}

	private static String counter(Gallery g) {
		return ((TextView) g.findViewById(R.id.gallery_info)).getText().toString();
	}

	/**
	 * Counts MediaDatabase rows whose FILE column equals the given name.
	 */
	private int rows(String file) {
		Cursor c = MediaDatabase.getDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().query(
				MediaDatabase.TABLE, null, MediaDatabase.FILE + "=?", new String[] { file }, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void pagesThroughTheFolder() throws Exception {
		hide("sea.bin", 60, 40);
		hide("sky.dll", 80, 40);
		hide("cat.dat", 20, 20);
		hide("dog.mp4", 20, 20);
		HashMap<String, Integer> turns = new HashMap<String, Integer>();
		// sky.dll is stored at 90 degrees, so its 80x40 picture must show 40 wide and 80 high.
		turns.put("sky.dll", 90);
		RotationUtils.writeToRotationFile(dir.getPath(), turns, false);
		Gallery g = start(0, "sea.bin", "sky.dll", "cat.dat", "dog.mp4").get();

		// The thumbnail is loaded first, then the picture replaces it; b at its stored 90 degrees.
		assertNotNull(MemoryCache.get(dir + "/.thumbs/sea.bin"));
		// sea.bin shows at its full width of 60, not the 30 of its thumbnail, so the picture has
		// replaced the thumbnail.
		assertEquals(60, shown(g, "sea.bin").getWidth());
		assertEquals(40, shown(g, "sky.dll").getWidth());
		assertEquals(80, shown(g, "sky.dll").getHeight());
		assertEquals("1/4", counter(g));

		g.findViewById(R.id.imageButton8).performClick();
		assertEquals("2/4", counter(g));
		// The title for sky.dll reads sky.png, while dog.mp4 later keeps its own name.
		assertEquals("sky.png", g.getActionBar().getTitle());
		g.findViewById(R.id.imageButton6).performClick();
		// Two steps back from 2/4 go to 1/4 and then wrap to 4/4.
		g.findViewById(R.id.imageButton6).performClick();
		assertEquals("4/4", counter(g));
		assertEquals("dog.mp4", g.getActionBar().getTitle());
		settle(g);

		// A video's page shows only its thumbnail; a tap plays it.
		assertEquals(10, shown(g, "dog.mp4").getWidth());
		page(g, "dog.mp4").performClick();
		Intent played = shadowOf(g).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), played.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(dir, "dog.mp4")), played.getData());
		// Back to cat.dat; tapping it starts the GIF screen with the file's path.
		g.findViewById(R.id.imageButton6).performClick();
		settle(g);
		page(g, "cat.dat").performClick();
		Intent gif = shadowOf(g).getNextStartedActivity();
		assertEquals(GifActivityNew.class.getName(), gif.getComponent().getClassName());
		assertEquals(new File(dir, "cat.dat").getPath(), gif.getStringExtra("path"));

		// A tap on a picture hides the bars and the action bar, a second shows them.
		g.findViewById(R.id.imageButton8).performClick();
		// Forward from 3/4 goes to 4/4 and then wraps to 1/4.
		g.findViewById(R.id.imageButton8).performClick();
		settle(g);
		assertEquals("1/4", counter(g));
		page(g, "sea.bin").performClick();
		assertEquals(View.GONE, g.findViewById(R.id.linearLayout1).getVisibility());
		assertFalse(g.getActionBar().isShowing());
		page(g, "sea.bin").performClick();
		// The check runs after two seconds of looper time, because the bars and action bar are not
		// back right after the second tap.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, g.findViewById(R.id.linearLayout1).getVisibility());
		assertTrue(g.getActionBar().isShowing());
	}

	@Test
	public void deleteTakesThumbnailAndRowAndClosesWhenEmpty() throws Exception {
		hide("sea.bin", 60, 40);
		hide("sun.bin", 60, 40);
		// A database row for sea.bin is created first, so the delete can be seen removing it.
		MediaDatabase.getDatabase(RuntimeEnvironment.getApplication()).rotateItem("Отпуск", "sea.bin", 90, 1);
		Gallery g = start(0, "sea.bin", "sun.bin").get();
		popup(g, "Удалить");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(g);
		assertFalse(new File(dir, "sea.bin").exists());
		assertFalse(new File(dir, ".thumbs/sea.bin").exists());
		assertEquals(0, rows("sea.bin"));
		// One file is left, shown as 1/1, and the screen stays open; deleting the last one
		// finishes it.
		assertEquals("1/1", counter(g));
		assertFalse(g.isFinishing());

		popup(g, "Удалить");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(g);
		assertFalse(new File(dir, "sun.bin").exists());
		assertTrue(g.isFinishing());
	}

	@Test
	public void shareAndSetSendACopyUnderTheOriginalName() throws Exception {
		hide("sea.bin", 60, 40);
		Gallery g = start(0, "sea.bin").get();
		// Share writes a copy to .temp under the .jpg name; its length must equal the hidden
		// file's.
		File copy = new File(ext, ".temp/sea.jpg");

		popup(g, "Отправить");
		Intent chooser = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(new File(dir, "sea.bin").length(), copy.length());
		// Removing the copy makes the later exists check prove that set-as wrote a new one.
		copy.delete();

		popup(g, "Установить как");
		chooser = shadowOf(g).getNextStartedActivity();
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The chooser's first initial intent is the app's SetWallpaper screen, with the copy as
		// its data.
		Intent first = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(SetWallpaper.class.getName(), first.getComponent().getClassName());
		assertEquals(Uri.fromFile(copy), first.getData());
		assertTrue(copy.exists());
	}

	@Test
	public void unhideMovesTheFileBackAndHasItScanned() throws Exception {
		hide("sea.bin", 60, 40);
		MediaDatabase.getDatabase(RuntimeEnvironment.getApplication()).rotateItem("Отпуск", "sea.bin", 90, 1);
		Gallery g = start(0, "sea.bin").get();

		// The dialog offers a folder named as the hidden one; "Другая папка" opens the folder picker.
		popup(g, "Вернуть");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The offered folder is the storage root plus the hidden folder's name.
		assertEquals(ext + "/Отпуск", ((EditText) shadowOf(d).getView()).getText().toString());
		// The negative button opens FolderSelector instead of restoring the file.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FolderSelector.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());

		popup(g, "Вернуть");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button restores the file as a .jpg; the hidden file, its thumbnail and its
		// row are removed, the path goes to the media scanner and Gallery finishes with nothing
		// left.
		File back = new File(ext, "Отпуск/sea.jpg");
		assertTrue(back.exists());
		assertFalse(new File(dir, "sea.bin").exists());
		assertFalse(new File(dir, ".thumbs/sea.bin").exists());
		assertEquals(0, rows("sea.bin"));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(back.getPath()));
		assertTrue(g.isFinishing());
	}

	@Test
	public void rotateIsSavedAndKeptWhenOpenedAgain() throws Exception {
		hide("sea.bin", 60, 40);
		png(new File(dir, "sun.bin"), 60, 40); // no thumbnail yet
		ActivityController<Gallery> c = start(0, "sea.bin", "sun.bin");
		Gallery g = c.get();
		popup(g, "Повернуть");
		// Item 0 turns the picture 90 degrees clockwise; the turn is saved both in the rotation
		// file and in the ROTATION column.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle(g);
		assertEquals(Integer.valueOf(90), RotationUtils.readRotationFile(dir.getPath()).get("sea.bin"));
		Cursor cur = MediaDatabase.getDatabase(g).getReadableDatabase().query(MediaDatabase.TABLE,
				new String[] { MediaDatabase.ROTATION }, MediaDatabase.FILE + "=?", new String[] { "sea.bin" }, null, null, null);
		assertTrue(cur.moveToFirst());
		assertEquals(90, cur.getInt(0));
		cur.close();
		Bitmap thumb = BitmapFactory.decodeFile(new File(dir, ".thumbs/sea.bin").getPath());
		// The 30x20 thumbnail is turned to 20x30, and the page now shows the picture 40 wide.
		assertEquals(20, thumb.getWidth());
		assertEquals(30, thumb.getHeight());
		assertEquals(40, shown(g, "sea.bin").getWidth());

		// Without a thumbnail a square one is cut from the turned picture: red on top, blue below.
		g.findViewById(R.id.imageButton8).performClick();
		settle(g);
		popup(g, "Повернуть");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle(g);
		Bitmap square = BitmapFactory.decodeFile(new File(dir, ".thumbs/sun.bin").getPath());
		assertEquals(square.getWidth(), square.getHeight());
		// Samples the middle column two pixels from the top and three from the bottom of the
		// square thumbnail.
		assertTrue(Color.red(square.getPixel(square.getWidth() / 2, 2)) > 200);
		assertTrue(Color.blue(square.getPixel(square.getWidth() / 2, square.getHeight() - 3)) > 200);

		// The first Gallery is destroyed; the new one must read the stored 90 degrees and show
		// sea.bin 40x60.
		c.pause().stop().destroy();
		Gallery again = start(0, "sea.bin", "sun.bin").get();
		assertEquals(40, shown(again, "sea.bin").getWidth());
		assertEquals(60, shown(again, "sea.bin").getHeight());
		// a second turn adds to the stored one
		popup(again, "Повернуть");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle(again);
		// 90 + 90 = 180, and at 180 the picture is back to 60 wide.
		assertEquals(Integer.valueOf(180), RotationUtils.readRotationFile(dir.getPath()).get("sea.bin"));
		assertEquals(60, shown(again, "sea.bin").getWidth());
	}

	@Test
	public void restartKeepsTheList() throws Exception {
		hide("sea.bin", 60, 40);
		hide("sun.bin", 60, 40);
		hide("map.bin", 60, 40);
		ActivityController<Gallery> c = start(0, "sea.bin", "sun.bin", "map.bin");
		// SingleTon.filesList is cut to one name before the recreate, yet the counter still reads
		// 1/3, so the recreated Gallery pages through its original three names.
		SingleTon.filesList = new String[] { "sea.bin" };
		c.recreate();
		settle(c.get());
		assertEquals("1/3", counter(c.get()));
	}
}
