/*
 * Shows a lab-test cart as one card per merchant and lets the user edit it: remove tests, toggle a
 * hard copy charge, choose home pickup or appointment, and pick a date and then an hourly time
 * slot. The cart totals are written into TextViews that the host screen owns, and into
 * PaytmConst.TXN_AMOUNT. Binding rebuilds each card, and binding the last card recomputes the
 * grand total. Date and slot dialogs act on the card recorded in savingPosition, and the date
 * click also stores the current date and time that the slot check compares against. A removal is
 * applied to the lists only after the server confirms it.
 */
package com.quaretec.lth.adapters.labtests;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.quaretec.lth.activities.labtests.LabtestMainActivity;
import com.quaretec.lth.activities.labtests.calender.CalendarAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.labtests.CartMerchants;
import com.quaretec.lth.models.labtests.Carttests;
import com.quaretec.lth.models.labtests.DiagnosticsCart;
import com.quaretec.lth.paytm.PaytmConst;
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
 * Adapter over the merchant list, whose rows share totals, dialogs and the selected row through
 * fields rather than through the holders.
 */
@SuppressLint("SetTextI18n")
public class LabTestTimeSlotAdapter extends RecyclerView.Adapter<LabTestTimeSlotAdapter.MyViewHolder> {

    Context mContext;
    /**
     * One entry per merchant, each holding that merchant's tests; every bound row reads test 0, so
     * each entry must keep at least one test.
     */
    List<CartMerchants> cartMerchents;
    /**
     * Flat cart model whose test list is kept in step when a removal succeeds.
     */
    DiagnosticsCart diagnosticsCart;
    /**
     * Views that belong to the host screen: grand total, gross amount, discount, cart badge count
     * and coupon message.
     */
    private TextView tvTotAmount,mgrasAmounttval,discoun_val,tvCartCount,coupon_resp_txt;
    /**
     * Label of the pickup radio button last tapped on any row.
     */
    private String mpickuptype="",mTimeSelected="";
    private int previousSelectedPosition=-1;
    private CalendarAdapter cal_adapter;
    private TextView tv;
    private TextView tv_month;
    String userselect_date_show;
    GridView mTimeSlotsGrid;
    private ProgressDialog mProgressDialog=null;
    /**
     * Running sums. subTotal is reset for each bound row; mNetAmount and grantotal are rebuilt by
     * AmountCal.
     */
    private double subTotal=0.0,mNetAmount=0.0,grantotal=0.0,maingrandtotal=0.0;
    /**
     * Used as the analytics event category.
     */
    private static final String TAG = "Orders Page";
    private Tracker mTracker=null;
    /**
     * The context is cast to Activity and its application to AppController to get the analytics
     * tracker, so it must be an Activity in this app.
     */
    public LabTestTimeSlotAdapter(Context context,List<CartMerchants> cm,DiagnosticsCart dCart,TextView tv, TextView mamountval,TextView dis,TextView carttaxt, TextView coupon_resp) {
        mContext=context;
        cartMerchents=cm;
        diagnosticsCart=dCart;
        tvTotAmount=tv;
        mgrasAmounttval=mamountval;
        discoun_val=dis;
        tvCartCount=carttaxt;
        coupon_resp_txt=coupon_resp;
        AppController application = (AppController) ((Activity) mContext).getApplication();
        mTracker = application.getDefaultTracker();

    }

    /**
     * Inflates one merchant card; the test lines inside it are added in onBindViewHolder.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.labtest_time_slot_items, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * cal_month is the month shown in the calendar dialog, moved by setNextMonth and
     * setPreviousMonth; cal_month_copy is cloned from it when the dialog opens.
     */
    public GregorianCalendar cal_month, cal_month_copy;
    /**
     * Fills one merchant card: test lines with remove buttons, hard copy charge, row subtotal,
     * pickup type, and the stored date and slot. The click handlers capture this position.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        Log.d("cartsize",String.valueOf(cartMerchents.size()));


        // The merchant name comes from the first test, as do the hard copy and working-time data
        // below.
        holder.labtesttimeslotstxt.setText(cartMerchents.get(position).getTests().get(0).getMerchant_name());
        // A recycled holder still carries the test lines of its previous row, so they are cleared
        // before new ones are added.
        holder.itemsList.removeAllViews();

        subTotal=0;
        // Adds up the test prices for this merchant while adding one line per test.
        for (int i=0;i<cartMerchents.get(position).getTests().size();i++)
        {
            subTotal=subTotal+cartMerchents.get(position).getTests().get(i).getItem_price();
            View v = ( (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.merchant_tests_list_item, null);
            TextView tvItemName =(TextView)v.findViewById(R.id.tv_test_package_name);
            final ImageView tvRemove =(ImageView)v.findViewById(R.id.tv_test_package_remove);
            TextView tvPrice =(TextView)v.findViewById(R.id.tv_test_package_price);
            // The icon's id holds the test index and its tag holds the merchant index, so the
            // click handler can find the test again.
            tvRemove.setId(i);
            tvRemove.setTag(position);
            tvItemName.setText(cartMerchents.get(position).getTests().get(i).getTest_name());
            // The "##.##" pattern prints at most two decimals and drops trailing zeros, so 450.0
            // shows as "450" and 450.5 as "450.5".
            tvPrice.setText(mContext.getResources().getString(R.string.rupees_symbol)+new DecimalFormat("##.##").format(cartMerchents.get(position).getTests().get(i).getItem_price()));
            Log.d("subTotal",subTotal+"");
            tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the test name through the indexes stored on the icon, to show it in
                    // the confirmation.
                    String testName=cartMerchents.get((int)tvRemove.getTag()).getTests().get(tvRemove.getId()).getTest_name();

                    //Remove item Dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(testName + " will be removed. Are you sure?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {//If user selected yes then removing the item from cart

                            // Starts the server request; the test leaves the lists only in the
                            // success callback.
                            removeItemFromCart((int)tvRemove.getTag(),tvRemove.getId());
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(TAG)
                                    .setAction("Remove")
                                    .setLabel("Remove")
                                    .build());
                        }
                    });
                    builder.setNegativeButton("No", null);
                    builder.show();
                }
            });


            holder.itemsList.addView(v);
        }

        // When the first test's value is exactly "No", the checkbox is hidden and no charge is
        // added.
        if(cartMerchents.get(position).getTests().get(0).getHard_copy_available().equals("No"))
        {
            holder.hard_copy.setEnabled(false);
            holder.hard_copy.setVisibility(View.GONE);
            holder.hard_copy_charges.setText("No hard copy");
        }
        else {
            holder.hard_copy.setVisibility(View.VISIBLE);
            holder.hard_copy.setEnabled(true);
            // The box is checked unless the user unchecked it earlier, so the charge applies by
            // default.
            holder.hard_copy.setChecked(!cartMerchents.get(position).isHardCopyUnchecked());
            if(!cartMerchents.get(position).isHardCopyUnchecked())
            {
                holder.hard_copy.setEnabled(true);
                holder.hard_copy.setChecked(true);
                // Marks the charge as applicable and records its amount, so AmountCal includes it
                // in the grand total.
                cartMerchents.get(position).setHardCopyChargeApplicable(true);
                // The charge arrives as a string; parseDouble throws NumberFormatException if it
                // is not a number.
                double hardcopyPrice=Double.parseDouble(cartMerchents.get(position).getTests().get(0).getHard_copy_delivery_charge());
                cartMerchents.get(position).setHardcopychargesAmount(hardcopyPrice);

            }
            double hardcopycharges=Double.parseDouble(cartMerchents.get(position).getTests().get(0).getHard_copy_delivery_charge());
            holder.hard_copy_charges.setText(mContext.getResources().getString(R.string.rupees_symbol)+
                    new DecimalFormat("##.##").format(hardcopycharges));
        }

        // Row subtotal is the sum of the test prices plus the hard copy charge when it applies;
        // for example, tests of 300 and 200 with a 50 charge give 550.
        Double sTot;
        if(cartMerchents.get(position).isHardCopyChargeApplicable())

        {
            sTot=subTotal+Double.parseDouble(cartMerchents.get(position).getTests().get(0).getHard_copy_delivery_charge());
        }
        else
        {
            sTot=subTotal;
        }
        holder.msub_tot.setText(mContext.getResources().getString(R.string.rupees_symbol)+
                new DecimalFormat("##.##").format(sTot));

        // AmountCal sums the whole list itself, so it runs only when the last row is bound instead
        // of once per row.
        if(cartMerchents.size()-1==position)
        {
            AmountCal();
        }


                // The totals are adjusted step by step by parsing the text currently shown, not
                // recomputed from the list.
                holder.hard_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                double hardcopyPrice=Double.parseDouble(cartMerchents.get(position).getTests().get(0).getHard_copy_delivery_charge());

                // The checkbox has already toggled by the time this runs, so isChecked is the new
                // state.
                if(((CheckBox)v).isChecked())
                {
                    cartMerchents.get(position).setHardCopyChargeApplicable(true);
                    cartMerchents.get(position).setHardCopyUnchecked(false);


                    // Strips the rupee symbol and parses the rest; for example, "₹550" checked
                    // with a 50 charge becomes 600.
                    maingrandtotal= Double.parseDouble(tvTotAmount.getText().toString().replace(mContext.getResources().getString(R.string.rupees_symbol),""));
                    grantotal=0.0;
                    grantotal=maingrandtotal+hardcopyPrice;
                    tvTotAmount.setText(mContext.getResources().getString(R.string.rupees_symbol)+new DecimalFormat("##.##").format(grantotal));
                    // Keeps the payment amount equal to the total just shown.
                    PaytmConst.TXN_AMOUNT=String.valueOf(grantotal);
                    mgrasAmounttval.setText(mContext.getResources().getString(R.string.rupees_symbol)+new DecimalFormat("##.##").format(grantotal));

                    // The row subtotal is adjusted in the same way from its own displayed text.
                    double sTot=Double.parseDouble(holder.msub_tot.getText().toString().replace(mContext.getResources().getString(R.string.rupees_symbol),""))+hardcopyPrice;

                    holder.msub_tot.setText(mContext.getResources().getString(R.string.rupees_symbol)+
                            new DecimalFormat("##.##").format(sTot));

                }
                else
                {
                    // Setting the unchecked flag keeps the box unchecked when this row is bound
                    // again.
                    cartMerchents.get(position).setHardCopyChargeApplicable(false);
                    cartMerchents.get(position).setHardCopyUnchecked(true);


                    // Unchecking subtracts the same charge; for example, "₹600" minus 50 becomes
                    // 550.
                    maingrandtotal= Double.parseDouble(tvTotAmount.getText().toString().replace(mContext.getResources().getString(R.string.rupees_symbol),""));
                    grantotal=0.0;
                    grantotal=maingrandtotal-hardcopyPrice;
                    tvTotAmount.setText(mContext.getResources().getString(R.string.rupees_symbol)+ new DecimalFormat("##.##").format(grantotal));
                    PaytmConst.TXN_AMOUNT=String.valueOf(grantotal);
                    mgrasAmounttval.setText(mContext.getResources().getString(R.string.rupees_symbol)+ new DecimalFormat("##.##").format(grantotal));

                    double sTot=Double.parseDouble(holder.msub_tot.getText().toString().replace(mContext.getResources().getString(R.string.rupees_symbol),""))-hardcopyPrice;

                    holder.msub_tot.setText(mContext.getResources().getString(R.string.rupees_symbol)+
                            new DecimalFormat("##.##").format(sTot));

                }
            }

        });


        // Both options are made visible and enabled first, because a recycled holder may have one
        // hidden.
        holder.mhomepickup.setEnabled(true);
        holder.mhomepickup.setVisibility(View.VISIBLE);
        holder.mappointment.setEnabled(true);
        holder.mappointment.setVisibility(View.VISIBLE);
        // A merchant that offers only pickup, or only appointment, shows just that option, already
        // checked.
        if(cartMerchents.get(position).getSamplePickupType().equalsIgnoreCase("Pickup"))
        {
            holder.mappointment.setEnabled(false);
            holder.mappointment.setVisibility(View.GONE);
            holder.mhomepickup.setChecked(true);
        }
        else if(cartMerchents.get(position).getSamplePickupType().equalsIgnoreCase("Appointment"))
        {
            holder.mhomepickup.setEnabled(false);
            holder.mhomepickup.setVisibility(View.GONE);
            holder.mappointment.setChecked(true);
        }
        else
        {
            // Both types: the one the user chose, stored on test 0, is checked.
            String chosen = cartMerchents.get(position).getTests().get(0).getSample_pickup_type();
            ((RadioGroup) holder.mhomepickup.getParent()).check(holder.mhomepickup.getText().toString().equals(chosen) ? R.id.radio_male
                    : holder.mappointment.getText().toString().equals(chosen) ? R.id.radio_female : -1); // through the group, which keeps one checked
        }

        // The tapped button's label is stored on test 0 as the chosen type; binding reads it back
        // from there.
        holder.mhomepickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpickuptype=holder.mhomepickup.getText().toString();
                cartMerchents.get(position).getTests().get(0).setSample_pickup_type(mpickuptype);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("Home Pickup")
                        .setLabel("Home Pickup")
                        .build());
            }
        });
        // Same as the pickup handler, but stores the appointment label.
        holder.mappointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpickuptype=holder.mappointment.getText().toString();
                cartMerchents.get(position).getTests().get(0).setSample_pickup_type(mpickuptype);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("Appointment")
                        .setLabel("Appointment")
                        .build());
            }
        });

        // Shows the slot stored for this merchant when one has been chosen.
        if(cartMerchents.get(position).getSelectedSlot()!=null)
        {
            holder.mslot.setText(cartMerchents.get(position).getSelectedSlot());
        }
        // Records which row opened the slot picker so the dialog callback updates that merchant.
        holder.time_slots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savingPosition=position;
                validationTimeslots();

            }
        });


        // Shows the date stored for this merchant when one has been chosen.
        if(cartMerchents.get(position).getSelectedDate()!=null)
        {
            holder.cal.setText(cartMerchents.get(position).getSelectedDate());
        }

        // Opens the calendar only after a pickup type is checked, using this merchant's working
        // days.
        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savingPosition=position;
                if (holder.mhomepickup.isChecked() || holder.mappointment.isChecked()) {
                    // Working-day names are upper-cased before they go to CalendarAdapter.
                    mfromDay = (cartMerchents.get(position).getTests().get(0).getWorking_times().getFrom_day()).toUpperCase();
                    mtoDay = (cartMerchents.get(position).getTests().get(0).getWorking_times().getTo_day()).toUpperCase();

                    Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                    // Calendar.MONTH is zero-based, so 1 is added for the date string.
                    int month = mMonth + 1;

                    int currentHour = c.get(Calendar.HOUR_OF_DAY);

                    int currentMinutes = c.get(Calendar.MINUTE);

                    int currentSeconds = c.get(Calendar.SECOND);

                    // Hour and minute are not zero-padded here; validationTimeslots parses this
                    // string with the HH:mm pattern.
                    mcurrenttime = currentHour + ":" + currentMinutes;

                    Log.d("mcurrenttime", mcurrenttime);

                    // Today's date as a zero-padded year-month-day string; validationTimeslots
                    // compares it as text with the selected date to detect a same-day booking.
                    mcurrentdate = String.format("%04d-%02d-%02d", mYear, month, mDay);


                    Log.d("mcurrentdate", mcurrentdate);

                    calendrDailog(mfromDay, mtoDay);
                } else {
                    Toast.makeText(mContext, "Please select pickup type", Toast.LENGTH_LONG).show();
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        // One card per merchant.
        return cartMerchents.size();
    }

    /**
     * Slot labels built by timeintravals and shown by timeslotsDailog; a tap in that dialog reads
     * the label at the same index.
     */
    private List<String>  mtimeslotsList;

    /**
     * Working-day bounds from the date click, passed to the calendar.
     */
    private String mfromDay;
    private String mtoDay;

    /**
     * Current time and date captured on the date click, and working hours read by
     * validationTimeslots.
     */
    private String mcurrenttime,mcurrentdate,mfromTime,mtoTime;

    //Builds the hourly time slots between the given times.
    private void timeintravals(String fromtime, String totime) {
        // A new list each call, so slots from an earlier row or date do not remain.
        mtimeslotsList = new ArrayList<>();
        String format = "HH:mm";
        // Both times are parsed onto the same day, so comparing milliseconds orders them by time
        // of day only.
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
        long dif = dateObj1.getTime();

        // Slots are shown in 12-hour form with AM/PM, and this text is what gets stored as the
        // selected slot.
        SimpleDateFormat finalformat = new SimpleDateFormat("hh:mm a");

        // The end time is inclusive, so "10:00" to "13:00" gives 10:00 AM, 11:00 AM, 12:00 PM and
        // 01:00 PM; a start after the end gives an empty list.
        while (dif <= dateObj2.getTime()) {
            Date slot = new Date(dif);
            Calendar cal = Calendar.getInstance();
            cal.setTime(slot);
            final String newTime =finalformat.format(cal.getTime());

                System.out.println("Hour Slot::" + newTime);
                Log.d("Hour Slot", newTime);
                mtimeslotsList.add(newTime);


            // Adds one hour in milliseconds; slots keep the start's minutes, so a 10:30 start
            // gives 10:30 AM, 11:30 AM and so on.
            dif += (60 * 60 * 1000);
        }
    }

    /**
     * Index of the merchant whose date or slot is being edited. It is set by the row click
     * handlers before a dialog opens and read by the dialog callbacks.
     */
    private int savingPosition;

    /**
     * Shows the slot dialog for the row in savingPosition, or a toast if no date is chosen or no
     * slot remains. On today's date the first slot is four hours from now; on any other date the
     * full working hours are offered.
     */
    private void validationTimeslots() {


        if (cartMerchents.get(savingPosition).getSelectedDate() !=null) {

            // Working hours come from the merchant's first test.
            mfromTime=cartMerchents.get(savingPosition).getTests().get(0).getWorking_times().getFrom_time();
            mtoTime=cartMerchents.get(savingPosition).getTests().get(0).getWorking_times().getTo_time();


            Log.d("select date",cartMerchents.get(savingPosition).getSelectedDate());
            //checking current date and picking up date, if both are same checking its hour differences
            //else will show all time slots
            if ((mcurrentdate).equalsIgnoreCase(cartMerchents.get(savingPosition).getSelectedDate())) {

                String myTime = mcurrenttime;
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                Date d1 = null;
                try {
                    // The time is parsed without a date, so it lands on a fixed day and the day
                    // check below can see whether adding hours passes midnight.
                    d1 = df.parse(myTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(d1);
                int startDay = cal.get(Calendar.DAY_OF_YEAR);
                // Four-hour lead time: at 14:20 the first slot starts at 18:20, and with a 20:00
                // close that gives 06:20 PM and 07:20 PM.
                cal.add(Calendar.MINUTE, 240);
                String newTime = df.format(cal.getTime());
                String newstartTime=newTime;

                    // If now plus four hours falls on the next day (for example 21:00 becomes
                    // 01:00), no slots are left for today.
                    if (cal.get(Calendar.DAY_OF_YEAR) != startDay) {
                        mtimeslotsList = new ArrayList<>();
                    } else {
                        timeintravals(newstartTime, mtoTime);
                    }
                    if (mtimeslotsList.size() == 0) {
                        Toast.makeText(mContext, " No slots available", Toast.LENGTH_LONG).show();
                    } else {
                        timeslotsDailog();
                    }

            }
            else
            {
                    // Any other date gets every hourly slot within working hours.
                    timeintravals(mfromTime, mtoTime);
                    if (mtimeslotsList.size() == 0) {
                        Toast.makeText(mContext, " No slots available", Toast.LENGTH_LONG).show();
                    } else {
                        timeslotsDailog();
                    }
            }

        }
        else
        {
            // The slot picker needs a date first.
            Toast.makeText(mContext," Please choose the date",Toast.LENGTH_LONG).show();
        }



    }

    /**
     * Caches the card's views. radio_male is the home pickup button and radio_female the
     * appointment button, and onBindViewHolder's check call depends on that mapping.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout time_slots;
        private TextView labtesttimeslotstxt;
        private LinearLayout date;
        private RadioButton mhomepickup;
        private RadioButton mappointment;
        private CheckBox hard_copy;
        private TextView hard_copy_charges,mslot,cal,msub_tot;
        private LinearLayout itemsList;

        public MyViewHolder(View view) {
            super(view);
            labtesttimeslotstxt= (TextView) view.findViewById(R.id.Merchant_name);
            cal= view.findViewById(R.id.date_txt);
            date=view.findViewById(R.id.date);
            time_slots = view.findViewById(R.id.time_slots);
            mslot = (TextView) view.findViewById(R.id.time_slots_txt);
            mhomepickup=view.findViewById(R.id.radio_male);
            mappointment=view.findViewById(R.id.radio_female);
            hard_copy=view.findViewById(R.id.hard_copy);
            hard_copy_charges=view.findViewById(R.id.hard_copy_charges);
            itemsList = view.findViewById(R.id.items_list);
            msub_tot = view.findViewById(R.id.sub_tot);
        }
    }

    /**
     * Shows mtimeslotsList in a grid dialog. A tap stores the slot on the merchant in
     * savingPosition, rebinds that card and closes the dialog.
     */
    public void timeslotsDailog() {

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.labtest_time_slots_custom_dialog);


        mTimeSlotsGrid = (GridView) dialog.findViewById(R.id.timeSlotsGrid);

        mTimeSlotsGrid.setSelector(mContext.getResources().
                getDrawable(R.drawable.time_slots_selector_lab));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (mContext, R.layout.slot_text_item, R.id.textDesc, mtimeslotsList);
        mTimeSlotsGrid.setAdapter(adapter);

        mTimeSlotsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cartMerchents.get(savingPosition).setSelectedSlot(mtimeslotsList.get(position));
                // With a valid position the count is always 1: size 3 and position 2 gives end 3,
                // and position 0 gives end 1.
                int refreshEndPos = cartMerchents.size();
                if (savingPosition < cartMerchents.size() - 1) {
                    refreshEndPos = savingPosition + 1;
                }
                // Rebinding shows the new slot; if this is the last card, AmountCal also runs
                // again.
                notifyItemRangeChanged(savingPosition, refreshEndPos - savingPosition);

                dialog.dismiss();
            }
        });

        dialog.show();
    }



    /**
     * Opens a month grid limited by the merchant's working days. The arrows move the month, and
     * tapping a day stores it, clears the slot, rebinds the card, then goes straight to slot
     * selection. Any exception while building the dialog is printed and the dialog is not shown.
     */
    public  void calendrDailog(String fromDay,String toDay)
    {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.activity_calender);
        try {
            // The calendar starts at the current month.
            cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
            cal_month_copy = (GregorianCalendar) cal_month.clone();

            // CalendarAdapter gets the month and the working-day bounds.
            cal_adapter = new CalendarAdapter(mContext, cal_month,fromDay,toDay);

            tv_month= (TextView) dialog.findViewById(R.id.tv_month);
            tv_month.setText(android.text.format.DateFormat.format("MMMM yyyy", cal_month));





            ImageButton previous= (ImageButton)dialog.findViewById(R.id.ib_prev);
            ImageButton next=(ImageButton)dialog.findViewById(R.id.Ib_next);

            GridView gridview = (GridView)dialog. findViewById(R.id.gv_calendar);
            gridview.setSelector(mContext.getResources().
                    getDrawable(R.drawable.time_slots_selector_lab));


            // Both arrows move cal_month, then refreshCalendar rebuilds the days and the header.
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
                public void onItemClick(final AdapterView<?> parent, final View v, final int position, long id) {
                    ((CalendarAdapter) parent.getAdapter()).setSelected(v,position);

                    // Day strings are read from CalendarAdapter's static list at the tapped grid
                    // index.
                    final String selectedGridDate = CalendarAdapter.day_string
                            .get(position);

                    cartMerchents.get(savingPosition).setSelectedDate(selectedGridDate);
                    cartMerchents.get(savingPosition).setSelectedSlot(null); // the earlier slot may not be offered on this date
                    int refreshEndPos = cartMerchents.size();
                    if (savingPosition < cartMerchents.size() - 1) {
                        refreshEndPos = savingPosition + 1;
                    }
                    // Rebinds only the edited card, the same way as in the slot dialog.
                    notifyItemRangeChanged(savingPosition, refreshEndPos - savingPosition);
                    // Takes the third dash-separated field, the day, with leading zeros removed,
                    // so "07" becomes "7".
                    String gridvalueString = selectedGridDate.split("-")[2].replaceFirst("^0*", "");

                    int gridvalue = Integer.parseInt(gridvalueString);
                    // navigate to next or previous month on
                    // clicking offdays.
                    if ((gridvalue > 10) && (position < 8)) {
                        setPreviousMonth();
                        refreshCalendar();
                    } else if ((gridvalue < 7) && (position > 28)) {
                        setNextMonth();
                        refreshCalendar();
                    }
                    ((CalendarAdapter) parent.getAdapter()).setSelected(v, position);

                    dialog.dismiss();

                    // After dismiss the dialog is no longer showing, so the slot check runs and
                    // the slot dialog follows the date pick directly.
                    if (dialog == null || !dialog.isShowing()) {
                        validationTimeslots();
                    }

                }
            });


            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the last month, moves to the first month of the next year on day 1; otherwise it adds one
     * to the month.
     */
    protected void setNextMonth() {
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month
                .getActualMaximum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR) + 1),
                    cal_month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            cal_month.set(GregorianCalendar.MONTH,
                    cal_month.get(GregorianCalendar.MONTH) + 1);
        }

    }

    /**
     * In the first month, moves to the last month of the previous year on day 1; otherwise it
     * subtracts one from the month.
     */
    protected void setPreviousMonth() {
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month
                .getActualMinimum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR) - 1),
                    cal_month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            cal_month.set(GregorianCalendar.MONTH,
                    cal_month.get(GregorianCalendar.MONTH) - 1);
        }

    }

    /**
     * Rebuilds the day cells for cal_month, redraws the grid and sets the header to the month name
     * and year.
     */
    public void refreshCalendar() {
        cal_adapter.refreshDays();
        cal_adapter.notifyDataSetChanged();
        tv_month.setText(android.text.format.DateFormat.format("MMMM yyyy", cal_month));
    }

    /**
     * Remove item from cart
     */
    private void removeItemFromCart(final int merchentPosition, final int itemPosition) {

        // The request body identifies the user, test, merchant, order and transaction; user_id is
        // sent as a string, "-1" when none is stored.
        JSONObject removeFromCart = new JSONObject();
        try
        {
            removeFromCart.put("user_id", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
            removeFromCart.put("item_id",cartMerchents.get(merchentPosition).getTests().get(itemPosition).getTest_id());
            removeFromCart.put("merchant_id",cartMerchents.get(merchentPosition).getTests().get(itemPosition).getMerchant_id());
            removeFromCart.put("happ_sku_code",cartMerchents.get(merchentPosition).getTests().get(itemPosition).getHapp_sku_code());
            removeFromCart.put("item_type",cartMerchents.get(merchentPosition).getTests().get(itemPosition).getDiagnostic_type());
            removeFromCart.put("order_id",cartMerchents.get(merchentPosition).getOrder_id());
            removeFromCart.put("tran_id",cartMerchents.get(merchentPosition).getTransation());


            JSONObject jsonObject=new JSONObject();
            // The fields are wrapped under the single key the endpoint expects.
            jsonObject.put("removeDiagBBCartItem",removeFromCart);


            // Without a network only a toast appears and the cart stays unchanged.
            if(Utility.isNetworkAvailable(mContext))
            {
                removeItemFromCartReq(jsonObject,merchentPosition,itemPosition);
            }
            else {
                Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_LONG).show();
            }



        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Remove item from cart request
     */
    private void removeItemFromCartReq(JSONObject params, final int mPos, final int iPos) {
        // Posts the removal with a blocking progress dialog. On a success status it updates the
        // badge, both cart lists and the totals, then refreshes the whole list. An error only
        // closes the progress dialog.
        Log.d("params remove cart :",params.toString());
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,Const.DELETE_CART_ITEM,params, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                hideProgressDialog();

                try
                {
                    Log.i("", " Response :: "+response);

                    // Only these two exact status texts, trimmed and compared without case, count
                    // as success; any other response leaves the cart as it was.
                    if(response.getString("status").trim().equalsIgnoreCase("Deleted  Single Item from Trasaction") || response.getString("status").trim().equalsIgnoreCase("Not Deleted entire Trasaction with Item"))
                    {
                        // The badge text is parsed as an integer and decreased by one; at zero or
                        // below it is hidden.
                        int count = Integer.parseInt(tvCartCount.getText().toString()) - 1;
                        tvCartCount.setText(String.valueOf(count));
                        tvCartCount.setVisibility(View.VISIBLE);
                        if(count<=0) {
                            tvCartCount.setVisibility(View.GONE);
                        }

                        //Remove item from dignostic cart list
                        for (int i=0;i<diagnosticsCart.getCartDetails().getTests().size();i++)
                        {
                            if(cartMerchents.get(mPos).getTests().get(iPos).getTest_id()==diagnosticsCart.getCartDetails().getTests().get(i).getTest_id())
                            {
                                diagnosticsCart.getCartDetails().getTests().remove(i);
                                break;
                            }
                        }
                        //end of removing

                        String pickupType = cartMerchents.get(mPos).getTests().get(0).getSample_pickup_type(); // the chosen type, kept on test 0
                        cartMerchents.get(mPos).getTests().remove(iPos);
                        // The discount is reset after any removal, and AmountCal subtracts this
                        // zero.
                        discoun_val.setText(mContext.getResources().getString(R.string.rupees_symbol)+
                                "0");

                        // A merchant with no tests left is removed, which clears the total and the
                        // coupon message.
                        if(cartMerchents.get(mPos).getTests().size()==0)
                        {
                            cartMerchents.remove(mPos);
                            tvTotAmount.setText(mContext.getResources().getString(R.string.rupees_symbol)+
                                    "0");
                            discoun_val.setText(mContext.getResources().getString(R.string.rupees_symbol)+
                                    "0");
                            coupon_resp_txt.setText("");

                        }
                        else {

                            // This placeholder is overwritten when notifyDataSetChanged rebinds
                            // the last card and AmountCal runs.
                            tvTotAmount.setText("0");
                            cartMerchents.get(mPos).getTests().get(0).setSample_pickup_type(pickupType);
                        }
                        // An empty cart sends the user back to the main lab-test screen.
                        if(cartMerchents.size()==0){
                            goBackDialog();
                        }
                    }

                    // Runs after any parsed response, including statuses that do not count as
                    // success.
                    notifyDataSetChanged();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();
            }
        })
        {
            @Override
            public Priority getPriority() {
                // Puts this request ahead of normal-priority requests in the Volley queue.
                return Priority.HIGH;
            }
        };
        AppController.getInstance().
                addToRequestQueue(jsonObjReq, "");
    }

    private void showProgressDialog()
    {
        // A new non-cancellable dialog on each request, so the screen is blocked until the
        // response or error.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
    private void hideProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * This method is used to calculate over all amount of tests with hard copy charges.
     */
    private void AmountCal() {

        // Reset first because grossAmount adds into this field without clearing it.
        mNetAmount = 0.0;
        double HardcopychargesAmount = 0.0;

        // Adds the recorded hard copy amount of each merchant whose charge applies.
        for (int i = 0; i < cartMerchents.size(); i++) {

            if (cartMerchents.get(i).isHardCopyChargeApplicable()) {
                HardcopychargesAmount = HardcopychargesAmount + cartMerchents.get(i).getHardcopychargesAmount();
                Log.d("HardcopychargesAmount",HardcopychargesAmount+"");
            }
        }

        grossAmount();

        grantotal = 0.0;

        // Grand total is the test prices plus the hard copy charges minus the discount; for
        // example, 500 + 300 + 50 with "₹100" off gives 750.
        grantotal = mNetAmount + HardcopychargesAmount;
        // Empty discount text means no discount; otherwise the rupee symbol is stripped and the
        // rest parsed.
        if (discoun_val.getText().length() > 0) {
            double discountVal = Double.parseDouble(discoun_val.getText().toString().replace(mContext.getResources().
                    getString(R.string.rupees_symbol), ""));
            grantotal = grantotal - discountVal;
        }


        tvTotAmount.setText(mContext.getResources().getString(R.string.rupees_symbol) +
                new DecimalFormat("##.##").
                        format(grantotal));

        // The payment amount is kept equal to the total shown.
        PaytmConst.TXN_AMOUNT = String.valueOf(grantotal);

        mgrasAmounttval.setText(mContext.getResources().getString(R.string.rupees_symbol) +
                new DecimalFormat("##.##").
                        format(grantotal));

    }

    /**
     * Sum of test prices only, without hard copy or discount, as of the last AmountCal.
     */
    public Double netAmount() {
        return mNetAmount;
    }

    /**
     * Adds the price of every test of every merchant to mNetAmount.
     */
    private void grossAmount() {

        for (int i = 0; i < cartMerchents.size(); i++) {
            for (int j = 0; j < cartMerchents.get(i).getTests().size(); j++) {
                mNetAmount = mNetAmount + cartMerchents.get(i).getTests().get(j).getItem_price();
                Log.d("Amount adpter",mNetAmount+"");
            }
        }

    }

    private void goBackDialog(){

        Toast.makeText(mContext,"No items in your cart",Toast.LENGTH_LONG).show();
        Intent intent=new Intent(mContext,LabtestMainActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the current task, so Back does not return to
        // the empty cart.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
