/*
 * Robolectric tests that drive the trial booking screens through TrialSteps helpers.
 * plans(home(...)) opens the plans screen, and click moves from one activity to the next by a view
 * id. tapDay picks a calendar day, and payInCash returns the stored order as JSON, whose fields
 * are then asserted. Other tests check that refused days and a zero kit count keep the earlier
 * choice. The rest check that the date screens total only the orders of the day after tomorrow,
 * with state read from static app fields and TestBackend.BACKEND.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.TrialSteps.answer;
import static com.lanvaria.satvaras984877.TrialSteps.click;
import static com.lanvaria.satvaras984877.TrialSteps.customer;
import static com.lanvaria.satvaras984877.TrialSteps.home;
import static com.lanvaria.satvaras984877.TrialSteps.lines;
import static com.lanvaria.satvaras984877.TrialSteps.order;
import static com.lanvaria.satvaras984877.TrialSteps.payInCash;
import static com.lanvaria.satvaras984877.TrialSteps.plans;
import static com.lanvaria.satvaras984877.TrialSteps.tapDay;
import static com.lanvaria.satvaras984877.TestBackend.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.wefika.calendar.CollapseCalendarView;

import common.SessionManager;
import common.Utils;

import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Booking a trial kit and the wheatgrass trial from the store's plans, paid by a cash collection. */
@RunWith(RobolectricTestRunner.class)
public class BookTrialTest {

    @Test
    public void bookTwoTrialKitsPaidInCash() throws Exception {
        String mobile = customer("9811180201", 0);
        ActivitySelectDateForTrialPlan date = click(plans(home(mobile, true)), R.id.rlTrialPlan, ActivitySelectDateForTrialPlan.class);
        // Three days ahead stays clear of today, which the date screens refuse, as
        // holidayTodayAndZeroKitsAreRefused shows.
        LocalDate day = LocalDate.now().plusDays(3);
        tapDay(date, day);
        ActivitySelectTimeSlotForTrialPlan slot = click(date, R.id.tvNext, ActivitySelectTimeSlotForTrialPlan.class);
        ActivitySelectTrialKit kit = click(slot, R.id.rlMorning7to10, ActivitySelectTrialKit.class);
        // One plus tap from the starting count of one makes two kits; at 300 each, as the refusal
        // test shows, the total is 2 × 300 = 600.
        kit.findViewById(R.id.ivPlus).performClick();
        assertEquals("600", text(kit, R.id.tvTotalPrice));

        JSONObject order = payInCash(click(kit, R.id.tvProceedToPayment, ActivityPayMoney.class), mobile, 600);
        assertEquals("Trial Kit", order.getString("order_category"));
        assertEquals(day.toString(), order.getString("delivery_date"));
        assertEquals("Morning 7 to 10", order.getString("delivery_time"));
        assertEquals("Cash On Delivery", order.getString("payment"));
        // Two kits put a quantity of 2 on every product line of the order.
        assertEquals("{Immunity Shot=2, balance=2, energy=2, heart=2, power=2}", lines(order).toString());
        assertEquals(600, order.getInt("base_grand_total"));
        // Both the backend's record and the session's copy of the balance must read 0 after the
        // cash payment.
        assertEquals(0, (long) TestBackend.BACKEND.availableBalance(mobile));
        assertEquals(0, SessionManager.getAvailableBalance());
    }

    @Test
    public void bookTheWheatgrassTrialPaidInCash() throws Exception {
        String mobile = customer("9811180202", 0);
        ActivitySelectDateForWheatgrassPlanTrialPlan date = click(plans(home(mobile, true)), R.id.rlWheatgrassShotPlan,
                ActivitySelectDateForWheatgrassPlanTrialPlan.class);
        LocalDate day = LocalDate.now().plusDays(4);
        tapDay(date, day);
        ActivitySelectTimeSlotForWheatgrassTrialPlan slot = click(date, R.id.tvNext, ActivitySelectTimeSlotForWheatgrassTrialPlan.class);
        ActivitySelectWheatgrassTrialKit kit = click(slot, R.id.rlEvening4to6, ActivitySelectWheatgrassTrialKit.class);
        // The wheatgrass kit is paid at its opening total of 160, with no count change.
        assertEquals("160", text(kit, R.id.tvTotalPrice));

        JSONObject order = payInCash(click(kit, R.id.tvProceedToPayment, ActivityPayMoney.class), mobile, 160);
        assertEquals("Trial Kit", order.getString("order_category"));
        assertEquals(day.toString(), order.getString("delivery_date"));
        assertEquals("Evening 4 to 6", order.getString("delivery_time"));
        // A single line of 4 wheatgrass shots for 160 works out to 40 per shot.
        assertEquals("{Wheatgrass Shot=4}", lines(order).toString());
        assertEquals(160, order.getInt("base_grand_total"));
    }

    @Test
    public void holidayTodayAndZeroKitsAreRefused() throws Exception {
        ActivityTrial plans = plans(home(customer("9811180203", 0), true));
        // Both trial date screens go through the same refusal checks.
        Activity[] dates = {click(plans, R.id.rlTrialPlan, ActivitySelectDateForTrialPlan.class),
                click(plans, R.id.rlWheatgrassShotPlan, ActivitySelectDateForWheatgrassPlanTrialPlan.class)};
        for (Activity date : dates) {
            // Remembers the date already chosen, so the loop can check that the refused taps leave
            // it unchanged.
            String chosen = SatvrasApp.selectedDateForTrialPlan;
            tapDay(date, LocalDate.now().plusDays(10));
            // A tap ten days ahead must raise the Staff Holiday dialog, which is answered with its
            // positive button.
            answer("Staff Holiday", DialogAction.POSITIVE);
            tapDay(date, LocalDate.now());
            // Today is refused in the same way as earlier dates, with the message from the string
            // resource.
            answer(date.getString(R.string.message_you_cannot_select_older_and_today_date), DialogAction.POSITIVE);
            assertEquals(chosen, SatvrasApp.selectedDateForTrialPlan);
            // The calendar's own selection must also stay on the earlier date, not only the stored
            // string.
            assertEquals(LocalDate.parse(chosen), selected(date));
        }

        ActivitySelectTimeSlotForTrialPlan slot = click(dates[0], R.id.tvNext, ActivitySelectTimeSlotForTrialPlan.class);
        ActivitySelectTrialKit kit = click(slot, R.id.rlMorning5to7, ActivitySelectTrialKit.class);
        // Minus at a count of one is refused with a dialog, so the count stays 1 and the price
        // stays 300.
        kit.findViewById(R.id.ivMinus).performClick();
        answer(kit.getString(R.string.message_minimum_one_kit_need), DialogAction.POSITIVE);
        assertEquals("1", text(kit, R.id.tvProductCount));
        assertEquals("300", text(kit, R.id.tvTotalPrice));
    }

    @Test
    public void trialDateScreensMarkAndSummariseTheTrialDayNotThePlannersDay() throws Exception {
        String mobile = customer("9811180204", 0);
        // The trial screens summarise the day after tomorrow; plannerDay, six days out, is put in
        // selectedDate to show that the screens ignore it.
        LocalDate trialDay = LocalDate.parse(Utils.getDayAfterTomorrowDate());
        LocalDate plannerDay = LocalDate.now().plusDays(6);
        ActivityTrial plans = plans(home(mobile, true));
        SatvrasApp.selectedDate = plannerDay.toString();

        ActivitySelectDateForTrialPlan noOrders = click(plans, R.id.rlTrialPlan, ActivitySelectDateForTrialPlan.class);
        // Waits until the screen shows a 0 total before checking which day is selected.
        TestBackend.waitFor(() -> "0".equals(text(noOrders, R.id.tvTotalAmount)));
        assertEquals(trialDay, selected(noOrders));

        // One order falls on the trial day and one on the planner day; only the first may be
        // counted, giving 3 × 60 = 180.
        TestBackend.BACKEND.saveOrder(mobile, order(trialDay, "Sales", "Paid", "power", 3, 60));
        TestBackend.BACKEND.saveOrder(mobile, order(plannerDay, "Sales", "Paid", "balance", 2, 60));
        Activity[] dates = {click(plans, R.id.rlTrialPlan, ActivitySelectDateForTrialPlan.class),
                click(plans, R.id.rlWheatgrassShotPlan, ActivitySelectDateForWheatgrassPlanTrialPlan.class)};
        for (Activity date : dates) {
            // Waits for the item count to fill in before reading it.
            TestBackend.waitFor(() -> !text(date, R.id.tvItemCount).isEmpty());
            assertEquals("3 Power", text(date, R.id.tvItemCount));
            assertEquals("180", text(date, R.id.tvTotalAmount));
            assertEquals(trialDay, selected(date));
        }
    }

    @Test
    public void trialDateScreensKeepEveryOrderOfTheDayInTheCart() throws Exception {
        String mobile = customer("9811180205", 0);
        LocalDate trialDay = LocalDate.parse(Utils.getDayAfterTomorrowDate());
        // Two orders on the same trial day give 3 × 60 + 2 × 60 = 300.
        TestBackend.BACKEND.saveOrder(mobile, order(trialDay, "Sales", "Paid", "power", 3, 60));
        TestBackend.BACKEND.saveOrder(mobile, order(trialDay, "Sales", "Paid", "balance", 2, 60));
        ActivityTrial plans = plans(home(mobile, true));
        cartHoldsBothOrders(click(plans, R.id.rlTrialPlan, ActivitySelectDateForTrialPlan.class));
        cartHoldsBothOrders(click(plans, R.id.rlWheatgrassShotPlan, ActivitySelectDateForWheatgrassPlanTrialPlan.class));
    }

    /** The day's two orders shown, and the stored cart holding both, not the last one loaded. */
    private static void cartHoldsBothOrders(Activity date) {
        // Balance is listed before Power even though it was saved second, and the two lines are
        // separated by a newline.
        assertEquals("2 Balance\n3 Power", text(date, R.id.tvItemCount));
        assertEquals("300", text(date, R.id.tvTotalAmount));
        // The stored total and per-product quantities must cover both orders, not just the last
        // one loaded. The TreeMap sorts the keys, so the string comparison does not depend on the
        // map's iteration order.
        assertEquals(300, SatvrasApp.totalPrice);
        assertEquals("{balance=2, power=3}", new TreeMap<>(SatvrasApp.productListQuantity).toString());
    }

    private static LocalDate selected(Activity date) {
        // Reads the day selected in the calendar view's manager.
        return ((CollapseCalendarView) date.findViewById(R.id.calendar)).getManager().getSelectedDay();
    }
}
