package com.lanvaria.satvaras984877;

/**
 * Robolectric uses this in place of SatvrasApp in tests: it starts the backend replacement and points
 * the app at it before any test code runs.
 */
public class TestSatvrasApp extends SatvrasApp {

    @Override
    public void onCreate() {
        TestBackend.BACKEND.port();
        // each test is a fresh process: the app's statics start as declared
        cookieListInString = "";
        serverTodayDate = "";
        paymentType = "";
        selectedDate = "";
        selectedDateForTrialPlan = "";
        selectedDateForCustomTrialPlan = "";
        selectedDateForMango = "";
        totalPrice = 0;
        firstRechargePopup = false;
        firstPopupCOD = false;
        super.onCreate();
    }
}
