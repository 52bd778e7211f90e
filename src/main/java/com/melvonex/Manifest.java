/*
 * Holds the name of the app's custom Maps receive permission.
 */
package com.melvonex;

public final class Manifest {
    /**  Permissions. */
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.melvonex.permission.MAPS_RECEIVE";
    }
}
