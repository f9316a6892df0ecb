/*
 * Shows the product catalogue for a custom kit, custom order or gift order on a chosen delivery
 * date and lets the user build a cart, then places the order. The cart lives in shared static
 * state on SatvrasApp: totalPrice, the name-to-quantity map productListQuantity, basketFoodList
 * and the item list the adapter shows. Each plus or minus tap in FoodListAdapter updates that
 * state and payAmount, the part of the cart not covered by the available balance, then redraws the
 * totals and the thumbnail strip. Submit goes to a payment screen when payAmount is above zero,
 * otherwise straight to callCustomOrder, which posts a sales-order JSON built by
 * getRequestStringForPlaceOrder. A "placeOrder" response triggers a balance fetch, and the
 * "getBalance" response stores the new balances, clears the cart and closes the screen.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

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
import java.util.Iterator;
import java.util.Set;

import listeners.InterfaceCallBackAction;

import model.ItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for back and submit, and as the RetroFitResponse sink for the
 * calls it starts through callWB, routed by response tag.
 */
public class ActivitySelectProductForCustomKit extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {

    private ActivitySelectProductForCustomKit mActivity;
    private String TAG = getClass().getSimpleName();
    private Bundle bundle;
    private IntentFilter intentFilter;
    private TextView tvTotalAmount, tvTotalProduct, tvTotalAmountLabel, tvTotalProductLabel, tvSubmit, headerDate, headerWalletBalance, headerAvailableBalance, tvPayAmount;
    private String selectedDateForCustomKit;
    private ListView lvFoodList;
    private ImageView ivBack;
    private String todayDate, tomorrowDate;
    private FoodListAdapter foodListAdapter;
    /**
     * Base value for the header's available balance; calculateTotalCartValues subtracts the cart
     * total from it, so it holds the session balance plus any cart total that existed when the
     * screen opened.
     */
    private long availableBalanceToDisplay;
    /**
     * Running amount the user must pay on top of the balance; it grows on plus taps that exceed
     * the shown balance and shrinks on minus taps once the shown balance is zero, never going
     * below zero.
     */
    private long payAmount = 0;
    private BroadcastReceiver broadcastReceiverFinishHome;
    private String timeSlot = "";
    private RelativeLayout rlBottom;
    private LinearLayout llAmount, llProductImages;
    /**
     * Screen mode from the launching intent; "custom_order" and "customkit" label submit as an
     * order, anything else as a gift, and "custom_order" also changes the submit path and the
     * order_category sent.
     */
    private String from = "";
    private HorizontalScrollView hsvItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews runs, since findViews reads the header views and
        // fills them at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product_for_customkit);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        bundle = getIntent().getExtras();
        intentFilter = new IntentFilter();
        tomorrowDate = Utils.getTomorrowDate();
        todayDate = Utils.getCurrentDate();
        // Overwritten again in findViews with the same session value, where the cart total is then
        // added to it.
        availableBalanceToDisplay = SessionManager.getAvailableBalance();
        if (bundle != null) {
            selectedDateForCustomKit = bundle.getString("selectedDateForCustomkit");
            timeSlot = bundle.getString("timeSlot");
            // The default keeps from non-null so the equalsIgnoreCase checks in findViews and
            // onClick work when the extra is absent; with no extras at all, from stays at its
            // initializer "".
            from=bundle.getString("from", "");

            Log.e(TAG, "selectedDateForGift -----> " + selectedDateForCustomKit);
            Log.e(TAG, "timeSlot -----> " + from);
        }

        // Reads the extras above, so it has to run after they are loaded.
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the date stays current if the screen is kept open past
        // midnight.
        todayDate = Utils.getCurrentDate();
    }

    /**
     * Clearing the cart here means the shared cart state is emptied whenever this screen is
     * destroyed, whatever route led out of it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetProductView();
        // The receiver is only unregistered when one was assigned, since unregistering a receiver
        // that was never registered throws.
        if (broadcastReceiverFinishHome != null) {
            unregisterReceiver(broadcastReceiverFinishHome);
        }
    }

    /**
     * Binds views, picks the submit label from the mode, fills the header and then builds the cart
     * display from the shared static cart, so a cart left over from earlier shows its thumbnails
     * and totals at once.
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
        hsvItems=(HorizontalScrollView)findViewById(R.id.hsvItems);
        llProductImages=(LinearLayout)findViewById(R.id.llProductImages);
        // Both order modes get the same label; every other mode, including the empty default, gets
        // the gift label.
        if(from.equalsIgnoreCase("custom_order")) {
            tvSubmit.setText(getString(R.string.lbl_order));
        }
        else  if(from.equalsIgnoreCase("customkit")) {
            tvSubmit.setText(getString(R.string.lbl_order));
        }else{
            tvSubmit.setText(getString(R.string.lbl_gift));
        }
        headerDate.setText(Utils.convertDateToddMMMyyyy(selectedDateForCustomKit));
        headerWalletBalance.setText("" + SessionManager.getWalletBalance());
        headerAvailableBalance.setText("" + SessionManager.getAvailableBalance());

        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // Restarts the display base from the session value so the cart total below is added only
        // once.
        availableBalanceToDisplay = SessionManager.getAvailableBalance();
        headerDate.setText(Utils.convertDateToddMMMyyyy(selectedDateForCustomKit));
        addViewToHSV();
       // Adds back the existing cart total so the header keeps showing the session balance: with a
       // session balance of 500 and a cart of 120 the base becomes 620, and
       // calculateTotalCartValues shows 620 - 120 = 500.
       if (SatvrasApp.totalPrice > 0) {
            availableBalanceToDisplay = availableBalanceToDisplay + SatvrasApp.totalPrice;
            headerAvailableBalance.setText(String.valueOf(availableBalanceToDisplay));
        }
        // Must follow the adjustment above, since it derives the shown balance from
        // availableBalanceToDisplay.
        calculateTotalCartValues();
        // The adapter is handed the shared item list itself, so the rows show the same objects the
        // order request later walks.
        foodListAdapter = new FoodListAdapter(mActivity, SatvrasApp.itemDataList);
        lvFoodList.setAdapter(foodListAdapter);
    }

    /**
     * Empties the shared cart (price and quantities), clears the thumbnail strip and rebinds a
     * fresh adapter so every row count reads 0 again; payAmount and basketFoodList are left as
     * they are.
     */
    private void resetProductView(){
        tvSubmit.setText(getString(R.string.lbl_submit));
        llProductImages.removeAllViews();
        SatvrasApp.totalPrice = 0;
        SatvrasApp.productListQuantity.clear();
        calculateTotalCartValues();
        foodListAdapter = new FoodListAdapter(mActivity, SatvrasApp.itemDataList);
        lvFoodList.setAdapter(foodListAdapter);
    }
    /**
     * Back clears the cart before finishing; submit checks the cart size, then picks the payment
     * or order path by mode and payAmount.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivBack:
                resetProductView();
                mActivity.finish();
                break;

            case R.id.tvSubmit:
                // Needs at least four units in total across all products, so three of one product
                // is refused while two each of two products passes.
                if(getTotalCartProductQty()>3  && SatvrasApp.productListQuantity.size()>0){
                    // Custom orders need a saved first address line, because callCustomOrder
                    // builds the delivery address from the session profile.
                    if (from.equalsIgnoreCase("custom_order")) {
                        if (Utils.checkString(SessionManager.getAddressOne())) {
                            makeCallForCustomOrder();
                        } else {
                            Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_update_profile_before_order), getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
                                @Override
                                public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                    // Only the positive button opens the profile screen; the
                                    // dialog is created with an empty negative label.
                                    if (which == DialogAction.POSITIVE) {
                                        dialog.dismiss();
                                        Intent intentProfile = new Intent(mActivity, ActivityMyProfile.class);
                                        startActivity(intentProfile);

                                    }
                                }
                            });
                        }
                    }
                    else {
                        // check pay money
                        if (payAmount > 0) {
                            // Both amount extras carry the same value, and the screen is told it
                            // came from the custom kit flow with the chosen time slot.
                            Log.e(TAG, "If payAmount ===> " + payAmount);
                            Intent intentPayMoney = new Intent(mActivity, ActivityPayMoney.class);
                            intentPayMoney.putExtra("fromScreen", "selectTrialKit");
                            intentPayMoney.putExtra("timeSlot", timeSlot);
                            intentPayMoney.putExtra("payAmount", String.valueOf(payAmount));
                            intentPayMoney.putExtra("getAmount", String.valueOf(payAmount));
                            intentPayMoney.putExtra("from", "customkit");

                            // Request code 20 is used here, while onActivityResult acts only on
                            // PAY_MONEY_FOR_GIFT and SELECT_ADDRESS_FOR_GIFT.
                            startActivityForResult(intentPayMoney, 20);
                        } else {
                            // Nothing is owed beyond the balance, so the order is placed at once
                            // with the profile address.
                            callCustomOrder();
                        }
                    }
                }
                else{
                    Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_minimum_four_product_needed), getString(R.string.lbl_ok));

                }

                break;
        }
    }

    /**
     * Custom-order path for submit: sends the user to the gift payment screen when part of the
     * cart has to be paid, otherwise places the order directly; a successful payment comes back
     * through onActivityResult as PAY_MONEY_FOR_GIFT.
     */
    private void makeCallForCustomOrder() {
        if (payAmount > 0) {
            Intent intentPayMoney = new Intent(mActivity, ActivityPayMoneyForGift.class);
            intentPayMoney.putExtra("payAmount", String.valueOf(payAmount));
            intentPayMoney.putExtra("getAmount", String.valueOf(payAmount));
            startActivityForResult(intentPayMoney, PAY_MONEY_FOR_GIFT);
        }else{
            callCustomOrder();
        }
    }

    /**
     * Builds the sales-order document as a JSON string, with header totals taken from
     * SatvrasApp.totalPrice and line items from the shared item list and quantity map; it returns
     * "" when the item list is empty or any JSON step throws.
     */
    private String getRequestStringForPlaceOrder(String deliveryDate, String fullAddress, String terms,String contactNumber) {
        String requestInString = "";
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            // Every total field carries the same cart total, sent as a string.
            requestObject.put("base_rounded_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("base_grand_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("customer_address", SessionManager.getCustomerAddress());
            requestObject.put("contact_mobile", contactNumber);

            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            requestObject.put("delivery_date", deliveryDate);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Acme Juices");
            requestObject.put("total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("name", "New Sales Order 1");
            requestObject.put("address_display", fullAddress);
            requestObject.put("__unsaved", "1");
            requestObject.put("delivery_status", "Not Delivered");
            requestObject.put("customer_group", "Individual");
            requestObject.put("shipping_address", "null");
            requestObject.put("apply_discount_on", "Grand Total");
            requestObject.put("doctype", "Sales Order");
            requestObject.put("transaction_date", deliveryDate);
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
            requestObject.put("terms", terms);
            // The category follows the mode: custom orders are one-time orders, every other mode
            // is sent as a trial kit.
            if(from.equalsIgnoreCase("custom_order")){
                requestObject.put("order_category", "One Time Order");
            }else{
                requestObject.put("order_category", "Trial Kit");

            }
            requestObject.put("delivery_time", timeSlot);
            requestObject.put("payment", "Paid");
            // With an empty item list no items array is added and the empty string set above is
            // returned.
            if (SatvrasApp.itemDataList.size() > 0) {
                JSONArray itemsArray = new JSONArray();
                // Line numbers run only over included items: for items A (qty 0), B (qty 2) and C
                // (qty 1), B gets idx 1 and C gets idx 2.
                int indexValue = 1;
                for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {
                    ItemModel itemModel = SatvrasApp.itemDataList.get(i);
                    JSONObject itemObject = new JSONObject();
                    int itemQty = getItemQuantity(itemModel.getName());
                    // Products with no quantity in the cart are left out of the order.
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
                        itemObject.put("rate", itemModel.getStandardRate() + "");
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
            // The message is logged and the method goes on to return whatever string was built so
            // far, "" if the failure came before the conversion.
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }

    /**
     * Looks up a product's cart quantity by name without regard to case; if several keys match,
     * the last one iterated wins.
     */
    private int getItemQuantity(String name) {
        int qty = 0;
        String quantity = "0";

        // With an empty map the default "0" is parsed and 0 is returned.
        if (SatvrasApp.productListQuantity.size() > 0) {
            Set keys = SatvrasApp.productListQuantity.keySet();
            for (Iterator i = keys.iterator(); i.hasNext(); ) {
                String key = (String) i.next();
                if (key.equalsIgnoreCase(name)) {
                    quantity = SatvrasApp.productListQuantity.get(key);
                }
                Log.e(TAG, "cart item quantity ---> " + quantity);
            }
        }
        // A value that is not an integer string is caught here and leaves the result at 0.
        try {
            qty = Integer.parseInt(quantity);
        } catch (Exception ex) {
            Logg.e(TAG, "");
        }
        return qty;
    }

    /**
     * Handles the two calls this screen makes in sequence: the order post tagged "placeOrder",
     * then the balance fetch tagged "getBalance". A null response is ignored and any parse error
     * is only logged.
     */
    @Override
    public void onRetrofitResponse(int Code, Object mRes, String ResponseTag) {
        if (mRes != null) {
            try {
                Log.e(TAG, "general response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                if (ResponseTag.equals("placeOrder")) {
                    Log.e(TAG, "W_PLACE_ORDER response ===> " + mRes.toString());
                    // The order is treated as saved only when the reply carries "docs"; otherwise
                    // no balance fetch is made and no message is shown.
                    if (jsonObject.has("docs")) {
                        SatvrasApp.paymentType = "";
                        // The balance is fetched again after the order because the order changes
                        // the stored balances.
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<String, String>(), "getBalance", this, true, false, true, "GET");
                    }
                } else if (ResponseTag.equals("getBalance")) {
                    Log.e(TAG, "W_GET_BALANCE response ===> " + mRes.toString());
                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        // optDouble gives NaN for a missing key and the long cast turns NaN into
                        // 0, so a missing balance is stored as 0; fractions are truncated, so
                        // 149.9 becomes 149.
                        long availableBalance = (long) messageObject.optDouble("AvailableBalance");
                        long walletBalance = (long) messageObject.optDouble("WalletBalance");
                        SessionManager.setAvailableBalance(availableBalance);
                        SessionManager.setWalletBalance(walletBalance);

                        // The success dialog is created with a null negative label, so in practice
                        // the positive branch, which clears the cart and closes the screen, is the
                        // one taken.
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_order_placed_successfully), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    headerWalletBalance.setText("" + SessionManager.getWalletBalance());
                                    headerAvailableBalance.setText("" + SessionManager.getAvailableBalance());
                                    // Clears the shared cart before finishing so the next screen
                                    // that reads it starts empty.
                                    resetProductView();
                                    // Both broadcasts go out before finish so any screens
                                    // registered for these actions can react to the completed
                                    // order.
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
    public void onRetrofitError(int Code, String mError, String ResponseTag) {

    }


    /**
     * Shows the not-enough-balance message; both buttons only dismiss the dialog.
     */
    private void showMessageForNotEnoughBalance() {
        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_not_enough_balance), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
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
     * Recomputes the display base the same way findViews does, session balance plus cart total,
     * without refreshing the header.
     */
    private void addOrderTotalToAvailableBalance() {
        availableBalanceToDisplay = SessionManager.getAvailableBalance();
        availableBalanceToDisplay = availableBalanceToDisplay + SatvrasApp.totalPrice;
    }


    /**
     * Redraws the header balance, the cart total and the unit count from the shared cart state; it
     * is called after every cart change and on reset.
     */
    private void calculateTotalCartValues() {
        // The shown balance is floored at zero: a base of 30 with a cart of 50 shows 0 rather than
        // -20, and the plus and minus handlers read this shown value back.
        long availableBal = availableBalanceToDisplay - SatvrasApp.totalPrice;
        if (availableBal < 0) {
            availableBal = 0;
        }
        headerAvailableBalance.setText(String.valueOf(availableBal));
        tvTotalAmount.setText(String.valueOf(SatvrasApp.totalPrice));
        int totalProductQuantity = 0;
        if (SatvrasApp.productListQuantity.size() > 0) {
            Set keys = SatvrasApp.productListQuantity.keySet();
            for (Iterator i = keys.iterator(); i.hasNext(); ) {
                String key = (String) i.next();
                String quantity = SatvrasApp.productListQuantity.get(key);
                Logg.e(TAG, "quantity ---> " + quantity);
                // Quantities are stored as strings, so each value must parse as an int or
                // NumberFormatException escapes this method.
                int qty = Integer.parseInt(quantity);
                Logg.e(TAG, "quantity ---> " + qty);
                totalProductQuantity = totalProductQuantity + qty;
                Logg.e(TAG, "totalProductQuantity ---> " + totalProductQuantity);
            }
        }

        tvTotalProduct.setText(String.valueOf(totalProductQuantity));
    }

    /**
     * Sums the units in the cart without touching the UI; submit uses it to enforce the four-unit
     * minimum.
     */
    private int getTotalCartProductQty() {
        int totalProductQuantity = 0;
        if (SatvrasApp.productListQuantity.size() > 0) {
            Set keys = SatvrasApp.productListQuantity.keySet();
            for (Iterator i = keys.iterator(); i.hasNext(); ) {
                String key = (String) i.next();
                String quantity = SatvrasApp.productListQuantity.get(key);
                Logg.e(TAG, "quantity ---> " + quantity);
                int qty = Integer.parseInt(quantity);
                Logg.e(TAG, "quantity ---> " + qty);
                totalProductQuantity = totalProductQuantity + qty;
                Logg.e(TAG, "totalProductQuantity ---> " + totalProductQuantity);
            }
        }

        return totalProductQuantity;
    }

    /**
     * Rebuilds the thumbnail strip from scratch on each call, one inflated view per product with a
     * positive quantity.
     */
    public void addViewToHSV() {
        hsvItems.setVisibility(View.VISIBLE);
        // Clearing first keeps thumbnails from piling up, since it is called after every plus or
        // minus tap.
        llProductImages.removeAllViews();
        Set keys = SatvrasApp.productListQuantity.keySet();
        for (Iterator i = keys.iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            // Products whose count went down to 0 stay in the map as "0" and are skipped below.
            int qty = Integer.parseInt(SatvrasApp.productListQuantity.get(key));
            if (qty > 0) {
                View rawProductView = LayoutInflater.from(mActivity).inflate(R.layout.raw_product_image_with_quantity, null);
                ImageView ivProductImage = (ImageView) rawProductView.findViewById(R.id.ivProductImage);
                TextView tvProductCount = (TextView) rawProductView.findViewById(R.id.tvProductCount);
                tvProductCount.setText(String.valueOf(qty));
             // The image is chosen by a case-insensitive match on the product name; other names
             // keep whatever image the inflated layout holds.
             if (key.equalsIgnoreCase("balance")) {
                    ivProductImage.setImageResource(R.drawable.balance);
                } else if (key.equalsIgnoreCase("power")) {
                    ivProductImage.setImageResource(R.drawable.power);
                } else if (key.equalsIgnoreCase("energy")) {
                    ivProductImage.setImageResource(R.drawable.energy);
                } else if (key.equalsIgnoreCase("heart")) {
                    ivProductImage.setImageResource(R.drawable.heart);
                } else if (key.equalsIgnoreCase("Wheatgrass Shot")) {
                    ivProductImage.setImageResource(R.drawable.wheatgrass);
                }
                llProductImages.addView(rawProductView);
            }
        }
    }

    /**
     * View holder kept in each row's tag so recycled rows skip the findViewById lookups.
     */
    static class Cell {
        public ImageView ivProductImage, ivPlus, ivMinus;
        public TextView tvProductCount, tvProductName, tvProductPrice, tvProductPackSize, tvProductPackSizeUnit, tvMrpLabel, tvpackSizeLabel;
        public ProgressBar pbLoading;
    }

    /**
     * Lists the products with plus and minus controls; each tap edits the shared cart state
     * directly and updates the row's count text itself, without notifying the adapter.
     */
    public class FoodListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<ItemModel> dataList;
        private LayoutInflater layoutInflater;

        public FoodListAdapter(Context context, ArrayList<ItemModel> dataList) {
            this.context = context;
            // Keeps a reference to the list passed in, so changes made to that list elsewhere show
            // up in the adapter.
            this.dataList = dataList;
            layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
         * Reuses the row's holder when the view is recycled, fills price, pack size and name, and
         * takes the count from the cart map by exact name, or "0" if the name is absent.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final Cell cell;
            if (view == null) {

                cell = new Cell();
                view = layoutInflater.inflate(R.layout.raw_home_food_item, null);
                cell.ivProductImage = (ImageView) view.findViewById(R.id.ivProductImage);
                cell.tvProductName = (TextView) view.findViewById(R.id.tvProductName);
                cell.tvMrpLabel = (TextView) view.findViewById(R.id.tvMrpLabel);
                cell.tvProductPrice = (TextView) view.findViewById(R.id.tvProductPrice);
                cell.tvpackSizeLabel = (TextView) view.findViewById(R.id.tvpackSizeLabel);
                cell.tvProductPackSize = (TextView) view.findViewById(R.id.tvProductPackSize);
                cell.tvProductPackSizeUnit = (TextView) view.findViewById(R.id.tvProductPackSizeUnit);
                cell.ivMinus = (ImageView) view.findViewById(R.id.ivMinus);
                cell.tvProductCount = (TextView) view.findViewById(R.id.tvProductCount);
                cell.ivPlus = (ImageView) view.findViewById(R.id.ivPlus);
                cell.pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
                view.setTag(cell);
            } else {
                cell = (Cell) view.getTag();
            }

            final ItemModel data = dataList.get(position);

            cell.tvProductPrice.setText(String.valueOf(data.getStandardRate()));
            cell.tvProductPackSize.setText(String.valueOf(data.getNetWeight()));
            cell.tvProductName.setText(data.getName());

            // containsKey is case-sensitive, unlike getItemQuantity, so the row shows a count only
            // for a key spelled exactly like the item name.
            if(SatvrasApp.productListQuantity.containsKey(data.getName())){
                cell.tvProductCount.setText(SatvrasApp.productListQuantity.get(data.getName()));
            }else {
                cell.tvProductCount.setText("0");
            }

            // Listeners are set again on every bind, so a recycled row always acts on its current
            // item and holder.
            cell.ivPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The balance is read back from the header text, which
                    // calculateTotalCartValues floors at zero; text that does not parse leaves it
                    // at 0.
                    String avlBalStr = headerAvailableBalance.getText().toString();
                    long avalBal = 0;
                    try {
                        avalBal = Long.parseLong(avlBalStr);
                    } catch (Exception ex) {

                    }

                    // The count comes from the row's own text, which getView keeps in step with
                    // the cart map.
                    int count = Integer.parseInt(cell.tvProductCount.getText().toString());
                    count++;
                    cell.tvProductCount.setText("" + count);

                    // intValue drops any fraction of the rate, so a rate of 49.5 adds 49 to the
                    // cart total and to payAmount.
                    float groupItemPrice = data.getStandardRate().intValue();
                    SatvrasApp.totalPrice += (int) (float) groupItemPrice;
                    // the part of the price not covered by the available balance has to be paid
                    if (avalBal < (int) (float) groupItemPrice) {
                        // Only the shortfall is added: with a shown balance of 30 and a price of
                        // 50, payAmount grows by 20; the next tap then sees a shown balance of 0
                        // and adds the full 50.
                        long itemAddedPrice = ((long) (float) groupItemPrice - avalBal);
                        payAmount = payAmount + itemAddedPrice;
                        tvPayAmount.setText(String.valueOf(payAmount));
                    }
                    // The count is written back as a string, the form that
                    // calculateTotalCartValues, getItemQuantity and addViewToHSV parse.
                    SatvrasApp.productListQuantity.put(data.getName(), count + "");
                    // The basket holds one entry per product name, added the first time the
                    // product is put in the cart.
                    if (!SatvrasApp.basketFoodList.containsKey(data.getName())) {
                        SatvrasApp.basketFoodList.put(data.getName(), data);
                    }
                    Logg.e(TAG, "SatvrasApp.totalPrice ---> " + SatvrasApp.totalPrice);
                    calculateTotalCartValues();
                    addViewToHSV();
                }
            });

            // Reverses a plus tap: drops one unit, takes the price off the cart total and, when
            // the shown balance is zero, off payAmount, floored at 0.
            cell.ivMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String avlBalStr = headerAvailableBalance.getText().toString();
                    long avalBal = 0;
                    try {
                        avalBal = Long.parseLong(avlBalStr);
                    } catch (Exception ex) {

                    }

                    int countNum = Integer.parseInt(cell.tvProductCount.getText().toString());
                    // A row already at 0 ignores the tap, so the cart total cannot go below what
                    // was added.
                    if (countNum > 0) {
                        countNum--;
                        cell.tvProductCount.setText("" + countNum);
                        float groupItemPrice = data.getStandardRate().intValue();

                        SatvrasApp.totalPrice -= (int) (float) groupItemPrice;
                        // Pay is reduced only while the shown balance is 0: with a base of 30, a
                        // cart of 100 and payAmount 70, one tap of a 50 item leaves payAmount 20,
                        // and a second tap would give -30, clamped to 0.
                        if (avalBal <= 0) {
                            payAmount = payAmount - (long) (float) groupItemPrice;
                            if (payAmount < 0) {
                                payAmount = 0;
                            }
                            tvPayAmount.setText(String.valueOf(payAmount));
                        }
                        Logg.e(TAG, "SatvrasApp.totalPrice ---> " + SatvrasApp.totalPrice);
                        SatvrasApp.productListQuantity.put(data.getName(), countNum + "");
                        calculateTotalCartValues();
                        // The basket entry is dropped when the count reaches 0, while the quantity
                        // map keeps the name with "0".
                        if (countNum == 0 && SatvrasApp.basketFoodList.containsKey(data.getName())) {
                            SatvrasApp.basketFoodList.remove(data.getName());
                        }
                        addViewToHSV();
                    }
                }
            });
            String imageURL = data.getImages();
            // The shared display options are applied, and the listener swaps the progress bar and
            // the image view as loading starts and ends.
            ImageLoader.getInstance().displayImage(imageURL, cell.ivProductImage, SatvrasApp.commonOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                    // The image view is hidden while loading so a recycled row does not show its
                    // previous product's picture under the spinner.
                    cell.pbLoading.setVisibility(View.VISIBLE);
                    cell.ivProductImage.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure or cancel only the spinner is hidden; the image view keeps the
                    // visibility set when loading started.
                    cell.pbLoading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    cell.pbLoading.setVisibility(View.GONE);
                    cell.ivProductImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    cell.pbLoading.setVisibility(View.GONE);

                }
            });

            return view;
        }
    }

    /**
     * Acts only on RESULT_OK, and within that only when the returned "from" extra is "submit";
     * both handled branches end by posting the order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {


            // After the gift payment screen, the order is posted with the profile address.
            if (requestCode == PAY_MONEY_FOR_GIFT) {
                String from = data.getStringExtra("from");
                if (from.equalsIgnoreCase("submit")) {
                 callCustomOrder();
                }

            }


            // After the address screen, the order is posted with the address and note sent back
            // instead of the profile values.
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

                    // An empty or missing note is replaced by the same default that
                    // callCustomOrder always uses.
                    if (!Utils.checkString(occasion)) {
                        occasion = "No Note";
                    }
                    // The address is the name, both address lines, city and pincode joined by ", "
                    // in that order.
                    String fullAddress = userName + ", " + address1 + ", " + address2 + ", " + city + ", " + pincode;

                    String doc = getRequestStringForPlaceOrder(selectedDateForCustomKit, fullAddress, occasion,contactNumber);
                    Logg.e(TAG, " place order request =====> " + doc);
                    HashMap<String, String> hmap = new HashMap<String, String>();
                    hmap.put("cmd", "frappe.desk.form.save.savedocs");
                    hmap.put("action", "Save");
                    hmap.put("doc", doc);
                    Logg.e(TAG, "<======= Place Order Called =======>");
                    // The empty path posts to the base URL itself, and the "placeOrder" tag sends
                    // the reply to onRetrofitResponse, which starts the balance fetch.
                    callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", this, true, false, true, "POST");

                }
            }
        }
    }

    /**
     * Places the order with the profile address, name and mobile number from the session and the
     * default note; it posts the same save command as the address-screen branch.
     */
    private void callCustomOrder() {

        String userName =SessionManager.getFirstName() + " " + SessionManager.getLastName();
        String address1 = SessionManager.getAddressOne();
        String address2 = SessionManager.getAddressTwo();
        String pincode = SessionManager.getPincode();
        String contactNumber=SessionManager.getMobileNumber();
        String city = SessionManager.getCity();

        // This path offers no way to enter a note, so the default is always sent.
        String occasion = "No Note";

        String fullAddress = userName + ", " + address1 + ", " + address2 + ", " + city + ", " + pincode;

        String doc = getRequestStringForPlaceOrder(selectedDateForCustomKit, fullAddress, occasion,contactNumber);
        Log.e(TAG, " place order request =====> " + doc);
        HashMap<String, String> hmap = new HashMap<String, String>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);
        Log.e(TAG, "<======= Place Order Called =======>");
        // The document is sent as the "doc" form field alongside the save command and action; if
        // it was built as "" that empty string is what is posted.
        callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", this, true, false, true, "POST");

    }
    /**
     * Sends an app-wide broadcast with this action so any receiver registered for it can react
     * once the order succeeds.
     */
    private void sendBroadCast() {
        Intent intent = new Intent();
        intent.setAction("FinishTimeSlotForGift");
        sendBroadcast(intent);
    }

    /**
     * Second broadcast for the same success, on its own action so receivers for it can respond
     * separately.
     */
    private void sendBroadCastFinishGiftDate() {
        Intent intent = new Intent();
        intent.setAction("FinishGiftDate");
        sendBroadcast(intent);
    }

}
