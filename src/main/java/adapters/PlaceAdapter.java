/*
 * Each call to getView fills a place_item row from the Place at that position. The adapter holds
 * the caller's list itself, so changes to that list show once the list view asks for rows again.
 * Photos load through ImageLoader, which drops a finished download when the row's image view no
 * longer carries that URL as its tag.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdania.locationdemonative.R;

import java.util.ArrayList;

import imageloader.ImageLoader;
import models.Place;

/**
 * Binds the found places to the place list: name, distance, rating and, where there is one, the
 * first photo.
 */
public class PlaceAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Place> places;

    public PlaceAdapter(Context context, ArrayList<Place> places) {
        this.context = context;
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Place getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the last place's values, so every field below is set again on
        // each call.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.place_item, parent, false);
        Place place = places.get(position);
        ((TextView) view.findViewById(R.id.place_name)).setText(place.getName());
        ((TextView) view.findViewById(R.id.place_distance)).setText(place.getDistance());
        ((TextView) view.findViewById(R.id.place_rating)).setText(place.getRating());
        ImageView photo = view.findViewById(R.id.place_photo);
        // The image and the tag are cleared first so a reused row shows no old photo. With the tag
        // null, a download still running for the earlier place finds a different tag and is
        // dropped.
        photo.setImageDrawable(null);
        photo.setTag(null);
        // An empty URL means there is no photo. The URL must not be null, because length() is
        // called on it.
        if (place.getPhotoUrl().length() > 0)
            ImageLoader.with(context).load(place.getPhotoUrl()).into(photo);
        return view;
    }
}
