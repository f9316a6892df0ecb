/*
 * Lets the user pick a delivery date for a trial plan on a month calendar and shows what is
 * already ordered for that date. On every resume it fetches the sales orders whose delivery date
 * is on or after the same day one month back, marks their dates on the calendar, and asks for the
 * details of each order that falls on the chosen date. Each details reply adds quantities, amounts
 * and an order category to fields. It then redraws the product tiles, the item list and the
 * category summary. The chosen date is held in the static SatvrasApp.selectedDateForTrialPlan
 * rather than in intent extras, and a broadcast lets other screens close this one.
 */
package com.lanvaria.satvaras984877;

import common.Constants;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wefika.calendar.CollapseCalendarView;
import com.wefika.calendar.manager.CalendarManager;

import common.Logg;
import common.Toast;
import common.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both server replies come back through onRetrofitResponse and are told apart by the tag string
 * passed to callWB: "salesOrder" for the list of orders and "salesOrderInfo" for one order's
 * details.
 */
public class ActivitySelectDateForTrialPlan extends AppCompatActivity implements View.OnClickListener, RetroFitResponse {

    /**
     * Refers to this same activity; anonymous listeners and callbacks use it as the context for
     * dialogs, toasts and requests.
     */
    private ActivitySelectDateForTrialPlan mActivity;
    private String TAG = getClass().getSimpleName();
    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private CollapseCalendarView calendar;
    private LinearLayout llDate;
    private TextView tvDate, tvNext;
    /**
     * One map per fetched order, holding only its "name" and "delivery_date". The list is rebuilt
     * on each "salesOrder" reply and searched by date string whenever a day is picked.
     */
    private ArrayList<HashMap<String, String>> allOrderList;
    private String todayDate, tomorrowDate;
    /**
     * Holds the same orders as allOrderList, in the same order, as Joda dates. They are handed to
     * the calendar manager so it can mark the ordered days.
     */
    private ArrayList<LocalDate> allOrderListDates;
    /**
     * Per-category order counts for the chosen date. They are zeroed before each lookup, raised by
     * one for each details reply, and rendered by setAllProductCount.
     */
    private int regularOrderCount, trialKitOrderCount, giftOrderCount;
    private String selectedOrderId;
    SharedPreferences.Editor editor;
    /**
     * These are filled from the first item of a Trial Kit order: the item's parent order name is
     * kept here, with trialKitQuantity and trialKitDeliveryTime beside it.
     */
    private String trialKitOrderId = "", paymentType = "";
    private int trialKitQuantity;
    private int totalItemCount = 0;
    /**
     * Sum of qty times rate over all items. Each item's product is truncated to int on its own,
     * not once at the end.
     */
    private int totalAmount = 0;
    private String itemCountString = "";
    /**
     * Per-product quantity totals, keyed by item code. addViewToHSV and setListproductCount read
     * them, so they must be complete before either of those runs.
     */
    private int itemBalanceTotalCount, itemPowerTotalCount, itemEnergyTotalCount, itemHeartTotalCount, itemWheatGrassTotalCount, itemMangoTotalCount;
    private boolean isTrialKitOrdered = false;
    private BroadcastReceiver broadcastReceiverFinishDateForTrialPlan;
    private IntentFilter intentFilter;
    private HorizontalScrollView hsvItems;
    private LinearLayout llProductImages;
    private TextView tvItemCount, tvProductItems, tvTotalAmount, tvNoProducts, tvProductAllCount;
    private LinearLayout llProductsCountDelete;
    /**
     * Counts the details replies received since the last date lookup. The details handler stores
     * this value under "SizeArr" in preferences.
     */
    int deletecheck = 0;
    int deletecheckminus = 0;
    SharedPreferences sharedPreferences;
    private TextView tvDates;
    String dateOutput;
    private boolean isGiftOrdered = false;
    private String trialKitDeliveryTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date_for_trial_plan);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        allOrderList = new ArrayList<>();
        allOrderListDates = new ArrayList<>();
        todayDate = Utils.getCurrentDate();
        tomorrowDate = Utils.getTomorrowDate();
        Log.e(TAG, "today Date ---> " + todayDate);
        // The default pick is the day after tomorrow. It must be set before findViews runs,
        // because findViews shows it in tvDates and selects it on the calendar.
        SatvrasApp.selectedDateForTrialPlan = Utils.getDayAfterTomorrowDate();
        Log.e(TAG, "selected Date ---> " + SatvrasApp.selectedDateForTrialPlan);
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume the stored pick is re-selected on the calendar and written to both
        // labels, so the view follows the shared static value. The manager check guards selectDay
        // against a calendar that has not been initialised.
        if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDateForTrialPlan)) {
            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
            tvDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));
            tvDates.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));

        }
        // From here to the end of the method, the local name calendar hides the calendar view
        // field and refers to a java.util.Calendar.
        Calendar calendar = Calendar.getInstance();
        // Calendar.add on MONTH clamps the day to the target month's length, so the 31st of a
        // month falls back to the last day of a shorter previous month.
        calendar.add(Calendar.MONTH , -1);
        Date dateForPrevMonth = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        dateOutput = formatter.format(dateForPrevMonth);

        // Requests name, delivery_date and address_display for every sales order with a delivery
        // date on or after that bound. Only name and delivery_date are read from the reply.
        String getAllOrdersUrl = "/api/resource/Sales Order/?fields=[\"name\",\"delivery_date\",\"address_display\"]&filters=[[\"Sales Order\",\"delivery_date\",\">=\",\""+ dateOutput +"\"]]&limit_page_length=0";
        Log.e("CheckOrder--", getAllOrdersUrl);
        // The "salesOrder" tag must match the branch in onRetrofitResponse that parses the order
        // list.
        BaseFragmentActivity.callWB(Constants.BASE_URL, getAllOrdersUrl, mActivity, new HashMap<String, String>(), "salesOrder", this, true, false, true, "GET");

    }

    /**
     * Binds the views, builds the calendar with its date listener, and registers the finish
     * broadcast. It runs once from onCreate, so the receiver is registered once, matching the
     * single unregister in onDestroy.
     */
    private void findViews() {

        rlTopBar = findViewById(R.id.rlTopBar);
        ivBack = findViewById(R.id.ivBack);
        calendar = findViewById(R.id.calendar);
        llDate = findViewById(R.id.llDate);
        tvDate = findViewById(R.id.tvDate);
        tvNext = findViewById(R.id.tvNext);
        llProductImages = findViewById(R.id.llProductImages);

        tvItemCount = findViewById(R.id.tvItemCount);
        tvProductAllCount = findViewById(R.id.tvProductAllCount);
        hsvItems = findViewById(R.id.hsvItems);
        llProductsCountDelete = findViewById(R.id.llProductsCountDelete);
        tvProductItems = findViewById(R.id.tvProductItems);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvNoProducts = findViewById(R.id.tvNoProducts);
        tvDates = findViewById(R.id.tvDates);
        // Reads the static pick, which onCreate has already set to the day after tomorrow.
        tvDates.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));

        ivBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        // tvDate starts at tomorrow, but onResume later overwrites it with the stored pick.
        tvDate.setText(Utils.convertDateToddMMMyyyy(tomorrowDate));
        LocalDate selectedDate = new LocalDate(Utils.getDateInMillisecond(tomorrowDate));
        // The manager starts on tomorrow in month view and accepts any day within a hundred years
        // either side of today. Which days a pick may land on is enforced by the listener below,
        // not by this range.
        CalendarManager manager = new CalendarManager(selectedDate, CalendarManager.State.MONTH, LocalDate.now().minusYears(100), LocalDate.now().plusYears(100));
        calendar.init(manager);


        calendar.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                // Holidays are checked first. A holiday pick snaps the calendar back to the
                // previous pick, leaves the stored date unchanged, shows the holiday message and
                // runs no order lookup.
                if (Utils.checkSelectedDateIsHoliday(date.toString())) {
                    Logg.e(TAG, "selectedDate is Holiday ===> " + SatvrasApp.selectedDateForTrialPlan);
                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
                    calendar.rePopulateLayout();

                    String message = Utils.getMessageForHoliday(date.toString());

                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), message, getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
                        @Override
                        public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog materialDialog) {
                            materialDialog.dismiss();
                        }
                    });
                } else {
                    // When compareDates returns true against the server's today, the pick is
                    // refused with the message about older and today's dates. The stored date
                    // stays as it was.
                    if (Utils.compareDates(date.toString(), SatvrasApp.serverTodayDate)) {
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_you_cannot_select_older_and_today_date), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog materialDialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    materialDialog.dismiss();

                                    // The calendar and both labels snap back to the stored pick
                                    // only when OK is pressed.
                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
                                    calendar.rePopulateLayout();
                                    tvDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));
                                    tvDates.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));
                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    materialDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        // An accepted pick is stored. LocalDate.toString gives yyyy-MM-dd, which
                        // is the form later matched against each order's delivery_date string.
                        SatvrasApp.selectedDateForTrialPlan = date.toString();
                        Logg.e(TAG, "locale date ===> " + SatvrasApp.selectedDateForTrialPlan);
                        tvDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));
                        tvDates.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));

                        calendar.rePopulateLayout();
                        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
                    }
                    // This also runs after a refused pick. In that case the stored date is still
                    // the previous one, so the product area is refreshed for that earlier date.
                    checkOrderHistoryAndGetData(SatvrasApp.selectedDateForTrialPlan);
                }
            }
        });

        // Initial draw and selection of the stored pick. Ordered days are not marked until the
        // first "salesOrder" reply arrives.
        calendar.rePopulateLayout();
        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));

        // Another screen can close this one by broadcasting the action
        // "FinishCalenderForTrialPlan". The filter admits only that action.
        intentFilter = new IntentFilter();
        intentFilter.addAction("FinishCalenderForTrialPlan");
        broadcastReceiverFinishDateForTrialPlan = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("FinishCalenderForTrialPlan")) {
                    mActivity.finish();
                }
            }
        };
        registerReceiver(broadcastReceiverFinishDateForTrialPlan, intentFilter);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;

            // The next screen gets no extras; the chosen date reaches it through the static
            // SatvrasApp.selectedDateForTrialPlan.
            case R.id.tvNext:
                intent = new Intent(mActivity, ActivitySelectTimeSlotForTrialPlan.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that findViews registered, so it does not outlive the activity.
        if (broadcastReceiverFinishDateForTrialPlan != null) {
            unregisterReceiver(broadcastReceiverFinishDateForTrialPlan);
        }
    }

    /**
     * Finds the already-fetched orders for the picked date by exact, case-insensitive match on the
     * delivery_date string, and requests details for each match. When nothing was fetched or
     * nothing matches, the product area is cleared instead.
     */
    private void checkOrderHistoryAndGetData(String selectedDate) {
        Log.e("kk-", "checkOrderHistoryAndGetData ======> allOrderList.size() " + allOrderList.size());
        // Restarts the reply counter, so "SizeArr" counts only the details replies for this date.
        deletecheck = 0;
        if (allOrderList.size() > 0) {
            boolean isOrderExist = false;
            // Category counts start from zero here, so the details replies for this date are
            // counted on their own.
            trialKitOrderCount = 0;
            giftOrderCount = 0;
            regularOrderCount = 0;
            for (int i = 0; i < allOrderList.size(); i++) {
                HashMap<String, String> orderdataMap = allOrderList.get(i);
                if (orderdataMap.get("delivery_date").equalsIgnoreCase(selectedDate)) {
                    isOrderExist = true;
                    // With several orders on the same date, a details request goes out for each of
                    // them, and selectedOrderId ends up holding the last one.
                    selectedOrderId = orderdataMap.get("name");
                    getOrderInfo(orderdataMap.get("name"));
                }
            }
            if (!isOrderExist) {
                resetProductView();
            }
        } else {
            resetProductView();
        }
    }

    /**
     * Clears every total, the shared cart state in SatvrasApp and the labels, hides the product
     * strip and shows the empty message. It also stores 0 under "SizeArr" so readers of that
     * preference see no items.
     */
    private void resetProductView() {
        Log.e("kk-", "<==== resetProductView called ====>");
        editor.putInt("SizeArr", 0);
        editor.commit();
        totalItemCount = 0;
        totalAmount = 0;
        itemCountString = "";
        SatvrasApp.productListQuantity.clear();
        SatvrasApp.totalPrice = 0;
        tvItemCount.setText(itemCountString);
        tvTotalAmount.setText(String.valueOf(totalAmount));
        tvProductItems.setText(String.valueOf(totalItemCount));
        llProductsCountDelete.setVisibility(View.GONE);
        hsvItems.setVisibility(View.GONE);
        tvNoProducts.setVisibility(View.VISIBLE);
        trialKitOrderCount = 0;
        regularOrderCount = 0;
        giftOrderCount = 0;
        // Re-renders the summary; with every count at zero, this hides it.
        setAllProductCount();
    }

    /**
     * Builds a comma-separated summary such as "Order:2, Gift:1" from the nonzero category counts,
     * always in the order regular, trial kit, gift. When all three are zero, the label is hidden.
     */
    private void setAllProductCount() {
        String totalCount = "";
        // tempcount holds only the trial-kit count, for the override below.
        int tempcount = 0;
        if (regularOrderCount > 0) {
            totalCount = "Order:" + regularOrderCount;
        }
        if (trialKitOrderCount > 0) {
            if (Utils.checkString(totalCount)) {
                totalCount = totalCount + ", " + "Trial Kit:" + trialKitOrderCount;
                tempcount = trialKitOrderCount;
            } else {
                totalCount = "Trial Kit:" + trialKitOrderCount;
                tempcount = trialKitOrderCount;
            }
        }
        if (giftOrderCount > 0) {
            if (Utils.checkString(totalCount)) {
                totalCount = totalCount + ", " + "Gift:" + giftOrderCount;
            } else {
                totalCount = "Gift:" + giftOrderCount;
            }
        }

        if (Utils.checkString(totalCount)) {
            tvProductAllCount.setVisibility(View.VISIBLE);
            // When the trial-kit count is exactly 4 or 8, the whole text is replaced by that count
            // divided by four, so 8 shows "Trial Kit:2" and any regular or gift part is left out.
            // Other counts, such as 5, show the combined text.
            if (tempcount == 4) {
                tvProductAllCount.setText("Trial Kit:" + tempcount / 4);
            } else if (tempcount == 8) {
                tvProductAllCount.setText("Trial Kit:" + tempcount / 4);
            } else {
                tvProductAllCount.setText(totalCount);
            }
        } else {
            tvProductAllCount.setText("");
            tvProductAllCount.setVisibility(View.GONE);
        }

    }

    /**
     * Zeroes every product total and the shared cart before requesting one order's details under
     * the tag "salesOrderInfo". The reply then adds that order's items to these totals.
     */
    private void getOrderInfo(String name) {
        Log.e("kk-", "check");
        totalItemCount = 0;
        totalAmount = 0;
        itemBalanceTotalCount = 0;
        itemPowerTotalCount = 0;
        itemEnergyTotalCount = 0;
        itemHeartTotalCount = 0;
        itemWheatGrassTotalCount = 0;
        itemMangoTotalCount = 0;
        SatvrasApp.totalPrice = 0;
        SatvrasApp.productListQuantity.clear();
        // The order name is appended to the resource path as it is.
        String orderUrl = "/api/resource/Sales Order/" + name;
        BaseFragmentActivity.callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "salesOrderInfo", this, true, false, true, "GET");
    }

    /**
     * Inflates one image-and-count tile for a product tag and appends it to the strip. The number
     * shown is read from the matching total field. Tags match without case, and an unknown tag
     * still appends a tile with the layout's default image and text.
     */
    private void addViewToHSV(String tag, String productCount) {
        Log.e(TAG, "<---- Inside addViewToHSV ---->" + tag);
        View rawProductView = LayoutInflater.from(mActivity).inflate(R.layout.raw_product_image_with_quantity, null);
        ImageView ivProductImage = rawProductView.findViewById(R.id.ivProductImage);
        TextView tvProductCount = rawProductView.findViewById(R.id.tvProductCount);
        if (tag.equalsIgnoreCase("balance")) {
            ivProductImage.setImageResource(R.drawable.balance);
            tvProductCount.setText(String.valueOf(itemBalanceTotalCount));
        } else if (tag.equalsIgnoreCase("power")) {
            ivProductImage.setImageResource(R.drawable.power);
            tvProductCount.setText(String.valueOf(itemPowerTotalCount));
        } else if (tag.equalsIgnoreCase("energy")) {
            ivProductImage.setImageResource(R.drawable.energy);
            tvProductCount.setText(String.valueOf(itemEnergyTotalCount));
        } else if (tag.equalsIgnoreCase("heart")) {
            ivProductImage.setImageResource(R.drawable.heart);
            tvProductCount.setText(String.valueOf(itemHeartTotalCount));
        } else if (tag.equalsIgnoreCase("Wheatgrass Shot")) {
            ivProductImage.setImageResource(R.drawable.wheatgrass);
            tvProductCount.setText(String.valueOf(itemWheatGrassTotalCount));
        } else if (tag.equalsIgnoreCase("Kesar Mango Box")) {
            ivProductImage.setImageResource(R.drawable.box);
            tvProductCount.setText(String.valueOf(itemMangoTotalCount));
        }
        llProductImages.addView(rawProductView);
    }

    /**
     * Joins the nonzero product totals one per line in a fixed product order. For example, Balance
     * 2 and Heart 1 give "2 Balance", then "1 Heart" on the next line. With every total at zero,
     * the label is emptied.
     */
    private void setListproductCount() {
        itemCountString = "";
        if (itemBalanceTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemBalanceTotalCount) + " " + "Balance";
            } else {
                itemCountString = String.valueOf(itemBalanceTotalCount) + " " + "Balance";
            }
        }
        if (itemPowerTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemPowerTotalCount) + " " + "Power";
            } else {
                itemCountString = String.valueOf(itemPowerTotalCount) + " " + "Power";
            }
        }
        if (itemEnergyTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemEnergyTotalCount) + " " + "Energy";
            } else {
                itemCountString = String.valueOf(itemEnergyTotalCount) + " " + "Energy";
            }
        }
        if (itemHeartTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemHeartTotalCount) + " " + "Heart";
            } else {
                itemCountString = String.valueOf(itemHeartTotalCount) + " " + "Heart";
            }
        }
        if (itemWheatGrassTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemWheatGrassTotalCount) + " " + "Wheatgrass Shot";
            } else {
                itemCountString = String.valueOf(itemWheatGrassTotalCount) + " " + "Wheatgrass Shot";
            }
        }
        if (itemMangoTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemMangoTotalCount) + " " + "Kesar Mango Box";
            } else {
                itemCountString = String.valueOf(itemMangoTotalCount) + " " + "Kesar Mango Box";
            }
        }
        tvItemCount.setText(itemCountString);
    }

    /**
     * Parses both server replies by tag. Any parse error, such as a missing "payment" or "items"
     * key, goes to the catch, which only prints the stack trace and leaves the rest of that reply
     * unapplied.
     */
    @Override
    public void onRetrofitResponse(int code, Object response, String responseTag) {
        try {
            if (null != response) {
                Log.e("kk-", "response ===> " + response.toString());
                // The response is turned into text and parsed again, which works for any object
                // whose string form is the JSON body.
                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                if (responseTag.equals("salesOrder")) {
                    Log.e("kk-", "11");
                    if (jsonObject.has("data")) {
                        JSONArray orderArray = jsonObject.getJSONArray("data");
                        Log.e("LeN---", "" + orderArray.length());
                        if (orderArray.length() > 0) {
                            Log.e("kk-", "<--- 3 --->");
                            // Each list is cleared when it has entries and replaced when it is
                            // empty, so every reply starts from an empty list.
                            if (allOrderList != null && allOrderList.size() > 0) {
                                allOrderList.clear();
                            } else {
                                allOrderList = new ArrayList<>();
                            }

                            if (allOrderListDates != null && allOrderListDates.size() > 0) {
                                allOrderListDates.clear();
                            } else {
                                allOrderListDates = new ArrayList<>();
                            }

                            for (int i = 0; i < orderArray.length(); i++) {
                                JSONObject object = orderArray.getJSONObject(i);
                                HashMap<String, String> data = new HashMap<>();
                                data.put("name", object.getString("name"));
                                data.put("delivery_date", object.getString("delivery_date"));
                                allOrderList.add(data);
                                // Each delivery date string goes through milliseconds to a Joda
                                // date, for the calendar's marked days.
                                LocalDate date = new LocalDate(Utils.getDateInMillisecond(object.getString("delivery_date")));
                                Log.e("jjjjjjjjjkkk-1-", object.getString("delivery_date"));
                                Log.e("jjjjjjjjjkkk-2-", "" + Utils.getDateInMillisecond(object.getString("delivery_date")));
                                allOrderListDates.add(date);
                            }
                            if (allOrderListDates.size() > 0) {
                                // Marks every fetched delivery date on the calendar, then redraws
                                // it so the marks appear.
                                calendar.getManager().setOrderedDate(allOrderListDates);
                                calendar.rePopulateLayout();
                            } else if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDateForTrialPlan)) {
                                calendar.rePopulateLayout();
                                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
                            }

                            boolean isOrderDateExist = false;
                            // Category counts restart before the orders on the stored pick are
                            // matched. For each match a details request goes out, just as in
                            // checkOrderHistoryAndGetData.
                            trialKitOrderCount = 0;
                            regularOrderCount = 0;
                            giftOrderCount = 0;
                            for (int i = 0; i < allOrderList.size(); i++) {
                                HashMap<String, String> orderdataMap = allOrderList.get(i);
                                if (orderdataMap.get("delivery_date").equalsIgnoreCase(SatvrasApp.selectedDateForTrialPlan)) {
                                    selectedOrderId = orderdataMap.get("name");
                                    isOrderDateExist = false;
                                    getOrderInfo(orderdataMap.get("name"));
                                }
                            }
                            if (!isOrderDateExist) {
                                resetProductView();
                            }
                        } else {
                            Log.e("kk-", "<--- 4 --->");
                            // When no orders fall in the range, the calendar is redrawn, the pick
                            // re-selected and the product area cleared. This happens only if the
                            // calendar is ready and a pick exists.
                            if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDateForTrialPlan)) {
                                Log.e("kk-", "<--- 5 --->");
                                calendar.rePopulateLayout();
                                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
                                resetProductView();
                            }
                        }
                    } else {
                        // A reply without a "data" key is handled the same way as an empty order
                        // list.
                        if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDateForTrialPlan)) {
                            calendar.rePopulateLayout();
                            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
                            resetProductView();
                        }
                    }
                } else if (responseTag.equals("salesOrderInfo")) {
                    Log.e("kk-", "22");
                    if (jsonObject.has("data")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // The category stays empty when the key is absent, which keeps every
                        // trial-kit branch below from running.
                        String order_category = "";
                        if (object.has("order_category")) {
                            order_category = object.getString("order_category");
                            Log.e("kk-", "order_category ===============> " + order_category);
                            // Categories match without case. A trial kit sets only the flag, since
                            // its count comes from item quantities below. A gift adds one gift
                            // order, and any other or missing category adds one regular order.
                            if (order_category.equalsIgnoreCase("Trial Kit")) {
                                isTrialKitOrdered = true;
                            } else if (order_category.equalsIgnoreCase("Gift")) {
                                isGiftOrdered = true;
                                giftOrderCount++;
                            } else {
                                regularOrderCount++;
                                isTrialKitOrdered = false;
                            }
                        } else {
                            regularOrderCount++;
                            isTrialKitOrdered = false;
                            isGiftOrdered = false;
                        }
                        paymentType = object.getString("payment");
                        JSONArray itemsArray = object.getJSONArray("items");


                        Log.e("kk-", "itemsArray length ========================> " + itemsArray.length());
                        // Counts one more details reply since the last lookup. "SizeArr" becomes
                        // that count when this order has items, or 0 when it has none, so the
                        // latest reply decides the stored value.
                        deletecheck = deletecheck + 1;
                        Log.e("checkaizearrry-dele-", "" + deletecheck);


                        deletecheckminus = deletecheck;
                        if (itemsArray.length() == 0) {
                            editor.putInt("SizeArr", 0);
                            editor.commit();
                        } else {
                            editor.putInt("SizeArr", deletecheck);
                            editor.commit();

                        }
                        Log.e("checkaizearrry-11-", "" + sharedPreferences.getInt("SizeArr", 0));


                        // When items are present, the strip and totals are shown and the empty
                        // message is hidden.
                        if (itemsArray.length() > 0) {
                            llProductsCountDelete.setVisibility(View.VISIBLE);
                            hsvItems.setVisibility(View.VISIBLE);
                            tvNoProducts.setVisibility(View.GONE);
                            itemCountString = "";
                            for (int i = 0; i < itemsArray.length(); i++) {
                                JSONObject itemObject = itemsArray.getJSONObject(i);
                                String item_code = itemObject.getString("item_code");
                                int qty = itemObject.getInt("qty");
                                Log.e("kk-qqqq", itemObject + "");
                                // Only the first item of a trial-kit order feeds the trial-kit
                                // data: its qty is added to trialKitOrderCount, and its parent,
                                // its qty and the order's delivery_time are kept.
                                if (i == 0) {
                                    if (order_category.equalsIgnoreCase("Trial Kit")) {
                                        trialKitOrderCount = trialKitOrderCount + qty;

                                        Log.e("kk-arr_kit-", "" + trialKitOrderCount);

                                        trialKitOrderId = itemObject.getString("parent");
                                        trialKitQuantity = qty;
                                        if (object.has("delivery_time")) {
                                            trialKitDeliveryTime = object.getString("delivery_time");
                                            Log.e("kk-", "delivery_time =====> " + trialKitDeliveryTime);
                                        }

                                    }
                                }
                                if (order_category.equalsIgnoreCase("Trial Kit")) {
                                    Log.e("kk-", "itemObject =====> " + itemObject.toString());
                                }
                                // The rate is read as a double and narrowed to float before it is
                                // multiplied.
                                float price = (float) itemObject.getDouble("rate");

                                Log.e("kk-", "itemObject =1====> " + price);

                                String itemCode = itemObject.getString("item_code");


                                Log.e("kk-", "itemObject =1=1===> " + itemCode);

                                // Items with a qty of zero or less add nothing to the totals, the
                                // cart or the per-product counts.
                                if (qty > 0) {
                                    Log.e("kk-", "itemObject =1=1=1==> ");
                                    // Each line is truncated to int separately: qty 3 at rate 33.5
                                    // adds 100, not 100.5, to both the shared price and
                                    // totalAmount.
                                    SatvrasApp.totalPrice = SatvrasApp.totalPrice + (int) (qty * price);
                                    totalItemCount = totalItemCount + qty;
                                    totalAmount = totalAmount + (int) (qty * price);
                                    // The map is keyed by item code, so a code repeated within one
                                    // order keeps only its last qty there, while the totals add
                                    // every line.
                                    SatvrasApp.productListQuantity.put(item_code, qty + "");
                                    Log.e("kk-", "itemObject =1=1=1=1=> ");
                                    // Item codes outside these six still count toward the amount
                                    // and the item total, but they get no tile and no list line.
                                    if (itemCode.equalsIgnoreCase("balance")) {
                                        itemBalanceTotalCount = itemBalanceTotalCount + qty;
                                    } else if (itemCode.equalsIgnoreCase("power")) {
                                        itemPowerTotalCount = itemPowerTotalCount + qty;
                                    } else if (itemCode.equalsIgnoreCase("energy")) {
                                        itemEnergyTotalCount = itemEnergyTotalCount + qty;
                                    } else if (itemCode.equalsIgnoreCase("heart")) {
                                        itemHeartTotalCount = itemHeartTotalCount + qty;
                                    } else if (itemCode.equalsIgnoreCase("Wheatgrass Shot")) {
                                        itemWheatGrassTotalCount = itemWheatGrassTotalCount + qty;
                                    } else if (itemCode.equalsIgnoreCase("Kesar Mango Box")) {
                                        itemMangoTotalCount = itemMangoTotalCount + qty;
                                    }
                                    Log.e("kk-", "Balance ====> " + itemBalanceTotalCount);
                                    Log.e("kk-", "Power ====> " + itemPowerTotalCount);
                                    Log.e("kk-", "Energy ====> " + itemEnergyTotalCount);
                                    Log.e("kk-", "Heart ====> " + itemHeartTotalCount);
                                    Log.e("kk-", "Wheatgrass Shot ====> " + itemWheatGrassTotalCount);
                                    Log.e("kk-", "Kesar Mango Box ====> " + itemMangoTotalCount);
                                }
                                Log.e("kk-", "itemObject =1=1=111==> ");
                            }
                            Log.e("kk-", "itemObject =1dgg=1=1==> ");
                            // Tiles are rebuilt from scratch out of the totals, which are final at
                            // this point because the item loop has finished.
                            llProductImages.removeAllViews();
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemBalanceTotalCount);
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemPowerTotalCount);
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemEnergyTotalCount);
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemHeartTotalCount);
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemWheatGrassTotalCount);
                            if (itemBalanceTotalCount > 0) {
                                Log.e("kk-", "itemvvvxvxObject =1dgg=1=1==> ");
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
                            if (itemMangoTotalCount > 0) {
                                addViewToHSV("Kesar Mango Box", "");
                            }
                            // The item list, amount and item count labels are all drawn from the
                            // totals this reply just added to.
                            setListproductCount();
                            tvTotalAmount.setText(String.valueOf(totalAmount));
                            tvProductItems.setText(String.valueOf(totalItemCount));
                        } else {
                            // An order with no items clears the product area, including the shared
                            // cart state.
                            resetProductView();
                        }
                        // The summary is refreshed after every details reply. With several orders
                        // on one date, it grows as each reply adds its category count.
                        setAllProductCount();
                    }
                }
            } else {
                // A null response shows a retry toast and leaves the calendar and product area as
                // they were.
                Log.e("kk-", "55");
                Toast.show(mActivity, getString(R.string.message_please_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetrofitError(int code, String Error, String responseTag) {

    }
}
