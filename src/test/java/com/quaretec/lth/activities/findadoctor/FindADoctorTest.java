/*
 * Drives the find-a-doctor flow under Robolectric, from choosing a speciality through booking,
 * thank-you, consultations and favourites. Each test starts from the backend returned by
 * TestSupport.start, seeded with user 7 and with profile and location preferences. It opens real
 * screens, clicks their views, then checks both what the screens show and what the backend
 * recorded. Screens are not chained automatically: a test pops each started intent with next() and
 * opens the following screen itself with open(), so next() calls must follow the order in which
 * screens were started. Asynchronous loads are awaited with waitFor.
 */
package com.quaretec.lth.activities.findadoctor;

import static com.quaretec.lth.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaretec.lth.R;
import com.quaretec.lth.TestSupport;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.Commonactivities.MyConsultationDetailsActivity;
import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.fragments.menu.*;
import com.quaretec.lth.preferences.AppPreferences;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FindADoctorTest {
    /**
     * Recreated in setUp, so seeded users, appointments and enquiries never carry over from one
     * test to the next.
     */
    Backend b;
    /**
     * Screens read the user, the location and the chosen doctor from here, so set and doctor1 must
     * write their values before the screen under test opens.
     */
    AppPreferences p;

    @Before
    public void setUp() throws Exception {
        b = TestSupport.start();
        // User 7 is the only seeded user; switching user_id to another id, as the booking test
        // does with 8, exercises the failure path.
        b.users.byId.put(7, json("{userId:7,firstName:'Asha',lastName:'Rao',emailId:'a@b.in',mobile:'9876543210',dob:'1/1/1990'}"));
        p = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        p.putInt("user_id", 7);
        set("latitude", "17.43", "longitude", "78.44", "user_city", "Hyderabad", "user_email", "a@b.in", "user_first_name", "Asha Rao", "user_mobile", "9876543210");
    }

    @Test
    public void specialityOrSymptomListsTheCitysDoctorsPageByPage() {
        Activity h = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Home option 0 shows both the speciality and the symptom lists inside the home activity
        // itself, so both recyclers are looked up on h.
        row((RecyclerView) h.findViewById(R.id.rv_home_options), 0).performClick();
        RecyclerView sp = h.findViewById(R.id.specialities_recycler_view), sy = h.findViewById(R.id.symptoms_recycler_view);
        waitFor("lists", () -> sp.getAdapter() != null && sy.getAdapter() != null);
        row(sy, 2).performClick();
        assertEquals("Cardiology", next().getStringExtra("SpecialityName"));
        row(sp, 0).performClick();
        // Speciality row 0 lists 10 doctors as its first page.
        RecyclerView l = doctors(next());
        assertEquals(10, names(l).size());
        // Laying out the whole list brings its last row on screen, which is what makes the list
        // load the second page.
        layout(l);
        waitFor("page 2", () -> names(l).size() == 11);
        assertEquals("Dr. Arjun Varma", names(l).get(10));
        set("user_city", "Bengaluru");
        // A fresh Orthopaedics list shows only the Bengaluru doctor once the city preference
        // changes, so the list follows user_city.
        assertEquals("[Dr. Ramesh Gowda]", names(doctors(new Intent().putExtra("SpecialityName", "Orthopaedics").putExtra("isSuperSpeciality", "0"))).toString());
    }

    @Test
    public void filterSortAndLocationReloadTheList() {
        RecyclerView l = doctors(gp());
        Activity a = (Activity) l.getContext();
        click(a, R.id.btn_sort);
        result(a, DoctorsSortActivity.class, R.id.fees_high_to_low);
        waitFor("sorted", () -> names(l).get(0).equals("Dr. Rahul Gupta"));
        layout(l);
        // Requiring exactly 11 items shows two things: page 2 was added only once, and no loading
        // row is left in the adapter.
        waitFor("page 2 once, no loading row", () -> l.getAdapter().getItemCount() == 11 && names(l).toString().endsWith("Dr. Imran Khan, Dr. Kavya Menon]"));
        click(a, R.id.btn_filter);
        result(a, DoctorsFilterActivity.class, R.id.female, R.id.fees_filter_one, R.id.monday);
        waitFor("filtered", () -> names(l).toString().equals("[Dr. Deepa Nair, Dr. Anita Rao, Dr. Kavya Menon]"));
        shadowOf(a).clickMenuItem(R.id.location);
        set("user_city", "Chennai");
        // With no screen, result returns an empty intent for the location request; the list then
        // reloads for Chennai, which has no doctors.
        result(a, null);
        TextView e = a.findViewById(R.id.tv_empty_view_text);
        waitFor("none", () -> e.getText().toString().equals(a.getString(R.string.no_search_doc_txt)));
    }

    @Test
    public void sortChoiceSurvivesRecreation() {
        // The screen starts with lowToHigh, and the click changes it; recreate then checks that
        // the new choice survives.
        ActivityController<DoctorsSortActivity> c = Robolectric.buildActivity(DoctorsSortActivity.class, new Intent().putExtra("consultationFeesSort", "lowToHigh")).setup();
        click(c.get(), R.id.fees_high_to_low);
        Activity s = c.recreate().get();
        assertTrue(((RadioButton) s.findViewById(R.id.fees_high_to_low)).isChecked());
        shadowOf(s).clickMenuItem(R.id.select);
        assertEquals("hignToLow", shadowOf(s).getResultIntent().getStringExtra("consultationFees"));
    }

    @Test
    public void listShowsDistancesInACommaDecimalLocale() {
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma, yet "1.2 km" is expected, so the distance must not
        // follow the default locale. The finally block restores the JVM-wide default so later
        // tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            RecyclerView l = doctors(gp());
            assertEquals("1.2 km", ((TextView) row(l, 0).findViewById(R.id.tv_distance)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void rowEnquiresGivesDirectionsAndOpensTheBookableProfile() {
        RecyclerView l = doctors(gp());
        // Book on row 0 opens a dialog. Its phone call button both starts a dial intent and
        // records an enquiry for that row's doctor (drId 2).
        click(row(l, 0), R.id.book);
        tap(R.id.phonecall_button);
        assertEquals(Intent.ACTION_DIAL, next().getAction());
        waitFor("enquiry", () -> b.doctors.enquiries.size() == 1);
        assertEquals("2", b.doctors.enquiries.get(0).get("drId").getAsString());
        click(row(l, 0), R.id.layout_distance);
        // saddr carries the user's coordinates from setUp, and daddr carries the doctor's.
        assertTrue(next().getDataString().endsWith("saddr=17.43,78.44&daddr=17.4375,78.4483"));
        row(l, 0).performClick();
        Activity d = open(DoctorProfileActivity.class, next());
        // The book button stays disabled until the profile has loaded.
        waitFor("profile", () -> d.findViewById(R.id.book_btn).isEnabled());
        click(d, R.id.book_btn);
        assertEquals(SlotSelectionActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("Anita Rao 102", p.getString("doc_name", "") + " " + p.getString("doc_hospital_id", ""));
    }

    @Test
    public void aNewDayNeedsANewSlot() {
        doctor1();
        SlotSelectionActivity s = open(SlotSelectionActivity.class, null);
        ViewGroup cal = s.findViewById(R.id.availableCalendarView);
        List<View> days = new ArrayList<>();
        waitFor("dates", () -> free(cal, days) > 1);
        // Cell 0 is expected to be unavailable, so a long click on it only shows the toast.
        cell(cal, 0).performLongClick();
        assertEquals(s.getString(R.string.choose_available_days_alert), ShadowToast.getTextOfLatestToast());
        GridView g = slots(s, days.get(0));
        // Picks a slot on the first day. Moving to the second day must clear that choice, so the
        // booking that follows raises the choose-slot alert.
        g.performItemClick(g.getChildAt(1), 1, 1);
        slots(s, days.get(1));
        click(s, R.id.bookSlotBtn);
        assertEquals(s.getString(R.string.choose_time_slot_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        g.performItemClick(g.getChildAt(2), 2, 2);
        click(s, R.id.bookSlotBtn);
        Intent i = next();
        String tag = (String) days.get(1).getTag();
        // The day's tag is read as yyyyMMdd and reordered to dd/MM/yyyy, so a tag "20300107" is
        // expected as DATE "07/01/2030"; the slot at position 2 is expected as SLOT_ID 103.
        assertEquals(tag.substring(6) + "/" + tag.substring(4, 6) + "/" + tag.substring(0, 4) + " 103", i.getStringExtra("DATE") + " " + i.getStringExtra("SLOT_ID"));
    }

    @Test
    public void confirmBooksAFreeSlotOnceAndRescheduleMovesIt() {
        // User 8 has no seeded record, so booking fails with the issue message and the progress
        // dialog is dismissed.
        p.putInt("user_id", 8);
        Activity c = confirm(1, 1);
        assertEquals(c.getString(R.string.issue_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        p.putInt("user_id", 7);
        confirm(1, 1);
        assertEquals(ThankyouAppointmentActivity.class.getName(), next().getComponent().getClassName());
        // Booking the same slot again as user 7 hits the capacity check and shows the overlap
        // alert instead of adding a second booking.
        c = confirm(1, 1);
        assertEquals(c.getString(R.string.slot_capacity_overlap), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        set("booking_satus", "reschedule");
        // In reschedule mode the confirmation moves the existing appointment: the backend still
        // holds one appointment, now with the new date, slot 102 and status 1.
        confirm(2, 2);
        JsonObject a = b.appointments.get(0);
        assertEquals(weekday(2) + " 102 1 1", a.get("appointmentDate").getAsString() + " " + a.get("slotId").getAsString() + " " + a.get("appointmentStatus") + " " + b.appointments.size());
    }

    @Test
    public void thankYouDirectionsRescheduleCancelAndDone() {
        seed(1, weekday(1));
        set("doc_lat", "17.4126", "doc_lang", "78.4482", "edoc_appointment_id", "90001");
        Activity t = thankYou();
        // The header is built from the DAY, MONTH and DATE extras, with an ordinal suffix added to
        // 22; the distance is computed from the user's and the doctor's coordinates.
        assertEquals("June, Monday 22nd 2.1 km", ((TextView) t.findViewById(R.id.day)).getText() + " " + ((TextView) t.findViewById(R.id.tv_distance)).getText());
        click(t, R.id.location);
        assertTrue(next().getDataString().endsWith("daddr=17.4126,78.4482"));
        click(t, R.id.reschedule_btn);
        tap(R.id.btn_yes);
        assertTrue(t.isFinishing() && p.getString("booking_satus", "").equals("reschedule"));
        // A new screen is needed because the previous one is finishing.
        t = thankYou();
        click(t, R.id.Cancel_btn);
        cancel(t);
        click(t, R.id.done_btn);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next().getFlags());
    }

    @Test
    public void myConsultationsOpenFollowUpRescheduleAndCancel() {
        seed(1, weekday(3));
        // One appointment lies in the future and one in the past; the list shows the upcoming one
        // at position 0 and the past one at 1.
        seed(1, "02/01/2020");
        RecyclerView l = host(new MyConsultationFragment()).findViewById(R.id.consultations_recycler_view);
        waitFor("consultations", () -> l.getAdapter().getItemCount() == 2);
        row(l, 1).performClick();
        Intent past = next();
        assertEquals("Past", past.getStringExtra("consultation"));
        click(open(MyConsultationDetailsActivity.class, past), R.id.follow_up);
        // Follow-up starts a new booking in the appointment's city (cityId 1).
        assertEquals("newBook 1", p.getString("booking_satus", "") + " " + p.getString("city_id", ""));
        row(l, 0).performClick();
        Activity d = open(MyConsultationDetailsActivity.class, next());
        click(d, R.id.reschedule);
        tap(R.id.btn_yes);
        // Reschedule stores the appointment's appnId, here 1, for the rebooking.
        assertEquals("reschedule 1", p.getString("booking_satus", "") + " " + p.getString("happ_fad_appointment_id", ""));
        click(d, R.id.canel);
        cancel(d);
    }

    @Test
    public void favouritesAreTheDoctorsBookedOrEnquired() {
        seed(2, "02/01/2020");
        // Doctor 1 comes from the appointment and doctor 14 from the enquiry; the favourites list
        // must show both.
        b.doctors.enquiries.add(json("{userId:'7',drId:'14'}"));
        RecyclerView l = host(new FavouriteFragment()).findViewById(R.id.favourites_recycler_view);
        waitFor("favourites", () -> l.getAdapter() != null);
        assertEquals("[Dr. Ravi Kumar, Dr. Farah Ali]", names(l).toString());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private void set(String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            p.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /**
     * Pops the oldest started intent not yet taken, or returns null when none is queued.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity host(Fragment fragment) {
        AppCompatActivity a = open(AppCompatActivity.class, null);
        // commitNow makes the fragment's views available before this method returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return a;
    }

    private static void layout(View v) {
        // An exact 480 x 9000 size lets many rows fit at once, so every item of a short list gets
        // a bound view holder.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 9000);
    }

    private static View row(RecyclerView l, int position) {
        layout(l);
        // Returns null for a position that has not been laid out, which makes the itemView access
        // throw.
        return l.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Binds each type-1 item into a fresh holder, so rows that are off screen are still included
     * and items of other types, such as a loading row, are skipped.
     */
    private static List<String> names(RecyclerView l) {
        RecyclerView.Adapter a = l.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            if (a.getItemViewType(i) == 1) {
                RecyclerView.ViewHolder h = a.createViewHolder(l, 1);
                a.bindViewHolder(h, i);
                names.add(((TextView) h.itemView.findViewById(R.id.tv_docname)).getText().toString());
            }
        }
        return names;
    }

    private static Intent gp() {
        return new Intent().putExtra("SpecialityName", "General%20Physician").putExtra("isSuperSpeciality", "0");
    }

    private static RecyclerView doctors(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), DoctorsListActivity.class);
        RecyclerView l = open(DoctorsListActivity.class, intent).findViewById(R.id.past_consultations_recycler_view);
        waitFor("doctors", () -> l.getAdapter() != null);
        return l;
    }

    /**
     * Call this right after the action that starts the child screen, since it takes that screen's
     * request with next(). With a screen, it runs the screen, clicks the given views and uses the
     * result of the select menu item; with null it sends an empty intent. Either way the caller
     * gets RESULT_OK.
     */
    private static void result(Activity a, Class<? extends Activity> screen, int... clicks) {
        Intent request = next(), data = new Intent();
        if (screen != null) {
            Activity s = Robolectric.buildActivity(screen, request).setup().get();
            for (int id : clicks) {
                s.findViewById(id).performClick();
            }
            shadowOf(s).clickMenuItem(R.id.select);
            data = shadowOf(s).getResultIntent();
        }
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
    }

    private void doctor1() {
        p.putInt("doc_ic", 1);
        set("doc_hospital_id", "101", "doc_speciality_id", "1", "city_id", "1", "doc_name", "Ravi Kumar");
    }

    private static View cell(ViewGroup calendar, int i) {
        // Child 2 of the calendar holds the week rows. Cell i is column i % 7 of row i / 7, so i =
        // 9 is row 1, column 2.
        return ((ViewGroup) ((ViewGroup) calendar.getChildAt(2)).getChildAt(i / 7)).getChildAt(i % 7);
    }

    /**
     * Checks all 42 cells, six weeks of seven. Clearing the list first stops repeated waitFor
     * polls from piling up duplicates.
     */
    private static int free(ViewGroup calendar, List<View> days) {
        days.clear();
        for (int i = 0; i < 42; i++) {
            if (cell(calendar, i).isActivated()) {
                days.add(cell(calendar, i));
            }
        }
        return days.size();
    }

    private static GridView slots(Activity s, View day) {
        GridView g = s.findViewById(R.id.timeSlotsGrid);
        // Clearing the adapter lets the wait tell the new day's slots apart from the previous
        // day's.
        g.setAdapter(null);
        day.performLongClick();
        waitFor("slots", () -> g.getAdapter() != null);
        layout(g);
        return g;
    }

    /**
     * Only days whose DAY_OF_WEEK % 7 exceeds 1 are counted, which leaves out Saturday (7 % 7 = 0)
     * and Sunday (1). Starting on a Friday, weekday(1) skips the weekend and returns Monday.
     */
    private static String weekday(int n) {
        Calendar day = Calendar.getInstance();
        while (n > 0) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            n -= day.get(Calendar.DAY_OF_WEEK) % 7 > 1 ? 1 : 0;
        }
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(day.getTime());
    }

    /** Books doctor 1's slot 10k ("10:00 - 10:30" or "10:30 - 11:00") on the day-th weekday from now. */
    private Activity confirm(int day, int k) {
        doctor1();
        String date = weekday(day), time = k == 1 ? "10:00 - 10:30" : "10:30 - 11:00";
        Intent i = new Intent().putExtra("DATE", date).putExtra("TIME", time.substring(0, 5)).putExtra("SLOT_ID", "10" + k).putExtra("SLOT_TIME", time);
        Activity c = open(BookCompletionActivity.class, i);
        String dd = date.substring(0, 2);
        // For "07/01/2030", dd is "07", which parses to 7 and selects suffixes[7].
        assertTrue(((TextView) c.findViewById(R.id.chooseDateTxt)).getText().toString().startsWith(dd + ThankyouAppointmentActivity.suffixes[Integer.parseInt(dd)]));
        click(c, R.id.agree_btn);
        click(c, R.id.bookSlotBtn);
        // Waits until the latest dialog is no longer a showing progress dialog, meaning the
        // booking call has answered.
        waitFor("booking", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    private void seed(int status, String date) {
        // Ids follow the list size: the first seeded appointment gets appnId 1 and EDoc id 90001,
        // matching the thankYou extras.
        int n = b.appointments.size() + 1;
        b.appointments.add(json("{appnId:'" + n + "',appointmentEDocID:'9000" + n + "',doctorId:'1',edocUserId:'5001',appointmentStatus:" + status
                + ",appointmentDate:'" + date + "',slotId:'101',userId:7,cityId:'1'}"));
    }

    private static Activity thankYou() {
        Intent i = new Intent().putExtra("DATE", "22").putExtra("MONTH", "June").putExtra("DAY", "Monday")
                .putExtra("APPOINTMENT_ID", "90001").putExtra("HAPP_APPOINTMENT_ID", "1").putExtra("EDOC_USERID", "5001");
        return open(ThankyouAppointmentActivity.class, i);
    }

    private void cancel(Activity a) {
        // The first yes, with no reason given, must be refused with a toast; the second yes, after
        // a reason is typed, cancels the appointment.
        tap(R.id.btn_yes);
        assertEquals(a.getString(R.string.reason_for_cancellation_alert), ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.cancel_reason)).setText("Travelling");
        tap(R.id.btn_yes);
        // The ok button appears only once the cancel call has returned; the backend then holds
        // status 3 and the typed reason.
        waitFor("cancelled", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        assertEquals("3 Travelling", b.appointments.get(0).get("appointmentStatus") + " " + b.appointments.get(0).get("comments").getAsString());
        tap(R.id.btn_ok);
        assertTrue(a.isFinishing());
    }
}
