/*
 * Lets the user pick delivery dates on a month calendar for repeating a sales order. It charges an
 * order amount for each picked date against the shown balance and posts the chosen dates to the
 * server. onCreate reads the launch extras and requests sales orders delivered from one month ago
 * onward. The reply records which of them match the saved delivery address, so the calendar can
 * mark them and the date listener can ask before repeating them. The "from" extra selects one of
 * three modes sharing the date lists, jsonArray and tvBalance text. tvNext posts jsonArray,
 * refreshes the balance and moves to ActivityProductCalander.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wefika.calendar.CollapseCalendarViewMul;
import com.wefika.calendar.manager.CalendarManager;

import common.Constants;
import common.SessionManager;
import common.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import listeners.InterfaceCallBackAction;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RetroFitResponse so that callWB replies tagged "salesOrder", "repeatCustomOrder" and
 * "getBalance" all come back to onRetrofitResponse; as View.OnClickListener it handles ivBack and
 * tvNext.
 */
public class ActivityCustomOrderAfterOrderProceed extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {

    private String 					TAG = this.getClass().getSimpleName();
    private IntentFilter 			intentFilter;
    private BroadcastReceiver 		broadcastReceiverFinishHome;

    /**
     * This activity itself, used as the click listener, the dialog and toast context and the
     * callWB context.
     */
    private ActivityCustomOrderAfterOrderProceed mActivity;
    private Bundle 					bundle;
    /**
     * Static, so the spinner is shared by every instance of this activity; it is only created when
     * tvNext is pressed, which is why onDestroy and onRetrofitError check it for null before
     * dismissing.
     */
    private static ACProgressFlower dialog1;
    /**
     * selectedDate holds the last accepted day. It starts as Utils.getTomorrowDate() and, after a
     * pick, becomes LocalDate.toString() text. The calendar is moved back to it whenever a tap is
     * rejected as a holiday or a past day.
     */
    private String todayDate,tomorrowDate,selectedDate;

    private RelativeLayout 			rlTopBar;
    private ImageView 				ivBack;
    private CollapseCalendarViewMul			calendar;

    private LinearLayout 			llDate;
    private TextView 				tvDate,tvLabelDate;
    private Button 					tvNext;
    private TextView 				tvBalance;
    /**
     * Passed on unchanged as the orderDate extra to ActivityProductCalander once the balance
     * refresh succeeds.
     */
    String deliveryDate;
    /**
     * Sent as sales_order_id when tvNext posts the chosen dates.
     */
    String SalesOrderNumber;
    /**
     * allOrderListDates feeds the calendar's ordered-date marks. In the default mode,
     * allOrderListDatesNew holds the DataArray dates minus those already ordered at the saved
     * address, plus later picks, and is what gets charged and sent. allOrderListDatesSalesOrder
     * holds delivery dates of fetched sales orders whose address matches the session address.
     */
    private ArrayList<LocalDate> allOrderListDates,allOrderListDatesNew,allOrderListDatesSalesOrder;
    /**
     * Mode selector read from the extras; when there are no extras it stays "", which sends every
     * tap to the default branch of the date listener.
     */
    private String from = "";
    /**
     * Lower bound for the sales-order query: today minus one calendar month, as yyyy-MM-dd.
     */
    String dateOutput;
    ArrayList<String> arrayList;
    /**
     * Rebuilt from scratch whenever the selection changes and posted as date_obj by tvNext; it
     * starts empty, so pressing tvNext before any pick posts "[]".
     */
    JSONArray jsonArray;
    /**
     * Scratch value for balance arithmetic; the running balance itself lives only as the text of
     * tvBalance and is re-read with Long.parseLong at every step.
     */
    long bal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date_custom_order);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        allOrderListDates = new ArrayList<>();
        allOrderListDatesNew = new ArrayList<>();
        allOrderListDatesSalesOrder = new ArrayList<>();
        jsonArray = new JSONArray();
        mActivity			= ActivityCustomOrderAfterOrderProceed.this;
        bundle	= getIntent().getExtras();
        arrayList = new ArrayList<>();
        // With no extras, from stays "" and arrayList stays the empty list created just above.
        if (bundle != null) {
            deliveryDate 		= bundle.getString("orderDate");
            from  				= bundle.getString("from");
            // DataArray holds date strings that are converted with Utils.getDateInMillisecond;
            // findViews only reads them in the "other" mode.
            arrayList  				= bundle.getStringArrayList("DataArray");
            SalesOrderNumber  				= bundle.getString("SalesOrderNumber");
            Log.e("custom--33-",SalesOrderNumber);

        }
        Calendar c = Calendar.getInstance();
        // Calendar.add clamps the day of month, so a day 31 becomes the last day of a shorter
        // previous month instead of rolling into the next one.
        c.add(Calendar.MONTH,-1);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        dateOutput = df.format(c.getTime());

        // Requests name, delivery_date and address_display of every Sales Order whose
        // delivery_date is on or after dateOutput.
        String url1 = "/api/resource/Sales Order/?fields=[\"name\",\"delivery_date\",\"address_display\"]&filters=[[\"Sales Order\",\"delivery_date\",\">=\",\""+dateOutput+"\"]]&limit_page_length=0";

        // The "salesOrder" reply fills allOrderListDatesSalesOrder and writes to tvBalance, tvDate
        // and the calendar, all of which findViews creates below.
        callWB(Constants.BASE_URL, url1, mActivity, new HashMap<String, String>(), "salesOrder", this, true, false, true, "GET");

        // These must be set before findViews, which opens the calendar on tomorrowDate and selects
        // selectedDate.
        todayDate 			= Utils.getCurrentDate();
        tomorrowDate 		= Utils.getTomorrowDate();
        selectedDate = Utils.getTomorrowDate();

        findViews();
    }



    @Override
    protected void onResume() {
        super.onResume();

        calendar.getResizeManager().setIsCollapsable(false); //This not allow CalendarView to expand or close.
        // Skipped when the calendar has no manager yet or Utils.checkString rejects selectedDate.
        if (calendar.getManager() != null && Utils.checkString(selectedDate)) {
            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDate)));
        }
    }


    //Init view
    private void findViews() {
        rlTopBar 	= (RelativeLayout)	findViewById(R.id.rlTopBar);
        ivBack 		= (ImageView)		findViewById(R.id.ivBack);
        calendar = (CollapseCalendarViewMul) findViewById(R.id.calendar);
        llDate		= (LinearLayout)	findViewById(R.id.llDate);
        tvDate		= (TextView)		findViewById(R.id.tvDate);
        tvNext		= (Button)		findViewById(R.id.tvNext);
        tvLabelDate		= (TextView)		findViewById(R.id.tvLabelDate);
        tvBalance	= (TextView)		findViewById(R.id.tvBalance);
        // Shows the stored available balance; every later deduction and refund works on this text,
        // not on SessionManager.
        tvBalance.setText(""+SessionManager.getAvailableBalance());

        ivBack		.setOnClickListener(mActivity);
        tvNext.setOnClickListener(mActivity);

        LocalDate firstDate = new LocalDate(Utils.getDateInMillisecond(tomorrowDate)); //Calendar opens on tomorrow's date
        // The range spans 100 years either side of today, so navigation is practically unbounded;
        // the holiday and past-day checks in the listener do the real limiting.
        CalendarManager manager = new CalendarManager(firstDate, CalendarManager.State.MONTH, LocalDate.now().minusYears(100), LocalDate.now().plusYears(100));
        calendar.init(manager);
        calendar.rePopulateLayout();

        // In the "other" mode, matched here ignoring case, the DataArray days are preselected into
        // both allOrderListDates and allOrderListDatesNew. The salesOrder reply later removes from
        // allOrderListDatesNew the days that already have an order at the saved address.
        if(from.equalsIgnoreCase("other")){
            allOrderListDates.clear();
            for(int i=0;i<arrayList.size();i++) {
                Log.e("jjjjjjjjjkkk-4-", "" + arrayList.get(i));

                LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(arrayList.get(i)));
                allOrderListDates.add(localDate);
                allOrderListDatesNew.add(localDate);
            }

            Log.e("fsfs-111-", "" + allOrderListDates.size());
        }

        // Each tap goes through three checks in order: holiday, then today or earlier, then
        // mode-specific handling; only the last one changes selectedDate or any date list.
        calendar.setListener(new CollapseCalendarViewMul.OnDateSelect() {
            @Override
            public void onDateSelected(final LocalDate c) {
                tvLabelDate.setVisibility(View.VISIBLE);
                if (Utils.checkSelectedDateIsHoliday(c.toString())) { //If date is a holiday the previously selected date is restored
                    // Only the highlight is restored; selectedDate, the lists and the balance are
                    // untouched, so a holiday tap costs nothing.
                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDate)));
                    calendar.rePopulateLayout();

                    String message = Utils.getMessageForHoliday(c.toString());
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), message, getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
                        @Override
                        public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                } else if (Utils.compareDates(c.toString(), SatvrasApp.serverTodayDate)) { //Today or older dates cannot be selected, the previously selected date is restored
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_you_cannot_select_older_and_today_date), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                        @Override
                        public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                            // Only the positive button moves the highlight back to selectedDate;
                            // the negative button just closes the dialog, leaving the tapped day
                            // highlighted.
                            if (which.equals(DialogAction.POSITIVE)) {
                                dialog.dismiss();
                                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDate)));
                                calendar.rePopulateLayout();

                            } else if (which.equals(DialogAction.NEGATIVE)) {
                                dialog.dismiss();
                            }
                        }
                    });

                } else {

                    Log.e("111--", "locale date ===> " + selectedDate);
                    // selectedDate moves to the tapped day before any balance check, so it changes
                    // even when the pick is then refused for low balance.
                    selectedDate = c.toString();
                    Log.e("111--", "locale date ===> " + selectedDate);
                     // Built through milliseconds, the same way as the LocalDate values stored in
                     // the lists, so contains and remove can match by LocalDate equality.
                     final LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(selectedDate));
                    // "Between Date" mode has two behaviours chosen by
                    // SessionManager.getBetween(). This class stores "true" after each paid day of
                    // a range. With the flag "true", only days already in
                    // allOrderListDatesSalesOrder can be added, after confirmation. Otherwise taps
                    // collect two endpoints and expand them into a range.
                    if(from.equals("Between Date")){

                        if(SessionManager.getBetween().equals("true")){
                            // Any day without an existing order at this address goes to the dialog
                            // below, whose OK closes the activity.
                            if(allOrderListDatesSalesOrder.contains(localDate)){
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(ActivityCustomOrderAfterOrderProceed.this);
                                builder1.setMessage("You already have order on this date. Are you want to repeat?");
                                builder1.setCancelable(true);
                                builder1.setPositiveButton(
                                        "YES",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                // The day is appended even if it is already present,
                                                // so confirming the same day twice charges it twice
                                                // in the loop below.
                                                allOrderListDates.add(localDate);
                                                if(allOrderListDates.size() > 0){
                                                    // The balance is reset to the stored available
                                                    // balance first, so the whole list is charged again
                                                    // from scratch. Example: available 500, order amount
                                                    // 200, three days give 300, 100, then -100 on the
                                                    // third, which triggers Low Balance.
                                                    tvBalance.setText(""+SessionManager.getAvailableBalance());
                                                    jsonArray = new JSONArray();
                                                    for(int i=0; i<allOrderListDates.size(); i++){
                                                        // Each pass subtracts one order amount from the
                                                        // current tvBalance text, so after a full pass the
                                                        // shown value is the available balance minus count
                                                        // times order amount.
                                                        bal = Long.parseLong(tvBalance.getText().toString())-SessionManager.getOrderBalance();
                                                        if(bal>=0){
                                                        Log.e("fsfsh-333-", "" + bal);
                                                        tvDate.setVisibility(View.VISIBLE);
                                                        tvLabelDate.setVisibility(View.VISIBLE);
                                                        tvBalance.setText("" + bal);
                                                        if (i == 0) {
                                                            tvDate.setText(Utils.convertDateToddMMyyyy("" + allOrderListDates.get(i)));
                                                            jsonArray.put(allOrderListDates.get(i));
                                                        } else {
                                                            tvDate.setText(tvDate.getText() + ", " + Utils.convertDateToddMMyyyy("" + allOrderListDates.get(i)));
                                                            jsonArray.put(allOrderListDates.get(i));
                                                        }
                                                            // Set on every paid day, so after a full pass the
                                                            // flag is "true" and later taps keep using this
                                                            // repeat-only branch.
                                                            SessionManager.setBetween("true");
                                                    }else{
                                                            // On the first day that cannot be paid for, the
                                                            // whole selection is dropped, the labels hidden, the
                                                            // balance restored and the flag cleared. break stops
                                                            // the loop so no later day is charged.
                                                            Log.e("fsfsh-333-", "" + bal);
                                                            Toast.makeText(ActivityCustomOrderAfterOrderProceed.this, "Low Balance", Toast.LENGTH_SHORT).show();
                                                            allOrderListDates.clear();
                                                            jsonArray = new JSONArray();
                                                            tvDate.setVisibility(View.GONE);
                                                            tvLabelDate.setVisibility(View.GONE);
                                                            tvBalance.setText(""+SessionManager.getAvailableBalance());
                                                            SessionManager.setBetween("false");
                                                            break;
                                                        }
                                                    }
                                                    // The calendar is redrawn from allOrderListDates
                                                    // after either outcome; after Low Balance it gets
                                                    // the emptied list, which removes all marks.
                                                    calendar.getManager().setOrderedDate(allOrderListDates);
                                                    calendar.rePopulateLayout();
                                                }
                                            }

                                        });
                                builder1.setNegativeButton(
                                        "NO",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alert11 = builder1.create();
                                alert11.show();
                            }else{
                                Log.e("k;fs,f","nanaa");
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(ActivityCustomOrderAfterOrderProceed.this);
                                // OK finishes the activity; NO only closes the dialog and leaves
                                // the user on the calendar.
                                builder1.setMessage("For custom order you have to select custom order from list.");
                                builder1.setCancelable(true);
                                builder1.setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                finish();
                                            }
                                        });
                                builder1.setNegativeButton(
                                        "NO",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alert11 = builder1.create();
                                alert11.show();

                            }

                        }else{
                            // Taps accumulate here, and nothing is charged until the list holds
                            // exactly two days. After the range is expanded, either the flag turns
                            // "true" or the list is cleared, so the next tap uses the other branch
                            // or starts a new pair.
                            allOrderListDates.add(localDate);
                            Log.e("fsfs-1-",""+allOrderListDates.size());

                            // Emptied on every tap, so while only one endpoint is chosen tvNext
                            // would post an empty array.
                            jsonArray = new JSONArray();
                            if(allOrderListDates.size()==2) {
                                try {
                                    // The taps are used as start and end in tap order. Both are
                                    // turned into yyyy-MM-dd text because getDates parses that
                                    // pattern. If the second tap is earlier, getDates returns no
                                    // days and the list ends up empty.
                                    List<Date> dates = getDates(Utils.convertDateToyyyyMMdd("" + allOrderListDates.get(0)), Utils.convertDateToyyyyMMdd("" + allOrderListDates.get(1)));
                                    allOrderListDates.clear();
                                    for (int i = 0; i < dates.size(); i++) {
                                        Date lDate = dates.get(i);
                                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                        String ds = formatter.format(lDate);
                                        Log.e("k;fs,f", ds);
                                        Log.e("jjjjjjjjjkkk-3-", ds);
                                        Log.e("jjjjjjjjjkkk-4-", "" + Utils.getDateInMillisecond(ds));
                                        LocalDate localDate1 = new LocalDate(Utils.getDateInMillisecond(ds));
                                        // Days that already have an order at the saved address are
                                        // left out. Example: endpoints day 1 and day 5 with day 3
                                        // already ordered leave four days to charge.
                                        if(!allOrderListDatesSalesOrder.contains(localDate1)){
                                            allOrderListDates.add(localDate1);
                                        }

                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if(allOrderListDates.size() > 0){
                                    jsonArray = new JSONArray();
                                    for(int i=0; i<allOrderListDates.size(); i++){

                                        // Unlike the confirmed-repeat path, tvBalance is not reset
                                        // before this loop, so charging starts from whatever
                                        // balance is showing.
                                        bal = Long.parseLong(tvBalance.getText().toString())-SessionManager.getOrderBalance();
                                        if(bal>=0){
                                            Log.e("fsfsh-333-", "" + bal);
                                            tvDate.setVisibility(View.VISIBLE);
                                            tvLabelDate.setVisibility(View.VISIBLE);
                                            tvBalance.setText("" + bal);

                                            if (i == 0) {
                                                tvDate.setText(Utils.convertDateToddMMyyyy("" + allOrderListDates.get(i)));
                                                jsonArray.put(allOrderListDates.get(i));
                                            } else {
                                                tvDate.setText(tvDate.getText() + ", " + Utils.convertDateToddMMyyyy("" + allOrderListDates.get(i)));
                                                jsonArray.put(allOrderListDates.get(i));
                                            }
                                            SessionManager.setBetween("true");
                                        }else{
                                            Log.e("fsfsh-333-", "" + bal);
                                            Toast.makeText(ActivityCustomOrderAfterOrderProceed.this, "Low Balance", Toast.LENGTH_SHORT).show();
                                            allOrderListDates.clear();
                                            jsonArray = new JSONArray();
                                            tvDate.setVisibility(View.GONE);
                                            tvLabelDate.setVisibility(View.GONE);
                                            tvBalance.setText(""+SessionManager.getAvailableBalance());
                                            SessionManager.setBetween("false");
                                            break;
                                        }
                                    }
                                    calendar.getManager().setOrderedDate(allOrderListDates);
                                    calendar.rePopulateLayout();
                                }
                            }


                        }
                    }else if(from.equals("Custom Order")) {


                        if(allOrderListDatesSalesOrder.contains(localDate)){
                            Log.e("--1-","same");


                            AlertDialog.Builder builder1 = new AlertDialog.Builder(ActivityCustomOrderAfterOrderProceed.this);
                            builder1.setMessage("You already have order on this date. Are you want to repeat?");
                            builder1.setCancelable(true);
                            builder1.setPositiveButton(
                                    "YES",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();



                                            if(allOrderListDates.contains(localDate)){
                                                Log.e("fsfsh-2-",""+allOrderListDates.size());
                                                // Refund path: one order amount is added back to the
                                                // shown balance before the day is removed.
                                                bal = Long.parseLong(tvBalance.getText().toString())+SessionManager.getOrderBalance();
                                                if(bal<0){
                                                    Toast.makeText(ActivityCustomOrderAfterOrderProceed.this, "Low Balance", Toast.LENGTH_SHORT).show();
                                                }else{
                                                    tvBalance.setText(""+bal);
                                                    allOrderListDates.remove(localDate);
                                                    Log.e("fsfsh-3-",""+allOrderListDates.size());
                                                    jsonArray = new JSONArray();
                                                    // The label and jsonArray are rebuilt from the whole
                                                    // remaining list; when the list becomes empty the
                                                    // loop runs zero times, so tvDate keeps its old text
                                                    // while jsonArray is empty.
                                                    for(int i=0; i<allOrderListDates.size(); i++){

                                                        if (i == 0) {
                                                            tvDate.setText(Utils.convertDateToddMMyyyy("" + allOrderListDates.get(i)));
                                                            jsonArray.put(allOrderListDates.get(i));
                                                        } else {
                                                            tvDate.setText(tvDate.getText() + ", " + Utils.convertDateToddMMyyyy("" + allOrderListDates.get(i)));
                                                            jsonArray.put(allOrderListDates.get(i));
                                                        }
                                                    }
                                                    calendar.getManager().setOrderedDate(allOrderListDates);
                                                    calendar.rePopulateLayout();
                                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDate)));
                                                }

                                            }else{
                                                Log.e("fsfsh-4-",""+allOrderListDates.size());

                                                // Add path: the day is accepted only if one more
                                                // order amount still leaves zero or more. Example:
                                                // shown 150, order amount 200 gives -50, so Low
                                                // Balance and the list is unchanged.
                                                long  bal1 = Long.parseLong(tvBalance.getText().toString())-SessionManager.getOrderBalance();
                                                if(bal1<0){
                                                    Toast.makeText(ActivityCustomOrderAfterOrderProceed.this, "Low Balance", Toast.LENGTH_SHORT).show();
                                                }else{
                                                    allOrderListDates.add(localDate);
                                                    tvBalance.setText(""+bal1);
                                                    Log.e("fsfsh-5-",""+allOrderListDates.size());
                                                    jsonArray = new JSONArray();
                                                    for(int i=0; i<allOrderListDates.size(); i++){
                                                        if (i == 0) {
                                                            tvDate.setText(Utils.convertDateToddMMyyyy("" + allOrderListDates.get(i)));
                                                            jsonArray.put(allOrderListDates.get(i));
                                                        } else {
                                                            tvDate.setText(tvDate.getText() + ", " + Utils.convertDateToddMMyyyy("" + allOrderListDates.get(i)));
                                                            jsonArray.put( allOrderListDates.get(i));
                                                        }
                                                    }
                                                    calendar.getManager().setOrderedDate(allOrderListDates);
                                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDate)));
                                                    calendar.rePopulateLayout();
                                                }

                                            }



                                        }
                                    });
                            builder1.setNegativeButton(
                                    "NO",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        }else{
                            // Same toggle as the confirmed path above, run straight away because
                            // the day has no existing order at the saved address.
                            Log.e("kinja--1-","not same");
                            Log.e("fsfsh-1-",""+allOrderListDates.size());
                            if(allOrderListDates.contains(localDate)){
                                Log.e("fsfsh-2-",""+allOrderListDates.size());
                                bal = Long.parseLong(tvBalance.getText().toString())+SessionManager.getOrderBalance();
                                if(bal<0){
                                    Toast.makeText(ActivityCustomOrderAfterOrderProceed.this, "Low Balance", Toast.LENGTH_SHORT).show();
                                }else{
                                    tvBalance.setText(""+bal);
                                    allOrderListDates.remove(localDate);
                                    Log.e("fsfsh-3-",""+allOrderListDates.size());
                                    jsonArray = new JSONArray();
                                    for(int i=0; i<allOrderListDates.size(); i++){
                                        if (i == 0) {
                                            tvDate.setText(Utils.convertDateToddMMyyyy("" + allOrderListDates.get(i)));
                                            jsonArray.put(allOrderListDates.get(i));
                                        } else {
                                            tvDate.setText(tvDate.getText() + ", " + Utils.convertDateToddMMyyyy("" + allOrderListDates.get(i)));
                                            jsonArray.put( allOrderListDates.get(i));
                                        }
                                    }
                                    calendar.getManager().setOrderedDate(allOrderListDates);
                                    calendar.rePopulateLayout();
                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDate)));

                                }


                            }else{
                                Log.e("fsfsh-4-",""+allOrderListDates.size());

                                long bal1 = Long.parseLong(tvBalance.getText().toString())-SessionManager.getOrderBalance();
                                Log.e("fsfsh-44-",tvBalance.getText().toString());
                                Log.e("fsfsh-45-",""+allOrderListDates.size());
                                if(bal1<0){
                                    Toast.makeText(ActivityCustomOrderAfterOrderProceed.this, "Low Balance", Toast.LENGTH_SHORT).show();
                                }else{
                                    allOrderListDates.add(localDate);
                                    tvBalance.setText(""+bal1);
                                    Log.e("fsfsh-5-",""+allOrderListDates.size());
                                    jsonArray = new JSONArray();
                                    for(int i=0; i<allOrderListDates.size(); i++){
                                        if (i == 0) {
                                            tvDate.setText(Utils.convertDateToddMMyyyy("" + allOrderListDates.get(i)));
                                            jsonArray.put(allOrderListDates.get(i));
                                        } else {
                                            tvDate.setText(tvDate.getText() + ", " + Utils.convertDateToddMMyyyy("" + allOrderListDates.get(i)));
                                            jsonArray.put( allOrderListDates.get(i));
                                        }
                                    }
                                    calendar.getManager().setOrderedDate(allOrderListDates);
                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDate)));
                                    calendar.rePopulateLayout();
                                }

                            }
                        }


                    }else if(allOrderListDatesSalesOrder.contains(localDate)){
                        Log.e("kinja--1-","same");


                        AlertDialog.Builder builder1 = new AlertDialog.Builder(ActivityCustomOrderAfterOrderProceed.this);
                        builder1.setMessage("You already have order on this date. Are you want to repeat?");
                        builder1.setCancelable(true);
                        builder1.setPositiveButton(
                                "YES",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();



                                        // Membership is tested on allOrderListDatesNew, so a
                                        // preselected day that the salesOrder reply removed from
                                        // it counts as not selected, and confirming it charges and
                                        // adds it.
                                        if(allOrderListDatesNew.contains(localDate)){
                                            Log.e("fsfsh-2-",""+allOrderListDatesNew.size());
                                            bal = Long.parseLong(tvBalance.getText().toString())+SessionManager.getOrderBalance();
                                            if(bal<0){
                                                Toast.makeText(ActivityCustomOrderAfterOrderProceed.this, "Low Balance", Toast.LENGTH_SHORT).show();
                                            }else{
                                                tvBalance.setText(""+bal);
                                                allOrderListDates.remove(localDate);
                                                allOrderListDatesNew.remove(localDate);
                                                Log.e("fsfsh-3-",""+allOrderListDatesNew.size());
                                                jsonArray = new JSONArray();
                                                for(int i=0; i<allOrderListDatesNew.size(); i++){

                                                    if (i == 0) {
                                                        tvDate.setText(Utils.convertDateToddMMyyyy("" + allOrderListDatesNew.get(i)));
                                                        jsonArray.put(allOrderListDatesNew.get(i));
                                                    } else {
                                                        tvDate.setText(tvDate.getText() + ", " + Utils.convertDateToddMMyyyy("" + allOrderListDatesNew.get(i)));
                                                        jsonArray.put(allOrderListDatesNew.get(i));
                                                    }
                                                }
                                                calendar.getManager().setOrderedDate(allOrderListDates);
                                                calendar.rePopulateLayout();
                                                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDate)));
                                            }

                                        }else{
                                            Log.e("fsfsh-4-",""+allOrderListDatesNew.size());
                                            long  bal1 = Long.parseLong(tvBalance.getText().toString())-SessionManager.getOrderBalance();
                                            if(bal1<0){
                                                Toast.makeText(ActivityCustomOrderAfterOrderProceed.this, "Low Balance", Toast.LENGTH_SHORT).show();
                                            }else{
                                                allOrderListDates.add(localDate);
                                                allOrderListDatesNew.add(localDate);
                                                tvBalance.setText(""+bal1);
                                                Log.e("fsfsh-5-",""+allOrderListDatesNew.size());
                                                jsonArray = new JSONArray();
                                                for(int i=0; i<allOrderListDatesNew.size(); i++){
                                                    if (i == 0) {
                                                        tvDate.setText(Utils.convertDateToddMMyyyy("" + allOrderListDatesNew.get(i)));
                                                        jsonArray.put(allOrderListDatesNew.get(i));
                                                    } else {
                                                        tvDate.setText(tvDate.getText() + ", " + Utils.convertDateToddMMyyyy("" + allOrderListDatesNew.get(i)));
                                                        jsonArray.put( allOrderListDatesNew.get(i));
                                                    }
                                                }
                                                calendar.getManager().setOrderedDate(allOrderListDates);
                                                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDate)));
                                                calendar.rePopulateLayout();
                                            }

                                        }



                                    }
                                });
                        builder1.setNegativeButton(
                                "NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }else{
                        // Same toggle as the confirmed path above, without a dialog because the
                        // day has no existing order at the saved address.
                        Log.e("kinja--1-","not same");
                        Log.e("fsfsh-1-",""+allOrderListDatesNew.size());
                        if(allOrderListDatesNew.contains(localDate)){
                            Log.e("fsfsh-2-",""+allOrderListDatesNew.size());
                            bal = Long.parseLong(tvBalance.getText().toString())+SessionManager.getOrderBalance();
                            if(bal<0){
                                Toast.makeText(ActivityCustomOrderAfterOrderProceed.this, "Low Balance", Toast.LENGTH_SHORT).show();
                            }else{
                                tvBalance.setText(""+bal);
                                allOrderListDates.remove(localDate);
                                allOrderListDatesNew.remove(localDate);
                                Log.e("fsfsh-3-",""+allOrderListDatesNew.size());
                                jsonArray = new JSONArray();
                                for(int i=0; i<allOrderListDatesNew.size(); i++){

                                    if (i == 0) {
                                        tvDate.setText(Utils.convertDateToddMMyyyy("" + allOrderListDatesNew.get(i)));
                                        jsonArray.put(allOrderListDatesNew.get(i));
                                    } else {
                                        tvDate.setText(tvDate.getText() + ", " + Utils.convertDateToddMMyyyy("" + allOrderListDatesNew.get(i)));
                                        jsonArray.put(allOrderListDatesNew.get(i));
                                    }
                                }
                                calendar.getManager().setOrderedDate(allOrderListDates);
                                calendar.rePopulateLayout();
                                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDate)));
                            }

                        }else{
                            Log.e("fsfsh-4-",""+allOrderListDatesNew.size());

                            long  bal1 = Long.parseLong(tvBalance.getText().toString())-SessionManager.getOrderBalance();
                            if(bal1<0){
                                Toast.makeText(ActivityCustomOrderAfterOrderProceed.this, "Low Balance", Toast.LENGTH_SHORT).show();
                            }else{
                                allOrderListDates.add(localDate);
                                allOrderListDatesNew.add(localDate);
                                tvBalance.setText(""+bal1);
                                Log.e("fsfsh-5-",""+allOrderListDatesNew.size());
                                jsonArray = new JSONArray();
                                for(int i=0; i<allOrderListDatesNew.size(); i++){
                                    if (i == 0) {
                                        tvDate.setText(Utils.convertDateToddMMyyyy("" + allOrderListDatesNew.get(i)));
                                        jsonArray.put(allOrderListDatesNew.get(i));
                                    } else {
                                        tvDate.setText(tvDate.getText() + ", " + Utils.convertDateToddMMyyyy("" + allOrderListDatesNew.get(i)));
                                        jsonArray.put( allOrderListDatesNew.get(i));
                                    }
                                }
                                calendar.getManager().setOrderedDate(allOrderListDates);
                                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDate)));
                                calendar.rePopulateLayout();
                            }

                        }
                    }
                }
            }
        });



            // Applies the first highlight, tomorrow unless selectedDate has changed, once the
            // listener is attached; onResume does the same again.
            calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDate)));


    }


    /**
     * Returns every day from dateString1 to dateString2 inclusive, both parsed as yyyy-MM-dd in
     * the default time zone, by stepping a fixed 86,400,000 ms from the first midnight. Example:
     * endpoints two days apart give three Date values; equal endpoints give one; a start after the
     * end gives an empty list. A malformed string throws ParseException to the caller.
     */
    private static List<Date> getDates(String dateString1, String dateString2)
            throws ParseException
    {
        List<Date> dates = new ArrayList<Date>();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Date date1 = formatter.parse(dateString1);
        Date date2 = formatter.parse(dateString2);

        long interval = 24*1000 * 60 * 60; // 1 day in millis
        long endTime =date2.getTime() ;
        long curTime = date1.getTime();
        // <= keeps the end day itself in the result.
        while (curTime <= endTime) {
            dates.add(new Date(curTime));
            curTime += interval;
        }
        return dates;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;

            case R.id.tvNext:
                // The spinner is shown before the request and is closed by the "repeatCustomOrder"
                // reply or by onRetrofitError.
                dialog1 = new ACProgressFlower.Builder(this)
                        .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                        .themeColor(Color.WHITE)
                        .fadeColor(Color.DKGRAY).build();
                dialog1.show();
                HashMap<String, String> hmap1 = new HashMap<>();

                hmap1.put("sales_order_id",SalesOrderNumber);

                // If the JSON text of jsonArray begins with "[[", the outer bracket pair is cut
                // off so the inner array is sent as date_obj; otherwise the text goes as is. An
                // empty selection gives "[]", exactly two characters, so substring(0,2) does not
                // throw.
                if(String.valueOf(jsonArray).substring(0,2).equals("[[")){
                    hmap1.put("date_obj",String.valueOf(jsonArray).substring(1,String.valueOf(jsonArray).length()-1));

                }else{
                    hmap1.put("date_obj",String.valueOf(jsonArray));
                }

                // The reply, tagged "repeatCustomOrder", confirms success and then asks for the
                // new balance.
                callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.make_order_date", mActivity, hmap1, "repeatCustomOrder", this, true, false, true, "POST");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the spinner from outliving the activity window; dialog1 stays null
        // until tvNext has been pressed.
        super.onDestroy();

        if(dialog1 != null && dialog1.isShowing()) {
            dialog1.dismiss();
        }
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {

        // Every tag parses the reply as a JSON object first; any JSON or parsing error in any
        // branch is caught below and only printed.
        if (mRes != null) {
            try {
                JSONObject response = new JSONObject(String.valueOf(mRes));
                Log.e("jjjj-ada--",response.toString());
                if (responseTag.equals("repeatCustomOrder")) {
                    // dialog1 is set here, because in this class the request with this tag is only
                    // sent from tvNext, which creates the spinner first.
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                    Log.e("jjjj-ada--", "response= Login => "+ mRes.toString());
                    Toast.makeText(mActivity, "Order Repeated Successfully.", Toast.LENGTH_LONG).show();
                    // The balance refresh is chained after success; its "getBalance" reply stores
                    // the new values and leaves the screen.
                    callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<String, String>(), "getBalance", this, false, false, true, "GET");

                } else if (responseTag.equals("getBalance")) {
                    Log.e("kk-","44");
                    // Without a message object nothing happens: no balance is stored and the
                    // screen stays open.
                    if (response.has("message")) {

                        JSONObject jsonObject = response.getJSONObject("message");
                        // optDouble followed by a long cast drops any fraction, so 12.75 becomes
                        // 12; a missing key gives NaN, which casts to 0.
                        long availableBalance = (long) jsonObject.optDouble("AvailableBalance");
                        long walletBlalance = (long) jsonObject.optDouble("WalletBalance");

                        SessionManager.setAvailableBalance(availableBalance);
                        SessionManager.setWalletBalance(walletBlalance);



                        Intent intentHome = new Intent(mActivity, ActivityProductCalander.class);
                        intentHome.putExtra("orderDate", deliveryDate);
                        Log.e("CHECK:", "deliveryDate =3======>>> " + deliveryDate);
                        // With CLEAR_TOP, activities above an existing ActivityProductCalander in
                        // the task are closed; this activity is finished right after in either
                        // case.
                        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(intentHome);
                        mActivity.finish();
                    }
                } else if(responseTag.equals("salesOrder")) {
                    Log.e("kk-","11");
                    if(response.has("data")){
                        JSONArray dataArray = response.getJSONArray("data");
                        Log.e("LeN---",""+dataArray.length());
                        // "other" mode: the fetched orders are matched against the preselected
                        // DataArray days; unlike findViews, this test is case-sensitive.
                        if(from.equals("other")){

                            for(int i=0;i<dataArray.length();i++){
                                JSONObject jsonObjectData = dataArray.getJSONObject(i);
                                LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(jsonObjectData.getString("delivery_date")));
                                Log.e("add22-1-",jsonObjectData.getString("address_display").replace(" ",""));
                                Log.e("add22-11-",SessionManager.getAddressOne().trim()+","+SessionManager.getAddressTwo().trim()+","+SessionManager.getArea().trim()+","+SessionManager.getCity().trim()+","+SessionManager.getPincode().trim());
                                // Addresses match when address_display with all spaces removed
                                // equals address line one, line two, area, city and pincode from
                                // the session, each with spaces removed and joined by commas.
                                if(jsonObjectData.getString("address_display").replace(" ","").equals(SessionManager.getAddressOne().replace(" ","")+","+SessionManager.getAddressTwo().replace(" ","")+","+SessionManager.getArea().replace(" ","")+","+SessionManager.getCity().replace(" ","")+","+SessionManager.getPincode().replace(" ",""))){
                                    Log.e("address--","same");
                                    // Matching days are recorded as existing orders and taken out
                                    // of allOrderListDatesNew, so preselected days that already
                                    // have an order are not charged.
                                    allOrderListDatesSalesOrder.add(localDate);

                                    if(allOrderListDatesNew.contains(localDate)){
                                        Log.e("address-1-","date same");
                                        allOrderListDatesNew.remove(localDate);
                                    }else{
                                        Log.e("address-1-","not same");
                                    }

                                }else{
                                    Log.e("address--","not same");
                                }
                            }

                            // The remaining preselected days are charged one order amount each,
                            // with the same all-or-nothing reset as the date listener. On Low
                            // Balance only allOrderListDatesNew is cleared, while the calendar
                            // still gets allOrderListDates and keeps those days marked.
                            if(allOrderListDatesNew.size() > 0){
                                jsonArray = new JSONArray();
                                for(int i1=0; i1<allOrderListDatesNew.size(); i1++){
                                    bal = Long.parseLong(tvBalance.getText().toString())-SessionManager.getOrderBalance();
                                    if(bal>=0){
                                        Log.e("fsfsh-333-", "" + bal);
                                        tvDate.setVisibility(View.VISIBLE);
                                        tvLabelDate.setVisibility(View.VISIBLE);
                                        tvBalance.setText("" + bal);
                                        if (i1 == 0) {
                                            tvDate.setText(Utils.convertDateToddMMyyyy("" + allOrderListDatesNew.get(i1)));
                                            jsonArray.put(allOrderListDatesNew.get(i1));
                                        } else {
                                            tvDate.setText(tvDate.getText() + ", " + Utils.convertDateToddMMyyyy("" + allOrderListDatesNew.get(i1)));
                                            jsonArray.put(allOrderListDatesNew.get(i1));
                                        }
                                        SessionManager.setBetween("true");
                                    }else{
                                        Log.e("fsfsh-333-", "" + bal);
                                        Toast.makeText(ActivityCustomOrderAfterOrderProceed.this, "Low Balance", Toast.LENGTH_SHORT).show();
                                        allOrderListDatesNew.clear();
                                        jsonArray = new JSONArray();
                                        tvDate.setVisibility(View.GONE);
                                        tvLabelDate.setVisibility(View.GONE);
                                        tvBalance.setText(""+SessionManager.getAvailableBalance());
                                        SessionManager.setBetween("false");
                                        break;
                                    }
                                }
                                calendar.getManager().setOrderedDate(allOrderListDates);
                                calendar.rePopulateLayout();
                            }

                        }else if(from.equals("Custom Order")) {

                            // "Custom Order" mode only records matching days and marks them on the
                            // calendar; nothing is charged until the user taps.
                            for(int i=0;i<dataArray.length();i++){
                                JSONObject jsonObjectData = dataArray.getJSONObject(i);
                                LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(jsonObjectData.getString("delivery_date")));
                                Log.e("add22-1-",jsonObjectData.getString("address_display").replace(" ",""));
                                Log.e("add22-11-",SessionManager.getAddressOne().trim()+","+SessionManager.getAddressTwo().trim()+","+SessionManager.getArea().trim()+","+SessionManager.getCity().trim()+","+SessionManager.getPincode().trim());
                                if(jsonObjectData.getString("address_display").replace(" ","").equals(SessionManager.getAddressOne().replace(" ","")+","+SessionManager.getAddressTwo().replace(" ","")+","+SessionManager.getArea().replace(" ","")+","+SessionManager.getCity().replace(" ","")+","+SessionManager.getPincode().replace(" ",""))){
                                    Log.e("address--","same");
                                    allOrderListDatesSalesOrder.add(localDate);
                                }else{
                                    Log.e("address--","not same");
                                }
                            }


                            if(allOrderListDatesSalesOrder.size() > 0){
                                calendar.getManager().setOrderedDate(allOrderListDatesSalesOrder);
                                calendar.rePopulateLayout();
                            }

                        }else if(from.equals("Between Date")) {

                            // "Between Date" mode does the same: matching days feed the repeat
                            // confirmation in the date listener, and none are charged here.
                            for(int i=0;i<dataArray.length();i++){
                                JSONObject jsonObjectData = dataArray.getJSONObject(i);
                                LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(jsonObjectData.getString("delivery_date")));
                                Log.e("jjjjjjjjjkkk-1-",jsonObjectData.getString("delivery_date"));
                                Log.e("jjjjjjjjjkkk-2-",""+Utils.getDateInMillisecond(jsonObjectData.getString("delivery_date")));

                                if(jsonObjectData.getString("address_display").replace(" ","").equals(SessionManager.getAddressOne().replace(" ","")+","+SessionManager.getAddressTwo().replace(" ","")+","+SessionManager.getArea().replace(" ","")+","+SessionManager.getCity().replace(" ","")+","+SessionManager.getPincode().replace(" ",""))){
                                    Log.e("address--","same");
                                    allOrderListDatesSalesOrder.add(localDate);
                                }else{
                                    Log.e("address--","not same");
                                }
                            }


                            if(allOrderListDatesSalesOrder.size() > 0){
                                calendar.getManager().setOrderedDate(allOrderListDatesSalesOrder);

                                calendar.rePopulateLayout();
                            }

                        }


                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        // Only closes the spinner. The tag is ignored, so after a failed salesOrder fetch
        // allOrderListDatesSalesOrder stays empty and no day triggers the repeat confirmation.
        if (dialog1 != null && dialog1.isShowing()) {
            dialog1.dismiss();
        }
    }

}
