package com.quaretec.lth;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.databases.DatabaseCustomHandler;

import java.util.function.BooleanSupplier;

/** What the tests share: the backend stand-in with a fresh state, and waiting for Volley's answers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in (once) and forgets the state of earlier tests. */
    public static Backend start() throws Exception {
        Backend backend = Backend.start();
        backend.reset();
        DatabaseCustomHandler.dbhandler = null;
        return backend;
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
