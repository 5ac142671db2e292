/*
 * Lets the user set the launching intent's picture as the wallpaper. onCreate picks the wallpaper
 * size, loads the picture reduced, and computes crop, the centred rectangle with the wallpaper's
 * aspect ratio, which CropImageView draws over the picture. onClick reuses bitmap and crop: Save
 * cuts that rectangle out, scales it to the wallpaper size and sets it, while Discard only
 * finishes.
 */
package com.dalsanex.croplib;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalsanex.imageutils.ThumbnailUtil;

import java.io.InputStream;

/**
 * Sets a picture (the intent's data Uri) as the wallpaper: shows it with the part of the wallpaper's
 * shape that will be used; Save crops that part, scales it to the wallpaper's size and sets it,
 * Discard leaves.
 */
public class SetWallpaper extends Activity implements View.OnClickListener {

	private Bitmap bitmap;
	private Rect crop;
	private int wallWidth, wallHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		WallpaperManager wm = WallpaperManager.getInstance(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The desired minimum can be 0 when it is unknown, and the screen size is used then.
		wallWidth = wm.getDesiredMinimumWidth() > 0 ? wm.getDesiredMinimumWidth() : dm.widthPixels;
		wallHeight = wm.getDesiredMinimumHeight() > 0 ? wm.getDesiredMinimumHeight() : dm.heightPixels;
		// Twice the larger wallpaper side is passed as the load limit.
		bitmap = load(getIntent().getData(), Math.max(wallWidth, wallHeight) * 2);
		if (bitmap == null) {
			Toast.makeText(this, "Не удалось открыть картинку", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The largest part of the wallpaper's shape, in the middle of the picture.
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// The sides are cross-multiplied in long to compare aspect ratios without int overflow.
		// For a 4000x3000 picture and a 1080x1920 wallpaper, 7,680,000 > 3,240,000, so the picture
		// is wider; cw = 3000*1080/1920 = 1687 and left = (4000-1687)/2 = 1156.
		if ((long) w * wallHeight > (long) h * wallWidth) {
			int cw = (int) ((long) h * wallWidth / wallHeight);
			crop = new Rect((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
		} else {
			// Taller or the same shape: the crop takes the full width and a centred band of height
			// ch.
			int ch = (int) ((long) w * wallHeight / wallWidth);
			crop = new Rect(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
		}
		CropImageView image = (CropImageView) findViewById(R.id.image);
		image.setImageBitmap(bitmap);
		image.setCrop(crop);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.discard).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			try {
				// crop is in this bitmap's own pixels, so the rectangle lies inside it.
				Bitmap part = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
				// crop already has the wallpaper's aspect ratio up to rounding, so this scaling
				// barely stretches it.
				WallpaperManager.getInstance(this).setBitmap(Bitmap.createScaledBitmap(part, wallWidth, wallHeight, true));
				Toast.makeText(this, "Обои установлены", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
			} catch (Exception e) {
				Toast.makeText(this, "Не удалось установить обои", Toast.LENGTH_LONG).show();
			}
			// Reached after both success and failure; on failure no result is set.
			finish();
		} else if (v.getId() == R.id.discard) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** The picture down-sampled until no side exceeds max; null when it can't be read. */
	private Bitmap load(Uri uri, int max) {
		if (uri == null)
			return null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions. That stream is then spent, so a second one
			// is opened for the real decode.
			o.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			if (o.outWidth <= 0 || o.outHeight <= 0)
				return null;
			int sample = ThumbnailUtil.sampleFor(Math.max(o.outWidth, o.outHeight), max);
			// Fresh options, so inJustDecodeBounds is off and the pixels are decoded.
			o = new BitmapFactory.Options();
			o.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, o);
			in.close();
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/** The picture fitted in the view, darkened outside the part to be used, which is framed. */
	public static class CropImageView extends ImageView {
		private Rect crop;
		private final Paint shade = new Paint();
		private final Paint frame = new Paint();

		public CropImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setScaleType(ScaleType.FIT_CENTER);
			shade.setColor(0x99000000);
			frame.setColor(0xffffffff);
			frame.setStyle(Paint.Style.STROKE);
			frame.setStrokeWidth(3);
		}

		/** The part to be used, in the picture's pixels. */
		public void setCrop(Rect crop) {
			this.crop = crop;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (crop == null || getDrawable() == null)
				return;
			RectF r = new RectF(crop);
			// The image matrix maps picture pixels into the content area, which starts after the
			// padding, hence the offset.
			getImageMatrix().mapRect(r);
			r.offset(getPaddingLeft(), getPaddingTop());
			// The whole picture's on-screen bounds; any bars FIT_CENTER leaves outside them stay
			// unshaded.
			RectF all = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
			getImageMatrix().mapRect(all);
			all.offset(getPaddingLeft(), getPaddingTop());
			// Four bands lie above, below, left and right of the frame. The side bands span only
			// its height, so no area is darkened twice.
			canvas.drawRect(all.left, all.top, all.right, r.top, shade);
			canvas.drawRect(all.left, r.bottom, all.right, all.bottom, shade);
			canvas.drawRect(all.left, r.top, r.left, r.bottom, shade);
			canvas.drawRect(r.right, r.top, all.right, r.bottom, shade);
			canvas.drawRect(r, frame);
		}
	}
}
