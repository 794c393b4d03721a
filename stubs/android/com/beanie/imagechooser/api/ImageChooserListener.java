// Stand-in for the image chooser library, which can't be had here: what the chooser reports.
package com.beanie.imagechooser.api;

public interface ImageChooserListener {
	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
