/*
 * Shows a doctor's profile read from AppPreferences, marks the doctor's available days on a
 * CalendarView, and lets the user pick one of that day's time slots to book. On start, setViews
 * fills the profile and calls makeAvailableDaysReq, which parses the returned dates and installs a
 * long-press handler on the calendar. A long press on an available day calls
 * makeAvailableSlotsReq, which fills mSlotIds and mSlotTimes in the same order as the grid adapter
 * it builds. A tap on a grid cell records the slot through that shared position, and the Book
 * button forwards the date, time and slot to BookCompletionActivity. Leaving through back or home
 * resets three booking keys in AppPreferences.
 */
package com.quaretec.lth.activities.findadoctor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.CalendarView;
import com.quaretec.lth.app.ExpandableGridView;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.NetworkImageViewRounded;
import com.quaretec.lth.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlotSelectionActivity extends AppCompatActivity {

    /**
     * Used as the log tag, the analytics event category, the screen name suffix and the tag for
     * both queued requests.
     */
    private static String S_TAG = "SLOT SELECTION SCREEN";
    private ExpandableGridView mTimeSlotsGrid = null;
    private LinearLayout mTimeSlotLayout = null;
    private Button mBookSlotBtn = null;
    private CalendarView mCalendarView = null;
    /**
     * Text of the tapped grid cell (the slot start time); an empty value means no slot is chosen,
     * which the Book button checks.
     */
    private String mTimeSelected = "";
    /**
     * Day picked by long press, formatted dd/MM/yyyy; it is sent in the slots query and as the
     * DATE extra.
     */
    private String mDateSelected = "";
    private Tracker mTracker = null;
    /**
     * Parallel to mSlotTimes and to the grid adapter: index i holds the SlotId of the cell at
     * position i.
     */
    private ArrayList<String> mSlotIds = new ArrayList<>();
    /**
     * Full SlotTime string from the server for each position, unlike the adapter, which holds only
     * the start time.
     */
    private ArrayList<String> mSlotTimes = new ArrayList<>();
    private String mSelectedSlotId = "";
    private String mSelectedSlotTime = "";
    private NetworkImageViewRounded mDocImage = null;
    private ImageLoader mImageLoader = null;
    /**
     * Reassigned on every grid tap; inside the listener a local of the same name is declared
     * later.
     */
    private TextView tv;
    private TextView mDocName = null;
    private TextView mDocSpeciality = null;
    private TextView mDocExperience = null;
    private TextView mDocQualification = null;
    private AppPreferences mAppPreferences = null;
    private TextView mDocAddress = null;
    private TextView mDocConsultationFee = null;
    private LinearLayout mTimeBookLayout = null;
    /**
     * Grid position of the last tapped cell, or -1 when none; used to reset that cell's look on
     * the next tap or an invalid day.
     */
    private int previousSelectedPosition = -1;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Preferences and the tracker are set before initViews and setViews, since setViews reads
        // mAppPreferences at once and the Book listener uses mTracker.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slot_selection);
        mAppPreferences = AppPreferences.getInstance(this);
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
        initViews();
        setViews();
    }

    /**
     * Home clears the same booking keys as onBackPressed and finishes, then still falls through to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AppPreferences.getInstance(this).putString("edoc_appointment_id", "");
            AppPreferences.getInstance(this).putString("happ_fad_appointment_id", "");
            AppPreferences.getInstance(this).putString("booking_satus", "newBook");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view field used later; setViews relies on all of them being set before it runs.
     */
    private void initViews() {
        ActionBar ab = getSupportActionBar();
        // enable the home button
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getResources().getString(R.string.book_appointment_txt));
        }
        mImageLoader = AppController.getInstance().getImageLoader();
        mDocName = (TextView) findViewById(R.id.tv_docname);
        mDocSpeciality = (TextView) findViewById(R.id.tv_speciality);
        mDocExperience = (TextView) findViewById(R.id.tv_exp);
        mDocAddress = (TextView) findViewById(R.id.tv_address);
        mDocConsultationFee = (TextView) findViewById(R.id.tv_consultation_fees);
        mDocQualification = (TextView) findViewById(R.id.tv_qualification);
        mDocImage = (NetworkImageViewRounded) findViewById(R.id.iv_doc);
        mCalendarView = (CalendarView) findViewById(R.id.availableCalendarView);
        mTimeSlotLayout = (LinearLayout) findViewById(R.id.timeSlotLayout);
        mTimeBookLayout = (LinearLayout) findViewById(R.id.timeBookLayout);
        mBookSlotBtn = (Button) findViewById(R.id.bookSlotBtn);
        mTimeSlotsGrid = (ExpandableGridView) findViewById(R.id.timeSlotsGrid);
        // Selector drawable for the grid's cells, applied before any adapter is set.
        mTimeSlotsGrid.setSelector(getResources().getDrawable(R.drawable.slot_selection_bg));
        mTimeSlotsGrid.setExpanded(true);
    }

    /**
     * Fills the profile from stored preferences, starts the days request if the network is up, and
     * attaches the grid and Book listeners.
     */
    private void setViews() {

        String docName = "Dr. " + mAppPreferences.getString("doc_name", "");
        mDocName.setText(docName);
        String docExperience = mAppPreferences.getString("doc_exp", "0");
        // Null, the literal text "null", empty and "0" all count as unknown; for example a stored
        // "5" shows "Exp:5 Yrs", while "0" shows "Exp:Not specified.".
        if (docExperience != null && !docExperience.equals("null") && !docExperience.equals("") && !docExperience.equals("0")) {
            mDocExperience.setText("Exp:" + docExperience + " Yrs");
        } else {
            mDocExperience.setText("Exp:Not specified.");
        }
        mDocQualification.setText(mAppPreferences.getString("doc_qualification", ""));
        mDocSpeciality.setText(mAppPreferences.getString("doc_speciality", ""));
        // Both values are logged as stored, without parsing.
        Log.d("lan",AppPreferences.getInstance(getApplicationContext()).getString("doc_lang", "0"));
        Log.d("lat",AppPreferences.getInstance(getApplicationContext()).getString("doc_lat", "0"));
        mDocAddress.setText(mAppPreferences.getString("doc_address", ""));

        String fees = mAppPreferences.getString("doc_consultation_fees", "");
        String docFees="";

        // An empty or "0" fee leaves the fee text blank; a stored "500" shows the rupee symbol, a
        // space, then 500.
        if (fees != null && !fees.equalsIgnoreCase("") && !fees.equalsIgnoreCase("0")) {
            docFees = getResources().getString(R.string.rupees_symbol) + " " + fees;
        }
        mDocConsultationFee.setText(docFees);
        Log.d("URLIMG", Const.BASE_IMAGE_URL +  mAppPreferences.getString("doc_image_url", ""));

        // The stored image path is appended to Const.BASE_IMAGE_URL and loaded through the shared
        // Volley ImageLoader.
        mDocImage.setImageUrl(Const.BASE_IMAGE_URL +  mAppPreferences.getString("doc_image_url", ""), mImageLoader);
        // check network availability
        if (Utility.isNetworkAvailable(this)) {
            makeAvailableDaysReq();
        } else {
            // Without a network the days request is never sent, so the calendar gets no dates and
            // no long-press handler.
            Utility.showDialog(this, getString(R.string.no_network));
        }
        // Tapping a cell records its slot and restyles the previous one; position indexes the
        // lists filled by makeAvailableSlotsReq.
        mTimeSlotsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv = (TextView) view.findViewById(R.id.textDesc_fad);
                mTimeSelected = tv.getText().toString();
                String item = parent.getItemAtPosition(position).toString();
                // The tapped cell view itself is cast to TextView and turned white to mark it as
                // chosen.
                TextView tv = (TextView) view;
                tv.setTextColor(Color.WHITE);
                // ViewGroup.getChildAt returns null for -1, and that value is only dereferenced
                // after the check below.
                TextView previousSelectedView = (TextView) mTimeSlotsGrid.getChildAt(previousSelectedPosition);
                if (previousSelectedPosition != -1) {
                    previousSelectedView.setSelected(false);
                    previousSelectedView.setTextColor(Color.BLACK);
                }
                previousSelectedPosition = position;

                // Example: with slots [{SlotId "a", SlotTime "09:00 - 09:30"}], tapping position 0
                // sets id "a", slot time "09:00 - 09:30" and mTimeSelected "09:00".
                mSelectedSlotId = mSlotIds.get(position);
                mSelectedSlotTime = mSlotTimes.get(position);
            }
        });
        mBookSlotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking proceeds only after a cell was tapped; otherwise an alert asks the user
                // to choose a time slot.
                if (mTimeSelected != null && !mTimeSelected.equalsIgnoreCase("")) {
                    mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG)
                            .setAction("Book Button")
                            .setLabel("Book Button").build());
                    // DATE is the dd/MM/yyyy day, TIME the start shown in the grid, SLOT_TIME the
                    // full server range and SLOT_ID its id.
                    Intent i = new Intent(SlotSelectionActivity.this, BookCompletionActivity.class);
                    i.putExtra("DATE", mDateSelected);
                    i.putExtra("TIME", mTimeSelected);
                    i.putExtra("SLOT_TIME", mSelectedSlotTime);
                    i.putExtra("SLOT_ID", mSelectedSlotId);
                    startActivity(i);
                } else {
                    Utility.showDialog(SlotSelectionActivity.this, getString(R.string.choose_time_slot_alert));
                }
            }
        });
    }

    /**
     * Fetches the doctor's available days and wires the calendar so that a long press on one of
     * them loads its slots.
     */
    private void makeAvailableDaysReq() {
        // The slot grid and Book button stay hidden until a day's slots load.
        mTimeSlotLayout.setVisibility(View.GONE);
        mBookSlotBtn.setVisibility(View.GONE);
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        Utility.showProgressDialog(mProgressDialog);

        // Path is hospital id string then doctor id; a missing doctor id becomes -1 in the URL.
        String url = Const.S_GET_AVAILABLE_DATES_FOR_DOCTOR + "/" + mAppPreferences.getString("doc_hospital_id", "") + "/" + mAppPreferences.getInt("doc_ic", -1);

        Log.i(S_TAG, "GET Available Days URL :: " + url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before parsing, so a parse failure below never
                        // leaves it showing.
                        Utility.hideProgressDialog(mProgressDialog);
                        try {
                            Log.i(S_TAG, "Get Available Days Response :: " + response);
                            if (response != null) {
                                if (response.has("Result")) {
                                    JSONObject result = response.getJSONObject("Result");
                                    if (result.has("AppointmentDates")) {
                                        JSONArray appointmentDates = result.getJSONArray("AppointmentDates");
                                        // Only the first entry's ConsultationDate is read, as one
                                        // comma-separated string; an empty array throws here and
                                        // lands in the catch below.
                                        String consultaDate = appointmentDates.getJSONObject(0).getString("ConsultationDate");
                                        String[] availableDates;
                                        availableDates = consultaDate.split(",");
                                        // A set, so repeated dates in the string count once; it is
                                        // also read later by the long-press handler.
                                        final HashSet<Date> events = new HashSet<>();
                                        if (availableDates.length > 0) {
                                            for (String s : availableDates) {
                                                String[] dateSplit = s.split("/");
                                                // Each "d/m/y" part has its month field raised by
                                                // one before Utility.stringToDate parses it, so a
                                                // month field of 3 is rewritten as 4; a part without
                                                // two slashes or with a non-numeric month throws and
                                                // is caught below.
                                                String actualDate = dateSplit[0] +
                                                        "/" + (Integer.parseInt(dateSplit[1]) + 1) + "/" + dateSplit[2];
                                                events.add(Utility.stringToDate(actualDate));
                                            }
                                            List<Date> tempList = new ArrayList<>(events);
                                            Collections.sort(tempList);
                                            TreeSet<Date> tree = new TreeSet<>(events);
                                            System.out.println("HashSet element in sorted order : " + events);
                                            // The parsed dates go to the calendar to be shown as
                                            // available.
                                            mCalendarView.updateCalendar(events);

                                            // Only long presses are handled; the check below
                                            // compares whole days.
                                            mCalendarView.setEventHandler(new CalendarView.EventHandler() {
                                                @Override
                                                public void onDayLongPress(Date date) {
                                                    // Both sides are formatted to dd/MM/yyyy, so the
                                                    // time of day inside each Date never affects the
                                                    // match.
                                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                                                    mDateSelected = simpleDateFormat.format(date);
                                                    boolean dateExists = false;
                                                    for (Date event : events) {

                                                        String eventDate = simpleDateFormat.format(event);

                                                        // Stops at the first matching day; dateExists stays
                                                        // false when no event matches.
                                                        if (mDateSelected.equals(eventDate)) {
                                                            dateExists = true;
                                                            break;
                                                        } else {
                                                            dateExists = false;
                                                        }
                                                    }

                                                    if (dateExists) {

                                                        // The old grid is hidden while the new day's slots
                                                        // load, so a stale grid cannot be booked.
                                                        mTimeSlotLayout.setVisibility(View.GONE);
                                                        mBookSlotBtn.setVisibility(View.GONE);
                                                        if (Utility.isNetworkAvailable(SlotSelectionActivity.this)) {
                                                            makeAvailableSlotsReq(mDateSelected);
                                                        } else {
                                                            Toast.makeText(SlotSelectionActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                                                        }
                                                    } else {
                                                        // The selected date is not available
                                                        mTimeSlotLayout.setVisibility(View.GONE);
                                                        mBookSlotBtn.setVisibility(View.GONE);
                                                        // For a day that is not available, the last chosen
                                                        // cell is unselected and painted white before the
                                                        // alert is shown.
                                                        TextView previousSelectedView = (TextView) mTimeSlotsGrid.getChildAt(previousSelectedPosition);
                                                        if (previousSelectedPosition != -1) {
                                                            previousSelectedView.setSelected(false);
                                                            previousSelectedView.setBackgroundColor(getResources().getColor(R.color.white));
                                                        }
                                                        Utility.displayMessage(SlotSelectionActivity.this, getResources().getString(R.string.choose_available_days_alert));
                                                    }
                                                }
                                            });
                                        } else {
                                            mTimeSlotLayout.setVisibility(View.GONE);
                                            mBookSlotBtn.setVisibility(View.GONE);
                                            Utility.showDialog(getApplicationContext(), getResources().getString(R.string.issue_msg));
                                        }
                                    } else if (result.has("ErrorMsg")) {
                                        if (result.getString("ErrorMsg") != null && !result.getString("ErrorMsg").equalsIgnoreCase("")) {
                                            String errorMsg = result.getString("ErrorMsg");
                                            Utility.showDialog(SlotSelectionActivity.this, errorMsg);
                                        }
                                    }
                                } else {
                                    // A reply without Result hides the slot area and shows the
                                    // no-network dialog, built with the application context.
                                    mTimeSlotLayout.setVisibility(View.GONE);
                                    mBookSlotBtn.setVisibility(View.GONE);
                                    Utility.showDialog(getApplicationContext(), getResources().getString(R.string.no_network));
                                }
                            }
                        } catch (Exception e) {
                            // Any parse error only prints a stack trace; the calendar keeps
                            // whatever it had.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request hides the slot area and closes the dialog, but shows the user
                // no message.
                mTimeSlotLayout.setVisibility(View.GONE);
                mBookSlotBtn.setVisibility(View.GONE);
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                Utility.hideProgressDialog(mProgressDialog);
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            /**
             * Passing some request headers
             * */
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
     * Orders dates from earliest to latest through Date.compareTo.
     */
    public class SortByDate implements Comparator<Date> {
        // Overriding the compare method to sort dates in ascending order
        public int compare(Date n1, Date n2) {
            return n1.compareTo(n2);


        }
    }

    /**
     * Loads the slots of one dd/MM/yyyy day and rebuilds the grid and the parallel slot lists
     * together.
     */
    private void makeAvailableSlotsReq(String date) {
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        Utility.showProgressDialog(mProgressDialog);
        // The hospital id is parsed outside the try block, so an empty or non-numeric stored id
        // throws straight out of this call, before the request is queued.
        String url = Const.S_GET_AVAILABLE_SLOTS_FOR_DOCTOR + "?docId=" + mAppPreferences.getInt("doc_ic", -1)
                + "&hosId=" + Integer.parseInt(mAppPreferences.getString("doc_hospital_id", "")) + "&date=" + date;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideProgressDialog(mProgressDialog);
                        try {
                            Log.i(S_TAG, "Get Available Slots Response :: " + response);
                            if (response != null) {
                                // A status key takes precedence: its text is shown as a dialog and
                                // any Result is ignored.
                                if (response.has("status")) {
                                    String status = response.getString("status");
                                    Utility.showDialog(SlotSelectionActivity.this, status);
                                } else if (response.has("Result")) {
                                    JSONObject result = response.getJSONObject("Result");
                                    if (result.has("Slots")) {
                                        JSONArray appointmentSlots = result.getJSONArray("Slots");
                                        ArrayList<String> slotTime = new ArrayList<>();
                                        String SlotId = "";
                                        String SlotTime = "";
                                        // Slot ids and times must line up with the new adapter positions
                                        mSlotIds.clear();
                                        mSlotTimes.clear();
                                        // The new day's grid starts with no slot chosen.
                                        mTimeSelected = mSelectedSlotId = mSelectedSlotTime = "";
                                        previousSelectedPosition = -1;
                                        for (int i1 = 0; i1 < appointmentSlots.length(); i1++) {
                                            SlotId = appointmentSlots.getJSONObject(i1).getString("SlotId");
                                            SlotTime = appointmentSlots.getJSONObject(i1).getString("SlotTime");
                                            mSlotIds.add(SlotId);
                                            mSlotTimes.add(SlotTime);
                                            // The grid shows only the start, the text before the
                                            // first "-", trimmed: "09:00 - 09:30" becomes "09:00".
                                            // A SlotTime without "-" throws, is caught below, and
                                            // the grid is not replaced.
                                            slotTime.add(SlotTime.substring(0, SlotTime.indexOf("-")).trim());
                                        }
                                        // The adapter's list matches mSlotIds and mSlotTimes by
                                        // index, which the grid listener relies on.
                                        if (slotTime.size() > 0) {
                                            ArrayAdapter<String> adapter = new ArrayAdapter<>(SlotSelectionActivity.this, R.layout.time_slots_fad, R.id.textDesc_fad, slotTime);
                                            mTimeSlotsGrid.setAdapter(adapter);
                                            mTimeSlotLayout.setVisibility(View.VISIBLE);
                                            mBookSlotBtn.setVisibility(View.VISIBLE);
                                            // Asks the parent to treat mTimeBookLayout as its
                                            // focused child once the slot section becomes visible.
                                            mTimeBookLayout.getParent().requestChildFocus(mTimeBookLayout, mTimeBookLayout);

                                        } else {
                                            // An empty Slots array keeps the section hidden and
                                            // shows the no-slots toast.
                                            mTimeSlotLayout.setVisibility(View.GONE);
                                            mBookSlotBtn.setVisibility(View.GONE);

                                            Toast.makeText(SlotSelectionActivity.this, getResources().getString(R.string.no_slots_alert), Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        // With no Slots key the section stays hidden, as set
                                        // before the request.
                                        Toast.makeText(SlotSelectionActivity.this, getResources().getString(R.string.no_slots_alert), Toast.LENGTH_LONG).show();
                                    }

                                }
                            } else {
                                // A null reply hides the section and shows the no-network dialog.
                                mTimeSlotLayout.setVisibility(View.GONE);
                                mBookSlotBtn.setVisibility(View.GONE);
                                Utility.showDialog(getApplicationContext(), getResources().getString(R.string.no_network));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same as the days request: the section is hidden and the dialog closed, with no
                // message to the user.
                mTimeSlotLayout.setVisibility(View.GONE);
                mBookSlotBtn.setVisibility(View.GONE);

                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                Utility.hideProgressDialog(mProgressDialog);
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen view is sent on every resume, not only on first start.
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        mTracker.setScreenName("Image~" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Paired with deactivateApp in onPause so app events track when the screen is in front.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onBackPressed() {
        // Clears both stored appointment ids and sets booking_satus to newBook, so a later booking
        // starts fresh; finish replaces the superclass call.
        AppPreferences.getInstance(this).putString("edoc_appointment_id", "");
        AppPreferences.getInstance(this).putString("happ_fad_appointment_id", "");
        AppPreferences.getInstance(this).putString("booking_satus", "newBook");
        finish();
    }
}
