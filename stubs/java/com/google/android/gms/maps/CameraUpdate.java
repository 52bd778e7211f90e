/*
 * A stand-in written for this project for Google Maps' CameraUpdate, which the app uses to move
 * its maps' camera onto a location.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: where the camera looks and at which zoom.
 */
public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
