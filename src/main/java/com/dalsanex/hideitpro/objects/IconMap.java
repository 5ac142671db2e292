package com.dalsanex.hideitpro.objects;

import java.util.HashMap;
import java.util.Map;

import com.dalsanex.hideitpro.R;

/**
 * The file-list icon for each extension, keyed lower case with the dot (".jpg"). Only pictures
 * map to icon_picture, since the file manager treats exactly those as images. Extensions missing
 * here get the generic icon.
 */
public class IconMap {

	public static final Map<String, Integer> iconMap = new HashMap<String, Integer>();

	static {
		put(R.drawable.icon_picture, ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");
		put(R.drawable.icon_music, ".mp3", ".m4a", ".aac", ".ogg", ".oga", ".flac", ".wma");
		put(R.drawable.icon_audio, ".wav", ".amr", ".mid", ".midi", ".3ga");
		put(R.drawable.icon_video, ".mp4", ".3gp", ".mkv", ".webm", ".avi", ".m4v");
		put(R.drawable.icon_vid, ".mov", ".wmv", ".flv", ".mpg", ".mpeg");
		put(R.drawable.icon_apk, ".apk");
		put(R.drawable.icon_cal, ".ics", ".vcs");
		put(R.drawable.icon_doc, ".doc", ".docx", ".odt", ".rtf");
		put(R.drawable.icon_exe, ".exe", ".msi");
		put(R.drawable.icon_font, ".ttf", ".otf");
		put(R.drawable.icon_html, ".htm", ".html", ".xml");
		put(R.drawable.icon_pdf, ".pdf");
		put(R.drawable.icon_ppt, ".ppt", ".pptx", ".odp");
		put(R.drawable.icon_script, ".sh", ".js", ".py", ".bat", ".php");
		put(R.drawable.icon_text, ".txt", ".log", ".ini");
		put(R.drawable.icon_xls, ".xls", ".xlsx", ".ods", ".csv");
	}

	private static void put(int icon, String... exts) {
		for (String ext : exts)
			iconMap.put(ext, icon);
	}
}
