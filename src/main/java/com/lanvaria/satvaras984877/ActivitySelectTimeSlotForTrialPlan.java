/*
 * Shows four time-slot rows for a trial plan. Tapping one opens ActivitySelectTrialKit with the
 * slot label and fixed amount strings. It reads no extras from its caller, so nothing from the
 * earlier flow is passed on. A "FinishSelectTimeSlotForTrialPlan" broadcast closes the screen; the
 * receiver is registered in findViews and released in onDestroy.
 */
package com.lanvaria.satvaras984877;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ActivitySelectTimeSlotForTrialPlan extends AppCompatActivity implements View.OnClickListener {

    /* Global Declaration */
    private ActivitySelectTimeSlotForTrialPlan mActivity;

    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private RelativeLayout rlMorning5to7, rlMorning7to10, rlMorning10to12, rlEvening4to6;

    /**
     * This receiver answers only this screen's own action, separate from the gift and custom-kit
     * screens.
     */
    private BroadcastReceiver broadcastReceiverFinishSelectTimeSlotForTrialPlan;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time_slot_for_trial_plan);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // findViews uses mActivity inside the receiver and in onClick, so it has to be set first.
        mActivity = this;
        findViews();
    }

    private void findViews() {
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rlMorning5to7 = (RelativeLayout) findViewById(R.id.rlMorning5to7);
        rlMorning7to10 = (RelativeLayout) findViewById(R.id.rlMorning7to10);
        rlMorning10to12 = (RelativeLayout) findViewById(R.id.rlMorning10to12);
        rlEvening4to6 = (RelativeLayout) findViewById(R.id.rlEvening4to6);

        ivBack.setOnClickListener(this);
        rlMorning5to7.setOnClickListener(this);
        rlMorning7to10.setOnClickListener(this);
        rlMorning10to12.setOnClickListener(this);
        rlEvening4to6.setOnClickListener(this);

        //Finish this activity when the "FinishSelectTimeSlotForTrialPlan" broadcast arrives.
        intentFilter = new IntentFilter();
        // Only this action reaches the receiver; the gift and custom-kit finish broadcasts leave
        // this screen open.
        intentFilter.addAction("FinishSelectTimeSlotForTrialPlan");
        broadcastReceiverFinishSelectTimeSlotForTrialPlan = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("FinishSelectTimeSlotForTrialPlan")) {
                    mActivity.finish();
                }
            }
        };
        registerReceiver(broadcastReceiverFinishSelectTimeSlotForTrialPlan, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // Back only finishes this screen.
                mActivity.finish();
                break;

            // In every slot case, payAmount and getAmount are both the string "300" and "from" is
            // also "300"; only timeSlot varies, for example "Morning 5 to 7" here.
            case R.id.rlMorning5to7:
                Intent intent2 = new Intent(mActivity, ActivitySelectTrialKit.class);
                intent2.putExtra("timeSlot", "Morning 5 to 7");
                intent2.putExtra("payAmount", "300");
                intent2.putExtra("getAmount", "300");
                intent2.putExtra("from", "300");
                startActivity(intent2);
                break;

            case R.id.rlMorning7to10:
                Intent intent3 = new Intent(mActivity, ActivitySelectTrialKit.class);
                intent3.putExtra("timeSlot", "Morning 7 to 10");
                intent3.putExtra("payAmount", "300");
                intent3.putExtra("getAmount", "300");
                intent3.putExtra("from", "300");
                startActivity(intent3);
                break;

            case R.id.rlMorning10to12:
                Intent intent4 = new Intent(mActivity, ActivitySelectTrialKit.class);
                intent4.putExtra("timeSlot", "Morning 10 to 12");
                intent4.putExtra("payAmount", "300");
                intent4.putExtra("getAmount", "300");
                intent4.putExtra("from", "300");
                startActivity(intent4);
                break;

            case R.id.rlEvening4to6:
                Intent intent5 = new Intent(mActivity, ActivitySelectTrialKit.class);
                intent5.putExtra("timeSlot", "Evening 4 to 6");
                intent5.putExtra("payAmount", "300");
                intent5.putExtra("getAmount", "300");
                intent5.putExtra("from", "300");
                startActivity(intent5);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips unregistering when findViews never created the receiver.
        if (broadcastReceiverFinishSelectTimeSlotForTrialPlan != null)
            unregisterReceiver(broadcastReceiverFinishSelectTimeSlotForTrialPlan);
    }
}
