/*
 * Drives the place list page and the AR page together under Robolectric. openList opens the list
 * with the chosen permissions, and tapElevation presses the elevation button and returns the
 * activity it started. openAr builds the AR page from that intent, and rotate feeds it a rotation
 * vector. Host.settle runs after each step that starts work, before anything is checked. The tests
 * cover the intent extras, the permission requests, marker hits as rotation and fix change, the
 * back key, the result passed to the list page, and listener registration across pause and resume.
 */
package com.obdania.locationdemonative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

import models.Place;

public class LocationServiceArgumentRealityTest extends AppTest {
    /** Due south of the stand-in's Andalus Fuel, 445 m away. */
    private static final double LAT = 21.5433, LNG = 39.1748;
    /**
     * S is the square root of one half, the sine and cosine of 45 degrees. So {S,0,0,S} is a
     * quarter turn about the device's x axis, and {0,S,S,0}, whose last value is 0, is a half turn
     * about the axis between y and z.
     */
    private static final float S = (float) Math.sqrt(0.5);
    /** Rotation vectors of a device held upright, its camera facing north or south. */
    private static final float[] FACING_NORTH = {S, 0, 0, S}, FACING_SOUTH = {0, S, S, 0};
    /**
     * openList sets this and rotate uses it, so rotate needs openList to have run in the same
     * test.
     */
    private Sensor rotationSensor;

    private LocationServicePage openList(String... permissions) throws Exception {
        Host.grant(permissions);
        // The sensor is added before any activity is built, so the pages can find it when they
        // start.
        rotationSensor = addRotationSensor();
        LocationServicePage page = Robolectric.buildActivity(LocationServicePage.class).setup().get();
        Host.settle();
        return page;
    }

    private static IntentForResult tapElevation(LocationServicePage page) throws Exception {
        page.findViewById(R.id.elevation_button).performClick();
        Host.settle();
        // This is null when the button started nothing, as when there are no places or a
        // permission is still being asked for.
        return shadowOf(page).getNextStartedActivityForResult();
    }

    private LocationServiceArgumentReality openAr(Intent intent) throws Exception {
        LocationServiceArgumentReality ar = Robolectric.buildActivity(LocationServiceArgumentReality.class, intent).setup().get();
        Host.settle();
        return ar;
    }

    private void rotate(LocationServiceArgumentReality ar, float[] rotationVector) {
        // The event reaches every listener registered with the activity's SensorManager, so the AR
        // page reacts only while it is listening.
        shadowOf(ar.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(rotationSensor).setValues(rotationVector).setTimestamp(1).build());
    }

    /**
     * The list opens with gas_station selected. The AR page is started for a result with
     * placeRequestCode and receives the places plus one elevation entry per place.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void elevationButtonOpensTheArViewWithBothLists() throws Exception {
        LocationServicePage page = openList(FINE, CAMERA);

        IntentForResult started = tapElevation(page);

        assertEquals(LocationServiceArgumentReality.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(page.placeRequestCode, started.requestCode);
        assertEquals("gas_station", started.intent.getStringExtra("SelectedType"));
        ArrayList<Place> places = (ArrayList<Place>) started.intent.getSerializableExtra("LocationList");
        ArrayList<Place> elevations = (ArrayList<Place>) started.intent.getSerializableExtra("LocationElevationList");
        assertEquals("Andalus Fuel", places.get(0).getName());
        assertEquals(places.size(), elevations.size());
        // parseFloat throws, failing the test, unless the elevation is numeric text.
        Float.parseFloat(elevations.get(1).getElevation());
    }

    @Test
    public void elevationButtonWithNoPlacesSaysSo() throws Exception {
        // At 10, 10 the search finds no places, so the button has nothing to pass on.
        Host.giveFix(10, 10);
        LocationServicePage page = openList(FINE, CAMERA);

        // No activity is started, so getNextStartedActivityForResult gives null.
        assertEquals(null, tapElevation(page));
        assertEquals("No places found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elevationButtonAsksForTheCameraAndGoesOnOnceGranted() throws Exception {
        LocationServicePage page = openList(FINE);

        // Without the camera permission, the first press only asks for it.
        tapElevation(page);
        assertEquals(CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        Host.grant(CAMERA);
        // Calling the result handler directly with the page's permissionRequestCode plays the
        // user's answer.
        page.onRequestPermissionsResult(page.permissionRequestCode, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.settle();

        assertEquals(LocationServiceArgumentReality.class.getName(),
                shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aTapOnTheMarkerAheadOpensItsDetailPage() throws Exception {
        // From LAT, LNG the place lies straight ahead when facing north, so its marker must land
        // within RadarOverlay's 48 px hit radius of the centre.
        Host.giveFix(LAT, LNG);
        LocationServicePage page = openList(FINE, CAMERA);
        IntentForResult started = tapElevation(page);
        LocationServiceArgumentReality ar = openAr(started.intent);
        // With the default locale the English flag is shown.
        assertEquals(R.drawable.language_english, shadowOf(((ImageView) ar.findViewById(R.id.languageImage)).getDrawable()).getCreatedFromResId());

        rotate(ar, FACING_NORTH);
        View root = ar.findViewById(R.id.rootLayout);
        // The tap goes through the root layout, so it reaches the overlay the way a real touch
        // would.
        tap(root, root.getWidth() / 2f, root.getHeight() / 2f);

        assertEquals(Activity.RESULT_OK, shadowOf(ar).getResultCode());
        // The AR result is handed back to the list page, which opens the detail page for the
        // tapped place. Its latitude arrives as the response text.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(ar).getResultIntent());
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(LocationServiceDetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals("gas-andalus", detail.getStringExtra("PlaceId"));
        assertEquals("21.5473", detail.getStringExtra("Intent-Lat"));
    }

    @Test
    public void rotationAndLocationUpdatesMoveTheMarkers() throws Exception {
        Host.giveFix(LAT, LNG);
        LocationServiceArgumentReality ar = openAr(tapElevation(openList(FINE, CAMERA)).intent);
        // The overlay is the container's last child, so it is drawn after the others.
        ViewGroup arContainer = ar.findViewById(R.id.arContainer);
        View overlay = arContainer.getChildAt(arContainer.getChildCount() - 1);
        float x = overlay.getWidth() / 2f, y = overlay.getHeight() / 2f;

        // Facing south puts the place behind the camera, where w is at most 0 and nothing can be
        // hit.
        rotate(ar, FACING_SOUTH);
        assertFalse(tap(overlay, x, y));
        rotate(ar, FACING_NORTH);
        // At 21.5500 the device is about 0.0027 degrees, some 300 m, north of the place at
        // 21.5473, so facing north puts the place behind it again.
        Host.giveFix(21.5500, LNG);
        Host.settle();
        assertFalse(tap(overlay, x, y));
        Host.giveFix(LAT, LNG);
        Host.settle();
        // Back at LAT, LNG the marker is ahead again, and the centre tap hits it.
        assertTrue(tap(overlay, x, y));
    }

    @Test
    public void aTapElsewhereClosesWithoutAResultAndBackIsConsumed() throws Exception {
        // The locale changes only while the page is built and is restored straight away, so later
        // tests run in US English.
        Locale.setDefault(new Locale("ar"));
        LocationServiceArgumentReality ar = openAr(tapElevation(openList(FINE, CAMERA)).intent);
        Locale.setDefault(Locale.US);
        assertEquals(R.drawable.language_arabic, shadowOf(((ImageView) ar.findViewById(R.id.languageImage)).getDrawable()).getCreatedFromResId());

        // The back key is consumed without finishing the page.
        assertTrue(ar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(ar.isFinishing());
        // performClick is not a touch, so no marker is hit and the page closes with
        // RESULT_CANCELED.
        ar.findViewById(R.id.rootLayout).performClick();

        assertTrue(ar.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ar).getResultCode());
    }

    @Test
    public void itsOwnSearchResultsBecomeTheMarkers() throws Exception {
        Host.giveFix(LAT, LNG);
        Intent intent = tapElevation(openList(FINE, CAMERA)).intent;
        // The passed list is emptied, yet the place is still found, which shows the markers come
        // from the AR page's own search.
        intent.putExtra("LocationList", new ArrayList<Place>());
        LocationServiceArgumentReality ar = openAr(intent);

        rotate(ar, FACING_NORTH);
        View root = ar.findViewById(R.id.rootLayout);
        tap(root, root.getWidth() / 2f, root.getHeight() / 2f);

        assertEquals(Activity.RESULT_OK, shadowOf(ar).getResultCode());
        assertEquals("gas-andalus", shadowOf(ar).getResultIntent().getStringExtra("PlaceId"));
    }

    @Test
    public void pausedItGetsNoLocationOrRotationUpdatesTillItResumes() throws Exception {
        Intent intent = tapElevation(openList(FINE, CAMERA)).intent;
        ActivityController<LocationServiceArgumentReality> controller = Robolectric.buildActivity(LocationServiceArgumentReality.class, intent).setup();
        LocationServiceArgumentReality ar = controller.get();
        LocationManager locationManager = ar.getSystemService(LocationManager.class);
        SensorManager sensorManager = ar.getSystemService(SensorManager.class);

        controller.pause();
        // The activity itself is the location and sensor listener; pause removes it from both, and
        // resume adds it back.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(ar));
        assertFalse(shadowOf(sensorManager).hasListener(ar));
        controller.resume();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(ar));
        assertTrue(shadowOf(sensorManager).hasListener(ar));
    }

    @Test
    public void itAsksForOnePermissionAtATimeAndNotAgainAfterADenial() throws Exception {
        Intent intent = tapElevation(openList(FINE, CAMERA)).intent;
        // Permissions are denied only after the list page has run, so the AR page finds both
        // missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(FINE, CAMERA);
        ActivityController<LocationServiceArgumentReality> controller = Robolectric.buildActivity(LocationServiceArgumentReality.class, intent).setup();
        LocationServiceArgumentReality ar = controller.get();

        // Location is asked for first, on its own.
        assertEquals(FINE, shadowOf(ar).getLastRequestedPermission().requestedPermissions[0]);
        Host.grant(FINE);
        ar.onRequestPermissionsResult(0, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Pausing and resuming triggers the next check, which now asks for the camera.
        controller.pause().resume();
        PermissionsRequest cameraRequest = shadowOf(ar).getLastRequestedPermission();
        assertEquals(CAMERA, cameraRequest.requestedPermissions[0]);
        ar.onRequestPermissionsResult(11, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();

        // The same request object shows that no new request was made after the denial.
        assertSame(cameraRequest, shadowOf(ar).getLastRequestedPermission());
    }
}
