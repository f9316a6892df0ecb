/*
 * Drives the juice gift flow under Robolectric: sign in, open Home, tap the gift tile, take a date
 * and the morning slot, fill a basket, fill the recipient form, then either save straight from the
 * wallet or go through the pay screen. Each screen is opened by hand from the intent the previous
 * one started. Results travel back up the chain through forResult and answer, as
 * startActivityForResult would carry them on a device. Tests share state through
 * TestBackend.BACKEND (orders, wallet documents, balances), the static lists on SatvrasApp and
 * SessionManager. PaidGateways decides whether an online payment comes back paid.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.TestBackend.next;
import static com.lanvaria.satvaras984877.TestBackend.text;
import static com.lanvaria.satvaras984877.TestBackend.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cc.cloudist.acplibrary.ACProgressFlower;

import common.SessionManager;

import java.util.function.Predicate;

import model.ItemModel;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A juice gift from Home's gift tile, paid from the wallet or topped up online; its date, basket and recipient checks. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    /**
     * Puts online payments back to the unpaid answer after each test, so a test that calls
     * PaidGateways.on() does not carry paid answers into the next one.
     */
    @After
    public void unpaid() {
        PaidGateways.off();
    }

    /**
     * With 500 in the wallet the basket's 100 is covered, so submitting the recipient saves the
     * order at once and opens the planner instead of the pay screen.
     */
    @Test
    public void juiceGiftPaidFromTheWalletIsSavedAndOpensThePlanner() throws Exception {
        String mobile = "9800009101";
        customer(mobile, 500, false);
        ActivitySelectGiftAddress address = sendGift(toProducts(mobile), "balance", "balance");

        Intent planner = next(address);
        assertEquals(ActivityProductCalander.class.getName(), planner.getComponent().getClassName());
        assertEquals(TOMORROW, planner.getStringExtra("orderDate"));
        JSONObject order = onlyOrder(mobile);
        assertEquals("Gift", order.getString("order_category"));
        assertEquals(TOMORROW, order.getString("delivery_date"));
        assertEquals("Morning 7 to 10", order.getString("delivery_time"));
        assertEquals("Happy birthday", order.getString("terms"));
        assertTrue(order.getString("address_display").startsWith("Ravi Shah, 12 Lake View"));
        assertTrue(order.getString("address_display").contains("Ahmedabad"));
        assertEquals("balance", order.getJSONArray("items").getJSONObject(0).getString("item_code"));
        assertEquals(2, order.getJSONArray("items").getJSONObject(0).getInt("qty"));
        assertEquals(100, order.getInt("base_grand_total"));
        // 500 credited minus the 100 order leaves 400.
        assertEquals(400, (long) TestBackend.BACKEND.availableBalance(mobile));
    }

    @Test
    public void juiceGiftShortfallIsPaidOnlineThenSaved() throws Exception {
        String mobile = "9800009102";
        customer(mobile, 0, false);
        ActivitySelectProductForGift products = toProducts(mobile);
        plus(products, "balance");
        // With nothing in the wallet, the first + raises the recharge prompt; "Continue" lets the
        // basket go on at the standard rate.
        waitDialog("You do not have enough balance. Please recharge.");
        press(DialogAction.NEGATIVE); // "Continue"
        plus(products, "balance");
        assertEquals("60", text(products, R.id.tvTotalAmount)); // standard rate: no balance
        ActivitySelectGiftAddress address = toAddress(products, "60");
        fillRecipient(address, "Ravi Shah", "9812345678", "12 Lake View", "380015", true);
        address.findViewById(R.id.tvSubmit).performClick();
        // The balance is 0, so the whole basket total of 60 is what the pay screen is asked to
        // collect.
        Intent payIntent = next(address);
        assertEquals("60", payIntent.getStringExtra("payAmount"));
        ActivityPayMoneyForGift pay = forResult(address, ActivityPayMoneyForGift.class, payIntent); // the recipient's form waits for the payment

        // A failed payment must leave nothing behind: no Sales Order and no Wallet entry for this
        // number.
        pay.findViewById(R.id.llPayOnline).performClick(); // the stand-in answers unpaid
        waitDialog("Payment failed");
        press(DialogAction.POSITIVE);
        assertTrue(TestBackend.BACKEND.docNames("Sales Order", mobile).isEmpty());
        assertTrue(TestBackend.BACKEND.docNames("Wallet", mobile).isEmpty());

        PaidGateways.on();
        pay.findViewById(R.id.llPayOnline).performClick();
        waitDialog("Your payment was successful.");
        press(DialogAction.POSITIVE);
        assertTrue(pay.isFinishing());
        answer(address, pay); // the form's progress dialog goes and the form hands the recipient back to the basket
        assertFalse(progressShowing());
        answer(products, address);

        waitDialog("Your order was placed successfully.");
        JSONObject order = onlyOrder(mobile);
        assertEquals("Gift", order.getString("order_category"));
        assertEquals("Paid", order.getString("payment"));
        assertEquals(60, order.getInt("base_grand_total"));
        assertTrue(order.getString("address_display").startsWith("Ravi Shah"));
        JSONObject wallet = TestBackend.BACKEND.doc("Wallet", TestBackend.BACKEND.docNames("Wallet", mobile).get(0));
        assertEquals("Online", wallet.getString("payment_method"));
        // The 60 paid online is booked as an Online wallet entry and then spent on the 60 order,
        // which is why the available balance ends at 0.
        assertEquals(60, wallet.getInt("wallet_balance"));
        assertEquals(0, (long) TestBackend.BACKEND.availableBalance(mobile));
        // Pressing OK on the "placed" dialog is what finishes the basket.
        press(DialogAction.POSITIVE);
        assertTrue(products.isFinishing());
    }

    /** The pay screen's back arrow returns to the recipient's form, whose progress dialog goes, so the form can be sent again. */
    @Test
    public void leavingThePayScreenFreesTheRecipientForm() throws Exception {
        // 25 in the wallet is short of the basket's 100, so submitting the recipient starts the
        // pay screen for a result while the form keeps its progress dialog up.
        String mobile = "9800009105";
        customer(mobile, 25, false);
        ActivitySelectGiftAddress address = sendGift(toProducts(mobile), "balance", "energy");
        ActivityPayMoneyForGift pay = forResult(address, ActivityPayMoneyForGift.class, next(address));
        assertTrue(progressShowing());
        pay.findViewById(R.id.ivBack).performClick();
        // Whatever result the pay screen set on its way out reaches the form, and that is what
        // takes the progress dialog down.
        answer(address, pay);
        assertFalse(progressShowing());
        assertFalse(address.isFinishing());
    }

    /** With a balance owed, the pay screen asks for the basket and the debt, as the basket's header showed. */
    @Test
    public void juiceGiftWithABalanceOwedAsksForTheBasketAndTheDebt() throws Exception {
        String mobile = "9800009106";
        // No credit is given. One item saved against yesterday is what leaves a balance owed.
        TestBackend.BACKEND.saveOrder(mobile, new JSONObject().put("delivery_date", LocalDate.now().minusDays(1).toString())
                .put("items", new JSONArray().put(new JSONObject().put("item_code", "balance").put("qty", 1))));
        ActivitySelectProductForGift products = toProducts(mobile);
        plus(products, "balance");
        waitDialog("You do not have enough balance. Please recharge.");
        press(DialogAction.NEGATIVE); // "Continue"
        plus(products, "balance");
        assertEquals("120", text(products, R.id.tvAvailableBalance));
        ActivitySelectGiftAddress address = toAddress(products, "60");
        fillRecipient(address, "Ravi Shah", "9812345678", "12 Lake View", "380015", true);
        address.findViewById(R.id.tvSubmit).performClick();
        Intent payIntent = next(address);
        assertEquals("120", payIntent.getStringExtra("payAmount"));
        assertEquals("120", payIntent.getStringExtra("getAmount"));
    }

    /** A gift topped up from a balance left is saved at the subscriber rate it was shown at, not the standard rate. */
    @Test
    public void juiceGiftToppedUpFromABalanceLeftCostsWhatWasShown() throws Exception {
        // 25 in the wallet against the basket's 100 forces an online top-up. The saved total stays
        // at the 100 shown, and the balance ends at 0 once the order takes it.
        String mobile = "9800009104";
        customer(mobile, 25, false);
        ActivitySelectProductForGift products = toProducts(mobile);
        ActivitySelectGiftAddress address = sendGift(products, "balance", "energy");
        ActivityPayMoneyForGift pay = forResult(address, ActivityPayMoneyForGift.class, next(address));
        PaidGateways.on();
        pay.findViewById(R.id.llPayOnline).performClick();
        waitDialog("Your payment was successful.");
        press(DialogAction.POSITIVE);
        answer(address, pay);
        answer(products, address);
        waitDialog("Your order was placed successfully.");
        assertEquals(100, onlyOrder(mobile).getInt("base_grand_total"));
        assertEquals(0, (long) TestBackend.BACKEND.availableBalance(mobile));
    }

    /**
     * Opened without forResult, so the pay screen has no caller here. answering swaps in a reply
     * for walletOnline while the block runs and returns how many times it was posted. 1 means each
     * paid click posts the credit exactly once.
     */
    @Test
    public void paidButTheCreditTurnedDownOrGarbledIsPostedOnceAndTheUserTold() throws Exception {
        String mobile = "9800009105";
        customer(mobile, 25, false);
        ActivityPayMoneyForGift pay = open(ActivityPayMoneyForGift.class, next(sendGift(toProducts(mobile), "balance", "energy")));
        PaidGateways.on();
        assertEquals(1, TestBackend.answering("walletOnline", "{\"message\": \"Wallet Not Updated\"}", () -> {
            pay.findViewById(R.id.llPayOnline).performClick();
            TestBackend.settle();
        }));
        waitDialog("Wallet Not Updated");
        press(DialogAction.POSITIVE);
        assertEquals(1, TestBackend.answering("walletOnline", "<html>Bad Gateway</html>", () -> {
            pay.findViewById(R.id.llPayOnline).performClick();
            TestBackend.settle();
        }));
        waitDialog(pay.getString(R.string.message_please_try_again));
        assertTrue(TestBackend.BACKEND.docNames("Sales Order", mobile).isEmpty());
    }

    @Test
    public void giftDateRefusesHolidayAndTodayAndTheEmptyBasketGoesNowhere() throws Exception {
        String mobile = "9800009103";
        customer(mobile, 100, false);
        ActivitySelectGiftDate date = toDate(mobile);
        assertEquals("Send gift on date", text(date, R.id.tvLabelDate));
        // Ten days ahead falls on a staff holiday in the backend's calendar, and today is refused
        // as well. Neither tap changes the chosen day, so Next still passes TOMORROW.
        tapDay(date, LocalDate.now().plusDays(10).toString());
        waitDialog("Staff Holiday");
        press(DialogAction.POSITIVE);
        tapDay(date, LocalDate.now().toString());
        waitDialog("You can not select a past date or today.");
        press(DialogAction.POSITIVE);
        date.findViewById(R.id.tvNext).performClick();
        assertEquals(TOMORROW, next(date).getStringExtra("selectedDateForGift")); // neither was taken

        tapDay(date, LocalDate.now().plusDays(3).toString());
        date.findViewById(R.id.tvNext).performClick();
        assertEquals(LocalDate.now().plusDays(3).toString(), next(date).getStringExtra("selectedDateForGift"));

        ActivitySelectProductForGift products = toProducts(date);
        products.findViewById(R.id.tvSubmit).performClick();
        // A condition that is already true is used only to let the screen's queued work run before
        // checking that an empty basket started nothing.
        TestBackend.waitFor(() -> true);
        assertNull(shadowOf(products).getNextStartedActivity());
    }

    @Test
    public void recipientFormRefusesEachMissingPartOnBothGiftScreens() throws Exception {
        // The juice form is handed a basket total, while the mango form is opened with an empty
        // intent. The same refusals are expected on both.
        Intent juice = new Intent().putExtra("totalAmount", 60L);
        checkRecipientForm(open(ActivitySelectGiftAddress.class, juice));
        checkRecipientForm(open(GiftMangoSelectAddressActivity.class, new Intent()));
    }

    /** Each missing or short part is refused with its message; nothing is started or returned until the form is whole. */
    static void checkRecipientForm(Activity form) throws Exception {
        // Each row spoils one part; the last row spoils none of the text. The city is never picked
        // (fillRecipient gets false), so the first six refusals show that name, contact, address
        // and pincode are all checked before the city.
        String[][] cases = {
                {"", "9812345678", "12 Lake View", "380015", "Please enter the name."},
                {"Ravi Shah", "", "12 Lake View", "380015", "Please enter the contact number."},
                {"Ravi Shah", "981234567", "12 Lake View", "380015", "The contact number should be of 10 digits."},
                {"Ravi Shah", "9812345678", "", "380015", "Please enter the address."},
                {"Ravi Shah", "9812345678", "12 Lake View", "", "Please enter the pincode."},
                {"Ravi Shah", "9812345678", "12 Lake View", "38001", "The pincode must be of 6 digits."},
                {"Ravi Shah", "9812345678", "12 Lake View", "380015", "Please select a city."}};
        for (String[] c : cases) {
            fillRecipient(form, c[0], c[1], c[2], c[3], false);
            form.findViewById(R.id.tvSubmit).performClick();
            waitDialog(c[4]);
            // The refusal is dismissed so that the next case's waitDialog sees a fresh dialog.
            ShadowDialog.getLatestDialog().dismiss();
            assertFalse(form.isFinishing());
            assertNull(shadowOf(form).getNextStartedActivity());
        }
    }

    // ------------------------------------------------------------------ shared steps

    /** A new customer with a wallet credit and, if asked, a primary address saved as the profile screen saves it. */
    static void customer(String mobile, double credit, boolean address) throws Exception {
        // The profile is posted as the form-encoded string the profile screen sends, with "+"
        // standing for spaces.
        if (address) {
            TestBackend.saveProfile(mobile, "name=&isprimary=1&fname=Mira&lname=Joshi&address1=7+Lake+View&address2=Bodakdev"
                    + "&area=Bodakdev&city=Ahmedabad&pincode=380054");
        }
        if (credit > 0) {
            TestBackend.BACKEND.credit(mobile, credit, "Payment");
        }
    }

    /** Opens Home signed in and waits for what it loads (holidays, balance, catalogue, server date, profile). */
    static ActivityHome home(String mobile, boolean address) throws Exception {
        HomeTest.signedIn(mobile);
        // setup() takes Home through create, start and resume. The wait then holds until the
        // "balance" product is in the catalogue, holidays and the server date are loaded, and, if
        // asked, the saved address.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        TestBackend.waitFor(() -> item("balance") != null && !SatvrasApp.holidayList.isEmpty()
                && !SatvrasApp.serverTodayDate.isEmpty() && (!address || !SessionManager.getAddressOne().isEmpty()));
        return home;
    }

    static ActivitySelectGiftDate toDate(String mobile) throws Exception {
        ActivityHome home = home(mobile, false);
        // The gift tile is llRewards. Its intent is marked from=gift, and that intent opens the
        // date screen.
        home.findViewById(R.id.llRewards).performClick();
        Intent intent = next(home);
        assertEquals("gift", intent.getStringExtra("from"));
        return open(ActivitySelectGiftDate.class, intent);
    }

    static ActivitySelectProductForGift toProducts(String mobile) throws Exception {
        return toProducts(toDate(mobile));
    }

    static ActivitySelectProductForGift toProducts(ActivitySelectGiftDate date) throws Exception {
        // No day is tapped, so Next carries the default date. The 7 to 10 morning slot is what
        // gives the order's "Morning 7 to 10".
        date.findViewById(R.id.tvNext).performClick();
        ActivitySelectTimeSlotForGift slots = open(ActivitySelectTimeSlotForGift.class, next(date));
        slots.findViewById(R.id.rlMorning7to10).performClick();
        return open(ActivitySelectProductForGift.class, next(slots));
    }

    static ActivitySelectGiftAddress toAddress(ActivitySelectProductForGift products, String total) throws Exception {
        products.findViewById(R.id.tvSubmit).performClick();
        Intent intent = next(products);
        // The extra is a long. The -1 default makes a missing total fail the comparison instead of
        // passing by chance.
        assertEquals(Long.parseLong(total), intent.getLongExtra("totalAmount", -1));
        return forResult(products, ActivitySelectGiftAddress.class, intent);
    }

    /** Two products in the gift's basket, shown as 100 (subscriber rate: the wallet has money); the recipient's form filled and sent. */
    static ActivitySelectGiftAddress sendGift(ActivitySelectProductForGift products, String first, String second) throws Exception {
        plus(products, first);
        plus(products, second);
        // Both calls use 100 whatever the two products are, as the tests that call this expect
        // when the wallet holds money.
        assertEquals("100", text(products, R.id.tvTotalAmount));
        ActivitySelectGiftAddress address = toAddress(products, "100");
        fillRecipient(address, "Ravi Shah", "9812345678", "12 Lake View", "380015", true);
        address.findViewById(R.id.tvSubmit).performClick();
        return address;
    }

    /**
     * A linear search by exact name over the loaded catalogue. It returns null until the catalogue
     * holds the product, which is what home()'s wait relies on.
     */
    static ItemModel item(String name) {
        for (ItemModel m : SatvrasApp.itemDataList) {
            if (name.equals(m.getName())) {
                return m;
            }
        }
        return null;
    }

    /** Presses + on the named product's row of the screen's list. */
    static void plus(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.lvFoodList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter with no recycled view, so a product is
            // reached even if the list has not laid it out.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tvProductName)).getText().toString())) {
                row.findViewById(R.id.ivPlus).performClick();
                return;
            }
        }
        // A missing product fails the test here rather than leaving the basket unchanged without
        // notice.
        throw new AssertionError("no product " + name);
    }

    static void fillRecipient(Activity form, String name, String contact, String line1, String pincode, boolean city) throws Exception {
        ((TextView) form.findViewById(R.id.edtUserName)).setText(name);
        ((TextView) form.findViewById(R.id.edtContactNumber)).setText(contact);
        ((TextView) form.findViewById(R.id.edtAddressOne)).setText(line1);
        ((TextView) form.findViewById(R.id.edtPincode)).setText(pincode);
        ((TextView) form.findViewById(R.id.edtOccasion)).setText("Happy birthday");
        // When false, neither salutation nor city is chosen. The refusal cases count on this to
        // reach "Please select a city."
        if (city) {
            form.findViewById(R.id.rlSalutation).performClick();
            clickText(form, "Mr.");
            form.findViewById(R.id.rlCity).performClick();
            clickText(form, "Ahmedabad");
            assertEquals("Ahmedabad", text(form, R.id.tvCity));
        }
    }

    /** Clicks the clickable text (an ActionSheet row) shown over the screen. */
    static void clickText(Activity screen, String text) throws Exception {
        TestBackend.waitFor(() -> true);
        // Matches only a clickable TextView whose text is exactly the one asked for, searching the
        // whole content tree of the screen.
        View row = find(screen.findViewById(android.R.id.content), v -> v instanceof TextView && v.hasOnClickListeners()
                && text.contentEquals(((TextView) v).getText()));
        if (row == null) {
            throw new AssertionError("no row " + text);
        }
        row.performClick();
        TestBackend.waitFor(() -> true);
    }

    /** Taps a day on the screen's calendar, paging months as needed. */
    static void tapDay(Activity screen, String day) {
        PlannerSteps.tap(screen, LocalDate.parse(day));
    }

    /**
     * Depth-first and pre-order: a view is tested before its children, and the first match in
     * child order wins. It returns null when nothing matches.
     */
    static View find(View v, Predicate<View> m) {
        if (m.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), m);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Pinning the component to this package and class lets an intent taken from next(), or a
        // blank one, open exactly the screen asked for.
        return TestBackend.open(screen, intent.setClassName("com.lanvaria.satvaras984877", screen.getName()));
    }

    /** Opens the screen the parent started for a result, knowing its caller as it would on a device. */
    static <T extends Activity> T forResult(Activity parent, Class<T> screen, Intent intent) {
        // A started-for-result record must exist with a non-negative request code. Setting the
        // calling activity gives the child the caller a device would report.
        assertTrue(shadowOf(parent).getNextStartedActivityForResult().requestCode >= 0);
        T child = open(screen, intent);
        shadowOf(child).setCallingActivity(parent.getComponentName());
        return child;
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    static void answer(Activity parent, Activity child) {
        // The child must already be finishing. Its own intent, result code and result data are
        // delivered to the parent as the answer to that request.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void press(DialogAction action) throws Exception {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        TestBackend.waitFor(() -> true);
    }

    /** Whether a screen's progress dialog (ACProgressFlower) is showing. */
    static boolean progressShowing() {
        // Every dialog shown so far is scanned, not just the latest, because a message dialog may
        // be on top of the progress one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ACProgressFlower && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static JSONObject onlyOrder(String mobile) {
        // Exactly one order is required, so a duplicate save fails here.
        assertEquals(1, TestBackend.BACKEND.docNames("Sales Order", mobile).size());
        return TestBackend.BACKEND.doc("Sales Order", TestBackend.BACKEND.docNames("Sales Order", mobile).get(0));
    }
}
