/*
 * Lets the user pick a delivery location on a map and passes its reverse-geocoded address to
 * ShippingAddressActivity. Once the map is ready (onMapReady) and the location client has
 * connected (onConnected, after onStart connects it), checkPermissionsMap gets location permission
 * and the current position, and moveMap centres the camera there. After that, each camera move
 * reverse-geocodes the new centre through getAddress, which fills the shared address fields and
 * the search bar text. A place chosen on the autocomplete screen re-centres the map the same way.
 * The use-this-location button forwards those fields only for a served state; otherwise a dialog
 * offers to re-centre on the current location.
 */
package com.quaretec.lth.activities.uploadprescription;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.GPSTracker;
import com.quaretec.lth.utils.Utility;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /**
     * Matches the literal 1 that checkPermissionsMap passes to requestPermissions, so the grant
     * result is routed back through onRequestPermissionsResult.
     */
    private static final int REQUEST_MAP_PERMISSIONS = 1;
    LinearLayout linearLayout;
    private TextView msearch_view;
    MarkerOptions markerOptions;
    private GoogleMap mMap;
    /**
     * Reference point set from the device location or an autocomplete pick; moveMap centres on it,
     * and the camera listener measures distances from it.
     */
    private double latitude;
    private double longitude;
    /**
     * Coordinates of the last reverse-geocode result, or of the queried point when no result came
     * back; these are sent as LAT/LNG, not the reference point above.
     */
    private double mlat_itude;
    private double mlong_itude;
    private GoogleApiClient googleApiClient;








    private ImageButton mpick_location;
    private TextView use_this_location;
    private String maddress;
    private String mcity;
    private String mstate;
    private String mcountry;
    private String mpostalCode;
    private String marea;
    Geocoder geocoder;
    private ImageView mback_btn;
    /**
     * Holds the last geocoder result list, replaced on every getAddress call.
     */
    List<Address> addresses=null;

    /**
     * Great-circle (haversine) distance in metres on a sphere of radius 6371 km. For example, two
     * points 0.001 degrees of latitude apart give dLat ≈ 1.745e-5 rad, c ≈ 1.745e-5, so dist ≈ 111
     * m.
     */
    public static float distFrom(float lat1, float lng1, float lat2, float lng2) {
        double earthRadius = 6371000; //meters
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        // atan2 of sqrt(a) and sqrt(1-a) gives the central angle; c is twice it, in radians, and
        // multiplying by the radius turns it into an arc length.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        float dist = (float) (earthRadius * c);

        return dist;
    }

    /** The states of the cities served (those ShippingAddressActivity accepts). */
    private static final String[] SERVED_STATES = {"Telangana", "Karnataka", "Maharashtra", "Delhi",
            "Tamil Nadu", "Uttar Pradesh", "Haryana"};

    /**
     * Compares case-insensitively after trimming, so " karnataka " matches. The empty string set
     * by getAddress on a failed lookup matches nothing. A null argument would throw, which is why
     * onClick checks for null first.
     */
    private static boolean isServedState(String state) {
        for (String served : SERVED_STATES) {
            if (served.equalsIgnoreCase(state.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Analytics tracker taken from the application in onCreate; onClick and onResume both rely on
     * it being set by then.
     */
    private Tracker mTracker = null;
    private String S_TAG = "MapActivity";
    private Dialog settingsDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        findViews();
        // Created after findViews but before any getAddress call can happen, since geocoding only
        // starts once the map and location are ready.
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

    }

    /**
     * Binds the views, starts the asynchronous map load and builds the location client. The client
     * is connected later, in onStart. All four clickable views share this activity's onClick,
     * which tells them apart by id.
     */
    public void findViews() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        linearLayout = (LinearLayout) findViewById(R.id.search_container);
        msearch_view = (TextView) findViewById(R.id.search_view);


        use_this_location = (TextView) findViewById(R.id.use_this_location);
        mpick_location = (ImageButton) findViewById(R.id.pick_location);


        mback_btn=(ImageView) findViewById(R.id.back_btn);


        // Returns at once; onMapReady is called later with the map, and until then mMap is null.
        mapFragment.getMapAsync(this);

        // Built here but not connected; onStart connects it and onStop disconnects it, and
        // onConnected fires once it is up.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        linearLayout.setOnClickListener(this);
        mpick_location.setOnClickListener(this);
        mback_btn.setOnClickListener(this);
        use_this_location.setOnClickListener(this);
    }

    /**
     * Centres the camera on the latitude and longitude fields, geocodes that point and installs
     * the camera-move listener. Any exception is printed and the rest of the method is skipped.
     */
    private void moveMap() {
        try {

            // Removes all markers, including the one onMapReady added, so nothing is left drawn
            // over the centre.
            mMap.clear();
            String coordinates = latitude + ", " + longitude;
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setRotateGesturesEnabled(false);

            final LatLng markerLoc = new LatLng(latitude, longitude);


            // Zoom 15 is fixed; every re-centre uses it, whatever zoom the user had before.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(markerLoc)
                    .zoom(15)
                    .build();         // Sets the zoom


            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // Fills the address fields and search text for the new centre before the user moves
            // the map.
            getAddress(latitude, longitude);


            // Replaces any listener set by an earlier moveMap call, so only one is active and it
            // always compares against the latest reference point.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                    LatLng latvalue = cameraPosition.target;
                    double lat = latvalue.latitude;
                    double lng = latvalue.longitude;

                    Log.d("lat", String.valueOf(lat));
                    Log.d("lng", String.valueOf(lng));


                    getAddress(lat, lng);


                    // The fields are narrowed to float to fit distFrom's parameters, which costs
                    // some precision in the distance.
                    Float lat1 = (float) latitude;
                    Float lng1 = (float) longitude;
                    Float lat2 = (float) lat;
                    Float lng2 = (float) lng;

                    float value = distFrom(lat1, lng1, lat2, lng2);
                    Log.d("float lat1", String.valueOf(lat1));
                    Log.d("float lng1", String.valueOf(lng1));
                    Log.d("float lat2", String.valueOf(lat2));
                    Log.d("float lng2", String.valueOf(lng2));

                    // Within 10 m of the reference point the pick button shows its taken state;
                    // moving farther shows the normal icon. For example, a drag of 0.001 degrees
                    // of latitude (~111 m) switches it back.
                    if (value < 10)
                        mpick_location.setBackgroundResource(R.drawable.location_takecurrent_taken);
                    else
                        mpick_location.setBackgroundResource(R.drawable.location_takecurrent);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the map for moveMap and checkPermissionsMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {


        mMap = googleMap;

        // Add a marker in Sydney and move the camera
        LatLng sydney = new LatLng(-34, 151);
        mMap.addMarker(new MarkerOptions().position(sydney).draggable(true));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));

        // Covers the case where the client connected before the map was ready; otherwise
        // onConnected runs the check once the connection comes up.
        if (googleApiClient.isConnected() && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            checkPermissionsMap();
        }

    }

    /**
     * Fires after onStart's connect succeeds; the last known location is only available from this
     * point.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        checkPermissionsMap();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Each branch also sends an analytics event with the action as both action and label.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_btn:
                // finish does not return at once, so the event below is still sent.
                finish();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Back Button")
                        .setLabel("Back Button")
                        .build());
                break;

            case R.id.search_container:
                try {
                    // Opens the full-screen place search; its result comes back in
                    // onActivityResult under the same request code.
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(MapActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException e) {
                    // A repairable Play services error shows the platform's resolution dialog; if
                    // the services are unavailable, only a message is shown.
                    GoogleApiAvailability.getInstance().getErrorDialog(MapActivity.this,
                            e.getConnectionStatusCode(), PLACE_AUTOCOMPLETE_REQUEST_CODE).show();
                } catch (GooglePlayServicesNotAvailableException e) {
                    Utility.displayMessage(MapActivity.this, getResources().getString(R.string.issue_msg));
                }

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Map searching Button")
                        .setLabel("Map searching Button")
                        .build());

                break;

            // Re-centres on the current location, asking for permission first if needed.
            case R.id.pick_location:
                checkPermissionsMap();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("PickLocation Button")
                        .setLabel("PickLocation Button")
                        .build());
                break;

            case R.id.use_this_location:
                try {

                    // Only a served state continues to the shipping address screen; any other
                    // value opens the no-service dialog. mstate stays null until a geocode has
                    // succeeded, and that case also opens the dialog.
                    if (mstate != null && isServedState(mstate)) {
                        Intent shippingaddressintent = new Intent(this, ShippingAddressActivity.class);
                        // Extra keys are read by ShippingAddressActivity and must stay as spelled
                        // here.
                        shippingaddressintent.putExtra("SATENAME", mstate);
                        shippingaddressintent.putExtra("CITYNAME", mcity);
                        shippingaddressintent.putExtra("AREA", marea);
                        shippingaddressintent.putExtra("ADDRESS_BULIDING", maddress);
                        shippingaddressintent.putExtra("PINCODE", mpostalCode);

                        // Sends the geocoded coordinates, which may differ slightly from the
                        // camera centre.
                        shippingaddressintent.putExtra("LAT", mlat_itude);
                        shippingaddressintent.putExtra("LNG", mlong_itude);

                        // Finishing removes the map from the back stack, so going back from the
                        // shipping screen skips it.
                        startActivity(shippingaddressintent);
                        finish();
                    } else {
                        noServicesAtLocationDialog();
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Use this Location Button")
                        .setLabel("Use this Location Button")
                        .build());
                break;
        }

    }

    /**
     * Runs on connect, on map ready, on the pick button and from the dialog's OK button. Each successful path
     * re-centres the map on the current location.
     */
    private void checkPermissionsMap() {

/*Android runtime permission start*/

        int hasWriteExternalPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);


        // Before Android 6.0 permissions are granted at install, so only newer versions check at
        // runtime.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
                // Returns at once; the answer arrives in onRequestPermissionsResult, which calls
                // this method again on a grant.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                // Here the fused last location only decides whether to go on; the coordinates
                // themselves come from GPSTracker.
                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                GPSTracker gps = new GPSTracker(MapActivity.this);
                try {
                    gps.getLatitude();

                    // With no last known location nothing happens and the map stays where it is.
                    if (mLastLocation != null) {
                        longitude = gps.getLongitude();
                        latitude = gps.getLatitude();

                        mMap.setMyLocationEnabled(true);

                        moveMap();

                    }
                } catch (Exception e) {

                }
            }
        } else {
            //If your app targets a version earlier than Android 6.0
            // Runtime permissions are not relevant.

            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            //get user current location in Latitude and Longitude using Fused Location Api.

            if (mLastLocation != null) {
                // If the map is not ready yet, mMap is null and the exception is caught, leaving
                // the re-centre to the onMapReady call.
                try {
                    longitude = mLastLocation.getLongitude();
                    latitude = mLastLocation.getLatitude();

                    mMap.setMyLocationEnabled(true);

                    moveMap();
                } catch (Exception e) {

                }
            }

        }
}


        /*Android runtime permission ends*/



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_MAP_PERMISSIONS:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    checkPermissionsMap();
                else
                    Utility.displayMessage(MapActivity.this, getResources().getString(R.string.location_denied));
                break;
        }
    }



    /**
     * Shares the value 1 with the permission request code, but the two arrive through different
     * callbacks and do not clash.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {


            if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // Only RESULT_OK and RESULT_ERROR are handled; a cancelled search leaves the
                    // map unchanged.
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    Log.i("Place", String.valueOf(place.getName()));


                    // The picked place becomes the new reference point, so the 10 m check in the
                    // camera listener now measures from it.
                    latitude = place.getLatLng().latitude;
                    longitude = place.getLatLng().longitude;
                    Log.i("latitude", String.valueOf(latitude));
                    Log.i("longitude", String.valueOf(longitude));


                    mMap.clear();
                    moveMap();


                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    Status status = PlaceAutocomplete.getStatus(this, data);
                    Log.i("status", status.getStatusMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        // The connection is asynchronous; onConnected follows when it is up.
        googleApiClient.connect();
        super.onStart();
    }

    /**
     * Disconnecting means each return to the screen reconnects and triggers onConnected, which
     * re-centres on the current location.
     */
    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Takes one geocoder result for the given point, stores its parts in the m* fields (missing
     * parts become empty strings) and shows them joined by commas in the search bar.
     */
    public void getAddress(Double latitude, Double longitude) {
        try {
            // On an IOException this call throws, and all fields and the search text keep their
            // previous values.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null) addresses = Collections.emptyList();

            // An empty result list throws here. Every m* field is then cleared, and the search
            // text is rebuilt from those values.
            try {
                mlat_itude = addresses.get(0).getLatitude();
                mlong_itude = addresses.get(0).getLongitude();


                if (addresses.get(0).getAddressLine(0) != null) {
                    maddress = addresses.get(0).getAddressLine(0);
                } else
                    maddress = "";
                if (addresses.get(0).getLocality() != null) {
                    mcity = addresses.get(0).getLocality();
                } else
                    mcity = "";
                if (addresses.get(0).getAdminArea() != null) {
                    mstate = addresses.get(0).getAdminArea();
                } else
                    mstate = "";
                if (addresses.get(0).getCountryName() != null) {
                    mcountry = addresses.get(0).getCountryName();
                } else
                    mcountry = "";
                if (addresses.get(0).getPostalCode() != null) {
                    mpostalCode = addresses.get(0).getPostalCode();
                } else
                    mpostalCode = "";
                if (addresses.get(0).getSubLocality() != null) {
                    marea = addresses.get(0).getSubLocality();
                } else
                    marea = "";

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                // The queried point stands in for the address coordinates, so LAT/LNG still follow
                // the map centre.
                mlat_itude = latitude;
                mlong_itude = longitude;
                maddress = "";
                mcity = "";
                mstate = "";
                mcountry = "";
                mpostalCode = "";
                marea = "";

            }

            // Empty parts leave adjacent commas; for example, a missing sub-locality gives ",,"
            // between the address line and the postal code.
            String mainaddress = maddress + "," + marea + "," + mpostalCode + "," + mcity + "," + mstate + "," + mcountry;
            msearch_view.setText((mainaddress));

            Log.d("address new", maddress + "," + marea + "," + mpostalCode + "," + mcity + "," + mstate + "," + mcountry);

        } catch (IOException e) {
            e.printStackTrace();

        }
    }
        /**
         * Shown when the chosen location is outside the served states.
         */
        private void noServicesAtLocationDialog() {


        // Built fresh on each call; the layout's two-button dialog is reused with one button
        // hidden.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back and outside taps do nothing, and the OK button is the only way
        // to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_two_buttons);
        dialog.setCancelable(false);

        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialog_title.setText(getResources().getString(R.string.sorry_txt));

        TextView dialog_message = (TextView) dialog.findViewById(R.id.dialogMessage);
        dialog_message.setText(getResources().getString(R.string.not_providing_services_txt));

        Button dialog_okButton = (Button) dialog.findViewById(R.id.dialogBtnOk);
        dialog_okButton.setText(getResources().getString(R.string.ok_txt));
        dialog_okButton.setBackground(getResources().getDrawable(R.drawable.green_btn_bg));

        Button dialog_cancelButton = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        dialog_cancelButton.setText(getResources().getString(R.string.exit_txt));
        dialog_cancelButton.setBackground(getResources().getDrawable(R.drawable.blue_btn_bg));
        // With the exit button gone its listener can't be reached, which leaves OK as the only
        // visible action.
        dialog_cancelButton.setVisibility(View.GONE);


            /*Actions */
        dialog_okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-centres on the device location so the user can pick a point in a served area.
                checkPermissionsMap();
                dialog.dismiss();
            }
        });

        dialog_cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Sends a screen view each time the activity resumes, not only when it is first created.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // [START screen_view_hit]
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // The name sent is "screen name" followed directly by the tag, which gives "screen
        // nameMapActivity".
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }
}
