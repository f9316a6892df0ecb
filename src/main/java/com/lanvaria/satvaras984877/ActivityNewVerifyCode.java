/*
 * Lets the user enter a verification code, checks it with the server and, if it is accepted, loads
 * the user's profile and opens a registration screen. A tap on the verify button shows a progress
 * dialog, saves the typed text in verifyCode and posts it with the stored phone number under the
 * tag "verifyOTP". onRetrofitResponse routes each reply by its tag: a "VALID" reply starts a
 * profile request, and both the "verifyOTP" and "login" paths lead to the same "getProfile"
 * handler. That handler copies the non-blank profile fields into SessionManager and picks the next
 * screen from SessionManager.getCustomer(). The static dialog1 is created in onClick, and every
 * later handler checks and dismisses it, so they depend on a tap having happened first.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Toast;
import common.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityNewVerifyCode extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {

    private TextView tvVerify;
    private TextView tvVerifyLabel;
    private ImageView ivLogo;
    private EditText edtVerifyCode;
    /**
     * Log tag: the runtime simple class name of this activity.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Set in onCreate before any click or callback can happen, then used as the context for
     * toasts, web calls and intents.
     */
    private ActivityNewVerifyCode mActivity;
    /**
     * Holds the text captured at the moment of the tap, so callVerifyOTPWB sends exactly what was
     * typed then.
     */
    private String verifyCode;
    /**
     * Static, so all instances share one reference; each tap replaces it with a fresh dialog, and
     * the response and error handlers dismiss whichever dialog is current.
     */
    private static ACProgressFlower dialog1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_verify_code);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        // Must follow setContentView, because findViewById searches the layout that call inflated.
        findViews();
    }

    private void findViews() {
        tvVerifyLabel = (TextView) findViewById(R.id.tvVerifyLabel);
        edtVerifyCode = (EditText) findViewById(R.id.edtVerifyCode);
        tvVerify = (TextView) findViewById(R.id.tvVerify);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        // tvVerify is the only view given this listener, so onClick's switch only ever sees its
        // id.
        tvVerify.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tvVerify:

                // The dialog is shown before the input is checked, so the rejecting branch below
                // has to dismiss it itself.
                dialog1 = new ACProgressFlower.Builder(this)
                        .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                        .themeColor(Color.WHITE)
                        .fadeColor(Color.DKGRAY).build();
                dialog1.show();


                verifyCode = edtVerifyCode.getText().toString();

                // Only input accepted by Utils.checkString reaches the network; otherwise no
                // response will arrive, so the dialog is closed here and a toast asks for a valid
                // code.
                if (Utils.checkString(verifyCode)) {
                    callVerifyOTPWB();
                } else {
                    dialog1.dismiss();
                    Toast.show(mActivity, getString(R.string.message_enter_valid_verification_code));
                }
                break;
        }
    }

    private void callVerifyOTPWB() {
        HashMap<String, String> hmap = new HashMap<>();
        // The phone number comes from getMobileNumberTo, while the later profile lookup uses
        // getMobileNumber.
        hmap.put("phoneNo", SessionManager.getMobileNumberTo());
        hmap.put("OTPCode", verifyCode);
        // The tag "verifyOTP" is handed back in onRetrofitResponse and selects the branch that
        // reads this reply.
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.VerifyOTPCode", mActivity, hmap, "verifyOTP", this, true, false, true, "POST");
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {

        // Any JSON error, such as a missing "message" key, ends in the catch below, which only
        // prints the stack trace.
        try {
            if (mRes != null) {

                Logg.e(TAG, "response ===> " + mRes.toString());
                // The reply object is turned into text with String.valueOf and then parsed as a
                // JSON object.
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                if (responseTag.equals("verifyOTP")) {

                    // The comparison ignores case, so "valid" also passes; the dialog stays up
                    // during the profile request and is closed in the getProfile branch.
                    if (jsonObject.getString("message").equalsIgnoreCase("VALID")) {

                        // Code accepted: load the user's profile
                        String mainURL = "/api/method/frappe.core.doctype.user.user_satvaras.GetUserByName?name=" + SessionManager.getMobileNumber();
                        Logg.e(TAG, "mainURL == " + mainURL);
                        callWB(Constants.BASE_URL, mainURL, mActivity, new HashMap(), "getProfile", this, true, false, true, "GET");

                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                        if (dialog1.isShowing())
                            dialog1.dismiss();
                    }

                } else if (responseTag.equalsIgnoreCase("login")) {

                    // This is the reply to callLoginWB; "Logged In" requests getprofile3 under the
                    // same "getProfile" tag, so both paths end in one handler.
                    if (jsonObject.getString("message").equalsIgnoreCase("Logged In")) {

                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.getprofile3", mActivity, new HashMap(), "getProfile", this, true, false, true, "GET");

                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                        if (dialog1.isShowing())
                            dialog1.dismiss();
                    }

                } else if (responseTag.equals("getProfile")) {

                    if (jsonObject.has("message")) {
                        String pincode = "", addressOne = "", addressTwo = "", city = "", gender = "", maritalStatus = "", area = "", firstName = "", lastName = "";

                        // "message" may not be an object; in that case no field is stored, but the
                        // screen selection below still runs.
                        Object msgObject = jsonObject.get("message");
                        if (msgObject instanceof JSONObject) {

                            JSONObject messageObject = jsonObject.getJSONObject("message");
                            // optString returns "" for a missing key, and the checkString guards
                            // below then skip that key, so values already in SessionManager are
                            // kept.
                            pincode = messageObject.optString("pincode");
                            addressOne = messageObject.optString("address_line1");
                            addressTwo = messageObject.optString("address_line2");
                            city = messageObject.optString("city");
                            gender = messageObject.optString("gender");
                            maritalStatus = messageObject.optString("marital_status");
                            area = messageObject.optString("area");
                            firstName = messageObject.optString("first_name");
                            lastName = messageObject.optString("last_name");


                            if (Utils.checkString(addressOne)) {
                                SessionManager.setAddressOne(addressOne);
                            }

                            if (Utils.checkString(addressTwo)) {
                                SessionManager.setAddressTwo(addressTwo);
                            }

                            if (Utils.checkString(area)) {
                                SessionManager.setArea(area);
                            }

                            if (Utils.checkString(pincode)) {
                                SessionManager.setPincode(pincode);
                            }

                            if (Utils.checkString(city)) {
                                SessionManager.setCity(city);
                            }

                            if (Utils.checkString(gender)) {
                                SessionManager.setGender(gender);
                            }

                            if (Utils.checkString(maritalStatus)) {
                                SessionManager.setMaritalStatus(maritalStatus);
                            }

                            if (Utils.checkString(firstName)) {
                                SessionManager.setFirstName(firstName);
                            }

                            if (Utils.checkString(lastName)) {
                                SessionManager.setLastName(lastName);
                            }

                        }

                        // Closed before navigating, so the dialog does not outlive this screen.
                        if (dialog1.isShowing())
                            dialog1.dismiss();


                        // Open the registration screen matching the user type
                        if (SessionManager.getCustomer().equalsIgnoreCase("")) {

                            // Both an empty user type and "Customer" open
                            // ActivityNewDetailRegisterUser; finish removes this screen from the
                            // back stack.
                            Intent intent = new Intent(mActivity, ActivityNewDetailRegisterUser.class);
                            startActivity(intent);
                            finish();

                        } else if (SessionManager.getCustomer().equalsIgnoreCase("Customer")) {

                            Intent intent = new Intent(mActivity, ActivityNewDetailRegisterUser.class);
                            startActivity(intent);
                            finish();

                        } else if (SessionManager.getCustomer().equalsIgnoreCase("Institute")) {

                            // The "Institute" and "HA" types each have their own registration
                            // screen; any other value opens nothing, and this screen stays open.
                            Intent intent = new Intent(mActivity, ActivityNewDetailRegisterUserInstitute.class);
                            startActivity(intent);
                            finish();

                        } else if (SessionManager.getCustomer().equalsIgnoreCase("HA")) {

                            Intent intent = new Intent(mActivity, ActivityNewDetailRegisterUserHA.class);
                            startActivity(intent);
                            finish();
                        }


                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                }
            } else {
                // A null reply gets the same retry toast, and the dialog is closed.
                Toast.show(mActivity, getString(R.string.message_please_try_again));
                if (dialog1.isShowing())
                    dialog1.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        // On a transport error, the only action is to close the dialog.
        if (dialog1.isShowing())
            dialog1.dismiss();
    }

    /**
     * Logs in with the mobile number as "usr" and the stored code from getVerifyOtp as "pwd",
     * using callWBForLogin; its reply comes back under the tag "login".
     */
    private void callLoginWB() {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("usr", SessionManager.getMobileNumber());
        hmap.put("pwd", SessionManager.getVerifyOtp());
        callWBForLogin(Constants.BASE_URL, "/api/method/login", mActivity, hmap, "login", this, true, false, true, "POST");
    }


}
