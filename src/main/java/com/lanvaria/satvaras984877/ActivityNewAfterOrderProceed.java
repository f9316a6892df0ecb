/*
 * Shows a summary of the current week after an order. On creation it reads the order date and
 * sales order number from the launching intent, builds the discount step labels, and sends a GET
 * request tagged "week". onRetrofitResponse matches that tag, fills in the bottle count and
 * amount, and marks the matching step in the vertical step view. findViews must therefore run
 * before any reply is handled, because it creates list0 and the views the reply writes into. The
 * remaining-days label is worked out locally from today's weekday. The buttons lead back to the
 * product calendar, to the repeat-order list, or to the discount screen.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import common.Constants;
import common.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import listeners.VerticalStepView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNewAfterOrderProceed extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse, ActivityCompat.OnRequestPermissionsResultCallback {
    private TextView discountView1;
    private ImageView discountView;
    private TextView tvDate;
    /**
     * Vertical step list; its indicator position and labels are set only when the weekly summary
     * reply arrives.
     */
    VerticalStepView mSetpview0;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Context for intents, colour and drawable lookups, and the step view setup; reassigned in
     * onResume.
     */
    private ActivityNewAfterOrderProceed mActivity;
    TextView totalAmount, totalBottelTxt, totalRemainingDay;
    private ImageView ivBack;
    Button btnGotit, btnRepeatOrder;
    private Bundle bundle;
    private String modifiedDate = "";
    /**
     * Order date from the launching intent, passed on as the "orderDate" extra to the calendar and
     * repeat-order screens; it stays null when the intent had no extras.
     */
    private String deliveryDate;
    private LinearLayout llNewInstitute, llNewHelthPartner;
    private LinearLayout llNewCustomer;
    private ImageView tempIv;
    private int year;
    private int month;
    private int day;
    private boolean isShareClicked = false;
    private String myDir;
    /**
     * Passed on only to the repeat-order screen.
     */
    private String SalesOrderNumber;
    private TextView tvVerifyLabel;
    ScrollView step_scroll;
    /**
     * Step labels, where index i stands for a count of i bottles.
     */
    List<String> list0;
    ImageView btnDown, btnUp;


    /**
     * Marked for API 17 because it calls findViews, which carries the same annotation.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_after_order_proceed);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        // Extras can be absent; the two fields then stay null and are forwarded as null extras.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            deliveryDate = bundle.getString("orderDate");
            SalesOrderNumber = bundle.getString("SalesOrderNumber");
            Log.e("CHECK:", "Random String =====> " + deliveryDate);
        }
        // The views and list0 must exist before the request, since the reply handler writes into
        // them.
        findViews();
        // The "week" tag passed here is the one onRetrofitResponse checks; the request sends an
        // empty parameter map.
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_example.weeklyordersummery", this, new HashMap<String, String>(), "week", this, true, false, true, "GET");

    }

    /**
     * Logs the address fields held in SessionManager and refreshes mActivity; nothing on screen
     * changes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "Address 1 ===> " + SessionManager.getAddressOne());
        Log.e(TAG, "Address 2 ===> " + SessionManager.getAddressTwo());
        Log.e(TAG, "Pincode ===> " + SessionManager.getPincode());
        Log.e(TAG, "City ===> " + SessionManager.getCity());
        Log.e(TAG, "Area ===> " + SessionManager.getArea());
        mActivity = this;
    }

    /**
     * Binds the views and click listeners, sets the remaining-days label from today's weekday and
     * builds list0; runs once, from onCreate.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void findViews() {
        discountView1 = (TextView) findViewById(R.id.discountView1);
        discountView = (ImageView) findViewById(R.id.discountView);
        discountView.setOnClickListener(this);
        discountView1.setOnClickListener(this);

        btnDown = (ImageView) findViewById(R.id.btnDown);
        btnDown.setOnClickListener(this);

        btnUp = (ImageView) findViewById(R.id.btnUp);
        btnUp.setOnClickListener(this);

        step_scroll = (ScrollView) findViewById(R.id.step_scroll);
        btnGotit = (Button) findViewById(R.id.btnGotit);
        btnGotit.setOnClickListener(this);

        btnRepeatOrder = (Button) findViewById(R.id.btnRepeatOrder);
        btnRepeatOrder.setOnClickListener(this);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        totalBottelTxt = (TextView) findViewById(R.id.totalBottel);
        totalAmount = (TextView) findViewById(R.id.totalAmount);
        totalRemainingDay = (TextView) findViewById(R.id.totalRemainingDay);

        // EEEE gives the full weekday name in the device's default locale, so the English
        // comparisons below match only when that locale names days in English; any other name
        // reaches the final else and shows 0.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("EEEE");
        Date d = new Date();
        String dayOfTheWeek = simpledateformat.format(d);
        Log.e("CHECK:::--", dayOfTheWeek);
        // Days left until Sunday: Wednesday gives 4 (Thursday through Sunday), and Sunday itself
        // gives 0.
        if (dayOfTheWeek.equals("Monday")) {
            totalRemainingDay.setText("6");
        } else if (dayOfTheWeek.equals("Tuesday")) {
            totalRemainingDay.setText("5");
        } else if (dayOfTheWeek.equals("Wednesday")) {
            totalRemainingDay.setText("4");
        } else if (dayOfTheWeek.equals("Thursday")) {
            totalRemainingDay.setText("3");
        } else if (dayOfTheWeek.equals("Friday")) {
            totalRemainingDay.setText("2");
        } else if (dayOfTheWeek.equals("Saturday")) {
            totalRemainingDay.setText("1");
        } else if (dayOfTheWeek.equals("Sunday")) {
            totalRemainingDay.setText("0");
        } else {
            totalRemainingDay.setText("0");
        }



        mSetpview0 = (VerticalStepView) findViewById(R.id.step_view0);
        // Holds 28 entries, so indices run from 0 to 27; the tier texts sit at 6, 9, 13, 19 and
        // 27, and the reply later writes "You are here" into one slot before the step view shows
        // the list.
        list0 = new ArrayList<>();
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("You will get 5% discount");
        list0.add("");
        list0.add("");
        list0.add("You will get 7% discount");
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("You will get 10% discount");
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("You will get 12% discount");
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("");
        list0.add("You will get 15% discount");

    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; an id without a case does nothing.
        switch (view.getId()) {
            case R.id.btnDown:
                // fullScroll jumps the step list to its last step; btnUp below jumps to the first.
                step_scroll.fullScroll(View.FOCUS_DOWN);
                break;
            case R.id.btnUp:
                step_scroll.fullScroll(View.FOCUS_UP);
                break;
            // The back arrow and Got it behave the same: they open the product calendar with the
            // order date, clear any activities above it if it is already in the task, then finish
            // this screen.
            case R.id.ivBack:
                Intent intentHome1 = new Intent(mActivity, ActivityProductCalander.class);
                intentHome1.putExtra("orderDate", deliveryDate);
                Log.e("CHECK:", "deliveryDate =1======>>> " + deliveryDate);
                intentHome1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentHome1.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intentHome1);
                mActivity.finish();
                break;
            case R.id.btnGotit:
                Intent intentHome = new Intent(mActivity, ActivityProductCalander.class);
                intentHome.putExtra("orderDate", deliveryDate);
                Log.e("CHECK:", "deliveryDate =2======>>> " + deliveryDate);
                intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intentHome);
                mActivity.finish();
                break;
            // Unlike the two cases above, this does not finish, so this screen stays behind the
            // repeat-order list; it also passes the sales order number.
            case R.id.btnRepeatOrder:
                Intent intentRepeatOrder = new Intent(mActivity, ActivityListAfterOrderProceed.class);
                intentRepeatOrder.putExtra("orderDate", deliveryDate);
                intentRepeatOrder.putExtra("SalesOrderNumber", SalesOrderNumber);
                Log.e("CHECK:", "deliveryDate =2======>>> " + deliveryDate);
                intentRepeatOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentRepeatOrder.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intentRepeatOrder);
                break;
            // Opens the discount screen after 100 ms on the main thread's looper;
            // overridePendingTransition comes right after startActivity so the slide-up animation
            // applies to that launch.
            case R.id.discountView:
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, ActivityDiscountView.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_from_bottom, R.anim.stable);
                    }
                }, 100);
                break;
            // Same as discountView: either of the two views opens the discount screen.
            case R.id.discountView1:
                final Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, ActivityDiscountView.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_from_bottom, R.anim.stable);
                    }
                }, 100);
                break;
        }
    }

    /**
     * Marked for API 17 because setTextAlignment and TEXT_ALIGNMENT_TEXT_START below need it.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        // A null reply is ignored; an exception during parsing stops processing at that point, and
        // the views keep whatever was already written.
        if (mRes != null) {
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                // Stays 0 when the message array is empty, so the step view then marks step 0 and
                // list0 keeps its original labels.
                int totalBottel = 0;
                if (responseTag.equals("week")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("message");
                    Log.e("WEEK SUMMARY", "" + jsonArray.length());
                    // Each entry overwrites both text labels and writes "You are here" into list0,
                    // so with several entries the labels show the last one while every entry
                    // leaves its marker in the list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object1 = jsonArray.getJSONObject(i);
                        if (object1.getString("Total_Bottel").equalsIgnoreCase("0")) {
                            totalBottel = 0;
                        } else {
                            // Keeps the digits before the decimal point: "12.0" gives 12. A value
                            // other than "0" that has no decimal point makes indexOf return -1,
                            // substring throws, and the catch ends handling of the reply.
                            String wholePart = object1.getString("Total_Bottel").substring(0, object1.getString("Total_Bottel").indexOf("."));
                            totalBottel = Integer.parseInt(wholePart);
                        }
                        totalBottelTxt.setText("" + totalBottel);
                        totalAmount.setText(object1.getString("Total_Amount"));

                        // Replaces the label at the bottle count's index, including a tier label:
                        // 6 bottles overwrites the 5% text. A count of 28 or more takes the last
                        // step, the 15% tier.
                        totalBottel = Math.min(totalBottel, list0.size() - 1);
                        list0.remove(totalBottel);
                        list0.add(totalBottel, "You are here");
                    }
                    // Runs after the loop, so the indicator uses only the last entry's clamped
                    // count; steps up to that index draw as completed, and each other setter sets
                    // colours and icons.
                    mSetpview0.setStepsViewIndicatorComplectingPosition(totalBottel)
                            .reverseDraw(false)
                            .setStepViewTexts(list0)
                            .setLinePaddingProportion(0.6f)
                            .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(mActivity, R.color.colorNumberBg))
                            .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(mActivity, R.color.text_light))
                            .setStepViewComplectedTextColor(ContextCompat.getColor(mActivity, R.color.text_light))
                            .setStepViewUnComplectedTextColor(ContextCompat.getColor(mActivity, R.color.colorTopBar))
                            .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(mActivity, R.drawable.complitedimg))
                            .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(mActivity, R.drawable.uncompliteimg))
                            .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(mActivity, R.drawable.usersmall))
                            .setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Errors are ignored; the labels keep their layout text and the step view is never configured.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }

    /**
     * Runs the default back handling, then still opens the product calendar with the order date,
     * as the back arrow does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intentHome = new Intent(mActivity, ActivityProductCalander.class);
        intentHome.putExtra("orderDate", deliveryDate);
        Log.e("CHECK:", "deliveryDate =3======>>> " + deliveryDate);
        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(intentHome);
        mActivity.finish();
    }
}
