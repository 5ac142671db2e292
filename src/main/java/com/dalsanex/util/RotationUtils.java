package com.dalsanex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * A folder's picture rotations, kept in its hidden file ".rotation": one line per picture, its file
 * name, a tab and the angle in degrees.
 */
public class RotationUtils {

	public static final String FILE_NAME = ".rotation";

	/** The folder's rotations by file name; empty when the folder has none or the file can't be read. */
	public static HashMap<String, Integer> readRotationFile(String folder) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		File f = new File(folder, FILE_NAME);
		if (!f.exists())
			return map;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					int tab = line.lastIndexOf('\t');
					if (tab > 0) {
						try {
							map.put(line.substring(0, tab), Integer.parseInt(line.substring(tab + 1).trim()));
						} catch (NumberFormatException e) {
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/** Writes the rotations as the whole file. Throws when the file can't be written. */
	public static void writeToRotationFile(String folder, HashMap<String, Integer> rotations, boolean append) throws Exception {
		File f = new File(folder, FILE_NAME);
		File tmp = new File(folder, FILE_NAME + ".tmp");
		Writer out = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
		try {
			for (Map.Entry<String, Integer> e : rotations.entrySet()) {
				out.write(e.getKey() + "\t" + e.getValue() + "\n");
			}
		} finally {
			out.close();
		}
		if (!tmp.renameTo(f)) {
			tmp.delete();
			throw new java.io.IOException("Не удалось записать " + f);
		}
	}
}
