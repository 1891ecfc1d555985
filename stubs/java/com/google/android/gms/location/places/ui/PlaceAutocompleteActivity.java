// Stand-in for the search screen of Google Places (the discontinued play-services-places): it ends
// at once with RESULT_CANCELED, as when the user backs out without picking a place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.os.Bundle;

public class PlaceAutocompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
