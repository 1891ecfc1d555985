/*
 * Shows one card per merchant in a diagnostics cart, with its tests and prices, an optional
 * hard-copy charge, a subtotal, a sample pickup choice and date and time-slot pickers. Every
 * choice the user makes is written back into the CartMerchants objects taken from DrugsCart, and
 * the host is asked through DrugsDiagnosticCartInterface to recompute totals. A date click records
 * the current date and time and opens a month calendar. Picking a day leads straight into the
 * hourly slot dialog, built from the merchant's working hours and, for today, starting four hours
 * after now. Removing a test posts a Volley request, and only a recognized status updates the
 * list, the cart badge and the empty-cart view. savingPosition, mcurrentdate and mcurrenttime are
 * shared between click handlers and dialogs, so the date click must run before the slot logic
 * reads them.
 */
package com.quaretec.lth.adapters.drugsBrowseandBuy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.labtests.calender.CalendarAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.fragments.labtests.DiagnosticsCartFragment;
import com.quaretec.lth.interfaces.DrugsDiagnosticCartInterface;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.labtests.CartMerchants;
import com.quaretec.lth.models.labtests.Carttests;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each adapter position is one merchant entry of cartMerchents, and test 0 of each entry holds the
 * merchant-wide data: name, hard-copy terms, working times and the chosen pickup type.
 */
public class DiagnosticsTimeSlotAdapter extends RecyclerView.Adapter<DiagnosticsTimeSlotAdapter.MyViewHolder> {

    /**
     * The constructor casts this to Activity, and it is also the parent for every dialog and toast
     * the adapter shows.
     */
    Context mContext;
    GridView mTimeSlotsGrid;
    /**
     * The working hours, as "HH:mm" text, of the row at savingPosition; validationTimeslots loads
     * them before building slots.
     */
    private String mfromTime, mtoTime;
    /**
     * Taken from the cart at construction; the rows shown and all per-row choices (date, slot,
     * hard copy, subtotal) live in these CartMerchants objects.
     */
    List<CartMerchants> cartMerchents;
    /**
     * Snapshot taken when a date cell is clicked; validationTimeslots compares mcurrentdate with
     * the row's selected date and uses mcurrenttime as the base for today's slots.
     */
    private String mcurrenttime, mcurrentdate;
    /**
     * Position of the row whose calendar or slot dialog is open; both dialogs write their result
     * into this row.
     */
    private int savingPosition;
    /**
     * mfromDay and mtoDay are the upper-cased working days handed to CalendarAdapter; mpickuptype
     * keeps the label of the last pickup button clicked.
     */
    private String mfromDay, mtoDay, mpickuptype = "", mTimeSelected = "";
    private int previousSelectedPosition = -1;
    /**
     * Rebuilt by timeintravals on every slot request; the slot dialog's ArrayAdapter reads from it
     * and the item click picks from it by index.
     */
    private List<String> mtimeslotsList;
    private ProgressDialog mProgressDialog = null;
    DrugsCart diagnosticsCart;
    private TextView tvCartCount;
    /**
     * subTotal is scratch space reset on every bind; mNetAmount is filled by grossAmount.
     */
    private double subTotal = 0.0, mNetAmount = 0.0;
    private DrugsDiagnosticCartInterface drugsDiagnosticCartInterface;
    private double grantotal = 0.0, maingrandtotal = 0.0;
    private Tracker mTracker = null;
    /**
     * Used as the analytics event category for the remove and pickup-type events.
     */
    private static final String TAG = "Orders Page";

    /**
     * The Context must be an Activity, since the tracker is taken from its AppController
     * application.
     */
    public DiagnosticsTimeSlotAdapter(Context con, DrugsCart dc, DrugsDiagnosticCartInterface dDCInterface, TextView tvCartCount) {
        this.mContext = con;
        this.cartMerchents = dc.getCartMerchents();
        this.diagnosticsCart = dc;
        this.drugsDiagnosticCartInterface = dDCInterface;
        this.tvCartCount = tvCartCount;
        AppController application = (AppController) ((Activity) mContext).getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.labtest_time_slot_items, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Caches the row's views. mslotDefault and calDefault keep the layout's placeholder texts so a
     * recycled holder can be reset when its new row has no slot or date yet.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView labtesttimeslotstxt, cal;
        private LinearLayout date, time_slots, itemsList;
        private TextView mslot;
        private CharSequence mslotDefault, calDefault;
        private RadioButton mhomepickup, mappointment;
        private CheckBox hard_copy;
        private TextView msub_tot, hard_copy_charges;

        public MyViewHolder(View view) {
            super(view);
            labtesttimeslotstxt = (TextView) view.findViewById(R.id.Merchant_name);
            cal = (TextView) view.findViewById(R.id.date_txt);
            calDefault = cal.getText();
            date = (LinearLayout) view.findViewById(R.id.date);
            time_slots = (LinearLayout) view.findViewById(R.id.time_slots);
            mslot = (TextView) view.findViewById(R.id.time_slots_txt);
            mslotDefault = mslot.getText();
            // radio_male is the home pickup button and radio_female the appointment button; the
            // check in onBindViewHolder uses these same ids.
            mhomepickup = (RadioButton) view.findViewById(R.id.radio_male);
            mappointment = (RadioButton) view.findViewById(R.id.radio_female);
            hard_copy = (CheckBox) view.findViewById(R.id.hard_copy);
            hard_copy_charges = (TextView) view.findViewById(R.id.hard_copy_charges);
            itemsList = (LinearLayout) view.findViewById(R.id.items_list);
            msub_tot = (TextView) view.findViewById(R.id.sub_tot);
        }
    }

    /**
     * Rebuilds the whole card from the model each time, because holders are recycled and any view
     * state left from another row must be overwritten.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.d("cartsize", String.valueOf(cartMerchents.size()));

        // Reads test 0, so every row needs at least one test; the removal response keeps this true
        // by dropping a merchant whose last test goes.
        holder.labtesttimeslotstxt.setText(cartMerchents.get(position).getTests().get(0).getMerchant_name());

        // Clears the test views a recycled holder may still carry before adding this row's tests.
        holder.itemsList.removeAllViews();
        // A field, not a local, so it must be reset here or the previous row's sum would carry
        // over.
        subTotal = 0;
        for (int i = 0; i < cartMerchents.get(position).getTests().size(); i++) {
            subTotal += cartMerchents.get(position).getTests().get(i).getItem_price();
            View v = ((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.merchant_tests_list_item, null);
            TextView tvItemName = (TextView) v.findViewById(R.id.tv_test_package_name);

            final ImageView tvRemove = (ImageView) v.findViewById(R.id.tv_test_package_remove);
            TextView tvPrice = (TextView) v.findViewById(R.id.tv_test_package_price);
            // The view id holds the test index and the tag the row index; the click handler reads
            // both back. For example, the third test of the second row gets id 2 and tag 1.
            tvRemove.setId(i);
            tvRemove.setTag(position);
            tvItemName.setText(cartMerchents.get(position).getTests().get(i).getTest_name());

            // "##.##" prints at most two decimals and drops trailing zeros, so 300.0 shows as
            // "300" and 250.5 as "250.5".
            tvPrice.setText(mContext.getResources().getString(R.string.rupees_symbol) + new DecimalFormat("##.##").format(cartMerchents.get(position).getTests().get(i).getItem_price()));
            Log.d("subTotal", subTotal + "");

            tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The indices are read when the button is clicked, not when the row was bound.
                    String testName = cartMerchents.get((int) tvRemove.getTag()).getTests().get(tvRemove.getId()).getTest_name();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(testName + " will be remove. Are you sure?");
                    builder.setPositiveButton("Yes", new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the "Yes" button starts the server removal; "No" just
                                    // closes the dialog.
                                    removeItemFromCart((int) tvRemove.getTag(), tvRemove.getId());
                                    mTracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Remove").setLabel("Remove").build());
                                }
                            });
                    builder.setNegativeButton("No", null);
                    builder.show();

                }
            });
            holder.itemsList.addView(v);
        }

        // Hard-copy availability is read from test 0; with "No" the checkbox is hidden and only a
        // label is shown.
        if (cartMerchents.get(position).getTests().get(0).getHard_copy_available().equals("No")) {
            holder.hard_copy.setEnabled(false);
            holder.hard_copy.setVisibility(View.GONE);
            holder.hard_copy_charges.setText("No hard copy");
        } else {
            holder.hard_copy.setVisibility(View.VISIBLE);
            holder.hard_copy.setEnabled(true);
            // The box is checked unless the user has unchecked it; in that case the charge is also
            // marked applicable and its amount is stored from test 0's delivery charge text.
            holder.hard_copy.setChecked(!cartMerchents.get(position).isHardCopyUnchecked());
            if (!cartMerchents.get(position).isHardCopyUnchecked()) {
                holder.hard_copy.setEnabled(true);
                holder.hard_copy.setChecked(true);
                cartMerchents.get(position).setHardCopyChargeApplicable(true);

                double hardcopyPrice = Double.parseDouble(cartMerchents.get(position).getTests().get(0).getHard_copy_delivery_charge());
                cartMerchents.get(position).setHardcopychargesAmount(hardcopyPrice);
            }
            double hardcopycharges = Double.parseDouble(cartMerchents.get(position).getTests().get(0).getHard_copy_delivery_charge());
            holder.hard_copy_charges.setText(mContext.getResources().getString(R.string.rupees_symbol) + new DecimalFormat("##.##").format(hardcopycharges));
        }

        // The shown subtotal includes the delivery charge only when it applies. For example, tests
        // of 200 and 150 with a 50 charge show 400, while setSubTotal stores 350 without the
        // charge.
        Double sTot;
        if (cartMerchents.get(position).isHardCopyChargeApplicable()) {
            sTot = Double.parseDouble(cartMerchents.get(position).getTests().get(0).getHard_copy_delivery_charge()) + subTotal;
        } else {
            sTot = subTotal;
        }
        holder.msub_tot.setText(mContext.getResources().getString(R.string.rupees_symbol) + new DecimalFormat("##.##").format(sTot));
        cartMerchents.get(position).setSubTotal(subTotal);
        // The host is asked to refresh only when the last row binds, so totals are recomputed
        // after a full pass rather than for every row.
        if (cartMerchents.size() - 1 == position) {
            drugsDiagnosticCartInterface.onDrugsDiagnosticsRefresh();
        }

        // Sets both flags so the next bind restores the box from isHardCopyUnchecked and totals
        // see isHardCopyChargeApplicable; the host then recomputes the totals.
        holder.hard_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    cartMerchents.get(position).setHardCopyChargeApplicable(true);
                    cartMerchents.get(position).setHardCopyUnchecked(false);
                } else {
                    cartMerchents.get(position).setHardCopyChargeApplicable(false);
                    cartMerchents.get(position).setHardCopyUnchecked(true);

                }
                drugsDiagnosticCartInterface.onDiagnosticsTotalRefresh();
            }
        });

        // With a single pickup type the other choice is hidden and this one is preselected. Any
        // other value shows both buttons, the one the user chose (stored on test 0) checked.
        holder.mhomepickup.setEnabled(true);
        holder.mhomepickup.setVisibility(View.VISIBLE);
        holder.mappointment.setEnabled(true);
        holder.mappointment.setVisibility(View.VISIBLE);
        // The show-and-enable reset just above is needed because a recycled holder may carry a
        // button that another row's single pickup type hid or disabled.
        if (cartMerchents.get(position).getSamplePickupType().equals("Pickup")) {
            holder.mappointment.setEnabled(false);
            holder.mappointment.setVisibility(View.GONE);
            holder.mhomepickup.setChecked(true);
        } else if (cartMerchents.get(position).getSamplePickupType().equals("Appointment")) {
            holder.mhomepickup.setEnabled(false);
            holder.mhomepickup.setVisibility(View.GONE);
            holder.mappointment.setChecked(true);
        } else {
            // The stored value is the label of whichever button was clicked. If it matches neither
            // label, the group is cleared with -1.
            String chosen = cartMerchents.get(position).getTests().get(0).getSample_pickup_type();
            ((RadioGroup) holder.mhomepickup.getParent()).check(holder.mhomepickup.getText().toString().equals(chosen) ? R.id.radio_male
                    : holder.mappointment.getText().toString().equals(chosen) ? R.id.radio_female : -1); // through the group, which keeps one checked
        }

        // Stores the button's label on test 0 of this row, where the else branch above and the
        // removal code read it back.
        holder.mhomepickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpickuptype = holder.mhomepickup.getText().toString();
                cartMerchents.get(position).getTests().get(0).setSample_pickup_type(mpickuptype);
                mTracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Home Pickup").setLabel("Home Pickup").build());

            }
        });

        holder.mappointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpickuptype = holder.mappointment.getText().toString();
                cartMerchents.get(position).getTests().get(0).setSample_pickup_type(mpickuptype);
                mTracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Appointment").setLabel("Appointment").build());

            }
        });

        // Shows the row's saved slot, or the layout placeholder so a recycled holder does not keep
        // another row's slot.
        if (cartMerchents.get(position).getSelectedSlot() != null) {
            holder.mslot.setText(cartMerchents.get(position).getSelectedSlot());
        } else {
            holder.mslot.setText(holder.mslotDefault);
        }

        holder.time_slots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the row before validationTimeslots reads it.
                savingPosition = position;
                validationTimeslots();
            }
        });
        // Same reset as for the slot: the saved date or the placeholder.
        if (cartMerchents.get(position).getSelectedDate() != null) {
            holder.cal.setText(cartMerchents.get(position).getSelectedDate());
        } else {
            holder.cal.setText(holder.calDefault);
        }

        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savingPosition = position;

                // A pickup type must be checked before a date can be chosen.
                if (holder.mhomepickup.isChecked() || holder.mappointment.isChecked()) {
                    mfromDay = cartMerchents.get(position).getTests().get(0).getWorking_times().getFrom_day().toUpperCase();
                    mtoDay = cartMerchents.get(position).getTests().get(0).getWorking_times().getTo_day().toUpperCase();

                    Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR); // current year
                    int mMonth = c.get(Calendar.MONTH); // current month
                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                    // Calendar.MONTH counts from 0, so January becomes 1 for the formatted date.
                    mMonth = mMonth + 1; // Add 1 to mMonth since January is zero
                    int currentHour = c.get(Calendar.HOUR_OF_DAY);
                    int currentMinutes = c.get(Calendar.MINUTE);
                    int second = c.get(Calendar.SECOND);

                    // The time is not zero padded, e.g. "9:5". The date is "yyyy-MM-dd", the form of
                    // CalendarAdapter.day_string, and is matched as text against the selected date.
                    mcurrenttime = currentHour + ":" + currentMinutes;
                    Log.d("mcurrenttime", mcurrenttime);

                    mcurrentdate = String.format("%04d-%02d-%02d", mYear, mMonth, mDay);
                    Log.d("mcurrentdate", mcurrentdate);

                    // Opens the calendar limited by the merchant's working days; picking a day
                    // there continues into the slot dialog.
                    calendrDailog(mfromDay, mtoDay);

                } else {
                    Toast.makeText(mContext, "Please select pickup type", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cartMerchents.size();
    }

    /**
     * Parses both "HH:mm" times on the same base day, so only time of day is compared. It adds
     * every whole-hour step from the start while it is not after the end. For example, "13:30" to
     * "18:00" gives 01:30 PM through 05:30 PM (five slots), and a start after the end gives an
     * empty list.
     */
    private void timeintravals(String fromtime, String totime) {
        mtimeslotsList = new ArrayList<>();
        final String format = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        Date dateObj1 = null;
        try {
            dateObj1 = sdf.parse(fromtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date dateObj2 = null;
        try {
            dateObj2 = sdf.parse(totime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        System.out.println("Date Start: " + dateObj1);
        System.out.println("Date End: " + dateObj2);
        // one slot per hour from start to end time
        long dif = dateObj1.getTime();
        // Slots are stored in 12-hour form with AM/PM, and that text is what the row later
        // displays.
        SimpleDateFormat finalformat = new SimpleDateFormat("hh:mm a");
        while (dif <= dateObj2.getTime()) {

            Date slot = new Date(dif);

            final Calendar cal = Calendar.getInstance();
            cal.setTime(slot);

            String newTime = finalformat.format(cal.getTime());
            System.out.println("Hour Slot::" + newTime);
            Log.d("Hour Slot", newTime);
            mtimeslotsList.add(newTime);

            // 3,600,000 ms is one hour, so each step moves to the next slot.
            dif += 3600000;
        }
    }

    /**
     * Needs a selected date on the row at savingPosition; otherwise it asks for one. For today the
     * first slot is four hours after mcurrenttime, and for any other date the full working hours
     * are offered.
     */
    private void validationTimeslots() {
        if (cartMerchents.get(savingPosition).getSelectedDate() != null) {
            mfromTime = cartMerchents.get(savingPosition).getTests().get(0).getWorking_times().getFrom_time();
            mtoTime = cartMerchents.get(savingPosition).getTests().get(0).getWorking_times().getTo_time();

            Log.d("select date", cartMerchents.get(savingPosition).getSelectedDate());
            // Text comparison works because mcurrentdate and CalendarAdapter dates share the
            // "yyyy-MM-dd" form.
            if (mcurrentdate.equalsIgnoreCase(cartMerchents.get(savingPosition).getSelectedDate())) {

                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                Date d1 = null;

                try {
                    d1 = df.parse(mcurrenttime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                final Calendar cal = Calendar.getInstance();
                cal.setTime(d1);
                // mcurrenttime is parsed onto a fixed base day, so a change of day of year after
                // adding 240 minutes means the start went past midnight. For example, 21:10
                // becomes 01:10 and no slots are offered, while 14:20 with a closing time of 20:00
                // gives 06:20 PM and 07:20 PM.
                final int startDay = cal.get(Calendar.DAY_OF_YEAR);
                cal.add(Calendar.MINUTE, 240);

                String newTime = df.format(cal.getTime());
                String newstartTime = newTime;

                if (cal.get(Calendar.DAY_OF_YEAR) != startDay) {
                    mtimeslotsList = new ArrayList<>();
                } else {
                    timeintravals(newstartTime, mtoTime);
                }

                // An empty list shows a toast instead of an empty dialog.
                if (mtimeslotsList.size() == 0) {
                    Toast.makeText(mContext, " No slots available", Toast.LENGTH_LONG).show();
                } else {
                    timeslotsDailog();
                }
            } else {
                timeintravals(mfromTime, mtoTime);
                if (mtimeslotsList.size() == 0) {
                    Toast.makeText(mContext, " No slots available", Toast.LENGTH_LONG).show();
                } else {
                    timeslotsDailog();
                }
            }
        } else {
            Toast.makeText(mContext, " Please choose the date", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Shows mtimeslotsList in a grid; a pick stores the slot on the row at savingPosition, redraws
     * that row and closes the dialog.
     */
    public void timeslotsDailog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.labtest_time_slots_custom_dialog);
        mTimeSlotsGrid = (GridView) dialog.findViewById(R.id.timeSlotsGrid);
        mTimeSlotsGrid.setSelector(mContext.getResources().getDrawable(R.drawable.time_slots_selector_lab));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.slot_text_item, R.id.textDesc,
                mtimeslotsList);
        mTimeSlotsGrid.setAdapter(adapter);

        mTimeSlotsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                cartMerchents.get(savingPosition).setSelectedSlot(mtimeslotsList.get(position));
                // Both branches give a count of one: row 2 of 5 gives end 3, and the last row 4 of
                // 5 gives end 5, so only the edited row is rebound.
                int refreshEndPos = cartMerchents.size();
                if (savingPosition < cartMerchents.size() - 1) {
                    refreshEndPos = savingPosition + 1;
                }
                notifyItemRangeChanged(savingPosition, refreshEndPos - savingPosition);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a month calendar starting at the current month, with CalendarAdapter given the
     * working days. Arrows move cal_month and redraw. Picking a day saves it, clears the slot,
     * redraws the row and closes the dialog, which leads into slot validation.
     */
    public void calendrDailog(String frmDay, String toDay) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_calender);
        try {

            // cal_month is the month on screen, changed in place by the navigation methods;
            // cal_month_copy keeps a clone of the starting month.
            cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
            cal_month_copy = (GregorianCalendar) cal_month.clone();
            cal_adapter = new CalendarAdapter(mContext, cal_month, frmDay, toDay);

            tv_month = (TextView) dialog.findViewById(R.id.tv_month);
            tv_month.setText(DateFormat.format("MMMM yyyy", cal_month));

            ImageButton previous = (ImageButton) dialog.findViewById(R.id.ib_prev);
            ImageButton next = (ImageButton) dialog.findViewById(R.id.Ib_next);
            GridView gridview = (GridView) dialog.findViewById(R.id.gv_calendar);
            gridview.setSelector(mContext.getResources().getDrawable(R.drawable.time_slots_selector_lab));

            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPreviousMonth();
                    refreshCalendar();
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextMonth();
                    refreshCalendar();
                }
            });

            gridview.setAdapter(cal_adapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    ((CalendarAdapter) parent.getAdapter()).setSelected(v, pos);
                    // day_string is static on CalendarAdapter and indexed by grid cell, so pos
                    // maps straight to the clicked cell's "yyyy-MM-dd" text.
                    String selectedGridDate = CalendarAdapter.day_string.get(pos);
                    cartMerchents.get(savingPosition).setSelectedDate(selectedGridDate);
                    // A fresh date forces a fresh slot choice before the slot dialog opens.
                    cartMerchents.get(savingPosition).setSelectedSlot(null); // the earlier slot may not be offered on this date
                    int refreshEndPos = cartMerchents.size();
                    if (savingPosition < cartMerchents.size() - 1) {
                        refreshEndPos = savingPosition + 1;
                    }
                    notifyItemRangeChanged(savingPosition, refreshEndPos - savingPosition);
                    // The day part is taken from the third dash-separated field with leading zeros
                    // removed, so "07" becomes 7.
                    String[] separatedTime = selectedGridDate.split("-");
                    String gridvalueString = separatedTime[2].replaceFirst("^0*", "");
                    int gridvalue = Integer.parseInt(gridvalueString);

                    // The grid shows trailing days of the previous month and leading days of the
                    // next one. A day above 10 in the first eight cells (such as 29 in cell 3) is
                    // from the previous month, and a day below 7 after cell 28 (such as 4 in cell
                    // 35) is from the next month, so the calendar moves to match.
                    if ((gridvalue > 10) && (pos < 8)) {
                        setPreviousMonth();
                        refreshCalendar();
                    } else if ((gridvalue < 7) && (pos > 28)) {
                        setNextMonth();
                        refreshCalendar();
                    }
                    ((CalendarAdapter) parent.getAdapter()).setSelected(v, pos);
                    dialog.dismiss();
                    // Runs once the calendar is no longer showing, so the slot dialog follows the
                    // date choice directly.
                    if (dialog == null || (!dialog.isShowing())) {
                        validationTimeslots();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public GregorianCalendar cal_month, cal_month_copy;
    private CalendarAdapter cal_adapter;
    private TextView tv, tv_month;
    String userselect_date_show;

    /**
     * From the last month of the year it sets the first month of the next year on day 1, for
     * example December to January; otherwise it adds one month.
     */
    protected void setNextMonth() {
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month.getActualMaximum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR) + 1), cal_month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            cal_month.add(GregorianCalendar.MONTH, 1);
        }
    }

    /**
     * From the first month it moves to the last month of the previous year on day 1, for example
     * January to December; otherwise it subtracts one month.
     */
    protected void setPreviousMonth() {
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month.getActualMinimum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR) - 1), cal_month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            cal_month.add(GregorianCalendar.MONTH, -1);
        }
    }

    /**
     * The days are recomputed before the grid is notified so it redraws the new month, then the
     * title is updated from cal_month.
     */
    public void refreshCalendar() {
        cal_adapter.refreshDays();
        cal_adapter.notifyDataSetChanged();
        tv_month.setText(DateFormat.format("MMMM yyyy", cal_month));
    }

    /**
     * Builds the removal payload for one test and wraps it under "removeDiagBBCartItem". The
     * stored user id, or -1 if none is saved, is sent as a string. With no network only a toast is
     * shown and the cart stays unchanged.
     */
    private void removeItemFromCart(int merchentPosition, int itemPosition) {
        JSONObject removeFromCart = new JSONObject();
        try {
            removeFromCart.put("user_id", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
            removeFromCart.put("item_id", cartMerchents.get(merchentPosition).getTests().get(itemPosition).getTest_id());
            removeFromCart.put("merchant_id", cartMerchents.get(merchentPosition).getTests().get(itemPosition).getMerchant_id());
            removeFromCart.put("happ_sku_code", cartMerchents.get(merchentPosition).getTests().get(itemPosition).getHapp_sku_code());
            removeFromCart.put("item_type", cartMerchents.get(merchentPosition).getTests().get(itemPosition).getDiagnostic_type());
            removeFromCart.put("order_id", cartMerchents.get(merchentPosition).getOrder_id());
            removeFromCart.put("tran_id", cartMerchents.get(merchentPosition).getTransation());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("removeDiagBBCartItem", removeFromCart);

            if (Utility.isNetworkAvailable(mContext)) {
                removeItemFromCartReq(jsonObject, merchentPosition, itemPosition);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocks the screen with a progress dialog until Volley answers. Only the two listed status
     * texts count as success; any other status returns with the cart left as it was.
     */
    private void removeItemFromCartReq(JSONObject params, final int mPos, final int iPos) {
        Log.d("params remove cart :", params.toString());
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.DELETE_CART_ITEM, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    Log.i("", " Response :: " + response);
                    String status = response.getString("status").trim();
                    if (!status.equalsIgnoreCase("Deleted  Single Item from Trasaction") && !status.equalsIgnoreCase("Not Deleted entire Trasaction with Item")) {
                        return;
                    }
                    // Removing the last test of a merchant drops the whole merchant row, so a row
                    // never stays with an empty test list. mPos and iPos are the indices captured
                    // when the dialog was confirmed. The row's stored subtotal loses the price.
                    if (cartMerchents.get(mPos).getTests().size() > 1) {
                        String pickupType = cartMerchents.get(mPos).getTests().get(0).getSample_pickup_type(); // the chosen type, kept on test 0
                        cartMerchents.get(mPos).setSubTotal(cartMerchents.get(mPos).getSubTotal() - cartMerchents.get(mPos).getTests().remove(iPos).getItem_price());
                        cartMerchents.get(mPos).getTests().get(0).setSample_pickup_type(pickupType);
                    } else {
                        cartMerchents.remove(mPos);
                    }
                    // The badge's own text is the count source, so it must hold a plain integer;
                    // at zero or below the badge is hidden.
                    int count = Integer.parseInt(tvCartCount.getText().toString()) - 1;
                    tvCartCount.setText(String.valueOf(count));
                    tvCartCount.setVisibility(View.VISIBLE);
                    if (count <= 0) {
                        tvCartCount.setVisibility(View.GONE);
                    }

                    // With no merchants left the empty-cart view is shown; the host still
                    // refreshes totals after that.
                    if (cartMerchents.size() == 0) {
                        goBackDialog();
                    }
                    drugsDiagnosticCartInterface.onDiagnosticsTotalRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // On a network or server error only the dialog is closed, and the cart is left
            // unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();

            }

        }) {

            // Volley takes higher-priority requests from its queue ahead of normal ones.
            @Override
            public Priority getPriority() {

                return Priority.HIGH;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * A new dialog is made on every call; it cannot be cancelled, so the user waits for the
     * response or error listener to close it.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Assumes showProgressDialog has already created the dialog. dismiss() takes it off screen
     * and releases its window.
     */
    private void hideProgressDialog() {
        // Both Volley listeners call this, so the dialog closes on either outcome.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The grand total is every test price plus the hard-copy amounts of rows where the charge
     * applies. For example, rows of 200+150 with a 50 charge that applies and 300 with none give
     * mNetAmount 650 and grantotal 700.
     */
    private void AmountCal() {
        // Must be reset before grossAmount, which only adds to mNetAmount.
        mNetAmount = 0.0;
        double HardcopychargesAmount = 0.0;

        for (int i = 0; i < cartMerchents.size(); i++) {
            if (cartMerchents.get(i).isHardCopyChargeApplicable()) {
                HardcopychargesAmount += cartMerchents.get(i).getHardcopychargesAmount();
                Log.d("HardcopychargesAmount", "" + HardcopychargesAmount);
            }
        }

        grossAmount();
        grantotal = 0.0;
        grantotal = mNetAmount + HardcopychargesAmount;
    }

    /**
     * Returns the value left by the last AmountCal run, which stays 0.0 until it runs.
     */
    public Double netAmount() {
        return mNetAmount;
    }

    /**
     * Sums the price of every test in every row into mNetAmount; the caller is responsible for
     * resetting it first.
     */
    private void grossAmount() {
        for (int i = 0; i < cartMerchents.size(); i++) {
            for (int j = 0; j < (cartMerchents.get(i).getTests().size()); j++) {

                mNetAmount = mNetAmount + cartMerchents.get(i).getTests().get(j).getItem_price();
                Log.d("Amount adpter", "" + mNetAmount);

            }
        }
    }

    /**
     * Switches the host fragment to its empty-cart state through its static views: the list and
     * coupon area are hidden and the no-items text is shown.
     */
    private void goBackDialog() {
        DiagnosticsCartFragment.recyclerView.setVisibility(View.GONE);
        DiagnosticsCartFragment.couponLayout.setVisibility(View.GONE);
        DiagnosticsCartFragment.noDrugText.setVisibility(View.VISIBLE);
    }
}
