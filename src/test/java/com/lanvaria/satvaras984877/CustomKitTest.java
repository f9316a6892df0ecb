/*
 * These tests drive the custom-kit purchase from the store's plans through to the saved Sales
 * Order. products walks from Home's plans through the day and the Morning 5 to 7 slot to the
 * product list, and add taps a product's plus a given number of times. The tests cover three
 * outcomes: the wallet covers the whole kit, ActivityPayMoney collects only the shortfall, and a
 * basket under four bottles is refused. The totals here assume bottles priced so that four of them
 * make 240.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.TrialSteps.answer;
import static com.lanvaria.satvaras984877.TrialSteps.click;
import static com.lanvaria.satvaras984877.TrialSteps.customer;
import static com.lanvaria.satvaras984877.TrialSteps.home;
import static com.lanvaria.satvaras984877.TrialSteps.lines;
import static com.lanvaria.satvaras984877.TrialSteps.next;
import static com.lanvaria.satvaras984877.TrialSteps.open;
import static com.lanvaria.satvaras984877.TrialSteps.payInCash;
import static com.lanvaria.satvaras984877.TrialSteps.plans;
import static com.lanvaria.satvaras984877.TrialSteps.tapDay;
import static com.lanvaria.satvaras984877.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import model.ItemModel;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The custom kit from the store's plans: paid from the wallet, or the shortfall through ActivityPayMoney. */
@RunWith(RobolectricTestRunner.class)
public class CustomKitTest {

    /**
     * Five days ahead; products picks this day, and the saved delivery_date must equal it.
     */
    private static final LocalDate DAY = LocalDate.now().plusDays(5);

    @Test
    public void theWalletPaysACustomKitOfFourBottles() throws Exception {
        // The wallet starts at 500, more than the 240 kit costs, so no payment screen should
        // appear.
        String mobile = customer("9811180301", 500);
        ActivitySelectProductForCustomKit kit = products(mobile);
        add(kit, "balance", 2);
        add(kit, "power", 2);
        // Four bottles come to 240, so each of the bottles added here costs 60.
        assertEquals("240", text(kit, R.id.tvTotalAmount));
        assertEquals("4", text(kit, R.id.tvTotalProduct));
        kit.findViewById(R.id.tvSubmit).performClick();
        answer(kit.getString(R.string.message_order_placed_successfully), DialogAction.POSITIVE);
        // After the success dialog is answered, the kit screen finishes itself instead of moving
        // on to a payment screen.
        assertTrue(kit.isFinishing());

        JSONObject order = TestBackend.BACKEND.doc("Sales Order", TestBackend.BACKEND.docNames("Sales Order", mobile).get(0));
        assertEquals("{balance=2, power=2}", lines(order).toString());
        assertEquals(DAY.toString(), order.getString("delivery_date"));
        assertEquals("Morning 5 to 7", order.getString("delivery_time"));
        // The kit is marked Paid because the wallet covered all of it.
        assertEquals("Paid", order.getString("payment"));
        assertEquals(240, order.getInt("base_grand_total"));
        // The balance left is 500 − 240 = 260.
        assertEquals(260, (long) TestBackend.BACKEND.availableBalance(mobile));
    }

    @Test
    public void payMoneyTakesTheShortfallAndTheKitIsSavedOnce() throws Exception {
        // The wallet starts at 100, less than the 240 kit, so the submit must hand off to payment.
        String mobile = customer("9811180302", 100);
        ActivitySelectProductForCustomKit kit = products(mobile);
        add(kit, "heart", 3);
        add(kit, "energy", 1);
        // The amount to pay is the shortfall: 240 − 100 = 140.
        assertEquals("140", text(kit, R.id.tvPayAmount));
        kit.findViewById(R.id.tvSubmit).performClick();
        Intent payment = next(kit);
        // The "from" extra tells ActivityPayMoney which flow sent it, so that it saves the custom
        // kit after payment.
        assertEquals("customkit", payment.getStringExtra("from"));
        ActivityPayMoney pay = open(ActivityPayMoney.class, payment);

        // The cash payment of the 140 shortfall is what causes the kit order to be saved.
        JSONObject order = payInCash(pay, mobile, 140);
        assertEquals("{energy=1, heart=3}", lines(order).toString());
        assertEquals(DAY.toString(), order.getString("delivery_date"));
        assertEquals(240, order.getInt("base_grand_total"));
        // The balance ends at 100 + 140 − 240 = 0: the wallet and the cash together paid exactly
        // the kit's total.
        assertEquals(0, (long) TestBackend.BACKEND.availableBalance(mobile));

        // the kit screen gets whatever ActivityPayMoney hands back, and must not save the kit again
        shadowOf(kit).receiveResult(payment, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // Lets any work started by the returned result finish before the orders are counted.
        TestBackend.settle();
        assertEquals(1, TestBackend.BACKEND.docNames("Sales Order", mobile).size());
    }

    @Test
    public void fewerThanFourBottlesAreRefused() throws Exception {
        String mobile = customer("9811180303", 500);
        ActivitySelectProductForCustomKit kit = products(mobile);
        // Three bottles, one short of the four-bottle minimum.
        add(kit, "balance", 3);
        kit.findViewById(R.id.tvSubmit).performClick();
        answer(kit.getString(R.string.message_minimum_four_product_needed), DialogAction.POSITIVE);
        // Answering the minimum-four message saves nothing.
        assertEquals(0, TestBackend.BACKEND.docNames("Sales Order", mobile).size());
    }

    /** The store's plans, the custom kit's day and slot, then its product list. */
    private static ActivitySelectProductForCustomKit products(String mobile) throws Exception {
        // Home is opened in the same way as in the other trial tests before its plans are reached.
        ActivitySelectCustomKitDate date = click(plans(home(mobile, true)), R.id.rlCustomPlan, ActivitySelectCustomKitDate.class);
        tapDay(date, DAY);
        ActivitySelectTimeSlotForCustomKit slot = click(date, R.id.tvNext, ActivitySelectTimeSlotForCustomKit.class);
        // Choosing the Morning 5 to 7 slot opens the product list, and that slot becomes the
        // order's delivery_time checked above.
        return click(slot, R.id.rlMorning5to7, ActivitySelectProductForCustomKit.class);
    }

    /** Taps a product's plus the given times, in the row the screen's adapter makes for it. */
    private static void add(ActivitySelectProductForCustomKit kit, String product, int times) {
        ListView list = kit.findViewById(R.id.lvFoodList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ItemModel) list.getAdapter().getItem(i)).getName().equals(product)) {
                // Passing null for the recycled view makes the adapter build a fresh row, so the
                // product needn't be on screen; each plus click goes to that row's listener.
                View row = list.getAdapter().getView(i, null, list);
                for (int t = 0; t < times; t++) {
                    row.findViewById(R.id.ivPlus).performClick();
                }
                // Stops at the first row whose name matches, so a duplicate name would only ever
                // get the first row's clicks.
                return;
            }
        }
        // A missing product fails the test here instead of silently adding nothing.
        throw new AssertionError("no row for " + product);
    }
}
