// Stand-in for the Sony one-finger zoom sample's AspectQuotient: the content's aspect ratio
// divided by the view's. Above 1 the content is relatively wider than the view.
package com.sony.zoomview;

import java.util.Observable;

public class AspectQuotient extends Observable {
	private float mAspectQuotient = 1f;

	public float get() {
		return mAspectQuotient;
	}

	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth,
			float contentHeight) {
		if (viewWidth <= 0 || viewHeight <= 0 || contentWidth <= 0 || contentHeight <= 0) {
			return;
		}
		float quotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		if (quotient != mAspectQuotient) {
			mAspectQuotient = quotient;
			setChanged();
			notifyObservers();
		}
	}
}
