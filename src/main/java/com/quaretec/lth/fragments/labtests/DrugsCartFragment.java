/*
 * Shows the drug cart held in the order activity's shared cart object, totals it, and lets the
 * user apply a coupon and attach prescription photos. onCreateView sums item prices and adds a
 * delivery charge below a threshold. It flags a prescription as required when any item is not OTC,
 * then binds a DrugsBnBCartAdapter that receives this fragment as its
 * DrugsDiagnosticCartInterface; onDrugsRefresh repeats the totals with the discount subtracted.
 * Photos from the camera or gallery are rotated by their EXIF orientation, re-saved as JPEG into a
 * private directory, and the grid lists that directory through ImageListAdapter. A coupon POST
 * sends the subtotal and code, and the response sets the discount and grand total on the same cart
 * object.
 */
package com.quaretec.lth.fragments.labtests;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.activities.uploadprescription.UploadPrescriptionActivity;
import com.quaretec.lth.adapters.drugsBrowseandBuy.DrugsBnBCartAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.interfaces.DrugsDiagnosticCartInterface;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.drugsBrowseandBuy.Drugsdata;
import com.quaretec.lth.models.labtests.CouponSuccess;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.FilePath;
import com.quaretec.lth.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart screen for drugs that writes subtotal, delivery charge, discount, grand total and
 * prescription flags into the shared DrugsCart while showing them.
 */
public class DrugsCartFragment extends Fragment implements DrugsDiagnosticCartInterface {

    /**
     * Public static, so these views are shared by every instance and reachable from other classes;
     * onDestroyView sets them back to null.
     */
    public static RecyclerView drugsRecy;
    public static LinearLayout layoutDis, mDrugsRecyLay;

    public static RobotoTextViewMedium noDrugText;
    private OnFragmentInteractionListener mListener;
    /**
     * Same object as DrugsDiagnosticsOrderActivity.drugsCart, assigned in onCreate, so totals and
     * flags written here are visible to the activity; stays null if no arguments were set.
     */
    private DrugsCart drugsCart;
    /**
     * Used as the runtime-permission request code, while 1 and 2 below are activity-result codes
     * that onActivityResult matches by their literal values.
     */
    protected static final int CAMERA_REQUEST = 0;
    private static final int REQUEST_CAMERA_CODE = 1;
    private static final int REQUEST_GALLERY_CODE = 2;

    private LinearLayout layoutUploadPrescription;
    private GridView prescriptionsGrid;
    private RobotoTextViewRegular uploadHint;
    private RobotoButtonTextRegular uploadBtn;
    /**
     * Receives the file path resolved for each gallery pick; the grid itself is built from the
     * directory listing, not from this list.
     */
    final ArrayList<String> mPrescriptionsList = new ArrayList<>();
    private String selectedImagePath = "";
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private RelativeLayout couponLay;
    private EditText couponCode;
    private RobotoTextViewMedium couponCodeApply, couponResp;
    private RobotoTextViewRegular dis, tot;
    private RobotoTextViewMedium discounVal, grandtotalVal;

    /**
     * Static, so the most recent newInstance call decides which counter every instance passes to
     * the adapter; onDestroy clears it only when the activity finishes.
     */
    private static TextView cartCount;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Paths of the saved prescription images, rebuilt from the directory after each capture or
     * pick and handed to a new ImageListAdapter.
     */
    public static List<String> listOfImagesPath = null;

    /**
     * Stores the counter view statically and sets an empty Bundle, which is what makes
     * getArguments() non-null in onCreate so the shared cart gets read.
     */
    public static DrugsCartFragment newInstance(final TextView tvCartCount) {
        DrugsCartFragment fragment = new DrugsCartFragment();
        cartCount = tvCartCount;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DrugsCartFragment() {
        // Required empty public constructor
    }

    /**
     * Takes the cart reference only when arguments exist, which newInstance always ensures; a
     * fragment created another way keeps drugsCart null and shows the empty-cart text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            drugsCart = DrugsDiagnosticsOrderActivity.drugsCart;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drugs_cart, container, false);
        findViews(view);

        // Clears any saved prescription images each time the view is created, so the grid starts
        // empty and a new order never carries old photos.
        deleteFiles();

        // Three separate cases end in the empty-cart view: no cart, no cart data, or cart data
        // without a drugs section.
        if (drugsCart != null) {
            if (drugsCart.getCartData() == null) {
                mDrugsRecyLay.setVisibility(View.GONE);
                layoutDis.setVisibility(View.GONE);
                noDrugText.setVisibility(View.VISIBLE);
            } else if(drugsCart.getCartData().getDrugs()!=null) {
                // Running sum of each item's total price, for example items of 120 and 80 give a
                // subtotal of 200.
                double sTotal = 0.0;

                boolean isRxDrugAvailable = false;

                    for (int i = 0; i < drugsCart.getCartData().getDrugs().getDrugsdata().size(); i++) {
                        sTotal = sTotal + drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getItemTotalPrice();
                        // Any item whose type is not "OTC" (case-insensitive) marks the cart as
                        // needing a prescription; the loop keeps going so the subtotal still
                        // covers every item.
                        if (!drugsCart.getCartData().getDrugs().getDrugsdata().get(i).getDrugtype().equalsIgnoreCase("OTC")) {
                            isRxDrugAvailable = true;
                        }
                    }

                drugsCart.setDrugsSubTotal(sTotal);
                double deliveryCharge;
                // Delivery is charged only when the subtotal is strictly below the cart's
                // threshold: with threshold 500 and charge 50, a subtotal of 200 gives 250, while
                // exactly 500 gives 500.
                if (sTotal < drugsCart.getDrugMaxValue()) {
                    deliveryCharge = drugsCart.getDrugDeliveryCharge();
                } else {
                    deliveryCharge = 0;
                }
                drugsCart.setDrugsDeliveryCharges(deliveryCharge);
                // Grand total here leaves out any discount; onDrugsRefresh and the coupon response
                // are the places that subtract it.
                drugsCart.setDrugsGrandbTotal(sTotal + deliveryCharge);
                // "##.##" prints at most two decimals and drops trailing zeros, so 250.0 shows as
                // 250 and 249.5 as 249.5.
                grandtotalVal.setText(getActivity().getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(drugsCart.getDrugsGrandbTotal()));

                if (isRxDrugAvailable) {
                    drugsCart.setPrescriptionRequired(true);
                    layoutUploadPrescription.setVisibility(View.VISIBLE);
                } else {
                    drugsCart.setPrescriptionRequired(false);
                    layoutUploadPrescription.setVisibility(View.GONE);
                }

                // The adapter gets the shared cart, this fragment as its callback interface and
                // the static cart counter.
                drugsBnBCartAdapter = new DrugsBnBCartAdapter(getActivity(), drugsCart, this, cartCount);
                LinearLayoutManager lLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                drugsRecy.setAdapter(drugsBnBCartAdapter);
                drugsRecy.setHasFixedSize(true);
                drugsRecy.setLayoutManager(lLayout);

            } else {
                mDrugsRecyLay.setVisibility(View.GONE);
                layoutDis.setVisibility(View.GONE);
                noDrugText.setVisibility(View.VISIBLE);
            }
        } else {
            mDrugsRecyLay.setVisibility(View.GONE);
            layoutDis.setVisibility(View.GONE);
            noDrugText.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Binds all views by id and wires the upload button to the picker dialog and the apply text to
     * the coupon request.
     */
    private void findViews(View view) {
        mDrugsRecyLay = (LinearLayout) view.findViewById(R.id.drugs_recy_lay);
        drugsRecy = (RecyclerView) view.findViewById(R.id.drugs_recy);
        layoutDis = (LinearLayout) view.findViewById(R.id.layout_dis);
        couponLay = (RelativeLayout) view.findViewById(R.id.coupon_lay);
        couponCode = (EditText) view.findViewById(R.id.coupon_code);
        couponCodeApply = (RobotoTextViewMedium) view.findViewById(R.id.coupon_code_apply);
        dis = (RobotoTextViewRegular) view.findViewById(R.id.dis);
        discounVal = (RobotoTextViewMedium) view.findViewById(R.id.discoun_val);
        tot = (RobotoTextViewRegular) view.findViewById(R.id.tot);
        grandtotalVal = (RobotoTextViewMedium) view.findViewById(R.id.grandtotal_val);
        couponResp = (RobotoTextViewMedium) view.findViewById(R.id.coupon_resp);
        noDrugText = (RobotoTextViewMedium) view.findViewById(R.id.no_drugs_text);
        layoutUploadPrescription = (LinearLayout) view.findViewById(R.id.layout_upload_prescription);
        prescriptionsGrid = (GridView) view.findViewById(R.id.prescriptionsGrid);
        uploadHint = (RobotoTextViewRegular) view.findViewById(R.id.upload_hint);
        uploadBtn = (RobotoButtonTextRegular) view.findViewById(R.id.uploadBtn);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerDialog();
            }
        });
        couponCodeApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideKeybord(getActivity(),couponCode);
                // An empty code only shows a toast; a request is sent only with a non-empty code
                // and a network, and coupon() checks the network once more.
                if (couponCode.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.enter_coupon_alert), Toast.LENGTH_LONG).show();
                }
                else if (Utility.isNetworkAvailable(getActivity()))
                    coupon();
                else
                    Toast.makeText(getActivity(),getString(R.string.no_network), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Forwards the URI to the host only when onAttach found that the host implements
     * OnFragmentInteractionListener; otherwise it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null instead of failing
        // the attach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Drops the static view references so they do not outlive this view hierarchy; static code
     * using them after this point sees null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        drugsRecy = null;
        layoutDis = mDrugsRecyLay = null;
        noDrugText = null;
    }

    /**
     * Clearing cartCount only while the activity is finishing keeps it across a configuration
     * change, where the activity is recreated rather than finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null && getActivity().isFinishing()) {
            cartCount = null;
        }
    }

    /**
     * No work for this callback in the drugs cart.
     */
    @Override
    public void onDiagnosticsTotalRefresh() {

    }
/**
 * Set in onCreateView only on the branch where a drugs list exists, and redrawn by onDrugsRefresh.
 */
private DrugsBnBCartAdapter drugsBnBCartAdapter=null;
    /**
     * Recomputes everything from the current item list after a change; it assumes the cart data,
     * the drugs section and the adapter all exist, as the populated branch of onCreateView sets
     * up.
     */
    @Override
    public void onDrugsRefresh(final int pos) {

        double sTotal = 0;

        boolean isRxDrugAvailable = false;

        List<Drugsdata> drugsData=drugsCart.getCartData().getDrugs().getDrugsdata();

            for (int i = 0; i < drugsData.size(); i++) {
                sTotal = sTotal + drugsData.get(i).getItemTotalPrice();
                // Same non-OTC test as onCreateView, compared with the otc_txt string resource
                // instead of a literal, case-insensitively.
                if (!drugsData.get(i).getDrugtype().equalsIgnoreCase(getActivity().getResources().getString(R.string.otc_txt)))
                    isRxDrugAvailable = true;
            }
        drugsCart.setDrugsSubTotal(sTotal);
        double deliveryCharge;
        if (drugsCart.getDrugsSubTotal() < drugsCart.getDrugMaxValue()) {
            deliveryCharge = drugsCart.getDrugDeliveryCharge();
        } else {
            deliveryCharge = 0;
        }
        drugsCart.setDrugsDeliveryCharges(deliveryCharge);
        // Discount is subtracted here, for example subtotal 200 plus delivery 50 minus discount 30
        // gives 220.
        double grandTotal = drugsCart.getDrugsSubTotal() + deliveryCharge - drugsCart.getDrugsDiscount();
        drugsCart.setDrugsGrandbTotal(grandTotal);

        // When the subtotal is 0 the grand total is forced to 0, so a delivery charge of 50 (0 is
        // below the threshold) or a leftover discount cannot show as an amount due.
        if(sTotal>0) {
            drugsCart.setDrugsGrandbTotal(grandTotal);
        } else {
            drugsCart.setDrugsGrandbTotal(0);
        }
        grandtotalVal.setText(getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(drugsCart.getDrugsGrandbTotal()));

        // Writes the same list back into the cart's drugs section.
        drugsCart.getCartData().getDrugs().setDrugsdata(drugsData);

        if (isRxDrugAvailable) {
            layoutUploadPrescription.setVisibility(View.VISIBLE);
            drugsCart.setPrescriptionRequired(true);
        } else {
            layoutUploadPrescription.setVisibility(View.GONE);
            drugsCart.setPrescriptionRequired(false);
        }

        // Redraws every row, since any item change can alter totals shown alongside the list.
        drugsBnBCartAdapter.notifyDataSetChanged();

    }

    /**
     * No work for this callback in the drugs cart.
     */
    @Override
    public void onDrugsDiagnosticsRefresh() {

    }

    /**
     * Handles camera (request 1) and gallery (request 2) results; -1 is Activity.RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result, whatever the request code, reveals the grid, switches the button to
        // "upload more" and hides the hint.
        if (resultCode == -1) {
            prescriptionsGrid.setVisibility(View.VISIBLE);
            uploadBtn.setText(getActivity().getResources().getString(R.string.upload_more_txt));
            uploadHint.setVisibility(View.GONE);
        }
        selectedImagePath = null;

        // The camera app wrote its photo to .temp.jpg in the cache directory through the
        // FileProvider URI built in showPickerDialog, so that is the file read back here.
        if (resultCode == -1 && requestCode == 1) { //Capture image code

            Bitmap bitmap = BitmapFactory.decodeFile(getActivity().getCacheDir() + File.separator + ".temp.jpg");
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(getActivity().getCacheDir() + File.separator + ".temp.jpg");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Orientation falls back to 0 when the EXIF data cannot be read, and the value is
            // passed to UploadPrescriptionActivity.rotateBitmap.
            int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) : 0;
            Bitmap thePic = UploadPrescriptionActivity.rotateBitmap(bitmap, orientation);
            mDateFormat.format(new Date());
            // Creates the prescriptions directory if needed before the JPEG is written into it.
            File imageDirectory = new File(GridViewDemo_ImagePath);
            imageDirectory.mkdirs();
            // Millisecond-based names all have the same digit count, so the path sort in
            // retriveCapturedImagePath keeps images in the order they were saved.
            String _path = GridViewDemo_ImagePath + System.currentTimeMillis() + ".jpg";

            try {
                FileOutputStream out = new FileOutputStream(_path);
                // Re-encodes at JPEG quality 60, which makes the stored copy smaller than the
                // camera's file.
                thePic.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Frees the pixel memory of both bitmaps, inside its own catch so a failure here does
            // not stop the grid refresh below.
            try {
                bitmap.recycle();
                thePic.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rebuilds the list from the whole directory and replaces the adapter, whose
            // constructor marks prescriptions as uploaded and resizes the grid.
            listOfImagesPath = null;
            listOfImagesPath = retriveCapturedImagePath();
            mImageListAdapter = new ImageListAdapter(getActivity(), listOfImagesPath);
            if (listOfImagesPath != null) {
                prescriptionsGrid.setAdapter(mImageListAdapter);
            }
        } else if (resultCode == -1 && requestCode == 2) { //Gallery
            // A null intent on an OK result counts as cancelled and only shows a toast.
            if (data != null) {
                // Get the URI that points to the selected image
                Uri selectedImage = data.getData();
                // The resolved path is recorded; the MediaStore DATA query below separately
                // supplies selectedImagePath, which is used only to read EXIF.
                String selectedFilePath = FilePath.getPath(getActivity(), selectedImage);
                Log.i("", "Selected File Path:" + selectedFilePath);
                mPrescriptionsList.add(selectedFilePath);
                String[] filePath = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                // Move to first row
                c.moveToFirst();
                //Get the column index of MediaStore.Images.Media.DATA
                int columnIndex = c.getColumnIndex(filePath[0]);
                //Gets the String value in the column
                selectedImagePath = c.getString(columnIndex);
                c.close();

                Bitmap bitmap = null;
                try { // read through the picked content: the path may name a file this app can't read
                    InputStream in = getActivity().getContentResolver().openInputStream(selectedImage);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ExifInterface exif = null;
                try {
                    // EXIF comes from the file path while the pixels come from the content stream
                    // above, so the orientation depends on the DATA column naming a readable file.
                    exif = new ExifInterface(selectedImagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) : 0;
                Bitmap thePic = UploadPrescriptionActivity.rotateBitmap(bitmap, orientation);
                mDateFormat.format(new Date());
                File imageDirectory = new File(GridViewDemo_ImagePath);
                imageDirectory.mkdirs();
                // Same naming and saving as the camera branch, so picked and captured images share
                // one directory and ordering.
                String _path = GridViewDemo_ImagePath + System.currentTimeMillis() + ".jpg";

                try {
                    FileOutputStream out = new FileOutputStream(_path);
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
                // Refreshes the grid from the directory exactly as the camera branch does.
                listOfImagesPath = retriveCapturedImagePath();
                mImageListAdapter = new ImageListAdapter(getActivity(), listOfImagesPath);
                if (listOfImagesPath != null) {
                    prescriptionsGrid.setAdapter(mImageListAdapter);
                }
            } else {
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Offers two sources: the positive button opens the gallery picker, the negative button opens
     * the camera.
     */
    private void showPickerDialog() {
        AlertDialog.Builder myAlertDialog1 = new AlertDialog.Builder(getActivity());
        myAlertDialog1.setTitle("Upload Prescription");
        myAlertDialog1.setMessage("How do you want to upload ?");
        myAlertDialog1.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Intent pictureActionIntent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pictureActionIntent, REQUEST_GALLERY_CODE);
            }
        });

        myAlertDialog1.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                System.gc();

                // On API 23 and later, a missing camera permission only triggers the permission
                // request, and the camera is not launched in this pass.
                if (Build.VERSION.SDK_INT >= 23) {
                    int hasCameraPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);

                    } else {

                        try {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // "output" is the key of MediaStore.EXTRA_OUTPUT; the URI uses the
                            // package name plus ".uploadprescription.files" as authority for
                            // cacheDir/.temp.jpg, the file onActivityResult reads back, and the
                            // write-permission flag lets the camera app write to it.
                            intent.putExtra("output", FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".uploadprescription.files", new File(getActivity().getCacheDir(), ".temp" + ".jpg")));
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, REQUEST_CAMERA_CODE);

                        } catch (ActivityNotFoundException anfe) {
                            //display an error message
                            String errorMessage = "Whoops - your device doesn't support capturing images!";
                            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    }

                } else {
                    System.gc();

                    try {
                        // Below API 23 the camera is launched directly, with the same output file
                        // and authority as the branch above.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("output", FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".uploadprescription.files", new File(getActivity().getCacheDir(), ".temp" + ".jpg")));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(intent, REQUEST_CAMERA_CODE);

                    } catch (ActivityNotFoundException anfe) {
                        //display an error message
                        String errorMessage = "Whoops - your device doesn't support capturing images!";
                        Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }

            }
        });
        myAlertDialog1.show();
    }

    /**
     * Holds the last directory listing made by retriveCapturedImagePath.
     */
    File[] files;

    /**
     * Returns the paths of all non-directory entries in the prescriptions directory, sorted by
     * path, or an empty list when the directory does not exist; it never returns null.
     */
    private List<String> retriveCapturedImagePath() {
        List<String> tFileList = new ArrayList<String>();
        File f = new File(GridViewDemo_ImagePath);
        if (f.exists()) {
            files = f.listFiles();
            Arrays.sort(files);

            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (!file.isDirectory()) { // directories are skipped
                    tFileList.add(file.getPath());
                }
            }
        }
        return tFileList;
    }

    /**
     * Callback a host activity can implement to receive URIs through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    /**
     * Internal files directory of the app plus "/.happrxprescriptions/"; the trailing slash lets
     * callers append a file name directly, and it is computed once when the class loads.
     */
    public static  final String GridViewDemo_ImagePath = AppController.getInstance().getFilesDir().getAbsolutePath() + "/.happrxprescriptions/";
    private ImageListAdapter mImageListAdapter = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Grid adapter with one thumbnail and delete button for each saved prescription path.
     */
    public class ImageListAdapter extends BaseAdapter {

        private Context context;
        private List<String> imgPic;
        private LayoutInflater inflater = null;
        public class Holder {
            ImageView image;
            ImageView deleteBtn;
        }

        /**
         * Marks the cart as having prescriptions and sizes the grid to 1 row for up to 3 images, 2
         * for 4 to 6, and 3 above that, each row 75dp; for example 5 images give 150dp.
         */
        public ImageListAdapter(Context c, List<String> thePic) {
            context = c;
            imgPic = thePic;
            drugsCart.setPrescriptionsUploaded(true);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int height = 1;
            if (thePic.size() > 3)
                height = 2;
            if (thePic.size() > 6)
                height = 3;
            prescriptionsGrid.getLayoutParams().height = (int) dipToPixels(getActivity(), 75)
                    * height;
        }

        public List<String> getImages() {
            return imgPic;
        }

        /**
         * A null list counts as no images.
         */
        public int getCount() {
            return imgPic != null ? imgPic.size() : 0;
        }

        /**
         * Returns the position itself, boxed, because rows are looked up by index into imgPic.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on every call instead of reusing rowView, and loads its thumbnail
         * synchronously from disk.
         */
        public View getView(final int position, View rowView, ViewGroup parent) {

            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            bfOptions.inDither = false;
            bfOptions.inPurgeable = true;
            bfOptions.inInputShareable = true;
            bfOptions.inTempStorage = new byte[32 * 1024];

            Holder holder = new Holder();
            rowView = inflater
                    .inflate(R.layout.rx_prescriptions, null);
            holder.deleteBtn = (ImageView) rowView
                    .findViewById(R.id.deletePrescriptionBtn);
            holder.image = (ImageView) rowView
                    .findViewById(R.id.capturedImage);

            FileInputStream fs = null;
            try

            {
                // Opening the stream first means an unreadable or missing file lands in the catch
                // and the cell keeps no image; decodeFile then reopens the file on its own.
                fs = new FileInputStream(new File(imgPic.get(
                        position).toString()));
                if (fs != null) {
                    // Decodes a thumbnail sampled down toward 200x200 so a full-size photo is not
                    // held in memory for each cell.
                    Bitmap bm = decodeFile(new File(imgPic.get(
                            position).toString()), 200, 200);
                    holder.image.setImageBitmap(bm);
                    holder.image.setId(position);
                }
            } catch (
                    IOException e
                    )

            {
                e.printStackTrace();
            } finally

            {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Deletion asks for confirmation first; "No" just closes the dialog.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                            context);
                    builder.setMessage("Prescription will be removed for the order. Are you sure?");
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    // Removing the last image clears the uploaded flag before the
                                    // list shrinks to empty.
                                    if (imgPic.size() == 1) {
                                        drugsCart
                                                .setPrescriptionsUploaded(false);
                                    }
                                    // position was captured when this row was built;
                                    // notifyDataSetChanged below rebuilds the rows so later clicks
                                    // use updated positions.
                                    String removedPath = imgPic.remove(position);

                                    // Removes the saved JPEG from disk as well, so the next
                                    // directory listing does not bring it back.
                                    new File(removedPath).delete();
                                    // When no images are left, the button text returns to "upload"
                                    // and the directory is cleared.
                                    if (imgPic.size() == 0) {
                                        uploadBtn.setText(getActivity().getResources().getString(R.string.upload_txt));
                                        deleteFiles();
                                    }
                                    // Same row rule as the constructor, except an empty list gives
                                    // height 0 and collapses the grid; for example going from 4
                                    // images to 3 shrinks it from 150dp to 75dp.
                                    int height = 0;
                                    if (imgPic.size() > 0)
                                        height = 1;
                                    if (imgPic.size() > 3)
                                        height = 2;
                                    if (imgPic.size() > 6)
                                        height = 3;
                                    if (imgPic.size() == 0)
                                        height = 0;
                                    prescriptionsGrid
                                            .getLayoutParams().height = (int) dipToPixels(
                                            getActivity(), 75)
                                            * height;
                                    notifyDataSetChanged();
                                    Log.i("",
                                            "Size after remove : "
                                                    + imgPic.size());
                                }
                            });
                    builder.setNegativeButton("No", null);
                    builder.show();
                }
            });

            return rowView;
        }

    }

    /**
     * Converts dp to pixels using the display density, for example 75dp at density 2.0 gives
     * 150px.
     */
    public float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, metrics);
    }

    /**
     * Deletes every entry inside the prescriptions directory, then renames the directory to
     * happImagesNew under external storage and deletes it at that path.
     */
    private void deleteFiles() {
        File dir = new File(GridViewDemo_ImagePath);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
            File to = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/happImagesNew/");
            dir.renameTo(to);
            to.delete();
        }
    }

    /**
     * Drops the discount and resets the grand total to subtotal plus delivery, for example 200 +
     * 50 = 250.
     */
    private void clearDiscount() {
        drugsCart.setDrugsDiscount(0);
        drugsCart.setDrugsGrandbTotal(drugsCart.getDrugsSubTotal() + drugsCart.getDrugsDeliveryCharges());
        grandtotalVal.setText(getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(drugsCart.getDrugsGrandbTotal()));
    }

    /**
     * Builds the request body with "subtotal" and "coupon"; the subtotal is read from the
     * activity's static cart, the same object drugsCart refers to once onCreate has run.
     */
    private void coupon() {
        try {
            double subtotal = DrugsDiagnosticsOrderActivity.drugsCart.getDrugsSubTotal();

            JSONObject couponobj = new JSONObject();
            couponobj.put("subtotal", subtotal);
            couponobj.put("coupon", couponCode.getText().toString());

            if (Utility.isNetworkAvailable(getActivity())) {
                couponReq(couponobj, subtotal);
            } else {
                Toast.makeText(getActivity(),getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private CouponSuccess couponSuccess=null;
    /**
     * Sends the coupon as a POST to Const.DRUGS_DISCOUNTAMT with high priority, keeping a
     * non-cancellable progress dialog up until a response or an error arrives.
     */
    private void couponReq(JSONObject params, final double netAmount) {

        showProgressDialog();

        Log.i("", "coupon Request :: " + params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST, Const.DRUGS_DISCOUNTAMT, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            Log.i("",
                                    "makepayment Response :: " + response);
                            Gson gson = new Gson();
                            // Maps the response JSON onto CouponSuccess; any parse or null failure
                            // is caught below and leaves the cart unchanged.
                            couponSuccess = gson
                                    .fromJson(
                                            response.toString(),
                                            CouponSuccess.class);
                            try {
                                // A "success" status only means the request was handled; the info
                                // text then decides between invalid (clear the discount), applied
                                // (use cost as the discount) or any other message (show it and
                                // clear). Any other status just hides the message and keeps the
                                // current discount.
                                if (couponSuccess.getStatus().equalsIgnoreCase("success")) {
                                    couponResp.setVisibility(View.VISIBLE);
                                    if (couponSuccess.getInfo().equalsIgnoreCase("Invalid coupon")) {
                                        couponResp.setText("Sorry! Invalid coupon");
                                        clearDiscount();
                                        discounVal.setText(getResources().getString(R.string.rupees_symbol) + "0");
                                        couponResp.setTextColor(Color.parseColor("#E04A32"));
                                    } else if (couponSuccess.getInfo().equalsIgnoreCase("Your coupon applied successfully")) {

                                        // cost arrives as a string; a value that does not parse
                                        // throws into the catch, so no discount is applied.
                                        double  discount =Double
                                                .parseDouble(couponSuccess.getCost());
                                        drugsCart.setDrugsDiscount(discount);
                                        // For example subtotal 200 plus delivery 50 minus discount
                                        // 30 gives 220.
                                        drugsCart.setDrugsGrandbTotal(drugsCart.getDrugsSubTotal() + drugsCart.getDrugsDeliveryCharges() - drugsCart.getDrugsDiscount());

                                        discounVal.setText(getResources().getString(R.string.rupees_symbol) + new DecimalFormat("##.##").format(discount));
                                        couponResp.setText("Success! valid coupon");
                                        couponResp.setTextColor(Color.parseColor("#72A232"));
                                        grandtotalVal.setText(getResources().getString(R.string.rupees_symbol) + new DecimalFormat("##.##").format(drugsCart.getDrugsGrandbTotal()));

                                    } else {
                                        if (couponSuccess.getInfo() != null) {
                                            couponResp.setText(couponSuccess.getInfo());
                                        }
                                        clearDiscount();
                                        discounVal.setText(getResources().getString(R.string.rupees_symbol) + "0");

                                        couponResp.setTextColor(Color.parseColor("#E04A32"));
                                    }
                                } else {
                                    couponResp.setVisibility(View.GONE);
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
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            // Volley serves higher-priority requests first, so this request can go ahead of
            // normal-priority requests in the queue.
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "");

    }

    /**
     * Creates a new dialog on each call and stores it, so hideProgressDialog dismisses the most
     * recent one.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog
                .setMessage(getActivity().getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
    private void hideProgressDialog() {
        if(mProgressDialog.isShowing())
        mProgressDialog.dismiss();
    }
    /**
     * Two passes: the first reads only the image bounds, the second decodes with inSampleSize
     * doubled while both halved sides still reach the target. For example a 1600x1200 image with a
     * 200x200 target stops at scale 4 (1200/4/2 = 150 < 200) and decodes to about 400x300. Returns
     * null on any IOException.
     */
    public static Bitmap decodeFile(File f, int WIDTH, int HIGHT) {
        Bitmap bitmap = null;
        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }

            final int REQUIRED_WIDTH = WIDTH;
            final int REQUIRED_HIGHT = HIGHT;
            int scale = 1;
            while (o.outWidth / scale / 2 >= REQUIRED_WIDTH
                    && o.outHeight / scale / 2 >= REQUIRED_HIGHT)
                scale *= 2;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream in2 = new FileInputStream(f);
            try {
                bitmap = BitmapFactory.decodeStream(in2, null,
                        o2);
            } finally {
                in2.close();
            }
        } catch (IOException e) {
        }
        return bitmap;
    }

}
