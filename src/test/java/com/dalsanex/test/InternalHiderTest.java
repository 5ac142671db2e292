package com.dalsanex.test;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.picture.PicsTestBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** InternalHider: hiding pictures that the device's gallery (MediaStore) shows. */
public class InternalHiderTest extends PicsTestBase {

	/** The device's MediaStore: the rows a test gives it (_data, _id). */
	public static class DeviceMediaStore extends ContentProvider {
		static List<File> rows = new ArrayList<File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID});
			for (int i = 0; i < rows.size(); i++)
				c.addRow(new Object[] {rows.get(i).getPath(), i + 1});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void galleryGrid_select_hideIntoNewFolderAndVaultFolder_withSwappedNames() throws Exception {
		File cam = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		File beach = jpg(new File(cam, "beach.jpg"), 40, 30);
		File sunset = jpg(new File(cam, "sunset.png"), 40, 30);
		File forest = jpg(new File(cam, "forest.jpg"), 40, 30);
		DeviceMediaStore.rows = new ArrayList<File>(java.util.Arrays.asList(beach, sunset, forest));
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		new File(pics, "Общее").mkdirs();

		// what NoMediaActivity sends for "pictures"
		Intent i = new Intent(RuntimeEnvironment.getApplication(), InternalHider.class).putExtra("type", 1);
		InternalHider a = Robolectric.buildActivity(InternalHider.class, i).setup().get();
		GridView g = a.findViewById(R.id.thumb_view_grid);
		assertTrue(waitFor(() -> g.getAdapter().getCount() == 3));
		ImageView thumb = row(g, 0).findViewById(R.id.image);
		assertTrue(waitFor(() -> thumb.getDrawable() != null)); // ImageStoreLoader's thumbnail

		TextView counter = a.findViewById(R.id.textView2);
		g.performItemClick(null, 0, 0);
		g.performItemClick(null, 1, 1);
		assertEquals("(2)", counter.getText().toString());
		g.performItemClick(null, 1, 1);
		assertEquals("(1)", counter.getText().toString());
		assertEquals(View.VISIBLE, row(g, 0).findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.GONE, row(g, 1).findViewById(R.id.imageView1).getVisibility());

		a.findViewById(R.id.button1).performClick(); // hide beach.jpg into a new folder
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		type("Пляж", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Папка создана", ShadowToast.getTextOfLatestToast());
		pick("Пляж");
		assertTrue(new File(pics, "Пляж/beach.bin").isFile());
		assertTrue(new File(pics, "Пляж/.thumbnail").isFile());
		assertFalse(beach.exists());

		// the media scanner drops the hidden picture from the gallery
		DeviceMediaStore.rows.remove(beach);
		a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(cam)));
		assertTrue(waitFor(() -> g.getAdapter().getCount() == 2 && "".equals(counter.getText().toString())));
		g.performItemClick(null, 0, 0);
		g.performItemClick(null, 1, 1);
		a.findViewById(R.id.button1).performClick();
		pick("Общее");
		assertTrue(new File(pics, "Общее/sunset.dll").isFile());
		assertTrue(new File(pics, "Общее/forest.bin").isFile());

		a.findViewById(R.id.button2).performClick();
		assertTrue(a.isFinishing());
	}
}
