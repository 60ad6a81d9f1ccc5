/*
 * Runs a camera-based augmented-reality screen that draws markers for nearby places over the live
 * camera preview. On create it reads a place list and an index-aligned elevation list from the
 * launching intent and turns them into markers for a radar overlay. When the location tracker
 * reports GPS on and a requested fix, it also starts a nearby-search request whose callback
 * replaces the places and rebuilds the markers. Each resume asks for permissions, then starts
 * location updates, the camera, the rotation-vector sensor and the overlay, and each pause stops
 * the camera, location and sensor parts. Location fixes and rotation matrices feed the overlay,
 * and returnPlace sends a chosen marker back as the activity result.
 */
package com.obdania.locationdemonative;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.obdania.locationdemonative.Others.GpsLocationTracker;
import com.obdania.locationdemonative.Others.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.Place;

import arview.CameraView;
import arview.RadarOverlay;

import markers.PlaceMarker;

/**
 * The activity is its own sensor and location listener, so this same object is registered with
 * both managers and removed from them in onPause.
 */
public class LocationServiceArgumentReality extends Activity implements  SensorEventListener, LocationListener {

    private CameraView cameraView;
    private RelativeLayout rootLayout;
    private SurfaceView cameraPreview;
    private FrameLayout arContainer;
    private Camera camera;
    private RadarOverlay overlayView;
     /**
      * Markers are kept in the same order as places, so an index into this list is also an index
      * into places and into elevations.
      */
     private ArrayList<PlaceMarker> markers;
    private SensorManager sensorManager;


    // Location Variable....
    private LocationManager locationManager;
    /**
     * locationReady is true when at least one of the GPS and network providers is enabled at the
     * time requestLocationUpdates runs.
     */
    boolean gpsEnabled,networkEnabled,locationReady;
    /**
     * Starts as the tracker's fix, is replaced by a provider's last known fix if one exists, then
     * by every update; it is the value passed to the overlay.
     */
    public Location currentLocation;

    private GpsLocationTracker locationHelper;
    private RequestSender requestHelper;
    private String placeType = "";
    /**
     * These stay at 0.0 unless the tracker reports GPS on with a requested location, and they are
     * both the search centre and the origin of every computed distance.
     */
    private double userLatitude=0.0,userLongitude=0.0;
    /**
     * Set to the running activity in onCreate.
     */
    public static LocationServiceArgumentReality instance;
    private ArrayList<Place> places,elevations;
    private ImageView languageImage;
    /**
     * This is set while a permission request is pending and after a denial, so onResume asks for
     * one permission at a time and not again once the user has refused.
     */
    private boolean permissionAsked;

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }


    /**
     * Opens the default camera only when the device reports at least one camera, then starts its
     * preview and hands it to the camera view that draws it.
     */
    private void startCamera(){

            if (Camera.getNumberOfCameras() > 0) {
                try {
                    camera = Camera.open();
                    camera.startPreview();
                    cameraView.setCamera(camera);
                } catch (RuntimeException ex) {

            }

        }
    }


    /**
     * Registers for location updates only when fine location is granted; before Android M the
     * permission is granted at install time, so the check is skipped there.
     */
    private void requestLocationUpdates    () {

       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&

                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
                ) {
            // Without the permission nothing is registered and locationManager stays null, which
            // onPause checks for.
            return;
        }
       try {
           locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

           // Getting GPS status
           gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

           // Getting network status
           networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

           // Both providers off leaves locationReady false, but the method still continues and
           // registers for neither provider.
           if(!gpsEnabled && !networkEnabled){
               //Location Not enabled...
                 locationReady = false;
           }
           else locationReady = true;

           if(networkEnabled){

               // A minimum time and distance of 0 deliver every update the provider produces, each
               // one going to onLocationChanged.
               locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

               // A provider with no cached fix returns null, which leaves the tracker's location.
               if (locationManager != null && locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                   currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
               }

           }

           //if GPS Enabled get lat/long using GPS Services
           if(gpsEnabled){


               // GPS is asked after the network provider, so when both have a cached fix the GPS
               // fix overwrites the network one in currentLocation.
               locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

               if (locationManager != null && locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                   currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
               }

           }
       }catch (Exception e){
           // Any failure here, such as a provider that throws, is only logged; the activity keeps
           // whatever location it already had.
           Log.e("ARActivity",e.getMessage());

       }


    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix replaces the stored location and is pushed straight to the overlay.
        currentLocation = location;
     updateOverlayLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    @Override
    public void onProviderEnabled(String provider) {

    }
    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * Binds the views, picks the language image, creates the overlay and the location tracker, and
     * builds the first set of markers from the intent's extras.
     */
    private void initViews() {

        rootLayout = findViewById(R.id.rootLayout);
        cameraPreview = findViewById(R.id.cameraPreview);

        arContainer = findViewById(R.id.arContainer);

        languageImage = findViewById(R.id.languageImage);
        // The language image follows the device locale, showing the Arabic image only when the
        // language code is "ar" and the English image for every other language.
        if (Locale.getDefault().getLanguage().equals("ar")){
            languageImage.setImageResource(R.drawable.language_arabic);
        }else{
            languageImage.setImageResource(R.drawable.language_english);
        }

        sensorManager = ((SensorManager) this.getSystemService(Context.SENSOR_SERVICE));
        // The overlay is created here but only added to the layout in showOverlayView, which
        // onResume calls.
        overlayView = new RadarOverlay(this);

        markers = new ArrayList<PlaceMarker>();
        locationHelper=new GpsLocationTracker(this);
        // Seeds currentLocation from the tracker so the overlay has a position before any provider
        // update arrives.
        currentLocation=locationHelper.getLocation();
        // If the extra is absent placeType becomes null and the search URL then carries the text
        // "null" as its type.
        placeType = getIntent().getStringExtra("SelectedType");

        // If the extras or the place list are missing, or a coordinate string is not a number, the
        // exception is caught below and the overlay is not given the markers built from the
        // intent.
        try {
            Bundle bundle =getIntent().getExtras();
            places = (ArrayList<Place>) bundle.getSerializable("LocationList");
            elevations = (ArrayList<Place>) bundle.getSerializable("LocationElevationList");
            if(locationHelper.isGpsEnabled() && locationHelper.isLocationRequested()){
            userLatitude=locationHelper.getLatitude();
            userLongitude=locationHelper.getLongitude();

        // The search is centred on the user's fix with a 2000 m radius and filtered to the one
        // place type that was passed in.
        String url="https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="+userLatitude+","+userLongitude+"" +
        "&radius=2000&type="+placeType+"&sensor=true&key=YOUR_API_KEY";
                // The loop below builds the markers from the places handed in; the search's
                // callback rebuilds them from the places it fetches.
                fetchNearbyPlaces(url);
      }

            // Clearing first means only the places from the intent are shown, even if markers
            // already held entries.
            markers.clear();
            Log.w("locationlength", "initialize: " +places.size() );

            for(int i = 0; i < places.size(); i++) {
                PlaceMarker  marker= new PlaceMarker(places.get(i).getName(), Double.parseDouble(places.get(i).getLat()), Double.parseDouble(places.get(i).getLng()),places.get(i).getType());
                marker.setPlaceId(places.get(i).getPlaceId());
                marker.setPhotoUrl(places.get(i).getPhotoUrl());
                // The elevation list is index-aligned with places; each elevation is its marker's height.
                if (i < elevations.size())
                    marker.setElevation(Double.parseDouble(elevations.get(i).getElevation()));
                markers.add(marker);
            }

            // The location is pushed before the markers are set, so the overlay already knows the
            // user's position when it first places them.
            updateOverlayLocation();
            overlayView.setMarkers(markers);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the nearby-search request and, on a reply, rebuilds places, markers and the overlay
     * from the returned results.
     */
    private void fetchNearbyPlaces(String url){

        HashMap<String, String> headers = new HashMap<>();



        // A new sender is created on every call and kept in requestHelper.
        requestHelper=new RequestSender(this);

        requestHelper.sendRequest(url, RequestSender.POST, headers, "0", new RequestSender.ResultCallback() {
            @Override
            public void onResult(String jsonString) {
                try {

                    JSONArray resultarray;

                    JSONObject placeobj,geometryObject,locationObject;
                    JSONObject obj = new JSONObject(jsonString);

                    // An empty reply object skips the parsing but still falls through to rebuild
                    // the markers from whatever places holds.
                    if(obj.length()>0)
                    {
                        String status = obj.getString("status");
                        if(status.equalsIgnoreCase("OK"))
                        {
                            resultarray = obj.getJSONArray("results");
                            // Places is cleared before parsing, so the fetched results replace the
                            // intent's list instead of adding to it.
                            places.clear();
                            String photo_ref="";
                            for(int i =0; i<resultarray.length(); i++)
                            {
                                placeobj = resultarray.getJSONObject(i);
                                Place place=new Place();


                                geometryObject=placeobj.getJSONObject("geometry");
                                locationObject=geometryObject.getJSONObject("location");

                                // The photo URL is built from the first photo's reference only; an
                                // entry without a photos array gets an empty URL.
                                if (placeobj.has("photos") && placeobj.get("photos") instanceof JSONArray) {
                                    JSONArray photoArray = placeobj.getJSONArray("photos");

                                    if (photoArray.length() > 0) {
                                        JSONObject photoObject = photoArray.getJSONObject(0);
                                        photo_ref = photoObject.getString("photo_reference");
                                        photo_ref="https://maps.googleapis.com/maps/api/place/photo?maxwidth=500&photoreference="+photo_ref+"&key=YOUR_API_KEY";
                                    }
                                } else {
                                    photo_ref="";
                                }
                                double lat=Double.parseDouble(locationObject.getString("lat"));
                                double lng=Double.parseDouble(locationObject.getString("lng"));

                                Location locationA=new Location("locationA");
                                locationA.setLatitude(userLatitude);
                                locationA.setLongitude(userLongitude);

                                Location locationB=new Location("locationB");
                                locationB.setLatitude(lat);
                                locationB.setLongitude(lng);
                                // distanceTo gives metres, so dividing by 1000 gives kilometres,
                                // for example 1234.5 m becomes 1.2345 km.
                                float distanceBetween=locationA.distanceTo(locationB) / 1000;

                                // Places without a rating get "0.0" rather than an empty string.
                                String rating ="0.0";
                                if(placeobj.has("rating")){
                                    rating =placeobj.getString("rating");
                                }


                                try {

                                    String type="";

                                    // Each recognised type overwrites the previous one, so the
                                    // last match in the array wins, for example ["bank", "atm"]
                                    // yields "atm"; an entry with none of the listed types keeps
                                    // an empty type.
                                    if (placeobj.has("types") && placeobj.get("types") instanceof JSONArray)
                                    {
                                        JSONArray typesArray=placeobj.getJSONArray("types");
                                        for(int typeIndex=0; typeIndex<typesArray.length();typeIndex++){

                                            if(typesArray.getString(typeIndex).equalsIgnoreCase("atm")){
                                                type="atm";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("bank"))
                                            {
                                                type="bank";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("car_dealer"))
                                            {
                                                type="car_dealer";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("car_repair"))
                                            {
                                                type="car_repair";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("car_wash"))
                                            {
                                                type="car_wash";
                                            }

                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("gas_station"))
                                            {
                                                type="gas_station";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("hospital"))
                                            {
                                                type="hospital";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("insurance_agency"))
                                            {
                                                type="insurance_agency";
                                            }

                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("parking"))
                                            {
                                                type="parking";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("pharmacy"))
                                            {
                                                type="pharmacy";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("police"))
                                            {
                                                type="police";
                                            }

                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("post_office"))
                                            {
                                                type="post_office";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("mosque"))
                                            {
                                                type="mosque";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("airport"))
                                            {
                                                type="airport";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("embassy"))
                                            {
                                                type="embassy";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("university"))
                                            {
                                                type="university";
                                            }
                                            else if(typesArray.getString(typeIndex).equalsIgnoreCase("hardware_store"))
                                            {
                                                type="hardware_store";
                                            }
                                        }
                                    }

                                    place.setType(type);
                                    place.setName(placeobj.getString("name"));
                                    place.setLat(locationObject.getString("lat"));
                                    place.setLng(locationObject.getString("lng"));
                                    place.setPlaceId(placeobj.getString("place_id"));
                                    place.setIcon(placeobj.getString("icon"));
                                    place.setRating(rating);
                                    // The format keeps two decimals with the default locale, so
                                    // 1.2345 km is stored as "1.23 Km".
                                    place.setDistance(String.format("%.2f", distanceBetween)+" Km");
                                    place.setPhotoUrl(photo_ref);

                                    places.add(place);

                                } catch (JSONException e) {
                                    // A malformed entry stops processing of the remaining results
                                    e.printStackTrace();
                                    // Returning here also skips the marker rebuild below, so the
                                    // overlay keeps its previous markers while places holds only
                                    // the entries parsed so far.
                                    return;
                                }

                            }
                        }else{
                            // A status other than OK empties places, so the rebuild below leaves
                            // the overlay with no markers.
                            places.clear();
                        }

                    }
                    // The markers follow the fetched places.
                    markers.clear();
                    // The elevations list still comes from the intent, so fetched place i takes
                    // the elevation that was handed in at index i, and places beyond that list get
                    // none.
                    for(int i = 0; i < places.size(); i++) {
                        PlaceMarker  marker= new PlaceMarker(places.get(i).getName(), Double.parseDouble(places.get(i).getLat()), Double.parseDouble(places.get(i).getLng()),places.get(i).getType());
                        marker.setPlaceId(places.get(i).getPlaceId());
                        marker.setPhotoUrl(places.get(i).getPhotoUrl());
                        if (i < elevations.size())
                            marker.setElevation(Double.parseDouble(elevations.get(i).getElevation()));
                        markers.add(marker);
                    }
                    overlayView.setMarkers(markers);
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onError() {

                // A failed request is only logged, so the markers built from the intent stay on
                // screen.
                Log.w("errormessage", "onCompleteListener: getError");

            }
        });
    }
    private void registerSensorListener() {
        // The rotation vector is requested at the fastest rate; each reading goes to
        // onSensorChanged, and onPause unregisters it.
        sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Stops and releases the camera in order: the preview callback is cleared and the preview
     * stopped before the camera view is detached and the device released.
     */
    private void releaseCamera(){

        if(camera!=null){

            camera.setPreviewCallback(null);
            camera.stopPreview();
            cameraView.setCamera(null);
            camera.release();
            // Nulling the field makes a second call a no-op and lets startCamera open a fresh
            // camera on the next resume.
            camera = null;
        }
    }

    /**
     * A view can have only one parent, and adding one that already has a parent throws, so the
     * preview is detached before it is added to the container again.
     */
    private void attachCameraPreview(){

        if(cameraPreview.getParent()!=null){
            ((ViewGroup)cameraPreview.getParent()).removeView(cameraPreview);
        }

        arContainer.addView(cameraPreview);
    }
    private void updateOverlayLocation(){

        // The overlay may still be null when onLocationChanged runs before initViews has created
        // it.
        if(overlayView!=null){
            overlayView.updateLocation(currentLocation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);
        instance=this;
        initViews();

        // A tap on the root layout closes the activity without a result.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Builds the camera layers on every resume: the preview goes into the container first and the
     * camera view above it, and the overlay is added later on top by showOverlayView.
     */
    public void startCameraView(){


        attachCameraPreview();

        if(cameraView==null){
            // The camera view is created once and reused after later pauses; only the camera it
            // shows is reopened.
            cameraView = new CameraView(this,cameraPreview);
        }

        if(cameraView.getParent()!=null){
            ((ViewGroup)cameraView.getParent()).removeView(cameraView);
        }

        arContainer.addView(cameraView);

        cameraView.setKeepScreenOn(true);

        startCamera();
    }

    /**
     * Re-adds the overlay to the container on every resume, detaching it first so it ends up as
     * the topmost child above the camera views.
     */
    public void showOverlayView(){

        if(overlayView.getParent()!=null){
            ((ViewGroup)overlayView.getParent()).removeView(overlayView);
        }

        arContainer.addView(overlayView);

        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the overlay's own touch handling
                // still runs.
                return false;
            }
        });


    }
    /**
     * Returns the marker at the given index as the activity result, with its latitude and
     * longitude as strings, then closes the activity.
     */
    public void returnPlace( int index)
    {

        Intent intent = new Intent();
        intent.putExtra("PlaceId",markers.get(index).getPlaceId());
        intent.putExtra("Intent-Type",markers.get(index).getType());
        intent.putExtra("Intent-Lat",String.valueOf(markers.get(index).getLatitude()));
        intent.putExtra("Intent-Lng",String.valueOf(markers.get(index).getLongitude()));
        setResult(Activity.RESULT_OK, intent);
        finish();

    }
    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:

                // A 16-element array makes getRotationMatrixFromVector fill a 4x4 matrix, the size
                // Matrix.multiplyMM works with.
                float[] mRotationMatrix = new float[16];
                float[] correctedRotationMatrix =  new float[16];

                SensorManager.getRotationMatrixFromVector(mRotationMatrix , event.values);

                if(cameraView != null) {
                    // Multiplying the camera's projection matrix by the device rotation gives one
                    // matrix that maps world directions to screen positions for the overlay.
                    Matrix.multiplyMM(correctedRotationMatrix, 0, cameraView.getProjectionMatrix(), 0,mRotationMatrix, 0);
                }
                overlayView.updateRotation(correctedRotationMatrix);

                break;
        }
    }

    @Override
    public void onPause() {
        // The camera is released and the location and sensor updates stop on every pause, so other
        // apps can open the camera; onResume reopens it through requestCameraPermission and asks
        // for the updates again.
        releaseCamera();
        // The manager is only set once location permission was granted, so it can still be null
        // here.
        if(locationManager!=null){
            locationManager.removeUpdates(this);
        }
        sensorManager.unregisterListener(this);
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and does nothing, so the screen is left by tapping the root
        // layout or through returnPlace.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the camera at once when permission is held; otherwise requests it under code 11,
     * unless another request is pending or was refused.
     */
    public void requestCameraPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&

                checkSelfPermission(Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED )
        {
            if(!permissionAsked){
                permissionAsked = true;
                requestPermissions(new String[] {
                        Manifest.permission.CAMERA }, 11);
            }
        }
        else{
            startCameraView();
        }



    }

    /**
     * Starts location updates when permission is held; otherwise requests it under code 0, sharing
     * the permissionAsked flag with the camera request.
     */
    public void requestLocationPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED )
        {
            if(!permissionAsked){
                permissionAsked = true;
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        }
        else {
            requestLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant lets the next resume ask for the other permission; a cancelled request, with no
        // results, may be asked again.
        permissionAsked = grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Location permission is asked before camera permission, so on a first launch only the
     * location dialog appears and the camera is asked for on the resume that follows it.
     */
    @Override
    public void onResume() {
        super.onResume();

       requestLocationPermission();
       requestCameraPermission();
       registerSensorListener();
       showOverlayView();

    }






}
