/*
 * A stand-in written for this project for Google Maps' BitmapDescriptor, which the app uses as
 * the icon of its map markers.
 */
package com.google.android.gms.maps.model;

/**
 * An image for a marker; the stand-in draws none.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
