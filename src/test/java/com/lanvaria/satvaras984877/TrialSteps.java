package com.lanvaria.satvaras984877;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import common.SessionManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import org.joda.time.LocalDate;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the trial tests: the app's own screens, opened as the app opens them. */
final class TrialSteps {

    static final String CUSTOMER = "9800000004";

    /** A new customer with a primary address (saved through profileaddupdate3, as the profile does) and the given recharge. */
    static String customer(String mobile, double money) throws Exception {
        TestBackend.saveProfile(mobile, "name=&address1=7+Trial+Lane&area=Satellite&city=Ahmedabad&pincode=380015&isprimary=1");
        if (money > 0) {
            TestBackend.BACKEND.credit(mobile, money, "Payment");
        }
        return mobile;
    }

    /** Signs the user in and opens Home until its session, products, holidays and server date have loaded. */
    static ActivityHome home(String mobile, boolean hasAddress) throws Exception {
        HomeTest.signedIn(mobile);
        SatvrasApp.itemDataList.clear(); // Home loads the catalogue again: wait for this load, not an earlier one
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        TestBackend.waitFor(() -> SatvrasApp.cookieListInString.contains("sid=") && SatvrasApp.itemDataList.size() == 6
                && !SatvrasApp.holidayList.isEmpty() && !SatvrasApp.serverTodayDate.isEmpty()
                && (!hasAddress || !SessionManager.getAddressOne().isEmpty()));
        return home;
    }

    static ActivityTrial plans(ActivityHome home) {
        StoreActivity store = click(home, R.id.llStore, StoreActivity.class);
        return click(store, R.id.rlTrialPlan, ActivityTrial.class);
    }

    static Intent next(Activity from) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return TestBackend.open(screen, intent);
    }

    static <T extends Activity> T click(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        return open(screen, next(from));
    }

    static MaterialDialog dialog(String message) throws Exception {
        MaterialDialog[] found = new MaterialDialog[1];
        TestBackend.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof MaterialDialog && d.isShowing()
                        && message.equals(String.valueOf(((MaterialDialog) d).getContentView().getText()))) {
                    found[0] = (MaterialDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void answer(String message, DialogAction action) throws Exception {
        dialog(message).getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a day in the screen's calendar, turning the month when needed. */
    static void tapDay(Activity screen, LocalDate day) {
        PlannerSteps.tap(screen, day);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks ActivityPayMoney for a cash collection and follows it to the planner; returns the one order it saved. */
    static JSONObject payInCash(ActivityPayMoney pay, String mobile, int amount) throws Exception {
        List<String> orders = TestBackend.BACKEND.docNames("Sales Order", mobile);
        List<String> wallets = TestBackend.BACKEND.docNames("Wallet", mobile);
        pay.findViewById(R.id.llPayCash).performClick();
        answer(pay.getString(R.string.message_cash_request), DialogAction.POSITIVE);
        answer(pay.getString(R.string.message_cash_request_called_successfully), DialogAction.POSITIVE);
        assertEquals(ActivityProductCalander.class.getName(), next(pay).getComponent().getClassName());
        List<String> newWallets = added("Wallet", mobile, wallets);
        assertEquals(1, newWallets.size());
        JSONObject wallet = TestBackend.BACKEND.doc("Wallet", newWallets.get(0));
        assertEquals("Cash", wallet.getString("payment_method"));
        assertEquals(amount, wallet.getInt("payable_amount"));
        List<String> newOrders = added("Sales Order", mobile, orders);
        assertEquals(1, newOrders.size());
        return TestBackend.BACKEND.doc("Sales Order", newOrders.get(0));
    }

    /** A Sales Order doc of one item line, as savedocs takes it. */
    static JSONObject order(LocalDate day, String category, String payment, String item, int qty, int rate) throws Exception {
        return new JSONObject().put("delivery_date", day.toString()).put("order_category", category).put("payment", payment)
                .put("delivery_time", "Morning 5 to 7").put("address_display", "7 Trial Lane")
                .put("items", new JSONArray().put(new JSONObject().put("item_code", item).put("qty", qty).put("rate", rate)));
    }

    static Map<String, Integer> lines(JSONObject order) throws Exception {
        Map<String, Integer> out = new TreeMap<>();
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            out.put(items.getJSONObject(i).getString("item_code"), items.getJSONObject(i).getInt("qty"));
        }
        return out;
    }

    /** The user's docs of a doc type that are not in the earlier list. */
    static List<String> added(String doctype, String mobile, List<String> before) {
        List<String> now = new ArrayList<>(TestBackend.BACKEND.docNames(doctype, mobile));
        now.removeAll(before);
        return now;
    }

    private TrialSteps() {
    }
}
