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

    private final BitmapDescriptor icon;
    private final String title;
    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.position = options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
