/*
 * A stand-in written for this project for Google Maps' CameraUpdateFactory, which the app uses to
 * move its maps' camera onto a location.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * A move that centres the camera on latLng at the given zoom level.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng);
    }
}
