/*
 * Takes one snapshot of the provider state and the last known fix in the constructor, and nothing
 * updates it afterwards. A fresh reading therefore needs a new instance. getLocation stays null
 * when the permission is missing, when neither provider is enabled, or when no enabled provider
 * has a cached fix.
 */
package com.obdania.locationdemonative.Others;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the state of the location providers and, with the location permission, their last known
 * fix. The GPS fix is taken over the network one. Without a fix the coordinates are 0.
 */
public class GpsLocationTracker {
    private final boolean gpsEnabled, locationRequested;
    private Location location;

    public GpsLocationTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // A location can be asked for when a provider is on, even before the permission is given.
        locationRequested = gpsEnabled || networkEnabled;
        // Without the fine location permission the providers are not queried, and location stays
        // null.
        if (PermissionHelper.isPermissionGranted(context)) {
            // The network fix is only a fallback: a non-null GPS fix below overwrites it.
            if (networkEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location gpsLocation = gpsEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (gpsLocation != null)
                location = gpsLocation;
        }
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public boolean isLocationRequested() {
        return locationRequested;
    }

    public Location getLocation() {
        return location;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
