// Stand-in for the Mobclix ad SDK's banner view (MobclixMMABannerXLAdView): a plain grey
// banner-sized box that layouts can inflate. It requests and loads no ads, so a listener is
// never told of a load.
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MobclixMMABannerXLAdView extends View {
	private static final int BANNER_HEIGHT_DP = 50;
	private static final int BANNER_WIDTH_DP = 320;

	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}

	public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Fill the offered width; a banner is 50dp high.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) (BANNER_WIDTH_DP * density) : MeasureSpec.getSize(widthMeasureSpec);
		int height = resolveSize((int) (BANNER_HEIGHT_DP * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.LTGRAY);
	}
}
