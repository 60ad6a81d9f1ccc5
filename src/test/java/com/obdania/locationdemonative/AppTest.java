/*
 * Subclasses inherit the Robolectric runner and the @Before step. Each test therefore starts with
 * Host's Maps service running and a fix at its centre, before it grants permissions or builds
 * activities. The helpers are package-private statics for those subclasses.
 */
package com.obdania.locationdemonative;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's set-up for each test: the Maps stand-in, the location permission and a fix at the
 * stand-in's centre.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION, CAMERA = Manifest.permission.CAMERA;

    @Before
    public void startHost() throws Exception {
        Host.startMaps();
        Host.giveFix(Host.centre()[0], Host.centre()[1]);
    }

    /**
     * Registers a rotation-vector sensor with the application's SensorManager, where activities
     * built afterwards can find it.
     */
    static Sensor addRotationSensor() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(sensor);
        return sensor;
    }

    /**
     * A finger put down and lifted at x, y of the view; true when the view took it.
     */
    static boolean tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down event's answer is the one returned. RadarOverlay says true only for a marker
        // hit, while HorizontalListView says true for any down.
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return taken;
    }
}
