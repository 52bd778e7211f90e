/*
 * Combines image and video callbacks; one onError implementation serves both parents.
 */
package com.melvonex.components.imagechooser.api;

public interface MediaChooserListener extends ImageChooserListener, VideoChooserListener {

}
