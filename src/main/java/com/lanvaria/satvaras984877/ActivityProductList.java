/*
 * Lets the user build or edit the order for one delivery date: a product list with plus and minus
 * counters, a strip of thumbnails for items in the cart, running totals, and a header showing
 * wallet and available balance. Cart state lives in static fields of SatvrasApp (totalPrice,
 * productListQuantity keyed by product image URL, basketFoodList keyed by product name), so the
 * adapter's click handlers, the totals methods and the request builder all read and write the same
 * maps. Submitting opens a preview screen. When a result comes back with "submit", the order is
 * posted; an existing order is deleted first, and the delete response posts the rebuilt document.
 * After a save, a balance fetch updates the session and a dialog closes the screen.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wefika.calendar.CollapseCalendarView;
import com.wefika.calendar.manager.CalendarManager;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import model.ItemModel;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also a RetroFitResponse: onRetrofitResponse branches on the same tag strings that this class
 * passes to callWB ("placeOrder", "deleteSalesOrder", "getBalance"), so a new request type needs a
 * matching tag branch there.
 */
public class ActivityProductList extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {

    private ActivityProductList mActivity;
    private String TAG = getClass().getSimpleName();
    private ListView lvFoodList;
    private RelativeLayout rlBottom;
    private LinearLayout llAmount;
    private TextView tvTotalProductLabel, tvTotalProduct, tvTotalAmountLabel, tvTotalAmount, tvSubmit;
    private ImageView ivBack;
    private CollapseCalendarView calendar;
    private TextView headerWalletBalance, headerDate, headerAvailableBalance;
    /**
     * Baseline that calculateTotalCartValues subtracts the cart total from. When an existing order
     * is being edited, the cart total is added back into it, so the items of that order count as
     * available again while they sit in the cart.
     */
    private long availableBalanceToDisplay;
    private FoodListAdapter foodListAdapter;
    private int totalOrderCount, giftOrderCount, orderCount, trialKitOrderCount;
    private ArrayList<LocalDate> allOrderListDates;

    private View topLayer;
    private HorizontalScrollView hsvItems;
    private LinearLayout llProductImages;
    private ArrayList<HashMap<String, String>> allOrderList;
    private Bundle bundle;
    private String selectedOrderId, todayDate, tomorrowDate;
    String dateOutput;
    String orderCategory ="";

    /**
     * isOrderExist is true when the screen edits an order already placed for the date. It switches
     * the submit label, the branch the plus and minus handlers take, and whether saving deletes
     * the old order first.
     */
    private boolean isOrderExist = false, isTrialKitOrdered = false, isGiftOrdered = false;
    private String requestedOrderId = "";
    private String saveDate;
    /**
     * Per-activity flag so the not-enough-balance prompt appears at most once while this screen
     * lives. In the zero-balance path it also decides whether a plus click only shows the prompt
     * or adds a unit.
     */
    boolean firstPopup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logg.e(TAG, "<----- onCreate() ----->");
        setContentView(R.layout.activity_product_list);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;

        // Every extra is read only when a bundle exists. Without one, the screen keeps whatever
        // SatvrasApp.selectedDate already holds, and findViews creates an empty allOrderList.
        bundle = getIntent().getExtras();

        tomorrowDate = Utils.getTomorrowDate();
        todayDate = Utils.getCurrentDate();
        availableBalanceToDisplay = SessionManager.getAvailableBalance();

        if (bundle != null) {
            orderCategory = bundle.getString("orderCategory");
            isOrderExist = bundle.getBoolean("isOrderExist");
            // Overwrites the shared selected date. The header, the calendar, the preview extras
            // and the request's delivery and transaction dates all read this static value later.
            SatvrasApp.selectedDate = bundle.getString("selectedDate");
            selectedOrderId = bundle.getString("selectedOrderId");
            // Unchecked casts of serializable extras. The caller must put an ArrayList of
            // LocalDate and an ArrayList of string maps under these keys, or a ClassCastException
            // follows.
            allOrderListDates = (ArrayList<LocalDate>) bundle.getSerializable("allOrderListDates");
            allOrderList = (ArrayList<HashMap<String, String>>) bundle.getSerializable("allOrderList");

            Log.e(TAG, "isOrderExist -----> " + isOrderExist);
            Log.e(TAG, "selectedDate -----> " + SatvrasApp.selectedDate);
            if (isOrderExist)
                Log.e("kki-" , "selectedOrderId ---> "+selectedOrderId);

            saveDate = SatvrasApp.selectedDate;
            Log.e("kki-" , SatvrasApp.selectedDate);
        }

        // Must run after the extras are read: findViews uses isOrderExist for the button label,
        // the selected date for header and calendar, and allOrderListDates for the markers.
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("CHECK:", "<----- onResume() ----->");
        todayDate = Utils.getCurrentDate();
        Log.e("CHECK:", "SatvrasApp.serverTodayDate =--===> " + dateOutput);
        if (headerWalletBalance != null) {
            headerWalletBalance.setText(String.valueOf(SessionManager.getWalletBalance()));
        }

        Log.e("CHECK:", "headerAvailableBalance ----->" + headerAvailableBalance);

        if (headerAvailableBalance != null) {
            availableBalanceToDisplay = SessionManager.getAvailableBalance();
            if (isOrderExist)
                availableBalanceToDisplay = availableBalanceToDisplay + SatvrasApp.totalPrice;

            headerAvailableBalance.setText(String.valueOf(availableBalanceToDisplay));

            calculateTotalCartValues();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared cart on destroy means the next opening of this screen starts with
        // zero counts, whichever way this one was closed.
        super.onDestroy();
        resetProductView();
    }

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
        calendar = (CollapseCalendarView) findViewById(R.id.calendar);
        topLayer = findViewById(R.id.topLayer);

        headerDate = (TextView) findViewById(R.id.tvDate);
        headerWalletBalance = (TextView) findViewById(R.id.tvWalletBalance);
        headerAvailableBalance = (TextView) findViewById(R.id.tvAvailableBalance);

        hsvItems = (HorizontalScrollView) findViewById(R.id.hsvItems);
        llProductImages = (LinearLayout) findViewById(R.id.llProductImages);

        // Guarantees a non-null list when the caller sent none or no bundle at all.
        if (allOrderList == null)
            allOrderList = new ArrayList<>();

        headerDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDate));
        headerWalletBalance.setText(String.valueOf(SessionManager.getWalletBalance()));
        headerAvailableBalance.setText(String.valueOf(SessionManager.getAvailableBalance()));

        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        topLayer.setOnClickListener(this);

        // Week-mode calendar centred on the selected date, spanning a hundred years either side of
        // today. It is locked open, and dates that already have orders are passed to the manager
        // so they can be marked.
        LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDate));
        CalendarManager manager = new CalendarManager(localDate, CalendarManager.State.WEEK, LocalDate.now().minusYears(100), LocalDate.now().plusYears(100));
        calendar.init(manager);
        calendar.getResizeManager().setIsCollapsable(false);
        if (allOrderListDates != null) {
            if (allOrderListDates.size() > 0) {
                calendar.getManager().setOrderedDate(allOrderListDates);
            }
        }
        calendar.rePopulateLayout();
        // Choosing any date just closes the screen and returns to the caller. The picked date is
        // not used here.
        calendar.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                finish();
            }
        });

        availableBalanceToDisplay = SessionManager.getAvailableBalance();

        addViewToHSV();

        if (isOrderExist) {
            tvSubmit.setText(getString(R.string.lbl_update));
        } else {
            tvSubmit.setText(getString(R.string.lbl_submit));
        }

        // If the shared cart already carries a total when the screen opens, that amount is added
        // to the baseline so the header keeps it as available. onResume then recomputes the
        // baseline in the same way.
        if (SatvrasApp.totalPrice > 0) {
            availableBalanceToDisplay += SatvrasApp.totalPrice;
            headerAvailableBalance.setText(String.valueOf(availableBalanceToDisplay));
        }

        Log.e(TAG, "Product Details Response =nnnn====> " + SatvrasApp.itemDataList.size());
        // The adapter holds the shared itemDataList itself, not a copy, so rows always reflect
        // that static list.
        foodListAdapter = new FoodListAdapter(mActivity, SatvrasApp.itemDataList);
        lvFoodList.setAdapter(foodListAdapter);
    }

    /**
     * Zeroes the shared total, empties the quantity map and thumbnail strip, hides the top layer,
     * and resets the button to submit. A new adapter is set so every visible row rebinds and shows
     * a count of 0. It runs on back, after a successful save and in onDestroy.
     */
    private void resetProductView() {
        tvSubmit.setText(getString(R.string.lbl_submit));
        llProductImages.removeAllViews();
        SatvrasApp.totalPrice = 0;
        SatvrasApp.productListQuantity.clear();
        topLayer.setVisibility(View.GONE);
        calculateTotalCartValues();
        foodListAdapter = new FoodListAdapter(mActivity, SatvrasApp.itemDataList);
        lvFoodList.setAdapter(foodListAdapter);
    }

    private void getOrderInfo(String orderId) {
        Log.e(TAG, "check size ===> 0ghfh");
        requestedOrderId = orderId;

        Log.e("orderf--", orderId);
        String orderUrl = "/api/resource/Sales Order/" + orderId;
        callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "salesOrderInfo", this, true, false, true, "GET");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                resetProductView();
                mActivity.finish();
                break;

            // With at least one unit in the cart, opens the preview, passing the unit count, the
            // edit mode, the order id, the delivery date and the total cast to int. An empty cart
            // on an existing order deletes that order directly; the delete response then finds the
            // cart empty and only fetches balances. An empty cart on a new order just shows a
            // message.
            case R.id.tvSubmit:
                int totalCartProductQty = getTotalCartProductQty();
                // Both checks are needed because minus leaves entries in the map with a count of
                // "0". A non-empty map can therefore still hold zero units.
                if (totalCartProductQty > 0 && SatvrasApp.productListQuantity.size() > 0) {
                    Intent intentPreviewOrder = new Intent(mActivity, ActivityPreviewOrder.class);
                    intentPreviewOrder.putExtra("totalCartProductQty", totalCartProductQty);
                    intentPreviewOrder.putExtra("isOrderExist", isOrderExist);
                    intentPreviewOrder.putExtra("selectedOrderId", selectedOrderId);
                    intentPreviewOrder.putExtra("deliveryDate", SatvrasApp.selectedDate);
                    intentPreviewOrder.putExtra("totalAmount", (int) SatvrasApp.totalPrice);
                    startActivity(intentPreviewOrder);
                } else {
                    if (isOrderExist) {
                        Log.e(TAG, "<======= Delete Order Called =======>");
                        String orderUrl = "/api/resource/Sales Order/" + selectedOrderId;
                        callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "deleteSalesOrder", mActivity, true, false, true, "DELETE");
                    } else {
                        Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_add_atlest_one_product), getString(R.string.lbl_ok));
                    }
                }
                break;
        }
    }

    /**
     * The POST form is built before branching, but only the new-order branch sends it. For an
     * existing order, the old order is deleted first, and the deleteSalesOrder branch rebuilds and
     * posts the document only after the server answers "ok".
     */
    private void callPlaceOrderWS() {
        String doc = getRequestStringForPlaceOrder(SatvrasApp.selectedDate);
        Logg.e(TAG, " place order request =====> " + doc);
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);
        if (isOrderExist) {
            Logg.e(TAG, "<======= Delete and the Place Order Called =======>");
            String orderUrl = "/api/resource/Sales Order/" + selectedOrderId;
            callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "deleteSalesOrder", mActivity, true, false, true, "DELETE");
        } else {
            Logg.e(TAG, "<======= Place Order Called =======>");
            callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", this, true, false, true, "POST");
        }

    }

    /**
     * Returns the sales order as a JSON string for the "doc" form field. It returns an empty
     * string when itemDataList is empty or when any put throws. Header totals other than
     * grand_total all carry the same shared totalPrice as a string, and customer, owner and
     * contact all use the session mobile number.
     */
    private String getRequestStringForPlaceOrder(String selectedDate) {
        String requestInString = "";
        try {
            String fullAddress = Utils.getFullAddress();

            JSONObject requestObject = new JSONObject();
            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            requestObject.put("base_rounded_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("base_grand_total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("customer_address", SessionManager.getCustomerAddress());
            requestObject.put("contact_mobile", SessionManager.getMobileNumber());
            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            requestObject.put("delivery_date", selectedDate);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Satvaras");
            requestObject.put("total", String.valueOf(SatvrasApp.totalPrice));
            requestObject.put("name", "New Sales Order 1");
            requestObject.put("address_display", fullAddress);
            requestObject.put("__unsaved", "1");
            requestObject.put("delivery_status", "Not Delivered");
            requestObject.put("customer_group", "Individual");
            requestObject.put("shipping_address", fullAddress);
            requestObject.put("apply_discount_on", "Grand Total");
            requestObject.put("doctype", "Sales Order");
            requestObject.put("transaction_date", selectedDate);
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
            // Order category follows the session balance at request time: a positive balance marks
            // the order as subscription, anything else as plain sales.
            if (SessionManager.getAvailableBalance() > 0) {
                requestObject.put("order_category", "Sales_Subscription");
            } else {
                requestObject.put("order_category", "Sales");
            }
            requestObject.put("delivery_time", SessionManager.getDeliveryTime());
            requestObject.put("payment", "Paid");

            if (SatvrasApp.itemDataList.size() > 0) {
                JSONArray itemsArray = new JSONArray();
                // Only items with a cart quantity above zero are emitted, and the index advances
                // only for them. Example: items A (0), B (2), C (1) give B idx 1 and C idx 2, so
                // the lines have no gaps.
                int indexValue = 1;
                for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {
                    ItemModel itemModel = SatvrasApp.itemDataList.get(i);
                    JSONObject itemObject = new JSONObject();
                    // Cart quantities are keyed by the item's image URL, so the lookup passes
                    // getImages() rather than the item name.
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
                        // The line rate uses the same rule as the plus handler: subscriber rate
                        // when the session balance is positive or firstRechargePopup is set,
                        // otherwise standard rate.
                        if (SessionManager.getAvailableBalance() > 0) {
                            itemObject.put("rate", "" + itemModel.getSubscriber_rate());
                        } else {
                            if (SatvrasApp.firstRechargePopup) {
                                itemObject.put("rate", "" + itemModel.getSubscriber_rate());
                            } else {
                                itemObject.put("rate", "" + itemModel.getStandardRate());
                            }
                        }
                        itemObject.put("owner", SessionManager.getMobileNumber());
                        itemObject.put("item_group", "Products");
                        itemObject.put("description", itemModel.getName());
                        itemObject.put("item_code", itemModel.getName());
                        itemObject.put("parenttype", "Sales Order");
                        itemsArray.put(itemObject);
                        indexValue++;
                    }
                }
                // The items array is attached and serialized only inside this branch. An empty
                // item list therefore leaves the result as an empty string.
                requestObject.put("items", itemsArray);
                requestInString = requestObject.toString();
            }

        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }

    /**
     * Scans every cart key case-insensitively and keeps the last match. It returns 0 when the map
     * is empty, when nothing matches, or when the stored value is not an integer.
     */
    private int getItemQuantity(String name) {
        int qty = 0;
        String quantity = "0";
        if (SatvrasApp.productListQuantity.size() > 0) {
            for (String key : SatvrasApp.productListQuantity.keySet()) {
                if (key.equalsIgnoreCase(name)) {
                    quantity = SatvrasApp.productListQuantity.get(key);
                }
                Logg.e(TAG, "cart item quantity ---> " + quantity);
            }
        }
        try {
            qty = Integer.parseInt(quantity);
        } catch (Exception ex) {
            Logg.e(TAG, "");
        }
        return qty;
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        if (mRes != null) {
            try {
                Logg.e(TAG, "general response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                if (responseTag.equals("placeOrder")) {
                    Logg.e(TAG, "W_PLACE_ORDER response ===> " + mRes.toString());
                    if (jsonObject.has("docs")) {
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<String, String>(), "getBalance", this, true, false, true, "GET");
                    }
                } else if (responseTag.equals("deleteSalesOrder")) {
                    Logg.e(TAG, "W_DELETE_SALES_ORDER response ===> " + mRes.toString());
                    if (jsonObject.getString("message").equalsIgnoreCase("ok")) {
                        if (getTotalCartProductQty() > 0 && SatvrasApp.productListQuantity.size() > 0) {
                            String doc = getRequestStringForPlaceOrder(SatvrasApp.selectedDate);
                            Logg.e(TAG, " place order request =====> " + doc);
                            HashMap<String, String> hmap = new HashMap<>();
                            hmap.put("cmd", "frappe.desk.form.save.savedocs");
                            hmap.put("action", "Save");
                            hmap.put("doc", doc);
                            callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", this, true, false, true, "POST");
                        } else {
                            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<String, String>(), "getBalance", this, true, false, true, "GET");
                        }
                    }
                } else if (responseTag.equals("getBalance")) {
                    Logg.e(TAG, "W_GET_BALANCE response ===> " + mRes.toString());
                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");

                        // optDouble yields NaN for a missing key, and casting NaN to long gives 0.
                        // Fractions are truncated, so 249.75 is stored as 249.
                        long availableBalance = (long) messageObject.optDouble("AvailableBalance");
                        long walletBalance = (long) messageObject.optDouble("WalletBalance");
                        SessionManager.setAvailableBalance(availableBalance);
                        SessionManager.setWalletBalance(walletBalance);

                        // Only the positive button ends the flow. It shows the fresh session
                        // balances, clears the cart and closes the screen. The negative text is
                        // null, and any negative action just dismisses.
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_order_placed_successfully), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    headerWalletBalance.setText(String.valueOf(SessionManager.getWalletBalance()));
                                    headerAvailableBalance.setText(String.valueOf(SessionManager.getAvailableBalance()));
                                    resetProductView();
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
     * The positive "Continue" button only dismisses, so the user keeps shopping. The negative
     * recharge button opens the wallet screen with from=productList.
     */
    private void showMessageForNotEnoughBalance() {
        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_not_enough_balance_please_recharge), "Continue", getString(R.string.lbl_recharge), new InterfaceCallBackAction() {
            @Override
            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                if (which.equals(DialogAction.NEGATIVE)) {
                    dialog.dismiss();
                    Intent intentMyWallet = new Intent(mActivity, ActivityMyWallet.class);
                    intentMyWallet.putExtra("from", "productList");
                    startActivity(intentMyWallet);
                } else if (which.equals(DialogAction.POSITIVE)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * View holder for one list row, stored in the row's tag so recycled rows skip the view
     * lookups.
     */
    static class Cell {
        public TextView tvMrpLabel;
        public TextView tvProductPackSize;
        public TextView tvProductPackSizeUnit;
        public TextView tvProductName;
        public TextView tvSubPrice;
        public TextView tvProductPrice;

        public ImageView ivMinus;
        public TextView tvProductCount;
        public ImageView ivPlus;

        public ImageView ivProductImage;
        public ProgressBar pbLoading;
        public TextView tvpackSizeLabel;
    }

    /**
     * Binds rows from the shared item list. Its click handlers mutate the static cart and then
     * call the activity's totals and thumbnail methods, so the header, totals, strip and counters
     * stay in step after each click.
     */
    public class FoodListAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater layoutInflater;

        private ArrayList<ItemModel> dataList;
        /**
         * Scratch holder reassigned on every getView call. Listeners must not read it later, which
         * is why getView copies it into cell1.
         */
        private Cell cell;

        public FoodListAdapter(Context context, ArrayList<ItemModel> dataList) {
            this.context = context;
            this.dataList = dataList;
            layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cellView = convertView;
            if (convertView == null) {
                cell = new Cell();
                cellView = layoutInflater.inflate(R.layout.raw_home_food_item, null);

                cell.ivProductImage = (ImageView) cellView.findViewById(R.id.ivProductImage);
                cell.tvProductName = (TextView) cellView.findViewById(R.id.tvProductName);
                cell.tvMrpLabel = (TextView) cellView.findViewById(R.id.tvMrpLabel);
                cell.tvProductPrice = (TextView) cellView.findViewById(R.id.tvProductPrice);
                cell.tvSubPrice = (TextView) cellView.findViewById(R.id.tvSubPrice);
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
            cell.tvSubPrice.setText(String.valueOf(data.getSubscriber_rate()));
            cell.tvProductPackSize.setText(String.valueOf(data.getNetWeight()));
            cell.tvProductName.setText(data.getName());
            cell.tvProductPackSizeUnit.setText(data.getWeightUom());

            // The counter comes from the cart map keyed by image URL, not from the recycled view.
            // A reused row therefore shows its own item's count.
            if (SatvrasApp.productListQuantity.containsKey(data.getImages())) {
                cell.tvProductCount.setText(SatvrasApp.productListQuantity.get(data.getImages()));
            } else {
                cell.tvProductCount.setText("0");
            }

            // Final copy of this row's holder for the anonymous listeners below. They keep
            // pointing at their own row even after the shared cell field moves on.
            final Cell cell1 = cell;

            // Both edit modes run the same steps. With a positive session balance, each click adds
            // one unit at subscriber rate, and the prompt shows once when the total first exceeds
            // the balance. Example: balance 100 and rate 45 give totals 45, 90, 135, with the
            // prompt on the third click. With no balance, the first click only prompts; later
            // clicks add units and may show the one-time notice.
            cell.ivPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!isOrderExist) {

                        String s = headerAvailableBalance.getText().toString();
                        long avalBal = 0;
                        try {
                            avalBal = Long.parseLong(s);
                        } catch (Exception ex) {
                        }
                        float itemBasicPrice = data.getStandardRate().intValue();

                        if (SessionManager.getAvailableBalance() > 0) {

                            // The count is read back from the row's counter text, so that text
                            // must always hold a plain integer.
                            int count = Integer.parseInt(cell1.tvProductCount.getText().toString());
                            count += 1;
                            cell1.tvProductCount.setText("" + count);

                            if (SessionManager.getAvailableBalance() > 0) {
                                float groupItemPrice = data.getSubscriber_rate().intValue();
                                // intValue truncates the rate before adding. A rate of 45.9 adds
                                // 45, and the total therefore stays whole.
                                SatvrasApp.totalPrice = SatvrasApp.totalPrice + (int) groupItemPrice;
                            } else {
                                float groupItemPrice = data.getStandardRate().intValue();
                                SatvrasApp.totalPrice = SatvrasApp.totalPrice + (int) groupItemPrice;
                            }

                            // The cart map is keyed by the item's image URL. The counter
                            // rebinding, the thumbnail strip and the request builder all look
                            // items up by that key.
                            SatvrasApp.productListQuantity.put(data.getImages(), "" + count);

                            if (SatvrasApp.productListQuantity.size() > 0) {
                                for (String key : SatvrasApp.productListQuantity.keySet()) {
                                    Log.e("debug---111-", SatvrasApp.productListQuantity.get(key));
                                }
                            }

                            // basketFoodList keeps one entry per product name no matter how many
                            // units are added.
                            if (!SatvrasApp.basketFoodList.containsKey(data.getName()))
                                SatvrasApp.basketFoodList.put(data.getName(), data);

                            Log.e(TAG, "SatvrasApp.totalPrice ---> " + SatvrasApp.totalPrice);
                            calculateTotalCartValues();
                            addViewToHSV();

                            // Checked after the unit is added, so the prompt appears on the click
                            // that first pushes the total past the session balance.
                            if (SessionManager.getAvailableBalance() < SatvrasApp.totalPrice) {
                                if (!firstPopup) {
                                    firstPopup = true;
                                    showMessageForNotEnoughBalance();
                                }

                            }
                        } else {

                            Log.e("firstpopup--", firstPopup + "");
                            // With zero or negative balance, the first click is spent on the
                            // recharge prompt and adds nothing. Only clicks after it reach the add
                            // branch.
                            if (!firstPopup) {
                                firstPopup = true;
                                showMessageForNotEnoughBalance();
                            } else {
                                // The shared flag is cleared before the dialog is built, so the
                                // notice shows once for as long as the flag stays false.
                                if (SatvrasApp.firstPopupCOD) {
                                    SatvrasApp.firstPopupCOD = false;
                                    MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(context);
                                    materialDialog
                                            .content("You can place only one order as a subscriber before cash collection. Further order will not be under subscription until payment is received.")
                                            .title(getString(R.string.app_name))
                                            .autoDismiss(false)
                                            .canceledOnTouchOutside(false)
                                            .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE);

                                    materialDialog
                                            .positiveText("Ok")
                                            .positiveColor(Color.WHITE)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                    dialog.dismiss();
                                                }
                                            });

                                    materialDialog.show();
                                }
                                int count = Integer.parseInt(cell1.tvProductCount.getText().toString());
                                count += 1;
                                cell1.tvProductCount.setText("" + count);
                                // Without a positive balance, the rate depends on the shared
                                // firstRechargePopup flag: subscriber rate when it is set,
                                // standard rate otherwise.
                                if (SatvrasApp.firstRechargePopup) {
                                    float groupItemPrice = data.getSubscriber_rate().intValue();
                                    SatvrasApp.totalPrice = SatvrasApp.totalPrice + (int) groupItemPrice;
                                } else {
                                    float groupItemPrice = data.getStandardRate().intValue();
                                    SatvrasApp.totalPrice = SatvrasApp.totalPrice + (int) groupItemPrice;
                                }
                                SatvrasApp.productListQuantity.put(data.getImages(), "" + count);
                                if (!SatvrasApp.basketFoodList.containsKey(data.getName()))
                                    SatvrasApp.basketFoodList.put(data.getName(), data);

                                calculateTotalCartValues();
                                addViewToHSV();

                            }
                        }
                    }
                    else
                    {

                        // Existing-order branch. It mirrors the new-order steps above; the parsed
                        // header balance and base price are only used for logging.
                        String avlBalStr = headerAvailableBalance.getText().toString();
                        long avalBal = 0;
                        try {
                            avalBal = Long.parseLong(avlBalStr);
                        } catch (Exception ex) {
                        }
                        float itemBasicPrice = data.getStandardRate().intValue();
                        Log.e(TAG, "+ clicked avalBal ====> " + avalBal);
                        Log.e(TAG, " itemBasicPrice ====> " + itemBasicPrice);

                        if (SessionManager.getAvailableBalance() > 0) {

                            Logg.e(TAG, "avalBal >= itemBasicPrice ====> " + (avalBal >= itemBasicPrice));
                            int count = Integer.parseInt(cell1.tvProductCount.getText().toString());
                            count += 1;
                            cell1.tvProductCount.setText("" + count);

                            if (SessionManager.getAvailableBalance() > 0) {
                                float groupItemPrice = data.getSubscriber_rate().intValue();
                                SatvrasApp.totalPrice = SatvrasApp.totalPrice + (int) groupItemPrice;
                            } else {
                                float groupItemPrice = data.getStandardRate().intValue();
                                SatvrasApp.totalPrice = SatvrasApp.totalPrice + (int) groupItemPrice;
                            }

                            SatvrasApp.productListQuantity.put(data.getImages(), "" + count);

                            if (SatvrasApp.productListQuantity.size() > 0) {
                                for (String key : SatvrasApp.productListQuantity.keySet()) {
                                    Log.e("debug---111-", SatvrasApp.productListQuantity.get(key));
                                }
                            }

                            if (!SatvrasApp.basketFoodList.containsKey(data.getName()))
                                SatvrasApp.basketFoodList.put(data.getName(), data);

                            Log.e(TAG, "SatvrasApp.totalPrice ---> " + SatvrasApp.totalPrice);
                            calculateTotalCartValues();
                            addViewToHSV();
                            if (SessionManager.getAvailableBalance() < SatvrasApp.totalPrice) {
                                if (!firstPopup) {
                                    firstPopup = true;
                                    showMessageForNotEnoughBalance();
                                }
                            }

                        } else {

                            Log.e("firstpopup--", firstPopup + "");
                            if (!firstPopup) {
                                firstPopup = true;
                                showMessageForNotEnoughBalance();
                            } else {
                                if (SatvrasApp.firstPopupCOD) {
                                    SatvrasApp.firstPopupCOD = false;
                                    MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(context);
                                    materialDialog
                                            .content("You can place only one order as a subscriber before cash collection. Further order will not be under subscription until payment is received.")
                                            .title(getString(R.string.app_name))
                                            .autoDismiss(false)
                                            .canceledOnTouchOutside(false)
                                            .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE);

                                    materialDialog
                                            .positiveText("Ok")
                                            .positiveColor(Color.WHITE)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                    dialog.dismiss();
                                                }
                                            });

                                    materialDialog.show();
                                }
                                int count = Integer.parseInt(cell1.tvProductCount.getText().toString());
                                count += 1;
                                cell1.tvProductCount.setText("" + count);
                                if (SatvrasApp.firstRechargePopup) {
                                    float groupItemPrice = data.getSubscriber_rate().intValue();
                                    SatvrasApp.totalPrice = SatvrasApp.totalPrice + (int) groupItemPrice;
                                } else {
                                    float groupItemPrice = data.getStandardRate().intValue();
                                    SatvrasApp.totalPrice = SatvrasApp.totalPrice + (int) groupItemPrice;
                                }
                                SatvrasApp.productListQuantity.put(data.getImages(), "" + count);
                                if (!SatvrasApp.basketFoodList.containsKey(data.getName()))
                                    SatvrasApp.basketFoodList.put(data.getName(), data);

                                Log.e(TAG, "SatvrasApp.totalPrice ---> " + SatvrasApp.totalPrice);
                                calculateTotalCartValues();
                                addViewToHSV();
                            }
                        }
                    }
                }
            });

            // Clicks at a count of 0 are ignored, so a row never goes negative. New orders
            // subtract with the same rate rule as plus and refresh via calculateTotalCartValues.
            // Existing orders choose the rate from orderCategory ("Sales" means standard, anything
            // else subscriber) and also add that amount to the header balance. Example: header 500
            // and standard rate 60 give a header of 560 and a total 60 lower.
            cell.ivMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isOrderExist) {
                        Log.e("debug----", "ggg");
                        String s = headerAvailableBalance.getText().toString();
                        long avalBal = 0;
                        try {
                            avalBal = Long.parseLong(s);
                        } catch (Exception ex) {
                        }
                        int countNum = Integer.parseInt(cell1.tvProductCount.getText().toString());
                        if (countNum > 0) {
                            countNum -= 1;
                            cell1.tvProductCount.setText("" + countNum);
                            if (SessionManager.getAvailableBalance() > 0) {
                                float groupItemPrice = data.getSubscriber_rate().intValue();
                                SatvrasApp.totalPrice = SatvrasApp.totalPrice - (int) groupItemPrice;
                            } else if(SatvrasApp.firstRechargePopup)
                            {
                                float groupItemPrice = data.getSubscriber_rate().intValue();
                                SatvrasApp.totalPrice = SatvrasApp.totalPrice - (int) groupItemPrice;
                            }
                            else
                            {
                                float groupItemPrice = data.getStandardRate().intValue();
                                SatvrasApp.totalPrice = SatvrasApp.totalPrice - (int) groupItemPrice;
                            }
                            Logg.e(TAG, "SatvrasApp.totalPrice ---> " + SatvrasApp.totalPrice);
                            SatvrasApp.productListQuantity.put(data.getImages(), "" + countNum);

                            calculateTotalCartValues();

                            // At zero the basket entry is removed, but the quantity map keeps the
                            // key with "0". The thumbnail strip and the request builder skip such
                            // entries.
                            if (countNum == 0) {
                                if (SatvrasApp.basketFoodList.containsKey(data.getName()))
                                    SatvrasApp.basketFoodList.remove(data.getName());
                            }
                            addViewToHSV();
                        }
                    } else {
                        Log.e("debug----","fksf");

                        // parseInt has no guard here, so a header that is not an integer makes
                        // this click throw. orderCategory must also be non-null, which holds only
                        // when the caller put that extra.
                        int availableBal = Integer.parseInt(headerAvailableBalance.getText().toString());
                        Log.e("debug--1--",availableBal+"");
                        int countNum = Integer.parseInt(cell1.tvProductCount.getText().toString());
                        if (countNum > 0) {
                            countNum -= 1;
                            cell1.tvProductCount.setText("" + countNum);
                            Log.e("debug--2--",SatvrasApp.totalPrice+"");
                            if (orderCategory.equalsIgnoreCase("Sales")) {
                                Log.e("debug--1--","Sales");
                                float groupItemPrice = data.getStandardRate().intValue();
                                SatvrasApp.totalPrice = SatvrasApp.totalPrice - (int) groupItemPrice;
                                availableBal = availableBal + (int) groupItemPrice;
                            } else {
                                Log.e("debug--1--","Sales_Sub");
                                float groupItemPrice = data.getSubscriber_rate().intValue();
                                SatvrasApp.totalPrice = SatvrasApp.totalPrice - (int) groupItemPrice;
                                availableBal = availableBal + (int) groupItemPrice;
                            }
                            Log.e("debug--3--",SatvrasApp.totalPrice+"");
                            SatvrasApp.productListQuantity.put(data.getImages(), "" + countNum);

                            // Passes the adjusted balance so the header shows it as-is instead of
                            // recomputing it from the baseline.
                            calculateTotalCartValuesForUpdate(availableBal);

                            if (countNum == 0) {
                                if (SatvrasApp.basketFoodList.containsKey(data.getName()))
                                    SatvrasApp.basketFoodList.remove(data.getName());
                            }
                            addViewToHSV();
                        }
                    }
                }
            });

            String imageURL = data.getImages();
            // Shows the row's spinner while loading and hides the image until it completes. On
            // failure or cancel only the spinner is hidden.
            ImageLoader.getInstance().displayImage(imageURL, cell.ivProductImage, SatvrasApp.commonOptions, new ImageLoadingListener() {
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

    private void addOrderTotalToAvailableBalance() {
        availableBalanceToDisplay = SessionManager.getAvailableBalance();
        availableBalanceToDisplay += SatvrasApp.totalPrice;
    }

    /**
     * Displays the given balance directly, unlike calculateTotalCartValues, then shows the shared
     * total and the summed unit count. Every quantity value must parse as an integer, or parseInt
     * throws.
     */
    private void calculateTotalCartValuesForUpdate(int availableBal) {
        Log.e("debug---1-",availableBalanceToDisplay+"");
        Log.e("debug---2-", SatvrasApp.totalPrice+"");
        headerAvailableBalance.setText(availableBal + "");
        tvTotalAmount.setText(String.valueOf(SatvrasApp.totalPrice));
        int totalProductQuantity = 0;
        if (SatvrasApp.productListQuantity.size() > 0) {
            for (String key : SatvrasApp.productListQuantity.keySet()) {
                String quantity = SatvrasApp.productListQuantity.get(key);
                int qty = Integer.parseInt(quantity);
                Log.e(TAG, "quantity ---> " + qty);
                totalProductQuantity = totalProductQuantity + qty;
                Log.e(TAG, "totalProductQuantity ---> " + totalProductQuantity);
            }
        }
        tvTotalProduct.setText(String.valueOf(totalProductQuantity));

    }

    /**
     * The header shows baseline minus cart total. Example: baseline 620 and total 120 show 500.
     * The unit count sums every map entry, zeros included. Every quantity value must parse as an
     * integer.
     */
    private void calculateTotalCartValues() {
        Log.e("debug---1-",availableBalanceToDisplay+"");
        Log.e("debug---2-", SatvrasApp.totalPrice+"");
        long availableBal = availableBalanceToDisplay - SatvrasApp.totalPrice;
        headerAvailableBalance.setText(String.valueOf(availableBal));
        tvTotalAmount.setText(String.valueOf(SatvrasApp.totalPrice));
        int totalProductQuantity = 0;
        if (SatvrasApp.productListQuantity.size() > 0) {
            for (String key : SatvrasApp.productListQuantity.keySet()) {
                String quantity = SatvrasApp.productListQuantity.get(key);
                int qty = Integer.parseInt(quantity);
                Log.e(TAG, "quantity ---> " + qty);
                totalProductQuantity = totalProductQuantity + qty;
                Log.e(TAG, "totalProductQuantity ---> " + totalProductQuantity);
            }
        }
        tvTotalProduct.setText(String.valueOf(totalProductQuantity));
    }

    /**
     * Sums all cart quantities. Zero entries add nothing, so the result is 0 when only zeros
     * remain. Used to decide between preview, delete or message on submit, and on delete
     * responses.
     */
    private int getTotalCartProductQty() {
        int totalProductQuantity = 0;
        if (SatvrasApp.productListQuantity.size() > 0) {
            for (String key : SatvrasApp.productListQuantity.keySet()) {
                String quantity = SatvrasApp.productListQuantity.get(key);
                int qty = Integer.parseInt(quantity);

                totalProductQuantity = totalProductQuantity + qty;
            }
        }
        return totalProductQuantity;
    }

    /**
     * Rebuilds the strip from scratch on every call, one thumbnail with a count badge per entry
     * above zero. The order follows the quantity map's iteration.
     */
    public void addViewToHSV() {

        hsvItems.setVisibility(View.VISIBLE);
        llProductImages.removeAllViews();

        for (String key : SatvrasApp.productListQuantity.keySet()) {
            int qty = Integer.parseInt(SatvrasApp.productListQuantity.get(key));
            if (qty > 0) {
                final View rawProductView = LayoutInflater.from(mActivity).inflate(R.layout.raw_product_image_with_quantity, null);
                ImageView ivProductImage = (ImageView) rawProductView.findViewById(R.id.ivProductImage);
                TextView tvProductCount = (TextView) rawProductView.findViewById(R.id.tvProductCount);

                tvProductCount.setText(String.valueOf(qty));
                Log.e("key-log----1-", key);
                Log.e("key-log----2-", String.valueOf(qty));

                // the thumbnail URL is the image URL with "ico" inserted before the file extension
                int dotposition = key.lastIndexOf(".");
                // Example: "/files/milk.png" gives format ".png", prefix "/files/milk" and
                // thumbnail "/files/milkico.png". The key must contain a dot, since lastIndexOf
                // returns -1 otherwise and substring throws. split treats format as a regex, so
                // its leading dot matches any character.
                String format = key.substring(dotposition, key.length());
                String splitUrlName = key.split(format)[0];
                Log.e("path-prod-22---", splitUrlName + "ico" + format);

                // Thumbnail loads use empty listeners, so failures leave the placeholder from the
                // shared display options.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 10 and RESULT_OK counts. The intent must carry a
        // non-null "from" extra, and only "submit" starts the save.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String from = data.getStringExtra("from");
            if (from.equalsIgnoreCase("submit")) {
                callPlaceOrderWS();
            }
        }
    }
}
