/*
 * Shows one pharmacy product, looked up by the slug passed in the launching intent, and lets the
 * user put it in a server-side cart and step its quantity up or down. On creation it builds the
 * custom toolbar, four restriction tabs and four detail tabs, then posts a details request. That
 * response fills the views, removes detail tabs that have no content and attaches a ViewPager.
 * Each resume and each successful cart change re-fetches the cart, which sets the badge count and,
 * when a cart line's name matches the loaded drug, the on-screen counter. The click handler, the
 * cart calls and the cart refresh all share mCounter and mDrugsItems, so the cart buttons expect
 * the details response to have been stored first.
 */
package com.quaretec.lth.activities.drugsBrowseandBuy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.fragments.drugsBrowseandBuy.FaqsFragment;
import com.quaretec.lth.fragments.drugsBrowseandBuy.HowToTakeDrugFragment;
import com.quaretec.lth.fragments.drugsBrowseandBuy.InstructionsFragment;
import com.quaretec.lth.fragments.drugsBrowseandBuy.UnderstandDrugFragment;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsAddCartResponse;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsItems;
import com.quaretec.lth.models.drugsBrowseandBuy.Faq;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that listens for clicks on every toolbar and content control, and acts as the
 * interaction listener that each detail fragment type asks its host to implement.
 */
public class MedicineDetailsActivity extends AppCompatActivity implements View.OnClickListener,FaqsFragment.OnListFragmentInteractionListener, UnderstandDrugFragment.OnFragmentInteractionListener,InstructionsFragment.OnFragmentInteractionListener,HowToTakeDrugFragment.OnFragmentInteractionListener{

    /**
     * String screenTag for Google analytics.
     */
    private static String S_TAG = "Drug Details Screen";

    /**
     * TextView Obj for toolbar title
     */
    private TextView tvTitle = null;

    /**
     * TextView Obj for toolbar cart_count
     */
    private TextView tvCartCount = null;

    /**
     * RelativeLayout Obj for cart layout
     */
    private RelativeLayout cartLayout = null;

    /**
     * ImageView Obj for back image
     */
    private ImageView ivBack = null;

    /**
     * ImageView Obj for home image
     */
    private ImageView ivHome = null;

    /**
     * ImageView Obj for search image
     */
    private ImageView ivSearch = null;

    /**
     * Create the instance of Google analytics tracker
     */
    private Tracker mTracker = null;

    /**
     * TextView Obj for drug name.
     */
    private TextView mDrugNameTxt = null;

    /**
     * TextView Obj for drug manufacturer name.
     */
    private TextView mDrugMerchantName = null;

    /**
     * Private class level, Creates an dialog for waiting until server response loads.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Button reference variable for add to cart button
     */
    private Button mDrugsAddToCartBtn = null;

    /*
    * String Obj for drug slug.
    * */
    private String mSlug = "";

    /**
     * TextView Obj for drug Rx/OTC text.
     */
    private TextView mDrugType = null;

    /**
     * TextView Obj for drug mediciner type.
     */
    private TextView mMedicineType = null;

    /**
     * TextView Obj for drug price text.
     */
    private TextView mDrugPrice = null;

    /**
     * TextView Obj for drug quantity text.
     */
    private TextView mDrugHasQty = null;

    /**
     * TextView Obj for drug composition text.
     */
    private TextView mDrugComposition = null;

    /**
     * TabHost Obj for both restrctions text.
     */
    private TabHost mRestrictionsTabs = null;

    /**
     * TextView Obj for drug food content.
     */
    private TextView mFoodContent = null;

    /**
     * NetworkImageView Obj for drug image.
     */
    private NetworkImageView mDrugImage = null;

    /**
     * ImageLoader Obj for image loader.
     */
    private ImageLoader mImageLoader = null;

    /**
     * TextView Obj for drug alchohol content.
     */
    private TextView mAlcoholContent = null;

    /**
     * TextView Obj for drug pregnancy content.
     */
    private TextView mPregnancyContent = null;

    /**
     * TextView Obj for drug lactanation content.
     */
    private TextView mLactationContent = null;

    /**
     * LinearLayout Obj for more details view.
     */
    private LinearLayout mMoreDetailsBtn = null;

    /**
     * LinearLayout Obj for more details view.
     */
    private LinearLayout mMoreDetailsLay = null;

    /** Response class object for add to cart */
    private DrugsAddCartResponse mDrugsAddCartResponse = null;

    /** Items class object for drugs */
    private DrugsItems mDrugsItems = null;

    /*
    * TabLayout obj for more details sub tabs
    * */
    private TabLayout mDrugMoreDetailsTabs = null;

    /*
    * Faq fragment obj for faqs
    * */
    private FaqsFragment mFaqFragment = null;

    /**
     * Tappable area inside the expanded details; a click hides the description and shows the
     * more-details button again.
     */
    private LinearLayout mMoreDetailsExpandedLay = null;

    /**
     * Step sent with each cart call: 1 for add or increment, -1 for decrement. It is never the
     * total number of units in the cart.
     */
    private int mQuantity = 0;

    /**
     * The substitutes card and its inner layout are shown together only when the details response
     * lists at least one generic drug.
     */
    private LinearLayout mShowSubstitutesLay = null;

    private CardView mShowSubstitutesCard = null;


    /**
     * Detail fragments are created once in initViews; their argument bundles are filled from the
     * details response before the pager is attached.
     */
    private UnderstandDrugFragment mUnderstandDrugFragment = null;

    private InstructionsFragment mInstructionsFragment = null;

    private HowToTakeDrugFragment mHowToTakeDrugDragment = null;

    /**
     * Card wrapping the restriction tabs; hidden together with the TabHost when all four
     * restriction texts are empty.
     */
    private CardView mRestrictionsTabsCard = null;

    /**
     * Row holding the selected-quantity text; made visible on first add and hidden again when the
     * counter drops to 0.
     */
    private LinearLayout mQtySelectedLay = null;

    /**
     * Shows counter times minimum order quantity plus the medicine type, e.g. counter 3 with a
     * minimum of "10" gives "30 " followed by the type.
     */
    private TextView mDrugSelectedQty = null;

    /**
     * Increment and decrement controls; shown instead of the add button while the drug has units
     * in the cart.
     */
    private LinearLayout mDrugCounterLay = null;

    private Button mDrugIncrement = null;

    private Button mDrugDecrement = null;

    private TextView mDrugQuantity = null;

    /**
     * Units of this drug as shown on screen; set from the cart response and changed by clicks.
     * Zero means not in the cart, and onResume uses that to choose between the add button and the
     * counter.
     */
    private int mCounter = 0;

    /**
     * Assigned only in the details response handler, just before its adapter is set.
     */
    private ViewPager pager;

    /**
     * Detail pages in tab order; entry i must match tab i and tabNames entry i, because the pager
     * adapter reads both lists by position.
     */
    private List<Fragment> fragmentsArray = new ArrayList<Fragment>();

    /**
     * Page titles handed out by the adapter's getPageTitle; kept parallel with fragmentsArray.
     */
    private List<String> tabNames = new ArrayList<String>();

    /**
     * Untrimmed drug name from the details response, compared ignoring case with cart line names.
     * It is null until that response arrives, so a cart response processed earlier matches no
     * line.
     */
    private String mDrugName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_details);
        initViews();
        // The tracker is read after initViews; the analytics hits that use it are sent later, from
        // onResume and from clicks.
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Builds the toolbar, binds views, configures both tab sets, registers click listeners and
     * finally requests the drug details. It must run after setContentView because every lookup
     * below searches that layout.
     */
    private void initViews() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        ab.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Custom toolbar view carrying the title, the cart badge, back and home icons; its search
        // icon is hidden on this screen.
        View v = inflator.inflate(R.layout.diagnostics_menu_cart, null);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvCartCount = (TextView) v.findViewById(R.id.cart_count);
        cartLayout = (RelativeLayout) v.findViewById(R.id.cart_layout);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ivHome = (ImageView) v.findViewById(R.id.iv_home);
        ivSearch = (ImageView) v.findViewById(R.id.iv_search);
        ivSearch.setVisibility(View.GONE);
        tvTitle.setText(getResources().getString(R.string.pharmacy_txt));
        // The badge stays blank until getCartReq writes a count.
        tvCartCount.setText("");
        ab.setCustomView(v);
        // After setCustomView the inflated view sits inside the Toolbar; zeroing the Toolbar's
        // padding and content insets lets the custom view span the full width.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        // Shared image loader used later by the NetworkImageView for the product picture.
        mImageLoader = AppController.getInstance().getImageLoader();
        if (getIntent() != null) {
            // Slug identifying the drug; sent in the details request and passed on to the
            // substitutes screen.
            mSlug = getIntent().getStringExtra("SLUG");
        }
        mDrugNameTxt = (TextView) findViewById(R.id.medicine_name);
        mDrugMerchantName = (TextView) findViewById(R.id.medicine_merchant_name);
        mDrugImage = (NetworkImageView) findViewById(R.id.medicine_image);
        mMedicineType = (TextView) findViewById(R.id.medicine_type);
        mDrugType = (TextView) findViewById(R.id.drug_type);
        mDrugPrice = (TextView) findViewById(R.id.medicine_special_price);
        mDrugHasQty = (TextView) findViewById(R.id.medicine_min_qunatity);
        mDrugCounterLay = (LinearLayout) findViewById(R.id.counter_lay);
        // The counter controls are app-specific button subclasses, stored in fields of their base
        // types.
        mDrugIncrement = (RobotoButtonTextRegular) findViewById(R.id.drug_increment);
        mDrugDecrement = (RobotoButtonTextRegular) findViewById(R.id.drug_decrement);
        mDrugQuantity = (RobotoButtonTextRegular) findViewById(R.id.drug_quantity);
        mDrugSelectedQty = (TextView) findViewById(R.id.medicine_selected_qunatity);
        mDrugComposition = (TextView) findViewById(R.id.medicine_composition);
        mFoodContent = (TextView) findViewById(R.id.food_desc);
        mAlcoholContent = (TextView) findViewById(R.id.alcohol_desc);
        mPregnancyContent = (TextView) findViewById(R.id.pregnancy_desc);
        mLactationContent = (TextView) findViewById(R.id.lactation_desc);
        mQtySelectedLay = (LinearLayout) findViewById(R.id.selected_qty_lay);
        mShowSubstitutesCard = (CardView) findViewById(R.id.substitutes_card);
        mShowSubstitutesLay = (LinearLayout) findViewById(R.id.substitutes_lay);
        mRestrictionsTabsCard = (CardView) findViewById(R.id.restrictions_tab_card);
        mMoreDetailsBtn = (LinearLayout) findViewById(R.id.more_details_lay);
        mMoreDetailsLay = (LinearLayout) findViewById(R.id.more_details_desc_lay);
        mMoreDetailsExpandedLay = (LinearLayout) findViewById(R.id.more_details_lay_expanded);
        mDrugMoreDetailsTabs = (TabLayout) findViewById(R.id.drug_tabhost);
        mDrugsAddToCartBtn = (Button) findViewById(R.id.add_to_cart_btn);
        mRestrictionsTabs = (TabHost) findViewById(R.id.restrictions_tabhost);
        // setup() must be called before tabs are added, because this TabHost is not hosted by a
        // TabActivity.
        mRestrictionsTabs.setup();
        mRestrictionsTabs.getTabWidget().setDividerDrawable(R.drawable.tab_bg_selector);
        // Hidden until an item is added or found in the cart; INVISIBLE keeps its space in the
        // layout.
        mDrugSelectedQty.setVisibility(View.INVISIBLE);
        // Each restriction tab shows an existing TextView from the layout as its content,
        // referenced by id, with an icon-and-label indicator built by createTabView.
        TabHost.TabSpec foodSpec = mRestrictionsTabs.newTabSpec("food");
        foodSpec.setContent(mFoodContent.getId());
        foodSpec.setIndicator(createTabView(this,R.string.food_txt,R.drawable.icon_food));
        TabHost.TabSpec alcoholSpec = mRestrictionsTabs.newTabSpec("alcohol");
        alcoholSpec.setContent(mAlcoholContent.getId());
        alcoholSpec.setIndicator(createTabView(this,R.string.alcohol_txt,R.drawable.icon_alchohol));
        TabHost.TabSpec pregnancySpec = mRestrictionsTabs.newTabSpec("pregnancy");
        pregnancySpec.setContent(mPregnancyContent.getId());
        pregnancySpec.setIndicator(createTabView(this,R.string.pregnancy_txt,R.drawable.icon_pregnancy));
        TabHost.TabSpec lactationSpec = mRestrictionsTabs.newTabSpec("lactation");
        lactationSpec.setContent(mLactationContent.getId());
        lactationSpec.setIndicator(createTabView(this,R.string.lactation_txt,R.drawable.icon_lactation));
        mRestrictionsTabs.addTab(foodSpec);
        mRestrictionsTabs.addTab(alcoholSpec);
        mRestrictionsTabs.addTab(pregnancySpec);
        mRestrictionsTabs.addTab(lactationSpec);
        // Initial highlight: the first (food) tab gets the bordered background and the other three
        // the white one; the change listener below keeps the same pattern.
        mRestrictionsTabs.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.bottom_border);
        mRestrictionsTabs.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.bottom_border_white);
        mRestrictionsTabs.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.bottom_border_white);
        mRestrictionsTabs.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.bottom_border_white);
        mRestrictionsTabs.setCurrentTab(0);
        // Detail tabs are added in the fixed order understand, instructions, faqs, how-to-take,
        // and both lists follow that order so the index-based removals in the details response
        // stay aligned.
        mFaqFragment = new FaqsFragment();
        mUnderstandDrugFragment = new UnderstandDrugFragment();
        mInstructionsFragment = new InstructionsFragment();
        mHowToTakeDrugDragment = new HowToTakeDrugFragment();
        mDrugMoreDetailsTabs.addTab(mDrugMoreDetailsTabs.newTab().setTag("understanddrug").setText(getResources().getString(R.string.understandurdrug_txt)));
        mDrugMoreDetailsTabs.addTab(mDrugMoreDetailsTabs.newTab().setTag("instructions").setText(getResources().getString(R.string.instructions_txt)));
        mDrugMoreDetailsTabs.addTab(mDrugMoreDetailsTabs.newTab().setTag("faqs").setText(getResources().getString(R.string.faqs_txt)));
        mDrugMoreDetailsTabs.addTab(mDrugMoreDetailsTabs.newTab().setTag("howtotake").setText(getResources().getString(R.string.howtotake_txt)));
        fragmentsArray.add(mUnderstandDrugFragment);
        fragmentsArray.add(mInstructionsFragment);
        fragmentsArray.add(mFaqFragment);
        fragmentsArray.add(mHowToTakeDrugDragment);
        tabNames.add(getResources().getString(R.string.understandurdrug_txt));
        tabNames.add(getResources().getString(R.string.instructions_txt));
        tabNames.add(getResources().getString(R.string.faqs_txt));
        tabNames.add(getResources().getString(R.string.howtotake_txt));
        // Moves the border background to the tab whose tag was chosen. Any tag other than food,
        // alcohol or pregnancy falls to the last branch and highlights the fourth (lactation) tab.
        mRestrictionsTabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if (s.equals("food")){
                    mRestrictionsTabs.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.bottom_border);
                    mRestrictionsTabs.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.bottom_border_white);
                    mRestrictionsTabs.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.bottom_border_white);
                    mRestrictionsTabs.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.bottom_border_white);

                }
                else if(s.equals("alcohol")){
                    mRestrictionsTabs.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.bottom_border_white);
                    mRestrictionsTabs.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.bottom_border);
                    mRestrictionsTabs.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.bottom_border_white);
                    mRestrictionsTabs.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.bottom_border_white);

                }
                else if(s.equals("pregnancy")){
                    mRestrictionsTabs.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.bottom_border_white);
                    mRestrictionsTabs.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.bottom_border_white);
                    mRestrictionsTabs.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.bottom_border);
                    mRestrictionsTabs.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.bottom_border_white);

                }else {
                    mRestrictionsTabs.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.bottom_border_white);
                    mRestrictionsTabs.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.bottom_border_white);
                    mRestrictionsTabs.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.bottom_border_white);
                    mRestrictionsTabs.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.bottom_border);

                }
            }
        });
        // All listeners point to onClick, which chooses its action by view id.
        ivBack.setOnClickListener(this);
        ivHome.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        mShowSubstitutesCard.setOnClickListener(this);
        mMoreDetailsBtn.setOnClickListener(this);
        mDrugsAddToCartBtn.setOnClickListener(this);
        mMoreDetailsExpandedLay.setOnClickListener(this);
        mDrugIncrement.setOnClickListener(this);
        mDrugDecrement.setOnClickListener(this);
        // Called last so every view the response handler fills is already bound.
        getDrugDetails();
    }

    /**
     * Maps a tag from the detail tabs to its fragment and passes it to replaceFragment; a tag not
     * listed does nothing.
     */
    private void setCurrentTabFragment(String tabName)
    {
        switch (tabName)
        {
            case "understanddrug":
                replaceFragment(mUnderstandDrugFragment);
                break;
            case "instructions":
                replaceFragment(mInstructionsFragment);
                break;
            case "faqs":
                replaceFragment(mFaqFragment);
                break;
            case "howtotake":
                replaceFragment(mHowToTakeDrugDragment);
                break;
        }
    }

    public void replaceFragment(Fragment fragment) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Decrement sends -1 and recomputes the selected text first, e.g. counter 2 to 1 with
            // a minimum of 10 gives "10 " plus the type. At zero it also hides the counter and
            // quantity row and shows the add button again.
            case R.id.drug_decrement:
                mQuantity = -1;
                mCounter -- ;
                mDrugSelectedQty.setText(mCounter * Integer.parseInt(mDrugsItems.getMinOrderquantity().trim())+ " " + mDrugsItems.getMedicinetype().trim());
                if (mCounter == 0) {
                    addItemsToCart(mQuantity, "Item removed from cart successfully");
                    mQtySelectedLay.setVisibility(View.INVISIBLE);
                    mDrugCounterLay.setVisibility(View.GONE);
                    mDrugsAddToCartBtn.setVisibility(View.VISIBLE);
                }
                else{
                    mDrugQuantity.setText(String.valueOf(mCounter));
                    addItemsToCart(mQuantity, "Item removed from cart successfully");
                }
                break;

            // Increment sends +1; this handler sets no upper limit on the counter.
            case R.id.drug_increment:
                mQuantity = 1;
                mCounter++;
                mDrugQuantity.setText(String.valueOf(mCounter));
                mDrugSelectedQty.setText(mCounter * Integer.parseInt(mDrugsItems.getMinOrderquantity().trim())+ " " + mDrugsItems.getMedicinetype().trim());
                addItemsToCart(mQuantity,"Item added to cart successfully");
                break;

            // First add resets the counter to 1 and swaps the add button for the counter controls
            // before the request is sent.
            case R.id.add_to_cart_btn:
                mQuantity = 1;
                mCounter = 1;
                mDrugsAddToCartBtn.setVisibility(View.GONE);
                mQtySelectedLay.setVisibility(View.VISIBLE);
                mDrugCounterLay.setVisibility(View.VISIBLE);
                mDrugQuantity.setText(String.valueOf(mCounter));
                mDrugSelectedQty.setText(mCounter * Integer.parseInt(mDrugsItems.getMinOrderquantity().trim())+ " " + mDrugsItems.getMedicinetype().trim());
                mDrugSelectedQty.setVisibility(View.VISIBLE);
                addItemsToCart(mQuantity,"Item added to cart successfully");
                break;

            // Opens the substitutes list with this drug's slug and its displayed name.
            case R.id.substitutes_card:
                Intent i = new Intent(this,GenericProductsActivity.class);
                i.putExtra("DRUG_SLUG",mSlug);
                i.putExtra("DRUG_NAME",mDrugNameTxt.getText().toString());
                startActivity(i);
                break;

            // Expands the description only while the more-details button is visible; the expanded
            // area's own click collapses it again.
            case R.id.more_details_lay:
                if (mMoreDetailsBtn.getVisibility() == View.VISIBLE) {
                    mMoreDetailsBtn.setVisibility(View.GONE);
                    mMoreDetailsLay.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.iv_back:
                finish();
                break;

            // Starts the home screen in a fresh task that clears the back stack. finish() only
            // schedules the close, so the analytics event after it is still sent.
            case R.id.iv_home:
                Intent intent = new Intent(this, HomeScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

                // Event Tracker : Google Analytics
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.home))
                        .setLabel(getResources().getString(R.string.home))
                        .build());

                break;

            // Opens the cart screen while this one stays on the stack; onResume re-fetches the
            // cart on return, so badge and counter reflect changes made there.
            case R.id.cart_layout:
                startActivity(new Intent(this, DrugsDiagnosticsOrderActivity.class));

                // Event Tracker : Google Analytics
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.cart_icon_txt))
                        .setLabel(getResources().getString(R.string.cart_txt))
                        .build());
                break;

            // Collapses the description and brings back the more-details button.
            case R.id.more_details_lay_expanded:
                mMoreDetailsLay.setVisibility(View.GONE);
                mMoreDetailsBtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * This method is used to Request cart items to our server
     */
    private void getCartItems() {

        // Body is {"checkout":{"user_id":..., "city":...}}. The user id comes from preferences as
        // a string, "-1" when none is stored, and the city falls back to an empty string. Without
        // a network only a toast is shown and no request is made.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
            userObj.put("city",AppPreferences.getInstance(this).getString("user_city", ""));
            jsonObject.put("checkout",userObj);

            if (Utility.isNetworkAvailable(this)) {
                getCartReq(jsonObject);
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the cart items and updates the cart count and the drug's quantity views.
     *
     * @param params holds the params details.
     */

    private void getCartReq(JSONObject params) {

        // The response is parsed into DrugsCart. The badge total is diagnostics tests plus
        // packages plus drug lines, e.g. 2 tests, 1 package and 3 drug lines give 6.
        Log.d(S_TAG, "params add cart : " + params.toString());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.DRUGS_GET_CART_ITEMS, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(S_TAG, " Response :: " + response);
                            // Writing "0" first means a response without cart data, or any
                            // exception while reading it, leaves the badge at 0.
                            tvCartCount.setText("0");
                            tvCartCount.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            DrugsCart drugsCart = gson.fromJson(response.toString(), DrugsCart.class);
                            if (drugsCart.getCartData() != null) {

                                int totCart = 0;
                                if (drugsCart.getCartData().getDiagnostics() != null){
                                    // When diagnostics are present both the tests and packages
                                    // lists are read; a failure there lands in the catch below and
                                    // the badge shows 0.
                                    int testscount = drugsCart.getCartData().getDiagnostics().getTests().size();
                                    Log.d("testscount", String.valueOf(testscount));
                                    int packagescount = drugsCart.getCartData().getDiagnostics().getPackages().size();
                                    Log.d("packagescount", String.valueOf(packagescount));
                                    totCart = testscount + packagescount;
                                }
                                if (drugsCart.getCartData().getDrugs() != null) {

                                    // Each drug line adds one to the badge regardless of its item
                                    // quantity.
                                    int itemsCount = drugsCart.getCartData().getDrugs().getDrugsdata().size();
                                    for (int k = 0; k < itemsCount; k++) {
                                        Log.i(S_TAG, "Description Drug Name : "+ mDrugName);
                                        String name = drugsCart.getCartData().getDrugs().getDrugsdata().get(k).getDrug_name();
                                        Log.i(S_TAG, "Cart Drug Id : "+ name);
                                        // A line whose name equals the loaded drug's name,
                                        // ignoring case, drives the counter: mCounter becomes that
                                        // line's item quantity, and the selected text uses the
                                        // line's own moq and sku type. If several lines match, the
                                        // last one wins.
                                        if (name.equalsIgnoreCase(mDrugName)) {
                                            Log.i(S_TAG, "Drug is in cart : "+ name);
                                            mDrugsAddToCartBtn.setVisibility(View.GONE);
                                            mDrugCounterLay.setVisibility(View.VISIBLE);
                                            mDrugQuantity.setText(String.valueOf(drugsCart.getCartData().getDrugs().getDrugsdata().get(k).getItemQuantity()));
                                            mCounter = drugsCart.getCartData().getDrugs().getDrugsdata().get(k).getItemQuantity();
                                            mDrugSelectedQty.setText(mCounter * Integer.parseInt(drugsCart.getCartData().getDrugs().getDrugsdata().get(k).getMoq().trim()) + " " + drugsCart.getCartData().getDrugs().getDrugsdata().get(k).getSku_type().trim());
                                            mDrugSelectedQty.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    totCart += itemsCount;
                                }
                                Log.d("totCart", String.valueOf(totCart));
                                tvCartCount.setText(String.valueOf(totCart));
                                tvCartCount.setVisibility(View.VISIBLE);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            tvCartCount.setText("0");
                            tvCartCount.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                // Any network or server error also shows the badge as 0.
                tvCartCount.setText("0");
                tvCartCount.setVisibility(View.VISIBLE);
            }
        }) {

            /**
             * Gives this request high priority in the queue.
             */
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }
        };

        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");

    }

    private void getDrugDetails() {
        // Body is {"DrugsSearchRequest":[{"slug":...}]}, a one-element array carrying the slug
        // from the intent. Without a network only a toast is shown.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = null;
        try {
            JSONObject userObj = new JSONObject();
            userObj.put("slug",mSlug);
            jsonArray = new JSONArray();
            jsonArray.put(userObj);
            jsonObject.put("DrugsSearchRequest",jsonArray);

            if (Utility.isNetworkAvailable(this)) {
                getDrugDetailsReq(jsonObject);
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the drug details and fills the screen and the more details tabs.
     *
     * @param params holds the params details.
     */

    private void getDrugDetailsReq(JSONObject params) {

        Log.d(S_TAG, "get drug details params :" + params.toString());
        // The progress dialog opened here is dismissed in the success path, the catch and the
        // error listener.
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.GET_DRUG_DETAILS, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.i(S_TAG, " get drug details Response :: " + response);
                        try {
                            // Views are filled only when status is "success"; otherwise control
                            // skips to the pager setup with all four detail pages still in place.
                            if (response.has("status") && response.getString("status").equals("success")){
                                if (response.has("Genericdrugs")){
                                    // getJSONArray throws when the value is not an array, which
                                    // ends in the catch; a non-empty array shows the substitutes
                                    // card.
                                    if (response.getJSONArray("Genericdrugs") != null && response.getJSONArray("Genericdrugs").length() >= 1) {
                                        mShowSubstitutesCard.setVisibility(View.VISIBLE);
                                        mShowSubstitutesLay.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        mShowSubstitutesCard.setVisibility(View.GONE);
                                        mShowSubstitutesLay.setVisibility(View.GONE);
                                    }
                                }
                                // DrugsProductDetails is read by position: index 0 is the product,
                                // index 1 an object holding "faq", index 2 an object holding
                                // "Understanddrug". Each later block runs only when the array is
                                // long enough.
                                if (response.has("DrugsProductDetails")){
                                    Gson gson = new Gson();
                                    JSONArray jsonArray = response.getJSONArray("DrugsProductDetails");
                                    mDrugsItems = gson.fromJson(String.valueOf(jsonArray.get(0)), DrugsItems.class);
                                    Log.i(S_TAG, "Drug Id :: "+ mDrugsItems.getDrug_id());
                                    mDrugName = mDrugsItems.getDrug_name();
                                    mDrugNameTxt.setText(mDrugsItems.getDrug_name().trim());
                                    mDrugMerchantName.setText(mDrugsItems.getManufacture().trim());
                                    // The picture is fetched asynchronously through the shared
                                    // image loader.
                                    mDrugImage.setImageUrl(mDrugsItems.getSkutypetypeimageurl(), mImageLoader);
                                    // Only a type equal to "OTC", ignoring case, is shown as sent,
                                    // in a color resource; any other value, including null, shows
                                    // the Rx string in a fixed hex color.
                                    if (mDrugsItems.getDrugtype() != null && mDrugsItems.getDrugtype().equalsIgnoreCase("OTC")) {
                                        mDrugType.setText(mDrugsItems.getDrugtype().trim());
                                        mDrugType.setTextColor(getResources().getColor(R.color.consultation_mode_txt_selected));
                                    } else {
                                        mDrugType.setText(getResources().getString(R.string.rx_txt));
                                        mDrugType.setTextColor(Color.parseColor("#FD5267"));
                                    }
                                    mMedicineType.setText(mDrugsItems.getMedicinetype().trim());
                                    mDrugPrice.setText(getResources().getString(R.string.rupees_symbol) + " " + mDrugsItems.getMrp_price().trim());
                                    mDrugHasQty.setText(mDrugsItems.getMinOrderquantity().trim() + " " + mDrugsItems.getMedicinetype().trim());
                                    // Commas split the composition into separate paragraphs, e.g.
                                    // "A,B" becomes "A\n\nB".
                                    if (mDrugsItems.getComposition().trim().contains(",")) {
                                        String compositions = mDrugsItems.getComposition().replaceAll(",","\n\n");
                                        mDrugComposition.setText(compositions.trim());
                                    } else {
                                        mDrugComposition.setText(mDrugsItems.getComposition().trim());
                                    }
                                    // When all four texts are empty the whole restriction card is
                                    // hidden. Otherwise each empty one gets placeholder text and
                                    // its tab indicator is hidden, e.g. only alcohol text present
                                    // leaves just the alcohol tab visible.
                                    if (mDrugsItems.getFood().trim().equals("") && mDrugsItems.getAlcohol().trim().equals("") && mDrugsItems.getPregnancy().trim().equals("") && mDrugsItems.getLactation().trim().equals("")) {
                                        mRestrictionsTabs.setVisibility(View.GONE);
                                        mRestrictionsTabsCard.setVisibility(View.GONE);
                                    }
                                    else {
                                        if (mDrugsItems.getFood().trim().equals(""))
                                        {
                                            mFoodContent.setText(getResources().getString(R.string.no_restriction_txt));
                                            mRestrictionsTabs.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
                                        }
                                        else {
                                            mFoodContent.setText(mDrugsItems.getFood().trim());
                                        }
                                        if (mDrugsItems.getAlcohol().trim().equals(""))
                                        {
                                            mAlcoholContent.setText(getResources().getString(R.string.no_restriction_txt));
                                            mRestrictionsTabs.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
                                        }
                                        else {
                                            mAlcoholContent.setText(mDrugsItems.getAlcohol().trim());
                                        }
                                        if (mDrugsItems.getPregnancy().trim().equals(""))
                                        {
                                            mPregnancyContent.setText(getResources().getString(R.string.no_restriction_txt));
                                            mRestrictionsTabs.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
                                        }
                                        else {
                                            mPregnancyContent.setText(mDrugsItems.getPregnancy().trim());
                                        }
                                        if (mDrugsItems.getLactation().trim().equals(""))
                                        {
                                            mLactationContent.setText(getResources().getString(R.string.no_restriction_txt));
                                            mRestrictionsTabs.getTabWidget().getChildTabViewAt(3).setVisibility(View.GONE);

                                        }
                                        else {
                                            mLactationContent.setText(mDrugsItems.getLactation().trim());
                                        }
                                    }
                                    // Unused detail pages are removed from the highest index down
                                    // (3, then 2, then 1, later 0), so each removal leaves lower
                                    // indexes unchanged, with tab, fragment and title removed
                                    // together. E.g. if faqs and instructions are empty, removing
                                    // 2 then 1 leaves understand and how-to-take at 0 and 1;
                                    // removing 1 first would shift faqs to index 1 and make index
                                    // 2 the how-to-take page.
                                    if (jsonArray.length() > 1){
                                        JSONObject jsonObject = jsonArray.getJSONObject(1);
                                        JSONArray faqsArr = jsonObject.optJSONArray("faq");
                                        // With no faq array and both texts empty the whole tab
                                        // strip is hidden and nothing is removed, so the pager
                                        // below is still built with all four pages.
                                        if(faqsArr == null && mDrugsItems.getInstructions().trim().equals("") && mDrugsItems.getHowdoitakedrug().trim().equals(""))
                                        {
                                            mDrugMoreDetailsTabs.setVisibility(View.GONE);
                                        }
                                        else
                                        {
                                            if (mDrugsItems.getHowdoitakedrug().trim().equals("")) {
                                                mDrugMoreDetailsTabs.removeTabAt(3);
                                                fragmentsArray.remove(3);
                                                tabNames.remove(3);
                                            }
                                            else
                                            {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("HOWTOTAKE",mDrugsItems.getHowdoitakedrug().trim());
                                                mHowToTakeDrugDragment.setArguments(bundle);
                                            }
                                            if (faqsArr == null) {
                                                mDrugMoreDetailsTabs.removeTabAt(2);
                                                fragmentsArray.remove(2);
                                                tabNames.remove(2);
                                            }
                                            else {
                                                    // The FAQs are parsed only to count them; the
                                                    // fragment receives the raw JSON text under "FAQS".
                                                    // An empty array is treated like a missing one and
                                                    // its page is removed.
                                                    Faq[] faq = gson.fromJson(String.valueOf(faqsArr), Faq[].class);
                                                    if (faq.length > 0) {
                                                        Log.i(S_TAG, "Faqs data :: " + String.valueOf(Arrays.asList(faq)));
                                                        mDrugsItems.setFaq(jsonObject.getJSONArray("faq"));
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("FAQS", String.valueOf(faqsArr));
                                                        mFaqFragment.setArguments(bundle);
                                                    }
                                                    else
                                                    {
                                                        mDrugMoreDetailsTabs.removeTabAt(2);
                                                        fragmentsArray.remove(2);
                                                        tabNames.remove(2);
                                                    }
                                            }
                                            if (mDrugsItems.getInstructions().trim().equals("")) {
                                                mDrugMoreDetailsTabs.removeTabAt(1);
                                                fragmentsArray.remove(1);
                                                tabNames.remove(1);
                                            }
                                            else
                                            {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("INSTRUCTIONS",mDrugsItems.getInstructions().trim());
                                                mInstructionsFragment.setArguments(bundle);
                                            }
                                        }
                                    }
                                    if (jsonArray.length() > 2){
                                        // Takes the first Understanddrug entry; getString throws
                                        // if either key is missing, which jumps to the catch and
                                        // skips the pager setup. Page 0 is removed only when both
                                        // texts are empty.
                                        JSONArray jsonArra = jsonArray.getJSONObject(2).getJSONArray("Understanddrug");
                                        JSONObject jsonObject = jsonArra.getJSONObject(0);
                                        mDrugsItems.setSide_effects(jsonObject.getString("side_effects"));
                                        mDrugsItems.setCommon_usage(jsonObject.getString("common_usage"));
                                        if (mDrugsItems.getCommon_usage().trim().equals("") && mDrugsItems.getSide_effects().trim().equals("")){
                                            mDrugMoreDetailsTabs.removeTabAt(0);
                                            fragmentsArray.remove(0);
                                            tabNames.remove(0);
                                        }
                                        else
                                        {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("SIDEEFFECTS",jsonObject.getString("side_effects"));
                                            bundle.putString("COMMONUSAGE",jsonObject.getString("common_usage"));
                                            mUnderstandDrugFragment.setArguments(bundle);
                                            replaceFragment(mUnderstandDrugFragment);
                                        }
                                    }
                                }
                            }
                            // The pager is built after pruning, so the adapter count equals the
                            // surviving pages; that count is fixed when the adapter is created.
                            // setupWithViewPager rebuilds the tab strip with one tab per page,
                            // titled by getPageTitle. An exception anywhere above skips this
                            // block, leaving the pager without an adapter.
                            pager = (ViewPager) findViewById(R.id.frame_container);
                            FragmentManager manager = getSupportFragmentManager();
                            PagerAdapter adapter = new PagerAdapter(manager, fragmentsArray.size());
                            pager.setAdapter(adapter);
                            mDrugMoreDetailsTabs.setupWithViewPager(pager);
                            pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mDrugMoreDetailsTabs));
                            // A limit of 4 keeps every page alive at once, since there are at most
                            // four.
                            pager.setOffscreenPageLimit(4);
                            mDrugMoreDetailsTabs.setTabsFromPagerAdapter(adapter);


                        } catch (Exception e) {
                            hideProgressDialog();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                VolleyLog.d("", "Error: " + error.getMessage());
            }
        }) {

            /**
             * Gives this request high priority in the queue.
             */
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }
        };

        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");

    }



    @Override
    protected void onResume() {
        // Each resume sends a screen-view hit, restores the add button or counter from mCounter
        // and re-fetches the cart, so returning from another screen refreshes both badge and
        // counter.
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        mTracker.setScreenName("screen name: " + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (mCounter == 0) {
            mQtySelectedLay.setVisibility(View.INVISIBLE);
            mDrugCounterLay.setVisibility(View.GONE);
            mDrugsAddToCartBtn.setVisibility(View.VISIBLE);
        }
        else{
            // Shows the last known count at once; the cart response started below may replace it
            // with the server's quantity.
            mDrugCounterLay.setVisibility(View.VISIBLE);
            mDrugsAddToCartBtn.setVisibility(View.GONE);
            mDrugQuantity.setText(String.valueOf(mCounter));
        }
        getCartItems();
        AppEventsLogger.activateApp(this);

    }

    @Override
    protected void onPause() {
        // Pairs with the activateApp call in onResume.
        super.onPause();
        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * This method is used to add drug items to cart
     *
     * @param quantity is variable for the product quantity.
     */
    private void addItemsToCart(int quantity,String toast) {
        // Builds {"drugAddtoCart":{...}} from mDrugsItems, so the details response must have been
        // stored first. itemquantity carries the step (+1 or -1); totalQuantity is the minimum
        // order quantity and itemtotalprice is the MRP times one, e.g. "45" becomes "45.0".
        JSONObject jsonObject = new JSONObject();
        JSONObject addToCart = new JSONObject();
        try {
            addToCart.put("user_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
            addToCart.put("slug", mDrugsItems.getSlug());
            addToCart.put("drug_name", mDrugsItems.getDrug_name());
            addToCart.put("Mrp_price", mDrugsItems.getMrp_price());
            addToCart.put("itemquantity", quantity);
            addToCart.put("moq", mDrugsItems.getMinOrderquantity());
            addToCart.put("totalQuantity", String.valueOf((Integer.parseInt(mDrugsItems.getMinOrderquantity()))));
            addToCart.put("itemtotalprice", String.valueOf(Double.valueOf(Double.parseDouble(mDrugsItems.getMrp_price()) * 1)));
            addToCart.put("drugtype", mDrugsItems.getDrugtype());
            addToCart.put("Skucode", mDrugsItems.getSkucode());
            // Session id and order type are fixed strings sent with every cart change.
            addToCart.put("sessionId", "Android123");
            addToCart.put("order_type", "DrugsB&B");
            addToCart.put("drug_id", mDrugsItems.getDrug_id());
            addToCart.put("medicinetype", mDrugsItems.getMedicinetype());

            jsonObject.put("drugAddtoCart", addToCart);

            Log.d("drugAddtoCart", "" + jsonObject);
            if (Utility.isNetworkAvailable(this)) {
                addItemsToCartReq(jsonObject, toast);
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the add to cart request and refreshes the cart on success.
     *
     * @param params holds the params details.
     */

    private void addItemsToCartReq(JSONObject params, final String toast) {

        Log.d(S_TAG, "params add cart : " + params.toString());
        // On a "success" status the caller's toast text is shown and the cart is re-fetched; any
        // other status, or a parse exception, produces no message.
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.DRUGS_ADD_TO_CART, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            Log.i(S_TAG, " Response :: " + response);
                            Gson gson = new Gson();
                            mDrugsAddCartResponse = gson.fromJson(response.toString(), DrugsAddCartResponse.class);
                            if (mDrugsAddCartResponse.getStatus().equalsIgnoreCase("success")) {
                                Toast.makeText(MedicineDetailsActivity.this, toast, Toast.LENGTH_LONG).show();
                                getCartItems();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {

            /**
             * Gives this request high priority in the queue.
             */
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }
        };

        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");

    }


    /**
     * To show the progress dialog.
     */
    private void showProgressDialog() {
        // A new non-cancelable dialog is created on every call; the field keeps only the most
        // recent one.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }


    /**
     * Dismisses the progress dialog if it is showing.
     */
    private void hideProgressDialog() {
        // Dismisses only when the dialog is still showing.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private View createTabView(final Context context, final int textStringId, int imageResId) {
        // Inflates the icon-and-label layout used as a restriction tab indicator; the icon is
        // forced to 100 by 100 pixels and the label set to 10sp.
        View view =  LayoutInflater.from(context).inflate(R.layout.grid_image_view, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.grid_image_id);
        ImageView imageView = (ImageView) view.findViewById(R.id.imgView);
        imageView.getLayoutParams().height = 100;
        imageView.getLayoutParams().width = 100;
        imageView.requestLayout();
        imageView.setImageResource(imageResId);
        TextView tv = (TextView) view.findViewById(R.id.imgTitle);
        tv.setTextSize(10);
        tv.setText(textStringId);
        return view;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(Faq item) {

    }

    /**
     * Inner class, so it reads the activity's fragmentsArray and tabNames directly by position;
     * its page count is the value passed in when it is built.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        int size=0;
        public PagerAdapter(FragmentManager fm,int fragmentCount) {
            super(fm);
            size =fragmentCount;
        }


        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instances created in initViews, so the argument bundles
            // set from the response reach the pages shown.
            Fragment frag = fragmentsArray.get(position);
            return frag;
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Title comes from the list kept parallel with fragmentsArray, so removals there must
            // stay in step.
            return tabNames.get(position);
        }
    }
}
