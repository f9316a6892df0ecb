/*
 * Shows a month calendar that starts on tomorrow so the user can pick an order or gift date, then
 * passes that date to ActivitySelectTimeSlotForCustomKit. The chosen date lives in the shared
 * static SatvrasApp.selectedDateForCustomTrialPlan. onCreate resets it to tomorrow, the date
 * listener changes it only for accepted days, onResume applies it again to the calendar and label,
 * and the Next click puts it into the intent. Holidays, and days for which Utils.compareDates
 * returns true against SatvrasApp.serverTodayDate, are refused with a dialog. A receiver for the
 * "FinishGiftDate" broadcast, registered in findViews and unregistered in onDestroy, lets other
 * screens close this one.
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

/**
 * <b>Description</b> : Activity to select date for custom kit
 */
public class ActivitySelectCustomKitDate extends AppCompatActivity implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();
    private ActivitySelectCustomKitDate mActivity;
    private ImageView ivBack;
    private LinearLayout llDate;
    private TextView tvDate, tvNext, tvLabelDate;
    private CollapseCalendarView calendar;
    private RelativeLayout rlTopBar;
    /**
     * from holds the caller's "from" extra and is forwarded unchanged on Next. The empty default
     * applies when the intent carries no extras at all.
     */
    private String todayDate, tomorrowDate, from = "";
    private IntentFilter intentFilter;
    private BroadcastReceiver broadcastReceiverFinishHome;
    private Bundle bundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customkit_date);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = ActivitySelectCustomKitDate.this;

        bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
        }
        todayDate = Utils.getCurrentDate();
        tomorrowDate = Utils.getTomorrowDate();
        Logg.e(TAG, "today Date ---> " + todayDate);
        // Every creation of this screen resets the shared date to tomorrow, discarding a date kept
        // from an earlier visit. findViews runs after this line because it selects this stored
        // date in the calendar.
        SatvrasApp.selectedDateForCustomTrialPlan = Utils.getTomorrowDate();
        Logg.e(TAG, "selected Date ---> " + SatvrasApp.selectedDateForCustomTrialPlan);
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return, for example from the time-slot screen, so the
        // calendar and label again show the stored date.
        if (calendar.getManager() != null) {
            if (Utils.checkString(SatvrasApp.selectedDateForCustomTrialPlan)) {
                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForCustomTrialPlan)));
                tvDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForCustomTrialPlan));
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

        // Both order callers get the order-date label; any other value, including the empty
        // default, gets the gift-date label.
        if (from.equalsIgnoreCase("custom_order")) {
            tvLabelDate.setText(getString(R.string.lbl_order_date));
        } else if (from.equalsIgnoreCase("customkit")) {
            tvLabelDate.setText(getString(R.string.lbl_order_date));
        } else {
            tvLabelDate.setText(getString(R.string.lbl_send_gift_on_date));
        }

        // Calendar starts on tomorrow's date
        tvDate.setText(Utils.convertDateToddMMMyyyy(tomorrowDate));
        // The calendar's starting day is tomorrow, built from the millisecond value that Utils
        // derives from the tomorrowDate string.
        final LocalDate localDate = new LocalDate(Utils.getDateInMillisecond(tomorrowDate));

        // The calendar opens in month view and allows dates from 100 years before to 100 years
        // after today's date on the device.
        final CalendarManager manager = new CalendarManager(localDate, CalendarManager.State.MONTH, LocalDate.now().minusYears(100), LocalDate.now().plusYears(100));
        calendar.init(manager);
        calendar.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(final LocalDate selectedDate) {

                // For a holiday, the calendar selects the previously stored date again and shows
                // the holiday message from Utils. The stored date itself is not changed.
                if (Utils.checkSelectedDateIsHoliday(selectedDate.toString())) {
                    Logg.e(TAG, "selectedDate is Holiday ===> " + SatvrasApp.selectedDateForCustomTrialPlan);
                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForCustomTrialPlan)));
                    calendar.rePopulateLayout();

                    String message = Utils.getMessageForHoliday(selectedDate.toString());
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), message, getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
                        @Override
                        public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Days that compareDates matches against the server's today date are refused.
                    // The dialog text describes these as past dates and today.
                    if (Utils.compareDates(selectedDate.toString(), SatvrasApp.serverTodayDate)) {
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_you_cannot_select_older_and_today_date), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    // OK moves the selection back to the stored date. The stored
                                    // date is left unchanged on either button.
                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForCustomTrialPlan)));
                                    calendar.rePopulateLayout();
                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    } else {
                        // An accepted day is stored as Joda's LocalDate text form, yyyy-MM-dd,
                        // which the Utils date helpers are given throughout this screen.
                        SatvrasApp.selectedDateForCustomTrialPlan = selectedDate.toString();
                        Logg.e(TAG, "locale date ===> " + SatvrasApp.selectedDateForCustomTrialPlan);
                        tvDate.setText(Utils.convertDateToddMMMyyyy(SatvrasApp.selectedDateForCustomTrialPlan));
                        calendar.rePopulateLayout();
                        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForCustomTrialPlan)));
                    }
                }
            }
        });


        // Draws the calendar and marks the stored date, which onCreate set to tomorrow, as the
        // first selection.
        calendar.rePopulateLayout();
        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(SatvrasApp.selectedDateForCustomTrialPlan)));

        intentFilter = new IntentFilter();
        intentFilter.addAction("FinishGiftDate");
        broadcastReceiverFinishHome = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("FinishGiftDate")) {
                    mActivity.finish();
                }
            }
        };
        // Registered here and unregistered in onDestroy. The null check there covers the case
        // where onCreate ended before the receiver was created.
        registerReceiver(broadcastReceiverFinishHome, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;

            case R.id.tvNext:
                // The date sent is the stored shared date. onCreate always sets it, so Next works
                // even if the user never taps a day.
                Intent intent = new Intent(mActivity, ActivitySelectTimeSlotForCustomKit.class);
                intent.putExtra("selectedDateForCustomkit", SatvrasApp.selectedDateForCustomTrialPlan);
                intent.putExtra("from", from);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiverFinishHome != null) {
            unregisterReceiver(broadcastReceiverFinishHome);
        }
    }
}
