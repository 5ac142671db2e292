// Stand-in for the android-gif-drawable library's GifDrawable (the real one needs native code):
// a Drawable that plays a GIF file's frames, decoded by Glide's pure-Java GIF decoder
// (com.github.bumptech.glide:gifdecoder), each for its own delay divided by the speed.
package pl.droidsonroids.gif;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

public class GifDrawable extends Drawable implements Animatable {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final GifDecoder mDecoder = new StandardGifDecoder(new NewBitmaps());
	private Bitmap mFrame;
	private float mSpeed = 1f;
	private boolean mRunning = true;

	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			mDecoder.advance();
			mFrame = mDecoder.getNextFrame();
			invalidateSelf();
			scheduleNextFrame();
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
		try {
			if (mDecoder.read(data) == GifDecoder.STATUS_OK && mDecoder.getFrameCount() > 0) {
				mDecoder.advance();
				mFrame = mDecoder.getNextFrame();
			}
		} catch (RuntimeException e) {
			// the decoder reads a cut-short file past its end: no frame, so the IOException below
		}
		if (mFrame == null) {
			throw new IOException("Not a readable GIF: " + file);
		}
	}

	/** Playback speed; 1 is the GIF's own pace. */
	public void setSpeed(float speed) {
		mSpeed = speed;
	}

	@Override
	public void start() {
		mRunning = true;
		scheduleNextFrame();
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

	/** The view shows the drawable (attached, visible): frames advance only then. */
	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		boolean changed = super.setVisible(visible, restart);
		if (changed) {
			scheduleNextFrame();
		}
		return changed;
	}

	/** Shows the next frame once the current one's delay, at the set speed, has passed. */
	private void scheduleNextFrame() {
		unscheduleSelf(mNextFrame);
		if (mRunning && isVisible() && mDecoder.getFrameCount() > 1) {
			scheduleSelf(mNextFrame, SystemClock.uptimeMillis() + (long) (mDecoder.getNextDelay() / mSpeed));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(mFrame, null, getBounds(), mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mFrame.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mFrame.getHeight();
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

	/** Gives the decoder new bitmaps and arrays; what it releases is left to the collector. */
	private static class NewBitmaps implements GifDecoder.BitmapProvider {
		@Override
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		@Override
		public void release(Bitmap bitmap) {
		}

		@Override
		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		@Override
		public void release(byte[] bytes) {
		}

		@Override
		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		@Override
		public void release(int[] array) {
		}
	}
}
