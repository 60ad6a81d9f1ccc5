/*
 * Stand-in for the Google Maps Android SDK's GoogleMap: it keeps the markers added and the last
 * camera move, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<MarkerOptions> markers = new ArrayList<>();
    public CameraUpdate camera;
    private final UiSettings uiSettings = new UiSettings();

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Returns nothing, unlike the SDK's addMarker, which returns the Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }
}
