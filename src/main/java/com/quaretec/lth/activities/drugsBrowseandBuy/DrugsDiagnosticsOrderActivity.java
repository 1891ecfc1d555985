/*
 * Runs a three-step checkout for a cart that can hold both medicines and lab tests: review the
 * cart and its totals, enter personal details and a saved address, then pick a payment option and
 * submit. onCreate sends a checkout request that fills the static drugsCart and groups lab tests
 * by merchant into cartMerchents. It also sends a profile request that prefills the form and then
 * loads addresses. Step changes run local checks and server calls before expend swaps the visible
 * panel. COD submits at once, while PayU and Paytm first return a transaction id; in every case
 * non-OTC drugs trigger a prescription upload before setDateValues posts the order.
 */
package com.quaretec.lth.activities.drugsBrowseandBuy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.labtests.LabTestOrderSuccessActivity;
import com.quaretec.lth.activities.uploadprescription.DividerItemDecoration;
import com.quaretec.lth.activities.uploadprescription.ShippingAddressActivity;
import com.quaretec.lth.adapters.labtests.LabTestTimeSlotAdapter;
import com.quaretec.lth.adapters.uploadprescription.AddressRecylerAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.fragments.labtests.DiagnosticsCartFragment;
import com.quaretec.lth.fragments.labtests.DrugsCartFragment;
import com.quaretec.lth.interfaces.DrugsDiagnosticCartInterface;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.labtests.CartMerchants;
import com.quaretec.lth.models.labtests.CartPackages;
import com.quaretec.lth.models.labtests.Carttests;
import com.quaretec.lth.models.labtests.CouponSuccess;
import com.quaretec.lth.models.labtests.DiagnosticsCart;
import com.quaretec.lth.models.labtests.OrderSuccessDestails;
import com.quaretec.lth.models.login.Login;
import com.quaretec.lth.models.uploadprescription.CustomerAddress;
import com.quaretec.lth.models.uploadprescription.DelivaryAddress;
import com.quaretec.lth.models.uploadprescription.ItemAddressDetails;
import com.quaretec.lth.models.uploadprescription.JSONDeliveryAddressResponse;
import com.quaretec.lth.paytm.PaytmConst;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.FileUploader;
import com.quaretec.lth.utils.Utility;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.payu.india.Extras.PayUChecksum;
import com.payu.india.Extras.PayUSdkDetails;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Model.PostData;
import com.payu.payuui.PayUBaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DrugsDiagnosticCartInterface, but the three refresh callbacks below have empty
 * bodies, so a cart fragment calling them changes nothing here. The fragments are instead handed
 * tvCartCount through PagerAdapter.
 */
public class DrugsDiagnosticsOrderActivity extends AppCompatActivity implements View.OnClickListener, DrugsDiagnosticCartInterface {

    @Override
    public void onDiagnosticsTotalRefresh() {

    }

    @Override
    public void onDrugsRefresh(int pos) {

    }

    @Override
    public void onDrugsDiagnosticsRefresh() {

    }

    /**
     * Public and static, so it outlives this activity instance and is reachable without a
     * reference to it. getCartRequesst replaces it with each checkout reply, and nearly every
     * later step reads it. A step that runs before that reply arrives sees null, or the cart left
     * by an earlier instance.
     */
    public  static DrugsCart drugsCart = null;

    private static final String TAG = "Orders Page";

    /**
     * Holds subtotal plus hard-copy charges from the last coupon reply, before any discount is
     * taken off. couponReq writes it in each of its three outcome branches.
     */
    private double grantotal = 0.0;
    /**
     * Discount parsed from the last accepted coupon. Only the success branch of couponReq assigns
     * it, so it keeps its old value when a later coupon is invalid or expired.
     */
    private double discount = 0.0;
    private LinearLayout mdate_time_include = null;
    private LinearLayout mpersonal_include = null;
    private LinearLayout mpayment_include = null;
    private Animation mslidLeft = null;
    private Animation mslideRight = null;
    private Button mdaterproceed = null;
    private Button mconfirmproceed;
    private Double mNetAmount;

    private TextView mtimeslotstxt = null;
    private ImageButton mdatebtn = null;
    private ImageButton mpersonalbtn = null;
    private ImageButton mpaymentbtn = null;
    private TextView grandtotal_val = null;
    private EditText mcoupon_code = null;
    private TextView coupon_code_apply = null;
    private TextView discoun_val = null;
    private LinearLayout coupon = null;
    private LabTestTimeSlotAdapter labTestTimeSlotAdapter = null;
    private Button mpersonalproceedbtn = null;
    private Button mpaymentprocced = null;
    /**
     * Empty until a payment tile is tapped, then payu, paytm or COD. The payment proceed compares
     * it case-insensitively, and setDateValues sends it as payment_type.
     */
    private String mPaymentSelected = "";
    private EditText name = null;
    private EditText mobile = null;
    private EditText email = null;
    private RadioButton radioMale = null;
    private RadioButton radioFemale = null;
    /**
     * Null until a gender radio is tapped or the profile reply assigns it. The personal step
     * rejects null or empty text, and setDateValues sends it as the gender.
     */
    private String mGenderTxt = null;
    private RecyclerView recyclerView = null;

    private RelativeLayout mPayUBtn = null;
    private RelativeLayout mPaymentRelBtn = null;
    private RelativeLayout mCodBtn = null;
    private ImageView mPayUTickImage = null;
    private ImageView mPaymentTickImage = null;
    private ImageView mCodTickImage = null;
    private TextView mCodTxt = null;
    private TextView mPayUTxt = null;
    private TextView mPaymentTxt = null;
    /**
     * Holds -1 until an address is picked. The value is the id returned by the address adapter,
     * and it is sent as deliveryaddress_id.
     */
    private int mcheckedAddress = -1;
    private TextView mamountval = null;
    private ImageView payU_img = null;

    // PayU payment gateway keys.
    private int merchantIndex = 0;
    /**
     * Selects the PayU environment in two places. merchantKey below takes the production key when
     * env is 0, and navigateToBaseActivity passes 0 to PayuConfig when env is 0 and 1 for any
     * other value.
     */
    private int env = 0;
    private String[] merchantTestKeys = {"YOUR_PAYU_TEST_KEY", "YOUR_PAYU_TEST_KEY"};
    private String[] merchantTestSalts = {"YOUR_PAYU_TEST_SALT", "YOUR_PAYU_TEST_SALT"};
    private String Productionsaltkey = "YOUR_PAYU_PRODUCTION_SALT";
    private String[] merchantProductionKeys = {"YOUR_PAYU_PRODUCTION_KEY", "YOUR_PAYU_PRODUCTION_KEY"};
    /**
     * Resolved once, when the field initialisers run, from merchantIndex and env declared above;
     * with both at 0 it is merchantProductionKeys[0]. Assigning env later at runtime does not
     * change it.
     */
    private String merchantKey = (env == 0) ? merchantProductionKeys[merchantIndex] : merchantTestKeys[merchantIndex];
    private PaymentParams mPaymentParams = null;
    private PayuConfig payuConfig = null;
    private PayUChecksum checksum = null;
    /**
     * key, salt and userCredentials copy the values navigateToBaseActivity puts into
     * mPaymentParams. generateHashFromSDK and calculateHash read these fields rather than the
     * params object, so navigateToBaseActivity must run first.
     */
    private String key = null;
    private String salt = null;
    private String userCredentials = null;
    /**
     * Intent for PayUBaseActivity. navigateToBaseActivity builds it, and launchSdkUI fills and
     * launches it later, possibly from an AsyncTask callback, so launchSdkUI depends on this field
     * already being set.
     */
    private Intent intent = null;
    /**
     * Paytm order id, regenerated by initOrderId in onCreate and in every onStart.
     */
    private String orderId = null;
    /**
     * Cart parsed from the older GET_CART_ITEMS endpoint. Only getCartReq sets it, and only
     * preferredDateAndTimeList reads it.
     */
    private DiagnosticsCart diagnosticsCart = null;
    /**
     * tests and packages are reassigned by whichever cart reply arrives. getCartRequesst appends
     * converted packages onto tests before grouping, so packages end up among the tests.
     */
    private List<Carttests> tests = null;
    private List<CartPackages> packages = null;
    /**
     * Lab items grouped by merchant id, one entry per merchant. The slot adapter, orderContinue,
     * validcheckDistance, coupon and setDateValues all read this list, so a cart reply must have
     * filled it before the proceed buttons can do their work.
     */
    private List<CartMerchants> cartMerchents = null;
    /**
     * Address list adapter, replaced by each address reply and null until the first one. The
     * personal step reads the checked id and the city of the checked address from it.
     */
    private AddressRecylerAdapter mAdapter = null;

    private RecyclerView mgetaddress_recycler = null;

    private TextView enter_manually = null;

    private String S_TAG = "LabtestOrderscreen";
    private CustomerAddress customerAddressList = null;
    private ProgressDialog mProgressDialog = null;
    private JSONDeliveryAddressResponse jsonDeliveryAddressResponse = null;
    private OrderSuccessDestails orderSuccessDestails = null;
    private CouponSuccess couponSuccess = null;
    private String maddressName = null;
    private TextView coupon_resp = null;
    private Tracker mTracker = null;

    private LinearLayout personal_address_procced_layout = null;
    private LinearLayout payment_procced_layout = null;
    private Button personal_address_procced_back = null;
    private Button payment_procced_back = null;

    /**
     * Step flags. personal becomes true once paymentmethod opens the payment step, which makes
     * later nextSlide calls take their first branch. payment becomes true on the COD proceed or
     * when a Paytm transaction starts, and it decides the payment step icon in paymentmethod.
     * nextSlide sets Yourorder.
     */
    private Boolean Yourorder = false;
    private Boolean personal = false;
    private Boolean payment = false;
    /**
     * Diagnostics subtotal sent with the last coupon request.
     */
    private double subtotal = 0.0;

    private TextView tvTitle = null;
    private TextView tvCartCount = null;
    private ImageView ivHome = null;
    private ImageView ivSearch = null;
    private ImageView ivBack = null;
    private ScrollView mscrollincludes = null;
    private TextView tvSubHeader = null;

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    List<String> listOfImagesPath = null;

    /**
     * Sets up the custom header, the progress dialog and the views, creates an order id, then
     * starts two independent requests whose replies can land in either order. One is the checkout
     * request that fills drugsCart and the tabs; the other is the profile request that prefills
     * the form and loads addresses. Each request is skipped with a toast when offline.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drugs_diagnostics_order);
        // Slide-in plays when moving forward a step, slide-out when moving back.
        mslidLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
        mslideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right);

        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        ab.setDisplayShowCustomEnabled(true);
        // A single non-cancelable dialog. getCartReq swaps in a fresh instance, and
        // show/hideProgressDialog act on whichever instance the field holds at that moment.
        mProgressDialog = new ProgressDialog(DrugsDiagnosticsOrderActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);

        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Custom header with title, cart badge, home, search and back icons. Search is hidden on
        // this screen.
        View v = mInflater.inflate(R.layout.diagnostics_menu_cart, null);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvCartCount = (TextView) v.findViewById(R.id.cart_count);
        ivHome = (ImageView) v.findViewById(R.id.iv_home);
        ivSearch = (ImageView) v.findViewById(R.id.iv_search);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ivSearch.setVisibility(View.GONE);
        tvTitle.setText(getResources().getString(R.string.your_order));
        // The badge text must stay a plain integer, because orderContinue parses it with
        // Integer.parseInt; every writer in this file sets a number.
        tvCartCount.setText("0");

        ab.setCustomView(v);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DrugsDiagnosticsOrderActivity.this, HomeScreenActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the back stack, so Back from the home
                // screen does not return to this checkout.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.home))
                        .setLabel("Home_header")
                        .build());
            }
        });
        // Views must be bound before the requests start, because their replies write into name,
        // email, mobile, the badge and both recyclers.
        findVies();
        initOrderId();
        if (Utility.isNetworkAvailable(this)) {
            getCartItemsRequest();
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }

        // The profile reply chains into the address list request only when its status is success,
        // so addresses load after the profile arrives; onActivityResult also reloads them after a
        // new address is saved.
        if (Utility.isNetworkAvailable(this)) {
            makeViewProfileReq();
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds every step panel, form field and payment tile, then routes their clicks to onClick by
     * view id. The personal step and the order read mGenderTxt, which only radio taps and the
     * profile reply assign.
     */
    private void findVies() {
        personal_address_procced_layout = (LinearLayout) findViewById(R.id.personal_address_procced_layout);
        payment_procced_layout = (LinearLayout) findViewById(R.id.payment_procced_layout);
        personal_address_procced_back = (Button) findViewById(R.id.personal_address_procced_back);
        payment_procced_back = (Button) findViewById(R.id.payment_procced_back);
        mdate_time_include = (LinearLayout) findViewById(R.id.date_time_include);
        mpersonal_include = (LinearLayout) findViewById(R.id.personal_include);
        mpayment_include = (LinearLayout) findViewById(R.id.payment_include);
        mtimeslotstxt = (TextView) findViewById(R.id.time_slots_txt);
        mdaterproceed = (Button) findViewById(R.id.date_procced);
        mdatebtn = (ImageButton) findViewById(R.id.date_time_btn);
        mpersonalbtn = (ImageButton) findViewById(R.id.personal_btn);
        mpaymentbtn = (ImageButton) findViewById(R.id.payment_btn);
        mpersonalproceedbtn = (Button) findViewById(R.id.personal_address_procced);
        mpaymentprocced = (Button) findViewById(R.id.payment_procced);

        name = (EditText) findViewById(R.id.name);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.email);
        radioMale = (RadioButton) findViewById(R.id.radio_male);
        radioFemale = (RadioButton) findViewById(R.id.radio_female);
        recyclerView = (RecyclerView) findViewById(R.id.recy);
        mgetaddress_recycler = (RecyclerView) findViewById(R.id.getaddress_recycler);
        enter_manually = (TextView) findViewById(R.id.enter_manually);
        tvSubHeader = (TextView) findViewById(R.id.tv_sub_header);
        grandtotal_val = (TextView) findViewById(R.id.grandtotal_val);
        mcoupon_code = (EditText) findViewById(R.id.coupon_code);

        // Asks for the keyboard on the coupon field; onStart later sets SOFT_INPUT_STATE_HIDDEN on
        // the window.
        InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(mcoupon_code, InputMethodManager.SHOW_IMPLICIT);
        coupon_code_apply = (TextView) findViewById(R.id.coupon_code_apply);
        discoun_val = (TextView) findViewById(R.id.discoun_val);
        coupon_resp = (TextView) findViewById(R.id.coupon_resp);
        coupon = (LinearLayout) findViewById(R.id.coupon);
        mscrollincludes = (ScrollView)findViewById(R.id.scroll_includes);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        mPayUBtn = (RelativeLayout) findViewById(R.id.payu_btn);
        mPaymentRelBtn = (RelativeLayout) findViewById(R.id.payment_rel_btn);
        mCodBtn = (RelativeLayout) findViewById(R.id.cod_btn);
        mPayUTickImage = (ImageView) findViewById(R.id.payUTick);
        mPaymentTickImage = (ImageView) findViewById(R.id.paymentTick);
        mCodTickImage = (ImageView) findViewById(R.id.codTick);
        mPayUTxt = (TextView) findViewById(R.id.payUTxt);
        mPaymentTxt = (TextView) findViewById(R.id.paymentTxt);
        mCodTxt = (TextView) findViewById(R.id.codTxt);
        payU_img = (ImageView) findViewById(R.id.payU_img);
        mamountval = (TextView) findViewById(R.id.amount_val);

        radioMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the radio's label text, so the gender sent with the order is whatever
                // text the layout shows for this option.
                mGenderTxt = String.valueOf(radioMale.getText().toString());
            }
        });

        radioFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGenderTxt = String.valueOf(radioFemale.getText().toString());
            }
        });


        // All listed views share onClick, which tells them apart by id.
        mPayUBtn.setOnClickListener(this);
        mPaymentRelBtn.setOnClickListener(this);
        mCodBtn.setOnClickListener(this);
        mpaymentprocced.setOnClickListener(this);
        mdate_time_include.setOnClickListener(this);
        mpersonal_include.setOnClickListener(this);
        mdaterproceed.setOnClickListener(this);
        mpersonalproceedbtn.setOnClickListener(this);
        enter_manually.setOnClickListener(this);
        personal_address_procced_back.setOnClickListener(this);
        payment_procced_back.setOnClickListener(this);
        coupon_code_apply.setOnClickListener(this);
        // The cart step starts visible; the other panels start as the layout defines them.
        mdate_time_include.setVisibility(View.VISIBLE);
        // Only the PayU tile is reset here; the other two tiles keep the look defined in the
        // layout until one is tapped.
        unSelectPayUButtonByDefault();

    }

    /**
     * Single click dispatcher for the step proceed buttons, the back buttons, coupon apply, the
     * manual address link and the three payment tiles.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Back from personal details. expend shows only the cart panel, and the proceed bar,
            // scroll area and coupon row return to their cart-step state.
            case R.id.personal_address_procced_back:
                expend(mdate_time_include);
                personal_address_procced_layout.setVisibility(View.GONE);
                mscrollincludes.setVisibility(View.GONE);
                mdaterproceed.setVisibility(View.VISIBLE);
                coupon.setVisibility(View.VISIBLE);
                tvSubHeader.setText("Your Order");
                mdate_time_include.startAnimation(mslideRight);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Personal Details - Add Address")
                        .setAction("Personal Details Back")
                        .setLabel("Personal Details Back")
                        .build());
                break;
            // Personal step proceed. The amount string used by both gateways is fixed here from
            // the total the confirmation popup chose. With pattern ##.## and the default locale's
            // symbols, 750.5 stays 750.5, 99.999 becomes 100, 1234.567 becomes 1234.57, and no
            // grouping separator is added.
            case R.id.personal_address_procced:
                PaytmConst.TXN_AMOUNT = String.valueOf(new DecimalFormat("##.##").format(drugsCart.getDrugAndDiagGrandbTotal()));
                // The checked address is taken only when the adapter exists and has items;
                // otherwise mcheckedAddress keeps its earlier value, which is -1 until some
                // address was picked.
                if (mAdapter != null) {
                    if (mAdapter.addresslist.size() > 0) {
                        mcheckedAddress = mAdapter.getCheckedItemId();
                    }
                }
                // Checks run in this order and stop at the first failure: name present, email
                // format, mobile present, gender chosen, phone format, address chosen. A failed
                // phone check only logs here.
                if (name.getText().toString().length() == 0) {
                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, getResources().getString(R.string.enter_name_alert), Toast.LENGTH_LONG).show();
                } else if (!Utility.isValidEmail(email.getText().toString())) {
                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, getResources().getString(R.string.enter_valid_email_alert), Toast.LENGTH_LONG).show();
                } else if (mobile.getText().toString().length() == 0) {
                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, getResources().getString(R.string.enter_mobile_alert), Toast.LENGTH_LONG).show();
                } else if (mGenderTxt == null || mGenderTxt.length() == 0) {
                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, getResources().getString(R.string.select_gender_alert), Toast.LENGTH_LONG).show();
                } else if (!Utility.Is_Valid_Phone(mobile)) {
                    Log.i(S_TAG, "mobile number validation");
                } else if (mcheckedAddress == -1) {
                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, getResources().getString(R.string.select_Address), Toast.LENGTH_LONG).show();
                } else {
                    // The selected address must be in the user's city before checking merchant distance.
                    String city = AppPreferences.getInstance(DrugsDiagnosticsOrderActivity.this).getString("user_city", "");
                    // The address city must match the city saved at login, compared
                    // case-insensitively with the address side trimmed. Gurgaon and Bengaluru each
                    // accept one alternate spelling, and Hyderabad and Secunderabad accept each
                    // other. A match goes on to the server distance check; a mismatch shows the
                    // not-serviced dialog naming the saved city.
                    if (city.trim().equalsIgnoreCase("Gurgaon")) {
                        if (!mAdapter.getCityName().trim().equalsIgnoreCase(city) && !mAdapter.getCityName().trim().equalsIgnoreCase("Gurugram")) {
                            noServicesAtLocationDialog("Please select address from " + city);
                        } else {
                            validcheckDistance();
                        }
                    } else if (city.equalsIgnoreCase("Bengaluru")) {
                        if (!mAdapter.getCityName().trim().equalsIgnoreCase(city) && !mAdapter.getCityName().trim().equalsIgnoreCase("Bangalore")) {
                            noServicesAtLocationDialog("Please select address from " + city);
                        } else {
                            validcheckDistance();
                        }
                    } else if (city.equalsIgnoreCase("hyderabad") || city.equalsIgnoreCase("Secunderabad")) {
                        if (mAdapter.getCityName().trim().equalsIgnoreCase("hyderabad") || mAdapter.getCityName().trim().equalsIgnoreCase("Secunderabad")) {
                            validcheckDistance();

                        } else {
                            noServicesAtLocationDialog("Please select address from " + city);

                        }
                    } else {
                        if (mAdapter.getCityName().trim().equalsIgnoreCase(city)) {
                            validcheckDistance();
                        } else {
                            noServicesAtLocationDialog("Please select address from " + city);
                        }
                    }
                }

                break;

            // Back from payment to personal details, restoring the personal proceed bar and hiding
            // the payment one.
            case R.id.payment_procced_back:
                expend(mpersonal_include);
                personal_address_procced_layout.setVisibility(View.VISIBLE);
                payment_procced_layout.setVisibility(View.GONE);
                mpersonal_include.startAnimation(mslideRight);
                tvSubHeader.setText("Personal Details");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("Payment Back")
                        .setLabel("Payment Back")
                        .build());
                break;

            // Payment step proceed. The analytics event records the raw option string, which is
            // empty when no tile was tapped.
            case R.id.payment_procced:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction(mPaymentSelected)
                        .setLabel("Proceed to Pay")
                        .build());
                // COD marks the payment icon done and hides the payment panel before the network
                // check, so being offline here leaves the panel hidden.
                if (mPaymentSelected.equalsIgnoreCase("COD")) {
                    mpaymentbtn.setBackgroundResource(R.drawable.sign_check);
                    payment = true;
                    mpayment_include.setVisibility(View.GONE);

                    if (Utility.isNetworkAvailable(DrugsDiagnosticsOrderActivity.this)) {

                        // Prescription (non-OTC) drugs need the prescription uploaded first.
                        int RX_COUNT = 0;
                        // Counts drugs whose type is not OTC, but only when a drugs section exists
                        // and the popup did not limit payment to lab tests. Types OTC, Rx and OTC
                        // give a count of 1, so the prescription upload runs first and the order
                        // is posted after it succeeds; a count of 0 posts at once. getPaymentFor
                        // must be non-null here, which the confirmation popup ensures.
                        if (drugsCart.getCartData().getDrugs() != null && !drugsCart.getPaymentFor().equalsIgnoreCase("diag")) {
                            if (drugsCart.getCartData().getDrugs().getDrugsdata().size() > 0) {
                                for (int i = 0; i < drugsCart.getCartData().getDrugs().getDrugsdata().size(); i++) {
                                    if (!drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getDrugtype().equalsIgnoreCase("OTC")) {
                                        RX_COUNT = RX_COUNT + 1;
                                    }
                                }
                            }
                        }
                        if (RX_COUNT > 0) {
                            new UploadPrescriptionTask().execute();
                        } else {
                            makePaymentParams();
                        }
                    } else {
                        Toast.makeText(DrugsDiagnosticsOrderActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                    }

                } else if (mPaymentSelected.equalsIgnoreCase("payu")) {
                    new PayUSdkDetails();
                    navigateToBaseActivity();
                } else if (mPaymentSelected.equalsIgnoreCase("paytm")) {
                    paytmOnStartTransaction();
                } else {
                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Please select any payment Option", Toast.LENGTH_LONG).show();
                }
                break;
            // Hides the keyboard and requires a non-empty code before sending it with the
            // diagnostics subtotal. The discount only touches the lab-test totals.
            case R.id.coupon_code_apply:
                Utility.hideKeybord(DrugsDiagnosticsOrderActivity.this, findViewById(R.id.coupon_code_apply));
                if (mcoupon_code.getText().toString().length() == 0) {
                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Please enter coupon code", Toast.LENGTH_LONG).show();
                } else {
                    if (Utility.isNetworkAvailable(DrugsDiagnosticsOrderActivity.this)) {
                        coupon();
                    } else {
                        Toast.makeText(DrugsDiagnosticsOrderActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                    }
                }

                break;
            // Cart step proceed. A non-empty drugs list is first pushed to the server by
            // updateCartValues, and orderContinue runs only from that request's success reply.
            // Without drugs, orderContinue runs at once. The analytics event is sent on either
            // path, before the update returns.
            case R.id.date_procced:

                if (drugsCart.getCartData() != null && (drugsCart.getCartData().getDrugs() != null || drugsCart.getCartData().getDiagnostics() != null)) {

                    if (drugsCart.getCartData().getDrugs() != null) {
                        if(drugsCart.getCartData().getDrugs().getDrugsdata().size()>0){

                            updateCartValues();
                        }else {
                            orderContinue();
                        }
                    }else{
                        orderContinue();
                    }

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(TAG)
                            .setAction("Proceed")
                            .setLabel("Slot Proceed")
                            .build());
                } else {
                    Toast.makeText(this, getResources().getString(R.string.your_cart_empty_txt), Toast.LENGTH_LONG).show();
                }

                break;
            // Opens the address form with the saved city and state. Request code 200 makes
            // onActivityResult reload the address list when the form returns RESULT_OK.
            case R.id.enter_manually:
                Intent intent = new Intent(DrugsDiagnosticsOrderActivity.this, ShippingAddressActivity.class);
                String city = AppPreferences.getInstance(DrugsDiagnosticsOrderActivity.this).getString("user_city", "");
                String state = AppPreferences.getInstance(DrugsDiagnosticsOrderActivity.this).getString("user_state", "");
                intent.putExtra("SATENAME", state);
                intent.putExtra("CITYNAME", city);
                intent.putExtra("DELIVER_ADDRESS", "addressActivity");
                intent.putExtra("ACTIVITY_NAME", "LabtestOrderActivity");
                startActivityForResult(intent, 200);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("Add Address")
                        .setLabel("Add Address")
                        .build());
                break;

            // Each tile case sets mPaymentSelected and restyles all three tiles, so exactly one
            // shows the tick, the selected background and white text. The gateway logo switches to
            // its white variant only for PayU.
            case R.id.payu_btn:

                mPaymentSelected = "payu";
                mPayUTickImage.setVisibility(View.VISIBLE);
                mPaymentTickImage.setVisibility(View.INVISIBLE);
                mCodTickImage.setVisibility(View.INVISIBLE);

                mCodBtn.setBackground(getResources().getDrawable(R.drawable.payment_option_bg));
                mPaymentRelBtn.setBackground(getResources().getDrawable(R.drawable.payment_option_bg));
                mPayUBtn.setBackground(getResources().getDrawable(R.drawable.payment_option_selected_bg));

                mPayUTxt.setTextColor(getResources().getColor(R.color.white));
                mPaymentTxt.setTextColor(getResources().getColor(R.color.payment_option_txt_color));
                mCodTxt.setTextColor(getResources().getColor(R.color.payment_option_txt_color));

                payU_img.setImageResource(R.drawable.payment_paybiz_wt);
                break;
            case R.id.payment_rel_btn:
                mPaymentSelected = "paytm";
                mPayUTickImage.setVisibility(View.INVISIBLE);
                mPaymentTickImage.setVisibility(View.VISIBLE);
                mCodTickImage.setVisibility(View.INVISIBLE);

                mCodBtn.setBackground(getResources().getDrawable(R.drawable.payment_option_bg));
                mPaymentRelBtn.setBackground(getResources().getDrawable(R.drawable.payment_option_selected_bg));
                mPayUBtn.setBackground(getResources().getDrawable(R.drawable.payment_option_bg));

                mPayUTxt.setTextColor(getResources().getColor(R.color.payment_option_txt_color));
                mPaymentTxt.setTextColor(getResources().getColor(R.color.white));
                mCodTxt.setTextColor(getResources().getColor(R.color.payment_option_txt_color));

                payU_img.setImageResource(R.drawable.payment_paybiz);
                break;
            case R.id.cod_btn:
                mPaymentSelected = "COD";
                mPayUTickImage.setVisibility(View.INVISIBLE);
                mPaymentTickImage.setVisibility(View.INVISIBLE);
                mCodTickImage.setVisibility(View.VISIBLE);

                mCodBtn.setBackground(getResources().getDrawable(R.drawable.payment_option_selected_bg));
                mPaymentRelBtn.setBackground(getResources().getDrawable(R.drawable.payment_option_bg));
                mPayUBtn.setBackground(getResources().getDrawable(R.drawable.payment_option_bg));

                mPayUTxt.setTextColor(getResources().getColor(R.color.payment_option_txt_color));
                mPaymentTxt.setTextColor(getResources().getColor(R.color.payment_option_txt_color));
                mCodTxt.setTextColor(getResources().getColor(R.color.white));

                payU_img.setImageResource(R.drawable.payment_paybiz);
                break;

        }
    }


    /**
     * Hides all three step panels and then shows v, so at most one panel is visible; passing any
     * other view leaves all three hidden.
     */
    public void expend(View v) {
        mdate_time_include.setVisibility(View.GONE);
        mpersonal_include.setVisibility(View.GONE);
        mpayment_include.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * GET of the profile for the saved user id, which is -1 when none is saved, sent with a JSON
     * Accept header and a fixed Authorization header. On status success it chains to the address
     * list and fills gender, name, email and mobile; other statuses and errors only log.
     */
    private void makeViewProfileReq() {

        int userId = AppPreferences.getInstance(DrugsDiagnosticsOrderActivity.this).getInt("user_id", -1);
        String url = Const.USER_VIEW_PROFILE + userId;
        Log.i("CHECK", "response  : " + url);


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("DeliveryAddressActivity", "View Profile Response :: " + response);
                            Login login;
                            Gson gson = new Gson();
                            try {
                                // A parse failure or a null field in the reply is swallowed by the
                                // catch, leaving the rest of the form as it was.
                                login = gson.fromJson(response.toString(), Login.class);

                                if (login.getStatus().equalsIgnoreCase("success")) {
                                    if (Utility.isNetworkAvailable(DrugsDiagnosticsOrderActivity.this)) {
                                        createGetDeliveryAddressParams();
                                    } else {
                                        Toast.makeText(DrugsDiagnosticsOrderActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                                    }
                                    // Gender is written to preferences and read back. A non-empty
                                    // value other than male or female leaves both radios unchecked
                                    // but still sets mGenderTxt, so the gender check passes with
                                    // that value.
                                    AppPreferences.getInstance(DrugsDiagnosticsOrderActivity.this).putString("user_gender", login.getGender());
                                    mGenderTxt = AppPreferences.getInstance(getApplicationContext()).getString("user_gender", "");
                                    if (mGenderTxt.equalsIgnoreCase("male")) {
                                        radioMale.setChecked(true);
                                    } else if (mGenderTxt.equalsIgnoreCase("female")) {
                                        radioFemale.setChecked(true);
                                    }

                                    // The server sends the text null for missing parts. First X
                                    // with last null gives X; first null with last Y gives " Y",
                                    // trimmed to Y; both null clear the field.
                                    if (login.getFirstName().equalsIgnoreCase("null") && login.getLastName().equalsIgnoreCase("null")) {
                                        name.setText("");
                                    } else {
                                        String nameStr = "";
                                        if (!login.getFirstName().equalsIgnoreCase("null")) {
                                            nameStr = login.getFirstName();
                                        }

                                        if (!login.getLastName().equalsIgnoreCase("null")) {
                                            nameStr = nameStr + " " + login.getLastName();
                                        }

                                        name.setText(nameStr.trim());
                                    }

                                    // Email and mobile follow the same rule: the text null becomes
                                    // an empty field.
                                    if (login.getEmailId().equalsIgnoreCase("null")) {
                                        email.setText("");
                                    } else {
                                        email.setText(login.getEmailId());
                                    }

                                    if (login.getMobile().equalsIgnoreCase("null")) {
                                        mobile.setText("");
                                    } else {
                                        mobile.setText(login.getMobile());
                                    }

                                }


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
                VolleyLog.d("DeliveryAddressActivity", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);

                return params;
            }
        };
        // Queued on the app-wide Volley queue under this tag, with HIGH priority from the override
        // above.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "DeliveryAddressActivity");
    }

    /**
     * show and hide act on the current mProgressDialog, which getCartReq may have replaced.
     */
    private void showProgressDialog() {
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        mProgressDialog.dismiss();
    }

    /**
     * Groups diagnosticsCart's tests by merchant id into a fresh cartMerchents, in first-seen
     * order. For example, merchant ids 5, 7, 5 give two entries: 5 holding the first and third
     * tests, 7 holding the second. The slot adapter then receives the grouped list together with
     * the total, amount, discount, badge and coupon views it writes to.
     */
    public void preferredDateAndTimeList() {
        tests = diagnosticsCart.getCartDetails().getTests();
        packages = diagnosticsCart.getCartDetails().getPackages();
        cartMerchents = new ArrayList<>();
        // Group the cart tests by merchant.
        boolean isMerchantExist;
        for (int i = 0; i < tests.size(); i++) {
            isMerchantExist = false;
            for (int j = 0; j < cartMerchents.size(); j++) {
                Log.d("getMerchantId111", String.valueOf(cartMerchents.get(j).getMerchantId()));
                // Merchant ids arrive as strings on the tests and are parsed here; a non-numeric
                // id throws, and getCartReq's catch then skips building the slot list.
                if (Integer.valueOf(tests.get(i).getMerchant_id()) == cartMerchents.get(j).getMerchantId()) {
                    isMerchantExist = true;
                    cartMerchents.get(j).getTests().add(tests.get(i));
                    break;
                }
            }
            if (!isMerchantExist) {
                CartMerchants cm = new CartMerchants();
                cm.setMerchantId(Integer.valueOf(tests.get(i).getMerchant_id()));
                cm.setOrder_id(diagnosticsCart.getCartDetails().getOrder_id());
                cm.setTransation(diagnosticsCart.getCartDetails().getTransaction_id());
                cm.setSamplePickupType(tests.get(i).getSample_pickup_type());
                // getSample_times must be non-null for the first test of every merchant, since it
                // supplies the served city for the whole group.
                cm.setCity_served(tests.get(i).getSample_times().getCity_served());

                List<Carttests> ct = new ArrayList<>();
                Carttests ctest = tests.get(i);
                Log.d("itemdata", ctest.getTest_name());
                ct.add(ctest);

                cm.setTests(ct);
                cartMerchents.add(cm);
            }
        }


        for (CartMerchants merchants : cartMerchents) {
            Log.d("getMerchantId", String.valueOf(merchants.getMerchantId()));
        }
        // The adapter receives the grouped merchants and several totals views, and it updates
        // those views as slots and charges change.
        labTestTimeSlotAdapter = new LabTestTimeSlotAdapter(DrugsDiagnosticsOrderActivity.this, cartMerchents, diagnosticsCart, grandtotal_val, mamountval
                , discoun_val, tvCartCount, coupon_resp);
        LinearLayoutManager lLayout = new LinearLayoutManager(DrugsDiagnosticsOrderActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(labTestTimeSlotAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(lLayout);
    }

    /**
     * Handles three results, all only with RESULT_OK: 200 from the address form reloads addresses,
     * while 100 from PayU and the Paytm request code open the payment popup. Cancelled or failed
     * results do nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            if (Utility.isNetworkAvailable(DrugsDiagnosticsOrderActivity.this)) {
                createGetDeliveryAddressParams();
            } else {
                Toast.makeText(DrugsDiagnosticsOrderActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Takes everything after txnid= in the PayU result text, up to the next &amp. A
                // result containing txnid=123&amp;status=ok gives 123, and a result with no &amp
                // after the id gives the rest of the text. A result without txnid= throws
                // ArrayIndexOutOfBoundsException.
                showPaymentReceivedPopup(data.getStringExtra("result").split("txnid=")[1].split("&amp")[0]);
            } else if (requestCode == PaytmConst.PAYTM_REQUEST_CODE) {
                showPaymentReceivedPopup(data.getStringExtra("TRANSACTION_ID"));
            }
        }
    }

    /**
     * Fills PaymentParams for the PayU SDK from the amount string set at the personal step and the
     * saved first name and email. The current time in milliseconds is the transaction id, so each
     * attempt differs. Because salt gets a non-null value just before the check, hashes are
     * computed locally by generateHashFromSDK, which then launches the SDK screen.
     */
    private void navigateToBaseActivity() {

        intent = new Intent(this, PayUBaseActivity.class);

        mPaymentParams = new PaymentParams();
        payuConfig = new PayuConfig();


        mPaymentParams.setKey(merchantKey);
        key = merchantKey;

        mPaymentParams.setAmount(PaytmConst.TXN_AMOUNT);
        mPaymentParams.setProductInfo("LabTest Browse and Buy");
        mPaymentParams.setFirstName(AppPreferences.getInstance(DrugsDiagnosticsOrderActivity.this).getString("user_first_name", ""));
        mPaymentParams.setEmail(AppPreferences.getInstance(DrugsDiagnosticsOrderActivity.this).getString("user_email", ""));


        /*
        * Transaction Id should be kept unique for each transaction.
        * */
        mPaymentParams.setTxnId("" + System.currentTimeMillis());

        /*
        * Surl --> Success url is where the transaction response is posted by PayU on successful transaction
        * Furl --> Failure url is where the transaction response is posted by PayU on failed transaction
        * */
        mPaymentParams.setSurl("https://payu.herokuapp.com/success");
        mPaymentParams.setFurl("https://payu.herokuapp.com/failure");

        mPaymentParams.setUdf1("");
        mPaymentParams.setUdf2("");
        mPaymentParams.setUdf3("");
        mPaymentParams.setUdf4("");
        mPaymentParams.setUdf5("");

        /*
         * User credentials are used for the stored card feature.
         * */
        mPaymentParams.setUserCredentials(merchantKey + ":");
        // Credentials are the merchant key followed by a colon with nothing after it. Since that
        // is not default, generateHashFromSDK also computes the four stored-card hashes.
        userCredentials = merchantKey + ":";

        mPaymentParams.setOfferKey("");


        /*
        * Salt is used for hash calculation.
        * */
        intent.putExtra("salt", Productionsaltkey);
        salt = Productionsaltkey;

        // env goes through a string and back: 0 gives environment 0, and any other value gives 1.
        String environment = "" + env;
        payuConfig.setEnvironment(environment.contentEquals("0") ? 0 : 1);

        // if salt is not passed we will call the server side hash generation code.
        if (salt == null) {
            generateHashFromServer(mPaymentParams);
        }
        // if salt is passed we will calculate the hash locally.
        else {
            generateHashFromSDK(mPaymentParams, Productionsaltkey);

        }
    }

    /*
    * This method generates hash from server.
    * */
    public void generateHashFromServer(PaymentParams mPaymentParams) {

        // Builds a form body of key=value pairs joined by &. Missing optional fields become empty
        // text and missing credentials become default. The body is then posted by
        // GetHashesFromServerTask, and values are appended as they are.
        StringBuffer postParamsBuffer = new StringBuffer();
        postParamsBuffer.append(concatParams("key", mPaymentParams.getKey()));
        postParamsBuffer.append(concatParams("amount", mPaymentParams.getAmount()));
        postParamsBuffer.append(concatParams("txnid", mPaymentParams.getTxnId()));
        postParamsBuffer.append(concatParams("email", null == mPaymentParams.getEmail() ? "" : mPaymentParams.getEmail()));
        postParamsBuffer.append(concatParams("productinfo", mPaymentParams.getProductInfo()));
        postParamsBuffer.append(concatParams("firstname", null == mPaymentParams.getFirstName() ? "" : mPaymentParams.getFirstName()));
        postParamsBuffer.append(concatParams("udf1", null == mPaymentParams.getUdf1() ? "" : mPaymentParams.getUdf1()));
        postParamsBuffer.append(concatParams("udf2", null == mPaymentParams.getUdf2() ? "" : mPaymentParams.getUdf2()));
        postParamsBuffer.append(concatParams("udf3", null == mPaymentParams.getUdf3() ? "" : mPaymentParams.getUdf3()));
        postParamsBuffer.append(concatParams("udf4", null == mPaymentParams.getUdf4() ? "" : mPaymentParams.getUdf4()));
        postParamsBuffer.append(concatParams("udf5", null == mPaymentParams.getUdf5() ? "" : mPaymentParams.getUdf5()));
        postParamsBuffer.append(concatParams("user_credentials", null == mPaymentParams.getUserCredentials() ? "default" : mPaymentParams.getUserCredentials()));

        if (mPaymentParams.getOfferKey() != null) {
            postParamsBuffer.append(concatParams("offer_key", mPaymentParams.getOfferKey()));
        }

        // Drops the trailing & left by concatParams, so key=K&amount=10& becomes key=K&amount=10.
        String postParams = postParamsBuffer.charAt(postParamsBuffer.length() - 1) == '&' ? postParamsBuffer.substring(0, postParamsBuffer.length() - 1).toString() : postParamsBuffer.toString();

        GetHashesFromServerTask getHashesFromServerTask = new GetHashesFromServerTask();
        getHashesFromServerTask.execute(postParams);
    }

    /**
     * Every pair ends with &, which generateHashFromServer strips from the last one; a null value
     * becomes the text null.
     */
    protected String concatParams(String key, String value) {
        return key + "=" + value + "&";
    }

    /**
     * Posts the form body off the main thread and copies each known hash key from the JSON reply
     * into PayuHashes, ignoring unknown keys. On an I/O or JSON error it returns whatever was
     * filled so far, possibly nothing, and onPostExecute still launches the SDK screen with it.
     */
    class GetHashesFromServerTask extends AsyncTask<String, String, PayuHashes> {
        @Override
        protected PayuHashes doInBackground(String... postParams) {
            PayuHashes payuHashes = new PayuHashes();
            try {
                URL url = new URL("https://payu.herokuapp.com/get_hash");
                String postParam = postParams[0];

                byte[] postParamsByte = postParam.getBytes("UTF-8");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Length", String.valueOf(postParamsByte.length));
                conn.setDoOutput(true);
                conn.getOutputStream().write(postParamsByte);

                InputStream responseInputStream = conn.getInputStream();
                StringBuffer responseStringBuffer = new StringBuffer();
                byte[] byteContainer = new byte[1024];
                // Reads the reply 1024 bytes at a time until read returns -1, appending each chunk
                // as it is decoded.
                for (int i; (i = responseInputStream.read(byteContainer)) != -1; ) {
                    responseStringBuffer.append(new String(byteContainer, 0, i));
                }

                JSONObject response = new JSONObject(responseStringBuffer.toString());

                Iterator<String> payuHashIterator = response.keys();
                while (payuHashIterator.hasNext()) {
                    String key = payuHashIterator.next();
                    switch (key) {
                        case "payment_hash":
                            payuHashes.setPaymentHash(response.getString(key));
                            break;
                        case "get_merchant_ibibo_codes_hash":
                            payuHashes.setMerchantIbiboCodesHash(response.getString(key));
                            break;
                        case "vas_for_mobile_sdk_hash":
                            payuHashes.setVasForMobileSdkHash(response.getString(key));
                            break;
                        case "payment_related_details_for_mobile_sdk_hash":
                            payuHashes.setPaymentRelatedDetailsForMobileSdkHash(response.getString(key));
                            break;
                        case "delete_user_card_hash":
                            payuHashes.setDeleteCardHash(response.getString(key));
                            break;
                        case "get_user_cards_hash":
                            payuHashes.setStoredCardsHash(response.getString(key));
                            break;
                        case "edit_user_card_hash":
                            payuHashes.setEditCardHash(response.getString(key));
                            break;
                        case "save_user_card_hash":
                            payuHashes.setSaveCardHash(response.getString(key));
                            break;
                        case "check_offer_status_hash":
                            payuHashes.setCheckOfferStatusHash(response.getString(key));
                            break;
                        case "check_isDomestic_hash":
                            payuHashes.setCheckIsDomesticHash(response.getString(key));
                            break;
                        default:
                            break;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return payuHashes;
        }

        @Override
        protected void onPostExecute(PayuHashes payuHashes) {
            super.onPostExecute(payuHashes);

            // lets set the hashes and proceed to the sdk flow
            launchSdkUI(payuHashes);
        }
    }

    /*
    * This function launches the sdk UI.
    * */
    public void launchSdkUI(PayuHashes payuHashes) {
        // Uses the intent field built in navigateToBaseActivity, so this must run after that
        // method. Request code 100 routes the result to the PayU branch of onActivityResult.
        intent.putExtra("payuConfig", payuConfig);
        intent.putExtra("payment_params", mPaymentParams);
        intent.putExtra("payu_hashes", payuHashes);
        intent.putExtra("salt", salt);
        startActivityForResult(intent, 100);
    }

    /*
    * This method generates hash from sdk
    */
    public void generateHashFromSDK(PaymentParams mPaymentParams, String salt) {
        // Computes every hash locally with PayUChecksum. Each hash is stored only when getHash
        // returns code 0; otherwise that slot stays unset and the SDK screen still opens. The
        // payment hash covers amount, key, transaction id, email, product info, first name and the
        // five udf fields. Its salt comes from the salt field, which holds the same value as the
        // salt argument here.
        PayuHashes payuHashes = new PayuHashes();
        PostData postData = new PostData();

        // payment Hash;
        checksum = null;
        checksum = new PayUChecksum();
        checksum.setAmount(mPaymentParams.getAmount());
        checksum.setKey(mPaymentParams.getKey());
        checksum.setTxnid(mPaymentParams.getTxnId());
        checksum.setEmail(mPaymentParams.getEmail());
        checksum.setSalt(this.salt);
        checksum.setProductinfo(mPaymentParams.getProductInfo());
        checksum.setFirstname(mPaymentParams.getFirstName());
        checksum.setUdf1(mPaymentParams.getUdf1());
        checksum.setUdf2(mPaymentParams.getUdf2());
        checksum.setUdf3(mPaymentParams.getUdf3());
        checksum.setUdf4(mPaymentParams.getUdf4());
        checksum.setUdf5(mPaymentParams.getUdf5());

        postData = checksum.getHash();
        if (postData.getCode() == 0) {
            payuHashes.setPaymentHash(postData.getResult());
        }

        // checksum for payment related details
        // the value should be either user credentials or default
        userCredentials = userCredentials == null ? "default" : userCredentials;

        // The payment-details hash uses the credentials, falling back to default when none were
        // set; the vas and merchant-code hashes always use default.
        postData = calculateHash(key, "payment_related_details_for_mobile_sdk", userCredentials, salt);
        if (postData != null && postData.getCode() == 0)
            payuHashes.setPaymentRelatedDetailsForMobileSdkHash(postData.getResult());


        // checksum for vas
        postData = calculateHash(key, "vas_for_mobile_sdk", "default", salt);
        if (postData != null && postData.getCode() == 0)
            payuHashes.setVasForMobileSdkHash(postData.getResult());

        // checksum for getIbibocodes
        postData = calculateHash(key, "get_merchant_ibibo_codes", "default", salt);
        if (postData != null && postData.getCode() == 0)
            payuHashes.setMerchantIbiboCodesHash(postData.getResult());

        // Card hashes matter only for stored cards, so they are skipped when the credentials are
        // default.
        if (!userCredentials.contentEquals("default")) {
            // checksum for stored cards
            postData = calculateHash(key, "get_user_cards", userCredentials, salt);
            if (postData != null && postData.getCode() == 0)
                payuHashes.setStoredCardsHash(postData.getResult());

            // checksum for save card
            postData = calculateHash(key, "save_user_card", userCredentials, salt);
            if (postData != null && postData.getCode() == 0)
                payuHashes.setSaveCardHash(postData.getResult());

            // checksum for delete card
            postData = calculateHash(key, "delete_user_card", userCredentials, salt);
            if (postData != null && postData.getCode() == 0)
                payuHashes.setDeleteCardHash(postData.getResult());

            // checksum for edit card
            postData = calculateHash(key, "edit_user_card", userCredentials, salt);
            if (postData != null && postData.getCode() == 0)
                payuHashes.setEditCardHash(postData.getResult());
        }


        // The offer key is an empty string rather than null after navigateToBaseActivity, so both
        // blocks run. When the second hash succeeds it replaces the offer-status hash written by
        // the first.
        if (mPaymentParams.getOfferKey() != null) {
            postData = calculateHash(key, "offer_key", mPaymentParams.getOfferKey(), salt);
            if (postData.getCode() == 0)
                payuHashes.setCheckOfferStatusHash(postData.getResult());
        }

        if (mPaymentParams.getOfferKey() != null) {
            postData = calculateHash(key, "check_offer_status", mPaymentParams.getOfferKey(), salt);
            if (postData != null && postData.getCode() == 0) {
                payuHashes.setCheckOfferStatusHash(postData.getResult());
            }
        }

        launchSdkUI(payuHashes);
    }

    /**
     * Builds a command hash from the key, the command name, one variable and the salt. Each call
     * replaces the shared checksum field, so checksum holds only the last hash computed.
     */
    private PostData calculateHash(String key, String command, String commandValue, String salt) {
        checksum = null;
        checksum = new PayUChecksum();
        checksum.setKey(key);
        checksum.setCommand(command);
        checksum.setVar1(commandValue);
        checksum.setSalt(salt);
        PostData postData = checksum.getHash();
        return postData;
    }

    /**
     * This method can be used to generate the order id for Payments through paytm
     */
    private void initOrderId() {
        // A random UUID without its four hyphens gives 32 hex characters after the SHOPORDER
        // prefix, 41 characters in all. Because onStart calls this too, each return to the screen
        // gives the next Paytm attempt a new id.
        orderId = "SHOPORDER" + UUID.randomUUID().toString().replace("-", "");
        Log.d("orderId",orderId);
    }

    /**
     * Starts a Paytm production transaction for orderId and the amount string set at the personal
     * step. payment is set true before the outcome is known, which changes the icon paymentmethod
     * shows if the user goes back. Only the failure and success callbacks act; UI errors, no
     * network, authentication failure, page load errors and back-cancel pass without any message.
     */
    public void paytmOnStartTransaction() {
        PaytmPGService Service = PaytmPGService.getProductionService();

        Map<String, String> paramMap = new HashMap<String, String>();
        payment = true;
        int userid = AppPreferences.getInstance(DrugsDiagnosticsOrderActivity.this).getInt("user_id", -1);

        paramMap.put("ORDER_ID", orderId);
        paramMap.put("MID", PaytmConst.MID);
        // CUST plus the saved user id: 42 gives CUST42, and a missing id gives CUST-1.
        paramMap.put("CUST_ID", "CUST" + userid);
        paramMap.put("CHANNEL_ID", PaytmConst.CHANNEL_ID);
        paramMap.put("INDUSTRY_TYPE_ID", PaytmConst.INDUSTRY_TYPE_ID);
        paramMap.put("WEBSITE", PaytmConst.WEBSITE);
        paramMap.put("TXN_AMOUNT", PaytmConst.TXN_AMOUNT);
        paramMap.put("THEME", PaytmConst.THEME);

        PaytmOrder Order = new PaytmOrder(paramMap);

        // Checksum generation and verification endpoints
        PaytmMerchant Merchant = new PaytmMerchant(
                "https://payments.example/checksum/paytmCheckSumGenerator.jsp",
                "https://payments.example/checksum/paytmCheckSumVerify.jsp");

        // Binds the order parameters and both checksum endpoints to the service before the
        // transaction starts.
        Service.initialize(Order, Merchant, null);

        Service.startPaymentTransaction(this, true, true,
                new PaytmPaymentTransactionCallback() {
                    public void someUIErrorOccurred(String inErrorMessage) {
                    }

                    public void networkNotAvailable() {
                    }

                    public void clientAuthenticationFailed(String inErrorMessage) {
                    }

                    public void onErrorLoadingWebPage(int iniErrorCode,
                                                      String inErrorMessage, String inFailingUrl) {

                    }

                    public void onBackPressedCancelTransaction() {

                    }

                    public void onTransactionFailure(String inResponse, Bundle inResultData) {

                        Log.d("LOG", "Payment Transaction Failed " + inResponse);
                        Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
                    }


                    // Passes the TXNID value as text to the payment popup; String.valueOf turns a
                    // missing value into the text null rather than throwing.
                    public void onTransactionSuccess(Bundle inResponse) {
                        try {
                            Log.d("LOG", "Payment Transaction is successful " + inResponse.get("TXNID"));
                            String transactionId = String.valueOf(inResponse.get("TXNID"));

                            showPaymentReceivedPopup(transactionId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Shows the payment confirmation. Tapping its button repeats the COD path's Rx check: it
     * uploads prescriptions and then posts when non-OTC drugs are included, and posts at once
     * otherwise. It does nothing when offline except show a toast.
     */
    private void showPaymentReceivedPopup(String transactionId){
        final Dialog dialog = new Dialog(DrugsDiagnosticsOrderActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.payment_received_popup);

        Button yes = (Button) dialog.findViewById(R.id.yesBtn);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Utility.isNetworkAvailable(DrugsDiagnosticsOrderActivity.this)) {

                    int RX_COUNT = 0;
                    if (drugsCart.getCartData().getDrugs() != null && !drugsCart.getPaymentFor().equalsIgnoreCase("diag")) {
                        if (drugsCart.getCartData().getDrugs().getDrugsdata().size() > 0) {
                            for (int i = 0; i < drugsCart.getCartData().getDrugs().getDrugsdata().size(); i++) {
                                if (!drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getDrugtype().equalsIgnoreCase("OTC")) {
                                    RX_COUNT = RX_COUNT + 1;
                                }
                            }
                        }
                    }
                    if (RX_COUNT > 0) {
                        new UploadPrescriptionTask().execute();
                    } else {
                        makePaymentParams();
                    }
                } else {
                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }

            }
        });
        dialog.show();
    }


    /**
     * Runs on every return to the screen. It gives the next Paytm attempt a new order id and keeps
     * the keyboard hidden at first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initOrderId();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Builds the order request {paymentdetails: {...}} from drugsCart, cartMerchents and the form,
     * then posts it with makePaymentReq. The grand total is the popup's combined figure, and each
     * part is filled only if the popup selected it. A part left out is sent as an object holding
     * just an order id of the text null. A JSONException logs and sends nothing.
     */
    private void setDateValues() {
        int userId = AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1);
        JSONObject totalpaymentDetails = new JSONObject();
        JSONObject paymentDetails = new JSONObject();

        try {
            paymentDetails.put("user_id", userId);
            paymentDetails.put("trans_id", drugsCart.getTran_id());
            paymentDetails.put("payment_type", mPaymentSelected);
            paymentDetails.put("digitised_id", drugsCart.getDigitizationId());
            // Same Rx rule as the COD path: drugs that are not OTC, counted only when the order is
            // not limited to lab tests.
            int RX_COUNT = 0;
            if (drugsCart.getCartData().getDrugs() != null && !drugsCart.getPaymentFor().equalsIgnoreCase("diag")) {
                if (drugsCart.getCartData().getDrugs().getDrugsdata().size() > 0) {
                    for (int i = 0; i < drugsCart.getCartData().getDrugs().getDrugsdata().size(); i++) {
                        if (!drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getDrugtype().equalsIgnoreCase("OTC")) {
                            RX_COUNT = RX_COUNT + 1;
                        }
                    }
                }
            }
            paymentDetails.put("Rx_count", RX_COUNT);
            paymentDetails.put("grand_total_amount", drugsCart.getDrugAndDiagGrandbTotal());
            // Delivery charge defaults to 0 and is replaced below only when the drugs section is
            // filled.
            paymentDetails.put("DrugDeliveryCharge", 0);


            JSONObject jsonDrugs = new JSONObject();

            // Drugs are included when the section exists, payment is not lab-only, and the list is
            // not empty. Each drug becomes one item with its name, ids, prices, quantity, type and
            // SKU.
            if (drugsCart.getCartData().getDrugs() != null && !drugsCart.getPaymentFor().equalsIgnoreCase("diag") && drugsCart.getCartData().getDrugs().getDrugsdata().size() != 0) {
                paymentDetails.put("DrugDeliveryCharge", drugsCart.getDrugsDeliveryCharges());
                jsonDrugs.put("drugorder_id", drugsCart.getCartData().getDrugs().getOrder_id());
                jsonDrugs.put("drug_gross_total", drugsCart.getDrugsSubTotal());
                jsonDrugs.put("drug_delivery_charge", drugsCart.getDrugsDeliveryCharges());
                jsonDrugs.put("drug_discount", drugsCart.getDrugsDiscount());
                jsonDrugs.put("drug_net_price", drugsCart.getDrugsGrandbTotal());

                JSONArray drugsArray = new JSONArray();
                for (int i = 0; i < drugsCart.getCartData().getDrugs().getDrugsdata().size(); i++) {
                    JSONObject drugsItem = new JSONObject();
                    drugsItem.put("drug_name", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getDrug_name());
                    drugsItem.put("drug_id", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getDrug_id());
                    drugsItem.put("suborder_id", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getSuborder_id());
                    drugsItem.put("Mrp_price", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getMrp_price());
                    drugsItem.put("ItemTotalPrice", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getItemTotalPrice());
                    drugsItem.put("itemQuantity", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getItemQuantity());
                    drugsItem.put("drugtype", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getDrugtype());
                    drugsItem.put("Skucode", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getSkucode());
                    drugsArray.put(drugsItem);
                }
                jsonDrugs.put("drugsitems", drugsArray);
            }else {
                jsonDrugs.put("drugorder_id", "null");
            }
            paymentDetails.put("Drugs", jsonDrugs);

            JSONObject jsonDiag = new JSONObject();
            // Lab tests are included when diagnostics exist, payment is not drug-only, and
            // drugsCart's merchant list is not empty. Items come from the activity's
            // cartMerchents, one per test, and each carries its merchant id.
            if (drugsCart.getCartData().getDiagnostics() != null && !drugsCart.getPaymentFor().equalsIgnoreCase("drug") && drugsCart.getCartMerchents().size() != 0) {
                JSONArray diagArray = new JSONArray();
                for (int i = 0; i < cartMerchents.size(); i++) {
                    for (int j = 0; j < cartMerchents.get(i).getTests().size(); j++) {
                        JSONObject diagItem = new JSONObject();
                        diagItem.put("item_id", cartMerchents.get(i).getTests().get(j).getTest_id());
                        diagItem.put("item_price", cartMerchents.get(i).getTests().get(j).getItem_price());
                        diagItem.put("happ_sku_code", cartMerchents.get(i).getTests().get(j).getHapp_sku_code());
                        diagItem.put("fk_globalDiag_id", cartMerchents.get(i).getTests().get(j).getTest_id());
                        diagItem.put("diagnostic_type", cartMerchents.get(i).getTests().get(j).getDiagnostic_type());
                        diagItem.put("merchantid", cartMerchents.get(i).getMerchantId());
                        diagItem.put("merchant_name", cartMerchents.get(i).getTests().get(j).getMerchant_name());
                        Log.d("merchantname", cartMerchents.get(i).getTests().get(j).getMerchant_name());
                        diagItem.put("item_name", cartMerchents.get(i).getTests().get(j).getTest_name());
                        diagItem.put("sub_order_id", cartMerchents.get(i).getTests().get(j).getSub_order_id());
                        // Every item of a merchant takes the pickup type of that merchant's first
                        // test.
                        diagItem.put("sample_pickup_type", cartMerchents.get(i).getTests().get(0).getSample_pickup_type());
                        diagItem.put("delivery_timings_type", cartMerchents.get(i).getTests().get(j).getDelivery_timings_type());
                        // The test's hard-copy charge is sent only when the merchant has hard copy
                        // enabled; otherwise the charge is 0.
                        if (cartMerchents.get(i).isHardCopyChargeApplicable()) {
                            diagItem.put("deliverycharge", cartMerchents.get(i).getTests().get(j).getHard_copy_delivery_charge());
                        } else {
                            diagItem.put("deliverycharge", 0);
                        }
                        // Joins the merchant's selected date and slot with a comma, so date D and
                        // slot S give D,S. An unselected slot would appear as the text null, which
                        // the cart step blocks for orders that include lab tests.
                        String bookDateandTime = cartMerchents.get(i).getSelectedDate() + "," + cartMerchents.get(i).getSelectedSlot();
                        diagItem.put("whenTo", bookDateandTime);

                        diagArray.put(diagItem);
                    }
                }
                jsonDiag.put("diagorder_id", drugsCart.getCartData().getDiagnostics().getOrder_id());
                jsonDiag.put("diag_gross_total", drugsCart.getDiagSubTotal());
                jsonDiag.put("diag_discount", drugsCart.getDiagDiscount());
                jsonDiag.put("diag_net_price", drugsCart.getDiagGrandbTotal());
                jsonDiag.put("diagitems", diagArray);
            } else {
                jsonDiag.put("diagorder_id", "null");
            }
            paymentDetails.put("Diagnostics", jsonDiag);

            JSONObject personalDetails = new JSONObject();
            personalDetails.put("name", name.getText().toString());
            personalDetails.put("mobile", mobile.getText().toString());
            personalDetails.put("email", email.getText().toString());
            personalDetails.put("gender", mGenderTxt);
            // The address is sent by the checked adapter id; name, mobile, email and gender go as
            // entered in the form.
            personalDetails.put("deliveryaddress_id", mcheckedAddress);
            paymentDetails.put("Delivery_address", personalDetails);

            totalpaymentDetails.put("paymentdetails", paymentDetails);

            Log.d("paymentdetails", totalpaymentDetails.toString());

            makePaymentReq(totalpaymentDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Order submission always goes through here, from COD, from the payment popup or after a
     * prescription upload.
     */
    private void makePaymentParams() {
        setDateValues();
    }

    /**
     * Posts the order. When Status is Success it opens the success screen with the contact
     * details, the checked address text and the combined total, then finishes this activity. Any
     * other Status value is shown as a toast. A reply without Status, a network error or a parse
     * failure only hides the dialog and logs. The key has a capital S here, unlike the cart update
     * reply.
     */
    private void makePaymentReq(JSONObject params) {
        showProgressDialog();
        Log.i(S_TAG, "makepayment Request :: " + params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                Const.DRUGS_MAKEPAYMENT, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            if (response.has("Status")) {
                                if (response.getString("Status").equalsIgnoreCase("Success")) {
                                    Intent oredrsuccessintent = new Intent(DrugsDiagnosticsOrderActivity.this, LabTestOrderSuccessActivity.class);

                                    oredrsuccessintent.putExtra("NAME", name.getText().toString());
                                    oredrsuccessintent.putExtra("PHNO", mobile.getText().toString());
                                    oredrsuccessintent.putExtra("EMAIL_ID", email.getText().toString());
                                    // mAdapter is set by this point, because without it
                                    // mcheckedAddress stays -1 and the personal step cannot be
                                    // passed.
                                    oredrsuccessintent.putExtra("ADDRESS", mAdapter.getCheckedaddress());
                                    oredrsuccessintent.putExtra("AMOUNT", drugsCart.getDrugAndDiagGrandbTotal());
                                    Log.d("Email", email.getText().toString());
                                    startActivity(oredrsuccessintent);
                                    finish();
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                                } else {
                                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, response.getString("Status"), Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);

    }

    /**
     * Wraps the user id as {getdeliveryAddress: {userid: id}} and sends it if online. It runs
     * after the profile loads and again after a new address is saved.
     */
    public void createGetDeliveryAddressParams() {
        JSONObject addressobj = null;
        try {
            int userId = AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1);

            addressobj = new JSONObject();
            addressobj.put("userid", userId);

            JSONObject getdeliveryAddress = new JSONObject();
            getdeliveryAddress.put("getdeliveryAddress", addressobj);
            if (Utility.isNetworkAvailable(DrugsDiagnosticsOrderActivity.this)) {
                makegetAddresslistReq(getdeliveryAddress);
            } else {
                Toast.makeText(DrugsDiagnosticsOrderActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the address reply and shows the first address group in the recycler. A fresh adapter
     * replaces the old one on every reply, so any selection held by the old adapter is dropped.
     */
    private void makegetAddresslistReq(JSONObject params) {
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                Const.GET_ADD_ADDRESS, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            Log.i(S_TAG, "Get AddressList Response :: " + response);
                            Gson gson = new Gson();
                            try {
                                jsonDeliveryAddressResponse = gson.fromJson(response.toString(), JSONDeliveryAddressResponse.class);
                                Log.i(S_TAG, "jsonDeliveryAddressResponse :: " + jsonDeliveryAddressResponse);
                                // Only the first DelivaryAddress entry is used; an empty list
                                // throws and is caught, leaving the old adapter in place.
                                DelivaryAddress delivaryAddress = jsonDeliveryAddressResponse.getDelivaryAddressList().get(0);
                                List<CustomerAddress> customerAddressList = delivaryAddress.getCustomerAddressList();
                                // The list is reversed, wrapped, then reversed again, so the
                                // adapter gets the addresses in the server's order.
                                Collections.reverse(customerAddressList);
                                if (customerAddressList.size() > 0) {
                                    List<CustomerAddress> tempCustomerAddressList = new ArrayList<>();
                                    // Reserves 55 dp per address through dpToPx. At xdpi 320,
                                    // three addresses give 3 x 100 + 3 x 10 = 330 px.
                                    int height = (customerAddressList.size() * dpToPx(50)) + (customerAddressList.size() * dpToPx(5));
                                    mgetaddress_recycler.setMinimumHeight(height);
                                    for (CustomerAddress customerAddress : customerAddressList) {
                                        // Each address gets a single ItemAddressDetails copy of
                                        // its city, area, pincode, location, landmark and state.
                                        ItemAddressDetails itemAddressDetails = new ItemAddressDetails();
                                        itemAddressDetails.setCityname(customerAddress.getCityname());
                                        itemAddressDetails.setArea(customerAddress.getArea());
                                        itemAddressDetails.setPincode(customerAddress.getPincode());
                                        itemAddressDetails.setLocation(customerAddress.getLocation());
                                        itemAddressDetails.setLandmark(customerAddress.getLandmark());
                                        Log.d("landmark", itemAddressDetails.toString());
                                        itemAddressDetails.setState(customerAddress.getState());
                                        Log.d("state", customerAddress.getState());

                                        List<ItemAddressDetails> itemAddressDetailsList = new ArrayList<>();
                                        itemAddressDetailsList.add(itemAddressDetails);
                                        customerAddress.setItemAddressDetailsList(itemAddressDetailsList);
                                        tempCustomerAddressList.add(customerAddress);
                                    }
                                    Collections.reverse(tempCustomerAddressList);

                                    Log.i(S_TAG, "Session ID received");

                                    mAdapter = new AddressRecylerAdapter(getApplicationContext(), tempCustomerAddressList);
                                    mgetaddress_recycler.setAdapter(mAdapter);
                                    mgetaddress_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                    // Adds the divider only once, so reloading after a new address
                                    // does not stack dividers.
                                    if (mgetaddress_recycler.getItemDecorationCount() == 0) {
                                        mgetaddress_recycler.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
                                    }
                                    mgetaddress_recycler.setNestedScrollingEnabled(false);
                                } else {
                                    ((RobotoTextViewRegular) findViewById(R.id.choose_exitaddress)).setVisibility(View.GONE);

                                }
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
                hideProgressDialog();
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);

    }

    /**
     * Scales by horizontal physical dpi over 160 and rounds to the nearest pixel: 50 dp at xdpi
     * 420 is round(131.25) = 131 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view each time the activity resumes, including after the gateway
        // screens close.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    // coupon

    private void coupon() {
        // Sums hard-copy charges of merchants that have them enabled; the loop is skipped while
        // cartMerchents is still null. For example, charges 50 and 30 with only the first enabled
        // give 50.
        double HardcopychargesAmount=0.0;
        for (int i=0;cartMerchents != null && i<cartMerchents.size();i++){
            if (cartMerchents.get(i).isHardCopyChargeApplicable()){
                HardcopychargesAmount=HardcopychargesAmount+cartMerchents.get(i).getHardcopychargesAmount();
            }

        }
        // Only the diagnostics subtotal goes to the server; the hard-copy sum stays local and is
        // added to the total after the reply.
        subtotal = drugsCart.getDiagSubTotal();
        JSONObject couponobj = null;
        try {
            couponobj = new JSONObject();
            couponobj.put("subtotal", subtotal);
            couponobj.put("coupon", mcoupon_code.getText().toString());

            if (Utility.isNetworkAvailable(DrugsDiagnosticsOrderActivity.this)) {
                couponReq(couponobj,subtotal,HardcopychargesAmount);
            } else {
                Toast.makeText(DrugsDiagnosticsOrderActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the coupon reply to the lab-test totals in drugsCart, which the confirmation popup
     * reads later. With status success, the info text picks one of three outcomes: invalid,
     * applied, or anything else, which is shown as expired. A status other than success changes
     * nothing on screen.
     */
    private void couponReq(JSONObject params, final double netAmount, final double hardCopyCharges) {
        showProgressDialog();
        Log.i(S_TAG, "makepayment Request :: " + params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                Const.DISCOUNTAMT, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            Log.i(S_TAG, "makepayment Response :: " + response);
                            Gson gson = new Gson();
                            couponSuccess = gson.fromJson(response.toString(), CouponSuccess.class);
                            try {

                                if (couponSuccess.getStatus().equalsIgnoreCase("success")) {
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Orders Page")
                                            .setAction("Coupon Apply")
                                            .setLabel("Coupon_Apply")
                                            .build());
                                    if (couponSuccess.getInfo().equalsIgnoreCase("Invalid coupon")) {

                                        coupon_resp.setText("Sorry! Invalid coupon");
                                        discoun_val.setText(getResources().getString(R.string.rupees_symbol) + 0);
                                        // An invalid coupon resets the discount to 0 and the lab
                                        // total to subtotal plus hard-copy charges, for example
                                        // 500 + 50 = 550.
                                        grantotal = netAmount + hardCopyCharges;
                                        drugsCart.setDiagDiscount(0.0);
                                        drugsCart.setDiagGrandbTotal(grantotal);
                                        grandtotal_val.setText(getResources().getString(R.string.rupees_symbol) + grantotal);
                                        mamountval.setText(getResources().getString(R.string.rupees_symbol) + grantotal);
                                        coupon_resp.setTextColor(Color.parseColor("#E04A32"));

                                    } else if (couponSuccess.getInfo().equalsIgnoreCase("Your coupon applied successfully")) {

                                        // When applied, cost is the discount: subtotal 500,
                                        // charges 50 and cost 100 give a lab total of 450. A
                                        // non-numeric cost throws before any view changes, and the
                                        // catch leaves everything as it was.
                                        discount = Double.parseDouble(couponSuccess.getCost());
                                        discoun_val.setText(getResources().getString(R.string.rupees_symbol) + discount);
                                        coupon_resp.setText("Success! valid coupon");
                                        coupon_resp.setTextColor(Color.parseColor("#72A232"));
                                        grantotal = netAmount + hardCopyCharges;
                                        double grantotal_val = grantotal - discount;
                                        drugsCart.setDiagDiscount(discount);
                                        drugsCart.setDiagGrandbTotal(grantotal_val);
                                        grandtotal_val.setText(getResources().getString(R.string.rupees_symbol) + grantotal_val);
                                        mamountval.setText(getResources().getString(R.string.rupees_symbol) + grantotal_val);


                                    } else {
                                        // Any other info text resets the totals the same way as an
                                        // invalid coupon, with an expired message.
                                        coupon_resp.setText("Sorry!  coupon expired ");
                                        discoun_val.setText(getResources().getString(R.string.rupees_symbol) + 0);
                                        grantotal = netAmount + hardCopyCharges;
                                        drugsCart.setDiagDiscount(0.0);
                                        drugsCart.setDiagGrandbTotal(grantotal);
                                        grandtotal_val.setText(getResources().getString(R.string.rupees_symbol) + grantotal);
                                        mamountval.setText(getResources().getString(R.string.rupees_symbol) + grantotal);
                                        coupon_resp.setTextColor(Color.parseColor("#E04A32"));
                                    }

                                }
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
                hideProgressDialog();
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }


    /**
     * Uploads the prescription images held by DrugsCartFragment, then posts the order only when
     * the server confirms, with its own spinner blocking input meanwhile. upload stays false
     * unless the reply is JSON whose key status: (colon included) equals success. A null reply,
     * bad JSON or a missing key therefore all end in the failure message, with no order sent.
     */
    private class UploadPrescriptionTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog = null;
        private String response = "";
        private boolean upload = false;
        private String mPrescriptionId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DrugsDiagnosticsOrderActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading_txt));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {


            new DrugsCartFragment();
            // Reads the static image path list on the background thread; the list must hold the
            // paths chosen in the medicines tab.
            response = uploadFile((ArrayList<String>) DrugsCartFragment.listOfImagesPath);
            Log.i(S_TAG, "UPLOAD RESPONSE :: " + response);

            if (response != null) {
                try {
                    JSONObject j = new JSONObject(response);
                    Log.i(S_TAG, "UPLOAD RESPONSE JSON :: " + j);
                    if (j.has("status:")) {
                        if (j.getString("status:").equalsIgnoreCase("success")) {

                            upload = true;
                            // prescriptionId is kept when present; a success without it still
                            // allows the order.
                            if (j.has("prescriptionId")) {
                                mPrescriptionId = j.getString("prescriptionId");
                            }

                        } else {
                            upload = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // The order is posted from here only after a confirmed upload and a network check.
            if (!upload) {
                Utility.displayMessage(DrugsDiagnosticsOrderActivity.this, getResources().getString(R.string.precription_uploadfail_msg));
            } else {
                if (Utility.isNetworkAvailable(DrugsDiagnosticsOrderActivity.this)) {
                    makePaymentParams();
                } else {
                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Sends the images in one multipart request together with their paths, the user id, the
     * digitisation id, device info and the device id. It returns the last line of the reply, an
     * empty string when the reply has no lines, or null on an I/O error. It runs on the task's
     * background thread.
     */
    public String uploadFile(ArrayList<String> imgPaths) {
        Log.i(S_TAG, "Size before upload : " + imgPaths.size());
        String charset = "UTF-8";
        String response = "";
        String[] fileNames = new String[imgPaths.size()];
        File[] sourceFile = new File[imgPaths.size()];
        for (int i = 0; i < imgPaths.size(); i++) {
            sourceFile[i] = new File(imgPaths.get(i));
            fileNames[i] = imgPaths.get(i);
        }

        try {
            FileUploader multipart = new FileUploader(Const.SERVER_URL, charset);
            multipart.addHeaderField("User-Agent", "CodeJava");

            Log.i("TEST", "File Names :: " + Arrays.toString(imgPaths.toArray()));
            multipart.addFilePart("files[]", sourceFile);
            // file_names[] is the list's toString form, for example [a.jpg, b.jpg], rather than
            // one field per file.
            multipart.addFormField("file_names[]", Arrays.toString(imgPaths.toArray()));
            multipart.addFormField("partial_full", String.valueOf(1));
            multipart.addFormField("userid", String.valueOf(AppPreferences.getInstance(DrugsDiagnosticsOrderActivity.this).getInt("user_id", -1)));
            multipart.addFormField("digitization_id", drugsCart.getDigitizationId());
            multipart.addFormField("deviceInfo", getDeviceInfo());
            multipart.addFormField("deviceid", Utility.getDeviceId(DrugsDiagnosticsOrderActivity.this));
            Log.d("", "multipart : " + drugsCart.getDigitizationId());
            List<String> objResponse = multipart.finish();

            System.out.println("SERVER REPLIED:");

            for (String line : objResponse) {
                response = line;
                System.out.println(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            System.err.println(ex);
            response = null;
        }
        return response;
    }

    /**
     * Builds the serviceability request for the checked address. drugtotal is 1 when a drugs
     * section exists and payment is not lab-only. diagtotal is 1, with one {id} object per
     * merchant, when diagnostics exist and payment is not drug-only. Merchant ids 5 and 7 give
     * merchant [{"id":5},{"id":7}].
     */
    private void validcheckDistance() {
        JSONArray itemDetails_array1 = new JSONArray();

        JSONObject couponobj1 = null;
        try {
            couponobj1 = new JSONObject();
            // Reads the checked id again, so a change made after the earlier check still counts.
            mcheckedAddress = mAdapter.getCheckedItemId();
            couponobj1.put("address_id", mcheckedAddress);

            if (drugsCart.getCartData().getDrugs() != null && !drugsCart.getPaymentFor().equalsIgnoreCase("diag")) {
                couponobj1.put("drugtotal", 1);
            } else {
                couponobj1.put("drugtotal", 0);
            }

            if (drugsCart.getCartData().getDiagnostics() != null && !drugsCart.getPaymentFor().equalsIgnoreCase("drug")) {
                int merchentId;
                for (int i = 0; i < cartMerchents.size(); i++) {
                    JSONObject couponobj = new JSONObject();
                    merchentId = cartMerchents.get(i).getMerchantId();
                    couponobj.put("id", merchentId);
                    itemDetails_array1.put(couponobj);
                    Log.d("itemDetails_array1", "" + itemDetails_array1);
                    Log.d("checkdst", "" + cartMerchents.get(i).getMerchantId());
                }

                couponobj1.put("diagtotal", 1);
                couponobj1.put("merchant", itemDetails_array1);
            } else {
                couponobj1.put("diagtotal", 0);
            }

            Log.d("checkdst", "" + couponobj1);
            if (Utility.isNetworkAvailable(DrugsDiagnosticsOrderActivity.this)) {
                validcheckDistanceReq(couponobj1);
            } else {
                Toast.makeText(DrugsDiagnosticsOrderActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merchants tells which parts were checked. Both needs drugStatus and DiagStatus to be
     * success, DrugsOnly needs drugStatus, and DiagnosticsOnly needs DiagStatus; only then does
     * paymentmethod open the payment step. When Both fails, the lab-test message shows if drugs
     * passed, and the drugs message otherwise. A missing key throws and is caught with no message.
     */
    private void validcheckDistanceReq(JSONObject params) {
        showProgressDialog();
        Log.i(S_TAG, "makepayment Request :: " + params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                Const.CHECKDESTANCE, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            Log.i(S_TAG, "check distance Response :: " + response);

                            try {

                                if (response.getString("Merchants").equalsIgnoreCase("Both")) {

                                    if (response.getString("drugStatus").equalsIgnoreCase("success") && response.getString("DiagStatus").equalsIgnoreCase("success")) {
                                        paymentmethod();
                                    } else if (response.getString("drugStatus").equalsIgnoreCase("success")) {

                                        Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Lab tests merchents are not servicing in your location", Toast.LENGTH_LONG).show();

                                    } else {
                                        Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Drugs merchents are not servicing in your location", Toast.LENGTH_LONG).show();
                                    }

                                } else if (response.getString("Merchants").equalsIgnoreCase("DrugsOnly")) {

                                    if (response.getString("drugStatus").equalsIgnoreCase("success")) {
                                        paymentmethod();
                                    } else {
                                        Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Drugs merchents are not servicing in your location", Toast.LENGTH_LONG).show();
                                    }

                                } else if (response.getString("Merchants").equalsIgnoreCase("DiagnosticsOnly")) {

                                    if (response.getString("DiagStatus").equalsIgnoreCase("success")) {
                                        paymentmethod();
                                    } else {
                                        Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Lab tests merchents are not servicing in your location", Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, "some problem in checking distance", Toast.LENGTH_LONG).show();
                                }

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
                hideProgressDialog();
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    /**
     * Builds {cartData: {user_id}}, with the id as text, for the older cart endpoint handled by
     * getCartReq.
     */
    private void getCartItems() {

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(DrugsDiagnosticsOrderActivity.this).getInt("user_id", -1)));
            jsonObject.put("cartData", userObj);
            if (Utility.isNetworkAvailable(DrugsDiagnosticsOrderActivity.this)) {
                getCartReq(jsonObject);
            } else {
                Toast.makeText(DrugsDiagnosticsOrderActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces mProgressDialog with a new instance before showing it. The reply fills
     * diagnosticsCart and sets the badge to tests plus packages. Each package is converted into a
     * Carttests appended to the tests, so it is grouped and scheduled like a test, and then the
     * slot list is built. A network error closes the activity.
     */
    private void getCartReq(JSONObject params) {

        mProgressDialog = new ProgressDialog(DrugsDiagnosticsOrderActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        Log.d("params add cart :", params.toString());

        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                Const.GET_CART_ITEMS, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        hideProgressDialog();
                        try {
                            Log.i("", " Response :: " + response);

                            Gson gson = new Gson();
                            diagnosticsCart = gson.fromJson(response.toString(), DiagnosticsCart.class);
                            // Counted before packages are appended, so 3 tests and 1 package give
                            // 4, not 5.
                            int tests = diagnosticsCart.getCartDetails().getTests().size();
                            int packages = diagnosticsCart.getCartDetails().getPackages().size();

                            int totCart = (tests + packages);

                            // A zero total sets the text to 0 but leaves the badge's visibility
                            // unchanged.
                            if (totCart > 0) {
                                tvCartCount.setText(String.valueOf(totCart));
                                tvCartCount.setVisibility(View.VISIBLE);
                            } else {
                                tvCartCount.setText("0");
                            }
                            // Packages are added to the test list so they can be scheduled like tests.
                            for (int i = 0; i < diagnosticsCart.getCartDetails().getPackages().size(); i++) {
                                CartPackages cartPackages = diagnosticsCart.getCartDetails().getPackages().get(i);
                                com.quaretec.lth.models.labtests.Carttests cartTests = new com.quaretec.lth.models.labtests.Carttests();
                                cartTests.setTest_id(cartPackages.getPackage_id());
                                cartTests.setTest_name(cartPackages.getPackage_name());
                                cartTests.setTest_id(cartPackages.getPackage_id());
                                cartTests.setItem_price(cartPackages.getPackage_price());
                                cartTests.setSub_order_id(cartPackages.getSub_order_id());
                                cartTests.setMerchant_id(cartPackages.getMerchant_id());
                                cartTests.setDiagnostic_type(cartPackages.getDiagnostic_type());
                                cartTests.setHapp_sku_code(cartPackages.getHapp_sku_code());
                                cartTests.setSample_pickup_type(cartPackages.getSample_pickup_type());
                                cartTests.setDelivery_timings_type(cartPackages.getDelivery_timings_type());
                                cartTests.setFrom_time(cartPackages.getFrom_time());
                                cartTests.setTo_time(cartPackages.getTo_time());
                                cartTests.setMerchant_name(cartPackages.getMerchant_name());
                                cartTests.setHard_copy_available(cartPackages.getHard_copy_available());
                                cartTests.setHard_copy_delivery_charge(cartPackages.getHard_copy_delivery_charge());
                                cartTests.setOperational_from(cartPackages.getOperational_from());
                                cartTests.setOperational_to(cartPackages.getOperational_to());
                                cartTests.setWorking_times(cartPackages.getWorking_times());
                                cartTests.setSample_times(cartPackages.getSample_times());
                                cartTests.setSample_times(cartPackages.getSample_times());
                                diagnosticsCart.getCartDetails().getTests().add(cartTests);
                            }
                            // Runs only after the packages are appended, so the slot list covers
                            // both tests and packages.
                            preferredDateAndTimeList();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                finish();
                hideProgressDialog();
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");

    }

    private void unSelectPayUButtonByDefault() {
        // Resets only the PayU tile to its unselected look at startup.
        mPayUTickImage.setVisibility(View.INVISIBLE);
        mPayUBtn.setBackground(getResources().getDrawable(R.drawable.payment_option_bg));
        mPayUTxt.setTextColor(getResources().getColor(R.color.payment_option_txt_color));
        payU_img.setImageResource(R.drawable.payment_paybiz);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the action bar home item, though onCreate turns off the home-as-up display.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the payment step after the distance check passes. The personal icon becomes
     * sign_check; the payment icon is sign_check when payment is already true and sign_check_green
     * otherwise. Setting personal true makes later nextSlide calls take their first branch.
     */
    private void paymentmethod(){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Personal Details")
                .setAction("Personal Details")
                .setLabel("Personal Details Proceed")
                .build());
        if (payment) {
            mpersonalbtn.setBackgroundResource(R.drawable.sign_check);
            mpaymentbtn.setBackgroundResource(R.drawable.sign_check);
            expend(mpayment_include);
            payment_procced_layout.setVisibility(View.VISIBLE);
            personal_address_procced_layout.setVisibility(View.GONE);
            mscrollincludes.setVisibility(View.VISIBLE);
            tvSubHeader.setText(getResources().getString(R.string.Payment));
            personal = true;

        } else {
            mpersonalbtn.setBackgroundResource(R.drawable.sign_check);
            mpaymentbtn.setBackgroundResource(R.drawable.sign_check_green);
            expend(mpayment_include);
            payment_procced_layout.setVisibility(View.VISIBLE);
            personal_address_procced_layout.setVisibility(View.GONE);
            mscrollincludes.setVisibility(View.VISIBLE);
            tvSubHeader.setText(getResources().getString(R.string.Payment));
            personal = true;
        }
        mpayment_include.startAnimation(mslidLeft);
    }

    // checkout items

    private void getCartItemsRequest() {
        // Builds {checkout: {user_id, city}}, with the id as text and the saved city, then sends
        // it if online.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(DrugsDiagnosticsOrderActivity.this).getInt("user_id", -1)));
            userObj.put("city",AppPreferences.getInstance(DrugsDiagnosticsOrderActivity.this).getString("user_city",""));
            jsonObject.put("checkout", userObj);
            if (Utility.isNetworkAvailable(DrugsDiagnosticsOrderActivity.this)) {
                getCartRequesst(jsonObject);
            } else {
                Toast.makeText(DrugsDiagnosticsOrderActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the checkout reply into the static drugsCart, counts drugs, tests and packages for
     * the badge, and groups lab items by merchant into cartMerchents. It always ends by building
     * the tabs, even when parsing failed. No progress dialog is shown, and a network error only
     * logs, leaving the tabs unbuilt.
     */
    private void getCartRequesst(JSONObject params) {
        Log.d(S_TAG, "params add cart :" + params.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                Const.DRUGS_GET_CART_ITEMS, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.d(S_TAG, " Response :: " + response);
                            // For example, 2 drugs, 3 tests and 1 package give a badge of 6;
                            // packages are counted before they are appended to tests, so none is
                            // counted twice.
                            int totCart = 0;
                            Gson gson = new Gson();
                            drugsCart = gson.fromJson(response.toString(), DrugsCart.class);

                            if (drugsCart.getCartData().getDrugs() != null) {
                                int drugs = drugsCart.getCartData().getDrugs().getDrugsdata().size();
                                totCart = totCart + drugs;

                            }
                            if (drugsCart.getCartData().getDiagnostics() != null) {

                                tests = drugsCart.getCartData().getDiagnostics().getTests();
                                packages = drugsCart.getCartData().getDiagnostics().getPackages();
                                int testsCount = drugsCart.getCartData().getDiagnostics().getTests().size();
                                Log.d("testscount", String.valueOf(testsCount));
                                int packagesCount = drugsCart.getCartData().getDiagnostics().getPackages().size();
                                Log.d("packagescount", String.valueOf(packagesCount));
                                totCart = totCart + testsCount + packagesCount;
                                if (packages.size() > 0) {

                                    for (int i = 0; i < packages.size(); i++) {
                                        CartPackages cartPackages = packages.get(i);
                                        Carttests cartTests = new com.quaretec.lth.models.labtests.Carttests();
                                        cartTests.setTest_id(cartPackages.getPackage_id());
                                        cartTests.setTest_name(cartPackages.getPackage_name());
                                        cartTests.setTest_id(cartPackages.getPackage_id());
                                        cartTests.setItem_price(cartPackages.getPackage_price());
                                        cartTests.setSub_order_id(cartPackages.getSub_order_id());
                                        cartTests.setMerchant_id(cartPackages.getMerchant_id());
                                        cartTests.setDiagnostic_type(cartPackages.getDiagnostic_type());
                                        cartTests.setHapp_sku_code(cartPackages.getHapp_sku_code());
                                        cartTests.setSample_pickup_type(cartPackages.getSample_pickup_type());
                                        cartTests.setDelivery_timings_type(cartPackages.getDelivery_timings_type());
                                        cartTests.setFrom_time(cartPackages.getFrom_time());
                                        cartTests.setTo_time(cartPackages.getTo_time());
                                        cartTests.setMerchant_name(cartPackages.getMerchant_name());
                                        cartTests.setHard_copy_available(cartPackages.getHard_copy_available());
                                        cartTests.setHard_copy_delivery_charge(cartPackages.getHard_copy_delivery_charge());
                                        cartTests.setOperational_from(cartPackages.getOperational_from());
                                        cartTests.setOperational_to(cartPackages.getOperational_to());
                                        cartTests.setWorking_times(cartPackages.getWorking_times());
                                        cartTests.setSample_times(cartPackages.getSample_times());
                                        cartTests.setSample_times(cartPackages.getSample_times());
                                        // Packages are appended to the tests list just read from
                                        // the reply, so the grouping below treats them as tests.
                                        DrugsDiagnosticsOrderActivity.this.tests.add(cartTests);
                                    }
                                }

                                // Group the cart tests by merchant.
                                cartMerchents=new ArrayList<>();
                                boolean isMerchantExist;
                                // Same first-seen grouping as preferredDateAndTimeList, but the
                                // order id comes from the diagnostics section and the transaction
                                // id from drugsCart. The grouped list is stored into drugsCart
                                // only when there is at least one test.
                                if (tests.size() > 0) {
                                    for (int i=0;i<tests.size();i++) {
                                        isMerchantExist = false;
                                        for (int j=0;j<cartMerchents.size();j++){
                                            Log.d("getMerchantId111", String.valueOf(cartMerchents.get(j).getMerchantId()));
                                            if (Integer.valueOf(tests.get(i).getMerchant_id())==cartMerchents.get(j).getMerchantId()){
                                                isMerchantExist=true;
                                                cartMerchents.get(j).getTests().add(tests.get(i));
                                                break;
                                            }
                                        }
                                        if (!isMerchantExist){
                                            CartMerchants cm=new CartMerchants();
                                            cm.setMerchantId(Integer.valueOf(tests.get(i).getMerchant_id()));
                                            cm.setOrder_id(drugsCart.getCartData().getDiagnostics().getOrder_id());
                                            cm.setTransation(drugsCart.getTran_id());
                                            cm.setSamplePickupType(tests.get(i).getSample_pickup_type());
                                            cm.setCity_served(tests.get(i).getSample_times().getCity_served());

                                            List<Carttests> ct = new ArrayList<>();
                                            Carttests ctest=tests.get(i);
                                            Log.d("itemdata",ctest.getTest_name());
                                            ct.add(ctest);
                                            cm.setTests(ct);
                                            cartMerchents.add(cm);
                                        }
                                    }
                                    drugsCart.setCartMerchents(cartMerchents);
                                    for (CartMerchants merchants:cartMerchents){
                                        Log.d("getMerchantId", String.valueOf(merchants.getMerchantId()));

                                    }
                                }
                            }
                            Log.d("totCart", String.valueOf(totCart));

                            tvCartCount.setText(String.valueOf(totCart));
                            tvCartCount.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // On any parse error the badge shows 0, which orderContinue treats as
                            // an empty cart.
                            tvCartCount.setText("0");
                            tvCartCount.setVisibility(View.VISIBLE);

                        }
                        // The tabs are built after the reply is handled, so the fragments can read
                        // the freshly set drugsCart.
                        tabsView();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");

    }

    /**
     * Attaches a new two-page adapter on each call and links the tab strip and the pager in both
     * directions.
     */
    public void tabsView() {

        FragmentManager manager = getSupportFragmentManager();
        PagerAdapter adapter = new PagerAdapter(manager);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setTabsFromPagerAdapter(adapter);
    }

    /**
     * Page 0 holds the medicines fragment and page 1 the lab-tests fragment, and both receive
     * tvCartCount through newInstance. orderContinue and the popup switch to page 1 when a slot is
     * missing, so the page order matters.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            switch (position) {
                case 0:
                    new DrugsCartFragment();
                    frag = DrugsCartFragment.newInstance(tvCartCount);

                    break;

                case 1:
                    new DiagnosticsCartFragment();
                    frag = DiagnosticsCartFragment.newInstance(tvCartCount);
                    break;

            }
            return frag;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Titles follow the same positions as getItem.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = " ";
            switch (position) {
                case 0:
                    title = "Medicines";
                    break;
                case 1:
                    title = "Lab tests";
                    break;
            }
            return title;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Lets the user choose which parts to pay for and sets drugsCart's paymentFor and combined
     * total. Later steps use these for the amount, the Rx check and the order sections. paymentFor
     * is one of both, diag, drug or nill, and a null value becomes both with both boxes checked.
     */
    private void showPopUpForConfirmation(final boolean slotValidated) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.drugs_diagnostics_confirmation_popup);

        CardView layoutLabtests = (CardView) dialog.findViewById(R.id.layout_labtests);
        CardView layoutMedicines = (CardView) dialog.findViewById(R.id.layout_medicines);
        Button btnProceed = (Button) dialog.findViewById(R.id.proceed_btn);
        final CheckBox cbLabTest = (CheckBox) dialog.findViewById(R.id.cb_lab_test);
        final CheckBox cbDrugs = (CheckBox) dialog.findViewById(R.id.cb_drugs);
        TextView tvDiagPrice = (TextView) dialog.findViewById(R.id.tv_diag_price);
        TextView tvDrugPrice = (TextView) dialog.findViewById(R.id.tv_drug_price);
        final TextView tvGrandTotal = (TextView) dialog.findViewById(R.id.tv_grand_total);

        // The medicines card shows only when the drug total and subtotal are both positive. The
        // labs card shows only when the lab total is positive and merchants exist, so
        // getCartMerchents must be non-null here.
        if (drugsCart.getDrugsGrandbTotal() > 0 && drugsCart.getDrugsSubTotal() > 0) {
            layoutMedicines.setVisibility(View.VISIBLE);
        } else {
            layoutMedicines.setVisibility(View.GONE);
        }
        if (drugsCart.getDiagGrandbTotal() > 0 && drugsCart.getCartMerchents().size() > 0) {
            layoutLabtests.setVisibility(View.VISIBLE);
        } else {
            layoutLabtests.setVisibility(View.GONE);
        }
        tvDiagPrice.setText(getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(drugsCart.getDiagGrandbTotal()));
        tvDrugPrice.setText(getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(drugsCart.getDrugsGrandbTotal()));

        // Tapping a card toggles its box, recomputes paymentFor from both boxes and refreshes the
        // total. With labs 450 and medicines 300.5, both checked give 750.5 and unchecking labs
        // gives 300.5; nill gives 0.
        layoutLabtests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbLabTest.isChecked()) {
                    cbLabTest.setChecked(false);
                } else {
                    if (!cbLabTest.isChecked()) {
                        cbLabTest.setChecked(true);
                    }
                }

                if (cbLabTest.isChecked() && cbDrugs.isChecked()) {
                    drugsCart.setPaymentFor("both");
                } else if (cbLabTest.isChecked()) {
                    drugsCart.setPaymentFor("diag");
                } else if (cbDrugs.isChecked()) {
                    drugsCart.setPaymentFor("drug");
                } else {
                    drugsCart.setPaymentFor("nill");
                }

                double total = 0.0;
                if (drugsCart.getPaymentFor().equalsIgnoreCase("diag")) {
                    total = drugsCart.getDiagGrandbTotal();
                } else if (drugsCart.getPaymentFor().equalsIgnoreCase("drug")) {
                    total = drugsCart.getDrugsGrandbTotal();
                } else if (drugsCart.getPaymentFor().equalsIgnoreCase("both")) {
                    total = drugsCart.getDiagGrandbTotal() + drugsCart.getDrugsGrandbTotal();
                }
                drugsCart.setDrugAndDiagGrandbTotal(total);
                tvGrandTotal.setText(getResources().getString(R.string.rupees_symbol)+" "+new DecimalFormat("##.##").format(drugsCart.getDrugAndDiagGrandbTotal()));

            }
        });

        // Mirrors the lab card handler for the medicines checkbox, using the same rules for
        // paymentFor and the total.
        layoutMedicines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbDrugs.isChecked()) {
                    cbDrugs.setChecked(false);
                } else {
                    if (!cbDrugs.isChecked()) {
                        cbDrugs.setChecked(true);
                    }
                }
                if (cbLabTest.isChecked() && cbDrugs.isChecked()) {
                    drugsCart.setPaymentFor("both");
                } else if (cbLabTest.isChecked()) {
                    drugsCart.setPaymentFor("diag");
                } else if (cbDrugs.isChecked()) {
                    drugsCart.setPaymentFor("drug");
                } else {
                    drugsCart.setPaymentFor("nill");
                }

                double total = 0.0;

                if (drugsCart.getPaymentFor().equalsIgnoreCase("diag")) {
                    total = drugsCart.getDiagGrandbTotal();
                } else if (drugsCart.getPaymentFor().equalsIgnoreCase("drug")) {
                    total = drugsCart.getDrugsGrandbTotal();
                } else if (drugsCart.getPaymentFor().equalsIgnoreCase("both")) {
                    total = drugsCart.getDiagGrandbTotal() + drugsCart.getDrugsGrandbTotal();
                }
                drugsCart.setDrugAndDiagGrandbTotal(total);
                tvGrandTotal.setText(getResources().getString(R.string.rupees_symbol)+" "+new DecimalFormat("##.##").format(drugsCart.getDrugAndDiagGrandbTotal()));

            }
        });
        if (drugsCart.getPaymentFor() == null) {
            cbLabTest.setChecked(true);
            cbDrugs.setChecked(true);
            drugsCart.setPaymentFor("both");
        } else if (drugsCart.getPaymentFor().equalsIgnoreCase("both")) {
            cbLabTest.setChecked(true);
            cbDrugs.setChecked(true);
        } else if (drugsCart.getPaymentFor().equalsIgnoreCase("diag")) {
            cbLabTest.setChecked(true);
            cbDrugs.setChecked(false);
        } else if (drugsCart.getPaymentFor().equalsIgnoreCase("drug")) {
            cbLabTest.setChecked(false);
            cbDrugs.setChecked(true);
        } else if (drugsCart.getPaymentFor().equalsIgnoreCase("nill")) {
            cbLabTest.setChecked(false);
            cbDrugs.setChecked(false);
        }

        // The initial total follows the same rules, and any value not matched summs both parts.
        double total= 0.0;
        if (drugsCart.getPaymentFor().equalsIgnoreCase("diag")) {
            total = drugsCart.getDiagGrandbTotal();
        } else if (drugsCart.getPaymentFor().equalsIgnoreCase("drug")) {
            total = drugsCart.getDrugsGrandbTotal();
        } else if (drugsCart.getPaymentFor().equalsIgnoreCase("nill")) {
            total = 0;
        } else {
            total=drugsCart.getDiagGrandbTotal() + drugsCart.getDrugsGrandbTotal();
        }
        drugsCart.setDrugAndDiagGrandbTotal(total);
        tvGrandTotal.setText(getResources().getString(R.string.rupees_symbol)+new DecimalFormat("##.##").format(drugsCart.getDrugAndDiagGrandbTotal()));
        ImageView closeImageView = (ImageView) dialog.findViewById(R.id.dialogCancel);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Any choice that includes lab tests needs slotValidated; without it the pager jumps to
        // the lab tab with a message. Medicines alone proceed without a slot check. The dialog
        // closes in every case, including when nothing is checked.
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbLabTest.isChecked() && cbDrugs.isChecked()) {
                    drugsCart.setPaymentFor("both");
                    if (slotValidated) {
                        nextSlide();
                    } else {
                        viewPager.setCurrentItem(1,true);
                        Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Please select date and time for labtests", Toast.LENGTH_LONG).show();
                    }
                } else if (cbLabTest.isChecked()) {
                    drugsCart.setPaymentFor("diag");
                    if (slotValidated) {
                        nextSlide();
                    } else {
                        viewPager.setCurrentItem(1,true);
                        Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Please select date and time for labtests", Toast.LENGTH_LONG).show();
                    }
                } else if (cbDrugs.isChecked()) {
                    drugsCart.setPaymentFor("drug");
                    nextSlide();
                } else {
                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Please select Drugs or Labs to proceed", Toast.LENGTH_LONG).show();
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the combined total on the payment step and opens personal details only when that total
     * is above 0. With personal already true, the date and personal icons are both checked and the
     * cart proceed button is hidden. On the first pass the personal icon is sign_check_green.
     */
    private void nextSlide() {
        mamountval.setText(getResources().getString(R.string.rupees_symbol) + new DecimalFormat("##.##").format(drugsCart.getDrugAndDiagGrandbTotal()));

        if (drugsCart.getDrugAndDiagGrandbTotal() > 0) {
            if (personal){
                mpersonalbtn.setBackgroundResource(R.drawable.sign_check);
                mdatebtn.setBackgroundResource(R.drawable.sign_check);
                expend(mpersonal_include);
                personal_address_procced_layout.setVisibility(View.VISIBLE);
                mscrollincludes.setVisibility(View.VISIBLE);
                mdaterproceed.setVisibility(View.GONE);
                coupon.setVisibility(View.GONE);
                tvSubHeader.setText("Personal Details");
                Yourorder = true;
            }else {
                expend(mpersonal_include);
                personal_address_procced_layout.setVisibility(View.VISIBLE);
                coupon.setVisibility(View.GONE);
                Yourorder = true;
                mdatebtn.setBackgroundResource(R.drawable.sign_check);
                mpersonalbtn.setBackgroundResource(R.drawable.sign_check_green);
                mscrollincludes.setVisibility(View.VISIBLE);
                tvSubHeader.setText("Personal Details");
            }
            mpersonal_include.startAnimation(mslidLeft);
        } else {
            Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Please select Drugs or Labs to proceed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns a small XML-like string, for example
     * <deviceInfo><os>Android</os><version>R</version></deviceInfo> with R being
     * Build.VERSION.RELEASE, inserted without escaping.
     */
    public String getDeviceInfo(){

        String deviceInfo = "<deviceInfo>";
        deviceInfo = deviceInfo + "<os>";
        deviceInfo = deviceInfo + "Android";
        deviceInfo = deviceInfo + "</os>";

        deviceInfo = deviceInfo + "<version>";
        deviceInfo = deviceInfo + Build.VERSION.RELEASE;
        deviceInfo = deviceInfo + "</version>";
        deviceInfo = deviceInfo + "</deviceInfo>";

        return deviceInfo;
    }

    /**
     * Non-cancelable message dialog with one OK button. The second button is hidden, so OK is the
     * only way to close it.
     */
    private void noServicesAtLocationDialog(String text) {
        final Dialog dialog = new Dialog(DrugsDiagnosticsOrderActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_two_buttons);
        dialog.setCancelable(false);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialogMessage);

        dialogTitle.setText(getResources().getString(R.string.sorry_txt));
        dialogMessage.setText(text);


        Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
        yes.setText(getResources().getString(R.string.ok_txt));
        yes.setBackground(getResources().getDrawable(R.drawable.green_btn_bg));
        Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        no.setText(getResources().getString(R.string.exit_txt));
        no.setBackground(getResources().getDrawable(R.drawable.blue_btn_bg));
        no.setVisibility(View.GONE);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the current drug quantities as {updatecartdetails: {user_id, Trans_id, Drugs:
     * {drugorder_id, drugsitems}}}, with items carrying the same fields as in setDateValues. The
     * caller ensures the drugs section is non-null. A JSONException logs, and the cart step stops
     * there.
     */
    private void updateCartValues() {
        int userId = AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1);

        JSONObject drugsCartUpdate = new JSONObject();
        JSONObject updateCartDetails = new JSONObject();

        try {
            updateCartDetails.put("user_id",userId);
            updateCartDetails.put("Trans_id",drugsCart.getTran_id());

            JSONObject jsonDrugs = new JSONObject();
            jsonDrugs.put("drugorder_id", drugsCart.getCartData().getDrugs().getOrder_id());

            JSONArray drugsArray = new JSONArray();
            for (int i = 0; i < drugsCart.getCartData().getDrugs().getDrugsdata().size(); i++) {
                JSONObject drugsItem = new JSONObject();
                drugsItem.put("drug_name", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getDrug_name());
                drugsItem.put("drug_id", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getDrug_id());
                drugsItem.put("suborder_id", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getSuborder_id());
                drugsItem.put("Mrp_price", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getMrp_price());
                drugsItem.put("ItemTotalPrice", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getItemTotalPrice());
                drugsItem.put("itemQuantity", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getItemQuantity());
                drugsItem.put("drugtype", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getDrugtype());
                drugsItem.put("Skucode", drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getSkucode());
                drugsArray.put(drugsItem);
            }
            jsonDrugs.put("drugsitems",drugsArray);

            updateCartDetails.put("Drugs",jsonDrugs);

            drugsCartUpdate.put("updatecartdetails", updateCartDetails);

            Log.d("updatecartdetails", drugsCartUpdate.toString());

            updateCartReq(drugsCartUpdate);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues to orderContinue only when the lowercase status key equals Success. Other values
     * are shown as a toast, and errors or a missing key just hide the dialog.
     */
    private void updateCartReq(JSONObject params) {

        showProgressDialog();
        Log.i(S_TAG, "update cart Request :: " + params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                Const.DRUGS_CART_UPDATE, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("","update cart response :"+response);
                        hideProgressDialog();
                        try {
                            if (response.has("status")) {
                                if (response.getString("status").equalsIgnoreCase("Success")) {
                                    orderContinue();

                                } else {
                                    Toast.makeText(DrugsDiagnosticsOrderActivity.this, response.getString("status"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);

    }

    /**
     * Validates the cart step and opens the confirmation popup. slotValidated is false when any
     * lab merchant lacks a selected slot, and it is checked only when diagnostics exist. When a
     * prescription is required, the checks run as uploaded, then not empty, then slots chosen;
     * otherwise slots are checked before emptiness. Minimum order values are then compared for
     * each part present.
     */
    private void orderContinue(){
        // Every lab test merchant needs a selected slot.
        boolean slotValidated=true;
        if (drugsCart.getCartData().getDiagnostics() != null) {
            for (int i = 0; i <cartMerchents.size(); i++) {
                if (cartMerchents.get(i).getSelectedSlot() == null) {
                    slotValidated = false;
                    cartMerchents.get(i).getTests().get(0).getMerchant_name();
                    break;
                }
            }
        }
        // The prescription flags come from the checkout reply in drugsCart.
        if (drugsCart.isPrescriptionRequired()) {
            if (!drugsCart.isPrescriptionsUploaded()) {
                Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Your cart has Rx medicines. Please upload a prescription to proceed.",
                        Toast.LENGTH_LONG).show();
            } else if (Integer.parseInt(tvCartCount.getText().toString()) == 0) {
                Toast.makeText(DrugsDiagnosticsOrderActivity.this, getResources().getString(R.string.your_cart_empty_txt), Toast.LENGTH_LONG).show();
            }
            else if (!slotValidated){
                viewPager.setCurrentItem(1,true);
                Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Please select date and time for labtests", Toast.LENGTH_LONG).show();
            }
            else {
                if (drugsCart.getCartData().getDrugs() != null && drugsCart.getCartData().getDrugs().getDrugsdata().size() != 0) {
                    if (drugsCart.getCartData().getDiagnostics() != null && drugsCart.getCartMerchents().size() != 0) {
                        // With both parts present, the popup needs each subtotal to reach its
                        // minimum; otherwise one toast names the minimums not met. For example,
                        // medicines minimum 200 with subtotal 150 and labs minimum 300 with
                        // subtotal 400 show only the medicines minimum.
                        if (drugsCart.getDrugMinValue() <= drugsCart.getDrugsSubTotal() && drugsCart.getDiagMinOrderValue() <= drugsCart.getDiagSubTotal()) {
                            showPopUpForConfirmation(slotValidated);

                        } else if (drugsCart.getDrugMinValue() > drugsCart.getDrugsSubTotal() && drugsCart.getDiagMinOrderValue() > drugsCart.getDiagSubTotal()) {
                            Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Medicines minimum ordervalue : " + drugsCart.getDrugMinValue() + "\n" + "Lab tests minimum ordervalue : " + drugsCart.getDiagMinOrderValue(), Toast.LENGTH_LONG).show();
                        } else if (drugsCart.getDrugMinValue() > drugsCart.getDrugsSubTotal()) {
                            Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Medicines minimum ordervalue : " + drugsCart.getDrugMinValue(), Toast.LENGTH_LONG).show();
                        } else if (drugsCart.getDiagMinOrderValue() > drugsCart.getDiagSubTotal()) {
                            Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Lab tests minimum ordervalue : " + drugsCart.getDiagMinOrderValue(), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Drugs without lab merchants check only the medicines minimum.
                        if (drugsCart.getDrugMinValue() > drugsCart.getDrugsSubTotal()) {
                            Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Medicines minimum ordervalue : " + drugsCart.getDrugMinValue(), Toast.LENGTH_LONG).show();
                        } else {
                            showPopUpForConfirmation(slotValidated);
                        }
                    }


                } else {

                    // Without drugs, only the lab minimum is checked.
                    if (drugsCart.getDiagMinOrderValue() > drugsCart.getDiagSubTotal()) {
                        Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Lab tests minimum ordervalue : " + drugsCart.getDiagMinOrderValue(), Toast.LENGTH_LONG).show();
                    } else {
                        showPopUpForConfirmation(slotValidated);
                    }
                }
            }

        } else {
            // Same checks as above without the prescription step, and with slots checked before
            // the empty-cart test.
            if (!slotValidated){
                viewPager.setCurrentItem(1,true);
                Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Please select date and time for labtests", Toast.LENGTH_LONG).show();
            }
            else if (Integer.parseInt(tvCartCount.getText().toString()) == 0) {
                Toast.makeText(DrugsDiagnosticsOrderActivity.this, getResources().getString(R.string.your_cart_empty_txt), Toast.LENGTH_LONG).show();
            }
            else {
                if (drugsCart.getCartData().getDrugs() != null && drugsCart.getCartData().getDrugs().getDrugsdata().size() != 0) {
                    if (drugsCart.getCartData().getDiagnostics() != null && drugsCart.getCartMerchents().size() != 0) {
                        if (drugsCart.getDrugMinValue() <= drugsCart.getDrugsSubTotal() && drugsCart.getDiagMinOrderValue() <= drugsCart.getDiagSubTotal()) {
                            showPopUpForConfirmation(slotValidated);
                        } else if (drugsCart.getDrugMinValue() > drugsCart.getDrugsSubTotal() && drugsCart.getDiagMinOrderValue() > drugsCart.getDiagSubTotal()) {
                            Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Medicines minimum ordervalue : " + drugsCart.getDrugMinValue() + "\n" + "Lab tests minimum ordervalue : " + drugsCart.getDiagMinOrderValue(), Toast.LENGTH_LONG).show();
                        } else if (drugsCart.getDrugMinValue() > drugsCart.getDrugsSubTotal()) {
                            Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Medicines minimum ordervalue : " + drugsCart.getDrugMinValue(), Toast.LENGTH_LONG).show();
                        } else if (drugsCart.getDiagMinOrderValue() > drugsCart.getDiagSubTotal()) {
                            Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Lab tests minimum ordervalue : " + drugsCart.getDiagMinOrderValue(), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        if (drugsCart.getDrugMinValue() > drugsCart.getDrugsSubTotal()) {
                            Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Medicines minimum ordervalue : " + drugsCart.getDrugMinValue(), Toast.LENGTH_LONG).show();
                        } else {
                            showPopUpForConfirmation(slotValidated);
                        }
                    }


                } else {

                    if (drugsCart.getDiagMinOrderValue() > drugsCart.getDiagSubTotal()) {
                        Toast.makeText(DrugsDiagnosticsOrderActivity.this, "Lab tests minimum ordervalue : " + drugsCart.getDiagMinOrderValue(), Toast.LENGTH_LONG).show();
                    } else {
                        showPopUpForConfirmation(slotValidated);
                    }
                }
            }
        }
        // The slide-in animation on the personal panel plays on every exit from this method,
        // including exits that only showed a toast.
        mpersonal_include.startAnimation(mslidLeft);
    }
}
