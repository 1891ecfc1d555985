package com.quaretec.lth;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.databases.DatabaseCustomHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the tests share: the backend stand-in with a fresh state, and waiting for Volley's answers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in (once) and forgets the state of earlier tests. */
    public static Backend start() throws Exception {
        Backend backend = Backend.start();
        backend.reset();
        DatabaseCustomHandler.dbhandler = null;
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Field roots = FileProvider.class.getDeclaredField("sCache"); // each test has its own data folder
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return backend;
    }

    /**
     * The media store, which Android asks to scan a camera's file:// output for an app that targets
     * less than 30: it keeps the file's own uri.
     */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), or fails. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
