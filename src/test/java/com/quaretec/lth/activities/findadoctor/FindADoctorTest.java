package com.quaretec.lth.activities.findadoctor;

import static com.quaretec.lth.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaretec.lth.R;
import com.quaretec.lth.TestSupport;
import com.quaretec.lth.activities.Commonactivities.MyConsultationDetailsActivity;
import com.quaretec.lth.app.CalendarView;
import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.fragments.menu.FavouriteFragment;
import com.quaretec.lth.fragments.menu.HomeFragment;
import com.quaretec.lth.fragments.menu.MyConsultationFragment;
import com.quaretec.lth.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FindADoctorTest {
    private Backend b;
    private AppPreferences p;

    @Before
    public void setUp() throws Exception {
        b = TestSupport.start();
        b.users.byId.put(7, JsonParser.parseString("{userId:7,firstName:'Asha',lastName:'Rao',emailId:'asha@mail.in',mobile:'9876543210',dob:'1/1/1990'}").getAsJsonObject());
        p = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        p.putInt("user_id", 7);
        p.putString("latitude", "17.43");
        p.putString("longitude", "78.44");
        p.putString("user_city", "Hyderabad");
        p.putString("user_email", "asha@mail.in");
        p.putString("user_first_name", "Asha Rao");
        p.putString("user_mobile", "9876543210");
    }

    @Test
    public void specialityOrSymptomListsTheCitysDoctorsPageByPage() {
        Activity home = host(new HomeFragment());
        home.findViewById(R.id.find_a_doctor_tile).performClick();
        RecyclerView specialities = home.findViewById(R.id.specialities_recycler_view), symptoms = home.findViewById(R.id.symptoms_recycler_view);
        waitFor("lists", () -> specialities.getAdapter() != null && symptoms.getAdapter() != null);
        row(symptoms, 2).performClick();
        assertEquals("Cardiology", shadowOf(home).getNextStartedActivity().getStringExtra("SpecialityName"));
        row(specialities, 0).performClick();
        RecyclerView list = doctors(shadowOf(home).getNextStartedActivity());
        assertEquals(10, list.getAdapter().getItemCount());
        layout(list);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 11 && list.getAdapter().getItemViewType(10) == 1);
        assertEquals("Dr. Arjun Varma", names(list).get(10));
    }

    @Test
    public void filterSortAndLocationReloadTheList() {
        RecyclerView list = doctors(new Intent().putExtra("SpecialityName", "General%20Physician").putExtra("isSuperSpeciality", "0"));
        DoctorsListActivity a = (DoctorsListActivity) list.getContext();
        a.findViewById(R.id.btn_filter).performClick();
        Activity f = result(a, DoctorsFilterActivity.class, R.id.female, R.id.fees_filter_one, R.id.monday);
        waitFor("filtered", () -> list.getAdapter().getItemCount() == 3);
        a.findViewById(R.id.btn_sort).performClick();
        result(a, DoctorsSortActivity.class, R.id.fees_high_to_low);
        waitFor("sorted", () -> names(list).get(0).equals("Dr. Deepa Nair"));
        assertEquals("[Dr. Deepa Nair, Dr. Anita Rao, Dr. Kavya Menon]", names(list).toString());
        shadowOf(a).clickMenuItem(R.id.location);
        p.putString("user_city", "Bangalore");
        result(a, null);
        TextView empty = a.findViewById(R.id.tv_empty_view_text);
        waitFor("no doctor", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.no_search_doc_txt), empty.getText().toString());
    }

    @Test
    public void doctorRowEnquiresGivesDirectionsCallsAndOpensTheBookableProfile() {
        RecyclerView list = doctors(new Intent().putExtra("SpecialityName", "General%20Physician").putExtra("isSuperSpeciality", "0"));
        Activity a = (Activity) list.getContext();
        row(list, 0).findViewById(R.id.book).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.phonecall_button).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
        waitFor("enquiry", () -> b.doctors.enquiries.size() == 1);
        assertEquals("2", b.doctors.enquiries.get(0).get("drId").getAsString());
        row(list, 0).findViewById(R.id.layout_distance).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("saddr=17.43,78.44&daddr=17.4375,78.4483"));
        row(list, 0).performClick();
        Activity profile = Robolectric.buildActivity(DoctorProfileActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor("profile", () -> profile.findViewById(R.id.book_btn).isEnabled());
        assertEquals("Dr. Anita Rao", text(profile, R.id.tv_docname));
        profile.findViewById(R.id.book_btn).performClick();
        assertEquals(SlotSelectionActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals("102", p.getString("doc_hospital_id", ""));
    }

    @Test
    public void aNewDayNeedsANewSlotBeforeBooking() {
        SlotSelectionActivity s = slots();
        CalendarView calendar = s.findViewById(R.id.availableCalendarView);
        waitFor("dates", () -> free(calendar).size() > 1);
        List<View> days = free(calendar);
        ((ViewGroup) ((ViewGroup) calendar.getChildAt(1)).getChildAt(0)).getChildAt(0).performLongClick();
        assertEquals(s.getString(R.string.choose_available_days_alert), ShadowToast.getTextOfLatestToast());
        GridView grid = pickDay(s, days.get(0));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        pickDay(s, days.get(1));
        s.findViewById(R.id.bookSlotBtn).performClick();
        assertEquals(s.getString(R.string.choose_time_slot_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        s.findViewById(R.id.bookSlotBtn).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(day(days.get(1)) + " 103 11:00 - 11:30", next.getStringExtra("DATE") + " " + next.getStringExtra("SLOT_ID") + " " + next.getStringExtra("SLOT_TIME"));
    }

    @Test
    public void confirmBooksTheSlotOnceAndRescheduleMovesIt() {
        p.putInt("user_id", 8);
        BookCompletionActivity c = confirm(weekday(1), "101", "10:00 - 10:30");
        assertEquals(c.getString(R.string.issue_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        p.putInt("user_id", 7);
        BookCompletionActivity booked = confirm(weekday(1), "101", "10:00 - 10:30");
        waitFor("booked", () -> shadowOf(booked).getNextStartedActivity() != null);
        assertEquals("10:00 - 10:30 1", b.appointments.get(0).get("appointmentTime").getAsString() + " " + b.appointments.get(0).get("appointmentStatus"));
        BookCompletionActivity again = confirm(weekday(1), "101", "10:00 - 10:30");
        waitFor("refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(again.getString(R.string.slot_capacity_overlap), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        p.putString("booking_satus", "reschedule");
        BookCompletionActivity moved = confirm(weekday(2), "102", "10:30 - 11:00");
        waitFor("moved", () -> shadowOf(moved).getNextStartedActivity() != null);
        JsonObject a = b.appointments.get(0);
        assertEquals(1, b.appointments.size());
        assertEquals(weekday(2) + " 102 4", a.get("appointmentDate").getAsString() + " " + a.get("slotId").getAsString() + " " + a.get("appointmentStatus"));
    }

    @Test
    public void thankYouGivesDirectionsReschedulesCancelsAndIsDone() {
        seed(1, weekday(1));
        p.putString("doc_lat", "17.4126");
        p.putString("doc_lang", "78.4482");
        p.putString("edoc_appointment_id", "90001");
        ThankyouAppointmentActivity t = thankYou();
        assertEquals("June, Monday 22nd", text(t, R.id.day));
        t.findViewById(R.id.location).performClick();
        assertTrue(shadowOf(t).getNextStartedActivity().getDataString().endsWith("daddr=17.4126,78.4482"));
        t.findViewById(R.id.reschedule_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(t.isFinishing() && p.getString("booking_satus", "").equals("reschedule"));
        ThankyouAppointmentActivity c = thankYou();
        c.findViewById(R.id.Cancel_btn).performClick();
        cancelWithReason(c);
        c.findViewById(R.id.done_btn).performClick();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(c).getNextStartedActivity().getFlags());
        assertEquals("", p.getString("edoc_appointment_id", "x"));
    }

    @Test
    public void myConsultationsOpenCancelRescheduleAndFollowUp() {
        seed(1, weekday(3));
        seed(1, "02/01/2020");
        Activity host = host(new MyConsultationFragment());
        RecyclerView list = host.findViewById(R.id.consultations_recycler_view);
        waitFor("consultations", () -> list.getAdapter().getItemCount() == 2);
        row(list, 1).performClick();
        Intent past = shadowOf(host).getNextStartedActivity();
        assertEquals("Past", past.getStringExtra("consultation"));
        Activity followUp = Robolectric.buildActivity(MyConsultationDetailsActivity.class, past).setup().get();
        followUp.findViewById(R.id.follow_up).performClick();
        assertEquals("newBook 1", p.getString("booking_satus", "") + " " + p.getString("city_id", ""));
        row(list, 0).performClick();
        Activity d = Robolectric.buildActivity(MyConsultationDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        d.findViewById(R.id.reschedule).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("reschedule 1", p.getString("booking_satus", "") + " " + p.getString("happ_fad_appointment_id", ""));
        d.findViewById(R.id.canel).performClick();
        cancelWithReason(d);
    }

    @Test
    public void favouritesAreTheDoctorsBookedOrEnquired() {
        seed(2, "02/01/2020");
        b.doctors.enquiries.add(JsonParser.parseString("{userId:'7',drId:'14'}").getAsJsonObject());
        RecyclerView list = host(new FavouriteFragment()).findViewById(R.id.favourites_recycler_view);
        waitFor("favourites", () -> list.getAdapter() != null);
        assertEquals("[Dr. Ravi Kumar, Dr. Farah Ali]", names(list).toString());
    }

    // ---- helpers ----

    private static Activity host(Fragment fragment) {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return a;
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 9000);
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The doctors' names as the adapter binds them (progress rows left out). */
    private static List<String> names(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 1) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
                adapter.bindViewHolder(holder, i);
                names.add(((TextView) holder.itemView.findViewById(R.id.tv_docname)).getText().toString());
            }
        }
        return names;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView doctors(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), DoctorsListActivity.class);
        RecyclerView list = Robolectric.buildActivity(DoctorsListActivity.class, intent).setup().get().findViewById(R.id.past_consultations_recycler_view);
        waitFor("doctors", () -> list.getAdapter() != null || list.getVisibility() == View.GONE);
        return list;
    }

    /** Opens the screen started for a result (null: any), clicks the views, selects and hands the result back. */
    private static Activity result(Activity a, Class<? extends Activity> screen, int... clicks) {
        Intent request = shadowOf(a).getNextStartedActivity();
        Intent data = new Intent();
        Activity s = null;
        if (screen != null) {
            s = Robolectric.buildActivity(screen, request).setup().get();
            for (int id : clicks) {
                s.findViewById(id).performClick();
            }
            shadowOf(s).clickMenuItem(R.id.select);
            data = shadowOf(s).getResultIntent();
        }
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        return s;
    }

    private SlotSelectionActivity slots() {
        doctor1();
        return Robolectric.buildActivity(SlotSelectionActivity.class).setup().get();
    }

    private void doctor1() {
        p.putInt("doc_ic", 1);
        p.putString("doc_hospital_id", "101");
        p.putString("doc_speciality_id", "1");
        p.putString("city_id", "1");
        p.putString("doc_name", "Ravi Kumar");
    }

    /** The marked (available) days of the shown month grid. */
    private static List<View> free(CalendarView calendar) {
        List<View> days = new ArrayList<>();
        ViewGroup grid = (ViewGroup) calendar.getChildAt(1);
        for (int i = 0; i < 42; i++) {
            View day = ((ViewGroup) grid.getChildAt(i / 7)).getChildAt(i % 7);
            if (day.isActivated()) {
                days.add(day);
            }
        }
        return days;
    }

    private static String day(View cell) {
        String tag = (String) cell.getTag();
        return tag.substring(6) + "/" + tag.substring(4, 6) + "/" + tag.substring(0, 4);
    }

    private static GridView pickDay(SlotSelectionActivity s, View day) {
        GridView grid = s.findViewById(R.id.timeSlotsGrid);
        grid.setAdapter(null);
        day.performLongClick();
        waitFor("slots", () -> grid.getAdapter() != null);
        layout(grid);
        return grid;
    }

    /** dd/MM/yyyy of the n-th Monday-to-Friday day after today. */
    private static String weekday(int n) {
        Calendar day = Calendar.getInstance();
        while (n > 0) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            if (day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                n--;
            }
        }
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(day.getTime());
    }

    private BookCompletionActivity confirm(String date, String slotId, String slotTime) {
        doctor1();
        Intent i = new Intent().putExtra("DATE", date).putExtra("TIME", slotTime.substring(0, 5)).putExtra("SLOT_ID", slotId).putExtra("SLOT_TIME", slotTime);
        BookCompletionActivity c = Robolectric.buildActivity(BookCompletionActivity.class, i).setup().get();
        assertTrue(text(c, R.id.chooseDateTxt).startsWith(date.substring(0, 2) + ThankyouAppointmentActivity.suffixes[Integer.parseInt(date.substring(0, 2))] + " "));
        c.findViewById(R.id.agree_btn).performClick();
        c.findViewById(R.id.bookSlotBtn).performClick();
        waitFor("chain", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    private void seed(int status, String date) {
        b.appointments.add(JsonParser.parseString("{appnId:'" + (b.appointments.size() + 1) + "',doctorId:'1',appointmentEDocID:'9000" + (b.appointments.size() + 1)
                + "',edocUserId:'5001',appointmentStatus:" + status + ",appointmentDate:'" + date + "',appointmentTime:'10:00 - 10:30',slotId:'101',userId:7,"
                + "doctorName:'Ravi Kumar',specialityId:'1',hospitalId:'101',cityId:'1',lat:17.4126,lan:78.4482,fee:'400',rating:'4.5'}").getAsJsonObject());
    }

    private ThankyouAppointmentActivity thankYou() {
        Intent i = new Intent().putExtra("DATE", "22").putExtra("MONTH", "June").putExtra("DAY", "Monday").putExtra("TIME", "10:00 AM")
                .putExtra("APPOINTMENT_ID", "90001").putExtra("HAPP_APPOINTMENT_ID", "1").putExtra("EDOC_USERID", "5001");
        return Robolectric.buildActivity(ThankyouAppointmentActivity.class, i).setup().get();
    }

    /** In the open cancel dialog: an empty reason is refused, a reason cancels; OK closes the screen. */
    private void cancelWithReason(Activity a) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals(a.getString(R.string.reason_for_cancellation_alert), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.cancel_reason)).setText("Travelling");
        dialog.findViewById(R.id.btn_yes).performClick();
        waitFor("cancelled", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        assertEquals("3 Travelling", b.appointments.get(0).get("appointmentStatus") + " " + b.appointments.get(0).get("comments").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
    }
}
