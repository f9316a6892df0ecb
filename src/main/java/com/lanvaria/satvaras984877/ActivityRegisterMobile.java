/*
 * Takes one of two paths. When the session holds both a mobile number and a verified OTP, onCreate
 * sends a login with them. The callbacks then chain login, user-type request and next screen, each
 * step picked by its response tag. Otherwise the user types a number, tvSubmit asks for an OTP,
 * and a true reply stores the number and moves on to ActivityVerifyCode. mobileNo carries the
 * submitted number from the click to the OTP reply.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Toast;
import common.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The app's start. With a verified session it signs in, asks the user type and opens Home (after
 * sign-up, with the trial-kit offer over it), or the sales dashboard for a sales user; otherwise it
 * asks for the customer's mobile number and an OTP (the customer's twin of ActivityNewRegisterMobile).
 */
public class ActivityRegisterMobile extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {

    /**
     * Tag for the debug log of each reply.
     */
    private String TAG = this.getClass().getSimpleName();

    private ActivityRegisterMobile mActivity;
    private EditText edtMobileNo;
    /**
     * Set on every submit and read back in the OTP reply, so the session stores the last submitted
     * number.
     */
    private String mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_mobile);
        mActivity = this;

        edtMobileNo = (EditText) findViewById(R.id.edtMobileNo);
        findViewById(R.id.tvSubmit).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);

        // The stored OTP serves as the password, so a returning verified user skips number entry.
        // The number form stays usable while this login runs.
        if (Utils.checkString(SessionManager.getMobileNumber()) && Utils.checkString(SessionManager.getVerifyOtp())) {
            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("usr", SessionManager.getMobileNumber());
            hmap.put("pwd", SessionManager.getVerifyOtp());
            callWBForLogin(Constants.BASE_URL, LOGIN_RELATIVE_URL, mActivity, hmap, W_LOGIN, this, true, false, true, POST);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.tvSubmit:
                // No check is made beyond Utils.checkString before the OTP request is sent.
                mobileNo = edtMobileNo.getText().toString();
                if (Utils.checkString(mobileNo)) {
                    HashMap<String, String> hmap = new HashMap<>();
                    hmap.put("PhoneNo", mobileNo);
                    callWB(Constants.BASE_URL, GET_OTP_RELATIVE_URL, mActivity, hmap, W_GET_OTP, this, true, false, true, POST);
                } else {
                    Toast.show(mActivity, getString(R.string.message_enter_valid_mobile_number));
                }
                break;
        }
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            if (mRes != null) {
                Logg.e(TAG, "response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                if (responseTag.equals(W_GET_OTP)) {
                    // The OTP endpoint reports success as a boolean in "message". A value that is
                    // not a boolean throws into the catch.
                    if (jsonObject.getBoolean("message")) {
                        SessionManager.setMobileNumber(mobileNo);
                        startActivity(new Intent(mActivity, ActivityVerifyCode.class));
                        // Finished so that back from the verification screen does not return here.
                        finish();
                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                } else if (responseTag.equals(W_LOGIN)) {
                    // Login success is recognised only by the text "Logged In" (case ignored) in
                    // "message"; anything else shows a retry toast.
                    if (jsonObject.getString("message").equalsIgnoreCase("Logged In")) {
                        // The user-type reply returns through the W_USER_TYPE branch below.
                        callWB(Constants.BASE_URL, GET_USER_TYPE, mActivity, new HashMap<String, String>(), W_USER_TYPE, this, true, false, true, GET);
                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                } else if (responseTag.equals(W_USER_TYPE)) {
                    // Here "message" is an object holding user_type, HA and HP, all saved to the
                    // session before routing.
                    JSONObject user = jsonObject.getJSONObject("message");
                    String type = user.getString("user_type");
                    SessionManager.setType(type);
                    SessionManager.setHA(user.getString("HA"));
                    SessionManager.setHP(user.getString("HP"));
                    // Exactly these three type strings lead to the sales dashboard; any other
                    // value leads to Home.
                    boolean sales = type.equals("Sales Person") || type.equals("Health Partner") || type.equals("Health Advisor");
                    Intent next = new Intent(mActivity, sales ? ActivityNewDashboard.class : ActivityHome.class);
                    // The trialOffer extra comes from ActivityCongratulation. startActivities puts
                    // Home beneath ActivityAnimation, so leaving the offer lands on Home. For
                    // example, a customer just after sign-up gets the stack Home,
                    // ActivityAnimation; a sales user never gets the offer.
                    if (!sales && getIntent().getBooleanExtra("trialOffer", false)) {
                        startActivities(new Intent[]{next, new Intent(mActivity, ActivityAnimation.class)});
                    } else {
                        startActivity(next);
                    }
                    // Finished on every routed path, so back from the next screen leaves the app
                    // instead of repeating the login.
                    finish();
                }
            } else {
                // A null reply is handled like a failed step.
                Toast.show(mActivity, getString(R.string.message_please_try_again));
            }
        } catch (Exception e) {
            // Parse errors, such as a missing key, are only printed. The user sees no message and
            // stays on this screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        // The same toast appears for every tag, so a failed automatic login leaves the number form
        // available.
        Toast.show(mActivity, getString(R.string.message_unable_to_connect));
    }
}
