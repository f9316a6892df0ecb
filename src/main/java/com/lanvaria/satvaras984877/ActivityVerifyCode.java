/*
 * Takes the verification code the user typed and posts it with the stored mobile number to the
 * VerifyOTPCode endpoint. When the reply message is "VALID", the code is saved in SessionManager
 * and a profile lookup by mobile number follows. The profile reply copies each non-empty field
 * into SessionManager and then replaces this screen with ActivityRegisterUser. All replies come
 * back through onRetrofitResponse and are told apart by tag, and a "login" tag branch with
 * callLoginWB leads into the same profile step.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import common.Constants;
import common.SessionManager;
import common.Toast;
import common.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityVerifyCode extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {
    /**
     * Set in onCreate and used as the Context for requests, toasts and intents.
     */
    private ActivityVerifyCode mActivity;

    private TextView tvVerifyLabel, tvVerify;
    private EditText edtVerifyCode;
    private ImageView ivLogo;


    /**
     * Holds the text as it was at the moment of the tap, so the reply handler stores the code that
     * was actually sent.
     */
    private String verifyCode;

    private String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;

        findViews();
    }

    private void findViews() {
        tvVerifyLabel = findViewById(R.id.tvVerifyLabel);
        edtVerifyCode = findViewById(R.id.edtVerifyCode);
        tvVerify = findViewById(R.id.tvVerify);
        ivLogo = findViewById(R.id.ivLogo);

        tvVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvVerify:
                verifyCode = edtVerifyCode.getText().toString();
                // Utils.checkString decides if the typed code is usable, and if it is not, no
                // request is made and a toast asks for a valid code.
                if (Utils.checkString(verifyCode)) {
                    callVerifyOTPWB();

                } else {
                    Toast.show(mActivity, getString(R.string.message_enter_valid_verification_code));
                }
                break;
        }
    }

    private void callVerifyOTPWB() {
        // The server receives the mobile number stored in SessionManager as "phoneNo" and the
        // typed code as "OTPCode".
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("phoneNo",SessionManager.getMobileNumber());
        hmap.put("OTPCode",verifyCode);
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.VerifyOTPCode", mActivity, hmap, "verifyOTP", ActivityVerifyCode.this, true, false, true, "POST");
    }

    @Override
    public void onRetrofitResponse(final int responseCode, Object mRes, String responseTag) {
        try {

            // A null reply shows the retry toast, and so does any message other than "VALID" for
            // the verifyOTP tag.
            if (mRes != null) {
                Log.e(TAG, "response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                if (responseTag.equals("verifyOTP")) {
                    String status= jsonObject.getString("message");
                    if (status.equalsIgnoreCase("VALID")){
                        SessionManager.setVerifyOtp(verifyCode);
                        // The mobile number goes into the query string as "name", so the request
                        // is sent with an empty parameter map.
                        String mainURL="/api/method/frappe.core.doctype.user.user_satvaras.GetUserByName?name="+SessionManager.getMobileNumber();
                        Log.e(TAG,"mainURL == "+mainURL);

                        callWB(Constants.BASE_URL, mainURL, mActivity, new HashMap<String,String>(), "getProfile", ActivityVerifyCode.this, true, false, true, "GET");

                    }
                    else{
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }

                }
                else if (responseTag.equalsIgnoreCase("login")) {
                    // Only the message "Logged In", ignoring case, moves on to the profile
                    // request. Any other message shows the retry toast.
                    String status = jsonObject.getString("message");
                    if (status.equalsIgnoreCase("Logged In")) {
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.getprofile3", mActivity, new HashMap<String, String>(), "getProfile", ActivityVerifyCode.this, true, false, true, "GET");

                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                } else if (responseTag.equals("getProfile")) {
                    if (jsonObject.has("message")) {
                        Object msgObject = jsonObject.get("message");
                        // The message may not be a JSON object, for example plain text. In that
                        // case nothing is stored, but the user still moves on to registration.
                        if (msgObject instanceof JSONObject) {
                            JSONObject jb = jsonObject.getJSONObject("message");
                            // optString returns "" for missing keys, and each checkString guard
                            // below keeps an already stored value from being overwritten by an
                            // empty one.
                            String pincode = jb.optString("pincode");
                            String addressOne = jb.optString("address_line1");
                            String addressTwo = jb.optString("address_line2");
                            String city = jb.optString("city");
                            String gender = jb.optString("gender");
                            String marital_status = jb.optString("marital_status");
                            String area = jb.optString("area");
                            String firstName = jb.optString("first_name");
                            String lastName = jb.optString("last_name");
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

                            if (Utils.checkString(marital_status)) {
                                SessionManager.setMaritalStatus(marital_status);
                            }
                            if (Utils.checkString(firstName)) {
                                SessionManager.setFirstName(firstName);
                            }
                            if (Utils.checkString(lastName)) {
                                SessionManager.setLastName(lastName);
                            }

                        }
                        // finish removes this screen, so going back from registration skips code
                        // entry.
                        Intent intent = new Intent(mActivity, ActivityRegisterUser.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                }
            } else {
                Toast.show(mActivity, getString(R.string.message_please_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are ignored without a toast, so a failed request leaves the user on this screen with
     * no message.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
    }

    //Call Login after OTP Verification
    private void callLoginWB() {
        // The stored code is sent as the password, so this depends on setVerifyOtp having run
        // after a "VALID" reply, and the reply comes back under the "login" tag.
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("usr", SessionManager.getMobileNumber());
        hmap.put("pwd", SessionManager.getVerifyOtp());
        callWBForLogin(Constants.BASE_URL, "/api/method/login", mActivity, hmap, "login", ActivityVerifyCode.this, true, false, true, "POST");
    }
}
