/*
 * A stand-in written for this project for Google Maps' BitmapDescriptor, which the app uses as
 * the icon of its map markers.
 */
package com.google.android.gms.maps.model;

/**
 * An image for a marker: the drawable resource it is drawn from.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
