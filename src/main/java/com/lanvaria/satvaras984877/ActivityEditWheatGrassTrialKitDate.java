/*
 * Shows a month calendar for choosing the delivery date of a wheat grass trial kit order, then
 * hands the chosen date and the order's details to the wheat grass time-slot screen. The starting
 * day is the "selectedDate" extra if present, else tomorrow. selectedDateForTrialKit is the one
 * piece of shared state. onCreate sets it, and a tap updates it only after passing the holiday and
 * back-date checks. It restores the highlight after a rejected tap, is re-applied in onResume, and
 * is sent on when Next is tapped. The date fields must be filled before findViews builds the
 * calendar from them.
 */
package com.lanvaria.satvaras984877;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class ActivityEditWheatGrassTrialKitDate extends AppCompatActivity implements View.OnClickListener {
    private ActivityEditWheatGrassTrialKitDate mActivity;
    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private LinearLayout llDate;
    private TextView tvDate, tvNext, tvLabel;
    /**
     * TAG, the class's simple name, labels log lines. todayDate is logged and not used otherwise.
     * tomorrowDate is the opening day of the calendar and is replaced by any passed-in date.
     */
    private String TAG = this.getClass().getSimpleName(), todayDate, tomorrowDate;
    /**
     * selectedDateForTrialKit is the currently accepted day. trialKitOrderId, trialKitQuantity,
     * timeSpan and paymentType come from the extras and are only forwarded.
     */
    private String selectedDateForTrialKit, trialKitOrderId, trialKitQuantity, timeSpan, paymentType;
    private Bundle bundle;
    private String selectedDate;
    private CollapseCalendarView calendar;
    private BroadcastReceiver broadcastReceiverFinishHome;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date_for_trial_plan);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;

        // When the intent has no extras, all forwarded fields remain null and the screen starts on
        // tomorrow.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedDate = bundle.getString("selectedDate");
            trialKitOrderId = bundle.getString("trialKitOrderId");
            timeSpan = bundle.getString("timeSpan");
            paymentType = bundle.getString("paymentType");
            trialKitQuantity = bundle.getString("trialKitQuantity");
            Log.e("mm--11-t", String.valueOf(selectedDate));
            Log.e("mm--22-t", trialKitOrderId);
            Log.e("mm--33-t", paymentType);
        }

        todayDate = Utils.getCurrentDate();
        tomorrowDate = Utils.getTomorrowDate();

        Logg.e(TAG, "today Date ---> " + todayDate);
        // Tomorrow is the default accepted date, so Next works even if the user never taps the
        // calendar.
        selectedDateForTrialKit = Utils.getTomorrowDate();
        Logg.e(TAG, "selected Date ---> " + selectedDateForTrialKit);
        // A date passed in for an existing order becomes both the opening day and the accepted
        // date.
        if (selectedDate != null) {
            tomorrowDate = selectedDate;
            selectedDateForTrialKit = selectedDate;
        }

        // Must follow the date setup above, since the calendar manager and tvDate are built from
        // those fields.
        findViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including a return from the time-slot screen, re-selects
        // selectedDateForTrialKit and rewrites tvDate so the two stay consistent.
        if (calendar.getManager() != null) {
            //check date string
            if (Utils.checkString(selectedDateForTrialKit)) {
                calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForTrialKit)));
                tvDate.setText(Utils.convertDateToddMMMyyyy(selectedDateForTrialKit));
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
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        ivBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);


        tvDate.setText(Utils.convertDateToddMMMyyyy(tomorrowDate));

        //calendar manager
        LocalDate selectedDate = new LocalDate(Utils.getDateInMillisecond(tomorrowDate));
        // Month view, centred on the starting day. The allowed range is a century before and after
        // today; invalid days within it are rejected by the listener.
        CalendarManager manager = new CalendarManager(selectedDate, CalendarManager.State.MONTH, LocalDate.now().minusYears(100), LocalDate.now().plusYears(100));
        calendar.init(manager);
        calendar.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate localDate) {
                // Holidays are checked first. Such a tap is reverted and explained, and the
                // back-date comparison is skipped.
                if (Utils.checkSelectedDateIsHoliday(localDate.toString())) {
                    Log.e(TAG, "selectedDate is Holiday ===> " + selectedDateForTrialKit);

                    // Restores the highlight to the previously accepted day before the holiday
                    // message appears, so the rejected day is never left selected.
                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForTrialKit)));
                    calendar.rePopulateLayout();
                    final String message = Utils.getMessageForHoliday(localDate.toString());
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), message, getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
                        @Override
                        public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });

                } else {
                    //compare dates to check that selected date is greater then current date
                    boolean isBackDateSelected = Utils.compareDates(localDate.toString(), SatvrasApp.serverTodayDate);
                    if (isBackDateSelected) {
                        //selected date is back date or today date show message and revert to the previously selected date
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_you_cannot_select_older_and_today_date), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                // The rejected tap is reverted only from the positive button; any
                                // other action only dismisses the dialog.
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    //set previous selected date
                                    calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForTrialKit)));
                                    calendar.rePopulateLayout();

                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
                                }

                            }
                        });

                    } else {
                        // Stores the tapped day as LocalDate text in year-month-day form, which is
                        // the form later parsed by Utils.getDateInMillisecond and
                        // Utils.convertDateToddMMMyyyy.
                        selectedDateForTrialKit = localDate.toString();
                        Logg.e(TAG, "locale date ===> " + selectedDateForTrialKit);
                        tvDate.setText(Utils.convertDateToddMMMyyyy(selectedDateForTrialKit));

                        // Redraw first, then select, so the new accepted day ends up highlighted.
                        calendar.rePopulateLayout();

                        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForTrialKit)));
                    }
                }

            }

        });
        // Sets the initial highlight once the listener is in place, marking the opening day before
        // any tap.
        calendar.rePopulateLayout();
        calendar.getManager().selectDay(new LocalDate(Utils.getDateInMillisecond(selectedDateForTrialKit)));


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;
            case R.id.tvNext:
                // Opens the wheat grass time-slot screen. The date is sent under
                // "selectedDateForTrialKit", and the other four values are forwarded exactly as
                // received.
                Intent intent = new Intent(mActivity, ActivityEditTimeSlotForWheatGrassTrialKit.class);
                Log.e("mm--22-tt", trialKitOrderId);
                Log.e("mm--33-tt", trialKitQuantity);
                intent.putExtra("selectedDateForTrialKit", selectedDateForTrialKit);
                intent.putExtra("trialKitOrderId", trialKitOrderId);
                intent.putExtra("trialKitQuantity", trialKitQuantity);
                intent.putExtra("timeSpan", timeSpan);
                intent.putExtra("paymentType", paymentType);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
