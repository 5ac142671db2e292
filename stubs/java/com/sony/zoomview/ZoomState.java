// Stand-in for the Sony one-finger zoom sample's ZoomState: the zoom level and the pan point
// (the content point, as fractions 0..1 of its width and height, shown at the view's centre).
// Setters mark the state changed; observers hear of it on notifyObservers().
package com.sony.zoomview;

import java.util.Observable;

public class ZoomState extends Observable {
	private float mZoom = 1f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	/** Part of the view's width the content spans: zoom 1 fits the content into the view. */
	public float getZoomX(float aspectQuotient) {
		return mZoom * Math.min(1f, aspectQuotient);
	}

	/** Part of the view's height the content spans. */
	public float getZoomY(float aspectQuotient) {
		return mZoom * Math.min(1f, 1f / aspectQuotient);
	}
}
