/*
 * Checks the planner calendar as Home opens it. Days holding the signed-in user's Sales Orders get
 * the ordered background, another mobile's order marks nothing, and tapping a day lists its items
 * and totals. Orders are saved into BACKEND before planner() opens Home, so the first load already
 * sees them. The second test checks that a holiday tap is refused with its description and leaves
 * tomorrow selected, and that today and yesterday hide the add, delete and repeat buttons.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.PlannerSteps.TODAY;
import static com.lanvaria.satvaras984877.PlannerSteps.cell;
import static com.lanvaria.satvaras984877.PlannerSteps.customer;
import static com.lanvaria.satvaras984877.PlannerSteps.dialog;
import static com.lanvaria.satvaras984877.PlannerSteps.marked;
import static com.lanvaria.satvaras984877.PlannerSteps.order;
import static com.lanvaria.satvaras984877.PlannerSteps.planner;
import static com.lanvaria.satvaras984877.PlannerSteps.tap;
import static com.lanvaria.satvaras984877.PlannerSteps.text;
import static com.lanvaria.satvaras984877.PlannerSteps.waitFor;
import static com.lanvaria.satvaras984877.TestBackend.BACKEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import common.Utils;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order planner from Home's tile: the month with the user's ordered days, a day's items; holidays and past days. */
@RunWith(RobolectricTestRunner.class)
public class PlannerTest {

    @Test
    public void planMarksTheUsersOrderedDaysAndShowsTheChosenDaysItems() throws Exception {
        String me = customer("9855500001", 500);
        LocalDate day = TODAY.plusDays(3), othersDay = TODAY.plusDays(4);
        // Items 2×50 + 1×50 + 2×50 give a total of 250 over 5 units in one order.
        BACKEND.saveOrder(me, order(day, "Sales_Subscription", "balance", 2, 50, "power", 1, 50, "Immunity Shot", 2, 50));
        // The same kind of order under another mobile, a day later, must not mark that day for
        // this user.
        BACKEND.saveOrder("9855500091", order(othersDay, "Sales", "heart", 1, 60));

        ActivityProductCalander planner = planner(me);
        // The marks appear only after the orders load, so the test polls for them.
        waitFor(() -> marked(planner, day));
        assertFalse(marked(planner, othersDay));

        tap(planner, day);
        // Items are listed one per line, in the order's row order, with the item names
        // capitalized.
        waitFor(() -> text(planner, R.id.tvItemCount).equals("2 Balance\n1 Power\n2 Immunity Shot"));
        assertEquals("250", text(planner, R.id.tvTotalAmount));
        assertEquals("5", text(planner, R.id.tvProductItems));
        assertEquals("Order:1", text(planner, R.id.tvProductAllCount));
        assertEquals(Utils.convertDateToddMMMyyyy(day.toString()), text(planner, R.id.tvDate));
        assertEquals(View.VISIBLE, planner.findViewById(R.id.ivAddProduct).getVisibility());
        assertEquals(View.GONE, planner.findViewById(R.id.tvNoProducts).getVisibility());
    }

    @Test
    public void aHolidayIsRefusedWithItsDescriptionAndPastDaysHideAddDeleteAndRepeat() throws Exception {
        ActivityProductCalander planner = planner(customer("9855500002", 0));
        LocalDate tomorrow = TODAY.plusDays(1);

        // TODAY plus 10 is a day TestBackend serves as a holiday, so the tap shows its description
        // instead of selecting it.
        tap(planner, TODAY.plusDays(10));
        dialog("Staff Holiday");
        // The refused tap leaves the earlier selection, tomorrow, in place and activated.
        assertEquals(tomorrow.toString(), SatvrasApp.selectedDate);
        assertEquals(Utils.convertDateToddMMMyyyy(tomorrow.toString()), text(planner, R.id.tvDate));
        assertTrue(cell(planner, tomorrow).isActivated());

        // Today is handled as past along with yesterday: selecting either still works, but all
        // three action buttons are GONE.
        for (LocalDate past : new LocalDate[]{TODAY, TODAY.minusDays(1)}) {
            tap(planner, past);
            assertEquals(past.toString(), SatvrasApp.selectedDate);
            for (int id : new int[]{R.id.ivAddProduct, R.id.ivDelete, R.id.ivRepeat}) {
                assertEquals(View.GONE, planner.findViewById(id).getVisibility());
            }
        }
        // Going back to tomorrow brings the add button back.
        tap(planner, tomorrow);
        assertEquals(View.VISIBLE, planner.findViewById(R.id.ivAddProduct).getVisibility());
    }
}
