/*
 * Shows the diagnostics part of a shared cart, works out its subtotal, hard-copy delivery charges
 * and grand total, and lets the user apply a coupon. In onCreate the cart object is taken from a
 * static field of DrugsDiagnosticsOrderActivity, and onCreateView builds the list and the first
 * totals from it. The fragment is passed to the list adapter as its DrugsDiagnosticCartInterface
 * callback. Of those callbacks, only onDiagnosticsTotalRefresh has a body; it recomputes the
 * totals from each merchant's subtotal and subtracts any stored discount. Applying a coupon posts
 * the subtotal and the code through the app's Volley queue, then writes the returned discount and
 * the new total back into the cart and the labels.
 */
package com.quaretec.lth.fragments.labtests;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.adapters.drugsBrowseandBuy.DiagnosticsTimeSlotAdapter;
import com.quaretec.lth.adapters.labtests.MerchantTestsPackagesAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.interfaces.DrugsDiagnosticCartInterface;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.labtests.CartMerchants;
import com.quaretec.lth.models.labtests.Carttests;
import com.quaretec.lth.models.labtests.CouponSuccess;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticsCartFragment extends Fragment implements DrugsDiagnosticCartInterface {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * These static views are reassigned on every onCreateView and cleared in onDestroyView, so
     * they point at the current inflated layout.
     */
    public static RecyclerView recyclerView = null;
    public static LinearLayout couponLayout = null;
    public static RobotoTextViewMedium noDrugText;
    MerchantTestsPackagesAdapter merchantTestsPackagesAdapter;
    RecyclerView testRecyclerView;
    private DiagnosticsTimeSlotAdapter labTestTimeSlotAdapter = null;
    private String mParam1;
    private String mDetails;
    private OnFragmentInteractionListener mListener;
    private EditText couponCode;
    private RobotoTextViewMedium couponResp, discounVal, grandtotalVal, couponCodeApply;
    private RobotoTextViewRegular tot;
    private CouponSuccess couponSuccess = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Set in newInstance and kept in a static field rather than in the Bundle, so every instance
     * shares it. It is handed to the list adapter and cleared in onDestroy once the activity
     * finishes.
     */
    private static TextView cartCount;
    /**
     * Holds the same object as the activity's static cart at onCreate time. Every total this
     * fragment computes is written into it through its setDiag methods. It stays null when there
     * are no arguments, and onCreateView then leaves the layout as inflated.
     */
    private DrugsCart drugsCart;
    public DiagnosticsCartFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DiagnosticsCartFragment.
     */
    public static DiagnosticsCartFragment newInstance(TextView tvCartCount) {
        DiagnosticsCartFragment fragment = new DiagnosticsCartFragment();
        cartCount = tvCartCount;
        Bundle args = new Bundle();
        // The Bundle is empty, but setting it makes getArguments() non-null, which is the
        // condition onCreate checks before it takes the cart.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Copies the reference the activity's static field holds at this moment, so a later
            // reassignment of that field is not seen here.
            drugsCart = DrugsDiagnosticsOrderActivity.drugsCart;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_diagnostics_cart, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recy);
        couponLayout = (LinearLayout) view.findViewById(R.id.layout_dis);
        discounVal = (RobotoTextViewMedium) view.findViewById(R.id.discoun_val);
        tot = (RobotoTextViewRegular) view.findViewById(R.id.tot);
        grandtotalVal = (RobotoTextViewMedium) view.findViewById(R.id.grandtotal_val);
        couponResp = (RobotoTextViewMedium) view.findViewById(R.id.coupon_resp);
        couponCode = (EditText) view.findViewById(R.id.coupon_code);
        couponCodeApply = (RobotoTextViewMedium) view.findViewById(R.id.coupon_code_apply);
        noDrugText = (RobotoTextViewMedium) view.findViewById(R.id.no_drugs_text);
        // There are three outcomes. Missing cart data or missing diagnostics hides the list and
        // the coupon area and shows the empty-state text; otherwise the list, the coupon handler
        // and the totals are set up. A null cart skips all of this.
        if (drugsCart != null) {
            if (drugsCart.getCartData() == null) {
                recyclerView.setVisibility(View.GONE);
                couponLayout.setVisibility(View.GONE);
                noDrugText.setVisibility(View.VISIBLE);
            } else if (drugsCart.getCartData().getDiagnostics() != null) {
                // The adapter gets the cart, this fragment as its refresh callback and the shared
                // cart-count label.
                labTestTimeSlotAdapter = new DiagnosticsTimeSlotAdapter(getActivity(), drugsCart, this, cartCount);
                LinearLayoutManager lLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setAdapter(labTestTimeSlotAdapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(lLayout);

                couponCodeApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden first and an empty code is rejected with a toast
                        // before any network check; coupon() checks the network again before it
                        // sends.
                        Utility.hideKeybord(getActivity(), couponCode);
                        if (couponCode.getText().toString().length() == 0) {
                            Toast.makeText(getActivity(), "Please enter coupon code", Toast.LENGTH_LONG).show();
                        } else {
                            if (Utility.isNetworkAvailable(getActivity()))
                                coupon();
                            else
                                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Sums every test price per merchant. For example, one merchant with tests of 500
                // and 300 and a hard-copy charge of "50", plus one with a test of 200 and hard
                // copy "No", gives grandTotal 1000 and hardCopyTotal 50.
                double grandTotal = 0, hardCopyTotal = 0;
                for (int i = 0; i < drugsCart.getCartMerchents().size(); i++) {
                    for (int j = 0; j < drugsCart.getCartMerchents().get(i).getTests().size(); j++) {
                        grandTotal = grandTotal + drugsCart.getCartMerchents().get(i).getTests().get(j).getItem_price();
                    }
                    // The hard-copy charge is read only from each merchant's first test, so it
                    // counts once per merchant, not once per test. Any value other than exactly
                    // "No" (case-sensitive) adds the charge, which is parsed from its string form.
                    if (!drugsCart.getCartMerchents().get(i).getTests().get(0).getHard_copy_available().equals("No")) {
                        hardCopyTotal = hardCopyTotal + Double.parseDouble(drugsCart.getCartMerchents().get(i).getTests().get(0).getHard_copy_delivery_charge());
                    }
                }
                // Stores all three totals, so coupon handling and clearDiscount can rebuild the
                // grand total from subtotal plus hard-copy charges without walking the lists
                // again. With the example above this stores 1050, 1000 and 50.
                drugsCart.setDiagHardCopyCharges(hardCopyTotal);
                drugsCart.setDiagGrandbTotal(grandTotal + hardCopyTotal);
                drugsCart.setDiagSubTotal(grandTotal);

                // The pattern "##.##" keeps at most two decimals and drops trailing zeros, with no
                // grouping: 1050.456 shows as "1050.46" and 1050.0 as "1050".
                grandtotalVal.setText(getActivity().getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(drugsCart.getDiagGrandbTotal()));
            } else {
                recyclerView.setVisibility(View.GONE);
                couponLayout.setVisibility(View.GONE);
                noDrugText.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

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

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed sends nothing to an activity this fragment has left.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        couponLayout = null;
        noDrugText = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cartCount is static and shared, so it is released only when the hosting activity is
        // finishing, not whenever one instance of this fragment is destroyed.
        if (getActivity() != null && getActivity().isFinishing()) {
            cartCount = null;
        }
    }

    @Override
    public void onDiagnosticsTotalRefresh() {
        // Recomputes from each merchant's stored subtotal rather than from individual test prices.
        // Hard-copy charges are added only where the merchant marks them applicable, and the
        // discount from an earlier coupon is then subtracted.
        double mNetAmount = 0.0, hardcopy_amount = 0.0;
        for (int i = 0; i < drugsCart.getCartMerchents().size(); i++) {
            mNetAmount = mNetAmount + drugsCart.getCartMerchents().get(i).getSubTotal();
            if (drugsCart.getCartMerchents().get(i).isHardCopyChargeApplicable()) {
                hardcopy_amount = hardcopy_amount + drugsCart.getCartMerchents().get(i).getHardcopychargesAmount();
            }
        }
        drugsCart.setDiagGrandbTotal(mNetAmount + hardcopy_amount);
        drugsCart.setDiagSubTotal(mNetAmount);
        drugsCart.setDiagHardCopyCharges(hardcopy_amount);
        // Clamped at zero: a grand total of 1050 with a discount of 100 gives 950, while a
        // discount of 1200 gives max(0, -150) = 0.
        double grantTotal = Math.max(0, drugsCart.getDiagGrandbTotal() - drugsCart.getDiagDiscount());
        // When the summed merchant subtotals are zero, the stored total is forced to 0, and the
        // label shows the stored total.
        if (mNetAmount > 0.0) {
            drugsCart.setDiagGrandbTotal(grantTotal);
        } else {
            drugsCart.setDiagGrandbTotal(0);
        }
        grandtotalVal.setText(getActivity().getResources().getString(R.string.rupees_symbol) + new DecimalFormat("##.##").format(drugsCart.getDiagGrandbTotal()));
        // Redraws the list so its rows match the cart after the change that led to this refresh.
        labTestTimeSlotAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDrugsRefresh(int pos) {

    }

    @Override
    public void onDrugsDiagnosticsRefresh() {

    }

    /**
     * Optionally implemented by activities that contain this fragment to
     * receive interaction events from it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void coupon() {
        try {
            // The subtotal sent here is the stored diagnostics subtotal, which excludes hard-copy
            // charges.
            double subtotal = drugsCart.getDiagSubTotal();
            JSONObject couponobj = new JSONObject();
            couponobj.put("subtotal", subtotal);
            couponobj.put("coupon", couponCode.getText().toString());
            if (Utility.isNetworkAvailable(getActivity())) {
                couponReq(couponobj, subtotal);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void couponReq(JSONObject params, final double netAmount) {
        // The dialog cannot be cancelled, so it blocks the screen until one of the two listeners
        // below dismisses it.
        showProgressDialog();
        Log.i("", "coupon Request :: " + params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.DISCOUNTAMT, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            Log.i("", "makepayment Response :: " + response);
                            final Gson gson = new Gson();
                            // Gson maps the response fields onto CouponSuccess. The status, info
                            // and cost strings read below come from it.
                            couponSuccess = gson.fromJson(response.toString(), CouponSuccess.class);
                            try {
                                // Only a "success" status shows the coupon message. The info text
                                // then picks a branch by its wording, compared case-insensitively,
                                // and any wording other than the two matched here is treated as an
                                // expired coupon. Any other status hides the message and leaves
                                // the discount and the totals unchanged.
                                if (couponSuccess.getStatus().equalsIgnoreCase("success")) {
                                    couponResp.setVisibility(View.VISIBLE);
                                    if (couponSuccess.getInfo().equalsIgnoreCase("Invalid coupon")) {
                                        couponResp.setText("Sorry! Invalid coupon");
                                        // Removes any earlier discount and restores subtotal plus
                                        // hard-copy charges as the grand total.
                                        clearDiscount();
                                        discounVal.setText(getActivity().getResources().getString(R.string.rupees_symbol) + "0");
                                        couponResp.setTextColor(Color.parseColor("#E04A32"));
                                    } else if (couponSuccess.getInfo().equalsIgnoreCase("Your coupon applied successfully")) {
                                        // The discount arrives as a string in cost. For example,
                                        // with subtotal 1000, hard copy 50 and cost "100", the
                                        // stored and shown grand total becomes 950.
                                        double discount = Double.parseDouble(couponSuccess.getCost());
                                        drugsCart.setDiagDiscount(discount);
                                        discounVal.setText(getActivity().getResources().getString(R.string.rupees_symbol) + new DecimalFormat("##.##").format(discount));
                                        couponResp.setText("Success! valid coupon");
                                        couponResp.setTextColor(Color.parseColor("#72A232"));
                                        double grantotal_val = drugsCart.getDiagSubTotal() + drugsCart.getDiagHardCopyCharges() - discount;
                                        drugsCart.setDiagGrandbTotal(grantotal_val);
                                        grandtotalVal.setText(getActivity().getResources().getString(R.string.rupees_symbol) + new DecimalFormat("##.##").format(grantotal_val));
                                    } else {
                                        couponResp.setText("Sorry!  coupon expired ");
                                        clearDiscount();
                                        discounVal.setText(getActivity().getResources().getString(R.string.rupees_symbol) + "0");
                                        couponResp.setTextColor(Color.parseColor("#E04A32"));
                                    }
                                } else {
                                    couponResp.setVisibility(View.GONE);
                                }

                            } catch (Exception ex) {
                                // Parsing errors or missing fields are only printed; the dialog
                                // was already dismissed at the top of onResponse.
                                ex.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only log and close the dialog; the cart totals and the
                // coupon message stay as they were.
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            @Override
            public Priority getPriority() {
                // HIGH priority lets Volley take this request from its queue ahead of
                // normal-priority requests.
                return Priority.HIGH;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    private void showProgressDialog() {
        // Each call replaces the field with a new dialog, so hideProgressDialog dismisses only the
        // most recent one.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getActivity().getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Depends on showProgressDialog having run first. Both callers are couponReq's listeners,
        // which run only after it.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void clearDiscount() {
        // Resets the stored discount to zero and rebuilds the grand total from the stored subtotal
        // and hard-copy charges, for example 1000 + 50 = 1050, which undoes any earlier coupon.
        drugsCart.setDiagDiscount(0);
        double total = drugsCart.getDiagSubTotal() + drugsCart.getDiagHardCopyCharges();
        drugsCart.setDiagGrandbTotal(total);
        grandtotalVal.setText(getActivity().getResources().getString(R.string.rupees_symbol) + new DecimalFormat("##.##").format(total));
    }
}
