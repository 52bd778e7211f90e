/*
 * Callback contract receiving either a chosen image or an error message.
 */
package com.melvonex.components.imagechooser.api;

public interface ImageChooserListener {
	void onError(String s);
	void onImageChosen(ChosenImage i);
}
