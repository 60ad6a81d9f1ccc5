/*
 * Static helpers working through Robolectric's application and shadows. startMaps and centre go
 * through MapsWebServices and its loaded data, and grant and giveFix act on the application's
 * shadow and its LocationManager. settle idles the main looper while it watches the other threads.
 * Any call that starts a request or image load must be followed by settle before results are read,
 * and centre needs startMaps first.
 */
package com.obdania.locationdemonative;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.MapsWebServices;

/**
 * The host's part, for the start and the tests: the Maps stand-in, the permissions, the device's
 * location fix, and waiting until the app's requests and image loads are done.
 */
public final class Host {
    /**
     * maps.url must be set before the app builds request URLs, and start returns the same address
     * on repeat calls.
     */
    public static void startMaps() throws Exception {
        System.setProperty("maps.url", MapsWebServices.start());
    }

    /**
     * Reads MapsWebServices.data, so startMaps must have run first or data is still null.
     */
    public static double[] centre() {
        JSONObject centre = MapsWebServices.data.optJSONObject("centre");
        return new double[]{centre.optDouble("lat"), centre.optDouble("lng")};
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    public static void giveFix(double latitude, double longitude) {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
    }

    /**
     * Runs the main thread until no request or image load of the app is under way.
     */
    public static void settle() throws InterruptedException {
        // Gives up after 15 s of wall time. Each round sleeps 10 ms so background threads can
        // progress, while the main looper runs 50 ms of its own clock.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!busy()) {
                // A second quiet check is needed because finishing work may post callbacks that
                // start more requests or loads.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (!busy())
                    return;
            }
        }
        throw new AssertionError("the app's background work did not end");
    }

    private static boolean busy() {
        // startsWith also matches the nested and anonymous classes of both.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith("com.obdania.locationdemonative.Others.RequestSender")
                        || frame.getClassName().startsWith("imageloader.ImageLoader"))
                    return true;
        return false;
    }
}
