/*
 * Finds the device's last known position and turns it into address parts. doInBackground picks the
 * network, GPS or passive provider in that order, reads its last fix if permission allows, and
 * stores latitude and longitude as strings in preferences. onPostExecute then, on the UI thread,
 * registers for live updates when a fix was found and always sends a reverse-geocoding request for
 * the coordinates, which are 0.0,0.0 when there is no fix. The reply fills sublocality, city,
 * state and postal code, which go to the listener; both the success and error paths remove the
 * location listener again. The fields set in the background step are read after it in
 * onPostExecute.
 */
package com.quaretec.lth.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.login.LoginActivity;
import com.quaretec.lth.interfaces.OnLocationTaskCompleted;
import com.quaretec.lth.preferences.AppPreferences;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLocationTask extends AsyncTask<Void, Void, Void> implements LocationListener {

	/**
	 * These stay 0.0 when no fix is found, and the geocoding request is then sent for 0.0,0.0.
	 */
	private double latAsync = 0.0;
	private double lonAsync = 0.0;
	private Geocoder GeocoderAsync = null;
	private Location location = null;
	private Context mContextAsync = null;
	private OnLocationTaskCompleted listener = null;
	private String providerAsync = null;
	private LocationManager locationManagerAsync = null;
	private String mAddress = null;
	private String mCity = null;
	private String mPincode = null;
	private String area = null;
	/**
	 * True only when a last known location was read in doInBackground; it decides whether live
	 * updates are requested.
	 */
	private boolean status = false;
	/**
	 * These start empty while city and postal code start null, so the listener can get null for
	 * the latter two when the reply lacks them.
	 */
	private String mState = "", mCountry = "", mSubLocality = "";

	public AsyncLocationTask(Context context, OnLocationTaskCompleted listener) {
		mContextAsync = context;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		locationManagerAsync = (LocationManager) mContextAsync.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		// This choice is kept only when none of the three providers below is enabled; in that case
		// no location is read and status stays false.
		providerAsync = locationManagerAsync.getBestProvider(criteria, false);

		if (locationManagerAsync.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			providerAsync = LocationManager.NETWORK_PROVIDER;

			// For the network provider either fine or coarse permission is enough; the GPS and
			// passive branches below need fine permission.
			if (ContextCompat.checkSelfPermission(mContextAsync, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(mContextAsync, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Returning early leaves status false, so onPostExecute still sends the geocoding
				// request with 0.0,0.0.
				return null;
			}
			location = locationManagerAsync.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} else if (locationManagerAsync.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			providerAsync = LocationManager.GPS_PROVIDER;
			if (ContextCompat.checkSelfPermission(mContextAsync, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return null;
			}
			location = locationManagerAsync.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} else if (locationManagerAsync.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
			providerAsync = LocationManager.PASSIVE_PROVIDER;
			if (ContextCompat.checkSelfPermission(mContextAsync, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return null;
			}
			location = locationManagerAsync.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}

		if (location != null) {
			status = true;
			latAsync = location.getLatitude();
			lonAsync = location.getLongitude();
			AppPreferences.getInstance(mContextAsync).putString("latitude", String.valueOf(latAsync));
			AppPreferences.getInstance(mContextAsync).putString("longitude", String.valueOf(lonAsync));
			GeocoderAsync = new Geocoder(mContextAsync, Locale.getDefault());
			Log.i("AsyncLocationTask", " Address Latitude :: "
					+ latAsync + "  == Longitude :: " + lonAsync);
		} else {
			status = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Both branches send the same request; only the found-fix branch first registers for live
		// updates.
		if (status) {
			onLocationChanged(location);
			makeGetAddressReq(latAsync, lonAsync);

		} else {
			makeGetAddressReq(latAsync, lonAsync);
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// Runtime permission checks exist only from API 23; on older versions the permissions
			// are granted at install.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int hasAccessFineLocationPermission = ContextCompat.checkSelfPermission(mContextAsync,
						Manifest.permission.ACCESS_FINE_LOCATION);
				int hasAccessCoarseLocarionPermission = ContextCompat.checkSelfPermission(mContextAsync,
						Manifest.permission.ACCESS_COARSE_LOCATION);
				if (!((hasAccessFineLocationPermission == PackageManager.PERMISSION_GRANTED)
						|| hasAccessCoarseLocarionPermission == PackageManager.PERMISSION_GRANTED)) {
					return;
				} else {
					// Zero minimum time and distance ask for updates as often as the provider
					// gives them; they stop only when a geocoding callback calls removeUpdates.
					locationManagerAsync.requestLocationUpdates(providerAsync, 0, 0, this);
				}
			} else {
				locationManagerAsync.requestLocationUpdates(providerAsync, 0, 0, this);
			}
		}
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

	/**
	 * Shows a two-button dialog: OK just closes it, while Exit closes it and opens LoginActivity.
	 */
	private void noServicesAtLocationDialog() {
		final Dialog dialog = new Dialog(mContextAsync);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_two_buttons);
		TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
		title.setText(mContextAsync.getString(R.string.sorry_txt));
		TextView message = (TextView) dialog.findViewById(R.id.dialogMessage);
		message.setText(mContextAsync.getResources().getString(R.string.not_providing_services_txt));
		Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
		yes.setText("OK");
		Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);
		no.setText("Exit");
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				mContextAsync.startActivity(new Intent(mContextAsync, LoginActivity.class));
			}
		});
		dialog.show();
	}

	private void makeGetAddressReq(double latitude, double longitude) {

		// A one-element array, because the anonymous error listener can write to an array slot but
		// not to a local variable.
		String[] address = {""};

		// The Google Maps Geocoding API is asked for the address at the given coordinates, joined
		// by a comma with Java's default double formatting, such as 12.97,77.59.
		String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude;

		// Creating volley request obj
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
				url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// Removing updates first means live updates stop as soon as the address
						// lookup answers.
						locationManagerAsync.removeUpdates(AsyncLocationTask.this);
						Log.i("AsyncLocationTask", "Response :: " + response);
						if (response.has("results")) {
							Log.i("AsyncLocationTask", "Results :: " + response.has("results"));
							try {

								JSONArray resultsArray = response.getJSONArray("results");

								// Only the first result is used; with an empty array the fields
								// keep their earlier values.
								if (resultsArray.length() > 0) {
									JSONObject responseJSON = resultsArray.getJSONObject(0);

									String formatted_address = responseJSON.getString("formatted_address");
									mAddress = formatted_address;

									JSONArray addressArray = responseJSON.getJSONArray("address_components");

									for (int i = 0; i < addressArray.length(); i++) {

										JSONObject responseJSON2 = addressArray.getJSONObject(i);
										JSONArray jsonarray = responseJSON2.getJSONArray("types");

										// A component can list several types, and each match sets
										// its field; a later component with the same type
										// overwrites an earlier one.
										for (int j = 0; j < jsonarray.length(); j++) {

											String innerArray = jsonarray.getString(j);

											if (innerArray.equals("sublocality_level_1")) {
												Log.i("AsyncLocationTask", "JSON Array sublocality_level_1 :: " + responseJSON2.getString("long_name"));
												mSubLocality = responseJSON2.getString("long_name");
											}
											if (innerArray.equals("locality")) {
												Log.i("AsyncLocationTask", "JSON Array locality :: " + responseJSON2.getString("long_name"));
												mCity = responseJSON2.getString("long_name");
											}
											if (innerArray.equals("administrative_area_level_1")) {
												Log.i("AsyncLocationTask", "JSON Array administrative_area_level_1 :: " + responseJSON2.getString("long_name"));
												mState = responseJSON2.getString("long_name");
											}
											if (innerArray.equals("country")) {
												Log.i("AsyncLocationTask", "JSON Array country :: " + responseJSON2.getString("long_name"));
												mCountry = responseJSON2.getString("long_name");
											}
											if (innerArray.equals("postal_code")) {
												Log.i("AsyncLocationTask", "JSON Array postal_code :: " + responseJSON2.getString("long_name"));
												mPincode = responseJSON2.getString("long_name");
											}

										}

									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Also called after a parse error, with whatever fields were filled
							// before it. Not called when "results" is absent.
							listener.onTaskCompleted(mSubLocality, mState, mCity, mPincode);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				locationManagerAsync.removeUpdates(AsyncLocationTask.this);
				VolleyLog.d("AsyncLocationTask", "Error: " + error.getMessage());
				address[0] = "";
				// On error the listener still gets whatever the fields hold; on a first run that
				// is "" for sublocality and state and null for city and postal code.
				listener.onTaskCompleted(mSubLocality, mState, mCity, mPincode);
			}
		}) {
			@Override
			public Priority getPriority() {
				return Priority.HIGH;
			}
		};

		// Adding request to volley request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq, "AsyncLocationTask");

	}
}
