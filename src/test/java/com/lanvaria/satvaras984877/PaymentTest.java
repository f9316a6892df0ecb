/*
 * Checks recharging the wallet from the pay screen, reached through Home and the wallet picker's
 * first amount of 1500. A cash request credits the wallet at once and then moves on to the
 * calendar. The online and Paytm buttons fail with the default unpaid answers; with PaidGateways
 * on, they post an Online credit of 1500, which paidFollowsWalletOnline checks. Two more tests
 * replace the walletOnline reply with a refusal and take the network down during a cash request,
 * checking the dialog each shows.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.WalletTest.CUSTOMER;
import static com.lanvaria.satvaras984877.WalletTest.dialogText;
import static com.lanvaria.satvaras984877.WalletTest.home;
import static com.lanvaria.satvaras984877.WalletTest.newestWallet;
import static com.lanvaria.satvaras984877.WalletTest.open;
import static com.lanvaria.satvaras984877.WalletTest.press;
import static com.lanvaria.satvaras984877.TestBackend.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;

import common.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Recharging the wallet from its picker: cash request, Razorpay and Paytm (stand-ins unpaid, or paid by the test). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @After
    public void unpaidAgain() {
        // The gateway answers are static, so they are reset to unpaid for the next test.
        PaidGateways.off();
    }

    @Test
    public void cashRequestSavesAWalletDocThenShowsBalanceAndSuccess() throws Exception {
        ActivityPayMoney pay = payScreen();
        // Read from the backend, so the session balance can be compared with before + 1500 later.
        long before = (long) TestBackend.BACKEND.availableBalance(CUSTOMER);
        pay.findViewById(R.id.llPayCash).performClick();
        // The confirmation dialog is up right after the click, before any request is made.
        assertEquals(pay.getString(R.string.message_cash_request), dialogText());
        press(DialogAction.POSITIVE);

        waitDialog(pay.getString(R.string.message_cash_request_called_successfully));
        JSONObject doc = newestWallet(CUSTOMER);
        assertEquals("Cash", doc.getString("payment_method"));
        assertEquals("Payment", doc.getString("payment_type"));
        assertEquals(1500, doc.getInt("payable_amount"));
        // The session balance rises by the full 1500 once the cash request succeeds.
        assertEquals(before + 1500, SessionManager.getAvailableBalance());
        press(DialogAction.POSITIVE);
        // OK on the success dialog moves on to the calendar.
        assertEquals(ActivityProductCalander.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void razorpayUnpaidShowsFailureAndPaidPostsWalletOnline() throws Exception {
        ActivityPayMoney pay = payScreen();
        // The wallet doc count before the unpaid attempt, which must not change.
        int docs = TestBackend.BACKEND.docNames("Wallet", CUSTOMER).size();
        pay.findViewById(R.id.llPayOnline).performClick();
        assertTrue(dialogText().startsWith("Payment failed: "));
        press(DialogAction.POSITIVE);
        assertEquals(docs, TestBackend.BACKEND.docNames("Wallet", CUSTOMER).size());

        PaidGateways.on();
        long before = (long) TestBackend.BACKEND.availableBalance(CUSTOMER);
        pay.findViewById(R.id.llPayOnline).performClick();
        // pay_ is the prefix PaidGateways gives Razorpay payment ids.
        paidFollowsWalletOnline(pay, "pay_", before);
    }

    @Test
    public void paytmGetsTheChecksumThenUnpaidShowsFailureAndPaidPostsWalletOnline() throws Exception {
        ActivityPayMoney pay = payScreen();
        int docs = TestBackend.BACKEND.docNames("Wallet", CUSTOMER).size();
        pay.findViewById(R.id.ivPaytm).performClick();
        // the stand-in is reached only once the checksum script answered a CHECKSUMHASH
        waitDialog(pay.getString(R.string.message_payment_not_done));
        // An unpaid Paytm answer saves no wallet doc.
        assertEquals(docs, TestBackend.BACKEND.docNames("Wallet", CUSTOMER).size());
        press(DialogAction.POSITIVE);
        // Even the unpaid path moves on to the calendar after OK.
        assertEquals(ActivityProductCalander.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        PaidGateways.on();
        // A fresh pay screen, since the first one has already left for the calendar.
        ActivityPayMoney again = payScreen();
        long before = (long) TestBackend.BACKEND.availableBalance(CUSTOMER);
        again.findViewById(R.id.ivPaytm).performClick();
        paidFollowsWalletOnline(again, "TXN", before);
    }

    @Test
    public void paidButTheCreditTurnedDownIsPostedOnceAndItsReplyShown() throws Exception {
        ActivityPayMoney pay = payScreen();
        int docs = TestBackend.BACKEND.docNames("Wallet", CUSTOMER).size();
        PaidGateways.on();
        // The refusal replaces walletOnline's reply only while the click and settle run, and posts
        // counts the requests made.
        int posts = TestBackend.answering("walletOnline", "{\"message\": \"Wallet Not Updated\"}", () -> {
            pay.findViewById(R.id.llPayOnline).performClick();
            TestBackend.settle();
        });
        assertEquals(1, posts);
        assertEquals("Wallet Not Updated", dialogText());
        // A refused credit saves no wallet doc.
        assertEquals(docs, TestBackend.BACKEND.docNames("Wallet", CUSTOMER).size());
        assertTrue(SessionManager.isOnlinePaymentCalled()); // still owed: Home posts it again when next shown
    }

    @Test
    public void cashRequestWithTheNetworkDownDropsTheLoaderAndSaysSo() throws Exception {
        ActivityPayMoney pay = payScreen();
        pay.findViewById(R.id.llPayCash).performClick();
        // Only the request started by confirming the cash dialog runs with the network down.
        TestBackend.offline(() -> press(DialogAction.POSITIVE));
        waitDialog(pay.getString(R.string.message_unable_to_connect));
        assertNull(pay.cm);
    }

    /** Home, its wallet tile, the picker's first amount (1500), on to the pay screen. */
    private static ActivityPayMoney payScreen() throws Exception {
        ActivityMyWallet wallet = open(home(CUSTOMER, true), R.id.llMyWallet, ActivityMyWallet.class);
        return open(wallet, R.id.tvProceed, ActivityPayMoney.class);
    }

    /**
     * Shared by both paid paths; the prefix tells which gateway's id was saved.
     */
    private static void paidFollowsWalletOnline(ActivityPayMoney pay, String txnPrefix, long before) throws Exception {
        // the customer is linked to a health advisor and partner: the app offers to unlink; keep them
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitDialog(pay.getString(R.string.message_payment_success));
        JSONObject doc = newestWallet(CUSTOMER);
        assertEquals("Online", doc.getString("payment_method"));
        assertTrue(doc.getString("transaction_id").startsWith(txnPrefix));
        assertEquals(1500, doc.getInt("wallet_balance"));
        // The backend and session balances both rise by 1500.
        assertEquals(before + 1500, (long) TestBackend.BACKEND.availableBalance(CUSTOMER));
        assertEquals(before + 1500, SessionManager.getAvailableBalance());
        // Once the credit is posted, the session flag is cleared, unlike the refused case where it
        // stays set.
        assertTrue(!SessionManager.isOnlinePaymentCalled());
    }
}
