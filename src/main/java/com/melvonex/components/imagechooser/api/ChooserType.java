/*
 * Integer request codes for the picture and video pick or capture modes.
 */
package com.melvonex.components.imagechooser.api;

public interface ChooserType {
	int REQUEST_PICK_PICTURE_OR_VIDEO = 300, REQUEST_PICK_PICTURE = 291;
	int REQUEST_CAPTURE_VIDEO = 292, REQUEST_CAPTURE_PICTURE = 294;
	int REQUEST_PICK_VIDEO = 295;
}
