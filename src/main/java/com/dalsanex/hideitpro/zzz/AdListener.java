package com.dalsanex.hideitpro.zzz;

import android.util.Log;
import android.view.View;

import com.mobclix.android.sdk.MobclixAdViewListener;

/** Shows the banner once an ad has loaded and hides it when none could be loaded. */
public class AdListener implements MobclixAdViewListener {

	private static final String TAG = "AdListener";

	public AdListener() {
	}

	@Override
	public void onSuccessfulLoad(View view) {
		if (view != null)
			view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailedLoad(View view, int errorCode) {
		Log.w(TAG, "Ad failed to load, error " + errorCode);
		if (view != null)
			view.setVisibility(View.GONE);
	}
}
