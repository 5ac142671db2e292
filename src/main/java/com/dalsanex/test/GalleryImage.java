/*
 * Holds one media item: its file path, thumbnail path, store id and whether it is a video.
 */
package com.dalsanex.test;

public class GalleryImage {
	public String filePath,  thumbPath;
	public String id;
	public boolean isVideo = false;
}
