/*
 * Collects prescription pages and uploads them. Each page from the camera or the gallery goes
 * through addImage: it is decoded, turned upright by its EXIF orientation, and written as a new
 * JPEG under files/prescriptions. Its path is added to mImagePaths and a thumbnail is shown.
 * Images of an earlier prescription arrive as URLs in mImageUrls and are only shown, never
 * downloaded. UploadPrescriptionTask reads both lists in the background and sends the files as
 * parts and the URLs as form fields. It parses the last line of the reply, and on success opens
 * DeliveryAddressActivity and finishes.
 */
package com.quaretec.lth.activities.uploadprescription;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.uploadprescription.PendingMyCart;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.FileUploader;
import com.quaretec.lth.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload a prescription: the user adds its pages from the camera or the gallery (and, coming from
 * the health records with "isPrescriptionsAvailable", the images of an earlier prescription, sent
 * in "prescriptions" as a PendingMyCart), then uploads them (multipart, to Const.SERVER_URL). The
 * prescription id of the reply is kept in the "prescription_id" preference, which
 * DeliveryAddressActivity reads next.
 */
public class UploadPrescriptionActivity extends AppCompatActivity {

    /**
     * The three request codes tell the camera result, the gallery result and the camera permission
     * answer apart in the callbacks below.
     */
    private static final int REQUEST_CAMERA_CODE = 1;
    private static final int REQUEST_GALLERY_CODE = 2;
    private static final int CAMERA_PERMISSION_REQUEST = 3;

    private String S_TAG = "UploadPrescriptionActivity";
    private LinearLayout prescriptionsLayout;
    private TextView uploadHint;
    private ProgressDialog mProgressDialog = null;
    private Tracker mTracker = null;
    /** The pages taken or picked, as JPEG files of this app. */
    final List<String> mImagePaths = new ArrayList<>();
    /** The pages of an earlier prescription, as the URLs the server serves them at. */
    final List<String> mImageUrls = new ArrayList<>();
    /** Where the camera is asked to write its photo. */
    File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_prescription);

        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getResources().getString(R.string.upload_prescription_title));
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);

        prescriptionsLayout = (LinearLayout) findViewById(R.id.prescriptions_layout);
        uploadHint = (TextView) findViewById(R.id.upload_hint);
        // The camera always writes to this one file. addImage copies it into a timestamped JPEG
        // and deletes it, so each capture starts fresh.
        mCameraFile = new File(imageDirectory(), "camera.jpg");

        if (getIntent().getBooleanExtra("isPrescriptionsAvailable", false)) {
            // If parsing fails, the screen opens without the earlier images and the exception is
            // only printed.
            try {
                PendingMyCart pMyCart = new Gson().fromJson(getIntent().getStringExtra("prescriptions"), PendingMyCart.class);
                if (pMyCart != null && pMyCart.getImages() != null) {
                    for (String url : pMyCart.getImages()) {
                        mImageUrls.add(url);
                        // A null path makes showImage build a network thumbnail from the URL.
                        showImage(null, url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        findViewById(R.id.add_image_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerDialog();
            }
        });

        findViewById(R.id.upload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG)
                        .setAction("Upload Button").setLabel("Upload Button").build());
                // Either list is enough, so an earlier prescription can be sent again without any
                // new page.
                if (mImagePaths.isEmpty() && mImageUrls.isEmpty()) {
                    Toast.makeText(UploadPrescriptionActivity.this, getResources().getString(R.string.upload_add_image_alert), Toast.LENGTH_LONG).show();
                } else if (Utility.isNetworkAvailable(UploadPrescriptionActivity.this)) {
                    // The progress dialog is not cancelable, so while one upload runs the button
                    // can't start a second.
                    new UploadPrescriptionTask().execute();
                } else {
                    Toast.makeText(UploadPrescriptionActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private File imageDirectory() {
        // mkdirs is called every time and its result is ignored, because an existing directory is
        // fine.
        File directory = new File(getFilesDir(), "prescriptions");
        directory.mkdirs();
        return directory;
    }

    private void showPickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.upload_prescription_title));
        builder.setMessage(getResources().getString(R.string.upload_how_txt));
        builder.setPositiveButton(getResources().getString(R.string.upload_gallery_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_GALLERY_CODE);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.upload_camera_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Runtime permission applies only from API 23. Below that, the camera opens
                // directly.
                if (Build.VERSION.SDK_INT >= 23
                        && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The answer comes back in onRequestPermissionsResult, which opens the camera
                    // only if the permission was granted.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                } else {
                    openCamera();
                }
            }
        });
        builder.show();
    }

    private void openCamera() {
        try {
            // FileProvider builds a content URI for the private file, and the authority must match
            // a provider declared for it. A file outside that provider's paths makes this call
            // throw rather than reach the catch below.
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".uploadprescription.files", mCameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // The write grant lets the camera app write into this app's private file.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.upload_no_camera_txt), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Utility.displayMessage(this, getResources().getString(R.string.upload_camera_denied));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture adds nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA_CODE) {
            // The photo is read from mCameraFile, because the camera wrote to the EXTRA_OUTPUT
            // location given in openCamera.
            addImage(mCameraFile);
        } else if (requestCode == REQUEST_GALLERY_CODE && data != null && data.getData() != null) {
            // The picked image is copied first: a content URI need not name a file this app may read.
            File picked = new File(imageDirectory(), "picked.jpg");
            try {
                // openInputStream can return null. The copy loop then throws a
                // NullPointerException, which the catch below reports as an unreadable image.
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(picked);
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // picked.jpg is overwritten on each pick, and addImage deletes it after making its
                // own copy.
                addImage(picked);
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.upload_image_unreadable), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Turns the image upright by its EXIF orientation and keeps it as a JPEG of its own.
     */
    private void addImage(File source) {
        // decodeFile returns null for a file that isn't a decodable image. In that case nothing is
        // added and the source is kept.
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            Toast.makeText(this, getResources().getString(R.string.upload_image_unreadable), Toast.LENGTH_LONG).show();
            return;
        }
        // If the EXIF data can't be read, the default UNDEFINED makes rotateBitmap return the
        // bitmap unchanged.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            orientation = new ExifInterface(source.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap upright = rotateBitmap(bitmap, orientation);
        // The millisecond timestamp gives each page its own file name, so later pages don't
        // overwrite earlier ones.
        String path = new File(imageDirectory(), System.currentTimeMillis() + ".jpg").getPath();
        try {
            FileOutputStream out = new FileOutputStream(path);
            upright.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();
            // The path is recorded only after the JPEG was written and closed, so mImagePaths
            // names only complete files.
            mImagePaths.add(path);
            showImage(path, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        upright.recycle();
        // The source is deleted even when writing the copy failed, and then that page is not
        // added.
        source.delete();
    }

    /**
     * Adds a thumbnail: of a file of this app (path) or of an earlier upload (url).
     */
    private void showImage(String path, String url) {
        // The thumbnail is 100 dp square. At density 2 that is 200 px, with 200 / 30 = 6 px of
        // margin on each side because of integer division.
        int size = Math.round(100 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 30, 0, size / 30, 0);
        if (path != null) {
            ImageView imageView = new ImageView(this);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of the width and height, which is 1/16 of the
            // pixels, enough for a thumbnail.
            options.inSampleSize = 4;
            imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(params);
            prescriptionsLayout.addView(imageView);
        } else {
            NetworkImageView imageView = new NetworkImageView(this);
            imageView.setLayoutParams(params);
            // Any URL containing ".pdf" shows the PDF icon and is not loaded as an image.
            if (url.contains(".pdf")) {
                imageView.setDefaultImageResId(R.drawable.icn_thumb_pdf);
            } else {
                imageView.setDefaultImageResId(R.drawable.prescription_loader);
                imageView.setImageUrl(url, AppController.getInstance().getImageLoader());
            }
            prescriptionsLayout.addView(imageView);
        }
        // The hint is hidden as soon as any thumbnail exists. Nothing on this screen shows it
        // again.
        uploadHint.setVisibility(View.GONE);
    }

    /**
     * Sends the pages and keeps the prescription id of the reply; then the delivery address is
     * chosen.
     */
    private class UploadPrescriptionTask extends AsyncTask<Void, Void, String> {

        /**
         * Both fields are read when the task is constructed on the UI thread. userId is -1 when no
         * user is stored.
         */
        private final int userId = AppPreferences.getInstance(UploadPrescriptionActivity.this).getInt("user_id", -1);
        private final String deviceId = Utility.getDeviceId(UploadPrescriptionActivity.this);

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Only the local files become file parts. The earlier URLs go separately as form
            // fields.
            File[] files = new File[mImagePaths.size()];
            String[] fileNames = new String[mImagePaths.size()];
            for (int i = 0; i < files.length; i++) {
                files[i] = new File(mImagePaths.get(i));
                fileNames[i] = files[i].getName();
            }
            String response = null;
            try {
                FileUploader multipart = new FileUploader(Const.SERVER_URL, "UTF-8");
                multipart.addHeaderField("User-Agent", "CodeJava");
                multipart.addFilePart("files[]", files);
                // All names go in one field in Arrays.toString form, for example "[1.jpg, 2.jpg]".
                multipart.addFormField("file_names[]", Arrays.toString(fileNames));
                for (String url : mImageUrls) {
                    multipart.addFormField("file_urls[]", url);
                }
                multipart.addFormField("userid", String.valueOf(userId));
                multipart.addFormField("deviceid", deviceId);
                // Only the last line of the reply is kept. The response stays null if the upload
                // threw an IOException or the reply had no lines.
                for (String line : multipart.finish()) {
                    response = line;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            mProgressDialog.hide();
            Log.i(S_TAG, "UPLOAD RESPONSE :: " + response);
            String prescriptionId = null;
            try {
                // A null or non-JSON response lands in the catch, so prescriptionId stays null and
                // the fail message is shown.
                JSONObject j = new JSONObject(response);
                // optString returns "" for a missing key, which never equals "success".
                if (j.optString("status:").equalsIgnoreCase("success")) {
                    prescriptionId = j.getString("prescriptionId");
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            if (prescriptionId == null) {
                Utility.displayMessage(UploadPrescriptionActivity.this, getResources().getString(R.string.precription_uploadfail_msg));
                return;
            }
            // The id is stored before DeliveryAddressActivity starts, because that screen reads it
            // from the preferences.
            AppPreferences.getInstance(UploadPrescriptionActivity.this).putString("prescription_id", prescriptionId);
            startActivity(new Intent(UploadPrescriptionActivity.this, DeliveryAddressActivity.class));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The activity finishes, then the super call still runs and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task only hides the dialog. It is dismissed here so its window does not outlive the
        // activity.
        mProgressDialog.dismiss();
    }

    /**
     * Returns the bitmap turned (and mirrored) as the EXIF orientation says, or the same bitmap
     * when it is already upright or can't be turned.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        // Each case builds the transform that undoes its EXIF orientation. FLIP_VERTICAL is a 180°
        // turn followed by a horizontal mirror, and TRANSPOSE is a 90° turn followed by a
        // horizontal mirror.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // NORMAL, UNDEFINED and any unknown value return the same bitmap without making a
            // copy.
            default:
                return bitmap;
        }
        try {
            // Filtering smooths the turned pixels. For ROTATE_90, a 4000×3000 bitmap becomes
            // 3000×4000.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can hand back the same instance. The original is recycled only when a
            // new bitmap was actually made.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // If memory runs out, the page is kept unturned rather than lost.
            return bitmap;
        }
    }
}
