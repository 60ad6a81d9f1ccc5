/*
 * Stand-in for the Google Maps Android SDK's OnMapReadyCallback (the SDK needs Google Play
 * services and renders the map; it is not rebuilt here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
