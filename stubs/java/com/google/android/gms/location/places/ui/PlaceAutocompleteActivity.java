// Stand-in for the search screen of Google Places (the discontinued play-services-places): a plain
// screen, built in code, where the user types a place and searches. The text is looked up through
// Google's geocoding URL (address=) on the app's request queue, which sends it to the host of the
// lth.maps setting; the first match ends the screen with RESULT_OK (its name, formatted address
// and point as extras, read by PlaceAutocomplete.getPlace). With no match the screen stays and
// says so; back ends it with RESULT_CANCELED.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quaretec.lth.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceAutocompleteActivity extends Activity {

    private EditText query;
    private TextView noMatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setHint("Search a place");
        Button search = new Button(this);
        search.setText("Search");
        noMatch = new TextView(this);
        layout.addView(query);
        layout.addView(search);
        layout.addView(noMatch);
        setContentView(layout);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(query.getText().toString());
            }
        });
    }

    private void search(final String text) {
        String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + Uri.encode(text);
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject first = response.getJSONArray("results").getJSONObject(0);
                            JSONObject location = first.getJSONObject("geometry").getJSONObject("location");
                            setResult(RESULT_OK, new Intent()
                                    .putExtra("name", first.getJSONArray("address_components").getJSONObject(0).getString("long_name"))
                                    .putExtra("address", first.getString("formatted_address"))
                                    .putExtra("lat", location.getDouble("lat"))
                                    .putExtra("lng", location.getDouble("lng")));
                            finish();
                        } catch (JSONException e) {
                            noMatch.setText("No place matches \"" + text + "\"");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        noMatch.setText("The search failed");
                    }
                }), "PlaceAutocomplete");
    }
}
