/*
 * Shows the signed-in user's profile and primary delivery address, and lets the user edit and
 * submit the address, gender and marital status. Values live in the static SessionManager store:
 * setUserData copies them into the views, and the submit path and the notification shortcut copy
 * them back. onCreate binds the views and starts a GET whose response arrives in
 * onRetrofitResponse under the tag "getProfile". That response rebuilds the shared
 * SatvrasApp.addressList, writes a chosen address into the session and refreshes the screen. A
 * successful POST tagged "updateProfile" stores the on-screen values in the session and closes the
 * activity.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import model.AddressModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every view except the school row, and as the RetroFitResponse
 * callback for both requests it starts, telling them apart by the tag string passed to callWB.
 */
public class ActivityMyProfile extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {

    /**
     * Log tag, taken from the runtime class name, used for the request and response log lines.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * These labels hold the values picked from the action sheets; submit and the update response
     * read their trimmed text back as the values to send and store.
     */
    private TextView tvUserName;
    private TextView tvSchoolCode;
    private TextView tvRegNo;
    private TextView tvGender;
    private TextView tvHealthBox;
    private TextView tvMaritalStatus;
    private TextView tvCity;

    /**
     * setUserData enables or disables these address inputs, together with tvCity and tvSubmit,
     * depending on the link code of the matching stored address.
     */
    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtAddressOne;
    private EditText edtAddressTwo;
    private EditText edtArea;
    private EditText edtPincode;
    private TextView tvSubmit;

    private ImageView ivBack;
    private ImageView ivDropDwonCity;
    private ImageView ivDropDownGender;
    private ImageView ivDropDownMaritalStatus;
    private ImageView ivDropDownDeliveryTime;
    private ImageView ivChangeAddress;

    private RelativeLayout rlNotification;
    private RelativeLayout rlHealthbox;
    private RelativeLayout rlSchool;

    private TextView tvDeliveryTime;

    /**
     * Self reference used as the Context inside the anonymous listeners and as the activity passed
     * to callWB.
     */
    private ActivityMyProfile mActivity;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must be assigned before findViews, because findViews passes mActivity to callWB and the
        // school row's listener uses it.
        mActivity = this;
        findViews();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUserData();
    }

    /**
     * Runs once per onCreate. Besides binding views, it wires listeners, fills the school code,
     * delivery time and health box labels from the session, and fires the profile request.
     */
    private void findViews() {
        edtFirstName = (EditText) findViewById(R.id.edtFirstName);
        edtLastName = (EditText) findViewById(R.id.edtLastName);
        edtAddressOne = (EditText) findViewById(R.id.edtAddressOne);
        edtAddressTwo = (EditText) findViewById(R.id.edtAddressTwo);
        edtPincode = (EditText) findViewById(R.id.edtPincode);
        edtArea = (EditText) findViewById(R.id.edtArea);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvSchoolCode = (TextView) findViewById(R.id.tvSchoolCode);
        // setUserData never rewrites this label, so a link code stored by the profile response
        // appears here only when the activity is next created.
        tvSchoolCode.setText(SessionManager.getCode());
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvRegNo = (TextView) findViewById(R.id.tvRegNo);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvHealthBox = (TextView) findViewById(R.id.tvHealthBox);
        tvDeliveryTime = (TextView) findViewById(R.id.tvDeliveryTime);
        tvMaritalStatus = (TextView) findViewById(R.id.tvMaritalStatus);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rlNotification = (RelativeLayout) findViewById(R.id.rlNotification);
        rlHealthbox = (RelativeLayout) findViewById(R.id.rlHealthBox);
        rlSchool = (RelativeLayout) findViewById(R.id.rlSchool);
        ivDropDwonCity = (ImageView) findViewById(R.id.ivDropDwonCity);
        ivDropDownGender = (ImageView) findViewById(R.id.ivDropDownGender);
        ivDropDownMaritalStatus = (ImageView) findViewById(R.id.ivDropDownMaritalStatus);
        ivDropDownDeliveryTime = (ImageView) findViewById(R.id.ivDropDownDeliveryTime);
        ivChangeAddress = (ImageView) findViewById(R.id.ivChangeAddress);

        // The school row has its own listener instead of a case in onClick; it just opens the
        // school screen.
        rlSchool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentSchool = new Intent(mActivity, ActivityMySchool.class);
                startActivity(intentSchool);
            }
        });

        // Each selectable label and its dropdown icon share one onClick case target, so tapping
        // either opens the same action sheet.
        tvCity.setOnClickListener(this);
        tvGender.setOnClickListener(this);
        tvMaritalStatus.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivDropDwonCity.setOnClickListener(this);
        ivDropDownGender.setOnClickListener(this);
        ivDropDownMaritalStatus.setOnClickListener(this);
        rlNotification.setOnClickListener(this);
        rlHealthbox.setOnClickListener(this);
        ivChangeAddress.setOnClickListener(this);
        tvDeliveryTime.setOnClickListener(this);
        ivDropDownDeliveryTime.setOnClickListener(this);

        tvDeliveryTime.setText(SessionManager.getDeliveryTime());

        //Set the HealthBox status label
        if (SessionManager.getHealthboxStatus().equalsIgnoreCase("No")) {
            // A status of "No" or "Yes" in any letter case picks the label and colour; any other
            // value leaves the label as the layout defines it.
            tvHealthBox.setText(getString(R.string.lbl_not_installed));
            tvHealthBox.setTextColor(getResources().getColor(R.color.colorSmartStart));
        } else if (SessionManager.getHealthboxStatus().equalsIgnoreCase("Yes")) {
            tvHealthBox.setText(getString(R.string.lbl_installed));
            tvHealthBox.setTextColor(getResources().getColor(R.color.colorTopBar));
        }

        //Get Address API Call
        HashMap<String, String> hMap = new HashMap<>();
        // Sends an empty parameter map as a GET. The reply is handled in onRetrofitResponse under
        // the tag "getProfile".
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.getprofile3", mActivity, hMap, "getProfile", this, true, false, true, "GET");
    }

    /**
     * Copies session values into the views and decides whether the address is editable. It is
     * called from onResume and from inside the profile-response loop, so it must tolerate a partly
     * rebuilt address list.
     */
    private void setUserData() {
        tvRegNo.setText(SessionManager.getMobileNumber());

        // Builds the displayed name from whichever parts are present, for example first "Ravi" and
        // last "" gives "Ravi". When both are missing the label keeps its previous text.
        if (Utils.checkString(SessionManager.getFirstName()) && Utils.checkString(SessionManager.getLastName())) {
            String fullName = SessionManager.getFirstName() + " " + SessionManager.getLastName();
            tvUserName.setText(fullName);
        } else if (Utils.checkString(SessionManager.getFirstName())) {
            tvUserName.setText(SessionManager.getFirstName());
        } else if (Utils.checkString(SessionManager.getLastName())) {
            tvUserName.setText(SessionManager.getLastName());
        }
        // Finds stored addresses whose first line equals the session's address line one, ignoring
        // case. An empty link code, or the literal text "null", unlocks the fields and submit; any
        // other link code locks them. With no match the enabled state is left unchanged, and with
        // several matches the last one wins.
        for(int i=0;i<SatvrasApp.addressList.size();i++){
            if(SatvrasApp.addressList.get(i).getAddressLine1().equalsIgnoreCase(SessionManager.getAddressOne())){
                if(SatvrasApp.addressList.get(i).getLink_code().equalsIgnoreCase("") || SatvrasApp.addressList.get(i).getLink_code().equalsIgnoreCase("null")){
                    edtAddressOne.setEnabled(true);
                    edtAddressTwo.setEnabled(true);
                    edtArea.setEnabled(true);
                    edtPincode.setEnabled(true);
                    tvCity.setEnabled(true);
                    tvSubmit.setEnabled(true);
                }else{
                    edtAddressOne.setEnabled(false);
                    edtAddressTwo.setEnabled(false);
                    edtArea.setEnabled(false);
                    edtPincode.setEnabled(false);
                    tvCity.setEnabled(false);
                    tvSubmit.setEnabled(false);
                }
            }
        }

        // Each address field is either filled with its session value, cursor moved to the end, or
        // cleared. Every branch calls requestFocus, so focus ends on the last of them, the pincode
        // field.
        if (Utils.checkString(SessionManager.getAddressOne())) {
            edtAddressOne.setText(SessionManager.getAddressOne());
            edtAddressOne.setSelection(SessionManager.getAddressOne().length());
            edtAddressOne.requestFocus();
        } else {
            edtAddressOne.setText("");
            edtAddressOne.requestFocus();
        }
        if (Utils.checkString(SessionManager.getAddressTwo())) {
            edtAddressTwo.setText(SessionManager.getAddressTwo());
            edtAddressTwo.setSelection(SessionManager.getAddressTwo().length());
            edtAddressTwo.requestFocus();
        } else {
            edtAddressTwo.setText("");
            edtAddressTwo.requestFocus();
        }
        if (Utils.checkString(SessionManager.getArea())) {
            edtArea.setText(SessionManager.getArea());
            edtArea.setSelection(SessionManager.getArea().length());
            edtArea.requestFocus();
        } else {
            edtArea.setText("");
            edtArea.requestFocus();
        }
        if (Utils.checkString(SessionManager.getPincode())) {
            edtPincode.setText(SessionManager.getPincode());
            edtPincode.setSelection(SessionManager.getPincode().length());
            edtPincode.requestFocus();
        } else {
            edtPincode.setText("");
            edtPincode.requestFocus();
        }
        // Unlike the address fields, these labels are only overwritten when the session has a
        // value; otherwise they keep whatever they showed, such as the layout's default text.
        if (Utils.checkString(SessionManager.getCity())) {
            tvCity.setText(SessionManager.getCity());
        }
        if (Utils.checkString(SessionManager.getGender())) {
            tvGender.setText(SessionManager.getGender());
        }
        if (Utils.checkString(SessionManager.getMaritalStatus())) {
            tvMaritalStatus.setText(SessionManager.getMaritalStatus());
        }

    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Only the submit case triggers a network call, and only the
        // navigation cases leave the screen.
        switch (view.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;
            case R.id.ivChangeAddress:
                Intent intentChangeAddress = new Intent(mActivity, ActivityChangeAddress.class);
                startActivity(intentChangeAddress);
                break;
            case R.id.ivDropDownDeliveryTime:
                openDeliveryTimeMenu();
                break;
            case R.id.ivDropDownGender:
                openGenderMenu();
                break;
            case R.id.ivDropDownMaritalStatus:
                openMaritalStatusMenu();
                break;
            case R.id.ivDropDwonCity:
                openCityMenu();
                break;
            case R.id.rlHealthBox:
                Intent intentHealthbox = new Intent(mActivity, ActivityHealthboxRequest.class);
                startActivity(intentHealthbox);
                break;
            case R.id.rlNotification:
                //Save data which is on the screen so that when it came back on the screen same data will be loaded
                SessionManager.setAddressOne(edtAddressOne.getText().toString());
                // Address fields are saved untrimmed here, while city and delivery time are
                // trimmed. Gender and marital status are not saved, so on return onResume shows
                // the session's values for those labels.
                SessionManager.setAddressTwo(edtAddressTwo.getText().toString());
                SessionManager.setPincode(edtPincode.getText().toString());
                SessionManager.setCity(tvCity.getText().toString().trim());
                SessionManager.setArea(edtArea.getText().toString());
                SessionManager.setDeliveryTime(tvDeliveryTime.getText().toString().trim());
                Intent intentNotification = new Intent(mActivity, ActivityNotificationSettings.class);
                startActivity(intentNotification);
                break;
            case R.id.tvCity:
                openCityMenu();
                break;
            case R.id.tvDeliveryTime:
                openDeliveryTimeMenu();
                break;
            case R.id.tvGender:
                openGenderMenu();
                break;
            case R.id.tvMaritalStatus:
                openMaritalStatusMenu();
                break;
            case R.id.tvSubmit:
                // Every field is trimmed before validation and sending. deliveryTime is read here
                // but is not put into the request map.
                String address1 = edtAddressOne.getText().toString().trim();
                String address2 = edtAddressTwo.getText().toString().trim();
                String area = edtArea.getText().toString().trim();
                String pincode = edtPincode.getText().toString().trim();
                String city = tvCity.getText().toString().trim();
                String gender = tvGender.getText().toString().trim();
                String maritalStatus = tvMaritalStatus.getText().toString().trim();
                String deliveryTime = tvDeliveryTime.getText().toString().trim();
                // When Utils.checkString rejects address2, it is sent as an empty string instead
                // of its raw text.
                if (!Utils.checkString(address2)) {
                    address2 = "";
                }
                // checkValidInput shows its own dialog for the first failing rule, so a false
                // result needs no further handling here.
                if (checkValidInput(address1, pincode, city, area)) {
                    HashMap<String, String> hMap = new HashMap<>();
                    // First and last name come from the session, not from this screen. "name"
                    // carries the stored customer address identifier, which the getProfile
                    // response sets, so the server knows which address record to update. isprimary
                    // is always sent as "0".
                    hMap.put("fname", SessionManager.getFirstName());
                    hMap.put("lname", SessionManager.getLastName());
                    hMap.put("address_title", "Add Title");
                    hMap.put("address1", address1);
                    hMap.put("address2", address2);
                    hMap.put("pincode", pincode);
                    hMap.put("city", city);
                    hMap.put("area", area);
                    hMap.put("gender", gender);
                    hMap.put("marital_status", maritalStatus);
                    hMap.put("name", SessionManager.getCustomerAddress());
                    hMap.put("isprimary", "0");

                    Logg.e(TAG, "update params ===> " + hMap.toString());
                    // Sends the map as a POST. The reply is handled in onRetrofitResponse under
                    // the tag "updateProfile".
                    callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.profileaddupdate3", mActivity, hMap, "updateProfile", this, true, false, true, "POST");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first title passed to the builder is a heading, so cases 1 to 4 match the four time
     * slots that follow it. For example, index 3 sets the 10-to-12 label. Any other index,
     * including the heading's, falls to default without calling dismiss or changing the label.
     */
    private void openDeliveryTimeMenu() {
        ActionSheet.ActionSheetListener asListenerDeliveryTime = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 1:
                        actionSheet.dismiss();
                        tvDeliveryTime.setText(getString(R.string.lbl_morning_5_to_7));
                        break;
                    case 2:
                        actionSheet.dismiss();
                        tvDeliveryTime.setText(getString(R.string.lbl_morning_7_to_10));
                        break;
                    case 3:
                        actionSheet.dismiss();
                        tvDeliveryTime.setText(getString(R.string.lbl_morning_10_to_12));
                        break;
                    case 4:
                        actionSheet.dismiss();
                        tvDeliveryTime.setText(getString(R.string.lbl_evening_4_to_6));
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onCancelButtonClick(ActionSheet actionSheet, int index) {
                actionSheet.dismiss();
            }
        };
        // Applied to the activity just before the builder runs, so the sheet is created while this
        // style is the activity theme. Each opening sets it again.
        mActivity.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.lbl_cancel))
                .setOtherButtonTitles(getString(R.string.lbl_delivery_time),
                        getString(R.string.lbl_morning_5_to_7),
                        getString(R.string.lbl_morning_7_to_10),
                        getString(R.string.lbl_morning_10_to_12),
                        getString(R.string.lbl_evening_4_to_6)
                )
                .setOtherButtonTitleColors(R.color.colorBlack)
                .setCancelableOnTouchOutside(true).setListener(asListenerDeliveryTime).show();
    }

    /**
     * Same layout as the delivery-time sheet: index 0 is the heading, and 1 and 2 set married or
     * unmarried. The chosen text is only sent and stored on submit.
     */
    private void openMaritalStatusMenu() {
        ActionSheet.ActionSheetListener asListenerMaritalStatus = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 1:
                        actionSheet.dismiss();
                        tvMaritalStatus.setText(getString(R.string.lbl_married));
                        break;
                    case 2:
                        actionSheet.dismiss();
                        tvMaritalStatus.setText(getString(R.string.lbl_unmarried));
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onCancelButtonClick(ActionSheet actionSheet, int index) {
                actionSheet.dismiss();
            }
        };
        mActivity.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.lbl_cancel))
                .setOtherButtonTitles(getString(R.string.lbl_marital_status),
                        getString(R.string.lbl_married),
                        getString(R.string.lbl_unmarried)
                )
                .setOtherButtonTitleColors(R.color.colorBlack)
                .setCancelableOnTouchOutside(true).setListener(asListenerMaritalStatus).show();
    }
    /**
     * Index 0 is the gender heading, and 1 and 2 set male or female. Other indexes leave the sheet
     * and label untouched.
     */
    private void openGenderMenu() {
        ActionSheet.ActionSheetListener asListenerGender = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 1:
                        actionSheet.dismiss();
                        tvGender.setText(getString(R.string.lbl_male));
                        break;
                    case 2:
                        actionSheet.dismiss();
                        tvGender.setText(getString(R.string.lbl_female));
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onCancelButtonClick(ActionSheet actionSheet, int index) {
                actionSheet.dismiss();
            }
        };
        mActivity.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager()).setCancelButtonTitle(getString(R.string.lbl_cancel))
                .setOtherButtonTitles(getString(R.string.lbl_gender),
                        getString(R.string.lbl_male),
                        getString(R.string.lbl_female))
                .setOtherButtonTitleColors(R.color.colorBlack)
                .setCancelableOnTouchOutside(true).setListener(asListenerGender).show();
    }

    /**
     * Only two cities are offered, at indexes 1 and 2 after the heading. The chosen name is what
     * checkValidInput compares against the "select" label.
     */
    private void openCityMenu() {
        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 1:
                        actionSheet.dismiss();
                        tvCity.setText(getString(R.string.lbl_ahmedabad));
                        break;
                    case 2:
                        actionSheet.dismiss();
                        tvCity.setText(getString(R.string.lbl_gandhinagar));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancelButtonClick(ActionSheet actionSheet, int index) {
                actionSheet.dismiss();
            }
        };

        mActivity.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager()).setCancelButtonTitle(getString(R.string.lbl_cancel))
                .setOtherButtonTitles(getString(R.string.lbl_city)
                        , getString(R.string.lbl_ahmedabad)
                        , getString(R.string.lbl_gandhinagar)
                )
                .setOtherButtonTitleColors(R.color.colorBlack)
                .setCancelableOnTouchOutside(true).setListener(actionSheetListener).show();
    }

    /**
     * Returns true only when address1, area and city are present, city differs from the "select"
     * label in any case, and the pincode is either blank or at least 6 characters. Only length is
     * checked, so "3800011" passes and "38001" fails. The else-if chain reports just the first
     * failing rule, in the order address, area, pincode, city.
     */
    private boolean checkValidInput(String address1, String pincode, String city, String area) {
        boolean isValid = false;
        if (Utils.checkString(address1) && Utils.checkString(area) && (!Utils.checkString(pincode) || (Utils.checkString(pincode) && pincode.length() >= 6)) && Utils.checkString(city) && !city.equalsIgnoreCase(getString(R.string.lbl_select))) {
            isValid = true;
        } else if (!Utils.checkString(address1)) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_enter_address_one), getString(R.string.lbl_ok));
        } else if (!Utils.checkString(area)) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_enter_area), getString(R.string.lbl_ok));
        } else if (Utils.checkString(pincode) && pincode.length() < 6) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_pincode_must_be_of_six_char), getString(R.string.lbl_ok));
        } else if (!Utils.checkString(city) || city.equalsIgnoreCase(getString(R.string.lbl_select))) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_select_city), getString(R.string.lbl_ok));
        }
        return isValid;
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            // A null response shows the retry toast whichever request it belongs to.
            if (mRes != null) {
                Logg.e(TAG, "response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                if (responseTag.equals("updateProfile")) {
                    // Success is recognised only by this exact message text, ignoring case; any
                    // other message shows the retry toast and changes nothing. On success, the
                    // trimmed screen values become the session values, so they survive leaving
                    // this screen.
                    if (jsonObject.getString("message").equalsIgnoreCase("Profile Updated SuccessFully")) {
                        String addressOne = edtAddressOne.getText().toString().trim();
                        String addressTwo = edtAddressTwo.getText().toString().trim();
                        String area = edtArea.getText().toString().trim();
                        String pincode = edtPincode.getText().toString().trim();
                        String city = tvCity.getText().toString().trim();
                        String deliveryTime = tvDeliveryTime.getText().toString().trim();
                        String gender = tvGender.getText().toString().trim();
                        String maritalStatus = tvMaritalStatus.getText().toString().trim();
                        SessionManager.setAddressOne(addressOne);
                        SessionManager.setAddressTwo(addressTwo);
                        SessionManager.setPincode(pincode);
                        SessionManager.setCity(city);
                        SessionManager.setArea(area);
                        SessionManager.setDeliveryTime(deliveryTime);
                        SessionManager.setGender(gender);
                        SessionManager.setMaritalStatus(maritalStatus);
                        // No negative button label is passed, so in practice only the positive
                        // action applies; it closes this activity after the dialog is dismissed.
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_profile_updated_successfully), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    mActivity.finish();
                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                } else if (responseTag.equals("getProfile")) {
                    Log.e(TAG,"W_GET_PROFILE response ===> "+jsonObject.toString());
                    // The shared address list is cleared before the loop refills it. Each element
                    // is both considered for the session and, when its first line is non-empty,
                    // appended to the list.
                    if (jsonObject.has("message")) {
                        JSONArray messageArray = jsonObject.getJSONArray("message");
                        SatvrasApp.addressList.clear();
                        for (int i = 0; i < messageArray.length(); i++) {
                            JSONObject messageObject = messageArray.getJSONObject(i);

                            // optString and optInt return "" and 0 for keys that are missing, so a
                            // missing is_primary_address counts as non-primary.
                            String customerAddress = messageObject.optString("name");
                            String pincode = messageObject.optString("pincode");
                            String linkCode = messageObject.optString("link_code");
                            String addressOne = messageObject.optString("address_line1");
                            String addressTwo = messageObject.optString("address_line2");
                            String area = messageObject.optString("area");
                            String city = messageObject.optString("city");
                            String country = messageObject.optString("country");
                            String state = messageObject.optString("state");
                            int isPrimaryAddress = messageObject.optInt("is_primary_address");
                            String gender = messageObject.optString("gender");
                            String maritalStatus = messageObject.optString("marital_status");

                            // A primary element writes each non-blank field, including its link
                            // code as the school code, into the session, then refreshes the views.
                            // The element is added to addressList only after this, so
                            // setUserData's lock check sees only the elements processed before it.
                            if(isPrimaryAddress==1){
                                if(Utils.checkString(customerAddress)){
                                    SessionManager.setCustomerAddress(customerAddress);
                                }
                                if (Utils.checkString(linkCode)) {
                                    SessionManager.setCode(linkCode);
                                }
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
                                setUserData();
                            }
                            else{
                                // This loop runs once with j = 0, so every non-primary element
                                // writes the array's first element into the session, not element
                                // i. With [A non-primary, B primary], i = 0 stores A and i = 1
                                // stores B. With [A primary, B non-primary], both steps store A.
                                // Link code is not copied on this path.
                                for(int j=0;j<1;j++){
                                    JSONObject messageObjectAddress = messageArray.getJSONObject(j);
                                    String customerAddressAddress = messageObjectAddress.optString("name");
                                    String pincodeAddress = messageObjectAddress.optString("pincode");
                                    String addressOneAddress = messageObjectAddress.optString("address_line1");
                                    String addressTwoAddress = messageObjectAddress.optString("address_line2");
                                    String areaAddress = messageObjectAddress.optString("area");
                                    String cityAddress = messageObjectAddress.optString("city");
                                    String countryAddress = messageObjectAddress.optString("country");
                                    String stateAddress = messageObjectAddress.optString("state");
                                    int isPrimaryAddressAddress = messageObjectAddress.optInt("is_primary_address");
                                    String genderAddress = messageObjectAddress.optString("gender");
                                    String maritalStatusAddress = messageObjectAddress.optString("marital_status");

                                    if(Utils.checkString(customerAddressAddress)){
                                        SessionManager.setCustomerAddress(customerAddressAddress);
                                    }
                                    if (Utils.checkString(addressOneAddress)) {
                                        SessionManager.setAddressOne(addressOneAddress);
                                    }
                                    if (Utils.checkString(addressTwoAddress)) {
                                        SessionManager.setAddressTwo(addressTwoAddress);
                                    }
                                    if (Utils.checkString(areaAddress)) {
                                        SessionManager.setArea(areaAddress);
                                    }
                                    if (Utils.checkString(pincodeAddress)) {
                                        SessionManager.setPincode(pincodeAddress);
                                    }
                                    if (Utils.checkString(cityAddress)) {
                                        SessionManager.setCity(cityAddress);
                                    }
                                    if (Utils.checkString(genderAddress)) {
                                        SessionManager.setGender(genderAddress);
                                    }
                                    if (Utils.checkString(maritalStatusAddress)) {
                                        SessionManager.setMaritalStatus(maritalStatusAddress);
                                    }
                                    setUserData();
                                }
                            }
                            // The model stores element i's own fields, not the ones written to the
                            // session above. Gender and marital status are not stored in the
                            // model.
                            AddressModel addressModel = new AddressModel();
                            addressModel.setName(customerAddress);
                            addressModel.setAddressLine1(addressOne);
                            addressModel.setAddressLine2(addressTwo);
                            addressModel.setArea(area);
                            addressModel.setCity(city);
                            addressModel.setCountry(country);
                            addressModel.setPincode(pincode);
                            addressModel.setState(state);
                            addressModel.setIsPrimaryAddress(isPrimaryAddress);
                            addressModel.setLink_code(linkCode);

                            // An element is skipped only when address_line1 is exactly empty;
                            // whitespace-only text is still added.
                            if(!addressOne.equalsIgnoreCase("")){
                                SatvrasApp.addressList.add(addressModel);
                            }
                        }
                    } else {
                        // A reply without a "message" key leaves addressList already unchanged and
                        // the session as it was.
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

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }
}
