/*
 * Robolectric tests of LocationServiceDetailPage. Each test builds the page from an Intent with a
 * place id, a type and coordinates as strings, and waits with Host.settle until its requests and
 * image loads end. It then checks the page's views, its map, and the dialogs and intents it
 * produces. open grants FINE first, so every test starts with that permission; CALL_PHONE is held
 * only where a test grants it before opening.
 */
package com.obdania.locationdemonative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LocationServiceDetailPageTest extends AppTest {
    /**
     * Granting before buildActivity lets the permission check made during setup see it. settle
     * then waits for the fetch, so the views are filled by the time the page is returned.
     */
    private LocationServiceDetailPage open(String placeId, String lat, String lng) throws Exception {
        Host.grant(FINE);
        // The extras go as strings, the same way LocationServicePage passes them in
        // tappedPlaceOpensItsDetailPage.
        Intent intent = new Intent().putExtra("PlaceId", placeId).putExtra("Intent-Type", "gas_station")
                .putExtra("Intent-Lat", lat).putExtra("Intent-Lng", lng);
        LocationServiceDetailPage page = Robolectric.buildActivity(LocationServiceDetailPage.class, intent).setup().get();
        Host.settle();
        return page;
    }

    private LocationServiceDetailPage openAndalus() throws Exception {
        return open("gas-andalus", "21.5473", "39.1748");
    }

    private static String text(LocationServiceDetailPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsFillTheViews() throws Exception {
        LocationServiceDetailPage page = openAndalus();

        // The drawable's shadow tells which resource it was loaded from, so this checks that the
        // icon follows the gas_station type given in the Intent.
        assertEquals(R.drawable.gas_station, shadowOf(((ImageView) page.findViewById(R.id.typeIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("Andalus Fuel", text(page, R.id.nameView));
        assertEquals("4.1", text(page, R.id.ratingView));
        assertEquals(4.1f, ((RatingBar) page.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals("Al Andalus Rd, Jeddah", text(page, R.id.addressView));
        // Only the start is pinned: a leading newline, then one line per day.
        assertTrue(text(page, R.id.hoursView).startsWith("\nMonday: Open 24 hours\nTuesday"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.callLayout).getVisibility());
        assertEquals("Photos(2)", text(page, R.id.photosLabel));
        ViewGroup photos = page.findViewById(R.id.photosContainer);
        assertEquals(2, photos.getChildCount());
        for (int i = 0; i < 2; i++)
            assertNotNull(((ImageView) photos.getChildAt(i).findViewById(R.id.photoView)).getDrawable());
        // This expects the page to have made a dialog, since a null here would throw, and to have
        // dismissed it once loading ended.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theMapMarksThePlace() throws Exception {
        LocationServiceDetailPage page = openAndalus();

        // map.markers holds each MarkerOptions added and map.camera the last moveCamera update;
        // only the camera's longitude is compared.
        LatLng marker = page.map.markers.get(0).getPosition();
        assertEquals(21.5473, marker.latitude, 1e-9);
        assertEquals(39.1748, marker.longitude, 1e-9);
        assertEquals(39.1748, page.map.camera.target.longitude, 1e-9);
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.mapContainer)).getChildCount());
    }

    @Test
    public void callConfirmsTheNumberAndCallsIt() throws Exception {
        Host.grant(Manifest.permission.CALL_PHONE);
        LocationServiceDetailPage page = openAndalus();

        page.findViewById(R.id.callLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("+966 12 600 1001", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button starts the call, and settle runs any work it posted before
        // the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+966 12 600 1001", call.getDataString());
    }

    @Test
    public void deniedCallPermissionClosesThePage() throws Exception {
        LocationServiceDetailPage page = openAndalus();

        page.findViewById(R.id.callLayout).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed straight to onRequestPermissionsResult with the page's own
        // CALL_PERMISSION_REQUEST code, so the page handles it as the answer to its call request.
        page.onRequestPermissionsResult(page.CALL_PERMISSION_REQUEST, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(page.isFinishing());
    }

    @Test
    public void directionsRunFromTheDeviceToThePlace() throws Exception {
        LocationServiceDetailPage page = openAndalus();

        page.findViewById(R.id.directionsLayout).performClick();

        Intent directions = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // daddr equals the Intent-Lat and Intent-Lng extras from openAndalus, while saddr is a
        // different point, the start of the route.
        assertEquals("http://maps.google.com/maps?saddr=21.5433,39.1728&daddr=21.5473,39.1748", directions.getDataString());
    }

    @Test
    public void anUnknownPlaceLeavesTheLayoutAsItWas() throws Exception {
        // With a place id that matches nothing, the name stays empty, the photo and hours sections
        // keep their inflated visibility, and the dialog is still dismissed.
        LocationServiceDetailPage page = open("no-such-place", "21.5473", "39.1748");

        assertEquals("", text(page, R.id.nameView));
        assertEquals(View.VISIBLE, page.findViewById(R.id.photosLayout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.hoursLayout).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPlaceWithoutPhoneHoursOrPhotosHidesThem() throws Exception {
        LocationServiceDetailPage page = open("gas-corniche", "21.5343", "39.1668");

        assertEquals("Corniche Petrol", text(page, R.id.nameView));
        // INVISIBLE keeps the call row's space in the layout, while GONE gives up the space of the
        // photo and hours sections.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.callLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.photosLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.hoursLayout).getVisibility());
    }
}
