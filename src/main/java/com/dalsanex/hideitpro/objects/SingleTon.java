package com.dalsanex.hideitpro.objects;

/**
 * State handed between screens in one process: the picture names ThumbView lists for the
 * gallery, and whether the disguise was opened from an SMS.
 */
public class SingleTon {

	public static String[] filesList;
	public static boolean isSMS;

	public SingleTon() {
	}
}
