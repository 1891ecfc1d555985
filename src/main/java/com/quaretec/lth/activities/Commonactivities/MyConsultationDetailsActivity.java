/*
 * Shows one booked consultation, passed in the starting Intent as a JSON-encoded appointment, and
 * lets the user book a follow-up, reschedule, cancel, get map directions or open the dialer.
 * onCreate parses the appointment, findViews binds the widgets and click listeners, and then
 * updateViews fills them in; updateViews must run after findViews because it writes into the bound
 * views. Follow-up and reschedule copy appointment fields into AppPreferences under fixed keys and
 * then open SlotSelectionActivity. Cancelling runs a reason dialog, then a Volley POST, then a
 * success dialog that closes this screen.
 */
package com.quaretec.lth.activities.Commonactivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.findadoctor.SlotSelectionActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.findadoctor.AppnList;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.NetworkImageViewRounded;
import com.quaretec.lth.utils.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for every clickable view that findViews registers, so onClick tells
 * them apart by reference.
 */
public class MyConsultationDetailsActivity extends AppCompatActivity implements
        OnClickListener {

    /**
     * Used as the log tag, as part of the analytics screen name and as the tag for the cancel
     * request in the Volley queue.
     */
    private static String S_TAG = "CONSULTATION DETAILS";

    private ImageLoader mImageLoader;

    private RatingBar ratingBar;
    private NetworkImageViewRounded ivDoc;
    private RobotoTextViewMedium tvDocname, tvDistance;

    private RobotoTextViewRegular tvSpeciality, tvExp, tvQualification, tvLanguages, tvTime, tvDate, tvStatus,
            tvAddress, tvAppointmentId, tvConsultationFees, tvPaymentMode;

    private LinearLayout googleMap, callLayout, upcomingButtonsLayout;

    private Button canel, reschedule, followUp;

    /**
     * Holds the "consultation" Intent extra; updateViews compares it with "Past" while ignoring
     * case to choose between the follow-up button and the cancel and reschedule buttons.
     */
    private String consultation;
    /**
     * Stays null if Gson fails or the "appointmentDetails" extra is missing, because onCreate
     * catches the exception; updateViews then stops at its first access and leaves the views
     * empty.
     */
    private AppnList appointment;
    private Tracker mTracker = null;

    // Show progress bar
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_consultation_details);

        // getSupportActionBar returns the bar that the activity's theme supplies.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.my_consultations));

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Show progress bar
        mProgressDialog = new ProgressDialog(this);
        // A dialog that cannot be cancelled keeps the user on this screen until the cancel request
        // finishes and hideProgressDialog closes it.
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);

        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        // Values other than "Past", in any case, are treated as upcoming.
        consultation = getIntent().getStringExtra("consultation");

        mImageLoader = AppController.getInstance().getImageLoader();

        try {
            Gson gson = new Gson();
            // Gson.fromJson returns null for a null string, so a missing extra leaves appointment
            // null and does not throw.
            appointment = gson.fromJson(getIntent().getStringExtra("appointmentDetails"), AppnList.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Binding must come before filling, because updateViews writes into the fields that
        // findViews sets.
        findViews();
        updateViews();

    }

    /**
     * Copies the appointment's fields into the bound views. The whole body sits in one try block,
     * so the first exception, such as one from a null appointment, stops every later view from
     * being filled.
     */
    private void updateViews() {

        try {

            // A blank image path leaves the view with its default image instead of loading only
            // the base URL.
            if (appointment.getImageUrl() != null
                    && !appointment.getImageUrl().equalsIgnoreCase("")) {
                ivDoc.setImageUrl(Const.BASE_IMAGE_URL
                        + appointment.getImageUrl(), mImageLoader);
            }

            Log.d("ImgUrL", (Const.BASE_IMAGE_URL + appointment.getImageUrl()));

            tvDocname.setText(appointment.getDoctorName());
            tvSpeciality.setText(appointment.getSpeciality());

            // The literal text "null", an empty string and "0" all count as no experience, so "0"
            // shows "Not specified." and not "Exp: 0 Yrs".
            if (appointment.getExperiance() != null
                    && !appointment.getExperiance().equals("null")
                    && !appointment.getExperiance().equals("")
                    && !appointment.getExperiance().equals("0")) {

                tvExp.setText("Exp: " + appointment.getExperiance() + " Yrs");
            } else {
                tvExp.setText("Not specified.");
            }
            tvQualification.setText(appointment.getQualification());
            tvLanguages.setText(appointment.getLanguages());

            tvTime.setText(appointment.getAppointmentTime());
            tvDate.setText(appointment.getAppointmentDate());

            // 1-> Pending, 2-> Completed, 3-> Cancelled

            if (consultation.equalsIgnoreCase("Past")) {
                followUp.setVisibility(View.VISIBLE);
                upcomingButtonsLayout.setVisibility(View.GONE);
            } else {
                followUp.setVisibility(View.GONE);
                upcomingButtonsLayout.setVisibility(View.VISIBLE);
            }

            // Any status other than 1, 2 or 3 leaves tvStatus with its layout text.
            if (appointment.getAppointmentStatus() == 1) {
                tvStatus.setText(getResources().getString(R.string.pending_txt));
            } else if (appointment.getAppointmentStatus() == 2) {
                tvStatus.setText(getResources().getString(R.string.completed_txt));
            } else if (appointment.getAppointmentStatus() == 3) {
                tvStatus.setText(getResources().getString(R.string.cancelled_txt));
                // A cancelled appointment, past or upcoming, gets the follow-up button relabelled
                // as a new booking and loses cancel and reschedule, because cancelling again makes
                // no sense.
                followUp.setText(getResources().getString(R.string.book));
                followUp.setVisibility(View.VISIBLE);
                upcomingButtonsLayout.setVisibility(View.GONE);
            }

            // If either coordinate is exactly 0.0, the distance is not computed and the hospital
            // address is left unset, because the address is only written inside this branch.
            if (appointment.getLat() != 0.0 && appointment.getLan() != 0.0) {

                // Measures from the user's stored location, which Utility reads, to the hospital.
                double distance = Utility.calculateDistance(Utility.getLattitude(this),
                        Utility.getLongitude(this), appointment.getLat(),
                        appointment.getLan());

                // Values below 1 show as "< 1 km". Others print rounded to one decimal,
                // e.g. 3.5 gives "3.5 km".
                if (distance < 1) {
                    tvDistance.setText("< 1 km");
                } else {
                    tvDistance.setText(String.valueOf(distance) + " km");
                }
                tvAddress.setText(appointment.getHospitalAddr());
            }

            tvAppointmentId.setText(appointment.getAppointmentEDocID());

            if (appointment.getFee() != null
                    && !appointment.getFee().equalsIgnoreCase("")) {
                // With no fee, only the currency symbol is shown.
                tvConsultationFees.setText(getResources().getString(R.string.rupees_symbol) + " " + appointment.getFee());
            } else {
                tvConsultationFees.setText(getResources().getString(R.string.rupees_symbol));
            }
            tvPaymentMode.setText(getResources().getString(R.string.physical));

            if (appointment.getRating() != null
                    && !appointment.getRating().equalsIgnoreCase("")) {
                // A rating that is not numeric makes parseFloat throw. This is the last step, so
                // the outer catch skips nothing else.
                ratingBar.setRating(Float.parseFloat(appointment.getRating()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every widget found here has to exist in activity_my_consultation_details, or the later calls
     * on it fail with NullPointerException.
     */
    private void findViews() {

        ivDoc = (NetworkImageViewRounded) findViewById(R.id.iv_doc);
        tvDocname = (RobotoTextViewMedium) findViewById(R.id.tv_docname);
        tvSpeciality = (RobotoTextViewRegular) findViewById(R.id.tv_speciality);
        tvExp = (RobotoTextViewRegular) findViewById(R.id.tv_exp);
        tvQualification = (RobotoTextViewRegular) findViewById(R.id.tv_qualification);
        tvLanguages = (RobotoTextViewRegular) findViewById(R.id.tv_languages);
        tvTime = (RobotoTextViewRegular) findViewById(R.id.tv_time);
        tvDate = (RobotoTextViewRegular) findViewById(R.id.tv_date);
        tvStatus = (RobotoTextViewRegular) findViewById(R.id.tv_status);
        googleMap = (LinearLayout) findViewById(R.id.google_map);

        tvDistance = (RobotoTextViewMedium) findViewById(R.id.tv_distance);
        tvAddress = (RobotoTextViewRegular) findViewById(R.id.tv_address);
        tvAppointmentId = (RobotoTextViewRegular) findViewById(R.id.tv_appointment_id);
        tvConsultationFees = (RobotoTextViewRegular) findViewById(R.id.tv_consultation_fees);
        tvPaymentMode = (RobotoTextViewRegular) findViewById(R.id.tv_payment_mode);
        callLayout = (LinearLayout) findViewById(R.id.call_layout);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        followUp = (Button) findViewById(R.id.follow_up);
        upcomingButtonsLayout = (LinearLayout) findViewById(R.id.upcoming_buttons_layout);

        canel = (Button) findViewById(R.id.canel);
        reschedule = (Button) findViewById(R.id.reschedule);

        //Set Click listener to button...
        followUp.setOnClickListener(this);
        canel.setOnClickListener(this);
        reschedule.setOnClickListener(this);
        googleMap.setOnClickListener(this);
        callLayout.setOnClickListener(this);
    }

    /**
     * Home closes the screen and still hands the item to super, which returns false for home
     * unless a parent activity handles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches by comparing the view with the stored references; the five listeners registered
     * in findViews are the only views that reach here.
     */
    @Override
    public void onClick(View v) {
        if (v == followUp) {


            // These keys and values must match the reschedule path in Rescheduleappointment, apart
            // from "booking_satus". SlotSelectionActivity reads them from AppPreferences, not from
            // Intent extras.
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("booking_satus", "newBook");
            // parseInt throws NumberFormatException for an id that is not numeric, and nothing
            // here catches it, so the click fails before any screen opens.
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putInt("doc_ic", Integer.parseInt(appointment.getDoctorId()));
            // Parsing and re-printing normalises the id, so for example "007" is stored as "7".
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("happ_fad_appointment_id", String.valueOf(Integer.parseInt(appointment.getAppnId())));
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("edoc_appointment_id", String.valueOf(Integer.parseInt(appointment.getAppointmentEDocID())));
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_name", appointment.getDoctorName());
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_exp", appointment.getExperiance());
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_qualification", appointment.getQualification());
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_speciality_id", appointment.getSpecialityId());
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_speciality", appointment.getSpeciality());
            // The value under "doc_lang" comes from getLan, and the value under "doc_lat" comes
            // from getLat.
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_lang", String.valueOf(appointment.getLan()));
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_lat", String.valueOf(appointment.getLat()));
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_consultation_fees", appointment.getFee());
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_image_url", appointment.getImageUrl());
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_hospital_id", appointment.getHospitalId());
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_hospital_name", appointment.getHospitalName());
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("city_id", appointment.getCityId());
            AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_address", appointment.getHospitalAddr());


            Intent i = new Intent(this, SlotSelectionActivity.class);
            startActivity(i);
        } else if (v == canel) {
            cancelappointment();
        } else if (v == reschedule) {
            Rescheduleappointment();
        } else if (v == googleMap) {
            // saddr is the user's stored position and daddr is the hospital's, so the maps app
            // opens with route directions between them.
            Intent i1 = new Intent(
                    android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?"
                            + "saddr=" + getLattitude() + ","
                            + getLongitude() + "&daddr="
                            + appointment.getLat() + ","
                            + appointment.getLan()));

            // Pinning the class sends the intent to that maps component only, so it must be
            // installed for startActivity to resolve it.
            i1.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivity(i1);

        } else if (v == callLayout) {
            String phone = getResources().getString(R.string.customer_care_no);

            // ACTION_DIAL opens the dialer with the number filled in. The user places the call, so
            // no call permission is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                    "tel", phone, null));
            startActivity(callIntent);
        }
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6371. For example,
     * points one degree of latitude apart on the same meridian give dLat of about 0.017453 rad, a
     * of about 7.615e-5, c of about 0.017453 and d of about 111.19 km.
     */
    public double CalculationByDistance(double initialLat, double initialLong,
                                        double finalLat, double finalLong) {
        int R = 6371; // km
        double dLat = toRadians(finalLat - initialLat);
        double dLon = toRadians(finalLong - initialLong);
        double toRadians = toRadians(initialLat);
        double toRadians2 = toRadians(finalLat);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2)
                * Math.sin(dLon / 2) * Math.cos(toRadians) * Math.cos(toRadians2);
        // atan2 of sqrt(a) and sqrt(1-a) gives half the central angle, and this stays numerically
        // stable for both small and near-antipodal separations.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;
        return d;

    }

    /**
     * Degrees to radians; for example, 180 gives Math.PI.
     */
    public double toRadians(double deg) {
        return deg * (Math.PI / 180);
    }

    /**
     * Reverse-geocodes one point and asks for at most one match. It returns the empty altLoc when
     * the geocoder throws IOException.
     */
    public String getAddress(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String altLoc = "";
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            String strReturnedAddress = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getLocality();
            String state = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();
            addresses.get(0).getPostalCode();
            String subLocality = addresses.get(0).getSubLocality();
            // String concatenation writes any null part, such as a missing sub-locality, as the
            // text "null".
            altLoc = strReturnedAddress + ", " + subLocality + ", " + city + ", " + state + ", " + country;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return altLoc;
    }

    /**
     * The stored text must parse as a double; otherwise parseDouble throws NumberFormatException,
     * which the map click does not catch.
     */
    private double getLattitude() {
        String lat = AppPreferences
                .getInstance(this).getString("latitude",
                        "");
        return Double.parseDouble(lat);
    }

    private double getLongitude() {
        String lan = AppPreferences
                .getInstance(this).getString("longitude",
                        "");
        return Double.parseDouble(lan);
    }

    /**
     * mTracker is set in onCreate, which always runs before onResume, so it is available here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // The screen name sent to Analytics is "Image~CONSULTATION DETAILS".
        mTracker.setScreenName("Image~" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // activateApp and deactivateApp in onPause are paired so that Facebook app events log this
        // screen's foreground time.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Posts the cancellation as a JSON body built from params, using status 3 and the user's
     * reason. The progress dialog shows until either listener runs.
     */
    private void cancelAppointmentReq(String reason) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("appnId", String.valueOf(appointment.getAppnId()));
        params.put("edocUserId", appointment.getEdocUserId());
        params.put("edocAppointmentId", String.valueOf(appointment.getAppointmentEDocID()));
        params.put("appnStatus", "3"); // Status 3 is for cancelled
        params.put("comments", reason);

        // Show progress bar
        Utility.showProgressDialog(mProgressDialog);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.S_CANCEL_APPOINTMENT, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is hidden first so that it closes whatever the response
                        // holds.
                        hideProgressDialog();
                        String status = "";

                        try {

                            Log.i(S_TAG, "Cancel Appointment Response :: " + response);

                            if (response != null) {

                                // A response without a "status" key shows nothing, so the user is
                                // left on the screen without feedback.
                                if (response.has("status")) {

                                    if (response.getString("status") != null) {
                                        status = response.getString("status");
                                    }

                                    // The status is compared as text, so only the exact string
                                    // "true" counts as success; a JSON boolean true also reads as
                                    // "true" through getString.
                                    if (status.equals("true")) {
                                        cancelAppointmentSuccess();
                                    } else {
                                        Utility.showDialog(getApplicationContext(), getResources().getString(R.string.issue_msg));
                                    }
                                }
                            } else {
                                Utility.showDialog(getApplicationContext(), getResources().getString(R.string.no_network));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, timeouts and error HTTP codes all end here, with the same
                // generic message.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(MyConsultationDetailsActivity.this, getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                // Sends the same fixed token, taken from Const, on every cancel request.
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    /**
     * Confirms a cancellation. OK both closes the dialog and finishes the activity, returning the
     * user to the previous screen.
     */
    public void cancelAppointmentSuccess() {
        // The dialog keeps Dialog's default of being cancelable, so Back dismisses it without
        // finishing the activity.
        final Dialog dialog = new Dialog(MyConsultationDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.appnt_cancel_success));

        Button yes = (Button) dialog.findViewById(R.id.btn_ok);
        yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                MyConsultationDetailsActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Asks for a cancellation reason. Because the dialog cannot be cancelled, only Yes with a
     * reason, or No, closes it.
     */
    public void cancelappointment() {
        final Dialog dialog = new Dialog(MyConsultationDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.cancel_appointment_dialog);

        final EditText reasonEdit = (EditText) dialog.findViewById(R.id.cancel_reason);

        Button yes = (Button) dialog.findViewById(R.id.btn_yes);
        Button no = (Button) dialog.findViewById(R.id.btn_no);

        yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any non-empty text passes, including text that is only spaces.
                if (reasonEdit.getText().length() > 0) {
                    // The dialog is closed before the network check, so when offline the user sees
                    // the toast and has to reopen the dialog.
                    dialog.cancel();
                    if (Utility.isNetworkAvailable(MyConsultationDetailsActivity.this)) {
                        cancelAppointmentReq(reasonEdit.getText().toString());
                    } else {
                        Toast.makeText(MyConsultationDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                    }
                } else {

                    Utility.displayMessage(MyConsultationDetailsActivity.this, getResources().getString(R.string.reason_for_cancellation_alert));

                }
            }
        });

        no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    // Show progress bar
    private void showProgressDialog() {
        mProgressDialog.show();
    }

    // Hide progress bar
    private void hideProgressDialog() {
        // Checking first makes repeated calls harmless when the dialog is already hidden.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Reuses the cancel dialog layout with the reason field hidden. Yes stores the same keys as
     * follow-up, with "booking_satus" set to "reschedule" so the slot screen can
     * tell the two flows apart.
     */
    public void Rescheduleappointment() {
        final Dialog dialog = new Dialog(MyConsultationDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.cancel_appointment_dialog);

        final EditText reasonEdit = (EditText) dialog.findViewById(R.id.cancel_reason);
        // Hiding the reason field lets this dialog accept Yes with no text, unlike the cancel
        // flow.
        reasonEdit.setVisibility(View.GONE);
        Button yes = (Button) dialog.findViewById(R.id.btn_yes);
        Button no = (Button) dialog.findViewById(R.id.btn_no);

        TextView txt_dia = (TextView) dialog.findViewById(R.id.txt_dia);
        // Replaces the cancel prompt in the shared layout with the reschedule wording.
        txt_dia.setText(getResources().getText(R.string.reason_reschedule_dialog_txt));

        yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // This is the only value that differs from the follow-up flow in onClick.
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("booking_satus", "reschedule");
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putInt("doc_ic", Integer.parseInt(appointment.getDoctorId()));
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("happ_fad_appointment_id", String.valueOf(Integer.parseInt(appointment.getAppnId())));
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("edoc_appointment_id", String.valueOf(Integer.parseInt(appointment.getAppointmentEDocID())));
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_name", appointment.getDoctorName());
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_exp", appointment.getExperiance());
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_qualification", appointment.getQualification());
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_speciality_id", appointment.getSpecialityId());
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_speciality", appointment.getSpeciality());
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_lang", String.valueOf(appointment.getLan()));
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_lat", String.valueOf(appointment.getLat()));
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_consultation_fees", appointment.getFee());
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_image_url", appointment.getImageUrl());
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_hospital_id", appointment.getHospitalId());
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_hospital_name", appointment.getHospitalName());
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("city_id", appointment.getCityId());
                AppPreferences.getInstance(MyConsultationDetailsActivity.this).putString("doc_address", appointment.getHospitalAddr());


                // The dialog is closed before navigating, so it is not left open over this screen
                // when the user returns.
                dialog.cancel();
                Intent i = new Intent(MyConsultationDetailsActivity.this, SlotSelectionActivity.class);
                startActivity(i);

            }
        });

        no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
