/*
 * Runs the last step of booking a doctor's appointment. It shows the chosen slot and the doctor's
 * details, and collects the patient's name, date of birth, email and mobile. On start it reads the
 * slot from intent extras, fills doctor and user fields from AppPreferences, and refreshes the
 * user fields from the profile service. Confirm runs a chain of Volley requests, each started from
 * the previous one's success listener: ID check, user exchange, storing the ID, an optional cancel
 * when rescheduling, then booking, which opens ThankyouAppointmentActivity. mEdocUserId and
 * mEdocPatientId are set by earlier responses and read by later requests. mProgressDialog is shown
 * at the start of the chain and hidden or dismissed by whichever step ends it.
 */
package com.quaretec.lth.activities.findadoctor;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.databases.DatabaseCustomHandler;
import com.quaretec.lth.models.login.Login;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.NetworkImageViewRounded;
import com.quaretec.lth.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * onCreate must call initViews before setViews, because setViews writes into the view fields and
 * reads the slot fields that initViews fills.
 */
public class BookCompletionActivity extends AppCompatActivity {

    /**
     * Request code passed to showDialog and matched in onCreateDialog. With the managed-dialog API
     * the dialog built for this id is cached and reused on later showDialog calls.
     */
    static final int DATE_DIALOG_ID = 999;
    /**
     * Used as the log tag, the analytics event category and screen name, and the tag under which
     * every Volley request here is queued.
     */
    private static String S_TAG = "CONFIRM APPOINTMENT";
    /**
     * Built in onCreate but first shown by makeEDOCIdExistReq, which replaces it with a new
     * instance. That instance is then shared by the exists, exchange, store and cancel steps.
     */
    ProgressDialog mProgressDialog = null;

    private TextView mDocName = null, mDocSpeciality = null, mDocExperience = null, mDocQualification = null;
    private TextView mDocAddress = null, mDocDistance = null, mDocLocAddress = null, mScheduleDateTxt = null;

    private EditText mUserNameEdit = null, mDobEdit = null, mEmailEdit = null, mMobileEdit = null;
    private TextView mTnCTxt = null;
    private Button mAgreeCheckBox = null;
    private AppPreferences mAppPreferences = null;

    private Tracker mTracker = null;

    /**
     * mSelectedDate must be slash-separated with the day first and the month number second, since
     * setViews parses both parts. mEdocUserId and mEdocPatientId start empty and are filled from
     * the exists and exchange responses.
     */
    private String mSelectedDate = "", mSelectedTime = "", mSelectedSlotId = "", mSelectedSlotTime = "", mEdocUserId = "", mEdocPatientId = "";
    /**
     * Stays -1 when no user id is stored. It is then sent as "-1" in the exists URL and as
     * happUserId in the booking body.
     */
    private int mUserId = -1;
    private Button mConfirmBtn = null;
    /**
     * Flipped by each tap on the agree button. The confirm handler refuses to continue while it is
     * false.
     */
    private boolean mAgreeClicked = false;

    private NetworkImageViewRounded mDocImage = null;
    private ImageLoader mImageLoader = null;
    /**
     * Derived once in setViews from mSelectedDate, then forwarded as the DATE and MONTH extras to
     * the thank-you screen.
     */
    private String mDateSelected = "", mMonthSelected = "";
    private TextView mDocConsultationFee = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_completion);

        // Preferences hold both the doctor data shown here and the user profile fields used to
        // prefill the form.
        mAppPreferences = AppPreferences.getInstance(BookCompletionActivity.this);

        AppController application = (AppController) getApplication();
        // Obtain the shared Tracker instance.
        mTracker = application.getDefaultTracker();

        // Not cancelable, so the user cannot dismiss it while a request in the chain is pending.
        mProgressDialog = new ProgressDialog(BookCompletionActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);

        initViews();
        setViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the toolbar up arrow and the back key go through goBackDialog, so the screen only
        // closes after the user answers yes.
        if (item.getItemId() == android.R.id.home) {
            goBackDialog();
        }

        // The home item is not consumed here. The superclass result is returned while the
        // confirmation dialog stays on screen.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Init Views
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        // The support action bar can be null, for example with a theme that has no action bar, so
        // it is only set up when present.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getResources().getString(R.string.confirm_appointment_txt));
        }

        // Each extra is optional and a missing one leaves its field as "". DATE is required in
        // practice, because setViews indexes the second part of the split date.
        if (getIntent() != null) {
            if (getIntent().hasExtra("DATE"))
                mSelectedDate = getIntent().getStringExtra("DATE");

            if (getIntent().hasExtra("TIME"))
                mSelectedTime = getIntent().getStringExtra("TIME");

            if (getIntent().hasExtra("SLOT_ID"))
                mSelectedSlotId = getIntent().getStringExtra("SLOT_ID");

            if (getIntent().hasExtra("SLOT_TIME"))
                mSelectedSlotTime = getIntent().getStringExtra("SLOT_TIME");
        }

        // The same key and -1 default are also read directly in makeStoreEDOCIdReq and
        // makeViewProfileReq.
        mUserId = mAppPreferences.getInt("user_id", -1);
        mImageLoader = AppController.getInstance().getImageLoader();

        mDocName = (TextView) findViewById(R.id.tv_docname);
        mDocSpeciality = (TextView) findViewById(R.id.tv_speciality);
        mDocExperience = (TextView) findViewById(R.id.tv_exp);
        mDocQualification = (TextView) findViewById(R.id.tv_qualification);
        mDocAddress = (TextView) findViewById(R.id.tv_doc_address);
        mDocConsultationFee = (TextView) findViewById(R.id.tv_consultation_fees);
        mDocDistance = (TextView) findViewById(R.id.tv_distance);
        mDocLocAddress = (TextView) findViewById(R.id.tv_address);
        mDocImage = (NetworkImageViewRounded) findViewById(R.id.iv_doc);

        mScheduleDateTxt = (TextView) findViewById(R.id.chooseDateTxt);

        mUserNameEdit = (EditText) findViewById(R.id.full_name_val);
        mDobEdit = (EditText) findViewById(R.id.dob_val);
        mEmailEdit = (EditText) findViewById(R.id.email_id_val);
        mMobileEdit = (EditText) findViewById(R.id.mobile_val);
        EditText reasonEdit = (EditText) findViewById(R.id.reason_val);

        mAgreeCheckBox = (Button) findViewById(R.id.agree_btn);
        mTnCTxt = (TextView) findViewById(R.id.tnc);

        // The confirm button starts the booking chain after validation in setViews.
        mConfirmBtn = (Button) findViewById(R.id.bookSlotBtn);

    }

    /**
     * Sets the data into the Views
     */
    private void setViews() {
        // For a value whose parts are "07", "3" and a year, appnDate[0] is "07" and appnDate[1] is
        // "3". A value without a slash throws ArrayIndexOutOfBoundsException on the next line.
        String[] appnDate = mSelectedDate.split("/");
        mDateSelected = appnDate[0];

        mMonthSelected = Utility.getMonthName(Integer.parseInt(appnDate[1]));

        // parseInt turns "07" into 7, which indexes ThankyouAppointmentActivity.suffixes. The day
        // and the 12-hour time are bold, and the trimmed TIME extra is converted by
        // Utility.get12HourFormat.
        String dateHtml = "<b>" + mDateSelected + "</b>" + ThankyouAppointmentActivity.suffixes[Integer.parseInt(mDateSelected)] + " " + mMonthSelected + ", <b>" + Utility.get12HourFormat(mSelectedTime.trim()) + "</b>";
        // Html.fromHtml turns the b tags into bold spans before the text is set.
        mScheduleDateTxt.setText(Html.fromHtml(dateHtml));

        // Each doctor field falls back to an empty string when its preference key is absent, so
        // only "Dr. " is shown for a missing name.
        String docName = "Dr. " + mAppPreferences.getString("doc_name", "");
        mDocName.setText(docName);
        mDocAddress.setText(mAppPreferences.getString("doc_hospital_name", ""));

        String docExperience = mAppPreferences.getString("doc_exp", "0");
        // Four absent forms are treated alike: a Java null, the text "null", an empty string and
        // "0". All show "Not specified", and any other value is shown with a " Yrs" suffix.
        if (docExperience == null || docExperience.equals("null") || docExperience.equals("") || docExperience.equals("0"))
            mDocExperience.setText("Exp:Not specified.");
        else
            mDocExperience.setText("Exp:" + docExperience + " Yrs");

        mDocQualification.setText(mAppPreferences.getString("doc_qualification", ""));

        mDocSpeciality.setText(mAppPreferences.getString("doc_speciality", ""));

        // The coordinates are stored as strings with "0" as the default. A non-numeric stored
        // value makes parseDouble throw NumberFormatException here.
        double lan = Double.parseDouble(AppPreferences.getInstance(getApplicationContext()).getString("doc_lang", "0"));
        double lat = Double.parseDouble(AppPreferences.getInstance(getApplicationContext()).getString("doc_lat", "0"));
        // A zero latitude or longitude counts as unknown, so the address and distance are blanked
        // rather than measured from that point.
        if (lat == 0 || lan == 0) {
            mDocLocAddress.setText("");
            mDocDistance.setText("");
        } else {
            mDocLocAddress.setText(mAppPreferences.getString("doc_address", ""));
            // The distance runs from the device position returned by Utility to the doctor's
            // stored position.
            double distance = Utility.calculateDistance(Utility.getLattitude(BookCompletionActivity.this), Utility.getLongitude(BookCompletionActivity.this), lat, lan);
            // Below 1 km shows "< 1 km". Otherwise the one-decimal value is printed, e.g. 2.5 gives
            // "2.5 km".
            if (distance < 1)
                mDocDistance.setText("< 1 km");
            else
                mDocDistance.setText(String.valueOf(distance) + " km");
        }

        // A null, empty or "0" fee leaves the fee text empty. Otherwise the rupee symbol resource,
        // a space and the stored string are shown.
        String fees = mAppPreferences.getString("doc_consultation_fees", "");
        String docFees = "";
        if (fees != null && !fees.equalsIgnoreCase("") && !fees.equalsIgnoreCase("0"))
            docFees = getResources().getString(R.string.rupees_symbol) + " " + fees;

        mDocConsultationFee.setText(docFees);

        // The prefill comes from stored profile values. makeViewProfileReq may overwrite these
        // four fields when its response arrives.
        mUserNameEdit.setText(mAppPreferences.getString("user_first_name", "").trim());
        mDobEdit.setText(mAppPreferences.getString("dob", ""));
        mEmailEdit.setText(mAppPreferences.getString("user_email", "").trim());
        mMobileEdit.setText(mAppPreferences.getString("user_mobile", "").trim());

        Log.d(S_TAG, "URL IMG" + Const.BASE_IMAGE_URL + mAppPreferences.getString("doc_image_url", ""));

        // The image path from preferences is appended to the base image URL and loaded through the
        // shared Volley ImageLoader.
        mDocImage.setImageUrl(Const.BASE_IMAGE_URL + mAppPreferences.getString("doc_image_url", ""), mImageLoader);

        // Refresh the user profile if network available
        if (Utility.isNetworkAvailable(BookCompletionActivity.this)) {
            // Runs independently of the booking chain, with its own progress dialog.
            makeViewProfileReq();
        } else {
            // Without network the stored profile values stay in the fields and the user can still
            // edit and confirm.
            Utility.showDialog(BookCompletionActivity.this, getString(R.string.no_network));
        }

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: email present, mobile present, mobile valid,
                // name present, terms accepted. The first failure shows its message and stops. The
                // email is only checked for being non-empty.
                if (mEmailEdit.getText().toString().length() <= 0) {
                    Utility.displayMessage(BookCompletionActivity.this, getResources().getString(R.string.enter_email_alert));
                    return;
                }
                if (mMobileEdit.getText().toString().length() <= 0) {
                    Utility.displayMessage(BookCompletionActivity.this, getResources().getString(R.string.enter_mobile_alert));
                    return;
                }
                if (!Utility.isValidMobile(mMobileEdit.getText().toString())) {
                    Utility.displayMessage(BookCompletionActivity.this, getResources().getString(R.string.enter_valid_mobile_alert));
                    return;
                }

                if (mUserNameEdit.getText().toString().length() <= 0) {
                    Utility.displayMessage(BookCompletionActivity.this, getResources().getString(R.string.enter_full_name_alert));
                    return;
                }

                if(!mAgreeClicked){
                    Utility.displayMessage(BookCompletionActivity.this,getResources().getString(R.string.accept_tnc));
                    return;
                }
                //Check network
                if (Utility.isNetworkAvailable(BookCompletionActivity.this)) {
                    // The analytics event is sent only when the chain actually starts, not for
                    // taps that fail validation or find no network.
                    mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG).setAction("Book Button").setLabel("Book Button").build());
                    // Make EDOC ID EXIST REQUEST
                    makeEDOCIdExistReq();
                } else {
                    Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.no_network));
                }
            }

        });

        mTnCTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the terms in a dialog. Reading them does not change mAgreeClicked.
                showTnCDialog();
            }
        });
        mAgreeCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The agree button acts as a checkbox. White text marks the accepted state and the
                // agree_btn color marks the unaccepted state.
                if (!mAgreeClicked){
                    mAgreeClicked = true;
                    mAgreeCheckBox.setTextColor(getResources().getColor(R.color.white));
                }else {
                    mAgreeClicked = false;
                    mAgreeCheckBox.setTextColor(getResources().getColor(R.color.agree_btn));
                }
            }
        });

        // TYPE_NULL keeps the soft keyboard from opening, so the date can only be set through the
        // picker.
        mDobEdit.setInputType(InputType.TYPE_NULL);
        mDobEdit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({"ClickableViewAccessibility", "ClickableViewAccessibility"})
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {

                // Make sure keyboard is hide
                Utility.hideKeybord(BookCompletionActivity.this, mDobEdit);

                // The input type is held at TYPE_NULL while the EditText handles the touch itself,
                // so focus and cursor still work without showing a keyboard. The saved type is
                // then put back.
                int inType = mDobEdit.getInputType();
                mDobEdit.setInputType(InputType.TYPE_NULL);
                mDobEdit.onTouchEvent(event);
                mDobEdit.setInputType(inType);
                // Runs for each touch event this listener receives. The managed dialog for
                // DATE_DIALOG_ID is reused rather than rebuilt.
                showDialog(DATE_DIALOG_ID);

                // Returning true consumes the touch, so the EditText's default touch handling does
                // not run a second time.
                return true;
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID is handled. Any other id returns null.
        switch (id) {
            case DATE_DIALOG_ID:
                // The picker opens on today's date, taken from the default Calendar.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datepicker = new DatePickerDialog(BookCompletionActivity.this, datePickerListener, year, month, day);
                // A max date of the current time stops the picker from offering future days as a
                // birth date.
                datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());

                return datepicker;
        }
        return null;
    }

    /**
     * Receives the picker's result and writes the date of birth, or reopens the picker for a
     * future date.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // Date should not be after today
            if (Utility.isAfterToday(selectedYear, selectedMonth, selectedDay)) {
                int inType = mDobEdit.getInputType();
                mDobEdit.setInputType(InputType.TYPE_NULL);
                mDobEdit.setInputType(inType);
                showDialog(DATE_DIALOG_ID);
            } else {

                // set selected date into the date of birth field
                mDobEdit.setText(new StringBuilder().append(selectedDay).append("/").append(selectedMonth + 1).append("/").append(selectedYear));
            }
        }
    };

    /**
     * METHOD TO MAKE EDOC ID EXISTS REQUEST
     */
    private void makeEDOCIdExistReq() {
        Log.i(S_TAG, "EDOC ID EXIST URL :: " + Const.EDOC_USER_EXISTS_URL + mUserId);
        // The dialog from onCreate is dismissed and replaced. The new instance stays visible until
        // a later step hides or dismisses it.
        mProgressDialog.dismiss();
        mProgressDialog = new ProgressDialog(BookCompletionActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // With a null body, Volley's JsonObjectRequest sends a GET to the exists URL with the user
        // id appended.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Const.EDOC_USER_EXISTS_URL + mUserId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status;
                    Log.i(S_TAG, "EDOC ID Exists Response :: " + response);

                    if (response != null) {
                        // getString throws JSONException when status is missing. The catch below
                        // then hides the dialog without showing a message.
                        status = response.getString("status");
                        // Any status other than "success" hides the dialog and shows the issue message.
                        if (status.equalsIgnoreCase("success")) {
                            // Both branches continue to the exchange step. A result of 0 is passed
                            // through as 0, and any other result is also saved into mEdocUserId
                            // first.
                            int existId = response.getInt("result");
                            if (existId == 0) {
                                // EDOCID NOT EXISTS
                                makeUserExchangeReq(0);
                            } else {
                                // EDOCID EXISTS
                                mEdocUserId = String.valueOf(existId);
                                makeUserExchangeReq(existId);
                            }

                        } else {
                            // hide keeps the dialog instance, which the booking step later
                            // dismisses.
                            mProgressDialog.hide();
                            Utility.displayMessage(BookCompletionActivity.this, getResources().getString(R.string.issue_msg));
                        }
                    } else {
                        mProgressDialog.hide();
                        // Shown with the application context instead of the activity.
                        Utility.showDialog(getApplicationContext(), getResources().getString(R.string.no_network));
                    }
                } catch (Exception e) {
                    // A parse failure hides the dialog and only logs the exception, so the user
                    // sees no message.
                    mProgressDialog.hide();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                // A network or HTTP error ends the chain silently, with only the progress dialog
                // hidden.
                mProgressDialog.hide();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Priority getPriority() {
                // HIGH priority lets the queue dispatch this request ahead of normal-priority
                // ones, such as image loads.
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this class sends the same two headers: JSON Accept and the
                // authorization constant from Const.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    /**
     * Third step of the chain. It posts the app user id and the given ID, then either cancels the
     * old appointment or books directly.
     */
    private void makeStoreEDOCIdReq(final String edocUserId) {

        // Read again from preferences with the same key and default as mUserId.
        int userId = mAppPreferences.getInt("user_id", -1);

        HashMap<String, String> request = new HashMap<>();
        // Both values are sent as JSON strings, so a missing user id goes out as "-1".
        request.put("happUserId", String.valueOf(userId));
        request.put("edocUserId", edocUserId);


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.S_STORE_EDOC_ID, new JSONObject(request),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status;
                            Log.i(S_TAG, "Store EDOC ID Response :: " + response);

                            if (response != null) {
                                // Only the presence of the status key is checked. Its value is
                                // read but does not choose the branch.
                                if (response.has("status")){
                                    status = response.getString("status");

                                    // EDOCID Store Success
                                    //Check the booking status is newBook or reschedule
                                    if (mAppPreferences.getString("booking_satus","newBook").equalsIgnoreCase("reschedule")){
                                        //Call the cancel appointment request
                                        makeCancelAppointmentReq();
                                    }else {
                                        //call the book appointment request
                                        makeBookAppointmentReq();
                                    }
                                }
                                else {
                                    // A response without status hides the progress dialog and
                                    // shows the generic issue message.
                                    mProgressDialog.hide();
                                    Utility.displayMessage(BookCompletionActivity.this, getResources().getString(R.string.issue_msg));
                                }

                            } else {
                                Utility.showDialog(getApplicationContext(), getResources().getString(R.string.no_network));
                            }
                        } catch (Exception e) {
                            // This catch also receives exceptions thrown while
                            // makeCancelAppointmentReq builds its body, such as a stored
                            // appointment id that is not a number.
                            mProgressDialog.hide();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                mProgressDialog.hide();
            }
        }) {

            /**
             * Passing some request headers
             * */

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);

    }

    /**
     * METHOD TO MAKE USER EXCHANGE REQUEST
     *
     * @param edocId : 0 - Not Exists  or  edoc user id
     */
    private void makeUserExchangeReq(final int edocId) {
        // The trimmed full name is split on single spaces. "A B" gives first name "A" and last
        // name "B". "A B C" sends only "A" and "B". A name without a space sends an empty last
        // name.
        String firstName = mUserNameEdit.getText().toString().trim();
        String lastName = "";

        if (firstName.contains(" ")) {
            String[] name = firstName.split(" ");
            firstName = name[0];
            lastName = name[1];
        }

        HashMap<String, String> request = new HashMap<>();
        request.put("userFName", firstName);
        request.put("userLName", lastName);
        // Salutation is derived from the stored gender, not from any field on this screen.
        request.put("salut", Utility.getSalutation(mAppPreferences.getString("user_gender", "")));
        request.put("email", mEmailEdit.getText().toString().trim());
        request.put("mob", mMobileEdit.getText().toString().trim());
        // The mobile number fills both the mob and phone fields.
        request.put("phone", mMobileEdit.getText().toString().trim());

        // The patient is the same person as the user, and relType is always "1" here.
        request.put("patientFName", firstName);
        request.put("patientLName", lastName);
        request.put("relType", String.valueOf("1"));
        // 0 is sent when the exists check found no ID. Otherwise the existing ID is sent.
        request.put("edocUserId", String.valueOf(edocId));

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.EDOC_USER_EXCHANGE_URL, new JSONObject(request),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(S_TAG, "User Exchange Response :: " + response);

                            if (response != null) {
                                // The response must contain both edocUserId and patientId. A
                                // missing key throws, and the catch hides the dialog. This value
                                // overwrites any ID saved by the exists step.
                                mEdocUserId = response.getString("edocUserId");
                                // mEdocPatientId is later sent as patientId in the booking body.
                                mEdocPatientId = (response.getString("patientId"));

                                // Continues the chain with the ID the exchange service returned.
                                makeStoreEDOCIdReq(mEdocUserId);
                            } else {
                                Utility.showDialog(getApplicationContext(), getResources().getString(R.string.no_network));
                            }
                        } catch (Exception e) {
                            mProgressDialog.hide();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                mProgressDialog.hide();
            }
        }) {

            /**
             * Passing some request headers
             * */

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    /**
     * METHOD TO MAKE BOOK APPOINTMENT REQUEST
     */
    private void makeBookAppointmentReq() {
        // Building the body also writes booking_satus and may reset happ_fad_appointment_id in
        // preferences, before the request is queued.
        HashMap<String, String> request = createJSONRequestParam();

        // A local dialog is layered over mProgressDialog. Both are closed when the response or
        // error arrives.
        final ProgressDialog progressDialog = new ProgressDialog(BookCompletionActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Using request method as "Post".
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.S_BOOK_APPOINTMENT, new JSONObject(request),
                new Response.Listener<JSONObject>() {
                    // Both ids start at -1 for this response. If edocAppnId is absent it stays -1,
                    // so neither the failure message nor navigation happens, and only the dialogs
                    // close.
                    private int mHappAppointmentId=-1;
                    private int mEdocAppointmentId = -1;

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(S_TAG, "Book Appointment Response :: " + response);

                            if (response != null) {
                                String status = "";
                                // A missing status leaves "", which matches no branch and reaches
                                // the final else with the issue message.
                                if (response.has("status"))
                                    status = response.getString("status");
                                // "success" and "fail" are compared case-sensitively. "error" and
                                // "service not available" ignore case.
                                if (status.equals("success")) {

                                    if(response.has("edocAppnId"))
                                        mEdocAppointmentId = response.getInt("edocAppnId");
                                    if(response.has("happAppnId"))
                                        mHappAppointmentId = response.getInt("happAppnId");

                                    // An edocAppnId of 0 means booking failed. The issue dialog is
                                    // shown and the user stays on this screen.
                                    if (mEdocAppointmentId == 0)
                                    {
                                        //Appointment Booking FAILED
                                        Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.issue_msg));
                                    }

                                    else if (mEdocAppointmentId > 0) {
                                        //Appointment Booking Completed
                                        mAppPreferences.putString("edoc_appointment_id", String.valueOf(mEdocAppointmentId));
                                        // Both ids are stored so a later reschedule can use them.
                                        // createJSONRequestParam reads happ_fad_appointment_id,
                                        // and makeCancelAppointmentReq reads both keys.
                                        mAppPreferences.putString("happ_fad_appointment_id", String.valueOf(mHappAppointmentId));
                                        Intent i1 = new Intent(BookCompletionActivity.this, ThankyouAppointmentActivity.class);
                                        // getDay turns the selected date into a full weekday name
                                        // for the thank-you screen.
                                        i1.putExtra("DAY", getDay(mSelectedDate));
                                        i1.putExtra("TIME", Utility.get12HourFormat(mSelectedTime.trim()));
                                        i1.putExtra("EDOC_USERID", mEdocUserId);
                                        i1.putExtra("APPOINTMENT_ID", String.valueOf(mEdocAppointmentId));
                                        i1.putExtra("HAPP_APPOINTMENT_ID", String.valueOf(mHappAppointmentId));
                                        i1.putExtra("DATE", mDateSelected);
                                        i1.putExtra("MONTH", mMonthSelected);

                                        startActivity(i1);
                                        // finish removes this screen, so back from the thank-you
                                        // screen does not return to a completed booking form.
                                        finish();
                                    }

                                }
                                else if(status.equalsIgnoreCase("service not available")){
                                    // Shown when the service reports that booking is currently
                                    // unavailable.
                                    Utility.showDialog(BookCompletionActivity.this,getResources().getString(R.string.service_not_available));
                                } else if (status.equals("fail"))
                                    Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.issue_msg));
                                else if (status.equalsIgnoreCase("error")) {
                                    // getInt throws if edocResponse is missing, which sends
                                    // control to the catch. Codes -1 to -11 each map to a string
                                    // resource. Any other code shows nothing before the dialogs
                                    // close.
                                    int errorCode=response.getInt("edocResponse");
                                    //Appointment error has occurred while booking appointment
                                    //(-1) INVALID APPOINTMENT DATE(-2) INVALID SLOT ID(-3) INVALID SLOT TIME(-4) INVALID PATIENT
                                    //(-5) INVALID SPECIALITY(-6) INVALID DOCTOR(-7) INVALID HOSPITAL(-8) INVALID APPOINTMENT
                                    //(-9) SLOT CAPACITY OVERLAP(-10) INVALID CITY(-11) APPOINTMENT NOT CREATED.

                                    //Check responseCode interms of error code
                                    //Display error message and alert to user about the error
                                    if(errorCode == -1)
                                        Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.invalid_appnt_date));
                                    else if(errorCode == -2)
                                        Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.invalid_slot_id));
                                    else if(errorCode == -3)
                                        Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.invalid_slot_time));
                                    else if(errorCode == -4)
                                        Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.invalid_patient));
                                    else if(errorCode == -5)
                                        Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.invalid_speciality));
                                    else if(errorCode == -6)
                                        Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.invalid_doctor));
                                    else if(errorCode == -7)
                                        Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.invalid_hospital));
                                    else if(errorCode == -8)
                                        Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.invalid_appnt));
                                    else if(errorCode == -9)
                                        Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.slot_capacity_overlap));
                                    else if(errorCode == -10)
                                        Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.invalid_city));
                                    else if(errorCode == -11)
                                        Utility.showDialog(BookCompletionActivity.this, getResources().getString(R.string.appnt_not_created));
                                }
                                else if(status.equalsIgnoreCase("service not available")){
                                    Utility.showDialog(BookCompletionActivity.this,getResources().getString(R.string.service_not_available));
                                }
                                else {
                                    // Any unrecognized status, including "", ends here with the
                                    // generic issue message.
                                    Utility.showDialog(getApplicationContext(), getResources().getString(R.string.issue_msg));
                                }
                            } else {
                                // A null response is treated as a network problem.
                                Utility.showDialog(getApplicationContext(), getResources().getString(R.string.no_network));
                            }
                            // Both dialogs are dismissed on every handled path. mProgressDialog comes
                            // from the exists check and progressDialog from this request.
                            mProgressDialog.dismiss();
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            // On a parse failure the shared dialog is hidden and the local one
                            // dismissed. The user gets no message.
                            mProgressDialog.hide();
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "ErrorMSGA: " + error.getMessage());
                // On a Volley error both dialogs are closed without a message to the user.
                mProgressDialog.hide();
                progressDialog.dismiss();
            }
        }) {

            /**
             * Passing some request headers
             * */

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    /**
     * MEHOD TO CREATE JSON OBJECT FOR
     * THE REQUEST PARAM
     */
    private HashMap<String, String> createJSONRequestParam() {
        DatabaseCustomHandler.getInstance(BookCompletionActivity.this);
        // City name and id come from the user's stored preferences, each defaulting to "".
        String cityname = mAppPreferences.getString("user_city", "");
        String cityid = mAppPreferences.getString("city_id", "");
        Log.i(S_TAG, "===== CITY ID :: " + cityid + "  CITY NAME :: " + cityname);


        HashMap<String, String> params = new HashMap<>();

        // appnDate and txnDate both carry the selected slot date. appnTime uses the SLOT_TIME
        // extra, while the displayed time comes from TIME.
        params.put("appnDate", mSelectedDate);
        params.put("appnTime", mSelectedSlotTime);
        params.put("appnSlotId", mSelectedSlotId);
        params.put("txnDate", mSelectedDate);
        // mEdocPatientId is empty unless the exchange step has already set it.
        params.put("patientId", mEdocPatientId);
        params.put("patientName", mUserNameEdit.getText().toString().trim());
        params.put("specialityId", mAppPreferences.getString("doc_speciality_id", ""));
        params.put("speciality", mAppPreferences.getString("doc_speciality", ""));
        params.put("hospitalId", mAppPreferences.getString("doc_hospital_id", ""));
        params.put("hospitalName", mAppPreferences.getString("doc_hospital_name", ""));
        params.put("cityId", cityid);
        params.put("cityName", cityname);
        // The doctor id is stored as an int under doc_ic. A missing value is sent as "-1".
        params.put("doctorId", String.valueOf(mAppPreferences.getInt("doc_ic", -1)));
        params.put("doctorName",  mAppPreferences.getString("doc_name", ""));
        params.put("createdIP", "203.0.113.143");
        // By this point mEdocUserId holds the value returned by the exchange step.
        params.put("edocUserId", mEdocUserId);
        params.put("happUserId", String.valueOf(mUserId));
        //Set booking status
        if (mAppPreferences.getString("booking_satus","newBook").equals("reschedule"))
            params.put("bookStatus", "reschedule");
        else {
            mAppPreferences.putString("booking_satus","newBook");
            params.put("bookStatus", "newBook");
        }

        String happAppnId = mAppPreferences.getString("happ_fad_appointment_id", "");
        // An absent or empty stored appointment id is sent as the text "null", and the key is
        // rewritten to "" in preferences.
        if (happAppnId == null || happAppnId.equals("") || happAppnId.isEmpty()) {
            params.put("happAppnId", "null");//DUMMY VALUE
            mAppPreferences.putString("happ_fad_appointment_id", "");
        }else
            params.put("happAppnId", happAppnId);


        Log.i(S_TAG, "Book Appointment Request Params :: " + params);

        return params;
    }

    /**
     * METHOD TO MAKE THE CANCEL APPOINTMENT request
     */
    private void makeCancelAppointmentReq() {
        // The stored appointment id must be numeric. An empty or non-numeric value throws
        // NumberFormatException before any request is queued, and the store step's catch handles
        // it.
        int happAppnId=Integer.parseInt(mAppPreferences.getString("happ_fad_appointment_id", ""));
        HashMap<String, String> params = new HashMap<>();

        params.put("appnId", String.valueOf(happAppnId));
        params.put("edocUserId", mEdocUserId);
        // The eDoc appointment id is sent exactly as stored, defaulting to "".
        params.put("edocAppointmentId", mAppPreferences.getString("edoc_appointment_id", ""));
        // appnStatus and comments are fixed values for every cancel made from this screen.
        params.put("appnStatus", "4");
        params.put("comments", "reschedule");

        //making the sever call
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.S_CANCEL_APPOINTMENT, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The shared dialog is hidden as soon as any response arrives. If booking
                        // follows, it shows its own dialog.
                        mProgressDialog.hide();
                        try {
                            Log.i(S_TAG, "Cancel Appointment Response :: " + response);

                            if (response != null) {
                                if(response.has("status")){
                                String status = "";
                                // getString throws rather than returning null for a missing key,
                                // and the has check above already guards that case.
                                if (response.getString("status") != null)
                                    status = response.getString("status");
                                // Success here is the text "true", unlike the "success" used by
                                // the other services. Only then is the replacement booking made.
                                if (status.equals("true"))
                                    makeBookAppointmentReq();
                                 else
                                    Utility.showDialog(getApplicationContext(), getResources().getString(R.string.issue_msg));
                            }
                            } else {
                                Utility.showDialog(getApplicationContext(), getResources().getString(R.string.no_network));
                            }
                        } catch (Exception e) {
                            mProgressDialog.hide();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                // A cancel error hides the dialog and skips the booking, so the old appointment is
                // left as it was.
                mProgressDialog.hide();
            }
        }) {

            /**
             * Passing some request headers
             * */

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // The screen view is recorded on every resume, not only on first creation.
        mTracker.setScreenName("Screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // activateApp and deactivateApp are paired in onResume and onPause so the Facebook SDK can
        // track app sessions.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @SuppressLint("SimpleDateFormat")
    public String getDay(String date) {
        // "EEEE" formats the full weekday name in the default locale. The string-to-date parsing
        // is done by Utility.stringToDate.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");

        return simpleDateformat.format(Utility.stringToDate(date));
    }

    private void showTnCDialog() {
        // This sets the activity's own window to fill the screen, not the dialog's window.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        final Dialog dialog = new Dialog(BookCompletionActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog closes with the back key or the close icon, but not by touching outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.cad_terms_of_use_dialog);

        ImageView ivClose = (ImageView) dialog.findViewById(R.id.dialogCancel);
        ivClose.setVisibility(View.VISIBLE);

        WebView wv = (WebView) dialog.findViewById(R.id.webView);
        // The terms are loaded from the bundled settingsTnC.html asset into a WebView.
        wv.loadUrl("file:///android_asset/" + "settingsTnC.html");

        Button btOk = (Button) dialog.findViewById(R.id.btn_ok);
        // The OK button is hidden, so the close icon is the only on-screen way to dismiss the
        // dialog.
        btOk.setVisibility(View.GONE);
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the terms and condition from the assest
     *
     * @return the content of the terms and condition file
     */
    private String readTxt() {

        // The asset is copied one byte at a time, and toString decodes the bytes with the platform
        // default charset.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            InputStream inputStream = getResources().getAssets().open("settingsTnC.html");
            int i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }

    /**
     * Asks before leaving the booking screen. Yes closes the dialog and finishes the activity, and
     * no only closes the dialog.
     */
    private void goBackDialog() {
        final Dialog dialog = new Dialog(BookCompletionActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_buttons);

        TextView msg = (TextView) dialog.findViewById(R.id.dialogMessage);
        msg.setText(getString(R.string.popup_cancel_book));

        TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
        title.setText(getResources().getString(R.string.popup_confirm_exit_title));

        Button okbtn = (Button) dialog.findViewById(R.id.dialogBtnOk);
        okbtn.setText(R.string.yes);

        Button cancelbtn = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        cancelbtn.setText(R.string.no);

        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The default back behavior is replaced, so the activity finishes only through the
        // dialog's yes button.
        goBackDialog();
    }

    private void makeViewProfileReq() {
        // This dialog is separate from mProgressDialog, so refreshing the profile does not affect
        // the booking chain's dialog.
        final ProgressDialog viewPDialog = new ProgressDialog(BookCompletionActivity.this);
        viewPDialog.setMessage(getResources().getString(R.string.loading_txt));
        viewPDialog.setCancelable(false);
        viewPDialog.show();

        // With no stored user id, -1 is appended to the profile URL.
        int userId = mAppPreferences.getInt("user_id", -1);

        String url = Const.USER_VIEW_PROFILE + userId;
        Log.i(S_TAG, "URL  : " + url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            private String status = "";

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before parsing, so it closes even if the parse below
                // fails.
                viewPDialog.dismiss();
                try {
                    Log.i(S_TAG, "View Profile Response :: " + response);
                    Gson gson = new Gson();
                    try {
                        // Gson maps the response onto Login. A getter returning a Java null makes
                        // the equalsIgnoreCase calls throw, and the inner catch only logs it,
                        // leaving the prefilled fields in place.
                        Login login = gson.fromJson(response.toString(), Login.class);

                        if (login.getStatus().equalsIgnoreCase("success")) {
                            //display the details
                            if (!login.getFirstName().equalsIgnoreCase("null") || !login.getLastName().equalsIgnoreCase("null")) {
                                String name = (login.getFirstName().equalsIgnoreCase("null") ? "" : login.getFirstName()) + " " + (login.getLastName().equalsIgnoreCase("null") ? "" : login.getLastName());
                                mUserNameEdit.setText(name.trim());
                            } else
                                mUserNameEdit.setText("");
                            // Each remaining field is overwritten with the server value, or
                            // cleared when the server sends the text "null".
                            if (!login.getDob().equalsIgnoreCase("null"))
                                mDobEdit.setText(login.getDob());
                            else
                                mDobEdit.setText("");
                            if (!login.getEmailId().equalsIgnoreCase("null"))
                                mEmailEdit.setText(login.getEmailId().trim());
                            else
                                mEmailEdit.setText("");
                            if (!login.getMobile().equalsIgnoreCase("null"))
                                mMobileEdit.setText(login.getMobile().trim());
                            else
                                mMobileEdit.setText("");
                        } else
                            Utility.displayMessage(BookCompletionActivity.this, getString(R.string.issue_msg));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                // On a request error the fields keep the values filled from preferences.
                viewPDialog.dismiss();

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);

    }

}
