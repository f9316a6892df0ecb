/*
 * Walks the mango ordering screens from Home through the store and its mango options, then checks
 * what the test backend saved and what the wallet holds afterwards. Helpers at the bottom each
 * advance one or more screens by clicking and opening the next started intent. They store the date
 * and slot screens in fields, so a test can later wait for them to finish. Most tests seed a
 * balance so that one 1200 box is either covered by the wallet or leaves a shortfall for the pay
 * screens to collect. PaidGateways switches the payment libraries to a paid answer, and the @After
 * method switches them back.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.GiftTest.answer;
import static com.lanvaria.satvaras984877.GiftTest.customer;
import static com.lanvaria.satvaras984877.GiftTest.fillRecipient;
import static com.lanvaria.satvaras984877.GiftTest.forResult;
import static com.lanvaria.satvaras984877.GiftTest.onlyOrder;
import static com.lanvaria.satvaras984877.GiftTest.open;
import static com.lanvaria.satvaras984877.GiftTest.plus;
import static com.lanvaria.satvaras984877.GiftTest.press;
import static com.lanvaria.satvaras984877.GiftTest.tapDay;
import static com.lanvaria.satvaras984877.TestBackend.next;
import static com.lanvaria.satvaras984877.TestBackend.text;
import static com.lanvaria.satvaras984877.TestBackend.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mango boxes from the store, for oneself or as a gift, paid from the wallet or with the shortfall paid. */
@RunWith(RobolectricTestRunner.class)
public class MangoTest {

    /**
     * The day both date screens are expected to hold when no day is tapped. Joda's toString gives
     * the yyyy-MM-dd form that delivery_date is compared with.
     */
    static final String DAY_AFTER_TOMORROW = LocalDate.now().plusDays(2).toString();

    /**
     * Set by the navigation helpers. The success-dialog tests wait until these screens finish
     * along with the box or product screen.
     */
    private Activity date, slots;

    @After
    public void unpaid() {
        // The gateway answers live in static fields, so a paid answer left on would make the next
        // test's unpaid path pay.
        PaidGateways.off();
    }

    @Test
    public void mangoBoxPaidFromTheWalletIsSavedAndClosesTheMangoScreens() throws Exception {
        String mobile = "9800009201";
        // With 1300 in the wallet, one 1200 box is covered and 100 remains, as asserted below.
        customer(mobile, 1300, true);
        date = toMangoDate(mobile);
        // Three days ahead is later than the day-after-tomorrow default, so the saved
        // delivery_date proves the tap was used.
        String day = LocalDate.now().plusDays(3).toString();
        tapDay(date, day);
        MangoSelectBoxActivity box = toBox(R.id.rlEvening4to6);
        assertEquals("1200", text(box, R.id.tvTotalAmount));
        box.findViewById(R.id.tvSubmit).performClick();

        waitDialog("Your order was placed successfully.");
        JSONObject order = onlyOrder(mobile);
        assertEquals("Mango", order.getString("order_category"));
        assertEquals(day, order.getString("delivery_date"));
        assertEquals("Evening 4 to 6", order.getString("delivery_time"));
        assertEquals("Paid", order.getString("payment"));
        assertTrue(order.getString("address_display").contains("7 Lake View"));
        assertMangoBoxes(order, 1);
        assertEquals(100, (long) TestBackend.BACKEND.availableBalance(mobile));
        press(DialogAction.POSITIVE);
        // OK on the success dialog closes the box, slot and date screens together.
        TestBackend.waitFor(() -> box.isFinishing() && slots.isFinishing() && date.isFinishing());
    }

    /** Submit on a box with nothing added sends no order: no request is started and nothing is saved. */
    @Test
    public void anEmptyMangoBoxIsNotOrdered() throws Exception {
        String mobile = "9800009206";
        customer(mobile, 1300, true);
        date = toMangoDate(mobile);
        MangoSelectBoxActivity box = toEmptyBox(R.id.rlMorning5to7);
        ListView list = box.findViewById(R.id.lvFoodList);
        // Waits until the list shows its one product, then lets loading requests finish. That way
        // the call count taken after Submit sees only what Submit started.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        TestBackend.settle();

        box.findViewById(R.id.tvSubmit).performClick();
        // Running plus queued calls must both be zero right after the click.
        assertEquals(0, TestBackend.calls().runningCallsCount() + TestBackend.calls().queuedCallsCount());
        TestBackend.settle();
        assertTrue(TestBackend.BACKEND.docNames("Sales Order", mobile).isEmpty());
        assertFalse(box.isFinishing());
    }

    @Test
    public void mangoBoxShortfallGoesToPayMoneyWhoseCashRequestSavesTheOrder() throws Exception {
        String mobile = "9800009202";
        // 1000 against a 1200 box leaves a 200 shortfall. It is shown on the box screen and passed
        // to the pay screen as a string extra.
        customer(mobile, 1000, true);
        date = toMangoDate(mobile);
        MangoSelectBoxActivity box = toBox(R.id.rlMorning5to7);
        assertEquals("200", text(box, R.id.tvPayAmount));
        box.findViewById(R.id.tvSubmit).performClick();
        Intent payIntent = next(box);
        assertEquals(ActivityPayMoney.class.getName(), payIntent.getComponent().getClassName());
        assertEquals("200", payIntent.getStringExtra("payAmount"));
        // Opened for a result, so the box can later receive the pay screen's answer.
        ActivityPayMoney pay = forResult(box, ActivityPayMoney.class, payIntent);

        pay.findViewById(R.id.llPayCash).performClick();
        waitDialog("Our executive will collect the cash");
        press(DialogAction.POSITIVE);
        waitDialog("Your cash collection request was received successfully.");
        JSONObject order = onlyOrder(mobile);
        assertEquals("Mango", order.getString("order_category"));
        assertEquals(DAY_AFTER_TOMORROW, order.getString("delivery_date"));
        assertEquals("Morning 5 to 7", order.getString("delivery_time"));
        assertEquals("Cash On Delivery", order.getString("payment"));
        assertTrue(order.getString("terms").contains("Collect Rs.200 Only."));
        assertMangoBoxes(order, 1);
        // The cash request records a 200 Cash credit, and 1000 + 200 − 1200 leaves 0 available.
        JSONObject wallet = TestBackend.BACKEND.doc("Wallet", TestBackend.BACKEND.docNames("Wallet", mobile).get(0));
        assertEquals("Cash", wallet.getString("payment_method"));
        assertEquals(200, wallet.getInt("wallet_balance"));
        assertEquals(0, (long) TestBackend.BACKEND.availableBalance(mobile));
        press(DialogAction.POSITIVE);
        // After the second OK, the pay screen starts the calendar.
        assertEquals(ActivityProductCalander.class.getName(), next(pay).getComponent().getClassName());
        answer(box, pay); // the box, still open underneath, gets the pay screen's result: the order stays one
        // Settling lets any request started by the delivered result complete before the orders are
        // looked up again.
        TestBackend.settle();
        onlyOrder(mobile);
    }

    @Test
    public void giftMangoPaidFromTheWalletSavesTheOrderForTheRecipient() throws Exception {
        String mobile = "9800009203";
        // 1200 covers the 1200 box exactly. The address screen therefore gets payAmount 0, and its
        // button reads Send Gift instead of an amount.
        customer(mobile, 1200, true);
        GiftMangoSelectProductActivity product = toGiftProduct(mobile);
        GiftMangoSelectAddressActivity address = toGiftAddress(product, 0);
        assertEquals("Send Gift", text(address, R.id.tvSubmit));
        fillRecipient(address, "Ravi Shah", "9812345678", "12 Lake View", "380015", true);
        address.findViewById(R.id.tvSubmit).performClick();
        // Hands the address screen's result back to the product screen, which places the order
        // from it.
        answer(product, address);

        waitDialog("Your order was placed successfully.");
        JSONObject order = onlyOrder(mobile);
        assertEquals("Mango", order.getString("order_category"));
        assertEquals(DAY_AFTER_TOMORROW, order.getString("delivery_date"));
        assertEquals("Morning 10 to 12", order.getString("delivery_time"));
        assertEquals("Ravi Shah, 12 Lake View, , Ahmedabad, 380015", order.getString("address_display"));
        assertEquals("Happy birthday", order.getString("terms"));
        assertMangoBoxes(order, 1);
        assertEquals(0, (long) TestBackend.BACKEND.availableBalance(mobile));
        press(DialogAction.POSITIVE);
        TestBackend.waitFor(() -> product.isFinishing() && slots.isFinishing() && date.isFinishing());
    }

    @Test
    public void giftMangoShortfallIsPaidOnlineAndTheMangoOrderIsSaved() throws Exception {
        String mobile = "9800009204";
        // 500 against 1200 leaves 700. This is carried as a long extra to the address screen and
        // shown on its button, then passed to the pay screen as a string extra.
        customer(mobile, 500, true);
        GiftMangoSelectProductActivity product = toGiftProduct(mobile);
        GiftMangoSelectAddressActivity address = toGiftAddress(product, 700);
        assertEquals("Pay 700", text(address, R.id.tvSubmit));
        fillRecipient(address, "Ravi Shah", "9812345678", "12 Lake View", "380015", true);
        address.findViewById(R.id.tvSubmit).performClick();
        Intent payIntent = next(address);
        assertEquals("700", payIntent.getStringExtra("payAmount"));
        ActivityPayMoneyForGift pay = forResult(address, ActivityPayMoneyForGift.class, payIntent);

        // Switched on only now, so the online click below succeeds.
        PaidGateways.on();
        pay.findViewById(R.id.llPayOnline).performClick();
        waitDialog("Your payment was successful.");
        press(DialogAction.POSITIVE);
        // Results travel back one screen at a time, pay to address and then address to product,
        // and only then is the order placed.
        answer(address, pay);
        answer(product, address);

        waitDialog("Your order was placed successfully.");
        JSONObject order = onlyOrder(mobile);
        assertEquals("Mango", order.getString("order_category"));
        assertEquals("Paid", order.getString("payment"));
        assertTrue(order.getString("address_display").startsWith("Ravi Shah, 12 Lake View"));
        assertMangoBoxes(order, 1);
        JSONObject wallet = TestBackend.BACKEND.doc("Wallet", TestBackend.BACKEND.docNames("Wallet", mobile).get(0));
        assertEquals("Online", wallet.getString("payment_method"));
        // The online credit is 700, and 500 + 700 − 1200 leaves 0.
        assertEquals(700, wallet.getInt("wallet_balance"));
        assertEquals(0, (long) TestBackend.BACKEND.availableBalance(mobile));
    }

    @Test
    public void mangoDateScreensSummariseTheirOwnDayAndRefuseHolidayTomorrowAndToday() throws Exception {
        String mobile = "9800009205";
        // No balance is needed, because this test only reads the date screens' summaries.
        customer(mobile, 0, true);
        // An existing mango order of 2 boxes on the default day, which both date screens
        // summarise; 2 × 1200 gives the 2400 total.
        TestBackend.BACKEND.saveOrder(mobile, new JSONObject().put("delivery_date", DAY_AFTER_TOMORROW).put("order_category", "Mango")
                .put("items", new JSONArray().put(new JSONObject().put("item_code", "Kesar Mango Box").put("qty", 2))));
        MangoSelectOptionActivity options = toOptions(mobile);

        options.findViewById(R.id.rlPlanOrderMango).performClick();
        date = open(MangoSelectDateActivity.class, next(options));
        checkDateScreen();
        // The plan date screen keeps its day in a static field of the app class rather than in an
        // intent extra.
        assertEquals(DAY_AFTER_TOMORROW, SatvrasApp.selectedDateForTrialPlan);

        options.findViewById(R.id.rlGiftMango).performClick();
        date = open(GiftMangoSelectDateActivity.class, next(options));
        checkDateScreen();
        date.findViewById(R.id.tvNext).performClick();
        // The gift date screen instead passes the day on to the next screen as an extra.
        assertEquals(DAY_AFTER_TOMORROW, next(date).getStringExtra("selectedDateForGift"));
    }

    /** The day after tomorrow's order is summarised; a holiday, tomorrow and today are refused and the day and its summary stay. */
    private void checkDateScreen() throws Exception {
        // The summary arrives after the screen opens, so the test polls for it before checking the
        // other fields.
        TestBackend.waitFor(() -> text(date, R.id.tvItemCount).equals("2 Kesar Mango Box"));
        assertEquals("2", text(date, R.id.tvProductItems));
        assertEquals("2400", text(date, R.id.tvTotalAmount));
        // The test expects ten days ahead to be a staff holiday in the backend's data.
        tapDay(date, LocalDate.now().plusDays(10).toString());
        waitDialog("Staff Holiday");
        press(DialogAction.POSITIVE);
        // Tomorrow, then today: both fall before the day after tomorrow, and each must bring the
        // same refusal. The summary still names the 2 boxes after each one.
        for (int days : new int[]{1, 0}) {
            tapDay(date, LocalDate.now().plusDays(days).toString());
            waitDialog("You can select day after tomorrow date.");
            press(DialogAction.POSITIVE);
            TestBackend.settle();
            assertEquals("2 Kesar Mango Box", text(date, R.id.tvItemCount));
        }
    }

    // ------------------------------------------------------------------ steps

    private MangoSelectOptionActivity toOptions(String mobile) throws Exception {
        // Home, the store tile, then the store's mango tile, which leads to the options screen
        // offering plan and gift orders.
        ActivityHome home = GiftTest.home(mobile, true);
        home.findViewById(R.id.llStore).performClick();
        StoreActivity store = open(StoreActivity.class, next(home));
        store.findViewById(R.id.rlGiftMango).performClick();
        return open(MangoSelectOptionActivity.class, next(store));
    }

    /** From the mango date screen: Next, the slot, then + once on the box when it has loaded. */
    private MangoSelectDateActivity toMangoDate(String mobile) throws Exception {
        MangoSelectOptionActivity options = toOptions(mobile);
        options.findViewById(R.id.rlPlanOrderMango).performClick();
        return open(MangoSelectDateActivity.class, next(options));
    }

    private MangoSelectBoxActivity toEmptyBox(int slot) throws Exception {
        // Uses whatever day the date screen holds, so a test that tapped a day before calling this
        // orders that day.
        date.findViewById(R.id.tvNext).performClick();
        // Kept in the field so tests can later wait for the slot screen to finish.
        slots = open(MangoSelectTimeSlotActivity.class, next(date));
        slots.findViewById(slot).performClick();
        // The box opens empty: toBox adds one box, and the empty-box test adds none.
        return open(MangoSelectBoxActivity.class, next(slots));
    }

    private MangoSelectBoxActivity toBox(int slot) throws Exception {
        MangoSelectBoxActivity box = toEmptyBox(slot);
        loadedThenPlus(box);
        return box;
    }

    private GiftMangoSelectProductActivity toGiftProduct(String mobile) throws Exception {
        MangoSelectOptionActivity options = toOptions(mobile);
        options.findViewById(R.id.rlGiftMango).performClick();
        date = open(GiftMangoSelectDateActivity.class, next(options));
        date.findViewById(R.id.tvNext).performClick();
        slots = open(GiftMangoSelectTimeSlotActivity.class, next(date));
        slots.findViewById(R.id.rlMorning10to12).performClick();
        GiftMangoSelectProductActivity product = open(GiftMangoSelectProductActivity.class, next(slots));
        loadedThenPlus(product);
        return product;
    }

    private GiftMangoSelectAddressActivity toGiftAddress(GiftMangoSelectProductActivity product, long payAmount) throws Exception {
        // One box costs 1200 whatever the balance; only the payAmount extra differs between tests.
        assertEquals("1200", text(product, R.id.tvTotalAmount));
        product.findViewById(R.id.tvSubmit).performClick();
        Intent intent = next(product);
        // -1 as the default makes a missing extra fail the comparison, since each expected amount
        // here is 0 or more.
        assertEquals(payAmount, intent.getLongExtra("payAmount", -1));
        return forResult(product, GiftMangoSelectAddressActivity.class, intent);
    }

    private static void loadedThenPlus(Activity screen) throws Exception {
        ListView list = screen.findViewById(R.id.lvFoodList);
        // The single product row must be present before + can be pressed on it.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        plus(screen, "Kesar Mango Box");
    }

    private static void assertMangoBoxes(JSONObject order, int boxes) throws Exception {
        // An empty items array throws from getJSONObject before the length check, which fails the
        // test as well.
        JSONObject line = order.getJSONArray("items").getJSONObject(0);
        assertEquals(1, order.getJSONArray("items").length());
        assertEquals("Kesar Mango Box", line.getString("item_code"));
        assertEquals(boxes, line.getInt("qty"));
        assertEquals(1200, line.getInt("rate"));
        // The grand total is the rate times the boxes, so 1200 for one box.
        assertEquals(1200 * boxes, order.getInt("base_grand_total"));
    }
}
