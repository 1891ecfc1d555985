/*
 * Shows the patient's estimated wait in a consultation queue as a live countdown, next to a
 * horizontal strip of article cards that open in ArticlesWebViewActivity. The wait comes from a
 * GET request whose reply starts a CountDownTimer, and when that timer finishes it requests the
 * time again, so request and timer alternate until the screen pauses. onCreate also posts the
 * user's details to fetch QuickBloks credentials, stores them in preferences and starts
 * QuickbloksService. Two lifecycle flags stop onResume from repeating the first request and stop
 * countdowns from starting while the screen is paused. Leaving goes through a confirmation dialog
 * whose yes button opens HomeScreenActivity.
 */
package com.quaretec.lth.activities.connectadoctor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.adapters.connectadoctor.ArticlesRecyclerAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.connectadoctor.QuickBloks;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.service.connectadoctor.QuickbloksService;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QueueWaitingActivity extends AppCompatActivity {
    /**
     * Used as the log tag, the analytics event category, the screen-name suffix and the Volley
     * request tag.
     */
    public static String S_TAG = "QUEUE WAITING ACTIVITY";
    Fragment fragment = null;
    /**
     * Article card titles; entry i belongs with des[i], img[i] and weblinks[i], and the tap
     * handler looks up name and weblinks by the same adapter position.
     */
    String[] name = {"Treatments For Eyelid Rejuvenation.",
            "Foods That Combat Top Male Diseases.",
            "10 Must Read Tips For Online Shopping.",
            "Manage Your Blood Pressure for Better Health.",
            "Cosmetic Treatments For Metrosexuals."};

    /**
     * Card summaries handed to the adapter in the same order as name.
     */
    String[] des = {"Every problem related to the eyes needs to be treated by a specialist. A specialist treats eye defects either surgically or non-surgically depending on the extent of the problem.",
            "Health risks and nutritional needs for men differ greatly from those of women. Just as women need particular foods and specific nutrients during pregnancy.",
    "I am born to shop and forced to work.\u2019\u2019 Is this your favourite quote? But when it comes to online shopping do you hesitate to say the same? Maybe this is due to some bitter experience you might have faced in the past.",
    "Blood pressure is the pressure exerted by the blood on the walls of the arteries as it moves throughout the body. The pressure normally goes up and down throughout the day, but if it stays higher than the defined normal level for a long time, it is called high blood pressure or hypertension.",
    "With changing times, men too are becoming equally conscious about their looks like women. It is now a trend in metro cities for men folk to look their best. For men who want to stand out in the crowd for their looks, dermal fillers like Restylane, help refine their features. "
    };
    /**
     * Article pages opened on tap, indexed by the tapped card's position, so this array must keep
     * the same length and order as name.
     */
    String[] weblinks = {
            "http://articles.clinic-portal.example/fitness/weight-loss/treatments-for-eyelid-rejuvenation/",
            "http://articles.clinic-portal.example/fitness/stretching/foods-that-combat-top-male-diseases/",
            "http://articles.clinic-portal.example/food/10-must-read-tips-for-online-shopping/",
            "http://articles.clinic-portal.example/health/blood-pressure/manage-your-blood-pressure-for-better-health/",
            "http://articles.clinic-portal.example/beauty/cosmetic-treatments-for-metrosexuals/"

    };
    /**
     * The cards' pictures, one per name.
     */
    int[] img = {R.drawable.cad_article_thumb, R.drawable.cad_article_thumb, R.drawable.cad_article_thumb,
            R.drawable.cad_article_thumb, R.drawable.cad_article_thumb};
    /**
     * Created in onCreate and replaced by each non-refresh estimated-time request; the QuickBloks
     * request shows and hides whichever instance this field holds at that moment.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Shows the whole minutes from the server, then the ticking countdown, then "updating.." while
     * a new time is fetched.
     */
    private TextView waitingTimeValue;
    private TextView estmtet_timetxt;
    private TextView msatus_call;
    private RelativeLayout mlayout;
    /**
     * Read from the user_female_dependencys preference in onCreate and sent as the first value
     * appended to the waiting-time URL.
     */
    private boolean isFemaleDepedency = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    private LinearLayoutManager lLayout;
    /**
     * Analytics tracker from AppController, assigned at the end of onCreate before any tap, back
     * press or resume can use it.
     */
    private Tracker mTracker = null;
    /**
     * Holds at most one countdown: a new estimated time cancels the previous timer before
     * replacing it, and onPause cancels it.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * True between onPause and the next onResume. No countdown starts while it is set.
     */
    private boolean isPaused = false;
    /**
     * Set in onCreate and cleared in onPause, so the first onResume after creation skips its
     * refresh because onCreate already sent one; every later resume fetches the time again.
     */
    private boolean isLoaingFromOnCreate = false;

    /**
     * Sends the estimated-time request before uiViews binds the views. This works because Volley
     * delivers responses on the main thread after onCreate returns, by which time waitingTimeValue
     * and swipeRefreshLayout are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_waiting);
        getSupportActionBar().setElevation(0);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle("Ready for Consult");
        }
        isLoaingFromOnCreate = true;

        // This dialog is replaced almost at once, because the non-refresh estimated-time call
        // below creates and shows its own.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);

        isFemaleDepedency = AppPreferences.getInstance(this)
                .getBoolean("user_female_dependencys", false);

        if (Utility.isNetworkAvailable(QueueWaitingActivity.this)) {
            makeGetEstimatedTimeReq(isFemaleDepedency, false);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }

        // Body for the QuickBloks request; happ_id is the stored user id as text ("-1" when none
        // is stored), and the email and name default to empty strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("q_email", AppPreferences.getInstance(this).getString("user_email", ""));
        params.put("happ_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
        params.put("q_full_name", AppPreferences.getInstance(this).getString("user_first_name", ""));
        Log.d("Request params", params.toString());
        // When offline, only the no-network toast from the first check appears and the credentials
        // are not requested.
        if (Utility.isNetworkAvailable(QueueWaitingActivity.this)) {
            getQuickBloksDetailsReq(params);
        }
        uiViews();
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Binds the views, wires pull-to-refresh, fills the article strip and installs the tap
     * handler; it must run before any response callback touches these views.
     */
    public void uiViews() {
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        waitingTimeValue = (TextView) findViewById(R.id.waiting_time_value);
        estmtet_timetxt = (TextView) findViewById(R.id.estmtet_timetxt);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull runs the request in refreshing mode, so no progress dialog appears and the
        // response or error stops the swipe spinner instead.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utility.isNetworkAvailable(QueueWaitingActivity.this)) {
                    makeGetEstimatedTimeReq(isFemaleDepedency, true);
                } else {
                    Toast.makeText(QueueWaitingActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
            }
        });
        ArticlesRecyclerAdapter adapter = new ArticlesRecyclerAdapter(this, name, img, des);
        // HORIZONTAL with reverse set to false lays the cards out left to right in array order.
        lLayout = new LinearLayoutManager(QueueWaitingActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(lLayout);


        // This detector's onTouchEvent returns true only when onSingleTapUp fires, which lets the
        // intercept below tell a tap from a scroll or fling.
        final GestureDetector mGestureDetector = new GestureDetector(QueueWaitingActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                // A touch outside any card gives a null child and falls through to return false,
                // leaving the event to the list.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mGestureDetector.onTouchEvent(e)) {
                    // The adapter position indexes the parallel name and weblinks arrays; for
                    // example, the third card opens weblinks[2] titled name[2].
                    int pos = rv.getChildPosition(child);
                    Intent intent = new Intent(getApplicationContext(), ArticlesWebViewActivity.class);
                    String urllink = weblinks[pos];
                    String Articletitle = name[pos];
                    intent.putExtra("ARTICAL_URL", urllink);
                    intent.putExtra("ARTICAL_TITLE", Articletitle);
                    startActivity(intent);

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(S_TAG)
                            .setAction("Article")
                            .setLabel("Article")
                            .build());
                    // Returning true consumes the tap so the RecyclerView does not also handle it.
                    return true;

                }


                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        // Raw pixel size of the default display; only an exact 480 by 782 screen gets the smaller
        // 12 sp label, and every other size keeps the layout's text size.
        Display display = getWindowManager().getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getHeight();

        Log.d("width", String.valueOf(width));
        Log.d("height", String.valueOf(height));

        if (width == 480 && height == 782) {
            estmtet_timetxt.setTextSize(12);
        }
    }

    /**
     * Fetches the estimated wait and, on a numeric answer, starts a countdown of that many minutes
     * whose finish calls this method again in refreshing mode. isRefreshing chooses the loading
     * indicator: false shows a new blocking progress dialog, true relies on the swipe spinner, and
     * both the response and error paths close the matching one.
     */
    private void makeGetEstimatedTimeReq(final boolean isFemaleDependency, final boolean isRefreshing) {
        if (!isRefreshing) {
            mProgressDialog = new ProgressDialog(QueueWaitingActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        // Example: female dependency false and stored user id 42 give CAD_GET_WAITING_TIME +
        // "false&booked_status=true&patient_id=42"; with no stored id the patient id is -1.
        String PATICENT_IDS = "&patient_id=" + String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1));
        String url = Const.CAD_GET_WAITING_TIME + isFemaleDependency + "&booked_status=true" + PATICENT_IDS;
        Log.d("", "URL : " + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    // Fields of this listener instance, overwritten by each response it handles.
                    public String error = "";
                    public String estimatedTime = "";

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isRefreshing) {
                            mProgressDialog.dismiss();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        try {
                            Log.i(S_TAG, "Get Estimated Time Response :: " + response);
                            if (response != null) {
                                // Replies without "time" are checked for an "error" message
                                // instead.
                                if (response.has("time")) {
                                    // Default countdown in minutes, kept when the time cannot be
                                    // parsed.
                                    int countDownTime = 5;
                                    estimatedTime = response.getString("time");
                                    // A time containing a minus sign is ignored: the label keeps
                                    // its previous text and no timer starts.
                                    if (!estimatedTime.contains("-")) {
                                        try {
                                            // Fractional minutes are truncated; for example,
                                            // "12.7" displays 12 and counts down 12 minutes.
                                            double dValue = Double.parseDouble(estimatedTime);
                                            int iValue = (int) dValue;
                                            waitingTimeValue.setText(String.valueOf(iValue));
                                            countDownTime = iValue;
                                        } catch (Exception e) {
                                            // On a non-numeric time the label is hidden and the
                                            // no-doctor dialog is shown, yet countDownTime is
                                            // still 5, so a five-minute timer starts below unless
                                            // the activity is paused.
                                            e.printStackTrace();
                                            waitingTimeValue.setVisibility(View.GONE);
                                            String noDoc = "Sorry! No doctors available at the moment. We\u2019ll notify you once available.";
                                            noFemaleDocDialog(noDoc, isFemaleDependency, "No Doctor available");
                                        }
                                        // A time of 0 starts no timer, so nothing triggers a later
                                        // re-fetch; while paused none starts either, and onResume
                                        // fetches again.
                                        if (countDownTime != 0 && !isPaused) {
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                            }
                                            // Total length in milliseconds with one tick per
                                            // second; for example, 12 minutes gives 720000 ms.
                                            countDownTimer = new CountDownTimer((countDownTime * 60 * 1000), 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    // Splits the remaining time into h:m:s without zero
                                                    // padding. For example, 3725000 ms gives 1 hour, the
                                                    // remaining 125000 ms gives 2 minutes, and the
                                                    // remaining 5000 ms gives 5 seconds, shown as
                                                    // "1:2:5"; under an hour only "m:s" is shown.
                                                    long hours = millisUntilFinished / (60 * 60 * 1000);
                                                    millisUntilFinished = millisUntilFinished - (60 * 60 * 1000 * hours);
                                                    long minutes = millisUntilFinished / (60 * 1000);
                                                    millisUntilFinished = millisUntilFinished - (60 * 1000 * minutes);
                                                    long secs = millisUntilFinished / 1000;
                                                    if (hours > 0) {
                                                        waitingTimeValue.setText(hours + ":" + minutes + ":" + secs);
                                                    } else {
                                                        waitingTimeValue.setText(minutes + ":" + secs);
                                                    }
                                                }

                                                // Re-reads the preference rather than using the
                                                // captured argument, so the currently stored value
                                                // is sent. The refresh reply then starts the next
                                                // countdown, which forms the polling loop.
                                                @Override
                                                public void onFinish() {
                                                    waitingTimeValue.setText("updating..");

                                                    boolean isFdep = AppPreferences.getInstance(QueueWaitingActivity.this)
                                                            .getBoolean("user_female_dependencys", false);
                                                    if (Utility.isNetworkAvailable(QueueWaitingActivity.this)) {
                                                        makeGetEstimatedTimeReq(isFdep, true);
                                                    } else {
                                                        // When offline the loop stops here until a pull or a
                                                        // resume requests the time again.
                                                        Toast.makeText(QueueWaitingActivity.this,
                                                                QueueWaitingActivity.this.getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            };
                                            countDownTimer.start();
                                        }
                                    }
                                } else {
                                    // Server error messages are shown through Utility.showDialog
                                    // with the application context.
                                    if (response.has("error")) {
                                        error = response.getString("error");
                                        Utility.showDialog(getApplicationContext(), error);
                                    }
                                }
                            } else {
                                // A null response body is reported with the no-network text.
                                Utility.showDialog(getApplicationContext(),
                                        getResources().getString(R.string.no_network));
                            }
                        } catch (Exception e) {
                            // Any JSON or parse failure is only logged; the loading indicator was
                            // already closed above.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the error is only logged, the loading indicator is
                // closed and no timer starts, so polling stops until the next pull or resume.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                if (!isRefreshing) {
                    mProgressDialog.dismiss();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }) {

            // HIGH makes Volley dispatch this request ahead of normal-priority requests waiting in
            // the queue.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this class sends a JSON Accept header and the same token
                // Authorization header built from Const.CAD_ACCESS_TOKEN.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Token token=" + Const.CAD_ACCESS_TOKEN);

                return params;
            }

        };
        // Added to the app's shared queue under the S_TAG tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    /**
     * Posts the user's email, id and first name as a JSON body. On status 200 in the reply it
     * saves the returned login and password to preferences and starts QuickbloksService.
     */
    private void getQuickBloksDetailsReq(HashMap<String, String> params) {
        // Shows the dialog currently held in mProgressDialog; in onCreate that is the one the
        // estimated-time request just created, so both replies act on the same dialog.
        Utility.showProgressDialog(mProgressDialog);
        String url = Const.CAD_QUICKBLOX_DETAILS;
        Log.d("", "URL : " + url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideProgressDialog(mProgressDialog);
                        Log.d("QueueWaitingActivity", "response : " + response.toString());
                        Gson gson = new Gson();
                        try {
                            // A reply with any status other than 200 is ignored without a message;
                            // exceptions from parsing or reading the details are caught and logged
                            // below.
                            QuickBloks quickBloks = gson.fromJson(response.toString(), QuickBloks.class);
                            if (quickBloks.getStatus() == 200) {
                                AppPreferences.getInstance(QueueWaitingActivity.this)
                                        .putString("quickbloks_user_id",
                                                quickBloks.getQuickblox_details().getQ_login());
                                AppPreferences.getInstance(QueueWaitingActivity.this)
                                        .putString("quickbloks_password",
                                                quickBloks.getQuickblox_details().getQ_password());

                                // The credentials are written first, so they are already in
                                // preferences when the service is started.
                                startCall();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog is hidden, no credentials are stored and startCall is
                // never reached.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                Log.e("", "Error: " + error.getMessage());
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Token token=" + Const.CAD_ACCESS_TOKEN);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    public void startCall() {
        // Starts the service with a plain intent, so it receives no extras from here.
        startService(new Intent(this, QuickbloksService.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation is recorded in analytics and then asks for confirmation; super is still
        // called, and the screen is left only if the user picks yes.
        if (item.getItemId() == android.R.id.home) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(S_TAG)
                    .setAction("back Button")
                    .setLabel("back Button")
                    .build());
            goBackDialog("Connect A Doctor", "Are you sure you want to exit from the Connect a doctor ?");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two-button confirmation: yes opens HomeScreenActivity and finishes this screen, and no just
     * closes the dialog. Unlike noFemaleDocDialog, this dialog is left cancellable.
     */
    private void goBackDialog(String title, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_buttons);
        ((TextView) dialog.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialogMessage)).setText(message);
        Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
        Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        // onclick of yes button in dialog screen
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(QueueWaitingActivity.this, HomeScreenActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // onclick of no button in dialog screen
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * isPaused is cleared before any request, so the reply to the refresh sent here may start a
     * new countdown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Skipped only for the resume that directly follows onCreate.
        if (!isLoaingFromOnCreate) {
            boolean isFdependency = AppPreferences.getInstance(this)
                    .getBoolean("user_female_dependencys", false);
            if (Utility.isNetworkAvailable(QueueWaitingActivity.this)) {
                makeGetEstimatedTimeReq(isFdependency, true);
            } else {
                Toast.makeText(QueueWaitingActivity.this,
                        getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        }
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // The screen name is the literal prefix followed by S_TAG.
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Cancelling the timer here stops ticks and the onFinish re-fetch in the background; a reply
     * that arrives while paused starts no timer because isPaused is checked.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // From now on, every onResume fetches the time again.
        isLoaingFromOnCreate = false;
    }
  /**
   * super is not called, so the back key never closes the screen directly; leaving happens only
   * through the dialog's yes button.
   */
  @Override
    public void onBackPressed() {
      goBackDialog("Connect A Doctor", "Dear Customer, you will still be in the queue even if you leave the app. \n Are you sure you want to exit from Video Consultation?");
  }

    /**
     * This method is used to create a dialog
     *
     * @param msg
     * @param noFemaleDocs
     * @param title
     */
    private void noFemaleDocDialog(String msg, final boolean noFemaleDocs, String title) {
        // The dialog cannot be cancelled and its ok button is hidden, so exit is the only way out.
        // Exit closes the screen and then asks to be notified when doctors become available.
        final Dialog dialog = new Dialog(QueueWaitingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_buttons);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialogMessage)).setText(msg);
        Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
        Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        no.setText(getResources().getString(R.string.exit_txt));
        yes.setVisibility(View.GONE);
        // onclick of exit button in dialog screen
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                // finish only schedules the close, so this request is still queued afterwards.
                reqForDoctorAvailabilityNotification(noFemaleDocs);
            }
        });
        dialog.show();
    }

    /**
     * This method is used to request to get notification when doctors become available
     *
     * @param noFemaleDocs
     */
    private void reqForDoctorAvailabilityNotification(boolean noFemaleDocs) {
        // Save the female depency code
        AppPreferences.getInstance(QueueWaitingActivity.this).putBoolean(
                "user_female_dependencys", noFemaleDocs);
        // Body for the notification sign-up; the phone number and device registration id default
        // to empty strings, and the user id defaults to -1.
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_id", String.valueOf(AppPreferences.getInstance(QueueWaitingActivity.this).getInt("user_id", -1)));
        params.put("phone_number", AppPreferences.getInstance(QueueWaitingActivity.this).getString("user_mobile", ""));
        String userName = AppPreferences.getInstance(QueueWaitingActivity.this).getString("user_first_name", "");
        // A blank name, or the literal text "null", is replaced with "Clinic user".
        if (userName == null || userName.equalsIgnoreCase("") || userName.equalsIgnoreCase("null")) {
            userName = "Clinic user";
        }
        params.put("name", userName);
        params.put("email", AppPreferences.getInstance(QueueWaitingActivity.this).getString("user_email", ""));
        params.put("devise", "android");
        params.put("devise_id", AppPreferences.getInstance(QueueWaitingActivity.this).getString("registration_id", ""));
        // The flag is sent as the text "true" or "false".
        params.put("female_depend", String.valueOf(noFemaleDocs));
        String url = Const.CAD_TO_GET_NOTIFICATION;
        Log.d("", "URL : " + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The activity is already finishing at this point, so success and failure
                        // are only logged.
                        Log.i(S_TAG, "reqForDoctorAvailabilityNotification :: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Error: " + error.getMessage());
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Token token=" + Const.CAD_ACCESS_TOKEN);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }
}
