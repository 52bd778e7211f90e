/*
 * A stand-in written for this project for Google Maps' UiSettings, which the app uses to hide
 * the zoom and compass controls of its maps and to show or hide the my-location button.
 */
package com.google.android.gms.maps;

/**
 * The map's own controls; the stand-in draws none.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
