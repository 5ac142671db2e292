package com.dalsanex.hideitpro.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the file screens' tests do as a user: read rows, tap them, answer dialogs. */
public class FilesUi {
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text the rows of a list or grid show in their text view textId. */
	public static List<String> rows(Activity a, int list, int textId) {
		AdapterView<?> v = a.findViewById(list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < v.getAdapter().getCount(); i++)
			names.add(((TextView) v.getAdapter().getView(i, null, v).findViewById(textId)).getText().toString());
		return names;
	}

	public static void click(Activity a, int list, int textId, String name) {
		int pos = rows(a, list, textId).indexOf(name);
		((AdapterView<?>) a.findViewById(list)).performItemClick(null, pos, pos);
		idle();
	}

	/** Picks an item (unless -1) in the latest dialog and presses its positive button. */
	public static void choose(int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (item >= 0) shadowOf(d).clickOnItem(item);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types into the latest dialog's text field and presses its positive button. */
	public static void type(String text) {
		View v = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((EditText) (v instanceof EditText ? v : ((android.view.ViewGroup) v).getChildAt(0))).setText(text);
		choose(-1);
	}

	/** The intent the chooser that the screen started was asked to offer. */
	public static android.content.Intent chosen(Activity a) {
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
	}

	public static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	public static File write(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	public static List<String> sorted(List<String> l) {
		Collections.sort(l);
		return l;
	}
}
