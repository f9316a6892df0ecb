package com.lanvaria.satvaras984877;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import common.Constants;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's own web-service layer asks the backend replacement for an OTP and signs in with it. */
@RunWith(RobolectricTestRunner.class)
public class BackendSignInTest {

    private final HashMap<String, String> replies = new HashMap<>();

    private final RetroFitResponse collector = new RetroFitResponse() {
        @Override
        public void onRetrofitResponse(int responseCode, Object response, String methodName) {
            replies.put(methodName, String.valueOf(response));
        }

        @Override
        public void onRetrofitError(int responseCode, String message, String methodName) {
            replies.put(methodName, "error: " + message);
        }
    };

    @Test
    public void otpThenLoginGivesASessionCookie() throws Exception {
        String mobile = "9800000001";
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        SatvrasApp.cookieList.clear();

        HashMap<String, String> otp = new HashMap<>();
        otp.put("PhoneNo", mobile);
        BaseFragmentActivity.callWB(Constants.BASE_URL, Constants.GET_OTP_RELATIVE_URL, activity, otp, "otp", collector, false, false, false, "POST");
        TestBackend.waitFor(() -> replies.containsKey("otp"));
        assertTrue(new JSONObject(replies.get("otp")).getBoolean("message"));

        String code = TestBackend.BACKEND.lastOtp(mobile);
        HashMap<String, String> verify = new HashMap<>();
        verify.put("phoneNo", mobile);
        verify.put("OTPCode", code);
        BaseFragmentActivity.callWB(Constants.BASE_URL, Constants.VERIFY_OTP_RELATIVE_URL, activity, verify, "verify", collector, false, false, false, "POST");
        TestBackend.waitFor(() -> replies.containsKey("verify"));
        assertEquals("VALID", new JSONObject(replies.get("verify")).getString("message"));

        HashMap<String, String> login = new HashMap<>();
        login.put("usr", mobile);
        login.put("pwd", code);
        activity.callWBForLogin(Constants.BASE_URL, Constants.LOGIN_RELATIVE_URL, activity, login, "login", collector, false, false, false, "POST");
        TestBackend.waitFor(() -> replies.containsKey("login"));
        assertEquals("Logged In", new JSONObject(replies.get("login")).getString("message"));
        assertTrue(SatvrasApp.cookieListInString.contains("sid="));
    }
}
