/*
 * Robolectric tests that drive the sales partner's screens end to end and check the results both
 * on screen and in TestBackend's records. Each test chains static step helpers: dashboard signs in
 * and opens the dashboard, open, nextNow and next follow the intents a click starts, verified and
 * register walk the mobile number, OTP and details screens, and transferScreenFromCustomerRow and
 * shortfall reach the transfer and payment screens. The failure tests pass every step through
 * spins, which records any step that leaves an ACProgressFlower showing; slow holds back the calls
 * a step starts so that a reply can be injected before the real one arrives. Steps share the
 * SessionManager and SatvrasApp statics and must run in screen order, because each one takes the
 * intent the previous screen started.
 */
package com.lanvaria.satvaras984877;

import static com.lanvaria.satvaras984877.TestBackend.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import common.SessionManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sales partner's screens, from the dashboard the app's start routes a sales user to. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    /**
     * Mobile numbers the assertions expect the backend to know: a sales user, the institute named
     * "Green Valley School", the advisor named "Harsh Mehta", and a customer listed in the sales
     * user's customer rows.
     */
    static final String SALES = "9800000001", PARTNER = "9800000002", ADVISOR = "9800000003", CUSTOMER = "9800000004";

    @Test
    public void dashboardShowsTheTilesOfEachUserType() throws Exception {
        // The arguments are the visibilities of the customer, advisor and institute tiles: a sales
        // user sees all three, a partner loses the institute tile, and an advisor keeps only the
        // customer tile.
        assertTiles(dashboard(SALES), View.VISIBLE, View.VISIBLE, View.VISIBLE);
        // A fresh process is needed because the app keeps the first session cookie; without the
        // reset the partner would reuse the sales user's session.
        assertTiles(dashboardInANewProcess(PARTNER), View.VISIBLE, View.VISIBLE, View.GONE);
        assertEquals("Health Partner", SessionManager.getType());
        assertTiles(dashboardInANewProcess(ADVISOR), View.VISIBLE, View.GONE, View.GONE);
        assertEquals("Health Advisor", SessionManager.getType());
    }

    @Test
    public void listsShowThePartnersPeopleAndSearchByName() throws Exception {
        // The customer list loads through a network call, so each check on its rows polls with
        // waitFor instead of reading once.
        ActivityNewDashboard dash = dashboard(SALES);
        ActivityNewCustomerList customers = open(dash, R.id.llNewCustomer, ActivityNewCustomerList.class);
        View rows = customers.findViewById(R.id.recyclerview);
        TestBackend.waitFor(() -> texts(rows).contains("Asha Patel"));
        // texts ends every visible TextView with a newline, so this string matches the number and
        // the address only when they sit in consecutive text views.
        assertTrue(texts(rows).contains(CUSTOMER + "\n4 Shanti Kunj, Satellite Road, Satellite, Ahmedabad, 380015"));
        assertFalse(texts(rows).contains("Harsh Mehta"));

        // The search runs on each text change; "ASH" must still find "Asha Patel", so the match
        // ignores case, and "zz" must leave no row.
        type(customers, R.id.search, "ASH");
        TestBackend.waitFor(() -> texts(rows).contains("Asha Patel"));
        type(customers, R.id.search, "zz");
        TestBackend.waitFor(() -> !texts(rows).contains("Asha Patel"));
        // The cancel icon clears the search and brings the full list back.
        customers.findViewById(R.id.ivCancel).performClick();
        TestBackend.waitFor(() -> texts(rows).contains("Asha Patel"));
        // nextNow only peeks at the started intent, so it is left queued for later steps.
        assertEquals(ActivityNewRegisterMobile.class, nextNow(customers, R.id.fab));

        ActivityNewHAList advisors = open(dash, R.id.llNewHelthPartner, ActivityNewHAList.class);
        TestBackend.waitFor(() -> texts(advisors.findViewById(R.id.recyclerview)).contains("Harsh Mehta\n" + ADVISOR));
        ActivityNewHPList institutes = open(dash, R.id.llNewInstitute, ActivityNewHPList.class);
        TestBackend.waitFor(() -> texts(institutes.findViewById(R.id.recyclerview)).contains("Green Valley School\n" + PARTNER));
        // The institute list's load fills the shared SatvrasApp.instituteList, whose entries print
        // as the institute name.
        assertEquals("Green Valley School", SatvrasApp.instituteList.get(0).toString());
    }

    @Test
    public void salesPersonRegistersACustomerOfAnInstitute() throws Exception {
        ActivityNewDashboard dash = dashboard(SALES);
        ActivityNewCustomerList customers = open(dash, R.id.llNewCustomer, ActivityNewCustomerList.class);
        // register picks picker position 1, which is Green Valley School, so the new customer is
        // filed under PARTNER.
        register(customers, "9810010001", ActivityNewDetailRegisterUser.class, "Ravi", "Desai");

        assertPerson("9810010001", "Ravi", "Individual", PARTNER);
        // After registration the session's target number is the new customer, while its own number
        // is still the sales user's.
        assertEquals("9810010001", SessionManager.getMobileNumberTo());
        assertEquals(SALES, SessionManager.getMobileNumber());
        // Opening the list again fetches it anew, so the new customer must now be among its rows.
        ActivityNewCustomerList again = open(dash, R.id.llNewCustomer, ActivityNewCustomerList.class);
        TestBackend.waitFor(() -> texts(again.findViewById(R.id.recyclerview)).contains("Ravi Desai\n9810010001"));
    }

    @Test
    public void advisorRegistersACustomerOfItsInstitute() throws Exception {
        ActivityNewCustomerList customers = open(dashboard(ADVISOR), R.id.llNewCustomer, ActivityNewCustomerList.class);
        register(customers, "9810010005", ActivityNewDetailRegisterUser.class, "Kavya", "Nair");
        // A customer added by an advisor is filed under that advisor (HA) and under the advisor's
        // own institute (HP).
        JSONObject u = TestBackend.BACKEND.user("9810010005");
        assertEquals(ADVISOR, u.getString("HA"));
        assertEquals(PARTNER, u.getString("HP"));
    }

    @Test
    public void salesPersonRegistersAnAdvisorAndAnInstitute() throws Exception {
        ActivityNewDashboard dash = dashboard(SALES);
        ActivityNewHAList advisors = open(dash, R.id.llNewHelthPartner, ActivityNewHAList.class);
        register(advisors, "9810010002", ActivityNewDetailRegisterUserHA.class, "Meera", "Joshi");
        assertPerson("9810010002", "Meera", "Health Advisor", PARTNER);

        ActivityNewHPList institutes = open(dash, R.id.llNewInstitute, ActivityNewHPList.class);
        // On the institute form edtInstName is a text field to type into; on the other detail
        // forms the same id is the institute Spinner.
        ActivityNewDetailRegisterUserInstitute inst = verified(institutes, "9810010003", ActivityNewDetailRegisterUserInstitute.class);
        type(inst, R.id.edtInstName, "Sunrise Academy");
        type(inst, R.id.edtAddressOne, "7 Park Lane");
        type(inst, R.id.edtArea, "Sector 21");
        type(inst, R.id.edtPincode, "382021");
        // Tapping the city opens a picker; click searches the whole window for a clickable view
        // showing the city, and waitFor retries until the picker has drawn it.
        inst.findViewById(R.id.tvCity).performClick();
        TestBackend.waitFor(() -> click(inst.getWindow().getDecorView(), "Gandhinagar"));
        TestBackend.waitFor(() -> "Gandhinagar".equals(((TextView) inst.findViewById(R.id.tvCity)).getText().toString()));
        inst.findViewById(R.id.tvSubmit).performClick();
        next(inst, ActivityNewBalanceTransfer.class);
        // An institute is itself a Health Partner, so its own HP is "None".
        assertPerson("9810010003", "Sunrise Academy", "Health Partner", "None");

        ActivityNewHPList after = open(dash, R.id.llNewInstitute, ActivityNewHPList.class);
        // The institute row joins address line, area, city and pincode with ", " under the name
        // and number.
        TestBackend.waitFor(() -> texts(after.findViewById(R.id.recyclerview))
                .contains("Sunrise Academy\n9810010003\n7 Park Lane, Sector 21, Gandhinagar, 382021"));
    }

    @Test
    public void registrationRefusesEmptyNumberWrongOtpEmptyNamesAndNoInstitute() throws Exception {
        ActivityNewDashboard dash = dashboard(SALES);
        ActivityNewCustomerList customers = open(dash, R.id.llNewCustomer, ActivityNewCustomerList.class);
        customers.findViewById(R.id.fab).performClick();
        // The register screen is built by hand from the fab's intent, so its own validation can be
        // checked before any step moves on.
        ActivityNewRegisterMobile register = Robolectric.buildActivity(ActivityNewRegisterMobile.class,
                shadowOf(customers).getNextStartedActivity()).setup().get();
        register.findViewById(R.id.tvSubmit).performClick();
        // The toast is read right after the click, with no wait, so the empty number is refused
        // locally without a network call.
        assertEquals(register.getString(R.string.message_enter_valid_mobile_number), ShadowToast.getTextOfLatestToast());

        String mobile = "9810010004";
        ActivityNewVerifyCode verify = Robolectric.buildActivity(ActivityNewVerifyCode.class,
                SignInTest.submitText(register, R.id.edtMobileNo, mobile, R.id.tvSubmit)).setup().get();
        // Picks a code that differs from the real OTP: "2222" when the OTP is "1111", otherwise
        // "1111".
        type(verify, R.id.edtVerifyCode, TestBackend.BACKEND.lastOtp(mobile).equals("1111") ? "2222" : "1111");
        verify.findViewById(R.id.tvVerify).performClick();
        TestBackend.waitFor(() -> verify.getString(R.string.message_please_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(verify).getNextStartedActivity());

        // The right OTP, typed into the same screen, then leads to the customer details form.
        ActivityNewDetailRegisterUser form = Robolectric.buildActivity(ActivityNewDetailRegisterUser.class,
                SignInTest.submitText(verify, R.id.edtVerifyCode, TestBackend.BACKEND.lastOtp(mobile), R.id.tvVerify)).setup().get();
        // The form's checks run in order: first name, then last name, then the institute, whose
        // picker is still on its "Select Institute" placeholder.
        form.findViewById(R.id.tvSubmit).performClick();
        assertTrue(ShadowToast.showedToast(form.getString(R.string.message_enter_first_name)));
        type(form, R.id.edtFirstName, "Nita");
        form.findViewById(R.id.tvSubmit).performClick();
        assertTrue(ShadowToast.showedToast(form.getString(R.string.message_enter_last_name)));
        type(form, R.id.edtLastName, "Rao");
        form.findViewById(R.id.tvSubmit).performClick();
        assertEquals("Please Select Institute", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        // The backend record for the number still has an empty first name, so no registration
        // reached it.
        assertEquals("", TestBackend.BACKEND.user(mobile).getString("first_name"));
    }

    /** The picker's "Select Institute" row is the shared institute list's, added on every visit. */
    @Test
    public void institutePickerOffersEachInstituteOnceOnEveryVisit() throws Exception {
        dashboard(SALES);
        // The count read after sign-in is the baseline each picker must match, plus its one
        // placeholder row.
        int institutes = SatvrasApp.instituteList.size();
        // Two rounds over both forms show that rebuilding a form does not add the placeholder to
        // the shared list a second time.
        for (int visit = 0; visit < 2; visit++) {
            for (Class<? extends Activity> screen : new Class[]{ActivityNewDetailRegisterUser.class, ActivityNewDetailRegisterUserHA.class}) {
                Spinner picker = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.edtInstName);
                assertEquals(institutes + 1, picker.getCount());
                assertEquals("Select Institute", picker.getItemAtPosition(0).toString());
                assertEquals("Green Valley School", picker.getItemAtPosition(1).toString());
            }
        }
    }

    @Test
    public void partnerTransfersBalanceToACustomer() throws Exception {
        ActivityNewBalanceTransfer transfer = transferScreenFromCustomerRow().get();
        // Balances are read before the transfer, so the asserts check the exact 250 moved each way
        // rather than fixed totals.
        double mine = TestBackend.BACKEND.availableBalance(SALES), theirs = TestBackend.BACKEND.availableBalance(CUSTOMER);
        type(transfer, R.id.edtCustom, "250");
        transfer.findViewById(R.id.tvProceed).performClick();
        TestBackend.waitFor(() -> "Balance Transfer Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(mine - 250, TestBackend.BACKEND.availableBalance(SALES), 0.001);
        assertEquals(theirs + 250, TestBackend.BACKEND.availableBalance(CUSTOMER), 0.001);
        // A successful transfer sends the partner on to Home.
        assertEquals(ActivityHome.class.getName(), shadowOf(transfer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transferRefusesNoAmountAndOffersUnpaidOnlinePaymentForAShortfall() throws Exception {
        ActivityNewBalanceTransfer transfer = transferScreenFromCustomerRow().get();
        double mine = TestBackend.BACKEND.availableBalance(SALES), theirs = TestBackend.BACKEND.availableBalance(CUSTOMER);
        // An empty field and "0" must both be refused with the same toast before any call goes
        // out.
        for (String amount : new String[]{"", "0"}) {
            type(transfer, R.id.edtCustom, amount);
            transfer.findViewById(R.id.tvProceed).performClick();
            assertEquals("Please Enter Amount.", ShadowToast.getTextOfLatestToast());
        }
        // Asks for 500 more than the whole balance, so the offer is to pay exactly 500 online: a
        // balance of 1000 gives an amount of 1500.
        ActivityNewPayMoneyOnline pay = shortfall(transfer, (long) mine + 500);
        // With the gateways left as they are, the online payment fails and its error is shown in a
        // dialog.
        pay.findViewById(R.id.llPayOnline).performClick();
        TestBackend.waitFor(() -> dialogText().startsWith("Payment failed: "));
        // The failure dialog is dismissed so that the next dialogText read sees the Paytm result.
        ShadowDialog.getLatestDialog().dismiss();
        pay.findViewById(R.id.ivPaytm).performClick();
        TestBackend.waitFor(() -> dialogText().equals(pay.getString(R.string.message_payment_not_done)));
        // Neither failed payment moves any money.
        assertEquals(mine, TestBackend.BACKEND.availableBalance(SALES), 0.001);
        assertEquals(theirs, TestBackend.BACKEND.availableBalance(CUSTOMER), 0.001);
    }

    @Test
    public void shortfallPaidOnlineThenTransferred() throws Exception {
        ActivityController<ActivityNewBalanceTransfer> screen = transferScreenFromCustomerRow();
        ActivityNewBalanceTransfer transfer = screen.get();
        double mine = TestBackend.BACKEND.availableBalance(SALES), theirs = TestBackend.BACKEND.availableBalance(CUSTOMER);
        long amount = (long) mine + 500;
        ActivityNewPayMoneyOnline pay = shortfall(transfer, amount);
        // The try/finally turns PaidGateways off again even when the wait fails, so the setting
        // cannot carry into later tests.
        PaidGateways.on();
        try {
            pay.findViewById(R.id.llPayOnline).performClick();
            TestBackend.waitFor(() -> dialogText().equals(pay.getString(R.string.message_payment_success)));
        } finally {
            PaidGateways.off();
        }
        // The paid shortfall is credited to the sales user: the balance rises by exactly 500.
        assertEquals(mine + 500, TestBackend.BACKEND.availableBalance(SALES), 0.001);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the success dialog closes the payment screen.
        assertTrue(pay.isFinishing());

        // Pausing and resuming the transfer screen makes it reload the balance, and the test waits
        // until the session holds the new total.
        screen.pause().resume();
        TestBackend.waitFor(() -> SessionManager.getAvailableBalance() == amount);
        // Now the full amount, equal to the new balance, can go through as an ordinary transfer.
        type(transfer, R.id.edtCustom, String.valueOf(amount));
        transfer.findViewById(R.id.tvProceed).performClick();
        TestBackend.waitFor(() -> "Balance Transfer Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(theirs + amount, TestBackend.BACKEND.availableBalance(CUSTOMER), 0.001);
    }

    /** Each list's spinner goes when its load fails: offline, a reply with no body (a server error), a page that is no JSON. */
    @Test
    public void listsDropTheirSpinnerWhenTheLoadFails() throws Exception {
        // Collects the names of steps that left a spinner showing; comparing with an empty list
        // makes a failure print every stuck step.
        List<String> stuck = new ArrayList<>();
        ActivityNewDashboard dash = dashboard(SALES);
        int[] tiles = {R.id.llNewCustomer, R.id.llNewHelthPartner, R.id.llNewInstitute};
        // Tags pair with tiles by index and are the method names each list screen expects in
        // onRetrofitResponse.
        String[] tags = {"custInfo", "haList", "hpList"};
        for (int t = 0; t < tiles.length; t++) {
            int tile = tiles[t];
            String tag = tags[t];
            spins(stuck, tag + " offline", () -> TestBackend.offline(() -> list(dash, tile)));
            // A null body stands for a server error reply, and the HTML page for a reply that is
            // not JSON.
            for (String body : new String[]{null, "<html><body>Service Unavailable</body></html>"}) {
                // slow holds the list's own load back, so the injected bad reply arrives first;
                // the held call goes out once the step returns.
                slow(() -> spins(stuck, tag + (body == null ? " no body" : " no JSON"), () -> list(dash, tile).onRetrofitResponse(BaseFragmentActivity.RESPONSE_OK, body, tag)));
                // Lets the released real call finish before the next case opens the same list
                // again.
                TestBackend.settle();
            }
        }
        assertEquals(new ArrayList<String>(), stuck);
    }

    /** Each registration step's spinner goes on an empty field, a refused code, a call that fails or a reply with no body. */
    @Test
    public void registrationDropsItsSpinnerOnEmptyFieldsAndFailedCalls() throws Exception {
        List<String> stuck = new ArrayList<>();
        ActivityNewDashboard dash = dashboard(SALES);
        ActivityNewCustomerList customers = open(dash, R.id.llNewCustomer, ActivityNewCustomerList.class);
        // The fab's intent is taken by TestBackend.open, so this screen's calls run through the
        // test backend.
        customers.findViewById(R.id.fab).performClick();
        ActivityNewRegisterMobile register = TestBackend.open(ActivityNewRegisterMobile.class, shadowOf(customers).getNextStartedActivity());
        String mobile = "9810010006";
        type(register, R.id.edtMobileNo, mobile);
        // Both failures hit the mobile screen; the real getOTP call held back by slow then goes
        // out and moves the screen on.
        failing(stuck, register, R.id.tvSubmit, "getOTP");
        ActivityNewVerifyCode verify = TestBackend.open(ActivityNewVerifyCode.class, TestBackend.next(register));

        // An empty code must be refused without leaving the spinner up.
        spins(stuck, "empty code", () -> verify.findViewById(R.id.tvVerify).performClick());
        type(verify, R.id.edtVerifyCode, TestBackend.BACKEND.lastOtp(mobile).equals("1111") ? "2222" : "1111");
        // The refused code needs a backend round trip, so settle lets the reply land before spins
        // looks for a spinner.
        spins(stuck, "refused code", () -> {
            verify.findViewById(R.id.tvVerify).performClick();
            TestBackend.settle();
        });
        type(verify, R.id.edtVerifyCode, TestBackend.BACKEND.lastOtp(mobile));
        failing(stuck, verify, R.id.tvVerify, "verifyOTP");
        // As with getOTP, the held verifyOTP call completes and opens the customer form.
        ActivityNewDetailRegisterUser form = TestBackend.open(ActivityNewDetailRegisterUser.class, TestBackend.next(verify));

        namesThenFailing(stuck, form, "customer", "Nita", "Rao", "registerUser");

        // The advisor and institute forms are reached through their own lists' add buttons, each
        // with a fresh number.
        ActivityNewDetailRegisterUserHA advisor = verified(open(dash, R.id.llNewHelthPartner, ActivityNewHAList.class),
                "9810010007", ActivityNewDetailRegisterUserHA.class);
        namesThenFailing(stuck, advisor, "advisor", "Meera", "Joshi", "registerUser (advisor)");

        ActivityNewDetailRegisterUserInstitute institute = verified(open(dash, R.id.llNewInstitute, ActivityNewHPList.class),
                "9810010008", ActivityNewDetailRegisterUserInstitute.class);
        // Only the name is filled in before the failures are sent, as the institute form is sent
        // with just this field here.
        type(institute, R.id.edtInstName, "Sunrise Academy");
        failing(stuck, institute, R.id.tvSubmit, "registerUser (institute)");
        // The held registration call completes and the form starts its next screen.
        TestBackend.next(institute);
        assertEquals(new ArrayList<String>(), stuck);
    }

    @Test
    public void transferDropsItsSpinnerWhenTheCallFails() throws Exception {
        ActivityNewBalanceTransfer transfer = transferScreenFromCustomerRow().get();
        double theirs = TestBackend.BACKEND.availableBalance(CUSTOMER);
        type(transfer, R.id.edtCustom, "250");
        List<String> stuck = new ArrayList<>();
        // The transfer is tapped with the network off; the spinner must go, and the customer's
        // balance must not change.
        spins(stuck, "transferBalance offline", () -> TestBackend.offline(() -> transfer.findViewById(R.id.tvProceed).performClick()));
        assertEquals(new ArrayList<String>(), stuck);
        assertEquals(theirs, TestBackend.BACKEND.availableBalance(CUSTOMER), 0.001);
    }

    @Test
    public void shortfallPaidButTheCreditTurnedDownIsPostedOnceAndItsReplyShown() throws Exception {
        ActivityNewBalanceTransfer transfer = transferScreenFromCustomerRow().get();
        double mine = TestBackend.BACKEND.availableBalance(SALES);
        ActivityNewPayMoneyOnline pay = shortfall(transfer, (long) mine + 500);
        PaidGateways.on();
        try {
            // answering replaces the walletOnline reply and returns how many times that call was
            // made; 1 means the credit was posted once.
            assertEquals(1, TestBackend.answering("walletOnline", "{\"message\": \"Wallet Not Updated\"}", () -> {
                pay.findViewById(R.id.llPayOnline).performClick();
                TestBackend.settle();
            }));
        } finally {
            PaidGateways.off();
        }
        // The server's own message is what the dialog shows.
        assertEquals("Wallet Not Updated", dialogText());
        // The credit was turned down, so the balance stays as it was.
        assertEquals(mine, TestBackend.BACKEND.availableBalance(SALES), 0.001);
    }

    // ------------------------------------------------------------------ steps

    /** Signs the partner in through the app's start and opens the dashboard it routes to. */
    static ActivityNewDashboard dashboard(String mobile) throws Exception {
        // signedIn prepares the session for the number; startAgain returns the intent the app's
        // start then opens, which must be the dashboard.
        HomeTest.signedIn(mobile);
        Intent next = HomeTest.startAgain();
        assertEquals(ActivityNewDashboard.class.getName(), next.getComponent().getClassName());
        return TestBackend.open(ActivityNewDashboard.class, next);
    }

    /** The app keeps the first session cookie of its process: another partner signs in as in a new process. */
    static ActivityNewDashboard dashboardInANewProcess(String mobile) throws Exception {
        // Empties both cookie statics, the list and its string form, so the next sign-in stores
        // its own cookie.
        SatvrasApp.cookieList = new java.util.ArrayList<>();
        SatvrasApp.cookieListInString = "";
        return dashboard(mobile);
    }

    /**
     * Each expected value is a View visibility constant, compared with the tile's getVisibility.
     */
    static void assertTiles(Activity dash, int customers, int advisors, int institutes) {
        assertEquals(customers, dash.findViewById(R.id.llNewCustomer).getVisibility());
        assertEquals(advisors, dash.findViewById(R.id.llNewHelthPartner).getVisibility());
        assertEquals(institutes, dash.findViewById(R.id.llNewInstitute).getVisibility());
    }

    /** From a list's add button: the person's number, its OTP, and the details screen it leads to. */
    static <T extends Activity> T verified(Activity list, String mobile, Class<T> details) throws Exception {
        list.findViewById(R.id.fab).performClick();
        // getNextStartedActivity takes the fab's intent, so a later read on the list sees no start
        // from it.
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityNewRegisterMobile.class.getName(), i.getComponent().getClassName());
        ActivityNewRegisterMobile register = Robolectric.buildActivity(ActivityNewRegisterMobile.class, i).setup().get();
        ActivityNewVerifyCode verify = Robolectric.buildActivity(ActivityNewVerifyCode.class,
                SignInTest.submitText(register, R.id.edtMobileNo, mobile, R.id.tvSubmit)).setup().get();
        // The OTP is read from the backend after the number was submitted, so it is the code just
        // sent.
        Intent d = SignInTest.submitText(verify, R.id.edtVerifyCode, TestBackend.BACKEND.lastOtp(mobile), R.id.tvVerify);
        // The details screen opened depends on which list started the flow.
        assertEquals(details.getName(), d.getComponent().getClassName());
        return TestBackend.open(details, d);
    }

    /** Registers the person under the first institute the details screen offers. */
    static void register(Activity list, String mobile, Class<? extends Activity> details, String first, String last) throws Exception {
        Activity form = verified(list, mobile, details);
        // Position 0 is the "Select Institute" placeholder, so 1 is the first real institute.
        select(form.findViewById(R.id.edtInstName), 1);
        type(form, R.id.edtFirstName, first);
        type(form, R.id.edtLastName, last);
        form.findViewById(R.id.tvSubmit).performClick();
        // A registered person leads on to the balance transfer screen; next fails if any other
        // screen opens.
        next(form, ActivityNewBalanceTransfer.class);
    }

    static void assertPerson(String mobile, String firstName, String type, String hp) throws Exception {
        JSONObject u = TestBackend.BACKEND.user(mobile);
        assertEquals(firstName, u.getString("first_name"));
        assertEquals(type, u.getString("user_type"));
        // Every person these tests register is created by the sales user, whichever list they came
        // from.
        assertEquals(SALES, u.getString("created_by"));
        assertEquals(hp, u.getString("HP"));
    }

    /** The sales person's customer list, then a tap on the customer's row: the transfer screen with the balance shown. */
    static ActivityController<ActivityNewBalanceTransfer> transferScreenFromCustomerRow() throws Exception {
        // Tops the sales user up by 1000 when below 1000, e.g. 300 becomes 1300, so a transfer of
        // 250 always fits.
        if (TestBackend.BACKEND.availableBalance(SALES) < 1000) TestBackend.BACKEND.credit(SALES, 1000, "Payment");
        ActivityNewCustomerList customers = open(dashboard(SALES), R.id.llNewCustomer, ActivityNewCustomerList.class);
        RecyclerView rows = customers.findViewById(R.id.recyclerview);
        // The customer row is found by its number and clicked as soon as the list has drawn it.
        TestBackend.waitFor(() -> click(rows, CUSTOMER));
        Intent i = TestBackend.next(customers);
        assertEquals(ActivityNewBalanceTransfer.class.getName(), i.getComponent().getClassName());
        ActivityController<ActivityNewBalanceTransfer> screen = Robolectric.buildActivity(ActivityNewBalanceTransfer.class, i).setup();
        ActivityNewBalanceTransfer transfer = screen.get();
        // Tapping the row makes that customer the session's transfer target.
        assertEquals(CUSTOMER, SessionManager.getMobileNumberTo());
        // The screen shows the balance as a whole number: 1300.0 is expected as "1300".
        String balance = String.valueOf((long) TestBackend.BACKEND.availableBalance(SALES));
        TestBackend.waitFor(() -> balance.equals(((TextView) transfer.findViewById(R.id.tvCurrentBalance)).getText().toString()));
        return screen;
    }

    /** Asks to transfer more than the balance, takes the offer to add money, and opens the payment screen. */
    static ActivityNewPayMoneyOnline shortfall(ActivityNewBalanceTransfer transfer, long amount) throws Exception {
        type(transfer, R.id.edtCustom, String.valueOf(amount));
        transfer.findViewById(R.id.tvProceed).performClick();
        // The latest dialog is the shortfall offer the proceed click opened.
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("You don't have enough balance."));
        offer.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that the start the confirm button queues has happened before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(transfer).getNextStartedActivity();
        assertEquals(ActivityNewPayMoneyOnline.class.getName(), i.getComponent().getClassName());
        // payAmount carries only the difference between the amount asked and the balance.
        assertEquals("500", i.getStringExtra("payAmount"));
        return TestBackend.open(ActivityNewPayMoneyOnline.class, i);
    }

    /** Opens the list the dashboard's tile starts. */
    static RetroFitResponse list(Activity dash, int tile) {
        // nextNow peeks at the intent and checks that it names a class; getNextStartedActivity
        // then takes the same intent to build the screen.
        Class<?> screen = nextNow(dash, tile);
        // The list screen is cast to RetroFitResponse so that tests can hand it replies directly.
        return (RetroFitResponse) Robolectric.buildActivity(screen.asSubclass(Activity.class), shadowOf(dash).getNextStartedActivity()).setup().get();
    }

    /**
     * Taps the button twice, its call failing offline and then answered with no body (as on a server
     * error) while the call itself still waits; that call then goes out and its reply lands as usual.
     */
    /** A person's form: submitted with empty names, then filled in and sent through each failure; returns once it moves on. */
    static void namesThenFailing(List<String> stuck, Activity form, String who, String first, String last, String tag) throws Exception {
        // The empty-names submit comes first, before the picker and the names are filled in.
        spins(stuck, who + "'s empty names", () -> form.findViewById(R.id.tvSubmit).performClick());
        select(form.findViewById(R.id.edtInstName), 1);
        type(form, R.id.edtFirstName, first);
        type(form, R.id.edtLastName, last);
        failing(stuck, form, R.id.tvSubmit, tag);
        // next waits for the held registration call to complete and the form to start its next
        // screen.
        TestBackend.next(form);
    }

    /**
     * Taps the button twice, its call failing offline and then answered with no body (as on a
     * server error) while the call itself still waits; that call then goes out and its reply lands
     * as usual.
     */
    static void failing(List<String> stuck, Activity screen, int button, String tag) {
        spins(stuck, tag + " offline", () -> TestBackend.offline(() -> screen.findViewById(button).performClick()));
        slow(() -> spins(stuck, tag + " no body", () -> {
            screen.findViewById(button).performClick();
            ((RetroFitResponse) screen).onRetrofitResponse(BaseFragmentActivity.RESPONSE_OK, null, tag.split(" ")[0]);
        }));
    }

    /** Runs the step and the main looper; names the step in stuck when a screen's progress flower still shows, and closes it. */
    static void spins(List<String> stuck, String step, Runnable r) {
        r.run();
        // Idling the main looper lets any reply already posted to it run before the spinners are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ACProgressFlower && d.isShowing()) {
                stuck.add(step);
                // Dismissing the stuck spinner keeps it from being counted again under a later
                // step.
                d.dismiss();
            }
        }
    }

    /** Runs the step while the calls it starts wait unsent, as on a slow network; they go out after it. */
    static void slow(Runnable step) {
        // Keeps the executor calls normally go out on, so the held calls can be run on it
        // afterwards.
        ExecutorService up = TestBackend.calls().executorService();
        List<Runnable> waiting = new ArrayList<>();
        TestBackend.sending(new AbstractExecutorService() {
            // Queues each call instead of running it; nothing reaches the network until the step
            // ends.
            public void execute(Runnable call) { waiting.add(call); }
            public void shutdown() { }
            public List<Runnable> shutdownNow() { return waiting; }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long timeout, TimeUnit unit) { return false; }
        }, step);
        // Releases the held calls in the order they were started.
        waiting.forEach(up::execute);
    }

    static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        // Fails unless the view started exactly this screen, then takes that intent to open it.
        assertEquals(screen, nextNow(from, view));
        return TestBackend.open(screen, shadowOf(from).getNextStartedActivity());
    }

    /** Clicks the view and names the screen it started, leaving the start to be taken again. */
    static Class<?> nextNow(Activity from, int view) {
        from.findViewById(view).performClick();
        // peekNextStartedActivity leaves the intent queued so the caller can still take it.
        Intent i = shadowOf(from).peekNextStartedActivity();
        assertNotNull(i);
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test as an assertion instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        // TestBackend.next returns the intent the screen starts, which must be for the expected
        // class.
        Intent i = TestBackend.next(from);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return TestBackend.open(screen, i);
    }

    static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    /** The shown texts under a view, one a line. */
    static String texts(View v) {
        // A hidden or gone view adds nothing, nor does anything beneath it.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Any TextView, buttons and text fields included, adds its text and a newline without
        // looking further down.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Clicks the first clickable view holding the text (a row or a sheet's button); false when none shows it yet. */
    static boolean click(View v, String text) {
        // Children are searched depth first before the view itself, so the innermost clickable
        // match wins and a row is clicked only when none of its children match.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        // performClick returns whether a click listener ran, which becomes the result waitFor
        // polls.
        if ((v.isClickable() || v.hasOnClickListeners()) && texts(v).contains(text)) return v.performClick();
        return false;
    }

    /** As on a device, the spinner tells its listener on its next layout. */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Runs the looper 100 ms ahead so the queued layout, and with it the selection callback,
        // takes place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
