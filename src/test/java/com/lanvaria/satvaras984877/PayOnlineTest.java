/*
 * Checks paying online for a planned order from the preview screen's pay choice. With the default
 * unpaid answers, both the online and Paytm buttons show failures and nothing is saved. With
 * PaidGateways on, the order and an Online wallet credit are saved. The payFor helper brings a
 * basket to the pay screen, and each test starts from a customer whose balance cannot cover it.
 * One test replaces the walletOnline reply to check that a turned-down credit places no order.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.PlannerSteps.TODAY;
import static com.lanvaria.satvaras984877.PlannerSteps.customer;
import static com.lanvaria.satvaras984877.PlannerSteps.dialog;
import static com.lanvaria.satvaras984877.PlannerSteps.next;
import static com.lanvaria.satvaras984877.PlannerSteps.order;
import static com.lanvaria.satvaras984877.PlannerSteps.orders;
import static com.lanvaria.satvaras984877.PlannerSteps.plus;
import static com.lanvaria.satvaras984877.PlannerSteps.press;
import static com.lanvaria.satvaras984877.PlannerSteps.started;
import static com.lanvaria.satvaras984877.PlannerSteps.waitFor;
import static com.lanvaria.satvaras984877.PlannerSteps.wallet;
import static com.lanvaria.satvaras984877.PlaceOrderTest.productList;
import static com.lanvaria.satvaras984877.PlaceOrderTest.qty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paying online for an order (ActivityPayMoneyForCODTEMP): the gateways answer unpaid; paid, the wallet and the order follow. */
@RunWith(RobolectricTestRunner.class)
public class PayOnlineTest {

    @After
    public void unpaidAgain() {
        // The gateway answers are static, so they are reset to unpaid for the next test.
        PaidGateways.off();
    }

    @Test
    public void payOnlineForAnOrder() throws Exception {
        // A zero balance, so any item goes beyond it.
        String me = customer("9855500031", 0);
        LocalDate day = TODAY.plusDays(2);
        ActivityProductList list = productList(me, day);
        // With nothing in the wallet, the first + brings the recharge prompt. After it is
        // dismissed, a second + puts one power at 60 in the basket, as the saved 1@60 line shows.
        plus(list, "power");
        press(dialog(list.getString(R.string.message_not_enough_balance_please_recharge)), DialogAction.POSITIVE);
        plus(list, "power");
        ActivityPayMoneyForCODTEMP pay = payFor(list, 60);

        pay.findViewById(R.id.llPayOnline).performClick();
        // The online button, with the default unpaid answer, reports the failure in a dialog.
        press(dialog("Payment failed: 0 Payment not done: no payment gateway in this build"), DialogAction.POSITIVE);
        // Paytm: the checksum comes from the backend's script, then the gateway answers unpaid
        pay.findViewById(R.id.ivPaytm).performClick();
        // NEGATIVE closes the not-done dialog. Neither failed attempt saves an order or a wallet
        // doc.
        press(dialog(pay.getString(R.string.message_payment_not_done)), DialogAction.NEGATIVE);
        assertEquals(0, orders(me).size());
        assertEquals(0, wallet(me).size());

        PaidGateways.on();
        pay.findViewById(R.id.ivPaytm).performClick();
        // The order is saved after the paid answer arrives, so the test polls for it.
        waitFor(() -> orders(me).size() == 1);
        JSONObject order = orders(me).get(0), paid = wallet(me).get(0);
        assertEquals(day.toString(), order.getString("delivery_date"));
        assertEquals("1@60", qty(order, "power"));
        assertEquals("Paid", order.getString("payment"));
        assertEquals("Online", paid.getString("payment_method"));
        assertEquals(60, paid.getInt("wallet_balance"));
        // TXN is the prefix PaidGateways gives the Paytm TXNID, so the wallet doc holds that
        // transaction id.
        assertTrue(paid.getString("transaction_id").startsWith("TXN"));
        press(dialog(pay.getString(R.string.message_payment_success)), DialogAction.POSITIVE);
        started(pay, ActivityProductCalander.class);
    }

    @Test
    public void anEditedOrderPaidOnlineReplacesTheOldOne() throws Exception {
        // 2 × 50 + 1 × 50 = 150 spends the whole 150. Removing energy leaves 100 to pay, with the
        // preview reporting a balance of Rs.0.
        String me = customer("9855500033", 150);
        LocalDate day = TODAY.plusDays(2);
        String old = TestBackend.BACKEND.saveOrder(me, order(day, "Sales_Subscription", "balance", 2, 50, "energy", 1, 50)); // the balance is spent
        ActivityProductList list = DayOrdersTest.edit(me, day).get();
        DayOrdersTest.minus(list, "energy");
        ActivityPayMoneyForCODTEMP pay = payFor(list, 100);

        PaidGateways.on();
        pay.findViewById(R.id.ivPaytm).performClick();
        press(dialog(pay.getString(R.string.message_payment_success)), DialogAction.POSITIVE);
        TestBackend.settle();
        // Still one order after payment, but under a new name: the edited order took the old one's
        // place.
        assertEquals(1, orders(me).size());
        assertFalse(orders(me).get(0).getString("name").equals(old));
    }

    @Test
    public void paidButTheCreditTurnedDownPlacesNoOrderAndShowsTheReply() throws Exception {
        String me = customer("9855500032", 0);
        ActivityProductList list = productList(me, TODAY.plusDays(2));
        plus(list, "power");
        press(dialog(list.getString(R.string.message_not_enough_balance_please_recharge)), DialogAction.POSITIVE);
        plus(list, "power");
        ActivityPayMoneyForCODTEMP pay = payFor(list, 60);

        PaidGateways.on();
        // answering gives walletOnline the refusal reply while the click runs, and returns how
        // many times it was posted.
        int posts = TestBackend.answering("walletOnline", "{\"message\": \"Wallet Not Updated\"}", () -> {
            pay.findViewById(R.id.llPayOnline).performClick();
            TestBackend.settle();
        });
        // Exactly one post: the refused credit is not posted again before settling.
        assertEquals(1, posts);
        dialog("Wallet Not Updated");
        // Paid at the gateway but refused by the backend, so no order is placed.
        assertEquals(0, orders(me).size());
    }

    /** Submits the basket and, with no balance, chooses to pay its amount online: the pay screen, no spinner left. */
    private static ActivityPayMoneyForCODTEMP payFor(ActivityProductList list, int amount) throws Exception {
        list.findViewById(R.id.tvSubmit).performClick();
        ActivityPreviewOrder preview = next(list, ActivityPreviewOrder.class);
        preview.findViewById(R.id.tvOrder).performClick();
        // The expected prompt text includes the amount, so a wrong basket total fails here.
        press(dialog("Your balance is Rs.0. You need to pay " + amount + " Online or by cash on delivery."), DialogAction.NEGATIVE);
        // No progress spinner may be left showing once the prompt has been answered.
        assertFalse(PlannerSteps.spinning());
        return next(preview, ActivityPayMoneyForCODTEMP.class);
    }
}
