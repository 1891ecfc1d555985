package com.quaretec.lth.activities.connectadoctor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.uploadprescription.UploadPrescriptionActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.uploadprescription.PendingMyCart;
import com.quaretec.lth.utils.FileDownloader;

import java.io.File;
import java.util.List;

public class PrescriptionsDisplayActivity extends AppCompatActivity {

    PendingMyCart pMyCart;
    /**
     * Ends in a slash so that appending "prescription.pdf" forms a file path. Every download
     * writes that same file, so each PDF replaces the one before.
     */
    String pdfPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/happDisplayPdfs/";
    private GridView mPrescriptionsGrid = null;
    private ImageListAdapter mImageListAdapter = null;
    private ProgressDialog mProgressDialog;
    private Button uploadPrescriptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescriptions_display);

        mPrescriptionsGrid = (GridView) findViewById(R.id.prescriptionsGrid);
        uploadPrescriptions = (Button) findViewById(R.id.upload_prescriptions);


        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        Gson gson = new Gson();
        String prescriptionsString = getIntent().getStringExtra("prescriptions");
        // If the extra is missing, prescriptionsString is null and toString throws. The catch
        // below then leaves pMyCart null and the grid without an adapter, so the screen shows an
        // empty grid instead of crashing.
        try {
            pMyCart = gson.fromJson(prescriptionsString.toString(), PendingMyCart.class);

            // The adapter is built even for a null image list, because getCount treats null as
            // zero items.
            mImageListAdapter = new ImageListAdapter(this, pMyCart.getImages());


            if (pMyCart.getImages() != null) {
                mPrescriptionsGrid.setAdapter(mImageListAdapter);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // pMyCart is read when the button is tapped, not when the listener is set, so the cart
        // parsed above is what gets forwarded.
        uploadPrescriptions.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       Intent i = new Intent(PrescriptionsDisplayActivity.this, UploadPrescriptionActivity.class);

                                                       Gson gson = new Gson();
                                                       // Uses the same "prescriptions" key and JSON shape
                                                       // this screen parsed, so the next screen can read
                                                       // the cart the same way.
                                                       i.putExtra("prescriptions", gson.toJson(pMyCart).toString());


                                                       i.putExtra("isPrescriptionsAvailable", true);
                                                       startActivity(i);
                                                       // Finishing here removes this screen from the back
                                                       // stack, so going back from the upload screen does
                                                       // not return to it.
                                                       finish();

                                                   }
                                               }
        );

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen. The call still falls through to super for
        // any other handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Grid adapter over a list of prescription URLs. Each cell's URL is both its thumbnail source
     * and its tap target.
     */
    public class ImageListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context context;
        private List<String> imgPic;
        public ImageLoader mImageLoader;

        public ImageListAdapter(Context c, List<String> thePic) {
            context = c;
            imgPic = thePic;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageLoader = AppController.getInstance().getImageLoader();
        }

        public List<String> getImages() {
            return imgPic;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid rather than a NullPointerException.
            return imgPic != null ? imgPic.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the URL at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh Holder and row are inflated on every call, because the recycled view passed
            // in is not reused.
            final Holder holder = new Holder();
            View rowView = inflater.inflate(R.layout.cad_prescriptions_grid_item, null);

            holder.ivPrescription = (NetworkImageView) rowView.findViewById(R.id.iv_prescription);

            // The URL is kept as the view's tag so the click listener below reads back this cell's
            // own URL.
            holder.ivPrescription.setTag(imgPic.get(i));
            // Any URL containing ".pdf" anywhere counts as a PDF. For example, ".../rx.pdf?v=2"
            // matches, so it gets the PDF placeholder and a tap downloads it.
            if (imgPic.get(i).contains(".pdf")) {
                holder.ivPrescription.setDefaultImageResId(R.drawable.icn_thumb_pdf);
            } else {
                holder.ivPrescription.setDefaultImageResId(R.drawable.prescription_loader);
            }
            // Volley's shared ImageLoader fetches the image, and the default image chosen above
            // shows while it loads.
            holder.ivPrescription.setImageUrl(String.valueOf(holder.ivPrescription.getTag()), mImageLoader);

            holder.ivPrescription.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View view) {
                                                             if (String.valueOf(holder.ivPrescription.getTag()).contains(".pdf")) {

                                                                 new DownloadPdf().execute(String.valueOf(holder.ivPrescription.getTag()));

                                                             } else {
                                                                 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(holder.ivPrescription.getTag())));
                                                                 intent.setDataAndType(Uri.parse((String.valueOf(holder.ivPrescription.getTag()))), "image/*");
                                                                 context.startActivity(intent);
                                                             }

                                                         }
                                                     }
            );

            return rowView;
        }

        public class Holder {
            NetworkImageView ivPrescription;
        }

    }

    // Downloads the pdf from the given server URL and opens it in a pdf viewer
    private class DownloadPdf extends AsyncTask<String, Void, Bitmap> {
        // Show Progress bar before downloading PDF
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The dialog is stored in the activity
            // field so that onPostExecute can dismiss it.
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(PrescriptionsDisplayActivity.this);
            // Set progressdialog title
            mProgressDialog.setTitle("PDF");
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... URL) {

            // Only the first URL passed to execute is downloaded.
            String imageURL = URL[0];

            File imageDirectory = new File(pdfPath);
            // Creates every missing directory in pdfPath. The result is false when the directory
            // already exists, which is why it is not checked.
            imageDirectory.mkdirs();

            File pdfFile = new File(pdfPath, "prescription" + ".pdf");

            FileDownloader.downloadFile(imageURL, pdfFile);

            // The Bitmap result type carries nothing here, and onPostExecute does not read it.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Close progressdialog
            mProgressDialog.dismiss();
            // Rebuilds the same path that doInBackground wrote, pdfPath plus "prescription.pdf".
            String _path = pdfPath + "prescription.pdf";
            File file = new File(_path);

            PackageManager packageManager = getPackageManager();
            Intent testIntent = new Intent(Intent.ACTION_VIEW);
            testIntent.setType("application/pdf");
            packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/pdf");
            try {
                startActivity(intent);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }
    }

}
