/*
 * Hosts the main screen: a sliding-drawer menu of nine rows that swaps fragments into one
 * container, sends analytics events for some rows and confirms logout in a dialog. Menu positions
 * 0–8 index the row, icon and label arrays and the icon typed arrays, and position 9 places the
 * cart fragment without highlighting any row. On every resume the installed version name is read
 * and the server's latest version is fetched, and an update dialog that cannot be dismissed
 * appears when Utility.compareVersions returns 1. When started with the SHOWREVIW extra, it posts
 * the user's notification token and then, whatever that call returns, asks for pending doctor
 * reviews and opens the review screen if one is available. Back returns to the home fragment, and
 * on home two presses within two seconds leave the app.
 */
package com.quaretec.lth.activities.Commonactivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.findadoctor.PendingReviewRatingforDoctorActivity;
import com.quaretec.lth.activities.login.LoginActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.fragments.menu.FavouriteFragment;
import com.quaretec.lth.fragments.menu.FeedbackFragment;
import com.quaretec.lth.fragments.menu.HomeFragment;
import com.quaretec.lth.fragments.menu.MyAccountFragment;
import com.quaretec.lth.fragments.menu.MyConsultationFragment;
import com.quaretec.lth.fragments.menu.MyHealthRecordsFragment;
import com.quaretec.lth.fragments.menu.SettingsFragment;
import com.quaretec.lth.fragments.uploadprescription.MyCartFragment;
import com.quaretec.lth.models.findadoctor.PendingDoctorReviewRationgList;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.service.connectadoctor.QuickbloksService;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Logs;
import com.quaretec.lth.utils.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also the click listener for the nine menu rows and the dimmed background behind the drawer;
 * onClick tells them apart by comparing view identity.
 */
public class HomeScreenActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Menu positions: each value is the index of its row in rlayoutsArray, ivsArray and tvsArray,
     * the index into the menu_icons typed arrays, and the case label in displayFragment, so
     * reordering one of these means reordering all of them.
     */
    private static int HOME_FRAGMENT = 0;
    private static int MY_ACCOUNT_FRAGMENT = 1;
    private static int MY_CART_FRAGMENT = 2;
    private static int MY_CONSULTATION_FRAGMENT = 3;
    private static int HEALTH_RECORDS_FRAGMENT = 4;
    private static int FAVOURITIES_FRAGMENT = 5;
    private static int SETTINGS_FRAGMENT = 6;
    private static int FEEDBACK_FRAGMENT = 7;
    private static int LOGOUT_FRAGMENT = 8;
    /**
     * Last pending-review answer parsed by makePendingReviewsListReq; it is read only inside that
     * response callback.
     */
    PendingDoctorReviewRationgList pendingDoctorReviewRationgList;
    /**
     * Position of the fragment now in the container, read by onBackPressed. Being static, it is
     * shared by every instance of this activity and keeps its value across recreation in the same
     * process. Logout (8) never sets it, because that case places no fragment.
     */
    private static int VISIBLE_FRAGMENT = 0;
    /**
     * Serves as log tag, as the suffix of the analytics screen name and as the tag passed with
     * every Volley request queued here.
     */
    private static String S_TAG = "MAIN HOME SCREEN";

    /**
     * Set in onCreate before the first displayFragment call, which needs it because positions 1 to
     * 5 send events through it.
     */
    private Tracker mTracker = null;

    private ImageView ivHome, ivMyAccounte, ivMyCart, ivMyConsultation, ivHealthRecords, ivFavourites, ivSettings, ivFeedback, ivLogout;
    private TextView tvHome, tvMyAccounte, tvMyCart, tvMyConsultation, tvHealthRecords, tvFavourites, tvSettings, tvFeedback, tvLogout;
    private LinearLayout homeLayout, myAccounteLayout, myCartLayout, myConsultationLayout, healthRecordsLayout, favouritesLayout, settingsLayout, feedbackLayout, logoutLayout;
    /**
     * Filled by findViews in menu order, so index i of each of the three arrays belongs to the
     * same row.
     */
    private LinearLayout[] rlayoutsArray;
    private ImageView[] ivsArray;
    private TextView[] tvsArray;

    private SlidingDrawer slidingdrawer;
    /**
     * Dim view behind the open drawer: the open listener shows it, the close listener hides it,
     * and tapping it closes the drawer.
     */
    private View sliding_bg;

    /**
     * Compared for the forced update: mcurrentVersion comes from the package info, mlatestVersion
     * from the server's version field.
     */
    private String mlatestVersion, mcurrentVersion;


    /**
     * Removes the app's cache directory with all its contents, the directory itself included. The
     * boolean from deleteDir is ignored and any exception is only printed, so the logout sequence
     * carries on either way.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first delete: children go before their parent because a directory must be empty to be
     * removed. For cache/a/b.txt it deletes b.txt, then a, then cache, returning true only if all
     * three succeed. On the first failed child it returns false at once and leaves the remaining
     * entries in place. A null path, or one that is neither directory nor file, returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Order matters here: the Facebook SDK is initialised before super.onCreate, and the progress
     * dialog is built before anything that can reach showProgressDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Initialize the Facebook SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        getSupportActionBar().setElevation(0); // removed shadow for action bar

        // for google analytics
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        // Must exist before makePendingNotificationToken below, whose request chain ends in
        // showProgressDialog.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        // Runs before displayFragment, which needs the view arrays for highlighting and the drawer
        // for closing.
        findViews();

        // SHOWREVIW starts the token post and, after its answer, the pending-review check; without
        // a network only a toast is shown.
        if (this.getIntent().getBooleanExtra("SHOWREVIW", false)) {
            if (Utility.isNetworkAvailable(this)) {
                makePendingNotificationToken();
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        }

        // The up button becomes the drawer toggle handled in onOptionsItemSelected; the drawer
        // listeners swap its icon between menu and close.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.icon_menu);
            actionBar.setHomeButtonEnabled(true);
        }

        // Chooses the first fragment by precedence: MyAccount first, then goToHealthRecords, then
        // goToRejectedPrescription (position 9); an intent with none of these keys falls through
        // to home.
        if (this.getIntent().getBooleanExtra("MyAccount", false)) {
            displayFragment(MY_ACCOUNT_FRAGMENT);
        } else if ((getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("goToHealthRecords"))) {
            if (getIntent().getExtras().getBoolean("goToHealthRecords", false))
                displayFragment(HEALTH_RECORDS_FRAGMENT);
        } else if ((getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("goToRejectedPrescription"))) {
            if (getIntent().getExtras().getBoolean("goToRejectedPrescription", false))
                displayFragment(9);
        } else
            displayFragment(HOME_FRAGMENT);

        // The listeners keep the dim background and the toggle icon in step with the drawer.
        // Closing also hides the drawer view itself, which is why onOptionsItemSelected makes it
        // visible again before animating it open.
        slidingdrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
                sliding_bg.setVisibility(View.VISIBLE);
                actionBar.setHomeAsUpIndicator(R.mipmap.icon_close);
            }
        });
        slidingdrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
                sliding_bg.setVisibility(View.GONE);
                actionBar.setHomeAsUpIndicator(R.mipmap.icon_menu);
                slidingdrawer.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Looks up the drawer, the nine rows with their icons and labels, and registers this activity
     * as their click listener; setContentView must have run first or every lookup returns null.
     */
    private void findViews() {
        slidingdrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        sliding_bg = findViewById(R.id.sliding_bg);

        homeLayout = (LinearLayout) findViewById(R.id.home_layout);
        myAccounteLayout = (LinearLayout) findViewById(R.id.my_accounte_layout);
        myCartLayout = (LinearLayout) findViewById(R.id.my_cart_layout);
        myConsultationLayout = (LinearLayout) findViewById(R.id.my_consultation_layout);
        healthRecordsLayout = (LinearLayout) findViewById(R.id.health_records_layout);
        favouritesLayout = (LinearLayout) findViewById(R.id.favourites_layout);
        settingsLayout = (LinearLayout) findViewById(R.id.settings_layout);
        feedbackLayout = (LinearLayout) findViewById(R.id.feedback_layout);
        logoutLayout = (LinearLayout) findViewById(R.id.logout_layout);

        ivHome = (ImageView) findViewById(R.id.iv_home);
        ivMyAccounte = (ImageView) findViewById(R.id.iv_my_accounte);
        ivMyCart = (ImageView) findViewById(R.id.iv_my_cart);
        ivMyConsultation = (ImageView) findViewById(R.id.iv_my_consultation);
        ivHealthRecords = (ImageView) findViewById(R.id.iv_health_records);
        ivFavourites = (ImageView) findViewById(R.id.iv_favourites);
        ivSettings = (ImageView) findViewById(R.id.iv_settings);
        ivFeedback = (ImageView) findViewById(R.id.iv_feedback);
        ivLogout = (ImageView) findViewById(R.id.iv_logout);

        tvHome = (TextView) findViewById(R.id.tv_home);
        tvMyAccounte = (TextView) findViewById(R.id.tv_my_accounte);
        tvMyCart = (TextView) findViewById(R.id.tv_my_cart);
        tvMyConsultation = (TextView) findViewById(R.id.tv_my_consultation);
        tvHealthRecords = (TextView) findViewById(R.id.tv_health_records);
        tvFavourites = (TextView) findViewById(R.id.tv_favourites);
        tvSettings = (TextView) findViewById(R.id.tv_settings);
        tvFeedback = (TextView) findViewById(R.id.tv_feedback);
        tvLogout = (TextView) findViewById(R.id.tv_logout);

        // Array order is menu position order, from home at 0 to logout at 8.
        rlayoutsArray = new LinearLayout[]{homeLayout, myAccounteLayout, myCartLayout, myConsultationLayout, healthRecordsLayout, favouritesLayout, settingsLayout, feedbackLayout, logoutLayout};
        ivsArray = new ImageView[]{ivHome, ivMyAccounte, ivMyCart, ivMyConsultation, ivHealthRecords, ivFavourites, ivSettings, ivFeedback, ivLogout};
        tvsArray = new TextView[]{tvHome, tvMyAccounte, tvMyCart, tvMyConsultation, tvHealthRecords, tvFavourites, tvSettings, tvFeedback, tvLogout};

        sliding_bg.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        myAccounteLayout.setOnClickListener(this);
        myCartLayout.setOnClickListener(this);
        myConsultationLayout.setOnClickListener(this);
        healthRecordsLayout.setOnClickListener(this);
        favouritesLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The dimmed background only closes a drawer that is open.
        if (v == sliding_bg) {
            if (slidingdrawer.isOpened()) {
                slidingdrawer.animateClose();
            }
        } else if (v == homeLayout) {
            displayFragment(HOME_FRAGMENT);
        } else if (v == myAccounteLayout) {
            displayFragment(MY_ACCOUNT_FRAGMENT);
        } else if (v == myCartLayout) {
            displayFragment(MY_CART_FRAGMENT);
        } else if (v == myConsultationLayout) {
            displayFragment(MY_CONSULTATION_FRAGMENT);
        } else if (v == healthRecordsLayout) {
            displayFragment(HEALTH_RECORDS_FRAGMENT);
        } else if (v == favouritesLayout) {
            displayFragment(FAVOURITIES_FRAGMENT);
        } else if (v == settingsLayout) {
            displayFragment(SETTINGS_FRAGMENT);
        } else if (v == feedbackLayout) {
            displayFragment(FEEDBACK_FRAGMENT);
        } else if (v == logoutLayout) {
            displayFragment(LOGOUT_FRAGMENT);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item toggles the drawer; the base class still receives the item, and its return
        // value is what this method returns.
        if (item.getItemId() == android.R.id.home) {
            if (slidingdrawer.isOpened()) {
                slidingdrawer.animateClose();
            } else {
                // Made visible first because the close listener set the drawer view to GONE.
                slidingdrawer.setVisibility(View.VISIBLE);
                slidingdrawer.animateOpen();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Highlights the row first, then builds the fragment for the position. Positions 1 to 5 send a
     * MENU analytics event before creating their fragment. Position 8 shows the logout dialog and
     * leaves fragment null, so the container and VISIBLE_FRAGMENT stay as they were; a position
     * outside 0–9 also leaves it null. An open drawer is closed at the end in every case.
     */
    public void displayFragment(int position) {
        Fragment fragment = null;

        // For position 9 no index from 0 to 8 matches, so every row is drawn unselected.
        menuViewsSelection(position);

        switch (position) {

            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                mTracker.send(new HitBuilders.EventBuilder().setCategory("MENU").setAction("My Account").setLabel("My Account").build());
                fragment = new MyAccountFragment();
                break;
            case 2:
                mTracker.send(new HitBuilders.EventBuilder().setCategory("MENU").setAction("My Orders").setLabel("My Orders").build());
                fragment = new MyCartFragment();
                break;
            case 3:
                mTracker.send(new HitBuilders.EventBuilder().setCategory("MENU").setAction("My Counsultations").setLabel("My Counsultations").build());
                fragment = new MyConsultationFragment();
                break;
            case 4:
                mTracker.send(new HitBuilders.EventBuilder().setCategory("MENU").setAction("My Health Records").setLabel("My Health Records").build());
                fragment = new MyHealthRecordsFragment();
                break;
            case 5:
                mTracker.send(new HitBuilders.EventBuilder().setCategory("MENU").setAction("Favourite").setLabel("Favourite").build());
                fragment = new FavouriteFragment();
                break;
            case 6:
                fragment = new SettingsFragment();
                break;
            case 7:
                fragment = new FeedbackFragment();
                break;
            case 8:
                // Two-button confirm dialog; only the Yes button logs out, No just closes it.
                final Dialog dialog = new Dialog(HomeScreenActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_two_buttons);
                TextView tvMessage = (TextView) dialog.findViewById(R.id.dialogMessage);
                tvMessage.setText(getResources().getString(R.string.popup_confirm_logout));
                TextView tvTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                tvTitle.setText(getResources().getString(R.string.popup_confirm_logout_title));
                Button btnokChangeOne = (Button) dialog.findViewById(R.id.dialogBtnOk);
                btnokChangeOne.setText(R.string.yes);
                Button cancelChangeOne = (Button) dialog.findViewById(R.id.dialogBtnCancel);
                cancelChangeOne.setText(R.string.no);
                btnokChangeOne.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The teardown order matters: the token logout request reads user_id from
                        // AppPreferences while building its body, so it has to run before the
                        // preferences are cleared below.
                        dialog.cancel();
                        //  Update for facebook logic
                        if (LoginManager.getInstance() != null)
                            LoginManager.getInstance().logOut();

                        //   service_call for removing notification token to server of logged in User

                        makeNotifictaionTokenStatusLogout();
                        //   Need to stop call Service
                        try {
                            // Any exception from stopping the call service is printed and ignored
                            // so the rest of the logout still runs.
                            stopService(new Intent(HomeScreenActivity.this, QuickbloksService.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //  Update for Google plus logic
                        Utility.revokeGoogleAccount(HomeScreenActivity.this);
                        //     Update for Local Preference Logic
                        AppPreferences.getInstance(HomeScreenActivity.this).clear(HomeScreenActivity.this);
                        //  deleteCache
                        deleteCache(HomeScreenActivity.this);
                        //  Route to the login screen
                        Intent intent = new Intent(HomeScreenActivity.this, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK drops every activity of the task, so back from
                        // the login screen cannot return here; finish ends this one too.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                cancelChangeOne.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;

            // Entry for a rejected prescription, reached from intent extras; the fragment placed
            // is the one returned by MyCartFragment.newInstance(true, "").
            case 9:
                fragment = new MyCartFragment();
                fragment = MyCartFragment.newInstance(true, "");

                break;

        }

        // Only a built fragment updates VISIBLE_FRAGMENT and replaces the container content; no
        // back stack entry is added.
        if (fragment != null) {
            VISIBLE_FRAGMENT = position;
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();

        }

        if (slidingdrawer.isOpened()) {
            slidingdrawer.animateClose();
        }


    }

    /**
     * Paints the row at position as selected (selected color, selected icon, white text) and every
     * other row plain (white, normal icon, black text). Icons come from the two typed arrays by
     * the same index, and getResourceId yields -1 when an entry is missing. Both typed arrays are
     * recycled once the loop is done.
     */
    private void menuViewsSelection(int position) {

        TypedArray menuIcons = getResources().obtainTypedArray(R.array.menu_icons);
        TypedArray menuIconsSelected = getResources().obtainTypedArray(R.array.menu_icons_selected);

        for (int i = 0; i < rlayoutsArray.length; i++) {

            if (i == position) {
                rlayoutsArray[i].setBackgroundColor(getResources().getColor(R.color.menu_item_selected));
                ivsArray[i].setImageResource(menuIconsSelected.getResourceId(i, -1));
                tvsArray[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                rlayoutsArray[i].setBackgroundColor(getResources().getColor(R.color.white));
                ivsArray[i].setImageResource(menuIcons.getResourceId(i, -1));
                tvsArray[i].setTextColor(getResources().getColor(R.color.black));
            }
        }
        menuIcons.recycle();
        menuIconsSelected.recycle();
    }

    /**
     * Set by the first back press on home and cleared by a delayed task two seconds later; a
     * second press while it is true leaves the app.
     */
    private boolean backPressedToExitOnce = false;

    /**
     * Fragments are replaced without a back stack, so back maps the current position to the next
     * screen instead of popping. From home it goes to the double-press exit check. Any position
     * other than home and My Account, position 9 included, returns to home and closes the drawer.
     */
    @Override
    public void onBackPressed() {
        if (VISIBLE_FRAGMENT == HOME_FRAGMENT) {
            onBackPressCheckFirst();
        } else if (VISIBLE_FRAGMENT == MY_ACCOUNT_FRAGMENT) {

            if (slidingdrawer.isOpened()) {
                slidingdrawer.animateClose();
            }
            // isEditButtonVisible is a static flag on MyAccountFragment. When it is set, back goes
            // home; otherwise a new MyAccountFragment replaces the current one and
            // VISIBLE_FRAGMENT stays at 1.
            if (MyAccountFragment.isEditButtonVisible) {

                VISIBLE_FRAGMENT = HOME_FRAGMENT;
                menuViewsSelection(HOME_FRAGMENT);
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.fragment_container, new MyAccountFragment()).commit();
            }
        } else {
            VISIBLE_FRAGMENT = HOME_FRAGMENT;
            menuViewsSelection(HOME_FRAGMENT);
            if (slidingdrawer.isOpened()) {
                slidingdrawer.animateClose();
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
        }
    }

    /**
     * Confirm dialog for leaving: Yes finishes this activity and opens the device home screen in a
     * new, cleared task; No only closes the dialog.
     */
    private void goBackDialog() {

        final Dialog dialog = new Dialog(HomeScreenActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_buttons);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.dialogMessage);
        tvMessage.setText(getString(R.string.popup_confirm_exit));
        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        tvTitle.setText(getResources().getString(R.string.popup_confirm_exit_title));
        Button btnokChangeOne = (Button) dialog.findViewById(R.id.dialogBtnOk);
        btnokChangeOne.setText(R.string.yes);
        Button cancelChangeOne = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        cancelChangeOne.setText(R.string.no);
        btnokChangeOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

                HomeScreenActivity.this.finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                HomeScreenActivity.this.startActivity(intent);
            }
        });
        cancelChangeOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Runs on every return to the screen, so the analytics screen view and the version check
     * repeat each time, each check with its own loading dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // for google analytics
        Logs.showInfoLog(S_TAG, "Setting screen name: " + S_TAG);
        // With S_TAG as set above, the screen name becomes "Image~MAIN HOME SCREEN".
        mTracker.setScreenName("Image~" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // for facebook app logs
        AppEventsLogger.activateApp(this);

        // to enable force update
        if (Utility.isNetworkAvailable(this)) {
            getCurrentVersion();
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Reads this package's versionName into mcurrentVersion. If the lookup fails, the field keeps
     * its previous value, null on first run, and the server request still goes out.
     */
    private void getCurrentVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (pInfo != null) {

            mcurrentVersion = pInfo.versionName;
            Logs.showDebugLog("CurrentVersion", mcurrentVersion);
        }
        GetLatestVersion();

    }

    /**
     * GET without a body to the force-update URL, sending JSON Accept and the access-token header.
     * The local loading dialog is dismissed on both success and error. The update dialog appears
     * only when status is "success" and compareVersions(latest, current) returns exactly 1.
     */
    private void GetLatestVersion() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading_txt));
        progress.setCancelable(false);

        try {
            // A failure to show the loading dialog is printed and does not stop the request.
            progress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = Const.S_FORCE_UPDATE_URL;

        Logs.showInfoLog("CHECK", "response  : " + url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        progress.dismiss();

                        try {

                            Logs.showInfoLog(S_TAG, "Home Screen Response :: " + response);
                            if (response != null) {
                                if (response.has("status")) {
                                    String status = "";
                                    if (response.getString("status") != null) {
                                        status = response.getString("status");
                                    }
                                    Logs.showDebugLog("status", status);
                                    // getString throws when version is missing; the catch below
                                    // swallows it, so no dialog appears.
                                    mlatestVersion = response.getString("version");
                                    if (status.equals("success")) {
                                        if (Utility.compareVersions(mlatestVersion, mcurrentVersion) == 1) {
                                            Logs.showDebugLog("mlatestVersion", mlatestVersion);
                                            showUpdateDialog();
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: "
                        + error.getMessage());
                Logs.showDebugLog(S_TAG, "Error: " + error.getMessage());

                progress.dismiss();
            }
        }) {

            @Override
            public Priority getPriority() {
                // HIGH lets this request go ahead of lower-priority requests waiting in the Volley
                // queue.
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

        // Queued through AppController with S_TAG; Volley delivers the callbacks on the main
        // thread, where the dialog calls above are made.
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    public void showUpdateDialog() {
        final Dialog dialog = new Dialog(HomeScreenActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_buttons);
        // Not cancelable and with the second button hidden, so back and outside taps do not close
        // it. Update opens the store listing for com.quaretec.lth.
        dialog.setCancelable(false);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.dialogMessage);
        tvMessage.setText(getString(R.string.popup_Force_update_msg));
        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        tvTitle.setText(getResources().getString(R.string.popup_Force_update_title));
        Button btnokChangeOne = (Button) dialog.findViewById(R.id.dialogBtnOk);
        Button cancelChangeOne = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        cancelChangeOne.setVisibility(View.GONE);
        btnokChangeOne.setText(R.string.update);
        btnokChangeOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

                try {
                    // If no app handles the market scheme, the exception is printed and the dialog
                    // is still dismissed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quaretec.lth")));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Handles extras that arrive while this activity already exists; unlike onCreate it ignores
     * MyAccount, and with neither key the current fragment stays.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if ((intent.getExtras() != null) && (intent.getExtras().containsKey("goToHealthRecords"))) {
            if (intent.getExtras().getBoolean("goToHealthRecords", false))
                displayFragment(HEALTH_RECORDS_FRAGMENT);
        } else if ((intent.getExtras() != null) && (intent.getExtras().containsKey("goToRejectedPrescription"))) {
            if (intent.getExtras().getBoolean("goToRejectedPrescription", false))
                displayFragment(9);
        }
    }


    // Back Button Method

    private void onBackPressCheckFirst() {
        // Second press inside the window: super.onBackPressed finishes the activity and the home
        // intent brings up the launcher. Example: presses at 0 s and 1.5 s exit; presses at 0 s
        // and 2.5 s show the toast twice, since the flag was reset at 2 s.
        if (backPressedToExitOnce) {
            super.onBackPressed();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            this.backPressedToExitOnce = true;
            Toast.makeText(this, "Tap again to close the app",
                    Toast.LENGTH_LONG).show();
            // Created on the UI thread, so the reset also runs there and needs no locking against
            // onBackPressed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedToExitOnce = false;
                }
            }, 2000);
        }
    }

    // packet for Loading PendingReviewsList

    private void makePendingReviewsListReq() {
        // Uses the shared mProgressDialog, which both the success and the error handler hide.
        showProgressDialog();
        int userId = AppPreferences.getInstance(this).getInt("user_id", -1);
        // The id is appended directly to the base URL, so id 42 gives PENDING_REVIEW_RATING
        // followed by 42, and with no stored id the suffix is -1.
        String url = Const.PENDING_REVIEW_RATING + userId;
        Logs.showInfoLog(S_TAG, "url ::" + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            Logs.showInfoLog(S_TAG, "Response :: " + response);
                            Gson gson = new Gson();
                            // Gson maps the whole response onto the model; a null status or
                            // appnPending makes equalsIgnoreCase throw, which the catch absorbs
                            // with no screen opened.
                            pendingDoctorReviewRationgList = gson.fromJson(response.toString(), PendingDoctorReviewRationgList.class);
                            if (pendingDoctorReviewRationgList.getStatus().equalsIgnoreCase("success")) {
                                // The review screen opens only for status "success" and
                                // appnPending "available", both compared case-insensitively.
                                if (pendingDoctorReviewRationgList.getAppnPending().equalsIgnoreCase("available")) {
                                    Intent intent = new Intent(HomeScreenActivity.this, PendingReviewRatingforDoctorActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Logs.showDebugLog(S_TAG, "Error: " + error.networkResponse);
                hideProgressDialog();
            }
        }) {

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Only the token header is sent here; this request carries no Accept header.
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    private ProgressDialog mProgressDialog = null;

    /**
     * mProgressDialog is created in onCreate, so calling these earlier throws
     * NullPointerException.
     */
    private void showProgressDialog() {
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // The isShowing guard makes a repeated hide, or a hide before any show, do nothing.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    /*This is for notification*/

    public void makePendingNotificationToken() {
        // Body is {userId: stored id as text}, "-1" when none is stored; the try only wraps the
        // preferences read.
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("userId", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logs.showDebugLog(S_TAG, "params values   " + params.toString());

        if (Utility.isNetworkAvailable(this)) {
            makePendingNotificationTokenReq(params);
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * POSTs the params as a JSON body to the token-verify URL. The success and error handlers both
     * call makePendingReviewsListReq, so the review check runs whatever the token call returns.
     */
    private void makePendingNotificationTokenReq(HashMap<String, String> params) {

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.NOTIFICATION_VERIFY_TOKEN, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logs.showInfoLog(S_TAG, "PendingNotificationToken :: " + response);

                try {
                    Logs.showInfoLog(S_TAG, "PendingNotificationToken :: " + response);
                    makePendingReviewsListReq();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.showDebugLog(S_TAG, "Error: " + error.networkResponse);
                makePendingReviewsListReq();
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

        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    /**
     * Called by the logout Yes button before preferences are cleared; user_id is read here
     * synchronously, so the body still carries the logged-in id. Without a network the
     * deactivation is skipped with a toast and logout continues.
     */
    public void makeNotifictaionTokenStatusLogout() {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("userId", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logs.showDebugLog(S_TAG, "params values   " + params.toString());
        if (Utility.isNetworkAvailable(this)) {
            makePendingNotificationTokenStatusLogout(params);
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * POSTs userId to the deactivate URL with JSON Accept and the access-token header; success and
     * error are both only logged.
     */
    private void makePendingNotificationTokenStatusLogout(HashMap<String, String> params) {

        // The user is logged out by then, so neither outcome goes on to the pending reviews.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.NOTIFICATION_VERIFY_TOKEN_DEACTIVIT, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logs.showInfoLog(S_TAG, "PendingNotificationTokenLogOut :: " + response);

                try {
                    Logs.showInfoLog(S_TAG, "PendingNotificationTokenLogOut :: " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Logs.showDebugLog(S_TAG, "Error: " + error.networkResponse);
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

        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);

    }


}
