/*
 * Exercises the lab tests feature under Robolectric, using the backend returned by
 * TestSupport.start, seeded with user 7 and a Hyderabad location. Tests move between screens by
 * taking each started intent with next() and opening it with open(), and they wait for
 * asynchronous lists with rows() or waitFor. Cart tests go through cart(), which fills user 7's
 * backend cart and opens the order screen. They then read the static
 * DiagnosticsCartFragment.recyclerView and DrugsDiagnosticsOrderActivity.drugsCart. The checks
 * cover screen contents, totals, coupons, pickup choices, and the carts and orders recorded by the
 * backend.
 */
package com.quaretec.lth.activities.labtests;

import static com.quaretec.lth.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.*;
import com.quaretec.lth.R;
import com.quaretec.lth.TestSupport;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.activities.labtests.calender.CalendarAdapter;
import com.quaretec.lth.activities.uploadprescription.ShippingAddressActivity;
import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.fragments.labtests.DiagnosticsCartFragment;
import com.quaretec.lth.models.labtests.CartMerchants;
import com.quaretec.lth.preferences.AppPreferences;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LabTestsTest {
    Backend b;

    @Before
    public void setUp() throws Exception {
        b = TestSupport.start();
        // Gson's lenient parsing accepts the unquoted names and values here.
        b.users.byId.put(7, new Gson().fromJson("{userId:7,firstName:Asha,lastName:Rao,emailId:'a@b.in',"
                + "mobile:'9876543210',gender:female}", JsonObject.class));
        AppPreferences p = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        p.putInt("user_id", 7);
        // Each entry is split on "=" into a key and a value, so no key or value may contain "," or
        // "=".
        for (String kv : "user_city=Hyderabad,user_state=Telangana,latitude=17.41,longitude=78.45".split(",")) {
            p.putString(kv.split("=")[0], kv.split("=")[1]);
        }
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static View row(View rv, int pos) {
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 1080 x 5000 layout then binds
        // enough rows; an unbound position gives null and the itemView access throws.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return ((RecyclerView) rv).findViewHolderForAdapterPosition(pos).itemView;
    }

    static View row(Activity a, int id, int pos) {
        return row(a.findViewById(id), pos);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searching the decor view reaches every view in the window.
        return text(a.getWindow().getDecorView(), id);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    static void rows(View rv, int n) {
        // Keeps polling until the adapter is set and holds exactly n items.
        waitFor(n + " rows", () -> ((RecyclerView) rv).getAdapter() != null && ((RecyclerView) rv).getAdapter().getItemCount() == n);
    }

    static String badge(AppCompatActivity a) {
        // The count comes from the action bar's custom view, so the activity must have one.
        return text(a.getSupportActionBar().getCustomView(), R.id.cart_count);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void pick(int grid, int pos) {
        GridView g = dialog().findViewById(grid);
        // The clicked view is built from the adapter at pos, and pos also serves as the item id.
        g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void browseCategoriesFromHome() {
        Activity home = open(HomeScreenActivity.class, null);
        row(home, R.id.rv_home_options, 1).performClick();
        LabtestMainActivity main = open(LabtestMainActivity.class, next(home));
        rows(main.findViewById(R.id.labtest_categories_recycler_view), 6);
        click(main, R.id.tv_view_all);
        TestViewallActivity all = open(TestViewallActivity.class, next(main));
        View grid = all.findViewById(R.id.testview_list), cell = row(grid, 2);
        // A touch down and up, 5 pixels inside cell 2, reach the grid's touch handling as a tap
        // rather than as performClick.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell.getLeft() + 5, cell.getTop() + 5, 0));
        }
        CategoryDetailsActivity thyroid = open(CategoryDetailsActivity.class, next(all));
        rows(thyroid.findViewById(R.id.categeory_details_recycler_view), 1); // tests only, no packages
    }

    DiagnosticsSearchActivity searchTwo() {
        DiagnosticsSearchActivity s = open(DiagnosticsSearchActivity.class, null);
        View found = s.findViewById(R.id.search_recycler_view);
        // With no query the search shows 11 entries. Typing "profile" leaves 2, and selecting both
        // makes 3 labs appear.
        rows(found, 11);
        ((TextView) s.findViewById(R.id.et_search_test_package)).setText("profile");
        rows(found, 2);
        row(found, 0).performClick();
        row(found, 1).performClick();
        rows(s.findViewById(R.id.tests_packages_recycler_view), 3);
        return s;
    }

    @Test
    public void searchLabs() {
        DiagnosticsSearchActivity s = searchTwo();
        // One tag for each selected item.
        assertEquals(2, ((ViewGroup) s.findViewById(R.id.tag_group)).getChildCount());
        View apollo = row(s, R.id.tests_packages_recycler_view, 0);
        assertEquals("Apollo Diagnostics", text(apollo, R.id.tv_merchent_name));
        assertEquals("Lipid Profile, Thyroid Profile", text(apollo, R.id.tv_test_name));
        assertEquals("\u20b9950", text(apollo, R.id.tv_offer_price));
    }

    @Test
    public void filterAndSortLabs() {
        DiagnosticsSearchActivity s = searchTwo();
        click(s, R.id.filte_lay);
        Intent i = next(s);
        DiagnosticsFiltersActivity f = open(DiagnosticsFiltersActivity.class, i);
        click(f, R.id.btn_price_low_high);
        click(f, R.id.btn_home); // home pickup: the lab taking appointments only goes
        click(f, R.id.btn_apply);
        // The filter screen's own result code and intent are handed back, as finishing it would.
        shadowOf(s).receiveResult(i, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        rows(s.findViewById(R.id.tests_packages_recycler_view), 2);
        assertEquals("Vijaya Diagnostic Centre", text(row(s, R.id.tests_packages_recycler_view, 0), R.id.tv_merchent_name));
    }

    @Test
    public void labDetails() {
        DiagnosticsSearchActivity s = searchTwo();
        click(row(s, R.id.tests_packages_recycler_view, 0), R.id.layout_merchent);
        MerchantDetailsActivity m = open(MerchantDetailsActivity.class, next(s));
        // Both tab fragments must exist before their lists can be read.
        waitFor("tabs", () -> m.getSupportFragmentManager().getFragments().size() == 2);
        assertEquals("Apollo Diagnostics", text(m, R.id.tv_merchent_name));
        for (int k = 0; k < 2; k++) { // 6 tests, 3 packages
            // 6 - 3 * k gives 6 for tab 0 and 3 for tab 1.
            rows(m.getSupportFragmentManager().getFragments().get(k).getView()
                    .findViewById(R.id.merchant_tests_packages_recycler_view), 6 - 3 * k);
        }
    }

    @Test
    public void testAndPackageDetails() {
        // The slug extras open the search with Blood Sugar Fasting already chosen, so no typing is
        // needed.
        DiagnosticsSearchActivity s = open(DiagnosticsSearchActivity.class, new Intent().putExtra("isSlugAvailable", true)
                .putExtra("slug", "blood-sugar-fasting").putExtra("itemName", "Sugar").putExtra("itemType", "Test"));
        rows(s.findViewById(R.id.tests_packages_recycler_view), 2);
        click(row(s, R.id.tests_packages_recycler_view, 0), R.id.btn_more_packages);
        RelatedPackagesActivity r = open(RelatedPackagesActivity.class, next(s));
        // p0 is kept for later: the first entry in its test list opens test details, and its
        // package name opens package details.
        View p0 = row(r, R.id.related_packages_recycler_view, 0);
        ((ViewGroup) p0.findViewById(R.id.layout_tests_desc)).getChildAt(0).performClick();
        Activity t = open(TestDetailsActivity.class, next(r));
        rows(t.findViewById(R.id.recomended_merchents_recycler_view), 2); // this lab and the other
        click(t, R.id.iv_overview);
        Activity to = open(TestDetailsOverviewActivity.class, next(t));
        click(p0, R.id.package_tv_test_name);
        Activity p = open(PackageDetailsActivity.class, next(r));
        // Both detail screens load asynchronously, so their names are awaited together.
        waitFor("details", () -> text(to, R.id.daignostic_name).equals("Blood Sugar Fasting")
                && text(p, R.id.daignostic_name).equals("Diabetes Care Package"));
        assertEquals(2, ((ViewGroup) p.findViewById(R.id.layout_tests_desc)).getChildCount());
        click(p, R.id.iv_overview);
        Activity po = open(PackageDetailsOverviewActivity.class, next(p));
        waitFor("overview", () -> text(po, R.id.daignostic_name).equals("Diabetes Care Package"));
    }

    @Test
    public void addToCartAndBuyNow() {
        DiagnosticsSearchActivity s = searchTwo();
        click(row(s, R.id.tests_packages_recycler_view, 0), R.id.btn_add_cart);
        // Adding Apollo's row takes the badge to 2; buy now on the second row takes it to 3 and
        // opens the order screen.
        waitFor("added", () -> "2".equals(badge(s)));
        assertEquals("Item added to cart successfully", toast());
        click(row(s, R.id.tests_packages_recycler_view, 1), R.id.btn_buy_now);
        waitFor("bought", () -> "3".equals(badge(s)));
        assertEquals(DrugsDiagnosticsOrderActivity.class.getName(), next(s).getComponent().getClassName());
        assertEquals("test", b.labs.cart(7).items.get(2).get("item_type").getAsString());
        LabtestMainActivity main = open(LabtestMainActivity.class, null);
        // A screen opened afresh shows the same count, so the count lasts beyond the screen that
        // added the items.
        waitFor("badge", () -> "3".equals(badge(main)));
    }

    DrugsDiagnosticsOrderActivity cart(Object... items) {
        // items alternates a merchant id (Integer) with a slug (String); any other types throw
        // ClassCastException at the casts.
        for (int k = 0; k < items.length; k += 2) {
            b.labs.add(b.labs.cart(7), (Integer) items[k], (String) items[k + 1]);
        }
        // The field is static and outlives its screen; nulling it makes the wait below take only
        // this screen's list.
        DiagnosticsCartFragment.recyclerView = null;
        DrugsDiagnosticsOrderActivity o = open(DrugsDiagnosticsOrderActivity.class, null);
        waitFor("cart", () -> DiagnosticsCartFragment.recyclerView != null // this screen's list, not an earlier one's
                && DiagnosticsCartFragment.recyclerView.getRootView() == o.getWindow().getDecorView());
        // Runs the tasks already posted to the main looper, so the cart rows are bound before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return o;
    }

    @Test
    public void labCart() {
        // Apollo (merchant 1) gets two tests and merchant 2 gets one, giving two rows.
        DrugsDiagnosticsOrderActivity o = cart(1, "thyroid-profile", 1, "lipid-profile", 2, "complete-blood-count");
        View rv = DiagnosticsCartFragment.recyclerView;
        // Proceeding before any lab has a date and slot is refused.
        click(o, R.id.date_procced);
        assertEquals("Please select date and time for labtests", toast());
        ((ViewGroup) ((ViewGroup) row(rv, 0).findViewById(R.id.items_list)).getChildAt(1)).getChildAt(2).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("removed", () -> b.labs.cart(7).items.size() == 2 && "2".equals(badge(o))); // the screen has the answer
        assertEquals("\u20b9800", text((View) rv.getParent(), R.id.grandtotal_val)); // the items left: 450 + 300, 50 hard copy
        click(row(rv, 0), R.id.hard_copy); // no hard copy: 450 + 300
        assertEquals("\u20b9750", text((View) rv.getParent(), R.id.grandtotal_val));
        // yyyy-MM-dd strings sort in date order, so compareTo can compare them as dates.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (int r = 0; r < 2; r++) {
            click(row(rv, r), R.id.date);
            if (r == 0) { // Apollo collects and takes appointments: the user chooses first
                assertEquals("Please select pickup type", toast());
                click(row(rv, r), R.id.radio_male);
                click(row(rv, r), R.id.date);
            }
            GridView g = dialog().findViewById(R.id.gv_calendar);
            // Skips disabled cells and every day up to today, so the first enabled future day gets
            // picked.
            int p = 0;
            while (!g.getAdapter().isEnabled(p) || CalendarAdapter.day_string.get(p).compareTo(today) <= 0) p++;
            pick(R.id.gv_calendar, p);
            // The first slot of the chosen day.
            pick(R.id.timeSlotsGrid, 0);
        }
        // The coupon field is taken from the order screen's own view, not from the list's parent
        // as in couponThenInvalidCoupon.
        View c = o.findViewById(R.id.coupon); // the order screen's own coupon
        ((TextView) c.findViewById(R.id.coupon_code)).setText("LAB10");
        click(c, R.id.coupon_code_apply);
        waitFor("coupon", () -> text(c, R.id.coupon_resp).startsWith("Success"));
        click(o, R.id.date_procced);
        assertEquals("\u20b9675", text(dialog().getWindow().getDecorView(), R.id.tv_grand_total)); // 750 less 10%
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recycledRowShowsTheLabsOwnPickupChoice() {
        // Merchants 1, 2 and 4 give three rows.
        cart(1, "thyroid-profile", 2, "complete-blood-count", 4, "lipid-profile");
        RecyclerView rv = DiagnosticsCartFragment.recyclerView;
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        // A single holder is bound to different positions in turn, as RecyclerView does when it
        // reuses a row, so any state left over from a previous lab would show.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(1));
        a.bindViewHolder(h, 1); // Vijaya: pickup only
        for (int lab : new int[]{0, 2}) { // the same row, scrolled to Apollo, then to Metro: both offer both
            a.bindViewHolder(h, lab);
            for (int id : new int[]{R.id.radio_male, R.id.radio_female}) {
                CompoundButton type = h.itemView.findViewById(id);
                assertTrue(type.getVisibility() == View.VISIBLE && type.isEnabled() && !type.isChecked());
            }
            if (lab == 0) {
                click(h.itemView, R.id.radio_female); // Apollo's choice, not Metro's
                assertTrue(((CompoundButton) h.itemView.findViewById(R.id.radio_female)).isChecked());
            }
        }
        a.bindViewHolder(h, 0);
        // Rebinding Apollo brings its own choice back, so the choice is kept with the lab and not
        // only in the reused views.
        assertTrue(((CompoundButton) h.itemView.findViewById(R.id.radio_female)).isChecked());
    }

    @Test
    public void dateChangedToTodayDropsTheEarlierSlot() {
        cart(2, "complete-blood-count"); // Vijaya: pickup only, open every day
        CartMerchants m = DrugsDiagnosticsOrderActivity.drugsCart.getCartMerchents().get(0);
        // A date far ahead with a chosen slot; picking today in the calendar must then drop that
        // slot.
        m.setSelectedDate("2030-01-07");
        m.setSelectedSlot("09:00 AM");
        click(row(DiagnosticsCartFragment.recyclerView, 0), R.id.date);
        // Today's cell is found by looking up today's yyyy-MM-dd string in day_string.
        pick(R.id.gv_calendar, CalendarAdapter.day_string.indexOf(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        assertNull(m.getSelectedSlot()); // today's slots start four hours from now
    }

    @Test
    public void pickupTypeKeptWhenTheFirstTestIsRemoved() {
        cart(1, "thyroid-profile", 1, "lipid-profile"); // Apollo: collects and takes appointments
        View rv = DiagnosticsCartFragment.recyclerView;
        // The pickup type is chosen before the row's first test is removed.
        click(row(rv, 0), R.id.radio_female);
        ((ViewGroup) ((ViewGroup) row(rv, 0).findViewById(R.id.items_list)).getChildAt(0)).getChildAt(2).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CartMerchants m = DrugsDiagnosticsOrderActivity.drugsCart.getCartMerchents().get(0);
        waitFor("removed", () -> m.getTests().size() == 1);
        // The remaining test must carry the pickup type under the radio button's label text.
        assertEquals(text(row(rv, 0), R.id.radio_female), m.getTests().get(0).getSample_pickup_type());
    }

    @Test
    public void couponThenInvalidCoupon() {
        // Merchant 2 with two tests, 900 in total.
        cart(2, "complete-blood-count", 2, "lipid-profile");
        View f = (View) DiagnosticsCartFragment.recyclerView.getParent();
        for (String code : new String[]{"LAB10", "BOGUS"}) {
            ((TextView) f.findViewById(R.id.coupon_code)).setText(code);
            click(f, R.id.coupon_code_apply);
            waitFor(code, () -> text(f, R.id.coupon_resp).startsWith(code.equals("BOGUS") ? "Sorry! Invalid" : "Success"));
        }
        assertEquals("\u20b9900", text(f, R.id.grandtotal_val)); // the discount is gone again
        // The model's total must match the screen, within 0.01 for double rounding.
        assertEquals(900, DrugsDiagnosticsOrderActivity.drugsCart.getDiagGrandbTotal(), 0.01);
    }

    void address(DrugsDiagnosticsOrderActivity o, String nick, String pin, int count) {
        click(o, R.id.enter_manually);
        Intent i = next(o);
        ShippingAddressActivity a = open(ShippingAddressActivity.class, i);
        int[] ids = {R.id.name, R.id.area, R.id.building_name, R.id.pincode};
        String[] values = {nick, "Ameerpet", "Plot 4", pin};
        for (int k = 0; k < 4; k++) ((TextView) a.findViewById(ids[k])).setText(values[k]);
        click(a, R.id.add_address);
        waitFor("address added", a::isFinishing);
        // The form's result code goes back without data. The order screen then reloads its address
        // list, which must reach count entries.
        shadowOf(o).receiveResult(i, shadowOf(a).getResultCode(), null);
        rows(o.findViewById(R.id.getaddress_recycler), count);
        for (int k = 0; k < count; k++) {
            View row = row(o, R.id.getaddress_recycler, k);
            // Only the row whose nickname matches is checked before proceeding.
            if (text(row, R.id.recipe_textview).equals(nick)) click(row, R.id.check);
        }
        click(o, R.id.personal_address_procced);
    }

    @Test
    public void checkout() {
        DrugsDiagnosticsOrderActivity o = cart(2, "complete-blood-count", 2, "lipid-profile");
        View f = (View) DiagnosticsCartFragment.recyclerView.getParent();
        // Here the invalid code comes first, so the valid code's discount must apply despite the
        // earlier failure.
        for (String code : new String[]{"BOGUS", "LAB10"}) {
            ((TextView) f.findViewById(R.id.coupon_code)).setText(code);
            click(f, R.id.coupon_code_apply);
            waitFor(code, () -> text(f, R.id.coupon_resp).startsWith(code.equals("BOGUS") ? "Sorry! Invalid" : "Success"));
        }
        assertEquals("\u20b9810", text(f, R.id.grandtotal_val)); // 900 less 10%
        // Dates and slots are set directly on the models instead of through the calendar.
        for (CartMerchants m : DrugsDiagnosticsOrderActivity.drugsCart.getCartMerchents()) {
            m.setSelectedDate("2030-01-07");
            m.setSelectedSlot("09:00 AM");
        }
        click(o, R.id.date_procced);
        dialog().findViewById(R.id.proceed_btn).performClick();
        // The profile step shows the seeded user's first and last names joined.
        waitFor("profile", () -> text(o, R.id.name).equals("Asha Rao"));
        // The address with pincode 501401 is refused. The second address, 500034, becomes the
        // list's second entry and leads to the payment step.
        address(o, "Office", "501401", 1);
        waitFor("refused", () -> "Lab tests merchents are not servicing in your location".equals(toast()));
        address(o, "Home", "500034", 2);
        waitFor("payment step", () -> o.findViewById(R.id.payment_include).getVisibility() == View.VISIBLE);
        click(o, R.id.payment_rel_btn);
        click(o, R.id.payment_procced);
        // Runs the posted work that shows the failure toast for payment_rel_btn.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Payment Transaction Failed ", toast());
        click(o, R.id.payu_btn);
        click(o, R.id.payment_procced);
        Intent payu = next(o);
        shadowOf(o).receiveResult(payu, Activity.RESULT_CANCELED, null); // PayU's stand-in: unpaid
        // A cancelled return from the payu_btn route must record no order.
        assertTrue(b.labs.orders.isEmpty());
        click(o, R.id.cod_btn);
        click(o, R.id.payment_procced);
        // The cod_btn route places the order, and the success screen it starts is awaited.
        waitFor("order", () -> shadowOf(o).peekNextStartedActivity() != null);
        Activity done = open(LabTestOrderSuccessActivity.class, next(o));
        assertEquals("Payment of \u20b9 810 received by Carely!", text(done, R.id.text_amount));
        assertEquals(b.labs.orders.get(0).get("orderId").getAsString(), text(done, R.id.order_id));
        assertEquals(810, b.labs.orders.get(0).get("netAmount").getAsDouble(), 0.01);
        // After the order is placed, the backend cart for user 7 is empty.
        assertTrue(b.labs.cart(7).items.isEmpty());
    }
}
