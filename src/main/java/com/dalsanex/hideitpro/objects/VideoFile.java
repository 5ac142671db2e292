package com.dalsanex.hideitpro.objects;

import java.io.File;

import com.dalsanex.fileutils.FileUtils;

/**
 * A hidden video or audio file as the browsers list it. Its thumbnail sits in the ".thumbs"
 * folder beside it under the same name.
 */
public class VideoFile {

	public String filePath;
	public String fileName;
	/** The name shown in the list, extension included. */
	public String title;
	public String thumbnailPath;
	public String sizeStr;
	public Long size;
	public long lastModified;

	public VideoFile(File file) {
		reloadFile(file);
	}

	/**
	 * Reads every field again from file, e.g. after the file was renamed.
	 */
	public void reloadFile(File file) {
		filePath = file.getAbsolutePath();
		fileName = file.getName();
		title = fileName;
		thumbnailPath = getThumbnailPath(file);
		size = Long.valueOf(file.length());
		sizeStr = FileUtils.Calculate.sizeToStr(size.longValue());
		lastModified = file.lastModified();
	}

	/**
	 * The thumbnail's path: "/v/Trips/a.mp4" gives "/v/Trips/.thumbs/a.mp4".
	 */
	public static String getThumbnailPath(File file) {
		File abs = file.getAbsoluteFile();
		return new File(new File(abs.getParentFile(), ".thumbs"), abs.getName()).getAbsolutePath();
	}
}
