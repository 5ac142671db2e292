package com.dalsanex.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup menu: rows of an icon with a text, or icons alone, shown by an anchor view.
 * Each added view carries the given id, so one click listener can tell the rows apart.
 */
public class PopupMenuCompat {
	private final Activity activity;
	private final LinearLayout content;
	private PopupWindow window;

	public PopupMenuCompat(Activity activity) {
		this.activity = activity;
		content = new LinearLayout(activity);
		content.setBackgroundColor(Color.DKGRAY);
	}

	/** An icon alone. */
	public View addView(int id, int iconRes, View.OnClickListener listener) {
		ImageView v = new ImageView(activity);
		v.setImageResource(iconRes);
		return add(v, id, listener);
	}

	/** An icon with its text. */
	public View addView(int id, String text, Drawable icon, View.OnClickListener listener) {
		TextView v = new TextView(activity);
		v.setText(text);
		v.setTextColor(Color.WHITE);
		v.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		return add(v, id, listener);
	}

	private View add(View v, int id, View.OnClickListener listener) {
		v.setId(id);
		v.setPadding(16, 16, 16, 16);
		v.setOnClickListener(listener);
		content.addView(v);
		return v;
	}

	/** Shows the rows under the anchor, one below another when vertical, else side by side. */
	public void showAtView(View anchor, boolean vertical, PopupWindow.OnDismissListener listener) {
		content.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(listener);
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		if (window != null) window.dismiss();
	}
}
