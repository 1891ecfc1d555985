/*
 * Robolectric tests for buying medicines: search, details with tabs and quantity, generic
 * substitutes, the cart, checkout with a camera prescription, coupons on both the medicines and
 * the lab cart, and a past order's details. setUp resets the Backend and stores user 7 with a city
 * in both the backend and AppPreferences. Each test reads results back from the backend's carts,
 * orders and prescriptions. Here click does not idle the main looper, so waitFor does the idling
 * while it polls. The Tabs and Spec shadows let the real TabHost code run.
 */
package com.quaretec.lth.activities.drugsBrowseandBuy;

import static com.quaretec.lth.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.*;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.google.gson.*;
import com.quaretec.lth.*;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.labtests.LabTestOrderSuccessActivity;
import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.fragments.drugsBrowseandBuy.InstructionsFragment;
import com.quaretec.lth.fragments.labtests.DiagnosticsCartFragment;
import com.quaretec.lth.fragments.labtests.DrugsCartFragment;
import com.quaretec.lth.models.labtests.CartMerchants;
import com.quaretec.lth.preferences.AppPreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Both shadows apply to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MedicinesTest.Tabs.class, MedicinesTest.Spec.class})
public class MedicinesTest {
    Backend b;

    /** Robolectric's TabHost shadow keeps tabs out of the TabWidget; these run Android's. */
    @Implements(TabHost.class)
    public static class Tabs extends ShadowViewGroup {
    }

    // A shadow with no methods lets Robolectric call the real TabSpec code for each method.
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Before
    public void setUp() throws Exception {
        b = TestSupport.start();
        b.users.byId.put(7, json("{userId:7,firstName:Asha,emailId:'a@b.in',mobile:'9876543210',gender:female}"));
        AppPreferences p = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        p.putInt("user_id", 7);
        p.putString("user_city", "Hyderabad");
    }

    // Gson parses leniently, so unquoted names and values are accepted.
    static JsonObject json(String text) { return new Gson().fromJson(text, JsonObject.class); }

    static <T extends Activity> T open(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }

    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    static View row(View rv, int pos) {
        rv.measure(0, 0);
        // The same measure and layout as in the consultation tests, so the holder for pos exists;
        // a row outside 5000 pixels gives a null holder.
        rv.layout(0, 0, 1080, 5000);
        return ((RecyclerView) rv).findViewHolderForAdapterPosition(pos).itemView;
    }

    static View row(Activity a, int id, int pos) { return row(a.findViewById(id), pos); }

    static int n(Activity a, int id) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(id)).getAdapter();
        // Before the adapter is set the count is 0, so waitFor can poll without a
        // NullPointerException.
        return ad == null ? 0 : ad.getItemCount();
    }

    static String t(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static String t(Activity a, int id) { return t(a.getWindow().getDecorView(), id); }

    // The cart count sits in the action bar's custom view.
    static String badge(AppCompatActivity a) { return t(a.getSupportActionBar().getCustomView(), R.id.cart_count); }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    static void click(View v, int id) { v.findViewById(id).performClick(); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static View tab(AppCompatActivity a, Class<?> c) {
        // Returns the root view of the first fragment of class c, or null if there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f.getView();
        return null;
    }

    static DrgusBrowseandBuySearchActivity search() {
        Activity home = open(HomeScreenActivity.class, null);
        // The fourth home option opens the search screen, whose full list holds 12 medicines.
        row(home, R.id.rv_home_options, 3).performClick();
        DrgusBrowseandBuySearchActivity s = open(DrgusBrowseandBuySearchActivity.class, next(home));
        waitFor("all medicines", () -> n(s, R.id.search_recycler_view) == 12);
        return s;
    }

    int packs() {
        // The quantity of the first cart line for user 7, or 0 when the cart is empty.
        return b.drugs.isEmpty(7) ? 0 : b.drugs.carts.get(7).lines.get(0).get("quantity").getAsInt();
    }

    @Test
    public void searchByName() {
        // Searching "500" leaves 9 of the 12, and "aspirin" matches nothing and shows a toast.
        DrgusBrowseandBuySearchActivity s = search();
        ((TextView) s.findViewById(R.id.et_search_drugs)).setText("500");
        waitFor("found", () -> n(s, R.id.search_recycler_view) == 9);
        ((TextView) s.findViewById(R.id.et_search_drugs)).setText("aspirin");
        waitFor("none", () -> "No search results found".equals(toast()));
    }

    @Test
    public void addFromList() {
        DrgusBrowseandBuySearchActivity s = search();
        waitFor("badge", () -> "0".equals(badge(s)));
        click(row(s, R.id.search_recycler_view, 0), R.id.tv_add_tocart);
        // The badge reads 0 before the add and 1 after it.
        waitFor("added", () -> "1".equals(badge(s)));
        assertEquals("Item added to cart successfully", toast());
    }

    @Test
    public void detailsTabsAndQuantity() {
        DrgusBrowseandBuySearchActivity s = search();
        click(row(s, R.id.search_recycler_view, 0), R.id.drug_name_over);
        MedicineDetailsActivity d = open(MedicineDetailsActivity.class, next(s));
        waitFor("details", () -> t(d, R.id.medicine_name).equals("Parafast 500"));
        // The details screen has four tabs, and its fragments exist only after "more details" is
        // opened.
        assertEquals(4, ((TabLayout) d.findViewById(R.id.drug_tabhost)).getTabCount());
        click(d, R.id.more_details_lay);
        waitFor("tabs", () -> d.getSupportFragmentManager().getFragments().size() == 4);
        assertEquals("Do not take more than 4 g (8 tablets) in 24 hours.", t(tab(d, InstructionsFragment.class), R.id.tv_instructions));
        for (int id : new int[]{R.id.add_to_cart_btn, R.id.drug_increment, R.id.drug_increment, R.id.drug_decrement}) {
            // The next click waits until the backend quantity changes, so the add, the two
            // increments and the decrement never overlap.
            int before = packs();
            d.findViewById(id).performClick();
            waitFor("cart", () -> packs() != before);
        }
        // The on-screen counter shows the final quantity in tablets.
        waitFor("counter", () -> t(d, R.id.medicine_selected_qunatity).equals("20 Tablets"));
    }

    @Test
    public void substitutesShowMore() {
        MedicineDetailsActivity d = open(MedicineDetailsActivity.class, new Intent().putExtra("SLUG", "parafast-500"));
        waitFor("card", () -> d.findViewById(R.id.substitutes_card).getVisibility() == View.VISIBLE);
        click(d, R.id.substitutes_card);
        GenericProductsActivity g = open(GenericProductsActivity.class, next(d));
        // The first page holds 3 substitutes and show-more adds a fourth, after which no more
        // remain and the button is hidden.
        waitFor("page 1", () -> n(g, R.id.generic_products_recycler_view) == 3);
        click(g, R.id.tv_show_more);
        waitFor("page 2", () -> n(g, R.id.generic_products_recycler_view) == 4);
        assertEquals(View.GONE, g.findViewById(R.id.tv_show_more).getVisibility());
    }

    DrugsDiagnosticsOrderActivity cart(String... slugs) {
        // Each slug is put in user 7's backend cart with quantity 1.
        for (String slug : slugs) b.drugs.add(7, slug, 1);
        // The list field is static, so it is cleared and then matched against this screen's root
        // view, so that a list left by an earlier test is not taken.
        DrugsCartFragment.drugsRecy = null;
        DrugsDiagnosticsOrderActivity o = open(DrugsDiagnosticsOrderActivity.class, null);
        waitFor("cart", () -> DrugsCartFragment.drugsRecy != null // this screen's list, not an earlier one's
                && DrugsCartFragment.drugsRecy.getRootView() == o.getWindow().getDecorView());
        // Lets the cart finish drawing before the test reads totals.
        idle();
        return o;
    }

    @Test
    public void medicinesCart() {
        DrugsDiagnosticsOrderActivity o = cart("parafast-500", "cetrix-10");
        View rv = DrugsCartFragment.drugsRecy;
        // The first line goes to 2 packs before the total is read.
        click(row(rv, 0), R.id.drug_increment);
        assertEquals("\u20b9 108", t(tab(o, DrugsCartFragment.class), R.id.grandtotal_val)); // 2 x 30 + 18 + 30 delivery
        click(row(rv, 1), R.id.iv_close);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The remove was confirmed, so the badge and the backend cart both drop to one line.
        waitFor("removed", () -> "1".equals(badge(o)));
        assertEquals(1, b.drugs.carts.get(7).lines.size());
    }

    @Test
    public void checkoutWithPrescription() throws Exception {
        b.labs.addresses.put(7, new ArrayList<>(Collections.singletonList(json("{deliveryaddressid:1,"
                + "nick_name:Home,state:Telangana,cityname:Hyderabad,area:'Plot 4',location:Ameerpet,pincode:'500016'}"))));
        DrugsDiagnosticsOrderActivity o = cart("biomox-500");
        click(o, R.id.date_procced);
        // A cart with an Rx medicine and no prescription cannot proceed.
        waitFor("rx", () -> "Your cart has Rx medicines. Please upload a prescription to proceed.".equals(toast()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Camera permission is granted only now, and the negative button chooses the camera.
        click(tab(o, DrugsCartFragment.class), R.id.uploadBtn);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(); // the camera; its photo, where the camera is told to write it:
        Intent camera = next(o);
        try (java.io.OutputStream out = o.getContentResolver().openOutputStream(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(8, 8, 1), "jpg", out);
        }
        // The photo is written where the camera intent points, and the result comes back with null
        // data, as a camera that writes to a file returns it.
        shadowOf(o).receiveResult(camera, Activity.RESULT_OK, null);
        File[] shared = Environment.getExternalStorageDirectory().listFiles();
        assertTrue("no copy on shared storage", shared == null || shared.length == 0);
        click(o, R.id.date_procced);
        // One pack at 95 is under the 100 minimum.
        waitFor("minimum", () -> "Medicines minimum ordervalue : 100.0".equals(toast()));
        click(row(DrugsCartFragment.drugsRecy, 0), R.id.drug_increment); // 2 x 95
        click(o, R.id.date_procced);
        waitFor("popup", () -> ShadowDialog.getLatestDialog().findViewById(R.id.proceed_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed_btn).performClick();
        waitFor("address", () -> n(o, R.id.getaddress_recycler) == 1);
        click(row(o, R.id.getaddress_recycler, 0), R.id.check);
        click(o, R.id.personal_address_procced);
        waitFor("payment step", () -> o.findViewById(R.id.payment_include).getVisibility() == View.VISIBLE);
        click(o, R.id.cod_btn); // the unpaid Paytm and PayU paths: LabTestsTest.checkout
        click(o, R.id.payment_procced);
        // peek leaves the intent in place, so next(o) on the following line still gets it.
        waitFor("order", () -> shadowOf(o).peekNextStartedActivity() != null);
        Activity done = open(LabTestOrderSuccessActivity.class, next(o));
        assertEquals("Payment of \u20b9 220 received by Carely!", t(done, R.id.text_amount)); // 190 + 30 delivery
        assertEquals(220, b.labs.orders.get(0).get("netAmount").getAsDouble(), 0.01);
        // The order total is stored in the backend, one prescription file is uploaded, and the
        // cart ends up empty.
        assertEquals(1, b.drugs.prescriptions.get(7).get(0).getAsJsonArray("files").size());
        assertTrue(b.drugs.isEmpty(7));
    }

    @Test
    public void medicinesCouponReplacedByAnInvalidOne() {
        DrugsDiagnosticsOrderActivity o = cart("coughnil-syrup", "moxicap-500");
        View f = tab(o, DrugsCartFragment.class);
        String total = t(f, R.id.grandtotal_val);
        for (String code : new String[]{"MED15", "BOGUS"}) {
            ((TextView) f.findViewById(R.id.coupon_code)).setText(code);
            click(f, R.id.coupon_code_apply);
            // A valid coupon and then an invalid one; the invalid one removes the first discount,
            // so the total returns to its starting value and the discount is 0.
            waitFor(code, () -> t(f, R.id.coupon_resp).startsWith(code.equals("BOGUS") ? "Sorry! Invalid" : "Success"));
        }
        assertEquals(total, t(f, R.id.grandtotal_val)); // MED15 undone
        assertEquals(0, DrugsDiagnosticsOrderActivity.drugsCart.getDrugsDiscount(), 0.01);
    }

    @Test
    public void labCouponReplacedByAnInvalidOne() {
        b.labs.add(b.labs.cart(7), 2, "complete-blood-count");
        DiagnosticsCartFragment.recyclerView = null;
        DrugsDiagnosticsOrderActivity o = open(DrugsDiagnosticsOrderActivity.class, null);
        // The same static reset and root-view check as in cart(), for the lab cart's list.
        waitFor("cart", () -> DiagnosticsCartFragment.recyclerView != null
                && DiagnosticsCartFragment.recyclerView.getRootView() == o.getWindow().getDecorView());
        idle();
        View c = o.findViewById(R.id.coupon); // the order screen's own coupon
        for (String code : new String[]{"LAB10", "BOGUS"}) {
            ((TextView) c.findViewById(R.id.coupon_code)).setText(code);
            click(c, R.id.coupon_code_apply);
            waitFor(code, () -> t(c, R.id.coupon_resp).startsWith(code.equals("BOGUS") ? "Sorry! Invalid" : "Success"));
        }
        // Every merchant needs a date and a slot before proceed opens the summary dialog.
        for (CartMerchants m : DrugsDiagnosticsOrderActivity.drugsCart.getCartMerchents()) {
            m.setSelectedDate("2030-01-07");
            m.setSelectedSlot("09:00 AM");
        }
        click(o, R.id.date_procced);
        assertEquals("\u20b9300", t(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_grand_total)); // LAB10 undone
    }

    @Test
    public void pastOrderDetails() {
        b.labs.orders.add(json("{orderId:ORD9,userId:7,type:drugs,paymentstatus:success,payable:220,"
                + "ordered_date:'2030-01-07 10:20:00',personaldetails:{},Item_details:[{itemname:Biomox,type:drugs,"
                + "item_price:'95',item_qty:'2',orderstatus:Delivered}]}"));
        DrgusBrowseandBuySearchActivity s = search();
        // The one stored order appears in the orders list on the search screen.
        waitFor("orders", () -> n(s, R.id.my_orders_recycler_view) == 1);
        click(row(s, R.id.my_orders_recycler_view, 0), R.id.ll_more_details);
        OrderDetailsActivity d = open(OrderDetailsActivity.class, next(s));
        waitFor("details", () -> n(d, R.id.diag_cart_items_recycler_view) == 1);
        assertEquals("07 Jan, 2030 Delivered \u20b9 220", t(d, R.id.tv_date) + " " + t(d, R.id.tv_status) + " " + t(d, R.id.tv_net_payable));
        // The row price is the item price times its quantity, 95 times 2.
        assertEquals("\u20b9 190", t(row(d, R.id.diag_cart_items_recycler_view, 0), R.id.tv_price));
    }
}
