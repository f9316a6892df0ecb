package com.lanvaria.satvaras984877;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import java.util.concurrent.Callable;

/** The backend replacement, started once in-process on a free port, and the app pointed at it. */
public final class TestBackend {

    public static final Backend BACKEND = start();

    private static Backend start() {
        Backend backend = Backend.start(0);
        System.setProperty("satvaras.base_url", backend.baseUrl());
        System.setProperty("satvaras.checksum_url", backend.baseUrl() + "/PaytmNew/generateChecksum.php");
        return backend;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    private TestBackend() {
    }
}
