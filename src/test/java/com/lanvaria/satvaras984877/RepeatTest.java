/*
 * Robolectric tests of repeating a seeded day's order from the planner, running against the
 * in-process test backend. `customer` seeds a signed-in account and waits until Home has loaded
 * its session data, so it must run before any planner screen opens. `dateScreen` then chains the
 * planner's repeat button, the options list and the date screen. `tap` and `answer` drive that
 * screen's calendar and its "already have order" dialog, and `repeat` submits the picked days.
 * `orderDays` and the shown balance check the outcome, and each picked day costs one AMOUNT.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.TestBackend.BACKEND;
import static com.lanvaria.satvaras984877.TestBackend.next;
import static com.lanvaria.satvaras984877.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wefika.calendar.CollapseCalendarView;

import common.SessionManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import model.HolidayModel;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Repeat a day's order from the planner: the options, then the dates (single, range, proposal), then make_order_date. */
@RunWith(RobolectricTestRunner.class)
public class RepeatTest {

    // ------------------------------------------------------------------ shared steps

    static final String ADDRESS = "7 Lake View, Ring Road, Vastrapur, Ahmedabad, 380015";
    /**
     * Balances in the tests move in steps of this: one seeded day out of 1000 shows 900, and every
     * further picked day takes another 100.
     */
    static final int AMOUNT = 100; // every seeded order: 2 bottles of Balance at 50

    /** A new customer with an address, wallet money and an order on each day, signed in, with Home's data loaded. */
    static String customer(double money, LocalDate... orderDays) throws Exception {
        // Pads a random number below 100000 to five digits, giving each call its own ten-digit
        // mobile so customers of different tests stay apart.
        String mobile = "97066" + String.format("%05d", new SecureRandom().nextInt(100000));
        TestBackend.saveProfile(mobile, "name=&fname=Ravi&lname=Joshi&address1=7+Lake+View&address2=Ring+Road&area=Vastrapur"
                + "&city=Ahmedabad&pincode=380015");
        // The credit comes before the orders, so the available balance ends as money less AMOUNT
        // per seeded day, e.g. 500 with two days leaves 300.
        BACKEND.credit(mobile, money, "Payment");
        for (LocalDate day : orderDays) {
            BACKEND.saveOrder(mobile, new JSONObject().put("delivery_date", day.toString()).put("address_display", ADDRESS)
                    .put("items", new JSONArray().put(new JSONObject().put("item_code", "balance").put("qty", 2).put("rate", 50))));
        }
        HomeTest.signedIn(mobile);
        // Setting up Home is what fills the session and app-wide fields the wait below polls.
        Robolectric.buildActivity(ActivityHome.class).setup();
        // Waits for the cookie, server date, holidays, address, and a session balance equal to the
        // backend's. Later screens read the balance from the session, so starting before it
        // matches would skew every balance assertion.
        waitFor(() -> SatvrasApp.cookieListInString.contains("sid=") && !SatvrasApp.serverTodayDate.isEmpty()
                && !SatvrasApp.holidayList.isEmpty() && !SessionManager.getAddressOne().isEmpty()
                && SessionManager.getAvailableBalance() == (long) BACKEND.availableBalance(mobile));
        return mobile;
    }

    /** A day from today+20 on with no holiday in the fortnight after it. */
    static LocalDate freeDay() throws Exception {
        List<String> holidays = new ArrayList<>();
        // Both holiday lists are merged, so a day is free only if neither list has a holiday on
        // it.
        for (String list : new String[]{"SatvaRas Ahmedabad", "Acme Ahmedabad"}) {
            JSONArray h = BACKEND.doc("Holiday List", list).getJSONArray("holidays");
            for (int i = 0; i < h.length(); i++) holidays.add(h.getJSONObject(i).getString("holiday_date"));
        }
        LocalDate day = LocalDate.now().plusDays(20);
        // Scans the fifteen days day..day+14. On a holiday at day+i the start jumps to the day
        // after it, and i = -1 restarts the scan at 0. For example, a holiday at day+5 moves the
        // start to day+6, and the loop ends only once a whole window is clear.
        for (int i = 0; i <= 14; i++) {
            if (holidays.contains(day.plusDays(i).toString())) {
                day = day.plusDays(i + 1);
                i = -1;
            }
        }
        return day;
    }

    /** The customer's order days, sorted. */
    static List<String> orderDays(String mobile) {
        List<String> days = new ArrayList<>();
        // Keeps duplicates, so a day repeated onto a day that already had an order appears twice.
        for (String name : BACKEND.docNames("Sales Order", mobile)) days.add(BACKEND.doc("Sales Order", name).optString("delivery_date"));
        Collections.sort(days);
        return days;
    }

    /**
     * ISO dates sort as strings in date order, so the result compares equal to `orderDays`
     * regardless of argument order.
     */
    static List<String> days(LocalDate... days) {
        List<String> r = new ArrayList<>();
        for (LocalDate d : days) r.add(d.toString());
        Collections.sort(r);
        return r;
    }

    /** The planner on the day, then its repeat button: returns the Intent it started. */
    static Intent repeatFromPlanner(LocalDate day) throws Exception {
        // The orderDate extra opens the planner on that day.
        ActivityProductCalander planner = Robolectric.buildActivity(ActivityProductCalander.class,
                new Intent().putExtra("orderDate", day.toString())).setup().get();
        TextView total = planner.findViewById(R.id.tvTotalAmount);
        View repeat = planner.findViewById(R.id.ivRepeat);
        // A total of "100" shows the seeded order has loaded. The repeat button is only clicked
        // once visible.
        waitFor(() -> total.getText().toString().equals(String.valueOf(AMOUNT)) && repeat.getVisibility() == View.VISIBLE);
        repeat.performClick();
        // Returns whatever Intent the click started, which callers pass to `open` or read extras
        // from.
        return shadowOf(planner).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails unless the Intent targets the expected screen, before handing it to the backend
        // helper to start.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return TestBackend.open(screen, intent);
    }

    /** The rows of the options list once the backend's options arrived. */
    static List<View> optionRows(ActivityListAfterOrderProceed list) throws Exception {
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        // Waits for more than two items, so the list holds the backend's options rather than a
        // partial set.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 2);
        // Robolectric lays out nothing by itself. Measuring and laying out at 1080 by 4000 makes
        // the RecyclerView create its child rows, so only rows fitting that height are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    static String text(View row) {
        return ((TextView) row.findViewById(R.id.rowName)).getText().toString();
    }

    /** Planner, repeat, the option row: the date screen once it has the customer's orders. */
    static ActivityCustomOrderAfterOrderProceed dateScreen(LocalDate day, String option) throws Exception {
        ActivityListAfterOrderProceed list = open(ActivityListAfterOrderProceed.class, repeatFromPlanner(day));
        // Clicks every row whose name equals the option.
        for (View row : optionRows(list)) if (text(row).equals(option)) row.performClick();
        Intent intent = next(list);
        // Clears earlier toasts, so a later "Low Balance" or success check sees only this screen's
        // toasts.
        ShadowToast.reset();
        ActivityCustomOrderAfterOrderProceed screen = open(ActivityCustomOrderAfterOrderProceed.class, intent);
        List<String> proposed = intent.getStringArrayListExtra("DataArray");
        // A proposal carries its dates in DataArray and the calendar marks its first one.
        // Otherwise the screen marks the planner day itself.
        LocalDate marked = proposed == null ? day : LocalDate.parse(proposed.get(0));
        // Waiting for that mark shows the screen has received the customer's orders before the
        // test taps.
        waitFor(() -> calendar(screen).getManager().isOrdered(marked));
        return screen;
    }

    static CollapseCalendarView calendar(Activity screen) {
        return screen.findViewById(R.id.calendar);
    }

    /** Taps the day on the calendar, moving to its month first. */
    static void tap(Activity screen, LocalDate day) {
        CollapseCalendarView calendar = calendar(screen);
        // Allows at most 24 month moves before giving up with an AssertionError.
        for (int guard = 0; guard < 24; guard++) {
            // Calendar cells are tagged with their LocalDate, so a null means the day is not in
            // the current view.
            View cell = calendar.findViewWithTag(day);
            if (cell != null) {
                cell.performClick();
                // Idling the main looper runs the dialogs, toasts and balance updates the click
                // posted.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            // Days before the view's first day move back a month, and all others move forward.
            boolean back = day.isBefore(calendar.getManager().getFrom());
            calendar.findViewById(back ? com.wefika.calendar.R.id.prev : com.wefika.calendar.R.id.next).performClick();
        }
        throw new AssertionError("no cell for " + day);
    }

    static String shown(Activity screen, int id) {
        TextView v = screen.findViewById(id);
        // Tells a visible but empty field ("") apart from a hidden one ("(hidden)"). The
        // low-balance checks depend on this difference.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "(hidden)";
    }

    static String dates(LocalDate... days) {
        List<String> r = new ArrayList<>();
        // Keeps the argument order and uses the screen's dd-MM-yyyy format, so the result compares
        // with the selected-dates text.
        for (LocalDate d : days) r.add(d.toString("dd-MM-yyyy"));
        return String.join(", ", r);
    }

    /** Next: make_order_date, the balance, then the planner; returns the planner's Intent. */
    static Intent repeat(Activity screen) throws Exception {
        screen.findViewById(R.id.tvNext).performClick();
        Intent planner = next(screen);
        // The success toast is expected even when the call had nothing to send.
        assertEquals("Order Repeated Successfully.", ShadowToast.getTextOfLatestToast());
        return planner;
    }

    /** Answers the "already have order" question. */
    static void answer(boolean yes) {
        // The latest dialog must be the question itself, so a wrong dialog fails here rather than
        // clicking an unrelated button.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You already have order on this date. Are you want to repeat?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the looper so the answer's effect on the selection and balance is applied before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ repeating an order

    @Test
    public void theOptionsAreListedAndAnOptionProposesDates() throws Exception {
        LocalDate d = freeDay();
        String mobile = customer(1000, d);
        // The single seeded order, whose name every option must pass along.
        String order = BACKEND.docNames("Sales Order", mobile).get(0);
        Intent toList = repeatFromPlanner(d);
        assertEquals(order, toList.getStringExtra("SalesOrderNumber"));
        // Opening the repeat stores the order's amount as the per-day price used for balance
        // checks.
        assertEquals(AMOUNT, SessionManager.getOrderBalance());
        ActivityListAfterOrderProceed list = open(ActivityListAfterOrderProceed.class, toList);
        List<View> rows = optionRows(list);
        List<String> names = new ArrayList<>();
        for (View row : rows) names.add(text(row));
        assertEquals(Arrays.asList("Custom Order", "Between Date", "Every day for a week", "Alternate days for two weeks",
                "Same day every week for a month"), names);

        rows.get(0).performClick();
        Intent custom = shadowOf(list).getNextStartedActivity();
        assertEquals(Arrays.asList("Custom Order", d.toString(), order),
                Arrays.asList(custom.getStringExtra("from"), custom.getStringExtra("orderDate"), custom.getStringExtra("SalesOrderNumber")));
        // Setting the flag first shows that tapping Between Date resets it to "false".
        SessionManager.setBetween("true");
        rows.get(1).performClick();
        assertEquals("Between Date", shadowOf(list).getNextStartedActivity().getStringExtra("from"));
        assertEquals("false", SessionManager.getBetween());

        rows.get(2).performClick(); // every day for a week: make_order_from_option
        Intent proposal = next(list);
        assertEquals(ActivityCustomOrderAfterOrderProceed.class.getName(), proposal.getComponent().getClassName());
        assertEquals(Arrays.asList("other", order), Arrays.asList(proposal.getStringExtra("from"), proposal.getStringExtra("SalesOrderNumber")));
        // Every day for a week proposes d+1 through d+7.
        assertEquals(days(d.plusDays(1), d.plusDays(2), d.plusDays(3), d.plusDays(4), d.plusDays(5), d.plusDays(6), d.plusDays(7)),
                proposal.getStringArrayListExtra("DataArray"));
        assertEquals(days(d), orderDays(mobile)); // a proposal creates nothing
    }

    @Test
    public void pickedDatesAreRepeatedAndMarkedOnThePlan() throws Exception {
        LocalDate d = freeDay();
        String mobile = customer(1000, d);
        ActivityCustomOrderAfterOrderProceed screen = dateScreen(d, "Custom Order");
        // 1000 credited less the seeded order leaves 900.
        assertEquals("900", shown(screen, R.id.tvBalance));
        tap(screen, d.plusDays(1));
        tap(screen, d.plusDays(3));
        assertEquals(dates(d.plusDays(1), d.plusDays(3)), shown(screen, R.id.tvDate));
        // Two picked days at 100 each: 900 - 200 = 700.
        assertEquals("700", shown(screen, R.id.tvBalance));
        tap(screen, d.plusDays(1)); // a second tap takes the day out again
        tap(screen, d.plusDays(2));
        // Removing d+1 refunds 100 and adding d+2 spends it again, so the balance stays 700.
        assertEquals("700", shown(screen, R.id.tvBalance));

        Intent back = repeat(screen);
        // The original d stays, d+2 and d+3 are added, and the removed d+1 is not.
        assertEquals(days(d, d.plusDays(2), d.plusDays(3)), orderDays(mobile));
        assertEquals(700, SessionManager.getAvailableBalance());
        assertEquals(d.toString(), back.getStringExtra("orderDate"));
        ActivityProductCalander planner = open(ActivityProductCalander.class, back);
        waitFor(() -> calendar(planner).getManager().isOrdered(d.plusDays(2)) && calendar(planner).getManager().isOrdered(d.plusDays(3)));
    }

    @Test
    public void aRangeAndAProposalRepeatTheirDaysWithoutAnOrder() throws Exception {
        LocalDate d = freeDay();
        String mobile = customer(1000, d, d.plusDays(2));
        ActivityCustomOrderAfterOrderProceed range = dateScreen(d, "Between Date");
        tap(range, d.plusDays(1));
        tap(range, d.plusDays(4));
        // The range d+1..d+4 skips d+2, which already has an order, without asking. Three days
        // from 800 leaves 500.
        assertEquals(dates(d.plusDays(1), d.plusDays(3), d.plusDays(4)), shown(range, R.id.tvDate));
        assertEquals("500", shown(range, R.id.tvBalance));
        repeat(range);
        assertEquals(days(d, d.plusDays(1), d.plusDays(2), d.plusDays(3), d.plusDays(4)), orderDays(mobile));

        ActivityCustomOrderAfterOrderProceed proposal = dateScreen(d, "Every day for a week");
        // Of the proposed d+1..d+7, only days still without an order remain: 500 - 300 = 200.
        assertEquals(dates(d.plusDays(5), d.plusDays(6), d.plusDays(7)), shown(proposal, R.id.tvDate));
        assertEquals("200", shown(proposal, R.id.tvBalance));
        repeat(proposal);
        assertEquals(8, orderDays(mobile).size());
        // Sorted, the three new days are the last three of the eight.
        assertEquals(days(d.plusDays(5), d.plusDays(6), d.plusDays(7)), orderDays(mobile).subList(5, 8));
        assertEquals(200, (long) BACKEND.availableBalance(mobile));
    }

    // ------------------------------------------------------------------ days and calls that are refused

    @Test
    public void holidaysTodayAndPastDaysAreRefused() throws Exception {
        LocalDate d = freeDay();
        customer(1000, d);
        ActivityCustomOrderAfterOrderProceed screen = dateScreen(d, "Custom Order");
        HolidayModel holiday = null;
        // Takes the first listed holiday after today.
        for (HolidayModel h : SatvrasApp.holidayList) {
            if (holiday == null && LocalDate.parse(h.getHoliday_date()).isAfter(LocalDate.now())) holiday = h;
        }
        tap(screen, LocalDate.parse(holiday.getHoliday_date()));
        assertEquals(holiday.getDescription(), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        for (LocalDate day : new LocalDate[]{LocalDate.now(), LocalDate.now().minusDays(1)}) {
            tap(screen, day);
            assertEquals(screen.getString(R.string.message_you_cannot_select_older_and_today_date),
                    ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        }
        // Refused days leave the dates empty but visible and the balance untouched.
        assertEquals("", shown(screen, R.id.tvDate));
        assertEquals("900", shown(screen, R.id.tvBalance));
    }

    @Test
    public void aDayThatHasAnOrderAsksFirst() throws Exception {
        LocalDate d = freeDay();
        // 500 less two seeded orders.
        String mobile = customer(500, d, d.plusDays(3)); // 300 left: three copies
        ActivityCustomOrderAfterOrderProceed custom = dateScreen(d, "Custom Order");
        // d+3 already has an order, so the question comes before the day is picked.
        tap(custom, d.plusDays(3));
        answer(false);
        assertEquals("", shown(custom, R.id.tvDate));
        tap(custom, d.plusDays(3));
        answer(true);
        assertEquals(dates(d.plusDays(3)), shown(custom, R.id.tvDate));
        // Accepting adds the day and charges it: 300 - 100 = 200.
        assertEquals("200", shown(custom, R.id.tvBalance));

        // A fresh date screen starts again from 300, since the custom selection was never sent.
        ActivityCustomOrderAfterOrderProceed range = dateScreen(d, "Between Date");
        tap(range, d.plusDays(1));
        tap(range, d.plusDays(2));
        // The range d+1..d+2 costs 200, leaving 100.
        assertEquals("100", shown(range, R.id.tvBalance));
        // Widening the range to d+3 asks because d+3 has an order. Accepting charges only d+3,
        // bringing the balance to 0.
        tap(range, d.plusDays(3));
        answer(true); // each day is charged once
        assertEquals(dates(d.plusDays(1), d.plusDays(2), d.plusDays(3)), shown(range, R.id.tvDate));
        assertEquals("0", shown(range, R.id.tvBalance));
        repeat(range);
        // d+3 is listed twice, the seeded order plus its repeat.
        assertEquals(days(d, d.plusDays(1), d.plusDays(2), d.plusDays(3), d.plusDays(3)), orderDays(mobile));
    }

    @Test
    public void lowBalanceRefusesTheDayAndNothingIsSent() throws Exception {
        LocalDate d = freeDay();
        // 400 less two seeded orders.
        String mobile = customer(400, d, d.plusDays(5)); // 200 left: two copies
        ActivityCustomOrderAfterOrderProceed custom = dateScreen(d, "Custom Order");
        tap(custom, d.plusDays(1));
        tap(custom, d.plusDays(2));
        // A third day would need 300 against 200, so it is refused and the first two stay picked.
        tap(custom, d.plusDays(3));
        assertEquals("Low Balance", ShadowToast.getTextOfLatestToast());
        assertEquals(dates(d.plusDays(1), d.plusDays(2)), shown(custom, R.id.tvDate));
        assertEquals("0", shown(custom, R.id.tvBalance));

        ActivityCustomOrderAfterOrderProceed range = dateScreen(d, "Between Date");
        tap(range, d.plusDays(1));
        // The range d+1..d+3 needs 300 against 200, so the whole selection is dropped.
        tap(range, d.plusDays(3));
        assertLowBalanceAndNothingSent(range, mobile);

        ActivityCustomOrderAfterOrderProceed afterAsking = dateScreen(d, "Between Date");
        tap(afterAsking, d.plusDays(1));
        tap(afterAsking, d.plusDays(2));
        // d+1..d+2 fits, but widening to d+5 adds d+3, d+4 and d+5, well past 200.
        tap(afterAsking, d.plusDays(5));
        answer(true);
        assertLowBalanceAndNothingSent(afterAsking, mobile);

        // The week's proposal has six days without an order, 600 against 200, so it is refused as
        // it opens.
        assertLowBalanceAndNothingSent(dateScreen(d, "Every day for a week"), mobile);
    }

    @Test
    public void aProposalsOrderedDayItCannotPayForStaysOut() throws Exception {
        LocalDate d = freeDay();
        // 800 less two seeded orders. d+3 is the one proposed day that already has an order.
        customer(800, d, d.plusDays(3)); // 600 left: the proposal's six days without an order
        ActivityCustomOrderAfterOrderProceed proposal = dateScreen(d, "Every day for a week");
        assertEquals("0", shown(proposal, R.id.tvBalance));
        for (int i = 0; i < 2; i++) { // refused, it is not taken out again (and paid back) on a second tap
            ShadowToast.reset();
            tap(proposal, d.plusDays(3));
            // Accepting would charge 100 against a balance of 0, so "Low Balance" follows.
            answer(true);
            assertEquals("Low Balance", ShadowToast.getTextOfLatestToast());
            assertEquals("0", shown(proposal, R.id.tvBalance));
        }
    }

    @Test
    public void aFailedCallLeavesNoSpinner() throws Exception {
        LocalDate d = freeDay();
        customer(1000, d);
        Intent toList = repeatFromPlanner(d);
        // Starting the options list while offline must not leave the loading spinner up.
        TestBackend.offline(() -> Robolectric.buildActivity(ActivityListAfterOrderProceed.class, toList).setup());
        TestBackend.settle();
        assertFalse(PlannerSteps.spinning());

        ActivityCustomOrderAfterOrderProceed custom = dateScreen(d, "Custom Order");
        tap(custom, d.plusDays(1));
        // The same holds when submitting picked dates fails.
        TestBackend.offline(() -> custom.findViewById(R.id.tvNext).performClick());
        TestBackend.settle();
        assertFalse(PlannerSteps.spinning());
    }

    /**
     * Used with a seeded 400 and two orders, so the balance must be back at 200. The order days
     * before and after the submit must match.
     */
    private static void assertLowBalanceAndNothingSent(Activity screen, String mobile) throws Exception {
        assertEquals("Low Balance", ShadowToast.getTextOfLatestToast());
        assertEquals("(hidden)", shown(screen, R.id.tvDate));
        assertEquals("200", shown(screen, R.id.tvBalance));
        List<String> before = orderDays(mobile);
        repeat(screen);
        assertEquals(before, orderDays(mobile));
    }
}
