/*
 * Shows a filter screen for lab-test listings. It reads three integer choices and a JSON
 * description of selectable merchants and tests from the launching intent, shows them as toggle
 * buttons and checkbox rows, and returns the edited selection as the activity result. Each of the
 * three integers lives in a field and has its own UI method, which stores the value and repaints
 * that button group so field and highlight stay in step. Row taps flip the isFiltered flag on the
 * parsed DiagnosticsFilterData object in place, and Apply serializes that same object back to
 * JSON. findViews must run before the UI methods, because they use the buttons it looks up.
 */
package com.quaretec.lth.activities.labtests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.models.labtests.DiagnosticsFilterData;

public class DiagnosticsFiltersActivity extends AppCompatActivity implements View.OnClickListener {

    private RobotoButtonTextRegular btnPriceHighLow = null;
    private RobotoButtonTextRegular btnPriceLowHigh = null;
    private RobotoButtonTextRegular btnSortByDistance = null;
    private RobotoButtonTextRegular btnTest = null;
    private RobotoButtonTextRegular btnPackage = null;
    private RobotoButtonTextRegular btnTPBoth = null;
    private RobotoButtonTextRegular btnHome = null;
    private RobotoButtonTextRegular btnAppointent = null;
    private RobotoButtonTextRegular btnSampleBoth = null;

    private LinearLayout vendorsLayout = null;
    private LinearLayout testsLayout = null;

    private RobotoButtonTextRegular btnApply = null;

    /**
     * Price sort choice: 0 highlights btnSortByDistance, 1 highlights btnPriceHighLow, 2
     * highlights btnPriceLowHigh, as painted by priceSortUI.
     */
    private int sortFilter = 0;
    /**
     * Item type choice: 0 highlights none, 1 btnTest, 2 btnPackage, 3 btnTPBoth, as painted by
     * skuFilterUI.
     */
    private int skuType = 0;
    /**
     * Pickup choice: 0 highlights none, 1 btnHome, 2 btnAppointent, 3 btnSampleBoth, as painted by
     * pickUpFilterUI.
     */
    private int pickupType = 0;

    /**
     * Raw JSON taken from the intent; it is read only once, to build diagnosticsFilterData.
     */
    private String filteredData = null;
    /**
     * Parsed merchants and tests, shared by every row listener and by Apply; listeners change its
     * flags directly, so Apply sends back whatever the user toggled.
     */
    private DiagnosticsFilterData diagnosticsFilterData = null;

    /**
     * Used both as the analytics screen name and as the category of the Apply event.
     */
    private static final String TAG = "Filter Page";
    private Tracker mTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics_filters);
        // Must come before the UI calls below, which set backgrounds on the buttons found here.
        findViews();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle("Filters");
        }
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        // A missing extra gives 0, so a fresh launch highlights the distance button and leaves the
        // other two groups unselected.
        sortFilter = getIntent().getIntExtra("sortFilter", 0);
        skuType = getIntent().getIntExtra("skuType", 0);
        pickupType = getIntent().getIntExtra("pickupType", 0);
        filteredData = getIntent().getStringExtra("filteredData");
        // filter data
        priceSortUI(sortFilter);
        skuFilterUI(skuType);
        pickUpFilterUI(pickupType);

        // Parsing errors are printed and swallowed, so the field stays null when the JSON cannot
        // be read.
        try {
            Gson gson = new Gson();
            diagnosticsFilterData = gson.fromJson(filteredData, DiagnosticsFilterData.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (diagnosticsFilterData.getMerchents() != null) {
            for (int i = 0; i < diagnosticsFilterData.getMerchents().size(); i++) {
                // Each row is inflated with no parent and stays detached until addView at the end
                // of the loop.
                View v = ((LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.d_filter_item,
                        null);
                // The row id is set to the list index, and the click listener uses v.getId() to
                // find its model entry. For example, the third merchant row gets id 2 and toggles
                // getMerchents().get(2). This works only while the list keeps its order.
                v.setId(i);
                TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                final CheckBox cb = (CheckBox) v
                        .findViewById(R.id.checkbox);
                tv_name.setText(diagnosticsFilterData.getMerchents().get(i).getName());
                // The checkbox starts from the model's isFiltered flag, so earlier selections show
                // again.
                if (diagnosticsFilterData.getMerchents().get(i).isFiltered()) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
                // A tap anywhere on the row flips both the checkbox and the model flag together,
                // keeping the two equal.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                            diagnosticsFilterData.getMerchents().get(v.getId())
                                    .setFiltered(false);
                        } else {
                            cb.setChecked(true);
                            diagnosticsFilterData.getMerchents().get(v.getId())
                                    .setFiltered(true);
                        }
                    }
                });
                vendorsLayout.addView(v);
            }
        }

        // Test rows follow the same scheme, with ids starting again at 0. A test row and a
        // merchant row can share an id, but each listener indexes only its own list.
        if (diagnosticsFilterData.getTests() != null) {
            for (int i = 0; i < diagnosticsFilterData.getTests().size(); i++) {
                View v = ((LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.d_filter_item,
                        null);
                v.setId(i);
                TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                final CheckBox cb = (CheckBox) v
                        .findViewById(R.id.checkbox);
                tv_name.setText(diagnosticsFilterData.getTests().get(i).getName());
                if (diagnosticsFilterData.getTests().get(i).isFiltered()) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                            diagnosticsFilterData.getTests().get(v.getId())
                                    .setFiltered(false);
                        } else {
                            cb.setChecked(true);
                            diagnosticsFilterData.getTests().get(v.getId())
                                    .setFiltered(true);
                        }
                    }
                });
                testsLayout.addView(v);
            }
        }

    }

    /**
     * Looks up every button and layout in the content view and makes the activity the click
     * handler for all the buttons.
     */
    private void findViews() {
        btnPriceHighLow = (RobotoButtonTextRegular) findViewById(R.id.btn_price_high_low);
        btnPriceLowHigh = (RobotoButtonTextRegular) findViewById(R.id.btn_price_low_high);
        btnSortByDistance = (RobotoButtonTextRegular) findViewById(R.id.btn_sort_by_distance);
        btnTest = (RobotoButtonTextRegular) findViewById(R.id.btn_test);
        btnPackage = (RobotoButtonTextRegular) findViewById(R.id.btn_package);
        btnTPBoth = (RobotoButtonTextRegular) findViewById(R.id.btn_t_p_both);
        btnHome = (RobotoButtonTextRegular) findViewById(R.id.btn_home);
        btnAppointent = (RobotoButtonTextRegular) findViewById(R.id.btn_appointent);
        btnSampleBoth = (RobotoButtonTextRegular) findViewById(R.id.btn_sample_both);
        vendorsLayout = (LinearLayout) findViewById(R.id.vendors_layout);
        testsLayout = (LinearLayout) findViewById(R.id.tests_layout);

        btnApply = (RobotoButtonTextRegular) findViewById(R.id.btn_apply);

        // set listeners
        btnPriceHighLow.setOnClickListener(this);
        btnPriceLowHigh.setOnClickListener(this);
        btnSortByDistance.setOnClickListener(this);
        btnTest.setOnClickListener(this);
        btnPackage.setOnClickListener(this);
        btnTPBoth.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnAppointent.setOnClickListener(this);
        btnSampleBoth.setOnClickListener(this);
        btnApply.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without calling setResult, so the caller receives a
        // cancelled result and the edits are dropped.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // Tapping the active price button sets 0, which highlights distance instead. For example,
        // with sortFilter 1, tapping btnPriceHighLow calls priceSortUI(0), and btnSortByDistance
        // becomes the focused button.
        if (v == btnPriceHighLow) {
            if (sortFilter == 1) {
                priceSortUI(0);
            } else {
                priceSortUI(1);
            }
        } else if (v == btnPriceLowHigh) {
            if (sortFilter == 2) {
                priceSortUI(0);
            } else {
                priceSortUI(2);
            }
        } else if (v == btnSortByDistance) {
            // Distance has no toggle-off; it always selects 0.
            priceSortUI(0);
        } else if (v == btnTest) {
            // In the item type and pickup groups, tapping the selected button sets 0, which clears
            // every highlight; tapping any other button selects it. For example, with skuType 2,
            // tapping btnTest gives 1, and tapping it again gives 0.
            if (skuType == 1) {
                skuFilterUI(0);
            } else {
                skuFilterUI(1);
            }
        } else if (v == btnPackage) {
            if (skuType == 2) {
                skuFilterUI(0);
            } else {
                skuFilterUI(2);
            }
        } else if (v == btnTPBoth) {
            if (skuType == 3) {
                skuFilterUI(0);
            } else {
                skuFilterUI(3);
            }
        } else if (v == btnHome) {
            if (pickupType == 1) {
                pickUpFilterUI(0);
            } else {
                pickUpFilterUI(1);
            }
        } else if (v == btnAppointent) {
            if (pickupType == 2) {
                pickUpFilterUI(0);
            } else {
                pickUpFilterUI(2);
            }
        } else if (v == btnSampleBoth) {
            if (pickupType == 3) {
                pickUpFilterUI(0);
            } else {
                pickUpFilterUI(3);
            }
        } else if (v == btnApply) {
            // The result uses the same extra keys that onCreate reads, so the caller can pass this
            // result straight back on the next launch.
            Intent intent = new Intent();
            intent.putExtra("sortFilter", sortFilter);
            intent.putExtra("skuType", skuType);
            intent.putExtra("pickupType", pickupType);
            Gson gson = new Gson();
            // The local variable hides the field of the same name. The field keeps the JSON
            // received at launch, while the result carries the edited flags.
            String filteredData = gson.toJson(diagnosticsFilterData);
            intent.putExtra("filteredData", filteredData);
            // -1 is the value of Activity.RESULT_OK.
            setResult(-1, intent);
            finish();

            // finish() only schedules the close, so this analytics event is still sent from the
            // same click.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(TAG)
                    .setAction("Filter Apply Button")
                    .setLabel("Filter Apply")
                    .build());

        }

    }

    /**
     * Stores the price sort choice and makes exactly one of the three price buttons focused for
     * values 0 to 2; other values change no background.
     */
    private void priceSortUI(int btn) {
        sortFilter = btn;
        switch (btn) {
            case 0: {
                btnPriceHighLow.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnPriceLowHigh.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnSortByDistance.setBackgroundResource(R.drawable.d_filter_btn_focus);
            }
            break;
            case 1: {
                btnPriceHighLow.setBackgroundResource(R.drawable.d_filter_btn_focus);
                btnPriceLowHigh.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnSortByDistance.setBackgroundResource(R.drawable.d_filter_btn_normal);
            }
            break;
            case 2: {
                btnPriceHighLow.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnPriceLowHigh.setBackgroundResource(R.drawable.d_filter_btn_focus);
                btnSortByDistance.setBackgroundResource(R.drawable.d_filter_btn_normal);
            }
            break;
            default:
                break;

        }

    }

    /**
     * Stores the item type choice and focuses at most one of the three type buttons; 0 leaves all
     * of them normal.
     */
    private void skuFilterUI(int btn) {
        skuType = btn;
        switch (btn) {
            case 0: {
                btnTest.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnPackage.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnTPBoth.setBackgroundResource(R.drawable.d_filter_btn_normal);
            }
            break;
            case 1: {
                btnTest.setBackgroundResource(R.drawable.d_filter_btn_focus);
                btnPackage.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnTPBoth.setBackgroundResource(R.drawable.d_filter_btn_normal);
            }
            break;
            case 2: {
                btnTest.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnPackage.setBackgroundResource(R.drawable.d_filter_btn_focus);
                btnTPBoth.setBackgroundResource(R.drawable.d_filter_btn_normal);
            }
            break;
            case 3: {
                btnTest.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnPackage.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnTPBoth.setBackgroundResource(R.drawable.d_filter_btn_focus);
            }
            break;
            default:
                break;

        }

    }

    /**
     * Stores the pickup choice and focuses at most one of the three pickup buttons; 0 leaves all
     * of them normal.
     */
    private void pickUpFilterUI(int btn) {
        pickupType = btn;
        switch (btn) {
            case 0: {
                btnHome.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnAppointent.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnSampleBoth.setBackgroundResource(R.drawable.d_filter_btn_normal);
            }
            break;
            case 1: {
                btnHome.setBackgroundResource(R.drawable.d_filter_btn_focus);
                btnAppointent.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnSampleBoth.setBackgroundResource(R.drawable.d_filter_btn_normal);
            }
            break;
            case 2: {
                btnHome.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnAppointent.setBackgroundResource(R.drawable.d_filter_btn_focus);
                btnSampleBoth.setBackgroundResource(R.drawable.d_filter_btn_normal);
            }
            break;
            case 3: {
                btnHome.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnAppointent.setBackgroundResource(R.drawable.d_filter_btn_normal);
                btnSampleBoth.setBackgroundResource(R.drawable.d_filter_btn_focus);
            }
            break;
            default:
                break;

        }

    }

    /**
     * A screen view is sent on every resume, not just on first creation, so returning to this
     * screen counts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
