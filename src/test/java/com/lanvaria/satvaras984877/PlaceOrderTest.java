/*
 * Drives the Robolectric order flow from the planner through the product list, the preview and the
 * after-order summary, and checks both the screens and the Sales Order and Wallet docs that
 * TestBackend stores. Each test signs in a fresh customer with its own mobile number and balance,
 * and that number keys the orders and wallet entries read back at the end. The tests follow each
 * screen to the next with next or started, which poll the main looper until the activity has
 * started its successor. The balances cover three cases: 500 covers a 150 basket, 40 against 50
 * leaves 10 to collect in cash, and 0 gives a cash on delivery order.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.PlannerSteps.TODAY;
import static com.lanvaria.satvaras984877.PlannerSteps.customer;
import static com.lanvaria.satvaras984877.PlannerSteps.dialog;
import static com.lanvaria.satvaras984877.PlannerSteps.next;
import static com.lanvaria.satvaras984877.PlannerSteps.orders;
import static com.lanvaria.satvaras984877.PlannerSteps.planner;
import static com.lanvaria.satvaras984877.PlannerSteps.plus;
import static com.lanvaria.satvaras984877.PlannerSteps.press;
import static com.lanvaria.satvaras984877.PlannerSteps.started;
import static com.lanvaria.satvaras984877.PlannerSteps.tap;
import static com.lanvaria.satvaras984877.PlannerSteps.text;
import static com.lanvaria.satvaras984877.PlannerSteps.waitFor;
import static com.lanvaria.satvaras984877.PlannerSteps.wallet;
import static com.lanvaria.satvaras984877.TestBackend.BACKEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import common.SessionManager;
import common.Utils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Placing an order for a day: products, preview (time, address), savedocs, balance, back to the plan; its balance branches. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

    /** Planner, a free day, its + : the product list. */
    static ActivityProductList productList(String mobile, LocalDate day) throws Exception {
        // planner signs into Home and waits for its loads, so the calendar already holds the
        // holidays and server date when the day is tapped.
        ActivityProductCalander planner = planner(mobile);
        tap(planner, day);
        planner.findViewById(R.id.ivAddProduct).performClick();
        // Fails unless the planner's add button started the product list.
        return next(planner, ActivityProductList.class);
    }

    /**
     * Returns "qty@rate" for the first row with that item code; for example a row with qty 2 and
     * rate 50 gives "2@50". It returns "none" when no row matches, so a missing item fails the
     * caller's assertEquals instead of throwing. get keeps the JSON type, so an integer qty prints
     * without a decimal point.
     */
    static String qty(JSONObject order, String item) throws Exception {
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("item_code").equals(item)) {
                return items.getJSONObject(i).get("qty") + "@" + items.getJSONObject(i).get("rate");
            }
        }
        return "none";
    }

    @Test
    public void placeAnOrderPaidFromTheWallet() throws Exception {
        String me = customer("9855500011", 500);
        LocalDate day = TODAY.plusDays(2);
        ActivityProductList list = productList(me, day);
        plus(list, "balance");
        plus(list, "balance");
        plus(list, "power");
        // Two balance and one power at 50 each make 150, and 500 minus 150 leaves 350 shown as
        // available.
        assertEquals("150", text(list, R.id.tvTotalAmount));
        assertEquals("3", text(list, R.id.tvTotalProduct));
        assertEquals("350", text(list, R.id.tvAvailableBalance));

        list.findViewById(R.id.tvSubmit).performClick();
        ActivityPreviewOrder preview = next(list, ActivityPreviewOrder.class);
        // The expected date is formatted by the same Utils call the app uses, so the check does
        // not depend on the format itself.
        assertEquals(Utils.convertDateToddMMMyyyy(day.toString()), text(preview, R.id.tvDeliveryDate));
        preview.findViewById(R.id.ivChangeDeliveryTime).performClick();
        MaterialDialog times = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Calls the picker's selection callback directly with index 3 instead of tapping a row;
        // the next line expects that row to be "Evening 4 to 6".
        times.onItemSelected(times, new android.view.View(preview), 3, times.getItems().get(3), false);
        assertEquals("Evening 4 to 6", text(preview, R.id.tvDeliveryTime));

        preview.findViewById(R.id.ivChangeAddress).performClick();
        // The address screen is started for a result. Building it from that same Intent lets its
        // result be delivered back to the preview as the reply to pick.
        Intent pick = started(preview, ActivitySetPreviewAddress.class);
        ActivitySetPreviewAddress addresses = org.robolectric.Robolectric.buildActivity(ActivitySetPreviewAddress.class, pick).setup().get();
        ListView rows = addresses.findViewById(R.id.lvAddressList);
        // The address list fills asynchronously. Clicking row 0 picks the primary address that
        // customer() saved.
        waitFor(() -> rows.getAdapter() != null);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rlRoot).performClick();
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("7 Neem Villa, Lake Road, Vastrapur, Ahmedabad, 380015", text(preview, R.id.tvDeliveryAddress));

        preview.findViewById(R.id.tvOrder).performClick();
        // Placing the order opens the summary, and its "Got it" button leads back to the planner.
        ActivityNewAfterOrderProceed summary = next(preview, ActivityNewAfterOrderProceed.class);
        summary.findViewById(R.id.btnGotit).performClick();
        ActivityProductCalander plan = next(summary, ActivityProductCalander.class);
        assertEquals("Order Place Successfully", ShadowToast.getTextOfLatestToast());
        // Only one Sales Order may exist for this customer, with the chosen day, time and address
        // and the item rows priced at 50.
        List<JSONObject> stored = orders(me);
        assertEquals(1, stored.size());
        JSONObject order = stored.get(0);
        assertEquals(day.toString(), order.getString("delivery_date"));
        assertEquals("2@50", qty(order, "balance"));
        assertEquals("1@50", qty(order, "power"));
        assertEquals(150, order.getInt("base_grand_total"));
        assertEquals("Paid", order.getString("payment"));
        assertEquals("Evening 4 to 6", order.getString("delivery_time"));
        assertEquals("7 Neem Villa, Lake Road, Vastrapur, Ahmedabad, 380015", order.getString("address_display"));
        // The app's cached balance must agree with the backend: 500 minus 150.
        assertEquals(350, SessionManager.getAvailableBalance());

        // back to the plan, on the order's day
        waitFor(() -> text(plan, R.id.tvItemCount).equals("2 Balance\n1 Power"));
        // The plan returns to the order's day, not to a default date.
        assertEquals(Utils.convertDateToddMMMyyyy(day.toString()), text(plan, R.id.tvDate));
    }

    @Test
    public void aFailedOrderLeavesNoSpinner() throws Exception {
        ActivityProductList list = productList(customer("9855500014", 500), TODAY.plusDays(2));
        plus(list, "balance");
        list.findViewById(R.id.tvSubmit).performClick();
        ActivityPreviewOrder preview = next(list, ActivityPreviewOrder.class);
        // offline makes the order call fail. settle lets the failure handling run, and after that
        // no progress dialog may still be showing.
        TestBackend.offline(() -> preview.findViewById(R.id.tvOrder).performClick());
        TestBackend.settle();
        assertFalse(PlannerSteps.spinning());
    }

    @Test
    public void anEmptyBasketIsRefusedAndAShortBalancePaysTheRestInCash() throws Exception {
        String me = customer("9855500012", 40);
        LocalDate day = TODAY.plusDays(3);
        ActivityProductList list = productList(me, day);
        // With an empty basket, submit only shows a refusal; POSITIVE dismisses it and the test
        // stays on the list.
        list.findViewById(R.id.tvSubmit).performClick();
        press(dialog(list.getString(R.string.message_please_add_atlest_one_product)), DialogAction.POSITIVE);

        // Heart at 50 exceeds the 40 balance, so the warning shows. NEGATIVE opens the wallet
        // screen, but the item stays in the basket, so the total reads 50.
        plus(list, "heart");
        press(dialog(list.getString(R.string.message_not_enough_balance_please_recharge)), DialogAction.NEGATIVE);
        started(list, ActivityMyWallet.class);
        assertEquals("50", text(list, R.id.tvTotalAmount));

        list.findViewById(R.id.tvSubmit).performClick();
        ActivityPreviewOrder preview = next(list, ActivityPreviewOrder.class);
        Dispatcher calls = TestBackend.calls();
        ExecutorService was = calls.executorService();
        // A one-thread executor whose first task blocks on a semaphore that has no permits, so any
        // call queued behind it waits in held until the gate opens.
        LinkedBlockingDeque<Runnable> held = new LinkedBlockingDeque<>();
        ThreadPoolExecutor one = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, held);
        Semaphore gate = new Semaphore(0);
        one.execute(gate::acquireUninterruptibly);
        // The order call itself still runs on the original executor. The swap happens only after
        // the click, so only the follow-up calls made from its reply land in held.
        preview.findViewById(R.id.tvOrder).performClick();
        // the calls the order's reply makes are held, then run one at a time, the last one asked for first
        ReflectionHelpers.setField(calls, "executorService", one);
        try {
            waitFor(() -> !held.isEmpty());
            // Moves the newest queued call to the front so it runs first once the gate opens.
            held.addFirst(held.removeLast());
        } finally {
            // Restores the dispatcher's own executor before anything else. Releasing the gate then
            // lets the blocked first task end, and shutdown still runs the calls already queued.
            ReflectionHelpers.setField(calls, "executorService", was);
            gate.release();
            one.shutdown();
        }
        started(preview, ActivityNewAfterOrderProceed.class);
        // The whole 40 is spent, so the app's balance is 0. The wallet gains a second doc next to
        // the 40 credit: a Cash entry for the remaining 10, linked to the order by its name.
        assertEquals(0, SessionManager.getAvailableBalance());
        waitFor(() -> wallet(me).size() == 2);
        // Docs are listed newest first, so index 0 is this order and the cash entry.
        JSONObject order = orders(me).get(0), cash = wallet(me).get(0);
        assertEquals("1@50", qty(order, "heart"));
        assertEquals("Cash On Delivery", order.getString("payment"));
        assertTrue(order.getString("terms").contains("Collect Rs.10 Only"));
        assertEquals("Cash", cash.getString("payment_method"));
        assertEquals(10, cash.getInt("payable_amount"));
        assertEquals(order.getString("name"), cash.getString("sales_order"));
        // The backend's balance is also 0, not negative.
        assertEquals(0.0, BACKEND.availableBalance(me), 0);
    }

    @Test
    public void withNoBalanceTheOrderIsAtStandardRateCashOnDeliveryAndTheNextBasketIsWarned() throws Exception {
        // Balance 0: customer() skips the credit. The first + only warns, and POSITIVE leaves the
        // basket empty, as the next line checks.
        String me = customer("9855500013", 0);
        ActivityProductList list = productList(me, TODAY.plusDays(2));
        plus(list, "energy");
        press(dialog(list.getString(R.string.message_not_enough_balance_please_recharge)), DialogAction.POSITIVE);
        assertEquals("0", text(list, R.id.tvTotalProduct));
        // A second + adds the energy row at 60.
        plus(list, "energy");
        assertEquals("60", text(list, R.id.tvTotalAmount));

        list.findViewById(R.id.tvSubmit).performClick();
        ActivityPreviewOrder preview = next(list, ActivityPreviewOrder.class);
        preview.findViewById(R.id.tvOrder).performClick();
        // On placing the order, a dialog states the 60 to pay. POSITIVE accepts cash on delivery,
        // and a single wallet entry of 60 payable follows.
        press(dialog("Your balance is Rs.0. You need to pay 60 Online or by cash on delivery."), DialogAction.POSITIVE);
        started(preview, ActivityNewAfterOrderProceed.class);
        waitFor(() -> wallet(me).size() == 1);
        JSONObject order = orders(me).get(0);
        assertEquals("1@60", qty(order, "energy"));
        assertEquals("Cash On Delivery", order.getString("payment"));
        assertEquals(60, wallet(me).get(0).getInt("payable_amount"));

        // A new basket for another day, while the 60 is still uncollected, warns on the first +.
        // The second + must show the one-subscriber-order notice, which the test only waits for.
        ActivityProductList again = productList(me, TODAY.plusDays(3));
        plus(again, "energy");
        press(dialog(list.getString(R.string.message_not_enough_balance_please_recharge)), DialogAction.POSITIVE);
        plus(again, "energy");
        dialog("You can place only one order as a subscriber before cash collection. Further order will not be under subscription until payment is received.");
    }
}
