/*
 * Shows the lab-test part of a digitized prescription, recomputes the drug and lab-test money
 * figures, and places or cancels the order through a chain of POST requests. The item lists,
 * amount details, order flags and user id all live in static fields of MyCartActivityCustomTab,
 * which this fragment reads and changes in place. findViews stores several result views in static
 * fields, so the static updateAmountDetails (also called through changeIsAccepted) works only
 * after onCreateView has run. The submit button checks for a slot date and a network connection,
 * then calls addItemsToCart, then getCartItems, then CheckOutForOrder, each step started from the
 * previous request's success callback. Successful checkout opens PrescriptionReceivedActivity with
 * the transaction id, and the cancel button posts a cancellation and finishes the host activity.
 */
package com.quaretec.lth.fragments.uploadprescription;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.uploadprescription.MyCartActivityCustomTab;
import com.quaretec.lth.activities.uploadprescription.PrescriptionReceivedActivity;
import com.quaretec.lth.adapters.uploadprescription.DiagnosticsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.DetailedCart;
import com.quaretec.lth.models.uploadprescription.AmountDetails;
import com.quaretec.lth.models.uploadprescription.Diagnostics;
import com.quaretec.lth.models.uploadprescription.Drugs;
import com.quaretec.lth.models.uploadprescription.MasterDiagnosticsDiscounts;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class casts its activity's Application to AppController in onCreate, so it can only be
 * hosted in an app whose Application class is AppController.
 */
public class DiagnosticsFragment extends Fragment {

    /**
     * Created near the end of onCreateView and not cancelable, it is shown at the start of each
     * request and hidden or dismissed in that request's callbacks; onDestroy dismisses it.
     */
    private ProgressDialog mProgressDialog = null;
    private RecyclerView diagnosticsRecyclerView;
    private DiagnosticsAdapter diagnosticsAdapter;
    /**
     * This field is static so the static updateAmountDetails can show or hide the minimum-order
     * message; it holds the view from the most recent findViews call.
     */
    private static RobotoTextViewRegular tvMinValue;
    private RelativeLayout drugs;
    private RelativeLayout diagnostics;
    private LinearLayout drugsDetails;
    private LinearLayout diagnosticsDetails;
    private RobotoButtonTextRegular cancel;
    private RobotoTextViewRegular tvDate, tvTime;
    private ImageView ivCalender;
    private RobotoTextViewRegular tvMonth;
    private RobotoTextViewRegular tvYear;
    private RobotoTextViewRegular emptyTextview;
    private ScrollView diagnosticsView;
    /**
     * These result views are public and static so updateAmountDetails can write to them without an
     * instance. They are assigned in findViews and keep pointing at the most recently inflated
     * layout.
     */
    public static RobotoTextViewRegular  drugsDiscount,drugsTotal,total,
            diagnosticsShippingCharges,diagnosticsDiscount,diagnosticsTotal,drugsShippingCharges,
            drugsAmount,diagnosticsAmount;
    /**
     * updateAmountDetails sets this button's visibility and label from the order flags and item
     * counts; its click listener is attached in onCreateView.
     */
    public static RobotoButtonTextRegular consultationSubmitBtn;
    private RobotoButtonTextRegular undoChanges;
    /**
     * Serves as the analytics event category for every button event and as the screen name sent in
     * onResume.
     */
    private  String S_TAG= "DIAGNOSTICS FRAGMENT";
    /**
     * Taken from AppController in onCreate; the click listeners and onResume use it without a null
     * check, so onCreate must run before them.
     */
    private Tracker mTracker = null;

    /**
     * Set in onAttach only when the host implements OnFragmentInteractionListener and cleared in
     * onDetach; onButtonPressed skips the call when it is null.
     */
    private OnFragmentInteractionListener mListener;

    public DiagnosticsFragment() {
    }


    /**
     * Both parameters are ignored; the new fragment gets an empty arguments bundle, and onCreate
     * reads nothing from it.
     */
    public static DiagnosticsFragment newInstance(String param1, String param2) {
        DiagnosticsFragment fragment = new DiagnosticsFragment();
        Bundle args = new Bundle();
         fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the acceptance string on the lab-test item at the given index of the shared list. The
     * index must be in range or get throws IndexOutOfBoundsException. It then recomputes with
     * isDate true, because accepting or rejecting an item changes the count, the subtotal and the
     * discount tier.
     */
    public static void changeIsAccepted(int position, String isAccepted) {

        (MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDiagnostics().get(position)).setIs_accepted(isAccepted);

        updateAmountDetails(true);
    }

    /**
     * Stores a slot date on one item only. Amounts do not depend on the date, so nothing is
     * recomputed; isDiagnosticsDateSelected later checks this value on accepted items.
     */
    public static void slotDate(int position, String date) {

        (MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDiagnostics().get(position)).setSlot_date(date);
    }

    /**
     * Recomputes and shows the drug and lab-test amounts. With isDate true, it first recounts
     * accepted lab tests, stores their total in amount_details and picks the discount tier. With
     * false, it reuses the total and percentage already in amount_details. It then sets
     * isOrderForDiagnostics from the minimum order value and picks the submit label. Because it
     * writes to views, it must run on the main thread after findViews.
     */
    public static void updateAmountDetails(boolean isDate){

        if(isDate) {
            /* calculate diagnostics count and total amount*/
            List<Diagnostics> diagnosticsList = MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDiagnostics();

            // Starts at zero, so an empty item list gives count 0 and total 0, which then picks no
            // discount tier unless a tier targets 0.
            double totalDiagnostics = 0;
            int diagnosticsCount = 0;
            for (int i = 0; i < diagnosticsList.size(); i++) {

                boolean isItemAccepted = false;
                // An item counts as accepted when its flag is null or is any string other than
                // "false", ignoring case. "FALSE" rejects the item; "true", "" or "no" keep it.
                if (diagnosticsList.get(i).getIs_accepted() == null) {
                    isItemAccepted = true;
                } else if (!diagnosticsList.get(i).getIs_accepted().equalsIgnoreCase("false")) {
                    isItemAccepted = true;
                }

                if (isItemAccepted) {
                    // Only accepted items add their item_total_price. For example, accepted items
                    // of 300 and 500 plus one rejected item of 200 give a total of 800 and a count
                    // of 2.
                    totalDiagnostics += diagnosticsList.get(i).getItem_total_price();
                    diagnosticsCount++;
                }
            }

            // The count is written into the activity's text view and read back by parseInt further
            // down, so that text must stay a plain integer.
            MyCartActivityCustomTab.diagnosticsCount.setText(String.valueOf(diagnosticsCount));
            // Storing the total in amount_details is what lets calls with isDate false and
            // addItemsToCart reuse it without recounting.
            MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getAmount_details().setDiagnosticsTotal(totalDiagnostics);

            /*Get Discount Percentage for Diagnostics*/
            double diagnosticsAmountBeforeDiscount=MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getAmount_details().getDiagnosticsTotal();
            // The discount tiers come with the prescription; each has a target amount and a
            // percentage.
            List<MasterDiagnosticsDiscounts> masterDiagnosticsDiscounts =MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getMaster_diagnostics_discounts();
            float diagnossticsDiscountPercentage=0;
            // Scanning from the last tier to the first, the first tier whose target the total
            // reaches wins. If tiers are in ascending order of target, this is the highest tier
            // reached. With tiers 500→5 and 1000→10 and a total of 800, index 1 fails (800 < 1000)
            // and index 0 matches, giving 5. If no tier matches, the percentage stays 0.
            for (int count =masterDiagnosticsDiscounts.size()-1;count >=0;count--){
                if(diagnosticsAmountBeforeDiscount>=masterDiagnosticsDiscounts.get(count).getTarget_amount()) {
                    diagnossticsDiscountPercentage = masterDiagnosticsDiscounts.get(count).getDiscount_perecentage();
                    break;
                }
            }
            // This percentage is read back below and again by addItemsToCart, so both use the same
            // tier.
            MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getAmount_details().setDiagnosticsPercentage(diagnossticsDiscountPercentage);

        }
        /* calculate Drugs amount details*/
        double drugsAmountBeforeDiscount=MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getAmount_details().getDrugsTotal();
        double drugsDiscountPercentage = MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getAmount_details().getDrugsDiscount();

        double drugsDiscountAmount=0;

        // A zero percentage leaves the discount at 0. Otherwise, for example, a subtotal of 400 at
        // 10 percent gives 400 × 10 / 100 = 40.
        if(drugsDiscountPercentage!=0) {
            drugsDiscountAmount = drugsAmountBeforeDiscount * drugsDiscountPercentage / 100;
        }

        // The "##.##" pattern prints at most two decimals and drops trailing zeros, using the
        // default half-even rounding. So 40.0 prints "40", 12.3456 prints "12.35" and zero prints
        // "0". The "0" check on drugsTotal further down relies on that output.
        drugsAmount.setText(new DecimalFormat("##.##").format(drugsAmountBeforeDiscount));
        drugsDiscount.setText(new DecimalFormat("##.##").format(drugsDiscountAmount));


        // The drug delivery charge stays 0 unless the condition below holds.
        double deliveryMedecineCharges=0;
        // The charge applies only when there are drugs and the subtotal is below getDrugMaxValue;
        // at or above that value delivery is free. With a max value of 500 and a charge of 50, a
        // subtotal of 300 pays 50, while subtotals of 600 or 0 pay nothing.
        if(drugsAmountBeforeDiscount>0 && drugsAmountBeforeDiscount<MyCartActivityCustomTab.digitizedPriscription.getDrugMaxValue()) {
            deliveryMedecineCharges = MyCartActivityCustomTab.digitizedPriscription.getDrugDeliveryCharge();
        }

        // The discount is taken from the pre-delivery subtotal, but the delivery charge is added
        // undiscounted. For example, 300 + 50 − 30 = 320.
        double drugsAmountTotal=drugsAmountBeforeDiscount + deliveryMedecineCharges - drugsDiscountAmount;
        drugsTotal.setText(new DecimalFormat("##.##").format(drugsAmountTotal));
        drugsShippingCharges.setText(new DecimalFormat("##.##").format(deliveryMedecineCharges));

         /* calculate diagnostics amount details*/
        double diagnosticsAmountBeforeDiscount=MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems()
                .getAmount_details().getDiagnosticsTotal();
        // These values come from amount_details. They are current when isDate was true; otherwise
        // they are whatever the last recount or the prescription data stored.
        double diagnosticsDiscountPercentage = MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems()
                .getAmount_details().getDiagnosticsPercentage();

        double diagnosticsDiscountAmount=0;

        // Same rule as for drugs: for example, 800 at 5 percent gives a discount of 40.
        if(diagnosticsDiscountPercentage!=0) {
            diagnosticsDiscountAmount = diagnosticsAmountBeforeDiscount * diagnosticsDiscountPercentage / 100;
        }

        // Formatted with the same two-decimal pattern as the drug figures.
        diagnosticsAmount.setText(new DecimalFormat("##.##").format(diagnosticsAmountBeforeDiscount));
        diagnosticsDiscount.setText(new DecimalFormat("##.##").format(diagnosticsDiscountAmount));



        // Unlike drugs, lab tests have no free-delivery threshold; the
        // getHard_copy_delivery_charge value is added whenever the lab-test subtotal is positive.
        double deliveryLabtestsCharges=0;
        if(diagnosticsAmountBeforeDiscount>0) {
            deliveryLabtestsCharges = MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getWorking_times().getHard_copy_delivery_charge();
        }

        // For example, a subtotal of 800 with a charge of 100 and a discount of 40 gives 860.
        double diagnosticsAmountTotal=diagnosticsAmountBeforeDiscount + deliveryLabtestsCharges - diagnosticsDiscountAmount;
        diagnosticsTotal.setText(new DecimalFormat("##.##").format(diagnosticsAmountTotal));
        diagnosticsShippingCharges.setText(new DecimalFormat("##.##").format(deliveryLabtestsCharges));
        // The button is made visible first so that it stays visible when the minimum check passes;
        // the else branch and the count checks below may hide it again.
        consultationSubmitBtn.setVisibility(View.VISIBLE);
        // The minimum is compared against the subtotal before discount and delivery. Reaching it
        // sets isOrderForDiagnostics, which addItemsToCart later uses to decide whether lab tests
        // are sent at all; falling short hides the button and shows the minimum value.
        if(diagnosticsAmountBeforeDiscount>=MyCartActivityCustomTab.digitizedPriscription.getDiagMinOrderValue()){
            MyCartActivityCustomTab.isOrderForDiagnostics=true;
            tvMinValue.setVisibility(View.GONE);
            consultationSubmitBtn.setVisibility(View.VISIBLE);

        }else{
            MyCartActivityCustomTab.isOrderForDiagnostics=false;
            tvMinValue.setVisibility(View.VISIBLE);
            // The minimum value is concatenated as the raw number, so it is not passed through the
            // two-decimal pattern used for the amounts.
            tvMinValue.setText("Lab tests minimum order value : "+MyCartActivityCustomTab.digitizedPriscription.getDiagMinOrderValue());
            consultationSubmitBtn.setVisibility(View.GONE);
        }
        // The grand total adds only the sections whose order flags are set. With both flags on,
        // drugs at 320 and lab tests at 860 give 1180. With only drugs on, it gives 320.
        double totalAmount=0;
        if(MyCartActivityCustomTab.isOrderForDrugs){
            totalAmount=drugsAmountTotal;
        }
        if(MyCartActivityCustomTab.isOrderForDiagnostics){
            totalAmount+=diagnosticsAmountTotal;
        }
        // The total shown is the sum of the already-rounded section values, reformatted with the
        // same pattern.
        total.setText(new DecimalFormat("##.##").format(totalAmount));

        // When the count text is empty, the branch below falls back to deciding the label from the
        // formatted drugs total instead of the item counts.
        if(MyCartActivityCustomTab.diagnosticsCount.getText().
                toString() != null && !MyCartActivityCustomTab.diagnosticsCount.
                getText().toString().equalsIgnoreCase("")) {
            int diagnosticsCount = 0;
            int drugsCount = 0;

            // parseInt throws NumberFormatException if either count text is not an integer, and
            // nothing here catches it; both activity views must hold plain numbers.
            diagnosticsCount = Integer.parseInt(MyCartActivityCustomTab.diagnosticsCount.getText().toString());
            drugsCount = Integer.parseInt(MyCartActivityCustomTab.drugsCount.getText().toString());

            // The combined label needs items and the order flag on both sides. Both counts zero
            // with both flags off hides the button and reshows the minimum message.
            if ( diagnosticsCount!= 0 &&  drugsCount != 0 && MyCartActivityCustomTab.isOrderForDrugs &&  MyCartActivityCustomTab.isOrderForDiagnostics) {
                consultationSubmitBtn.setText("Place order for Drugs & Diagnostics");
            } else if (diagnosticsCount == 0 && drugsCount == 0 && !MyCartActivityCustomTab.isOrderForDrugs && !MyCartActivityCustomTab.isOrderForDiagnostics){
                // This hides the button even though it was made visible above; the minimum-value
                // text is rewritten in the same form as before.
                consultationSubmitBtn.setVisibility(View.GONE);
                tvMinValue.setText("Lab tests minimum order value : "+MyCartActivityCustomTab.digitizedPriscription.getDiagMinOrderValue());
            }else if (diagnosticsCount != 0 && MyCartActivityCustomTab.isOrderForDiagnostics) {
                // The branch is reached only with lab tests present and ordered. Drugs absent or
                // not ordered gives the lab-test-only label; every remaining case, such as zero
                // lab tests with three drugs, falls to the drugs label.
                if (drugsCount == 0 || !MyCartActivityCustomTab.isOrderForDrugs) {
                    consultationSubmitBtn.setText("Place order for Diagnostics ");
                }
            } else {
                // The label keeps its trailing space as written, matching the lab-test-only label.
                consultationSubmitBtn.setText("Place order for Drugs ");
            }
        }else{
            // This check compares against the exact string "0", which the two-decimal pattern
            // produces for a zero drug total. Any non-zero total together with a lab-test order
            // gives the combined label.
            if(!drugsTotal.getText().toString().equals("0") && MyCartActivityCustomTab.isOrderForDiagnostics){
                consultationSubmitBtn.setText("Place order for Drugs & Diagnostics");
            }else{
                consultationSubmitBtn.setText("Place order for Diagnostics ");
            }
        }
    }


    /**
     * Only the analytics tracker is set up here; the argument check has an empty body.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getActivity().getApplication();
        // The cast fails with ClassCastException if the Application is not an AppController.
        mTracker = application.getDefaultTracker();
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // findViews must run before anything below, because updateAmountDetails writes to the
        // static views it assigns.
        View view= inflater.inflate(R.layout.fragment_diagnostics, container, false);
        findViews(view);

        // The adapter is built with just the activity; no item list is passed in here.
        diagnosticsAdapter=new DiagnosticsAdapter(getActivity());
        diagnosticsRecyclerView.setAdapter(diagnosticsAdapter);
        diagnosticsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Adding or removing rows animates over 1000 ms instead of the default duration.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        diagnosticsRecyclerView.setItemAnimator(itemAnimator);

        // When items exist, the first display uses isDate false, so the total and tier already in
        // amount_details are shown without recounting. An empty list shows the empty-state text
        // and never calls updateAmountDetails.
        if(MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDiagnostics().size() > 0){
            updateAmountDetails(false);
            diagnosticsView.setVisibility(View.VISIBLE);
            emptyTextview.setVisibility(View.GONE);
        }else{
            diagnosticsView.setVisibility(View.GONE);
            emptyTextview.setVisibility(View.VISIBLE);
        }

        // Tapping the drugs header toggles its detail block between visible and gone.
        drugs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(drugsDetails.getVisibility()==View.VISIBLE){
                    drugsDetails.setVisibility(View.GONE);
                }else{
                    drugsDetails.setVisibility(View.VISIBLE);
                }

            }
        });

        // Same toggle for the lab-test detail block.
        diagnostics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(diagnosticsDetails.getVisibility()==View.VISIBLE){
                    diagnosticsDetails.setVisibility(View.GONE);
                }else{
                    diagnosticsDetails.setVisibility(View.VISIBLE);
                }

            }
        });

        // The submit button records an analytics event, then requires a slot date on every
        // accepted lab test and a network connection before addItemsToCart starts the order
        // request chain.
        consultationSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Order Submit Button")
                        .setLabel("Order Submit Button")
                        .build());

                // A missing date stops here with a toast, so no request is sent.
                if(isDiagnosticsDateSelected()) {

                    // The network check happens before the progress dialog is shown, so going
                    // offline only produces a toast.
                    if (Utility.isNetworkAvailable(getActivity())) {

                        addItemsToCart();
                    } else {
                        Toast.makeText(getActivity(), getResources().
                                getString(R.string.no_network), Toast.LENGTH_LONG).show();
                    }

                }else{
                    Toast.makeText(getActivity(), "Please select the Date for Diagnostics", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The dialog is assigned here, after the listeners are registered; the listeners use it
        // only when clicked, by which time it exists.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        // Not cancelable, so the user cannot dismiss it by back or outside touch while a request
        // is in flight; only the callbacks close it.
        mProgressDialog.setCancelable(false);

        return view;
    }

    /**
     * Looks up every view from the inflated layout, filling both instance and static fields, and
     * attaches the undo, cancel and calendar click listeners.
     */
    private void findViews(View v) {

        drugs=(RelativeLayout) v.findViewById(R.id.drugs);
        drugsTotal=(RobotoTextViewRegular) v.findViewById(R.id.drugs_total);
        drugsDetails=(LinearLayout) v.findViewById(R.id.drugs_details);
        drugsAmount=(RobotoTextViewRegular) v.findViewById(R.id.drugs_amount);
        drugsDiscount=(RobotoTextViewRegular) v.findViewById(R.id.drugs_discount);
        drugsShippingCharges=(RobotoTextViewRegular) v.findViewById(R.id.drugs_shipping_charges);

        diagnostics=(RelativeLayout) v.findViewById(R.id.diagnostics);
        diagnosticsTotal=(RobotoTextViewRegular) v.findViewById(R.id.diagnostics_total);
        diagnosticsDetails=(LinearLayout) v.findViewById(R.id.diagnostics_details);
        diagnosticsAmount=(RobotoTextViewRegular) v.findViewById(R.id.diagnostics_amount);
        diagnosticsDiscount=(RobotoTextViewRegular) v.findViewById(R.id.diagnostics_discount);
        diagnosticsShippingCharges=(RobotoTextViewRegular) v.findViewById(R.id.diagnostics_shipping_charges);

        total=(RobotoTextViewRegular) v.findViewById(R.id.total);
        tvMinValue=(RobotoTextViewRegular) v.findViewById(R.id.tv_min_value);
        consultationSubmitBtn=(RobotoButtonTextRegular) v.findViewById(R.id.consultation_submit_btn);
        diagnosticsRecyclerView=(RecyclerView) v.findViewById(R.id.diagnostics_recycler_view);
        undoChanges = (RobotoButtonTextRegular)v.findViewById(R.id.undo_changes);
        cancel = (RobotoButtonTextRegular)v.findViewById(R.id.cancel);
        tvDate= (RobotoTextViewRegular) v.findViewById(R.id.tv_date);
        tvMonth = (RobotoTextViewRegular) v.findViewById(R.id.tv_month);
        tvYear = (RobotoTextViewRegular) v.findViewById(R.id.tv_year);
        tvTime = (RobotoTextViewRegular) v.findViewById(R.id.tv_time);
        ivCalender = (ImageView) v.findViewById(R.id.iv_calender);
        emptyTextview = (RobotoTextViewRegular)v.findViewById(R.id.empty_textview);
        diagnosticsView = (ScrollView) v.findViewById(R.id.diagnostics_view);

        // Undo records an analytics event, then starts a new MyCartActivityCustomTab and finishes
        // the current activity.
        undoChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Undo Changes Button")
                        .setLabel("Undo Changes Button")
                        .build());
                // The new activity is started before finish so the user lands on it rather than
                // the previous screen.
                Intent i = new Intent(getActivity(), MyCartActivityCustomTab.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        // Cancel records an analytics event, then posts the cancellation only when a network
        // connection is available; otherwise it shows a toast.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("cancel Button")
                        .setLabel("cancel Button")
                        .build());
                // The progress dialog is shown inside cancelDigitizedPrescriptions, not here, so
                // an offline tap shows only a toast.
                if (Utility.isNetworkAvailable(getActivity())) {

                    cancelDigitizedPrescriptions();
                } else {
                    Toast.makeText(getActivity(), getResources().
                            getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }

            }
        });

        // The calendar icon opens a date picker, and the chosen date then opens a time picker
        // through datePickerListener.
        ivCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Process to get Current Date

                final Calendar c = Calendar.getInstance();
                // The picker opens on today's date from the device's default calendar and time
                // zone.
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                // Launch Date Picker Dialog

                DatePickerDialog datepicker = new DatePickerDialog(getActivity(), datePickerListener, mYear, mMonth, mDay);
                // Setting the minimum to one second before now disables earlier days while keeping
                // today selectable.
                datepicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datepicker.show();


            }
        });

    }

    // Implementing Listener for Date Picker Dialog.
    private android.app.DatePickerDialog.OnDateSetListener datePickerListener
            = new android.app.DatePickerDialog.OnDateSetListener() {

        // Receives the chosen date and immediately opens a time picker. Only when a time is set
        // are the date and time views updated and the slot date written to the items.
        @Override
        public void onDateSet(DatePicker view, final int selectedYear, final int selectedMonth, final int selectedDay) {


            // DatePicker months are zero-based, so 1 is added for the stored string: selectedMonth
            // 0 becomes 1. The zero-based value is still used to look up the month name.
            final int month = selectedMonth+1;

            Calendar mcurrentTime = Calendar.getInstance();
            // The time picker starts at the current hour and minute; the false passed to it below
            // shows a 12-hour clock, but the callback still receives hours 0–23.
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);


            // The listener is final-capturing the selected day, month and year so the slot date
            // string can be built once a time is set.
            TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                    // The local hour variable shadows the outer one; inside this callback it is
                    // the selected hour as text.
                    String min =String.valueOf(selectedMinute);
                    String hour =String.valueOf(selectedHour);

                    // Single-digit values get a leading zero: 9 hours and 5 minutes become "09"
                    // and "05".
                    if(selectedMinute<10){
                        min="0"+min;
                    }
                    if(selectedHour<10){
                        hour="0"+hour;
                    }

                    // The separator has spaces around the colon, for example "14 : 05".
                    String time = hour + " : " +min;

                    // Day and month are not zero-padded. Day 7 with selectedMonth 2 at 14:05 gives
                    // "7-3-" followed by the year and ", 14 : 05". This string is exactly what
                    // addItemsToCart sends as consulting_date.
                    String date = selectedDay + "-" + month + "-" + selectedYear + ", " + time;
                    // Starts empty and is filled only by the guarded lookup below.
                    String monthName="";
                    // Month names come from the device's default locale, so the three-letter label
                    // follows the user's language.
                    DateFormatSymbols dfs = new DateFormatSymbols();
                    String[] months = dfs.getMonths();
                    // The guard keeps the array index inside 0–11 before the lookup.
                    if (selectedMonth >= 0 && selectedMonth <= 11 ) {
                        monthName= months[selectedMonth];
                    }


                    // The day and year are shown unpadded, and the month as its first three
                    // characters.
                    tvDate.setText(String.valueOf(selectedDay));
                    tvMonth.setText(monthName.substring(0,3));
                    tvYear.setText(String.valueOf(selectedYear));
                    tvTime.setText(time);

                    // The same date and time are written to every lab-test item, accepted or not,
                    // so one pick satisfies isDiagnosticsDateSelected for all of them.
                    List<Diagnostics> d = MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDiagnostics();

                    // Amounts are not recomputed after setting dates, because dates do not affect
                    // any total.
                    for (int i = 0; i < d.size(); i++) {
                        MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDiagnostics().get(i).setSlot_date(date);
                    }
                }
            };

            // The dialog is built on the fragment's activity and starts at the current time.
            TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), onTimeSetListener, hour, minute,false);
            mTimePicker.setTitle("Select Time");
            // Not cancelable, so back or outside touch cannot dismiss it without a choice.
            mTimePicker.setCancelable(false);
            mTimePicker.show();


    }};

    /**
     * Forwards a Uri to the host when the host implements the interaction interface; otherwise the
     * call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Keeps the host as the listener only when it implements the interface; any other host leaves
     * mListener null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * Dropping the reference after detach stops the fragment from holding on to its former
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Dismissing here stops the dialog's window from outliving the fragment if a request is still
     * pending.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    /**
     * A pager may call this before onCreateView. The null check on diagnosticsTotal skips the
     * refresh until the static views exist. After that, each call refreshes the amounts without
     * recounting, as long as lab tests are present.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (diagnosticsTotal!=null) {
                if(MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDiagnostics().size() > 0) {
                    updateAmountDetails(false);
                }
        }

    }

    /**
     * The host implements this to receive Uris from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Posts a cancellation for the current prescription. The body is
     * {"postcancelledPrescriptions": {"userId", "prescrption_id"}}. On success the host activity
     * finishes if the fragment is still attached; on error the dialog is hidden and the user stays
     * on the screen.
     */
    private void cancelDigitizedPrescriptions() {

        // The progress dialog is shown before the body is built, and only the response or error
        // callback closes it.
        mProgressDialog.show();
        // If a put throws, the exception is only printed and the request still goes out with
        // whatever keys were added before the failure.
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("userId", MyCartActivityCustomTab.userId);
            jObj.put("prescrption_id", MyCartActivityCustomTab.digitizedPriscription.
                    getDigitizeditems().getPrescription_id());

            // The inner object is nested under one top-level key, which is the whole request body.
            jsonObj.put("postcancelledPrescriptions", jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint address comes from Const; the URL and body are logged at debug level before
        // sending.
        String url = Const.CANCEL_DIGITIZED_DRUGS_DIAGNOSTICS;
        Log.d("", "URL : " + url);
        Log.d("", "jsonObj : " + jsonObj.toString());

        // Volley calls both listeners on the main thread, so they can touch the dialog and the
        // activity directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The dialog is dismissed before finishing the activity, so its window is
                        // gone before the activity closes.
                        mProgressDialog.dismiss();
                        Log.d("", "cancel response :: " + response);
                        // The getActivity check covers a response that arrives after the fragment
                        // was detached.
                        if (getActivity() != null) getActivity().finish();

                    }
                }, new Response.ErrorListener() {
            // On failure only the message is logged and the dialog hidden; no toast is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Error: " + error.getMessage());
                // hide leaves the dialog object reusable for the next show.
                mProgressDialog.hide();

            }
        }) {
            // HIGH priority lets this request be taken from Volley's queue ahead of
            // normal-priority requests waiting there.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * Builds and posts the cart for the prescription; the body is {"cartitems": {...}}. Only
     * accepted items go in, and each section goes in only when its order flag is set. A success
     * status then calls getCartItems; any other status, a parse failure or a network error shows
     * the order error toast.
     */
    private void addItemsToCart() {

        // The dialog is hidden in the response callback before getCartItems shows it again, so the
        // step-to-step hand-off leaves it on screen only while a request runs.
        mProgressDialog.show();
        // Assigned inside the try, so if the first put fails the outer jObj is sent without a
        // cartitems entry.
        JSONObject jsonObj = null;
        // jObj is the actual request body; the order fields are built in jsonObj and nested into
        // it at the end.
        JSONObject jObj = new JSONObject();
        try {
            // The ids below come from the prescription held by the activity; the server receives
            // them exactly as stored.
            jsonObj = new JSONObject();
            jsonObj.put("userId", MyCartActivityCustomTab.userId);
            jsonObj.put("isCart", MyCartActivityCustomTab.digitizedPriscription.getIsCart());
            jsonObj.put("DrugOrderId", MyCartActivityCustomTab.digitizedPriscription.getDrugOrderId());
            jsonObj.put("DiagOrderId", MyCartActivityCustomTab.digitizedPriscription.getDiagOrderId());
            jsonObj.put("transID", MyCartActivityCustomTab.digitizedPriscription.getTransId());
            jsonObj.put("cartInfoId", MyCartActivityCustomTab.digitizedPriscription.getCartInfoId());
            jsonObj.put("prescrption_id", MyCartActivityCustomTab.digitizedPriscription.
                    getDigitizeditems().getPrescription_id());
            // The payment status is always the fixed string "orderconfirmed" at this step.
            jsonObj.put("payment_status", "orderconfirmed");


            // Each drug becomes a JSON object with its ids, SKU, dosage fields and prices.
            List<Drugs> drugsList = MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDrugs();
            JSONArray drugsArray = new JSONArray();
            // An empty drug list leaves drugsArray empty, which selects the placeholder branch
            // below.
            for (int i = 0; i < drugsList.size(); i++) {
                JSONObject drugsJson = new JSONObject();
                drugsJson.put("pk_digitizedDrugs_id", drugsList.get(i).getPk_digitizedDrugs_id());
                drugsJson.put("fk_ci_id", drugsList.get(i).getFk_ci_id());
                drugsJson.put("fk_cpresc_id", drugsList.get(i).getFk_cpresc_id());
                // org.json removes the key when the value is null, so is_accepted never appears in
                // the sent item; only accepted items are included anyway.
                drugsJson.put("is_accepted", null);
                drugsJson.put("happ_sku_code", drugsList.get(i).getHapp_sku_code());
                drugsJson.put("sku_name", drugsList.get(i).getSku_name());
                drugsJson.put("prescription_id", drugsList.get(i).getPrescription_id());
                drugsJson.put("quantity", drugsList.get(i).getQuantity());
                drugsJson.put("frequency", drugsList.get(i).getFrequency());
                drugsJson.put("whenTo", drugsList.get(i).getWhenTo());
                drugsJson.put("mrp", drugsList.get(i).getMrp());
                drugsJson.put("item_total_price", drugsList.get(i).getItem_total_price());
                drugsJson.put("max_quantity", drugsList.get(i).getMax_quantity());

                // Same acceptance rule as updateAmountDetails: null or any value other than
                // "false", ignoring case, keeps the item.
                boolean isItemAccepted = false;
                if (drugsList.get(i).getIs_accepted() == null) {
                    isItemAccepted = true;
                } else if (!drugsList.get(i).getIs_accepted().equalsIgnoreCase("false")) {
                    isItemAccepted = true;
                }

                if (isItemAccepted) {
                    drugsArray.put(drugsJson);
                }
            }
            // With no accepted drugs or isOrderForDrugs off, the array still has one element whose
            // fk_ci_id is the string "null", not a JSON null and not an empty array.
            if(drugsArray.length()>0 && MyCartActivityCustomTab.isOrderForDrugs) {
                jsonObj.put("drugs", drugsArray);
            }else{
                // The placeholder object carries only fk_ci_id; none of the other item fields are
                // set.
                JSONArray jArray= new JSONArray();
                JSONObject drugsJson =new JSONObject() ;
                drugsJson.put("fk_ci_id","null");
                jArray.put(drugsJson);
                jsonObj.put("drugs", jArray);
            }
            //diagnostics

            List<Diagnostics> diagnosticsList = MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDiagnostics();
            // Each accepted lab test becomes a JSON object; the slot date from the pickers is sent
            // as consulting_date.
            JSONArray diagnosticsArray = new JSONArray();
            for (int i = 0; i < diagnosticsList.size(); i++) {
                JSONObject diagnosticsJson = new JSONObject();
                diagnosticsJson.put("pk_digitizedDiagnostics_id", diagnosticsList.get(i).getPk_digitizedDiagnostics_id());
                diagnosticsJson.put("fk_ci_id", diagnosticsList.get(i).getFk_ci_id());
                diagnosticsJson.put("prescription_id", diagnosticsList.get(i).getPrescription_id());
                diagnosticsJson.put("fk_cpresc_id", diagnosticsList.get(i).getFk_cpresc_id());
                diagnosticsJson.put("happ_sku_code", diagnosticsList.get(i).getHapp_sku_code());
                // As with drugs, a null value removes the key, so is_accepted is not sent.
                diagnosticsJson.put("is_accepted", null);
                // The value sent is whatever the date and time pickers wrote for the item, or null
                // if none was chosen.
                diagnosticsJson.put("consulting_date", diagnosticsList.get(i).getSlot_date());
                diagnosticsJson.put("sku_name", diagnosticsList.get(i).getSku_name());
                diagnosticsJson.put("happ_mrp", diagnosticsList.get(i).getHapp_mrp());
                diagnosticsJson.put("item_total_price", diagnosticsList.get(i).getItem_total_price());
                diagnosticsJson.put("fk_mi_id", diagnosticsList.get(i).getFk_mi_id());
                diagnosticsJson.put("diagnostic_type", diagnosticsList.get(i).getDiagnostic_type());
                diagnosticsJson.put("fk_global_id", diagnosticsList.get(i).getFk_global_id());

                // The same acceptance rule as for drugs, so the sent items match the count and
                // total shown by updateAmountDetails.
                boolean isItemAccepted = false;
                if (diagnosticsList.get(i).getIs_accepted() == null) {
                    isItemAccepted = true;
                } else if (!diagnosticsList.get(i).getIs_accepted().equalsIgnoreCase("false")) {
                    isItemAccepted = true;
                }

                if (isItemAccepted) {
                    diagnosticsArray.put(diagnosticsJson);
                }
            }

            // isOrderForDiagnostics is false when the lab-test subtotal is below the minimum order
            // value, so lab tests below the minimum are replaced by the "null" placeholder.
            if(diagnosticsArray.length()>0 && MyCartActivityCustomTab.isOrderForDiagnostics) {
                jsonObj.put("diagnostics", diagnosticsArray);
            }else{
                // The placeholder matches the drugs placeholder: one object with fk_ci_id set to
                // the string "null".
                JSONArray jArray= new JSONArray();
                JSONObject diagnosticsJson =new JSONObject() ;
                diagnosticsJson.put("fk_ci_id","null");
                jArray.put(diagnosticsJson);
                jsonObj.put("diagnostics", jArray);
            }


            // The amount block repeats the math of updateAmountDetails from the same
            // amount_details values, so the server gets the totals the user saw.
            JSONObject amountJson= new JSONObject();

            // The stored totals here were last updated by updateAmountDetails, so they reflect the
            // accepted items as of that call.
            AmountDetails amountDetails=MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getAmount_details();

            /*Calculation for Drugs */
            double drugsAmountBeforeDiscount=amountDetails.getDrugsTotal();
            // As in updateAmountDetails, the value from getDrugsDiscount is used as a percentage.
            double drugsDiscountPercentage = amountDetails.getDrugsDiscount();

            double drugsDiscountAmount=0;

            // For example, a subtotal of 400 at 10 percent gives a discount of 40; a zero
            // percentage gives 0.
            if(drugsDiscountPercentage!=0) {
                drugsDiscountAmount = drugsAmountBeforeDiscount * drugsDiscountPercentage / 100;
            }
            // The drug delivery charge defaults to 0 and is set only inside the branch below.
            double drugDelcharge =0;
            // The charge applies only when drugs are actually sent; this branch has no check that
            // the subtotal is above zero.
            if(drugsArray.length()>0 && MyCartActivityCustomTab.isOrderForDrugs) {

                // With a max value of 500 and a charge of 50, a subtotal of 300 gives 300 + 50 −
                // 30 = 320; a subtotal of 600 pays no charge.
                if(drugsAmountBeforeDiscount<MyCartActivityCustomTab.digitizedPriscription.getDrugMaxValue()) {
                    drugDelcharge = MyCartActivityCustomTab.digitizedPriscription.getDrugDeliveryCharge();
                }

                // The discount is taken from the pre-delivery subtotal, while the delivery charge
                // is added undiscounted, matching the displayed figure.
                double drugsAmountTotal = drugsAmountBeforeDiscount + drugDelcharge - drugsDiscountAmount;

                // drugSubTotal is the amount before discount and delivery; drugsDiscount sends the
                // percentage, not the computed amount.
                amountJson.put("drugSubTotal", amountDetails.getDrugsTotal());
                amountJson.put("drugsTotal", drugsAmountTotal);
                // When drugs are not sent, all three drug amounts go as 0 so the server sees no
                // drug charge.
                amountJson.put("drugsDiscount", amountDetails.getDrugsDiscount());
            }else {
                amountJson.put("drugSubTotal", 0);
                amountJson.put("drugsTotal", 0);
                amountJson.put("drugsDiscount", 0);
            }

            /*Calculation for Diagnostics*/
            double diagAmountBeforeDiscount=amountDetails.getDiagnosticsTotal();
            // The tier percentage chosen in updateAmountDetails is reused here.
            double diagDiscountPercentage = amountDetails.getDiagnosticsPercentage();
            double diagDiscountAmount=0;
            // For example, 800 at 5 percent gives 40.
            if(diagDiscountPercentage!=0) {
                diagDiscountAmount = diagAmountBeforeDiscount * diagDiscountPercentage / 100;
            }
            // Lab tests sent always add the getHard_copy_delivery_charge value, with no threshold:
            // 800 + 100 − 40 = 860.
            if(diagnosticsArray.length()>0 && MyCartActivityCustomTab.isOrderForDiagnostics) {
                // This charge is read fresh from the working times rather than stored in
                // amount_details.
                double diagDelcharge = MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getWorking_times().getHard_copy_delivery_charge();
                double diagAmountTotal = diagAmountBeforeDiscount + diagDelcharge - diagDiscountAmount;

                amountJson.put("diagnosticsTotal", diagAmountTotal);
                // diagnosticsPercentage carries the tier percentage and diagnosticSubTotal the
                // amount before discount and delivery.
                amountJson.put("diagnosticsPercentage", amountDetails.getDiagnosticsPercentage());
                amountJson.put("diagnosticSubTotal", amountDetails.getDiagnosticsTotal());

            }else{
                amountJson.put("diagnosticsTotal", 0);
                amountJson.put("diagnosticsPercentage", 0);
                amountJson.put("diagnosticSubTotal", 0);
            }
            // The amount block is added last, after both item arrays have been built.
            jsonObj.put("amount_details", amountJson);


            // The request body is {"cartitems": jsonObj}; jsonObj itself is never sent directly.
            jObj.put("cartitems", jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint comes from Const; the URL and the full body are logged at debug level
        // before sending.
        String url = Const.ADD_CART_ITEMS;
        Log.d("DrugsFragment", "URL : " + url);
        Log.d("DrugsFragment", "jsonObj : " + jObj.toString());

        // Both listeners run on the main thread, so they can show toasts and start the next
        // request directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The dialog is hidden before checking the status, so it closes on every
                        // response, success or not.
                        mProgressDialog.hide();
                        try {
                            // Only a "success" status continues to the cart fetch; any other
                            // status tells the user the order failed.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                getCartItems();
                            } else {
                                showOrderError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showOrderError();
                        }
                        // The response is logged after handling, so it is logged whether the
                        // status check passed or failed.
                        Log.d("", "Response : " + response.toString());
                    }
                }, new Response.ErrorListener() {
            // Network and server errors close the dialog and show the generic order error; the
            // cart is not retried.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Error: " + error.getMessage());
                mProgressDialog.hide();
                // showOrderError checks getActivity, so an error arriving after detach does not
                // touch resources.
                showOrderError();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * Returns true when there are no diagnostics, or when every accepted diagnostic has a non-null
     * and non-empty slot date. The date picker writes one date to all items.
     */
    private boolean isDiagnosticsDateSelected() {

        // The item list is read straight from the activity's static prescription, so it includes
        // any dates the pickers just wrote.
        List<Diagnostics> diagnosticsList = MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDiagnostics();
        JSONArray diagnosticsArray = new JSONArray();
        boolean isItemAccepted=false;

        // With no lab tests at all there is nothing to schedule, so the check passes and drug-only
        // orders are not blocked.
        if(diagnosticsList.size()==0){
            return true;
        }

        // Every accepted diagnostic needs a slot date
        for (int i = 0; i < diagnosticsList.size(); i++) {
            // The flag is reset for each item so one accepted item cannot make a later rejected
            // item count as accepted.
            isItemAccepted = false;
            if (diagnosticsList.get(i).getIs_accepted() == null) {
                isItemAccepted = true;
            } else if (!diagnosticsList.get(i).getIs_accepted().equalsIgnoreCase("false")) {
                isItemAccepted = true;
            }

            // Rejected items are skipped, so they may keep a null slot date without blocking the
            // order.
            if (isItemAccepted) {
                if (diagnosticsList.get(i).getSlot_date() == null ||
                        diagnosticsList.get(i).getSlot_date().equalsIgnoreCase("")) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * getResources throws once the fragment is detached, so the getActivity check also keeps late
     * callbacks from crashing.
     */
    private void showOrderError() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the cart the server built for this prescription, with body {"getCart": {"userid",
     * "prescReqid"}}, where the user key is all lowercase. The response is parsed with Gson into
     * DetailedCart and handed to CheckOutForOrder. Any exception while parsing or reading it shows
     * the order error toast.
     */
    private void getCartItems() {

        // Shown again here because addItemsToCart hid the dialog before calling this method.
        mProgressDialog.show();
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObj = new JSONObject();
            // The keys here differ from addItemsToCart, which sends "userId" and "prescrption_id"
            // for the same values.
            jObj.put("userid", MyCartActivityCustomTab.userId);
            jObj.put("prescReqid", MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getPrescription_id());
            // The inner object is nested under one top-level key, which forms the whole body.
            jsonObj.put("getCart", jObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Const.CART_DETAILS;
        Log.d("", "URL : " + url);
        Log.d("", "jsonObj : " + jsonObj.toString());

        // The response listener runs on the main thread, so CheckOutForOrder can show the dialog
        // directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The dialog is hidden before parsing, and CheckOutForOrder shows it again
                        // for its own request.
                        mProgressDialog.hide();
                        Log.d("", "Cart Items Response :: " + response);
                        // The org.json response is turned back into text so Gson can map it onto
                        // DetailedCart.
                        Gson gson = new Gson();
                        try {
                            // Missing nested objects leave getters returning null, and the
                            // NullPointerException they cause is caught below along with any parse
                            // error.
                            DetailedCart detailedCart = gson.fromJson(response.toString(), DetailedCart.class);
                            double totAmount = 0;
                            // Only the first price entry's net amount is taken; an empty price
                            // list adds nothing.
                            if (detailedCart.getGetCartItems().getDrugPrices().size() > 0) {
                                totAmount = totAmount + detailedCart.getGetCartItems().getDrugPrices().get(0).getNetAmt();
                            }

                            // The same applies to lab-test prices: first entry only, nothing when
                            // the list is empty.
                            if (detailedCart.getGetCartItems().getDiagPrices().size() > 0) {
                                totAmount = totAmount + detailedCart.getGetCartItems().getDiagPrices().get(0).getNetAmt();
                            }

                            // The cart as returned by the server is passed on, so checkout sends
                            // the server's order ids rather than local ones.
                            CheckOutForOrder(detailedCart);
                        } catch (Exception ex) {
                            // The broad catch covers both Gson parse errors and null fields, and
                            // any of them ends the chain with the error toast.
                            ex.printStackTrace();
                            showOrderError();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed cart fetch closes the dialog and shows the order error, leaving the
                // user on this screen.
                Log.e("", "Error: " + error.getMessage());
                mProgressDialog.hide();
                showOrderError();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * Shows a confirmation dialog with the given amount text. Yes runs CheckOut when a network
     * connection is available, and the dialog closes either way. No closes the dialog and finishes
     * the host activity.
     */
    private void orderConfiramtionDialog(String amount, final DetailedCart detailedCart) {
        // The dialog uses the fragment's activity as its context, so it must be built while the
        // fragment is attached.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_buttons);
        // Not cancelable, so the user must pick one of the two buttons.
        dialog.setCancelable(false);

        TextView tvMsg = (TextView) dialog.findViewById(R.id.dialogMessage);
        // The amount is inserted as given, so the caller decides its formatting.
        tvMsg.setText("Please confirm Placing order." + "\n \n Total Amount  :  " + amount);
        String title = "All orders are COD";

        TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        tvDialogTitle.setText(title);


        // Converts 10 dp to pixels for the display density: at density 2.0 this is 20 px.
        int pxDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());

        // Only left and right padding are set, leaving top and bottom at zero.
        tvMsg.setPadding(pxDp, 0, pxDp, 0);

        // The dialog layout's OK button becomes Yes and its cancel button becomes No.
        Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
        yes.setText(R.string.yes);
        Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        no.setText(R.string.no);

        // On Yes, the network is checked before CheckOut; either way the dialog is closed after.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only a toast appears; the dialog still closes and the cart
                // stays unpaid.
                if (Utility.isNetworkAvailable(getActivity())) {
                    CheckOut(detailedCart);
                } else {
                    Toast.makeText(getActivity(), getResources().
                            getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }

                // The dialog is cancelled after the request is queued, not after it completes.
                dialog.cancel();
            }
        });

        // On No, the dialog is closed before finishing the activity.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // getActivity is not null-checked here; the click needs the fragment still
                // attached.
                getActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * Posts payment details built entirely from the server's DetailedCart: each cart item with
     * gatewayName "COD", and amounts from the first price entry of each section. Unlike
     * CheckOutForOrder, it adds no delivery charges. A success status opens
     * PrescriptionReceivedActivity with the transaction id and finishes the host.
     */
    private void CheckOut(final DetailedCart detailedCart) {
        mProgressDialog.show();
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObj = new JSONObject();
            // The user id and transaction id are taken from the server's cart, not from the
            // activity's stored values.
            jObj.put("userId", detailedCart.getGetCartItems().getUserId());
            jObj.put("transactionId", detailedCart.getGetCartItems().getTransactionId());

            // Each cart drug contributes its order ids, SKU code and item total price.
            JSONArray drugsArray = new JSONArray();
            for (int i = 0; i < detailedCart.getGetCartItems().getDrugs().size(); i++) {
                JSONObject drugsJson = new JSONObject();
                drugsJson.put("sub_order_id", detailedCart.getGetCartItems().getDrugs().get(i).getSub_order_id());
                drugsJson.put("order_id", detailedCart.getGetCartItems().getDrugs().get(i).getOrder_id());
                drugsJson.put("happ_sku_code", detailedCart.getGetCartItems().getDrugs().get(i).getHapp_sku_code());
                drugsJson.put("item_total_price", detailedCart.getGetCartItems().getDrugs().get(i).getItem_total_price());
                // Every item is sent with the fixed gateway name "COD".
                drugsJson.put("gatewayName", "COD");
                drugsArray.put(drugsJson);
            }
            jObj.put("drugs", drugsArray);

            JSONArray diagnosticsArray = new JSONArray();
            for (int i = 0; i < detailedCart.getGetCartItems().getDiagnostics().size(); i++) {
                JSONObject diagnosticsJson = new JSONObject();
                diagnosticsJson.put("sub_order_id", detailedCart.getGetCartItems().getDiagnostics().get(i).getSub_order_id());
                diagnosticsJson.put("order_id", detailedCart.getGetCartItems().getDiagnostics().get(i).getOrder_id());
                diagnosticsJson.put("happ_sku_code", detailedCart.getGetCartItems().getDiagnostics().get(i).getHapp_sku_code());
                diagnosticsJson.put("item_total_price", detailedCart.getGetCartItems().getDiagnostics().get(i).getItem_total_price());
                diagnosticsJson.put("gatewayName", "COD");
                diagnosticsArray.put(diagnosticsJson);
            }
            jObj.put("diagnostics", diagnosticsArray);

            // The amounts come from the server's first price entries; an empty price list sends
            // zeros.
            JSONObject amountDetailsJson = new JSONObject();

            // drugSubTotal takes the gross amount, drugsTotal the net amount and drugsDiscount the
            // discount amount.
            if (detailedCart.getGetCartItems().getDrugPrices().size() > 0) {
                amountDetailsJson.put("drugSubTotal", detailedCart.getGetCartItems().getDrugPrices().get(0).getGrossAmt());
                amountDetailsJson.put("drugsTotal", detailedCart.getGetCartItems().getDrugPrices().get(0).getNetAmt());
                amountDetailsJson.put("drugsDiscount", detailedCart.getGetCartItems().getDrugPrices().get(0).getDiscAmt());
            } else {
                amountDetailsJson.put("drugSubTotal", 0);
                amountDetailsJson.put("drugsTotal", 0);
                amountDetailsJson.put("drugsDiscount", 0);
            }

            // The same pattern applies to lab tests: first price entry, or zeros when none.
            if ((detailedCart.getGetCartItems().getDiagPrices().size()) > 0) {
                amountDetailsJson.put("diagnosticsTotal", detailedCart.getGetCartItems().getDiagPrices().get(0).getNetAmt());
                amountDetailsJson.put("diagnosticSubTotal", detailedCart.getGetCartItems().getDiagPrices().get(0).getGrossAmt());
                // The diagnosticsPercentage key is filled with the discount amount from the price
                // entry.
                amountDetailsJson.put("diagnosticsPercentage", detailedCart.getGetCartItems().
                        getDiagPrices().get(0).getDiscAmt());
            } else {
                amountDetailsJson.put("diagnosticsTotal", 0);
                amountDetailsJson.put("diagnosticSubTotal", 0);
                amountDetailsJson.put("diagnosticsPercentage", 0);
            }

            jObj.put("amount_details", amountDetailsJson);
            // The whole payload is nested under a top-level "paymentDetails" key.
            jsonObj.put("paymentDetails", jObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Const.CHECK_OUT;

        Log.d("", "URL : " + url);
        Log.d("", "jsonObj : " + jsonObj.toString());

        // Both listeners run on the main thread and can start the next activity directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The dialog is hidden on every response before the status is checked.
                        mProgressDialog.hide();
                        Log.d("", "Checkout Response :: " + response.toString());
                        try {
                            // Only a success status with the fragment still attached moves on. Any
                            // other status leaves the user on this screen with no message.
                            if (response.getString("status").equalsIgnoreCase("success") && getActivity() != null) {
                                Intent i = new Intent(getActivity(), PrescriptionReceivedActivity.class);
                                i.putExtra("transactionId", detailedCart.getGetCartItems().getTransactionId());
                                startActivity(i);
                                getActivity().finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only logs and hides the dialog; no toast is shown.
                Log.e("", "Error: " + error.getMessage());
                mProgressDialog.hide();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * Sends an analytics screen view on every resume, including returns from other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // The screen name is set on the shared tracker, so later hits from it carry this name
        // until it is changed.
        mTracker.setScreenName("screen name: " + S_TAG);

        // A screen view hit is built with no extra fields and sent with the screen name set above.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Final step of the submit chain: posts payment details to the checkout endpoint. It adds
     * DrugDeliveryCharge and DiagDeliveryCharge, extra lab-test fields, and totals that include
     * delivery. A success status opens PrescriptionReceivedActivity with the transaction id and
     * finishes the host activity.
     */
    private void CheckOutForOrder(final DetailedCart detailedCart) {

        // The dialog is shown again here because getCartItems hid it before calling this method.
        mProgressDialog.show();
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("userId", detailedCart.getGetCartItems().getUserId());
            jObj.put("transactionId", detailedCart.getGetCartItems().getTransactionId());

            // The drug delivery decision uses the local subtotal from amount_details, not the
            // server's gross amount.
            AmountDetails amountDetails=MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getAmount_details();
            double drugsSubTotal= amountDetails.getDrugsTotal();

            // The charge applies when the server cart has drugs and the local subtotal is below
            // getDrugMaxValue. With a max value of 500, a subtotal of 300 sends the full charge
            // and 600 sends 0.
            if(detailedCart.getGetCartItems().getDrugs().size()>0 && drugsSubTotal<MyCartActivityCustomTab.digitizedPriscription.getDrugMaxValue()) {
                jObj.put("DrugDeliveryCharge", MyCartActivityCustomTab.digitizedPriscription.getDrugDeliveryCharge());
            }else{
                jObj.put("DrugDeliveryCharge", 0);
            }

            // Lab tests in the cart always send the getHard_copy_delivery_charge value; an empty
            // lab-test list sends 0.
            if(detailedCart.getGetCartItems().getDiagnostics().size()>0){
                jObj.put("DiagDeliveryCharge",MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getWorking_times().getHard_copy_delivery_charge());
            }else{
                jObj.put("DiagDeliveryCharge", 0);
            }

            // The item arrays mirror the server cart, so rejected or unordered items that
            // addItemsToCart replaced with placeholders do not appear unless the server returned
            // them.
            JSONArray drugsArray = new JSONArray();
            for (int i = 0; i < detailedCart.getGetCartItems().getDrugs().size(); i++) {
                JSONObject drugsJson = new JSONObject();
                drugsJson.put("sub_order_id", detailedCart.getGetCartItems().getDrugs().get(i).getSub_order_id());
                drugsJson.put("order_id", detailedCart.getGetCartItems().getDrugs().get(i).getOrder_id());
                drugsJson.put("happ_sku_code", detailedCart.getGetCartItems().getDrugs().get(i).getHapp_sku_code());
                drugsJson.put("item_total_price", detailedCart.getGetCartItems().getDrugs().get(i).getItem_total_price());
                drugsJson.put("gatewayName", "COD");
                drugsArray.put(drugsJson);
            }
            jObj.put("drugs", drugsArray);

            JSONArray diagnosticsArray = new JSONArray();
            for (int i = 0; i < detailedCart.getGetCartItems().getDiagnostics().size(); i++) {
                JSONObject diagnosticsJson = new JSONObject();
                diagnosticsJson.put("sub_order_id", detailedCart.getGetCartItems().getDiagnostics().get(i).getSub_order_id());
                diagnosticsJson.put("order_id", detailedCart.getGetCartItems().getDiagnostics().get(i).getOrder_id());
                diagnosticsJson.put("happ_sku_code", detailedCart.getGetCartItems().getDiagnostics().get(i).getHapp_sku_code());
                diagnosticsJson.put("item_total_price", detailedCart.getGetCartItems().getDiagnostics().get(i).getItem_total_price());
                // Lab-test items carry extra fields beyond those sent for drugs: global id, name,
                // type, merchant id and timing.
                diagnosticsJson.put("fk_globalDiag_id", detailedCart.getGetCartItems().getDiagnostics().get(i).getFk_globalDiag_id());
                diagnosticsJson.put("sku_name", detailedCart.getGetCartItems().getDiagnostics().get(i).getSku_name());
                diagnosticsJson.put("diagnostic_type", detailedCart.getGetCartItems().getDiagnostics().get(i).getDiagnostic_type());
                diagnosticsJson.put("fk_merchant_id", detailedCart.getGetCartItems().getDiagnostics().get(i).getFk_merchant_id());
                diagnosticsJson.put("when_to", detailedCart.getGetCartItems().getDiagnostics().get(i).getWhen_to());
                diagnosticsJson.put("gatewayName", "COD");
                diagnosticsArray.put(diagnosticsJson);
            }
            jObj.put("diagnostics", diagnosticsArray);

            JSONObject amountDetailsJson = new JSONObject();

            // The drug amounts use only the first drug price entry; an empty list sends zeros.
            if (detailedCart.getGetCartItems().getDrugPrices().size() > 0) {

                // The charge is read up front but added only when the gross amount is below the
                // free-delivery value.
                double drugDelcharge = MyCartActivityCustomTab.digitizedPriscription.getDrugDeliveryCharge();
                double drugSubTot = detailedCart.getGetCartItems().getDrugPrices().get(0).getGrossAmt();

                // The server's net amount is the starting point. With gross 300, net 270, max
                // value 500 and charge 50, drugsTotal becomes 320; with gross 600 it stays at the
                // net amount.
                double grandTotal = detailedCart.getGetCartItems().getDrugPrices().get(0).getNetAmt();

                double totAmount = grandTotal;

                // delivery charge applies only below the free-delivery value
                if (drugSubTot < MyCartActivityCustomTab.digitizedPriscription.getDrugMaxValue()) {
                    // This check uses the server's gross amount, while the DrugDeliveryCharge
                    // check above uses the local subtotal; both give the same result only when
                    // those two amounts agree.
                    totAmount = totAmount + drugDelcharge;
                }

                amountDetailsJson.put("drugSubTotal", detailedCart.getGetCartItems().
                        getDrugPrices().get(0).getGrossAmt());
                amountDetailsJson.put("drugsTotal", totAmount);
                amountDetailsJson.put("drugsDiscount", detailedCart.getGetCartItems().
                        getDrugPrices().get(0).getDiscAmt());
            } else {
                amountDetailsJson.put("drugSubTotal", 0);
                amountDetailsJson.put("drugsTotal", 0);
                amountDetailsJson.put("drugsDiscount", 0);
            }

            if ((detailedCart.getGetCartItems().getDiagPrices().size()) > 0) {

                // Lab-test delivery has no threshold and is added whenever a lab-test price entry
                // exists.
                double diagDelcharge = MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getWorking_times().getHard_copy_delivery_charge();

                // For example, a charge of 100 and a net amount of 760 give 860 as
                // diagnosticsTotal.
                double grandTotal = diagDelcharge + detailedCart.getGetCartItems().getDiagPrices().get(0).getNetAmt();

                amountDetailsJson.put("diagnosticsTotal", grandTotal);
                amountDetailsJson.put("diagnosticSubTotal", detailedCart.getGetCartItems().
                        getDiagPrices().get(0).getGrossAmt());
                amountDetailsJson.put("diagnosticsPercentage", detailedCart.getGetCartItems().
                        getDiagPrices().get(0).getDiscAmt());
            } else {
                amountDetailsJson.put("diagnosticsTotal", 0);
                amountDetailsJson.put("diagnosticSubTotal", 0);
                amountDetailsJson.put("diagnosticsPercentage", 0);
            }

            jObj.put("amount_details", amountDetailsJson);
            // The whole payload is nested under "paymentDetails", the same top-level key CheckOut
            // uses.
            jsonObj.put("paymentDetails", jObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Const.CHECK_OUT;

        Log.d("", "URL : " + url);
        Log.d("", "jsonObj : " + jsonObj.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // This callback dismisses the dialog rather than hiding it, so it closes
                        // before the activity may finish below.
                        mProgressDialog.dismiss();
                        Log.d("", "Checkout Response :: " + response.toString());
                        try {
                            // Only a success status with the fragment still attached opens the
                            // confirmation screen and finishes the host activity; any other status
                            // leaves the user here with no message.
                            if (response.getString("status").equalsIgnoreCase("success") && getActivity() != null) {
                                Intent i = new Intent(getActivity(), PrescriptionReceivedActivity.class);
                                i.putExtra("transactionId", detailedCart.getGetCartItems().getTransactionId());
                                startActivity(i);
                                getActivity().finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error is logged and the dialog hidden; the order is not retried
                // and no toast is shown.
                Log.e("", "Error: " + error.getMessage());
                mProgressDialog.hide();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }
}
