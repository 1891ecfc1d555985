package com.quaretec.lth.activities.drugsBrowseandBuy;

import static com.quaretec.lth.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.google.gson.*;
import com.quaretec.lth.R;
import com.quaretec.lth.TestSupport;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.labtests.LabTestOrderSuccessActivity;
import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.fragments.drugsBrowseandBuy.InstructionsFragment;
import com.quaretec.lth.fragments.labtests.DrugsCartFragment;
import com.quaretec.lth.preferences.AppPreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MedicinesTest.RealTabHost.class, MedicinesTest.RealTabSpec.class})
public class MedicinesTest {
    Backend b;

    /** Robolectric's own TabHost shadow keeps tabs out of the TabWidget: these run Android's. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Before
    public void setUp() throws Exception {
        b = TestSupport.start();
        b.users.byId.put(7, new Gson().fromJson("{userId:7,firstName:Asha,lastName:Rao,emailId:'a@b.in',mobile:'9876543210',gender:female}", JsonObject.class));
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putInt("user_id", 7);
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putString("user_city", "Hyderabad");
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static View row(View rv, int pos) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return ((RecyclerView) rv).findViewHolderForAdapterPosition(pos).itemView;
    }

    static int count(Activity a, int id) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(id)).getAdapter();
        return ad == null ? 0 : ad.getItemCount();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String badge(AppCompatActivity a) {
        return text(a.getSupportActionBar().getCustomView(), R.id.cart_count);
    }

    static View tab(AppCompatActivity a, Class<?> c) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return f.getView();
        }
        return null;
    }

    static DrgusBrowseandBuySearchActivity search() {
        Activity home = open(HomeScreenActivity.class, null);
        row(home.findViewById(R.id.rv_home_options), 2).performClick();
        DrgusBrowseandBuySearchActivity s = open(DrgusBrowseandBuySearchActivity.class, next(home));
        waitFor("all medicines", () -> count(s, R.id.search_recycler_view) == 12);
        return s;
    }

    @Test
    public void searchByName() {
        DrgusBrowseandBuySearchActivity s = search();
        ((TextView) s.findViewById(R.id.et_search_drugs)).setText("500");
        waitFor("found", () -> count(s, R.id.search_recycler_view) == 9);
        assertEquals("1 unit has 10 Capsules", text(row(s.findViewById(R.id.search_recycler_view), 5), R.id.tv_strips));
        ((TextView) s.findViewById(R.id.et_search_drugs)).setText("aspirin");
        waitFor("none", () -> "No search results found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addFromList() {
        DrgusBrowseandBuySearchActivity s = search();
        waitFor("badge", () -> "0".equals(badge(s)));
        row(s.findViewById(R.id.search_recycler_view), 0).findViewById(R.id.tv_add_tocart).performClick();
        waitFor("added", () -> "1".equals(badge(s)));
        assertEquals("Item added to cart successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsTabsAndQuantity() {
        DrgusBrowseandBuySearchActivity s = search();
        row(s.findViewById(R.id.search_recycler_view), 0).findViewById(R.id.drug_name_over).performClick();
        MedicineDetailsActivity d = open(MedicineDetailsActivity.class, next(s));
        waitFor("details", () -> text(d.getWindow().getDecorView(), R.id.medicine_name).equals("Parafast 500"));
        assertEquals(4, ((TabLayout) d.findViewById(R.id.drug_tabhost)).getTabCount());
        assertEquals(View.GONE, ((TabHost) d.findViewById(R.id.restrictions_tabhost)).getTabWidget().getChildTabViewAt(3).getVisibility());
        d.findViewById(R.id.more_details_lay).performClick();
        waitFor("tabs", () -> d.getSupportFragmentManager().getFragments().size() == 4);
        assertEquals("Do not take more than 4 g (8 tablets) in 24 hours.", text(tab(d, InstructionsFragment.class), R.id.tv_instructions));
        for (int id : new int[]{R.id.add_to_cart_btn, R.id.drug_increment, R.id.drug_increment, R.id.drug_decrement}) {
            int before = b.drugs.isEmpty(7) ? 0 : b.drugs.carts.get(7).lines.get(0).get("quantity").getAsInt();
            d.findViewById(id).performClick();
            waitFor("cart", () -> !b.drugs.isEmpty(7) && b.drugs.carts.get(7).lines.get(0).get("quantity").getAsInt() != before);
        }
        waitFor("counter", () -> text(d.getWindow().getDecorView(), R.id.medicine_selected_qunatity).equals("20 Tablets"));
    }

    @Test
    public void substitutesShowMore() {
        MedicineDetailsActivity d = open(MedicineDetailsActivity.class, new Intent().putExtra("SLUG", "parafast-500"));
        waitFor("card", () -> d.findViewById(R.id.substitutes_card).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.substitutes_card).performClick();
        GenericProductsActivity g = open(GenericProductsActivity.class, next(d));
        waitFor("page 1", () -> count(g, R.id.generic_products_recycler_view) == 3);
        g.findViewById(R.id.tv_show_more).performClick();
        waitFor("page 2", () -> count(g, R.id.generic_products_recycler_view) == 4);
        assertEquals(View.GONE, g.findViewById(R.id.tv_show_more).getVisibility());
    }

    DrugsDiagnosticsOrderActivity cart(String... slugs) {
        for (String slug : slugs) {
            b.drugs.add(7, slug, 1);
        }
        DrugsCartFragment.drugsRecy = null;
        DrugsDiagnosticsOrderActivity o = open(DrugsDiagnosticsOrderActivity.class, null);
        waitFor("cart", () -> DrugsCartFragment.drugsRecy != null);
        shadowOf(Looper.getMainLooper()).idle();
        return o;
    }

    @Test
    public void medicinesCart() {
        DrugsDiagnosticsOrderActivity o = cart("parafast-500", "cetrix-10");
        View rv = DrugsCartFragment.drugsRecy, f = tab(o, DrugsCartFragment.class);
        row(rv, 0).findViewById(R.id.drug_increment).performClick();
        assertEquals("\u20b9 108", text(f, R.id.grandtotal_val)); // 2 x 30 + 18 + 30 delivery
        row(rv, 1).findViewById(R.id.iv_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("removed", () -> "1".equals(badge(o)));
        assertEquals(1, b.drugs.carts.get(7).lines.size());
    }

    @Test
    public void checkoutWithPrescription() throws Exception {
        JsonObject home = new Gson().fromJson("{deliveryaddressid:1,nick_name:Home,state:Telangana,cityname:Hyderabad,"
                + "area:'Plot 4',location:Ameerpet,landmark:'',pincode:'500016'}", JsonObject.class);
        b.labs.addresses.put(7, new java.util.ArrayList<>(Collections.singletonList(home)));
        DrugsDiagnosticsOrderActivity o = cart("biomox-500");
        o.findViewById(R.id.date_procced).performClick();
        waitFor("rx", () -> "Your cart has Rx medicines. Please upload a prescription to proceed.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tab(o, DrugsCartFragment.class).findViewById(R.id.uploadBtn).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Environment.getExternalStorageDirectory().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(Environment.getExternalStorageDirectory(), ".temp.jpg"));
        shadowOf(o).receiveResult(next(o), Activity.RESULT_OK, null);
        o.findViewById(R.id.date_procced).performClick();
        waitFor("minimum", () -> "Medicines minimum ordervalue : 100.0".equals(ShadowToast.getTextOfLatestToast()));
        row(DrugsCartFragment.drugsRecy, 0).findViewById(R.id.drug_increment).performClick(); // 2 x 95
        o.findViewById(R.id.date_procced).performClick();
        waitFor("popup", () -> ShadowDialog.getLatestDialog().findViewById(R.id.proceed_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed_btn).performClick();
        waitFor("address", () -> count(o, R.id.getaddress_recycler) == 1);
        row(o.findViewById(R.id.getaddress_recycler), 0).findViewById(R.id.check).performClick();
        o.findViewById(R.id.personal_address_procced).performClick();
        waitFor("payment step", () -> o.findViewById(R.id.payment_include).getVisibility() == View.VISIBLE);
        o.findViewById(R.id.payment_rel_btn).performClick();
        o.findViewById(R.id.payment_procced).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Payment Transaction Failed ", ShadowToast.getTextOfLatestToast());
        o.findViewById(R.id.payu_btn).performClick();
        o.findViewById(R.id.payment_procced).performClick();
        shadowOf(o).receiveResult(next(o), Activity.RESULT_CANCELED, null);
        assertTrue(b.labs.orders.isEmpty());
        o.findViewById(R.id.cod_btn).performClick();
        o.findViewById(R.id.payment_procced).performClick();
        waitFor("order", () -> shadowOf(o).peekNextStartedActivity() != null);
        Activity done = open(LabTestOrderSuccessActivity.class, next(o));
        assertEquals("Payment of \u20b9 220 received by Carely!", text(done.getWindow().getDecorView(), R.id.text_amount));
        JsonObject order = b.labs.orders.get(0);
        assertEquals(220, order.get("netAmount").getAsDouble(), 0.01);
        assertEquals(1, b.drugs.prescriptions.get(7).get(0).getAsJsonArray("files").size());
        assertTrue(b.drugs.isEmpty(7));
    }

    @Test
    public void pastOrderDetails() {
        b.labs.orders.add(new Gson().fromJson("{orderId:ORD9,userId:7,transcationID:TXN9,type:drugs,paymentstatus:success,"
                + "paidthrough:payu,orderPstatus:Delivered,ordered_date:'2030-01-07 10:20:00',grossamount:190,deliveryCharge:30,discount:0,"
                + "payable:220,netAmount:220,personaldetails:{name:Asha,email:'a@b.in',phno:'9876543210',location:Ameerpet,"
                + "city:Hyderabad,state:Telangana,pincode:'500016'},Item_details:[{itemname:'Biomox 500',type:drugs,item_price:'95',"
                + "item_qty:'2',price:'190',orderstatus:Delivered}]}", JsonObject.class));
        DrgusBrowseandBuySearchActivity s = search();
        waitFor("orders", () -> count(s, R.id.my_orders_recycler_view) == 1);
        row(s.findViewById(R.id.my_orders_recycler_view), 0).findViewById(R.id.ll_more_details).performClick();
        OrderDetailsActivity d = open(OrderDetailsActivity.class, next(s));
        waitFor("details", () -> count(d, R.id.diag_cart_items_recycler_view) == 1);
        View v = d.getWindow().getDecorView();
        assertEquals("07 Jan, 2030", text(v, R.id.tv_date));
        assertEquals("Delivered", text(v, R.id.tv_status));
        assertEquals("\u20b9 220", text(v, R.id.tv_net_payable));
        assertEquals("\u20b9 190", text(row(d.findViewById(R.id.diag_cart_items_recycler_view), 0), R.id.tv_price));
    }
}
