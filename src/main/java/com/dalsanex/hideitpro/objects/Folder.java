package com.dalsanex.hideitpro.objects;

/**
 * A media folder as the folder grids show it: its name and how many entries it holds.
 */
public class Folder {

	public String title;
	public int count;

	public Folder() {
	}

	public Folder(String title, int count) {
		this.title = title;
		this.count = count;
	}
}
