// Stand-in for the Sony one-finger zoom sample's LongPressZoomListener: the touch listener of an
// ImageZoomView. A tap toggles, a horizontal fling flicks to the next (left) or previous (right)
// picture, a drag pans, and after a long press dragging up zooms in and down zooms out.
package com.sony.zoomview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class LongPressZoomListener implements View.OnTouchListener {

	public interface gestureListener {
		void onToggle();

		void onFlickForward();

		void onFlickBackward();
	}

	// Dragging the whole view height zooms by this factor.
	private static final float ZOOM_PER_HEIGHT = 20f;

	private final GestureDetector mDetector;
	private DynamicZoomControl mZoomControl;
	private gestureListener mGestureListener;
	private View mView;
	private boolean mZooming;
	private float mDownX;
	private float mDownY;
	private float mLastY;

	public LongPressZoomListener(Context context) {
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mGestureListener != null) {
					mGestureListener.onToggle();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mZoomControl != null && mView.getWidth() > 0 && mView.getHeight() > 0) {
					mZoomControl.pan(distanceX / mView.getWidth(), distanceY / mView.getHeight());
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (mGestureListener != null && Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX < 0) {
						mGestureListener.onFlickForward();
					} else {
						mGestureListener.onFlickBackward();
					}
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mZooming = true;
			}
		});
	}

	public void setZoomControl(DynamicZoomControl control) {
		mZoomControl = control;
	}

	public void setOnGestureListener(gestureListener listener) {
		mGestureListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mView = v;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mZooming = false;
			mDownX = event.getX();
			mDownY = event.getY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mZooming && mZoomControl != null && v.getWidth() > 0 && v.getHeight() > 0) {
				float dy = (event.getY() - mLastY) / v.getHeight();
				mZoomControl.zoom((float) Math.pow(ZOOM_PER_HEIGHT, -dy),
						mDownX / v.getWidth(), mDownY / v.getHeight());
			}
			mLastY = event.getY();
			break;
		default:
			break;
		}
		mDetector.onTouchEvent(event);
		return true;
	}
}
