/*
 * Wraps one file or folder for display. The constructor reads the name, absolute path and length,
 * and a readable size derived from the length. It splits a file's name through
 * FileUtils.IO.splitName and then picks a drawable icon. A file is looked up in IconMap by the
 * lower-cased second part of its name, falling back to a generic icon, while a folder gets the
 * folder icon. isImage only tests for the picture icon.
 */
package com.dalsanex.hideitpro.filemanager;

import android.graphics.Bitmap;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.objects.IconMap;

import java.io.File;
import java.util.Locale;

public class MFile {

	public Bitmap image = null;

	public String title;
	public int icon;
	public String fullPath;
	public boolean isFile;
	public String[] splitTitle = new String[2];
	public long length;
	public String size;

	public MFile(File file) {
		isFile = file.isFile();
		length = file.length();
		size = FileUtils.Calculate.sizeToStr(length);
		title = file.getName();
		fullPath = file.getAbsolutePath();
		if (isFile) {
			splitTitle = FileUtils.IO.splitName(file.getName());
		} else {
			// A folder keeps its whole name in the first slot and an empty second slot, so setIcon
			// never reads a null part.
			splitTitle[0] = file.getName();
			splitTitle[1] = "";
		}
		setIcon();
	}

	public void setIcon() {
		if (isFile) {
			if (IconMap.iconMap.containsKey(splitTitle[1]
					.toLowerCase(Locale.ENGLISH))) {
				icon = IconMap.iconMap.get(splitTitle[1].toLowerCase(Locale.ENGLISH));
			} else {
				icon = R.drawable.icon_generic;
			}
		} else {
			icon = R.drawable.icon_folder;
		}
	}

	public boolean isImage() {
		return icon == R.drawable.icon_picture;
	}

	public void setBitmap(Bitmap bit) {
		image = bit;
	}
}
