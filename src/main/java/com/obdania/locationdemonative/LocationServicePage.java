/*
 * Finds nearby places of one category around the device, lists them with distance and rating, and
 * can pass them with their elevations to an augmented-reality activity. On creation the activity
 * registers itself for LocationManager updates and builds the fixed category strip. If
 * GpsLocationTracker reports an enabled, requested fix, it runs a search; onResume and category
 * taps can also search. fetchPlaces turns the nearby-search JSON into places and a pipe-joined
 * coordinate string, which requestElevation sends to the elevation endpoint. fetchElevation then
 * starts the augmented-reality screen with both lists, and a place picked there or tapped in the
 * list opens the detail page.
 */
package com.obdania.locationdemonative;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obdania.locationdemonative.Others.GpsLocationTracker;
import com.obdania.locationdemonative.Others.HorizontalListView;
import com.obdania.locationdemonative.Others.PermissionHelper;
import com.obdania.locationdemonative.Others.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.PlaceAdapter;
import adapters.TypeAdapter;

import models.Place;
import models.TypeItem;

/**
 * Implements LocationListener so the LocationManager can push fixes into currentLocation. The
 * coordinates used in search URLs come from GpsLocationTracker instead, and are copied into
 * latitude and longitude just before each request.
 */
public class LocationServicePage extends Activity implements LocationListener {
    // Atributs
    private GpsLocationTracker locationTracker;
    /**
     * Category chips shown in typeListView; filled once in initViews, and their selected flags are
     * rewritten after each search and each category tap.
     */
    private ArrayList<TypeItem> typeItems;
    private ArrayList<Place> places;
    /**
     * One Place per entry of the elevation response, holding only an elevation value, in the order
     * of the response's results array.
     */
    private ArrayList<Place> elevationList;
    private RelativeLayout backLayout;
    private ImageView elevationButton;
    private TextView emptyText;
    private ListView placeList;
    private HorizontalListView typeListView;
    private TypeAdapter typeAdapter;
    /**
     * Rebuilt on every places response rather than notified, so the list always binds to the
     * current contents of places.
     */
    PlaceAdapter placeAdapter;
    private RequestSender httpRequest;
    /**
     * Category used in the onResume and category-tap search URLs and for highlighting the matching
     * chip; it starts as gas_station.
     */
    private String selectedType;
    /**
     * Coordinates of the last successful places response, formatted as lat,lng pairs joined by
     * "|", for example "1.5,2.5|3.5,4.5". It stays null until the first OK response, and hasPlaces
     * is only set true after it is built.
     */
    private StringBuilder locationsParam;
    /**
     * hasPlaces gates requestElevation; gpsEnabled, networkEnabled and locationReady are filled by
     * startLocationUpdates from the provider states.
     */
    boolean hasPlaces, hasElevation, gpsEnabled, networkEnabled, locationReady;
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult only reacts to
     * this code.
     */
    final int permissionRequestCode = 111;
    /**
     * Request code for the augmented-reality activity; onActivityResult forwards only results
     * carrying this code and RESULT_OK.
     */
    final int placeRequestCode = 101;

    // Decides GPS current Location.
    private LocationManager locationManager;
    /**
     * Last known or last pushed fix from the LocationManager, written by startLocationUpdates and
     * onLocationChanged.
     */
    public Location currentLocation;
    /**
     * Both stay 0 until a GpsLocationTracker reading is copied in before a search.
     */
    private double latitude = 0, longitude = 0;
    /**
     * At most one dialog is referenced at a time, because showProgress dismisses the previous one
     * before creating a new one.
     */
    private ProgressDialog progressDialog;

    /**
     * Runs before onCreate, so these defaults are in place before any search or chip highlighting
     * reads them.
     */
    public LocationServicePage() {
        // Constructor
        this.selectedType = "gas_station";
        this.hasPlaces = false;
        this.hasElevation = false;
    }

    // Functions
    private void initTypeList() {
        // Data Binding to List
        this.typeAdapter = new TypeAdapter(this, this.typeItems);
        // Must run after typeItems is filled in initViews; later selection changes reuse this
        // adapter through notifyDataSetChanged.
        this.typeListView.setAdapter(this.typeAdapter);
    }

    /**
     * Used only from initViews. The URL uses the tracker coordinates copied there, a 2000 m radius
     * and the gas_station type.
     */
    private void searchNearby() {
        // Without location permission no request is sent and the user is prompted instead. Nothing
        // retries the search here once permission is granted.
        if (PermissionHelper.isPermissionGranted(this)) {
            // Generate Requests Param
            String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                    "location=" + this.latitude + "," + this.longitude + "&radius=2000" +
                    "&type=" + "gas_station" + "&sensor=" + true +
                    "&key=" + "YOUR_API_KEY";
            // Get & Handle for Fetch Places
            fetchPlaces(url);
        } else
            PermissionHelper.requestLocationPermission(this);
    }

    /**
     * Checks run in order: camera permission first, then whether a places search succeeded, then
     * location permission. Only when all three pass is the elevation request sent with the
     * coordinates collected in locationsParam.
     */
    private void requestElevation() {
        // When camera access is missing, the request is deferred; onRequestPermissionsResult calls
        // this method again once the camera prompt is granted.
        if (!hasCameraPermission())
            requestPermission();
        else if (hasPlaces) {
            // Reached only when hasPlaces is true, which guarantees locationsParam has been built
            // by fetchPlaces.
            if (PermissionHelper.isPermissionGranted(this)) {
                // Generate Requests Param
                String url = "https://maps.googleapis.com/maps/api/elevation/json?" +
                        "locations=" + locationsParam + "&key=" + "YOUR_API_KEY";
                // Get & Handle for Fetch Elevations
                fetchElevation(url);
            } else
                PermissionHelper.requestLocationPermission(this);
        } else
            Toast.makeText(this, getResources().getText(R.string.no_places_found), Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares against PERMISSION_GRANTED, so both a denied and a never-asked permission return
     * false.
     */
    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(LocationServicePage.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called once from onCreate before initViews. It registers this activity with both enabled
     * providers and seeds currentLocation from their cached fixes.
     */
    private void startLocationUpdates() {
        // Below Android M, permissions are granted at install time, so the runtime check applies
        // only from M upward; without fine location the method returns with nothing registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Location permission not granted
                return;
            }
        }

        try {
            // Kept in a field so onDestroy can unregister this listener.
            this.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // get GPS status
            this.gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // get network provider status
            this.networkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // locationReady is false only when both providers are off; one enabled provider is
            // enough to make it true.
            if (!this.networkEnabled && !this.gpsEnabled)
                this.locationReady = false;
            else this.locationReady = true;

            // if a provider is enabled then query its last known location
            if (this.networkEnabled) {
                // Asks for network fixes at most every 1000 ms and only after moving at least 100
                // m, delivered to onLocationChanged.
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 100, this);
                if (this.locationManager != null)
                    this.currentLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // GPS is queried after the network provider, so when both are enabled its last known
            // location replaces the network one, unless GPS has no cached fix.
            if (this.gpsEnabled) {
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 100, this);
                if (this.locationManager != null && this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null)
                    this.currentLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception ex) {
            // Any failure in registering or reading providers is only logged, leaving the provider
            // flags and currentLocation as far as they got.
            Log.e("LocationService", ex.getMessage());
        }
    }

    /**
     * Binds views, builds the category chips and, if a GPS fix is available, runs the first
     * search. It must run after setContentView, or the findViewById calls return null.
     */
    private void initViews() {
        // Layouts Initiate
        this.backLayout = findViewById(R.id.back_layout);
        this.placeList = findViewById(R.id.place_list);
        this.typeListView = findViewById(R.id.type_list);
        this.emptyText = findViewById(R.id.empty_text);
        this.elevationButton = findViewById(R.id.elevation_button);
        // Objects Initiate
        this.places = new ArrayList<>();
        this.typeItems = new ArrayList<>();
        this.elevationList = new ArrayList<>();
        // GpsLocationTracker is created here and again in onResume and on each category tap, so
        // each search reads a fresh tracker.
        this.locationTracker = new GpsLocationTracker(this);
        // Init Types
        this.typeItems.clear();
        // Seventeen fixed categories; the first argument is the type string matched against
        // selectedType and sent in search URLs. The last argument is passed to TypeItem as given.
        this.typeItems.add(new TypeItem("gas_station", getResources().getString(R.string.gas_station), R.drawable.gas_station, false));
        this.typeItems.add(new TypeItem("police", getResources().getString(R.string.police), R.drawable.police, false));
        this.typeItems.add(new TypeItem("hospital", getResources().getString(R.string.hospital), R.drawable.hospital, false));
        this.typeItems.add(new TypeItem("pharmacy", getResources().getString(R.string.pharmacy), R.drawable.pharmacy, false));
        this.typeItems.add(new TypeItem("mosque", getResources().getString(R.string.mosque), R.drawable.mosque, true));
        this.typeItems.add(new TypeItem("university", getResources().getString(R.string.university), R.drawable.university, true));
        this.typeItems.add(new TypeItem("embassy", getResources().getString(R.string.embassy), R.drawable.embassy, true));
        this.typeItems.add(new TypeItem("post_office", getResources().getString(R.string.post_office), R.drawable.post_office, true));
        this.typeItems.add(new TypeItem("parking", getResources().getString(R.string.parking), R.drawable.parking, false));
        this.typeItems.add(new TypeItem("airport", getResources().getString(R.string.airport), R.drawable.airport, true));
        this.typeItems.add(new TypeItem("car_dealer", getResources().getString(R.string.car_dealer), R.drawable.car_dealer, false));
        this.typeItems.add(new TypeItem("car_repair", getResources().getString(R.string.car_repair), R.drawable.car_repair, false));
        this.typeItems.add(new TypeItem("car_wash", getResources().getString(R.string.car_wash), R.drawable.car_wash, false));
        this.typeItems.add(new TypeItem("insurance_agency", getResources().getString(R.string.insurance_agency), R.drawable.insurance_agency, false));
        this.typeItems.add(new TypeItem("bank", getResources().getString(R.string.bank), R.drawable.bank, false));
        this.typeItems.add(new TypeItem("atm", getResources().getString(R.string.atm), R.drawable.atm, true));
        this.typeItems.add(new TypeItem("hardware_store", getResources().getString(R.string.hardware_store), R.drawable.hardware_store, true));

        // Init Type List
        initTypeList();

        // A search only starts when GPS is enabled and the tracker reports a requested location;
        // otherwise the list stays empty until onResume or a category tap.
        if (this.locationTracker.isGpsEnabled() && this.locationTracker.isLocationRequested()) {
            // Get Current GPS Location
            this.latitude = this.locationTracker.getLatitude();
            this.longitude = this.locationTracker.getLongitude();
            // Search Nearby Places
            searchNearby();
        }
    }

    /**
     * Sends the nearby-search URL and, on a result, rebuilds places, locationsParam and the list.
     * The dialog is shown before sending and hidden in both callbacks.
     */
    private void fetchPlaces(String url) {
        // Show Loading
        showProgress(LocationServicePage.this);
        // Parameters
        HashMap<String, String> params = new HashMap<>();
        // RequestSender
        this.httpRequest = new RequestSender(this);
        // Sent as POST with an empty parameter map, since every query value is already in the URL.
        this.httpRequest.sendRequest(url, RequestSender.POST, params, "0", new RequestSender.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Create a JSONObject from the result
                    JSONObject jsonObject = new JSONObject(result);
                    // Handle the response
                    if (jsonObject.length() > 0) {
                        // A non-empty response whose status is not OK clears places and sets
                        // hasPlaces false. An empty JSON object skips both branches and leaves the
                        // previous places and flag in place.
                        if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
                            // Vars
                            JSONObject locationObj;
                            JSONObject geometryObj;
                            String placeType, placeRating, photoUrl = "", separator = "";
                            double placeLat, placeLng;
                            // Get the results array
                            JSONArray resultsArray = jsonObject.getJSONArray("results");
                            // Clear the ArrayList
                            places.clear();
                            // Rebuilt on every OK response, so elevations are always requested for
                            // the latest list of places.
                            locationsParam = new StringBuilder();
                            // Loop through the array elements
                            for (int i = 0; i < resultsArray.length(); i++) {
                                // Get the current element
                                JSONObject place = resultsArray.getJSONObject(i);
                                // Get longitude-latitude
                                Place p = new Place();
                                // A result without geometry.location throws JSONException, which
                                // ends the whole loop; places keeps the entries added so far, and
                                // hasPlaces keeps its previous value.
                                geometryObj = place.getJSONObject("geometry");
                                locationObj = geometryObj.getJSONObject("location");
                                // Put photos in place data
                                if (place.has("photos") && place.get("photos") instanceof JSONArray) {
                                    JSONArray photosObj = place.getJSONArray("photos");
                                    // Only the first photo's reference is used, with a width of
                                    // 500 in the photo URL.
                                    if (photosObj.length() > 0)
                                        photoUrl = "https://maps.googleapis.com/maps/api/place/" +
                                                "photo?maxwidth=500&photoreference=" + photosObj.getJSONObject(0).getString("photo_reference") +
                                                "&key=" + "YOUR_API_KEY";
                                } else photoUrl = "";
                                // Get latitude and longitude as numbers
                                placeLat = Double.parseDouble(locationObj.getString("lat"));
                                // Read as strings and parsed, so numeric JSON values are accepted
                                // through getString's conversion.
                                placeLng = Double.parseDouble(locationObj.getString("lng"));
                                // Location-building
                                locationsParam.append(separator);
                                // The separator is empty for the first place and "|" afterwards,
                                // so two places give "lat1,lng1|lat2,lng2" with no leading bar.
                                locationsParam.append(locationObj.getString("lat")).append(",").append(locationObj.getString("lng"));
                                // Calculate the distance between the two locations
                                Location locationA = new Location("locationA");
                                locationA.setLatitude(latitude);
                                locationA.setLongitude(longitude);
                                Location locationB = new Location("locationB");
                                locationB.setLatitude(placeLat);
                                locationB.setLongitude(placeLng);
                                // Straight-line distance from the tracker position to the place.
                                // For example, 1234.5 m becomes 1.2345 km and is shown as "1.23
                                // Km" below.
                                float distanceInMeters = locationA.distanceTo(locationB);
                                float distanceInKm = distanceInMeters / 1000; // Convert meters to kilometers
                                // Get place rating
                                if (place.has("rating"))
                                    placeRating = place.getString("rating");
                                else placeRating = "0.0";
                                // Get place type
                                placeType = "";
                                // Each known type in the array overwrites placeType, so the last
                                // match in array order wins. For example,
                                // ["atm","bank","point_of_interest"] gives "bank"; an array with
                                // no known type leaves it empty.
                                if (place.has("types") && place.get("types") instanceof JSONArray) {
                                    JSONArray typesObj = place.getJSONArray("types");
                                    for (int j = 0; j < typesObj.length(); j++) {
                                        if (typesObj.getString(j).equalsIgnoreCase("atm"))
                                            placeType = "atm";
                                        else if (typesObj.getString(j).equalsIgnoreCase("bank"))
                                            placeType = "bank";
                                        else if (typesObj.getString(j).equalsIgnoreCase("car_dealer"))
                                            placeType = "car_dealer";
                                        else if (typesObj.getString(j).equalsIgnoreCase("car_repair"))
                                            placeType = "car_repair";
                                        else if (typesObj.getString(j).equalsIgnoreCase("car_wash"))
                                            placeType = "car_wash";
                                        else if (typesObj.getString(j).equalsIgnoreCase("gas_station"))
                                            placeType = "gas_station";
                                        else if (typesObj.getString(j).equalsIgnoreCase("hospital"))
                                            placeType = "hospital";
                                        else if (typesObj.getString(j).equalsIgnoreCase("insurance_agency"))
                                            placeType = "insurance_agency";
                                        else if (typesObj.getString(j).equalsIgnoreCase("parking"))
                                            placeType = "parking";
                                        else if (typesObj.getString(j).equalsIgnoreCase("pharmacy"))
                                            placeType = "pharmacy";
                                        else if (typesObj.getString(j).equalsIgnoreCase("police"))
                                            placeType = "police";
                                        else if (typesObj.getString(j).equalsIgnoreCase("post_office"))
                                            placeType = "post_office";
                                        else if (typesObj.getString(j).equalsIgnoreCase("mosque"))
                                            placeType = "mosque";
                                        else if (typesObj.getString(j).equalsIgnoreCase("airport"))
                                            placeType = "airport";
                                        else if (typesObj.getString(j).equalsIgnoreCase("embassy"))
                                            placeType = "embassy";
                                        else if (typesObj.getString(j).equalsIgnoreCase("university"))
                                            placeType = "university";
                                        else if (typesObj.getString(j).equalsIgnoreCase("hardware_store"))
                                            placeType = "hardware_store";
                                    }
                                }
                                // Initiate
                                p.setType(placeType);
                                // name, place_id and icon are required; a missing key throws and
                                // stops processing of the remaining results.
                                p.setName(place.getString("name"));
                                p.setLat(locationObj.getString("lat"));
                                p.setLng(locationObj.getString("lng"));
                                p.setPlaceId(place.getString("place_id"));
                                p.setIcon(place.getString("icon"));
                                p.setRating(placeRating);
                                // Uses the default locale for formatting, so the decimal separator
                                // follows the device settings.
                                p.setDistance(String.format("%.2f", distanceInKm) + " Km");
                                p.setPhotoUrl(photoUrl);
                                // Add to list
                                places.add(p);

                                // Add separator via first iteration
                                separator = "|";
                            }
                            // Set even when results is empty. In that case places is empty but
                            // hasPlaces is true, so the empty text stays hidden.
                            hasPlaces = true;
                        } else {
                            places.clear();
                            hasPlaces = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hide Loading
                hideProgress();
                // Handle for Types
                for (int i = 0; i < typeItems.size(); i++) {
                    // Exactly one chip ends up selected when selectedType matches a type; the
                    // comparison ignores case.
                    if (selectedType.equalsIgnoreCase(typeItems.get(i).getType()))
                        typeItems.get(i).setSelected(true);
                    else typeItems.get(i).setSelected(false);
                }
                // Update Views
                typeAdapter.notifyDataSetChanged();
                // Init Empty Text
                emptyText.setVisibility(hasPlaces ? View.GONE : View.VISIBLE);
                // Data Binding to List
                placeAdapter = new PlaceAdapter(LocationServicePage.this, places);
                // Runs after any outcome of parsing, including a JSONException, so the list always
                // shows whatever places holds at that point.
                placeList.setAdapter(placeAdapter);
            }

            @Override
            public void onError() {
                // Hide Loading
                hideProgress();
            }
        });
    }

    /**
     * Sends the elevation URL and, on any result, opens the augmented-reality activity with places
     * and elevationList. On error it only hides the dialog.
     */
    private void fetchElevation(String url) {
        // Show Loading
        showProgress(LocationServicePage.this);
        // Parameters
        HashMap<String, String> params = new HashMap<>();
        // RequestSender
        this.httpRequest = new RequestSender(this);
        // Sent as GET with an empty parameter map, unlike the POST used for places.
        this.httpRequest.sendRequest(url, RequestSender.GET, params, "0", new RequestSender.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Create a JSONObject from the result
                    JSONObject jsonObject = new JSONObject(result);
                    // Handle the response
                    if (jsonObject.length() > 0) {
                        // A non-OK status clears elevationList and sets hasElevation false, but
                        // the activity below is still started.
                        if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
                            // Vars
                            float elevationOfPrevious = 0;
                            // Get the results array
                            JSONArray resultsArray = jsonObject.getJSONArray("results");
                            // Clear the ArrayList
                            elevationList.clear();
                            // Loop through the array elements
                            for (int i = 0; i < resultsArray.length(); i++) {
                                // Get the current element
                                JSONObject place = resultsArray.getJSONObject(i);
                                // Only the elevation is set on these Place objects; the names and
                                // coordinates stay in places.
                                Place p = new Place();
                                String elevation = place.getString("elevation");
                                // The sign of the previous adjusted value decides the direction:
                                // after a negative value, i*25 is added, otherwise it is
                                // subtracted. For example, raw elevations 10 and 40 give 10 (10 -
                                // 0, since 0.0 is not negative) and then 15 (40 - 25).
                                if (String.valueOf(elevationOfPrevious).startsWith("-"))
                                    elevationOfPrevious = Float.parseFloat(elevation) + (i * 25);
                                else elevationOfPrevious = Float.parseFloat(elevation) - (i * 25);
                                p.setElevation(String.valueOf(elevationOfPrevious));
                                // Add to list
                                elevationList.add(p);
                            }
                            // Set even when results is empty, in which case elevationList is
                            // empty.
                            hasElevation = true;
                        } else {
                            elevationList.clear();
                            hasElevation = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hide Loading
                hideProgress();
                // Intent to Argument Reality View
                Intent intent = new Intent(LocationServicePage.this, LocationServiceArgumentReality.class);
                // Create a Bundle object
                Bundle bundle = new Bundle();
                // Put the ArrayList into the Bundle object
                bundle.putSerializable("LocationList", places);
                // Both lists go as Serializable extras, so Place must be serializable for
                // putExtras to succeed.
                bundle.putSerializable("LocationElevationList", elevationList);
                // Add the Bundle object to the intent
                intent.putExtras(bundle);
                // Add the Selected Type to the intent
                intent.putExtra("SelectedType", selectedType);
                // Start the Intent
                startActivityForResult(intent, placeRequestCode);
            }

            @Override
            public void onError() {
                // Hide Loading
                hideProgress();
            }
        });
    }

    /**
     * Asks only for CAMERA; the answer arrives in onRequestPermissionsResult under
     * permissionRequestCode.
     */
    private void requestPermission() {
        // Ask for the necessary permissions
        ActivityCompat.requestPermissions(LocationServicePage.this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
    }

    /**
     * Dismisses any showing dialog first, so repeated calls never stack dialogs in the field.
     */
    public void showProgress(Activity activity) {
        hideProgress();
        // Empty title, indeterminate, and not cancelable, so it stays until hideProgress or
        // onDestroy dismisses it.
        this.progressDialog = ProgressDialog.show(activity, "", getResources().getString(R.string.loading), true, false);
    }

    /**
     * Safe to call before any dialog exists or after one was dismissed, since it checks both null
     * and isShowing.
     */
    public void hideProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            this.progressDialog.dismiss();
    }

    // Methods
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the augmented-reality activity carry the chosen place's id, type and
        // coordinates under the same extra keys the detail page reads.
        if (requestCode == placeRequestCode && resultCode == Activity.RESULT_OK) {
            String placeId = data.getStringExtra("PlaceId");
            String type = data.getStringExtra("Intent-Type");
            String lat = data.getStringExtra("Intent-Lat");
            String lng = data.getStringExtra("Intent-Lng");
            // The values are forwarded unchanged, and the detail page only opens with location
            // permission.
            if (PermissionHelper.isPermissionGranted(this)) {
                // Start the detail activity with the corresponding object
                Intent intent = new Intent(LocationServicePage.this, LocationServiceDetailPage.class);
                intent.putExtra("PlaceId", placeId);
                intent.putExtra("Intent-Type", type);
                intent.putExtra("Intent-Lat", lat);
                intent.putExtra("Intent-Lng", lng);
                startActivity(intent);
            } else
                PermissionHelper.requestLocationPermission(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: location updates start before initViews, and initViews binds the views
        // that the listeners below are attached to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_service_page);
        // start update on GPS
        startLocationUpdates();
        // Initiate Views
        initViews();
        // Listeners
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Devices without a rotation vector sensor get no response to the tap, because
        // requestElevation is never called.
        this.elevationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation vector sensor check
                final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                final Sensor rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                if (rotationVectorSensor != null) {
                    // Request elevations for the found places
                    requestElevation();
                }
            }
        });
        // The position indexes places directly, which matches the adapter built from the same list
        // in fetchPlaces.
        this.placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (PermissionHelper.isPermissionGranted(LocationServicePage.this)) {
                    // Start the detail activity with the corresponding object
                    Intent intent = new Intent(LocationServicePage.this, LocationServiceDetailPage.class);
                    intent.putExtra("PlaceId", places.get(position).getPlaceId());
                    intent.putExtra("Intent-Type", places.get(position).getType());
                    intent.putExtra("Intent-Lat", places.get(position).getLat());
                    intent.putExtra("Intent-Lng", places.get(position).getLng());
                    startActivity(intent);
                } else
                    PermissionHelper.requestLocationPermission(LocationServicePage.this);
            }
        });
        // Runs a new search for the tapped category using a fresh GPS reading.
        this.typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the permission check, so a denied tap still changes the category
                // used by the next onResume search.
                selectedType = typeItems.get(position).getType();
                if (PermissionHelper.isPermissionGranted(LocationServicePage.this)) {
                    // Handle for Types
                    for (int i = 0; i < typeItems.size(); i++) {
                        if (selectedType.equalsIgnoreCase(typeItems.get(i).getType()))
                            typeItems.get(i).setSelected(true);
                        else typeItems.get(i).setSelected(false);
                    }
                    // Update Views
                    typeAdapter.notifyDataSetChanged();
                    // Get Current GPS Location
                    locationTracker = new GpsLocationTracker(LocationServicePage.this);
                    // Without an enabled, requested GPS fix, the chip highlight changes but no
                    // search is sent.
                    if (locationTracker.isGpsEnabled() && locationTracker.isLocationRequested()) {
                        // Get Current GPS Location
                        latitude = locationTracker.getLatitude();
                        longitude = locationTracker.getLongitude();
                        // Generate Requests Param
                        String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                                "location=" + latitude + "," + longitude + "&radius=2000" +
                                "&type=" + selectedType + "&sensor=" + true +
                                "&key=" + "YOUR_API_KEY";
                        // Get & Handle for Fetch Places
                        fetchPlaces(url);
                    }
                } else
                    PermissionHelper.requestLocationPermission(LocationServicePage.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog and removing updates here stops callbacks into this destroyed
        // activity from the dialog and the LocationManager.
        super.onDestroy();
        // Hide Loading
        hideProgress();
        // Stop the location updates that onCreate started
        if (this.locationManager != null)
            this.locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only stores the fix; searches keep using the tracker coordinates.
        this.currentLocation = location;
    }

    /**
     * Provider changes are ignored; the provider flags keep the values read in
     * startLocationUpdates.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera prompt is handled here. A grant resumes requestElevation, which then
        // checks hasPlaces and location permission again.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                // Camera permission granted, continue with the elevation request
                requestElevation();
        }
    }

    @Override
    public void onResume() {
        // Runs after onCreate and on each return to this screen; it searches only while places is
        // empty, so a returning user keeps the existing list.
        super.onResume();
        // Get Current GPS Location
        this.locationTracker = new GpsLocationTracker(this);
        // Uses selectedType, so a category tapped while permission was missing is searched here
        // once a fix is available.
        if (this.locationTracker.isGpsEnabled() && this.locationTracker.isLocationRequested() && this.places.isEmpty()) {
            // Get Current GPS Location
            this.latitude = this.locationTracker.getLatitude();
            this.longitude = this.locationTracker.getLongitude();
            // Generate Requests Param
            String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                    "location=" + this.latitude + "," + this.longitude + "&radius=2000" +
                    "&type=" + this.selectedType + "&sensor=" + true +
                    "&key=" + "YOUR_API_KEY";
            // Get & Handle for Fetch Places
            fetchPlaces(url);
        }
    }

    /**
     * Status changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
