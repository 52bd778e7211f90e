package com.melvonex.views.fragments.offerdetails;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment for the details and nearby screens, added to its parent's child fragment manager.
 * Once the map is there it tells the parent fragment (when it is an OnMapReadyListener), and every
 * touch on the map is reported to the listener, so a parent ScrollView can stop intercepting it.
 */
public class OfferDetailsMap extends SupportMapFragment {

    /**
     * Told when the map is pressed or released.
     */
    public interface OnTouchListener {
        void onTouch();
    }

    /**
     * Implemented by the parent fragment, which takes the map with getMap() when this is called.
     */
    public interface OnMapReadyListener {
        void onMapReady();
    }

    private OnTouchListener mListener;

    public static OfferDetailsMap newInstance() {
        return new OfferDetailsMap();
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);

        // The map is wrapped so its touches can be seen before the map handles them
        TouchableWrapper touchableWrapper = new TouchableWrapper(inflater.getContext());
        touchableWrapper.addView(mapView);
        return touchableWrapper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view exists by now, so getMap() gives the map
        if (getParentFragment() instanceof OnMapReadyListener) {
            ((OnMapReadyListener) getParentFragment()).onMapReady();
        }
    }

    /**
     * Reports ACTION_DOWN and ACTION_UP to the listener, then dispatches the event as usual.
     */
    private class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (mListener != null) {
                        mListener.onTouch();
                    }
                    break;
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
