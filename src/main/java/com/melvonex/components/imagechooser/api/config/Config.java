/*
 * A constant false debug flag shared through the interface.
 */
package com.melvonex.components.imagechooser.api.config;

public interface Config {
	boolean DEBUG = false;
}
