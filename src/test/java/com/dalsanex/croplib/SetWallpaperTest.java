/*
 * Drives SetWallpaper under Robolectric: a wide striped picture is written to external storage and
 * opened through the activity's intent, then the save or discard button is pressed. Each test then
 * checks the wallpaper bitmap the shadow WallpaperManager holds and the activity's result. Saving
 * is expected to give a display-sized wallpaper cut from the picture's middle, with RESULT_OK.
 * Discarding is expected to set nothing and return RESULT_CANCELED.
 */
package com.dalsanex.croplib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Native graphics mode makes Canvas drawing and getPixel work on real pixels, which the colour
 * checks below need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetWallpaperTest {
	private SetWallpaper screen;

	/** A wide picture: red on the left quarter, green in the middle half, blue on the right quarter. */
	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File f = new File(Environment.getExternalStorageDirectory(), ".temp/wide.jpg");
		f.getParentFile().mkdirs();
		// The picture is 800 by 200: x 0 to 200 is red, 200 to 600 green and 600 to 800 blue, so a
		// crop that stays inside the middle half reads green at both of its edges.
		Bitmap b = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		c.drawColor(Color.GREEN);
		p.setColor(Color.RED);
		c.drawRect(0, 0, 200, 200, p);
		p.setColor(Color.BLUE);
		c.drawRect(600, 0, 800, 200, p);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SetWallpaper.class).setDataAndType(Uri.fromFile(f), "image/jpeg");
		// setup() runs create, start and resume, so the views and the loaded picture exist before
		// each test clicks anything.
		screen = Robolectric.buildActivity(SetWallpaper.class, i).setup().get();
	}

	@Test
	public void saveSetsTheMiddleInTheWallpapersShape() {
		// The preview is expected to hold the whole 800-pixel-wide bitmap, not a scaled copy.
		assertEquals(800, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
		screen.findViewById(R.id.save).performClick();
		// FLAG_SYSTEM reads the home-screen bitmap that the shadow recorded.
		Bitmap wall = shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		DisplayMetrics dm = screen.getResources().getDisplayMetrics();
		// The saved wallpaper takes the display's pixel size, whatever the picture's shape.
		assertEquals(dm.widthPixels, wall.getWidth());
		assertEquals(dm.heightPixels, wall.getHeight());
		// Only the green middle is used.
		assertEquals(Color.GREEN, wall.getPixel(0, wall.getHeight() / 2));
		assertEquals(Color.GREEN, wall.getPixel(wall.getWidth() - 1, wall.getHeight() / 2));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void discardLeavesTheWallpaper() {
		screen.findViewById(R.id.discard).performClick();
		// Null means no wallpaper bitmap was ever set.
		assertNull(shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}
}
