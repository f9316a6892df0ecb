/*
 * Places a real order under Robolectric against the in-memory backend in TestBackend. The order
 * goes from the planner through the product list and preview screens, and the test checks the
 * saved Sales Order and the weekly summary's counts and discount ladder. It also checks the
 * screens that the summary's buttons start. The second test skips ordering: it seeds a heavy week
 * and opens the summary directly.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.RepeatTest.customer;
import static com.lanvaria.satvaras984877.RepeatTest.open;
import static com.lanvaria.satvaras984877.TestBackend.BACKEND;
import static com.lanvaria.satvaras984877.TestBackend.next;
import static com.lanvaria.satvaras984877.TestBackend.settle;
import static com.lanvaria.satvaras984877.TestBackend.text;
import static com.lanvaria.satvaras984877.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** After an order is placed the week's summary opens: bottles and amount this week, days left, the discount ladder, its links. */
@RunWith(RobolectricTestRunner.class)
public class WeeklySummaryTest {

    @Test
    public void placingAnOrderOpensTheWeeksSummary() throws Exception {
        LocalDate today = LocalDate.now(), tomorrow = today.plusDays(1);
        String mobile = customer(1000, today); // 2 bottles, 100, delivered today

        ActivityProductCalander planner = Robolectric.buildActivity(ActivityProductCalander.class).setup().get();
        settle(); // the plan's load resets the basket: it lands before the + is tapped
        planner.findViewById(R.id.ivAddProduct).performClick();
        ActivityProductList products = open(ActivityProductList.class, next(planner));
        ListView list = products.findViewById(R.id.lvFoodList);
        // Adapter positions match itemDataList indices, so the row for the "balance" item is found
        // by its index in the app's list.
        for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {
            if (SatvrasApp.itemDataList.get(i).getName().equals("balance")) {
                // getView with a null convertView builds a fresh row bound to that item, and taps
                // on its plus button update the same basket.
                View row = list.getAdapter().getView(i, null, list);
                row.findViewById(R.id.ivPlus).performClick();
                row.findViewById(R.id.ivPlus).performClick(); // 2 bottles at the subscriber rate, 50
            }
        }
        products.findViewById(R.id.tvSubmit).performClick();
        ActivityPreviewOrder preview = open(ActivityPreviewOrder.class, next(products));
        preview.findViewById(R.id.tvOrder).performClick();

        Intent toSummary = next(preview);
        // docNames lists newest first, so index 0 is the order just placed rather than the one
        // seeded by customer().
        String placed = BACKEND.docNames("Sales Order", mobile).get(0);
        JSONObject order = BACKEND.doc("Sales Order", placed);
        // Delivery is tomorrow and the total is 100, from 2 bottles at 50 each.
        assertEquals(Arrays.asList(tomorrow.toString(), 100.0), Arrays.asList(order.getString("delivery_date"), order.getDouble("base_grand_total")));
        assertEquals(Arrays.asList(tomorrow.toString(), placed),
                Arrays.asList(toSummary.getStringExtra("orderDate"), toSummary.getStringExtra("SalesOrderNumber")));
        ActivityNewAfterOrderProceed summary = open(ActivityNewAfterOrderProceed.class, toSummary);
        // The summary fills its ladder after the screen opens, so the checks below wait until the
        // marker row appears.
        waitFor(() -> summary.list0.contains("You are here"));

        // Joda weeks run Monday (1) to Sunday (7). On a Sunday, tomorrow falls in the next week,
        // so the seeded order drops out and only the new 2 bottles count.
        boolean tomorrowThisWeek = today.getDayOfWeek() != DateTimeConstants.SUNDAY;
        int bottles = tomorrowThisWeek ? 4 : 2;
        assertEquals(String.valueOf(bottles), text(summary, R.id.totalBottel));
        assertEquals(tomorrowThisWeek ? "200" : "100", text(summary, R.id.totalAmount));
        // The count is days left after today, e.g. Wednesday (3) gives "4" and Sunday gives "0".
        assertEquals(String.valueOf(7 - today.getDayOfWeek()), text(summary, R.id.totalRemainingDay));
        // The marker's index equals the week's bottle count, e.g. 4 on any day but Sunday.
        assertEquals("You are here", summary.list0.get(bottles));
        assertEquals("You will get 15% discount", summary.list0.get(27));

        summary.findViewById(R.id.btnRepeatOrder).performClick();
        // getNextStartedActivity removes the intent it returns, so each click below is checked
        // against its own started screen.
        Intent repeat = shadowOf(summary).getNextStartedActivity();
        assertEquals(ActivityListAfterOrderProceed.class.getName(), repeat.getComponent().getClassName());
        assertEquals(placed, repeat.getStringExtra("SalesOrderNumber"));
        summary.findViewById(R.id.discountView1).performClick();
        // Advancing the main looper lets work posted by the click run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ActivityDiscountView.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        summary.findViewById(R.id.btnGotit).performClick();
        Intent plan = shadowOf(summary).getNextStartedActivity();
        assertEquals(ActivityProductCalander.class.getName(), plan.getComponent().getClassName());
        // Tomorrow is passed back so the planner opens on the date of the order just placed.
        assertEquals(tomorrow.toString(), plan.getStringExtra("orderDate"));
    }

    @Test
    public void aWeekOf28BottlesOrMoreStandsAtTheTopOfTheLadder() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate[] days = new LocalDate[15];
        Arrays.fill(days, today);
        customer(5000, days); // 15 orders of 2 bottles delivered today: 30 bottles this week
        ActivityNewAfterOrderProceed summary = TestBackend.open(ActivityNewAfterOrderProceed.class,
                new Intent().putExtra("orderDate", today.plusDays(1).toString()));
        waitFor(() -> summary.list0.contains("You are here"));
        assertEquals("30", text(summary, R.id.totalBottel));
        // With 30 bottles the marker sits at index 27, the slot that holds the 15% line in the
        // first test.
        assertEquals("You are here", summary.list0.get(27));
    }
}
