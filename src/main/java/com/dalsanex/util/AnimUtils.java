package com.dalsanex.util;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations built in code. The bottom ones move a bar by its own height; the left and
 * right ones move a page by the width of its parent (ViewFlipper pages).
 */
public class AnimUtils {

	private static final int DURATION = 300;

	/** Slides up into place from below its own bottom edge. */
	public static TranslateAnimation enterBottom() {
		return make(Animation.RELATIVE_TO_SELF, 0f, 0f, 1f, 0f);
	}

	/** Slides down out of sight by its own height. */
	public static TranslateAnimation exitBottom() {
		return make(Animation.RELATIVE_TO_SELF, 0f, 0f, 0f, 1f);
	}

	/** Comes in from the left. */
	public static TranslateAnimation enterLeft() {
		return make(Animation.RELATIVE_TO_PARENT, -1f, 0f, 0f, 0f);
	}

	/** Goes out to the left. */
	public static TranslateAnimation exitLeft() {
		return make(Animation.RELATIVE_TO_PARENT, 0f, -1f, 0f, 0f);
	}

	/** Comes in from the right. */
	public static TranslateAnimation enterRight() {
		return make(Animation.RELATIVE_TO_PARENT, 1f, 0f, 0f, 0f);
	}

	/** Goes out to the right. */
	public static TranslateAnimation exitRight() {
		return make(Animation.RELATIVE_TO_PARENT, 0f, 1f, 0f, 0f);
	}

	private static TranslateAnimation make(int type, float fromX, float toX, float fromY, float toY) {
		TranslateAnimation a = new TranslateAnimation(type, fromX, type, toX, type, fromY, type, toY);
		a.setDuration(DURATION);
		a.setInterpolator(new DecelerateInterpolator());
		return a;
	}
}
