package com.dalsanex.folder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderSelectorTest {
	File root;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		new File(root, "A/B").mkdirs();
		new File(root, ".hidden").mkdirs();
		new File(root, "file.txt").createNewFile();
	}

	@Test
	public void browsesCreatesAndChoosesAFolder() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FolderSelector.class).putExtra("btnTitle", "Переместить сюда");
		FolderSelector fs = Robolectric.buildActivity(FolderSelector.class, i).setup().get();
		assertEquals("Переместить сюда", ((Button) fs.findViewById(R.id.Button01)).getText().toString());
		assertEquals(Arrays.asList("A"), rows(fs));

		click(fs, "A");
		assertEquals(new File(root, "A").getCanonicalPath(), ((TextView) fs.findViewById(R.id.TextView01)).getText().toString());
		assertEquals(Arrays.asList("B"), rows(fs));

		shadowOf(fs).clickMenuItem(1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("C");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Папка создана", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("B", "C"), rows(fs));

		fs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("A"), rows(fs));
		click(fs, "A");
		click(fs, "C");
		assertEquals(View.VISIBLE, fs.findViewById(R.id.textView1).getVisibility());

		fs.findViewById(R.id.Button01).performClick();
		assertTrue(fs.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fs).getResultCode());
		assertEquals(new File(root, "A/C").getAbsolutePath(), shadowOf(fs).getResultIntent().getAction());
	}

	@Test
	public void startsAtPathShowsHiddenWhenAskedAndCancels() throws Exception {
		Intent i = new Intent().putExtra("path", root.getAbsolutePath() + "/A").putExtra("showHidden", true);
		new File(root, "A/.secret").mkdirs();
		FolderSelector fs = Robolectric.buildActivity(FolderSelector.class, i).setup().get();
		assertEquals(Arrays.asList(".secret", "B"), rows(fs));
		fs.findViewById(R.id.Button02).performClick();
		assertTrue(fs.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(fs).getResultCode());
	}

	private static List<String> rows(Activity a) {
		ListView lv = a.findViewById(R.id.ListView01);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.TextView01)).getText().toString());
		return names;
	}

	private static void click(Activity a, String name) {
		int pos = rows(a).indexOf(name);
		((ListView) a.findViewById(R.id.ListView01)).performItemClick(null, pos, pos);
	}
}
