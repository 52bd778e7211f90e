/*
 * A stand-in written for this project for Google Maps' Marker, which the app keeps to know which
 * offer a tapped info window belongs to.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on a map, made from the options it was added with. Markers are equal only to
 * themselves.
 */
public final class Marker {

    private final String title;
    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.title = options.getTitle();
        this.position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
