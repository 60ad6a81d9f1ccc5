/*
 * Shows the details of one place whose id, type and coordinates arrive as intent extras. onCreate
 * binds views through initViews, which picks an icon for the type and, when PermissionHelper
 * reports the permission, fetches the place details JSON through RequestSender. The callback fills
 * the name, rating, phone, photo, address and hours views and then dismisses the progress dialog.
 * initMap attaches a map fragment whose onMapReady puts a marker on the extra coordinates. The
 * call button checks CALL_PHONE before dialing, and the directions button sends the current
 * location and the place coordinates to a maps URL.
 */
package com.obdania.locationdemonative;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obdania.locationdemonative.Others.GpsLocationTracker;
import com.obdania.locationdemonative.Others.PermissionHelper;
import com.obdania.locationdemonative.Others.RequestSender;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import imageloader.ImageLoader;

/**
 * Implements OnMapReadyCallback so the map fragment created in initMap can call back into
 * onMapReady once the map is usable.
 */
public class LocationServiceDetailPage extends FragmentActivity implements OnMapReadyCallback {

    private RelativeLayout backLayout, callLayout, directionsLayout, photosLayout, hoursLayout, infoLayout, headerLayout;
    private LinearLayout photosContainer;
    private TextView nameView, ratingView, photosLabel, addressView, hoursView;
    private RatingBar ratingBar;
    private ImageView typeIcon;

    /**
     * These start empty but are replaced in initViews by the intent extras, except phoneNumber,
     * which is set from the details response and decides whether the call button is shown.
     */
    private String placeId = "", intentType = "", latitude = "", longitude = "", phoneNumber = "";
    /**
     * Set by the details callback: true only when the response holds a "photos" array, which makes
     * the photos section visible.
     */
    private boolean hasPhotos = false;
    /**
     * Holds one photo request URL per photo reference; filled by the details callback and then
     * read by loadPhotos.
     */
    private ArrayList<String> photoUrls;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * resume the call.
     */
    final int CALL_PERMISSION_REQUEST = 111;
    /**
     * Stays unset until onMapReady runs.
     */
    GoogleMap map;
    private GpsLocationTracker locationHelper;
    private RequestSender placeRequest;
    /**
     * Created by showProgress and dismissed by onDetailsLoaded.
     */
    private ProgressDialog progressDialog;


    /**
     * Without CALL_PHONE this only asks for it; the call resumes through
     * onRequestPermissionsResult, which calls this method again once the permission is granted.
     */
    private void makePhoneCall() {
        if (!hasCallPermission()) {
            requestCallPermission();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setMessage(phoneNumber);
            // Not cancelable, so the user has to tap either call or cancel to close the dialog.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.call), new DialogInterface.OnClickListener() {
                @Override
                @SuppressLint("MissingPermission")
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    // ACTION_CALL places the call at once, without first opening the dialer for
                    // confirmation.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    private boolean hasCallPermission() {
        // Checks the runtime grant state, so the result can change while the activity is open.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void showProgress(Activity activity) {
        // Indeterminate and not cancelable, so the dialog stays up until onDetailsLoaded dismisses
        // it.
        progressDialog = ProgressDialog.show(activity, "", getResources().getString(R.string.loading), true, false);
    }

    /**
     * Needs setContentView to have run first, since every findViewById here reads the inflated
     * layout.
     */
    private void initViews() {
        backLayout = findViewById(R.id.backLayout);
        headerLayout = findViewById(R.id.headerLayout);
        typeIcon = findViewById(R.id.typeIcon);
        nameView = findViewById(R.id.nameView);
        ratingView = findViewById(R.id.ratingView);
        ratingBar = findViewById(R.id.ratingBar);
        directionsLayout = findViewById(R.id.directionsLayout);
        callLayout = findViewById(R.id.callLayout);
        photosLabel = findViewById(R.id.photosLabel);
        photosLayout = findViewById(R.id.photosLayout);
        infoLayout = findViewById(R.id.infoLayout);
        hoursLayout = findViewById(R.id.hoursLayout);
        photosContainer = findViewById(R.id.photosContainer);
        addressView = findViewById(R.id.addressView);
        hoursView = findViewById(R.id.hoursView);
        photoUrls = new ArrayList<>();
        locationHelper = new GpsLocationTracker(this);

        Intent intent = getIntent();
        placeId = intent.getStringExtra("PlaceId");
        intentType = intent.getStringExtra("Intent-Type");
        latitude = intent.getStringExtra("Intent-Lat");
        longitude = intent.getStringExtra("Intent-Lng");

        // The type is matched without regard to case; a type that is not listed leaves whatever
        // icon the layout already sets.
        if (intentType.equalsIgnoreCase("atm")) {
            typeIcon.setImageResource(R.drawable.atm);
        } else if (intentType.equalsIgnoreCase("bank")) {
            typeIcon.setImageResource(R.drawable.bank);
        } else if (intentType.equalsIgnoreCase("car_dealer")) {
            typeIcon.setImageResource(R.drawable.car_dealer);
        } else if (intentType.equalsIgnoreCase("car_repair")) {
            typeIcon.setImageResource(R.drawable.car_repair);
        } else if (intentType.equalsIgnoreCase("car_wash")) {
            typeIcon.setImageResource(R.drawable.car_wash);
        } else if (intentType.equalsIgnoreCase("gas_station")) {
            typeIcon.setImageResource(R.drawable.gas_station);
        } else if (intentType.equalsIgnoreCase("hospital")) {
            typeIcon.setImageResource(R.drawable.hospital);
        } else if (intentType.equalsIgnoreCase("insurance_agency")) {
            typeIcon.setImageResource(R.drawable.insurance_agency);
        } else if (intentType.equalsIgnoreCase("parking")) {
            typeIcon.setImageResource(R.drawable.parking);
        } else if (intentType.equalsIgnoreCase("pharmacy")) {
            typeIcon.setImageResource(R.drawable.pharmacy);
        } else if (intentType.equalsIgnoreCase("police")) {
            typeIcon.setImageResource(R.drawable.police);
        } else if (intentType.equalsIgnoreCase("post_office")) {
            typeIcon.setImageResource(R.drawable.post_office);
        } else if (intentType.equalsIgnoreCase("mosque")) {
            typeIcon.setImageResource(R.drawable.mosque);
        } else if (intentType.equalsIgnoreCase("airport")) {
            typeIcon.setImageResource(R.drawable.airport);
        } else if (intentType.equalsIgnoreCase("embassy")) {
            typeIcon.setImageResource(R.drawable.embassy);
        } else if (intentType.equalsIgnoreCase("university")) {
            typeIcon.setImageResource(R.drawable.university);
        } else if (intentType.equalsIgnoreCase("hardware_store")) {
            typeIcon.setImageResource(R.drawable.hardware_store);
        }

        // Builds the Place Details URL from the place id passed in the intent.
        String link = "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + placeId + "&key=" + "YOUR_PLACES_DETAILS_API_KEY";

        // The details are fetched only when the location permission is already granted; otherwise
        // only the permission request is made here.
        if (PermissionHelper.isPermissionGranted(this)) {
            fetchPlaceDetails(link);
        } else {
            PermissionHelper.requestLocationPermission(this);
        }

    }

    private void initMap() {
        try {
            // The map fragment is created in code and added into mapContainer; getMapAsync later
            // calls onMapReady on this activity.
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mapContainer, mapFragment)
                    .commit();
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            // Any failure is only logged, so the page still opens without a map.
            Log.w("MapInitialization", "initializeMap: " + e.getMessage());
        }
    }

    private void loadPhotos() {
        for (int i = 0; i < photoUrls.size(); i++) {
            // Inflated without a parent, so the layout params are set explicitly on the next line.
            RelativeLayout photoContainer = (RelativeLayout) getLayoutInflater().inflate(R.layout.photo_item, null);
            photoContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            photosContainer.addView(photoContainer);

            ImageView photoView = photoContainer.findViewById(R.id.photoView);
            // Empty URLs are skipped, so no load is started for them and that image view stays
            // blank.
            if (photoUrls.get(i).length() > 0) {
                ImageLoader.with(LocationServiceDetailPage.this).load(photoUrls.get(i)).into(photoView);
            }

            // The tag is the child's position in the container; for example, the first photo added
            // to an empty container gets 0.
            photoContainer.setTag(photosContainer.indexOfChild(photoContainer));
        }
    }

    private void fetchPlaceDetails(String link) {
        // The dialog shown here is dismissed in both callbacks, after the response has been parsed
        // or the request has failed.
        showProgress(this);
        HashMap<String, String> params = new HashMap<>();

        placeRequest = new RequestSender(LocationServiceDetailPage.this);

        placeRequest.sendRequest(link, RequestSender.POST, params, "0", new RequestSender.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.length() > 0) {
                        // The views are filled only when status is "OK" and the result object is
                        // not empty; in any other case they keep their layout contents.
                        if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
                            jsonObject = jsonObject.getJSONObject("result");
                            if (jsonObject.length() > 0) {
                                // getString throws JSONException when a key is absent, so a result
                                // without a name or address skips to the catch and leaves the
                                // views unchanged.
                                String placeName = jsonObject.getString("name");
                                String placeAddress = jsonObject.getString("adr_address");

                                String placeRating;
                                if (jsonObject.has("rating"))
                                    placeRating = jsonObject.getString("rating");
                                else
                                    placeRating = "0.0";

                                if (jsonObject.has("international_phone_number"))
                                    phoneNumber = jsonObject.getString("international_phone_number");
                                else
                                    phoneNumber = "";

                                String openTime = "";
                                // Hours are read only when opening_hours is an object. Each
                                // weekday line is prefixed with a newline, so two entries "Mon:
                                // 9-5" and "Tue: 9-5" give "\nMon: 9-5\nTue: 9-5".
                                if (jsonObject.has("opening_hours") && jsonObject.get("opening_hours") instanceof JSONObject) {
                                    JSONArray jsonArr = jsonObject.getJSONObject("opening_hours").getJSONArray("weekday_text");

                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        openTime = openTime + "\n" + jsonArr.get(i).toString();
                                    }
                                }

                                String totalPhotos = "";
                                if (jsonObject.has("photos")) {
                                    // A "photos" value that is not an array is treated the same as
                                    // no photos.
                                    if (jsonObject.get("photos") instanceof JSONArray) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("photos");
                                        totalPhotos = String.valueOf(jsonArray.length());
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Each photo reference becomes a photo request URL
                                            // capped at a width of 500.
                                            String link = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=500&photoreference=" +
                                                    jsonArray.getJSONObject(i).getString("photo_reference") +
                                                    "&key=" + "YOUR_PLACES_PHOTO_API_KEY";
                                            photoUrls.add(link);
                                        }
                                        hasPhotos = true;
                                    } else {
                                        hasPhotos = false;
                                    }
                                } else {
                                    hasPhotos = false;
                                }


                                nameView.setText(placeName);
                                ratingView.setText(placeRating);
                                // The rating text is parsed again as a float so the bar matches
                                // the number shown; for example, "4.3" fills 4.3 stars.
                                ratingBar.setRating(Float.parseFloat(placeRating));

                                if (phoneNumber.length() > 0)
                                    callLayout.setVisibility(View.VISIBLE);
                                else
                                    callLayout.setVisibility(View.INVISIBLE);

                                if (hasPhotos) {
                                    // With three photo references, the label reads the photos
                                    // string followed by "(3)".
                                    photosLabel.setText(getResources().getString(R.string.photos) + "(" + totalPhotos + ")");
                                    photosLayout.setVisibility(View.VISIBLE);
                                    // Runs only after photoUrls has been filled by the loop above.
                                    loadPhotos();
                                } else {
                                    photosLayout.setVisibility(View.GONE);
                                }

                                // The address is parsed as HTML so any markup it carries shows as
                                // text and not as raw tags; the flag form is used on API 24 and
                                // above.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    addressView.setText(Html.fromHtml(placeAddress, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    addressView.setText(Html.fromHtml(placeAddress));
                                }

                                if (openTime.length() > 0) {
                                    hoursLayout.setVisibility(View.VISIBLE);
                                    hoursView.setText(openTime);
                                } else {
                                    hoursLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after a successful parse and also after a JSONException, so the progress
                // dialog is always dismissed.
                onDetailsLoaded();
            }

            @Override
            public void onError() {
                onDetailsLoaded();
            }
        });
    }

    public void onDetailsLoaded() {
        // The null and isShowing checks make this do nothing when no dialog was shown or it is
        // already gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void requestCallPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CALL_PHONE},
                CALL_PERMISSION_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which looks up views in this layout.
        setContentView(R.layout.location_service_detail);

        initViews();
        // Runs after initViews, so onMapReady can already read the latitude and longitude extras.
        initMap();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePhoneCall();
            }
        });

        // Opens directions from the current location to the place
        directionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With a current fix of 10.5, 20.25 and extras "11.0", "21.0", the URL ends in
                    // saddr=10.5,20.25&daddr=11.0,21.0.
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr="
                                    + locationHelper.getLatitude() + "," + locationHelper.getLongitude()
                                    + "&daddr=" + latitude + "," + longitude));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.getMessage();
                } catch (Exception ee) {
                    ee.getMessage();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the call request code is handled; results for any other request code, such as a
        // location request, fall through with no action.
        switch (requestCode) {
            case CALL_PERMISSION_REQUEST: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makePhoneCall();
                } else {
                    // Denying the call permission closes the whole page, not just the dialog.
                    finish();
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().m(false);
        map.getUiSettings().p(false);

        MarkerOptions m = new MarkerOptions();
        // The marker and the camera both use the coordinates from the intent extras, so the marker
        // sits at the centre of the view.
        m.position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
        // Zoom level 15 frames the area around the place.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), 15.0f));
        map.addMarker(m);
    }

}
