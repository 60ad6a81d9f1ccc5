package res;

import com.obdania.locationdemonative.R;

/**
 * The layout ids under the names that the activities use.
 */
public final class LayoutIds {
    public static final int location_service_page = R.layout.location_service_page;
    public static final int locationServiceDetail = R.layout.location_service_detail;
    public static final int photoItem = R.layout.photo_item;
}
