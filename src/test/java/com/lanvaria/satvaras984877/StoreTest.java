/*
 * Drives the app's store screens under Robolectric against the in-process backend, using
 * WalletTest's shared steps to sign in, tap a view and check which activity it starts. The bottle
 * reward tests first save a past order straight into the backend, so that the rewards screen sees
 * an order list. They then submit bottle counts and check both the dialog text and whether a
 * Wallet doc was written. The discount test drives the two linked spinners on the discount screen
 * and reads back the pair of values they show.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.WalletTest.CUSTOMER;
import static com.lanvaria.satvaras984877.WalletTest.dialogText;
import static com.lanvaria.satvaras984877.WalletTest.home;
import static com.lanvaria.satvaras984877.WalletTest.newestWallet;
import static com.lanvaria.satvaras984877.WalletTest.open;
import static com.lanvaria.satvaras984877.WalletTest.press;
import static com.lanvaria.satvaras984877.TestBackend.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Home's Store tile (trial plans, mango boxes, bottle rewards), the bottle collection request and the discount table. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void storeOpensTrialPlansMangoBoxesAndBottleRewards() throws Exception {
        // open taps the view, asserts the class of the started Intent, builds that activity and
        // settles its network calls before returning it.
        StoreActivity store = open(home(CUSTOMER, true), R.id.llStore, StoreActivity.class);
        open(store, R.id.rlTrialPlan, ActivityTrial.class);
        open(store, R.id.rlGiftMango, MangoSelectOptionActivity.class);
        open(store, R.id.llRewards, ActivityRewards.class);
    }

    @Test
    public void bottleCollectionRequestIsReceivedAndRewarded() throws Exception {
        String mobile = "9870000704";
        // The order is saved before the rewards screen opens, so the screen's own order lookup
        // finds it when it loads.
        pastOrder(mobile);
        ActivityRewards rewards = rewards(mobile, true);
        ((EditText) rewards.findViewById(R.id.edtBottles)).setText("25");
        rewards.findViewById(R.id.tvSubmit).performClick();
        // dialogText waits until a MaterialDialog is showing, so the Wallet doc is read only after
        // the screen has handled the reply.
        assertEquals("Bottle Collection Request Received Successfully", dialogText());
        // This mobile is used by no other test here, so the first Wallet name for it is the reward
        // just granted.
        JSONObject reward = newestWallet(mobile);
        assertEquals("Reward", reward.getString("payment_type"));
        assertEquals(100, reward.getInt("wallet_balance")); // 25 bottles at 4
        press(DialogAction.POSITIVE);
        assertTrue(rewards.isFinishing());
    }

    @Test
    public void noPastOrderEmptyCountAndUnderTwentyBottlesAreRefused() throws Exception {
        String mobile = "9870000705";
        // No order has been saved for this mobile yet, so the screen's order check must come back
        // false.
        ActivityRewards rewards = rewards(mobile, false);
        refused(rewards, "", R.string.message_please_enter_number_of_bottle);
        // A count of 25 is above the minimum, so the only refusal left is the missing past order.
        refused(rewards, "25", R.string.message_no_order_in_past);

        pastOrder(mobile);
        // The screen loads its order list when it starts, so a second screen is built to pick up
        // the order saved above; settle waits for that load.
        ActivityRewards again = Robolectric.buildActivity(ActivityRewards.class).setup().get();
        settle();
        // 19 is one below the minimum of twenty, and this time a past order exists.
        refused(again, "19", R.string.message_minimum_twenty_bottle);
        // None of the three refusals may have written a Wallet doc for this mobile.
        assertEquals(0, TestBackend.BACKEND.docNames("Wallet", mobile).size());
    }

    /**
     * Blocked by the shared ShadowSpinnerFiresOnChange: it replaces AbsSpinner.setSelection(int) without calling the
     * real method, so no spinner selection ever changes in the tests (the table opens at "7 = 5%", not the code's
     * 28 = 15%). Passes once that shadow calls {@code realSpinner.setSelection(position, false)} in place of
     * {@code super.setSelection(position)} (tried, with ScreensOpenTest passing too).
     */
    @Test
    public void discountTableKeepsBottlesAndPercentageInStep() throws Exception {
        ActivityMyWallet wallet = open(home(CUSTOMER, true), R.id.llMyWallet, ActivityMyWallet.class);
        wallet.findViewById(R.id.discountView).performClick();
        // Lets the click's posted work run, so that the discount screen's Intent has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ActivityDiscountView discount = Robolectric.buildActivity(ActivityDiscountView.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        AppCompatSpinner bottles = discount.findViewById(R.id.edtbottleSpinner);
        AppCompatSpinner percent = discount.findViewById(R.id.edtperSpinner);
        // The first spinner shows the bottles and the second the percentage; shown joins them as
        // "bottles = percent".
        assertEquals("28 = 15%", shown(bottles, percent));
        // Picking the bottle entry at position 1 must move the percentage to match it, and picking
        // percentage position 3 must move the bottles.
        bottles.setSelection(1);
        assertEquals("10 = 7%", shown(bottles, percent));
        percent.setSelection(3);
        assertEquals("20 = 12%", shown(bottles, percent));
    }

    private static String shown(AppCompatSpinner bottles, AppCompatSpinner percent) {
        // the spinners tell their listeners on layout, each in its own frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getSelectedItem is turned into a string here, so the labels must read exactly as the
        // assertions spell them.
        return bottles.getSelectedItem() + " = " + percent.getSelectedItem();
    }

    private static void pastOrder(String mobile) throws Exception {
        // The delivery date is two days before today's date, written in ISO form, and carries a
        // single item line of quantity 3.
        TestBackend.BACKEND.saveOrder(mobile, new JSONObject().put("delivery_date", LocalDate.now().minusDays(2).toString())
                .put("items", new JSONArray().put(new JSONObject().put("item_code", "power").put("qty", 3))));
    }

    /** Home, the Store tile, its bottle rewards; waits for the orders the screen asks for. */
    private static ActivityRewards rewards(String mobile, boolean hasOrders) throws Exception {
        StoreActivity store = open(home(mobile, false), R.id.llStore, StoreActivity.class);
        ActivityRewards rewards = open(store, R.id.llRewards, ActivityRewards.class);
        settle();
        // Reads the screen's private order flag by reflection, so renaming that field breaks this
        // check at run time.
        assertEquals(hasOrders, ReflectionHelpers.<Boolean>getField(rewards, "isOrderListExist"));
        return rewards;
    }

    private static void refused(ActivityRewards rewards, String bottles, int message) throws Exception {
        ((EditText) rewards.findViewById(R.id.edtBottles)).setText(bottles);
        rewards.findViewById(R.id.tvSubmit).performClick();
        assertEquals(rewards.getString(message), dialogText());
        // Dismisses the refusal, so the next dialogText waits for a new dialog on the same screen.
        press(DialogAction.POSITIVE);
    }
}
