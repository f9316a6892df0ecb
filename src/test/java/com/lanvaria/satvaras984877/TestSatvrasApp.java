package com.lanvaria.satvaras984877;

/**
 * Robolectric uses this in place of SatvrasApp in tests: it starts the backend replacement and points
 * the app at it before any test code runs.
 */
public class TestSatvrasApp extends SatvrasApp {

    @Override
    public void onCreate() {
        TestBackend.BACKEND.port();
        // each test is a fresh process: no session cookie yet
        cookieListInString = "";
        super.onCreate();
    }
}
