/*
 * Callback contract receiving either a chosen video or an error message.
 */
package com.melvonex.components.imagechooser.api;

public interface VideoChooserListener {
	void onVideoChosen(ChosenVideo v);
	void onError(String s);
}
