// Stand-in for Google Places' PlaceAutocomplete (the discontinued play-services-places): the
// search screen of Places can't be had here. The intent it builds opens the stand-in's search
// screen (PlaceAutocompleteActivity), and getPlace reads the place it picked from its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = 2;

    /** Builds the intent of the search screen. */
    public static class IntentBuilder {

        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class).putExtra("mode", mode);
        }
    }

    /** The place the search screen picked. */
    public static Place getPlace(Context context, final Intent intent) {
        return new Place() {
            @Override
            public CharSequence getName() {
                return intent.getStringExtra("name");
            }

            @Override
            public CharSequence getAddress() {
                return intent.getStringExtra("address");
            }

            @Override
            public LatLng getLatLng() {
                return new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status("Places is not available");
    }
}
