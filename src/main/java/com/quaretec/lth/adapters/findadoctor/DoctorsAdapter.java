/*
 * Shows a list of doctors in a RecyclerView, with a spinner row for each null entry, and handles
 * paging, booking and navigation from each row. The constructor adds a scroll listener that calls
 * the load-more listener once the last row is visible, then holds a loading flag until setLoaded
 * is called. onBindViewHolder fills each row from a FavouriteDoctor and computes the distance from
 * the user's location stored in AppPreferences. A row click opens the booking dialog, starts a
 * maps route, or stores the doctor's ids in AppPreferences and opens the profile screen. The
 * booking dialog either posts an enquiry to the server before opening the dialer or copies the
 * doctor's details into preferences for the slot screen.
 */
package com.quaretec.lth.adapters.findadoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.findadoctor.DoctorProfileActivity;
import com.quaretec.lth.activities.findadoctor.SlotSelectionActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.interfaces.OnLoadMoreListener;
import com.quaretec.lth.models.findadoctor.DocAddressParser;
import com.quaretec.lth.models.findadoctor.Doctorprofile;
import com.quaretec.lth.models.findadoctor.FavouriteDoctor;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.NetworkImageViewRounded;
import com.quaretec.lth.utils.Utility;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the caller's list object itself rather than a copy. Items the caller adds or removes later
 * appear once the caller notifies the adapter.
 */
public class DoctorsAdapter extends RecyclerView.Adapter {
    private static final String S_TAG = "DOCTORS LIST" ;

    /**
     * View type for a real doctor row. A null list entry gets type 0 instead, which maps to the
     * progress layout.
     */
    private final int VIEW_ITEM = 1;
    private List<FavouriteDoctor> favouriteDocList;
    private Context mContext;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set when onLoadMore is fired and cleared only by setLoaded. While it is set, scrolling to
     * the bottom again does not fire onLoadMore.
     */
    private boolean loading;
    public ImageLoader mImageLoader;
    private Tracker mTracker = null ;
    /**
     * Refreshed on every scroll event from the LinearLayoutManager and read only inside that
     * listener to test whether the last row is on screen.
     */
    private int totalItemCount, lastVisibleItem;
    private int visibleThreshold = 5;
    private String TAG = "Doctor List Activity";
    /**
     * Request code passed to ActivityCompat.requestPermissions; the grant result reaches the
     * hosting Activity with this code.
     */
    private static final int REQUEST_PHONECALL_PERMISSIONS = 1;

    /**
     * The context must be an Activity whose Application is AppController, because both casts below
     * depend on it.
     */
    public DoctorsAdapter(Context mContext, List<FavouriteDoctor> favDocList, RecyclerView recyclerView) {
        this.favouriteDocList = favDocList ;

        this.mContext = mContext;
        mImageLoader = AppController.getInstance().getImageLoader();
        // Obtain the shared Tracker instance.
        AppController application = (AppController) ((Activity)mContext).getApplication();
        mTracker = application.getDefaultTracker();
        // The load-more listener is only attached for a LinearLayoutManager; with any other layout
        // manager, onLoadMore is never called. Only the newest adapter's listener stays.
        recyclerView.clearOnScrollListeners();
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Fires when the last row is visible. For example, 20 items with
                    // lastVisibleItem 19 triggers it. The flag is set even when no listener is
                    // registered, so a listener added later still waits for setLoaded.
                    if (!loading && (totalItemCount - 1 == lastVisibleItem)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects type 0, which onCreateViewHolder turns into a progress row.
        return favouriteDocList.get(position) != null ? VIEW_ITEM : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.favourites_recyclerview_item, parent, false);
            vh = new DoctorsViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder type follows getItemViewType, so only non-null entries reach this branch and
        // the doctor needs no null check.
        if (holder instanceof DoctorsViewHolder) {
            // The image path is stored as the view's tag and then appended to Const.BASE_IMAGE_URL
            // to form the URL. The default drawable is set before the URL.
            FavouriteDoctor favouriteDoctor = favouriteDocList.get(position);

            ((DoctorsViewHolder) holder).ivDoc.setDefaultImageResId(R.drawable.icon_default_doc);
            ((DoctorsViewHolder) holder).ivDoc.setTag(favouriteDoctor.getImageUrl());
            ((DoctorsViewHolder) holder).ivDoc.setImageUrl(Const.BASE_IMAGE_URL + ((DoctorsViewHolder) holder).ivDoc.getTag(), mImageLoader);

            ((DoctorsViewHolder) holder).tvDocname.setText("Dr. " + favouriteDoctor.getFirstName() + " " + favouriteDoctor.getLastName());
            ((DoctorsViewHolder)holder).tvSpeciality.setText(favouriteDoctor.getSpeciality());

            // Null, the text "null", the empty string and "0" all count as no experience and show
            // "Exp: Not specified.". A value such as "7" shows "Exp: 7 Yrs".
            if (favouriteDoctor.getExperiance()!=null && !favouriteDoctor.getExperiance().equals("null") && !favouriteDoctor.getExperiance().equals("") && !favouriteDoctor.getExperiance().equals("0")){
                ((DoctorsViewHolder)holder).tvExp.setText("Exp: " + favouriteDoctor.getExperiance()+" Yrs");
            }else {
                ((DoctorsViewHolder)holder).tvExp.setText("Exp: Not specified.");
            }

            ((DoctorsViewHolder)holder).tvQualification.setText(favouriteDoctor.getQualification());

            ((DoctorsViewHolder)holder).tvHospitalName.setText(favouriteDoctor.getHospital());

            // With no fee, only the rupee symbol is shown, so a recycled holder never keeps the
            // previous doctor's fee text.
            if (favouriteDoctor.getFee()!=null && !favouriteDoctor.getFee().equalsIgnoreCase("")){
                ((DoctorsViewHolder)holder).tvConsultationFees.setText(mContext.getResources().getString(R.string.rupees_symbol)+" "+favouriteDoctor.getFee());
            }else {

                ((DoctorsViewHolder)holder).tvConsultationFees.setText(mContext.getResources().getString(R.string.rupees_symbol));
            }

            // A latitude and longitude of exactly 0.0 mean "no location". In that case the
            // distance and address views are left empty.
            ((DoctorsViewHolder)holder).tvDistance.setText("");
            ((DoctorsViewHolder)holder).tvAddress.setText("");
            // Both views are cleared before this test because holders are reused. Without the
            // reset, a doctor with no location would show the previous row's distance and address.
            if (favouriteDoctor.getLat()!=0.0 && favouriteDoctor.getLan()!=0.0)
            {
                double distance = calculateDistance(getLattitude(),getLongitude(), favouriteDoctor.getLat(), favouriteDoctor.getLan());
                // calculateDistance returns kilometres rounded to one decimal, or 0 when the
                // points coincide or the computation fails. So 0.4 and 0 both show "< 1 km", while
                // 2.3 shows "2.3 km".
                if (distance<1){
                    ((DoctorsViewHolder)holder).tvDistance.setText("< 1 km");
                }else {
                    ((DoctorsViewHolder)holder).tvDistance.setText(String.valueOf(distance)+" km");
                }

                // The address is shown only for doctors with coordinates; a doctor without a
                // location shows no address even if one is stored.
                if (favouriteDoctor.getAddress()!=null && !favouriteDoctor.getAddress().equalsIgnoreCase("")){
                    ((DoctorsViewHolder)holder).tvAddress.setText(favouriteDoctor.getAddress());
                }

            }

            // The rating is a numeric string such as "4.5", parsed to a float; a missing or empty
            // value gives zero stars.
            if (favouriteDoctor.getRating()!=null && !favouriteDoctor.getRating().equalsIgnoreCase("")){
                ((DoctorsViewHolder)holder).ratingBar.setRating(Float.parseFloat(favouriteDoctor.getRating()));
            }else {
                ((DoctorsViewHolder)holder).ratingBar.setRating(Float.parseFloat("0"));
            }

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * The load-more consumer must call this once its items are in the list; until then the scroll
     * listener never calls onLoadMore again.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // Null progress entries are counted too, so a spinner row takes a position like any
        // doctor.
        return favouriteDocList.size();
    }

    /**
     * Only one listener is held, and a later call replaces it. The scroll listener reads this
     * field on each scroll, so it may be set after construction.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Holder for the spinner row bound to null list entries.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * A non-static inner class, so its click handler can reach the adapter's tracker, context,
     * list and helper methods.
     */
    public class DoctorsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private NetworkImageViewRounded ivDoc;

        private RobotoTextViewMedium tvDocname;
        private RobotoTextViewRegular tvSpeciality;
        private RobotoTextViewRegular tvExp;
        private RobotoTextViewRegular tvQualification;
        private RobotoTextViewRegular tvHospitalName;

        private RobotoTextViewRegular tvConsultationFees;
        private RobotoTextViewMedium tvDistance;
        private RobotoTextViewRegular tvAddress;
        private RatingBar ratingBar;
        private Button book;
        private LinearLayout layoutDistance;

        public DoctorsViewHolder(View view) {
            super(view);

            ivDoc = (NetworkImageViewRounded)view.findViewById(R.id.iv_doc);
            tvDocname = (RobotoTextViewMedium)view.findViewById(R.id.tv_docname);
            tvSpeciality = (RobotoTextViewRegular)view.findViewById(R.id.tv_speciality);
            tvExp = (RobotoTextViewRegular)view.findViewById(R.id.tv_exp);
            tvQualification = (RobotoTextViewRegular)view.findViewById(R.id.tv_qualification);
            tvHospitalName = (RobotoTextViewRegular)view.findViewById(R.id.tv_hospital_name);
            tvConsultationFees = (RobotoTextViewRegular)view.findViewById(R.id.tv_consultation_fees);
            tvDistance = (RobotoTextViewMedium)view.findViewById(R.id.tv_distance);
            tvAddress = (RobotoTextViewRegular)view.findViewById(R.id.tv_address);
            ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
            book = (Button)view.findViewById(R.id.book);

            layoutDistance = (LinearLayout)view.findViewById(R.id.layout_distance);

            // One listener serves the whole row, the book button and the distance area. onClick
            // tells them apart by view id, and any id other than book and layoutDistance counts as
            // a tile click.
            view.setOnClickListener(this);
            book.setOnClickListener(this);
            layoutDistance.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == book.getId()){
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Book Button")
                        .setLabel("Book Button")
                        .build());
                // getAdapterPosition gives the row's current position, which the dialog then uses
                // to look up the doctor in the list.
                bookdialog(getAdapterPosition());
            }
            else if (v.getId() == layoutDistance.getId()){
                // saddr is the user's stored location and daddr is the doctor's, e.g.
                // saddr=12.9,77.6&daddr=13.0,77.5, which asks for a route between them.
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr="+getLattitude()+","+getLongitude()+"&daddr="+getFavouriteDoctor(getAdapterPosition()).getLat()+","+getFavouriteDoctor(getAdapterPosition()).getLan()));

                // Setting the class name makes the intent explicit, so it goes straight to that
                // maps activity instead of letting the system pick a handler; that app must be
                // installed for startActivity to find it.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                v.getContext().startActivity(intent);
            }
            else {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Tile Click")
                        .setLabel("Tile Click")
                        .build());
                // The doctor id and the getIsEdocDr flag pass through AppPreferences, not intent
                // extras, so they must be written before DoctorProfileActivity starts.
                AppPreferences.getInstance(mContext).putInt("doc_ic",getFavouriteDoctor(getAdapterPosition()).getDrId());
                AppPreferences.getInstance(mContext).putInt("is_edoc",getFavouriteDoctor(getAdapterPosition()).getIsEdocDr());
                v.getContext().startActivity(new Intent(v.getContext(), DoctorProfileActivity.class));
            }
        }
    }

    private FavouriteDoctor getFavouriteDoctor(int position) {
        return favouriteDocList.get(position);
    }

    /**
     * Great-circle (haversine) distance in kilometres on a sphere of radius 6371 km, not rounded.
     * For two points one degree of latitude apart on the same meridian, dLat is about 0.01745 rad,
     * a about 7.6e-5 and c about 0.01745, giving about 111.2 km.
     */
    public double CalculationByDistance(double initialLat, double initialLong, double finalLat, double finalLong){
        int R = 6371; // km (Earth radius)
        double dLat = toRadians(finalLat-initialLat);
        double dLon = toRadians(finalLong-initialLong);
        // Only the latitudes are converted in place; the longitudes enter solely through dLon.
        initialLat = toRadians(initialLat);
        finalLat = toRadians(finalLat);

        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(initialLat) * Math.cos(finalLat);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return R * c;
    }
    /**
     * Location.distanceBetween writes metres into disValue[0], which is then converted to
     * kilometres with one decimal. For example, 2345.6 m truncates to 2345 for the sign check,
     * becomes 2.3456 km, formats as "2.3" and returns 2.3.
     */
    public double calculateDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude){
        // just calculates the distance between the i/p positions and returns it
        float disValue[] = new float[1];
        try
        {
            Location.distanceBetween(fromLatitude, fromLongitude,
                    toLatitude, toLongitude, disValue);
        }
        catch (Exception e)
        {
            if(e!=null)
            {
                e.printStackTrace();
            }
        }
        // The int cast serves only the zero check. A result under 1 m, or the untouched 0 left
        // after a caught exception, returns 0.0.
        int dist= ((int)(disValue[0])) ;
        double distance = 0;
        if(dist<=0)
        {
            return distance;
        }
        else
        {
            // Locale.US forces a dot as the decimal separator, so Double.parseDouble can read the
            // text back in any device locale. "#.#" keeps at most one decimal and drops a trailing
            // zero.
            DecimalFormat twoDForm = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
            disValue[0]=(float)(disValue[0]/1000);
            String str=twoDForm.format(disValue[0]);
            distance=Double.parseDouble(str);
            return distance ;
        }
    }
    /**
     * Degrees to radians; for example, 180 gives π. Used by CalculationByDistance.
     */
    public double toRadians(double deg) {
        return (Math.PI / 180 * deg);
    }

    /**
     * Runs the Geocoder on the calling thread and joins the first match as "line, city, state,
     * country". On an IOException it returns whatever address holds, which is the empty string if
     * the lookup itself failed.
     */
    public String getAddress(double latitude, double longitude){
        Geocoder geocoder;
        List<Address> addresses;
        String address = "";
        geocoder = new Geocoder(mContext, Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);

            address = addresses.get(0).getAddressLine(0); // If any additional address line present than only, check with max available address lines by getMaxAddressLineIndex()
            String city = addresses.get(0).getLocality();
            String state = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();
            String postalCode = addresses.get(0).getPostalCode();
            String knownName = addresses.get(0).getFeatureName(); // Only if available else return NULL

            address = address + ", " +city + ", " +state + ", " + country;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Does the same lookup as getAddress on a new thread, because Geocoder lookups can block. The
     * result is handed back through tv.post; after an IOException the TextView keeps its current
     * text.
     */
    public void setAddress(final double latitude, final double longitude, final TextView tv){

        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(mContext, Locale.getDefault());

                try {
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);

                    String address = addresses.get(0).getAddressLine(0); // If any additional address line present than only, check with max available address lines by getMaxAddressLineIndex()
                    String city = addresses.get(0).getLocality();
                    String state = addresses.get(0).getAdminArea();
                    String country = addresses.get(0).getCountryName();
                    String postalCode = addresses.get(0).getPostalCode();
                    String knownName = addresses.get(0).getFeatureName(); // Only if available else return NULL

                    final String fullAddress = address + ", " +city + ", " +state + ", " + country;
                    // views may only be updated on the UI thread
                    tv.post(new Runnable() {
                        @Override
                        public void run() {
                            tv.setText(fullAddress);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
    /**
     * Reads the user's latitude, saved as text under "latitude" in AppPreferences; the stored
     * value must be a number string for parseDouble.
     */
    private double getLattitude(){
        String lat = AppPreferences.getInstance(mContext).getString("latitude","");
        double d = Double.parseDouble(lat);
        return d;
    }
    /**
     * Same as getLattitude, but for the text stored under "longitude".
     */
    private double getLongitude(){
        String lan = AppPreferences.getInstance(mContext).getString("longitude","");
        double d = Double.parseDouble(lan);
        return d;
    }

    /**
     * Builds a new dialog on each call. The using_happ entry is shown only when getIsEdocDr is 1,
     * so for other doctors the phone-call button is the only booking path.
     */
    public void bookdialog(final int pos) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.call_dailog);
        ImageButton clsoe_dialog = (ImageButton) dialog.findViewById(R.id.clsoe_dialog);
        TextView using_happ = (TextView) dialog.findViewById(R.id.using_happ);
        Button phonecallButton = (Button) dialog.findViewById(R.id.phonecall_button);

        if (getFavouriteDoctor(pos).getIsEdocDr() == 1) {
            using_happ.setVisibility(View.VISIBLE);
        } else {
            using_happ.setVisibility(View.GONE);
        }

        phonecallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("BOOK USING POPUP")
                        .setAction("Using Phone Call")
                        .setLabel("Using Phone Call")
                        .build());
                //dialing code
                updateDoctorEnquiry(pos);
                // By this point the enquiry has been queued. ACTION_DIAL only pre-fills the
                // customer care number in the dialer, so unlike ACTION_CALL it needs no CALL_PHONE
                // permission.
                String phone = mContext.getResources().getString(R.string.customer_care_no);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                mContext.startActivity(intent);
            }
        });
        using_happ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("BOOK USING POPUP")
                        .setAction("Using HAPP")
                        .setLabel("Using HAPP")
                        .build());

                // The intent below carries no extras, so the chosen doctor's details reach the
                // slot screen only through these fixed AppPreferences keys, all written before it
                // starts.
                AppPreferences.getInstance(mContext).putInt("doc_ic",getFavouriteDoctor(pos).getDrId());
                AppPreferences.getInstance(mContext).putString("doc_name",getFavouriteDoctor(pos).getFirstName()+" "+getFavouriteDoctor(pos).getLastName());

                AppPreferences.getInstance(mContext).putString("doc_qualification",getFavouriteDoctor(pos).getQualification());
                AppPreferences.getInstance(mContext).putString("doc_speciality",getFavouriteDoctor(pos).getSpeciality());
                AppPreferences.getInstance(mContext).putString("doc_speciality_id",getFavouriteDoctor(pos).getSpecialityId());
                AppPreferences.getInstance(mContext).putString("doc_hospital_id",getFavouriteDoctor(pos).getHospitalId());
                AppPreferences.getInstance(mContext).putString("doc_hospital_name",getFavouriteDoctor(pos).getHospital());
                AppPreferences.getInstance(mContext).putString("doc_exp",getFavouriteDoctor(pos).getExperiance());
                AppPreferences.getInstance(mContext).putString("doc_lat",String.valueOf(getFavouriteDoctor(pos).getLat()));
                AppPreferences.getInstance(mContext).putString("doc_lang",String.valueOf(getFavouriteDoctor(pos).getLan()));

                AppPreferences.getInstance(mContext).putString("doc_image_url",getFavouriteDoctor(pos).getImageUrl());
                AppPreferences.getInstance(mContext).putString("doc_consultation_fees",getFavouriteDoctor(pos).getFee());
                AppPreferences.getInstance(mContext).putString("city_id",getFavouriteDoctor(pos).getCityId());
                AppPreferences.getInstance(mContext).putString("doc_address",getFavouriteDoctor(pos).getAddress());

                // The stored distance keeps only the whole-kilometre part of calculateDistance;
                // for example, 2.7 becomes "2 km" and 0.6 becomes "0 km".
                if (getFavouriteDoctor(pos).getLat() != 0.0 && getFavouriteDoctor(pos).getLan() != 0.0) {

                    String distance = (int) calculateDistance(getLattitude(),getLongitude(), getFavouriteDoctor(pos).getLat(), getFavouriteDoctor(pos).getLan()) +" km";

                    AppPreferences.getInstance(mContext).putString("doc_distance",distance);
                }
                Intent intent = new Intent(mContext, SlotSelectionActivity.class);
                dialog.dismiss();
                mContext.startActivity(intent);

            }
        });

        clsoe_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * From API 23 on, CALL_PHONE is a runtime permission. If it is granted, ACTION_CALL places the
     * call at once; otherwise a request is made and the answer goes to the Activity's
     * onRequestPermissionsResult, with no call placed here. Older versions grant it at install, so
     * the call starts directly.
     */
    private void checkPermissions() {
        int Phonecall = ContextCompat.checkSelfPermission(mContext,
                android.Manifest.permission.CALL_PHONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Phonecall == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + mContext.getResources().getText(R.string.customer_care_no)));
                mContext.startActivity(intent);
            } else {
                ActivityCompat.requestPermissions((Activity)mContext,
                        new String[]{android.Manifest.permission.CALL_PHONE},
                        REQUEST_PHONECALL_PERMISSIONS);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + mContext.getResources().getText(R.string.customer_care_no)));
            mContext.startActivity(intent);
        }
    }

    /**
     * Builds the enquiry body from stored user data and the doctor at pos. userId is -1 when no
     * user id is stored, and the email and first name are empty then. Without a network nothing is
     * sent and only a toast is shown.
     */
    public void updateDoctorEnquiry(int pos) {

        HashMap<String, String> params = new HashMap<String, String>();
        String emailId = AppPreferences.getInstance(mContext).getString("user_email", "");
        String relFirstName = AppPreferences.getInstance(mContext).getString("user_first_name", "");

        params.put("userId", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id",-1)));

        params.put("drId", String.valueOf(getFavouriteDoctor(pos).getDrId()));
        params.put("isEdoc", String.valueOf(getFavouriteDoctor(pos).getIsEdocDr()));
        params.put("hospitalId", getFavouriteDoctor(pos).getHospitalId());
        params.put("emailId", emailId);
        params.put("appnReason", "Enquiry");
        params.put("relFirstName", relFirstName);
        // appnReason and appnStatus are the same fixed values for every enquiry sent from this
        // dialog.
        params.put("appnStatus", "5");

        Log.d("params", ""+params);

        if (Utility.isNetworkAvailable(mContext)) {
            updateDoctorEnquiryReq(params);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Posts params as a JSON body with Accept and Authorization headers at HIGH priority, through
     * AppController's shared queue under TAG. The reply is parsed into Doctorprofile only to log a
     * success status. Parse and network errors are only logged, and the user is not told.
     */
    private void updateDoctorEnquiryReq(HashMap<String, String> params) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.DOCTOR_ENQUIRY, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(TAG, "Response :: " + response);

                            Gson gson = new Gson();
                            try {
                                Doctorprofile favouriteResponse = gson.fromJson(response.toString(), Doctorprofile.class);
                                if (favouriteResponse.getStatus().equalsIgnoreCase("success")) {
                                    Log.i(TAG, "Success :: " + response);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);

                return params;
            }
        };
        AppController.getInstance()
                .addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Background geocoding for one DocAddressParser, which carries both the doctor and the target
     * TextView. doInBackground does the lookup off the UI thread, and onPostExecute writes the
     * result into that TextView on the UI thread.
     */
    private class AsyncTaskRunner extends AsyncTask<DocAddressParser, DocAddressParser, DocAddressParser> {
        private DocAddressParser resp;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected DocAddressParser doInBackground(DocAddressParser... params) {

            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(mContext, Locale.getDefault());

            // Kept in a field so that the same object, with its address filled in, is returned to
            // onPostExecute.
            resp = params[0];

            try {
                addresses = geocoder.getFromLocation(resp.getFavouriteDoctor().getLat(), resp.getFavouriteDoctor().getLan(), 1);

                String address = addresses.get(0).getAddressLine(0); // If any additional address line present than only, check with max available address lines by getMaxAddressLineIndex()
                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                String knownName = addresses.get(0).getFeatureName(); // Only if available else return NULL

                address = address + ", " + city + ", " + state + ", " + country;

                // Only a successful lookup sets the address. After an IOException the object is
                // returned with whatever address it already had, and onPostExecute still writes
                // that to the view.
                resp.setAddress(address);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(DocAddressParser result) {
            result.getTv().setText(result.getAddress());
        }
    }
}
