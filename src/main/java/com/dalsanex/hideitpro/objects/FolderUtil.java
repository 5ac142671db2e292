package com.dalsanex.hideitpro.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FolderUtil {

	/**
	 * Sorts the list in place and returns it. Orders: 0 name A-Z, 1 name Z-A, 2 fewest entries
	 * first, 3 most entries first; equal counts go by name. Any other order leaves the list as it
	 * is.
	 */
	public static ArrayList<Folder> sort(ArrayList<Folder> folders, final int order) {
		if (order < 0 || order > 3)
			return folders;
		Collections.sort(folders, new Comparator<Folder>() {
			public int compare(Folder a, Folder b) {
				switch (order) {
				case 1:
					return byName(b, a);
				case 2:
					if (a.count != b.count)
						return a.count < b.count ? -1 : 1;
					break;
				case 3:
					if (a.count != b.count)
						return a.count > b.count ? -1 : 1;
					break;
				default:
					break;
				}
				return byName(a, b);
			}
		});
		return folders;
	}

	private static int byName(Folder a, Folder b) {
		String x = a.title == null ? "" : a.title;
		String y = b.title == null ? "" : b.title;
		return x.compareToIgnoreCase(y);
	}
}
