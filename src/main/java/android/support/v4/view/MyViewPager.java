package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's ViewPager: r7's pager plus page transformers, applied to every page while the pager
 * scrolls.
 */
public class MyViewPager extends ViewPager {

	/** Styles a page by its place: 0 is centred, -1 one page to the left, 1 one page to the right. */
	public interface PageTransformer {
		void transformPage(View page, float position);
	}

	private PageTransformer transformer;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets (or with null removes) the transformer; the pages are drawn in their own order. A removed
	 * transformer leaves the pages as it last styled them until they are rebuilt.
	 */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		this.transformer = transformer;
		transformPages();
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		transformPages();
	}

	private void transformPages() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (transformer == null || width <= 0)
			return;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).isDecor)
				continue;
			float position = (float) (child.getLeft() - getPaddingLeft() - getScrollX()) / width;
			transformer.transformPage(child, position);
		}
	}
}
