/*
 * Shows a calendar of sales orders and, for the chosen delivery day, the ordered items, their
 * quantities and the total amount, with buttons to add to, delete or repeat that day's order.
 * onResume fetches the orders delivered from one month back and marks their dates on the calendar.
 * It then requests the details of each order on the selected date. Every server reply comes back
 * through onRetrofitResponse, keyed by a tag string, and that method fills the counters and views.
 * The selected date lives in SatvrasApp.selectedDate, which other screens share, and the count of
 * loaded order details is kept in shared preferences under "SizeArr", which decides what each
 * button does.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.CustomLoaderDialog;
import Webservice.RetroFitResponse;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wefika.calendar.CollapseCalendarView;
import com.wefika.calendar.manager.CalendarManager;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Toast;
import common.Utils;

import fragments.OrderDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import model.ItemModel;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RetroFitResponse so that every callWB request made with this as listener reports back
 * to onRetrofitResponse. It also implements the permission callback so that a phone call refused
 * for lack of CALL_PHONE can be placed once the user grants it.
 */
public class ActivityProductCalander extends BaseFragmentActivity implements Constants, View.OnClickListener, RetroFitResponse,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private String TAG = getClass().getSimpleName();
    private CalendarView productCalView;
    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private CollapseCalendarView calendar;
    private TextView tvNoProducts;
    private HorizontalScrollView hsvItems;
    private TextView tvDate;
    TextView tvBalanceQtyRegular, tvBalanceNameRegular, tvHeartQtyRegular, tvHeartNameRegular, tvEnergyNameRegular, tvEnergyQtyRegular, tvPowerQtyRegular, tvPowerNameRegular, tvImmunityShotQtyRegular, tvImmunityShotNameRegular, tvWheatGrassQtyRegular, tvWheatGrassNameRegular, tvKesarMangoBoxNameRegular, tvKesarMangoBoxQtyRegular;
    private TextView tvItemsLabel, tvProductItems, tvTotalAmountLabel, tvTotalAmount;
    private LinearLayout llProductsCountDelete, nameqty;
    private TextView tvItemCount;
    private ImageView ivDelete, ivRepeat, ivAddProduct;

    private LinearLayout llProductImages;
    /**
     * Running totals for the items shown. getOrderInfo and resetProductView clear them, and each
     * order-detail response adds to them, so details of several orders on one date add up here.
     */
    private int totalItemCount = 0, totalAmount = 0;
    /**
     * Newline-separated per-item summary shown in tvItemCount, rebuilt by setListproductCount.
     */
    private String itemCountString = "";

    /**
     * tomorrowDate is replaced in onResume by the caller's "orderDate" extra when extras exist,
     * and the repeat button sends it on as the order date.
     */
    private String todayDate, tomorrowDate;

    /**
     * One map per order with exactly the keys "name" and "delivery_date". The delete branch finds
     * an entry by building an equal map, so adding any other key here would stop that removal from
     * matching.
     */
    private ArrayList<HashMap<String, String>> allOrderList;
    /**
     * Delivery dates of the same orders as LocalDate values, handed to the calendar manager so
     * those days are marked.
     */
    private ArrayList<LocalDate> allOrderListDates;
    /**
     * Name of the last order found on the selected date in list order. With several orders on one
     * day, earlier ones are overwritten.
     */
    private String selectedOrderId;
    String orderCategory = "";
    private String paymentType = "";
    /**
     * Blocks a second launch of the product list from repeated taps on the add button; onResume
     * clears it when the screen returns.
     */
    private boolean isPlusClicked = false;

    public CustomLoaderDialog cm = null;
    private TextView tvTrialKitOrderCount, tvGiftOrderCount, tvProductAllCount;
    private boolean isTrialKitOrdered = false,isGiftOrdered = false;
    /**
     * Taken from the first item of a "Trial Kit" order and passed to the trial kit date-editing
     * screens.
     */
    private String trialKitDeliveryTime = "", trialKitOrderId = "";
    private int trialKitQuantity;
    /**
     * Intent extras read once in onCreate; onResume reads its "orderDate" each time the screen
     * resumes.
     */
    private Bundle bundle;
    private String orderDate;
    /**
     * Lower bound, in yyyy-MM-dd form, for the delivery dates requested; the refetch after a
     * delete reuses it.
     */
    String dateOutput;
    private ActivityProductCalander mActivity;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static ACProgressFlower dialog;
    private ACProgressFlower dialog1;
    /**
     * deletecheck counts order-detail responses since checkOrderHistoryAndGetData last cleared it.
     * deletecheckminus copies it and is lowered by one after each successful delete.
     */
    int deletecheck = 0, deletecheckminus = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        Log.e("kk-", "<--- onCreate() --->");
        setContentView(R.layout.activity_product_calander);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = ActivityProductCalander.this;

        // declare shared preference
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        allOrderList = new ArrayList<>();
        allOrderListDates = new ArrayList<>();
        todayDate = Utils.getCurrentDate();
        tomorrowDate = Utils.getTomorrowDate();
        Log.e("kk-", "today Date ---> " + todayDate);
        // set tomorrow date as default selected date
        SatvrasApp.selectedDate = Utils.getTomorrowDate();
        Log.e(TAG, "selected Date ---> " + SatvrasApp.selectedDate);


        findViews();


    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.e("nn--", "<--- onResume() --->");
        dialog = new ACProgressFlower.Builder(mActivity)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
        dialog.dismiss();

        // orders are fetched from one month back
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day of month when the previous month is shorter, so the 31st of
        // a month whose previous month has 30 days becomes the 30th.
        cal.add(Calendar.MONTH, -1);
        Date currentDateMinusOneMonth = cal.getTime();

        // Uses the default locale. The result goes straight into the query filter below as the
        // earliest delivery date.
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

         // change format
        dateOutput = outputFormat.format(currentDateMinusOneMonth);

        // Re-enables the add button, which sets this flag when it opens the product list.
        isPlusClicked = false;
        todayDate = Utils.getCurrentDate();
        tomorrowDate = Utils.getTomorrowDate();
        Log.e("CHECK ORDER", "tomorrow Date ---> " + tomorrowDate);
        // Extras replace both the selected date and tomorrowDate, so the calendar, the detail
        // lookup and the repeat button all work on the caller's date.
        if (bundle != null) {
            orderDate = bundle.getString("orderDate");
            Log.e("CHECK ORDER", "tomorrow Date ---> " + orderDate);
            tomorrowDate = orderDate;
            SatvrasApp.selectedDate = orderDate;
        }


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // keep the calendar from collapsing
            calendar.getResizeManager().setIsCollapsable(false);
        }


        // Moves the calendar highlight to the selected date, which may have come from extras, and
        // writes it into the header.
        if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDate)) {
            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDate)));
            tvDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDate));
        }

        // Add, delete and repeat are hidden when the device is offline or when the selected day
        // equals the server's current date. Otherwise all three are shown; the salesOrderInfo
        // response may hide repeat again.
        if (isOnline(this)) {
            if (Utils.compareDates(SatvrasApp.selectedDate, SatvrasApp.serverTodayDate)) {
                // selected date and today date is equal
                if (ivAddProduct != null)
                    ivAddProduct.setVisibility(View.GONE);
                if (ivDelete != null)
                    ivDelete.setVisibility(View.GONE);
                if (ivRepeat != null)
                    ivRepeat.setVisibility(View.GONE);
            } else {
                if (ivAddProduct != null)
                    ivAddProduct.setVisibility(View.VISIBLE);
                if (ivDelete != null)
                    ivDelete.setVisibility(View.VISIBLE);
                if (ivRepeat != null)
                    ivRepeat.setVisibility(View.VISIBLE);
            }

        } else {
            if (ivAddProduct != null)
                ivAddProduct.setVisibility(View.GONE);
            if (ivDelete != null)
                ivDelete.setVisibility(View.GONE);
            if (ivRepeat != null)
                ivRepeat.setVisibility(View.GONE);
        }
        HashMap<String, String> map = new HashMap<>();
        // Asks for the name, delivery_date and address_display of each Sales Order whose delivery
        // date is on or after dateOutput. The "salesOrder" tag sends the reply to the list branch
        // of onRetrofitResponse.
        String getAllOrdersUrl = "/api/resource/Sales Order/?fields=[\"name\",\"delivery_date\",\"address_display\"]&filters=[[\"Sales Order\",\"delivery_date\",\">=\",\"" + dateOutput + "\"]]&limit_page_length=0";
        Log.e("CheckOrder--", getAllOrdersUrl);
        callWB(Constants.BASE_URL, getAllOrdersUrl, mActivity, map, "salesOrder", this, true, false, true, "GET");

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void findViews() {
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        productCalView = (CalendarView) findViewById(R.id.productCalView);
        calendar = (CollapseCalendarView) findViewById(R.id.calendar);
        hsvItems = (HorizontalScrollView) findViewById(R.id.hsvItems);
        tvNoProducts = (TextView) findViewById(R.id.tvNoProducts);

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvBalanceQtyRegular = findViewById(R.id.tvBalanceQtyRegular);
        tvBalanceNameRegular = findViewById(R.id.tvBalanceNameRegular);
        tvHeartQtyRegular = findViewById(R.id.tvHeartQtyRegular);
        tvHeartNameRegular = findViewById(R.id.tvHeartNameRegular);
        tvEnergyNameRegular = findViewById(R.id.tvEnergyNameRegular);
        tvEnergyQtyRegular = findViewById(R.id.tvEnergyQtyRegular);
        tvPowerQtyRegular = findViewById(R.id.tvPowerQtyRegular);
        tvPowerNameRegular = findViewById(R.id.tvPowerNameRegular);
        tvWheatGrassNameRegular = findViewById(R.id.tvWheatGrassNameRegular);
        tvWheatGrassQtyRegular = findViewById(R.id.tvWheatGrassQtyRegular);
        tvImmunityShotNameRegular = findViewById(R.id.tvImmunityShotNameRegular);
        tvImmunityShotQtyRegular = findViewById(R.id.tvImmunityShotQtyRegular);
        tvKesarMangoBoxQtyRegular = findViewById(R.id.tvKesarMangoBoxQtyRegular);
        tvKesarMangoBoxNameRegular = findViewById(R.id.tvKesarMangoBoxNameRegular);


        tvItemsLabel = (TextView) findViewById(R.id.tvItemsLabel);
        tvProductItems = (TextView) findViewById(R.id.tvProductItems);
        tvTotalAmountLabel = (TextView) findViewById(R.id.tvTotalAmountLabel);
        tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);

        llProductsCountDelete = (LinearLayout) findViewById(R.id.llProductsCountDelete);
        nameqty=findViewById(R.id.nameqty);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);

        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        ivRepeat = (ImageView) findViewById(R.id.ivRepeat);
        ivAddProduct = (ImageView) findViewById(R.id.ivAddProduct);
        llProductImages = (LinearLayout) findViewById(R.id.llProductImages);

        tvTrialKitOrderCount = (TextView) findViewById(R.id.tvTrialKitOrderCount);
        tvGiftOrderCount = (TextView) findViewById(R.id.tvGiftOrderCount);
        tvProductAllCount = (TextView) findViewById(R.id.tvProductAllCount);

        ivDelete.setOnClickListener(this);
        ivRepeat.setOnClickListener(this);
        ivAddProduct.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        tvDate.setText(Utils.convertDateToddMMMyyyy(tomorrowDate));

        // calendar opens at tomorrow's date and spans 100 years back and forward
        LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(tomorrowDate));
        CalendarManager manager = new CalendarManager(localDate, CalendarManager.State.MONTH, LocalDate.now().minusYears(100), LocalDate.now().plusYears(100));
        calendar.init(manager);
        // Highlights the selected date, which in onCreate is tomorrow, and rePopulateLayout
        // redraws the grid so the highlight shows.
        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDate)));
        calendar.rePopulateLayout();


        if (Build.VERSION.SDK_INT >= 21) {
            calendar.setNestedScrollingEnabled(false);
        }


        calendar.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                // On a holiday the manager is pointed back at the previously selected date and the
                // grid redrawn, so the highlight does not move. SatvrasApp.selectedDate stays
                // unchanged and only a message is shown.
                if (Utils.checkSelectedDateIsHoliday(date.toString())) {
                    Log.e(TAG, "selectedDate is Holiday ===> " + SatvrasApp.selectedDate);
                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDate)));
                    calendar.rePopulateLayout();

                    String message = Utils.getMessageForHoliday(date.toString());
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), message, getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
                        @Override
                        public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });

                } else {
                    // LocalDate.toString() gives yyyy-MM-dd, and checkOrderHistoryAndGetData
                    // compares this string with the delivery_date strings from the server.
                    SatvrasApp.selectedDate = date.toString();
                    Log.e(TAG, "locale date ===> " + SatvrasApp.selectedDate);
                    // Same visibility rule as onResume, except that network state is not checked
                    // here.
                    if (Utils.compareDates(SatvrasApp.selectedDate, SatvrasApp.serverTodayDate)) {
                        ivAddProduct.setVisibility(View.GONE);
                        ivDelete.setVisibility(View.GONE);
                        ivRepeat.setVisibility(View.GONE);
                    } else {
                        ivAddProduct.setVisibility(View.VISIBLE);
                        ivDelete.setVisibility(View.VISIBLE);
                        ivRepeat.setVisibility(View.VISIBLE);
                    }
                    // The trial kit flag is cleared before the new day's order details arrive and
                    // set them again.
                    isTrialKitOrdered = false;

                    tvDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDate));
                    checkOrderHistoryAndGetData(SatvrasApp.selectedDate);
                }

            }
        });
    }


    /**
     * Works from the cached allOrderList rather than refetching it. Each order whose delivery date
     * equals orderDate gets one detail request, and deletecheck restarts from zero so "SizeArr"
     * ends up as the number of detail responses for this day.
     */
    private void checkOrderHistoryAndGetData(String orderDate) {
        Log.e("kk-", "checkOrderHistoryAndGetData ======> allOrderList.size() " + allOrderList.size());
        deletecheck = 0;
        if (allOrderList.size() > 0) {
            boolean isOrderExist = false;
            // The category counters are zeroed before the detail requests go out, because each
            // response adds to them.
            trialKitOrderCount = 0;
            giftOrderCount = 0;
            regularOrderCount = 0;
            for (int i = 0; i < allOrderList.size(); i++) {
                HashMap<String, String> orderDataMap = allOrderList.get(i);
                // Plain string comparison, ignoring case, so a match needs both dates written the
                // same way, for example yyyy-MM-dd on both sides.
                if (orderDataMap.get("delivery_date").equalsIgnoreCase(orderDate)) {
                    isOrderExist = true;
                    selectedOrderId = orderDataMap.get("name");
                    getOrderInfo(orderDataMap.get("name"));
                }

            }
            // No order on this day, so the item area is cleared and "No products" is shown.
            if (!isOrderExist) {
                resetProductView();
            }
        } else {
            resetProductView();
        }
    }

    /**
     * Clears every item total, the shared product map and SatvrasApp.totalPrice, and hides the
     * item area. Writing 0 to "SizeArr" makes the add button open the product list and the repeat
     * button open the repeat screen.
     */
    private void resetProductView() {
        Log.e("kk-", "<==== resetProductView called ====>");
        editor.putInt("SizeArr", 0);
        // commit writes synchronously, so a button tapped right after this reads the 0.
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
        nameqty.setVisibility(View.GONE);
        tvNoProducts.setVisibility(View.VISIBLE);

        trialKitOrderCount = 0;
        regularOrderCount = 0;
        giftOrderCount = 0;

        // Called after the counters are zeroed, so the summary line is hidden.
        setAllProductCount();


    }

    /**
     * Builds the line of order kinds for the day, for example regularOrderCount 1,
     * trialKitOrderCount 3 and giftOrderCount 2 give "Order:1, Trial Kit:3, Gift:2". An empty
     * result hides the view.
     */
    private void setAllProductCount() {
        String totalCount = "";
        int tempcount = 0;
        if (regularOrderCount > 0) {
            totalCount = "Order:" + regularOrderCount + "";
        }
        if (trialKitOrderCount > 0) {
            if (Utils.checkString(totalCount)) {
                totalCount = totalCount + ", Trial Kit:" + trialKitOrderCount + "";
                tempcount = trialKitOrderCount;
            } else {
                totalCount = "Trial Kit:" + trialKitOrderCount + "";
                tempcount = trialKitOrderCount;
            }

        }

        if (giftOrderCount > 0) {
            if (Utils.checkString(totalCount)) {
                totalCount = totalCount + ", Gift:" + giftOrderCount + "";
            } else {
                totalCount = "Gift:" + giftOrderCount + "";
            }

        }

        if (Utils.checkString(totalCount)) {
            tvProductAllCount.setVisibility(View.VISIBLE);
            // When the trial kit quantity is exactly 4 or 8, the whole line is replaced by that
            // quantity divided by four. A regular order of 1 with trial kit quantity 4 therefore
            // shows "Trial Kit:1", without the regular or gift parts.
            if (tempcount == 4) {
                tvProductAllCount.setText("Trial Kit:" + tempcount / 4 );

            } else if (tempcount == 8) {
                tvProductAllCount.setText("Trial Kit:" + tempcount / 4 );
            } else {
                tvProductAllCount.setText(totalCount);
            }
        } else {
            tvProductAllCount.setText("");
            tvProductAllCount.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRetrofitResponse(int serviceCode, Object response, String tag_json_obj) {
        try {
            if (response != null) {
                Log.e("kk-", "response ===> " + response.toString());
                // The response is parsed from its string form, so it must be a JSON object text.
                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                if (tag_json_obj.equals("salesOrder")) {
                    Log.e("kk-", "11");
                    if (jsonObject.has("data")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        Log.e("LeN---",dataArray.length()+"");
                        if (dataArray.length() > 0) {
                            Log.e("kk-", "<--- 3 --->");
                            // Both cached lists are emptied or created afresh before refilling, so
                            // orders deleted elsewhere drop off the calendar.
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

                                // The server's delivery_date string is turned into milliseconds
                                // and then into a LocalDate for the calendar marks.
                                LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(dataObject.getString("delivery_date")));
                                Log.e("jjjjjjjjjkkk-1-",dataObject.getString("delivery_date"));
                                Log.e("jjjjjjjjjkkk-2-", Utils.getDateInMillisecond(dataObject.getString("delivery_date"))+"");
                                allOrderListDates.add(localDate);
                            }

                            if (allOrderListDates.size() > 0) {
                                // Hands the whole date list to the manager to mark ordered days,
                                // then redraws.
                                calendar.getManager().setOrderedDate(allOrderListDates);
                                calendar.rePopulateLayout();
                            } else {
                                if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDate)) {
                                    calendar.rePopulateLayout();
                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDate)));
                                }
                            }
                            // Zeroes the category counters before one detail request is sent per
                            // order on the selected date. Unlike checkOrderHistoryAndGetData, this
                            // path does not clear deletecheck.
                            boolean isOrderDateExist = false;
                            trialKitOrderCount = 0;
                            regularOrderCount = 0;
                            giftOrderCount = 0;
                            for (int i = 0; i < allOrderList.size(); i++) {
                                HashMap<String, String> orderDataMap = allOrderList.get(i);
                                if (orderDataMap.get("delivery_date").equalsIgnoreCase(SatvrasApp.selectedDate)) {
                                    selectedOrderId = orderDataMap.get("name");
                                    isOrderDateExist = true;
                                    getOrderInfo(orderDataMap.get("name"));
                                }

                            }
                            if (!isOrderDateExist) {
                                resetProductView();
                            }
                        } else {
                            // The server returned an empty list, so only the selection is redrawn
                            // and the item area is cleared.
                            Log.e("kk-", "<--- 4 --->");
                            if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDate)) {
                                Log.e("kk-", "<--- 5 --->");
                                calendar.rePopulateLayout();
                                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDate)));
                                resetProductView();
                            }
                        }

                    } else {
                        // A reply without "data" is handled like an empty list.
                        if (calendar.getManager() != null && Utils.checkString(SatvrasApp.selectedDate)) {
                            calendar.rePopulateLayout();
                            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDate)));
                            resetProductView();
                        }
                    }
                } else if (tag_json_obj.equals("salesOrderInfo")) {
                    Log.e("kk-", "22");
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        // A "Trial Kit" order only sets the flag; its count comes from the first
                        // item's quantity below. A "Gift" order adds one to giftOrderCount. Any
                        // other category, or none, adds one to regularOrderCount.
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
                            isGiftOrdered=false;
                        }

                        // Repeat stays visible only when the day has at least one regular order
                        // and the day is not the server's current date.
                        if (regularOrderCount > 0) {
                            if (Utils.compareDates(SatvrasApp.selectedDate, SatvrasApp.serverTodayDate)) {
                                // selected date and today date is equal
                                ivRepeat.setVisibility(View.GONE);
                            } else {
                                ivRepeat.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ivRepeat.setVisibility(View.GONE);
                        }

                        // getString throws when "payment" is absent. The catch below then ends
                        // handling, so the item views keep their previous state.
                        paymentType = dataObject.getString("payment");

                        JSONArray itemsArray = dataObject.getJSONArray("items");
                        Log.e("kk-", "itemsArray length ========================> " + itemsArray.length());
                        // One more detail response has arrived. With two orders on the selected
                        // day, the first response stores 1 and the second 2 under "SizeArr",
                        // unless that response has no items, in which case 0 is stored.
                        deletecheck++;
                        Log.e("checkaizearrry-dele-", deletecheck+"");
                        deletecheckminus = deletecheck;
                        if(itemsArray.length() == 0)
                        {
                            editor.putInt("SizeArr",0);
                            editor.commit();
                        }
                        else
                           {
                               editor.putInt("SizeArr",deletecheck);
                               editor.commit();
                           }
                        Log.e("checkaizearrry-11-", sharedPreferences.getInt("SizeArr",0)+"");

                        // Each response with items resets SatvrasApp.totalPrice and
                        // productListQuantity, so those reflect only the latest order.
                        // totalItemCount and totalAmount are not reset here and keep adding up
                        // across responses.
                        if (itemsArray.length() > 0) {
                            llProductsCountDelete.setVisibility(View.VISIBLE);
                            hsvItems.setVisibility(View.VISIBLE);
                            nameqty.setVisibility(View.VISIBLE);
                            tvNoProducts.setVisibility(View.GONE);
                            itemCountString = "";
                            SatvrasApp.totalPrice = 0;
                            SatvrasApp.productListQuantity.clear();
                            for (int i = 0; i < itemsArray.length(); i++) {
                                JSONObject itemObject = itemsArray.getJSONObject(i);
                                String itemName = itemObject.getString("item_code");
                                int itemQty = itemObject.getInt("qty");
                                Log.e("kk-qqqq", itemObject+"");

                                // The trial kit quantity, order id and delivery time come from the
                                // first item only. trialKitOrderCount adds up quantities, not
                                // orders.
                                if(i==0 && orderCategory.equalsIgnoreCase("Trial Kit"))
                                {
                                    trialKitOrderCount = trialKitOrderCount + itemQty;
                                    Log.e("kk-arr_kit-", trialKitOrderCount+"");
                                    trialKitOrderId = itemObject.getString("parent");
                                    trialKitQuantity = itemQty;
                                    if (dataObject.has("delivery_time")) {
                                        trialKitDeliveryTime = dataObject.getString("delivery_time");
                                        Log.e("kk-", "delivery_time =====> " + trialKitDeliveryTime);
                                    }
                                }

                                if (orderCategory.equalsIgnoreCase("Trial Kit")) {
                                    Log.e("kk-", "itemObject =====> " + itemObject.toString());
                                }
                                float groupItemPrice = (float) itemObject.getDouble("rate");

                                Log.e("kk------", "itemObject =1====> "+groupItemPrice);
                                String item_code = itemObject.getString("item_code");

                                Log.e("kk-", "itemObject =1=1===> "+item_code);
                                // Items with zero quantity are skipped everywhere below.
                                if (itemQty > 0) {
                                    Log.e("kk-", "itemObject =1=1=1==> ");
                                    // Each line is truncated to an int before it is added, for
                                    // example qty 3 at rate 33.5 gives 100.5, which becomes 100.
                                    SatvrasApp.totalPrice = SatvrasApp.totalPrice + (int) (itemQty * groupItemPrice);
                                    totalItemCount = totalItemCount + itemQty;
                                    totalAmount = totalAmount + (int) (itemQty * groupItemPrice);
                                    // Keyed by item_code, so the product list screen and
                                    // addViewToHSV see one entry per item code.
                                    SatvrasApp.productListQuantity.put(itemName, itemQty + "");
                                    Log.e("kk-", "itemObject =1=1=1=1=> ");

                                    // Per-item tallies for the summary text. Item codes outside
                                    // these seven still count in the totals and the image strip
                                    // but get no summary line.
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
                                    }
                                     else if (item_code.equalsIgnoreCase("Immunity Shot")) {
                                        itemImmunityTotalCount = itemImmunityTotalCount + itemQty;
                                    }
                                      else if (item_code.equalsIgnoreCase("Kesar Mango Box")) {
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
                            // Draws the image strip from productListQuantity, then writes the
                            // summary text and totals.
                            addViewToHSV();
                            setListproductCount();
                            tvTotalAmount.setText(String.valueOf(totalAmount));
                            tvProductItems.setText(String.valueOf(totalItemCount));

                        } else {
                            resetProductView();
                        }
                        // Runs for empty orders too; resetProductView has then zeroed the
                        // counters, so the line is hidden.
                        setAllProductCount();
                    }
                } else if (tag_json_obj.equals("deleteSalesOrder")) {
                    Log.e("kk-", "33bb");
                    HashMap<String, String> map = new HashMap<>();
                    // Refetches the order list before checking the result, under the same
                    // "salesOrder" tag, so the calendar and the day's details reload whether or
                    // not the delete succeeded.
                    String getAllOrdersUrl = "/api/resource/Sales Order/?fields=[\"name\",\"delivery_date\"]&filters=[[\"Sales Order\",\"delivery_date\",\">=\",\"" + dateOutput + "\"]]&limit_page_length=0";
                    callWB(Constants.BASE_URL, getAllOrdersUrl, mActivity, map, "salesOrder", this, true, false, true, "GET");

                    if (jsonObject.getString("message").equalsIgnoreCase("ok")) {
                       if(dialog1 != null && dialog1.isShowing())
                        {
                            dialog1.dismiss();
                        }

                        // Counts the deletes against the detail responses loaded for the day. If
                        // any remain, the order dialog opens for the current order.
                        deletecheckminus = deletecheckminus - 1;
                        Log.e("checkaizearrry-1111ee-", deletecheckminus+"");
                        if (deletecheckminus != 0) {
                            FragmentManager manager = getSupportFragmentManager();
                            OrderDialogFragment orderDialogFragment = new OrderDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("SalesOrderNumber", selectedOrderId);
                            bundle.putString("SelectedDate", SatvrasApp.selectedDate);
                            orderDialogFragment.setArguments(bundle);
                            orderDialogFragment.show(manager, "OrderDialogFragment");
                        }


                        if (allOrderList != null && allOrderList.size() > 0) {
                            HashMap<String, String> hMap = new HashMap<>();
                            hMap.put("name", selectedOrderId);
                            hMap.put("delivery_date", SatvrasApp.selectedDate);
                            // Relies on HashMap equality: the stored map must have exactly these
                            // two keys with these values.
                            if (allOrderList.contains(hMap)) {
                                allOrderList.remove(hMap);
                                Logg.e(TAG, "after delete order ===> " + allOrderList.toString());
                            }
                        }

                        if (allOrderListDates != null && allOrderListDates.size() > 0) {
                            LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDate));
                            // remove takes out only the first equal date. When the list becomes
                            // empty, setOrderedDate is not called, and the calendar keeps its
                            // marks until the refetch above answers.
                            if (allOrderListDates.contains(localDate)) {
                                allOrderListDates.remove(localDate);
                                Logg.e(TAG, "after delete order date ===> " + allOrderListDates.toString());

                                if (allOrderListDates.size() > 0) {
                                    calendar.getManager().setOrderedDate(allOrderListDates);
                                }
                            }
                        }
                        // Clears the day's view before the new balance request is sent.
                        resetProductView();

                        HashMap<String, String> balanceMap = new HashMap<>();
                        // Tag "getBalance" routes the wallet figures back here.
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, balanceMap, "getBalance", this, false, false, true, "GET");

                    }
                } else if (tag_json_obj.equals("getBalance")) {
                    Log.e("kk-", "44");

                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        // optDouble returns NaN for a missing key, and casting NaN to long gives
                        // 0, so a missing field stores 0.
                        long AvailableBalance = (long) messageObject.optDouble("AvailableBalance");
                        long WalletBalance = (long) messageObject.optDouble("WalletBalance");

                        SessionManager.setAvailableBalance(AvailableBalance);
                        SessionManager.setWalletBalance(WalletBalance);
                    }
                }

            } else {
                Log.e("kk-", "55");
                Toast.show(mActivity, getString(R.string.message_please_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces one line per item with a positive tally, always in the order Balance, Power,
     * Energy, Heart, Wheatgrass Shot, Immunity Shot, Kesar Mango Box. Balance 2 and Power 1, for
     * example, give "2 Balance\n1 Power".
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

        if (itemImmunityTotalCount > 0) {
            if (Utils.checkString(itemCountString)) {
                itemCountString = itemCountString + "\n" + String.valueOf(itemImmunityTotalCount) + " Immunity Shot";
            } else {
                itemCountString = String.valueOf(itemImmunityTotalCount) + " Immunity Shot";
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
    public void onRetrofitError(int serviceCode, String error, String tag_json_obj) {

    }

    /**
     * Rebuilds the horizontal strip: one inflated tile per product with a positive quantity whose
     * code matches, ignoring case, the name of an item in SatvrasApp.itemDataList. Products with
     * no matching item get no tile.
     */
    public void addViewToHSV() {
        hsvItems.setVisibility(View.VISIBLE);
        llProductImages.removeAllViews();
        for (String key : SatvrasApp.productListQuantity.keySet()) {
            // parseInt throws on a non-numeric stored value. When called from onRetrofitResponse,
            // the catch there stops the remaining tiles.
            int qty = Integer.parseInt(SatvrasApp.productListQuantity.get(key));
            if (qty > 0) {
                View rawProductView = LayoutInflater.from(mActivity).inflate(R.layout.raw_product_image_with_quantity, null);
                ImageView ivProductImage = (ImageView) rawProductView.findViewById(R.id.ivProductImage);
                TextView tvProductCount = (TextView) rawProductView.findViewById(R.id.tvProductCount);
                tvProductCount.setText(String.valueOf(qty));
                Log.e("key-log----1-", key);
                Log.e("key-log----2-", String.valueOf(qty));

                if (SatvrasApp.itemDataList.size() > 0) {
                    for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {
                        ItemModel itemModel = SatvrasApp.itemDataList.get(i);
                        if (itemModel.getName().equalsIgnoreCase(key)) {
                            // icon variant of the product image: "<name>ico<extension>"
                            String imgurl = itemModel.getImages();
                            // The icon URL puts "ico" before the extension, so an image ending
                            // "balance.jpg" loads "balanceico.jpg". Without a dot, substring(-1)
                            // throws. split treats the extension as a regular expression and keeps
                            // the text before its first match.
                            int dotposition = imgurl.lastIndexOf(".");
                            String format = imgurl.substring(dotposition, imgurl.length());
                            String splitUrlName = imgurl.split(format)[0];
                            Log.e("path-prod-22---", splitUrlName + "ico" + format);


                            // Loads asynchronously into the tile's image view with the app's
                            // shared display options; the listener callbacks take no action.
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


            }
        }
    }

    /**
     * Per-item quantity tallies for the selected day. getOrderInfo zeroes them when a detail
     * request is sent, and every response adds to them.
     */
    private int itemBalanceTotalCount = 0, itemPowerTotalCount = 0, itemEnergyTotalCount = 0,
            itemHeartTotalCount = 0, itemWheatGrassTotalCount = 0, itemMangoTotalCount = 0, itemImmunityTotalCount = 0;

    /**
     * Per-day category counters. The detail responses fill them, and setAllProductCount and the
     * button handlers read them.
     */
    private int trialKitOrderCount = 0, giftOrderCount = 0, regularOrderCount = 0;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAddProduct:
                // With no loaded order, or an empty one, a trial kit blocks adding and offers a
                // call or a date change. A gift blocks adding and offers a call. Otherwise the
                // product list opens.
                if (sharedPreferences.getInt("SizeArr",0) == 0) {
                    if (trialKitOrderCount > 0) {
                        Utils.showBasicWithActionWithTree(mActivity, getString(R.string.app_name), getString(R.string.message_for_trial_kit), getString(R.string.lbl_call), getString(R.string.lbl_cancel), getString(R.string.lbl_change_date_time), new InterfaceCallBackAction() {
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
                                    // The date editor is chosen by whether the loaded items
                                    // include a Wheatgrass Shot.
                                    Intent editIntent = new Intent(mActivity, itemWheatGrassTotalCount > 0 ? ActivityEditWheatGrassTrialKitDate.class : ActivityEditTrialKitDate.class);
                                    editIntent.putExtra("selectedDate", SatvrasApp.selectedDate);
                                    Log.e("sffmddjkfd-", paymentType);
                                    editIntent.putExtra("paymentType", paymentType);
                                    editIntent.putExtra("trialKitOrderId", trialKitOrderId);
                                    editIntent.putExtra("timeSpan", trialKitDeliveryTime);
                                    editIntent.putExtra("trialKitQuantity", String.valueOf(trialKitQuantity));
                                    startActivity(editIntent);
                                }
                            }
                        });
                    } else if (giftOrderCount > 0) {
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_for_gift), getString(R.string.lbl_call), getString(R.string.lbl_cancel), new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    if (isCallPhonePermissionGranted()) {
                                        makePhoneCall();
                                    }
                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    } else {
                        if (!isPlusClicked) {
                            isPlusClicked = true;
                            showProgressDialog();
                            Intent intent = new Intent(mActivity, ActivityProductList.class);
                            // A non-empty productListQuantity tells the product list to edit
                            // selectedOrderId rather than start a new order.
                            if (SatvrasApp.productListQuantity.size() > 0) {
                                intent.putExtra("isOrderExist", true);
                                intent.putExtra("selectedOrderId", selectedOrderId);
                            } else {
                                intent.putExtra("isOrderExist", false);
                            }
                            intent.putExtra("orderCategory", orderCategory);
                            intent.putExtra("selectedDate", SatvrasApp.selectedDate);
                            // Both cached order lists travel as extras. The intent copies them, so
                            // later changes here do not reach the opened screen.
                            intent.putExtra("allOrderListDates", allOrderListDates);
                            intent.putExtra("allOrderList", allOrderList);
                            hideProgressDialog();
                            startActivity(intent);
                        }

                    }

                }
            else
            {
                    // With one or more loaded orders, adding goes through OrderDialogFragment,
                    // which also receives the order category.
                    FragmentManager manager = getSupportFragmentManager();
                    OrderDialogFragment orderDialogFragment = new OrderDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("orderCategory", orderCategory);
                    bundle.putString("SelectedDate", SatvrasApp.selectedDate);
                    bundle.putString("SalesOrderNumber", selectedOrderId);
                    orderDialogFragment.setArguments(bundle);
                    orderDialogFragment.show(manager, "OrderDialogFragment");
                }
                break;
            case R.id.ivBack:
                mActivity.finish();
                break;
            case R.id.ivDelete:
                // Builds a progress indicator whose dismissal the dialog buttons below check.
                dialog1 = new ACProgressFlower.Builder(this)
                        .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                        .themeColor(Color.WHITE)
                        .fadeColor(Color.DKGRAY).build();

                Log.e("checkaizearrry--", sharedPreferences.getInt("SizeArr",0)+"");
                // Deleting happens here only when exactly one detail response is loaded. Other
                // counts open OrderDialogFragment for the current order.
                if (sharedPreferences.getInt("SizeArr",0)  == 1) {
                    // A day with only trial kit quantity offers a call or a date change, never
                    // deletion.
                    if ( trialKitOrderCount > 0 && regularOrderCount == 0  && giftOrderCount == 0) {
                        Utils.showBasicWithActionWithTree(mActivity, getString(R.string.app_name), getString(R.string.message_for_trial_kit), getString(R.string.lbl_call), getString(R.string.lbl_cancel), getString(R.string.lbl_change_date_time), new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    if (isCallPhonePermissionGranted()) {
                                        makePhoneCall();
                                    }
                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    if (dialog1.isShowing()) {
                                        dialog1.dismiss();
                                    }
                                    dialog.dismiss();
                                } else if (which.equals(DialogAction.NEUTRAL)) {
                                    dialog.dismiss();
                                    if (dialog1.isShowing()) {
                                        dialog1.dismiss();
                                    }
                                    Intent editIntent = new Intent(mActivity, itemWheatGrassTotalCount > 0 ? ActivityEditWheatGrassTrialKitDate.class : ActivityEditTrialKitDate.class);
                                    editIntent.putExtra("selectedDate", SatvrasApp.selectedDate);
                                    Log.e("paymentType-", paymentType);
                                    editIntent.putExtra("paymentType", paymentType);
                                    editIntent.putExtra("trialKitOrderId", trialKitOrderId);
                                    editIntent.putExtra("timeSpan", trialKitDeliveryTime);
                                    editIntent.putExtra("trialKitQuantity", String.valueOf(trialKitQuantity));
                                    startActivity(editIntent);
                                }
                            }
                        });
                    } else {

                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_delete_order), getString(R.string.lbl_yes), getString(R.string.lbl_no), new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    // After confirming, any trial kit quantity still redirects to
                                    // the call or date-change dialog instead of deleting.
                                    if (trialKitOrderCount > 0) {
                                        Utils.showBasicWithActionWithTree(mActivity, getString(R.string.app_name), getString(R.string.message_for_trial_kit), getString(R.string.lbl_call), getString(R.string.lbl_cancel), getString(R.string.lbl_change_date_time), new InterfaceCallBackAction() {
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
                                                    Intent editIntent = new Intent(mActivity, itemWheatGrassTotalCount > 0 ? ActivityEditWheatGrassTrialKitDate.class : ActivityEditTrialKitDate.class);
                                                    editIntent.putExtra("selectedDate", SatvrasApp.selectedDate);
                                                    Log.e("sffmddjkfd-", paymentType);
                                                    editIntent.putExtra("paymentType", paymentType);
                                                    editIntent.putExtra("trialKitOrderId", trialKitOrderId);
                                                    editIntent.putExtra("timeSpan", trialKitDeliveryTime);
                                                    editIntent.putExtra("trialKitQuantity", String.valueOf(trialKitQuantity));
                                                    startActivity(editIntent);
                                                }
                                            }
                                        });
                                    } else {
                                        // DELETE on the current order. The "deleteSalesOrder" tag
                                        // brings the result back to onRetrofitResponse.
                                        String orderUrl = "/api/resource/Sales Order/" + selectedOrderId;
                                        callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "deleteSalesOrder", mActivity, true, false, true, "DELETE");

                                    }
                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
                                    if (dialog1.isShowing()) {
                                        dialog1.dismiss();
                                    }
                                }
                            }
                        });
                    }

                } else {
                    FragmentManager manager = getSupportFragmentManager();
                    OrderDialogFragment orderDialogFragment = new OrderDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("SelectedDate", SatvrasApp.selectedDate);
                    bundle.putString("SalesOrderNumber", selectedOrderId);
                    orderDialogFragment.setArguments(bundle);
                    orderDialogFragment.show(manager, "OrderDialogFragment");
                }
                break;
            case R.id.ivRepeat:
                // With more than one loaded detail response, repeat goes through
                // OrderDialogFragment. Otherwise the repeat screen opens with this day's amount
                // stored as the order balance.
                if (sharedPreferences.getInt("SizeArr",0) > 1) {
                    FragmentManager manager = getSupportFragmentManager();
                    OrderDialogFragment orderDialogFragment = new OrderDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("SelectedDate", SatvrasApp.selectedDate);
                    bundle.putString("SalesOrderNumber", selectedOrderId);
                    orderDialogFragment.setArguments(bundle);
                    orderDialogFragment.show(manager, "OrderDialogFragment");
                } else {
                    Intent intentRepeatOrder = new Intent(mActivity, ActivityListAfterOrderProceed.class);
                     SessionManager.setOrderBalance(totalAmount);
                    // tomorrowDate is the day after today unless onResume replaced it with the
                    // "orderDate" extra.
                    intentRepeatOrder.putExtra("orderDate", tomorrowDate);
                    intentRepeatOrder.putExtra("SalesOrderNumber", selectedOrderId);
                    // Opened as a new task, clearing activities above it, with the launcher
                    // category added.
                    intentRepeatOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentRepeatOrder.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(intentRepeatOrder);
                }
                break;
        }
    }

    /**
     * Clears the totals and item tallies when the request is sent, not when the reply arrives.
     * Replies that arrive after the last request therefore add onto each other.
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
        itemImmunityTotalCount = 0;
        String orderUrl = "/api/resource/Sales Order/" + orderId;
        callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "salesOrderInfo", this, true, false, true, "GET");
    }

    /**
     * Creates and shows a loader only when none exists. hideProgressDialog clears the reference,
     * so the next call builds a new one.
     */
    private void showProgressDialog() {
        if (cm == null) {
            cm = new CustomLoaderDialog(mActivity);
            cm.show(false);
        }
    }

    /**
     * Hides only a loader that is still showing, and drops the reference so showProgressDialog can
     * create a new one.
     */
    private void hideProgressDialog() {
        if (cm != null && cm.isShowing()) {
            cm.hide();
            cm = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }

    /**
     * Returns false while a CALL_PHONE request is outstanding, in which case the call is placed
     * from onRequestPermissionsResult once granted. Below API 23 the install-time grant makes it
     * return true.
     */
    public boolean isCallPhonePermissionGranted () {
        boolean hasAccess = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Logg.v(TAG, "Permission is granted");
            } else {
                // not granted
                Logg.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
                hasAccess = false;
            }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            Logg.v(TAG, "Permission is granted");
        }

        return  hasAccess;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logg.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            makePhoneCall();
        }
    }

    /**
     * Dials the number from the lbl_call_now_number string. It checks the permission again and
     * does nothing when it is not granted, so callers need not.
     */
    private void makePhoneCall () {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+ getString(R.string.lbl_call_now_number)));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
        startActivity(callIntent);}
    }
}
