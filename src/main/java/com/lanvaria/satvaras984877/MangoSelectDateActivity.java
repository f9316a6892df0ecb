/*
 * Lets the user pick a delivery date on a collapsible month calendar and shows what is already
 * ordered for that date. onResume fetches the sales orders delivered from one month back under tag
 * salesOrder. onRetrofitResponse marks those dates on the calendar and, for each order on the
 * chosen date, getOrderInfo requests its details under tag salesOrderInfo; the items are summed
 * into per-product counters, amounts and category counts that fill the product strip and the
 * summary texts. The chosen date lives in the shared static SatvrasApp.selectedDateForTrialPlan:
 * the calendar listener updates it, both replies match against it, and Next forwards it to
 * MangoSelectTimeSlotActivity. resetProductView is the common path back to an empty state, and a
 * FinishCalenderForTrialPlan broadcast closes the screen.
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
import android.os.Build;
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
 * Serves as its own click listener for Back and Next, and as the RetroFitResponse callback for
 * both of its requests; the responseTag given to BaseFragmentActivity.callWB tells the two replies
 * apart.
 */
public class MangoSelectDateActivity extends AppCompatActivity implements View.OnClickListener, RetroFitResponse {

    private String TAG = this.getClass().getSimpleName();
    private MangoSelectDateActivity mActivity;
    private ImageView ivBack;
    private TextView tvNext;

    private RelativeLayout rlTopBar;
    private CollapseCalendarView calendar;
    private LinearLayout llDate;
    private TextView tvDate, tvDates;
    private HorizontalScrollView hsvItems;
    private LinearLayout llProductImages, llProductsCountDelete;
    private TextView tvItemCount, tvProductAllCount;
    private TextView tvProductItems, tvTotalAmount, tvNoProducts;
    /**
     * Delivery dates of allOrderList as Joda dates, in the same order, handed to the calendar
     * manager so that ordered days can be marked.
     */
    private ArrayList<LocalDate> allOrderListDates;
    /**
     * One map per fetched order with the keys name and delivery_date; rebuilt on each salesOrder
     * reply that has data and scanned for orders on the chosen date.
     */
    private ArrayList<HashMap<String, String>> allOrderList;
    /**
     * Lower bound for the order query: the date one month before now, in yyyy-MM-dd form.
     */
    String dateOutput;
    /**
     * selectedOrderId holds the name of the last order found on the chosen date.
     */
    private String todayDate, tomorrowDate, selectedOrderId;
    /**
     * Fallback date the calendar returns to when a pick is refused; it is set once in onCreate
     * from Utils.getDayAfterTomorrowDate and is not reassigned afterwards.
     */
    private String selectedCalDate;
    /**
     * Category counts for the chosen date. Regular and gift orders add one per order, while a
     * trial kit adds the quantity of its first item. All three are zeroed before a new lookup and
     * by resetProductView.
     */
    private int trialKitOrderCount, regularOrderCount, giftOrderCount;
    private String trialKitOrderId = "";
    private int trialKitQuantity;
    private String paymentType = "";

    /**
     * Quantities per recognised item code, summed over salesOrderInfo replies; only getOrderInfo
     * zeroes them.
     */
    private int itemBalanceTotalCount, itemPowerTotalCount, itemEnergyTotalCount, itemHeartTotalCount,
            itemWheatGrassTotalCount, itemMangoTotalCount;
    private int totalItemCount = 0;
    private int totalAmount = 0;
    /**
     * Newline-separated lines built by setListproductCount for tvItemCount.
     */
    private String itemCountString = "";
    private boolean isTrialKitOrdered = false;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * deletecheck counts the salesOrderInfo replies parsed since checkOrderHistoryAndGetData last
     * zeroed it, and is written to the SizeArr preference; deletecheckminus mirrors it.
     */
    int deletecheck = 0, deletecheckminus = 0;
    private boolean isGiftOrdered = false;
    private String trialKitDeliveryTime = "";
    /**
     * Receiver and filter that let another screen close this one; set up in findViews and released
     * in onDestroy.
     */
    private BroadcastReceiver broadcastReceiverFinishDateForTrialPlan;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mango_select_date_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        // The editor is kept for the SizeArr writes, which use commit.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        allOrderList = new ArrayList<>();
        allOrderListDates = new ArrayList<>();
        // tomorrowDate is later compared as plain text with LocalDate.toString(), which is
        // yyyy-MM-dd, so Utils.getTomorrowDate must give the same form for that check to match.
        todayDate = Utils.getCurrentDate();
        tomorrowDate = Utils.getTomorrowDate();
        Log.e(TAG, "today Date ---> " + todayDate);
        // Seeds the shared selection before findViews runs, because findViews selects this date at
        // its end and the order lookups compare against it.
        SatvrasApp.selectedDateForTrialPlan = Utils.getDayAfterTomorrowDate();
        Log.e(TAG, "selected Date ---> " + SatvrasApp.selectedDateForTrialPlan);
        selectedCalDate = Utils.getDayAfterTomorrowDate();
        // Must come after selectedCalDate is set, since findViews formats and selects that date.
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the calendar and both labels back on the fallback date each time the screen
        // resumes, for example on returning from the time slot screen;
        // SatvrasApp.selectedDateForTrialPlan is left as it is.
        if (calendar.getManager() != null && Utils.checkString(selectedCalDate)) {
            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedCalDate)));
            tvDate.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
            tvDates.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
        }
        // Load orders delivered from one month ago onward
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day when the earlier month is shorter, so on the 31st of a month
        // that follows a 30-day month the bound becomes the 30th.
        cal.add(Calendar.MONTH, -1);
        Date beforeOneMonthDate = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateOutput = dateFormat.format(beforeOneMonthDate);
        // Requests name, delivery_date and address_display of sales orders whose delivery_date is
        // on or after dateOutput; the reply handler keeps only name and delivery_date.
        String getAllOrdersUrl = "/api/resource/Sales Order/?fields=[\"name\",\"delivery_date\",\"address_display\"]&filters=[[\"Sales Order\",\"delivery_date\",\">=\",\"" + dateOutput + "\"]]&limit_page_length=0";
        Log.e("CheckOrder--", getAllOrdersUrl);
        // The reply arrives in onRetrofitResponse under tag salesOrder. Because this runs on every
        // resume, the ordered-date marks and the product strip are rebuilt each time the screen
        // comes back.
        BaseFragmentActivity.callWB(Constants.BASE_URL, getAllOrdersUrl, mActivity, new HashMap<>(), "salesOrder", this,
                true, false, true, "GET");
    }

    /**
     * Binds the views, builds the calendar around selectedCalDate, installs the date listener and
     * registers the finish receiver. It is called once from onCreate, so the receiver is
     * registered once per instance, matching the single unregister in onDestroy.
     */
    private void findViews() {
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        calendar = (CollapseCalendarView) findViewById(R.id.calendar);
        llDate = (LinearLayout) findViewById(R.id.llDate);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvNext = (TextView) findViewById(R.id.tvNext);
        ivBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvDate.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
        llProductImages = (LinearLayout) findViewById(R.id.llProductImages);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        tvProductAllCount = (TextView) findViewById(R.id.tvProductAllCount);
        hsvItems = (HorizontalScrollView) findViewById(R.id.hsvItems);
        llProductsCountDelete = (LinearLayout) findViewById(R.id.llProductsCountDelete);
        tvProductItems = (TextView) findViewById(R.id.tvProductItems);
        tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
        tvNoProducts = (TextView) findViewById(R.id.tvNoProducts);
        tvDates = (TextView) findViewById(R.id.tvDates);
        tvDates.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
        LocalDate date = new LocalDate(Utils.getDateInMillisecond(selectedCalDate));
        // The manager opens in month view on the fallback date and allows navigation 100 years
        // either side of today; which days may be picked is decided in the listener, not by these
        // bounds.
        CalendarManager manager = new CalendarManager(date, CalendarManager.State.MONTH, LocalDate.now().minusYears(100), LocalDate.now().plusYears(100));
        calendar.init(manager);
        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedCalDate)));
        calendar.rePopulateLayout();
        // View.setNestedScrollingEnabled exists only from API 21, which is why the call is
        // guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            calendar.setNestedScrollingEnabled(false);
        }
        // Checks each tapped day in turn: holiday first, then the Utils.compareDates check against
        // SatvrasApp.serverTodayDate, then tomorrow. A refused day shows a dialog and the
        // selection goes back. An accepted day becomes SatvrasApp.selectedDateForTrialPlan and
        // starts the order lookup for that day.
        calendar.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                // A holiday pick is undone by reselecting the last accepted shared date, so the
                // shared value stays unchanged. The order lookup at the end of the else branch
                // does not run for it.
                if (Utils.checkSelectedDateIsHoliday(date.toString())) {
                    Logg.e(TAG, "selectedDate is Holiday ===> " + SatvrasApp.selectedDateForTrialPlan);
                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
                    calendar.rePopulateLayout();
                    String message = Utils.getMessageForHoliday(date.toString());
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), message,
                            getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
                                @Override
                                public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    // When compareDates reports a match against the server's today date, the pick
                    // is refused. After OK, the calendar and both labels return to selectedCalDate
                    // and the shared date is set from getDayAfterTomorrowDate. The return skips
                    // the order lookup, so the product strip keeps showing the previous day.
                    if (Utils.compareDates(date.toString(), SatvrasApp.serverTodayDate)) {
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), "You can select day after tomorrow date.",
                                getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                                    @Override
                                    public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                        if (which.equals(DialogAction.POSITIVE)) {
                                            dialog.dismiss();
                                            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedCalDate)));
                                            calendar.rePopulateLayout();
                                            SatvrasApp.selectedDateForTrialPlan = Utils.getDayAfterTomorrowDate();
                                            tvDate.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
                                            tvDates.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
                                        } else if (which.equals(DialogAction.NEGATIVE)) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        return;
                    } else if (!date.toString().equalsIgnoreCase(tomorrowDate)) {
                        SatvrasApp.selectedDateForTrialPlan = date.toString();
                        Logg.e(TAG, "locale date ===> " + SatvrasApp.selectedDateForTrialPlan);
                        tvDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));
                        tvDates.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));
                        calendar.rePopulateLayout();
                        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
                    }

                    // Tomorrow is refused with the same dialog and reset as above. The string
                    // comparison works only because LocalDate.toString() and tomorrowDate share
                    // the yyyy-MM-dd form.
                    if (date.toString().equalsIgnoreCase(tomorrowDate)) {
                        Log.e("sfshf---", "fffsdgf------");
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), "You can select day after tomorrow date.",
                                getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                                    @Override
                                    public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                        if (which.equals(DialogAction.POSITIVE)) {
                                            dialog.dismiss();
                                            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedCalDate)));
                                            calendar.rePopulateLayout();
                                            SatvrasApp.selectedDateForTrialPlan = Utils.getDayAfterTomorrowDate();
                                            tvDate.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
                                            tvDates.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
                                        } else if (which.equals(DialogAction.NEGATIVE)) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        return;
                    } else {
                        SatvrasApp.selectedDateForTrialPlan = date.toString();
                        Logg.e(TAG, "locale date ===> " + SatvrasApp.selectedDateForTrialPlan);
                        tvDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));
                        tvDates.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForTrialPlan));
                        calendar.rePopulateLayout();
                        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
                    }
                    // Only accepted days reach this call, so the product strip is refreshed for
                    // the new shared date using the order list already cached.
                    checkOrderHistoryAndGetData(SatvrasApp.selectedDateForTrialPlan);
                }
            }
        });
        calendar.rePopulateLayout();
        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
        // The FinishCalenderForTrialPlan action lets another screen close this one; the receiver
        // is registered below and unregistered in onDestroy.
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

    /**
     * Searches the cached allOrderList for orders delivered on selectedDate and requests the
     * details of each match. No match, or an empty list, resets the product view. No new list
     * request is made here, so it relies on the last salesOrder reply.
     */
    private void checkOrderHistoryAndGetData(String selectedDate) {
        Log.e("kk-", "checkOrderHistoryAndGetData ======> allOrderList.size() " + allOrderList.size());
        // Restarts the reply counter that feeds SizeArr for this date.
        deletecheck = 0;
        if (allOrderList.size() > 0) {
            boolean isOrderExist = false;
            // Category counts are zeroed before the requests go out because each salesOrderInfo
            // reply adds to them; one Gift order and one regular order on the date end as Gift:1
            // and Order:1.
            trialKitOrderCount = 0;
            giftOrderCount = 0;
            regularOrderCount = 0;
            for (int i = 0; i < allOrderList.size(); i++) {
                HashMap<String, String> orderDataMap = allOrderList.get(i);
                // Matching is on exact text with case ignored, so the server's delivery_date must
                // use the same yyyy-MM-dd form as LocalDate.toString().
                if (orderDataMap.get("delivery_date").equalsIgnoreCase(selectedDate)) {
                    isOrderExist = true;
                    // With several matches, selectedOrderId keeps the last one, but details are
                    // still requested for every match.
                    selectedOrderId = orderDataMap.get("name");
                    getOrderInfo(orderDataMap.get("name"));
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
     * Back closes this screen. Next opens MangoSelectTimeSlotActivity and passes the shared chosen
     * date as the extra selectedDateForCustomkit, whether or not that date has orders.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;
            case R.id.tvNext:
                Intent intent = new Intent(mActivity, MangoSelectTimeSlotActivity.class);
                intent.putExtra("selectedDateForCustomkit", SatvrasApp.selectedDateForTrialPlan);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; this receiver is registered in findViews during onCreate.
        if (broadcastReceiverFinishDateForTrialPlan != null) {
            unregisterReceiver(broadcastReceiverFinishDateForTrialPlan);
        }
    }

    /**
     * Returns the screen and the shared cart state to empty. SizeArr becomes 0,
     * SatvrasApp.productListQuantity and totalPrice are cleared, and the product strip is hidden
     * in favour of tvNoProducts. The category counts are zeroed, so setAllProductCount hides the
     * summary. The per-item counters are left alone; getOrderInfo zeroes them before the next
     * fill.
     */
    private void resetProductView() {
        Log.e("kk-", "<==== resetProductView called ====>");

        editor.putInt("SizeArr", 0);
        // commit writes synchronously, so a later read of SizeArr sees 0 at once.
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
        setAllProductCount();
    }

    /**
     * Builds the category summary from the three counts in the order Order, Trial Kit, Gift,
     * joined by a comma and space. For example, 2 regular and 1 gift give Order:2, Gift:1. With
     * all three at zero the view is emptied and hidden.
     */
    private void setAllProductCount() {
        String totalCount = "";
        int kitCount = 0;
        if (regularOrderCount > 0) {
            totalCount = "Order:" + regularOrderCount;
        }
        if (trialKitOrderCount > 0) {
            if (Utils.checkString(totalCount)) {
                totalCount = totalCount + ", " + "Trial Kit:" + trialKitOrderCount;
                // kitCount holds the summed trial kit quantity for the special cases below.
                kitCount = trialKitOrderCount;
            } else {
                totalCount = "Trial Kit:" + trialKitOrderCount;
                kitCount = trialKitOrderCount;
            }
        }
        if (giftOrderCount > 0) {
            if (Utils.checkString(totalCount)) {
                totalCount = totalCount + ", " + "Gift:" + giftOrderCount;
            } else {
                totalCount = "Gift:" + giftOrderCount;
            }
        }
        if (Utils.checkString(totalCount))
        {
            tvProductAllCount.setVisibility(View.VISIBLE);
            // A summed trial kit quantity of exactly 4 or 8 replaces the whole text with that
            // quantity divided by 4, so 8 shows Trial Kit:2 and no regular or gift part. Other
            // quantities, such as 6, show the full text with Trial Kit:6.
            if (kitCount == 4) {
                tvProductAllCount.setText("Trial Kit:" + (kitCount / 4));
            } else if (kitCount == 8) {
                tvProductAllCount.setText("Trial Kit:" + (kitCount / 4));
            } else {
                tvProductAllCount.setText(totalCount);
            }
        }
        else
        {
            tvProductAllCount.setText("");
            tvProductAllCount.setVisibility(View.GONE);
        }
    }

    /**
     * Zeroes the totals and per-item counters, then requests one sales order by name; the reply
     * comes back under tag salesOrderInfo and refills them. Because the zeroing happens on every
     * call before the request is made, the counters hold only what replies add after the most
     * recent call.
     */
    private void getOrderInfo(String orderId) {
        Log.e("kk-", "check");
        totalItemCount = 0;
        totalAmount = 0;
        itemBalanceTotalCount = 0;
        itemPowerTotalCount = 0;
        itemEnergyTotalCount = 0;
        itemHeartTotalCount = 0;
        itemWheatGrassTotalCount = 0;
        itemMangoTotalCount = 0;
        String orderUrl = "/api/resource/Sales Order/" + orderId;
        BaseFragmentActivity.callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<>(), "salesOrderInfo", this,
                true, false, true, "GET");
    }

    /**
     * Inflates one product tile, gives it the image and current counter for a known item code
     * (matched ignoring case), and appends it to llProductImages. The tile shows the counter
     * field, not the qty argument, so the counters must be final before this is called.
     */
    private void addViewToHSV(String item_code, String qty) {
        Log.e(TAG, "<---- Inside addViewToHSV ---->" + item_code);
        // Inflating with a null parent means the tile's root layout attributes are not applied;
        // addView gives it default LinearLayout params.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.raw_product_image_with_quantity, null);
        ImageView ivProductImage = (ImageView) view.findViewById(R.id.ivProductImage);
        TextView tvProductCount = (TextView) view.findViewById(R.id.tvProductCount);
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
        } else if (item_code.equalsIgnoreCase("Kesar Mango Box")) {
            ivProductImage.setImageResource(R.drawable.box);
            tvProductCount.setText(String.valueOf(itemMangoTotalCount));
        }
        llProductImages.addView(view);
    }

    /**
     * Lists each product with a positive counter as quantity and name on its own line, in the
     * fixed order Balance, Power, Energy, Heart, Wheatgrass Shot, Kesar Mango Box. For example,
     * power 2 and heart 1 give 2 Power and then 1 Heart. With every counter at zero, the text view
     * is emptied.
     */
    private void setListproductCount() {
        itemCountString = "";
        if (itemBalanceTotalCount > 0) {
            // checkString on the growing text decides whether a newline must come before this
            // entry; the same pattern repeats for each product.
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
     * Handles both requests by tag. A salesOrder reply rebuilds the order list and the calendar
     * marks, then starts detail requests for the chosen date. A salesOrderInfo reply adds one
     * order's items into the counters and redraws the strip. A null reply shows a retry toast. Any
     * exception, such as a JSONException for a missing key, is printed and the rest of that reply
     * is skipped, leaving the views as set so far.
     */
    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            if (mRes != null) {
                Log.e("kk-", "response ===> " + mRes.toString());
                // mRes is turned into text with String.valueOf and parsed again, so it must print
                // as a JSON object.
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                if (responseTag.equals("salesOrder")) {
                    Log.e("kk-", "11");
                    // A reply without data, or with an empty data array, keeps the previous
                    // allOrderList. It only reselects the shared date and resets the product view,
                    // and only when the manager exists and the date passes checkString.
                    if (jsonObject.has("data")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        Log.e("LeN---", "" + dataArray.length());
                        if (dataArray.length() > 0) {
                            Log.e("kk-", "<--- 3 --->");
                            // Clears the list in place when it has entries, otherwise makes a new
                            // one; either way it is empty before the loop fills it.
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
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                HashMap<String, String> orderData = new HashMap<>();
                                orderData.put("name", dataObject.getString("name"));
                                orderData.put("delivery_date", dataObject.getString("delivery_date"));
                                allOrderList.add(orderData);
                                // Each delivery date is also converted to a LocalDate through its
                                // millisecond value, for the calendar marks.
                                LocalDate date = new LocalDate(Utils.getDateInMillisecond(dataObject.getString("delivery_date")));
                                Log.e("jjjjjjjjjkkk-1-", dataObject.getString("delivery_date"));
                                Log.e("jjjjjjjjjkkk-2-", "" + Utils.getDateInMillisecond(dataObject.getString("delivery_date")));
                                allOrderListDates.add(date);
                            }
                            if (allOrderListDates.size() > 0) {
                                // setOrderedDate receives the full list of delivery dates, and
                                // rePopulateLayout redraws the month so the marks show.
                                calendar.getManager().setOrderedDate(allOrderListDates);
                                calendar.rePopulateLayout();
                            } else {
                                if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDateForTrialPlan)) {
                                    calendar.rePopulateLayout();
                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
                                }
                            }
                            // Runs the same lookup as checkOrderHistoryAndGetData, but against the
                            // shared date, so after each refetch the strip is rebuilt for the day
                            // currently chosen. deletecheck is not zeroed on this path.
                            boolean isOrderDateExist = false;
                            trialKitOrderCount = 0;
                            regularOrderCount = 0;
                            giftOrderCount = 0;
                            for (int i = 0; i < allOrderList.size(); i++) {
                                HashMap<String, String> orderDataMap = allOrderList.get(i);
                                if (orderDataMap.get("delivery_date").equalsIgnoreCase(SatvrasApp.selectedDateForTrialPlan)) {
                                    selectedOrderId = orderDataMap.get("name");
                                    isOrderDateExist = true;
                                    getOrderInfo(orderDataMap.get("name"));
                                }
                            }
                            if (!isOrderDateExist) {
                                resetProductView();
                            }
                        } else {
                            Log.e("kk-", "<--- 4 --->");
                            if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDateForTrialPlan)) {
                                Log.e("kk-", "<--- 5 --->");
                                calendar.rePopulateLayout();
                                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
                                resetProductView();
                            }
                        }
                    } else {
                        if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDateForTrialPlan)) {
                            calendar.rePopulateLayout();
                            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForTrialPlan)));
                            resetProductView();
                        }
                    }
                } else if (responseTag.equals("salesOrderInfo")) {
                    Log.e("kk-", "22");
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String orderCategory = "";
                        // The category decides which count grows. Gift adds one to giftOrderCount.
                        // Any other value, or a missing field, adds one to regularOrderCount.
                        // Trial Kit adds nothing here; its count comes from the first item's
                        // quantity below.
                        if (dataObject.has("order_category")) {
                            orderCategory = dataObject.getString("order_category");
                            Log.e("kk-", "order_category ===============> " + orderCategory);
                            if (orderCategory.equalsIgnoreCase("Trial Kit")) {
                                isTrialKitOrdered = true;
                            } else if (orderCategory.equalsIgnoreCase("Gift")) {
                                isGiftOrdered = true;
                                giftOrderCount = giftOrderCount + 1;
                            } else {
                                regularOrderCount = regularOrderCount + 1;
                                isTrialKitOrdered = false;
                            }
                        } else {
                            regularOrderCount = regularOrderCount + 1;
                            isTrialKitOrdered = false;
                            isGiftOrdered = false;
                        }
                        // payment and items are read with getString and getJSONArray, so a reply
                        // without them throws; the catch then skips the rest of the reply after
                        // the category count has already grown.
                        paymentType = dataObject.getString("payment");
                        JSONArray itemsArray = dataObject.getJSONArray("items");
                        Log.e("kk-", "itemsArray length ========================> " + itemsArray.length());
                        // Each parsed reply raises deletecheck by one. SizeArr takes that value
                        // when the order has items and 0 when it has none, so it reflects the
                        // latest reply. For example, two matching orders with items, started from
                        // checkOrderHistoryAndGetData, leave SizeArr at 2.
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

                        if (itemsArray.length() > 0) {
                            llProductsCountDelete.setVisibility(View.VISIBLE);
                            hsvItems.setVisibility(View.VISIBLE);
                            tvNoProducts.setVisibility(View.GONE);
                            itemCountString = "";

                            // The shared price total and quantity map are cleared on every reply,
                            // so when several orders fall on one day they describe only the order
                            // parsed last. totalAmount and the item counters are cleared only in
                            // getOrderInfo.
                            SatvrasApp.totalPrice = 0;
                            SatvrasApp.productListQuantity.clear();
                            for (int j = 0; j < itemsArray.length(); j++) {
                                JSONObject itemObject = itemsArray.getJSONObject(j);
                                String itemName = itemObject.getString("item_code");
                                int itemQty = itemObject.getInt("qty");
                                Log.e("kk-qqqq", itemObject + "");
                                // Only the first item of a Trial Kit order feeds
                                // trialKitOrderCount, trialKitOrderId (from its parent field) and
                                // trialKitQuantity; the order's delivery_time is kept when
                                // present.
                                if (j == 0) {
                                    if (orderCategory.equalsIgnoreCase("Trial Kit")) {
                                        trialKitOrderCount = trialKitOrderCount + itemQty;
                                        Log.e("kk-arr_kit-", "" + trialKitOrderCount);
                                        trialKitOrderId = itemObject.getString("parent");
                                        trialKitQuantity = itemQty;
                                        if (dataObject.has("delivery_time")) {
                                            trialKitDeliveryTime = dataObject.getString("delivery_time");
                                            Log.e("kk-", "delivery_time =====> " + trialKitDeliveryTime);
                                        }
                                    }
                                }
                                if (orderCategory.equalsIgnoreCase("Trial Kit")) {
                                    Log.e("kk-", "itemObject =====> " + itemObject.toString());
                                }
                                // The rate is read as a double and narrowed to float before it is
                                // multiplied.
                                float groupItemPrice = (float) itemObject.getDouble("rate");
                                Log.e("kk-", "itemObject =1====> " + groupItemPrice);
                                String item_code = itemObject.getString("item_code");
                                Log.e("kk-", "itemObject =1=1===> " + item_code);
                                // Items with a quantity of 0 or less add nothing to the totals,
                                // the map or the counters.
                                if (itemQty > 0) {
                                    Log.e("kk-", "itemObject =1=1=1==> ");
                                    // Each line's amount is truncated to int before it is added:
                                    // qty 3 at rate 45.5 gives 136, not 136.5, so the totals can
                                    // be lower than the exact sum.
                                    SatvrasApp.totalPrice = SatvrasApp.totalPrice + (int) (itemQty * groupItemPrice);
                                    totalItemCount = totalItemCount + itemQty;
                                    totalAmount = totalAmount + (int) (itemQty * groupItemPrice);
                                    // The map is keyed by item_code, so a repeated code overwrites
                                    // the earlier entry: two power lines of 2 and 3 leave the map
                                    // at 3 while itemPowerTotalCount reaches 5.
                                    SatvrasApp.productListQuantity.put(itemName, itemQty + "");
                                    Log.e("kk-", "itemObject =1=1=1=1=> ");
                                    // Codes are matched ignoring case. Any other code still adds
                                    // to the totals and the map but gets no counter and no tile.
                                    if (item_code.equalsIgnoreCase("balance")) {
                                        itemBalanceTotalCount = itemBalanceTotalCount + itemQty;
                                    } else if (item_code.equalsIgnoreCase("power")) {
                                        itemPowerTotalCount = itemPowerTotalCount + itemQty;
                                    } else if (item_code.equalsIgnoreCase("energy")) {
                                        itemEnergyTotalCount = itemEnergyTotalCount + itemQty;
                                    } else if (item_code.equalsIgnoreCase("heart")) {
                                        itemHeartTotalCount = itemHeartTotalCount + itemQty;
                                    } else if (item_code.equalsIgnoreCase("Wheatgrass Shot")) {
                                        itemWheatGrassTotalCount = itemWheatGrassTotalCount + itemQty;
                                    } else if (item_code.equalsIgnoreCase("Kesar Mango Box")) {
                                        itemMangoTotalCount = itemMangoTotalCount + itemQty;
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
                            // Old tiles are removed before new ones are added, so the strip is
                            // rebuilt from the counters once per reply.
                            llProductImages.removeAllViews();

                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemBalanceTotalCount);
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemPowerTotalCount);
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemEnergyTotalCount);
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemHeartTotalCount);
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemWheatGrassTotalCount);

                            // A tile is added only for products with a positive counter, in the
                            // order Balance, Power, Energy, Heart, Wheatgrass Shot, Kesar Mango
                            // Box.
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

                            setListproductCount();
                            tvTotalAmount.setText(String.valueOf(totalAmount));
                            tvProductItems.setText(String.valueOf(totalItemCount));
                        } else {
                            // An order with no items resets everything, including the category
                            // count raised above, so the summary ends up hidden.
                            resetProductView();
                        }
                        // Runs after every reply that has data, so the summary reflects all
                        // category counts gathered so far.
                        setAllProductCount();
                    }
                }
            } else {
                Log.e("kk-", "55");
                // A null reply for either tag leaves the screen as it was and asks the user to try
                // again.
                Toast.show(mActivity, getString(R.string.message_please_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetrofitError(int responseCode, String mError, String responseTag) {

    }
}
