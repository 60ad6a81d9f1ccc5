/*
 * isPermissionGranted checks only the fine location permission, while the request asks for fine
 * and coarse together. If only coarse location is allowed, the check still returns false.
 */
package com.obdania.locationdemonative.Others;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests the location permission that the searches need.
 */
public class PermissionHelper {
    /**
     * This differs from the camera and call request codes (111) of the activities.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 100;

    public static boolean isPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult with
     * LOCATION_PERMISSION_REQUEST as its code.
     */
    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
    }
}
