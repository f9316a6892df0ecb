/*
 * Lets the user fill a cart of products for a chosen delivery date and time slot, then places it
 * as a sales order. The order goes either as a gift to an address picked on another screen, or as
 * a one-time order to the profile address. The cart lives in static fields of SatvrasApp:
 * productListQuantity maps each product's image URL to its quantity as a string, totalPrice holds
 * the running sum, and basketFoodList keeps products by name. The list adapter's plus and minus
 * buttons change these fields, then call calculateTotalCartValues and addViewToHSV to redraw the
 * totals and the thumbnail strip. Submitting passes through the address or payment screen back
 * into onActivityResult, which builds the order JSON and posts it. A "placeOrder" reply triggers a
 * balance fetch; the "getBalance" reply saves the balances, confirms the order, clears the cart,
 * sends two finish broadcasts and closes the screen.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.util.Set;

import listeners.InterfaceCallBackAction;

import model.ItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RetroFitResponse so that replies to callWB come back to onRetrofitResponse, told
 * apart by the tag string passed with each call; Constants supplies the request codes and the base
 * URL used here.
 */
public class ActivitySelectProductForGift extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {

    private String TAG = getClass().getSimpleName();
    private ListView lvFoodList;
    private RelativeLayout rlBottom;
    private LinearLayout llAmount;
    private TextView tvTotalProductLabel, tvTotalProduct, tvTotalAmountLabel, tvTotalAmount, tvSubmit;
    private ImageView ivBack;
    private FoodListAdapter foodListAdapter;
    private TextView tvPayAmount, headerDate, headerWalletBalance, headerAvailableBalance;
    private ActivitySelectProductForGift mActivity;
    private HorizontalScrollView hsvItems;
    /**
     * Amount to collect before a custom order; when it is above zero, submitting goes through the
     * payment screen first, otherwise the order is placed at once.
     */
    private long payAmount = 0;

    private LinearLayout llProductImages;
    private String todayDate, tomorrowDate;
    /**
     * Static so the order request builder can read the date and slot received in the launching
     * intent; delivery_date, transaction_date and delivery_time all come from these two.
     */
    public static String selectedDateForGift, timeSlot = "";
    /**
     * Balance snapshot from the session; the cart total is measured against it when the two header
     * figures are computed.
     */
    private long availableBalanceToDisplay;
    private IntentFilter intentFilter;
    private Bundle bundle;
    private BroadcastReceiver broadcastReceiverFinishHome;
    /**
     * Mode taken from the intent extra "from": "custom_order" in any letter case selects the
     * one-time order path, any other value the gift path; it decides the submit label, the
     * order_category and what submit does.
     */
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product_for_gift);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mActivity = ActivitySelectProductForGift.this;
        bundle = getIntent().getExtras();
        intentFilter = new IntentFilter();
        tomorrowDate = Utils.getTomorrowDate();
        todayDate = Utils.getCurrentDate();
        availableBalanceToDisplay = SessionManager.getAvailableBalance();

        // Extras are read before findViews runs, because findViews uses from and
        // selectedDateForGift to set the button label and the header date.
        if (bundle != null) {
            selectedDateForGift = bundle.getString("selectedDateForGift");
            timeSlot = bundle.getString("timeSlot");
            from = bundle.getString("from");
            Logg.e(TAG, "selectedDateForGift -----> " + selectedDateForGift);
            Logg.e(TAG, "timeSlot -----> " + timeSlot);
        }

        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Kept current each time the screen returns to the foreground, so the stored date follows
        // the device clock rather than the moment of creation.
        todayDate = Utils.getCurrentDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static cart when the activity is destroyed, so its quantities and
        // total do not outlive this screen.
        resetProductView();
        // The receiver is unregistered only when one was created, since unregistering a receiver
        // that was never registered throws.
        if (broadcastReceiverFinishHome != null) {
            unregisterReceiver(broadcastReceiverFinishHome);
        }
    }

    /**
     * Binds the views, sets the mode-dependent submit label and header, and draws the first totals
     * and thumbnail strip from whatever the shared cart already holds, before the product list
     * adapter is attached.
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

        if (from.equalsIgnoreCase("custom_order")) {
            tvSubmit.setText(getString(R.string.lbl_order));
        } else {
            tvSubmit.setText(getString(R.string.lbl_gift));
        }

        headerDate.setText(Utils.convertDateToddMMMyyyy(selectedDateForGift));
        // The header starts with the full session balance and zero to pay;
        // calculateTotalCartValues below replaces both with figures that take the cart into
        // account.
        headerWalletBalance.setText(String.valueOf((SessionManager.getAvailableBalance())));
        headerAvailableBalance.setText("0");
        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        availableBalanceToDisplay = SessionManager.getAvailableBalance();
        headerDate.setText(Utils.convertDateToddMMMyyyy(selectedDateForGift));
        // Both calls run before the adapter exists and use only the shared cart state, so a cart
        // left from earlier appears at once.
        addViewToHSV();
        calculateTotalCartValues();

        foodListAdapter = new FoodListAdapter(mActivity, SatvrasApp.itemDataList);
        lvFoodList.setAdapter(foodListAdapter);
    }

    /**
     * Empties the shared cart and rebuilds the totals and the list so that every row's counter
     * reads 0 again; a fresh adapter is set because rows read their counts from
     * productListQuantity each time they are drawn.
     */
    private void resetProductView() {
        tvSubmit.setText(getString(R.string.lbl_submit));
        llProductImages.removeAllViews();
        SatvrasApp.totalPrice = 0;
        SatvrasApp.productListQuantity.clear();
        calculateTotalCartValues();
        foodListAdapter = new FoodListAdapter(mActivity, SatvrasApp.itemDataList);
        lvFoodList.setAdapter(foodListAdapter);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ivBack:
                // Back clears the cart before closing, so the selection is discarded rather than
                // kept for the next visit.
                resetProductView();
                mActivity.finish();
                break;
            case R.id.tvSubmit:
                // Both checks are needed, because the map can keep entries whose quantity was
                // lowered to "0"; a non-empty map alone does not mean any unit is in the cart.
                if (getTotalCartProductQty() > 0 && SatvrasApp.productListQuantity.size() > 0) {
                    if (from.equalsIgnoreCase("custom_order")) {
                        // A custom order is delivered to the profile address, so address line one
                        // must be present; otherwise the dialog offers to open the profile screen
                        // and nothing is ordered.
                        if (Utils.checkString(SessionManager.getAddressOne())) {
                            makeCallForCustomOrder();
                        } else {
                            Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_update_profile_before_order), getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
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
                    } else {
                        // Gift path: the address screen receives the cart total and replies
                        // through onActivityResult with SELECT_ADDRESS_FOR_GIFT.
                        Intent intentSelectAddress = new Intent(mActivity, ActivitySelectGiftAddress.class);
                        Log.e("kk--check-1-", "" + SatvrasApp.totalPrice);
                        intentSelectAddress.putExtra("totalAmount", SatvrasApp.totalPrice);
                        startActivityForResult(intentSelectAddress, SELECT_ADDRESS_FOR_GIFT);
                    }
                }
                break;
        }
    }

    /**
     * Either detours through the payment screen, which reports back with PAY_MONEY_FOR_GIFT and
     * from "submit" to trigger callCustomOrder, or places the order at once when nothing is due.
     */
    private void makeCallForCustomOrder() {
        if (payAmount > 0) {
            Intent intentPayMoney = new Intent(mActivity, ActivityPayMoneyForGift.class);
            intentPayMoney.putExtra("payAmount", String.valueOf(payAmount));
            intentPayMoney.putExtra("getAmount", String.valueOf(payAmount));
            startActivityForResult(intentPayMoney, PAY_MONEY_FOR_GIFT);
        } else {
            callCustomOrder();
        }
    }

    /**
     * Builds the sales order JSON as a string from the shared cart, the session profile and the
     * given delivery data. It returns an empty string when the product list is empty or a put
     * throws, since the catch only logs. Line items are added only for products with a quantity
     * above zero, numbered from 1 in list order. With A at 2, B at 0 and C at 1, A becomes idx 1
     * and C becomes idx 2, named "New Sales Order Item 1" and "New Sales Order Item 2".
     */
    private String getRequestStringForPlaceOrder(String selectedDateForGift, String fullAddress, String occasion, String contactNumber) {
        String requestInString = "";
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            requestObject.put("base_rounded_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("base_grand_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("customer_address", SessionManager.getCustomerAddress());
            requestObject.put("contact_mobile", contactNumber);
            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            requestObject.put("delivery_date", selectedDateForGift);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Satvaras");
            requestObject.put("total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("name", "New Sales Order 1");
            requestObject.put("address_display", fullAddress);
            requestObject.put("__unsaved", "1");
            requestObject.put("delivery_status", "Not Delivered");
            requestObject.put("customer_group", "Individual");
            requestObject.put("shipping_address", "null");
            requestObject.put("apply_discount_on", "Grand Total");
            requestObject.put("doctype", "Sales Order");
            requestObject.put("transaction_date", selectedDateForGift);
            requestObject.put("status", "Draft");
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestObject.put("billing_status", "Not Billed");
            requestObject.put("order_type", "Sales");
            requestObject.put("owner", SessionManager.getMobileNumber());
            requestObject.put("base_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("rounded_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("base_net_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("net_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("terms", occasion);
            // order_category mirrors the mode held in from: a custom order is saved as "One Time
            // Order", anything else as "Gift".
            if (from.equalsIgnoreCase("custom_order")) {
                requestObject.put("order_category", "One Time Order");
            } else {
                requestObject.put("order_category", "Gift");
            }
            requestObject.put("delivery_time", timeSlot);
            // payment is included only when a payment type has been recorded; it is cleared again
            // after a successful order reply.
            if (Utils.checkString(SatvrasApp.paymentType)) {
                requestObject.put("payment", SatvrasApp.paymentType);
            }

            if (SatvrasApp.itemDataList.size() > 0) {
                JSONArray itemsArray = new JSONArray();
                int indexValue = 1;
                for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {

                    ItemModel itemModel = SatvrasApp.itemDataList.get(i);
                    JSONObject itemObject = new JSONObject();
                    // Quantities are looked up by image URL, because that is the key the adapter
                    // writes into productListQuantity.
                    int itemQty = getItemQuantity(itemModel.getImages());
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
                        // The rate follows the same rule the minus button uses when it subtracts:
                        // subscriber rate with a positive balance or when firstRechargePopup is
                        // set, standard rate otherwise.
                        if (SessionManager.getAvailableBalance() > 0) {
                            itemObject.put("rate", "" + itemModel.getSubscriber_rate());
                        } else if (SatvrasApp.firstRechargePopup) {
                            itemObject.put("rate", "" + itemModel.getSubscriber_rate());
                        } else {
                            itemObject.put("rate", "" + itemModel.getStandardRate());
                        }
                        itemObject.put("owner", SessionManager.getMobileNumber());
                        itemObject.put("item_group", "Products");
                        itemObject.put("description", itemModel.getName());
                        itemObject.put("item_code", itemModel.getName());
                        itemObject.put("parenttype", "Sales Order");
                        itemsArray.put(itemObject);
                        indexValue += 1;
                    }
                }
                requestObject.put("items", itemsArray);
                requestInString = requestObject.toString();
            }

        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }

    /**
     * Finds the cart quantity for one image URL, comparing keys case-insensitively; if several
     * keys differ only by case, the last one visited wins. Returns 0 when the cart is empty, when
     * no key matches, or when the stored text is not a whole number.
     */
    private int getItemQuantity(String name) {
        int qty = 0;
        String quantity = "0";
        if (SatvrasApp.productListQuantity.size() > 0) {
            Set<String> hSetKeys = SatvrasApp.productListQuantity.keySet();
            for (String key : hSetKeys) {
                if (key.equalsIgnoreCase(name)) {
                    quantity = SatvrasApp.productListQuantity.get(key);
                }
                Logg.e(TAG, "cart item quantity ---> " + quantity);
            }
        }
        try {
            qty = Integer.parseInt(quantity);
        } catch (Exception e) {
            Logg.e(TAG, "");
        }
        return qty;
    }

    /**
     * Routes replies by tag: "placeOrder" leads to a balance request, and "getBalance" finishes
     * the flow; any parse failure is only logged, leaving the screen as it was.
     */
    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        if (mRes != null) {
            try {
                Logg.e(TAG, "general response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                // A saved order reply carries "docs"; only then is the payment type cleared and
                // the balance fetched again, so a reply without it leaves the cart and the screen
                // unchanged.
                if (responseTag.equals("placeOrder")) {
                    Logg.e(TAG, "W_PLACE_ORDER response ===> " + mRes.toString());
                    if (jsonObject.has("docs")) {
                        SatvrasApp.paymentType = "";
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<String, String>(), "getBalance", ActivitySelectProductForGift.this, true, false, true, "GET");
                    }
                } else if (responseTag.equals("getBalance")) {
                    Logg.e(TAG, "W_GET_BALANCE response ===> " + mRes.toString());
                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        // optDouble yields NaN when the key is missing, and casting NaN to long
                        // gives 0, so an absent balance is stored as 0; fractions are dropped, so
                        // 99.9 becomes 99.
                        long availableBalance = (long) messageObject.optDouble("AvailableBalance");
                        long walletBalance = (long) messageObject.optDouble("WalletBalance");
                        SessionManager.setAvailableBalance(availableBalance);
                        SessionManager.setWalletBalance(walletBalance);

                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_order_placed_successfully), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                // On OK the header is refreshed, the cart cleared, the
                                // FinishTimeSlotForGift and FinishGiftDate broadcasts sent and
                                // this screen closed; the negative choice only closes the dialog.
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    headerWalletBalance.setText(String.valueOf((SessionManager.getAvailableBalance())));
                                    headerAvailableBalance.setText("0");
                                    resetProductView();
                                    sendBroadCast();
                                    sendBroadCastFinishGiftDate();
                                    mActivity.finish();
                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
                                }
                            }
                        });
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
     * Per-instance flag: at zero balance the first plus tap only shows the not-enough-balance
     * dialog and adds nothing, and later taps add items.
     */
    boolean firstPopup = false;

    /**
     * Recharge opens the wallet screen with from set to "Gift"; Continue just closes the dialog,
     * after which further plus taps add items.
     */
    private void showMessageForNotEnoughBalance() {
        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_not_enough_balance_please_recharge), getString(R.string.lbl_recharge), "Continue", new InterfaceCallBackAction() {
            @Override
            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                if (which.equals(DialogAction.POSITIVE)) {
                    dialog.dismiss();
                    Intent intentMyWallet = new Intent(mActivity, ActivityMyWallet.class);
                    intentMyWallet.putExtra("from", "Gift");
                    startActivity(intentMyWallet);
                } else if (which.equals(DialogAction.NEGATIVE)) {
                    dialog.dismiss();

                }
            }
        });
    }

    /**
     * Recomputes the display balance as the session balance plus the current cart total; for
     * example, 300 + 120 gives 420.
     */
    private void addOrderTotalToAvailableBalance() {
        availableBalanceToDisplay = SessionManager.getAvailableBalance();
        availableBalanceToDisplay = availableBalanceToDisplay + SatvrasApp.totalPrice;
    }

    /**
     * Fills the header and the totals from availableBalanceToDisplay and the cart total. With a
     * balance of 500 and a total of 650, the wallet figure is clamped to 0 and the amount to pay
     * is 650 - 500 = 150; with a total of 300 it shows 200 and 0. The product count sums every
     * stored quantity, zero entries included, and each value must parse as an integer.
     */
    private void calculateTotalCartValues() {

        long availableBal = availableBalanceToDisplay - SatvrasApp.totalPrice;
        if (availableBal < 0) {
            availableBal = 0;
        }
        headerWalletBalance.setText(String.valueOf(availableBal));
        Log.e("kk-aa-a-", "" + availableBalanceToDisplay);
        Log.e("kk-aa-a--", "" + SatvrasApp.totalPrice);
        if (SatvrasApp.totalPrice <= availableBalanceToDisplay) {
            headerAvailableBalance.setText("0");
        } else {
            headerAvailableBalance.setText("" + (SatvrasApp.totalPrice - availableBalanceToDisplay));
        }

        tvTotalAmount.setText(String.valueOf(SatvrasApp.totalPrice));
        int totalProductQuantity = 0;
        String quantity;
        if (SatvrasApp.productListQuantity.size() > 0) {

            Set<String> hSetKeys = SatvrasApp.productListQuantity.keySet();
            for (String key : hSetKeys) {
                quantity = SatvrasApp.productListQuantity.get(key);
                int qty = Integer.parseInt(quantity);
                totalProductQuantity += qty;
            }
        }
        tvTotalProduct.setText(String.valueOf(totalProductQuantity));
    }

    /**
     * Same sum as in calculateTotalCartValues, returned instead of shown; submit uses it to check
     * that at least one unit is in the cart.
     */
    private int getTotalCartProductQty() {
        int totalProductQuantity = 0;
        String quantity = "";
        if (SatvrasApp.productListQuantity.size() > 0) {

            Set<String> hSetKeys = SatvrasApp.productListQuantity.keySet();
            for (String key : hSetKeys) {
                quantity = SatvrasApp.productListQuantity.get(key);
                int qty = Integer.parseInt(quantity);
                totalProductQuantity += qty;
            }
        }
        return totalProductQuantity;
    }

    /**
     * Rebuilds the thumbnail strip from scratch on each call, adding one tile for each product
     * with a quantity above zero, so an item reduced to 0 disappears. Tiles follow the map's key
     * order, not the list order.
     */
    public void addViewToHSV() {
        hsvItems.setVisibility(View.VISIBLE);
        llProductImages.removeAllViews();
        for (String key : SatvrasApp.productListQuantity.keySet()) {
            int qty = Integer.parseInt(SatvrasApp.productListQuantity.get(key));
            if (qty > 0) {
                final View rawProductView = LayoutInflater.from(mActivity).inflate(R.layout.raw_product_image_with_quantity, null);
                final ImageView ivProductImage = (ImageView) rawProductView.findViewById(R.id.ivProductImage);
                final TextView tvProductCount = (TextView) rawProductView.findViewById(R.id.tvProductCount);
                tvProductCount.setText(String.valueOf(qty));

                Log.e("key-log----1-", key);
                Log.e("key-log----2-", String.valueOf(qty));

                // Thumbnail URL: "ico" inserted before the file extension of the image URL
                int dotposition = key.lastIndexOf(".");
                // Example: the key images/milk.jpg gives the format .jpg, the split leaves
                // images/milk, and the thumbnail requested is images/milkico.jpg; this relies on
                // each key carrying a file extension.
                String format = key.substring(dotposition, key.length());
                String splitUrlName = key.split(format)[0];
                Log.e("path-prod-22---", splitUrlName + "ico" + format);

                // The listener leaves every callback empty, so loading and display are governed
                // only by the shared commonOptions.
                ImageLoader.getInstance().displayImage(splitUrlName + "ico" + format, ivProductImage, SatvrasApp.commonOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                llProductImages.addView(rawProductView);
            }
        }
    }

    /**
     * Only RESULT_OK replies are handled; a payment or address screen closed any other way leaves
     * the cart as it is and places nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PAY_MONEY_FOR_GIFT) {

                // A payment reply continues the custom order only when its from extra is "submit".
                String from = data.getStringExtra("from");
                if (from.equalsIgnoreCase("submit")) {
                    callCustomOrder();
                }
            }
            if (requestCode == SELECT_ADDRESS_FOR_GIFT) {
                String from = data.getStringExtra("from");
                if (from.equalsIgnoreCase("submit")) {
                    String userName = data.getStringExtra("userName"),
                            address1 = data.getStringExtra("address1"),
                            address2 = data.getStringExtra("address2"),
                            pincode = data.getStringExtra("pincode"),
                            contactNumber = data.getStringExtra("contactNumber"),
                            city = data.getStringExtra("city"),
                            occasion = data.getStringExtra("occasion");

                    // When Utils.checkString rejects the note, "No Note" is sent as the order's
                    // terms instead.
                    if (!Utils.checkString(occasion)) {
                        occasion = "No Note";
                    }

                    // Example: user U, lines L1 and L2, city C and pincode 400001 give "U, L1, L2,
                    // C, 400001", stored as address_display.
                    String fullAddress = userName + ", " + address1 + ", " + address2 + ", " + city + ", " + pincode;


                    String doc = getRequestStringForPlaceOrder(selectedDateForGift, fullAddress, occasion, contactNumber);
                    Logg.e(TAG, " place order request =====> " + doc);

                    // The order is sent as form fields, namely the savedocs command, the action
                    // Save and the JSON above as doc; the "placeOrder" tag routes the reply to
                    // onRetrofitResponse.
                    HashMap<String, String> hmap = new HashMap<>();
                    hmap.put("cmd", "frappe.desk.form.save.savedocs");
                    hmap.put("action", "Save");
                    hmap.put("doc", doc);

                    Logg.e(TAG, "<======= Place Order Called =======>");
                    callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", ActivitySelectProductForGift.this, true, false, true, "POST");
                }
            }
        }
    }

    /**
     * Places a custom order under the profile's own name, address and mobile number with the fixed
     * note "No Note", building and posting the same request as the gift path.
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
        String doc = getRequestStringForPlaceOrder(selectedDateForGift, fullAddress, occasion, contactNumber);
        Logg.e(TAG, " place order request =====> " + doc);

        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);

        Logg.e(TAG, "<======= Place Order Called =======>");
        callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", ActivitySelectProductForGift.this, true, false, true, "POST");
    }

    /**
     * Sent after a confirmed order, carrying only the action FinishTimeSlotForGift and no extras.
     */
    private void sendBroadCast() {
        Intent intent = new Intent();
        intent.setAction("FinishTimeSlotForGift");
        sendBroadcast(intent);
    }

    /**
     * Sent right after the time slot broadcast, carrying only the action FinishGiftDate and no
     * extras.
     */
    private void sendBroadCastFinishGiftDate() {
        Intent intent = new Intent();
        intent.setAction("FinishGiftDate");
        sendBroadcast(intent);
    }

    /**
     * Shows each product from the list it is given and edits the shared cart straight from each
     * row's plus and minus buttons, then redraws this activity's totals and strip after every
     * change.
     */
    public class FoodListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<ItemModel> dataList;
        private Context context;

        public FoodListAdapter(Context context, ArrayList<ItemModel> data) {
            this.context = context;
            this.dataList = data;
            this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        /**
         * Reuses recycled rows through the Cell holder stored as the view's tag, so views are
         * looked up only when a row is first inflated; listeners are set again on each bind so
         * they act on the product now shown.
         */
        @Override
        public View getView(int position, View v, ViewGroup viewGroup) {
            View cellView = v;
            Cell cell;
            if (v == null) {
                cell = new Cell();
                cellView = this.layoutInflater.inflate(R.layout.raw_home_food_item, null);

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

                cellView.setTag(cell);
            } else {
                cell = (Cell) cellView.getTag();
            }

            final ItemModel data = dataList.get(position);
            // The row always shows the standard rate, even when the subscriber rate is the one
            // added to the total.
            cell.tvProductPrice.setText(String.valueOf(data.getStandardRate()));
            cell.tvProductPackSize.setText(String.valueOf(data.getNetWeight()));
            cell.tvProductName.setText(data.getName());
            cell.tvProductPackSizeUnit.setText(data.getWeightUom());

            // The counter is restored from the cart on each bind, since a recycled row may still
            // show another product's count.
            if (SatvrasApp.productListQuantity.containsKey(data.getImages())) {
                cell.tvProductCount.setText(SatvrasApp.productListQuantity.get(data.getImages()));
            } else {
                cell.tvProductCount.setText("0");
            }


            final Cell finalCell = cell;
            // Adding a unit takes one of two paths. With a positive session balance it adds at
            // once at the subscriber rate. At zero balance, the first tap per activity only shows
            // the recharge dialog. Later taps add the unit, showing a one-off cash-collection
            // notice while firstPopupCOD is set, and price it at the subscriber rate if
            // firstRechargePopup is set, else at the standard rate. Rates go through intValue, so
            // 45.5 adds 45.
            cell.ivPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    float currentSelectedQtyPrice = 0;

                    currentSelectedQtyPrice = data.getStandardRate().intValue();

                    if (SessionManager.getAvailableBalance() > 0) {
                        // The count is read back from the row's text, which matches the stored
                        // cart value because both are written together below.
                        int count = Integer.parseInt(finalCell.tvProductCount.getText().toString());
                        count += 1;
                        finalCell.tvProductCount.setText(count + "");
                        if ((SessionManager.getAvailableBalance() > 0)) {
                            SatvrasApp.totalPrice = SatvrasApp.totalPrice + data.getSubscriber_rate().intValue();
                        } else {
                            SatvrasApp.totalPrice = SatvrasApp.totalPrice + data.getStandardRate().intValue();
                        }
                        // Stored under the image URL as a string; basketFoodList keeps the product
                        // by name and is filled only once per name.
                        SatvrasApp.productListQuantity.put(data.getImages(), count + "");
                        if (!SatvrasApp.basketFoodList.containsKey(data.getName())) {
                            SatvrasApp.basketFoodList.put(data.getName(), data);
                        }
                        calculateTotalCartValues();
                        addViewToHSV();
                    } else {
                        if (!firstPopup) {
                            firstPopup = true;
                            showMessageForNotEnoughBalance();
                        } else {
                            if (SatvrasApp.firstPopupCOD) {
                                SatvrasApp.firstPopupCOD = false;
                                MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(context);
                                materialDialog.content("You can place only one order as a subscriber before cash collection. Further order will not be under subscription until payment is received.")
                                        .title(getString(R.string.app_name))
                                        .autoDismiss(false)
                                        .canceledOnTouchOutside(false)
                                        .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE);
                                materialDialog.positiveText("Ok")
                                        .positiveColor(Color.WHITE)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        });
                                materialDialog.show();
                            }

                            int count = Integer.parseInt(finalCell.tvProductCount.getText().toString());
                            count += 1;
                            finalCell.tvProductCount.setText(count + "");

                            if (SatvrasApp.firstRechargePopup) {
                                SatvrasApp.totalPrice = SatvrasApp.totalPrice + data.getSubscriber_rate().intValue();
                            } else {
                                SatvrasApp.totalPrice = SatvrasApp.totalPrice + data.getStandardRate().intValue();
                            }

                            SatvrasApp.productListQuantity.put(data.getImages(), count + "");
                            if (!SatvrasApp.basketFoodList.containsKey(data.getName())) {
                                SatvrasApp.basketFoodList.put(data.getName(), data);
                            }
                            Logg.e(TAG, "SatvrasApp.totalPrice ---> " + SatvrasApp.totalPrice);
                            calculateTotalCartValues();
                            addViewToHSV();
                        }
                    }
                }
            });

            // Removes one unit when the count is above 0, subtracting with the same rate rule the
            // order builder uses. For example, at count 2 with a subscriber rate of 40 and a
            // positive balance, the count becomes 1 and the total drops by 40. At 0 the product
            // leaves basketFoodList, but its cart map entry stays as "0".
            cell.ivMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int countNum = Integer.parseInt(finalCell.tvProductCount.getText().toString());
                    if (countNum > 0) {
                        countNum -= 1;
                        finalCell.tvProductCount.setText(countNum + "");
                        if (SessionManager.getAvailableBalance() > 0) {
                            SatvrasApp.totalPrice = SatvrasApp.totalPrice - data.getSubscriber_rate().intValue();
                        } else if (SatvrasApp.firstRechargePopup) {
                            SatvrasApp.totalPrice = SatvrasApp.totalPrice - data.getSubscriber_rate().intValue();
                        } else {
                            SatvrasApp.totalPrice = SatvrasApp.totalPrice - data.getStandardRate().intValue();
                        }
                        SatvrasApp.productListQuantity.put(data.getImages(), countNum + "");
                        calculateTotalCartValues();
                        if (countNum == 0) {
                            if (SatvrasApp.basketFoodList.containsKey(data.getName())) {
                                SatvrasApp.basketFoodList.remove(data.getName());
                            }
                        }
                        addViewToHSV();
                    }
                }
            });

            // The image is hidden when loading starts and shown again only when loading completes,
            // so a recycled row does not flash the previous product's picture.
            String imageURL = data.getImages();
            ImageLoader.getInstance().displayImage(imageURL, cell.ivProductImage, SatvrasApp.commonOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    finalCell.ivProductImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    finalCell.ivProductImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            return cellView;
        }
    }

    /**
     * View holder for one row, stored as the row's tag so that recycled rows skip findViewById.
     */
    static class Cell {
        public ImageView ivProductImage, ivMinus, ivPlus;
        public TextView tvProductName, tvMrpLabel, tvProductPrice, tvpackSizeLabel, tvProductPackSize, tvProductPackSizeUnit, tvProductCount;
    }
}
