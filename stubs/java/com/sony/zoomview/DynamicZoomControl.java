// Stand-in for the Sony one-finger zoom sample's DynamicZoomControl: owns a ZoomState and
// changes it for zoom and pan gestures, keeping the zoom within limits and the content
// covering the view where it can.
package com.sony.zoomview;

public class DynamicZoomControl {
	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 16f;

	private final ZoomState mState = new ZoomState();
	private AspectQuotient mAspectQuotient;

	public ZoomState getZoomState() {
		return mState;
	}

	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		mAspectQuotient = aspectQuotient;
	}

	/**
	 * Multiplies the zoom by f, keeping the content point under (x, y) in place. x and y are
	 * fractions of the view's width and height.
	 */
	public void zoom(float f, float x, float y) {
		float aq = aspectQuotient();
		float contentX = mState.getPanX() + (x - 0.5f) / mState.getZoomX(aq);
		float contentY = mState.getPanY() + (y - 0.5f) / mState.getZoomY(aq);
		mState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mState.getZoom() * f)));
		mState.setPanX(contentX - (x - 0.5f) / mState.getZoomX(aq));
		mState.setPanY(contentY - (y - 0.5f) / mState.getZoomY(aq));
		limitPan();
		mState.notifyObservers();
	}

	/**
	 * Moves the shown part by dx and dy, as fractions of the view's width and height; positive
	 * values show content further right and further down.
	 */
	public void pan(float dx, float dy) {
		float aq = aspectQuotient();
		mState.setPanX(mState.getPanX() + dx / mState.getZoomX(aq));
		mState.setPanY(mState.getPanY() + dy / mState.getZoomY(aq));
		limitPan();
		mState.notifyObservers();
	}

	private float aspectQuotient() {
		return mAspectQuotient == null ? 1f : mAspectQuotient.get();
	}

	private void limitPan() {
		float aq = aspectQuotient();
		mState.setPanX(limit(mState.getPanX(), mState.getZoomX(aq)));
		mState.setPanY(limit(mState.getPanY(), mState.getZoomY(aq)));
	}

	// Content narrower than the view stays centred; wider content keeps its edges outside the view.
	private static float limit(float pan, float zoom) {
		if (zoom <= 1f) {
			return 0.5f;
		}
		float margin = 0.5f / zoom;
		return Math.max(margin, Math.min(1f - margin, pan));
	}
}
