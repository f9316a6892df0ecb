/*
 * Starts the app again for a user whose session is already stored and checks where it lands and
 * what Home loads. signedIn writes the mobile number and a verified OTP into SessionManager.
 * startAgain then builds the registration screen and returns the intent it starts, which routes
 * customers to Home and sales users to the dashboard. One test fakes a paid recharge whose credit
 * was not taken and checks that Home posts it again each time it is shown without duplicating its
 * lists.
 */
package com.lanvaria.satvaras984877;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import common.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A signed-in user starts the app again: straight to Home, which loads its data; sales users go to their dashboard. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Stores a verified session for a seeded user, as sign-in leaves it. */
    static void signedIn(String mobile) {
        SessionManager.setMobileNumber(mobile);
        // The OTP comes from the backend itself, so the stored session is one the backend accepts.
        SessionManager.setVerifyOtp(TestBackend.BACKEND.verifiedOtp(mobile));
    }

    static Intent startAgain() throws Exception {
        // The registration screen is the entry point. With a stored session it moves straight on,
        // and next() returns the intent it started.
        return TestBackend.next(Robolectric.buildActivity(ActivityRegisterMobile.class).setup().get());
    }

    @Test
    public void customerGoesToHomeWhichShowsBannerBalanceAndServerDate() throws Exception {
        signedIn("9800000004");
        Intent home = startAgain();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        assertEquals("9800000003", SessionManager.getHA()); // the customer's health advisor, from GetUserType

        ActivityHome activity = Robolectric.buildActivity(ActivityHome.class, home).setup().get();
        TextView banner = activity.findViewById(R.id.txvwDescription);
        TestBackend.waitFor(() -> banner.getText().toString().contains("Trial kit")
                && !SatvrasApp.serverTodayDate.isEmpty() && !SatvrasApp.itemDataList.isEmpty());
        assertEquals("Book Now", ((TextView) activity.findViewById(R.id.tvBookNow)).getText().toString());
        // The server date is expected in yyyy-MM-dd HH:mm:ss.SSS form.
        assertTrue(SatvrasApp.serverTodayDate.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        assertEquals((long) TestBackend.BACKEND.availableBalance("9800000004"), SessionManager.getAvailableBalance());
        assertTrue(!SatvrasApp.holidayList.isEmpty());
    }

    @Test
    public void shownAgainHomePostsATurnedDownCreditOnceMoreAndKeepsItsListsSingle() throws Exception {
        signedIn("9800000004");
        // These four values mark a pending online credit. Home is expected to post it to
        // walletOnline when it is set up.
        SessionManager.setIsOnlinePaymentCalled(true); // as a paid recharge whose credit was not taken leaves it
        SessionManager.setTxnId("pay_pending");
        SessionManager.setPbal("1500");
        SessionManager.setWbal("1500");
        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class, startAgain());
        int[] sizes = new int[2];
        // walletOnline keeps answering "Wallet Not Updated": once during setup and once more after
        // pause and resume, hence 2. Because the credit is still refused, the pending flag stays
        // set.
        int posts = TestBackend.answering("walletOnline", "{\"message\": \"Wallet Not Updated\"}", () -> {
            home.setup();
            TestBackend.waitFor(() -> !SatvrasApp.addressList.isEmpty() && !SatvrasApp.holidayList.isEmpty());
            TestBackend.settle();
            sizes[0] = SatvrasApp.addressList.size();
            sizes[1] = SatvrasApp.holidayList.size();
            home.pause().resume();
            TestBackend.settle();
        });
        assertEquals(2, posts);
        assertTrue(SessionManager.isOnlinePaymentCalled());
        // The sizes taken before pause and resume must not grow, so reloading on resume replaces
        // the lists rather than appending.
        assertEquals(sizes[0], SatvrasApp.addressList.size());
        assertEquals(sizes[1], SatvrasApp.holidayList.size());
    }

    @Test
    public void salesPersonGoesToTheDashboard() throws Exception {
        signedIn("9800000001");
        assertEquals(ActivityNewDashboard.class.getName(), startAgain().getComponent().getClassName());
        assertEquals("Sales Person", SessionManager.getType());
    }
}
