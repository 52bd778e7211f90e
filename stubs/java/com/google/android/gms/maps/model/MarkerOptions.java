/*
 * A stand-in written for this project for Google Maps' MarkerOptions, which the app uses to
 * describe the markers it adds to its maps.
 */
package com.google.android.gms.maps.model;

/**
 * What a marker is to look like and where it goes. Each setter returns this options object.
 */
public final class MarkerOptions {

    private String title;
    private LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
