/*
 * Shows the confirmation for a just-booked doctor appointment and lets the user finish, get
 * directions, reschedule or cancel it. onCreate sets up the progress dialog and analytics tracker.
 * findViews then fills time, date and appointment id from the launching intent and wires the four
 * buttons, and getData fills fee, distance and address from AppPreferences. Cancelling goes
 * through cancelappointment's reason dialog, then cancelAppointmentReq posts to the server, and a
 * "true" status leads to cancelAppointmentSuccess. Done, Back and a confirmed cancel clear the
 * stored appointment ids before going home, while reschedule only sets booking_satus and finishes.
 */
package com.quaretec.lth.activities.findadoctor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThankyouAppointmentActivity extends AppCompatActivity implements View.OnClickListener {

    private RobotoTextViewMedium time, appointmentid, fee, day, tvDistance;
    private ImageButton location;
    private ScrollView scrollView;
    private RobotoButtonTextRegular rescheduleBtn, CancelBtn, doneBtn;
    /**
     * Doctor coordinates that getData loads from the "doc_lat" and "doc_lang" preferences. They
     * stay 0 until then and are the destination in the map link.
     */
    private double lat, lan;
    private RobotoTextViewRegular phone, tvAddress;

    private String mEdocUserId;

    private ProgressDialog mProgressDialog = null;
    /**
     * Used as the analytics event category, the log tag, the Volley request tag and part of the
     * reported screen name.
     */
    private String S_TAG = "BOOK COMPLETION";

    private Tracker mTracker = null;

    /**
     * Server-side appointment id from the HAPP_APPOINTMENT_ID extra, sent as "appnId" when
     * cancelling.
     */
    private String mHappAppointmentId = "";

    /**
     * Ordinal suffix indexed by day of month, 0 to 31: 1, 21 and 31 give "st", 2 and 22 give "nd",
     * 3 and 23 give "rd", and 11, 12 and 13 fall in the all-"th" row.
     */
    static String[] suffixes =
            // 0	   1	 2	   3      4	 5	   6	 7	   8	 9
            {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
                    // 10	 11	   12	 13	   14	 15	   16	 17	   18	 19
                    "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
                    // 20	 21	   22	 23	   24	 25	   26	 27	   28	 29
                    "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
                    // 30	 31
                    "th", "st"};

    private String mappointmentidtxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou_appointment);
        this.scrollView = (ScrollView) findViewById(R.id.scrollView);
        this.scrollView.setVerticalScrollBarEnabled(false);
        this.scrollView.setHorizontalScrollBarEnabled(false);

        // Shared by cancelAppointmentReq and its callbacks. It is not cancelable, so the user
        // cannot dismiss it and only hideProgressDialog removes it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);

        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        getSupportActionBar().hide();

        findViews();

        // getData must run after findViews because it writes into the fee, distance and address
        // views that findViews looks up.
        getData();
    }

    private void findViews() {
        this.scrollView = (ScrollView) findViewById(R.id.scrollView);
        this.time = (RobotoTextViewMedium) findViewById(R.id.time);
        this.appointmentid = (RobotoTextViewMedium) findViewById(R.id.appointmentid);
        this.fee = (RobotoTextViewMedium) findViewById(R.id.fee);
        this.day = (RobotoTextViewMedium) findViewById(R.id.day);
        this.location = (ImageButton) findViewById(R.id.location);
        this.tvDistance = (RobotoTextViewMedium) findViewById(R.id.tv_distance);
        this.tvAddress = (RobotoTextViewRegular) findViewById(R.id.tv_address);
        this.phone = (RobotoTextViewRegular) findViewById(R.id.phone);

        this.rescheduleBtn = (RobotoButtonTextRegular) findViewById(R.id.reschedule_btn);
        this.CancelBtn = (RobotoButtonTextRegular) findViewById(R.id.Cancel_btn);
        this.doneBtn = (RobotoButtonTextRegular) findViewById(R.id.done_btn);

        this.rescheduleBtn.setOnClickListener(this);
        this.location.setOnClickListener(this);
        this.CancelBtn.setOnClickListener(this);
        this.doneBtn.setOnClickListener(this);

        // Display values come from the intent that opened this screen, while the ids are kept in
        // fields for cancelAppointmentReq.
        String timetxt = getIntent().getStringExtra("TIME");
        String datetxt = getIntent().getStringExtra("DATE");
        String monthtxt = getIntent().getStringExtra("MONTH");
        String daytxt = getIntent().getStringExtra("DAY");
        mappointmentidtxt = getIntent().getStringExtra("APPOINTMENT_ID");
        mEdocUserId = getIntent().getStringExtra("EDOC_USERID");
        mHappAppointmentId = getIntent().getStringExtra("HAPP_APPOINTMENT_ID");
        try {
            time.setText(timetxt);
            // DATE must be a whole number from 0 to 31 to index suffixes. For MONTH "March", DAY
            // "Friday" and DATE "22" the text is "March, Friday 22nd". A non-numeric or
            // out-of-range DATE throws into the catch below, which also skips setting the
            // appointment id on the next line.
            day.setText(monthtxt + ", " + daytxt + " " + datetxt + suffixes[Integer.parseInt(datetxt)]);

            appointmentid.setText(mappointmentidtxt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.done_btn:


                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Done Button")
                        .setLabel("Done Button").build());
                // Clears both stored appointment ids and resets booking_satus to "newBook" before
                // leaving. onBackPressed makes the same three writes.
                AppPreferences.getInstance(this).putString("edoc_appointment_id", "");
                AppPreferences.getInstance(this).putString("happ_fad_appointment_id", "");
                AppPreferences.getInstance(this).putString("booking_satus", "newBook");
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                // NEW_TASK with CLEAR_TASK starts the home screen in a fresh task and removes
                // every activity of the current task, including this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

                break;

            case R.id.location:
                 // The start point is the user's saved location from the "latitude" and
                 // "longitude" preferences, and the end point is the doctor's coordinates from
                 // getData. For example: saddr=12.9,77.6&daddr=13.0,77.5.
                 String saddr = "http://maps.google.com/maps?saddr="+getLattitude()+","+getLongitude();
                String daddr = "&daddr=" + lat + "," + lan;

                Intent intent1 = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(saddr+daddr));
                // The explicit class name sends the view intent straight to that maps activity
                // instead of letting the system pick a handler.
                intent1.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
                startActivity(intent1);


                break;
            case R.id.reschedule_btn:

                // This only opens the confirmation dialog. The event below is sent whether or not
                // the user then confirms.
                Rescheduleappointment();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Reschedule Button")
                        .setLabel("Reschedule Button").build());

                break;
            case R.id.Cancel_btn:

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Cancel Button")
                        .setLabel("Cancel Button").build());

                if (Utility.isNetworkAvailable(this)) {
                    // booking_satus is set to "newBook" as soon as the cancel dialog opens, before
                    // the user confirms or the server replies.
                    AppPreferences.getInstance(this).putString("booking_satus", "newBook");

                    cancelappointment();

                } else
                    Toast.makeText(this, getString(R.string.no_network),
                            Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * The stored string must parse as a decimal number. parseDouble's NumberFormatException is not
     * caught here or in onClick.
     */
    private double getLattitude() {
        String lat = AppPreferences.getInstance(this).getString("latitude","");

        return Double.parseDouble(lat);
    }

    /**
     * Same as getLattitude, but for the "longitude" preference.
     */
    private double getLongitude() {
        String lan = AppPreferences.getInstance(this).getString("longitude","");

        return Double.parseDouble(lan);
    }


    /**
     * Fills fee, distance and address from doctor details held in AppPreferences. A parse failure
     * jumps to the catch and leaves the later views as they were.
     */
    private void getData() {
        try {
            String fee = AppPreferences.getInstance(getApplicationContext()).
                    getString("doc_consultation_fees","0");

            // A stored "0" (the default when the key is missing) or an empty string shows "Not
            // Specified" after the rupee symbol. Any other value, e.g. "500", shows as the rupee
            // symbol followed by 500.
            if (fee != null && !fee.equalsIgnoreCase("0") && !fee.isEmpty()) {
                this.fee.setText(getResources().getString(R.string.rupees_symbol) + " " + fee);
            } else {
                this.fee.setText(getResources().getString(R.string.rupees_symbol) + " " + "Not Specified");
            }
            lan = Double.parseDouble(AppPreferences.getInstance(getApplicationContext()).
                    getString("doc_lang","0"));
            Log.d("lan", String.valueOf(lan));
            lat = Double.parseDouble(AppPreferences.getInstance(getApplicationContext()).
                    getString("doc_lat","0"));

            Log.d("lat", String.valueOf(lat));

            // A zero latitude or longitude counts as no location, so distance and address are
            // blanked instead of computed.
            if (lat == 0 || lan == 0) {
                tvDistance.setText("");
                tvAddress.setText("");

            } else {
                // Distance runs from the user's location, read through Utility, to the doctor's
                // lat and lan, passed in that argument order.
                double distance = Utility.calculateDistance(Utility.
                                getLattitude(ThankyouAppointmentActivity.this),
                        Utility.getLongitude(ThankyouAppointmentActivity.this), lat, lan);

                // Values under 1 show as "< 1 km". Larger ones print the raw double, so 3.25
                // becomes "3.25 km".
                if (distance < 1) {
                    tvDistance.setText("< 1 km");
                } else {
                    tvDistance.setText(String.valueOf(distance) + " km");
                }

                String address = AppPreferences.getInstance(getApplicationContext()).
                        getString("doc_address","");
                tvAddress.setText(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the cancellation with the user's reason as JSON. The progress dialog stays up until
     * one of the two callbacks hides it.
     */
    private void cancelAppointmentReq(String reason) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appnId", String.valueOf(mHappAppointmentId));
        params.put("edocUserId", mEdocUserId);
        // The edoc appointment id is read from preferences, not from the intent.
        params.put("edocAppointmentId", AppPreferences.getInstance(this).getString("edoc_appointment_id",""));
        // appnStatus is always sent as the fixed value "3".
        params.put("appnStatus", "3");
        params.put("comments", reason);

        Utility.showProgressDialog(mProgressDialog);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.S_CANCEL_APPOINTMENT, new JSONObject(params),
                new Response.Listener<JSONObject>() {


                    public void onResponse(JSONObject response1) {

                        hideProgressDialog();
                        try {
                            Log.i(S_TAG, "Cancel Appointment Response :: " + response1);

                            // A "status" of "true" opens the success dialog, and any other status
                            // shows the issue message. A null response shows the no-network
                            // message, and a response without a "status" key shows nothing.
                            if (response1 != null) {
                                if (response1.has("status")) {
                                    String status = "";
                                    if (response1.getString("status") != null) {
                                        status = response1.getString("status");
                                    }

                                    if (status.equals("true")) {
                                        cancelAppointmentSuccess();
                                    } else {
                                        Utility.showDialog(getApplicationContext(), getResources().getString(R.string.issue_msg));
                                    }
                                }
                            } else {
                                Utility.showDialog(getApplicationContext(), getResources()
                                        .getString(R.string.no_network));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {


            // On failure the dialog is hidden, the error is logged and the user is told that the
            // cancellation did not go through.
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(ThankyouAppointmentActivity.this, getString(R.string.issue_msg),
                        Toast.LENGTH_LONG).show();
            }
        }) {


            // HIGH priority lets the queue dispatch this request ahead of lower-priority ones.
            public Priority getPriority() {
                return Priority.HIGH;
            }

            /**
             * Passing some request headers
             * */

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                // The Authorization value is the constant token from Const, sent with every cancel
                // request.
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };

        // The request is tagged with S_TAG in the app-wide queue, so it can be found by that tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }


    private void showProgressDialog() {
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Dismisses only when the dialog is showing, so a callback that arrives after it is gone
        // does nothing.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // The screen view is reported under "Image~BOOK COMPLETION" on every resume, not only on
        // creation.
        mTracker.setScreenName("Image~" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // activateApp here and deactivateApp in onPause bracket each visible period for Facebook
        // app event logging.
        AppEventsLogger.activateApp(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }


    /**
     * Asks for a cancellation reason. The dialog cannot be closed by Back or an outside touch,
     * only by its two buttons.
     */
    public void  cancelappointment() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.cancel_appointment_dialog);
        final EditText reasonEdit = (EditText) dialog.
                findViewById(R.id.cancel_reason);
        Button yes = (Button) dialog.
                findViewById(R.id.btn_yes);
        Button no = (Button) dialog.
                findViewById(R.id.btn_no);


        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty reason keeps the dialog open and shows an alert. Otherwise the dialog
                // closes before the network check, so without a connection only a toast appears
                // and the user must tap Cancel again.
                if(reasonEdit.getText().length()>0){
                    dialog.cancel();
                    if (Utility.isNetworkAvailable(ThankyouAppointmentActivity.this)) {

                       cancelAppointmentReq(reasonEdit.getText().toString());

                    } else
                    Toast.makeText(ThankyouAppointmentActivity.this, getString(R.string.no_network),
                            Toast.LENGTH_LONG).
                            show();
                }
                else{
                    Utility.displayMessage(ThankyouAppointmentActivity.this, getResources().
                            getString(R.string.reason_for_cancellation_alert));
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Reuses the cancel dialog layout with the reason field hidden and the reschedule text in its
     * place.
     */
    public void  Rescheduleappointment() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.cancel_appointment_dialog);
        final EditText reasonEdit = (EditText) dialog.
                findViewById(R.id.cancel_reason);
        reasonEdit.setVisibility(View.GONE);
        Button yes = (Button) dialog.
                findViewById(R.id.btn_yes);
        Button no = (Button) dialog.
                findViewById(R.id.btn_no);
        TextView txt_dia = (TextView) dialog.
                findViewById(R.id.txt_dia);
        txt_dia.setText(getResources().getText(R.string.reason_reschedule_dialog_txt));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.cancel();
                // Confirming marks booking_satus as "reschedule" and finishes, returning to the
                // screen below this one in the back stack. No server call is made here.
                AppPreferences.getInstance(ThankyouAppointmentActivity.this).putString("booking_satus", "reschedule");
                finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Shown only after the server reports status "true". It stays cancelable, so Back or an
     * outside touch closes it without running the OK handler.
     */
    public void cancelAppointmentSuccess() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        TextView title = (TextView) dialog.
                findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.appnt_cancel_success));
        Button yes = (Button) dialog.
                findViewById(R.id.btn_ok);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences.getInstance(ThankyouAppointmentActivity.this).putString("edoc_appointment_id", "");
                AppPreferences.getInstance(ThankyouAppointmentActivity.this).putString("happ_fad_appointment_id", "");
                dialog.cancel();
                Intent i = new Intent(ThankyouAppointmentActivity.this, HomeScreenActivity.class);
                // CLEAR_TOP reuses an existing HomeScreenActivity in the back stack and finishes
                // the activities above it.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                finish();
            }
        });

        dialog.show();

    }

    /**
     * Unlike Done, this sets no intent flags, so the home screen starts on top of the current
     * task. super is not called, and finish closes this screen.
     */
    @Override
    public void onBackPressed() {
        AppPreferences.getInstance(this).putString("edoc_appointment_id", "");
        AppPreferences.getInstance(this).putString("happ_fad_appointment_id", "");
        AppPreferences.getInstance(this).putString("booking_satus", "newBook");
        Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
        startActivity(intent);
        finish();
    }

}
