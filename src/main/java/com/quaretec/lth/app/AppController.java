/*
 * Holds the app-wide objects for the process. onCreate records the instance for getInstance,
 * starts the Facebook SDK and builds the bundled cities database once. The getters create the
 * Volley request queue, the image loader on top of that queue, and the analytics tracker on first
 * use and reuse them after that. getInstance returns null until onCreate has run.
 */
package com.quaretec.lth.app;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;

import java.io.File;
import java.util.Scanner;

/** The application: the one request queue, the image loader and the analytics tracker. */
public class AppController extends Application {

    /** Google's geocoding host; the queue sends its calls to the host the "lth.maps" setting names. */
    private static final String MAPS_HOST = "https://maps.googleapis.com/";

    /**
     * Set in onCreate and null before the application object is created.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps, so getInstance already returns this instance while they run.
        mInstance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        provisionCitiesDatabase();
    }

    /** Builds happcities.db, which DatabaseCustomHandler reads, from the SQL asset when it is absent. */
    private void provisionCitiesDatabase() {
        // getDatabasePath only builds the path. Whether the file exists is the only check, so a
        // database left by an earlier successful build is kept as it is.
        File file = getDatabasePath("happcities.db");
        if (file.exists()) {
            return;
        }
        // The databases folder may not exist before any database has been created, and
        // openOrCreateDatabase needs that parent folder.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        boolean built = false;
        // All statements run in one transaction. If any of them fails, endTransaction is reached
        // without setTransactionSuccessful and rolls every statement back.
        db.beginTransaction();
        // Splitting the asset on ';' gives one SQL statement per token. try-with-resources closes
        // the scanner and the asset stream, and a missing asset lands in the catch just like a bad
        // statement.
        try (Scanner statements = new Scanner(getAssets().open("happcities.sql"), "UTF-8").useDelimiter(";")) {
            while (statements.hasNext()) {
                String statement = statements.next().trim();
                // Whitespace after the last ';' yields an empty token, which is skipped.
                if (!statement.isEmpty()) {
                    db.execSQL(statement);
                }
            }
            db.setTransactionSuccessful();
            built = true;
        } catch (Exception e) {
            Log.e("AppController", "happcities.db not built: " + e);
        } finally {
            db.endTransaction();
            db.close();
        }
        // openOrCreateDatabase leaves a file even when the build fails. Deleting it makes the
        // exists check fail on the next launch, so the build is tried again instead of keeping an
        // empty or partial database.
        if (!built) {
            deleteDatabase("happcities.db");
        }
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The host is picked once, when the queue is built: "lth.maps", else "lth.server",
            // else MAPS_HOST itself, which leaves URLs unchanged.
            final String mapsHost = System.getProperty("lth.maps", System.getProperty("lth.server", MAPS_HOST));
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // Only the prefix is swapped: with the setting "H", the URL MAPS_HOST +
                    // "maps/api/geocode/json" becomes "H" + "maps/api/geocode/json". The remainder
                    // is appended directly, so the setting needs MAPS_HOST's trailing '/'.
                    return originalUrl.startsWith(MAPS_HOST) ? mapsHost + originalUrl.substring(MAPS_HOST.length()) : originalUrl;
                }
            });
            // Responses are cached on disk in the "volley" folder of the cache dir. start()
            // launches the dispatcher threads that run added requests.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(stack));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache counts each entry as size one by default, so this holds at most 20
                // bitmaps and drops the least recently used one first.
                private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets callers cancel these requests together with the queue's cancelAll(tag).
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            // Built once from the tracking id in the resources. The method is synchronized, so
            // concurrent first calls can't create two trackers.
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }
}
