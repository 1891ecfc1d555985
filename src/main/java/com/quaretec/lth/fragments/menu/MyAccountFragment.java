/*
 * Shows the signed-in user's profile and lets the user edit it and send it back to the server.
 * When the view is created, a GET request fills the fields, and the fields stay read-only until
 * the options menu's edit item is chosen. Edit mode enables pickers: a date dialog, a height list,
 * and city and area lists read from the local database. It also enables a photo chooser that goes
 * through a permission check, the camera or gallery, and a crop screen. Save or submit validates
 * the fields and POSTs them as JSON. The fields mAddress, mbm, mGenderTxt and mMobileNumber carry
 * state between the load, edit and save steps.
 */
package com.quaretec.lth.fragments.menu;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.login.ValidateOtpActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RoundedImageView;
import com.quaretec.lth.cropimage.CropImage;
import com.quaretec.lth.databases.AreaDTO;
import com.quaretec.lth.databases.CityDTO;
import com.quaretec.lth.databases.DatabaseCustomHandler;
import com.quaretec.lth.models.login.Login;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyAccountFragment extends Fragment {

    private TextView mNameEditText;
    /**
     * Detail fields that are filled from the profile response and read back by doEditProfile;
     * editViews decides which of them take typing and which act as tap targets for pickers.
     */
    private EditText mGenderEditText, mdobEditText, mMailidEditText, mMobileEditText, mAddressEditText;
    private EditText mHeightEditText, mAlleriesEditText, mweightEditText, mpincodeEditText,
            etEditname, mlocalityEditText, mcityEditText;
    /**
     * update_profile is hidden on entering edit mode; msub_address holds the separate city,
     * locality and pincode fields that replace the single address field while editing.
     */
    private LinearLayout update_profile,msub_address;
    /**
     * Static, so it is shared by every instance: true means view mode (only menu item 0 shown),
     * false means edit mode (items 1 and 2 shown). onCreate resets it to true, so each new
     * fragment opens in view mode.
     */
    public static boolean isEditButtonVisible = true;
    private RoundedImageView profile_pic;
    /**
     * Seed date for the date picker, set to today by setViews; mMonth is zero-based, as Calendar
     * returns it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    protected OnFragmentInteractionListener mListener;
    /**
     * Created in onCreateView before the first request; showProgressDialog and hideProgressDialog
     * dereference it without a null check.
     */
    private ProgressDialog mProgressDialog = null;
    private String TAG="MY ACCOUNT";
    Utility mUtility;

    /**
     * Gender value sent on save; set from the profile response or from a radio button's label, and
     * left as "" if neither happens.
     */
    private String mGenderTxt = "";
    private RadioButton radioMale, radioFemale;
    /**
     * Mobile number as loaded from the server, including the literal "null"; the update response
     * compares the entered number with it to decide whether OTP validation is needed.
     */
    private String mMobileNumber;

    /**
     * Comma-separated address from the server or from the last save, in the order city, locality,
     * pincode; editViews splits it to fill the sub-address fields, and it stays null if the server
     * sent "null" and nothing has been saved yet.
     */
    private String maddress;
    /**
     * Copies in 1024-byte chunks until read returns -1 (end of stream); it closes neither stream,
     * so the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Same value as Activity.RESULT_OK, so onActivityResult can compare against it directly.
     */
    public static final int RESULT_OK = -1;
    /**
     * Request codes that tell the gallery, camera and crop results apart in onActivityResult.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    /**
     * Permission request codes reuse the values 1 and 2, but they come back through
     * onRequestPermissionsResult, not onActivityResult, so they cannot be mixed up with the
     * activity request codes.
     */
    private static final int REQUEST_CAMERA_PERMISSIONS = 0x1;
    private static final int REQUEST_GALLERY_PERMISSIONS = 0x2;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * One file shared by the whole photo flow: the camera writes to it, a gallery pick is copied
     * into it, the crop screen gets its path, and the cropped result is decoded from it.
     */
    private File mFileTemp;
    /**
     * Current avatar bitmap, decoded from the server's Base64 or from the cropped file; when it is
     * non-null, doEditProfile sends it as JPEG.
     */
    private Bitmap mbm;
    /**
     * Analytics tracker taken from the application in onCreate and used when the edit item is
     * chosen.
     */
    private Tracker mTracker = null;

    /**
     * date picker listener to set the values to the corresponding fields
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // A date after today leaves the field text unchanged; the input type only passes
            // through TYPE_NULL and back.
            if (Utility.isAfterToday(selectedYear, selectedMonth, selectedDay)) {
                int inType = mdobEditText.getInputType(); // backup the input type
                mdobEditText.setInputType(InputType.TYPE_NULL); // disable soft input
                mdobEditText.setInputType(inType); // restore input type
            } else {
                // DatePicker months are zero-based, hence the +1, and no values are zero-padded:
                // picking 5 March 1990 arrives as (1990, 2, 5) and is shown as "5/3/1990".
                mdobEditText.setText(new StringBuilder().append(selectedDay).append("/")
                        .append(selectedMonth + 1).append("/").append(selectedYear));
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEditButtonVisible = true;
        // Without this, onCreateOptionsMenu is never called for this fragment, and the edit, save
        // and close items would not appear.
        setHasOptionsMenu(true);
        getActivity().setTitle(getResources().getString(R.string.my_account));
        // The cast requires the application class to be AppController; the tracker comes from it.
        AppController application = (AppController) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * set views or bind views for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(
                R.layout.activity_my_account, container, false);

        // The dialog must exist before doViewProfile, because the request shows it; it is not
        // cancelable, so the user cannot dismiss it while the profile loads. doViewProfile runs
        // before the views are bound, but Volley delivers the response on the main thread after
        // this method returns, so the fields are set by then.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        // View Profile
        doViewProfile();
        mUtility = new Utility();
        //set views or bind views

        myAccountFindViews(view);

        // The temp photo path is chosen once per view creation: external storage when it is
        // mounted, otherwise the app's private files directory.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        }
        else {
            mFileTemp = new File(getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        return view;

    }


    /**
     * Called from editViews, so the date picker only responds after edit mode is entered; each
     * call re-seeds the picker with today's date.
     */
    private void setViews() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // TYPE_NULL stops the soft keyboard from opening, so a tap only opens the picker.
        mdobEditText.setInputType(InputType.TYPE_NULL); // disable soft input
        mdobEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideKeybord(getActivity(),mdobEditText);
         /* Create a new instance of DatePickerDialog and return it */
                DatePickerDialog datepicker = new DatePickerDialog(getActivity(), datePickerListener, mYear, mMonth, mDay);
                // Limits the picker to today or earlier; onDateSet also checks for future dates.
                datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                datepicker.show();

            }
        });
    }




    // options menu items
    @Override
    public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater) {
        // Items are reached by index, so this depends on the order of the three items in the
        // account_fragment menu resource; it runs again whenever invalidateOptionsMenu is called.
        paramMenuInflater.inflate(R.menu.account_fragment, paramMenu);
        if (isEditButtonVisible) {
            paramMenu.getItem(0).setVisible(true);
            paramMenu.getItem(1).setVisible(false);
            paramMenu.getItem(2).setVisible(false);
        }
        else {
            paramMenu.getItem(0).setVisible(false);
            paramMenu.getItem(1).setVisible(true);
            paramMenu.getItem(2).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here, so the selection is always
        // treated as consumed.
        switch (item.getItemId())
        {
            case R.id.save: {
                // View mode is set before doEditProfile runs its checks; this branch itself does
                // not call invalidateOptionsMenu.
                isEditButtonVisible = true;
                Utility.hideKeybord(getActivity(),mAlleriesEditText);
                doEditProfile();
                break;
            }
            case R.id.edit: {

                // The analytics event is sent before the fields are enabled, so it is counted even
                // if editViews throws.
                mTracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Edit Button").setLabel("Edit Button").build());

                editViews();
                // The flag must be false before invalidateOptionsMenu, because that call re-runs
                // onCreateOptionsMenu, which reads it to show the save and close items.
                isEditButtonVisible = false;
                getActivity().invalidateOptionsMenu();

                break;
            }

            case R.id.close: {

                // Leaving without saving: the flag goes back to view mode and the host switches
                // fragments; the cast throws ClassCastException if the host is not
                // HomeScreenActivity.
                isEditButtonVisible = true;

                Utility.hideKeybord(getActivity(),mAlleriesEditText);

                ((HomeScreenActivity)getActivity()).displayFragment(1);
                break;
            }
        }
        return true;
    }


    /**
     * Binds every view and installs the listeners that work in both modes; it runs after
     * doViewProfile has only queued its request.
     */
    public void myAccountFindViews(View view) {

        mlocalityEditText = (EditText) view.findViewById(R.id.locality);
        mcityEditText = (EditText) view.findViewById(R.id.city);
        mpincodeEditText = (EditText) view.findViewById(R.id.pincode);
        mNameEditText = (TextView) view.findViewById(R.id.name);
        etEditname = (EditText) view.findViewById(R.id.edit_name);
        mGenderEditText = (EditText) view.findViewById(R.id.gender);
        mdobEditText = (EditText) view.findViewById(R.id.dob);
        mMailidEditText = (EditText) view.findViewById(R.id.mail_id);
        mMobileEditText = (EditText) view.findViewById(R.id.mobile);
        mAddressEditText = (EditText) view.findViewById(R.id.address);
        mHeightEditText = (EditText) view.findViewById(R.id.height);
        mweightEditText = (EditText) view.findViewById(R.id.weigh);
        mAlleriesEditText = (EditText) view.findViewById(R.id.allergies);
        profile_pic = (RoundedImageView) view.findViewById(R.id.profile_pic);
        update_profile = (LinearLayout) view.findViewById(R.id.update_profile);
        Button mbtn_submit = (Button) view.findViewById(R.id.btn_submit);
        radioMale = (RadioButton) view.findViewById(R.id.radio_male);
        radioFemale = (RadioButton) view.findViewById(R.id.radio_female);
        msub_address = (LinearLayout)view.findViewById(R.id.sub_address);
        final TextView mLocationTxt = (TextView)view.findViewById(R.id.view);

        mpincodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // The photo stays disabled so taps do nothing until editViews enables it.
        profile_pic.setEnabled(false);

        try
        {
            String area = AppPreferences.getInstance(getActivity()).getString("user_area", null);
            String city = AppPreferences.getInstance(getActivity()).getString("user_city", null);
            // String concatenation turns a missing preference into the text "null", so a stored
            // city with no area shows as "null, city".
            String location = area+", "+city;

            mLocationTxt.setText(location);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        radioMale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The gender sent on save is the radio button's displayed label text, not a fixed
                // code.
                mGenderTxt = String.valueOf(radioMale.getText().toString());

            }
        });

        radioFemale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mGenderTxt = String.valueOf(radioFemale.getText().toString());
            }
        });

        // The submit button runs the same validation and save path as the save menu item.
        mbtn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                 doEditProfile();
            }
        });

        // Only reaches selectImage once editViews has enabled the view.
        profile_pic.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                selectImage();

            }
        });

    }

    private  void editViews()
    {

        // Name, date of birth, locality, city and height lose touch focus so they cannot be typed
        // into; the last four become tap targets for pickers, while the other fields take typing.
        mNameEditText.setFocusableInTouchMode(false);
        etEditname.setFocusableInTouchMode(true);
        etEditname.setVisibility(View.VISIBLE);
        mGenderEditText.setFocusableInTouchMode(true);
        mdobEditText.setFocusableInTouchMode(false);
        mMobileEditText.setFocusableInTouchMode(true);
        mAddressEditText.setFocusableInTouchMode(true);
        mlocalityEditText.setFocusableInTouchMode(false);
        mcityEditText.setFocusableInTouchMode(false);
        mpincodeEditText.setFocusableInTouchMode(true);
        mHeightEditText.setFocusableInTouchMode(false);
        mweightEditText.setFocusableInTouchMode(true);
        mAlleriesEditText.setFocusableInTouchMode(true);

        profile_pic.setEnabled(true);

        // Hides update_profile for the rest of this view's life; nothing in this class shows it
        // again.
        update_profile.setVisibility(View.GONE);

        mHeightEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                heightDialog();
            }
        });

        mcityEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                locationCityDialog();
            }
        });

        mlocalityEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An area list needs a city first; with an empty city field only a toast is shown.
                if(mcityEditText.getText().toString().length()>0) {
                    locationAreaDialog(mcityEditText.getText().toString());
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_city_alert),Toast.LENGTH_SHORT).show();
                }

            }
        });


        try {

            // The combined address field is swapped for the separate city, locality and pincode
            // fields for the rest of this view's life.
            msub_address.setVisibility(View.VISIBLE);
            mAddressEditText.setVisibility(View.GONE);

            if(maddress != null) {

                // Parses "city,locality,pincode": "Chennai,Adyar,600020" gives city "Chennai",
                // locality "Adyar" and pincode "600020". Tokens are not trimmed, and split drops
                // trailing empty strings, so "Chennai,Adyar," yields only two tokens and "Adyar"
                // counts as the last one.
                String[] addressTokensArr = maddress.split(",");

                for (int i = 0; i < addressTokensArr.length; i++) {

                    // An empty token is filled from preferences by position: the first with the
                    // city, the last with the pincode, and any middle one with the area.
                    if (addressTokensArr[i].equalsIgnoreCase("")) {

                        if (i == 0)
                        {
                            mcityEditText.setText(AppPreferences.getInstance(getActivity()).getString("user_city", ""));
                        }
                        else if (i == addressTokensArr.length -1)
                        {
                            mpincodeEditText.setText(AppPreferences.getInstance(getActivity()).getString("user_pincode", ""));
                        }
                        else
                        {
                            mlocalityEditText.setText(AppPreferences.getInstance(getActivity()).getString("user_area", ""));
                        }
                    }
                    else
                    {
                        if (i == 0)
                        {
                            mcityEditText.setText(addressTokensArr[0]);
                        }
                        else if (i == addressTokensArr.length -1 && isPincode(addressTokensArr[addressTokensArr.length-1]))
                        {
                            mpincodeEditText.setText(addressTokensArr[addressTokensArr.length-1]);
                        }
                        else
                        {
                            String localityString = addressTokensArr[i];
                            // Middle tokens are joined onto whatever the locality field already
                            // holds, separated by ", ".
                            if(mlocalityEditText.getText().toString().length()>0)
                            {
                                localityString = mlocalityEditText.getText().toString()+", "+addressTokensArr[i];
                            }
                            mlocalityEditText.setText(localityString);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Both options are re-enabled because the profile response disables the one that was not
        // selected.
        radioMale.setEnabled(true);
        radioFemale.setEnabled(true);

        // Runs last so the date-of-birth tap listener is attached once the fields are editable.
        setViews();
    }

    /**
     * Shows an untitled dialog listing the height strings from resources; tapping one writes it
     * into the height field and closes the dialog.
     */
    private void heightDialog()
    {
        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View convertView = (View) layoutInflaterAndroid.inflate(R.layout.dialog_list, null);
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(convertView);
        ListView lv = (ListView) convertView.findViewById(R.id.lv);
        TextView tv = (TextView) convertView.findViewById(R.id.dialogTitle);
        tv.setText(getResources().getString(R.string.height_select_text));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item,  getResources().getStringArray(R.array.height));
        lv.setAdapter(adapter);
        // Opens the list scrolled to index 48 rather than the top.
        lv.setSelection(48);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Indexing the resource array directly matches the tapped row, because the adapter
                // was built from the same array and is never filtered.
                mHeightEditText.setText(getResources().getStringArray(R.array.height)[position]);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    /**
     * True only for one or more ASCII digits; an empty string, spaces or a sign fail.
     */
    private boolean isPincode(String str) {
        return str.matches("[0-9]+");
    }
    /**
     * With no network, only a toast is shown: no request is made and the progress dialog is not
     * opened.
     */
    public void doViewProfile()
    {
        if (Utility.isNetworkAvailable(getActivity()))
        {
            makeViewProfileReq();
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }

    }
    private void makeViewProfileReq()
    {
        showProgressDialog();
        // With no stored id, -1 is appended to the URL as text.
        int userId = AppPreferences.getInstance(getActivity()).getInt("user_id", -1);

        String url = Const.USER_VIEW_PROFILE+userId;

        Log.i("CHECK","response  : "+url);
        Utility.showProgressDialog(mProgressDialog);

        // A null request body makes Volley's JsonObjectRequest use GET.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is closed first, so it goes away even if parsing below throws.
                hideProgressDialog();

                try {

                    Log.i(TAG, "View Profile Response :: " + response);

                    Gson gson = new Gson();

                    try
                    {
                        // Any exception while filling the fields, such as a null getter result or
                        // a bad number, stops the filling at that point; fields set before it keep
                        // their new values and no message is shown.
                        Login login = gson.fromJson(response.toString(), Login.class);

                        if (login.getStatus().equalsIgnoreCase("success"))
                        {
                            // Stores the id and gender from the response, so later requests and
                            // screens read the server's values.
                            AppPreferences.getInstance(getActivity()).putInt("user_id", login.getUserId());
                            AppPreferences.getInstance(getActivity()).putString("user_gender", login.getGender());
                            // The server sends the literal text "null" for a missing address; the
                            // display is then rebuilt from preferences, for example "Pune, Baner,
                            // " when no pincode is stored, and maddress is left as it was.
                            if (login.getAddress().equals("null"))
                            {
                                mAddressEditText.setText("");

                                String uCity = AppPreferences.getInstance(getActivity()).getString("user_city", "");
                                String uLocality = AppPreferences.getInstance(getActivity()).getString("user_area", "");
                                String uPincode = AppPreferences.getInstance(getActivity()).getString("user_pincode", "");

                                String address = uCity + ", " + uLocality + ", " + uPincode;

                                mAddressEditText.setText(address);
                                mcityEditText.setText(uCity);
                                mlocalityEditText.setText(uLocality);
                                mpincodeEditText.setText(uPincode);


                            }
                            else
                            {
                                // Kept for editViews, which splits it into the sub-address fields.
                                maddress = login.getAddress();
                                mAddressEditText.setText(maddress);
                            }

                            // "null" parts are dropped and the rest is trimmed: a first name with
                            // last name "null" shows just the first name, while first "null" plus
                            // a last name gives " last", which trim reduces to the last name.
                            if(login.getFirstName().equalsIgnoreCase("null") && login.getLastName().equalsIgnoreCase("null")) {
                                mNameEditText.setText("");
                                etEditname.setText("");
                            }else {
                                String name="";
                                if (!login.getFirstName().equalsIgnoreCase("null")) {
                                    name = login.getFirstName();
                                }
                                if (!login.getLastName().equalsIgnoreCase("null")) {
                                    name = name + " " + login.getLastName();
                                }
                                mNameEditText.setText(name.trim());
                                etEditname.setText(name.trim());
                            }
                            mGenderEditText.setText(login.getGender());
                            // The option that was not selected is disabled, so the gender cannot
                            // be switched until editViews enables both radio buttons.
                            if (login.getGender().equalsIgnoreCase("male"))
                            {
                                radioMale.setChecked(true);
                                radioFemale.setEnabled(false);
                                mGenderTxt = login.getGender();
                            } else if (login.getGender().equalsIgnoreCase("female"))
                            {
                                radioMale.setEnabled(false);
                                radioFemale.setChecked(true);
                                mGenderTxt = login.getGender();
                            } else
                                {
                                radioMale.setChecked(false);
                                radioFemale.setChecked(false);
                                radioFemale.setEnabled(false);
                                radioMale.setChecked(false);
                            }
                            // Each text field maps the server's "null" text to an empty field.
                            if (login.getDob().equalsIgnoreCase("null")) {
                                mdobEditText.setText("");
                            } else {
                                mdobEditText.setText(login.getDob());
                            }
                            if (login.getEmailId().equalsIgnoreCase("null")) {
                                mMailidEditText.setText("");
                            } else {
                                mMailidEditText.setText(login.getEmailId());
                            }
                            if (login.getMobile().equalsIgnoreCase("null")) {
                                mMobileEditText.setText("");
                            } else {
                                mMobileEditText.setText(login.getMobile());
                            }
                            // Stored as received, even "null", so a number entered later never
                            // matches it and saving goes through OTP validation.
                            mMobileNumber = login.getMobile();

                            if (login.getHeight().equalsIgnoreCase("null")) {
                                mHeightEditText.setText("");
                            } else {
                                mHeightEditText.setText(login.getHeight());
                            }

                            if (login.getWeight().equalsIgnoreCase("null") || login.getWeight().equalsIgnoreCase("")) {
                                mweightEditText.setText("");
                            } else {
                                // Weight is parsed as a float and rounded: "72.6" shows as 73 and
                                // "72.4" as 72; a non-numeric value throws and the remaining
                                // fields are skipped.
                                mweightEditText.setText(String.valueOf(Math.round(Float.valueOf(login.getWeight()).floatValue())));
                            }
                            if (login.getAllergies().equalsIgnoreCase("null") || login.getAllergies().equalsIgnoreCase("")) {
                                mAlleriesEditText.setText("");
                            } else {
                                mAlleriesEditText.setText(login.getAllergies());
                            }

                            String img = login.getAvatar();
                            Log.d("Avtar", img);
                            // The avatar is decoded only when it is neither "null" nor empty.
                            if (!img.equals("null") && !img.equals(""))
                            {
                                try {
                                    // Bad Base64 throws and is caught here, leaving the picture
                                    // unchanged; valid Base64 that is not an image makes
                                    // decodeByteArray return null, which shows the default icon.
                                    byte[] encodeByte = Base64.decode(login.getAvatar(), Base64.DEFAULT);
                                    mbm = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                                    if (mbm != null) {
                                        Log.d("avtarvalue", String.valueOf(mbm));
                                        profile_pic.setImageBitmap(mbm);
                                    } else {
                                        profile_pic.setBackgroundResource(R.drawable.icon_account_selected);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            // A reply whose status is not "success" only shows the generic issue
                            // message; no fields change.
                            Toast.makeText(getActivity(),getString(R.string.issue_msg),Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception ev)
                    {
                        ev.printStackTrace();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only logs and closes the dialog; the user sees no
                // message, unlike the update request's error handler.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            @Override
            public Priority getPriority() {
                // HIGH makes Volley serve this request ahead of lower-priority requests waiting in
                // the same queue.
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Both requests send the same headers: a JSON Accept header and a fixed
                // Authorization value from Const.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };
        // Queued under TAG on the app-wide request queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Show ProgressModel Dialog
     */
    private void showProgressDialog() {

        mProgressDialog.show();
    }

    /**
     * Hide ProgressModel Dialog
     */
    private void hideProgressDialog() {
        // The isShowing check makes a second call, or a call after the dialog was dismissed, do
        // nothing.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    private void selectImage()
    {
        try {
            // dialog box

            final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
            // Choices are matched by their label text, so renaming a label breaks its branch; the
            // camera goes through the camera permission check and the gallery through the storage
            // permission check.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Add Photo!");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    try {
                        if (items[item].equals("Take Photo")) {
                            checkPermissions();
                        } else if (items[item].equals("Choose from Library")) {
                            checkPermissionsExternalStorage();
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            builder.show();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Checks run in order and stop at the first failure: name, date of birth, mobile present,
     * phone valid per Utility, then pincode length. An invalid phone shows nothing from this
     * method.
     */
    public void doEditProfile()
    {

        if (etEditname.getText().toString().length() == 0)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_name_alert), Toast.LENGTH_LONG).show();
        }
        else if(mdobEditText.getText().toString().length() == 0)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.select_dob_alert), Toast.LENGTH_LONG).show();
        }

        else if(mMobileEditText.getText().toString().length() == 0)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_mobile_alert), Toast.LENGTH_LONG).show();
        }
        else if(Utility.Is_Valid_Phone(mMobileEditText)) {
            // Only length is checked, so an empty pincode or exactly six characters pass; for
            // example "56001" (5 characters) shows the pincode alert.
            if (mpincodeEditText.getText().toString().length() == 0 || mpincodeEditText.getText().toString().length() == 6)
            {
                HashMap<String, String> params = new HashMap<String, String>();

                int userId = AppPreferences.getInstance(getActivity()).getInt("user_id", -1);

                Log.d("UserId", String.valueOf(userId));
                // The user id is left out of the body when none is stored.
                if (userId != -1)
                {
                    params.put("userId", String.valueOf(userId));
                }
                params.put("firstName", etEditname.getText().toString());
                // The whole edited name goes in firstName and lastName is always sent empty.
                params.put("lastName", "");
                params.put("gender", mGenderTxt);
                params.put("dob", mdobEditText.getText().toString());
                // The mobile number is written to preferences before any network check or server
                // reply, so it is saved even if the update is never sent or fails.
                AppPreferences.getInstance(getActivity()).putString("user_mobile", mMobileEditText.getText().toString());
                params.put("mobile", mMobileEditText.getText().toString());
                params.put("emailId", mMailidEditText.getText().toString());

                // Rebuilt with bare commas in the same city,locality,pincode order that editViews
                // parses, for example "Chennai,Adyar,600020", or "Chennai,Adyar," when the pincode
                // is empty.
                maddress = mcityEditText.getText().toString()+","+mlocalityEditText.getText().toString()+","+mpincodeEditText.getText().toString();
                Log.d("address",maddress);
                params.put("address", maddress);
                params.put("height", mHeightEditText.getText().toString());
                params.put("weight", mweightEditText.getText().toString());
                params.put("allergies", mAlleriesEditText.getText().toString());

                // The avatar is sent only when a bitmap exists; NO_WRAP keeps the Base64 text free
                // of line breaks so it fits in one JSON string value.
                if (mbm != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG quality is 60 on the 0–100 scale, which keeps the Base64 payload
                    // smaller than a full-quality image.
                    mbm.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                    byte[] byteArray = stream.toByteArray();
                    Base64.encodeToString(byteArray, Base64.DEFAULT);
                    String strBase64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    Log.d("Encoded Image", strBase64);

                    params.put("avtar", strBase64);

                }

                Log.d(TAG + "params values", params.toString());

                // The network check comes after the body is built, so going offline still leaves
                // the mobile preference updated.
                if (Utility.isNetworkAvailable(getActivity()))
                {
                    makeUpdateProfileReq(params);
                }
                else
                    {
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(getActivity(), getResources().getString(R.string.pincode_limit_alert), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * POSTs the parameter map as a JSON object to the edit-profile endpoint with the same headers
     * and priority as the view request.
     */
    private void makeUpdateProfileReq(HashMap<String, String> params)
    {
        showProgressDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.USER_EDIT_PROFILE, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();

                        try
                        {

                            Log.i(TAG, "UpdateProfile Response :: " + response);
                            Gson gson = new Gson();

                            try
                            {
                                Login login = gson.fromJson(response.toString(), Login.class);

                                // This reply is judged by its update field, not the status field
                                // the view request checks.
                                if (login.getUpdate().equalsIgnoreCase("success"))
                                {

                                    // Store User Name in preferences
                                    AppPreferences.getInstance(getActivity()).putString("provider_type", "Update profile");
                                    // Preferences are updated only after the server confirms
                                    // success, and they use the values still in the fields at that
                                    // moment.
                                    AppPreferences.getInstance(getActivity()).putString("user_first_name", etEditname.getText().toString());
                                    AppPreferences.getInstance(getActivity()).putString("user_email", mMailidEditText.getText().toString());
                                    AppPreferences.getInstance(getActivity()).putString("mobile_no", mMobileEditText.getText().toString());
                                    AppPreferences.getInstance(getActivity()).putString("dob", mdobEditText.getText().toString());

                                    // Case-insensitive match against the loaded number: the same
                                    // number returns to fragment 1 with a toast, and a changed one
                                    // opens ValidateOtpActivity instead.
                                    if (mMobileEditText.getText().toString().equalsIgnoreCase(mMobileNumber))
                                    {
                                        ((HomeScreenActivity)getActivity()).displayFragment(1);
                                        Toast.makeText(getActivity(), getString(R.string.profile_updated_successfully), Toast.LENGTH_LONG).show();
                                    }
                                    else {

                                        Intent validateotp = new Intent(getActivity(), ValidateOtpActivity.class);
                                        startActivity(validateotp);

                                    }
                                }
                                else
                                {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception ev)
                            {
                                ev.printStackTrace();
                            }



                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                // Unlike the view request, a failed update tells the user with the generic issue
                // message.
                Toast.makeText(getActivity(), getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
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
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null when the host does not implement the interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //Location choose dialog
    private void locationCityDialog()
    {
        // Cities come from the local database; the list supports typed filtering, and a tapped
        // city either opens its area list or the no-service notice.
        ArrayList<CityDTO> cityDTOArray = DatabaseCustomHandler.getInstance(getActivity()).getFADCitiesList();

        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View convertView = (View) layoutInflaterAndroid.inflate(R.layout.dialog_list_location, null);
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(convertView);
        ListView lv = (ListView) convertView.findViewById(R.id.lv);
        TextView tv = (TextView) convertView.findViewById(R.id.dialogTitle);
        final EditText etFilter = (EditText) convertView.findViewById(R.id.et_filter);
        tv.setText(getResources().getString(R.string.select_city_alert));
        ArrayList<String> cities = new ArrayList<>();
        for (int i = 0; i < cityDTOArray.size(); i++) {
            CityDTO city = cityDTOArray.get(i);
            cities.add(city.getCityName());
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_location, cities);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // parent.getItemAtPosition reads the filtered list, so the tapped position maps to
                // the right city while a filter is active.
                String city = parent.getItemAtPosition(position).toString();
                alertDialog.dismiss();
                // Only these eight names, compared ignoring case, lead to the area list; any other
                // city gets the no-service dialog and the city field is left unchanged.
                if (city.equalsIgnoreCase("Hyderabad") || city.equalsIgnoreCase("Bengaluru") || city.equalsIgnoreCase("Delhi") || city.equalsIgnoreCase("Chennai") || city.equalsIgnoreCase("Mumbai") || city.equalsIgnoreCase("New Delhi") || city.equalsIgnoreCase("NOIDA") || city.equalsIgnoreCase("Gurgaon"))
                {
                    locationAreaDialog(city);
                }
                else
                {
                    noServicesAtLocationDialog();
                }
            }
        });
        // ArrayAdapter's filter matches items whose text, or any space-separated word in it,
        // starts with the typed text ignoring case, so "del" keeps both "Delhi" and "New Delhi".
        etFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                // An empty box filters by "", which resets the filter, so after clearing the text
                // the full list shows again.
                adapter.getFilter().filter(etFilter.getText().toString());
            }
        });

        alertDialog.show();
    }
    /**
     * Reuses a two-button layout but hides the cancel button, so OK is the only way out; both
     * buttons just dismiss.
     */
    private  void noServicesAtLocationDialog()
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_buttons);
        TextView tvTitle = (TextView)dialog.findViewById(R.id.dialogTitle);
        tvTitle.setText(getResources().getString(R.string.sorry_txt));
        TextView tvMessage = (TextView)dialog.findViewById(R.id.dialogMessage);
        tvMessage.setText(getResources().getString(R.string.not_providing_services_txt));

        Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
        yes.setText(getResources().getString(R.string.ok_txt));
        yes.setBackground(getResources().getDrawable(R.drawable.green_btn_bg));
        Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        no.setText(getResources().getString(R.string.exit_txt));
        no.setBackground(getResources().getDrawable(R.drawable.blue_btn_bg));
        no.setVisibility(View.GONE);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialog.dismiss();
            }});

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }});
        dialog.show();
    }
    /**
     * Areas are looked up by the trimmed city name, but the untrimmed name is what gets written
     * into the city field.
     */
    private void locationAreaDialog(final String cityName)
    {
        ArrayList<AreaDTO> areaDTOArray = DatabaseCustomHandler.getInstance(getActivity()).getAreaListFromCity(cityName.trim());

        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View convertView = (View) layoutInflaterAndroid.inflate(R.layout.dialog_list_location, null);
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(convertView);
        ListView lv = (ListView) convertView.findViewById(R.id.lv);
        TextView tv = (TextView) convertView.findViewById(R.id.dialogTitle);
        final EditText etFilter = (EditText) convertView.findViewById(R.id.et_filter);
        etFilter.setHint(getResources().getString(R.string.search_area_txt));
        tv.setText(getResources().getString(R.string.select_locality_alert));
        ArrayList<String> localities = new ArrayList<>();
        for (int i = 0; i < areaDTOArray.size(); i++) {
            AreaDTO area = areaDTOArray.get(i);
            localities.add(area.getAreaName());
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_location, localities);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                mcityEditText.setText(cityName);
                // The pincode is cleared because a newly chosen locality may not match the old
                // one.
                mlocalityEditText.setText(parent.getItemAtPosition(position).toString());
                mpincodeEditText.setText("");
                alertDialog.dismiss();
            }
        });
        etFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                adapter.getFilter().filter(etFilter.getText().toString());
            }
        });

        alertDialog.show();
    }

    /**
     * Null is ignored and IOException swallowed; closing an already closed stream has no effect
     * under the Closeable contract, so it can run after an explicit close.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Runtime permission checks apply from API 23; on older versions the permission is granted at
     * install, so the camera opens directly.
     */
    private void checkPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // only for MarshMallow and newer versions
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {

                // The fragment's own requestPermissions routes the answer to this fragment's
                // onRequestPermissionsResult rather than the activity's.
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSIONS);
            }
        }
        else
        {
            takePicture();
        }
    }

    /**
     * Write permission is requested because the picked image is copied into mFileTemp, which sits
     * on external storage when that is mounted.
     */
    private void checkPermissionsExternalStorage() {
        int galleryPermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // only for MarshMallow and newer versions
            if (galleryPermission == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {

                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_GALLERY_PERMISSIONS);
            }
        }
        else
        {
            openGallery();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On a grant, the check runs again, now passes, and continues to the camera or gallery; an
        // empty result array, as from a cancelled request, is treated as a denial.
        if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissions();
            } else {
                Utility.displayMessage(getActivity(),getResources().getString(R.string.camera_denied));
            }
        }
        else if (requestCode == REQUEST_GALLERY_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionsExternalStorage();
            } else {
                Utility.displayMessage(getActivity(),getResources().getString(R.string.External_denied));
            }
        }
    }




    /**
     *
     * take picture from camera
     */

    private void takePicture() {

        // The camera writes the photo to mFileTemp through EXTRA_OUTPUT only when external storage
        // is mounted; otherwise the extra is null. With no camera app, the failure is only logged.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri mImageCaptureUri = null;

        try {
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "cannot take picture", e);
        }
    }

    /**
     *open gallery
     */

    private void openGallery() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }



    /**
     * call intent of crop image
     */

    private void startCropImage() {

        Intent intent = new Intent(getActivity(), CropImage.class);
        // The crop screen gets the temp file's path under "image-path", and the result branch
        // later checks for that same extra.
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);

        // Equal aspect values ask the crop screen for a square selection.
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);


        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * in on activity result method, based on request code we have done respective actions.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return early, so super is not called for them.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The picked image is copied into mFileTemp so the crop screen can work from a file
            // path. If the copy throws, the streams are closed and cropping is skipped.
            case REQUEST_CODE_GALLERY:

                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                    fileOutputStream = new FileOutputStream(mFileTemp);
                    copyStream(inputStream, fileOutputStream);
                    // Closing the output before startCropImage makes sure the file is fully
                    // written before the crop screen reads it.
                    fileOutputStream.close();
                    assert inputStream != null;
                    inputStream.close();

                    startCropImage();

                } catch (Exception e) {

                    Log.e(TAG, "Error while creating temp file", e);
                } finally {
                    closeQuietly(fileOutputStream);
                    closeQuietly(inputStream);
                }

                break;

            case REQUEST_CODE_TAKE_PICTURE:

                // The camera has already written into mFileTemp through EXTRA_OUTPUT, so cropping
                // can start at once.
                startCropImage();

                break;

            case REQUEST_CODE_CROP_IMAGE:

                String path = data.getStringExtra("image-path");
                // Only the presence of the extra is checked; the bitmap itself is decoded from
                // mFileTemp, and it is uploaded on the next save.
                if (path == null) {
                    return;
                }

                mbm = BitmapFactory.decodeFile(mFileTemp.getPath());
                profile_pic.setImageBitmap(mbm);


                break;
        }

        // Reached only for OK results, after the matching branch has run.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
