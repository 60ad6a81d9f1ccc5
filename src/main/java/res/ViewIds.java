package res;

import com.obdania.locationdemonative.R;

/**
 * The view ids under the names that the activities use.
 */
public final class ViewIds {
    public static final int back_layout = R.id.back_layout;
    public static final int place_list = R.id.place_list;
    public static final int type_list = R.id.type_list;
    public static final int empty_text = R.id.empty_text;
    public static final int elevation_button = R.id.elevation_button;
    public static final int backLayout = R.id.backLayout;
    public static final int headerLayout = R.id.headerLayout;
    public static final int typeIcon = R.id.typeIcon;
    public static final int nameView = R.id.nameView;
    public static final int ratingView = R.id.ratingView;
    public static final int ratingBar = R.id.ratingBar;
    public static final int directionsLayout = R.id.directionsLayout;
    public static final int callLayout = R.id.callLayout;
    public static final int photosLabel = R.id.photosLabel;
    public static final int photosLayout = R.id.photosLayout;
    public static final int infoLayout = R.id.infoLayout;
    public static final int hoursLayout = R.id.hoursLayout;
    public static final int photosContainer = R.id.photosContainer;
    public static final int addressView = R.id.addressView;
    public static final int hoursView = R.id.hoursView;
    public static final int mapContainer = R.id.mapContainer;
    public static final int photoView = R.id.photoView;
}
