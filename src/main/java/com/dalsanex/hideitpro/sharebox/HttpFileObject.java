/*
 * Holds a file's size, upload time, download URL and thumbnail URL as public fields.
 */
package com.dalsanex.hideitpro.sharebox;

public class HttpFileObject {
	public Long fileSize;
	public Long uploadTime;
	public String fileDownloadUrl;
	public String fileThumbnailUrl;
}
