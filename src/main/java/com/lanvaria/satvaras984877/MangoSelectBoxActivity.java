/*
 * Shows one product fetched from the server in a list, lets the user set its quantity with plus
 * and minus buttons, and turns the cart into a sales order. onCreate sends a GET for the item,
 * binds the views and installs an adapter; the "getMangoProductDetail" response rebuilds the
 * shared item list and the adapter. The row buttons change the cart state held in static
 * SatvrasApp fields (totalPrice, productListQuantity, basketFoodList) and this activity's
 * payAmount, then redraw the footer totals, header balance and image strip. Submit either opens a
 * payment screen or posts an order built from that state. A "placeOrder" response carrying "docs"
 * triggers a balance fetch, and the "getBalance" response shows a dialog whose OK resets the cart,
 * broadcasts two finish actions and closes the screen.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import model.ItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives every callWB result through onRetrofitResponse, where the response tag picks the
 * handler, and handles the back and submit taps itself through onClick.
 */
public class MangoSelectBoxActivity extends BaseFragmentActivity implements View.OnClickListener, Constants,
        RetroFitResponse {

    /**
     * Header and footer views, bound in findViews and rewritten by calculateTotalCartValues and
     * the getBalance dialog.
     */
    private TextView headerDate, headerWalletBalance, headerAvailableBalance, tvTotalProductLabel, tvTotalProduct,
            tvTotalAmountLabel, tvTotalAmount, tvSubmit, tvPayAmount;
    private ImageView ivBack;
    private ListView lvFoodList;
    private RelativeLayout rlBottom;
    private LinearLayout llAmount, llProductImages;
    private HorizontalScrollView hsvItems;
    /**
     * Holds this activity so inner listeners and callWB get a Context without qualifying this.
     */
    private MangoSelectBoxActivity mActivity;
    /**
     * Running amount the user must pay beyond the displayed available balance. The row plus button
     * raises it, the minus button lowers it to no less than 0, and submit sends the user to a
     * payment screen whenever it is above 0.
     */
    private long payAmount = 0;
    /**
     * Unregistered in onDestroy only when it is not null.
     */
    private BroadcastReceiver broadcastReceiverFinishHome;
    private IntentFilter intentFilter;
    private FoodListAdapter foodListAdapter;
    /**
     * Baseline balance from which calculateTotalCartValues subtracts the cart total to get the
     * header's available balance.
     */
    private long availableBalanceToDisplay;
    private String TAG = getClass().getSimpleName();
    /**
     * timeSlot and from default to empty strings, so a launch with no extras still has values to
     * compare and to send with the order.
     */
    private String timeSlot = "";
    private Bundle bundle;
    private String selectedDateForCustomKit;
    private String todayDate, tomorrowDate;
    /**
     * Launch mode read from the extras; it sets the submit label and decides whether submit runs
     * the custom-order path.
     */
    private String from="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product_for_customkit);
        // Runs the screen full screen over the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        bundle = getIntent().getExtras();

        intentFilter = new IntentFilter();

        tomorrowDate = Utils.getTomorrowDate();
        todayDate = Utils.getCurrentDate();
        // Seeds the balance baseline from the session; findViews sets it again before using it.
        availableBalanceToDisplay = SessionManager.getAvailableBalance();
        // Extras are optional. Without them the date, slot and mode keep their defaults.
        if (bundle != null) {
            selectedDateForCustomKit = bundle.getString("selectedDateForCustomkit");
            timeSlot = bundle.getString("timeSlot");
            from = bundle.getString("from");

            Log.e(TAG, "selectedDateForGift -----> " + selectedDateForCustomKit);
            Log.e(TAG, "timeSlot -----> " + from);
        }

        // Relative path of the single item record this screen shows.
        String getDetailRelativeURL = "/api/resource/Item/Kesar Mango Box";

        // Asynchronous GET. The reply reaches onRetrofitResponse tagged "getMangoProductDetail",
        // where it replaces the shared item list and the adapter.
        callWB(Constants.BASE_URL, getDetailRelativeURL, mActivity, new HashMap<String, String>(),
                "getMangoProductDetail", this, false, false, true, "GET");

        // Views are bound after the request is sent. The adapter set up here shows whatever the
        // shared list holds until the response replaces it.
        findViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes today's date when the screen comes back, in case the day changed while it was
        // in the background.
        todayDate = Utils.getCurrentDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared cart totals and quantities so the next screen that reads them starts
        // empty.
        resetProductView();
        if (broadcastReceiverFinishHome != null) {
            unregisterReceiver(broadcastReceiverFinishHome);
        }
    }

    /**
     * Binds every view, sets the submit label, fills the header, draws the image strip and footer
     * from the current shared cart, and attaches the list adapter.
     */
    private void findViews() {
        lvFoodList = (ListView) findViewById(R.id.lvFoodList);
        rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
        llAmount = (LinearLayout) findViewById(R.id.llAmount);
        tvTotalProductLabel = (TextView) findViewById(R.id.tvTotalProductLabel);
        tvTotalProduct = (TextView) findViewById(R.id.tvTotalProduct);
        tvTotalAmountLabel = (TextView) findViewById(R.id.tvTotalAmountLabel);
        tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvPayAmount = (TextView) findViewById(R.id.tvPayAmount);
        headerDate = (TextView) findViewById(R.id.tvDate);
        headerWalletBalance = (TextView) findViewById(R.id.tvWalletBalance);
        headerAvailableBalance = (TextView) findViewById(R.id.tvAvailableBalance);
        hsvItems = (HorizontalScrollView) findViewById(R.id.hsvItems);
        llProductImages = (LinearLayout) findViewById(R.id.llProductImages);

        // The three order modes, compared case-insensitively, show the order label; any other
        // value, including the empty default, shows the gift label.
        if(from.equalsIgnoreCase("custom_order")){
            tvSubmit.setText(getString(R.string.lbl_order));
        }else if(from.equalsIgnoreCase("customkit")){
            tvSubmit.setText(getString(R.string.lbl_order));
        }else if(from.equalsIgnoreCase("Mango")) {
            tvSubmit.setText(getString(R.string.lbl_order));
        }else{
            tvSubmit.setText(getString(R.string.lbl_gift));
        }
        // The header date comes from the app-wide selected date, not from the date passed in the
        // extras.
        headerDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));
        headerWalletBalance.setText(String.valueOf(SessionManager.getWalletBalance()));
        headerAvailableBalance.setText(String.valueOf(SessionManager.getAvailableBalance()));

        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        availableBalanceToDisplay = SessionManager.getAvailableBalance();
        headerDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));

        // Draws the strip for quantities already held in the shared map from an earlier visit.
        addViewToHSV();
        // A cart total left from an earlier visit is added to the baseline, so the subtraction in
        // calculateTotalCartValues shows the session balance again. Example: session balance 500
        // and totalPrice 200 give baseline 700, shown as 700 here and then as 500 after the next
        // call.
        if (SatvrasApp.totalPrice > 0) {
            availableBalanceToDisplay += SatvrasApp.totalPrice;
            headerAvailableBalance.setText(String.valueOf(availableBalanceToDisplay));
        }
        calculateTotalCartValues();
        Log.e("mango sizeee-11---","" + SatvrasApp.itemMangoDataList.size());
        // The adapter keeps a reference to the shared list, not a copy, so later changes to that
        // list show up when the adapter is rebuilt or notified.
        foodListAdapter = new FoodListAdapter(mActivity, SatvrasApp.itemMangoDataList);
        lvFoodList.setAdapter(foodListAdapter);
    }

    /**
     * Empties the cart: the submit label goes back to the plain submit text, the strip is cleared,
     * the total goes to 0, the quantities are removed, the footer is recalculated so the header
     * shows the whole baseline, and a new adapter redraws every row with count "0".
     */
    private void resetProductView() {
        tvSubmit.setText(getString(R.string.lbl_submit));
        llProductImages.removeAllViews();
        SatvrasApp.totalPrice = 0;
        SatvrasApp.productListQuantity.clear();
        calculateTotalCartValues();
        foodListAdapter = new FoodListAdapter(mActivity, SatvrasApp.itemMangoDataList);
        lvFoodList.setAdapter(foodListAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back clears the shared cart before closing, so leaving discards the selection.
            case R.id.ivBack:
                resetProductView();
                mActivity.finish();
                break;
            // Submit has three routes. Custom-order mode needs a saved first address line.
            // Otherwise a positive payAmount opens the payment screen. Otherwise a cart holding
            // any quantity is posted straight away. An empty cart with nothing to pay does
            // nothing.
            case R.id.tvSubmit:

                if(from.equalsIgnoreCase("custom_order")){
                    // With an address the custom-order flow continues; without one, a dialog's
                    // positive button sends the user to the profile screen to add it.
                    if (Utils.checkString(SessionManager.getAddressOne())) {
                        makeCallForCustomOrder();
                    }else{
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name),
                                getString(R.string.message_update_profile_before_order),
                                getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
                                    @Override
                                    public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                        if (which == DialogAction.POSITIVE) {
                                            dialog.dismiss();
                                            Intent intentProfile = new Intent(mActivity, ActivityMyProfile.class);
                                            startActivity(intentProfile);
                                        }
                                    }
                                });
                    }
                }
                else   if (payAmount > 0) {
                    Log.e(TAG, "If payAmount ===> " + payAmount);
                    Intent intentPayMoney = new Intent(mActivity, ActivityPayMoney.class);
                    intentPayMoney.putExtra("fromScreen", "MangoScreen");
                    intentPayMoney.putExtra("timeSlot", timeSlot);
                    intentPayMoney.putExtra("payAmount", String.valueOf(payAmount));
                    intentPayMoney.putExtra("getAmount", String.valueOf(payAmount));
                    intentPayMoney.putExtra("from","Mango");
                    intentPayMoney.putExtra("quantity",tvTotalProduct.getText().toString());
                    startActivityForResult(intentPayMoney, 20);
                }
                else if (getTotalCartProductQty() > 0)
                {
                    callCustomOrder();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Custom-order flow. A positive payAmount opens the gift payment screen, and onActivityResult
     * places the order when that screen returns "submit". Otherwise any cart quantity places the
     * order at once.
     */
    private void makeCallForCustomOrder() {
        if (payAmount > 0) {
            Intent intentPayMoney = new Intent(mActivity, ActivityPayMoneyForGift.class);
            intentPayMoney.putExtra("payAmount", String.valueOf(payAmount));
            intentPayMoney.putExtra("getAmount", String.valueOf(payAmount));
            startActivityForResult(intentPayMoney, PAY_MONEY_FOR_GIFT);
        } else if (getTotalCartProductQty() > 0) {
            callCustomOrder();
        }


    }

    /**
     * Builds the sales-order document as a JSON string from the shared cart and session profile,
     * with one entry per item that has a quantity above 0. It returns an empty string when the
     * item list is empty or any put throws, because the string is assigned only as the last step.
     */
    private String getRequestStringForPlaceOrder(String selectedDate, String deliveryAddress,
                                                 String terms, String mobileNo) {
        String requestInString = "";
        try {

            JSONObject requestObject = new JSONObject();

            // Every total field carries the same value, the shared cart total written as a string.
            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            requestObject.put("base_rounded_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("base_grand_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("customer_address", SessionManager.getCustomerAddress());
            requestObject.put("contact_mobile", mobileNo);
            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            // The delivery and transaction dates both come from the app-wide selected date.
            requestObject.put("delivery_date", SatvrasApp.selectedDateForTrialPlan);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Satvaras");
            requestObject.put("total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("name", "New Sales Order 1");
            requestObject.put("address_display", deliveryAddress);
            requestObject.put("__unsaved", "1");
            requestObject.put("delivery_status", "Not Delivered");
            requestObject.put("customer_group", "Individual");
            requestObject.put("shipping_address", "null");
            requestObject.put("apply_discount_on", "Grand Total");
            requestObject.put("doctype", "Sales Order");
            requestObject.put("transaction_date", SatvrasApp.selectedDateForTrialPlan);
            requestObject.put("status", "Draft");
            // The customer and owner fields both use the session mobile number.
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestObject.put("billing_status", "Not Billed");
            requestObject.put("order_type", "Sales");
            requestObject.put("owner", SessionManager.getMobileNumber());
            requestObject.put("base_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("rounded_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("base_net_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("net_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("terms", terms);
            requestObject.put("order_category", "Mango");
            // The delivery time is the slot taken from the launch extras.
            requestObject.put("delivery_time", timeSlot);
            requestObject.put("payment", "Paid");

            if (SatvrasApp.itemMangoDataList.size() > 0) {
                JSONArray itemsArray = new JSONArray();

                // The index advances only for items that are included, so idx values stay
                // consecutive. Example: items [A qty 0, B qty 2] give B idx "1" and name "New
                // Sales Order Item 1".
                int indexValue = 1;
                for (int i = 0; i < SatvrasApp.itemMangoDataList.size(); i++) {
                    ItemModel itemModel = SatvrasApp.itemMangoDataList.get(i);
                    JSONObject itemObject = new JSONObject();
                    // Looks up the quantity by item name, ignoring case; a missing name yields 0
                    // and the item is left out.
                    int itemQty = getItemQuantity(itemModel.getName());
                    if (itemQty > 0) {
                        itemObject.put("warehouse", "Finished Goods - S");
                        itemObject.put("uom", "Unit");
                        itemObject.put("docstatus", "0");
                        itemObject.put("parent", "New Sales Order 1");
                        itemObject.put("idx", "" + indexValue);
                        itemObject.put("name", "New Sales Order Item " + indexValue);
                        itemObject.put("item_name", itemModel.getName());
                        itemObject.put("stock_uom", "Unit");
                        itemObject.put("cost_center", "Main - S");
                        itemObject.put("expense_account", "Cost of Goods Sold - S");
                        itemObject.put("income_account", "Sales - S");
                        itemObject.put("qty", String.valueOf(itemQty));
                        itemObject.put("doctype", "Sales Order Item");
                        itemObject.put("parentfield", "item");

                        // The rate is the item's standard rate as a string; quantity times rate is
                        // not checked against the totals above.
                        itemObject.put("rate", "" + itemModel.getStandardRate());
                        itemObject.put("owner", SessionManager.getMobileNumber());
                        itemObject.put("item_group", "Products");
                        itemObject.put("description", itemModel.getName());
                        itemObject.put("item_code", itemModel.getName());
                        itemObject.put("parenttype", "Sales Order");

                        itemsArray.put(itemObject);

                        indexValue++;
                    }
                }
                requestObject.put("items", itemsArray);

                requestInString = requestObject.toString();
            }
        } catch (Exception ex) {
            // On failure the exception is only logged and the caller receives the empty string.
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }

        return requestInString;
    }

    /**
     * Finds an item's quantity by scanning the shared map for a key equal to name, ignoring case.
     * If several keys differ only in case, the last one the loop visits wins. No match or text
     * that will not parse gives 0.
     */
    private int getItemQuantity(String name) {
        int qty = 0;
        String quantity = "0";
        if (SatvrasApp.productListQuantity.size() > 0) {
            for (String key : SatvrasApp.productListQuantity.keySet()) {
                if (key.equalsIgnoreCase(name)) {
                    quantity = SatvrasApp.productListQuantity.get(key);
                }
                Log.e(TAG, "cart item quantity ---> " + quantity);
            }
        }
        try {
            qty = Integer.parseInt(quantity);
        } catch (Exception ignore) {
            Logg.e(TAG, "");
        }
        return qty;
    }

    /**
     * Handles successful replies by tag. A null body is ignored. The body is parsed as a JSON
     * object first, so a non-object body throws and lands in the catch, which only logs.
     */
    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        if (mRes != null) {
            try {
                Log.e(TAG, "general response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));


                // A placed order is recognised by a "docs" key. The payment type is cleared and a
                // balance fetch follows, tagged "getBalance".
                if (responseTag.equals("placeOrder")) {
                    Log.e(TAG, "W_PLACE_ORDER response ===> " + mRes.toString());
                    if (jsonObject.has("docs")) {
                        SatvrasApp.paymentType = "";
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance",
                                mActivity, new HashMap<String, String>(),
                                "getBalance", this, true, false, true, "GET");
                    }
                } else if (responseTag.equals("getBalance")) {
                    Log.e(TAG, "W_GET_BALANCE response ===> " + mRes.toString());

                    // Both balances are read with optDouble and cast to long, so fractions are
                    // dropped (1234.9 becomes 1234). A missing key gives NaN, which the cast turns
                    // into 0.
                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        long availableBalance = (long) messageObject.optDouble("AvailableBalance");
                        long walletBalance = (long) messageObject.optDouble("WalletBalance");
                        SessionManager.setAvailableBalance(availableBalance);
                        SessionManager.setWalletBalance(walletBalance);

                        // Shows the success dialog; only the positive button leaves the screen.
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name),
                                getString(R.string.message_order_placed_successfully),
                                getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                                    @Override
                                    public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                        if (which.equals(DialogAction.POSITIVE)) {
                                            dialog.dismiss();
                                            // Headers are refreshed from the session balances just
                                            // saved.
                                            headerWalletBalance.setText(String.valueOf(SessionManager.getWalletBalance()));
                                            headerAvailableBalance.setText(String.valueOf(SessionManager.getAvailableBalance()));

                                            // Clears the cart, tells other screens listening for
                                            // the two actions to close, then finishes this one.
                                            resetProductView();
                                            sendBroadCast();
                                            sendBroadCastFinishCalenderForTrialPlan();
                                            mActivity.finish();

                                        } else if (which.equals(DialogAction.NEGATIVE)) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    }
                }else if (responseTag.equals("getMangoProductDetail")) {
                    Log.e("prct -- mango-","Product Mango Details Response =====> " + jsonObject.toString());
                    if (SatvrasApp.itemMangoDataList != null) {
                        SatvrasApp.itemMangoDataList.clear();
                    }

                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // getJSONArray and the other typed getters throw when a key is missing,
                        // which stops the parse before the item is added.
                        JSONArray imagesArray = dataObject.getJSONArray("images");

                        ItemModel itemModel = new ItemModel();
                        itemModel.setDefaultMaterialRequestType(dataObject.getString("default_material_request_type"));
                        itemModel.setDefaultWarehouse("");
                        itemModel.setDescription(dataObject.getString("description"));
                        itemModel.setDoctype(dataObject.getString("doctype"));
                        itemModel.setEndOfLife(dataObject.getString("end_of_life"));
                        itemModel.setIdx(dataObject.getInt("idx"));
                        // Weight and rate are read with getInt.
                        itemModel.setNetWeight(dataObject.getInt("net_weight"));
                        itemModel.setStandardRate(dataObject.getInt("standard_rate"));
                        itemModel.setWeightUom(dataObject.getString("weight_uom"));
                        itemModel.setName(dataObject.getString("name"));
                        itemModel.setWebLongDescription(dataObject.getString("web_long_description"));

                        // Each image entry whose type is "Image" overwrites the last one stored,
                        // so the item keeps the last matching URL.
                        for (int i = 0; i < imagesArray.length(); i++) {
                            JSONObject imageObject = imagesArray.getJSONObject(i);
                            if (imageObject.getString("image_type").trim().equalsIgnoreCase("Image")) {
                                String imageUrl = imageObject.getString("image");
                                itemModel.setImages(imageUrl);
                            }
                        }
                        Log.e("size-m-","Product Mango Details Response =sfccixze====> " + SatvrasApp.itemMangoDataList.size());
                        // After this the list holds exactly one item.
                        SatvrasApp.itemMangoDataList.add(itemModel);
                        Log.e("size-m-","Product Mango Details Response =sixze====> " + SatvrasApp.itemMangoDataList.size());

                            // A new adapter makes the list show the item that just arrived.
                            foodListAdapter = new FoodListAdapter(mActivity,SatvrasApp.itemMangoDataList);
                            lvFoodList.setAdapter(foodListAdapter);

                    }
                }
            } catch (Exception ex) {
                Logg.e(TAG, "onRetrofitResponse exception ===> " + ex.getMessage());
            }
        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
    }


    /**
     * Shows a dialog saying the balance is too low; both buttons only dismiss it.
     */
    private void showMessageForNotEnoughBalance() {
        Utils.showBasicWithAction(mActivity, getString(R.string.app_name),
                getString(R.string.message_not_enough_balance),
                getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                    @Override
                    public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                        if (which.equals(DialogAction.POSITIVE)) {
                            dialog.dismiss();
                        } else if (which.equals(DialogAction.NEGATIVE)) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Resets the baseline to the session balance plus the cart total, the same adjustment
     * findViews applies.
     */
    private void addOrderTotalToAvailableBalance() {
        availableBalanceToDisplay = SessionManager.getAvailableBalance();
        availableBalanceToDisplay += SatvrasApp.totalPrice;
    }

    /**
     * Shows baseline minus cart total as the available balance, floored at 0. Example: baseline
     * 500 and total 700 give 0. It also writes the total and the sum of all quantities to the
     * footer.
     */
    private void calculateTotalCartValues() {
        long availableBal = availableBalanceToDisplay - SatvrasApp.totalPrice;
        if (availableBal < 0) {
            availableBal = 0;
        }
        headerAvailableBalance.setText(String.valueOf(availableBal));
        tvTotalAmount.setText(String.valueOf(SatvrasApp.totalPrice));

        int totalProductQuantity = 0;

        if (SatvrasApp.productListQuantity.size() > 0) {
            for (String key : SatvrasApp.productListQuantity.keySet()) {
                String quantity = SatvrasApp.productListQuantity.get(key);
                Logg.e(TAG, "quantity ---> " + quantity);
                // The quantities are strings written by the row buttons as "" + int, so they
                // parse; any other text would throw here.
                int qty = Integer.parseInt(quantity);
                Logg.e(TAG, "quantity ---> " + qty);
                totalProductQuantity += qty;
                Logg.e(TAG, "totalProductQuantity ---> " + totalProductQuantity);
            }
        }

        tvTotalProduct.setText(String.valueOf(totalProductQuantity));
    }

    /**
     * Same quantity sum as calculateTotalCartValues, without touching the UI; the submit routes
     * use it to tell whether the cart is empty.
     */
    private int getTotalCartProductQty() {
        int totalProductQuantity = 0;

        if (SatvrasApp.productListQuantity.size() > 0) {
            for (String key : SatvrasApp.productListQuantity.keySet()) {
                String quantity = SatvrasApp.productListQuantity.get(key);
                Logg.e(TAG, "quantity ---> " + quantity);
                int qty = Integer.parseInt(quantity);
                Logg.e(TAG, "quantity ---> " + qty);
                totalProductQuantity += qty;
                Logg.e(TAG, "totalProductQuantity ---> " + totalProductQuantity);
            }
        }

        return totalProductQuantity;
    }

    /**
     * List adapter over the shared item list. Each row shows price, weight, name, stored count and
     * image, and its plus and minus buttons change the shared cart and this activity's payAmount
     * and footer.
     */
    public class FoodListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<ItemModel> dataList;
        private Context context;

        public FoodListAdapter(Context context, ArrayList<ItemModel> dataList) {
            this.context = context;
            this.dataList = dataList;
            layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return dataList.size();
        }

        public Object getItem(int position) {
            return dataList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View cellView = convertView;
            Cell cell;
            if (convertView == null) {
                cell = new Cell();

                // Inflated with no parent, so the row layout's root layout parameters are not
                // applied.
                cellView = layoutInflater.inflate(R.layout.raw_mango_item, null);

                cell.ivProductImage = (ImageView) cellView.findViewById(R.id.ivProductImage);
                cell.tvProductName = (TextView) cellView.findViewById(R.id.tvProductName);
                cell.tvMrpLabel = (TextView) cellView.findViewById(R.id.tvMrpLabel);
                cell.tvProductPrice = (TextView) cellView.findViewById(R.id.tvProductPrice);
                cell.tvpackSizeLabel = (TextView) cellView.findViewById(R.id.tvpackSizeLabel);
                cell.tvProductPackSize = (TextView) cellView.findViewById(R.id.tvProductPackSize);
                cell.tvProductPackSizeUnit = (TextView) cellView.findViewById(R.id.tvProductPackSizeUnit);
                cell.ivMinus = (ImageView) cellView.findViewById(R.id.ivMinus);
                cell.tvProductCount = (TextView) cellView.findViewById(R.id.tvProductCount);
                cell.ivPlus = (ImageView) cellView.findViewById(R.id.ivPlus);

                cell.pbLoading = (ProgressBar) cellView.findViewById(R.id.pbLoading);

                cellView.setTag(cell);
            } else {
                cell = (Cell) cellView.getTag();
            }

            final ItemModel data = dataList.get(position);

            cell.tvProductPrice.setText(String.valueOf(data.getStandardRate()));
            cell.tvProductPackSize.setText(String.valueOf(data.getNetWeight()));
            cell.tvProductName.setText(data.getName());

            // The count shown comes from the shared map by exact name, so a recycled row never
            // keeps another item's count.
            if (SatvrasApp.productListQuantity.containsKey(data.getName())) {
                cell.tvProductCount.setText(SatvrasApp.productListQuantity.get(data.getName()));
            } else {
                cell.tvProductCount.setText("0");
            }

            // Final copy of the holder so the click and image listeners below can use it.
            final Cell cell1 = cell;

            // Plus button. It reads the available balance as shown before this click (0 if the
            // text will not parse), adds one to the row count, and adds the rate, truncated to
            // long, to the cart total.
            cell.ivPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String avlBalStr = headerAvailableBalance.getText().toString();
                    long avalBal = 0;
                    try {
                        avalBal = Long.parseLong(avlBalStr);
                    } catch (Exception ignore) {

                    }

                    int count = Integer.parseInt(cell1.tvProductCount.getText().toString());
                    count++;
                    cell1.tvProductCount.setText("" + count);
                    float groupItemPrice = data.getStandardRate();
                    SatvrasApp.totalPrice = SatvrasApp.totalPrice + (long) (groupItemPrice);

                    // When the displayed balance cannot cover one more unit, only the shortfall is
                    // added to payAmount. Example: balance shown 300, rate 500 adds 200; the next
                    // click, with the balance now shown as 0, adds 500.
                    if (avalBal < (int) groupItemPrice) {
                        long itemAddedPrice = (long) groupItemPrice - avalBal;
                        payAmount = payAmount + itemAddedPrice;
                        tvPayAmount.setText(String.valueOf(payAmount));
                    }

                    // Stores the count as a string and records the item in the basket map on its
                    // first add.
                    SatvrasApp.productListQuantity.put(data.getName(), "" + count);
                    if (!SatvrasApp.basketFoodList.containsKey(data.getName())) {
                        SatvrasApp.basketFoodList.put(data.getName(), data);
                    }
                    Logg.e(TAG, "SatvrasApp.totalPrice ---> " + SatvrasApp.totalPrice);
                    // Refreshes the footer and header, then rebuilds the strip.
                    calculateTotalCartValues();
                    addViewToHSV();
                }
            });

            // Minus button. It does nothing at count 0; otherwise it lowers the count and takes
            // the rate off the cart total.
            cell.ivMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String avlBalStr = headerAvailableBalance.getText().toString();
                    long avalBal = 0;
                    try {
                        avalBal = Long.parseLong(avlBalStr);
                    } catch (Exception ignore) {

                    }

                    int countNum = Integer.parseInt(cell1.tvProductCount.getText().toString());
                    if (countNum > 0) {
                        countNum--;
                        cell1.tvProductCount.setText("" + countNum);
                        float groupItemPrice = data.getStandardRate();
                        SatvrasApp.totalPrice = SatvrasApp.totalPrice - (long) groupItemPrice;

                        // payAmount falls by a whole rate only when the displayed balance is 0 or
                        // less, floored at 0. Example: payAmount 200, balance 0, rate 500 gives 0.
                        if (avalBal <= 0) {
                            payAmount = payAmount - (long) groupItemPrice;
                            if (payAmount < 0) {
                                payAmount = 0;
                            }
                            tvPayAmount.setText(String.valueOf(payAmount));
                        }
                        Logg.e(TAG, "SatvrasApp.totalPrice ---> " + SatvrasApp.totalPrice);
                        SatvrasApp.productListQuantity.put(data.getName(), "" + countNum);
                        calculateTotalCartValues();
                        // At 0 the item leaves the basket map but stays in the quantity map as
                        // "0", which the strip skips.
                        if (countNum == 0 && SatvrasApp.basketFoodList.containsKey(data.getName())) {
                            SatvrasApp.basketFoodList.remove(data.getName());
                        }
                        addViewToHSV();
                    }
                }
            });

            // Loads the row image: the spinner shows while it loads, and only a completed load
            // makes the image visible, so after a failure or cancel the image stays invisible.
            String imageURL = data.getImages();
            ImageLoader.getInstance().displayImage(imageURL, cell.ivProductImage,
                    SatvrasApp.commonOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            cell1.pbLoading.setVisibility(View.VISIBLE);
                            cell1.ivProductImage.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            cell1.pbLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            cell1.pbLoading.setVisibility(View.GONE);
                            cell1.ivProductImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            cell1.pbLoading.setVisibility(View.GONE);
                        }
                    });

            return cellView;
        }
    }

    /**
     * View holder kept in each row's tag so recycled rows skip the findViewById lookups.
     */
    static class Cell {
        public ImageView ivProductImage;
        public TextView tvProductName, tvMrpLabel, tvProductPrice, tvpackSizeLabel, tvProductPackSize,
                tvProductPackSizeUnit, tvProductCount;
        public ImageView ivMinus, ivPlus;
        public ProgressBar pbLoading;
    }

    /**
     * Rebuilds the strip of selected products from the shared quantity map, adding one image with
     * its count for each key above 0. Keys matching one of the fixed names, ignoring case, get
     * that name's drawable; other keys keep the layout's default image.
     */
    public void addViewToHSV() {
        hsvItems.setVisibility(View.VISIBLE);

        // Clearing first stops repeated calls from stacking duplicate entries.
        llProductImages.removeAllViews();

        for (String key : SatvrasApp.productListQuantity.keySet()) {
            // The quantity strings must be numeric, or parseInt throws.
            int qty = Integer.parseInt(SatvrasApp.productListQuantity.get(key));
            if (qty > 0) {
                View rawProductView = LayoutInflater.from(mActivity).inflate(R.layout
                        .raw_product_image_with_quantity, null);
                ImageView ivProductImage = (ImageView) rawProductView.findViewById(R.id.ivProductImage);
                TextView tvProductCount = (TextView) rawProductView.findViewById(R.id.tvProductCount);

                tvProductCount.setText(String.valueOf(qty));

                if(key.equalsIgnoreCase("balance")){
                    ivProductImage.setImageResource(R.drawable.balance);
                }
                else if(key.equalsIgnoreCase("power")){
                    ivProductImage.setImageResource(R.drawable.power);
                }
                else if(key.equalsIgnoreCase("energy")){
                    ivProductImage.setImageResource(R.drawable.energy);
                }
                else if(key.equalsIgnoreCase("heart")){
                    ivProductImage.setImageResource(R.drawable.heart);
                }
                else if(key.equalsIgnoreCase("Wheatgrass Shot")){
                    ivProductImage.setImageResource(R.drawable.wheatgrass);
                }
                else if(key.equalsIgnoreCase("Kesar Mango Box")){
                    ivProductImage.setImageResource(R.drawable.box);
                }
                llProductImages.addView(rawProductView);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PAY_MONEY_FOR_GIFT) {
                String from = data.getStringExtra("from");

                if (from.equalsIgnoreCase("submit")) {
                    // The gift payment finished, so the order is placed from the session profile.
                    callCustomOrder();
                }
            }

            // An address returned by the selection screen overrides the session profile for this
            // order.
            if (requestCode == SELECT_ADDRESS_FOR_GIFT) {
                String from = data.getStringExtra("from");

                if (from.equalsIgnoreCase("submit")) {
                    String userName = data.getStringExtra("userName");
                    String address1 = data.getStringExtra("address1");
                    String address2 = data.getStringExtra("address2");
                    String pincode = data.getStringExtra("pincode");
                    String contactNumber = data.getStringExtra("contactNumber");
                    String city = data.getStringExtra("city");
                    String occasion = data.getStringExtra("occasion");
                    // An empty occasion becomes "No Note" and is sent as the order terms.
                    if (!Utils.checkString(occasion)) {
                        occasion = "No Note";
                    }
                    // The address is joined as "name, line1, line2, city, pincode".
                    String fullAddress = userName + ", " + address1 + ", " + address2 + ", " + city + ", " + pincode;
                    String doc = getRequestStringForPlaceOrder(selectedDateForCustomKit,
                            fullAddress, occasion, contactNumber);

                    Logg.e(TAG, " place order request =====> " + doc);

                    // The document goes as a form field next to a save command and action. The
                    // POST uses an empty relative path, and the reply comes back tagged
                    // "placeOrder".
                    HashMap<String, String> hmap = new HashMap<>();
                    hmap.put("cmd", "frappe.desk.form.save.savedocs");
                    hmap.put("action", "Save");
                    hmap.put("doc", doc);

                    Logg.e(TAG, "<======= Place Order Called =======>");
                    callWB(Constants.BASE_URL, "", mActivity, hmap,
                            "placeOrder", this, true, false, true, "POST");
                }
            }
        }
    }

    /**
     * Places the order using the session profile's name, address and mobile number, with fixed
     * terms "No Note", and posts it the same way as the address-result path.
     */
    private void callCustomOrder() {
        String userName = SessionManager.getFirstName() + " " + SessionManager.getLastName();
        String address1 = SessionManager.getAddressOne();
        String address2 = SessionManager.getAddressTwo();
        String pincode = SessionManager.getPincode();
        String contactNumber = SessionManager.getMobileNumber();
        String city = SessionManager.getCity();
        String occasion = "No Note";
        String fullAddress = userName + ", " + address1 + ", " + address2 + ", " + city + ", " + pincode;

        String doc = getRequestStringForPlaceOrder(selectedDateForCustomKit,
                fullAddress, occasion, contactNumber);

        Log.e(TAG, " place order request =====> " + doc);

        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);

        Log.e(TAG, "<======= Place Order Called =======>");
        callWB(Constants.BASE_URL, "", mActivity, hmap,
                "placeOrder", this, true, false, true, "POST");
    }

    /**
     * Broadcasts the action name so any receiver registered for it can close its screen.
     */
    private void sendBroadCast() {
        Intent intent = new Intent();
        intent.setAction("FinishSelectTimeSlotForTrialPlan");
        sendBroadcast(intent);
    }


    /**
     * Second broadcast, sent after the first in the success dialog, for a different action name.
     */
    private void sendBroadCastFinishCalenderForTrialPlan() {
        Intent intent = new Intent();
        intent.setAction("FinishCalenderForTrialPlan");
        sendBroadcast(intent);
    }

}
