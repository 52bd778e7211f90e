/*
 * Callback for a processing step yielding one video or a failure reason.
 */
package com.melvonex.components.imagechooser.threads;

import com.melvonex.components.imagechooser.api.ChosenVideo;

public interface VideoProcessorListener {
	void onProcessedVideo(ChosenVideo vid);
	void onError(String reason);
}
