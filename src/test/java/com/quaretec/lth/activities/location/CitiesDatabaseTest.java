package com.quaretec.lth.activities.location;

import static org.junit.Assert.assertEquals;

import com.quaretec.lth.TestSupport;
import com.quaretec.lth.databases.CityDTO;
import com.quaretec.lth.databases.DatabaseCustomHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cities database the app builds from its SQL asset, read the way the location screens read it. */
@RunWith(RobolectricTestRunner.class)
public class CitiesDatabaseTest {

    @Test
    public void servedCitiesAndAreaCoordinates() throws Exception {
        TestSupport.start();
        DatabaseCustomHandler db = DatabaseCustomHandler.getInstance(RuntimeEnvironment.getApplication());
        StringBuilder served = new StringBuilder();
        for (CityDTO city : db.getFADCitiesList()) {
            served.append(city.getCityName()).append(';');
        }
        assertEquals("Bengaluru;Chennai;Gurugram;Hyderabad;Mumbai;New Delhi;Noida;Secunderabad;", served.toString());
        assertEquals("Delhi", db.getStateNameByCity("New Delhi"));
        // The screens split this on "," and store the parts as they are.
        assertEquals("28.5245,77.2066,110017", db.getLatLongFromArea("saket", "new delhi"));
    }
}
