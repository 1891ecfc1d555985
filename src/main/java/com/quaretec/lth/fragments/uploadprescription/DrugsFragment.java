/*
 * Shows the drugs of a digitized prescription, lets the user accept or change them, and places the
 * order for drugs and diagnostics. Every figure and list it reads or writes comes from the static
 * MyCartActivityCustomTab.digitizedPriscription, and the static views and methods let code outside
 * an instance change a drug and redraw the totals through updateAmountDetails. Placing an order
 * chains three Volley POSTs: addItemsToCart sends the accepted items with computed amounts,
 * getCartItems reads back the server cart into a DetailedCart through Gson, and CheckOutForOrder
 * sends the payment details and opens PrescriptionReceivedActivity on success. Cancel posts a
 * cancellation and finishes the host activity. All five request methods show the shared progress
 * dialog first, and their listeners hide or dismiss it.
 */
package com.quaretec.lth.fragments.uploadprescription;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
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
import com.quaretec.lth.adapters.uploadprescription.DrugsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.CartDetailDiagnostics;
import com.quaretec.lth.models.CartDetailDrugs;
import com.quaretec.lth.models.DetailedCart;
import com.quaretec.lth.models.DiagPrices;
import com.quaretec.lth.models.DrugPrices;
import com.quaretec.lth.models.uploadprescription.AmountDetails;
import com.quaretec.lth.models.uploadprescription.Diagnostics;
import com.quaretec.lth.models.uploadprescription.Drugs;
import com.quaretec.lth.models.uploadprescription.MasterDrugsDiscounts;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.quaretec.lth.activities.uploadprescription.MyCartActivityCustomTab.digitizedPriscription;

/**
 * Fragment holding the drugs list, the drug and diagnostics amount panels, and the cancel, undo
 * and order buttons.
 */
public class DrugsFragment extends Fragment {
    private RelativeLayout drugs, diagnostics;
    private LinearLayout drugsDetails, diagnosticsDetails;
    /**
     * Static so the static helpers can reach them without an instance; findViews rebinds them on
     * every onCreateView, so they point at the views of the most recently created instance.
     */
    public static RobotoTextViewRegular drugsTotal, drugsAmount, drugsDiscount, drugsShippingCharges;
    public static RobotoTextViewRegular diagnosticsTotal, diagnosticsAmount, diagnosticsDiscount, diagnosticsShippingCharges;
    /**
     * Static for the same reason as the views above; only updateAmountDetails shows, hides and
     * fills it.
     */
    private static RobotoTextViewRegular tvMinValue;
    public static RobotoTextViewRegular total;
    /**
     * updateAmountDetails decides both its visibility and its label, so code elsewhere in the
     * fragment only wires its click handler.
     */
    public static RobotoButtonTextRegular consultationSubmitBtn;
    private RecyclerView drugsRecyclerView;
    private DrugsAdapter drugsAdapter;
    private RobotoButtonTextRegular undoChanges;
    private RobotoButtonTextRegular cancel;
    /**
     * Created in onCreateView, and every request method calls show() on it, so none of them may
     * run before the view exists.
     */
    private ProgressDialog mProgressDialog = null;
    private RobotoTextViewRegular emptyTextview;
    private ScrollView drugsView;
    /**
     * Used both as the analytics event category and inside the screen name sent from onResume.
     */
    private String S_TAG = "DRUGS FRAGMENT";
    /**
     * Assigned in onCreate from AppController; the click handlers and onResume send their hits
     * through it.
     */
    private Tracker mTracker = null;

    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach, so it
     * is null whenever no such host is attached.
     */
    private OnFragmentInteractionListener mListener;

    public DrugsFragment() {
        // Required empty public constructor
    }

    /**
     * Neither parameter is stored; the fragment gets an empty argument Bundle and reads all of its
     * data from MyCartActivityCustomTab.digitizedPriscription instead.
     */
    public static DrugsFragment newInstance(String param1, String param2) {
        DrugsFragment fragment = new DrugsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast needs the application object to be an AppController; any other Application type
        // would throw ClassCastException here.
        AppController application = (AppController) getActivity().getApplicationContext();
        mTracker = application.getDefaultTracker();

        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_drugs, container, false);
        findViews(view);

        // The adapter is built from the activity alone; the fragment hands it no list here.
        drugsAdapter = new DrugsAdapter(getActivity());
        drugsRecyclerView.setAdapter(drugsAdapter);
        drugsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds and removes animate over one second each, which slows down row insertions and
        // removals in the list.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        drugsRecyclerView.setItemAnimator(itemAnimator);

        // With at least one drug, the panels are drawn from the amounts already stored in
        // amount_details (false skips recomputing the drug total and discount slab); with none,
        // only the empty message shows and the totals are not drawn.
        if (digitizedPriscription.getDigitizeditems().getDrugs().size() > 0) {
            updateAmountDetails(false);
            drugsView.setVisibility(View.VISIBLE);
            emptyTextview.setVisibility(View.GONE);
        } else {
            drugsView.setVisibility(View.GONE);
            emptyTextview.setVisibility(View.VISIBLE);
        }

        // Tapping a section header toggles its detail panel between VISIBLE and GONE; the
        // diagnostics header below works the same way.
        drugs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drugsDetails.getVisibility() == View.VISIBLE) {
                    drugsDetails.setVisibility(View.GONE);
                } else {
                    drugsDetails.setVisibility(View.VISIBLE);
                }
            }
        });

        diagnostics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (diagnosticsDetails.getVisibility() == View.VISIBLE) {
                    diagnosticsDetails.setVisibility(View.GONE);
                } else {
                    diagnosticsDetails.setVisibility(View.VISIBLE);
                }
            }
        });

        // Not cancelable, so the user cannot dismiss it by back press while a request is pending;
        // only the request listeners or onDestroy close it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);

        return view;
    }

    /**
     * Binds both the instance and the static view fields and wires the undo, cancel and order
     * buttons; it must run before updateAmountDetails, which dereferences the static views.
     */
    private void findViews(View v) {

        drugs = (RelativeLayout) v.findViewById(R.id.drugs);
        drugsTotal = (RobotoTextViewRegular) v.findViewById(R.id.drugs_total);
        drugsDetails = (LinearLayout) v.findViewById(R.id.drugs_details);
        drugsAmount = (RobotoTextViewRegular) v.findViewById(R.id.drugs_amount);
        drugsDiscount = (RobotoTextViewRegular) v.findViewById(R.id.drugs_discount);
        drugsShippingCharges = (RobotoTextViewRegular) v.findViewById(R.id.drugs_shipping_charges);

        diagnostics = (RelativeLayout) v.findViewById(R.id.diagnostics);
        diagnosticsTotal = (RobotoTextViewRegular) v.findViewById(R.id.diagnostics_total);
        diagnosticsDetails = (LinearLayout) v.findViewById(R.id.diagnostics_details);
        diagnosticsAmount = (RobotoTextViewRegular) v.findViewById(R.id.diagnostics_amount);
        diagnosticsDiscount = (RobotoTextViewRegular) v.findViewById(R.id.diagnostics_discount);
        diagnosticsShippingCharges = (RobotoTextViewRegular) v.findViewById(R.id.diagnostics_shipping_charges);
        total = (RobotoTextViewRegular) v.findViewById(R.id.total);
        tvMinValue = (RobotoTextViewRegular) v.findViewById(R.id.tv_min_value);

        consultationSubmitBtn = (RobotoButtonTextRegular) v.findViewById(R.id.consultation_submit_btn);

        drugsRecyclerView = (RecyclerView) v.findViewById(R.id.drugs_recycler_view);

        undoChanges = (RobotoButtonTextRegular) v.findViewById(R.id.undo_changes);
        cancel = (RobotoButtonTextRegular) v.findViewById(R.id.cancel);
        emptyTextview = (RobotoTextViewRegular) v.findViewById(R.id.empty_textview);
        drugsView = (ScrollView) v.findViewById(R.id.drugs_view);
        // Undo starts a fresh MyCartActivityCustomTab and finishes the current activity; the
        // analytics hit after finish() still runs because finish only schedules the teardown.
        undoChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MyCartActivityCustomTab.class);
                startActivity(i);
                getActivity().finish();

                mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG)
                        .setAction("Undo Changes Button")
                        .setLabel("UndoChangesButton").build());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancellation request is only sent when Utility.isNetworkAvailable returns
                // true; otherwise a long no-network toast is shown and nothing is posted.
                if (Utility.isNetworkAvailable(getActivity())) {
                    cancelDigitizedPrescriptions();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_LONG)
                            .show();
                }

                mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG)
                        .setAction("cancel Button")
                        .setLabel("cancel Button").build());
            }
        });

        consultationSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The hit is sent before any check, so taps that are then blocked by a missing
                // date or network are tracked too.
                mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG)
                        .setAction("Order Submit Button")
                        .setLabel("Order Submit Button").build());

                // Checks run in a fixed order: diagnostics dates first, then network, and only
                // then is the order chain started with addItemsToCart.
                if (isDiagnosticsDateSelected()) {
                    if (Utility.isNetworkAvailable(getActivity())) {
                        addItemsToCart();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please select the Date for Diagnostics", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Stores the new quantity on the drug at position, recomputes its line total as mrp times
     * quantity, and then recomputes all amounts. Example: mrp 12.5 with quantity "3" gives
     * item_total_price 37.5. position must be a valid index in the drugs list.
     */
    public static void changeDrugQuantity(int position, String quantity) {

        digitizedPriscription.getDigitizeditems().getDrugs().get(position).setQuantity(quantity);
        String cQuantity = digitizedPriscription.getDigitizeditems().getDrugs().get(position).getQuantity();
        double mrp = digitizedPriscription.getDigitizeditems().getDrugs().get(position).getMrp();
        // The quantity is stored before it is parsed, so a non-numeric string is kept on the drug
        // and Integer.parseInt then throws NumberFormatException before the line total or amounts
        // are updated.
        int currentQuantity = Integer.parseInt(cQuantity);
        double itemTotalPrize = mrp * currentQuantity;
        digitizedPriscription.getDigitizeditems().getDrugs().get(position).setItem_total_price(itemTotalPrize);

        updateAmountDetails(true);
    }

    /**
     * Stores the acceptance flag as a string; only "false" in any letter case excludes the drug
     * from totals and orders, while null or any other value keeps it included.
     */
    public static void changeIsAccepted(int position, String accepted) {

        digitizedPriscription.getDigitizeditems().getDrugs().get(position).setIs_accepted(accepted);
        updateAmountDetails(true);
    }

    /**
     * Draws both amount panels, the grand total and the order button. With isUpdated true it first
     * recomputes the drug subtotal, badge count and discount percentage from the items and stores
     * them in amount_details; with false it draws the stored values as they are. Diagnostics
     * amounts are always taken from amount_details and never recomputed here.
     */
    public static void updateAmountDetails(boolean isUpdated) {

        if (isUpdated) {
            // Sums line totals of accepted drugs only. Example: line totals 100, 50 and 30 with
            // flags null, "FALSE" and "true" give totalDrugs 130 and drugsCount 2.
            List<Drugs> drugs = MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDrugs();
            double totalDrugs = 0;
            int drugsCount = 0;
            for (int i = 0; i < drugs.size(); i++) {
                if (drugs.get(i).getIs_accepted() == null) {
                    totalDrugs = totalDrugs + drugs.get(i).getItem_total_price();
                    drugsCount = drugsCount + 1;
                } else if (!drugs.get(i).getIs_accepted().equalsIgnoreCase("false")) {
                    totalDrugs = totalDrugs + drugs.get(i).getItem_total_price();
                    drugsCount = drugsCount + 1;
                }
            }
            // Writes the accepted-drug count to the activity's badge; this text is parsed again
            // further down to choose the button label.
            MyCartActivityCustomTab.drugsCount.setText(String.valueOf(drugsCount));
            digitizedPriscription.getDigitizeditems().getAmount_details().setDrugsTotal(totalDrugs);

            double drugsAmountBeforeDiscount = digitizedPriscription.getDigitizeditems().getAmount_details().getDrugsTotal();
            // Slabs are scanned from the end, and the first one whose target_amount the subtotal
            // reaches wins. Example: slabs (500, 5%) then (1000, 10%) with subtotal 750 give 5;
            // subtotal 300, or an empty slab list, leaves 0.
            List<MasterDrugsDiscounts> masterDrugsDiscounts = MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getMaster_drugs_discounts();
            float drugsDiscountPercentage = 0;
            // Highest discount slab whose target amount is reached
            for (int i = masterDrugsDiscounts.size() - 1; i >= 0; i--) {
                if (drugsAmountBeforeDiscount >= masterDrugsDiscounts.get(i).getTarget_amount()) {
                    drugsDiscountPercentage = masterDrugsDiscounts.get(i).getDiscount_perecentage();
                    break;
                }
            }

            // The value stored in drugsDiscount is a percentage, not a money amount; both this
            // method and addItemsToCart turn it into an amount later.
            digitizedPriscription.getDigitizeditems().getAmount_details().setDrugsDiscount(drugsDiscountPercentage);

        }

        // From here both modes read the stored figures. The discount amount is subtotal times
        // percentage over 100, for example 750 at 5 gives 37.5.
        double drugsAmountBeforeDiscount = digitizedPriscription.getDigitizeditems().getAmount_details().getDrugsTotal();
        double drugsDiscountPercentage = digitizedPriscription.getDigitizeditems().getAmount_details().getDrugsDiscount();
        double drugsDiscountAmount = 0;
        if (drugsDiscountPercentage != 0)
            drugsDiscountAmount = (drugsAmountBeforeDiscount * drugsDiscountPercentage) / 100;

        // The pattern prints at most two fraction digits and drops trailing zeros, so 37.5 shows
        // as "37.5" and 130.0 as "130"; zero prints as "0", which the label check at the end
        // compares against.
        drugsAmount.setText(new DecimalFormat("##.##").format(drugsAmountBeforeDiscount));
        drugsDiscount.setText(new DecimalFormat("##.##").format(drugsDiscountAmount));
        double deliveryMedecineCharges = 0;
        // Delivery is charged only when the subtotal is above zero and below drugMaxValue. Example
        // with max 500 and charge 40: subtotal 300 adds 40, while 500 or 0 add nothing.
        if (drugsAmountBeforeDiscount > 0 && drugsAmountBeforeDiscount < MyCartActivityCustomTab.digitizedPriscription.getDrugMaxValue()) {
            deliveryMedecineCharges = MyCartActivityCustomTab.digitizedPriscription.getDrugDeliveryCharge();
        }
        // The discount is taken from the subtotal before delivery is added. Example: subtotal 300,
        // delivery 40 and no discount give 340.
        double drugsAmountTotal = drugsAmountBeforeDiscount + deliveryMedecineCharges - drugsDiscountAmount;
        drugsTotal.setText(new DecimalFormat("##.##").format(drugsAmountTotal));
        drugsShippingCharges.setText(new DecimalFormat("##.##").format(deliveryMedecineCharges));


        double diagnosticsAmountBeforeDiscount = digitizedPriscription.getDigitizeditems().getAmount_details().getDiagnosticsTotal();
        // The diagnostics discount is read as a percentage from getDiagnosticsPercentage and
        // applied exactly like the drug discount above.
        double diagnosticsDiscountPercentage = digitizedPriscription.getDigitizeditems().getAmount_details().getDiagnosticsPercentage();
        double diagnosticsDiscountAmount = 0;
        if (diagnosticsDiscountPercentage != 0)
            diagnosticsDiscountAmount = (diagnosticsAmountBeforeDiscount * diagnosticsDiscountPercentage) / 100;
        diagnosticsAmount.setText(new DecimalFormat("##.##").format(diagnosticsAmountBeforeDiscount));
        diagnosticsDiscount.setText(new DecimalFormat("##.##").format(diagnosticsDiscountAmount));
        double deliveryLabtestsCharges = 0;

        // Unlike drugs, diagnostics have no upper threshold: the hard-copy delivery charge is
        // added whenever the diagnostics subtotal is above zero.
        if (diagnosticsAmountBeforeDiscount > 0) {
            deliveryLabtestsCharges = digitizedPriscription.getDigitizeditems().getWorking_times().getHard_copy_delivery_charge();
        }
        double diagnosticsAmountTotal = diagnosticsAmountBeforeDiscount + deliveryLabtestsCharges - diagnosticsDiscountAmount;
        diagnosticsTotal.setText(new DecimalFormat("##.##").format(diagnosticsAmountTotal));
        diagnosticsShippingCharges.setText(new DecimalFormat("##.##").format(deliveryLabtestsCharges));

        // Made visible first; the minimum-value test and the label cases below may hide it again.
        consultationSubmitBtn.setVisibility(View.VISIBLE);

        // The minimum is tested on the subtotal before discount and delivery. The result goes into
        // the activity's static isOrderForDrugs, which addItemsToCart reads to decide whether
        // drugs are actually sent.
        if (drugsAmountBeforeDiscount >= MyCartActivityCustomTab.digitizedPriscription.getDrugMinValue()) {
            MyCartActivityCustomTab.isOrderForDrugs = true;
            tvMinValue.setVisibility(View.GONE);
            consultationSubmitBtn.setVisibility(View.VISIBLE);
        } else {
            MyCartActivityCustomTab.isOrderForDrugs = false;
            tvMinValue.setVisibility(View.VISIBLE);
            tvMinValue.setText("Medicines minimum order value : " + MyCartActivityCustomTab.digitizedPriscription.getDrugMinValue());
            consultationSubmitBtn.setVisibility(View.GONE);
        }

        // Only sections flagged for ordering count toward the grand total. Example: drugs 340 and
        // diagnostics 250 give 590 with both flags set, and 250 when only the diagnostics flag is
        // set.
        double totalAmount = 0;

        if (MyCartActivityCustomTab.isOrderForDrugs)
            totalAmount = drugsAmountTotal;
        if (MyCartActivityCustomTab.isOrderForDiagnostics)
            totalAmount += diagnosticsAmountTotal;

        total.setText(new DecimalFormat("##.##").format(totalAmount));

        // The label is chosen from the two badge counts when the diagnostics badge has text; both
        // texts must then parse as integers, or Integer.parseInt throws.
        if (MyCartActivityCustomTab.diagnosticsCount.getText().toString() != null && !MyCartActivityCustomTab.diagnosticsCount.getText().toString()
                .equalsIgnoreCase("")) {

            int diagnosticsBadgeCount = Integer.parseInt(MyCartActivityCustomTab.diagnosticsCount.getText().toString());
            int drugsBadgeCount = Integer.parseInt(MyCartActivityCustomTab.drugsCount.getText().toString());

            // Both sections counted and flagged get the combined label; nothing counted and
            // nothing flagged hides the button and resets the minimum-value message; diagnostics
            // flagged and counted gets the diagnostics-only label; any other case gets the drugs
            // label.
            if (diagnosticsBadgeCount != 0 && drugsBadgeCount != 0 && MyCartActivityCustomTab.isOrderForDrugs && MyCartActivityCustomTab.isOrderForDiagnostics) {
                consultationSubmitBtn.setText("Place order for Drugs" + " & Diagnostics");
            } else if (diagnosticsBadgeCount == 0 && drugsBadgeCount == 0 && !MyCartActivityCustomTab.isOrderForDrugs && !MyCartActivityCustomTab.isOrderForDiagnostics) {
                consultationSubmitBtn.setVisibility(View.GONE);
                tvMinValue.setText("Medicines minimum order value : " + MyCartActivityCustomTab.digitizedPriscription.getDrugMinValue());
            } else if (diagnosticsBadgeCount != 0 && MyCartActivityCustomTab.isOrderForDiagnostics) {
                if (drugsBadgeCount == 0 || !MyCartActivityCustomTab.isOrderForDrugs)
                    consultationSubmitBtn.setText("Place order for Diagnostics ");
            } else {
                consultationSubmitBtn.setText("Place order for Drugs ");
            }
        } else {
            // With an empty diagnostics badge, the combined label is chosen when the formatted
            // diagnostics total is not "0" and diagnostics are flagged for ordering.
            if (!diagnosticsTotal.getText().toString().equals("0") && MyCartActivityCustomTab.isOrderForDiagnostics) {
                consultationSubmitBtn.setText("Place order for Drugs" + " & Diagnostics");
            } else {
                consultationSubmitBtn.setText("Place order for Drugs ");
            }
        }
    }

    /**
     * Forwards the Uri to the attached host listener and does nothing when no listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * This hint can arrive before this instance has built its view; drugsTotal being non-null
     * means findViews has run for some instance, since the field is static. Stored amounts are
     * redrawn only when there is at least one drug.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (drugsTotal != null) {
            if (MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDrugs().size() > 0) {
                updateAmountDetails(false);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Dismissing here keeps the dialog's window from staying attached after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    /**
     * Callback for interaction events, picked up from the attached context
     * when it implements this interface.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Posts {"postcancelledPrescriptions": {userId, prescrption_id}} and finishes the host
     * activity once the server answers. A JSONException while building is only printed, and the
     * request is still sent with whatever was added.
     */
    private void cancelDigitizedPrescriptions() {
        mProgressDialog.show();

        JSONObject jsonObj = new JSONObject();

        try {

            JSONObject jObj = new JSONObject();
            jObj.put("userId", MyCartActivityCustomTab.userId);
            jObj.put("prescrption_id", digitizedPriscription.getDigitizeditems().getPrescription_id());

            jsonObj.put("postcancelledPrescriptions", jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Const.CANCEL_DIGITIZED_DRUGS_DIAGNOSTICS;

        Log.d("", "URL : " + url);
        Log.d("", "jsonObj : " + jsonObj.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        mProgressDialog.dismiss();
                        Log.d("", "cancel response :: " + response);

                        // The response can arrive after the fragment has been detached, so the
                        // activity is finished only if one is still attached.
                        if (getActivity() != null) getActivity().finish();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Error: " + error.getMessage());
                // On error the dialog is only hidden; no message is shown and the user stays on
                // this screen.
                mProgressDialog.hide();
            }

        }) {
            // Volley takes higher-priority requests from its queue first, so this request goes
            // ahead of any queued lower-priority ones.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * Builds {"cartitems": {...}} with order ids, the prescription id, the accepted drugs and
     * diagnostics and their amounts, and posts it; a success status leads on to getCartItems.
     */
    private void addItemsToCart() {
        mProgressDialog.show();


        JSONObject jObj = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("userId", MyCartActivityCustomTab.userId);
            jsonObj.put("isCart", MyCartActivityCustomTab.digitizedPriscription.getIsCart());
            jsonObj.put("DrugOrderId", MyCartActivityCustomTab.digitizedPriscription.getDrugOrderId());
            jsonObj.put("DiagOrderId", MyCartActivityCustomTab.digitizedPriscription.getDiagOrderId());
            jsonObj.put("transID", MyCartActivityCustomTab.digitizedPriscription.getTransId());
            jsonObj.put("cartInfoId", MyCartActivityCustomTab.digitizedPriscription.getCartInfoId());
            jsonObj.put("prescrption_id", digitizedPriscription.getDigitizeditems().getPrescription_id());
            // The payment status is always sent as the fixed string "orderconfirmed".
            jsonObj.put("payment_status", "orderconfirmed");


            List<Drugs> drugsList = digitizedPriscription.getDigitizeditems().getDrugs();
            JSONArray drugsArray = new JSONArray();

            for (int i = 0; i < drugsList.size(); i++) {
                JSONObject drugsJson = new JSONObject();

                drugsJson.put("pk_digitizedDrugs_id", drugsList.get(i).getPk_digitizedDrugs_id());
                drugsJson.put("fk_ci_id", drugsList.get(i).getFk_ci_id());
                drugsJson.put("fk_cpresc_id", drugsList.get(i).getFk_cpresc_id());
                // JSONObject.put with a null value removes the key, so is_accepted never appears
                // in the item sent.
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

                // Same acceptance rule as updateAmountDetails: items flagged "false" in any letter
                // case are left out, so the sent list matches the totals shown on screen.
                if (drugsList.get(i).getIs_accepted() == null)
                    drugsArray.put(drugsJson);
                else if (!drugsList.get(i).getIs_accepted().equalsIgnoreCase("false"))
                    drugsArray.put(drugsJson);
            }

            // When no drug is accepted, or the subtotal is below the minimum, drugs is sent as a
            // one-element array whose only object has fk_ci_id set to the string "null".
            if (drugsArray.length() > 0 && MyCartActivityCustomTab.isOrderForDrugs)
                jsonObj.put("drugs", drugsArray);
            else {
                JSONArray jArray = new JSONArray();
                JSONObject drugsJson = new JSONObject();
                drugsJson.put("fk_ci_id", "null");
                jArray.put(drugsJson);
                jsonObj.put("drugs", jArray);
            }

            List<Diagnostics> diagnosticsList = digitizedPriscription.getDigitizeditems().getDiagnostics();
            JSONArray diagnosticsArray = new JSONArray();

            for (int i = 0; i < diagnosticsList.size(); i++) {
                JSONObject diagnosticsJson = new JSONObject();

                diagnosticsJson.put("pk_digitizedDiagnostics_id", diagnosticsList.get(i).getPk_digitizedDiagnostics_id());
                diagnosticsJson.put("fk_ci_id", diagnosticsList.get(i).getFk_ci_id());
                diagnosticsJson.put("prescription_id", diagnosticsList.get(i).getPrescription_id());
                diagnosticsJson.put("fk_cpresc_id", diagnosticsList.get(i).getFk_cpresc_id());
                diagnosticsJson.put("happ_sku_code", diagnosticsList.get(i).getHapp_sku_code());
                diagnosticsJson.put("is_accepted", null);
                // The selected slot date is sent under consulting_date; isDiagnosticsDateSelected
                // has already checked that every accepted diagnostic has one.
                diagnosticsJson.put("consulting_date", diagnosticsList.get(i).getSlot_date());
                diagnosticsJson.put("sku_name", diagnosticsList.get(i).getSku_name());
                diagnosticsJson.put("happ_mrp", diagnosticsList.get(i).getHapp_mrp());
                diagnosticsJson.put("item_total_price", diagnosticsList.get(i).getItem_total_price());
                diagnosticsJson.put("fk_mi_id", diagnosticsList.get(i).getFk_mi_id());
                diagnosticsJson.put("diagnostic_type", diagnosticsList.get(i).getDiagnostic_type());
                diagnosticsJson.put("fk_global_id", diagnosticsList.get(i).getFk_global_id());

                if (diagnosticsList.get(i).getIs_accepted() == null) {
                    diagnosticsArray.put(diagnosticsJson);
                } else if (!diagnosticsList.get(i).getIs_accepted().equalsIgnoreCase("false"))
                    diagnosticsArray.put(diagnosticsJson);
            }

            // Same fallback as for drugs: with nothing accepted or diagnostics not flagged, a
            // single object with fk_ci_id "null" is sent.
            if (diagnosticsArray.length() > 0 && MyCartActivityCustomTab.isOrderForDiagnostics)
                jsonObj.put("diagnostics", diagnosticsArray);
            else {
                JSONArray jArray = new JSONArray();
                JSONObject diagnosticsJson = new JSONObject();
                diagnosticsJson.put("fk_ci_id", "null");
                jArray.put(diagnosticsJson);
                jsonObj.put("diagnostics", jArray);
            }


            // The amounts sent are recomputed from the stored amount_details in the same way as on
            // screen, so they depend on updateAmountDetails having stored the current drug
            // subtotal and discount percentage.
            JSONObject amountJson = new JSONObject();
            AmountDetails amountDetails = digitizedPriscription.getDigitizeditems().getAmount_details();

            double drugsAmountBeforeDiscount = amountDetails.getDrugsTotal();
            double drugsDiscountPercentage = amountDetails.getDrugsDiscount();
            double drugsDiscountAmount = 0;
            if (drugsDiscountPercentage != 0)
                drugsDiscountAmount = (drugsAmountBeforeDiscount * drugsDiscountPercentage) / 100;

            double drugDelcharge = 0;

            if (drugsArray.length() > 0 && MyCartActivityCustomTab.isOrderForDrugs) {

                // Here the drug delivery charge is added whenever the subtotal is below
                // drugMaxValue; there is no above-zero test as there is on screen. Example: max
                // 500, charge 40 and subtotal 300 at 5% give 300 + 40 - 15 = 325.
                if (drugsAmountBeforeDiscount < MyCartActivityCustomTab.digitizedPriscription.getDrugMaxValue()) {
                    drugDelcharge = MyCartActivityCustomTab.digitizedPriscription.getDrugDeliveryCharge();
                }

                double drugsAmountTotal = drugsAmountBeforeDiscount + drugDelcharge - drugsDiscountAmount;

                amountJson.put("drugSubTotal", amountDetails.getDrugsTotal());
                amountJson.put("drugsTotal", drugsAmountTotal);
                // drugsDiscount carries the stored percentage, not the computed discount amount.
                amountJson.put("drugsDiscount", amountDetails.getDrugsDiscount());
            } else {
                // Drug amounts are sent as zeros whenever the fallback drugs object was sent
                // above.
                amountJson.put("drugSubTotal", 0);
                amountJson.put("drugsTotal", 0);
                amountJson.put("drugsDiscount", 0);
            }

            double diagAmountBeforeDiscount = amountDetails.getDiagnosticsTotal();
            double diagDiscountPercentage = amountDetails.getDiagnosticsPercentage();
            double diagDiscountAmount = 0;
            if (diagDiscountPercentage != 0)
                diagDiscountAmount = (diagAmountBeforeDiscount * diagDiscountPercentage) / 100;

            if (diagnosticsArray.length() > 0 && MyCartActivityCustomTab.isOrderForDiagnostics) {

                // When diagnostics are sent, the hard-copy delivery charge is always added, with
                // no threshold.
                double diagDelcharge = digitizedPriscription.getDigitizeditems().getWorking_times().getHard_copy_delivery_charge();

                double diagAmountTotal = diagAmountBeforeDiscount + diagDelcharge - diagDiscountAmount;

                amountJson.put("diagnosticsTotal", diagAmountTotal);
                // diagnosticsPercentage carries the stored percentage, and diagnosticSubTotal the
                // subtotal before discount and delivery.
                amountJson.put("diagnosticsPercentage", amountDetails.getDiagnosticsPercentage());
                amountJson.put("diagnosticSubTotal", amountDetails.getDiagnosticsTotal());
            } else {
                amountJson.put("diagnosticsTotal", 0);
                amountJson.put("diagnosticsPercentage", 0);
                amountJson.put("diagnosticSubTotal", 0);
            }


            jsonObj.put("amount_details", amountJson);

            // A JSONException anywhere above is only printed, and the request is still posted with
            // the fields already added.
            jObj.put("cartitems", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Const.ADD_CART_ITEMS;

        Log.d("DrugsFragment", "URL : " + url);
        Log.d("DrugsFragment", "jsonObj : " + jObj.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden rather than dismissed because getCartItems shows the same dialog
                        // again straight away.
                        mProgressDialog.hide();
                        try {
                            // A status of "success" in any letter case moves on to reading the
                            // cart; any other status, or a missing status key, shows the error
                            // toast.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                getCartItems();
                            } else {
                                showOrderError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showOrderError();
                        }

                        Log.d("", "Response : " + response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Error: " + error.getMessage());
                mProgressDialog.hide();
                // A network or server error ends the chain with the generic error toast.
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
     * Returns true at once when there are no diagnostics, and false at the first accepted
     * diagnostic whose slot date is null or empty. Example: flags "false" and null with slot dates
     * null and "" return false at the second item, because the first is rejected and skipped.
     */
    private boolean isDiagnosticsDateSelected() {
        List<Diagnostics> diagnosticsList = digitizedPriscription.getDigitizeditems().getDiagnostics();
        boolean isDateSelected = false;

        if (diagnosticsList.size() == 0) {
            return true;
        }

        // Every accepted diagnostic must have a date
        for (int i = 0; i < diagnosticsList.size(); i++) {
            // Reset on each pass so that one accepted item does not mark the following items as
            // accepted.
            isDateSelected = false;
            if (diagnosticsList.get(i).getIs_accepted() == null)
                isDateSelected = true;
            else if (!diagnosticsList.get(i).getIs_accepted().equalsIgnoreCase("false"))
                isDateSelected = true;

            if (isDateSelected && (diagnosticsList.get(i).getSlot_date() == null ||
                    diagnosticsList.get(i).getSlot_date().equalsIgnoreCase(""))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shown only while an activity is attached, since the listeners that call this may fire after
     * detach.
     */
    private void showOrderError() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts {"getCart": {userid, prescReqid}}, note the lower-case userid key, and parses the
     * reply with Gson into a DetailedCart before passing it to CheckOutForOrder.
     */
    private void getCartItems() {
        mProgressDialog.show();

        JSONObject jsonObj = new JSONObject();

        try {

            JSONObject jObj = new JSONObject();
            jObj.put("userid", MyCartActivityCustomTab.userId);
            jObj.put("prescReqid", digitizedPriscription.getDigitizeditems().getPrescription_id());

            jsonObj.put("getCart", jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Const.CART_DETAILS;

        Log.d("", "URL : " + url);
        Log.d("", "jsonObj : " + jsonObj.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        mProgressDialog.hide();
                        Log.d("", "Cart Items Response :: " + response);

                        Gson gson = new Gson();

                        try {
                            // Any exception here, from Gson parsing or from a missing nested cart
                            // object, ends the chain with the error toast.
                            DetailedCart detailedCart = gson.fromJson(response.toString(),
                                    DetailedCart.class);

                            double totAmount = 0;

                            if (detailedCart.getGetCartItems().getDrugPrices().size() > 0) {
                                totAmount = totAmount + detailedCart.getGetCartItems().getDrugPrices().get(0).getNetAmt();
                            }

                            if (detailedCart.getGetCartItems().getDiagPrices().size() > 0) {
                                totAmount = totAmount + detailedCart.getGetCartItems().getDiagPrices().get(0).getNetAmt();
                            }

                            // The parsed server cart, not the local prescription, supplies the
                            // order ids and prices used for checkout.
                            CheckOutForOrder(detailedCart);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showOrderError();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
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
     * Builds a non-cancelable two-button dialog with a fixed title and a message that includes the
     * given amount. Yes runs CheckOut when the network check passes and then closes the dialog; No
     * closes it and finishes the activity.
     */
    private void orderConfiramtionDialog(String amount, DetailedCart detailedCart) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_buttons);
        dialog.setCancelable(false);

        TextView tvMsg = (TextView) dialog.findViewById(R.id.dialogMessage);
        tvMsg.setText("Please confirm Placing order.\n" +
                " \n" +
                " Total Amount  :  " + amount);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("All orders are COD");

        // Converts 10 dp into pixels for the message's side padding; on a display with density 2.0
        // this gives 20 px, and the int cast drops any fraction.
        int pxDp = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        tvMsg.setPadding(pxDp, 0, pxDp, 0);

        Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
        yes.setText(R.string.yes);

        Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        no.setText(R.string.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utility.isNetworkAvailable(getActivity())) {
                    CheckOut(detailedCart);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_LONG)
                            .show();
                }

                // The dialog closes whether or not the checkout request was sent.
                dialog.cancel();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                getActivity().finish();
            }
        });

        dialog.show();
    }

    /**
     * Posts {"paymentDetails": {...}} built only from the server cart: userId, transactionId, each
     * drug and diagnostic with gateway name "COD", and the amounts from the first DrugPrices and
     * DiagPrices entries. On success it opens PrescriptionReceivedActivity with the transaction id
     * and finishes the activity.
     */
    private void CheckOut(DetailedCart detailedCart) {
        mProgressDialog.show();

        JSONObject jsonObj = new JSONObject();

        try {

            JSONObject jObj = new JSONObject();
            jObj.put("userId", detailedCart.getGetCartItems().getUserId());
            jObj.put("transactionId", detailedCart.getGetCartItems().getTransactionId());

            JSONArray drugsArray = new JSONArray();
            for (int i = 0; i < detailedCart.getGetCartItems().getDrugs().size(); i++) {
                JSONObject drugsJson = new JSONObject();
                drugsJson.put("sub_order_id", detailedCart.getGetCartItems().getDrugs().get(i).getSub_order_id());
                drugsJson.put("order_id", detailedCart.getGetCartItems().getDrugs().get(i).getOrder_id());
                drugsJson.put("happ_sku_code", detailedCart.getGetCartItems().getDrugs().get(i).getHapp_sku_code());
                drugsJson.put("item_total_price", detailedCart.getGetCartItems().getDrugs().get(i).getItem_total_price());
                // Every item line carries the fixed gateway name "COD".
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

            JSONObject amountDetailsJson = new JSONObject();

            // Only the first price entry is read; empty price lists send zeros instead.
            if (detailedCart.getGetCartItems().getDrugPrices().size() > 0) {
                amountDetailsJson.put("drugSubTotal", detailedCart.getGetCartItems().getDrugPrices().get(0).getGrossAmt());
                amountDetailsJson.put("drugsTotal", detailedCart.getGetCartItems().getDrugPrices().get(0).getNetAmt());
                amountDetailsJson.put("drugsDiscount", detailedCart.getGetCartItems().getDrugPrices().get(0).getDiscAmt());
            } else {
                amountDetailsJson.put("drugSubTotal", 0);
                amountDetailsJson.put("drugsTotal", 0);
                amountDetailsJson.put("drugsDiscount", 0);
            }

            if (detailedCart.getGetCartItems().getDiagPrices().size() > 0) {
                amountDetailsJson.put("diagnosticsTotal", detailedCart.getGetCartItems().getDiagPrices().get(0).getNetAmt());
                amountDetailsJson.put("diagnosticSubTotal", detailedCart.getGetCartItems().getDiagPrices().get(0).getGrossAmt());
                // The diagnosticsPercentage key carries the discount amount from the DiagPrices
                // entry.
                amountDetailsJson.put("diagnosticsPercentage", detailedCart.getGetCartItems().getDiagPrices().get(0).getDiscAmt());
            } else {
                amountDetailsJson.put("diagnosticsTotal", 0);
                amountDetailsJson.put("diagnosticSubTotal", 0);
                amountDetailsJson.put("diagnosticsPercentage", 0);
            }

            jObj.put("amount_details", amountDetailsJson);

            jsonObj.put("paymentDetails", jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Const.CHECK_OUT;

        Log.d("", "URL : " + url);
        Log.d("", "jsonObj : " + jsonObj.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        mProgressDialog.hide();
                        Log.d("", "Checkout Response :: " + response.toString());

                        try {
                            // The next screen opens only when the status is "success" in any
                            // letter case and an activity is still attached; any other status
                            // leaves the user here with the dialog hidden.
                            if (response.getString("status").equalsIgnoreCase("success") && getActivity() != null) {

                                Intent i = new Intent(getActivity(), PrescriptionReceivedActivity.class);
                                // PrescriptionReceivedActivity receives the server cart's
                                // transaction id under the "transactionId" extra.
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
                Log.e("", "Error: " + error.getMessage());
                // On error the dialog is hidden and no message is shown.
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

    @Override
    public void onResume() {
        super.onResume();

        // The screen name is "screen name" joined straight to S_TAG, giving "screen nameDRUGS
        // FRAGMENT".
        Log.i(S_TAG, "Setting screen name: " + S_TAG);

        //Send a screen view.
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Last step of the order chain. It posts the same paymentDetails shape as CheckOut, adds
     * DrugDeliveryCharge and DiagDeliveryCharge plus extra diagnostic fields, and adds the
     * delivery charges into the totals sent. On success it opens PrescriptionReceivedActivity with
     * the transaction id and finishes the activity.
     */
    private void CheckOutForOrder(DetailedCart detailedCart) {
        mProgressDialog.show();

        JSONObject jsonObj = new JSONObject();

        try {

            JSONObject jObj = new JSONObject();
            jObj.put("userId", detailedCart.getGetCartItems().getUserId());
            jObj.put("transactionId", detailedCart.getGetCartItems().getTransactionId());

            AmountDetails amountDetails = digitizedPriscription.getDigitizeditems().getAmount_details();
            double drugsSubTotal = amountDetails.getDrugsTotal();
            // The drug delivery charge is sent only when the server cart has drugs and the local
            // stored subtotal is below drugMaxValue. Example: max 500 and subtotal 300 send the
            // charge, while subtotal 600 sends 0.
            if (detailedCart.getGetCartItems().getDrugs().size() > 0 && drugsSubTotal < MyCartActivityCustomTab.digitizedPriscription.getDrugMaxValue()) {
                jObj.put("DrugDeliveryCharge", digitizedPriscription.getDrugDeliveryCharge());
            } else {
                jObj.put("DrugDeliveryCharge", 0);
            }

            // The diagnostics delivery charge is sent whenever the server cart has any
            // diagnostics, with no threshold.
            if (detailedCart.getGetCartItems().getDiagnostics().size() > 0) {
                jObj.put("DiagDeliveryCharge", digitizedPriscription.getDigitizeditems().getWorking_times().getHard_copy_delivery_charge());
            } else {
                jObj.put("DiagDeliveryCharge", 0);
            }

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
                // Diagnostic lines here also carry the global diagnostic id, name, type, merchant
                // id and when_to, which CheckOut does not send.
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

            if (detailedCart.getGetCartItems().getDrugPrices().size() > 0) {

                double drugDelcharge = digitizedPriscription.getDrugDeliveryCharge();
                double drugSubTot = 0, grandTotal, totAmount = 0;

                drugSubTot = detailedCart.getGetCartItems().getDrugPrices().get(0).getGrossAmt();
                grandTotal = detailedCart.getGetCartItems().getDrugPrices().get(0).getNetAmt();

                // This threshold uses the server gross amount, not the local subtotal tested
                // above. Example: gross 300, net 285, charge 40 and max 500 send drugsTotal 325;
                // gross 600 sends the net amount alone.
                if (drugSubTot < digitizedPriscription.getDrugMaxValue())
                    totAmount = grandTotal + drugDelcharge;
                else totAmount = grandTotal;

                amountDetailsJson.put("drugSubTotal", detailedCart.getGetCartItems().getDrugPrices().get(0).getGrossAmt());
                amountDetailsJson.put("drugsTotal", totAmount);
                amountDetailsJson.put("drugsDiscount", detailedCart.getGetCartItems().getDrugPrices().get(0).getDiscAmt());
            } else {
                amountDetailsJson.put("drugSubTotal", 0);
                amountDetailsJson.put("drugsTotal", 0);
                amountDetailsJson.put("drugsDiscount", 0);
            }

            if (detailedCart.getGetCartItems().getDiagPrices().size() > 0) {

                double diagDelcharge = digitizedPriscription.getDigitizeditems().getWorking_times().getHard_copy_delivery_charge();
                // The hard-copy delivery charge is always added to the diagnostics net amount.
                // Example: net 250 with charge 30 sends 280.
                double grandTotal = diagDelcharge + detailedCart.getGetCartItems().getDiagPrices().get(0).getNetAmt();

                amountDetailsJson.put("diagnosticsTotal", grandTotal);
                amountDetailsJson.put("diagnosticSubTotal", detailedCart.getGetCartItems().getDiagPrices().get(0).getGrossAmt());
                // As in CheckOut, the diagnosticsPercentage key carries the discount amount from
                // the price entry.
                amountDetailsJson.put("diagnosticsPercentage", detailedCart.getGetCartItems().getDiagPrices().get(0).getDiscAmt());
            } else {
                amountDetailsJson.put("diagnosticsTotal", 0);
                amountDetailsJson.put("diagnosticSubTotal", 0);
                amountDetailsJson.put("diagnosticsPercentage", 0);
            }

            jObj.put("amount_details", amountDetailsJson);

            jsonObj.put("paymentDetails", jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Const.CHECK_OUT;

        Log.d("", "URL : " + url);
        Log.d("", "jsonObj : " + jsonObj.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        mProgressDialog.hide();
                        Log.d("", "Checkout Response :: " + response.toString());

                        try {
                            // Same success rule as CheckOut: a "success" status in any letter case
                            // and an attached activity are both needed before the confirmation
                            // screen opens.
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
                Log.e("", "Error: " + error.getMessage());
                // On error the dialog is only hidden; the user gets no message and stays on this
                // screen.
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
