/*
 * Shows the areas of the city named in the launching intent as a searchable list. When an area is
 * tapped, it saves the area, city, state and coordinates to AppPreferences and returns the city
 * and area to the caller as an OK result. onCreate runs initViews, which reads the extras and
 * finds the views, before setViews, which loads the areas from DatabaseCustomHandler, binds them
 * to an ArrayAdapter and hooks the search box to that adapter's filter. Back and the home button
 * just finish, so the caller gets the default canceled result. onResume and onPause report the
 * screen view and app activation to analytics.
 */
package com.quaretec.lth.activities.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.databases.AreaDTO;
import com.quaretec.lth.databases.DatabaseCustomHandler;
import com.quaretec.lth.preferences.AppPreferences;

import java.util.ArrayList;

public class LocationAreasActivity extends AppCompatActivity{

	/**
	 * Used both as the log tag and, after an "Image~" prefix, as the analytics screen name.
	 */
	private static String S_TAG = "LOCATION AREAS";
	
	private ListView mAreasListView = null;
	private EditText mSearchAreaEdit = null;
	/**
	 * Holds the names from mAreasList; its filter changes which items are shown, so list positions
	 * always refer to the filtered view.
	 */
	private ArrayAdapter<String> areasAdapter = null;
	private ArrayList<String> mAreasList = null;
	
	/**
	 * Taken from the "CITY" extra and stays null if that extra is absent; it feeds every database
	 * lookup and is sent back in the result.
	 */
	private String mCitySelected = null;
	private Tracker mTracker = null;
	/**
	 * These flags come from the AREAS, LIST_UPDATE and PROFILE_UPDATE extras, and each stays false
	 * when its extra is missing.
	 */
	private boolean mExit = false;
	private boolean mDoctorListUpdate = false;
	private boolean mProfileUpdate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_areas);
		
		// Obtain the shared Tracker instance.
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();
		
		// initViews must run first because setViews needs mCitySelected and the two views it
		// assigns.
		initViews();
		setViews();
	}
	
	private void initViews() {
		ActionBar ab = getSupportActionBar();
		if(ab!=null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setTitle(getResources().getString(R.string.share_location_txt));
		}
		if(getIntent()!=null){
			mCitySelected = getIntent().getStringExtra("CITY");
			if (getIntent().hasExtra("AREAS")) {
				mExit = getIntent().getBooleanExtra("AREAS", false);
			}
			if (getIntent().hasExtra("LIST_UPDATE")) {
				mDoctorListUpdate = getIntent().getBooleanExtra("LIST_UPDATE", false);
			}
			if (getIntent().hasExtra("PROFILE_UPDATE")) {
				mProfileUpdate = getIntent().getBooleanExtra("PROFILE_UPDATE", false);
			}
		}
		
		mAreasListView = (ListView) findViewById(R.id.areasList);
		mSearchAreaEdit = (EditText) findViewById(R.id.searchTxt);
		
	}
	
	private void setViews(){
		// Declared final so the click listener below can reach it.
		final ArrayList<AreaDTO> areas = DatabaseCustomHandler.getInstance(LocationAreasActivity.this).getAreaListFromCity(mCitySelected);
		if (areas != null) {
			mAreasList = new ArrayList<String>();
			// Names are copied in the order the database returns them, and the adapter shows them
			// in that order.
			for (int i = 0; i < areas.size(); i++) {
				mAreasList.add(areas.get(i).getAreaName());
			}
		}
		areasAdapter = new ArrayAdapter<String>(this, R.layout.single_text_item, R.id.textDesc, mAreasList);
		mAreasListView.setAdapter(areasAdapter);			
		
		mSearchAreaEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// ArrayAdapter's filter keeps the names that start with the typed text, or that
				// have a word starting with it, ignoring case; an empty box shows the full list
				// again.
				areasAdapter.getFilter().filter(cs);		
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		mAreasListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item is read through the adapter rather than mAreasList because,
						// once the list is filtered, position indexes the filtered items: with two
						// matches, position 1 is the second match, not mAreasList.get(1).
						String area = parent.getAdapter().getItem(position)
								.toString();
						
						AppPreferences.getInstance(getApplicationContext()).putString("user_area", area);
						AppPreferences.getInstance(getApplicationContext()).putString("user_city", mCitySelected);
						
						assert areas != null;
						
						// The state is looked up with the trimmed city, while the coordinate
						// lookup below trims only the area name.
						String state = DatabaseCustomHandler.getInstance(LocationAreasActivity.this).getStateNameByCity(mCitySelected.trim());
						AppPreferences.getInstance(getApplicationContext()).putString("user_state", state);
						
						// Stored as "latitude,longitude[,pincode]"
						String latlong = DatabaseCustomHandler.getInstance(LocationAreasActivity.this).getLatLongFromArea(area.trim(), mCitySelected);
						// A null or empty result writes nothing, so any latitude, longitude and
						// pincode saved earlier stay in place.
						if(latlong != null && latlong.length() > 0) {
							// For example, "12.9,77.6" splits into two parts, so latitude and
							// longitude are written and user_pincode keeps its earlier value.
							String [] arr = latlong.split(",");
							if(arr.length > 0) {
								AppPreferences.getInstance(getApplicationContext()).putString("latitude", String.valueOf(arr[0]));
							}
							if(arr.length > 1) {
								AppPreferences.getInstance(getApplicationContext()).putString("longitude", String.valueOf(arr[1]));
							}
							if(arr.length > 2) {
								AppPreferences.getInstance(getApplicationContext()).putString("user_pincode", String.valueOf(arr[2]));
							}
						}
						
						// Reads the values back from preferences, so this logs whatever is stored,
						// including values left from an earlier pick.
						Log.i(S_TAG, "latlong :: " + AppPreferences.getInstance(getApplicationContext()).getString("latitude", "") + " == " + 
								AppPreferences.getInstance(getApplicationContext()).getString("longitude", "") + " == " + 
								AppPreferences.getInstance(getApplicationContext()).getString("user_pincode", ""));
						
						// The launching intent is reused to carry the result, so it still holds
						// its original extras, with CITY and AREA added or replaced.
						Intent i = getIntent();
						i.putExtra("CITY", mCitySelected);
						i.putExtra("AREA", (String)areasAdapter.getItem(position));
						// setResult must come before finish for the caller's onActivityResult to
						// receive the data.
						setResult(Activity.RESULT_OK, i);
						LocationAreasActivity.this.finish();
					}
				});

	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			LocationAreasActivity.this.finish();
			break;
		default:
			break;
		}
		// The up button has already finished the activity; super still gets the event and supplies
		// the return value.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Finishes without calling super and without setting a result.
		LocationAreasActivity.this.finish();
	}

	/**
	 * Shows a titleless two-button dialog: Ok opens LocationActivity and finishes this screen,
	 * while Cancel only closes the dialog.
	 */
	private void goBackDialog(String title, String message){
		final Dialog dialog= new Dialog(LocationAreasActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_two_buttons);
		
		TextView dialogTitle = (TextView)dialog.findViewById(R.id.dialogTitle);
		dialogTitle.setText(title);

		TextView dialogMessage = (TextView)dialog.findViewById(R.id.dialogMessage);
		dialogMessage.setText(message);
		
        Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);  
        Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);  
          
        yes.setOnClickListener(new View.OnClickListener() {  
              
            @Override  
            public void onClick(View v) {  
                dialog.dismiss();
                Intent intent = new Intent(LocationAreasActivity.this, LocationActivity.class);
                startActivity(intent);
                LocationAreasActivity.this.finish();
            }  
        });  
          
        no.setOnClickListener(new View.OnClickListener() {  
              
            @Override  
            public void onClick(View v) {  
                dialog.dismiss();
            }  
        });              
		dialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// [START screen_view_hit]
		Log.i(S_TAG, "Setting screen name: " + S_TAG);
		// The screen name is set on the shared tracker before the hit is built, so the hit is
		// reported under that name.
		mTracker.setScreenName("Image~" + S_TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Paired with deactivateApp in onPause, so each visible stretch of the screen is logged as
		// one app session.
		AppEventsLogger.activateApp(this);
		// [END screen_view_hit]
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
}
