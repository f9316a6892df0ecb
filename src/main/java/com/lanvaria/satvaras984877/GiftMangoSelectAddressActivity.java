/*
 * Collects a gift recipient's name, address, pincode, contact number, city and occasion, and
 * returns them to the screen that started it. City, occasion and salutation are picked from
 * ActionSheet menus. On submit, checkValidInput must pass first. When a positive payAmount came in
 * the launch extras, the payment screen opens for a result, and the form is returned only after it
 * reports "submit". Otherwise the form is returned at once. The back button also returns
 * RESULT_OK, but marks it with "from" set to "exit".
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.Constants;
import common.Logg;
import common.Utils;

import customview.ActionSheet;

public class GiftMangoSelectAddressActivity extends BaseFragmentActivity implements View.OnClickListener, Constants {


    private GiftMangoSelectAddressActivity mActivity;

    private ImageView ivBack;
    private RelativeLayout rlCity, rlOccasion, rlSalutation;
    private EditText edtUserName, edtAddressOne, edtAddressTwo, edtPincode, edtContactNumber, edtOccasion;
    private TextView tvSubmit, tvCity, tvSalutation, tvOccasion;
    /**
     * Log tag, equal to the class's simple name.
     */
    private String TAG = getClass().getSimpleName();
    private Bundle bundle;
    /**
     * Read from the "payAmount" long extra. It stays 0 when there are no extras or no such key. It
     * picks both the submit label and the submit path.
     */
    private long payAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mango_select_gift_address_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            payAmount = bundle.getLong("payAmount");
        }
        findViews();
    }

    private void findViews() {
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtAddressOne = (EditText) findViewById(R.id.edtAddressOne);
        edtAddressTwo = (EditText) findViewById(R.id.edtAddressTwo);
        edtPincode = (EditText) findViewById(R.id.edtPincode);
        edtContactNumber = (EditText) findViewById(R.id.edtContactNumber);
        edtOccasion = (EditText) findViewById(R.id.edtOccasion);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvSalutation = (TextView) findViewById(R.id.tvSalutation);
        tvOccasion = (TextView) findViewById(R.id.tvOccasion);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rlCity = (RelativeLayout) findViewById(R.id.rlCity);
        rlOccasion = (RelativeLayout) findViewById(R.id.rlOccasion);
        rlSalutation = (RelativeLayout) findViewById(R.id.rlSalutation);

        // The amount sets the button label: 500 shows "Pay 500", while 0 or less shows the
        // send-gift label.
        if (payAmount > 0) {
            tvSubmit.setText("Pay " + String.valueOf(payAmount));
        } else {
            tvSubmit.setText(getString(R.string.lbl_send_gift));
        }


        tvSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlCity.setOnClickListener(this);
        rlOccasion.setOnClickListener(this);
        rlSalutation.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // Back still returns RESULT_OK. The caller tells exit from submit only by the
                // "from" extra.
                Intent intent = new Intent();
                intent.putExtra("from", "exit");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.rlCity:
                openCityMenu();
                break;
            case R.id.rlOccasion:
                openOccasionMenu();
                break;
            case R.id.rlSalutation:
                openSalutatonMenu();
                break;
            case R.id.tvSubmit:
                // Reads the form as it is at click time. City comes from the label that
                // openCityMenu sets, not from a text field.
                String userName = edtUserName.getText().toString();
                String address1 = edtAddressOne.getText().toString();
                String address2 = edtAddressTwo.getText().toString();
                String pincode = edtPincode.getText().toString();
                String contactNumber = edtContactNumber.getText().toString();
                String city = tvCity.getText().toString();
                String occasion = edtOccasion.getText().toString();
                if (checkValidInput(userName, address1, address2, pincode, contactNumber, city, occasion)) {
                    Logg.e(TAG, "inside checkValidInput");

                    // A positive amount means payment must come first. The form is returned later,
                    // from onActivityResult.
                    if (payAmount > 0) {
                        Logg.e(TAG, "If payAmount ===> " + payAmount);
                        Intent intent1 = new Intent(mActivity, ActivityPayMoneyForGift.class);
                        // The same amount goes out as a String under two keys, "payAmount" and
                        // "getAmount".
                        intent1.putExtra("payAmount", String.valueOf(payAmount));
                        intent1.putExtra("getAmount", String.valueOf(payAmount));
                        // PAY_MONEY_FOR_GIFT is the request code onActivityResult accepts.
                        startActivityForResult(intent1, PAY_MONEY_FOR_GIFT);

                    } else {
                        Logg.e(TAG, "Else payAmount ===> " + payAmount);
                        // With no amount, the form goes straight back under the same keys that
                        // onActivityResult uses, so the caller handles both paths alike.
                        Intent intent2 = new Intent();
                        intent2.putExtra("userName", userName);
                        intent2.putExtra("address1", address1);
                        intent2.putExtra("address2", address2);
                        intent2.putExtra("pincode", pincode);
                        intent2.putExtra("contactNumber", contactNumber);
                        intent2.putExtra("city", city);
                        intent2.putExtra("occasion", occasion);
                        intent2.putExtra("from", "submit");
                        setResult(RESULT_OK, intent2);
                        finish();
                    }
                }
                break;

            default:
                break;
        }

    }

    private void openSalutatonMenu() {

        // Index 0 is the lbl_salutation title entry. It matches no case, so tapping it changes
        // nothing here. Indices 1 to 3 match the next three titles.
        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 1:
                        actionSheet.dismiss();
                        tvSalutation.setText(getString(R.string.lbl_mr));
                        break;
                    case 2:
                        actionSheet.dismiss();
                        tvSalutation.setText(getString(R.string.lbl_mrs));
                        break;
                    case 3:
                        actionSheet.dismiss();
                        tvSalutation.setText(getString(R.string.lbl_miss));
                        break;

                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onCancelButtonClick(ActionSheet actionSheet, int index) {
                actionSheet.dismiss();
            }
        };
        // Each of the three menus sets this theme on the activity just before building its sheet.
        mActivity.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.lbl_cancel))
                .setOtherButtonTitles(getString(R.string.lbl_salutation), getString(R.string.lbl_mr), getString(R.string.lbl_mrs), getString(R.string.lbl_miss))
                .setOtherButtonTitleColors(R.color.colorBlack)
                .setCancelableOnTouchOutside(true).setListener(actionSheetListener).show();
    }

    /**
     * Checks run in a fixed order, and only the first failing check shows its message. The result
     * is true only when every check passes. For example, a name with contact "98765" stops at the
     * ten-character check, since its length is 5. Address fails only when both lines are blank, so
     * one line is enough. Contact number and pincode have only a minimum length, not a maximum.
     * Occasion is never checked.
     */
    private boolean checkValidInput(String userName, String address1, String address2, String pincode, String contactNumber, String city, String occasion) {

        boolean result = false;

        if (!Utils.checkString(userName)) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_enter_user_name), getString(R.string.lbl_ok));
        } else if (!Utils.checkString(contactNumber)) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_select_contact_number), getString(R.string.lbl_ok));
        } else if (Utils.checkString(contactNumber) && contactNumber.length() < 10) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_contact_number_should_be_ten_char), getString(R.string.lbl_ok));
        } else if (!Utils.checkString(address1) && !Utils.checkString(address2)) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_enter_address), getString(R.string.lbl_ok));
        } else if (!Utils.checkString(pincode)) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_enter_pincode), getString(R.string.lbl_ok));
        } else if (Utils.checkString(pincode) && pincode.length() < 6) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_pincode_must_be_of_six_char), getString(R.string.lbl_ok));
        } else if (Utils.checkString(city) && !city.equalsIgnoreCase(getString(R.string.lbl_select))) {
            result = true;
        } else {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_select_city), getString(R.string.lbl_ok));
        }
        return result;

    }


    private void openCityMenu() {

        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Index 0 is the lbl_city title and sets nothing. Indices 1 and 2 set the two city
                // labels listed after it.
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
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onCancelButtonClick(ActionSheet actionSheet, int index) {
                actionSheet.dismiss();
            }
        };
        mActivity.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.lbl_cancel))
                .setOtherButtonTitles(getString(R.string.lbl_city), getString(R.string.lbl_ahmedabad), getString(R.string.lbl_gandhinagar))
                .setOtherButtonTitleColors(R.color.colorBlack)
                .setCancelableOnTouchOutside(true).setListener(actionSheetListener).show();
    }


    private void openOccasionMenu() {

        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Same layout as the other menus: index 0 is the lbl_occasion title, and 1 and 2
                // set tvOccasion.
                switch (index) {
                    case 1:
                        actionSheet.dismiss();
                        tvOccasion.setText(getString(R.string.lbl_birthday));
                        break;
                    case 2:
                        actionSheet.dismiss();
                        tvOccasion.setText(getString(R.string.lbl_anniversary));
                        break;

                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onCancelButtonClick(ActionSheet actionSheet, int index) {
                actionSheet.dismiss();
            }
        };
        mActivity.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.lbl_cancel))
                .setOtherButtonTitles(getString(R.string.lbl_occasion), getString(R.string.lbl_birthday), getString(R.string.lbl_anniversary))
                .setOtherButtonTitleColors(R.color.colorBlack)
                .setCancelableOnTouchOutside(true).setListener(actionSheetListener).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PAY_MONEY_FOR_GIFT ties this to the payment screen started on submit. data and its "from"
        // extra must be non-null, or this throws.
        if (resultCode == RESULT_OK && requestCode == PAY_MONEY_FOR_GIFT) {

            // Only a "submit" result returns the form. Any other value leaves this screen open
            // with its fields intact.
            if (data.getStringExtra("from").equalsIgnoreCase("submit")) {

                // The form fields are read again from the screen, not taken from the payment
                // result. They therefore hold whatever was entered before payment began.
                String userName = edtUserName.getText().toString();
                String address1 = edtAddressOne.getText().toString();
                String address2 = edtAddressTwo.getText().toString();
                String pincode = edtPincode.getText().toString();
                String contactNumber = edtContactNumber.getText().toString();
                String city = tvCity.getText().toString();
                String occasion = edtOccasion.getText().toString();

                Intent intent2 = new Intent();
                intent2.putExtra("userName", userName);
                intent2.putExtra("address1", address1);
                intent2.putExtra("address2", address2);
                intent2.putExtra("pincode", pincode);
                intent2.putExtra("contactNumber", contactNumber);
                intent2.putExtra("city", city);
                intent2.putExtra("occasion", occasion);
                intent2.putExtra("from", "submit");
                // Same keys and "from" value as the direct submit path, so the caller does not
                // need to know that payment took place.
                setResult(RESULT_OK, intent2);

                finish();
            }
        }

    }
}
