package com.dalsanex.imageutils;

import android.webkit.MimeTypeMap;

/**
 * The kind and MIME type of a file, told by its name's extension through the platform's
 * MimeTypeMap.
 */
public class MediaFile {
	public static final int FILE_TYPE_OTHER = 0;
	public static final int FILE_TYPE_AUDIO = 1;
	public static final int FILE_TYPE_VIDEO = 2;
	public static final int FILE_TYPE_IMAGE = 3;

	public static class MediaFileType {
		public int fileType;
		public String mimeType;

		MediaFileType(int fileType, String mimeType) {
			this.fileType = fileType;
			this.mimeType = mimeType;
		}
	}

	/** Null when the name has no extension or the extension is unknown. */
	public static MediaFileType getFileType(String path) {
		if (path == null)
			return null;
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return null;
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(dot + 1).toLowerCase());
		if (mime == null)
			return null;
		int type = FILE_TYPE_OTHER;
		if (mime.startsWith("audio/"))
			type = FILE_TYPE_AUDIO;
		else if (mime.startsWith("video/"))
			type = FILE_TYPE_VIDEO;
		else if (mime.startsWith("image/"))
			type = FILE_TYPE_IMAGE;
		return new MediaFileType(type, mime);
	}

	public static boolean isAudioFileType(int fileType) {
		return fileType == FILE_TYPE_AUDIO;
	}

	public static boolean isVideoFileType(int fileType) {
		return fileType == FILE_TYPE_VIDEO;
	}

	public static boolean isImageFileType(int fileType) {
		return fileType == FILE_TYPE_IMAGE;
	}
}
