/*
 * Tests the wallet screen opened from Home: the user's name, the current balance, the amount
 * picker and the hand-off to ActivityPayMoney with the chosen amounts. Further tests cover the
 * rules behind the screen: no address, a school link, opening from the product list, and a pending
 * online credit that is turned down. The shared steps below are also used by StoreTest. home signs
 * in, then restarts the app and waits for the session and catalogue. next and open tap a view and
 * follow the Intent it starts. dialogText and press work on the latest MaterialDialog. call sets
 * up state directly on the backend under a separate session.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import common.SessionManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home's wallet tile: name, balance, plans, the amount picker, on to payment; and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The same mobile is used by StoreTest and by TrialSteps.
     */
    static final String CUSTOMER = "9800000004";

    @Test
    public void walletShowsNameBalanceAndPickerAndRepostsAPendingOnlinePayment() throws Exception {
        ActivityHome home = home(CUSTOMER, true);
        // Read after Home has loaded, and compared with the backend's own figure as a long.
        long balance = SessionManager.getAvailableBalance();
        assertEquals((long) TestBackend.BACKEND.availableBalance(CUSTOMER), balance);
        // a paid Razorpay recharge whose walletOnline reply never came
        SessionManager.setIsOnlinePaymentCalled(true);
        SessionManager.setPbal("1500");
        SessionManager.setWbal("1500");
        SessionManager.setTxnId("pay_pending7");

        ActivityMyWallet wallet = open(home, R.id.llMyWallet, ActivityMyWallet.class);
        // The expected name is the first name and last name that home writes into the session.
        assertEquals("Asha Patel", text(wallet, R.id.tvUserName));
        assertEquals(String.valueOf(balance), text(wallet, R.id.tvCurrentBalance));
        // 1500 is the picker's first amount for a customer with no school link;
        // aLinkedSchoolOffers650First checks the other case.
        assertEquals("1500", ((NumberPicker) wallet.findViewById(R.id.numberpicker)).getDisplayedValues()[0]);
        assertEquals("Proceed to Pay 1500", text(wallet, R.id.tvProceed));
        assertEquals("Get: 1650", text(wallet, R.id.tvGetAmount));

        // Waiting for the flag to clear means the repost's reply has been handled.
        TestBackend.waitFor(() -> !SessionManager.isOnlinePaymentCalled());
        JSONObject reposted = newestWallet(CUSTOMER);
        assertEquals("pay_pending7", reposted.getString("transaction_id"));
        assertEquals("Online", reposted.getString("payment_method"));
        assertEquals(1500, reposted.getInt("wallet_balance"));

        // One step up the picker moves the amount from 1500 to 2000, and the proceed text follows
        // it.
        wallet.findViewById(R.id.increseNo).performClick();
        assertEquals("Proceed to Pay 2000", text(wallet, R.id.tvProceed));
        // next only checks the started Intent and does not build its screen, so the wallet screen
        // stays usable for the next tap.
        Intent pay = next(wallet, R.id.tvProceed, ActivityPayMoney.class);
        assertEquals("2000", pay.getStringExtra("payAmount"));
        Intent plan = next(wallet, R.id.rlWiseHealth, ActivityPayMoney.class);
        assertEquals("3000", plan.getStringExtra("payAmount"));
        assertEquals("3200", plan.getStringExtra("getAmount"));
    }

    @Test
    public void noAddressSendsToTheProfile() throws Exception {
        // This mobile has no saved profile, so home must not wait for an address list.
        ActivityMyWallet wallet = open(home("9870000701", false), R.id.llMyWallet, ActivityMyWallet.class);
        assertEquals("1500", ((NumberPicker) wallet.findViewById(R.id.numberpicker)).getDisplayedValues()[0]);
        // Both the proceed button and the trial plan tile must show the same profile prompt and
        // lead to the same profile screen.
        for (int button : new int[]{R.id.tvProceed, R.id.rlTrialPlan}) {
            wallet.findViewById(button).performClick();
            assertEquals(wallet.getString(R.string.message_update_profile_wallet), dialogText());
            press(DialogAction.POSITIVE);
            // getNextStartedActivity takes the Intent off the queue, so each loop pass sees only
            // the screen its own tap started.
            assertEquals(ActivityMyProfile.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aLinkedSchoolOffers650First() throws Exception {
        String linked = "9870000702";
        // The link is applied through a separate session before home signs this mobile in, so it
        // is already set when the wallet loads; the reply's message must be "Success".
        assertEquals("Success", call(linked, "applycode", "linkcode=SCH100&specialnote=Gate+2").getString("message"));
        ActivityMyWallet schoolWallet = open(home(linked, true), R.id.llMyWallet, ActivityMyWallet.class);
        assertEquals("650", ((NumberPicker) schoolWallet.findViewById(R.id.numberpicker)).getDisplayedValues()[0]);
        // Index 2 holds 2000, so for a linked school the picker's list starts at 650 rather than
        // 1500.
        assertEquals("2000", ((NumberPicker) schoolWallet.findViewById(R.id.numberpicker)).getDisplayedValues()[2]);
        assertEquals("650", next(schoolWallet, R.id.tvProceed, ActivityPayMoney.class).getStringExtra("payAmount"));
    }

    @Test
    public void trialPlanIsBlockedWhenTheProductListOpensTheWallet() throws Exception {
        ActivityHome home = home(CUSTOMER, true);
        ActivityMyWallet fromHome = open(home, R.id.llMyWallet, ActivityMyWallet.class);
        // Opened from Home, the trial plan tile leads straight to the trial dates.
        next(fromHome, R.id.rlTrialPlan, ActivitySelectDateForTrialPlan.class);

        // as ActivityProductList opens it when the balance falls short
        Intent fromList = new Intent(home, ActivityMyWallet.class).putExtra("from", "productList");
        // Built directly with the extra, without Home, as the product list would start it.
        ActivityMyWallet wallet = Robolectric.buildActivity(ActivityMyWallet.class, fromList).setup().get();
        wallet.findViewById(R.id.rlTrialPlan).performClick();
        assertEquals(wallet.getString(R.string.message_can_not_book_trial_plan), dialogText());
        press(DialogAction.POSITIVE);
        // Dismissing the refusal must start no screen at all.
        assertNull(shadowOf(wallet).getNextStartedActivity());
        // The plan passes on where the wallet was opened from as fromScreen.
        assertEquals("productList", next(wallet, R.id.rlSmartStart, ActivityPayMoney.class).getStringExtra("fromScreen"));
    }

    @Test
    public void walletAndTrialScreensPostATurnedDownPendingCreditOnceEach() throws Exception {
        ActivityHome home = home(CUSTOMER, true);
        SessionManager.setIsOnlinePaymentCalled(true);
        SessionManager.setPbal("1500");
        SessionManager.setWbal("1500");
        SessionManager.setTxnId("pay_turned_down7");
        // answering answers every path ending in ".walletOnline" with the turned-down body and
        // lets all other calls reach the backend; it returns how many such calls were made.
        int posts = TestBackend.answering("walletOnline", "{\"message\": \"Wallet Not Updated\"}", () -> {
            // Each screen is opened and settled inside the step, so its post is counted before the
            // usual client is put back.
            TestBackend.open(ActivityMyWallet.class, new Intent(home, ActivityMyWallet.class));
            TestBackend.open(ActivityTrial.class, new Intent(home, ActivityTrial.class));
        });
        // One post per screen: the wallet and the trial screen each try once.
        assertEquals(2, posts);
        // A turned-down reply leaves the flag set, so the credit stays pending.
        assertEquals(true, SessionManager.isOnlinePaymentCalled());
    }

    // ------------------------------------------------------------------ shared steps

    /** Signed in as sign-in leaves it, the app started again, Home loaded (with the profile's address when it has one). */
    static ActivityHome home(String mobile, boolean hasAddress) throws Exception {
        HomeTest.signedIn(mobile);
        SessionManager.setFirstName("Asha");
        SessionManager.setLastName("Patel");
        // startAgain supplies the Intent Home gets when the app starts anew after sign-in.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, HomeTest.startAgain()).setup().get();
        TestBackend.waitFor(() -> SatvrasApp.cookieListInString.contains("sid=") && !SatvrasApp.itemDataList.isEmpty()
                && (!hasAddress || !SatvrasApp.addressList.isEmpty()));
        // settle then waits for any calls still in flight, so the first tap lands on a loaded
        // screen.
        TestBackend.settle();
        return home;
    }

    /** Clicks a view and returns the Intent of the screen it started, checking its class. */
    static Intent next(Activity activity, int view, Class<? extends Activity> expected) throws Exception {
        activity.findViewById(view).performClick();
        // TestBackend.next runs the looper for up to ten seconds until the screen starts another.
        Intent next = TestBackend.next(activity);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T open(Activity activity, int view, Class<T> expected) throws Exception {
        return TestBackend.open(expected, next(activity, view, expected));
    }

    /** Waits for a MaterialDialog with content and returns its message. */
    static String dialogText() throws Exception {
        // The cast below relies on this wait having seen a showing MaterialDialog.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /**
     * Does not wait, so callers first call dialogText to be sure the dialog is showing.
     */
    static void press(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    static JSONObject newestWallet(String mobile) {
        // Uses the first name that docNames returns; get(0) throws if the user has no Wallet doc.
        return TestBackend.BACKEND.doc("Wallet", TestBackend.BACKEND.docNames("Wallet", mobile).get(0));
    }

    /** Calls a backend method as the given user (another session than the app's), for setting up state. */
    static JSONObject call(String mobile, String method, String form) throws Exception {
        // These test.user methods exist only for setting up state, unlike the frappe path the app
        // itself calls.
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.BACKEND.baseUrl() + "/api/method/test.user." + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", TestBackend.BACKEND.sessionCookie(mobile));
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failed setup call fails the test here.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
