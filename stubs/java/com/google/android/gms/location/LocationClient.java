/*
 * A stand-in written for this project for Google Play services' LocationClient, which the app
 * uses to centre the nearby offers map on the user's last known location.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Gives the device's last known location, read from Android's LocationManager. connect() reports
 * onConnected to the callbacks from the main thread, as Play services does once it is bound.
 */
public class LocationClient implements GooglePlayServicesClient {

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean connecting = false;
    private boolean connected = false;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
                          OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    /**
     * Connects, then calls onConnected on the main thread. Does nothing while connected or
     * connecting; a disconnect before the report arrives cancels it.
     */
    @Override
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connecting) {
                    connecting = false;
                    connected = true;
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() {
        connecting = false;
        connected = false;
    }

    /**
     * The newest of the last known locations of the GPS and network providers, or null when
     * neither has one.
     */
    public Location getLastLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
