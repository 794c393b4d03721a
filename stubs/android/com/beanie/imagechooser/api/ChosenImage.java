// Stand-in for the image chooser library: the chosen picture's thumbnail files.
package com.beanie.imagechooser.api;

public class ChosenImage {
	String fileThumbnail;
	String fileThumbnailSmall;

	public String getFileThumbnail() {
		return fileThumbnail;
	}

	public String getFileThumbnailSmall() {
		return fileThumbnailSmall;
	}
}
