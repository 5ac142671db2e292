// Stand-in for the Tapjoy offer/points SDK's video-ad callback (com.tapjoy.TapjoyVideoNotifier).
package com.tapjoy;

public interface TapjoyVideoNotifier {
	void videoComplete();

	void videoError(int statusCode);

	void videoReady();
}
