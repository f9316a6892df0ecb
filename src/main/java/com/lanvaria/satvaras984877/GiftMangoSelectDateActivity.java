/*
 * Lets the user pick a delivery date for a gift or custom order on a collapsible month calendar,
 * then passes that date on to GiftMangoSelectTimeSlotActivity. onResume fetches the sales orders
 * delivering from one month ago onward. Its "salesOrder" response caches their names and dates,
 * marks those days on the calendar, and for an order on the selected date requests its details.
 * The "salesOrderInfo" response then fills the product strip, item list, totals and order-type
 * badge. Picking a day reuses the cached list without refetching, while quantities and price are
 * also written to static SatvrasApp fields and the "SizeArr" preference.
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

public class GiftMangoSelectDateActivity extends AppCompatActivity implements View.OnClickListener, RetroFitResponse {

    private String TAG = this.getClass().getSimpleName();
    private GiftMangoSelectDateActivity mActivity;
    private Bundle bundle;
    /**
     * Origin of the screen; "custom_order" picks the order-date label, any other value the gift
     * label, and the value is forwarded unchanged to the time-slot screen. Stays "" when the
     * activity was started without extras.
     */
    private String from = "";
    /**
     * Filled from the "parent" field of the first item of a "Trial Kit" order in the order-detail
     * response.
     */
    private String trialKitOrderId = "";
    /**
     * Read with getString from the order detail, so an order without a "payment" key throws and
     * the rest of that response is skipped by the catch block.
     */
    private String paymentType = "";

    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private CollapseCalendarView calendar;
    private LinearLayout llDate;
    private TextView tvDate, tvNext, tvLabelDate;

    private LinearLayout llProductImages;
    private TextView tvItemCount, tvProductAllCount;
    private HorizontalScrollView hsvItems;
    private LinearLayout llProductsCountDelete;
    private TextView tvProductItems, tvTotalAmount, tvNoProducts;
    private TextView tvDates;

    /**
     * Running totals for the order currently shown; getOrderInfo zeroes them before each detail
     * request and the detail response adds to them line by line.
     */
    private int totalItemCount = 0;
    private int totalAmount = 0;

    /**
     * Newline-separated "count name" lines built by setListproductCount, or "" when nothing is
     * shown.
     */
    private String itemCountString = "";
    private boolean isTrialKitOrdered = false;

    /**
     * selectedDateForGift is the last accepted date, sent to the next screen and matched against
     * order dates. selectedCalDate stays at the day-after-tomorrow default and is the date the
     * calendar falls back to after a rejected pick.
     */
    private String selectedDateForGift, selectedCalDate;
    /**
     * tomorrowDate is compared as a string with LocalDate.toString(), so both must use the same
     * yyyy-MM-dd form for the tomorrow check to match.
     */
    private String todayDate, tomorrowDate;

    /**
     * One map per fetched order with the keys "name" and "delivery_date"; it is the cache the date
     * listener searches without a new request.
     */
    private ArrayList<HashMap<String, String>> allOrderList;
    /**
     * LocalDate for each cached order, in the same order as allOrderList, handed to the calendar
     * manager so ordered days can be marked.
     */
    private ArrayList<LocalDate> allOrderListDates;

    /**
     * Counts order-detail responses received since the last checkOrderHistoryAndGetData call;
     * written to the "SizeArr" preference when the order has items. deletecheckminus copies it
     * after each response.
     */
    int deletecheck = 0;
    int deletecheckminus = 0;
    private BroadcastReceiver broadcastReceiverFinishHome;
    private IntentFilter intentFilter;
    SharedPreferences sharedPreferences;

    SharedPreferences.Editor editor;
    String dateOutput;
    private String selectedOrderId;

    /**
     * Per-product quantity totals keyed by item_code, summed over the order lines and zeroed in
     * getOrderInfo; each positive total gets one image tile and one text line.
     */
    private int itemBalanceTotalCount;
    private int itemPowerTotalCount;
    private int itemEnergyTotalCount;
    private int itemHeartTotalCount;
    private int itemWheatGrassTotalCount;
    private int itemMangoTotalCount;

    /**
     * Category counters for the badge built by setAllProductCount. Regular and gift counts rise by
     * one per order, while the trial-kit count rises by the first item's quantity.
     */
    private int trialKitOrderCount, regularOrderCount, trialKitQuantity, giftOrderCount;

    /**
     * Set from "order_category" in the detail response; the trial-kit flag is cleared by a regular
     * order and the gift flag only by an order without a category.
     */
    private boolean isGiftOrdered = false;
    private String trialKitDeliveryTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mango_select_gift_date_activity);
        // Fullscreen is set right after the layout so the screen hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mActivity = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        // Created before findViews because the date listener and the network callbacks read these
        // lists.
        allOrderList = new ArrayList<>();
        allOrderListDates = new ArrayList<>();

        // get intent data
        bundle = this.getIntent().getExtras();
        // Without extras "from" keeps its "" default.
        if (bundle != null) {
            from = bundle.getString("from");
        }

        todayDate = Utils.getCurrentDate();
        tomorrowDate = Utils.getTomorrowDate();
        Log.e(TAG, "today Date ---> " + todayDate);
        // Both dates start at the day after tomorrow, the earliest date the listener accepts;
        // findViews needs them set because it formats selectedCalDate and centers the calendar on
        // it.
        selectedDateForGift = Utils.getDayAfterTomorrowDate();
        selectedCalDate = Utils.getDayAfterTomorrowDate();
        Log.e(TAG, "selected Date ---> " + selectedDateForGift);

        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every return to the screen the calendar and both labels go back to selectedCalDate,
        // the default date, rather than to an earlier pick. The manager check guards against a
        // calendar that has not been initialised.
        if (calendar.getManager() != null && Utils.checkString(selectedCalDate)) {
            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedCalDate)));
            tvDate.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
            tvDates.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
        }

        // Moves today back one calendar month and formats it as yyyy-MM-dd, so the query below
        // also returns orders delivered during the past month.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        Date date = cal.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateOutput = simpleDateFormat.format(date);

        // Asks the Sales Order resource for name, delivery_date and address_display of every order
        // whose delivery_date is on or after dateOutput, with limit_page_length=0 sent as the
        // page-size parameter. Only name and delivery_date are later read.
        String url = "/api/resource/Sales Order/?fields=[\"name\",\"delivery_date\",\"address_display\"]&filters=[[\"Sales Order\",\"delivery_date\",\">=\",\"" + dateOutput + "\"]]&limit_page_length=0";
        Log.e("CheckOrder--", url);
        // The result comes back to onRetrofitResponse under the tag "salesOrder", which refreshes
        // the cache and the calendar markers.
        BaseFragmentActivity.callWB(Constants.BASE_URL, url, mActivity, new HashMap<String, String>(), "salesOrder", this, true, false, true, "GET");
    }

    private void findViews() {
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        calendar = (CollapseCalendarView) findViewById(R.id.calendar);
        llDate = (LinearLayout) findViewById(R.id.llDate);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvLabelDate = (TextView) findViewById(R.id.tvLabelDate);

        ivBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        // Both labels are set here once; tvDate and tvDates later get the same formatted date
        // whenever the selection changes.
        if (from.equalsIgnoreCase("custom_order")) {
            tvLabelDate.setText(getString(R.string.lbl_order_date));
        } else {
            tvLabelDate.setText(getString(R.string.lbl_send_gift_on_date));
        }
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

        // The month view opens on the default date and allows navigation 100 years either side of
        // today.
        LocalDate now = new LocalDate(Utils.getDateInMillisecond(selectedCalDate));
        CalendarManager manager = new CalendarManager(now, CalendarManager.State.MONTH,
                LocalDate.now().minusYears(100), LocalDate.now().plusYears(100));
        calendar.init(manager);
        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedCalDate)));
        calendar.rePopulateLayout();
        // setNestedScrollingEnabled exists on View only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            calendar.setNestedScrollingEnabled(false);
        }
        // Every tap goes through these checks in order: holiday, compareDates against the server's
        // today, then tomorrow; only a date that passes all three is stored and looked up in the
        // order cache.
        calendar.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate selectedDate) {

                // check date is holiday
                if (Utils.checkSelectedDateIsHoliday(selectedDate.toString())) {
                    Log.e(TAG, "selectedDate is Holiday ===> " + selectedDateForGift);
                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForGift)));
                    calendar.rePopulateLayout();

                    String msgForHoliday = Utils.getMessageForHoliday(selectedDate.toString());
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), msgForHoliday, getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
                        @Override
                        public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });

                } else {
                    // When compareDates returns true for the tapped day and
                    // SatvrasApp.serverTodayDate, the day is refused; OK restores the default day
                    // on the calendar and labels and sets selectedDateForGift back to the day
                    // after tomorrow.
                    if (Utils.compareDates(selectedDate.toString(), SatvrasApp.serverTodayDate)) {
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), "You can select day after tomorrow date.", getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedCalDate)));
                                    calendar.rePopulateLayout();
                                    selectedDateForGift = Utils.getDayAfterTomorrowDate();
                                    tvDate.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
                                    tvDates.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        // Returning here leaves the product views showing the previous date's
                        // order.
                        return;
                    } else if (!selectedDate.toString().equalsIgnoreCase(tomorrowDate)) {
                        selectedDateForGift = selectedDate.toString();
                        Log.e(TAG, "locale date ===> " + selectedDateForGift);
                        tvDate.setText(Utils.convertDateToddMMMyyyy(selectedDateForGift));
                        tvDates.setText(Utils.convertDateToddMMMyyyy(selectedDateForGift));
                        calendar.rePopulateLayout();
                        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForGift)));
                    }

                    // Tomorrow gets the same refusal dialog and reset as the previous branch;
                    // every other date is assigned again with the same values as above before the
                    // cache lookup.
                    if (selectedDate.toString().equalsIgnoreCase(tomorrowDate)) {
                        // show alert for next date
                        Log.e("sfshf---", "fffsdgf------");
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), "You can select day after tomorrow date.", getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedCalDate)));
                                    calendar.rePopulateLayout();
                                    selectedDateForGift = Utils.getDayAfterTomorrowDate();
                                    tvDate.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
                                    tvDates.setText(Utils.convertDateToddMMMyyyy(selectedCalDate));
                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        return;
                    } else {
                        selectedDateForGift = selectedDate.toString();
                        Log.e(TAG, "locale date ===> " + selectedDateForGift);
                        tvDate.setText(Utils.convertDateToddMMMyyyy(selectedDateForGift));
                        tvDates.setText(Utils.convertDateToddMMMyyyy(selectedDateForGift));
                        calendar.rePopulateLayout();
                        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForGift)));
                    }
                    // Looks up the accepted date in the cached order list; no network call is made
                    // for the list itself.
                    checkOrderHistoryAndGetData(selectedDateForGift);
                }

            }
        });
        calendar.rePopulateLayout();
        // Selects the current date once the listener is attached, so the first render shows it
        // highlighted.
        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForGift)));

        intentFilter = new IntentFilter();
        intentFilter.addAction("FinishGiftDate");
        // Any "FinishGiftDate" broadcast closes this screen; the receiver is registered here and
        // unregistered in onDestroy.
        broadcastReceiverFinishHome = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("FinishGiftDate")) {
                    mActivity.finish();
                }
            }
        };
        registerReceiver(broadcastReceiverFinishHome, intentFilter);
    }

    /**
     * Resets deletecheck and the three category counters, then calls getOrderInfo for every cached
     * order whose delivery_date equals the given date, ignoring case. With no cache or no match it
     * clears the product views instead. Example: two orders cached for the chosen day send two
     * detail requests, and both responses add to the category counts.
     */
    private void checkOrderHistoryAndGetData(String selectedLocalDate) {
        Log.e("kk-", "checkOrderHistoryAndGetData ======> allOrderList.size() " + allOrderList.size());
        deletecheck = 0;
        if (allOrderList.size() > 0) {
            boolean isExistOrder = false;
            trialKitOrderCount = 0;
            giftOrderCount = 0;
            regularOrderCount = 0;

            for (int i = 0; i < allOrderList.size(); i++) {
                HashMap<String, String> obj = allOrderList.get(i);
                if (obj.get("delivery_date").equalsIgnoreCase(selectedLocalDate)) {
                    isExistOrder = true;
                    // When several orders share the date, the last one in the list is kept as the
                    // selected order.
                    selectedOrderId = obj.get("name");
                    getOrderInfo(obj.get("name"));
                }
            }
            if (!isExistOrder) {
                resetProductView();
            }
        } else {
            resetProductView();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivBack:
                mActivity.finish();
                break;

            case R.id.tvNext:
                // Passes the last accepted date, not the date currently highlighted, together with
                // the "from" value to the time-slot screen.
                Intent i = new Intent(mActivity, GiftMangoSelectTimeSlotActivity.class);
                i.putExtra("selectedDateForGift", selectedDateForGift);
                i.putExtra("from", from);
                startActivity(i);
                break;

        }

    }

    // on activity destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in findViews.
        if (broadcastReceiverFinishHome != null) {
            unregisterReceiver(broadcastReceiverFinishHome);
        }
    }

    // reset product data
    private void resetProductView() {
        Log.e("kk-", "<==== resetProductView called ====>");
        // Stores 0 under "SizeArr" and empties the shared SatvrasApp quantity map and price, so
        // other screens reading them see no products for this date.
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
        // Hides the product strip and count row and shows the "no products" text.
        llProductsCountDelete.setVisibility(View.GONE);
        hsvItems.setVisibility(View.GONE);
        tvNoProducts.setVisibility(View.VISIBLE);

        // With all three counters at zero, setAllProductCount hides the order-type badge.
        trialKitOrderCount = 0;
        regularOrderCount = 0;
        giftOrderCount = 0;
        setAllProductCount();
    }

    // set view
    private void setAllProductCount() {
        // Joins the non-zero counters in the order Order, Trial Kit, Gift; for example regular 1
        // and gift 2 give "Order:1, Gift:2", and all zero hides the view.
        String productCount = "";
        int kitCount = 0;
        if (regularOrderCount > 0) {
            productCount = "Order:" + regularOrderCount;
        }
        if (trialKitOrderCount > 0) {
            if (Utils.checkString(productCount)) {
                productCount = productCount + ", Trial Kit:" + trialKitOrderCount;
                kitCount = trialKitOrderCount;
            } else {
                productCount = "Trial Kit:" + trialKitOrderCount;
                kitCount = trialKitOrderCount;
            }
        }
        if (giftOrderCount > 0) {
            if (Utils.checkString(productCount)) {
                productCount = productCount + ", Gift:" + giftOrderCount;
            } else {
                productCount = "Gift:" + giftOrderCount;
            }
        }

        if (Utils.checkString(productCount)) {
            tvProductAllCount.setVisibility(View.VISIBLE);

            // A trial-kit count of exactly 4 or 8 replaces the whole badge with the count divided
            // by four: 8 shows "Trial Kit:2" and drops any Order or Gift part. Other counts, such
            // as 5, show the joined text.
            if (kitCount == 4) {
                tvProductAllCount.setText("Trial Kit:" + (kitCount / 4));
            } else if (kitCount == 8) {
                tvProductAllCount.setText("Trial Kit:" + (kitCount / 4));
            } else {
                tvProductAllCount.setText(productCount);
            }
        } else {
            tvProductAllCount.setText("");
            tvProductAllCount.setVisibility(View.GONE);
        }
    }

    // get Order
    private void getOrderInfo(String ordername) {
        Log.e("kk-", "check");
        // Zeroes the totals and the six product counters before the request, so the
        // "salesOrderInfo" response builds them from that order's lines.
        totalItemCount = 0;
        totalAmount = 0;
        itemBalanceTotalCount = 0;
        itemPowerTotalCount = 0;
        itemEnergyTotalCount = 0;
        itemHeartTotalCount = 0;
        itemWheatGrassTotalCount = 0;
        itemMangoTotalCount = 0;
        // The order name is appended to the path as given; the reply returns under the tag
        // "salesOrderInfo".
        String orderUrl = "/api/resource/Sales Order/" + ordername;
        BaseFragmentActivity.callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "salesOrderInfo", this, true, false, true, "GET");
    }

    // add product view to HorizontalScrollView
    private void addViewToHSV(String item_code, String qty) {
        Log.e(TAG, "<---- Inside addViewToHSV ---->" + item_code);
        // Inflates one tile per call and picks the drawable and count from the matching product
        // total. A code outside the six known names keeps the layout's default image and text but
        // is still added.
        View product_view = LayoutInflater.from(mActivity).inflate(R.layout.raw_product_image_with_quantity, null);
        ImageView ivProductImage = (ImageView) product_view.findViewById(R.id.ivProductImage);
        TextView tvProductCount = (TextView) product_view.findViewById(R.id.tvProductCount);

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

        // Tiles are appended, so callers clear llProductImages first to avoid duplicates across
        // responses.
        llProductImages.addView(product_view);
    }

    private void setListproductCount() {
        // Builds one "count name" line per product with a positive total, in a fixed order; for
        // example balance 2 and heart 1 give "2 Balance\n1 Heart".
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

        if (itemMangoTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemMangoTotalCount) + " Kesar Mango Box";
            } else {
                itemCountString = String.valueOf(itemMangoTotalCount) + " Kesar Mango Box";
            }
        }

        tvItemCount.setText(itemCountString);
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        // Every JSON or parsing exception is caught below and only printed, so a malformed reply
        // leaves the screen as it was.
        try {
            if (mRes != null) {
                Log.e("kk-", "response ===> " + mRes.toString());
                // The response object is turned into text with String.valueOf and parsed as a JSON
                // object.
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                // The tag names the request: "salesOrder" is the order list from onResume,
                // "salesOrderInfo" the detail from getOrderInfo.
                if (responseTag.equals("salesOrder")) {
                    Log.e("kk-", "11");
                    if (jsonObject.has("data")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        Log.e("LeN---", array.length() + "");

                        if (array.length() > 0) {
                            Log.e("kk-", "<--- 3 --->");
                            // The cache is emptied before refilling, so it always mirrors the
                            // latest reply.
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
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                HashMap<String, String> hmList = new HashMap<>();
                                hmList.put("name", obj.getString("name"));
                                hmList.put("delivery_date", obj.getString("delivery_date"));
                                allOrderList.add(hmList);
                                // Each delivery date is parsed through Utils into milliseconds and
                                // wrapped as a LocalDate for the calendar markers.
                                LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(obj.getString("delivery_date")));
                                Log.e("jjjjjjjjjkkk-1-", obj.getString("delivery_date"));
                                Log.e("jjjjjjjjjkkk-2-", Utils.getDateInMillisecond(obj.getString("delivery_date")) + "");
                                allOrderListDates.add(localDate);
                            }
                            if (allOrderListDates.size() > 0) {
                                // The manager receives the full date list, and the layout is
                                // redrawn so the marked days appear.
                                calendar.getManager().setOrderedDate(allOrderListDates);
                                calendar.rePopulateLayout();
                            } else {
                                if (calendar.getManager() != null && Utils.checkString(selectedDateForGift)) {
                                    calendar.rePopulateLayout();
                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForGift)));
                                }
                            }
                            // Same lookup as checkOrderHistoryAndGetData, but against
                            // selectedDateForGift and without resetting deletecheck.
                            boolean isExistOrder = false;
                            trialKitOrderCount = 0;
                            regularOrderCount = 0;
                            giftOrderCount = 0;
                            for (int i = 0; i < allOrderList.size(); i++) {
                                HashMap<String, String> obj = allOrderList.get(i);
                                if (obj.get("delivery_date").equalsIgnoreCase(selectedDateForGift)) {
                                    selectedOrderId = obj.get("name");
                                    isExistOrder = true;
                                    getOrderInfo(obj.get("name"));
                                }
                            }

                            if (!isExistOrder) {
                                resetProductView();
                            }

                        } else {
                            // An empty "data" array, or a reply without "data", reselects the
                            // stored date and clears the product views, but only if the calendar
                            // and date are set.
                            Log.e("kk-", "<--- 4 --->");
                            if (calendar.getManager() != null && Utils.checkString(selectedDateForGift)) {
                                Log.e("kk-", "<--- 5 --->");
                                calendar.rePopulateLayout();
                                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForGift)));
                                resetProductView();
                            }
                        }
                    } else {
                        if (calendar.getManager() != null && Utils.checkString(selectedDateForGift)) {
                            calendar.rePopulateLayout();
                            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForGift)));
                            resetProductView();
                        }
                    }

                } else if (responseTag.equals("salesOrderInfo")) {
                    Log.e("kk-", "22");
                    if (jsonObject.has("data")) {
                        JSONObject dataobj = jsonObject.getJSONObject("data");
                        String orderCategory = "";

                        // A missing "order_category" counts the order as regular and clears both
                        // flags; "Trial Kit" only sets the flag here, and its count comes from the
                        // first item below.
                        if (dataobj.has("order_category")) {
                            orderCategory = dataobj.getString("order_category");
                            Log.e("kk-", "order_category ===============> " + orderCategory);

                            if (orderCategory.equalsIgnoreCase("Trial Kit")) {
                                isTrialKitOrdered = true;
                            } else if (orderCategory.equalsIgnoreCase("Gift")) {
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

                        paymentType = dataobj.getString("payment");

                        JSONArray items_array = dataobj.getJSONArray("items");
                        Log.e("kk-", "itemsArray length ========================> " + items_array.length());
                        // Example: two matching orders give deletecheck 1 and then 2. A reply with
                        // items stores that count under "SizeArr", while a reply with no items
                        // stores 0.
                        deletecheck++;
                        Log.e("checkaizearrry-dele-", deletecheck + "");
                        deletecheckminus = deletecheck;
                        if (items_array.length() == 0) {
                            editor.putInt("SizeArr", 0);
                            editor.commit();
                        } else {
                            editor.putInt("SizeArr", deletecheck);
                            editor.commit();
                        }
                        Log.e("checkaizearrry-11-", sharedPreferences.getInt("SizeArr", 0) + "");

                        // With items, the shared SatvrasApp price and quantity map are rebuilt
                        // from this order alone.
                        if (items_array.length() > 0) {
                            llProductsCountDelete.setVisibility(View.VISIBLE);
                            hsvItems.setVisibility(View.VISIBLE);
                            tvNoProducts.setVisibility(View.GONE);

                            itemCountString = "";
                            SatvrasApp.totalPrice = 0;
                            SatvrasApp.productListQuantity.clear();

                            // get items
                            for (int i = 0; i < items_array.length(); i++) {
                                JSONObject itemsObj = items_array.getJSONObject(i);
                                String itemCode = itemsObj.getString("item_code");
                                int itemQuantity = itemsObj.getInt("qty");
                                Log.e("kk-qqqq", itemsObj + "");

                                // For a trial kit only the first line feeds trialKitOrderCount,
                                // trialKitOrderId and trialKitQuantity; "delivery_time" is read
                                // when present.
                                if (i == 0 && orderCategory.equalsIgnoreCase("Trial Kit")) {
                                    trialKitOrderCount = trialKitOrderCount + itemQuantity;
                                    Log.e("kk-arr_kit-", trialKitOrderCount + "");
                                    trialKitOrderId = itemsObj.getString("parent");
                                    trialKitQuantity = itemQuantity;
                                    if (dataobj.has("delivery_time")) {
                                        trialKitDeliveryTime = dataobj.getString("delivery_time");
                                        Log.e("kk-", "delivery_time =====> " + trialKitDeliveryTime);
                                    }
                                }

                                if (orderCategory.equalsIgnoreCase("Trial Kit")) {
                                    Log.e("kk-", "itemObject =====> " + itemsObj.toString());
                                }

                                // The rate is narrowed to float and each line total is truncated
                                // to int before adding; quantity 3 at rate 45.5 gives 136.5, which
                                // adds 136.
                                float groupItemPrice = (float) itemsObj.getDouble("rate");
                                Log.e("kk-", "itemObject =1====> " + groupItemPrice);
                                String item_code = itemsObj.getString("item_code");
                                Log.e("kk-", "itemObject =1=1===> " + item_code);
                                // Lines with zero or negative quantity add nothing to totals, the
                                // quantity map or the product counters.
                                if (itemQuantity > 0) {
                                    Log.e("kk-", "itemObject =1=1=1==> ");
                                    SatvrasApp.totalPrice = SatvrasApp.totalPrice + (int) (itemQuantity * groupItemPrice);
                                    totalItemCount = totalItemCount + itemQuantity;
                                    totalAmount = totalAmount + (int) (itemQuantity * groupItemPrice);

                                    // Quantities are stored as strings keyed by item_code; a
                                    // repeated code overwrites its earlier entry while the
                                    // counters below still add both lines.
                                    SatvrasApp.productListQuantity.put(itemCode, itemQuantity + "");

                                    Log.e("kk-", "itemObject =1=1=1=1=> ");

                                    // Only these six codes are counted per product; other codes
                                    // still add to the totals but get no tile or text line.
                                    if (item_code.equalsIgnoreCase("balance")) {
                                        itemBalanceTotalCount = itemBalanceTotalCount + itemQuantity;
                                    } else if (item_code.equalsIgnoreCase("power")) {
                                        itemPowerTotalCount = itemPowerTotalCount + itemQuantity;
                                    } else if (item_code.equalsIgnoreCase("energy")) {
                                        itemEnergyTotalCount = itemEnergyTotalCount + itemQuantity;
                                    } else if (item_code.equalsIgnoreCase("heart")) {
                                        itemHeartTotalCount = itemHeartTotalCount + itemQuantity;
                                    } else if (item_code.equalsIgnoreCase("Wheatgrass Shot")) {
                                        itemWheatGrassTotalCount = itemWheatGrassTotalCount + itemQuantity;
                                    } else if (item_code.equalsIgnoreCase("Kesar Mango Box")) {
                                        itemMangoTotalCount = itemMangoTotalCount + itemQuantity;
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
                            // Tiles from an earlier response are removed before the current
                            // order's tiles are added.
                            llProductImages.removeAllViews();
                            // set product total Count view
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemBalanceTotalCount);
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemPowerTotalCount);
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemEnergyTotalCount);
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemHeartTotalCount);
                            Log.e("kk-", "itemObject =1vvdgg=1=1==> " + itemWheatGrassTotalCount);

                            // Tiles follow the fixed order balance, power, energy, heart,
                            // wheatgrass, mango box, one per product with a positive total.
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
                            // An order without items clears the product views; resetProductView
                            // also zeroes the category counts just incremented, so the badge is
                            // hidden.
                            resetProductView();
                        }

                        // Refreshes the order-type badge from the accumulated category counters
                        // after each detail response.
                        setAllProductCount();
                    }
                }

            } else {
                // A null response only shows a retry toast; cached orders and views stay as they
                // were.
                Log.e("kk-", "55");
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
