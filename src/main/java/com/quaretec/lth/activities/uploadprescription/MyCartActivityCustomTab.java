/*
 * Shows the digitized contents of one prescription in two tabs. onCreate reads the ids from the
 * extras into the statics, prepares both tab views with their badges, and requests the digitized
 * prescription if the network is up. When a reply with "digitizeditems" arrives, it is stored
 * twice in the statics: once as raw JSON and once parsed. showTabs then sets the badge counts and
 * attaches the pager. The statics are shared beyond one instance: a later instance started without
 * extras reuses the previous ids, and the fragments are created only after the data they read is
 * in place.
 */
package com.quaretec.lth.activities.uploadprescription;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.fragments.uploadprescription.DiagnosticsFragment;
import com.quaretec.lth.fragments.uploadprescription.DrugsFragment;
import com.quaretec.lth.models.uploadprescription.DigitizedPriscription;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import org.json.JSONObject;

/**
 * The digitized cart of one prescription: the medicines and the lab tests the service read from
 * it, in two tabs (DrugsFragment, DiagnosticsFragment), each badge counting the accepted lines.
 * The prescription is named by the "userId" and "prescriptionId" extras (both text) or, when they
 * are absent (undo, the DIGITIZED broadcast), by the statics userId and prescrptionId. The tabs
 * work on the statics below, so they are made only once the digitized prescription has arrived.
 */
public class MyCartActivityCustomTab extends AppCompatActivity {

    /**
     * Set only by a successful response in makeDigitizedPrescriptionReq, just before showTabs
     * creates the fragments.
     */
    public static DigitizedPriscription digitizedPriscription;
    /** The digitized prescription as it arrived, before any change made on screen. */
    public static JSONObject originalDigitizedPriscription;
    /**
     * These hold the badge TextViews of the current instance's tab views. They are static, so code
     * outside this activity can reach them.
     */
    public static TextView drugsCount, diagnosticsCount;
    /**
     * Reset to false each time showTabs runs for a newly arrived prescription.
     */
    public static boolean isOrderForDrugs, isOrderForDiagnostics;
    /**
     * Overwritten only when the extras carry the value. Otherwise the previous instance's ids are
     * used in the request.
     */
    public static int userId;
    public static String prescrptionId;

    private String S_TAG = MyCartActivityCustomTab.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View drugsTab, diagnosticsTab;
    private boolean isBackToHome = false;
    private ProgressDialog mProgressDialog = null;
    private Tracker mTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cart_custom_tab);

        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getResources().getString(R.string.upload_my_cart_title));
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);

        // When true, back and up go to a fresh home screen instead of the previous screen.
        isBackToHome = getIntent().getBooleanExtra("isBackToHome", false);
        try {
            if (getIntent().getStringExtra("userId") != null) {
                // If parseInt throws, the prescriptionId extra below is skipped too, because it
                // sits in the same try block. Both statics then keep their earlier values.
                userId = Integer.parseInt(getIntent().getStringExtra("userId"));
            }
            if (getIntent().getStringExtra("prescriptionId") != null) {
                prescrptionId = getIntent().getStringExtra("prescriptionId");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The tab views and their badges are built before the request, so showTabs can fill and
        // attach them as soon as the data arrives.
        drugsTab = tabView(R.string.upload_drugs_tab);
        drugsCount = (TextView) drugsTab.findViewById(R.id.tab_badge);
        diagnosticsTab = tabView(R.string.upload_diagnostics_tab);
        diagnosticsCount = (TextView) diagnosticsTab.findViewById(R.id.tab_badge);

        if (Utility.isNetworkAvailable(this)) {
            // Without a network no request is made, the pager gets no adapter, and the screen
            // stays empty.
            makeDigitizedPrescriptionReq();
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
    }

    private View tabView(int title) {
        View tab = LayoutInflater.from(this).inflate(R.layout.my_cart_tab, null);
        ((TextView) tab.findViewById(R.id.tab_title)).setText(title);
        return tab;
    }

    /**
     * GETs the digitized prescription of (userId, prescrptionId); keeps it as it came and parsed,
     * then shows the two tabs.
     */
    private void makeDigitizedPrescriptionReq() {
        mProgressDialog.show();
        // For example, userId 42 and prescrptionId "A7" give GET_DIGITIZED_PRESCRIPTION followed
        // by "42/A7".
        String url = Const.GET_DIGITIZED_PRESCRIPTION + userId + "/" + prescrptionId;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgressDialog.hide();
                        Log.i(S_TAG, "Digitized Prescription Response :: " + response);
                        // A reply that arrives after the user left is dropped, and the statics are
                        // left untouched.
                        if (isFinishing()) {
                            return;
                        }
                        // Without this key the reply is not stored, so the statics keep any
                        // earlier prescription.
                        if (!response.has("digitizeditems")) {
                            Utility.showDialog(MyCartActivityCustomTab.this, getResources().getString(R.string.issue_msg));
                            return;
                        }
                        // The raw JSON is kept as it came, next to the parsed copy that the
                        // screens work on.
                        originalDigitizedPriscription = response;
                        digitizedPriscription = new Gson().fromJson(response.toString(), DigitizedPriscription.class);
                        showTabs();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                mProgressDialog.hide();
                if (!isFinishing()) {
                    Utility.showDialog(MyCartActivityCustomTab.this, getResources().getString(R.string.issue_msg));
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    private void showTabs() {
        isOrderForDrugs = false;
        isOrderForDiagnostics = false;
        // The badges start at the full size of each list.
        drugsCount.setText(String.valueOf(digitizedPriscription.getDigitizeditems().getDrugs().size()));
        diagnosticsCount.setText(String.valueOf(digitizedPriscription.getDigitizeditems().getDiagnostics().size()));

        viewPager.setAdapter(new CartPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager builds tabs from the adapter's page titles, so the custom views have
        // to be set afterwards. getTabAt(0) and getTabAt(1) exist because getCount is 2.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setCustomView(drugsTab);
        tabLayout.getTabAt(1).setCustomView(diagnosticsTab);
        // A prescription with lab tests only opens on them.
        if (digitizedPriscription.getDigitizeditems().getDrugs().isEmpty()
                && !digitizedPriscription.getDigitizeditems().getDiagnostics().isEmpty()) {
            // Page 1 is the diagnostics tab, as getItem maps it.
            viewPager.setCurrentItem(1);
        }
    }

    private class CartPagerAdapter extends FragmentPagerAdapter {

        CartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Both fragments get empty arguments and take their data from the statics set above.
            return position == 0 ? DrugsFragment.newInstance("", "") : DiagnosticsFragment.newInstance("", "");
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles are the same strings as the custom tab views, which are shown in their
            // place.
            return getResources().getString(position == 0 ? R.string.upload_drugs_tab : R.string.upload_diagnostics_tab);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Clearing the task makes the fresh home screen the only screen on the stack.
        if (isBackToHome) {
            Intent intent = new Intent(this, HomeScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callbacks only hide the dialog. It is dismissed here so no window outlives the
        // activity.
        mProgressDialog.dismiss();
    }
}
