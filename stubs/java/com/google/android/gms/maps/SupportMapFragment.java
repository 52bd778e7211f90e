/*
 * A stand-in written for this project for Google Maps' SupportMapFragment, which the app uses
 * (through OfferDetailsMap) to show maps on the deal details, partner details and nearby offers
 * screens.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment showing a map. Its view is a plain surface in the colour of a map's land; the
 * fragment's GoogleMap keeps what it is given.
 */
public class SupportMapFragment extends Fragment {

    /**
     * The colour of a map's land, so the surface reads as a map.
     */
    private static final int MAP_BACKGROUND = 0xFFE5E3DF;

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout surface = new FrameLayout(inflater.getContext());
        surface.setBackgroundColor(MAP_BACKGROUND);
        return surface;
    }

    /**
     * The fragment's map once its view exists, null before.
     */
    public GoogleMap getMap() {
        if (getView() == null) {
            return null;
        }
        return map;
    }
}
