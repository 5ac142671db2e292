// Stand-in for the Mobclix ad SDK's ad view listener interface: told whether a banner loaded.
// The real SDK is not available; this stand-in's banner never loads an ad.
package com.mobclix.android.sdk;

import android.view.View;

public interface MobclixAdViewListener {
	void onSuccessfulLoad(View view);

	void onFailedLoad(View view, int errorCode);
}
