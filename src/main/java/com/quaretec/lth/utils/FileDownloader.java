/*
 * Streams the body of an HTTP GET into a file in 4 KB chunks and closes both streams. Any status
 * other than 200 OK is logged and the method returns without creating or touching the target. All
 * I/O failures are caught and logged rather than thrown, so callers learn of a failure only by
 * checking the file.
 */
package com.quaretec.lth.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves what a URL serves into a file (called off the main thread). A failed download is logged and
 * leaves what was written so far.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";

    public static void downloadFile(String fileUrl, File target) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            connection.connect();
            // Checked before the output file is opened, so a refused request leaves an existing
            // file unchanged.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Server returned " + connection.getResponseCode() + " for " + fileUrl);
                return;
            }
            InputStream in = connection.getInputStream();
            // Opening the stream truncates any file already at this path.
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[4096];
                // read returns -1 only at the end of the body; n may be smaller than the buffer,
                // so only n bytes are written each time.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // Covers a malformed URL too, because MalformedURLException is an IOException.
            Log.e(TAG, "" + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
