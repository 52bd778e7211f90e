/*
 * A stand-in written for this project for Google Maps' BitmapDescriptorFactory, which the app
 * uses to make its map markers' icons from drawables.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * The image of the given drawable resource.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
