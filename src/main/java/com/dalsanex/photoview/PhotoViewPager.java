package com.dalsanex.photoview;

import android.content.Context;
import android.support.v4.view.MyViewPager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * The picture pager: before it takes a drag for paging it asks its listener which way the shown
 * page wants to move its picture itself (a zoomed picture pans instead of paging).
 */
public class PhotoViewPager extends MyViewPager {

	/** The directions in which the page, not the pager, takes a drag. */
	public enum InterceptType {
		NONE, LEFT, RIGHT, BOTH
	}

	public interface OnInterceptTouchListener {
		/** Asked when a touch starts at (origX, origY). */
		InterceptType onTouchIntercept(float origX, float origY);
	}

	private OnInterceptTouchListener listener;
	private InterceptType intercept = InterceptType.NONE;
	private float downX;
	private int duration;

	public PhotoViewPager(Context context) {
		super(context);
		useOwnScroller(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		useOwnScroller(context);
	}

	public void setOnInterceptTouchListener(OnInterceptTouchListener l) {
		listener = l;
	}

	/** Milliseconds each animated page change takes; 0 goes back to the pager's own timing. */
	public void smoothScrollDuration(int ms) {
		duration = ms;
	}

	/** r7's pager keeps its Scroller private: it is swapped for one whose duration can be fixed. */
	private void useOwnScroller(Context context) {
		try {
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			f.set(this, new Scroller(context, new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int d) {
					super.startScroll(startX, startY, dx, dy, duration > 0 ? duration : d);
				}
			});
		} catch (Exception e) {
			// Without the field the pager keeps its own timing.
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			intercept = listener == null ? InterceptType.NONE : listener.onTouchIntercept(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// A finger moving left pans the picture left when the page takes that way.
			if (intercept == InterceptType.BOTH || (intercept == InterceptType.LEFT && dx < 0)
					|| (intercept == InterceptType.RIGHT && dx > 0)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** The page animations of the slideshow and the viewer. */
	public static class PageAnimations {

		/** The next page fades in over the current one, neither moves. */
		public static PageTransformer fadePageTransformer() {
			return new PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					page.setTranslationX(-position * page.getWidth());
					page.setAlpha(Math.max(0f, 1 - Math.abs(position)));
				}
			};
		}

		/** Pages shrink and fade as they slide away from the centre. */
		public static PageTransformer zoomPageTransformer() {
			return new PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					float scale = Math.max(0.85f, 1 - Math.abs(position));
					page.setScaleX(scale);
					page.setScaleY(scale);
					page.setTranslationX(0);
					page.setAlpha(Math.abs(position) >= 1 ? 0f : 0.5f + (scale - 0.85f) / 0.15f * 0.5f);
				}
			};
		}

		/** The leaving page slides away; the coming page rises from behind, growing and fading in. */
		public static PageTransformer depthPageTransformer() {
			return new PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					if (position <= 0 || position >= 1) {
						reset(page);
					} else {
						float scale = 0.75f + 0.25f * (1 - position);
						page.setTranslationX(-position * page.getWidth());
						page.setScaleX(scale);
						page.setScaleY(scale);
						page.setAlpha(1 - position);
					}
				}
			};
		}

		/** The viewer's own: the coming page slides in over the leaving one, which stays, shrinks and fades. */
		public static PageTransformer ICSgalleryTransformer() {
			return new PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					if (position >= 0 || position <= -1) {
						reset(page);
					} else {
						float scale = 0.7f + 0.3f * (1 + position);
						page.setTranslationX(-position * page.getWidth());
						page.setScaleX(scale);
						page.setScaleY(scale);
						page.setAlpha(1 + position);
					}
				}
			};
		}

		private static void reset(View page) {
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
			page.setAlpha(1);
		}
	}
}
