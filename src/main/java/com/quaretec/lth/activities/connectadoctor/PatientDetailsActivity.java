/*
 * Collects a three-page case sheet in a ViewFlipper (personal details, then symptoms and
 * medications, then optional prescription photos) and submits it as one multipart upload, which
 * opens the queue screen only when the server returns the expected message. On creation it empties
 * the private prescription image folder and requests the user's profile to prefill name, gender,
 * age, height, weight and allergies. The symptom-name request runs only from that profile reply.
 * Symptoms picked from the autocomplete become deletable tags held in tagList, and the last Next
 * joins them into one comma-separated string. Camera or gallery photos are rotated by EXIF
 * orientation and re-encoded into GridViewDemo_ImagePath, and the grid adapter built from that
 * folder's listing supplies the upload's attachments.
 */
package com.quaretec.lth.activities.connectadoctor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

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
import com.quaretec.lth.activities.connectadoctor.tagview.OnTagDeleteListener;
import com.quaretec.lth.activities.connectadoctor.tagview.Tag;
import com.quaretec.lth.activities.connectadoctor.tagview.TagView;
import com.quaretec.lth.activities.uploadprescription.UploadPrescriptionActivity;
import com.quaretec.lth.adapters.findadoctor.FilterWithSpaceAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.findadoctor.Symptom;
import com.quaretec.lth.models.findadoctor.SymptomsList;
import com.quaretec.lth.models.login.Login;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.FilePath;
import com.quaretec.lth.utils.FileUploader;
import com.quaretec.lth.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the page buttons, the gender buttons, the age and height fields
 * and the upload button; onClick dispatches on the view id.
 */
public class PatientDetailsActivity extends AppCompatActivity implements
        View.OnClickListener {

    protected static final int CAMERA_REQUEST = 0;
    /**
     * Request code for the camera capture; onActivityResult matches it and then reads the photo
     * the camera wrote to temp.jpg in the cache directory.
     */
    private static final int REQUEST_CAMERA_CODE = 1;
    /**
     * Request code for the gallery pick; onActivityResult matches it and reads the picked image's
     * URI from the returned intent.
     */
    private static final int REQUEST_GALLERY_CODE = 2;
    /**
     * Gallery picks append their resolved source path here; uploadFile takes its attachment paths
     * from mImageListAdapter instead.
     */
    final ArrayList<String> mPrescriptionsList = new ArrayList<String>();
    /**
     * Folder under the app's internal files directory that holds the re-encoded prescription
     * JPEGs. It is computed once, when the class is loaded, from AppController.getInstance().
     * deleteFiles empties it and retriveCapturedImagePath lists it.
     */
    public static final String GridViewDemo_ImagePath = AppController.getInstance()
            .getFilesDir().getAbsolutePath() + "/.happprescriptions/";
    /**
     * onRequestPermissionsResult uses this code to resume with the picker dialog once camera and
     * storage-write permission are both granted.
     */
    public static final int STORAGE_PERMISSION = 20;
    /**
     * onRequestPermissionsResult uses this code to resume the case-sheet submit once camera and
     * microphone permission are both granted.
     */
    public static final int VIDEO_CALL_PERMISSION = 10;
    /**
     * Holds the most recent listing of the image folder; retriveCapturedImagePath overwrites it on
     * every call.
     */
    File[] files;

    /**
     * Symptom names in the order the user picked them, matching the tags in tagGroup position for
     * position. The delete confirmation removes the same index from both, so they must stay
     * aligned. Created in setViews.
     */
    private ArrayList<String> tagList;
    private TagView tagGroup;

    /**
     * Path list shared with the current ImageListAdapter, so deletions in the grid change this
     * same list.
     */
    private List<String> listOfImagesPath = null;
    /**
     * Set to null at the start of every onActivityResult; only a gallery pick assigns it.
     */
    private String selectedImagePath = "";
    private SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Null until the first photo is added. uploadFile treats a null adapter, or one with an empty
     * list, as having no attachments.
     */
    private ImageListAdapter mImageListAdapter = null;
    private GridView mPrescriptionsGrid = null;
    private Button btnUploadPrescription;
    /**
     * Serves as the log tag, the analytics event category, part of the screen name and the Volley
     * request tag.
     */
    private String S_TAG = "PATIENT DETAILS";
    private Button mFirstPageNextBtn = null;
    private Button mSecondPageNextBtn = null;
    private Button mSecondPageBackBtn = null;
    private Button mThirdPageNextBtn = null;
    private Button mThirdPageBackBtn = null;
    private ViewFlipper mViewFlipper = null;
    /**
     * Age and height are made non-focusable in setViews, so their text comes only from the picker
     * dialogs or from the profile prefill.
     */
    private EditText mAgeEdit = null, mNameEdit = null, mHeightEdit = null,
            mWeightEdit = null, mPresentMedicationEdit = null,
            mPastMedicationEdit = null;
    /**
     * Holds two things in turn. While symptoms are picked it holds the last autocomplete text. On
     * the final Next it is rebuilt as all tags, each followed by a comma, e.g. "Fever,Cough,".
     */
    private String mSymptomsTxt = "";
    private EditText mSelectAllergiesEdit = null;
    private TextView mSelectSymptomsVal = null;
    private LinearLayout mSecondPageLay = null, mthirdPageLay = null;
    private AppPreferences mAppPreferences = null;
    private ProgressDialog mProgressDialog = null;
    private Button mMaleBtn = null, mFemaleBtn = null;
    /**
     * An empty value means no gender is chosen, and then page one will not advance. It may hold
     * "male", "Male" or "Female"; uploadFile lowercases it before sending.
     */
    private String mGenderTxt = "";
    /**
     * Read from the launching intent, stored in preferences for the female_depend upload field,
     * and passed on to QueueWaitingActivity.
     */
    private boolean isFemaleDepedency = false;
    private AutoCompleteTextView mSearchSymptoms = null;
    private List<Symptom> mSymptomsList = null;

    /**
     * Read from preferences under "user_payment_id", falling back to an empty string; it is sent
     * as paid_patient_id.
     */
    private String paidPatientId = "";
    /**
     * Analytics tracker fetched at the end of onCreate; onResume and onClick send hits through it.
     */
    private Tracker mTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_details);
        mAppPreferences = AppPreferences.getInstance(this);

        // The flag defaults to false when the extra is absent. It is copied into preferences
        // because uploadFile reads female_depend back from there, not from this field.
        Intent videoIntent = getIntent();
        isFemaleDepedency = videoIntent.getBooleanExtra("isFemaleDepedency", false);
        mAppPreferences.putBoolean("user_female_dependencys", isFemaleDepedency);
        paidPatientId = AppPreferences.getInstance(this).getString("user_payment_id", "");

        // Removes photos left in the image folder by an earlier visit, so the upload cannot pick
        // up stale attachments.
        deleteFiles();
        // initViews must run first: setViews attaches listeners to the views it looks up and
        // starts the profile request that fills them.
        initViews();
        setViews();

        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

    }

    /**
     * Wraps the entries of tagList in deletable Tag objects and passes the accumulated list to
     * tagGroup.addTags inside the loop. How TagView handles tags it already shows is decided by
     * TagView itself. Any exception is printed and the tags stay as they were.
     */
    private void prepareTags() {
        try {
            ArrayList<Tag> list = new ArrayList<>();
            for (int i = 0; i < tagList.size(); i++) {
                Tag tag = new Tag(tagList.get(i));
                // Marked deletable, so removal goes through the confirmation listener installed in
                // initViews.
                tag.isDeletable = true;
                list.add(tag);
                tagGroup.addTags(list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view the three pages use and configures the action bar and a non-cancelable
     * progress dialog. It also installs the confirm-before-delete handling for symptom tags.
     */
    private void initViews() {
        // action bar without home/up button
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar can be null when the theme has no action bar, so the title is set
        // only when one exists.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
            ab.setTitle("Fill Case Sheet");
        }

        // initializing progress dialog object
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mFirstPageNextBtn = (Button) findViewById(R.id.first_next_btn);
        mSecondPageLay = (LinearLayout) findViewById(R.id.second_lay);
        mthirdPageLay = (LinearLayout) findViewById(R.id.third_lay);
        mSecondPageNextBtn = (Button) findViewById(R.id.second_next_btn);
        mSecondPageBackBtn = (Button) findViewById(R.id.second_back_btn);
        mThirdPageNextBtn = (Button) findViewById(R.id.third_next_btn);
        mThirdPageBackBtn = (Button) findViewById(R.id.third_back_btn);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mNameEdit = (EditText) findViewById(R.id.personal_name_val);
        mAgeEdit = (EditText) findViewById(R.id.personal_age_val);
        mHeightEdit = (EditText) findViewById(R.id.personal_height_val);
        mWeightEdit = (EditText) findViewById(R.id.personal_weight_val);
        mMaleBtn = (Button) findViewById(R.id.btn_male);
        mFemaleBtn = (Button) findViewById(R.id.btn_female);
        mPrescriptionsGrid = (GridView) findViewById(R.id.prescriptionsGrid);
        btnUploadPrescription = (Button) findViewById(R.id.btn_upload_prescription);
        mSelectAllergiesEdit = (EditText) findViewById(R.id.select_allergies_btn);
        mSelectSymptomsVal = (TextView) findViewById(R.id.symptoms_val);
        mPresentMedicationEdit = (EditText) findViewById(R.id.present_medication_val);
        mPastMedicationEdit = (EditText) findViewById(R.id.past_medication_val);
        mSearchSymptoms = (AutoCompleteTextView) findViewById(R.id.searchSymptoms);

        // The outer scroll view hides both scroll bars; setViews does the same for the
        // personal-details scroll view.
        ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
        sv.setVerticalScrollBarEnabled(false);
        sv.setHorizontalScrollBarEnabled(false);

        tagGroup = (TagView) findViewById(R.id.tag_group);
        // A delete request only opens a Yes/No dialog. Yes removes the tag from the view and the
        // same index from tagList; No leaves both untouched.
        tagGroup.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(final TagView view, final Tag tag, final int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PatientDetailsActivity.this);
                builder.setMessage("\"" + tag.text + "\" will be delete. Are you sure?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both removals use the same position. With tagList [Fever, Cough],
                        // confirming position 0 leaves Cough at index 0 in both the view and the
                        // list.
                        view.remove(position);
                        tagList.remove(position);
                        Log.d("tagList_dtsize", String.valueOf(tagList.size()));
                        Log.d("tagList_dt", tagList.toString());
                        Toast.makeText(PatientDetailsActivity.this, "\"" + tag.text + "\" deleted", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton("No", null);
                builder.show();
            }
        });
    }

    /**
     * Starts the profile request, or shows a no-network toast, then wires the listeners. The age
     * and height fields stop taking focus, so a tap opens their picker dialogs instead of the
     * keyboard.
     */
    private void setViews() {
        ScrollView sv = (ScrollView) findViewById(R.id.personal_details_scrollview);
        sv.setVerticalScrollBarEnabled(false);
        sv.setHorizontalScrollBarEnabled(false);

        // When online, the profile request fills page one and, from its reply, starts the symptoms
        // request. When offline neither runs, and the search field gets no suggestions.
        if (Utility.isNetworkAvailable(PatientDetailsActivity.this)) {
            makeGetProfileDetailsReq();
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }

        mFirstPageNextBtn.setOnClickListener(this);

        mSecondPageNextBtn.setOnClickListener(this);
        mSecondPageBackBtn.setOnClickListener(this);
        mThirdPageNextBtn.setOnClickListener(this);
        mThirdPageBackBtn.setOnClickListener(this);
        // The symptoms text view stays hidden; the chosen symptoms are shown only as tags in
        // tagGroup.
        mSelectSymptomsVal.setVisibility(View.GONE);
        mHeightEdit.setOnClickListener(this);
        mAgeEdit.setOnClickListener(this);
        mAgeEdit.setFocusable(false);
        mAgeEdit.setFocusableInTouchMode(false);
        mHeightEdit.setFocusable(false);
        mHeightEdit.setFocusableInTouchMode(false);
        mMaleBtn.setOnClickListener(this);
        mFemaleBtn.setOnClickListener(this);
        btnUploadPrescription.setOnClickListener(this);
        // tagList is created here, so prepareTags and the page-two check depend on setViews having
        // run. The listener below is the only place that adds entries to it.
        tagList = new ArrayList<>();
        // Picking a suggestion copies the field's text, clears the field for the next search, and
        // appends the text as a new tag. Empty text adds nothing. Picking Fever and then Cough
        // gives tagList [Fever, Cough], and the tags are rebuilt after each pick.
        mSearchSymptoms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSymptomsTxt = mSearchSymptoms.getEditableText().toString();
                Log.d("mSearchSymptoms", mSymptomsTxt);
                mSearchSymptoms.setText("");
                if (mSymptomsTxt.length() > 0) {
                    tagList.add(mSymptomsTxt);
                    Log.d("tagList_addsize", String.valueOf(tagList.size()));
                    Log.d("tagList_add", tagList.toString());
                    prepareTags();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back does not leave the screen directly; it opens the abort dialog, and only that dialog's
     * abort button navigates away.
     */
    @Override
    public void onBackPressed() {
        goBackDialog("Sure you want to abort?",
                "If you choose to abort, a free consultation will be credited to your account.");
    }

    /**
     * Shows a custom dialog with two buttons. Abort opens HomeScreenActivity and finishes this
     * screen, dropping everything entered. Cancel only closes the dialog.
     */
    private void goBackDialog(String title, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_buttons);
        TextView tv = (TextView) dialog.findViewById(R.id.dialogTitle);
        tv.setText(title);
        tv = (TextView) dialog.findViewById(R.id.dialogMessage);
        tv.setText(message);
        Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
        yes.setText(getResources().getString(R.string.abort_txt));
        Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        no.setText(getResources().getString(R.string.cancel_txt));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish() so it does not outlive its activity.
                dialog.dismiss();
                Intent intent = new Intent(PatientDetailsActivity.this, HomeScreenActivity.class);
                startActivity(intent);
                finish();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks page one in a fixed order: name, then age, height and weight, then gender.
            // The first check that fails shows its message and stops. Age, height and weight
            // reject empty text and text that is exactly "0".
            case R.id.first_next_btn:

                if (mNameEdit.getText().toString().length() <= 0) {
                    Utility.displayMessage(this, getResources().getString(R.string.enter_full_name_alert));
                } else if (mAgeEdit.getText().toString().length() <= 0 || mAgeEdit.getText().toString().equalsIgnoreCase("0")) {
                    Utility.displayMessage(this, getResources().getString(R.string.enter_age_alert));
                } else if (mHeightEdit.getText().toString().length() <= 0 || mHeightEdit.getText().toString().equalsIgnoreCase("0")) {
                    Utility.displayMessage(this, getResources().getString(R.string.enter_height_alert));
                } else if (mWeightEdit.getText().toString().length() <= 0 || mWeightEdit.getText().toString().equalsIgnoreCase("0")) {
                    Utility.displayMessage(this, getResources().getString(R.string.enter_weight_alert));
                } else {
                    // Gender is checked inside this else branch, so a missing gender still sends
                    // the Continue event below, while the four earlier failures send none.
                    if (mGenderTxt.length() == 0) {
                        Utility.displayMessage(this, getResources().getString(R.string.select_gender_alert));
                    } else {
                        // Going to page two shows only the second page's buttons, advances the
                        // flipper by one and focuses the symptom search so the user can type
                        // straight away.
                        mFirstPageNextBtn.setVisibility(View.GONE);
                        mSecondPageLay.setVisibility(View.VISIBLE);
                        mthirdPageLay.setVisibility(View.GONE);
                        mViewFlipper.showNext();
                        mSearchSymptoms.setFocusable(true);
                        mSearchSymptoms.setCursorVisible(true);
                        mSearchSymptoms.requestFocus();
                    }
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(S_TAG)
                            .setAction("Continue Button")
                            .setLabel("Continue Button").build());
                }
                break;
            // Going back to page one restores its Next button, hides the other pages' buttons and
            // moves the flipper back one view.
            case R.id.second_back_btn:
                mSecondPageLay.setVisibility(View.GONE);
                mthirdPageLay.setVisibility(View.GONE);
                mFirstPageNextBtn.setVisibility(View.VISIBLE);
                mViewFlipper.showPrevious();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Back Button")
                        .setLabel("Back Button").build());
                break;
            // Page two needs at least one symptom tag and non-empty present and past medication,
            // checked in that order. The Continue event is sent whether or not the checks pass.
            case R.id.second_next_btn:
                if (tagList.isEmpty()) {
                    Utility.displayMessage(this, getResources().getString(R.string.specify_symptoms_alert));
                } else if (mPresentMedicationEdit.length() == 0) {
                    Utility.displayMessage(this, getResources().getString(R.string.specify_present_medication_alert));
                } else if (mPastMedicationEdit.length() == 0) {
                    Utility.displayMessage(this, getResources().getString(R.string.specify_past_medication_alert));
                } else {
                    mFirstPageNextBtn.setVisibility(View.GONE);
                    mSecondPageLay.setVisibility(View.GONE);
                    mthirdPageLay.setVisibility(View.VISIBLE);
                    // The keyboard is hidden before flipping so it does not cover page three.
                    Utility.hideKeybord(PatientDetailsActivity.this, findViewById(R.id.second_lay));
                    mViewFlipper.showNext();
                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Continue Button")
                        .setLabel("Continue Button").build());
                break;
            // Going back to page two shows its buttons again and moves the flipper back one view.
            case R.id.third_back_btn:
                mSecondPageLay.setVisibility(View.VISIBLE);
                mFirstPageNextBtn.setVisibility(View.GONE);
                mthirdPageLay.setVisibility(View.GONE);
                mViewFlipper.showPrevious();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Back Button")
                        .setLabel("Back Button").build());
                break;
            // The tags are joined before the permission check, so the symptoms text is already set
            // if onRequestPermissionsResult submits later. [Fever, Cough] becomes "Fever,Cough,",
            // and the trailing comma is dropped when uploading.
            case R.id.third_next_btn:
                mSymptomsTxt = "";
                for (String values : tagList) {
                    mSymptomsTxt = mSymptomsTxt + values + ",";
                    Log.d("String values", mSymptomsTxt);
                }

                // On Android 6.0 and later the submit waits until camera and microphone are both
                // granted. If either is missing, both are requested under VIDEO_CALL_PERMISSION
                // and the submit resumes in onRequestPermissionsResult. Earlier versions submit
                // immediately.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    int microPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                    if (cameraPermission == PackageManager.PERMISSION_GRANTED
                            && microPermission == PackageManager.PERMISSION_GRANTED) {
                        makeinsertDetails();
                    } else {
                        requestPermissions(
                                new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.RECORD_AUDIO},
                                VIDEO_CALL_PERMISSION);
                    }
                } else {
                    makeinsertDetails();
                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Continue Button")
                        .setLabel("Continue Button")
                        .build());
                break;
            // Follows the same storage-permission path as btn_upload_prescription.
            case R.id.uploadBtn:
                storagePermissionCheck();
                break;
            // Age and height are chosen from list dialogs, not typed.
            case R.id.personal_age_val:
                ageDialog();
                break;
            case R.id.personal_height_val:
                heightDialog();
                break;
            // Stores the gender and swaps both button backgrounds so only the chosen one looks
            // selected. The stored case ("male" here, "Female" below) does not reach the server,
            // because uploadFile lowercases it.
            case R.id.btn_male:
                mGenderTxt = "male";
                mFemaleBtn
                        .setBackgroundResource(R.drawable.icon_female);
                mMaleBtn
                        .setBackgroundResource(R.drawable.icon_men_selected);
                break;
            case R.id.btn_female:
                mGenderTxt = "Female";
                mFemaleBtn
                        .setBackgroundResource(R.drawable.icon_female_selected);
                mMaleBtn.setBackgroundResource(R.drawable.icon_male);
                break;
            case R.id.btn_upload_prescription:
                storagePermissionCheck();
                break;

            default:
                break;
        }
    }

    /**
     * On Android 6.0 and later, opens the picker only when camera and external-storage write are
     * both granted. Otherwise it requests both under STORAGE_PERMISSION, and the picker opens from
     * onRequestPermissionsResult. Earlier versions open the picker directly.
     */
    private void storagePermissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int writeExternalStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (cameraPermission == PackageManager.PERMISSION_GRANTED &&
                    writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                showPickerDialog();
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION);
            }
        } else {
            showPickerDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(S_TAG, "grantResults...size : " + grantResults.length);
        if (grantResults.length < 2) {
            return;
        }
        Log.d(S_TAG, "grantResults... : " + grantResults[0] + " || " + grantResults[0]);

        // For the submit, both grants send the case sheet. Otherwise a non-cancelable dialog with
        // a single Allow button appears. Allow checks again and requests both permissions when
        // either is still missing.
        if (requestCode == VIDEO_CALL_PERMISSION) {
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                makeinsertDetails();
            } else {
                final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(PatientDetailsActivity.this);
                dialog.setTitle(getResources().getString(R.string.allow_permissions));
                dialog.setCancelable(false);
                dialog.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int cameraPermission = ActivityCompat.checkSelfPermission(PatientDetailsActivity.this, Manifest.permission.CAMERA);
                            int microPermission = ActivityCompat.checkSelfPermission(PatientDetailsActivity.this, Manifest.permission.RECORD_AUDIO);
                            if (cameraPermission != PackageManager.PERMISSION_GRANTED
                                    || microPermission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.RECORD_AUDIO},
                                        VIDEO_CALL_PERMISSION);
                            }
                        }
                    }
                });
                dialog.create().show();
            }
        } else if (requestCode == STORAGE_PERMISSION) {
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                showPickerDialog();
            } else {
                final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(PatientDetailsActivity.this);
                dialog.setTitle(getResources().getString(R.string.allow_permissions));
                dialog.setCancelable(false);
                dialog.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int cameraPermission = ActivityCompat.checkSelfPermission(
                                    PatientDetailsActivity.this, Manifest.permission.CAMERA);
                            int writeExternalStoragePermission = ActivityCompat.checkSelfPermission(
                                    PatientDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (cameraPermission != PackageManager.PERMISSION_GRANTED
                                    || writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        STORAGE_PERMISSION);
                            }
                        }
                    }
                });
                dialog.create().show();
            }
        }
    }

    /**
     * Method to make server call to upload case sheet details to the server
     */
    private void makeinsertDetails() {
        // The upload runs only when the network is available. Offline, a dialog appears and the
        // user stays on page three with everything kept.
        if (Utility.isNetworkAvailable(PatientDetailsActivity.this)) {
            new UploadPrescriptionTask().execute();

        } else {
            Utility.showDialog(PatientDetailsActivity.this,
                    getResources().getString(R.string.no_network));
        }
    }

    // Upload prescription task
    private class UploadPrescriptionTask extends AsyncTask<Void, Void, Void> {

        /**
         * The task's own spinner, separate from the activity's mProgressDialog; it is shown for
         * the whole upload.
         */
        private ProgressDialog progressDialog = null;
        /**
         * Holds the single reply line from uploadFile, or null when the upload threw an
         * IOException.
         */
        private String response = "";
        private boolean upload = false;
        private String mPrescriptionId = "";
        /**
         * The reply's "message" value. It stays null when the upload failed, the reply was not
         * JSON, or it had no such key; onPostExecute treats null as failure.
         */
        private String uploadMessage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Building or showing the dialog is wrapped so an exception is printed instead of
            // stopping the task.
            try {
                progressDialog = new ProgressDialog(
                        PatientDetailsActivity.this);
                progressDialog.setMessage("Loading....");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs the blocking multipart upload off the main thread, then parses only the message
            // out of the reply.
            response = uploadFile();
            Log.i(S_TAG, "UPLOAD RESPONSE :: " + response);
            if (response != null) {
                try {
                    // An empty reply ("") fails to parse here, so uploadMessage stays null and the
                    // generic issue dialog follows.
                    JSONObject j = new JSONObject(response);
                    Log.i(S_TAG, "UPLOAD RESPONSE JSON :: " + j);
                    uploadMessage = j.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The spinner is dismissed before either outcome so it never stays over the next
            // screen or dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (uploadMessage != null) {
                if (uploadMessage.equalsIgnoreCase("Patient entered in to queue successful")) {
                    deleteFiles();
                    mAppPreferences.putBoolean("consultation_exists", true);
                    Intent intent = new Intent(PatientDetailsActivity.this, QueueWaitingActivity.class);
                    intent.putExtra("isFemaleDepedency", isFemaleDepedency);
                    startActivity(intent);
                    finish();
                }else{
                    Utility.showDialog(PatientDetailsActivity.this,
                            getResources().getString(R.string.issue_msg));
                }
            } else {
                Utility.showDialog(PatientDetailsActivity.this,
                        getResources().getString(R.string.issue_msg));
            }
        }

        /**
         * Builds the multipart request from the form fields and preferences, then completes it
         * with finish(). Attachments come from the adapter's live path list, so photos deleted
         * from the grid are not sent.
         */
        public String uploadFile() {
            List<String> imgPaths = null;
            // With no adapter, or an empty path list, imgPaths stays null and no prescriptions[]
            // part is added.
            if (mImageListAdapter != null && mImageListAdapter.getImages().size() > 0) {
                imgPaths = mImageListAdapter.getImages();
            }
            String response = "";
            try {
                String charset = "UTF-8";

                FileUploader multipart = new FileUploader(
                        Const.CAD_GET_CASE_SHEET, charset);

                if (imgPaths != null) {
                    String[] fileNames;
                    File[] sourceFile;
                    fileNames = new String[imgPaths.size()];
                    // Each stored path becomes a File; all of them go under the one field name
                    // prescriptions[].
                    sourceFile = new File[imgPaths.size()];

                    for (int i = 0; i < imgPaths.size(); i++) {
                        sourceFile[i] = new File(imgPaths.get(i));

                        fileNames[i] = imgPaths.get(i);
                    }

                    multipart.addFilePart("prescriptions[]", sourceFile);
                }
                // patient_id comes from preferences. With no stored id the text "-1" is sent.
                multipart.addFormField("patient_id",
                        String.valueOf(AppPreferences.getInstance(PatientDetailsActivity.this).getInt("user_id", -1)));
                multipart.addFormField("paid_patient_id",
                        paidPatientId);
                multipart.addFormField("name",
                        mNameEdit.getText().toString());
                multipart.addFormField("age",
                        mAgeEdit.getText().toString());
                multipart.addFormField("height",
                        mHeightEdit.getText().toString());
                multipart.addFormField("weight",
                        mWeightEdit.getText().toString());
                multipart.addFormField("allergies", mSelectAllergiesEdit
                        .getText().toString());
                // drop the trailing comma
                multipart.addFormField("symptoms",
                        mSymptomsTxt.length() > 0 ? mSymptomsTxt.substring(0, mSymptomsTxt.length() - 1) : "");
                multipart.addFormField("present_medication",
                        mPresentMedicationEdit.getText().toString());
                multipart.addFormField("past_medication",
                        mPastMedicationEdit.getText().toString());
                // Lowercasing makes "Female" and "Male" from the profile match the "male" set by
                // the gender button.
                multipart.addFormField("gender",
                        mGenderTxt.toLowerCase());
                multipart.addFormField("email",
                        AppPreferences.getInstance(PatientDetailsActivity.this).getString("user_email", ""));
                // Sent as the text "true" or "false" from the value onCreate stored.
                multipart.addFormField("female_depend",
                        String.valueOf(AppPreferences.getInstance(PatientDetailsActivity.this).getBoolean("user_female_dependencys", false)));


                // Only the last line of the returned list is kept in response. An empty list
                // leaves response as "", which doInBackground then fails to parse.
                List<String> responseList = multipart.finish();
                System.out.println("SERVER REPLIED:");

                for (String line : responseList) {
                    response = line;
                    System.out.println(line);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                System.err.println(ex);
                response = null;
            }
            return response;
        }
    }

    /**
     * Method to get patient details from server to save personal details in
     * case sheet
     */
    private void makeGetProfileDetailsReq() {

        // The profile URL is the constant prefix plus the stored user id. If no id is stored, "-1"
        // is appended.
        int userid = mAppPreferences.getInt("user_id", -1);
        String url = Const.USER_VIEW_PROFILE + userid;
        Log.i("CHECK", "response  Get Profile Details :: " + url);
        // A local spinner, dismissed in both the success and the error listener.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        try {
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(
                    R.string.loading_txt));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a null request body this Volley constructor sends a GET.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        Log.i(S_TAG, "Get Profile Details Response :: " + response);

                        Gson gson = new Gson();
                        try {
                            // Gson maps the reply onto Login. Any exception while reading it, such
                            // as a null field reached by equalsIgnoreCase, is printed, and the
                            // fields not yet filled keep their current text.
                            Login login = gson.fromJson(response.toString(), Login.class);
                            if (login.getStatus().equalsIgnoreCase("success")) {
                                // The user id from the reply is written back to preferences, and
                                // uploadFile later sends it as patient_id.
                                AppPreferences.getInstance(PatientDetailsActivity.this).putInt("user_id", login.getUserId());
                                // The profile uses the literal text "null" for empty values. The
                                // name is cleared only when both parts are "null"; otherwise both
                                // parts are joined with a space.
                                if (login.getFirstName().equalsIgnoreCase("null") && login.getLastName().equalsIgnoreCase("null")) {
                                    mNameEdit.setText("");
                                } else {
                                    mNameEdit.setText(login.getFirstName() + " " + login.getLastName());
                                }
                                if (login.getGender() != null) {
                                    mGenderTxt = login.getGender();
                                }
                                // Any gender containing an f in either case becomes Female, and
                                // any other non-empty value becomes Male, e.g. "female" gives
                                // Female and "m" gives Male. An empty value leaves gender
                                // unselected, so page one still asks for it.
                                if (!mGenderTxt.equals("")) {
                                    if (mGenderTxt.contains("f") || mGenderTxt.contains("F")) {
                                        mGenderTxt = "Female";
                                        mFemaleBtn.setBackgroundResource(R.drawable.icon_female_selected);
                                        mMaleBtn.setBackgroundResource(R.drawable.icon_male);
                                    } else {
                                        mGenderTxt = "Male";
                                        mFemaleBtn.setBackgroundResource(R.drawable.icon_female);
                                        mMaleBtn.setBackgroundResource(R.drawable.icon_men_selected);
                                    }
                                }
                                // The birth date is split on "/" or on "-", and "-" wins when both
                                // appear. The age is set only when the split gives exactly three
                                // parts. Those parts go to calculateAge in reverse order, so
                                // "15/08/1990" passes 1990, 8, 15. Non-numeric parts throw into
                                // the outer catch.
                                String mDobTxt = login.getDob();
                                if (mDobTxt != null && !mDobTxt.equals("")) {
                                    String[] arr = null;
                                    if (mDobTxt.contains("/")) {
                                        arr = mDobTxt.trim().split("/");
                                    }
                                    if (mDobTxt.contains("-")) {
                                        arr = mDobTxt.trim().split("-");
                                    }
                                    if (arr != null && arr.length >= 3) {
                                        if (arr.length == 3) {
                                            int age = Utility.calculateAge(Integer.parseInt(arr[2]),
                                                    Integer.parseInt(arr[1]),
                                                    Integer.parseInt(arr[0]));
                                            // An age of zero or less is shown as "Below 1 year",
                                            // the first entry of the age picker. ageDialog maps
                                            // that text back to index 0 because it is longer than
                                            // four characters.
                                            if (age > 0) {
                                                mAgeEdit.setText(String.valueOf(age));
                                            } else {
                                                mAgeEdit.setText("Below 1 year");
                                            }
                                        }
                                    }
                                }
                                // Height, weight and allergies are each cleared when the server
                                // sends "null"; otherwise they are copied as sent.
                                if (login.getHeight().equalsIgnoreCase("null")) {
                                    mHeightEdit.setText("");
                                } else {
                                    mHeightEdit.setText(login.getHeight());
                                }
                                if (login.getWeight().equalsIgnoreCase("null")) {
                                    mWeightEdit.setText("");
                                } else {
                                    mWeightEdit.setText(login.getWeight());
                                }
                                if (login.getAllergies().equalsIgnoreCase("null")) {
                                    mSelectAllergiesEdit.setText("");
                                } else {
                                    mSelectAllergiesEdit.setText(login.getAllergies());
                                }
                            } else {
                                Toast.makeText(PatientDetailsActivity.this, getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The symptoms request follows every profile reply, successful or not,
                        // provided the device is still online. A failed profile request stops the
                        // chain here, and the search field gets no suggestions.
                        if (Utility.isNetworkAvailable(PatientDetailsActivity.this)) {
                            makeGetSymptomsReq();
                        } else {
                            Toast.makeText(PatientDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the spinner is only dismissed; the fields stay empty for the user to
                // fill in.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            // High priority lets Volley serve this request ahead of normal-priority ones in its
            // queue.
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

        // The request is tagged with S_TAG on the shared queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    /**
     * Lists the strings of R.array.height in a dialog scrolled to index 48, and copies the tapped
     * entry into the height field.
     */
    private void heightDialog() {

        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_list);
        ListView lv = (ListView) alertDialog.findViewById(R.id.lv);
        TextView tv = (TextView) alertDialog.findViewById(R.id.dialogTitle);
        tv.setText(getResources().getString(R.string.height_select_text));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.dialog_list_item,
                getResources().getStringArray(R.array.height));
        lv.setAdapter(adapter);
        lv.setSelection(48);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The resource array is read again by the tapped position, which matches the
                // adapter's order.
                mHeightEdit.setText(getResources().getStringArray(R.array.height)[position]);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Offers "Below 1 year" followed by 1 to 100, 101 entries in all, so index i holds age i for
     * every i from 1 upward.
     */
    private void ageDialog() {

        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_list);
        ListView lv = (ListView) alertDialog.findViewById(R.id.lv);
        TextView tv = (TextView) alertDialog.findViewById(R.id.dialogTitle);
        tv.setText(getResources().getString(R.string.age_select_text));

        final ArrayList<String> age = new ArrayList<>();
        age.add("Below 1 year");
        for (int i = 1; i <= 100; i++) {
            age.add(String.valueOf(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.dialog_list_item, age);
        lv.setAdapter(adapter);
        // The list opens at the current age: "35" selects index 35, text longer than four
        // characters ("Below 1 year") selects 0, and an empty field selects 24.
        int position = 0;
        if (mAgeEdit.getText().toString().length() > 0) {
            if (mAgeEdit.getText().toString().length() > 4) {
                position = 0;
            } else {
                position = Integer.parseInt(mAgeEdit.getText().toString());
            }
        } else {
            position = 24;
        }
        lv.setSelection(position);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                mAgeEdit.setText(age.get(position));
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Method to make server call to get symptoms list from the server
     */
    private void makeGetSymptomsReq() {

        // Fetches all symptoms and gives their names to a FilterWithSpaceAdapter on the search
        // field. A non-success status or a parse error sets no adapter; errors are only printed or
        // logged.
        String url = Const.GET_SYMPTOMS;
        Log.d(S_TAG, "URL : " + url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(S_TAG, "Symptoms Response :: "
                                    + response.toString());

                            Gson gson = new Gson();
                            try {
                                SymptomsList sList = gson.fromJson(response.toString(), SymptomsList.class);
                                if (sList.getStatus().equalsIgnoreCase("success")) {
                                    mSymptomsList = sList.getSymptoms();

                                    // setting the adapter to display symptoms list
                                    ArrayList<String> symptomsList = new ArrayList<>();
                                    // Only the names are kept for suggestions, in the same order
                                    // as mSymptomsList.
                                    for (int i = 0; i < mSymptomsList.size(); i++) {
                                        symptomsList.add(mSymptomsList.get(i).getSymptomName());
                                    }
                                    FilterWithSpaceAdapter<String> mSymptomsAreasAdapter = new FilterWithSpaceAdapter<String>(PatientDetailsActivity.this, R.layout.single_text_item, R.id.textDesc, symptomsList);
                                    mSearchSymptoms.setAdapter(mSymptomsAreasAdapter);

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
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view on every resume; the screen name is "screen name" followed by
        // S_TAG, with no space, i.e. "screen namePATIENT DETAILS".
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void releaseCamera() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;
        selectedImagePath = null;
        // The camera wrote to temp.jpg in the cache directory through the FileProvider URI set in
        // showPickerDialog, so that file is read here rather than data.
        if ((resultCode == RESULT_OK && requestCode == REQUEST_CAMERA_CODE)) {

            System.gc();
            bitmap = BitmapFactory.decodeFile(getCacheDir() + File.separator
                    + "temp.jpg");
            // If the EXIF data can't be read, the orientation falls back to UNDEFINED.
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(getCacheDir() + File.separator
                        + "temp.jpg");
            } catch (IOException e) {
                e.printStackTrace();
            }
            int orientation = ei != null ? ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) : ExifInterface.ORIENTATION_UNDEFINED;

            // The rotation is delegated to UploadPrescriptionActivity's static helper.
            Bitmap thePic = UploadPrescriptionActivity.rotateBitmap(bitmap, orientation);

            mDateFormat.format(new Date());
            File imageDirectory = new File(GridViewDemo_ImagePath);
            String selectedOutputPath = "";
            imageDirectory.mkdirs();
            // Files are named by the current time in milliseconds. Same-length names sort in
            // creation order, so the sorted listing shows the oldest photo first.
            selectedOutputPath = GridViewDemo_ImagePath + System.currentTimeMillis() + ".jpg";

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(selectedOutputPath);
                thePic.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Both bitmaps are recycled after writing to free their pixel memory; failures are
                // printed.
                bitmap.recycle();
                thePic.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The list is rebuilt from the folder, not appended, so it holds exactly the files on
            // disk. The new adapter's constructor also makes the upload button visible.
            listOfImagesPath = null;
            listOfImagesPath = retriveCapturedImagePath();
            mImageListAdapter = new ImageListAdapter(
                    PatientDetailsActivity.this, listOfImagesPath);

            mPrescriptionsGrid.setVisibility(View.VISIBLE);

            if (listOfImagesPath != null) {
                mPrescriptionsGrid.setAdapter(mImageListAdapter);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY_CODE) {

            // Gallery picks go through the same decode, rotate and re-encode steps as camera
            // photos, so the upload always sends the app's own JPEG copy.
            System.gc();
            if (data != null) {
                Uri selectedImage = data.getData();
                // FilePath turns the picked content URI into a file path, which is used both for
                // decoding and for reading EXIF.
                String selectedFilePath = FilePath.getPath(
                        PatientDetailsActivity.this, selectedImage);
                Log.i(S_TAG, "Selected File Path:" + selectedFilePath);
                mPrescriptionsList.add(selectedFilePath);
                selectedImagePath = selectedFilePath;

                bitmap = BitmapFactory.decodeFile(selectedImagePath);
                ExifInterface ei = null;
                try {
                    ei = new ExifInterface(selectedImagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                Bitmap thePic = UploadPrescriptionActivity.rotateBitmap(bitmap, orientation);

                mDateFormat.format(new Date());
                File imageDirectory = new File(GridViewDemo_ImagePath);
                String selectedOutputPath = "";
                imageDirectory.mkdirs();
                selectedOutputPath = GridViewDemo_ImagePath + System.currentTimeMillis() + ".jpg";

                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(selectedOutputPath);
                    thePic.compress(Bitmap.CompressFormat.JPEG, 60, out);
                    out.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    bitmap.recycle();
                    thePic.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listOfImagesPath = null;
                listOfImagesPath = retriveCapturedImagePath();

                mImageListAdapter = new ImageListAdapter(
                        PatientDetailsActivity.this, listOfImagesPath);

                mPrescriptionsGrid.setVisibility(View.VISIBLE);

                if (listOfImagesPath != null) {
                    mPrescriptionsGrid.setAdapter(mImageListAdapter);
                }
            } else {
                // A successful gallery result without data only shows a toast.
                Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Gallery starts ACTION_PICK on external images. Camera starts ACTION_IMAGE_CAPTURE with its
     * output pointed at temp.jpg in the cache directory, through the FileProvider authority made
     * from the package name plus ".uploadprescription.files", and grants the camera app write
     * access to that URI.
     */
    private void showPickerDialog() {
        android.app.AlertDialog.Builder myAlertDialog = new android.app.AlertDialog.Builder(this);
        myAlertDialog.setTitle("Upload Prescription");
        myAlertDialog.setMessage("How do you want to upload ?");

        myAlertDialog.setPositiveButton("Gallery",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent pictureActionIntent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        startActivityForResult(pictureActionIntent,
                                REQUEST_GALLERY_CODE);
                    }
                });

        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // On Android 6.0 and later, a missing camera permission asks again under
                        // STORAGE_PERMISSION. Granting it reopens this picker instead of starting
                        // the camera.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int hasCameraPermission = checkSelfPermission(
                                    Manifest.permission.CAMERA);
                            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        STORAGE_PERMISSION);
                            } else {
                                try {
                                    Intent captureIntent = new Intent(
                                            android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                    captureIntent
                                            .putExtra(
                                                    android.provider.MediaStore.EXTRA_OUTPUT,
                                                    FileProvider.getUriForFile(PatientDetailsActivity.this,
                                                            getPackageName() + ".uploadprescription.files",
                                                            new File(getCacheDir(), "temp.jpg")));
                                    captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                    startActivityForResult(captureIntent,
                                            REQUEST_CAMERA_CODE);

                                } catch (ActivityNotFoundException e) {
                                    String errorMessage = "Whoops - your device doesn't support capturing images!";
                                    Toast toast = Toast.makeText(
                                            PatientDetailsActivity.this,
                                            errorMessage, Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        } else {
                            try {
                                Intent captureIntent = new Intent(
                                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                captureIntent
                                        .putExtra(
                                                android.provider.MediaStore.EXTRA_OUTPUT,
                                                FileProvider.getUriForFile(PatientDetailsActivity.this,
                                                        getPackageName() + ".uploadprescription.files",
                                                        new File(getCacheDir(), "temp.jpg")));
                                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                startActivityForResult(captureIntent,
                                        REQUEST_CAMERA_CODE);

                            } catch (ActivityNotFoundException e) {
                                String errorMessage = "Whoops - your device doesn't support capturing images!";
                                Toast toast = Toast.makeText(
                                        PatientDetailsActivity.this,
                                        errorMessage, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }
                });

        myAlertDialog.show();
    }

    /**
     * Grid adapter over a list of image paths: each row shows a thumbnail and a delete button. It
     * works on the list it was given, not on a copy, and constructing it makes the upload button
     * visible.
     */
    public class ImageListAdapter extends BaseAdapter {

        private Context context;
        private List<String> imgPic;

        public ImageListAdapter(Context c, List<String> pictures) {
            context = c;
            imgPic = pictures;
            // The inflater field is declared further down but assigned here, before any getView
            // call.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            btnUploadPrescription.setVisibility(View.VISIBLE);
        }

        public List<String> getImages() {
            return imgPic;
        }

        public int getCount() {
            return imgPic != null ? imgPic.size() : 0;
        }

        /**
         * Items are identified by position only; getItem returns the index, not the path.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Holder Class
         */
        public class Holder {
            ImageView image;
            ImageView deleteBtn;
        }

        private LayoutInflater inflater = null;

        /**
         * Inflates a new row on every call, without reusing convertView. Thumbnails are decoded
         * with 200×200 targets. The stream only checks that the file opens: a missing file throws
         * FileNotFoundException, which is caught, so the row appears without an image.
         */
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            bfOptions.inDither = false; // Disable Dithering mode
            bfOptions.inPurgeable = true; // Tell to gc that whether it needs
            // free memory, the Bitmap can be
            // cleared
            bfOptions.inInputShareable = true; // Which kind of reference will
            // be used to recover the Bitmap
            // data after being clear, when
            // it will be used in the future
            bfOptions.inTempStorage = new byte[32 * 1024];

            FileInputStream fs = null;
            Holder holder = new Holder();
            View rowView = inflater.inflate(R.layout.prescription_image, null);
            holder.deleteBtn = (ImageView) rowView
                    .findViewById(R.id.deletePrescriptionBtn);
            holder.image = (ImageView) rowView.findViewById(R.id.capturedImage);

            try {
                fs = new FileInputStream(new File(imgPic.get(position)
                        .toString()));
                if (fs != null) {

                    Bitmap bm = decodeFile(new File(imgPic.get(
                            position).toString()), 200, 200);
                    holder.image.setImageBitmap(bm);
                    holder.image.setId(position);
                }

            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Delete removes the path at this row's position from the shared list and deletes that
            // file. Because uploadFile reads the same list, the photo is also left out of the
            // upload. When the list becomes empty, deleteFiles clears the folder.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new File(imgPic.remove(position)).delete();
                    notifyDataSetChanged();
                    Log.i(S_TAG,
                            "Size after remove : " + imgPic.size());
                    if (imgPic.size() == 0
                            && imgPic.size() == 0) {
                        deleteFiles();
                    }
                }
            });
            return rowView;
        }

    }

    /**
     * Lists the image folder, sorts it by path and returns only plain files. A missing folder
     * gives an empty list. The raw listing is also kept in files.
     */
    private List<String> retriveCapturedImagePath() {
        List<String> tFileList = new ArrayList<String>();
        File f = new File(GridViewDemo_ImagePath);
        if (f.exists()) {
            files = f.listFiles();
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    continue;
                }
                tFileList.add(file.getPath());
            }
        }
        return tFileList;
    }

    /**
     * Deletes every entry directly inside the image folder, then tries to rename the folder to
     * happImagesNew under external storage and delete it under that name. If the folder does not
     * exist, nothing happens.
     */
    private void deleteFiles() {
        File dir = new File(GridViewDemo_ImagePath);

        if (dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children != null){
                    for (int i = 0; i < children.length; i++) {
                        new File(dir, children[i]).delete();

                    }
                }

            }
            File to = new File(
                    Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/happImagesNew/");
            dir.renameTo(to);
            to.delete();
        }
    }

    /*********************************************************************
     * Decode the Bitmap from File and return a Bitmap
     *********************************************************************/
    public static Bitmap decodeFile(File f, int reqWidth, int reqHeight) {
        // Stays null, and is returned as null, when the file is missing or can't be read; both
        // exceptions are swallowed.
        Bitmap b = null;
        try {
            // Decode image size only
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the width and height, without allocating pixels, to choose
            // a sample size.
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // Find the correct scale value.
            int scale = 1;
            // Doubles the scale while halving once more would still leave both sides at least the
            // requested size. For a 1600×1200 image and 200×200: scale 1 gives 800 and 600, so 2;
            // scale 2 gives 400 and 300, so 4; scale 4 gives 200 and 150, so it stops at 4 and
            // decodes about 400×300.
            while (o.outWidth / scale / 2 >= reqWidth
                    && o.outHeight / scale / 2 >= reqHeight) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The second pass decodes the pixels at the chosen power-of-two reduction.
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return b;
    }

    /**
     * Runs the same power-of-two search as decodeFile, but only when the image is larger than the
     * request in either dimension; otherwise it returns 1. For 1000 wide, 800 high and 300×300:
     * halves 500 and 400 both reach 300, so 2; then 250 and 200 fall short, so the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
