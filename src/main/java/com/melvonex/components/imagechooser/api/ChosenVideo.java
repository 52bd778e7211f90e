package com.melvonex.components.imagechooser.api;

/**
 * A video a chooser has chosen.
 */
public class ChosenVideo {

}
