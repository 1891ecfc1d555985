/*
 * Exercises the prescription path against the Backend from TestSupport.start(). It covers
 * uploading pages, choosing or adding a delivery address, waiting for digitization, reviewing the
 * digitized cart, ordering or cancelling, and the My Orders lists. setUp seeds user 7 in the
 * backend and in preferences, and prescription() adds an upload and moves it to the requested
 * state. Helpers run the main looper after opening and clicking, and row() lays out a RecyclerView
 * so its holders exist. The cart totals checked below follow from the items prescription()
 * digitizes, so changing those items changes every expected amount.
 */
package com.quaretec.lth.activities.uploadprescription;

import static com.quaretec.lth.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.*;
import com.quaretec.lth.*;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.backend.UploadApi.Prescription;
import com.quaretec.lth.firebaseNotifications.MyFirebaseMessagingService;
import com.quaretec.lth.preferences.AppPreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Upload, delivery address, the digitized cart, the order, My Orders. */
@RunWith(RobolectricTestRunner.class)
public class UploadPrescriptionTest {
    /**
     * Its users, uploads and labs stores are seeded and inspected directly by the tests.
     */
    Backend b;

    @Before
    public void setUp() throws Exception {
        b = TestSupport.start();
        // User 7's profile, whose first and last name the address screen later shows.
        b.users.byId.put(7, JsonParser.parseString("{userId:7,firstName:Asha,lastName:Rao,emailId:'a@b.in',mobile:'9876543210'}").getAsJsonObject());
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putInt("user_id", 7);
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        // Runs the main looper's queued tasks, so work posted during setup is done before any
        // assertion.
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static View v(Activity a) {
        return a.getWindow().getDecorView();
    }

    static View row(View v, int id, int pos) {
        RecyclerView rv = v.findViewById(id);
        // Rows arrive later, so this waits until the adapter exists and holds more than pos items.
        waitFor("row " + pos, () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > pos);
        rv.measure(0, 0);
        // Robolectric does not lay views out on its own. Measuring and laying out at 1080x5000
        // makes the RecyclerView bind holders, without which findViewHolderForAdapterPosition
        // returns null.
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(View v, int id) {
        v.findViewById(id).performClick();
        idle();
    }

    /** An uploaded prescription; "digitized": Amoxicillin x3, Cetirizine x1, lipid and thyroid profiles. */
    Prescription prescription(String state) {
        // Adds two one-byte images for user 7 as the prescription's pages.
        Prescription p = b.uploads.add(7, Arrays.asList(b.uploads.addImage(7, "a.jpg", new byte[1]), b.uploads.addImage(7, "b.pdf", new byte[1])));
        // Any state other than "uploaded" is stored as submitted, and "digitized" then also goes
        // through digitize with two drug codes and two test codes.
        p.state = state.equals("uploaded") ? state : "submitted";
        if (state.equals("digitized")) {
            b.uploads.digitize(p.id, JsonParser.parseString("{drugs:[{code:HD002,quantity:3},{code:HD005,quantity:1}],tests:[HT002,HT003]}").getAsJsonObject());
        }
        return p;
    }

    @Test
    public void uploadPagesFromCameraAndGallery() throws Exception {
        Activity home = open(HomeScreenActivity.class, null);
        // Home option at position 4 starts the upload screen.
        row(v(home), R.id.rv_home_options, 4).performClick();
        UploadPrescriptionActivity u = open(UploadPrescriptionActivity.class, next(home));
        // Uploading with no pages is refused with a toast.
        click(v(u), R.id.upload_btn);
        assertEquals("Please add a page of your prescription", ShadowToast.getTextOfLatestToast());
        shadowOf(u.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // -2 and -1 are the alert dialog's negative and positive buttons.
        for (int button = -2; button <= -1; button++) { // camera, gallery
            click(v(u), R.id.add_image_btn);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle();
            Intent pick = next(u);
            // The camera branch writes into the activity's own mCameraFile, while the gallery
            // branch uses a new temp file. Either way the file's URI comes back as the result
            // data.
            File f = button == -2 ? u.mCameraFile : File.createTempFile("page", ".jpg");
            // A real 40x60 JPEG is written so the page is a readable image file.
            ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", f);
            shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        }
        click(v(u), R.id.upload_btn);
        waitFor("uploaded", u::isFinishing);
        assertEquals(DeliveryAddressActivity.class.getName(), next(u).getComponent().getClassName());
        // The new prescription id is kept in preferences, and the backend record holds both pages.
        String id = AppPreferences.getInstance(u).getString("prescription_id", "");
        assertEquals(2, b.uploads.prescriptions.get(id).imageIds.size());
    }

    @Test
    public void chooseAddressAndSendForDigitizing() {
        Prescription p = prescription("uploaded");
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putString("prescription_id", p.id);
        for (String nick : new String[]{"Home", "Office", "Mother"}) {
            // Ids come from the nickname's hash code, giving each address a distinct id.
            b.labs.addresses.computeIfAbsent(7, k -> new ArrayList<>()).add(JsonParser.parseString("{deliveryaddressid:"
                    + nick.hashCode() + ",nick_name:" + nick + ",state:S,cityname:C,area:A,location:L,landmark:'',pincode:P}").getAsJsonObject());
        }
        DeliveryAddressActivity d = open(DeliveryAddressActivity.class, null);
        View dv = v(d);
        TextView name = d.findViewById(R.id.name);
        // The name field fills with the seeded first and last name once the profile loads.
        waitFor("profile", () -> name.getText().toString().equals("Asha Rao"));
        for (int k = 0; k < 3; k++) { // newest first
            assertEquals(new String[]{"Mother", "Office", "Home"}[k], text(row(dv, R.id.getaddress_recycler, k), R.id.recipe_textview));
        }
        row(dv, R.id.getaddress_recycler, 0).performClick(); // expanded: its details take position 1
        // With the first row's details open at position 1, Office has moved to position 2.
        View office = row(dv, R.id.getaddress_recycler, 2);
        click(office, R.id.check);
        // Checking the address swaps its background to the selected drawable.
        assertEquals(R.drawable.shippingaddress_cart_bg, shadowOf(office.getBackground()).getCreatedFromResId());
        // The first pass with an empty name produces the toast checked below, and the second pass
        // with a name sends the request.
        for (String typed : new String[]{"", "Asha"}) {
            name.setText(typed);
            click(dv, R.id.add_address_txt);
        }
        assertEquals("Please enter name ", ShadowToast.getTextOfLatestToast());
        waitFor("sent", d::isFinishing);
        assertEquals(PrescriptionBeingDigitizedActivity.class.getName(), next(d).getComponent().getClassName());
        // The backend prescription now carries the chosen address.
        assertEquals("Office", p.delivery.getAsJsonObject("address").get("nick_name").getAsString());
    }

    @Test
    public void addAddressOnTheMap() {
        DeliveryAddressActivity d = open(DeliveryAddressActivity.class, null);
        shadowOf(d.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = d.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider gets a last known fix for the map screen to start from.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        click(v(d), R.id.add_address_one);
        MapActivity map = open(MapActivity.class, next(d));
        for (String state : new String[]{"Kerala", "Karnataka"}) { // only served states go on
            Address a = new Address(Locale.US);
            a.setLatitude(13);
            a.setLongitude(77);
            a.setAdminArea(state);
            a.setLocality("Bengaluru");
            a.setPostalCode("560001");
            a.setSubLocality("Indiranagar");
            // Each pass makes the geocoder return one address in the given state. The first pass
            // ends in the Sorry dialog, and the second opens ShippingAddressActivity.
            shadowOf(map.geocoder).setFromLocation(Arrays.asList(a));
            click(v(map), R.id.pick_location);
            click(v(map), R.id.use_this_location);
        }
        assertEquals("Sorry", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogTitle));
        Activity s = open(ShippingAddressActivity.class, next(map));
        ((TextView) s.findViewById(R.id.building_name)).setText("12 HAL Road");
        click(v(s), R.id.add_address);
        waitFor("added", s::isFinishing);
        // The sublocality becomes the saved address's location field.
        assertEquals("Indiranagar", b.labs.addresses.get(7).get(0).get("location").getAsString());
    }

    @Test
    public void addAddressByHand() {
        // City and state are stored in preferences before the manual form opens.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putString("user_city", "Hyderabad");
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putString("user_state", "Telangana");
        DeliveryAddressActivity d = open(DeliveryAddressActivity.class, null);
        click(v(d), R.id.enter_manually);
        Activity s = open(ShippingAddressActivity.class, next(d));
        click(v(s), R.id.area);
        Intent search = next(s);
        Activity places = open(PlaceAutocompleteActivity.class, search);
        ViewGroup screen = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        // The autocomplete screen has no ids to look up, so it is walked by child index: the text
        // field at 0, the search button at 1, the message at 2.
        TextView typed = (TextView) screen.getChildAt(0), said = (TextView) screen.getChildAt(2);
        typed.setText("Atlantis");
        screen.getChildAt(1).performClick();
        waitFor("no match", () -> said.length() > 0);
        // An unknown name only shows a message, and the screen stays open.
        assertFalse(places.isFinishing());
        typed.setText("banjara");
        screen.getChildAt(1).performClick();
        waitFor("match", places::isFinishing);
        // The result is passed back by hand, since Robolectric does not deliver it between
        // activities.
        shadowOf(s).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        ((TextView) s.findViewById(R.id.building_name)).setText("8-2-293 Road No. 2");
        ((TextView) s.findViewById(R.id.pincode)).setText("500034");
        click(v(s), R.id.add_address);
        waitFor("added", s::isFinishing);
        JsonObject added = b.labs.addresses.get(7).get(0);
        assertEquals("Banjara Hills", added.get("location").getAsString());
        // The coordinates come from the matched place.
        assertEquals(17.4156, added.get("latitude").getAsDouble(), 1e-6);
    }

    @Test
    public void digitizedCartOpensWhenItArrives() {
        Prescription p = prescription("submitted");
        Activity wait = open(PrescriptionBeingDigitizedActivity.class, null);
        wait.sendBroadcast(new Intent(PrescriptionBeingDigitizedActivity.ACTION_PRESCTIPTION_DIGITIZED_BRODCAST) // as another app can
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("userId", 99).putExtra("prescriptionId", "forged"));
        idle();
        // The broadcast naming user 99 and an unknown prescription starts nothing.
        assertNull(next(wait));
        // digitize returns the notification payload: one drug line and no tests.
        JsonObject push = b.uploads.digitize(p.id, JsonParser.parseString("{drugs:[{code:HD001,quantity:3}]}").getAsJsonObject()).getAsJsonObject("push");
        Intent message = new Intent(FirebaseMessagingService.MESSAGING_EVENT); // the push as the stand-in gives it
        // Each payload field becomes a string extra on the messaging-event intent.
        push.entrySet().forEach(e -> message.putExtra(e.getKey(), e.getValue().getAsString()));
        // Starting the service delivers the message, and the waiting screen then opens the cart.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        waitFor("cart", () -> shadowOf(wait).peekNextStartedActivity() != null);
        Intent cart = next(wait);
        assertTrue(cart.getBooleanExtra("isBackToHome", false));
        open(MyCartActivityCustomTab.class, cart);
        // drugsCount and diagnosticsCount are static views, so they are read only after the tabs
        // have loaded.
        waitFor("tabs", () -> "1".equals(MyCartActivityCustomTab.drugsCount.getText().toString()));
        assertEquals("0", MyCartActivityCustomTab.diagnosticsCount.getText().toString());
    }

    static View tab(MyCartActivityCustomTab c, int k) {
        // Both tab fragments must be attached before their views are used; index 0 is medicines
        // and index 1 is lab tests.
        waitFor("tabs", () -> c.getSupportFragmentManager().getFragments().size() == 2);
        return c.getSupportFragmentManager().getFragments().get(k).getView();
    }

    MyCartActivityCustomTab cart(Prescription p) {
        // The userId extra is passed as a string.
        return open(MyCartActivityCustomTab.class, new Intent().putExtra("userId", "7").putExtra("prescriptionId", p.id));
    }

    /** One Amoxicillin less (not more than prescribed), no Cetirizine, the lab tests' slot. */
    MyCartActivityCustomTab review(Prescription p) {
        MyCartActivityCustomTab c = cart(p);
        View drugs = tab(c, 0);
        // The increment comes first, while the line is at its prescribed quantity, so it must not
        // raise the count before the decrement lowers it.
        for (int id : new int[]{R.id.drug_increment, R.id.drug_decrement}) click(row(drugs, R.id.drugs_recycler_view, 0), id);
        // Unticking row 1 declines Cetirizine, which drops drugsCount to 1.
        click(row(drugs, R.id.drugs_recycler_view, 1), R.id.is_accepted);
        assertEquals("190", text(row(drugs, R.id.drugs_recycler_view, 0), R.id.drug_price));
        assertEquals("1", MyCartActivityCustomTab.drugsCount.getText().toString());
        assertEquals("220", text(drugs, R.id.drugs_total)); // + 30 delivery
        click(tab(c, 1), R.id.iv_calender);
        // onDateSet takes a zero-based month, so 0 shows as 1 in the slot string.
        shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback().onDateSet(null, 2030, 0, 7);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // The slot is written to diagnostics item 1 of the shared static digitizedPriscription, as
        // day-month-year followed by zero-padded hours and minutes.
        assertEquals("7-1-2030, 09 : 05", MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDiagnostics().get(1).getSlot_date());
        return c;
    }

    @Test
    public void reviewTheDigitizedCart() {
        MyCartActivityCustomTab c = review(prescription("digitized"));
        View labs = tab(c, 1);
        // Marking the lab tab visible makes it compute its total as it would when the user opens
        // it.
        c.getSupportFragmentManager().getFragments().get(1).setUserVisibleHint(true);
        assertEquals("1220", text(labs, R.id.total)); // 220 medicines + 950 lab tests + 50 hard copy
        click(row(tab(c, 0), R.id.drugs_recycler_view, 0), R.id.is_accepted);
        // Declining the medicine line and both tests brings up the lab minimum order message.
        for (int k = 0; k < 2; k++) click(row(labs, R.id.diagnostics_recycler_view, k), R.id.is_accepted);
        assertEquals("Lab tests minimum order value : 200.0", text(labs, R.id.tv_min_value));
    }

    @Test
    public void keptLabTestNeedsADate() {
        Prescription p = prescription("digitized");
        MyCartActivityCustomTab c = cart(p);
        click(row(tab(c, 1), R.id.diagnostics_recycler_view, 0), R.id.is_accepted); // the first declined, the second kept
        // Submitting with a kept test and no slot is refused.
        click(tab(c, 0), R.id.consultation_submit_btn);
        assertEquals("Please select the Date for Diagnostics", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placeTheOrderOrCancelIt() {
        // A second digitized prescription is used for the cancel, so the ordered one is left
        // untouched.
        Prescription p = prescription("digitized"), other = prescription("digitized");
        MyCartActivityCustomTab c = review(p);
        click(tab(c, 0), R.id.consultation_submit_btn);
        waitFor("ordered", c::isFinishing);
        Activity done = open(PrescriptionReceivedActivity.class, next(c));
        // The confirmation screen shows the digitized transId as the order id.
        assertEquals(p.digitized.get("transId").getAsString(), text(v(done), R.id.orderIdVal));
        // The net amount equals the reviewed cart total of 1220.
        assertEquals(1220, p.order.get("netAmount").getAsDouble(), 0.01);
        MyCartActivityCustomTab c2 = cart(other);
        // Cancel on the lab tab finishes the cart and marks that prescription cancelled.
        click(tab(c2, 1), R.id.cancel);
        waitFor("cancelled", c2::isFinishing);
        assertEquals("cancelled", other.state);
    }

    @Test
    public void myOrdersPendingRejectedAndPayment() {
        Prescription review = prescription("digitized"), pay = prescription("digitized"), bad = prescription("submitted");
        // confirmAll confirms this prescription's items with the given slot, so its My Orders row
        // leads to payment.
        b.uploads.confirmAll(pay.id, "7-1-2030, 09 : 05");
        b.uploads.reject(bad.id);
        HomeScreenActivity home = open(HomeScreenActivity.class, null);
        View h = v(home);
        click(h, R.id.my_cart_layout);
        assertEquals(pay.id, text(row(h, R.id.my_cart_recycler_view, 0), R.id.prescription_id)); // newest first
        row(h, R.id.my_cart_recycler_view, 1).performClick(); // not confirmed yet: back to its review
        // An unconfirmed row restarts the cart for that prescription id.
        assertEquals(review.id, next(home).getStringExtra("prescriptionId"));
        row(h, R.id.my_cart_recycler_view, 0).performClick();
        waitFor("cart", () -> shadowOf(home).peekNextStartedActivity() != null);
        PaymentActivity payment = open(PaymentActivity.class, next(home));
        assertEquals("1333.0", text(v(payment), R.id.total)); // 285 + 18 + 30 delivery medicines, 950 + 50 hard copy lab tests
        click(v(payment), R.id.consultation_submit_btn);
        waitFor("paid", payment::isFinishing);
        assertEquals(1333, pay.order.get("netAmount").getAsDouble(), 0.01);

        // The goToRejectedPrescription extra opens My Orders on the rejected list.
        HomeScreenActivity rejected = open(HomeScreenActivity.class, new Intent().putExtra("goToRejectedPrescription", true));
        for (int k = 0; k < 2; k++) { // a row bound again shows its own images only
            View row = row(v(rejected), R.id.my_cart_recycler_view, 0);
            assertEquals(2, ((ViewGroup) row.findViewById(R.id.prescriptions_layout)).getChildCount());
            ((RecyclerView) row.getParent()).getAdapter().notifyDataSetChanged();
        }
    }
}
