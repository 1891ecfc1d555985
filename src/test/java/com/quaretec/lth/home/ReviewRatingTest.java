package com.quaretec.lth.home;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.google.gson.*;
import com.quaretec.lth.*;
import com.quaretec.lth.activities.findadoctor.PendingReviewRatingforDoctorActivity;
import com.quaretec.lth.activities.findadoctor.UserGiveReviewRatingForDoctorActivity;
import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Rating: a comment is required, then the appointment is rated at the backend. */
@RunWith(RobolectricTestRunner.class)
public class ReviewRatingTest {

    /** An appointment as the doctor's side leaves it (status 2 = completed). */
    static JsonObject appointment(Backend backend, String id, int status, String userId) {
        JsonObject a = JsonParser.parseString("{appnId:'" + id + "',userId:'" + userId + "',appointmentStatus:" + status + "}").getAsJsonObject();
        backend.appointments.add(a);
        return a;
    }

    @Test
    public void ratingNeedsACommentThenMarksTheAppointmentRated() throws Exception {
        JsonObject a = appointment(TestSupport.start(), "7", 2, "42");
        UserGiveReviewRatingForDoctorActivity screen = Robolectric.buildActivity(UserGiveReviewRatingForDoctorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserGiveReviewRatingForDoctorActivity.class).putExtra("APPN_ID", "7")).setup().get();
        ((RatingBar) screen.findViewById(R.id.rating_bar)).setRating(4.5f);
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please give your comment for Doctor  ", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.comments_edit)).setText("Very kind");
        screen.findViewById(R.id.submit_btn).performClick();
        TestSupport.waitFor("the rating sent", screen::isFinishing);
        assertTrue(a.get("rated").getAsBoolean());
        assertEquals("4.5", a.get("rating").getAsString());
    }

    @Test
    public void aBookedAppointmentWhoseDayHasGoneWaitsForAReview() throws Exception {
        appointment(TestSupport.start(), "8", 1, "42").addProperty("appointmentDate", "02/01/2020");
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putInt("user_id", 42);
        RecyclerView rows = Robolectric.buildActivity(PendingReviewRatingforDoctorActivity.class).setup().get().findViewById(R.id.pending_Reviews);
        TestSupport.waitFor("the pending review", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
    }
}
