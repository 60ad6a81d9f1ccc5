/*
 * Every field is a String that starts as null, and no setter checks or converts its value. Being
 * Serializable lets whole ArrayLists of places travel in Intent extras, which the tests read back
 * with getSerializableExtra. PlaceAdapter shows distance and rating as they are and calls length()
 * on the photo URL, so places shown there need photoUrl set, as an empty string when there is no
 * photo.
 */
package models;

import java.io.Serializable;

/**
 * One place of a nearby search. The elevation list of the list page holds the same class, with
 * only the elevation set. Coordinates stay as the response text.
 */
public class Place implements Serializable {
    private String type, name, lat, lng, placeId, icon, rating, distance, photoUrl, elevation;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getElevation() {
        return elevation;
    }

    public void setElevation(String elevation) {
        this.elevation = elevation;
    }
}
