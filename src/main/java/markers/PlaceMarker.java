/*
 * Name, type and coordinates are fixed at construction. Elevation, placeId and photoUrl are set
 * afterwards, and until then they stay 0 or null. RadarOverlay reads the coordinates and subtracts
 * the device's altitude from the elevation, so a marker whose elevation was never set is placed at
 * height 0.
 */
package markers;

/**
 * One place as the AR overlay draws it: its name and type, where it is, and its elevation in
 * metres, used as its height.
 */
public class PlaceMarker {
    private final String name, type;
    private final double latitude, longitude;
    private double elevation;
    private String placeId, photoUrl;

    public PlaceMarker(String name, double latitude, double longitude, String type) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
