/*
 * Lets the user move an existing trial-kit sales order to a different delivery time slot by
 * deleting it on the server and saving a copy with the new slot. onCreate reads the order id,
 * date, current slot and payment type from the intent extras, and findViews then logs in. The
 * login response fetches the order, and that response fills the shared static
 * SatvrasApp.editItemDataList with its items. When the user confirms with Next, the old order is
 * deleted, and only an "ok" reply triggers the save of the rebuilt order. The items must therefore
 * arrive before Next is confirmed, or nothing is sent.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.CustomLoaderDialog;
import Webservice.RetroFitResponse;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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

import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import model.ItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* This activity is used to Edit Time Slot to New Time Slot:SLOT name/number
*/

public class ActivityEditTimeSlotForWheatGrassTrialKit extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {

    /**
     * Holds this activity, used as the context, as the click listener for every view and as the
     * response callback for each request.
     */
    private ActivityEditTimeSlotForWheatGrassTrialKit mActivity;
    private BroadcastReceiver broadcastReceiverFinishHome;
    private IntentFilter intentFilter;
    private Bundle bundle;
    private TextView tvNext, tvSelectedTime;
    private ImageView ivBack;
    private RelativeLayout rlMorning5to7, rlMorning7to10, rlMorning10to12, rlEvening4to6, rlTopBar;
    private String selectedDateForTrialKit;
    /**
     * Loader dialog; null means no loader is showing, and showProgressDialog and
     * hideProgressDialog keep at most one instance alive.
     */
    public CustomLoaderDialog cm = null;
    /**
     * timeSpan holds the chosen slot label; it is compared with string resources to decide which
     * row is highlighted and is sent as the delivery time.
     */
    private String trialKitOrderId = "", timeSpan = "", trialKitQuantity;
    //@String paymentType = Paid / Cash On Delivery
    private String paymentType;
    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_time_slot_for_trial_kit);
        // Runs after setContentView and hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = ActivityEditTimeSlotForWheatGrassTrialKit.this;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedDateForTrialKit = bundle.getString("selectedDateForTrialKit");
            trialKitOrderId = bundle.getString("trialKitOrderId");
            timeSpan = bundle.getString("timeSpan");
            //Trial Kit quantity
            trialKitQuantity = bundle.getString("trialKitQuantity");
            paymentType = bundle.getString("paymentType");
            // Bundle.getString returns null for an absent key, and findViews calls
            // timeSpan.equalsIgnoreCase, so null is replaced by "" here.
            if (timeSpan == null) {
                timeSpan = "";
            }
        }

        // Must run after the extras are read, because findViews formats and compares timeSpan and
        // starts the request chain.
        findViews();
    }

    /**
     * Used to find all views
     */
    private void findViews() {
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rlMorning5to7 = (RelativeLayout) findViewById(R.id.rlMorning5to7);
        rlMorning7to10 = (RelativeLayout) findViewById(R.id.rlMorning7to10);
        rlMorning10to12 = (RelativeLayout) findViewById(R.id.rlMorning10to12);
        rlEvening4to6 = (RelativeLayout) findViewById(R.id.rlEvening4to6);
        tvSelectedTime = (TextView) findViewById(R.id.tvSelectedTime);
        tvNext = (TextView) findViewById(R.id.tvNext);
        ivBack.setOnClickListener(mActivity);
        rlMorning5to7.setOnClickListener(mActivity);
        rlMorning7to10.setOnClickListener(mActivity);
        rlMorning10to12.setOnClickListener(mActivity);
        rlEvening4to6.setOnClickListener(mActivity);
        tvNext.setOnClickListener(mActivity);
        // Fills the selected-time label with the incoming slot, or with an empty slot when none
        // was passed.
        tvSelectedTime.setText(String.format(getString(R.string.lbl_your_selected_time), timeSpan));
        // At most one row is highlighted; if timeSpan matches no slot label (for example ""),
        // every row keeps its layout background.
        if (timeSpan.equalsIgnoreCase(getString(R.string.lbl_morning_5_to_7))) {
            rlMorning5to7.setBackgroundColor(getResources().getColor(R.color.text_light));
        } else if (timeSpan.equalsIgnoreCase(getString(R.string.lbl_morning_7_to_10))) {
            rlMorning7to10.setBackgroundColor(getResources().getColor(R.color.text_light));
        } else if (timeSpan.equalsIgnoreCase(getString(R.string.lbl_morning_10_to_12))) {
            rlMorning10to12.setBackgroundColor(getResources().getColor(R.color.text_light));
        } else if (timeSpan.equalsIgnoreCase(getString(R.string.lbl_evening_4_to_6))) {
            rlEvening4to6.setBackgroundColor(getResources().getColor(R.color.text_light));
        }
        // Empties the shared item list before any request, so items from an earlier order cannot
        // be resubmitted with this one; the salesOrderInfo response refills it.
        SatvrasApp.editItemDataList.clear();
        // Starts the chain login, then salesOrderInfo; the user can pick slots while it runs.
        callLoginWB();
    }

    /**
     * Used to handle click events of all views
     */
    @Override
    public void onClick(View v) {
        // Each slot case sets the other three rows to transparent, highlights the tapped one,
        // stores its label in timeSpan and refreshes the label, so exactly one row is highlighted
        // after any slot tap.
        switch (v.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;
            case R.id.rlEvening4to6:
                rlMorning5to7.setBackgroundColor(getResources().getColor(R.color.colorTransperent));
                rlMorning7to10.setBackgroundColor(getResources().getColor(R.color.colorTransperent));
                rlMorning10to12.setBackgroundColor(getResources().getColor(R.color.colorTransperent));
                rlEvening4to6.setBackgroundColor(getResources().getColor(R.color.text_light));
                timeSpan = getString(R.string.lbl_evening_4_to_6);
                tvSelectedTime.setText(String.format(getString(R.string.lbl_your_selected_time), timeSpan));
                break;
            case R.id.rlMorning10to12:
                rlMorning5to7.setBackgroundColor(getResources().getColor(R.color.colorTransperent));
                rlMorning7to10.setBackgroundColor(getResources().getColor(R.color.colorTransperent));
                rlMorning10to12.setBackgroundColor(getResources().getColor(R.color.text_light));
                rlEvening4to6.setBackgroundColor(getResources().getColor(R.color.colorTransperent));
                timeSpan = getString(R.string.lbl_morning_10_to_12);
                tvSelectedTime.setText(String.format(getString(R.string.lbl_your_selected_time), timeSpan));
                break;
            case R.id.rlMorning5to7:
                rlMorning5to7.setBackgroundColor(getResources().getColor(R.color.text_light));
                rlMorning7to10.setBackgroundColor(getResources().getColor(R.color.colorTransperent));
                rlMorning10to12.setBackgroundColor(getResources().getColor(R.color.colorTransperent));
                rlEvening4to6.setBackgroundColor(getResources().getColor(R.color.colorTransperent));
                timeSpan = getString(R.string.lbl_morning_5_to_7);
                tvSelectedTime.setText(String.format(getString(R.string.lbl_your_selected_time), timeSpan));
                break;
            case R.id.rlMorning7to10:
                rlMorning5to7.setBackgroundColor(getResources().getColor(R.color.colorTransperent));
                rlMorning7to10.setBackgroundColor(getResources().getColor(R.color.text_light));
                rlMorning10to12.setBackgroundColor(getResources().getColor(R.color.colorTransperent));
                rlEvening4to6.setBackgroundColor(getResources().getColor(R.color.colorTransperent));
                timeSpan = getString(R.string.lbl_morning_7_to_10);
                tvSelectedTime.setText(String.format(getString(R.string.lbl_your_selected_time), timeSpan));
                break;
            case R.id.tvNext:
                // Asks for confirmation before touching the server; only the positive button
                // deletes and re-creates the order.
                Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_change_date_time)
                        , getString(R.string.lbl_yes), getString(R.string.lbl_no), new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    // Builds the request once as a precondition check. It is empty
                                    // when the item list is empty or building fails, so the old
                                    // order is never deleted without a buildable replacement.
                                    // Example: if Next is confirmed before the salesOrderInfo
                                    // response arrives, the list is empty, a toast is shown and no
                                    // DELETE is sent.
                                    if (getRequestStringForPlaceOrder(selectedDateForTrialKit).isEmpty()) {
                                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                                        return;
                                    }
                                    // The loader stays up across DELETE and save. It is hidden by
                                    // the success dialog's OK button, by onRetrofitError or by
                                    // onDestroy.
                                    showProgressDialog();
                                    Log.e("mm--22-ttt", trialKitOrderId);
                                    // Addresses the existing order by id under the resource path;
                                    // the space in the path is sent as given.
                                    String orderUrl = "/api/resource/Sales Order/" + trialKitOrderId;
                                    // DELETE with no parameters; the tag "deleteSalesOrder" routes
                                    // the reply to the branch that saves the replacement.
                                    callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "deleteSalesOrder", mActivity, true, false, true, "DELETE");

                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Used to hide loader on destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();

    }

    /**
     * Used for call Login
     */
    private void callLoginWB() {
        // Logs in with the mobile number and verified OTP stored in the session.
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("usr", SessionManager.getMobileNumber());
        hmap.put("pwd", SessionManager.getVerifyOtp());
        // The reply comes back tagged "login", which triggers the order fetch.
        callWBForLogin(Constants.BASE_URL, "/api/method/login", mActivity, hmap, "login", this, true, false, true, "POST");
    }


    /**
     * Used to get Server Response
     */
    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, final String responseTag) {
        // Any JSON or parsing exception in every branch is caught and only logged. The chain stops
        // at that step and a showing loader stays visible.
        try {
            if (mRes != null) {
                Logg.e(TAG, "general response ===> " + mRes.toString());
                // Each branch expects the response text to parse as a JSON object.
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                if (responseTag.equals("login")) {
                    Log.e(TAG, "response= Login => " + mRes.toString());
                    // Only a "Logged In" message (case-insensitive) continues to the order fetch;
                    // anything else shows a retry toast.
                    if ((jsonObject.getString("message")).equalsIgnoreCase("Logged In")) {
                        String orderUrl = "/api/resource/Sales Order/" + trialKitOrderId;
                        // GET of the current order; its reply, tagged "salesOrderInfo", supplies
                        // the items to copy.
                        callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "salesOrderInfo", this, true, false, true, "GET");

                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                } else if (responseTag.equals("placeOrder")) {
                    Logg.e(TAG, "W_PLACE_ORDER response ===> " + mRes.toString());
                    // The presence of "docs" is taken as a successful save; without it nothing
                    // further happens and the loader remains.
                    if (jsonObject.has("docs")) {
                        // Only an OK button is passed, so only the positive branch is reachable
                        // from this dialog.
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_change_save)
                                , getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                                    @Override
                                    public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                        if (which.equals(DialogAction.POSITIVE)) {
                                            dialog.dismiss();
                                            hideProgressDialog();
                                            // Returns to the home screen, clearing activities
                                            // above it, then closes this one.
                                            Intent intentHome = new Intent(mActivity, ActivityHome.class);
                                            intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
                                            startActivity(intentHome);
                                            mActivity.finish();

                                        } else if (which.equals(DialogAction.NEGATIVE)) {
                                            dialog.dismiss();
                                        }
                                    }
                                });

                    }
                } else if (responseTag.equals("deleteSalesOrder")) {
                    Logg.e(TAG, "W_DELETE_SALES_ORDER response ===> " + mRes.toString());
                    // The replacement is saved only after the server answers "ok" to the delete,
                    // so the old and new orders never exist together through this flow.
                    if ((jsonObject.getString("message")).equalsIgnoreCase("ok")) {
                        // Rebuilt at this point so it carries the timeSpan selected at the moment
                        // of the delete reply.
                        String doc = getRequestStringForPlaceOrder(selectedDateForTrialKit);
                        Logg.e(TAG, " place order request =====> " + doc);
                        HashMap<String, String> hmap = new HashMap<>();
                        // Sent as form fields: a save command, the action, and the order JSON as a
                        // string.
                        hmap.put("cmd", "frappe.desk.form.save.savedocs");
                        hmap.put("action", "Save");
                        hmap.put("doc", doc);
                        // Empty path, so the POST goes to the base URL itself with the command in
                        // the parameters.
                        callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", this, true, false, true, "POST");

                    }
                }else if (responseTag.equals("salesOrderInfo")) {
                    Log.e("kk-111-","Product Details Response =====> " + jsonObject.toString());
                    // Cleared again so a repeated or late response replaces the items instead of
                    // appending duplicates.
                    if (SatvrasApp.editItemDataList!=null){
                        SatvrasApp.editItemDataList.clear();
                    }
                    if (jsonObject.has("data")){
                        // getJSONObject and getJSONArray throw when "data" lacks "items", and the
                        // outer catch then leaves the list empty.
                        JSONArray itemsArray=jsonObject.getJSONObject("data").getJSONArray("items");
                        if (itemsArray.length()>0){
                            for (int i=0;i<itemsArray.length();i++){
                                Log.e("kk-9","visble-");
                                JSONObject itemObject=itemsArray.getJSONObject(i);
                                Log.e("kk-bqqqq",""+itemObject);
                                // The item code is stored as the model name and later written to
                                // item_code, item_name and description.
                                String itemName=itemObject.getString("item_code");
                                ItemModel itemModel=new ItemModel();
                                itemModel.setName(itemName);
                                itemModel.setQty(itemObject.getString("qty"));
                                // getInt converts a numeric rate, so a value such as 75.0 becomes
                                // 75 and any fraction is dropped.
                                itemModel.setStandardRate(itemObject.getInt("rate"));
                                Log.e("kk--","Product Details Response =sfccixze====> " + SatvrasApp.editItemDataList.size());


                                SatvrasApp.editItemDataList.add(itemModel);

                                Log.e("kk-11-","Product Details Response =sixze====> " + SatvrasApp.editItemDataList.size());

                            }
                        }
                    }

                }

            }
        } catch (Exception ex) {
            Logg.e(TAG, "onRetrofitResponse exception ===> " + ex.getMessage());
        }
    }

    /**
     * Used for show loader
     */
    private void showProgressDialog() {
        // The null check keeps a second tap or call from stacking another loader on top of the
        // first.
        if (cm == null) {
            cm = new CustomLoaderDialog(mActivity);
            cm.show(false);
        }
    }

    /**
     * Used for hide loader
     */
    private void hideProgressDialog() {
        // Resetting cm to null lets the next showProgressDialog create a fresh loader.
        if (cm != null && cm.isShowing()) {
            cm.hide();
            cm = null;
        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        // Errors for every tag only hide the loader, with no retry and no message.
        hideProgressDialog();
    }

    /**
     * Used for getting place order request
     */
    private String getRequestStringForPlaceOrder(String selectedDate) {
        // Returns "" when the item list is empty or building throws; callers treat "" as failure.
        String requestInString = "";
        try {
            // The same session address fills both address_display and shipping_address.
            String fullAddress = Utils.getFullAddress();
            JSONObject requestObject = new JSONObject();
            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            // The totals are fixed strings and do not depend on the items' qty or rate.
            requestObject.put("base_rounded_total", "75");
            requestObject.put("base_grand_total", "75");
            requestObject.put("customer_address", SessionManager.getCustomerAddress());
            requestObject.put("contact_mobile", SessionManager.getMobileNumber());
            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            requestObject.put("delivery_date", selectedDate);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Satvaras");
            requestObject.put("total", "75");
            // This name matches the "parent" value written on every item row, which ties the rows
            // to this document.
            requestObject.put("name", "New Sales Order 1");
            requestObject.put("address_display", fullAddress);
            requestObject.put("__unsaved", "1");
            requestObject.put("delivery_status", "Not Delivered");
            requestObject.put("customer_group", "Individual");
            requestObject.put("shipping_address", fullAddress);
            requestObject.put("apply_discount_on", "Grand Total");
            requestObject.put("doctype", "Sales Order");
            // The chosen delivery date is also used as the transaction date.
            requestObject.put("transaction_date", selectedDate);
            requestObject.put("status", "Draft");
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestObject.put("billing_status", "Not Billed");
            requestObject.put("order_type", "Sales");
            requestObject.put("owner", SessionManager.getMobileNumber());
            requestObject.put("base_total", "75");
            requestObject.put("rounded_total", "75");
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("base_net_total", "75");
            requestObject.put("net_total", "75");
            requestObject.put("order_category", "Trial Kit");
            // The slot sent is whatever timeSpan holds when this runs, so the last row tapped
            // wins.
            requestObject.put("delivery_time", timeSpan);
           //@String paymentType = Paid / Cash On Delivery
            Log.e("fjf",paymentType);
            // The payment field is written only for "Paid" or "Cash On Delivery"; any other value
            // leaves it out.
            if(paymentType.equalsIgnoreCase("Paid")){
                requestObject.put("payment", "Paid");

            }else if(paymentType.equalsIgnoreCase("Cash On Delivery")){
                requestObject.put("payment", "Cash On Delivery");


            }

            // With no items the request is never serialized, which produces the "" failure result.
            if (SatvrasApp.editItemDataList.size() > 0) {
                JSONArray itemsArray = new JSONArray();
                // Rows are numbered from 1. Example: with two items, idx is "1" and "2" and the
                // row names end in "Item 1" and "Item 2".
                int indexValue = 1;
                for (int i = 0; i < SatvrasApp.editItemDataList.size(); i++) {
                    ItemModel itemModel = SatvrasApp.editItemDataList.get(i);
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("warehouse", "Finished Goods - S");
                    itemObject.put("uom", "Unit");
                    itemObject.put("docstatus", "0");
                    itemObject.put("parent", "New Sales Order 1");
                    // idx is sent as a string by appending "".
                    itemObject.put("idx", indexValue + "");
                    itemObject.put("name", "New Sales Order Item " + indexValue);
                    itemObject.put("item_name", itemModel.getName());
                    itemObject.put("stock_uom", "Unit");
                    itemObject.put("cost_center", "Main - S");
                    itemObject.put("expense_account", "Cost of Goods Sold - S");
                    itemObject.put("income_account", "Sales - S");
                    // Quantity is copied as the string read from the fetched order.
                    itemObject.put("qty", itemModel.getQty());
                    itemObject.put("doctype", "Sales Order Item");
                    itemObject.put("parentfield", "item");
                    // Rate is sent as a string of the int read earlier.
                    itemObject.put("rate", itemModel.getStandardRate() + "");
                    itemObject.put("owner", SessionManager.getMobileNumber());
                    itemObject.put("item_group", "Products");
                    itemObject.put("description", itemModel.getName());
                    itemObject.put("item_code", itemModel.getName());
                    itemObject.put("parenttype", "Sales Order");

                    itemsArray.put(itemObject);
                    indexValue = indexValue + 1;
                }
                // The items array is attached only after every row has been built.
                requestObject.put("items", itemsArray);
                // Serialized only inside this branch, so a partially built request is never
                // returned when an exception occurs earlier.
                requestInString = requestObject.toString();
            }
        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }
}
