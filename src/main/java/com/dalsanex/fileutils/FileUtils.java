package com.dalsanex.fileutils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * File helpers shared by the browsers: moving, copying and deleting (IO), listing filters that
 * leave out hidden entries (Filters), the sort orders of the sort dialogs (Sort) and sizes
 * (Calculate).
 */
public class FileUtils {

	public static class IO {

		/**
		 * Moves a file or a folder without replacing an existing target.
		 */
		public static boolean renameFile(File from, File to) {
			return renameFile(from, to, false);
		}

		/**
		 * Moves from to the path to: a plain rename when both sit on one file system, else a copy
		 * followed by deleting the source. The target's parent folders are made. A folder moved
		 * onto an existing folder is merged into it. An existing file target is replaced only when
		 * overwrite is true, otherwise the move fails.
		 */
		public static boolean renameFile(File from, File to, boolean overwrite) {
			if (from == null || to == null || !from.exists())
				return false;
			if (from.getAbsolutePath().equals(to.getAbsolutePath()))
				return true;
			// A folder can't be moved into itself.
			if (to.getAbsolutePath().startsWith(from.getAbsolutePath() + "/"))
				return false;
			if (to.exists()) {
				if (from.isDirectory() && to.isDirectory())
					return moveContents(from, to, overwrite);
				if (!overwrite)
					return false;
				if (to.isDirectory() ? !deleteDirectory(to) : !to.delete())
					return false;
			}
			File parent = to.getAbsoluteFile().getParentFile();
			if (parent != null)
				parent.mkdirs();
			if (from.renameTo(to))
				return true;
			if (from.isDirectory()) {
				if (!to.mkdirs())
					return false;
				return moveContents(from, to, overwrite);
			}
			if (!copyFile(from, to, overwrite))
				return false;
			if (!from.delete()) {
				// The source stays, so the copy is taken back rather than leaving the file twice.
				to.delete();
				return false;
			}
			return true;
		}

		/**
		 * Moves every entry of the folder from into the existing folder to, then removes from.
		 */
		private static boolean moveContents(File from, File to, boolean overwrite) {
			File[] children = from.listFiles();
			if (children == null)
				return false;
			boolean ok = true;
			for (File child : children) {
				if (!renameFile(child, new File(to, child.getName()), overwrite))
					ok = false;
			}
			return from.delete() && ok;
		}

		/**
		 * Moves the folder src into the folder destParent, keeping its name.
		 */
		public static boolean moveDirectory(File src, File destParent) {
			if (src == null || destParent == null)
				return false;
			return renameFile(src, new File(destParent, src.getName()));
		}

		/**
		 * Copies the bytes of src to dest and keeps src's modification time. An existing dest is
		 * replaced only when overwrite is true. The parent folders of dest are made.
		 */
		public static boolean copyFile(File src, File dest, boolean overwrite) {
			if (src == null || dest == null || !src.isFile())
				return false;
			if (src.getAbsolutePath().equals(dest.getAbsolutePath()))
				return true;
			if (dest.exists() && !overwrite)
				return false;
			File parent = dest.getAbsoluteFile().getParentFile();
			if (parent != null)
				parent.mkdirs();
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dest);
				byte[] buf = new byte[64 * 1024];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				out.close();
				out = null;
				dest.setLastModified(src.lastModified());
				return true;
			} catch (IOException e) {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e1) {}
					out = null;
				}
				dest.delete();
				return false;
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {}
			}
		}

		/**
		 * Deletes one file (or an empty folder).
		 */
		public static boolean deleteFile(File f) {
			return f != null && f.delete();
		}

		/**
		 * Deletes the folder with everything in it.
		 */
		public static boolean deleteDirectory(File dir) {
			if (dir == null || !dir.exists())
				return false;
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					if (child.isDirectory())
						deleteDirectory(child);
					else
						child.delete();
				}
			}
			return dir.delete();
		}

		/**
		 * Gives f when nothing exists there yet, else the first free "name_1.ext", "name_2.ext"...
		 * in the same folder; null when no free name is found.
		 */
		public static File newFileName(File f) {
			if (f == null)
				return null;
			if (!f.exists())
				return f;
			String[] parts = splitName(f.getName());
			File parent = f.getAbsoluteFile().getParentFile();
			for (int i = 1; i < 10000; i++) {
				File candidate = new File(parent, parts[0] + "_" + i + parts[1]);
				if (!candidate.exists())
					return candidate;
			}
			return null;
		}

		/**
		 * The name of the last path segment without its extension: "/a/b/photo.jpg" gives "photo".
		 */
		public static String getTitle(String path) {
			return splitName(path)[0];
		}

		/**
		 * The lower-case extension of the last path segment without the dot: "/a/b/Photo.JPG"
		 * gives "jpg"; "" when the name has none.
		 */
		public static String getExt(String path) {
			String ext = splitName(path)[1];
			if (ext.length() == 0)
				return "";
			return ext.substring(1).toLowerCase(Locale.ENGLISH);
		}

		/**
		 * Splits the last path segment into {stem, ".ext"}, the extension as written; the
		 * extension is "" when the name has no dot after its first character (".nomedia" has
		 * none).
		 */
		public static String[] splitName(String path) {
			String name = path == null ? "" : path;
			int slash = name.lastIndexOf('/');
			if (slash >= 0)
				name = name.substring(slash + 1);
			int dot = name.lastIndexOf('.');
			if (dot > 0)
				return new String[] { name.substring(0, dot), name.substring(dot) };
			return new String[] { name, "" };
		}
	}

	public static class Filters {

		private static boolean isVisible(String name) {
			return !name.startsWith(".");
		}

		/**
		 * Accepts the names, of files and folders alike, that do not start with a dot.
		 */
		public static FilenameFilter nonHiddenFileNameFilter() {
			return new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return isVisible(name);
				}
			};
		}

		/**
		 * Accepts the files and folders whose name does not start with a dot.
		 */
		public static FileFilter nonHiddenFilter() {
			return new FileFilter() {
				public boolean accept(File f) {
					return isVisible(f.getName());
				}
			};
		}

		/**
		 * Accepts exactly what nonHiddenFilter accepts, so lists made with either line up index
		 * for index.
		 */
		public static FileFilter nonHiddenFileFilter() {
			return nonHiddenFilter();
		}

		/**
		 * Accepts the folders whose name does not start with a dot.
		 */
		public static FileFilter nonHiddenFoldersFilter() {
			return new FileFilter() {
				public boolean accept(File f) {
					return f.isDirectory() && isVisible(f.getName());
				}
			};
		}
	}

	public static class Sort {

		/**
		 * Sorts the array in place and returns it. Orders: 0 name A-Z, 1 name Z-A, 2 oldest first,
		 * 3 newest first, 4 smallest first, 5 largest first, 6 type (extension) A-Z, 7 type Z-A.
		 * Names are compared ignoring case and break ties in the other orders. Folders have no
		 * type. A null array gives an empty one.
		 */
		public static File[] sort(File[] files, final int order) {
			if (files == null)
				return new File[0];
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					int c = 0;
					switch (order) {
					case 1:
						return byName(b, a);
					case 2:
						c = compareLongs(a.lastModified(), b.lastModified());
						break;
					case 3:
						c = compareLongs(b.lastModified(), a.lastModified());
						break;
					case 4:
						c = compareLongs(a.length(), b.length());
						break;
					case 5:
						c = compareLongs(b.length(), a.length());
						break;
					case 6:
						c = type(a).compareTo(type(b));
						break;
					case 7:
						c = type(b).compareTo(type(a));
						break;
					default:
						break;
					}
					return c != 0 ? c : byName(a, b);
				}
			});
			return files;
		}

		private static int byName(File a, File b) {
			int c = a.getName().compareToIgnoreCase(b.getName());
			return c != 0 ? c : a.getName().compareTo(b.getName());
		}

		private static int compareLongs(long a, long b) {
			return a < b ? -1 : (a > b ? 1 : 0);
		}

		private static String type(File f) {
			return f.isDirectory() ? "" : IO.getExt(f.getName());
		}
	}

	public static class Calculate {

		/**
		 * The names of the files, in the same order; an empty array for null.
		 */
		public static String[] getNameListFromFiles(File[] files) {
			if (files == null)
				return new String[0];
			String[] names = new String[files.length];
			for (int i = 0; i < files.length; i++)
				names[i] = files[i].getName();
			return names;
		}

		/**
		 * The bytes of every file under dir, hidden ones included; a plain file gives its length.
		 */
		public static long sizeOfDirectory(File dir) {
			if (dir == null)
				return 0;
			if (!dir.isDirectory())
				return dir.length();
			long size = 0;
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children)
					size += sizeOfDirectory(child);
			}
			return size;
		}

		/**
		 * A size as text: "512 B", "1.2 KB", "1.2 MB", "3.4 GB".
		 */
		public static String sizeToStr(long bytes) {
			if (bytes < 1024)
				return bytes + " B";
			String[] units = { "KB", "MB", "GB", "TB" };
			double value = bytes / 1024.0;
			int unit = 0;
			while (value >= 1024 && unit < units.length - 1) {
				value /= 1024;
				unit++;
			}
			return String.format(Locale.US, "%.1f %s", value, units[unit]);
		}
	}
}
