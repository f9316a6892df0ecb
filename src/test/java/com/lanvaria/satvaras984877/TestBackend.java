package com.lanvaria.satvaras984877;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import java.util.concurrent.Callable;

/** The backend replacement, started once in-process on a free port, and the app pointed at it. */
public final class TestBackend {

    public static final Backend BACKEND = start();

    private static Backend start() {
        onDeviceRetrofit();
        Backend backend = Backend.start(0);
        System.setProperty("satvaras.base_url", backend.baseUrl());
        System.setProperty("satvaras.checksum_url", backend.baseUrl() + "/PaytmNew/generateChecksum.php");
        return backend;
    }

    /**
     * Retrofit hands its callbacks to the main looper only where the VM calls itself Dalvik, as on a
     * device; here it would call back on its own threads. Its platform is fixed when first loaded, so
     * it is loaded under that name, which is then put back.
     */
    private static void onDeviceRetrofit() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestBackend.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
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
