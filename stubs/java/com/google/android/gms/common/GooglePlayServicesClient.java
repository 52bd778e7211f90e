/*
 * A stand-in written for this project for Google Play services' GooglePlayServicesClient, whose
 * callbacks the app's nearby offers map implements to hear when the location client connects.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client of Google Play services that is connected before use.
 */
public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    /**
     * Told when the client connects and when its connection is lost.
     */
    interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    /**
     * Told when the client could not connect.
     */
    interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }
}
