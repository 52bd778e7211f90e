/*
 * Callback for a processing step yielding one chosen image or a failure reason.
 */
package com.melvonex.components.imagechooser.threads;

import com.melvonex.components.imagechooser.api.ChosenImage;

public interface ImageProcessorListener {
	void onProcessedImage(ChosenImage image);
	void onError(String reason);
}
