package com.dalsanex.test;

import static org.junit.Assert.*;

import android.content.*;
import android.database.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.picture.PicsTestBase;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;

/** InternalHider: hiding pictures that the device's gallery (its MediaStore) shows. */
public class InternalHiderTest extends PicsTestBase {

	/** The device's MediaStore, holding the rows (_data, _id) a test gives it. */
	public static class DeviceMediaStore extends ContentProvider {
		static List<File> rows = new ArrayList<File>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID});
			for (int i = 0; i < rows.size(); i++)
				c.addRow(new Object[] {rows.get(i).getPath(), i + 1});
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void galleryGrid_select_hideIntoNewFolderOrVaultFolder_withSwappedNames() throws Exception {
		File cam = new File(sd, "DCIM/Camera");
		File beach = jpg(new File(cam, "beach.jpg"), 40, 30);
		DeviceMediaStore.rows = new ArrayList<File>(Arrays.asList(beach, jpg(new File(cam, "sunset.png"), 40, 30),
				jpg(new File(cam, "forest.jpg"), 40, 30)));
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		new File(pics, "Общее").mkdirs();

		// started as NoMediaActivity starts it for "pictures"
		InternalHider a = Robolectric.buildActivity(InternalHider.class, new Intent().putExtra("type", 1)).setup().get();
		GridView g = a.findViewById(R.id.thumb_view_grid);
		assertTrue(waitFor(() -> g.getAdapter().getCount() == 3));
		ImageView thumb = row(g, 0).findViewById(R.id.image);
		assertTrue(waitFor(() -> thumb.getDrawable() != null)); // through ImageStoreLoader

		TextView counter = a.findViewById(R.id.textView2);
		g.performItemClick(null, 0, 0);
		g.performItemClick(null, 1, 1);
		assertEquals("(2)", counter.getText().toString());
		g.performItemClick(null, 1, 1);
		assertEquals("(1)", counter.getText().toString());
		assertEquals(View.VISIBLE, row(g, 0).findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.GONE, row(g, 1).findViewById(R.id.imageView1).getVisibility());

		a.findViewById(R.id.button1).performClick(); // hide beach.jpg into a new folder
		press(DialogInterface.BUTTON_NEGATIVE);
		type("Пляж");
		pick("Пляж");
		assertTrue(new File(pics, "Пляж/beach.bin").isFile() && new File(pics, "Пляж/.thumbnail").isFile());
		assertFalse(beach.exists());

		DeviceMediaStore.rows.remove(beach); // the media scanner's run drops it from the gallery
		a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(cam)));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // the receiver only
		Thread.sleep(500); // the reload has read the gallery; list and marks change only on the UI thread
		assertEquals(Arrays.asList(0), a.selectedIds);
		assertTrue(waitFor(() -> g.getAdapter().getCount() == 2 && counter.getText().length() == 0));
		g.performItemClick(null, 0, 0);
		g.performItemClick(null, 1, 1);
		a.findViewById(R.id.button1).performClick();
		pick("Общее");
		assertTrue(new File(pics, "Общее/sunset.dll").isFile() && new File(pics, "Общее/forest.bin").isFile());
		a.findViewById(R.id.button2).performClick();
		assertTrue(a.isFinishing());
	}
}
