/*
 * Registers a Health Advisor. It gathers a first and last name and, for users who are not Health
 * Partners, an institute, then posts to the same sign-up endpoint as the customer form with
 * user_type set to "Health Advisor". findViews hides or shows the institute picker by session type
 * and fills it from a copy of SatvrasApp.instituteList behind a "0" placeholder. The selection
 * listener keeps the chosen id in intitute. onClick shows a spinner, validates, and calls
 * callRegisterUserWB. onRetrofitResponse closes the spinner and opens ActivityNewBalanceTransfer
 * when the message is "Trainer".
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import common.Constants;
import common.SessionManager;
import common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.Institute;

import org.json.JSONObject;

public class ActivityNewDetailRegisterUserHA extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {

    private ActivityNewDetailRegisterUserHA mActivity;
    private String TAG = this.getClass().getSimpleName();
    private TextView tvSubmit, tvInstLabel;
    private EditText edtFirstName;
    /**
     * Id of the chosen institute. It starts as a single space, so it passes the "0" check until
     * the spinner reports a selection.
     */
    private String intitute = " ";
    private EditText edtLastName;
    private AppCompatSpinner edtInstName;
    /**
     * Static spinner reference, built anew on each submit and dismissed by the failing branches
     * and both callbacks.
     */
    private static ACProgressFlower dialog1 = null;
    private String firstName;
    private String lastName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_detail_register_user_ha);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;

        findViews();
    }

    private void findViews() {

        edtFirstName = (EditText) findViewById(R.id.edtFirstName);
        edtLastName = (EditText) findViewById(R.id.edtLastName);
        edtInstName = (AppCompatSpinner) findViewById(R.id.edtInstName);
        tvInstLabel = (TextView) findViewById(R.id.tvInstLabel);


        // Health Partners attach the advisor to their own number, so the picker and its label are
        // hidden for them; everyone else must choose an institute.
        if (SessionManager.getType().equals("Health Partner")) {
            edtInstName.setVisibility(View.GONE);
            tvInstLabel.setVisibility(View.GONE);

        } else {
            edtInstName.setVisibility(View.VISIBLE);
            tvInstLabel.setVisibility(View.VISIBLE);


        }

        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);
        // Placeholder entry; id "0" means no institute has been chosen
        final List<Institute> institutes = new ArrayList<Institute>(SatvrasApp.instituteList);
        // Inserted at index 0 of a copy, so the shared SatvrasApp.instituteList keeps only real
        // institutes.
        institutes.add(0, new Institute("0", "Select Institute"));

        final ArrayAdapter<Institute> dataAdapter = new ArrayAdapter<Institute>(this,
                android.R.layout.simple_spinner_item, institutes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edtInstName.setAdapter(dataAdapter);

        edtInstName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                Institute institute = dataAdapter.getItem(position);

                // Keeps only the id; choosing the placeholder at position 0 sets "0", which
                // onClick rejects.
                intitute = institute.getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tvSubmit:

                // Shown before any validation, so every branch that stops the submit must dismiss
                // it again.
                dialog1 = new ACProgressFlower.Builder(this)
                        .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                        .themeColor(Color.WHITE)
                        .fadeColor(Color.DKGRAY).build();
                dialog1.show();

                firstName = edtFirstName.getText().toString();
                lastName = edtLastName.getText().toString();

                // On failure, checkValidInput has already toasted the missing field, and the else
                // branch closes the spinner and adds the mobile-number message.
                if (checkValidInput(firstName, lastName)) {
                    if (checkValidInput(firstName, lastName)) {
                        // Rejected when the placeholder is selected; this applies to every user
                        // type, even when the picker is hidden.
                        if (intitute.equals("0")) {
                            if (dialog1.isShowing()) {
                                dialog1.dismiss();
                            }
                            Toast.makeText(this, "Please Select Institute", Toast.LENGTH_LONG).show();
                        } else
                            callRegisterUserWB();
                    } else
                        common.Toast.show(mActivity, getString(R.string.message_enter_valid_mobile_number));
                } else {
                    dialog1.dismiss();
                    common.Toast.show(mActivity, getString(R.string.message_enter_valid_mobile_number));
                }


                break;

            default:
                break;

        }
    }

    private void callRegisterUserWB() {

        HashMap<String, String> hmap = new HashMap<String, String>();

        // The number being registered comes from getMobileNumberTo, separate from the session
        // user's own getMobileNumber.
        hmap.put("phoneNo", SessionManager.getMobileNumberTo());
        hmap.put("firstName", firstName);
        hmap.put("lastName", lastName);
        // This field is what separates this request from the customer sign-up, which posts to the
        // same endpoint without it.
        hmap.put("user_type", "Health Advisor");
        // Address fields are not collected here and are each sent as a single space.
        hmap.put("address1", " ");
        hmap.put("address2", " ");
        hmap.put("pincode", " ");
        hmap.put("area", " ");
        hmap.put("city", " ");
        hmap.put("isprimary", "0");

        Log.e("mobilenoooo--", SessionManager.getMobileNumber());


        // "hp" is the Health Partner's own mobile number, or the selected institute id for other
        // users.
        if (SessionManager.getType().equals("Health Partner")) {
            edtInstName.setVisibility(View.GONE);
            hmap.put("hp", SessionManager.getMobileNumber());
            Log.e("mobilenoooo--", SessionManager.getMobileNumber());

        } else {
            edtInstName.setVisibility(View.VISIBLE);

            hmap.put("hp", intitute);
            Log.e("mobilenoooo--", intitute);


        }


        // Sent with the "registerUser" tag, which onRetrofitResponse requires before it acts.
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_app.UserSignUp_BySalesUser",
                mActivity, hmap, "registerUser", this, true, false, true, "POST");

    }

    /**
     * Returns true only when both names pass Utils.checkString; otherwise it toasts only the first
     * failing field, so with both empty only the first-name message appears.
     */
    private boolean checkValidInput(String firstName, String lastName) {

        boolean valid = false;

        if (Utils.checkString(firstName) &&
                Utils.checkString(lastName)) {

            valid = true;
        } else if (!Utils.checkString(firstName)) {

            common.Toast.show(mActivity, getString(R.string.message_enter_first_name));
        } else if (!Utils.checkString(lastName)) {

            common.Toast.show(mActivity, getString(R.string.message_enter_last_name));
        }

        return valid;
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {

        try {
            if (mRes != null) {

                Log.e(TAG, "response ===> " + mRes.toString());

                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                // Replies with other tags are parsed but otherwise ignored.
                if (responseTag.equals("registerUser")) {

                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }

                    // The message "Trainer" (any case) means success: the screen finishes so that
                    // back skips the form. "True" shows nothing, and any other message asks the
                    // user to retry.
                    if ((jsonObject.getString("message").equalsIgnoreCase("Trainer"))) {

                        if (dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                        Intent intent = new Intent(mActivity, ActivityNewBalanceTransfer.class);
                        startActivity(intent);
                        finish();


                    } else if ((!jsonObject.getString("message").equalsIgnoreCase("True"))) {
                        common.Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                }
            } else {
                // A null response closes the spinner and prompts the user to try again.
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
                common.Toast.show(mActivity, getString(R.string.message_please_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        // Errors only close the spinner; no message is shown.
        if (dialog1.isShowing()) {
            dialog1.dismiss();
        }
    }
}
