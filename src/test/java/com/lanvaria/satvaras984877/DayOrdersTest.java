/*
 * These tests cover a planner day's orders dialog: listing the orders, deleting one, editing one
 * through ActivityProductList and ActivityPreviewOrder, and the call and change-date buttons on
 * trial and gift rows. dayOrders taps a marked day once the planner has recorded its order count,
 * opens the dialog, and hands off to shownRows. shownRows polls the fragment manager until a live
 * OrderDialogFragment's list has bound exactly n items. The row helpers scroll a position into
 * view before reading it, because RecyclerView only keeps view holders for bound positions. The
 * edit tests build ActivityProductList from the intent the planner started, so they can drive its
 * lifecycle and check totals and balances afterwards.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.PlannerSteps.TODAY;
import static com.lanvaria.satvaras984877.PlannerSteps.customer;
import static com.lanvaria.satvaras984877.PlannerSteps.dialog;
import static com.lanvaria.satvaras984877.PlannerSteps.marked;
import static com.lanvaria.satvaras984877.PlannerSteps.next;
import static com.lanvaria.satvaras984877.PlannerSteps.order;
import static com.lanvaria.satvaras984877.PlannerSteps.orders;
import static com.lanvaria.satvaras984877.PlannerSteps.planner;
import static com.lanvaria.satvaras984877.PlannerSteps.plus;
import static com.lanvaria.satvaras984877.PlannerSteps.press;
import static com.lanvaria.satvaras984877.PlannerSteps.started;
import static com.lanvaria.satvaras984877.PlannerSteps.tap;
import static com.lanvaria.satvaras984877.PlannerSteps.text;
import static com.lanvaria.satvaras984877.PlannerSteps.waitFor;
import static com.lanvaria.satvaras984877.PlaceOrderTest.qty;
import static com.lanvaria.satvaras984877.TestBackend.BACKEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import common.SessionManager;

import fragments.OrderDialogFragment;

import java.util.List;

import model.ItemModel;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A day's orders (OrderDialogFragment): the list, edit one, delete one; call or change the date of a trial order. */
@RunWith(RobolectricTestRunner.class)
public class DayOrdersTest {

    /** Taps the day and its +, and waits for the day's orders dialog to show n rows; returns them. */
    static RecyclerView dayOrders(ActivityProductCalander planner, LocalDate day, int n) throws Exception {
        // The day must be marked before the tap; tapping an unmarked day would not load any
        // orders.
        waitFor(() -> marked(planner, day));
        tap(planner, day);
        // The planner stores the day's order count under SizeArr in the default preferences file;
        // waiting for it to equal n means the dialog will be built from the full list.
        waitFor(() -> planner.getSharedPreferences(planner.getPackageName() + "_preferences", 0).getInt("SizeArr", 0) == n);
        planner.findViewById(R.id.ivAddProduct).performClick();
        return shownRows(planner, n);
    }

    static RecyclerView shownRows(ActivityProductCalander planner, int n) throws Exception {
        // A one-element array lets the polling lambda pass the found list back out.
        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : planner.getSupportFragmentManager().getFragments()) {
                // Dialogs that are being removed or that have no view yet are skipped, so an old
                // dialog that is closing isn't mistaken for the one that has just opened.
                if (f instanceof OrderDialogFragment && !f.isRemoving() && f.getView() != null) {
                    rows[0] = f.getView().findViewById(R.id.orderRecycler);
                    // Only the first live dialog is checked, and the condition holds only once
                    // rows are laid out and the adapter count equals n.
                    return rows[0].getChildCount() > 0 && rows[0].getAdapter().getItemCount() == n;
                }
            }
            return false;
        });
        return rows[0];
    }

    /** The list's row at the position, scrolled into view. */
    static View row(RecyclerView rows, int position) throws Exception {
        rows.scrollToPosition(position);
        // Scrolling is requested first, then the code waits for the layout that creates the
        // holder; reading it right away could return null.
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row whose view with the id shows the text (a reused row keeps hidden sections' old texts). */
    static View row(RecyclerView rows, int id, String text) throws Exception {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Each row(rows, i) call scrolls again and fetches the holder anew, so the view that
            // is compared is always the one currently bound to position i.
            if (row(rows, i).findViewById(id).isShown() && text(row(rows, i), id).equals(text)) {
                return row(rows, i);
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    static String count(ActivityProductList list, String product) {
        ListView rows = list.findViewById(R.id.lvFoodList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((ItemModel) rows.getAdapter().getItem(i)).getName().equals(product)) {
                // The row is built fresh from the adapter, and the text shown is that product's
                // current count.
                return text(rows.getAdapter().getView(i, null, rows), R.id.tvProductCount);
            }
        }
        // "none" makes an assertion about a missing product fail with a readable value instead of
        // an exception.
        return "none";
    }

    @Test
    public void listTheDaysOrdersDeleteOneAndEditTheOther() throws Exception {
        String me = customer("9855500021", 1000);
        LocalDate day = TODAY.plusDays(2);
        // The kept order is 2 × 50 + 1 × 50 = 150, and the dropped one is 1 × 50 = 50.
        String kept = BACKEND.saveOrder(me, order(day, "Sales_Subscription", "balance", 2, 50, "energy", 1, 50));
        String dropped = BACKEND.saveOrder(me, order(day, "Sales_Subscription", "heart", 1, 50));
        ActivityProductCalander planner = planner(me);
        RecyclerView rows = dayOrders(planner, day, 2);
        View first = row(rows, R.id.tvNameQtyRegular, "2 balance\n1 energy\n");
        assertEquals("Type: Regular Order", text(first, R.id.tvType));
        assertEquals("Time: Morning 7 to 10", text(first, R.id.tvTime));
        assertEquals("Address: 7 Neem Villa", text(first, R.id.tvAddress));

        row(rows, R.id.tvNameQtyRegular, "1 heart\n").findViewById(R.id.dltImg).performClick();
        waitFor(() -> BACKEND.doc("Sales Order", dropped) == null);
        // The planner's day total must fall to one order before the balance is checked.
        waitFor(() -> text(planner, R.id.tvProductAllCount).equals("Order:1"));
        TestBackend.settle();
        // 850 is the starting 1000 less the kept order's 150, so deleting the other order returned
        // its 50.
        assertEquals(850, SessionManager.getAvailableBalance());
        rows = shownRows(planner, 1); // the day's list opens again by itself

        row(rows, R.id.tvNameQtyRegular, "2 balance\n1 energy\n").findViewById(R.id.editImg).performClick();
        ActivityProductList list = next(planner, ActivityProductList.class);
        // The submit button is labelled as an update, which shows the list was opened to edit an
        // order rather than to place a new one.
        assertEquals(list.getString(R.string.lbl_update), text(list, R.id.tvSubmit));
        assertEquals("2", count(list, "balance"));
        assertEquals("1", count(list, "energy"));
        // One more energy makes two of each product, matching the quantities checked on the stored
        // order.
        plus(list, "energy");
        list.findViewById(R.id.tvSubmit).performClick();
        ActivityPreviewOrder preview = next(list, ActivityPreviewOrder.class);
        preview.findViewById(R.id.tvOrder).performClick();
        started(preview, ActivityNewAfterOrderProceed.class);

        List<JSONObject> stored = orders(me);
        assertEquals(1, stored.size());
        // The edit replaces the order: the kept order's document is gone, and the single stored
        // order is new, on the same day.
        assertEquals(null, BACKEND.doc("Sales Order", kept));
        assertEquals(day.toString(), stored.get(0).getString("delivery_date"));
        // qty gives quantity@rate, so "2@50" means two at a rate of 50.
        assertEquals("2@50", qty(stored.get(0), "balance"));
        assertEquals("2@50", qty(stored.get(0), "energy"));
    }

    /** The planner, the day's only order, its edit: the product list, built by the returned controller. */
    static ActivityController<ActivityProductList> edit(String me, LocalDate day) throws Exception {
        ActivityProductCalander planner = planner(me);
        row(dayOrders(planner, day, 1), 0).findViewById(R.id.editImg).performClick();
        // The list is built from the intent the planner started, and the controller is returned
        // rather than the activity so callers can pause, resume or destroy it.
        return Robolectric.buildActivity(ActivityProductList.class, started(planner, ActivityProductList.class)).setup();
    }

    /** Presses - on the product list's row of the product. */
    static void minus(ActivityProductList list, String product) {
        ListView rows = list.findViewById(R.id.lvFoodList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((ItemModel) rows.getAdapter().getItem(i)).getName().equals(product)) {
                // There is no early return, so every row with the product's name gets a minus
                // press, and a missing product does nothing.
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.ivMinus).performClick();
            }
        }
    }

    @Test
    public void anEditedOrderKeepsItsTotalOverThePreviewAndLeavingKeepsTheBalance() throws Exception {
        String me = customer("9855500024", 1000);
        LocalDate day = TODAY.plusDays(2);
        // The order costs 2 × 50 + 1 × 50 = 150, which takes the 1000 balance down to 850.
        BACKEND.saveOrder(me, order(day, "Sales_Subscription", "balance", 2, 50, "energy", 1, 50));
        ActivityController<ActivityProductList> edit = edit(me, day);
        ActivityProductList list = edit.get();
        assertEquals("150", text(list, R.id.tvTotalAmount));
        // One energy fewer takes the total from 150 to 100.
        minus(list, "energy");
        assertEquals("100", text(list, R.id.tvTotalAmount));
        list.findViewById(R.id.tvSubmit).performClick();
        started(list, ActivityPreviewOrder.class);
        // Pausing and resuming stands in for returning from the preview; the edited basket, not
        // the stored order, must still be shown.
        edit.pause().resume(); // back from the preview
        assertEquals("100", text(list, R.id.tvTotalAmount));
        assertEquals("2", text(list, R.id.tvTotalProduct));

        list.findViewById(R.id.ivBack).performClick(); // left without an update
        // Leaving with back writes nothing, so the balance still reflects only the original 150
        // charge.
        assertEquals(850, SessionManager.getAvailableBalance());
    }

    @Test
    public void anEditedOrderPaidInCashKeepsItsTermsAndAnEmptiedOneLeavesThePreview() throws Exception {
        String me = customer("9855500025", 150);
        LocalDate day = TODAY.plusDays(2), next = TODAY.plusDays(3);
        // The 150 order uses up the whole 150 balance, which is why the preview later finds Rs.0.
        BACKEND.saveOrder(me, order(day, "Sales_Subscription", "balance", 2, 50, "energy", 1, 50)); // the balance is spent
        ActivityProductList list = edit(me, day).get();
        minus(list, "energy");
        list.findViewById(R.id.tvSubmit).performClick();
        ActivityPreviewOrder preview = next(list, ActivityPreviewOrder.class);
        preview.findViewById(R.id.tvOrder).performClick();
        // With nothing in the wallet, all 100 of the edited order is due, and POSITIVE takes the
        // cash-on-delivery path asserted below.
        press(dialog("Your balance is Rs.0. You need to pay 100 Online or by cash on delivery."), DialogAction.POSITIVE);
        started(preview, ActivityNewAfterOrderProceed.class);
        JSONObject order = orders(me).get(0);
        assertEquals(day.toString(), order.getString("delivery_date"));
        assertEquals("Cash On Delivery", order.getString("payment"));
        // The order's terms carry the amount to collect, the edited total of 100.
        assertTrue(order.getString("terms").contains("Collect Rs.100 Only"));

        BACKEND.credit(me, 500, "Payment");
        // A second order is stored on the next day, after a credit, so that it can be edited
        // without a payment prompt.
        BACKEND.saveOrder(me, order(next, "Sales_Subscription", "heart", 1, 50));
        ActivityController<ActivityProductList> edit = edit(me, next);
        // Submitting without any change still opens the preview.
        edit.get().findViewById(R.id.tvSubmit).performClick();
        ActivityPreviewOrder emptied = next(edit.get(), ActivityPreviewOrder.class);
        edit.pause().stop().destroy(); // the list is gone (the system took it back): its basket is cleared
        emptied.findViewById(R.id.tvOrder).performClick();
        started(emptied, ActivityNewAfterOrderProceed.class);
        // Reaching ActivityNewAfterOrderProceed with no progress left spinning shows that an
        // emptied basket is handled rather than left waiting.
        assertFalse(PlannerSteps.spinning());
        // One order is left after the emptied edit goes through, where two were stored before it.
        assertEquals(1, orders(me).size());
    }

    @Test
    public void aTrialOrderOffersCallAndChangeDateAndAGiftsCallButtonDeletesNothing() throws Exception {
        String me = customer("9855500022", 500);
        LocalDate day = TODAY.plusDays(2);
        // The trial order has three lines at 60, the gift one line of 2 energy, and the mango
        // order 2 boxes at 1100; with three orders, the day's list should show three rows.
        String trialOrder = BACKEND.saveOrder(me, order(day, "Trial Kit", "balance", 1, 60, "power", 1, 60, "heart", 1, 60));
        String giftOrder = BACKEND.saveOrder(me, order(day, "Gift", "energy", 2, 60));
        BACKEND.saveOrder(me, order(day, "Mango", "Kesar Mango Box", 2, 1100));
        ActivityProductCalander planner = planner(me);
        RecyclerView rows = dayOrders(planner, day, 3);
        View gift = row(rows, R.id.tvTypeGift, "Type: Gift"), trial = row(rows, R.id.tvTypeTrial, "Type: Trial Kit");
        // Each product line gets one picture in its own section's strip: three for the trial and
        // one for the gift, and the gift row's general strip stays empty.
        assertEquals(3, ((ViewGroup) trial.findViewById(R.id.llProductImagesTrial)).getChildCount());
        assertEquals(1, ((ViewGroup) gift.findViewById(R.id.llProductImagesGift)).getChildCount());
        assertEquals(0, ((ViewGroup) gift.findViewById(R.id.llProductImages)).getChildCount());
        rows.getAdapter().notifyDataSetChanged(); // each row is bound again; its strip keeps its own pictures once
        // The row is looked up again after the rebind, because the holder at that position may now
        // hold a different view.
        trial = row(rows, R.id.tvTypeTrial, "Type: Trial Kit");
        assertEquals(3, ((ViewGroup) trial.findViewById(R.id.llProductImagesTrial)).getChildCount());
        // GiftTest.find searches the trial section for a visible TextView showing exactly the
        // three product lines.
        assertNotNull(GiftTest.find(trial.findViewById(R.id.typeTrial), v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().equals("1 balance\n1 power\n1 heart\n")));
        View mango = row(rows, R.id.tvTypeMango, "Type: Mango");
        assertEquals("Time: Morning 7 to 10", text(mango, R.id.tvTimeMango));
        assertEquals("2 Kesar Mango Box\n", text(mango, R.id.tvMangoName));

        // The permission is granted before the call click, so the click can go on to start the
        // call activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        trial.findViewById(R.id.callImg1).performClick();
        // On the trial-kit message, POSITIVE places the call; the NEUTRAL answer below changes the
        // date instead.
        press(dialog(planner.getString(R.string.message_for_trial_kit)), DialogAction.POSITIVE);
        Intent call = shadowOf(planner).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is the app's lbl_call_now_number string, not anything read from the
        // order.
        assertEquals("tel:" + planner.getString(R.string.lbl_call_now_number), call.getDataString());

        trial.findViewById(R.id.calendarImg1).performClick();
        press(dialog(planner.getString(R.string.message_for_trial_kit)), DialogAction.NEUTRAL);
        Intent change = started(planner, ActivityEditTrialKitDate.class);
        assertEquals(trialOrder, change.getStringExtra("trialKitOrderId"));
        assertEquals(day.toString(), change.getStringExtra("selectedDate"));
        // The order here was stored without a payment argument, and the change screen is told
        // Paid.
        assertEquals("Paid", change.getStringExtra("paymentType"));

        gift.findViewById(R.id.callImg).performClick();
        press(dialog(planner.getString(R.string.message_for_gift_update)), DialogAction.POSITIVE);
        // Answering POSITIVE on the gift message from the gift row's call button leaves the gift
        // order stored.
        assertNotNull(BACKEND.doc("Sales Order", giftOrder));
    }
}
