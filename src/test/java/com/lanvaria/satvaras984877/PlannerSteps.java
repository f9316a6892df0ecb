package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.TestBackend.BACKEND;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wefika.calendar.CollapseCalendarView;

import common.SessionManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.ItemModel;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the order planner tests: a customer of one's own, the planner as Home opens it, taps. */
final class PlannerSteps {

    static final LocalDate TODAY = LocalDate.now();

    /** A new customer with a primary address (saved through the backend's own profile call) and the given balance; signed in. */
    static String customer(String mobile, double balance) throws Exception {
        TestBackend.saveProfile(mobile, "name=&isprimary=1&fname=Mira&lname=Joshi&address1=7+Neem+Villa&address2=Lake+Road"
                + "&area=Vastrapur&city=Ahmedabad&pincode=380015");
        if (balance > 0) {
            BACKEND.credit(mobile, balance, "Payment");
        }
        HomeTest.signedIn(mobile);
        return mobile;
    }

    /** Opens Home, waits for what it loads (catalogue, holidays, balance, address, server date) and opens its Order Planner tile. */
    static ActivityProductCalander planner(String mobile) throws Exception {
        SatvrasApp.itemDataList.clear(); // Home loads the catalogue again: wait for this load, not an earlier one
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitFor(() -> SatvrasApp.itemDataList.size() == 6 && !SatvrasApp.holidayList.isEmpty()
                && !SessionManager.getCustomerAddress().isEmpty() && SatvrasApp.serverTodayDate.startsWith(TODAY.toString())
                && SessionManager.getAvailableBalance() == (long) BACKEND.availableBalance(mobile));
        home.findViewById(R.id.llOrderPlanner).performClick();
        return next(home, ActivityProductCalander.class);
    }

    /** Waits for the screen the activity starts next, checks it is the given one and opens it with that Intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        return TestBackend.open(cls, started(from, cls));
    }

    static Intent started(Activity from, Class<?> cls) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Runs the main looper (frames too) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** The day's cell of the planner's calendar, paging the month there first. */
    static TextView cell(Activity screen, LocalDate date) {
        CollapseCalendarView calendar = screen.findViewById(R.id.calendar);
        for (int i = 0; i < 3; i++) {
            TextView found = (TextView) GiftTest.find(calendar, v -> v instanceof TextView && date.equals(v.getTag()));
            if (found != null) {
                return found;
            }
            boolean back = date.isBefore(calendar.getManager().getFrom());
            calendar.findViewById(back ? com.wefika.calendar.R.id.prev : com.wefika.calendar.R.id.next).performClick();
        }
        throw new AssertionError("no cell for " + date);
    }

    static void tap(Activity screen, LocalDate date) {
        cell(screen, date).performClick();
    }

    /** Whether the calendar marks the day as ordered (its ordered-day background). */
    static boolean marked(Activity screen, LocalDate date) {
        return shadowOf(cell(screen, date).getBackground()).getCreatedFromResId()
                == com.wefika.calendar.R.drawable.bg_btn_calendar_activated_ordered_date;
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Presses + on the product list's row of the product. */
    static void plus(Activity productList, String product) {
        ListView list = productList.findViewById(R.id.lvFoodList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ItemModel) list.getAdapter().getItem(i)).getName().equals(product)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.ivPlus).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + product);
    }

    /** The latest dialog, once it shows the message. */
    static MaterialDialog dialog(String message) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().equals(message));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void press(MaterialDialog dialog, DialogAction which) {
        dialog.getActionButton(which).performClick();
    }

    /** Whether a screen's progress dialog (ACProgressFlower) still shows. */
    static boolean spinning() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ACProgressFlower && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** A Sales Order doc for a day: item, qty, rate, item, qty, rate... */
    static JSONObject order(LocalDate day, String category, Object... items) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < items.length; i += 3) {
            rows.put(new JSONObject().put("item_code", items[i]).put("qty", items[i + 1]).put("rate", items[i + 2]));
        }
        return new JSONObject().put("doctype", "Sales Order").put("delivery_date", day.toString()).put("order_category", category)
                .put("payment", "Paid").put("delivery_time", "Morning 7 to 10").put("address_display", "7 Neem Villa").put("items", rows);
    }

    /** The user's stored Sales Orders and Wallet docs, newest first. */
    static List<JSONObject> orders(String mobile) {
        return docs("Sales Order", mobile);
    }

    static List<JSONObject> wallet(String mobile) {
        return docs("Wallet", mobile);
    }

    private static List<JSONObject> docs(String doctype, String mobile) {
        List<JSONObject> r = new ArrayList<>();
        for (String name : BACKEND.docNames(doctype, mobile)) {
            r.add(BACKEND.doc(doctype, name));
        }
        return r;
    }

    private PlannerSteps() {
    }
}
