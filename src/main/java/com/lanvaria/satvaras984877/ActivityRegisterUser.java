/*
 * Collects the user's first and last name, pre-filling both fields from SessionManager, and posts
 * them with the stored mobile number to a server sign-up/update method. Submit runs
 * checkValidInput, which only requires a non-empty first name, and then callRegisterUserWB, which
 * hands the request to callWB under the tag "registerUser". The reply comes back in
 * onRetrofitResponse, which matches that tag, saves the names in SessionManager and opens
 * ActivityCongratulation. The firstName and lastName fields carry the submitted values from
 * onClick to the callback.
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
import android.widget.TextView;

import common.Constants;
import common.SessionManager;
import common.Toast;
import common.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <b>Description</b> : Activity is Used to input first name and last name
 */
public class ActivityRegisterUser extends BaseFragmentActivity implements View.OnClickListener, Constants,
        RetroFitResponse {

    private String TAG = getClass().getSimpleName();
    /**
     * Holds the activity itself and is used as the Context for toasts, string lookups, intents and
     * callWB.
     */
    private ActivityRegisterUser mActivity;
    private EditText edtFirstName, edtLastName;
    /**
     * Copied from the text fields on each submit and read again in onRetrofitResponse, so the
     * saved names are the ones that were sent, not whatever the fields hold later.
     */
    private String firstName, lastName;
    private TextView tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = ActivityRegisterUser.this;
        findViews();
    }

    private void findViews() {
        edtFirstName = (EditText) findViewById(R.id.edtFirstName);
        edtLastName = (EditText) findViewById(R.id.edtLastName);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);
        // The cursor goes to the end of the pre-filled text. The last-name block runs second, so
        // when both names are stored the last-name field ends up focused.
        if (Utils.checkString(SessionManager.getFirstName())) {
            edtFirstName.setText(SessionManager.getFirstName());
            edtFirstName.setSelection(SessionManager.getFirstName().length());
            edtFirstName.requestFocus();
        }
        if (Utils.checkString(SessionManager.getLastName())) {
            edtLastName.setText(SessionManager.getLastName());
            edtLastName.setSelection(SessionManager.getLastName().length());
            edtLastName.requestFocus();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSubmit:
                firstName = edtFirstName.getText().toString();
                lastName = edtLastName.getText().toString();
                // Only the first name is checked; an empty last name is sent as an empty string.
                if (checkValidInput(firstName)) {
                    callRegisterUserWB();
                } else {
                    Toast.show(mActivity, mActivity.getString(R.string.message_enter_valid_mobile_number));
                }
                break;
        }
    }

    private void callRegisterUserWB() {
        /**
         * Frappe Server
         * */
        String url = Constants.BASE_URL;
        String webMethodName = "/api/method/frappe.core.doctype.user.user_satvaras.UserSignUpUpdate";
        // Input parameters map
        HashMap<String, String> hmap = new HashMap<>();
        // The phone number comes from the session, so a mobile number must already be stored when
        // this screen submits.
        hmap.put("phoneNo", SessionManager.getMobileNumber());
        hmap.put("firstName", firstName);
        hmap.put("lastName", lastName);

        // The "registerUser" tag and this activity as listener route the server's reply back to
        // onRetrofitResponse below.
        callWB(url, webMethodName, mActivity, hmap, "registerUser", this, true, false, true, "POST");
    }

    /**
     * Returns true when Utils.checkString accepts the name. Otherwise it shows the
     * enter-first-name toast and returns false; the inner check repeats the outer condition, so
     * the toast appears on every false result.
     */
    private boolean checkValidInput(String firstName) {
        boolean isValid = false;
        if (Utils.checkString(firstName)) {
            isValid = true;
        } else {
            if (!Utils.checkString(firstName)) {
                Toast.show(mActivity, mActivity.getString(R.string.message_enter_first_name));
            }
        }
        return isValid;
    }

    //============================
    //      WEB SERVICE CALLBACK
    //============================

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            if (mRes != null) {
                Log.e(TAG, "response ===> " + mRes.toString());
                // The reply is parsed from its string form. A non-JSON reply or a missing
                // "message" key throws, and the catch below only prints the stack trace, so the
                // screen stays as it is.
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                // REGISTER USER WEB SERVICE
                if (responseTag.equals("registerUser")) {
                    // "True" and "False", in any case, take the same path: store the names, open
                    // the congratulation screen and finish this one so Back does not return here.
                    // Any other message shows the try-again toast.
                    if (jsonObject.getString("message").equalsIgnoreCase("True")) {
                        SessionManager.setFirstName(firstName);
                        SessionManager.setLastName(lastName);
                        Intent intent = new Intent(mActivity, ActivityCongratulation.class);
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.getString("message").equalsIgnoreCase("False")) {
                        SessionManager.setFirstName(firstName);
                        SessionManager.setLastName(lastName);
                        Intent intent = new Intent(mActivity, ActivityCongratulation.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.show(mActivity, mActivity.getString(R.string.message_please_try_again));
                    }
                }
            } else {
                Toast.show(mActivity, mActivity.getString(R.string.message_please_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are ignored here, so a failed request gives no feedback from this activity.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }
}
