/*
 * Collects an institute's name and address, lets the user pick a city from an action sheet, and
 * posts everything to a sign-up endpoint. A submit tap shows the progress dialog and copies the
 * inputs into fields. Only the name is validated; callRegisterUserWB then builds the request from
 * those fields. The dialog sits in a static field that the response and error callbacks dismiss. A
 * reply whose message is "Institute" opens ActivityNewBalanceTransfer and closes this screen.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import common.Constants;
import common.SessionManager;
import common.Toast;
import common.Utils;

import customview.ActionSheet;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityNewDetailRegisterUserInstitute extends BaseFragmentActivity implements View.OnClickListener, Constants,
        RetroFitResponse {
    private String TAG = getClass ().getSimpleName ();
    private ActivityNewDetailRegisterUserInstitute mActivity;
    private EditText edtInstName, edtAddressOne, edtAddressTwo, edtArea, edtPincode;
    private TextView tvCity, tvSubmit;
    /**
     * firstName carries the institute name typed into edtInstName.
     */
    private String firstName, lastName;
    /**
     * Filled in onClick just before callRegisterUserWB reads them, so they always hold the values
     * from the latest submit tap.
     */
    String pincode, city,area,address1,address2;
    /**
     * Static and rebuilt on every submit tap; both Retrofit callbacks call isShowing on it, so
     * they expect a submit to have happened first.
     */
    private static ACProgressFlower dialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_new_detail_register_user_institute);
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        findViews ();
    }

    private void findViews() {
        edtInstName = findViewById (R.id.edtInstName);
        edtAddressOne = findViewById (R.id.edtAddressOne);
        edtAddressTwo = findViewById (R.id.edtAddressTwo);
        edtPincode = findViewById (R.id.edtPincode);
        edtArea = findViewById (R.id.edtArea);
        tvCity = findViewById (R.id.tvCity);
        // The city is a TextView, so its value comes only from the action sheet choice, never from
        // typing.
        tvCity.setOnClickListener (this);
        tvSubmit = findViewById (R.id.tvSubmit);
        tvSubmit.setOnClickListener (this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId ()) {

            case R.id.tvCity:
                openCityMenu ();
                break;
            case R.id.tvSubmit:
                // A new dialog replaces the previous reference on each tap, and it is shown before
                // validation runs.
                dialog1 = new ACProgressFlower.Builder (this)
                        .direction (ACProgressConstant.DIRECT_CLOCKWISE)
                        .themeColor (Color.WHITE)
                        .fadeColor (Color.DKGRAY).build ();
                dialog1.show ();
                // The name is read untrimmed, while the other inputs below are trimmed.
                firstName = edtInstName.getText ().toString ();
                address1 = edtAddressOne.getText ().toString ().trim ();
                address2 = edtAddressTwo.getText ().toString ().trim ();
                area = edtArea.getText ().toString ().trim ();
                pincode = edtPincode.getText ().toString ().trim ();
                // Whatever text tvCity shows at submit time is sent, including its initial text if
                // no city was chosen.
                city = tvCity.getText ().toString ().trim ();
                // Only the name gates the request; empty address, area, pincode or city values are
                // still sent.
                if (checkValidInput (firstName)) {
                    callRegisterUserWB ();

                } else {
                    // The spinner is closed here because no request will be made to close it
                    // later.
                    if (dialog1.isShowing ()) {
                        dialog1.dismiss ();
                    }
                    Toast.show (mActivity, "Please Enter Name");
                }
                break;
        }
    }

    private void openCityMenu() {
        final ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener () {

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Indexes 1 and 2 match the second and third titles passed to
                // setOtherButtonTitles. Index 0 is the city heading and is ignored by the default
                // branch, as is any other index.
                switch (index) {
                    case 1:
                        actionSheet.dismiss ();
                        tvCity.setText (getString (R.string.lbl_ahmedabad));
                        break;
                    case 2:
                        actionSheet.dismiss ();
                        tvCity.setText (getString (R.string.lbl_gandhinagar));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean b) {

            }

            @Override
            public void onCancelButtonClick(ActionSheet actionSheet, int i) {
                actionSheet.dismiss ();
            }
        };

        // The sheet style is applied to the activity before the builder creates the sheet.
        this.mActivity.setTheme (R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder (this.mActivity, this.mActivity.getSupportFragmentManager ()).setCancelButtonTitle (getString (R.string.lbl_cancel))
                .setOtherButtonTitles (getString (R.string.lbl_city), getString (R.string.lbl_ahmedabad), getString (R.string.lbl_gandhinagar))
                .setOtherButtonTitleColors (R.color.colorBlack)
                .setCancelableOnTouchOutside (true).setListener (actionSheetListener).show ();
    }

    private void callRegisterUserWB() {
        // The phone number comes from the session, lastName is always a single space, user_type is
        // always "Health Partner" and isprimary is "0". The "registerUser" tag routes the reply in
        // onRetrofitResponse.
        HashMap<String, String> hmap = new HashMap<> ();
        hmap.put ("phoneNo", SessionManager.getMobileNumberTo ());
        hmap.put ("firstName", firstName);
        hmap.put ("lastName", " ");
        hmap.put ("user_type", "Health Partner");
        hmap.put ("address1", address1);
        hmap.put ("address2", address2);
        hmap.put ("pincode", pincode);
        hmap.put ("area", area);
        hmap.put ("city", city);
        hmap.put ("isprimary", "0");

        callWB (Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.UserSignUp_BySalesUser",
                mActivity, hmap, "registerUser", this, true, false, true, "POST");
    }

    /**
     * Returns true only when Utils.checkString accepts the name; otherwise it shows the first-name
     * message and returns false.
     */
    private boolean checkValidInput(String firstName) {

        boolean flag = false;
        if (Utils.checkString (firstName)) {
            flag = true;
        } else if (!Utils.checkString (firstName)) {
            Toast.show (mActivity, getString (R.string.message_enter_first_name));

        }
        return flag;
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            if (mRes != null) {
                Log.e (TAG, "response =kk==> " + mRes.toString ());
                JSONObject jsonObject = new JSONObject (String.valueOf (mRes));
                if (responseTag.equals ("registerUser")) {
                    if (dialog1.isShowing ()) {
                        dialog1.dismiss ();
                    }
                    // The message is compared case-insensitively. For example, "institute"
                    // navigates, "True" stays on screen with no toast, and any other text such as
                    // "Exists" shows the retry message.
                    if (jsonObject.getString ("message").equalsIgnoreCase ("Institute")) {
                        Intent intent = new Intent (mActivity, ActivityNewBalanceTransfer.class);
                        startActivity (intent);
                        finish ();
                    } else if (!jsonObject.getString ("message").equalsIgnoreCase ("True")) {
                        Toast.show (mActivity, getString (R.string.message_please_try_again));
                    }
                }
            } else {
                if (dialog1.isShowing ()) {
                    dialog1.dismiss ();
                }
                Toast.show (mActivity, getString (R.string.message_please_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        if (dialog1.isShowing ()) {
            dialog1.dismiss ();
        }
    }
}
