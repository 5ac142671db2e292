package com.dalsanex.hideitpro.filemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalsanex.imageutils.MyThumbUtil;
import com.dalsanex.imageutils.ThumbnailUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Square JPEG thumbnails of picture files. Files are decoded by their content, never by their
 * name, since hidden pictures carry names such as .bin, .dll or .dat.
 */
public class ThumbUtils {

	/**
	 * Decodes the picture at path, sampled down to no less than size on its shorter side, then
	 * crops its centre and scales it to size x size. Null when the file is no picture.
	 */
	public static Bitmap getSquareThumbnail(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		int side = Math.min(opts.outWidth, opts.outHeight);
		opts = new BitmapFactory.Options();
		opts.inSampleSize = ThumbnailUtil.sampleFor(side, size);
		Bitmap b = BitmapFactory.decodeFile(path, opts);
		if (b == null)
			return null;
		Bitmap thumb = MyThumbUtil.getSquareThumbnail(b, size, 0);
		if (thumb != b)
			b.recycle();
		return thumb;
	}

	/**
	 * Writes the square thumbnail of src to destFile as JPEG. It is written to a temporary file
	 * first and then renamed, so readers never see half a file. False when nothing was written.
	 */
	public static boolean createAndSaveThumbnailFullPath(String src, int size, String destFile) {
		Bitmap thumb = getSquareThumbnail(src, size);
		if (thumb == null)
			return false;
		File dest = new File(destFile);
		File tmp = new File(destFile + ".tmp");
		boolean ok = false;
		try {
			if (dest.getParentFile() != null)
				dest.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				ok = thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			} finally {
				out.close();
			}
			ok = ok && tmp.renameTo(dest);
		} catch (Exception e) {
			ok = false;
		} finally {
			thumb.recycle();
			if (!ok)
				tmp.delete();
		}
		return ok;
	}

	/** Writes the thumbnail of src as destDir/<src's file name>, making destDir if needed. */
	public static boolean createAndSaveThumbnail(String src, int size, String destDir) {
		File dir = new File(destDir);
		dir.mkdirs();
		return createAndSaveThumbnailFullPath(src, size, new File(dir, new File(src).getName()).getPath());
	}
}
