/*
 * Stand-in for the Google Maps Android SDK's LatLng.
 */
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude, longitude;

    /**
     * Unlike the SDK's LatLng, this neither clamps latitude nor wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
