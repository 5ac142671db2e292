package com.dalsanex.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * A long press of a set length: touching down schedules the action after the given milliseconds,
 * lifting the finger (or a cancelled gesture) before then drops it.
 */
public class LongPressListener implements View.OnTouchListener {
	private final int millis;
	private final Runnable action;
	private final Handler handler = new Handler();

	public LongPressListener(int millis, Runnable action) {
		this.millis = millis;
		this.action = action;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			handler.removeCallbacks(action);
			handler.postDelayed(action, millis);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(action);
			break;
		}
		// The view still gets the events, so it shows its pressed state.
		return false;
	}
}
