/*
 * A stand-in written for this project for Google Play services' ConnectionResult, which the app
 * uses to check that Play services are there before it shows the nearby offers map.
 */
package com.google.android.gms.common;

/**
 * The outcome of connecting to Google Play services.
 */
public class ConnectionResult {

    /**
     * The connection was made.
     */
    public static final int SUCCESS = 0;
}
