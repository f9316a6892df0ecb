/*
 * Checks the trial plans screen and the trial offer shown after sign-up, using the steps in
 * TrialSteps. With an address saved, the screen shows the balance and reposts an online payment
 * left pending in the session. Each of its tiles and links must then start the expected screen.
 * Without an address, every plan and the offer's Book Now must ask the user to update the profile
 * and then send them there. The offer is reached by replaying the chain of activities that sign-up
 * starts.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.TrialSteps.answer;
import static com.lanvaria.satvaras984877.TrialSteps.click;
import static com.lanvaria.satvaras984877.TrialSteps.customer;
import static com.lanvaria.satvaras984877.TrialSteps.home;
import static com.lanvaria.satvaras984877.TrialSteps.next;
import static com.lanvaria.satvaras984877.TrialSteps.open;
import static com.lanvaria.satvaras984877.TrialSteps.plans;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import common.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store's trial plans screen and the trial offer: balance, plans, links, pending payment, no-address rule. */
@RunWith(RobolectricTestRunner.class)
public class TrialPlansTest {

    @Test
    public void plansScreenShowsBalanceOpensPlansAndLinksAndRepostsAPendingPayment() throws Exception {
        // customer saves a primary address through the profile endpoint and credits 700 as a
        // payment.
        String mobile = customer("9811180101", 700);
        // TrialSteps.home waits for the session cookie, six catalogue items, holidays and the
        // server date, and also for the address when asked.
        ActivityHome home = home(mobile, true);
        // an online payment paid but not yet recorded, as ActivityPayMoney leaves it
        SessionManager.setIsOnlinePaymentCalled(true);
        // Pbal and Wbal are set to different amounts, so the assertions below can show that the
        // reposted Wallet doc takes Wbal.
        SessionManager.setPbal("200");
        SessionManager.setWbal("220");
        SessionManager.setTxnId("pay_trial_pending");

        ActivityTrial plans = plans(home);
        assertEquals("700", ((TextView) plans.findViewById(R.id.tvCurrentBalance)).getText().toString());
        // The screen clears this flag once its repost is done, so waiting on it means the Wallet
        // doc now exists.
        TestBackend.waitFor(() -> !SessionManager.isOnlinePaymentCalled());
        JSONObject wallet = TestBackend.BACKEND.doc("Wallet", TestBackend.BACKEND.docNames("Wallet", mobile).get(0));
        assertEquals("pay_trial_pending", wallet.getString("transaction_id"));
        assertEquals(220, wallet.getInt("wallet_balance"));
        // 920 is the 700 recharge plus the 220 from the reposted payment.
        assertEquals(920, (long) TestBackend.BACKEND.availableBalance(mobile));

        // click taps the view, idles the looper for 200 ms, asserts the started class, then builds
        // and settles that screen.
        click(plans, R.id.rlTrialPlan, ActivitySelectDateForTrialPlan.class);
        click(plans, R.id.rlWheatgrassShotPlan, ActivitySelectDateForWheatgrassPlanTrialPlan.class);
        // The custom plan is followed step by step, so that its "from" extra can be checked before
        // the screen is opened.
        plans.findViewById(R.id.rlCustomPlan).performClick();
        Intent custom = next(plans);
        assertEquals("customkit", custom.getStringExtra("from"));
        open(ActivitySelectCustomKitDate.class, custom);
        click(plans, R.id.discountView, ActivityDiscountView.class);
        click(plans, R.id.discountView1, ActivityDiscountView.class);
        click(plans, R.id.ivBalance, ActivityLogs.class);
    }

    @Test
    public void withoutAnAddressEachPlanAndTheOfferSendToTheProfile() throws Exception {
        // No profile was saved for this mobile, and home is told not to wait for an address.
        ActivityTrial plans = plans(home("9811180102", false));
        String message = plans.getString(R.string.message_update_profile_wallet);
        for (int plan : new int[]{R.id.rlTrialPlan, R.id.rlWheatgrassShotPlan, R.id.rlCustomPlan}) {
            plans.findViewById(plan).performClick();
            // answer waits for a showing MaterialDialog whose text equals the message, presses the
            // button, then idles the looper.
            answer(message, DialogAction.POSITIVE);
            // The profile screen is compared by class name only, and is not opened.
            assertEquals(ActivityMyProfile.class.getName(), next(plans).getComponent().getClassName());
        }

        ActivityAnimation offer = offer();
        offer.findViewById(R.id.tvBookNow).performClick();
        answer(message, DialogAction.POSITIVE);
        assertEquals(ActivityMyProfile.class.getName(), next(offer).getComponent().getClassName());
    }

    @Test
    public void theOffersBookNowOpensTheTrialDates() throws Exception {
        // customer credits only when the amount is above zero, so this user has an address but no
        // recharge.
        home(customer("9811180103", 0), true);
        ActivityAnimation offer = offer();
        click(offer, R.id.tvBookNow, ActivitySelectDateForTrialPlan.class);
        // Once the trial dates have started, the offer screen must be closing.
        assertEquals(true, offer.isFinishing());
    }

    /** The trial offer as the app shows it after sign-up (ActivityCongratulation's start opens Home and the offer). */
    private static ActivityAnimation offer() throws Exception {
        // tvNext's tap starts an Intent, which is then fed to ActivityRegisterMobile, the activity
        // that opens the offer.
        ActivityCongratulation done = Robolectric.buildActivity(ActivityCongratulation.class).setup().get();
        done.findViewById(R.id.tvNext).performClick();
        Intent start = shadowOf(done).getNextStartedActivity();
        // TestBackend.next runs the looper for up to ten seconds until the screen starts the
        // offer; open then asserts its class and settles its load.
        return open(ActivityAnimation.class, TestBackend.next(Robolectric.buildActivity(ActivityRegisterMobile.class, start).setup().get()));
    }
}
