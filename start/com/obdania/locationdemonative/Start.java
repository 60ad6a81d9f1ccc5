/*
 * Builds one text screen from the loaded list page and prints it: the type names with the selected
 * one in brackets, the empty text when visible, and a name, distance and rating line per place.
 * The setup calls run in the order the Host helpers need: startMaps before centre, the grants and
 * the fix before the page is built, and settle before any view is read.
 */
package com.obdania.locationdemonative;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: the Maps stand-in, the permissions and a fix
 * (the stand-in's centre, or -Dlat and -Dlng), then the list page, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.startMaps();
        Host.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        // Each coordinate falls back on its own; with only -Dlat=21.5, for example, the longitude
        // is still the centre's.
        Host.giveFix(Double.parseDouble(System.getProperty("lat", String.valueOf(Host.centre()[0]))),
                Double.parseDouble(System.getProperty("lng", String.valueOf(Host.centre()[1]))));
        LocationServicePage page = Robolectric.buildActivity(LocationServicePage.class).setup().get();
        Host.settle();

        StringBuilder screen = new StringBuilder("Types:");
        ViewGroup types = page.findViewById(R.id.type_list);
        // Selection is read from the item's background, which must be a ColorDrawable or the cast
        // fails.
        int selected = page.getResources().getColor(R.color.type_selected_background, null);
        for (int i = 0; i < types.getChildCount(); i++) {
            View item = types.getChildAt(i);
            String name = ((TextView) item.findViewById(R.id.type_name)).getText().toString();
            screen.append(((ColorDrawable) item.getBackground()).getColor() == selected ? " [" + name + "]" : " " + name);
        }
        TextView emptyText = page.findViewById(R.id.empty_text);
        if (emptyText.getVisibility() == View.VISIBLE)
            screen.append("\n").append(emptyText.getText());
        ListView placeList = page.findViewById(R.id.place_list);
        ListAdapter places = placeList.getAdapter();
        for (int i = 0; places != null && i < places.getCount(); i++) {
            // Calling getView with no convertView builds a row for every place, not only those the
            // ListView laid out; a null adapter prints no rows.
            View row = places.getView(i, null, placeList);
            screen.append("\n").append(((TextView) row.findViewById(R.id.place_name)).getText())
                    .append(" | ").append(((TextView) row.findViewById(R.id.place_distance)).getText())
                    .append(" | rating ").append(((TextView) row.findViewById(R.id.place_rating)).getText());
        }
        System.out.println(screen);
    }
}
