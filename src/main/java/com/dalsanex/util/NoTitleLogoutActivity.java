package com.dalsanex.util;

import android.os.Bundle;
import android.view.Window;

/**
 * LogoutActivity without a title bar, for the disguise screens.
 */
public class NoTitleLogoutActivity extends LogoutActivity {
	@Override
	protected void onCreate(Bundle icicle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
	}
}
