package com.dalsanex.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * One page of the picture pager: shows a bitmap fitted to the view; with transforms enabled two
 * fingers zoom (up to 4 times) and one finger pans the zoomed picture. A video's page shows an
 * icon over its picture.
 */
public class PhotoView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private boolean bound;
	private boolean transforms;
	private Bitmap videoIcon;
	private float zoom = 1f;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaler;
	private float lastX, lastY;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float z = Math.max(1f, Math.min(MAX_ZOOM, zoom * d.getScaleFactor()));
				matrix.postScale(z / zoom, z / zoom, d.getFocusX(), d.getFocusY());
				zoom = z;
				keepInside();
				return true;
			}
		});
	}

	/** Shows the bitmap fitted and centred; a bitmap of other proportions starts unzoomed. */
	public void bindPhoto(Bitmap b) {
		setImageBitmap(b);
		bound = b != null;
		fit();
	}

	public boolean isPhotoBound() {
		return bound;
	}

	public void enableImageTransforms(boolean enable) {
		transforms = enable;
		if (!enable)
			fit();
	}

	/** The icon drawn in the middle (a video's play sign); null for none. */
	public void setVideoIcon(Bitmap icon) {
		videoIcon = icon;
		invalidate();
	}

	/** Drops the picture and the icon. */
	public void clear() {
		setImageDrawable(null);
		bound = false;
		videoIcon = null;
		zoom = 1f;
	}

	/** True when the zoomed picture still reaches past the right edge, so a drag to the left pans it. */
	public boolean interceptMoveLeft(float origX, float origY) {
		RectF r = shownRect();
		return transforms && r != null && r.right > getWidth() + 1;
	}

	/** True when the zoomed picture still reaches past the left edge, so a drag to the right pans it. */
	public boolean interceptMoveRight(float origX, float origY) {
		RectF r = shownRect();
		return transforms && r != null && r.left < -1;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!transforms || !bound)
			return super.onTouchEvent(ev);
		scaler.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && zoom > 1f && !scaler.isInProgress()) {
			matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
			keepInside();
		}
		lastX = ev.getX();
		lastY = ev.getY();
		// Taps still reach the click listener.
		super.onTouchEvent(ev);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (videoIcon != null && !videoIcon.isRecycled()) {
			canvas.drawBitmap(videoIcon, (getWidth() - videoIcon.getWidth()) / 2f,
					(getHeight() - videoIcon.getHeight()) / 2f, null);
		}
	}

	private void fit() {
		zoom = 1f;
		matrix.reset();
		Drawable d = getDrawable();
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	private RectF shownRect() {
		Drawable d = getDrawable();
		if (d == null)
			return null;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		return r;
	}

	/** Keeps the picture covering the view where it is larger than it, and centred where smaller. */
	private void keepInside() {
		RectF r = shownRect();
		if (r == null)
			return;
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: (r.left > 0 ? -r.left : (r.right < getWidth() ? getWidth() - r.right : 0));
		float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
				: (r.top > 0 ? -r.top : (r.bottom < getHeight() ? getHeight() - r.bottom : 0));
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
