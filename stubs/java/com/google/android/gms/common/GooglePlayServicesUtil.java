/*
 * A stand-in written for this project for Google Play services' GooglePlayServicesUtil, which the
 * app uses to check that Play services are there before it shows the nearby offers map.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Play services checks. The stand-ins in this project are always present.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Play services are always available here: answers ConnectionResult.SUCCESS.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
