package com.quaretec.lth.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at the "image-path" extra to the aspect "aspectX":"aspectY" (the centre part),
 * writes it back to the same path and returns RESULT_OK with the "image-path" extra. An image
 * that can't be read or written returns RESULT_CANCELED.
 */
public class CropImage extends Activity {

    private static final String TAG = "CropImage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra("image-path");
        int aspectX = getIntent().getIntExtra("aspectX", 1);
        int aspectY = getIntent().getIntExtra("aspectY", 1);

        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null || aspectX <= 0 || aspectY <= 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The largest centred rectangle of the asked aspect: a wide image loses its sides, a tall
        // one its top and bottom.
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);

        try {
            FileOutputStream out = new FileOutputStream(path);
            boolean saved = cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            if (!saved) {
                throw new IOException("compress returned false");
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot save the cropped image", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent data = new Intent();
        data.putExtra("image-path", path);
        setResult(RESULT_OK, data);
        finish();
    }
}
