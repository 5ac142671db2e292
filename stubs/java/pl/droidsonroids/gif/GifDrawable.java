// Stand-in for the android-gif-drawable library's GifDrawable (the real one needs native code):
// a Drawable that plays a GIF file's frames through android.graphics.Movie at an adjustable
// speed, or shows the first frame (decoded by BitmapFactory) where Movie can't decode it.
package pl.droidsonroids.gif;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class GifDrawable extends Drawable implements Animatable {
	private static final long FRAME_DELAY_MS = 20;

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Movie mMovie;
	private Bitmap mFirstFrame;
	private float mSpeed = 1f;
	private boolean mRunning = true;
	private float mPosition;
	private long mLastTick = -1;

	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			invalidateSelf();
		}
	};

	public GifDrawable(File file) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		byte[] data;
		try {
			data = new byte[(int) in.length()];
			in.readFully(data);
		} finally {
			in.close();
		}
		mMovie = Movie.decodeByteArray(data, 0, data.length);
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			mMovie = null;
			mFirstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (mFirstFrame == null) {
				throw new IOException("Not a readable GIF: " + file);
			}
		}
	}

	/** Playback speed; 1 is the GIF's own pace. */
	public void setSpeed(float speed) {
		mSpeed = speed;
	}

	@Override
	public void start() {
		mRunning = true;
		mLastTick = -1;
		invalidateSelf();
	}

	@Override
	public void stop() {
		mRunning = false;
		unscheduleSelf(mNextFrame);
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (mMovie == null) {
			canvas.drawBitmap(mFirstFrame, null, bounds, mPaint);
			return;
		}
		int duration = mMovie.duration();
		long now = SystemClock.uptimeMillis();
		if (mRunning && duration > 0) {
			if (mLastTick >= 0) {
				mPosition = (mPosition + (now - mLastTick) * mSpeed) % duration;
			}
			mLastTick = now;
		}
		mMovie.setTime((int) mPosition);
		int saved = canvas.save();
		canvas.translate(bounds.left, bounds.top);
		canvas.scale((float) bounds.width() / mMovie.width(), (float) bounds.height() / mMovie.height());
		mMovie.draw(canvas, 0, 0, mPaint);
		canvas.restoreToCount(saved);
		if (mRunning && duration > 0) {
			scheduleSelf(mNextFrame, now + FRAME_DELAY_MS);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mMovie != null ? mMovie.width() : mFirstFrame.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mMovie != null ? mMovie.height() : mFirstFrame.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
