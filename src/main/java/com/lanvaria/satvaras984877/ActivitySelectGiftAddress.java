/*
 * Collects a gift recipient's name, address lines, pincode, contact number, city and note, checks
 * them, then either places the gift order at once or first opens a payment screen for the part of
 * the total that the stored balance does not cover. Placing an order turns the shared cart (the
 * item list and quantity map on the application class) into a JSON sales-order document and posts
 * it. The "placeOrder" response then starts a balance request, and the "getBalance" response
 * stores both balances, closes the progress dialog and opens the product calendar screen. The
 * total arrives as an intent extra and sets both the submit label and whether payment is needed.
 * When the payment screen returns "submit", the form values go back to this screen's caller as its
 * result, and no order is placed here.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Utils;

import customview.ActionSheet;

import java.util.HashMap;
import java.util.Set;

import model.ItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySelectGiftAddress extends BaseFragmentActivity implements
        View.OnClickListener, Constants, RetroFitResponse {
    private String TAG = getClass().getSimpleName();
    /**
     * Holds this instance. It serves as the Context for dialogs, action sheets and web calls, and
     * as the listener target for them.
     */
    private ActivitySelectGiftAddress mActivity;

    private TextView tvSubmit, tvSalutation;
    private RelativeLayout rlCity, rlOccasion, rlSalutation;
    private ImageView ivBack;
    /**
     * These fields are static, so they always point at the views of the most recently created
     * instance. Every form read in this class goes through them.
     */
    public static EditText edtUserName, edtAddressOne, edtAddressTwo, edtPincode, edtContactNumber, edtOccasion;
    public static TextView tvCity, tvOccasion;
    /**
     * The order total in whole units, read from the "totalAmount" extra. It stays 0 when there are
     * no extras. That makes the button show the send-gift label, and the shortfall check can then
     * only ask for payment if the stored balance is negative.
     */
    private long totalAmount;
    private Bundle bundle;

    /**
     * A progress dialog shown on every valid submit. It is dismissed either in onActivityResult
     * after the payment screen or when the balance response arrives.
     */
    private static ACProgressFlower dialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gift_address);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = ActivitySelectGiftAddress.this;


        // Bundle.getLong returns 0 when the "totalAmount" key is absent.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            totalAmount = bundle.getLong("totalAmount");
        }
        Log.e("kk--check-2-", String.valueOf(totalAmount));
        // Runs after totalAmount is read, because findViews picks the submit label from it.
        findViews();
    }

    @Override
    public void onRetrofitResponse(int Code, Object mRes, String mTag) {
        // Null responses are ignored. Any parse or key failure below is caught and only logged.
        if (mRes != null) {
            try {
                Logg.e(TAG, "general response ===> " + mRes.toString());

                JSONObject object = new JSONObject(String.valueOf(mRes));

                // in case of place order api response
                if (mTag.equals("placeOrder")) {

                    // A "docs" array marks a saved order. The first document's base_grand_total is
                    // read only for logging.
                    if (object.has("docs")) {
                        Log.e(TAG, "W_PLACE_ORDER response ===> " + object.getJSONArray("docs"));
                        String totalAmount = object.getJSONArray("docs").getJSONObject(0).getString("base_grand_total");
                        Log.e("fsfsdff",totalAmount);
                        // Clearing firstRechargePopup means later orders built by the request
                        // builders below use the standard rate unless the stored available balance
                        // is positive.
                        SatvrasApp.firstPopupCOD=true;
                        SatvrasApp.firstRechargePopup = false;
                        // Fetches balances with a GET and no parameters. The "getBalance" tag
                        // routes the reply to the branch below.
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance",
                                mActivity, new HashMap<String, String>(),
                                "getBalance", this, true, false, true, "GET");

                    }

                }

                // in case of get balance api call
                else if (mTag.equals("getBalance")) {
                    Log.e(TAG, "W_GET_BALANCE response ===> " + mRes.toString());

                    if (object.has("message")) {
                        JSONObject jsonObject = object.getJSONObject("message");

                        // optDouble gives NaN for a missing key, and casting NaN to long gives 0.
                        // Fractions are cut off, so 149.75 is stored as 149.
                        long availableBalance = (long) jsonObject.optDouble("AvailableBalance");
                        long walletBalance = (long) jsonObject.optDouble("WalletBalance");

                        SessionManager.setAvailableBalance(availableBalance);
                        SessionManager.setWalletBalance(walletBalance);

                        // Closes the dialog opened on submit before leaving the screen.
                        dialog1.dismiss();

                        // Opens the calendar at the gift's delivery date. NEW_TASK with CLEAR_TOP
                        // clears the screens above an existing calendar instance, and finish()
                        // removes this one.
                        Intent intentHome = new Intent(mActivity, ActivityProductCalander.class);
                        intentHome.putExtra("orderDate", ActivitySelectProductForGift.selectedDateForGift);
                        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(intentHome);
                        mActivity.finish();
                    }


                }
            } catch (Exception e) {
                Logg.e(TAG, "onRetrofitResponse exception ===> " + e.getMessage());
            }
        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String mTag) {

    }

    /**
     * Binds the form views and sets this activity as the click listener for the submit button, the
     * back arrow and the three picker rows.
     */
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

        // A total of 250 shows "Pay". A total of 0 shows the send-gift label.
        if (totalAmount > 0) {
            tvSubmit.setText("Pay");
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
            // The back arrow returns RESULT_OK with from="exit", so the caller can tell it apart
            // from a "submit" result.
            case R.id.ivBack:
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
            // Reads the whole form and validates it. The order is placed here or after payment
            // only if every check passes.
            case R.id.tvSubmit:

                String userName = edtUserName.getText().toString();
                String address1 = edtAddressOne.getText().toString();
                String address2 = edtAddressTwo.getText().toString();
                String pincode = edtPincode.getText().toString();
                String contactNumber = edtContactNumber.getText().toString();
                String city = tvCity.getText().toString();
                // The note comes from the edtOccasion field. The tvOccasion text set by the
                // occasion menu is not read here.
                String occasion = edtOccasion.getText().toString();

                if (checkValidInput(userName, address1, address2, pincode, contactNumber, city, occasion)) {
                    Log.e(TAG, "inside checkValidInput");
                    Log.e("kk--check-3-", String.valueOf(SessionManager.getAvailableBalance()));
                    Log.e("kk--check-4-", String.valueOf(totalAmount - SessionManager.getAvailableBalance()));

                    // Example: with a balance of 100 and a total of 250, the payment screen is
                    // asked for 150. With a balance of 300, the order is placed directly.
                    if (SessionManager.getAvailableBalance() < totalAmount) {
                        dialog1 = new ACProgressFlower.Builder(mActivity)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                .themeColor(Color.WHITE)
                                .fadeColor(Color.DKGRAY).build();
                        dialog1.show();


                        Intent intent1 = new Intent(mActivity, ActivityPayMoneyForGift.class);
                        // Both extras carry the same shortfall, passed as a decimal string.
                        intent1.putExtra("payAmount", "" + (totalAmount - SessionManager.getAvailableBalance()));
                        intent1.putExtra("getAmount", "" + (totalAmount - SessionManager.getAvailableBalance()));
                        // The outcome returns through onActivityResult under PAY_MONEY_FOR_GIFT,
                        // which also dismisses the dialog shown above.
                        startActivityForResult(intent1, PAY_MONEY_FOR_GIFT);

                    } else {
                        dialog1 = new ACProgressFlower.Builder(mActivity)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                .themeColor(Color.WHITE)
                                .fadeColor(Color.DKGRAY).build();
                        dialog1.show();

                        // The dialog stays up until the balance response after the order is saved.
                        callGiftOrder();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void callGiftOrder() {
        String userName = edtUserName.getText().toString();
        String address1 = edtAddressOne.getText().toString();
        String address2 = edtAddressTwo.getText().toString();
        String pincode = edtPincode.getText().toString();
        String contactNumber = edtContactNumber.getText().toString();
        String city = tvCity.getText().toString();
        String occasion = edtOccasion.getText().toString();

        String fullAddress = userName + ", " + address1 + ", " + address2 + ", " + pincode + ", " + contactNumber + ", " + city + ", " + occasion;

        // doc is an empty string when the cart list is empty or when building the JSON throws.
        String doc = getRequestStringForPlaceOrder(ActivitySelectProductForGift.selectedDateForGift, fullAddress, occasion, contactNumber);

        Logg.e(TAG, " place order request =====> " + doc);

        // The form parameters follow the savedocs command: cmd, action=Save, and the serialized
        // document.
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);

        Logg.e(TAG, "<======= Place Order Called =======>");
        // Posts to BASE_URL with an empty path. The "placeOrder" tag routes the reply to
        // onRetrofitResponse.
        callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", this, true, false, true, "POST");
    }

    /**
     * Builds the sales-order JSON. Every amount field is the string form of totalAmount. Customer
     * and owner both come from the session mobile number, and the delivery and transaction dates
     * are both the selected gift date. The result is "" unless the cart list has at least one
     * entry.
     */
    private String getRequestStringForPlaceOrder(String selectedDateForGift, String address, String occasion, String contactNumber) {
        String requestInString = "";

        try {
            JSONObject object = new JSONObject();

            object.put("currency", "INR");
            object.put("naming_series", "SO-");
            object.put("base_rounded_total", "" + totalAmount);
            object.put("base_grand_total", "" + totalAmount);
            object.put("customer_address", SessionManager.getCustomerAddress());
            object.put("contact_mobile", contactNumber);
            object.put("selling_price_list", "Standard Selling");
            object.put("docstatus", "0");
            object.put("__islocal", "0");
            object.put("delivery_date", selectedDateForGift);
            object.put("price_list_currency", "INR");
            object.put("grand_total", "");
            object.put("company", "Satvaras");
            object.put("total", "" + totalAmount);
            // Each item's "parent" field repeats this fixed document name, so the two must stay
            // identical.
            object.put("name", "New Sales Order 1");
            object.put("address_display", address);
            object.put("__unsaved", "1");
            object.put("delivery_status", "Not Delivered");
            object.put("customer_group", "Individual");
            object.put("shipping_address", "null");
            object.put("apply_discount_on", "Grand Total");
            object.put("doctype", "Sales Order");
            object.put("transaction_date", selectedDateForGift);
            object.put("status", "Draft");
            object.put("customer", SessionManager.getMobileNumber());
            object.put("billing_status", "Not Billed");
            object.put("order_type", "Sales");
            object.put("owner", SessionManager.getMobileNumber());
            object.put("base_total", "" + totalAmount);
            object.put("rounded_total", "" + totalAmount);
            object.put("customer_name", SessionManager.getFirstName()+" "+SessionManager.getLastName());
            object.put("base_net_total", "" + totalAmount);
            object.put("net_total", "" + totalAmount);
            object.put("terms", occasion);
            object.put("order_category", "Gift");
            // The delivery slot is read from the static value kept by the product selection
            // screen.
            object.put("delivery_time", ActivitySelectProductForGift.timeSlot);
            object.put("payment", "Paid");

            // items with a cart quantity

            if (SatvrasApp.itemDataList.size() > 0) {
                JSONArray itemList = new JSONArray();
                // The counter moves only for items that are added. If three cart entries have
                // quantities 2, 0 and 1, they get idx 1 and 2, named "New Sales Order Item 1" and
                // "... 2".
                int indexValue = 1;
                for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {

                    ItemModel bean = SatvrasApp.itemDataList.get(i);
                    JSONObject itemObject = new JSONObject();

                    // The quantity is looked up by the item's getImages() value, matched against
                    // cart keys without regard to case. Entries with no match get 0 and are
                    // skipped.
                    int quantity = getItemQuantity(bean.getImages());
                    if (quantity > 0) {

                        itemObject.put("warehouse", "Finished Goods - S");
                        itemObject.put("uom", "Unit");
                        itemObject.put("docstatus", "0");
                        itemObject.put("parent", "New Sales Order 1");
                        itemObject.put("idx", "" + indexValue);
                        itemObject.put("name", "New Sales Order Item " + indexValue);
                        itemObject.put("item_name", bean.getName());
                        itemObject.put("stock_uom", "Unit");
                        itemObject.put("cost_center", "Main - S");
                        itemObject.put("expense_account", "Cost of Goods Sold - S");
                        itemObject.put("income_account", "Sales - S");
                        itemObject.put("qty", String.valueOf(quantity));
                        itemObject.put("doctype", "Sales Order Item");
                        itemObject.put("parentfield", "item");

                        // The subscriber rate applies when the stored balance is positive or
                        // firstRechargePopup is still set. Otherwise the standard rate applies.
                        if (SessionManager.getAvailableBalance() > 0) {
                            itemObject.put("rate", "" + bean.getSubscriber_rate());
                        } else if (SatvrasApp.firstRechargePopup) {
                            itemObject.put("rate", "" + bean.getSubscriber_rate());
                        } else {
                            itemObject.put("rate", "" + bean.getStandardRate());
                        }

                        itemObject.put("owner", SessionManager.getMobileNumber());
                        itemObject.put("item_group", "Products");
                        itemObject.put("description", bean.getName());
                        itemObject.put("item_code", bean.getName());
                        itemObject.put("parenttype", "Sales Order");

                        itemList.put(itemObject);

                        indexValue++;
                    }
                }

                // An empty array is still attached when every entry has quantity 0.
                object.put("items", itemList);

                // The request is set only inside this branch. An empty item list, or an exception
                // before this line, leaves "".
                requestInString = object.toString();
            }
        } catch (Exception e) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + e.getMessage());
        }

        return requestInString;
    }

    private void callPlaceOrderWSCODGIFT() {
        String userName = SessionManager.getFirstName()+" "+SessionManager.getLastName();
        String address1 = SessionManager.getAddressOne();
        String address2 = SessionManager.getAddressTwo();
        String pincode = SessionManager.getPincode();
        String contactNumber = SessionManager.getMobileNumber();
        String city = SessionManager.getCity();
        String occasion = "No Note";

        String fullAddress = userName + ", " + address1 + ", " + address2 + ", " + city + ", " + pincode;

        String doc = getRequestStringForPlaceOrderCOD(ActivitySelectProductForGift.selectedDateForGift, fullAddress, occasion, contactNumber);

        Logg.e(TAG, " place order request =====> " + doc);

        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);

        Logg.e(TAG, "<======= Place Order Called =======>");
        callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", this, true, false, true, "POST");
    }

    /**
     * Produces the same document as getRequestStringForPlaceOrder, key for key, including payment
     * "Paid". A change to one builder needs the same change in the other.
     */
    private String getRequestStringForPlaceOrderCOD(String selectedDateForDelivery, String address, String occasion, String contactNumber) {
        String requestInString = "";

        try {
            JSONObject object = new JSONObject();

            object.put("currency", "INR");
            object.put("naming_series", "SO-");
            object.put("base_rounded_total", "" + totalAmount);
            object.put("base_grand_total", "" + totalAmount);
            object.put("customer_address", SessionManager.getCustomerAddress());
            object.put("contact_mobile", contactNumber);
            object.put("selling_price_list", "Standard Selling");
            object.put("docstatus", "0");
            object.put("__islocal", "0");
            object.put("delivery_date", selectedDateForDelivery);
            object.put("price_list_currency", "INR");
            object.put("grand_total", "");
            object.put("company", "Satvaras");
            object.put("total", "" + totalAmount);
            object.put("name", "New Sales Order 1");
            object.put("address_display", address);
            object.put("__unsaved", "1");
            object.put("delivery_status", "Not Delivered");
            object.put("customer_group", "Individual");
            object.put("shipping_address", "null");
            object.put("apply_discount_on", "Grand Total");
            object.put("doctype", "Sales Order");
            object.put("transaction_date", selectedDateForDelivery);
            object.put("status", "Draft");
            object.put("customer", SessionManager.getMobileNumber());
            object.put("billing_status", "Not Billed");
            object.put("order_type", "Sales");
            object.put("owner", SessionManager.getMobileNumber());
            object.put("base_total", "" + totalAmount);
            object.put("rounded_total", "" + totalAmount);
            object.put("customer_name", SessionManager.getFirstName()+" "+SessionManager.getLastName());
            object.put("base_net_total", "" + totalAmount);
            object.put("net_total", "" + totalAmount);
            object.put("terms", occasion);
            object.put("order_category", "Gift");
            object.put("delivery_time", ActivitySelectProductForGift.timeSlot);
            object.put("payment", "Paid");

            // items with a cart quantity

            if (SatvrasApp.itemDataList.size() > 0) {
                JSONArray itemList = new JSONArray();
                // idx and item names start at 1 and count only items with a positive quantity, as
                // in the builder above.
                int indexValue = 1;
                for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {

                    ItemModel bean = SatvrasApp.itemDataList.get(i);
                    JSONObject itemObject = new JSONObject();

                    int quantity = getItemQuantity(bean.getImages());
                    if (quantity > 0) {

                        itemObject.put("warehouse", "Finished Goods - S");
                        itemObject.put("uom", "Unit");
                        itemObject.put("docstatus", "0");
                        itemObject.put("parent", "New Sales Order 1");
                        itemObject.put("idx", "" + indexValue);
                        itemObject.put("name", "New Sales Order Item " + indexValue);
                        itemObject.put("item_name", bean.getName());
                        itemObject.put("stock_uom", "Unit");
                        itemObject.put("cost_center", "Main - S");
                        itemObject.put("expense_account", "Cost of Goods Sold - S");
                        itemObject.put("income_account", "Sales - S");
                        itemObject.put("qty", String.valueOf(quantity));
                        itemObject.put("doctype", "Sales Order Item");
                        itemObject.put("parentfield", "item");

                        // The rate is chosen by the same rule as the other builder: subscriber
                        // rate for a positive balance or a set firstRechargePopup, otherwise
                        // standard.
                        if (SessionManager.getAvailableBalance() > 0) {
                            itemObject.put("rate", "" + bean.getSubscriber_rate());
                        } else if (SatvrasApp.firstRechargePopup) {
                            itemObject.put("rate", "" + bean.getSubscriber_rate());
                        } else {
                            itemObject.put("rate", "" + bean.getStandardRate());
                        }

                        itemObject.put("owner", SessionManager.getMobileNumber());
                        itemObject.put("item_group", "Products");
                        itemObject.put("description", bean.getName());
                        itemObject.put("item_code", bean.getName());
                        itemObject.put("parenttype", "Sales Order");

                        itemList.put(itemObject);

                        indexValue++;
                    }
                }

                object.put("items", itemList);

                // Stays "" when the cart list is empty.
                requestInString = object.toString();
            }
        } catch (Exception e) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + e.getMessage());
        }

        return requestInString;
    }

    /**
     * Scans every cart key. A key equal to productName ignoring case supplies the quantity, and if
     * several keys match, the last one visited wins. It returns 0 for an empty map or no match. It
     * also returns 0 when the stored value is not an int, such as "2.5" or null, because parseInt
     * throws and the catch keeps 0.
     */
    private int getItemQuantity(String productName) {
        int quantity = 0;
        String qty = "0";

        if (SatvrasApp.productListQuantity.size() > 0) {

            // get cart item list
            Set<String> keys = SatvrasApp.productListQuantity.keySet();

            for (String key : keys) {

                // check item name and get quantity from quantity list
                if (key.equalsIgnoreCase(productName)) {
                    qty = SatvrasApp.productListQuantity.get(key);
                }

                Logg.e(TAG, "cart item quantity ---> " + qty);
            }
        }
        try {
            quantity = Integer.parseInt(qty);
        } catch (Exception e) {
            Logg.e(TAG, "");
        }
        return quantity;
    }

    /**
     * Index 0 is the title entry and falls to default without closing the sheet. Indices 1, 2 and
     * 3 set Mr, Mrs and Miss and close it.
     */
    private void openSalutatonMenu() {
        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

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
                    default:
                        break;
                }
            }

            @Override
            public void onCancelButtonClick(ActionSheet actionSheet, int index) {
                actionSheet.dismiss();
            }
        };

        // The activity theme is switched to the action-sheet style just before the sheet is built.
        mActivity.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.lbl_cancel))
                .setOtherButtonTitles(getString(R.string.lbl_salutation),
                        getString(R.string.lbl_mr), getString(R.string.lbl_mrs), getString(R.string.lbl_miss))
                .setOtherButtonTitleColors(R.color.colorBlack)
                .setCancelableOnTouchOutside(true).setListener(actionSheetListener).show();
    }

    /**
     * Runs the checks in order and shows only the first failure's message in a dialog. It returns
     * true only when all pass. The address passes if either line has text. The contact number
     * needs at least 10 characters, so "98765" fails and 12 digits pass. The pincode needs at
     * least 6 characters. The city must be non-empty and not equal to the "select" label. The note
     * is passed in but never checked.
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
        } else if (!Utils.checkString(city)) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_select_city), getString(R.string.lbl_ok));
        } else if (Utils.checkString(city) && city.equalsIgnoreCase(getString(R.string.lbl_select))) {
            Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_select_city), getString(R.string.lbl_ok));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Index 0 is the city title entry and does nothing. Indices 1 and 2 write one of the two city
     * labels into tvCity, which the form reads on submit.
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
        ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.lbl_cancel))
                .setOtherButtonTitles(getString(R.string.lbl_city),
                        getString(R.string.lbl_ahmedabad), getString(R.string.lbl_gandhinagar))
                .setOtherButtonTitleColors(R.color.colorBlack)
                .setCancelableOnTouchOutside(true).setListener(actionSheetListener).show();
    }

    /**
     * Index 0 is the title entry. Indices 1 and 2 write the birthday or anniversary label into
     * tvOccasion.
     */
    private void openOccasionMenu() {
        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 1:
                        actionSheet.dismiss();
                        tvOccasion.setText(getString(R.string.lbl_birthday));
                        break;
                    case 2:
                        actionSheet.dismiss();
                        tvOccasion.setText(getString(R.string.lbl_anniversary));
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
                .setOtherButtonTitles(getString(R.string.lbl_occasion),
                        getString(R.string.lbl_birthday), getString(R.string.lbl_anniversary))
                .setOtherButtonTitleColors(R.color.colorBlack)
                .setCancelableOnTouchOutside(true).setListener(actionSheetListener).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dismisses the dialog for any result from the payment screen, including a cancel.
        if (requestCode == PAY_MONEY_FOR_GIFT) {
            dialog1.dismiss();
        }

        if (resultCode == RESULT_OK && requestCode == PAY_MONEY_FOR_GIFT) {

            // Only a "submit" result is handled. Any other "from" value leaves this screen open
            // with nothing done.
            if (data.getStringExtra("from").equalsIgnoreCase("submit")) {
                String userName = edtUserName.getText().toString();
                String address1 = edtAddressOne.getText().toString();
                String address2 = edtAddressTwo.getText().toString();
                String pincode = edtPincode.getText().toString();
                String contactNumber = edtContactNumber.getText().toString();
                String city = tvCity.getText().toString();
                String occasion = edtOccasion.getText().toString();

                // Hands the form values back to the caller with from="submit" and closes. The
                // order is not placed by this screen on this path.
                Intent intent = new Intent();
                intent.putExtra("userName", userName);
                intent.putExtra("address1", address1);
                intent.putExtra("address2", address2);
                intent.putExtra("pincode", pincode);
                intent.putExtra("contactNumber", contactNumber);
                intent.putExtra("city", city);
                intent.putExtra("occasion", occasion);
                intent.putExtra("from", "submit");
                setResult(RESULT_OK, intent);
                finish();


            }
        }
    }
}
