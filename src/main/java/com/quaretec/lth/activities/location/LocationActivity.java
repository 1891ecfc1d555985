/*
 * Lets the user set a location for the app in three ways: tapping a city tile, picking a "City,
 * Area" suggestion from a database-backed autocomplete field, or detecting the device position
 * through GPSTracker and AsyncLocationTask. An accepted location is written to AppPreferences and
 * shown as "Your location is <area>, <city>". The main button's label works as shared state: the
 * "use current location", "auto detecting" and "continue" labels decide what a tap does, and
 * whether onResume and onActivityResult restart detection. Intent extras LOGIN, LIST_UPDATE and
 * PROFILE_UPDATE decide where "continue" leads and whether going back opens a logout dialog.
 */
package com.quaretec.lth.activities.location;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.login.LoginActivity;
import com.quaretec.lth.adapters.findadoctor.FilterWithSpaceAdapter;
import com.quaretec.lth.adapters.findadoctor.GridViewAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.AsyncLocationTask;
import com.quaretec.lth.app.GPSTracker;
import com.quaretec.lth.databases.AreaDTO;
import com.quaretec.lth.databases.CityDTO;
import com.quaretec.lth.databases.DatabaseCustomHandler;
import com.quaretec.lth.interfaces.OnLocationTaskCompleted;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Utility;

import java.util.ArrayList;

public class LocationActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is ignored there.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS = 1;
    /**
     * Used as the analytics event category, the log tag and part of the analytics screen name set
     * in onResume.
     */
    public static final String S_TAG="SHARE LOCATION";
    /**
     * All Initialization of instance variables
     */
    private Button mUseCurrentLocationBtn = null;
    /**
     * Grid of city tiles; the tapped position indexes mCitiesTitles directly.
     */
    private GridView mCitiesGridView = null;
    /**
     * Parallel to mCitiesImages: index i holds the title and icon of the same tile, so both arrays
     * must keep the same length and order. "NCR" is renamed to "New Delhi" on tap so that it
     * matches the supported-city checks.
     */
    private String[] mCitiesTitles = {"NCR", "Hyderabad", "Chennai","Bengaluru", "Mumbai", "Kolkata"};
    private int[] mCitiesImages = { R.drawable.icon_city_delhi,R.drawable.icon_city_hyderabad, R.drawable.icon_city_chennai,
            R.drawable.icon_city_bangalore, R.drawable.icon_city_mumbai, R.drawable.icon_city_kolkata };
    /**
     * Shows the chosen location as bold HTML text once a location has been accepted.
     */
    private TextView mLocationSelectedTxt = null;
    /**
     * Filled by getCityAreasList with "City, Area" strings; stays null when the database returns
     * null, and is then handed to the adapter as null.
     */
    private ArrayList<String> mCityAreasList = null;
    private AutoCompleteTextView mSearchCityAreaText = null;
    /**
     * True when the launching intent carries LOGIN=true. It makes "continue" open the home screen
     * and makes back and the up arrow show the logout confirmation instead of closing the screen.
     */
    private boolean exit = false;
    /**
     * Replaced with a new instance each time detection starts, so canGetLocation is checked
     * against the current provider state.
     */
    private GPSTracker gpsTracker = null;
    /**
     * Kept as a field so that onWindowFocusChanged can dismiss the dialog after the user leaves
     * for the system location settings.
     */
    private Dialog settingsDialog = null;
    /**
     * Set when the user opens the location settings from showSettingsAlert and cleared on the next
     * loss of window focus.
     */
    private boolean mSettings = false;
    private Tracker mTracker = null;
    /**
     * Either this flag or mProfileUpdate makes "continue" return RESULT_OK with the launching
     * intent instead of just finishing.
     */
    private boolean mDoctorListUpdate = false;
    private boolean mProfileUpdate = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is initialized here, before onResume reaches AppEventsLogger.activateApp.
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_location);
        /**Initializing GPSTracker*/
        gpsTracker = new GPSTracker(LocationActivity.this);
        /**Initializing analytics tracker object*/
        AppController application = (AppController) getApplication();
        // The tracker must be set before setViews and onResume, because the click listeners and
        // the screen-view hit send through it.
        mTracker = application.getDefaultTracker();
        // initViews runs first because setViews attaches listeners and an adapter to the views
        // looked up there.
        initViews();
        setViews();
    }

    /**
     * Method to Initialize all the views.
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        // The action bar can be null depending on the theme; when present, its up arrow reaches
        // onOptionsItemSelected and from there goBackDialog.
        ActionBar ab=getSupportActionBar();
        if(ab!=null){
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(getResources().getString(R.string.share_location_txt));
        }
        // Each flag is read only when its extra is present, so a missing extra keeps the default
        // false.
        if (getIntent() != null) {
            if (getIntent().hasExtra("LOGIN")) {
                exit = getIntent().getBooleanExtra("LOGIN", false);
            }
            if (getIntent().hasExtra("LIST_UPDATE")) {
                mDoctorListUpdate = getIntent().getBooleanExtra("LIST_UPDATE", false);
            }
            if (getIntent().hasExtra("PROFILE_UPDATE")) {
                mProfileUpdate = getIntent().getBooleanExtra("PROFILE_UPDATE", false);
            }
        }
        // All four views must be found before the prefill below writes to the text and the button.
        mLocationSelectedTxt = (TextView) findViewById(R.id.titleTextView);
        mUseCurrentLocationBtn = (Button) findViewById(R.id.useCurntLocationBtn);
        mCitiesGridView = (GridView) findViewById(R.id.citiesGridView);
        mSearchCityAreaText = (AutoCompleteTextView) findViewById(R.id.searchTxt);

        /**Retrieving values from the intent*/
        Intent getIntent = getIntent();
        // Prefills a location passed by the caller. Both CITY and AREA must be non-empty; for
        // example CITY "Chennai" and AREA "Adyar" show "Your location is <b>Adyar, Chennai</b>".
        // Missing or null extras stay "" and leave the button label as the layout sets it.
        if (null != getIntent) {
            String city = "", area = "";
            if (null != getIntent && getIntent.hasExtra("CITY")) {
                if(getIntent.getStringExtra("CITY")!=null)
                    city = getIntent.getStringExtra("CITY");
            }
            if (null != getIntent && getIntent.hasExtra("AREA")) {
                if(null != getIntent && getIntent.getStringExtra("AREA")!=null)
                    area = getIntent.getStringExtra("AREA");
            }
            if (!city.equals("") && !area.equals("")) {
                String sourceString = "Your location is <b>" + area + ", " + city + "</b>";
                // Html.fromHtml renders the <b> tag as bold; the single-argument form is
                // deprecated, hence the suppression on this method.
                mLocationSelectedTxt.setText(Html.fromHtml(sourceString));
                // Switching the label to "continue" also switches the button's behavior, because
                // the click handler compares the label text.
                mUseCurrentLocationBtn.setText(getString(R.string.continue_txt));
            }
        }
    }

    /**
     * Method to set views
     **/
    private void setViews() {
        // Fills the autocomplete suggestions from the database before the listeners are attached.
        getCityAreasList();
        mUseCurrentLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is sent on every tap, whatever the current label is.
                mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG).setAction("Use Current Location Button").setLabel("Use Current Location").build());
                // The labels are compared case-insensitively with string resources. While the
                // label reads "auto detecting" neither branch matches, so a tap then does nothing
                // beyond the analytics event.
                if (mUseCurrentLocationBtn.getText().toString().equalsIgnoreCase(getString(R.string.continue_txt))) {
                    // Coming from login, "continue" opens the home screen with the SHOWREVIW
                    // extra; this screen is not finished here.
                    if (exit) {
                        Intent intent = new Intent(LocationActivity.this, HomeScreenActivity.class);
                        intent.putExtra("SHOWREVIW", true);
                        startActivity(intent);
                    } else {
                        if (mDoctorListUpdate || mProfileUpdate) {
                            // The launching intent is sent back unchanged as the result data, so
                            // the caller sees its own extras.
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // Without an update flag the screen closes with no result set.
                            finish();
                        }
                    }
                } else if (mUseCurrentLocationBtn.getText().toString().equalsIgnoreCase(getString(R.string.use_current_location_txt))) {
                    shareLocationDialog();
                }
            }
        });

        // The adapter receives both parallel arrays, so a tile's title and icon come from the same
        // index.
        mCitiesGridView.setAdapter(new GridViewAdapter(getApplicationContext(), mCitiesTitles, mCitiesImages));
        mCitiesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example position 0 gives "NCR", which is then renamed to "New Delhi".
                String mCitySelected = mCitiesTitles[position];
                // The renaming must happen before the check below, because "NCR" itself is not in
                // the supported list.
                if (mCitySelected.equalsIgnoreCase("NCR")) {
                    mCitySelected = "New Delhi";
                }
                mTracker.send(new HitBuilders.EventBuilder().setCategory("SHARE LOCATION").setAction("City : "+mCitySelected).setLabel(mCitySelected + " Clicked").build());
                // Only cities in this list can continue; the same list is repeated wherever a city
                // is accepted. Tapping the "Kolkata" tile matches none of the names, so the
                // no-services dialog is shown.
                if (mCitySelected.equalsIgnoreCase("Hyderabad") || mCitySelected.equalsIgnoreCase("Gurgaon")
                        || mCitySelected.equalsIgnoreCase("Gurugram")|| mCitySelected.equalsIgnoreCase("NOIDA")
                        ||mCitySelected.equalsIgnoreCase("Secunderabad")||mCitySelected.equalsIgnoreCase("Bengaluru")||mCitySelected.equalsIgnoreCase("Chennai")||mCitySelected.equalsIgnoreCase("Mumbai")||mCitySelected.equalsIgnoreCase("Bangalore")||mCitySelected.equalsIgnoreCase("New Delhi")) {
                    // Both branches start LocationAreasActivity with request code 100 and the
                    // chosen city; onActivityResult reads CITY and AREA back from its result.
                    if (exit) {
                        Intent i = new Intent(LocationActivity.this, LocationAreasActivity.class);
                        i.putExtra("CITY", mCitySelected);
                        startActivityForResult(i, 100);
                    } else {
                        Intent i = new Intent(LocationActivity.this, LocationAreasActivity.class);
                        i.putExtra("CITY", mCitySelected);
                        startActivityForResult(i, 100);
                    }
                } else {
                    noServicesAtLocationDialog();
                }
            }
        });

        mSearchCityAreaText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The suggestion text must have the "City, Area" form built in getCityAreasList,
                // with at least one comma, because index 1 is read without a length check.
                // Splitting on "," leaves a leading space on the area, which is trimmed off, so
                // "Chennai, Adyar" gives city "Chennai" and area "Adyar".
                String[] address = mSearchCityAreaText.getEditableText().toString().split(",");
                // The field is cleared only after its text has been read and split.
                mSearchCityAreaText.setText("");
                Utility.hideKeybord(LocationActivity.this, mSearchCityAreaText);
                // The city is not trimmed because suggestions begin with the city name, so it
                // carries no leading space.
                String city = address[0];
                String area = address[1].trim();
                // Same supported-city check as for the tiles; an unsupported city stores nothing
                // and shows the no-services dialog.
                if (city.equalsIgnoreCase("Hyderabad") || city.equalsIgnoreCase("Gurgaon") || city.equalsIgnoreCase("Gurugram") || city.equalsIgnoreCase("NOIDA")
                        ||city.equalsIgnoreCase("Bengaluru")||city.equalsIgnoreCase("Chennai")||city.equalsIgnoreCase("Mumbai")||city.equalsIgnoreCase("Bangalore")
                        ||city.equalsIgnoreCase("New Delhi")||city.equalsIgnoreCase("Secunderabad")) {
                    Log.i(S_TAG,"Area:: "+area);
                    // The chosen area and city replace any values stored earlier under these keys.
                    AppPreferences.getInstance(getApplicationContext()).putString("user_area", area);
                    AppPreferences.getInstance(getApplicationContext()).putString("user_city", city);
                    // The state is looked up in the database by city name, since the suggestion
                    // text carries none.
                    AppPreferences.getInstance(getApplicationContext()).putString("user_state",DatabaseCustomHandler.getInstance(LocationActivity.this).getStateNameByCity(city));
                    // The result is a comma-separated list of latitude, longitude and an optional
                    // pincode.
                    String latlong=DatabaseCustomHandler.getInstance(LocationActivity.this).getLatLongFromArea(area.trim(), city.trim());
                    // A null or empty result leaves the stored coordinates as they were. A result
                    // with two parts, such as "a,b", writes latitude and longitude only, so any
                    // earlier user_pincode value is kept.
                    if(latlong!=null && latlong.length()>0){
                        String arr[]=latlong.split(",");
                        if(arr.length>0){
                            AppPreferences.getInstance(getApplicationContext()).putString("latitude",String.valueOf(arr[0]));
                        }

                        if(arr.length>1 ){
                            AppPreferences.getInstance(getApplicationContext()).putString("longitude",String.valueOf(arr[1]));
                        }

                        if(arr.length>2){
                            AppPreferences.getInstance(getApplicationContext()).putString("user_pincode",String.valueOf(arr[2]));
                        }
                    }
                    // Reads the stored values back, so the log shows what is now saved, including
                    // values kept from earlier.
                    Log.i(S_TAG,"latlong :: "+AppPreferences.getInstance(getApplicationContext()).getString("latitude","")+" == "+AppPreferences.getInstance(getApplicationContext()).getString("longitude","")+" == "+AppPreferences.getInstance(getApplicationContext()).getString("user_pincode",""));
                    String sourceString = "Your location is <b>" + area + ", " + city + "</b>";
                    mLocationSelectedTxt.setText(Html.fromHtml(sourceString));
                    // The "continue" label makes the next tap of the main button leave the screen.
                    mUseCurrentLocationBtn.setText(R.string.continue_txt);
                } else {
                    noServicesAtLocationDialog();

                }
            }
        });
    }

    /**
     * Method to display location sharing dialog
     */
    private void shareLocationDialog() {
        /**Initializing location sharing dialog with its components*/
        final Dialog dialog = new Dialog(LocationActivity.this);
        // The title bar is removed so the custom layout fills the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_location_popup);
        final Button yes = (Button) dialog.findViewById(R.id.yesBtn);
        final Button no = (Button) dialog.findViewById(R.id.noBtn);
        // The close icon and the No button both only dismiss the dialog, leaving the label
        // unchanged.
        final ImageView closeImageView = (ImageView) dialog.findViewById(R.id.dialogCancel);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /**yes button click listener*/
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first; the "auto detecting" label is then set before the
                // network check and put back when there is no connection. onResume and
                // onActivityResult test for this label to restart detection.
                dialog.dismiss();
                mUseCurrentLocationBtn.setText(getResources().getString(R.string.auto_detecting_txt));
                if (!Utility.isNetworkAvailable(getApplicationContext())) {
                    mUseCurrentLocationBtn.setText(getString(R.string.use_current_location_txt));
                    Utility.showNoConnectionDialog(LocationActivity.this);
                } else {
                    /**when there is internet connection available it will check the current location*/
                    getLocation();
                }
            }
        });
        /**No button click listener*/
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        /**showing sharing location dialog*/
        dialog.show();

    }

    /**
     * Method to retrieve city areas from the data base
     */
    private void getCityAreasList() {
        // Each database row becomes "City, Area"; a row with city "Chennai" and area "Adyar" gives
        // "Chennai, Adyar", the form the suggestion click listener splits on the comma.
        ArrayList<AreaDTO> areas = DatabaseCustomHandler.getInstance(this).getAreaCityList();
        if(areas != null) {
            mCityAreasList = new ArrayList<String>();
            for (int i = 0; i < areas.size(); i++) {
                mCityAreasList.add(areas.get(i).getCityName()+", "+areas.get(i).getAreaName());
            }
        }
        // The adapter is created and set even when mCityAreasList was left null.
        FilterWithSpaceAdapter<String> mCitiesAreasAdapter = new FilterWithSpaceAdapter<String>(LocationActivity.this, R.layout.single_text_item, R.id.textDesc, mCityAreasList);
        mSearchCityAreaText.setAdapter(mCitiesAreasAdapter);
    }

    /**
     * Gets the current lat long of the device
     */
    private void getLocation() {
        /**Loading the city list from the data base*/
        ArrayList<CityDTO> citiesDto = DatabaseCustomHandler.getInstance(LocationActivity.this).getFADCitiesList();
        final ArrayList<String> cities = new ArrayList<String>();
        for (int i = 0; i < citiesDto.size(); i++) {
            cities.add(citiesDto.get(0).getCityName());
        }
        // A fresh tracker is made so canGetLocation reflects whether location providers are
        // enabled right now.
        gpsTracker = new GPSTracker(LocationActivity.this);
        // From API 23 on, all three permissions must be granted at runtime. If any is missing, the
        // permission request is made and this call ends; onRequestPermissionsResult calls
        // getLocation again when the grant arrives.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasAccessFineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int hasAccessCoarseLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int hasAccessNetworkStatePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
            if (hasAccessFineLocationPermission == PackageManager.PERMISSION_GRANTED && hasAccessCoarseLocationPermission == PackageManager.PERMISSION_GRANTED
                    && hasAccessNetworkStatePermission == PackageManager.PERMISSION_GRANTED) {
                try {
                    // When no location can be obtained, the settings dialog is shown and the label
                    // stays "auto detecting" until its Cancel button or a later result changes it.
                    if (gpsTracker.canGetLocation()) {
                        /**Executing an async task to know the current location*/
                        AsyncLocationTask m_AsyncLocationTask = new AsyncLocationTask(LocationActivity.this, new OnLocationTaskCompleted() {
                            @Override
                            public void onTaskCompleted(String Area, String State, String City, String Pincode) {
                                // The callback receives area, state, city and pincode. A null area
                                // or city reverts the label and shows a message, so a tap can
                                // start detection again.
                                if (Area != null && City != null) {
                                    String sourceString = "Your location is <b>" + Area + ", " + City + "</b>";
                                    // Same supported-city list as the tile and suggestion
                                    // handlers; an unsupported city reverts the label and shows
                                    // the no-services dialog.
                                    if (City.equalsIgnoreCase("Hyderabad") || City.equalsIgnoreCase("Gurgaon") || City.equalsIgnoreCase("Gurugram")
                                            ||City.equalsIgnoreCase("NOIDA")||City.equalsIgnoreCase("Bengaluru")||City.equalsIgnoreCase("Chennai")||City.equalsIgnoreCase("Mumbai")||City.equalsIgnoreCase("Bangalore")
                                            ||City.equalsIgnoreCase("New Delhi")||City.equalsIgnoreCase("Secunderabad")){
                                        mLocationSelectedTxt.setText(Html.fromHtml(sourceString));
                                        mUseCurrentLocationBtn.setText(R.string.continue_txt);
                                        AppPreferences.getInstance(getApplicationContext()).putString("user_area", Area);
                                        AppPreferences.getInstance(getApplicationContext()).putString("user_city", City);
                                        // user_state is written twice on this path; the later
                                        // write wins, so the stored state is the database lookup
                                        // by city rather than the state from the task.
                                        AppPreferences.getInstance(getApplicationContext()).putString("user_state", State);
                                        AppPreferences.getInstance(getApplicationContext()).putString("user_pincode", Pincode);
                                        AppPreferences.getInstance(getApplicationContext()).putString("user_state",DatabaseCustomHandler.getInstance(LocationActivity.this).getStateNameByCity(City));
                                    } else {
                                        mUseCurrentLocationBtn.setText(R.string.use_current_location_txt);
                                        noServicesAtLocationDialog();
                                    }
                                } else {
                                    mUseCurrentLocationBtn.setText(R.string.use_current_location_txt);
                                    Utility.showDialog(LocationActivity.this, "No Location Available.");
                                }
                            }
                        });
                        // The task runs asynchronously; the label stays "auto detecting" until the
                        // callback sets it.
                        m_AsyncLocationTask.execute();
                    } else {
                        /**Enabling location setting*/
                        showSettingsAlert();
                    }
                } catch (Exception e) {
                    // Any exception while checking the tracker or starting the task reverts the
                    // label and shows the no-location message.
                    mUseCurrentLocationBtn.setText(R.string.use_current_location_txt);
                    Utility.showDialog(LocationActivity.this, getResources().getString(R.string.no_location_available));
                    e.printStackTrace();
                }
            } else {
                // The request lists coarse location first; onRequestPermissionsResult looks only
                // at the first grant result.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE},
                        REQUEST_LOCATION_PERMISSIONS);
            }
        } else {
            // Below API 23, permissions are granted at install time, so detection starts without
            // checks. Here the stored state is the one returned by the task.
            try {
                if (gpsTracker.canGetLocation()) {
                    /**Executing an async task to know the current location*/
                    AsyncLocationTask m_AsyncLocationTask = new AsyncLocationTask(LocationActivity.this, new OnLocationTaskCompleted() {
                        @Override
                        public void onTaskCompleted(String Area, String State, String City, String Pincode) {
                            if (Area != null && City != null) {
                                String sourceString = "Your location is <b>" + Area + ", " + City + "</b>";
                                if (City.equalsIgnoreCase("Hyderabad") || City.equalsIgnoreCase("Gurgaon") || City.equalsIgnoreCase("Gurugram")
                                        ||City.equalsIgnoreCase("NOIDA")||City.equalsIgnoreCase("Bengaluru")||City.equalsIgnoreCase("Chennai")||City.equalsIgnoreCase("Mumbai")||City.equalsIgnoreCase("Bangalore")
                                        ||City.equalsIgnoreCase("New Delhi")||City.equalsIgnoreCase("Secunderabad")){
                                    mLocationSelectedTxt.setText(Html.fromHtml(sourceString));
                                    mUseCurrentLocationBtn.setText(R.string.continue_txt);
                                    AppPreferences.getInstance(getApplicationContext()).putString("user_area", Area);
                                    AppPreferences.getInstance(getApplicationContext()).putString("user_city", City);
                                    AppPreferences.getInstance(getApplicationContext()).putString("user_state", State);
                                    AppPreferences.getInstance(getApplicationContext()).putString("user_pincode", Pincode);
                                } else {
                                    mUseCurrentLocationBtn.setText(R.string.use_current_location_txt);
                                    noServicesAtLocationDialog();
                                }
                            } else {
                                mUseCurrentLocationBtn.setText(R.string.use_current_location_txt);
                                // Unlike the API 23 branch, this message comes from a string
                                // resource.
                                Utility.showDialog(LocationActivity.this, getResources().getString(R.string.no_location_available));
                            }
                        }
                    });
                    m_AsyncLocationTask.execute();
                } else {
                    /**Enabling location setting*/
                    showSettingsAlert();
                }
            } catch (Exception e) {
                mUseCurrentLocationBtn.setText(R.string.use_current_location_txt);
                Utility.showDialog(LocationActivity.this, getResources().getString(R.string.no_location_available));
                e.printStackTrace();
            }

        }
    }

    /**
     * Listener when something in action bar is clicked.
     *
     * @param item the item that is clicked
     * @return the value returned by the superclass's implementation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; other items go straight to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBackDialog();
                break;
        }
        // The superclass result is returned even after the up arrow has been handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overriding back press action.
     */
    @Override
    public void onBackPressed() {
        // Back goes through the same path as the up arrow, so when opened from login it never
        // simply pops the screen.
        goBackDialog();
    }

    /**
     * Shows a logout confirmation dialog when opened from login, otherwise closes the screen.
     */
    private void goBackDialog() {
        // Only when the screen was opened from login does going back ask for a logout; otherwise
        // the screen just closes.
        if (exit) {
            final Dialog dialog = new Dialog(LocationActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_two_buttons);
            TextView message = (TextView) dialog.findViewById(R.id.dialogMessage);
            message.setText(getString(R.string.popup_confirm_logout));
            TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
            title.setText(getResources().getString(R.string.popup_confirm_logout_title));
            Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
            yes.setText(R.string.yes);
            Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);
            no.setText(R.string.no);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logging out clears the login session, the Google account and every stored
                    // preference, including any location written on this screen.
                    dialog.cancel();
                    if (LoginManager.getInstance() != null)
                        LoginManager.getInstance().logOut();
                    // Google account clearing and revocation run once the client has connected.
                    Utility.revokeGoogleAccount(LocationActivity.this);
                    AppPreferences.getInstance(LocationActivity.this).clear(LocationActivity.this);
                    Intent intent = new Intent(LocationActivity.this, LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK makes the login screen the only activity
                    // left in the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // finish is still called so this screen does not stay behind the login screen.
                    finish();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Method to display the error message to the user.
     * if there are no services available in the current location.
     */
    private void noServicesAtLocationDialog() {
        /**Dialog initialization and implementation*/
        final Dialog dialog = new Dialog(LocationActivity.this);
        // The two-button layout is reused, with its second button hidden below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_buttons);
        TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
        title.setText(getResources().getString(R.string.sorry_txt));
        TextView message = (TextView) dialog.findViewById(R.id.dialogMessage);
        message.setText(getResources().getString(R.string.not_providing_services_txt));
        Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
        yes.setText(getResources().getString(R.string.ok_txt));
        yes.setBackground(getResources().getDrawable(R.drawable.green_btn_bg));
        Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        no.setText(getResources().getString(R.string.exit_txt));
        // The exit button is hidden, so only OK, which just dismisses the dialog, can be tapped;
        // the exit listener below stays attached to the hidden button.
        no.setVisibility(View.GONE);
        no.setBackground(getResources().getDrawable(R.drawable.blue_btn_bg));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If reached, the exit path logs out and opens login when coming from login, and
                // closes the screen otherwise.
                if (exit) {
                    if (LoginManager.getInstance() != null)
                        LoginManager.getInstance().logOut();
                    Utility.revokeGoogleAccount(LocationActivity.this);
                    AppPreferences.getInstance(LocationActivity.this).clear(LocationActivity.this);
                    startActivity(new Intent(LocationActivity.this, LoginActivity.class));
                } else {
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Handles the result of the location permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which happens when the request is cancelled, is ignored.
        if (requestCode == REQUEST_LOCATION_PERMISSIONS && grantResults.length > 0) {
            // Only the first result decides; a grant restarts detection through getLocation.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                Utility.displayMessage(LocationActivity.this, getResources().getString(R.string.location_denied));
                // The dialog cannot be dismissed without pressing Allow, and it has no negative
                // button.
                AlertDialog.Builder dialog = new AlertDialog.Builder(LocationActivity.this);
                dialog.setTitle(getResources().getString(R.string.allow_permissions));
                dialog.setCancelable(false);
                dialog.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Pressing Allow requests the permissions again only when at least one of
                        // the three is still missing; if all are granted nothing further happens
                        // here.
                        if (Build.VERSION.SDK_INT >= 23) {
                            int hasAccessFineLocationPermission = checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
                            int hasAccessCoarseLocationPermission = checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                            int hasAccessNetworkStatePermission = checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
                            // The request is repeated when any of the three permissions is not
                            // granted.
                            if (hasAccessFineLocationPermission != PackageManager.PERMISSION_GRANTED || hasAccessCoarseLocationPermission != PackageManager.PERMISSION_GRANTED
                                    || hasAccessNetworkStatePermission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{
                                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_LOCATION_PERMISSIONS);
                            }

                        }
                    }
                });
                dialog.create().show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onResume, so app events are counted only while this screen is
        // in the foreground.
        AppEventsLogger.deactivateApp(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        /*"we are adding the screen names to google analytics
        *  for where the user has landed*/
        Log.i(S_TAG,"Setting screen name: " + S_TAG);
        // The screen name joins a fixed prefix with S_TAG, and the screen-view hit is sent on
        // every resume.
        mTracker.setScreenName("Image~" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AppEventsLogger.activateApp(this);

        // An "auto detecting" label means detection was started but never finished, for example
        // when the user went to the location settings; coming back restarts detection. On this
        // path a null area or city only reverts the label, with no message.
        if (mUseCurrentLocationBtn.getText().toString().
                equalsIgnoreCase(getResources().getString(R.string.auto_detecting_txt))) {
            gpsTracker = new GPSTracker(LocationActivity.this);
            /**Loading the city list from the data base*/
            ArrayList<CityDTO> citiesDto = DatabaseCustomHandler.getInstance(LocationActivity.this).getFADCitiesList();
            final ArrayList<String> cities = new ArrayList<String>();
            for (int i = 0; i < citiesDto.size(); i++) {
                cities.add(citiesDto.get(0).getCityName());
            }
            try {
                // If location is still unavailable after returning, the settings dialog is shown
                // again.
                if (gpsTracker.canGetLocation()) {
                    AsyncLocationTask m_AsyncLocationTask = new AsyncLocationTask(LocationActivity.this, new OnLocationTaskCompleted() {
                        @Override
                        public void onTaskCompleted(String Area, String State, String City, String Pincode) {
                            if (Area != null && City != null) {
                                String sourceString = "Your location is <b>" + Area + ", " + City + "</b>";
                                if (City.equalsIgnoreCase("Hyderabad") || City.equalsIgnoreCase("Gurgaon") || City.equalsIgnoreCase("Gurugram")
                                        ||City.equalsIgnoreCase("NOIDA")||City.equalsIgnoreCase("Bengaluru")||City.equalsIgnoreCase("Chennai")||City.equalsIgnoreCase("Mumbai")||City.equalsIgnoreCase("Bangalore")
                                        ||City.equalsIgnoreCase("New Delhi")||City.equalsIgnoreCase("Secunderabad")){
                                    mLocationSelectedTxt.setText(Html.fromHtml(sourceString));
                                    mUseCurrentLocationBtn.setText(R.string.continue_txt);
                                    AppPreferences.getInstance(getApplicationContext()).putString("user_area", Area);
                                    AppPreferences.getInstance(getApplicationContext()).putString("user_city", City);
                                    AppPreferences.getInstance(getApplicationContext()).putString("user_state", State);
                                    AppPreferences.getInstance(getApplicationContext()).putString("user_pincode", Pincode);
                                } else {
                                    mUseCurrentLocationBtn.setText(R.string.use_current_location_txt);
                                    noServicesAtLocationDialog();
                                }
                            } else {
                                mUseCurrentLocationBtn.setText(R.string.use_current_location_txt);
                            }
                        }
                    });
                    m_AsyncLocationTask.execute();
                } else {
                    /**Enabling location setting*/
                    showSettingsAlert();
                }
            } catch (Exception e) {
                mUseCurrentLocationBtn.setText(R.string.use_current_location_txt);
                Utility.showDialog(LocationActivity.this, getResources().getString(R.string.no_location_available));
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to enable location settings
     */
    public void showSettingsAlert() {
        // A new dialog is created on every call and replaces the field, so onWindowFocusChanged
        // only reaches the latest one.
        settingsDialog = new Dialog(this);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.dialog_two_buttons);
        // Cancelling from outside leaves the label at "auto detecting", so the next resume tries
        // detection again.
        settingsDialog.setCancelable(true);
        TextView title = (TextView) settingsDialog.findViewById(R.id.dialogTitle);
        title.setText(getResources().getString(R.string.location_services_disabled));
        TextView message = (TextView) settingsDialog.findViewById(R.id.dialogMessage);
        message.setText(getResources().getString(R.string.enable_gps));
        Button cancel = (Button) settingsDialog.findViewById(R.id.dialogBtnCancel);
        cancel.setText(R.string.cancel_txt);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
                // Cancel puts the label back, so onResume will not restart detection.
                settingsDialog.cancel();
                mUseCurrentLocationBtn.setText(getString(R.string.use_current_location_txt));
            }
        });
        Button showSettings = (Button) settingsDialog.findViewById(R.id.dialogBtnOk);
        showSettings.setText(R.string.settings_txt);
        showSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before leaving so that the focus loss caused by the settings
                // screen closes this dialog.
                mSettings = true;
                settingsDialog.dismiss();
                settingsDialog.cancel();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The flags start the settings screen as a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        settingsDialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        /*******Close the settings dialog once the user has left for the location settings*******/
        if (!hasFocus && mSettings) {
            mSettings = false;
            if (settingsDialog != null && settingsDialog.isShowing()) {
                settingsDialog.dismiss();
                settingsDialog.cancel();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);

        // Results other than RESULT_OK, such as backing out of the areas screen, leave the screen
        // unchanged.
        if (resultcode == RESULT_OK) {
            switch (requestcode) {
                // Request code 0 repeats the onResume detection when the label still reads "auto
                // detecting".
                case 0:
                    if (mUseCurrentLocationBtn.getText().toString().
                            equalsIgnoreCase(getResources().getString(R.string.auto_detecting_txt))) {
                        gpsTracker = new GPSTracker(LocationActivity.this);
            /**Loading the city list from the data base*/
                        ArrayList<CityDTO> citiesDto = DatabaseCustomHandler.getInstance(LocationActivity.this).getFADCitiesList();
                        final ArrayList<String> cities = new ArrayList<String>();
                        for (int i = 0; i < citiesDto.size(); i++) {
                            cities.add(citiesDto.get(0).getCityName());
                        }
                        try {
                            if (gpsTracker.canGetLocation()) {
                                AsyncLocationTask m_AsyncLocationTask = new AsyncLocationTask(LocationActivity.this, new OnLocationTaskCompleted() {
                                    @Override
                                    public void onTaskCompleted(String Area, String State, String City, String Pincode) {
                                        if (Area != null && City != null) {
                                            String sourceString = "Your location is <b>" + Area + ", " + City + "</b>";
                                            if (City.equalsIgnoreCase("Hyderabad") || City.equalsIgnoreCase("Gurgaon") || City.equalsIgnoreCase("Gurugram")
                                                    ||City.equalsIgnoreCase("NOIDA")||City.equalsIgnoreCase("Bengaluru")||City.equalsIgnoreCase("Chennai")||City.equalsIgnoreCase("Mumbai")||City.equalsIgnoreCase("Bangalore")
                                                    ||City.equalsIgnoreCase("New Delhi")||City.equalsIgnoreCase("Secunderabad")){
                                                mLocationSelectedTxt.setText(Html.fromHtml(sourceString));
                                                mUseCurrentLocationBtn.setText(R.string.continue_txt);
                                                AppPreferences.getInstance(getApplicationContext()).putString("user_area", Area);
                                                AppPreferences.getInstance(getApplicationContext()).putString("user_city", City);
                                                AppPreferences.getInstance(getApplicationContext()).putString("user_state", State);
                                                AppPreferences.getInstance(getApplicationContext()).putString("user_pincode", Pincode);
                                            } else {
                                                mUseCurrentLocationBtn.setText(R.string.use_current_location_txt);
                                                noServicesAtLocationDialog();
                                            }
                                        } else {
                                            mUseCurrentLocationBtn.setText(R.string.use_current_location_txt);
                                        }
                                    }

                                });
                                m_AsyncLocationTask.execute();
                            } else {
                    /**Enabling location setting*/
                                showSettingsAlert();
                            }
                        } catch (Exception e) {
                            mUseCurrentLocationBtn.setText(R.string.use_current_location_txt);
                            Utility.showDialog(LocationActivity.this, getResources().getString(R.string.no_location_available));
                            e.printStackTrace();
                        }
                    }
                    break;
                case 100:
                    // data and both extras must be non-null here, because equals is called on them
                    // directly.
                    String city = data.getStringExtra("CITY");
                    String area = data.getStringExtra("AREA");
                    // Both values must be non-empty; for example CITY "Mumbai" with AREA "Andheri"
                    // shows "Your location is <b>Andheri, Mumbai</b>" and switches the button to
                    // "continue".
                    if (!city.equals("") && !area.equals("")) {
                        String sourceString = "Your location is <b>" + area + ", " + city + "</b>";
                        mLocationSelectedTxt.setText(Html.fromHtml(sourceString));
                        mUseCurrentLocationBtn.setText(getString(R.string.continue_txt));
                    }
                    break;
            }
        }
    }
}
