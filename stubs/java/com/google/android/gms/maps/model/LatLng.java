/*
 * A stand-in written for this project for Google Maps' LatLng, which the app uses for the
 * positions of markers and of the map's camera.
 */
package com.google.android.gms.maps.model;

/**
 * A point on the earth, in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
