/*
 * These tests move a booked trial order to another day and slot by driving the real screens under
 * Robolectric against the in-process TestBackend. Each test stores an order directly in the
 * backend, then reaches an edit screen through changeFromPlanner. It taps a new day, opens the
 * slot screen and picks a slot. confirm answers both confirmation dialogs and returns the
 * customer's one remaining order. The failure tests instead hold the backend back, empty the app's
 * static product list, or go offline, and then use keptAndAskedToTryAgain to check that the old
 * order survives.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.TrialSteps.answer;
import static com.lanvaria.satvaras984877.TrialSteps.click;
import static com.lanvaria.satvaras984877.TrialSteps.customer;
import static com.lanvaria.satvaras984877.TrialSteps.home;
import static com.lanvaria.satvaras984877.TrialSteps.lines;
import static com.lanvaria.satvaras984877.TrialSteps.next;
import static com.lanvaria.satvaras984877.TrialSteps.order;
import static com.lanvaria.satvaras984877.TrialSteps.tapDay;
import static com.lanvaria.satvaras984877.TestBackend.settle;
import static com.lanvaria.satvaras984877.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wefika.calendar.CollapseCalendarView;

import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Changing a booked trial's date and slot from the planner: the old order goes, a new one keeps its items and payment. */
@RunWith(RobolectricTestRunner.class)
public class ChangeTrialTest {

    /**
     * Both days are computed once, when the class loads, relative to today; they are two days
     * apart, so a moved order is told from the old one by its delivery_date.
     */
    private static final LocalDate OLD_DAY = LocalDate.now().plusDays(3);
    private static final LocalDate NEW_DAY = LocalDate.now().plusDays(5);

    @Test
    public void moveAWheatgrassTrialToAnotherDayAndSlot() throws Exception {
        // The second argument is the starting wallet balance, so nothing here can be paid from the
        // wallet.
        String mobile = customer("9811180401", 0);
        // Four shots at a rate of 40, which is where the 160 asserted below comes from.
        String old = TestBackend.BACKEND.saveOrder(mobile, order(OLD_DAY, "Trial Kit", "Cash On Delivery", "Wheatgrass Shot", 4, 40));
        ActivityEditWheatGrassTrialKitDate date = changeFromPlanner(mobile, ActivityEditWheatGrassTrialKitDate.class);
        tapDay(date, NEW_DAY);
        ActivityEditTimeSlotForWheatGrassTrialKit slot = click(date, R.id.tvNext, ActivityEditTimeSlotForWheatGrassTrialKit.class);
        // The slot screen fills SatvrasApp.editItemDataList with the old order's lines in the
        // background; the wait for its single entry keeps this test from turning into the
        // not-yet-loaded case covered below.
        TestBackend.waitFor(() -> SatvrasApp.editItemDataList.size() == 1);
        slot.findViewById(R.id.rlEvening4to6).performClick();

        JSONObject moved = confirm(slot, mobile, old);
        assertEquals("{Wheatgrass Shot=4}", lines(moved).toString());
        // 4 shots × 40 = 160, so the total is recomputed from the carried-over line and not reset.
        assertEquals(160, moved.getInt("base_grand_total"));
        assertEquals("Cash On Delivery", moved.getString("payment"));
        assertEquals("Evening 4 to 6", moved.getString("delivery_time"));
        assertEquals(NEW_DAY.toString(), moved.getString("delivery_date"));
        assertEquals("Trial Kit", moved.getString("order_category"));
    }

    @Test
    public void moveARegularTrialKitThroughItsOwnScreens() throws Exception {
        String mobile = customer("9811180402", 0);
        JSONObject kit = order(OLD_DAY, "Trial Kit", "Cash On Delivery", "balance", 1, 60);
        // The kit starts with one balance line and gains four more, each 1 × 60, so the moved
        // order should total 5 × 60 = 300.
        for (String product : new String[]{"power", "energy", "heart", "Immunity Shot"}) {
            kit.getJSONArray("items").put(new JSONObject().put("item_code", product).put("qty", 1).put("rate", 60));
        }
        String old = TestBackend.BACKEND.saveOrder(mobile, kit);
        ActivityEditTrialKitDate date = changeFromPlanner(mobile, ActivityEditTrialKitDate.class);
        tapDay(date, NEW_DAY);
        ActivityEditTimeSlotForTrialKit slot = click(date, R.id.tvNext, ActivityEditTimeSlotForTrialKit.class);
        slot.findViewById(R.id.rlMorning10to12).performClick();

        JSONObject moved = confirm(slot, mobile, old);
        assertEquals("{Immunity Shot=1, balance=1, energy=1, heart=1, power=1}", lines(moved).toString());
        assertEquals(300, moved.getInt("base_grand_total"));
        assertEquals("Cash On Delivery", moved.getString("payment")); // it was sent "Paid" whatever the kit's payment
        assertEquals("Morning 10 to 12", moved.getString("delivery_time"));
        assertEquals(NEW_DAY.toString(), moved.getString("delivery_date"));
    }

    @Test
    public void aChangeConfirmedBeforeTheOrderHasLoadedKeepsTheOrder() throws Exception {
        String mobile = customer("9811180403", 0);
        String old = TestBackend.BACKEND.saveOrder(mobile, order(OLD_DAY, "Trial Kit", "Paid", "Wheatgrass Shot", 4, 40));
        home(mobile, true);
        settle();
        // as ActivityEditWheatGrassTrialKitDate starts it
        Intent intent = new Intent().putExtra("selectedDateForTrialKit", NEW_DAY.toString()).putExtra("trialKitOrderId", old)
                .putExtra("trialKitQuantity", "4").putExtra("timeSpan", "Morning 5 to 7").putExtra("paymentType", "Paid");
        // Declared outside the synchronized block so it can still be used after the lock is
        // released.
        ActivityEditTimeSlotForWheatGrassTrialKit slot;
        // The activity is built and both clicks run while this thread holds the monitor of the
        // backend's private store, read by reflection; the settle call after the block then runs
        // whatever was left pending.
        synchronized (ReflectionHelpers.getField(TestBackend.BACKEND, "store")) { // the backend answers once the change is confirmed
            slot = Robolectric.buildActivity(ActivityEditTimeSlotForWheatGrassTrialKit.class, intent).setup().get();
            slot.findViewById(R.id.tvNext).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        }
        // Runs the queued work, so any delete or save the confirmation triggered has happened
        // before the assertions.
        settle();
        keptAndAskedToTryAgain(slot, mobile, old);
    }

    @Test
    public void aRegularTrialChangeConfirmedWithoutTheProductListKeepsTheOrder() throws Exception {
        String mobile = customer("9811180404", 0);
        String old = TestBackend.BACKEND.saveOrder(mobile, order(OLD_DAY, "Trial Kit", "Paid", "balance", 1, 60));
        ActivityEditTrialKitDate date = changeFromPlanner(mobile, ActivityEditTrialKitDate.class);
        tapDay(date, NEW_DAY);
        ActivityEditTimeSlotForTrialKit slot = click(date, R.id.tvNext, ActivityEditTimeSlotForTrialKit.class);
        // With the list empty, the screen has no product data to build a new order from when the
        // change is confirmed.
        SatvrasApp.itemDataList.clear(); // Home's product list not loaded, as when its requests fail after sign-in
        slot.findViewById(R.id.tvNext).performClick();
        // POSITIVE on the change-date-time question is what starts the change; no save question
        // follows in this failure case.
        answer(slot.getString(R.string.message_change_date_time), DialogAction.POSITIVE);
        settle();
        keptAndAskedToTryAgain(slot, mobile, old);
    }

    @Test
    public void aWheatgrassChangeConfirmedWhileOfflineKeepsTheOrderAndFreesTheScreen() throws Exception {
        String mobile = customer("9811180405", 0);
        String old = TestBackend.BACKEND.saveOrder(mobile, order(OLD_DAY, "Trial Kit", "Paid", "Wheatgrass Shot", 4, 40));
        ActivityEditWheatGrassTrialKitDate date = changeFromPlanner(mobile, ActivityEditWheatGrassTrialKitDate.class);
        tapDay(date, NEW_DAY);
        ActivityEditTimeSlotForWheatGrassTrialKit slot = click(date, R.id.tvNext, ActivityEditTimeSlotForWheatGrassTrialKit.class);
        TestBackend.waitFor(() -> SatvrasApp.editItemDataList.size() == 1);
        // Only the Next click and the POSITIVE answer run with the backend unreachable; settle
        // below runs after connectivity is back.
        TestBackend.offline(() -> {
            slot.findViewById(R.id.tvNext).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        });
        settle();
        assertNotNull(TestBackend.BACKEND.doc("Sales Order", old));
        // Every dialog ever shown is checked, not only the latest, so a progress dialog left open
        // under the confirmation would still fail the test.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("a loader still blocks the screen", shown.isShowing());
        }
    }

    /** Home's planner, the old trial's day, its delete button, then "Change Date/Time". */
    private static <T extends Activity> T changeFromPlanner(String mobile, Class<T> screen) throws Exception {
        // The planner is reached from Home's order-planner button, not built directly, so it
        // starts the way it does in the app.
        ActivityProductCalander planner = click(home(mobile, true), R.id.llOrderPlanner, ActivityProductCalander.class);
        CollapseCalendarView calendar = planner.findViewById(R.id.calendar);
        // The calendar marks OLD_DAY only after the customer's orders have loaded, and tapping
        // earlier would find no order.
        TestBackend.waitFor(() -> calendar.getManager().isOrdered(OLD_DAY));
        tapDay(planner, OLD_DAY);
        // A non-empty item count shows that the day's order has been read, so the delete button
        // below acts on it.
        TestBackend.waitFor(() -> !text(planner, R.id.tvItemCount).isEmpty());
        planner.findViewById(R.id.ivDelete).performClick();
        // On the trial-kit message, NEUTRAL is the change-date choice; POSITIVE, as DayOrdersTest
        // shows, places a call instead.
        answer(planner.getString(R.string.message_for_trial_kit), DialogAction.NEUTRAL);
        // The caller names the screen to open with this intent; only the carried-over old day is
        // checked here, because that extra is the same for both kinds of trial.
        Intent edit = next(planner);
        assertEquals(OLD_DAY.toString(), edit.getStringExtra("selectedDate"));
        // TrialSteps.open builds the screen of the requested type from the captured intent.
        return TrialSteps.open(screen, edit);
    }

    /** Confirms the change and follows it to Home; returns the one new order, the old one gone. */
    private static JSONObject confirm(Activity slot, String mobile, String old) throws Exception {
        // Two questions follow in order: first whether to change the date and time, then whether
        // to save; both must be answered POSITIVE.
        slot.findViewById(R.id.tvNext).performClick();
        answer(slot.getString(R.string.message_change_date_time), DialogAction.POSITIVE);
        answer(slot.getString(R.string.message_change_save), DialogAction.POSITIVE);
        // The change ends by starting Home; the new order is read only after that.
        assertEquals(ActivityHome.class.getName(), next(slot).getComponent().getClassName());
        // The old order's document must be gone, and exactly one order must remain for the
        // customer, so the change replaced the order rather than adding a second one.
        assertNull(TestBackend.BACKEND.doc("Sales Order", old));
        List<String> orders = TestBackend.BACKEND.docNames("Sales Order", mobile);
        assertEquals(1, orders.size());
        return TestBackend.BACKEND.doc("Sales Order", orders.get(0));
    }

    /** The old order is the customer's only order, and the screen asks to try again. */
    private static void keptAndAskedToTryAgain(Activity slot, String mobile, String old) {
        // The old order still exists, and the count of 1 shows that no half-made new order was
        // saved beside it.
        assertNotNull(TestBackend.BACKEND.doc("Sales Order", old));
        assertEquals(1, TestBackend.BACKEND.docNames("Sales Order", mobile).size());
        assertEquals(slot.getString(R.string.message_please_try_again), ShadowToast.getTextOfLatestToast());
    }
}
