/*
 * Robolectric tests of the sign-up path that starts at ActivityRegisterMobile, plus two checks on
 * the network layer: BaseFragmentActivity.callWB and the screen's callSimpleWSLogin. signUp walks
 * the mobile, OTP, name and congratulation screens, each step building the next screen from the
 * intent TestBackend.next returns, and hands back the start screen opened again, whose next start
 * decides where the user lands. submitText is the shared step of typing, pressing and waiting for
 * the next intent, and SalesTest uses it too.
 */
package com.lanvaria.satvaras984877;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import common.Constants;
import common.Logg;
import common.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A new user signs in from the app's start: mobile number, OTP, name, congratulation, then Home or the sales dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void newUserSignsUpAndReachesHomeWithTheTrialOffer() throws Exception {
        // The start opened again first shows ActivityAnimation, and then starts ActivityHome as a
        // second, separate intent.
        ActivityRegisterMobile start = signUp("9811111111", "Asha", "Shah");
        assertEquals(ActivityAnimation.class.getName(), TestBackend.next(start).getComponent().getClassName());
        assertEquals(ActivityHome.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void partnersFirstSignInReachesTheDashboard() throws Exception {
        ActivityRegisterMobile start = signUp(SalesTest.SALES, "Sonal", "Shah");
        // A sales number goes straight to the dashboard, with no second start after it.
        assertEquals(ActivityNewDashboard.class.getName(), TestBackend.next(start).getComponent().getClassName());
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void emptyNumberAndWrongOtpAreRefused() throws Exception {
        // A screen built without an intent, as the app launches it.
        ActivityRegisterMobile start = Robolectric.buildActivity(ActivityRegisterMobile.class).setup().get();
        start.findViewById(R.id.tvSubmit).performClick();
        // An empty number is refused with a toast, with no wait needed.
        assertEquals(start.getString(R.string.message_enter_valid_mobile_number), ShadowToast.getTextOfLatestToast());

        String mobile = "9822222222";
        Intent verify = submitText(start, R.id.edtMobileNo, mobile, R.id.tvSubmit);
        ActivityVerifyCode verifyCode = Robolectric.buildActivity(ActivityVerifyCode.class, verify).setup().get();
        // Picks a code sure to differ from the real OTP: "1111" when the OTP is "0000", otherwise
        // "0000".
        String wrong = TestBackend.BACKEND.lastOtp(mobile).equals("0000") ? "1111" : "0000";
        ((EditText) verifyCode.findViewById(R.id.edtVerifyCode)).setText(wrong);
        verifyCode.findViewById(R.id.tvVerify).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the network layer's loader, though the first screen is gone
        TestBackend.waitFor(() -> verifyCode.getString(R.string.message_please_try_again).equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the user on the verify screen.
        assertEquals(null, shadowOf(verifyCode).getNextStartedActivity());
    }

    /**
     * The network layer: a call the server refuses reaches its screen as an error; the login check asked
     * for twice runs once, a refusal does not crash it, and it sends back every cookie of the session.
     */
    @Test
    public void refusedCallsAreErrorsAndTheLoginCheckSendsEveryCookie() throws Exception {
        ActivityRegisterMobile screen = Robolectric.buildActivity(ActivityRegisterMobile.class).setup().get();
        // A one-element array lets the anonymous callback write the result; 0 means no reply has
        // landed yet.
        int[] code = {0};
        BaseFragmentActivity.callWB(Constants.BASE_URL, Constants.GET_TEMP_RELATIVE_URL, screen, new HashMap<String, String>(), "loggedUser", new RetroFitResponse() {
            @Override
            public void onRetrofitResponse(int responseCode, Object response, String methodName) {
                code[0] = responseCode;
            }

            @Override
            public void onRetrofitError(int responseCode, String message, String methodName) {
                code[0] = responseCode;
            }
        }, false, false, true, "GET");
        TestBackend.waitFor(() -> code[0] != 0);
        // Whichever callback fires, a refused call must arrive with RESPONSE_ERROR.
        assertEquals(BaseFragmentActivity.RESPONSE_ERROR, code[0]);

        List<Throwable> crashes = new ArrayList<>();
        // Crashes on background threads are collected instead of ending the run; the old handler
        // comes back in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Logging is switched on so the login check's reply shows in ShadowLog, where the last
        // wait reads it.
        Logg.isLog = true;
        try {
            screen.callSimpleWSLogin(null, null, screen, null, null, null, false, false, true, null); // no session: refused
            screen.callSimpleWSLogin(null, null, screen, null, null, null, false, false, true, null);
            // The check running in the background is read from the screen's asyncTaskLogin field,
            // and the test waits until it finishes.
            AsyncTask<?, ?, ?> check = ReflectionHelpers.getField(screen, "asyncTaskLogin");
            TestBackend.waitFor(() -> check.getStatus() == AsyncTask.Status.FINISHED);
            // Gives a crash thrown as the task ends time to reach the handler before the list is
            // checked.
            Thread.sleep(300);
            assertEquals(new ArrayList<Throwable>(), crashes);

            String mobile = "9800000001";
            // Sets two cookies, the backend's session cookie for the number and a user_id cookie;
            // a reply naming the number shows that the session cookie was sent.
            SatvrasApp.cookiesHeader = Arrays.asList(TestBackend.BACKEND.sessionCookie(mobile) + "; Path=/; HttpOnly", "user_id=" + mobile + "; Path=/");
            ActivityRegisterMobile again = Robolectric.buildActivity(ActivityRegisterMobile.class).setup().get();
            again.callSimpleWSLogin(null, null, again, null, null, null, false, false, true, null);
            // The reply is logged under the screen's class name, so the wait polls that tag for
            // the expected message.
            TestBackend.waitFor(() -> ShadowLog.getLogsForTag("ActivityRegisterMobile").stream()
                    .anyMatch(log -> log.msg.contains("\"message\":\"" + mobile + "\"")));
        } finally {
            Logg.isLog = false;
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** Signs up from the app's start (mobile number, OTP, name) and opens the start again that the congratulation leads to. */
    static ActivityRegisterMobile signUp(String mobile, String first, String last) throws Exception {
        ActivityRegisterMobile start = Robolectric.buildActivity(ActivityRegisterMobile.class).setup().get();
        Intent verify = submitText(start, R.id.edtMobileNo, mobile, R.id.tvSubmit);
        assertEquals(ActivityVerifyCode.class.getName(), verify.getComponent().getClassName());
        // The number is saved in the session as soon as the OTP is asked for.
        assertEquals(mobile, SessionManager.getMobileNumber());

        ActivityVerifyCode verifyCode = Robolectric.buildActivity(ActivityVerifyCode.class, verify).setup().get();
        Intent register = submitText(verifyCode, R.id.edtVerifyCode, TestBackend.BACKEND.lastOtp(mobile), R.id.tvVerify);
        assertEquals(ActivityRegisterUser.class.getName(), register.getComponent().getClassName());

        ActivityRegisterUser registerUser = Robolectric.buildActivity(ActivityRegisterUser.class, register).setup().get();
        ((EditText) registerUser.findViewById(R.id.edtLastName)).setText(last);
        Intent congratulation = submitText(registerUser, R.id.edtFirstName, first, R.id.tvSubmit);
        assertEquals(ActivityCongratulation.class.getName(), congratulation.getComponent().getClassName());

        ActivityCongratulation done = Robolectric.buildActivity(ActivityCongratulation.class, congratulation).setup().get();
        done.findViewById(R.id.tvNext).performClick();
        // Pressing next on the congratulation screen leads back to the app's start screen.
        Intent again = shadowOf(done).getNextStartedActivity();
        assertEquals(ActivityRegisterMobile.class.getName(), again.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityRegisterMobile.class, again).setup().get();
    }

    /** Types into a field, presses the button and waits for the screen the app opens next. */
    static Intent submitText(Activity activity, int field, String text, int button) throws Exception {
        ((EditText) activity.findViewById(field)).setText(text);
        // The click may start a network call, so the next intent is waited for rather than read at
        // once.
        activity.findViewById(button).performClick();
        return TestBackend.next(activity);
    }
}
