/*
 * A stand-in written for this project for Google Maps' GoogleMap, which the app uses to put the
 * partners' locations and the nearby offers on a map and to react when it is tapped.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing but keeps what it is given: its markers, where its camera looks and
 * its listeners. The getters let a
 * test see the map and act on it as a user would, e.g. tap an info window by calling
 * getOnInfoWindowClickListener().onInfoWindowClick(marker).
 */
public final class GoogleMap {

    /**
     * Told when a marker is tapped.
     */
    public interface OnMarkerClickListener {

        /**
         * Returns true when the tap is handled; false lets the map open the info window.
         */
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Told when a marker's info window is tapped.
     */
    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    /**
     * Told when the map is tapped somewhere that is not a marker.
     */
    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * The markers added so far, oldest first.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /**
     * Where the last camera move centred the map, or null before any move.
     */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }
}
