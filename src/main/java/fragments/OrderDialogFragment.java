/*
 * Shows, in a dialog, the sales orders whose delivery date matches the selected day, and lets the
 * user add, edit, delete or reschedule them. On the first resume it asks the web service for every
 * order's name and delivery date. The "salesOrder" response fills allOrderList and
 * allOrderListDates, marks ordered days on the calendar and then requests the details of each
 * order on the selected day. Each "salesOrderInfo" response appends one row to
 * orderDialogDataList, rebuilds the RecyclerView adapter with its click listeners and refreshes
 * the counters. The add and edit actions pass the selected date and both order lists to the
 * product list screen as intent extras.
 */
package fragments;

import Webservice.BaseFragmentActivity;
import Webservice.CustomLoaderDialog;
import Webservice.RetroFitResponse;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanvaria.satvaras984877.ActivityEditWheatGrassTrialKitDate;
import com.lanvaria.satvaras984877.ActivityProductList;
import com.lanvaria.satvaras984877.R;
import com.lanvaria.satvaras984877.SatvrasApp;
import com.wefika.calendar.CollapseCalendarView;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Toast;
import common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listeners.InterfaceCallBackAction;

import model.ItemModel;
import model.OrderDialogAdapter;
import model.OrderDialogData;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RetroFitResponse so that BaseFragmentActivity.callWB can deliver results back here,
 * where onRetrofitResponse routes them by tag. Constants supplies BASE_URL.
 */
public class OrderDialogFragment extends DialogFragment implements Constants, RetroFitResponse {
    private RecyclerView orderRecycler;
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = getClass().getSimpleName();
    private TextView tvTotalAmount, tvTotalAmountLabel, tvProductItems, tvItemsLabel, tvDate, tvProductAllCount, tvNoProducts, tvItemCount, tvGiftOrderCount, tvTrialKitOrderCount;
    private Bundle bundle;
    private Activity rActivity;
    /**
     * Reset to zero in getOrderInfo together with the per-product totals below.
     */
    private int totalItemCount = 0;
    private int totalAmount = 0;
    private ImageView ivAddProduct, ivDelete, ivBack, closeBtn;
    TextView addNew;
    private LinearLayout llProductImages, llProductsCountDelete;
    private HorizontalScrollView hsvItems;
    /**
     * Static, so a single progress dialog reference is shared by every instance; the delete
     * listener replaces it and onDetach dismisses whichever one is current.
     */
    private static ACProgressFlower dialog;
    /**
     * Per-product quantity totals; each one above zero gets a thumbnail from addViewToHSV and a
     * line from setListproductCount, and all are reset by getOrderInfo.
     */
    private int itemBalanceTotalCount, itemPowerTotalCount, itemEnergyTotalCount, itemHeartTotalCount, itemWheatGrassTotalCount;
    private RelativeLayout rlTopBar;
    /**
     * Rebuilt from scratch by each setListproductCount call, with one "count name" line per
     * product.
     */
    private String itemCountString = "";
    /**
     * Its manager receives allOrderListDates so that days which have orders are marked.
     */
    private CollapseCalendarView calendar;
    /**
     * Parallel to allOrderList: entry i is the delivery date of order i, parsed into a Joda
     * LocalDate for the calendar.
     */
    private ArrayList<LocalDate> allOrderListDates;
    /**
     * One map per order, holding only the "name" and "delivery_date" keys; ArrayList and HashMap
     * are Serializable, which lets the list travel as an intent extra.
     */
    private ArrayList<HashMap<String, String>> allOrderList;
    private String todayDate, tomorrowDate, orderDate;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Rows shown by the adapter; each "salesOrderInfo" response appends one row.
     */
    List<OrderDialogData> orderDialogDataList;
    /**
     * Starts as the caller's argument, then each detail response overwrites it with that order's
     * order_category, so the most recently parsed order decides what the edit intent receives.
     */
    String orderCategory ="";
    private boolean isPlusClicked = false;
    private CalendarView productCalView;
    /**
     * Reset while the order list is handled; each detail response then raises one of them
     * according to its category.
     */
    private int giftOrderCount, trialKitOrderCount, regularOrderCount;
    public CustomLoaderDialog cm = null;
    /**
     * Name of the last order found on the selected date; the delete branch uses it to rebuild the
     * map it removes.
     */
    private String selectedOrderId;
    /**
     * Set after the first fetch, so returning from the product list or editor screens does not
     * request the order list again.
     */
    boolean isLoaded = false;
    private boolean isTrialKitOrdered = false, isGiftOrdered = false;
    /**
     * Static copy of the "SalesOrderNumber" argument, so other classes can read it without holding
     * this fragment.
     */
    public static String SalesOrderNumber;
    /**
     * Written while items are parsed and passed to the trial kit date editors as "timeSpan".
     */
    private String trialKitOrderId = "", trialKitDeliveryTime = "";
    /**
     * Quantity of the first item of the last trial kit order parsed.
     */
    private int trialKitQuantity;

    /**
     * Android recreates fragments through this no-argument constructor, so inputs have to come
     * through the arguments Bundle and not through constructor parameters.
     */
    public OrderDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The fragment must be created with arguments, because getArguments() is dereferenced without
     * a null check. "SelectedDate" has to be in the same string format as the server's
     * delivery_date values, since the two are compared as strings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_dialog, container, false);
        Log.e("kk-", "today Date ---> " + todayDate);
        // Fresh lists on each view creation, so the parsing code always starts from empty
        // collections.
        orderDialogDataList = new ArrayList<>();
        allOrderList = new ArrayList<>();
        allOrderListDates = new ArrayList<>();
        todayDate = Utils.getCurrentDate();
        tomorrowDate = Utils.getTomorrowDate();
        rActivity = getActivity();
        // Showing and at once dismissing the dialog leaves the static field non-null, which
        // onDetach needs because it calls dismiss() unconditionally.
        dialog = new ACProgressFlower.Builder(getActivity()).direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
        dialog.show();
        dialog.dismiss();

        SatvrasApp.selectedDate = Utils.getTomorrowDate();
        Log.e("kk-", "selected Date ---> " + SatvrasApp.selectedDate);
        // Has to run before tvDate is used below, because tvDate is assigned there.
        findViews(view);

        String selectedDate = getArguments().getString("SelectedDate");
       orderCategory = getArguments().getString("orderCategory");
        SalesOrderNumber = getArguments().getString("SalesOrderNumber");
        // Replaces the tomorrow default set above with the caller's date, which every later date
        // comparison and intent extra reads.
        SatvrasApp.selectedDate = selectedDate;
        isTrialKitOrdered = false;
        tvDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDate));

        return view;
    }

    /**
     * Looks up the views this fragment writes to and attaches the close and add-new click
     * handlers.
     */
    private void findViews(View view) {
        orderRecycler = (RecyclerView) view.findViewById(R.id.orderRecycler);
        tvDate = (TextView) view.findViewById(R.id.tvDate);

        addNew = (TextView) view.findViewById(R.id.addNew);
        addNew.setText("Add New Sales Order ( + )");
        closeBtn = (ImageView) view.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the DialogFragment's own dialog; the host activity stays open.
                getDialog().dismiss();
            }
        });

        addNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the product list for a brand-new order on the selected date.
                Intent intent = new Intent(getActivity(), ActivityProductList.class);
                // The shared productListQuantity map is also filled by the edit action, so it is
                // emptied here so that a new order does not start with an old order's quantities.
                if (SatvrasApp.productListQuantity.size() > 0) {
                    SatvrasApp.productListQuantity.clear();
                }

                intent.putExtra("selectedDate", SatvrasApp.selectedDate);
                // Passes the known orders so the product list screen can see which dates already
                // have an order.
                intent.putExtra("allOrderListDates", allOrderListDates);
                intent.putExtra("allOrderList", allOrderList);
                startActivity(intent);
            }
        });
    }
    
    /**
     * The order list is fetched here and not in onCreateView, so that getActivity() is attached
     * when callWB runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isLoaded) {
            // Asks only for the name and delivery_date fields of every Sales Order; the
            // "salesOrder" tag routes the reply to the first branch of onRetrofitResponse.
            String getAllOrdersUrl = "/api/resource/Sales Order/?fields=[\"name\",\"delivery_date\"]";
            BaseFragmentActivity.callWB(Constants.BASE_URL, getAllOrdersUrl, getActivity(), new HashMap<String, String>(), "salesOrder", OrderDialogFragment.this, true, false, true, "GET");

            isLoaded = true;
        }

    }

    /**
     * Finds every cached order whose delivery_date equals selectedDate, ignoring case, and
     * requests its details. Two matching orders mean two detail requests, and selectedOrderId ends
     * as the later one. An empty list does nothing. The category counters are zeroed first so that
     * the detail responses count from zero.
     */
    private void checkOrderHistoryAndGetData(String selectedDate) {
        Log.e("kk-", "checkOrderHistoryAndGetData ======> allOrderList.size() " + allOrderList.size());
        if (allOrderList.size() > 0) {
            boolean isOrderExist = false;
            trialKitOrderCount = 0;
            giftOrderCount = 0;
            regularOrderCount = 0;
            for (int i = 0; i < allOrderList.size(); i++) {
                HashMap<String, String> orderDataMap = allOrderList.get(i);
                if (orderDataMap.get("delivery_date").equalsIgnoreCase(selectedDate)) {
                    isOrderExist = true;
                    selectedOrderId = orderDataMap.get("name");
                    getOrderInfo(orderDataMap.get("name"));
                }
            }
        }
    }

    /**
     * Zeroes the running totals and then requests one order by name. The reply comes back tagged
     * "salesOrderInfo".
     */
    private void getOrderInfo(String name) {
        totalItemCount = 0;
        totalAmount = 0;
        itemBalanceTotalCount = 0;
        itemPowerTotalCount = 0;
        itemEnergyTotalCount = 0;
        itemHeartTotalCount = 0;
        itemWheatGrassTotalCount = 0;

        String orderUrl = "/api/resource/Sales Order/" + name;
        BaseFragmentActivity.callWB(Constants.BASE_URL, orderUrl, getActivity(), new HashMap<String, String>(), "salesOrderInfo", OrderDialogFragment.this, true, false, true, "GET");
    }

    /**
     * Joins the non-zero counters into one label with ", ", in the fixed order Order, Trial Kit,
     * Gift. For example regular 0, trial kit 3 and gift 1 give "Trial Kit:3, Gift:1": whichever
     * label comes first gets no separator. When all three are zero the view is cleared and hidden.
     */
    private void setAllProductCount() {
        String totalCount = "";
        if (regularOrderCount > 0) {
            totalCount = "Order:" + regularOrderCount;
        }

        if (trialKitOrderCount > 0) {
            if (Utils.checkString(totalCount)) {
                totalCount = totalCount + ", Trial Kit:" + trialKitOrderCount;
            } else {
                totalCount = "Trial Kit:" + trialKitOrderCount;
            }
        }

        if (giftOrderCount > 0) {
            if (Utils.checkString(totalCount)) {
                totalCount = totalCount + ", Gift:" + giftOrderCount;
            } else {
                totalCount = "Gift:" + giftOrderCount;
            }
        }

        if (Utils.checkString(totalCount)) {
            tvProductAllCount.setVisibility(View.VISIBLE);
            tvProductAllCount.setText(totalCount);
        } else {
            tvProductAllCount.setText("");
            tvProductAllCount.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on responseTag. The body is turned into text with String.valueOf and parsed as a
     * JSONObject. Any exception, such as a missing key read with getString, is caught and printed,
     * so the rest of that response is skipped with no message to the user. Only a null body shows
     * a toast.
     */
    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        Log.e("kk-", "response ===>11 ");
        try {
            Log.e("kk-s", "response ===> " + responseTag);
            if (mRes != null) {
                Log.e("kk-r", "response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                if (responseTag.equals("salesOrder")) {
                    Log.e("kk-", "11");
                    if (jsonObject.has("data")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        Log.e("kk-", "<--- 2 --->");
                        if (dataArray.length() > 0) {
                            Log.e("kk-", "<--- 3 --->");
                            // Clears the existing lists and keeps their instances, or allocates
                            // new ones when they are null or empty, so the rebuild always starts
                            // empty.
                            if (allOrderList != null && allOrderList.size() > 0) {
                                allOrderList.clear();
                            } else {
                                allOrderList = new ArrayList<HashMap<String, String>>();
                            }
                            if (allOrderListDates != null && allOrderListDates.size() > 0) {
                                allOrderListDates.clear();
                            } else {
                                allOrderListDates = new ArrayList<LocalDate>();
                            }
                            // Keeps both lists in the same order: the map and the LocalDate for
                            // order i are added in the same pass.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                HashMap<String, String> orderData = new HashMap<String, String>();
                                orderData.put("name", dataObject.getString("name"));
                                orderData.put("delivery_date", dataObject.getString("delivery_date"));
                                allOrderList.add(orderData);

                                // delivery_date is converted to milliseconds by Utils and then to
                                // a LocalDate; the calendar needs that type.
                                LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(dataObject.getString("delivery_date")));
                                allOrderListDates.add(localDate);
                            }

                            // Runs after both lists are complete, so the search sees every order.
                            checkOrderHistoryAndGetData(SatvrasApp.selectedDate);
                            if (allOrderListDates.size() > 0) {
                                // Marks every ordered day, then lays out the calendar again so the
                                // marks are drawn.
                                calendar.getManager().setOrderedDate(allOrderListDates);
                                calendar.rePopulateLayout();
                            } else {
                                if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDate)) {
                                    calendar.rePopulateLayout();
                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDate)));
                                }
                            }

                            boolean isOrderDateExist = false;
                            trialKitOrderCount = 0;
                            regularOrderCount = 0;
                            giftOrderCount = 0;
                            for (int i = 0; i < allOrderList.size(); i++) {
                                HashMap<String, String> orderDataMap = allOrderList.get(i);
                                if (orderDataMap.get("delivery_date").equalsIgnoreCase(SatvrasApp.selectedDate)) {
                                    selectedOrderId = orderDataMap.get("name");
                                    isOrderDateExist = false;
                                    getOrderInfo(orderDataMap.get("name"));
                                }
                            }
                        } else {
                            Log.e("kk-", "<--- 4 --->");
                            // An empty order list: the calendar is laid out again and the selected
                            // date is highlighted, so the user still sees the day chosen.
                            if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDate)) {
                                Log.e("kk-", "<--- 5 --->");
                                calendar.rePopulateLayout();
                                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDate)));
                            }
                        }
                    } else {
                        // A reply without a "data" key is handled like an empty list.
                        if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDate)) {
                            calendar.rePopulateLayout();
                            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDate)));
                        }
                    }
                } else if (responseTag.equals("salesOrderInfo")) {
                    OrderDialogData orderDialogData = new OrderDialogData();
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        orderDialogData.setOrderName(dataObject.getString("name"));
                        // "Trial Kit" sets the trial flag, "Gift" raises giftOrderCount and
                        // "Mango" changes no counter. Any other category, or no category at all,
                        // counts as a Regular Order.
                        if (dataObject.has("order_category")) {
                            orderCategory = dataObject.getString("order_category");

                            if (orderCategory.equalsIgnoreCase("Trial Kit")) {
                                isTrialKitOrdered = true;
                                orderDialogData.setType("Trial Kit");
                            } else if (orderCategory.equalsIgnoreCase("Gift")) {
                                orderDialogData.setType("Gift");
                                isGiftOrdered = true;
                                giftOrderCount++;
                            } else if (orderCategory.equalsIgnoreCase("Mango")) {
                                orderDialogData.setType("Mango");
                            } else {
                                orderDialogData.setType("Regular Order");
                                regularOrderCount++;
                                isTrialKitOrdered = false;
                            }
                        } else {
                            orderDialogData.setType("Regular Order");
                            regularOrderCount++;
                            isTrialKitOrdered = false;
                            isGiftOrdered = false;
                        }


                        // getJSONArray throws when "items" is missing, and the catch below then
                        // ends the handling of this response.
                        JSONArray itemsArray = dataObject.getJSONArray("items");
                        if (itemsArray.length() > 0) {
                            // Each item adds a leading comma, so items A (qty 2) and B (qty 1)
                            // give ",A,B" and ",2,1". The edit listener's split therefore finds an
                            // empty entry at index 0 and starts at 1.
                            String name = "";
                            String quantity = "";
                            for (int i = 0; i < itemsArray.length(); i++) {
                                JSONObject itemObject = itemsArray.getJSONObject(i);

                                String itemName = itemObject.getString("item_code");
                                name = name + "," + itemName;
                                int itemQty = itemObject.getInt("qty");
                                quantity = quantity + "," + itemQty;
                                // Overwritten on each item, so after the loop it holds the last
                                // item's parent.
                                trialKitOrderId = itemObject.getString("parent");
                                if (dataObject.has("delivery_time")) {
                                    trialKitDeliveryTime = dataObject.getString("delivery_time");
                                }
                                // Only the first item of a trial kit order counts. A first item
                                // with qty 2 adds 2 to trialKitOrderCount, while a regular order
                                // adds 1 to regularOrderCount.
                                if (i == 0 && orderCategory.equalsIgnoreCase("Trial Kit")) {
                                    trialKitOrderCount += itemQty;
                                    trialKitOrderId = itemObject.getString("parent");
                                    trialKitQuantity = itemQty;
                                    if (dataObject.has("delivery_time")) {
                                        trialKitDeliveryTime = dataObject.getString("delivery_time");
                                    }
                                }
                            }

                            orderDialogData.setName(name);
                            orderDialogData.setQuantity(quantity);
                            // getString throws when address_display, delivery_time or payment is
                            // missing, so such an order never becomes a row.
                            orderDialogData.setAddress(dataObject.getString("address_display"));
                            orderDialogData.setTime(dataObject.getString("delivery_time"));
                            orderDialogData.setPaymentType(dataObject.getString("payment"));
                            orderDialogDataList.add(orderDialogData);

                            // The adapter is rebuilt over the whole list on every detail response.
                            // The listeners handle, in order: delete, edit, the gift notice, trial
                            // kit actions and mango actions.
                            OrderDialogAdapter orderAdapter = new OrderDialogAdapter(getActivity(),
                                    orderDialogDataList,
                                    getFragmentManager(),
                                    new OrderDialogAdapter.CrossImageAdapterListener() {
                                        @Override
                                        public void iconImageViewOnClick(View v, int position) {
                                            // Shows a progress dialog while the delete request
                                            // runs.
                                            dialog = new ACProgressFlower.Builder(getActivity())
                                                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                                    .themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
                                            dialog.show();

                                            String orderUrl = "/api/resource/Sales Order/" + orderDialogDataList.get(position).getOrderName();
                                            // The DELETE reply goes to the host activity, which
                                            // therefore has to implement RetroFitResponse, or the
                                            // cast throws ClassCastException. The dialog is closed
                                            // right after the request is sent.
                                            BaseFragmentActivity.callWB(Constants.BASE_URL, orderUrl, getActivity().getApplicationContext(), new HashMap<String, String>(), "deleteSalesOrder", (RetroFitResponse) getActivity(), true, false, true, "DELETE");
                                            getDialog().dismiss();
                                        }
                                    }, new OrderDialogAdapter.EditImageAdapterListener() {
                                @Override
                                public void iconEditImageViewOnClick(View v, int position) {
                                    // Replaces the shared quantity map with this row's items
                                    // before the product list opens.
                                    SatvrasApp.productListQuantity.clear();
                                    String[] names = orderDialogDataList.get(position).getName().split(",");
                                    String[] qty = orderDialogDataList.get(position).getQuantity().split(",");

                                    for (int i = 1; i < names.length; i++) {
                                        // Looks up each item code in the catalogue, ignoring case,
                                        // and swaps it for that item's image value, which becomes
                                        // the map key. Codes with no match stay unchanged.
                                        for (ItemModel itemModel : SatvrasApp.itemDataList) if (itemModel.getName().equalsIgnoreCase(names[i])) names[i] = itemModel.getImages();
                                        // Only indices 1 to 5 are stored, so at most five items
                                        // reach the map; a sixth or later item is not carried into
                                        // the edit.
                                        if (i == 1) {
                                            SatvrasApp.productListQuantity.put(names[i], qty[i]);
                                        }
                                        if (i == 2) {
                                            SatvrasApp.productListQuantity.put(names[i], qty[i]);
                                        }
                                        if (i == 3) {
                                            SatvrasApp.productListQuantity.put(names[i], qty[i]);
                                        }
                                        if (i == 4) {
                                            SatvrasApp.productListQuantity.put(names[i], qty[i]);
                                        }
                                        if (i == 5) {
                                            SatvrasApp.productListQuantity.put(names[i], qty[i]);
                                        }
                                    }
                                    Intent intent = new Intent(getActivity(), ActivityProductList.class);
                                    // When items were loaded the product list opens in edit mode
                                    // for this row's order name; otherwise it opens as a new
                                    // order.
                                    if (SatvrasApp.productListQuantity.size() > 0) {
                                        intent.putExtra("isOrderExist", true);
                                        intent.putExtra("selectedOrderId", orderDialogDataList.get(position).getOrderName());
                                    } else {
                                        intent.putExtra("isOrderExist", false);
                                    }

                                    intent.putExtra("orderCategory", orderCategory);
                                    intent.putExtra("selectedDate", SatvrasApp.selectedDate);
                                    intent.putExtra("allOrderListDates", allOrderListDates);
                                    intent.putExtra("allOrderList", allOrderList);
                                    startActivity(intent);

                                }
                            }, new OrderDialogAdapter.CommonImageAdapterListener() {
                                @Override
                                public void iconCommonImageViewOnClick(View v, int position) {
                                    // Gift rows only show an information message; they offer no
                                    // edit action.
                                    Utils.showBasic(getActivity(), getString(R.string.app_name), getString(R.string.message_for_gift_update), getString(R.string.lbl_ok));

                                }
                            }, new OrderDialogAdapter.CommonTrialImageAdapterListener() {
                                @Override
                                public void iconCommonTrialImageViewOnClick(View v, final int position) {
                                    // Three-button dialog: positive places a call, negative closes
                                    // it, and neutral opens the date and time editor.
                                    Utils.showBasicWithActionWithTree(getActivity(), getString(R.string.app_name), getString(R.string.message_for_trial_kit), getString(R.string.lbl_call), getString(R.string.lbl_cancel), getString(R.string.lbl_change_date_time), new InterfaceCallBackAction() {
                                        @Override
                                        public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                            if (which.equals(DialogAction.POSITIVE)) {
                                                dialog.dismiss();
                                                // When the permission is missing, the check asks for
                                                // it and returns false, so that tap only shows the
                                                // permission prompt and no call is made.
                                                if (isCallPhonePermissionGranted()) {
                                                    makePhoneCall();
                                                }
                                            } else if (which.equals(DialogAction.NEGATIVE)) {
                                                dialog.dismiss();
                                            } else if (which.equals(DialogAction.NEUTRAL)) {
                                                dialog.dismiss();
                                                // Rows whose item codes contain "Wheatgrass Shot"
                                                // open the wheatgrass editor; every other trial kit
                                                // row opens the general trial kit editor.
                                                Intent editIntent = new Intent(getActivity(), orderDialogDataList.get(position).getName().contains("Wheatgrass Shot")
                                                        ? ActivityEditWheatGrassTrialKitDate.class : com.lanvaria.satvaras984877.ActivityEditTrialKitDate.class);
                                                editIntent.putExtra("selectedDate", SatvrasApp.selectedDate);
                                                editIntent.putExtra("paymentType", orderDialogDataList.get(position).getPaymentType());
                                                editIntent.putExtra("trialKitOrderId", orderDialogDataList.get(position).getOrderName());
                                                // timeSpan and trialKitQuantity come from the
                                                // fragment fields last written during parsing, not
                                                // from this row. Payment type and order id do come
                                                // from the row.
                                                editIntent.putExtra("timeSpan", trialKitDeliveryTime);
                                                editIntent.putExtra("trialKitQuantity", String.valueOf(trialKitQuantity));
                                                startActivity(editIntent);
                                            }
                                        }
                                    });


                                }
                            }, new OrderDialogAdapter.CommonMangoImageAdapterListener() {

                                @Override
                                public void iconCommonMangoImageViewOnClick(View v, final int position) {
                                    // Mango rows reuse the trial kit message and buttons, but the
                                    // neutral button always opens the wheatgrass editor.
                                    Utils.showBasicWithActionWithTree(getActivity(), getString(R.string.app_name), getString(R.string.message_for_trial_kit), getString(R.string.lbl_call), getString(R.string.lbl_cancel), getString(R.string.lbl_change_date_time), new InterfaceCallBackAction() {
                                        @Override
                                        public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                            if (which.equals(DialogAction.POSITIVE)) {
                                                dialog.dismiss();
                                                if (isCallPhonePermissionGranted()) {
                                                    makePhoneCall();
                                                }
                                            } else if (which.equals(DialogAction.NEGATIVE)) {
                                                dialog.dismiss();
                                            } else if (which.equals(DialogAction.NEUTRAL)) {
                                                dialog.dismiss();
                                                Intent editIntent = new Intent(getActivity(), ActivityEditWheatGrassTrialKitDate.class);
                                                editIntent.putExtra("selectedDate", SatvrasApp.selectedDate);
                                                editIntent.putExtra("paymentType", orderDialogDataList.get(position).getPaymentType());
                                                editIntent.putExtra("trialKitOrderId", orderDialogDataList.get(position).getOrderName());
                                                editIntent.putExtra("timeSpan", trialKitDeliveryTime);
                                                editIntent.putExtra("trialKitQuantity", String.valueOf(trialKitQuantity));
                                                startActivity(editIntent);
                                            }
                                        }
                                    });


                                }
                            }

                            );

                            RecyclerView.LayoutManager mLayoutManager;
                            mLayoutManager = new LinearLayoutManager(getActivity());
                            // The layout manager is set again on each rebuild, together with the
                            // new adapter.
                            orderRecycler.setLayoutManager(mLayoutManager);
                            orderRecycler.setItemAnimator(new DefaultItemAnimator());
                            orderRecycler.setAdapter(orderAdapter);
                            // With nested scrolling off, the list scrolls with the enclosing
                            // layout instead of by itself.
                            orderRecycler.setNestedScrollingEnabled(false);

                            // The strip is emptied before thumbnails are added back, so repeated
                            // responses do not leave duplicates.
                            llProductImages.removeAllViews();

                            // Thumbnails are added in a fixed order, one per product whose total
                            // is above zero.
                            if (itemBalanceTotalCount > 0) {
                                addViewToHSV("balance", "");
                            }
                            if (itemPowerTotalCount > 0) {
                                addViewToHSV("power", "");
                            }
                            if (itemEnergyTotalCount > 0) {
                                addViewToHSV("energy", "");
                            }
                            if (itemHeartTotalCount > 0) {
                                addViewToHSV("heart", "");
                            }
                            if (itemWheatGrassTotalCount > 0) {
                                addViewToHSV("Wheatgrass Shot", "");
                            }

                            setListproductCount();

                            tvTotalAmount.setText(String.valueOf(totalAmount));
                            tvProductItems.setText(String.valueOf(totalItemCount));
                        }

                        // Runs for every detail response that has "data", even when the order has
                        // no items.
                        setAllProductCount();
                    }
                } else if (responseTag.equals("deleteSalesOrder")) {
                    // Only a "message" of "ok" updates the cached lists.
                    if (jsonObject.getString("message").equalsIgnoreCase("ok")) {

                        if (allOrderList != null && allOrderList.size() > 0) {
                            // HashMap equality compares entries, so a new map with the same name
                            // and delivery_date finds and removes the cached entry.
                            HashMap<String, String> hMap = new HashMap<>();
                            hMap.put("name", selectedOrderId);
                            hMap.put("delivery_date", SatvrasApp.selectedDate);

                            if (allOrderList.contains(hMap)) {
                                allOrderList.remove(hMap);
                                Log.e(TAG, "after delete order ===> " + allOrderList.toString());
                            }
                        }

                        if (allOrderListDates != null && allOrderListDates.size() > 0) {
                            // List.remove(Object) drops only the first equal date, so a day that
                            // had two orders keeps one mark.
                            LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDate));
                            if (allOrderListDates.contains(localDate)) {
                                allOrderListDates.remove(localDate);
                                Logg.e(TAG, "after delete order date ===> " + allOrderListDates.toString());
                                // The calendar marks are updated only while dates remain; when the
                                // last one is removed, setOrderedDate is not called.
                                if (allOrderListDates.size() > 0) {
                                    calendar.getManager().setOrderedDate(allOrderListDates);
                                }
                            }
                        }

                    }

                } else if (responseTag.equals("getBalance")) {
                    // Stores the account balances returned for the "getBalance" tag.
                    Log.e("kk-", "44");

                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        // optDouble gives NaN for a missing key, and casting NaN to long gives 0,
                        // so an absent balance is saved as 0.
                        long availableBalance = (long) messageObject.optDouble("AvailableBalance");
                        long walletBalance = (long) messageObject.optDouble("WalletBalance");

                        SessionManager.setAvailableBalance(availableBalance);
                        SessionManager.setWalletBalance(walletBalance);
                    }
                }
            } else
                Toast.show(getActivity(), getString(R.string.message_please_try_again));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Failed requests are ignored here; the user gets no feedback for them from this fragment.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }

    /**
     * The static dialog may belong to the delete action, so it is dismissed here to avoid leaving
     * it on screen.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dialog.dismiss();
    }

    /**
     * ACTION_CALL dials the number from resources straight away. Without the CALL_PHONE permission
     * the method returns silently, because starting the intent would otherwise throw a
     * SecurityException.
     */
    private void makePhoneCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + getString(R.string.lbl_call_now_number)));
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        startActivity(callIntent);

    }

    /**
     * On API 23 and later this checks the runtime permission. If it is missing, it starts the
     * system request and returns false, and the answer goes to the host activity's permission
     * callback. Older versions grant the permission at install, so the method returns true.
     */
    public boolean isCallPhonePermissionGranted() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Logg.v(TAG, "Permission is granted");
                return true;
            } else {

                Logg.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Logg.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Builds one line per product with a positive total, in the fixed order Balance, Power,
     * Energy, Heart, Wheatgrass Shot. For example, 3 Balance and 1 Energy give "3 Balance\n1
     * Energy".
     */
    private void setListproductCount() {

        itemCountString = "";
        if (itemBalanceTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemBalanceTotalCount) + " Balance";
            } else {
                itemCountString = String.valueOf(itemBalanceTotalCount) + " Balance";
            }
        }
        if (itemPowerTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemPowerTotalCount) + " Power";
            } else {
                itemCountString = String.valueOf(itemPowerTotalCount) + " Power";
            }
        }
        if (itemEnergyTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemEnergyTotalCount) + " Energy";
            } else {
                itemCountString = String.valueOf(itemEnergyTotalCount) + " Energy";
            }
        }
        if (itemHeartTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemHeartTotalCount) + " Heart";
            } else {
                itemCountString = String.valueOf(itemHeartTotalCount) + " Heart";
            }
        }
        if (itemWheatGrassTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemWheatGrassTotalCount) + " Wheatgrass Shot";
            } else {
                itemCountString = String.valueOf(itemWheatGrassTotalCount) + " Wheatgrass Shot";
            }
        }
        tvItemCount.setText(itemCountString);

    }

    /**
     * Inflates one thumbnail with its count for the given item code and appends it to the strip.
     * An unrecognised code still adds a view, showing the layout's defaults. The view is inflated
     * with no parent, so the layout_ attributes on its root are not applied.
     */
    private void addViewToHSV(String item_code, String qty) {
        Log.e(TAG, "<---- Inside addViewToHSV ---->" + item_code);
        View rawProductView = LayoutInflater.from(getActivity()).inflate(R.layout.raw_product_image_with_quantity, null);
        ImageView ivProductImage = (ImageView) rawProductView.findViewById(R.id.ivProductImage);
        TextView tvProductCount = (TextView) rawProductView.findViewById(R.id.tvProductCount);

        if (item_code.equalsIgnoreCase("balance")) {
            ivProductImage.setImageResource(R.drawable.balance);
            tvProductCount.setText(String.valueOf(itemBalanceTotalCount));
        } else if (item_code.equalsIgnoreCase("power")) {
            ivProductImage.setImageResource(R.drawable.power);
            tvProductCount.setText(String.valueOf(itemPowerTotalCount));
        } else if (item_code.equalsIgnoreCase("energy")) {
            ivProductImage.setImageResource(R.drawable.energy);
            tvProductCount.setText(String.valueOf(itemEnergyTotalCount));
        } else if (item_code.equalsIgnoreCase("heart")) {
            ivProductImage.setImageResource(R.drawable.heart);
            tvProductCount.setText(String.valueOf(itemHeartTotalCount));
        } else if (item_code.equalsIgnoreCase("Wheatgrass Shot")) {
            ivProductImage.setImageResource(R.drawable.wheatgrass);
            tvProductCount.setText(String.valueOf(itemWheatGrassTotalCount));
        }


        llProductImages.addView(rawProductView);
    }

}
