// Stand-in for the Sony one-finger zoom sample's ImageZoomView: shows a bitmap fitted into the
// view and centred, or, once a ZoomState is set, the zoomed and panned part the state describes.
// It redraws whenever the observed state changes.
package com.sony.zoomview;

import java.util.Observable;
import java.util.Observer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ImageZoomView extends View implements Observer {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF mRectDst = new RectF();
	private final AspectQuotient mAspectQuotient = new AspectQuotient();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context) {
		super(context);
	}

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		updateAspectQuotient();
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		if (mState != null) {
			mState.addObserver(this);
		}
		invalidate();
	}

	public AspectQuotient getAspectQuotient() {
		return mAspectQuotient;
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateAspectQuotient();
	}

	private void updateAspectQuotient() {
		if (mBitmap != null) {
			mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), mBitmap.getWidth(),
					mBitmap.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mBitmap.getWidth() <= 0 || mBitmap.getHeight() <= 0) {
			return;
		}
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float bitmapWidth = mBitmap.getWidth();
		float bitmapHeight = mBitmap.getHeight();
		// Scale that fits the whole bitmap into the view; the zoom multiplies it.
		float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
		float panX = 0.5f;
		float panY = 0.5f;
		if (mState != null) {
			scale *= mState.getZoom();
			panX = mState.getPanX();
			panY = mState.getPanY();
		}
		// The content point (panX, panY) lands on the view's centre.
		float left = viewWidth / 2 - panX * bitmapWidth * scale;
		float top = viewHeight / 2 - panY * bitmapHeight * scale;
		mRectDst.set(left, top, left + bitmapWidth * scale, top + bitmapHeight * scale);
		canvas.drawBitmap(mBitmap, null, mRectDst, mPaint);
	}
}
