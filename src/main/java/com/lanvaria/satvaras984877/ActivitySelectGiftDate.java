/*
 * Lets the user pick a gift or order date on a collapsible month calendar, preselected to
 * tomorrow, and passes it with the incoming "from" value to ActivitySelectTimeSlotForGift. Every
 * tapped day goes through the listener set in findViews. A holiday, or a day that
 * Utils.compareDates flags against SatvrasApp.serverTodayDate, raises a dialog and the calendar
 * goes back to the last accepted day; any other day replaces selectedDateForGift and the date
 * text. onResume reapplies the stored day, and a "FinishGiftDate" receiver closes the screen until
 * onDestroy releases it.
 */
package com.lanvaria.satvaras984877;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wefika.calendar.CollapseCalendarView;
import com.wefika.calendar.manager.CalendarManager;

import common.Logg;
import common.Utils;

import listeners.InterfaceCallBackAction;

import org.joda.time.LocalDate;

public class ActivitySelectGiftDate extends AppCompatActivity implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();

    /* Global Declaration */
    private ActivitySelectGiftDate mActivity;
    private Bundle bundle;

    /* Layout Declaration */
    private RelativeLayout rlTopBar;
    private TextView tvNext, tvLabelDate;
    private ImageView ivBack;
    private CollapseCalendarView calendar;
    private LinearLayout llDate;

    private TextView tvDate;
    private String todayDate, tomorrowDate;
    /**
     * Last accepted date. It starts as tomorrow from Utils, and after a successful tap it holds
     * Joda's LocalDate.toString() form, yyyy-MM-dd, so Utils.getDateInMillisecond and
     * Utils.convertDateToddMMMyyyy must accept both forms.
     */
    private String selectedDateForGift;

    private BroadcastReceiver broadcastReceiverFinishHome;
    private IntentFilter intentFilter;
    /**
     * Stays empty when the intent has no extras; it picks the label and is forwarded unchanged to
     * the time-slot screen.
     */
    private String from = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gift_date);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mActivity = this;
        bundle = getIntent().getExtras();

        if (bundle != null) {
            from = bundle.getString("from");
        }

        todayDate = Utils.getCurrentDate();
        tomorrowDate = Utils.getTomorrowDate();
        Logg.e(TAG, "today Date ---> " + todayDate);
        // With tomorrow preselected, tvNext can be tapped without any calendar tap and still sends
        // a date.
        selectedDateForGift = Utils.getTomorrowDate();
        Logg.e(TAG, "selected Date ---> " + selectedDateForGift);
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the stored day each time the screen comes back to the foreground, for example
        // on return from the time-slot screen; findViews has already set calendar during onCreate.
        if (calendar.getManager() != null) {
            if (Utils.checkString(selectedDateForGift)) {
                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForGift)));
                tvDate.setText(Utils.convertDateToddMMMyyyy(selectedDateForGift));
            }
        }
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

        // "custom_order", in any letter case, shows the order-date label; any other value shows
        // the send-gift label.
        if (from.equalsIgnoreCase("custom_order")) {
            tvLabelDate.setText(getString(R.string.lbl_order_date));
        } else {
            tvLabelDate.setText(getString(R.string.lbl_send_gift_on_date));
        }

        tvDate.setText(Utils.convertDateToddMMMyyyy(tomorrowDate));
        LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(tomorrowDate));
        // Opens in MONTH view on tomorrow and allows navigation 100 years either side of the
        // device's current date, not the server date.
        CalendarManager manager = new CalendarManager(localDate, CalendarManager.State.MONTH,
                LocalDate.now().minusYears(100), LocalDate.now().plusYears(100));
        calendar.init(manager);
        calendar.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate localDate) {
                // The calendar has already highlighted the tapped holiday, so it is moved back to
                // the unchanged selectedDateForGift and redrawn before the holiday message is
                // shown.
                if (Utils.checkSelectedDateIsHoliday(localDate.toString())) {
                    Logg.e(TAG, "selectedDate is Holiday ===> " + selectedDateForGift);

                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForGift)));
                    calendar.rePopulateLayout();

                    String message = Utils.getMessageForHoliday(localDate.toString());

                    // Only an OK button is given, and its callback just closes the dialog, because
                    // the revert has already happened.
                    Utils.showBasicWithAction(mActivity,
                            getString(R.string.app_name),
                            message,
                            getString(R.string.lbl_ok),
                            "",
                            new InterfaceCallBackAction() {
                                @Override
                                public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                } else if (Utils.compareDates(localDate.toString(), SatvrasApp.serverTodayDate)) {
                    // Unlike the holiday branch, the calendar goes back to selectedDateForGift
                    // only when the user presses OK in this older-or-today dialog.
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name),
                            getString(R.string.message_you_cannot_select_older_and_today_date),
                            getString(R.string.lbl_ok), null,
                            new InterfaceCallBackAction() {
                                @Override
                                public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                    if (which.equals(DialogAction.POSITIVE)) {
                                        dialog.dismiss();
                                        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForGift)));
                                        calendar.rePopulateLayout();
                                    } else if (which.equals(DialogAction.NEGATIVE)) {
                                        // A NEGATIVE press only dismisses the dialog and leaves
                                        // the tapped day highlighted.
                                        dialog.dismiss();
                                    }
                                }
                            });
                } else {
                    // Accepted day: stored in yyyy-MM-dd form, shown through
                    // Utils.convertDateToddMMMyyyy, and the calendar is redrawn with it selected.
                    selectedDateForGift = localDate.toString();
                    Logg.e(TAG, "locale date ===> " + selectedDateForGift);
                    tvDate.setText(Utils.convertDateToddMMMyyyy(selectedDateForGift));
                    calendar.rePopulateLayout();
                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForGift)));
                }
            }
        });
        calendar.rePopulateLayout();
        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForGift)));

        //Finish this activity when the "FinishGiftDate" broadcast arrives.
        intentFilter = new IntentFilter();
        intentFilter.addAction("FinishGiftDate");
        broadcastReceiverFinishHome = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only this action reaches the receiver through the filter, and mActivity is this
                // activity, so the receiver finishes this screen.
                if (intent.getAction().equals("FinishGiftDate")) {
                    mActivity.finish();
                }
            }
        };
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays live while
        // later screens sit on top.
        registerReceiver(broadcastReceiverFinishHome, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;

            case R.id.tvNext:
                Intent intent2 = new Intent(mActivity, ActivitySelectTimeSlotForGift.class);
                // This key must match the one ActivitySelectTimeSlotForGift reads in onCreate.
                intent2.putExtra("selectedDateForGift", selectedDateForGift);
                intent2.putExtra("from", from);
                startActivity(intent2);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiverFinishHome != null)
            unregisterReceiver(broadcastReceiverFinishHome);
    }
}
