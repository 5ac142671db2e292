/*
 * Orders a list of VideoFile entries by title, last-modified time or size, ascending or
 * descending, chosen by an integer code passed to sort. Each sorter sorts the given list in place
 * with Collections.sort and returns that same list, so any other holder of the list sees the new
 * order too.
 */
package com.dalsanex.hideitpro.audio;

import com.dalsanex.hideitpro.objects.VideoFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoFileSort {
	
	public VideoFileSort(){}

	//sortOrder: 0/1 name, 2/3 date, 4/5 size (ascending, then descending)
	public  static ArrayList<VideoFile>sort(ArrayList<VideoFile> file, int sortOrder) {
		ArrayList<VideoFile> files = new ArrayList<VideoFile>();
		switch(sortOrder){
		case 0:
			try{
				files = sortFileByNameAsc(file);
			}
			catch(Exception e){
			}
			break;
		case 1:
			try{
				files = sortFileByNameDesc(file);
			}
			catch(Exception e){
			}
			break;
		case 2:
			try{
				files = sortFileByDateAsc(file);
			}
			catch(Exception e){
			}
			break;
		case 3:
			try{
				files = sortFileByDateDesc(file);
			}
			catch(Exception e){
			}
			break;
		case 4:
			try{
				files = sortFileBySizeAsc(file);
			}
			catch(Exception e){
			}
			break;
		case 5:
			try{
				files = sortFileBySizeDesc(file);
			}
			catch(Exception e){
			}
			break;
		default:
			files = file;
			break;
		}
		return files;
	}

	public static ArrayList<VideoFile> sortFileByNameDesc(ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<VideoFile>() {
			public int compare(VideoFile ob1, VideoFile ob2) {
				// Inverts the case-insensitive result: "apple" against "Banana" compares negative,
				// so 1 is returned and "Banana" sorts first.
				return ((ob1.title.compareToIgnoreCase(ob2.title) < 0) ? 1 : ob1.title.compareToIgnoreCase(ob2.title) > 0 ? -1 : 0);
			}
		});
		return file;
	}

	public static ArrayList<VideoFile> sortFileByNameAsc(ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<VideoFile>() {
			public int compare(VideoFile ob1, VideoFile ob2) {
				return ((ob1.title.compareToIgnoreCase(ob2.title) < 0) ? -1 : ob1.title.compareToIgnoreCase(ob2.title) > 0 ? 1 : 0);
			}
		});
		return file;
	}
	public static ArrayList<VideoFile> sortFileBySizeAsc(ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<VideoFile>() {
			public int compare(VideoFile object1, VideoFile object2) {
				// Boxing both sizes and using Long.compareTo yields -1, 0 or 1 without subtracting
				// the two values.
				return new Long(object1.size).compareTo(new Long(object2.size));
			}
		});
		return file;
	}

	public static ArrayList<VideoFile> sortFileBySizeDesc(
			ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<VideoFile>() {
			public int compare(VideoFile object1, VideoFile object2) {
				// The arguments are swapped relative to the ascending version, so larger sizes
				// come first.
				return new Long(object2.size).compareTo(new Long(object1.size));
			}
		});
		
		return file;
	}
	
	public static ArrayList<VideoFile> sortFileByDateAsc(
			ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<VideoFile>() {
			
			public int compare(VideoFile o1, VideoFile o2) {
				return new Long(o1.lastModified).compareTo(new Long(o2.lastModified));
			}
		});
		
		return file;
	}
	
	public static ArrayList<VideoFile> sortFileByDateDesc(
			ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<VideoFile>() {
			
			public int compare(VideoFile o1, VideoFile o2) {
				// Swapped arguments put the most recently modified file first.
				return new Long(o2.lastModified).compareTo(new Long(o1.lastModified));
			}
		});
		return file;
	}

}
