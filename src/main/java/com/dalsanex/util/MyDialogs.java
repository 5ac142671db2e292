package com.dalsanex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The newer screens' dialogs: a tooltip by a view, the delete confirmation and the unhide-path dialog.
 */
public class MyDialogs {

	public interface OnDeleteConfirmedListener {
		void onConfirmed();
	}

	public interface OnSelectionListener {
		/** The path the user confirmed. */
		void onSelected(String path);
		void onDismissed();
		/** The user asked to pick another folder. */
		void onCancelled();
	}

	/** Shows text in a tooltip under the anchor, once the anchor is laid out. */
	public static void showPopupWindow(final Activity activity, final View anchor, final String text) {
		anchor.post(new Runnable() {
			@Override
			public void run() {
				TextView tv = new TextView(activity);
				tv.setText(text);
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.rgb(255, 250, 205));
				tv.setPadding(16, 16, 16, 16);
				PopupWindow popup = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popup.setOutsideTouchable(true);
				popup.showAsDropDown(anchor);
			}
		});
	}

	public static void deleteConfirmDialog(Context ctx, String message, final OnDeleteConfirmedListener listener) {
		new AlertDialog.Builder(ctx)
		.setMessage(message)
		.setPositiveButton("Удалить", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onConfirmed();
			}
		})
		.setNegativeButton("Отмена", null)
		.show();
	}

	/** The path can be edited; "Другая папка" asks for the folder picker. */
	public static void unhideDialog(Context ctx, String path, final OnSelectionListener listener) {
		final EditText text = new EditText(ctx);
		text.setText(path);
		new AlertDialog.Builder(ctx)
		.setTitle("Вернуть в папку")
		.setView(text)
		.setPositiveButton("Вернуть", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onSelected(text.getText().toString());
			}
		})
		.setNegativeButton("Другая папка", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancelled();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onDismissed();
			}
		})
		.show();
	}
}
