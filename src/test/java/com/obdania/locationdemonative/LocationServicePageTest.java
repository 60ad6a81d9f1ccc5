/*
 * Robolectric tests of LocationServicePage, the list screen with a strip of place types, a list of
 * places of the selected type, an empty text and a back control. Each test sets permissions,
 * builds the page and waits with Host.settle for its requests and image loads. It then checks the
 * adapter contents, the views, the started intents or the permission requests. Permissions must be
 * granted before open, because the page asks for location while it starts.
 */
package com.obdania.locationdemonative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdania.locationdemonative.Others.HorizontalListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import models.TypeItem;

public class LocationServicePageTest extends AppTest {
    private LocationServicePage open() throws Exception {
        LocationServicePage page = Robolectric.buildActivity(LocationServicePage.class).setup().get();
        Host.settle();
        return page;
    }

    /**
     * Joins the names of all selected types with no separator, so equality with one name also
     * proves that only that type is selected.
     */
    private static String selectedTypes(LocationServicePage page) {
        HorizontalListView types = page.findViewById(R.id.type_list);
        StringBuilder selected = new StringBuilder();
        for (int i = 0; i < types.getAdapter().getCount(); i++)
            if (((TypeItem) types.getAdapter().getItem(i)).isSelected())
                selected.append(((TypeItem) types.getAdapter().getItem(i)).getType());
        return selected.toString();
    }

    /**
     * Taps at the middle of the child's horizontal span, half its height down. getChildAt reaches
     * only children that are laid out, so the index must be one on screen.
     */
    private static void tapType(LocationServicePage page, int index) throws Exception {
        HorizontalListView types = page.findViewById(R.id.type_list);
        View item = types.getChildAt(index);
        tap(types, (item.getLeft() + item.getRight()) / 2f, item.getHeight() / 2f);
        Host.settle();
    }

    @Test
    public void opensWithNearbyGasStationsNearestFirst() throws Exception {
        Host.grant(FINE);
        LocationServicePage page = open();

        // All 17 type views are laid out at once.
        assertEquals(17, ((HorizontalListView) page.findViewById(R.id.type_list)).getChildCount());
        assertEquals("gas_station", selectedTypes(page));
        assertEquals(2, page.placeAdapter.getCount());
        ListView list = page.findViewById(R.id.place_list);
        View first = list.getChildAt(0);
        assertEquals("Andalus Fuel", ((TextView) first.findViewById(R.id.place_name)).getText().toString());
        // The distance shows with two decimals and a " Km" suffix.
        assertEquals("0.49 Km", ((TextView) first.findViewById(R.id.place_distance)).getText().toString());
        assertEquals("4.1", ((TextView) first.findViewById(R.id.place_rating)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.place_photo)).getDrawable());
        assertEquals("Corniche Petrol", page.placeAdapter.getItem(1).getName());
        assertEquals(View.GONE, page.findViewById(R.id.empty_text).getVisibility());
        // The latest dialog must be a ProgressDialog that was already dismissed when loading
        // ended.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page.findViewById(R.id.back_layout).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void tappedTypeIsHighlightedAndFetchedWithItsLastRecognisedType() throws Exception {
        Host.grant(FINE);
        LocationServicePage page = open();

        // Index 14 of the strip is bank: after the tap it alone is selected and the list is
        // fetched again.
        tapType(page, 14);

        assertEquals("bank", selectedTypes(page));
        assertEquals(1, page.placeAdapter.getCount());
        assertEquals("Riyad Bank Branch", page.placeAdapter.getItem(0).getName());
        // Its types are bank, atm, finance: the last recognised one is its type.
        assertEquals("atm", page.placeAdapter.getItem(0).getType());
    }

    @Test
    public void tappedPlaceOpensItsDetailPage() throws Exception {
        Host.grant(FINE);
        LocationServicePage page = open();
        ListView list = page.findViewById(R.id.place_list);

        // Fires the list's item click for position 0, the nearest place.
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(LocationServiceDetailPage.class.getName(), intent.getComponent().getClassName());
        assertEquals("gas-andalus", intent.getStringExtra("PlaceId"));
        assertEquals("gas_station", intent.getStringExtra("Intent-Type"));
        assertEquals("21.5473", intent.getStringExtra("Intent-Lat"));
        assertEquals("39.1748", intent.getStringExtra("Intent-Lng"));
    }

    @Test
    public void noResultsEmptyTheListAndShowTheEmptyText() throws Exception {
        Host.grant(FINE);
        LocationServicePage page = open();
        // The new fix is given after open, so it takes effect only on the next fetch, the one the
        // tap below starts; the test expects no place near it.
        Host.giveFix(10, 10);

        tapType(page, 0);

        assertEquals(0, page.placeAdapter.getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void withoutLocationPermissionThePageAsksForIt() throws Exception {
        // Nothing is granted here, so FINE must be the first permission the page requests.
        LocationServicePage page = open();

        assertEquals(FINE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aClosedPageGetsNoMoreLocationUpdates() throws Exception {
        Host.grant(FINE);
        ActivityController<LocationServicePage> controller = Robolectric.buildActivity(LocationServicePage.class).setup();
        Host.settle();
        LocationManager locationManager = controller.get().getSystemService(LocationManager.class);
        // The activity itself is a registered location listener while it runs.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(controller.get()));

        // Pause, stop and destroy run in the framework's order; afterwards the page must have
        // removed itself from the listeners in one of those steps.
        controller.pause().stop().destroy();

        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(controller.get()));
    }
}
