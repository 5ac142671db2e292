/*
 * Builds a callout as a vertical LinearLayout with two children: a fixed-size triangle view on top
 * and a TextView below it, whose background is a rounded GradientDrawable. Both are painted with
 * COLOR, so the arrow and the box read as one shape. setArrowPosition changes only the arrow's
 * gravity and side margins, and the text is styled through getTextView.
 */
package com.dalsanex.arrowview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A callout: a text box with a small arrow on its top edge pointing up at the view it explains.
 * setArrowPosition places the arrow along that edge: 0 left, 1 centre, 2 right.
 */
public class ArrowViewNew extends LinearLayout {
	public static final int ARROW_LEFT = 0, ARROW_CENTER = 1, ARROW_RIGHT = 2;
	private static final int COLOR = Color.rgb(255, 250, 205);

	private final Arrow arrow;
	private final TextView text;
	private final GradientDrawable box = new GradientDrawable();
	/**
	 * Pixels per dp, read once. Every size here is multiplied by it, so at 2.0 the arrow is 40 by
	 * 20 pixels.
	 */
	private final float density;

	public ArrowViewNew(Context context) {
		this(context, null);
	}

	public ArrowViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setOrientation(VERTICAL);
		arrow = new Arrow(context);
		// The 10 dp height equals what Arrow.onMeasure reports, so the row fits the triangle
		// exactly.
		addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (10 * density)));
		text = new TextView(context);
		text.setTextColor(Color.BLACK);
		int pad = (int) (8 * density);
		text.setPadding(pad, pad, pad, pad);
		box.setColor(COLOR);
		// Must come after the TextView is created, since setCornerRadius invalidates text.
		setCornerRadius(6);
		text.setBackgroundDrawable(box);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setArrowPosition(ARROW_LEFT);
	}

	public TextView getTextView() {
		return text;
	}

	/** Rounds the text box's corners, in dp. */
	public void setCornerRadius(int radius) {
		box.setCornerRadius(radius * density);
		text.invalidate();
	}

	public void setArrowPosition(int position) {
		LayoutParams lp = (LayoutParams) arrow.getLayoutParams();
		lp.gravity = position == ARROW_CENTER ? Gravity.CENTER_HORIZONTAL
				: position == ARROW_RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		int margin = (int) (16 * density);
		// At density 2 the side margin is 32 pixels, so a left arrow's tip sits 52 pixels in. When
		// centred, the margins are zeroed so gravity alone centres it.
		lp.leftMargin = lp.rightMargin = position == ARROW_CENTER ? 0 : margin;
		arrow.setLayoutParams(lp);
	}

	/** The triangle above the box. */
	private class Arrow extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();

		Arrow(Context context) {
			super(context);
			paint.setColor(COLOR);
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			// Ignores the parent's specs and is always 20 by 10 dp.
			setMeasuredDimension((int) (20 * density), (int) (10 * density));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight();
			path.reset();
			// Bottom-left, top-centre, bottom-right: a triangle pointing up, with its base on the
			// box's top edge.
			path.moveTo(0, h);
			path.lineTo(w / 2f, 0);
			path.lineTo(w, h);
			path.close();
			canvas.drawPath(path, paint);
		}
	}
}
