/*
 * Collects a new address from the user and posts it to the server as a profile update. The user
 * fills the address fields and picks a city from an action sheet. Tapping submit shows a progress
 * spinner and validates the input; it then either sends a POST tagged "updateProfile" through
 * callWB or dismisses the spinner. The reply reaches onRetrofitResponse or onRetrofitError, both
 * of which dismiss the spinner. Success finishes with the extra "from"="submit" and the back
 * button finishes with "from"="exit", both under RESULT_OK, so the caller tells them apart only by
 * that extra.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Toast;
import common.Utils;

import customview.ActionSheet;

import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import org.json.JSONObject;

public class ActivityAddNewAddress extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {

    /**
     * Built anew on each submit tap and read by both response callbacks and onDestroy; being
     * static, it is shared by every instance of this activity.
     */
    private static ACProgressFlower dialog1;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Self reference used as the context inside anonymous listeners and dialogs.
     */
    private ActivityAddNewAddress mActivity;
    private EditText edtAddressOne, edtAddressTwo, edtPincode, edtArea;
    private TextView tvCity, tvSubmit;
    private ImageView ivBack, ivDropDwonCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        findViews();
    }

    private void findViews() {
        edtAddressOne = (EditText) findViewById(R.id.edtAddressOne);
        edtAddressTwo = (EditText) findViewById(R.id.edtAddressTwo);
        edtPincode = (EditText) findViewById(R.id.edtPincode);
        edtArea = (EditText) findViewById(R.id.edtArea);

        tvCity = (TextView) findViewById(R.id.tvCity);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivDropDwonCity = (ImageView) findViewById(R.id.ivDropDwonCity);

        // The city text and its dropdown icon both open the same city menu.
        tvCity.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivDropDwonCity.setOnClickListener(this);

    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        // Responses arrive only after a submit tap, which is where the spinner is created.
        if (dialog1.isShowing()) {
            dialog1.dismiss();
        }
        try {
            if (mRes != null) {
                Logg.e(TAG, "response ===> " + mRes.toString());
                // The response is parsed from its string form, so any object whose toString is
                // JSON text works here.
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                // Only the "updateProfile" tag is handled; a reply with any other tag is logged
                // and otherwise ignored.
                if (responseTag.equals("updateProfile")) {
                    Logg.e(TAG, "W_PROFILE_UPDATE response ===> " + jsonObject.toString());

                    // Success is detected only by this exact message text, ignoring case. Any
                    // other message shows the retry toast. A missing "message" key throws a
                    // JSONException, which is caught below.
                    if (jsonObject.getString("message").equalsIgnoreCase("Profile Updated SuccessFully")) {
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), "Address added successfully.", getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                // Positive closes the dialog and returns "from"="submit" to the
                                // caller; negative only closes the dialog and the screen stays
                                // open.
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    Intent intentSubmit = new Intent();
                                    intentSubmit.putExtra("from", "submit");
                                    mActivity.setResult(RESULT_OK, intentSubmit);
                                    mActivity.finish();
                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                }
            } else {
                Toast.show(mActivity, getString(R.string.message_please_try_again));
            }
        } catch (Exception e) {
            // Parse errors are only printed; the spinner is already gone and no message is shown
            // to the user.
            e.printStackTrace();
        }
    }

    @Override
    public void onRetrofitError(int responseCode, String error, String responseTag) {
        // A failed call only removes the spinner, leaving the entered data in place for another
        // try.
        if (dialog1.isShowing()) {
            dialog1.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                Intent intent = new Intent();
                intent.putExtra("from", "exit");
                setResult(RESULT_OK, intent);
                mActivity.finish();
                break;

            case R.id.ivDropDwonCity:
                openCityMenu();
                break;

            case R.id.tvCity:
                openCityMenu();
                break;

            case R.id.tvSubmit:
                // The spinner is shown before validation, so the invalid-input branch below must
                // dismiss it again.
                dialog1 = new ACProgressFlower.Builder(this).direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
                dialog1.show();

                String address1 = edtAddressOne.getText().toString().trim();
                String address2 = edtAddressTwo.getText().toString().trim();
                String area = edtArea.getText().toString().trim();

                String pincode = edtPincode.getText().toString().trim();
                String city = tvCity.getText().toString().trim();

                // The second address line is optional; when Utils.checkString rejects it, it is
                // replaced by an empty string so the request always carries the key.
                if (!Utils.checkString(address2)) {
                    address2 = "";
                }

                if (checkValidInput(address1, pincode, city, area)) {
                    // First and last name come from the session, not the form. The title, name and
                    // isprimary values are fixed strings.
                    HashMap<String, String> hMap = new HashMap<String, String>();
                    hMap.put("fname", SessionManager.getFirstName());
                    hMap.put("lname", SessionManager.getLastName());
                    hMap.put("address_title", "Add Title");
                    hMap.put("address1", address1);
                    hMap.put("address2", address2);
                    hMap.put("pincode", pincode);
                    hMap.put("city", city);
                    hMap.put("area", area);
                    hMap.put("name", "");
                    hMap.put("isprimary", "0");
                    // The "updateProfile" tag must match the one checked in onRetrofitResponse,
                    // and this activity is passed as the listener that receives the reply.
                    callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.profileaddupdate3", mActivity, hMap, "updateProfile", ActivityAddNewAddress.this, true, false, true, "POST");
                } else {
                    dialog1.dismiss();
                }
                break;
        }
    }

    private void openCityMenu() {

        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                // The titles given below are the city label followed by the two cities, so cases 1
                // and 2 match the two city entries. Any other index neither dismisses the sheet
                // nor changes the city.
                switch (index) {

                    case 1:
                        actionSheet.dismiss();
                        tvCity.setText(getString(R.string.lbl_ahmedabad));
                        break;

                    case 2:
                        actionSheet.dismiss();
                        tvCity.setText(getString(R.string.lbl_gandhinagar));
                        break;
                }
            }

            @Override
            public void onCancelButtonClick(ActionSheet actionSheet, int index) {
                actionSheet.dismiss();
            }

        };

        // The action sheet style is applied to the activity before the sheet is built.
        mActivity.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.lbl_cancel))
                .setOtherButtonTitles(getString(R.string.lbl_city), getString(R.string.lbl_ahmedabad), getString(R.string.lbl_gandhinagar))
                .setOtherButtonTitleColors(R.color.colorBlack)
                .setCancelableOnTouchOutside(true).setListener(actionSheetListener).show();
    }

    /**
     * Address line one, area and city are required, and the city must not be the "select"
     * placeholder text. Pincode is optional, but if given it must have at least 6 characters. When
     * the input is invalid, exactly one dialog is shown, for the first failing rule in this order;
     * for example, an empty address with pincode "1234" reports only the address.
     */
    private boolean checkValidInput(String address1, String pincode, String city, String area) {
        boolean valid = false;
        // Pincode checks length only: empty passes, "38000" fails at 5 characters, and "380001"
        // passes.
        if (Utils.checkString(address1) && Utils.checkString(area) && (!Utils.checkString(pincode) || (Utils.checkString(pincode) && pincode.length() >= 6)) && Utils.checkString(city) && !city.equalsIgnoreCase(getString(R.string.lbl_select))) {
            valid = true;
        } else if (!Utils.checkString(address1)) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_enter_address_one), getString(R.string.lbl_ok));
        } else if (!Utils.checkString(area)) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_enter_area), getString(R.string.lbl_ok));
        } else if (Utils.checkString(pincode) && pincode.length() < 6) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_pincode_must_be_of_six_char), getString(R.string.lbl_ok));
        } else if (!Utils.checkString(city) || city.equalsIgnoreCase(getString(R.string.lbl_select))) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_select_city), getString(R.string.lbl_ok));
        }
        return valid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dialog1 is null when submit was never tapped. A still-showing spinner is dismissed so
        // its window does not outlive the activity.
        if (dialog1 != null) {
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }
        }
    }
}
