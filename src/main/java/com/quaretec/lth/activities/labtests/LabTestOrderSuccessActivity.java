/*
 * Shows the confirmation screen after an order is placed, reading the cart held in the static
 * DrugsDiagnosticsOrderActivity.drugsCart rather than anything passed in. Drug items and
 * diagnostic tests are each turned into OrderedData rows and shown in their own RecyclerView
 * through their own adapter, while totals go into a shared OrderSuccessObj. Customer details and
 * the paid amount come from intent extras. The Done button and a confirmed back press both return
 * to HomeScreenActivity on a cleared task, and analytics hits go through the application's
 * tracker.
 */
package com.quaretec.lth.activities.labtests;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.adapters.drugsBrowseandBuy.LabtestSummeryAdapter;
import com.quaretec.lth.adapters.labtests.DrugsSummeryAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.drugsBrowseandBuy.Drugsdata;
import com.quaretec.lth.models.drugsBrowseandBuy.OrderSuccessObj;
import com.quaretec.lth.models.drugsBrowseandBuy.OrderedData;
import com.quaretec.lth.models.labtests.CartMerchants;
import com.quaretec.lth.models.labtests.CartPackages;
import com.quaretec.lth.models.labtests.Carttests;
import com.quaretec.lth.models.labtests.DiagnosticsCart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Confirmation screen for a combined drug and lab-test order; it also handles clicks on its Done
 * button.
 */
public class LabTestOrderSuccessActivity extends AppCompatActivity implements
        View.OnClickListener {

	/**
	 * Used only as the analytics screen name in onResume.
	 */
	private static final String TAG = "Confirmation Page";
	private LinearLayout labtest_layout, medicen_layout;

	/**
	 * The first list shows drug rows and the second shows lab-test rows; each sits inside its own
	 * layout whose visibility onCreate sets.
	 */
	private RecyclerView cartItemsRecyclerView = null, cartItemsRecyclerView1 = null;

	private TextView mname = null, memail = null, maddress = null, mphono = null, morderid = null, mnetAmount = null,
			mamount_txt = null;

	private Button mdone_btn = null;
	
	private DiagnosticsCart diagnosticsCart = null;

	private DrugsSummeryAdapter cartItemsAdapter = null;
	private LabtestSummeryAdapter labtestSuccessOnlyAdapter=null;

	 private Tracker mTracker = null;
	 private TextView tvTitle=null;
	 private ImageView ivHome = null, ivSearch = null,iv_back=null;
	 private double grantotal = 0.0, discount = 0.0, grossAmount = 0.0, hardcopy_amount = 0.0;
	 private List<Carttests> tests = null;
	 private List<CartPackages> packages = null;
	 private List<CartMerchants> cartMerchents = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lab_test_order_success);
        // Must run before anything below, since every view field starts as null and is only
        // assigned there.
        bindViews();
		AppController application = (AppController) getApplication();
	    // The tracker is needed later by onClick and onResume.
	    mTracker = application.getDefaultTracker();

		// Turns off the default title and up button so the custom view inflated below fills the
		// bar.
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		if ( null != ab ) {
			ab.setDisplayHomeAsUpEnabled( false );
			ab.setHomeButtonEnabled( false);
			ab.setDisplayShowCustomEnabled( true );
			ab.setDisplayShowTitleEnabled( false );

		}

		ab.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflator.inflate(R.layout.diagnostics_menu_cart, null);

		tvTitle = (TextView)v.findViewById(R.id.title);
		ivHome = (ImageView) v.findViewById(R.id.iv_home);
		ivSearch = (ImageView) v.findViewById(R.id.iv_search);
		iv_back = (ImageView) v.findViewById(R.id.iv_back);

		RelativeLayout cart_layout=(RelativeLayout)v.findViewById(R.id.cart_layout);
		// The cart shortcut and the search, home and back icons are hidden because the order is
		// already placed.
		cart_layout.setVisibility(View.GONE);

		ivSearch.setVisibility(View.GONE);
		ivHome.setVisibility(View.GONE);
		iv_back.setVisibility(View.GONE);

		tvTitle.setText(getResources().getString(R.string.labtest_success_screen));
		// The view is inflated without a parent, so the title's layout params are set here by
		// hand.
		RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		layoutParams.setMargins( 0, 0, 0, 0 );
		tvTitle.setLayoutParams( layoutParams );

		ab.setCustomView( v );

		// This animator serves the drug list; the lab list gets its own with the same durations.
		RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
		// Runs before the try block, so an exception from reading the transaction id is not caught
		// there.
		morderid.setText(DrugsDiagnosticsOrderActivity.drugsCart.getTran_id());
		try {
			// A single object gathers the drug totals and the diagnostic totals, whichever
			// sections are present.
			OrderSuccessObj orderSuccessObj = new OrderSuccessObj();
			if (DrugsDiagnosticsOrderActivity.drugsCart.getCartData() != null) {

				if(DrugsDiagnosticsOrderActivity.drugsCart.getCartData().getDrugs() != null) {
					medicen_layout.setVisibility(View.VISIBLE);
					orderSuccessObj.setDrugGrossAmount(DrugsDiagnosticsOrderActivity.drugsCart.getDrugsSubTotal());
					orderSuccessObj.setDrugGrantotal(DrugsDiagnosticsOrderActivity.drugsCart.getDrugsGrandbTotal());
					orderSuccessObj.setDrugDiscount(DrugsDiagnosticsOrderActivity.drugsCart.getDrugsDiscount());
					orderSuccessObj.setDrugDeliveryCharges(DrugsDiagnosticsOrderActivity.drugsCart.getDrugsDeliveryCharges());

					List<Drugsdata> drugsData = DrugsDiagnosticsOrderActivity.drugsCart.getCartData().getDrugs().getDrugsdata();
					List<OrderedData> orderedData = new ArrayList<>();
					OrderedData oData;
					for (int i = 0; i < drugsData.size(); i++) {
						oData = new OrderedData();
						oData.setDrugName(drugsData.get(i).getDrug_name());
						oData.setDrugsQuantity(drugsData.get(i).getItemQuantity());
						oData.setPrice(drugsData.get(i).getItemTotalPrice());
						// Only the last drug row is flagged to show the amount details. For
						// example, with 3 drugs, rows 0 and 1 get false and row 2 gets true. An
						// empty drug list produces no rows.
						if(i==(drugsData.size()-1)){
							oData.setAmountDetailsShow(true);
						}else {
							oData.setAmountDetailsShow(false);
						}

						orderedData.add(oData);

					}
					orderSuccessObj.setOrderedData(orderedData);
					cartItemsAdapter = new DrugsSummeryAdapter(this, orderSuccessObj);
					cartItemsRecyclerView.setAdapter(cartItemsAdapter);

					cartItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
					itemAnimator.setAddDuration(1000);
					itemAnimator.setRemoveDuration(1000);
					cartItemsRecyclerView.setItemAnimator(itemAnimator);
				}
				// Checked on its own rather than as an else, so an order holding both drugs and
				// tests shows both sections.
				if(DrugsDiagnosticsOrderActivity.drugsCart.getCartData() != null && DrugsDiagnosticsOrderActivity.drugsCart.getCartData().getDiagnostics() != null) {
					labtest_layout.setVisibility(View.VISIBLE);
					orderSuccessObj.setDiagGrossAmount(DrugsDiagnosticsOrderActivity.drugsCart.getDiagSubTotal());
					orderSuccessObj.setDiagGrantotal(DrugsDiagnosticsOrderActivity.drugsCart.getDiagGrandbTotal());
					orderSuccessObj.setDiagDiscount(DrugsDiagnosticsOrderActivity.drugsCart.getDiagDiscount());
					orderSuccessObj.setDiagHardcopy_amount(DrugsDiagnosticsOrderActivity.drugsCart.getDiagHardCopyCharges());

					List<CartMerchants> cartMerchents = DrugsDiagnosticsOrderActivity.drugsCart.getCartMerchents();

					List<OrderedData> orderedData = new ArrayList<>();
					OrderedData oData;
					Carttests cartTests;
					// Flattens every merchant's tests into one list, and each row carries that
					// merchant's selected date and slot joined by a space.
					for (int i = 0; i < cartMerchents.size(); i++) {
						for (int j = 0; j < cartMerchents.get(i).getTests().size(); j++){

						oData = new OrderedData();
							cartTests = cartMerchents.get(i).getTests().get(j);
							oData.setTestName(cartTests.getTest_name());
							oData.setItemType(cartTests.getDiagnostic_type());
							oData.setMedicineprice(cartTests.getItem_price());
							// A null or non-numeric hard-copy charge throws here. The outer catch
							// then skips the rest of this branch, so the lab list gets no adapter.
							oData.setHard_copy_charges(Double.parseDouble(cartTests.getHard_copy_delivery_charge()));
							oData.setMerchentName(cartTests.getMerchant_name());
							oData.setDate(cartMerchents.get(i).getSelectedDate()+" "+cartMerchents.get(i).getSelectedSlot());


							// Only the final test of the final merchant gets the flag. For
							// example, with merchants holding 2 and 1 tests, only i=1, j=0 is
							// true. If the last merchant has no tests, no row is flagged.
							if (i == (cartMerchents.size() - 1) && j == (cartMerchents.get(i).getTests().size() - 1)) {
								oData.setAmountDetailsShow(true);
								Log.d("show", "show");
							} else {
								oData.setAmountDetailsShow(false);
								Log.d("show", "hideshow");
							}
							orderedData.add(oData);
						}

					}
					orderSuccessObj.setOrderedData(orderedData);

					// Unlike the drug adapter, this one also receives the merchant list.
					labtestSuccessOnlyAdapter = new LabtestSummeryAdapter(this, orderSuccessObj,cartMerchents );
					cartItemsRecyclerView1.setAdapter(labtestSuccessOnlyAdapter);

					cartItemsRecyclerView1.setLayoutManager(new LinearLayoutManager(this));
					RecyclerView.ItemAnimator labItemAnimator = new DefaultItemAnimator();
					labItemAnimator.setAddDuration(1000);
					labItemAnimator.setRemoveDuration(1000);
					cartItemsRecyclerView1.setItemAnimator(labItemAnimator);
				}

			}
		}catch (Exception e){
			// Any failure above is only printed, and the screen keeps whatever was already bound.
			e.printStackTrace();
		}
		
		try {
			if (getIntent() != null) {

				mname.setText(getIntent().getStringExtra("NAME"));

				mphono.setText(getIntent().getStringExtra("PHNO"));

				maddress.setText(getIntent().getStringExtra("ADDRESS"));

				memail.setText(getIntent().getStringExtra("EMAIL_ID"));

				// Falls back to 0.0 when the caller did not send AMOUNT.
				double netamount = getIntent().getDoubleExtra(
						"AMOUNT", 0.0);

				// The "##.##" pattern rounds to at most two decimals and drops trailing zeros. For
				// example, 1250.0 shows as "1250", 1250.5 as "1250.5" and 99.999 as "100".
				mnetAmount.setText(getResources()
						.getString(R.string.rupees_symbol)
						+ new DecimalFormat("##.##").format(netamount));

				mamount_txt.setText("Payment of "
						+ getResources().getString(R.string.rupees_symbol)
						+ " "
						+ new DecimalFormat("##.##").format(netamount)
						+ " received by Carely!");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up every view from the activity layout and registers this activity as the Done
	 * button's click listener.
	 */
	private void bindViews() {

		mname = (TextView) findViewById(R.id.s_name_txt);
		maddress = (TextView) findViewById(R.id.s_address_txt);
		mphono = (TextView) findViewById(R.id.s_phone_txt);
		morderid = (TextView) findViewById(R.id.order_id);
		mnetAmount = (TextView) findViewById(R.id.order_amount);
		mamount_txt = (TextView) findViewById(R.id.text_amount);
		memail = (TextView) findViewById(R.id.s_email_txt);

		cartItemsRecyclerView = (RecyclerView) findViewById(R.id.cart_items_recycler_view);
		cartItemsRecyclerView1 = (RecyclerView) findViewById(R.id.cart_items_recycler_view1);

		mdone_btn = (Button) findViewById(R.id.done_btn);

		medicen_layout = (LinearLayout) findViewById(R.id.medicine_layout);
		labtest_layout = (LinearLayout) findViewById(R.id.labtest_layou);

		mdone_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.done_btn:
			Intent intent=new Intent(LabTestOrderSuccessActivity.this, HomeScreenActivity.class);
			// Clearing the task removes this screen and the order screens, so pressing back on the
			// home screen cannot return to the confirmation.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();

			// This still runs after finish(), because finish() only schedules the activity's
			// teardown.
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(getResources().getString(R.string.confirm_text))
					.setAction("Done")
					.setLabel("Confirmation Done")
					.build());
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The default handling is never called, so back alone does not leave this screen and the
		// user must confirm in the dialog.
		goBackDialog();
	}

	/**
	 * Builds a two-button confirmation dialog from a shared layout and hides its title view.
	 */
	private void goBackDialog() {
		final Dialog dialog = new Dialog(LabTestOrderSuccessActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_two_buttons);

		TextView textView = (TextView) dialog.findViewById(R.id.dialogMessage);
		textView.setText("Are you sure you want to Exit");
		TextView litle_txt = (TextView) dialog.findViewById(R.id.dialogTitle);
		litle_txt.setVisibility(View.GONE);
		Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
		yes.setText(R.string.yes);
		Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);
		no.setText(R.string.no);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Navigates the same way as Done, but sends no analytics event.
				Intent intent=new Intent(LabTestOrderSuccessActivity.this, HomeScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				dialog.dismiss();
				startActivity(intent);
				finish();

			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling only closes the dialog and leaves the user on the confirmation
				// screen.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, so coming back to this screen from another one records another
		// screen view.
		mTracker.setScreenName(TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}


}
