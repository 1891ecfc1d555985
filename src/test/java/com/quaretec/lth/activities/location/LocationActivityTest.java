/*
 * Drives the location-picking screen under Robolectric. Each test builds it with the LOGIN extra
 * after TestSupport.start(). It then picks a place by the city grid, the search box or the device
 * position, and checks the stored preferences, the title label and where the single button leads.
 * The same button reads "use current location" until a place is chosen and "continue" afterwards,
 * so button() serves both stages. useCurrentLocation seeds the shadow LocationManager before
 * clicking and then confirms the dialog. Dialog checks always read ShadowDialog's latest dialog,
 * so they depend on which dialog opened last.
 */
package com.quaretec.lth.activities.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaretec.lth.R;
import com.quaretec.lth.TestSupport;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.login.LoginActivity;
import com.quaretec.lth.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Waits for the merge: LocationActivity compiles once LoginActivity and HomeScreenActivity are in. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    private LocationActivity activity;

    @Before
    public void setUp() throws Exception {
        // Called before the activity is built, so whatever it prepares is in place when setup()
        // runs the screen through create and resume.
        TestSupport.start();
        // LOGIN=true is the same extra LoginActivity puts on this screen when routing a user with
        // no city, so the screen runs as it does right after login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("LOGIN", true);
        activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
    }

    private String pref(String key) {
        // The empty default lets a test compare with "" for a key that was never written, as
        // cityNotServedGetsItsDialog does for user_city.
        return AppPreferences.getInstance(activity).getString(key, "");
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString();
    }

    private Button button() {
        return activity.findViewById(R.id.useCurntLocationBtn);
    }

    /** Taps "Use current location" and "Yes" with the device at the given point. */
    private void useCurrentLocation(double lat, double lng) {
        // Permissions are granted before the click, so they are already in place while the click
        // is handled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Only the network provider is enabled and given a last known fix, so that fix is what the
        // screen can read for the current position.
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        button().performClick();
        // The click opens a confirmation dialog, and its yes button is found on whichever dialog
        // is latest, so no other dialog may open in between.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
    }

    private String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString();
    }

    @Test
    public void gridCityThenAreaIsKeptAndContinueGoesHome() {
        GridView grid = activity.findViewById(R.id.citiesGridView);
        // Position 0 of the city grid is New Delhi, as the CITY extra check below shows.
        grid.performItemClick(null, 0, 0);
        Intent toAreas = shadowOf(activity).getNextStartedActivity();
        assertEquals("New Delhi", toAreas.getStringExtra("CITY"));

        // Built from the intent the grid click started, so the areas screen receives the same CITY
        // extra.
        LocationAreasActivity areas = Robolectric.buildActivity(LocationAreasActivity.class, toAreas).setup().get();
        ListView list = areas.findViewById(R.id.areasList);
        ((EditText) areas.findViewById(R.id.searchTxt)).setText("sak");
        // The filtering finishes later, so waitFor polls until "sak" narrows the list to exactly
        // one row, the Saket entry the next checks expect.
        TestSupport.waitFor("the filtered areas", () -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(areas).getResultCode());
        // Joining the six preferences with | checks them in one assertion, and a mismatch shows
        // every value at once.
        assertEquals("Saket|New Delhi|Delhi|28.5245|77.2066|110017", String.join("|", pref("user_area"),
                pref("user_city"), pref("user_state"), pref("latitude"), pref("longitude"), pref("user_pincode")));

        // Robolectric does not pass the result back on its own. receiveResult hands the areas
        // screen's result intent to this screen's onActivityResult, which updates the title.
        shadowOf(activity).receiveResult(toAreas, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        assertEquals("Your location is Saket, New Delhi", label());
        // With a place chosen, the same button now continues to HomeScreenActivity with SHOWREVIW
        // set.
        button().performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("SHOWREVIW", false));
    }

    @Test
    public void searchedCityAndAreaAreKept() {
        AutoCompleteTextView search = activity.findViewById(R.id.searchTxt);
        search.setText("ai, ady");
        // The suggestions load later, so the test waits until "ai, ady" yields exactly one.
        TestSupport.waitFor("one suggestion", () -> search.getAdapter().getCount() == 1);
        search.setText(search.getAdapter().getItem(0).toString());
        // The listener is called directly with null parent and view and position 0, after the
        // field is set to that suggestion's text, which stands in for a tap.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);

        // The stored area keeps the suggestion's lower-case spelling "adyar".
        assertEquals("adyar|Chennai|Tamil Nadu|600020", String.join("|", pref("user_area"), pref("user_city"),
                pref("user_state"), pref("user_pincode")));
        assertEquals("Your location is adyar, Chennai", label());
    }

    @Test
    public void currentLocationIsLookedUpAndShown() {
        // 17.447, 78.392 resolves to Madhapur, Hyderabad, as the checks below assert.
        useCurrentLocation(17.447, 78.392);
        // The address lookup completes after the click returns, so the test polls the title
        // instead of asserting at once.
        TestSupport.waitFor("the address", () -> label().startsWith("Your location"));

        assertEquals("Your location is Madhapur, Hyderabad", label());
        assertEquals("Madhapur|Hyderabad|Telangana|500081|17.447", String.join("|", pref("user_area"),
                pref("user_city"), pref("user_state"), pref("user_pincode"), pref("latitude")));
        assertEquals(activity.getString(R.string.continue_txt), button().getText().toString());
        // An empty listener list shows the screen stops location updates once it has a position.
        assertTrue(shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void cityNotServedGetsItsDialog() {
        ((GridView) activity.findViewById(R.id.citiesGridView)).performItemClick(null, 5, 5);
        assertEquals(activity.getString(R.string.sorry_txt), dialogTitle());
        ShadowDialog.getLatestDialog().dismiss();

        // 22.575, 88.42 lands outside the served cities, so the same sorry dialog shows. Nothing
        // is stored: user_city stays empty and the button keeps its use-current-location text.
        useCurrentLocation(22.575, 88.42);
        TestSupport.waitFor("the not-served dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && dialogTitle().equals(activity.getString(R.string.sorry_txt)));
        assertEquals("", pref("user_city"));
        assertEquals(activity.getString(R.string.use_current_location_txt), button().getText().toString());
    }

    @Test
    public void backAfterLoginAsksThenLogsOut() {
        // A user_id is stored first, so the logout's clearing of it can be seen below as the -1
        // default.
        AppPreferences.getInstance(activity).putInt("user_id", 7);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.popup_confirm_logout_title), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogBtnOk).performClick();

        assertEquals(-1, AppPreferences.getInstance(activity).getInt("user_id", -1));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
