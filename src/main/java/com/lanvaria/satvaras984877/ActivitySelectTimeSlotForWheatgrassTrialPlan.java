/*
 * Shows the four delivery time slots for the wheatgrass trial plan. Tapping one opens
 * ActivitySelectWheatgrassTrialKit with that slot's label and the string "160" in the payAmount,
 * getAmount and from extras. onCreate inflates the layout, goes fullscreen, stores this in
 * mActivity and calls findViews. findViews binds the views, makes this activity their click
 * listener and registers a receiver that finishes the screen when a
 * "FinishSelectTimeSlotForTrialPlan" broadcast arrives, so a later screen can close it. onDestroy
 * unregisters that receiver.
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

public class ActivitySelectTimeSlotForWheatgrassTrialPlan extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Self reference used by the click handler and by the anonymous receiver, which calls finish
     * through it; it is set in onCreate before findViews registers anything.
     */
    private ActivitySelectTimeSlotForWheatgrassTrialPlan mActivity;

    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private RelativeLayout rlMorning5to7, rlMorning7to10, rlMorning10to12, rlEvening4to6;

    /**
     * Created and registered in findViews and non-null from then on, which is what onDestroy
     * checks before unregistering.
     */
    private BroadcastReceiver broadcastReceiverFinishSelectTimeSlotForTrialPlan;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time_slot_for_wheatgrass_trial_plan);
        // Hides the status bar for this window; applied after the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;

        findViews();

    }

    private void findViews()
    {
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rlMorning5to7 = (RelativeLayout) findViewById(R.id.rlMorning5to7);
        rlMorning7to10 = (RelativeLayout) findViewById(R.id.rlMorning7to10);
        rlMorning10to12 = (RelativeLayout) findViewById(R.id.rlMorning10to12);
        rlEvening4to6 = (RelativeLayout) findViewById(R.id.rlEvening4to6);

        // All five views route to the same onClick, which tells them apart by view id.
        ivBack.setOnClickListener(this);
        rlMorning5to7.setOnClickListener(this);
        rlMorning7to10.setOnClickListener(this);
        rlMorning10to12.setOnClickListener(this);
        rlEvening4to6.setOnClickListener(this);

        // Matches only the "FinishSelectTimeSlotForTrialPlan" action, so the receiver below is
        // delivered no other broadcasts.
        intentFilter = new IntentFilter();
        intentFilter.addAction("FinishSelectTimeSlotForTrialPlan");

        broadcastReceiverFinishSelectTimeSlotForTrialPlan = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Compares against the same action string the filter was built with; renaming one
                // without the other stops the screen from closing on broadcast.
                if (intent.getAction().equals("FinishSelectTimeSlotForTrialPlan"))
                {
                    mActivity.finish();
                }
            }
        };

        registerReceiver(broadcastReceiverFinishSelectTimeSlotForTrialPlan, intentFilter);
    }

    @Override
    public void onClick(View view) {
        // Each slot case builds its own Intent that differs only in the timeSlot label; the three
        // amount extras are the same "160" strings for all four slots.
        switch (view.getId()) {

            case R.id.ivBack:
                mActivity.finish();
                break;

            // For example, tapping the first row starts the kit screen with timeSlot "Morning 5 to
            // 7", which that screen later forwards to the payment screen.
            case R.id.rlMorning5to7:
                Intent intent = new Intent(mActivity, ActivitySelectWheatgrassTrialKit.class);
                intent.putExtra("timeSlot", "Morning 5 to 7");
                intent.putExtra("payAmount", "160");
                intent.putExtra("getAmount", "160");
                intent.putExtra("from", "160");
                startActivity(intent);
                break;
            case R.id.rlMorning7to10:
                Intent intent1 = new Intent(mActivity, ActivitySelectWheatgrassTrialKit.class);
                intent1.putExtra("timeSlot", "Morning 7 to 10");
                intent1.putExtra("payAmount", "160");
                intent1.putExtra("getAmount", "160");
                intent1.putExtra("from", "160");
                startActivity(intent1);
                break;
            case R.id.rlMorning10to12:
                Intent intent2 = new Intent(mActivity, ActivitySelectWheatgrassTrialKit.class);
                intent2.putExtra("timeSlot", "Morning 10 to 12");
                intent2.putExtra("payAmount", "160");
                intent2.putExtra("getAmount", "160");
                intent2.putExtra("from", "160");
                startActivity(intent2);
                break;
            case R.id.rlEvening4to6:
                Intent intent3 = new Intent(mActivity, ActivitySelectWheatgrassTrialKit.class);
                intent3.putExtra("timeSlot", "Evening 4 to 6");
                intent3.putExtra("payAmount", "160");
                intent3.putExtra("getAmount", "160");
                intent3.putExtra("from", "160");
                startActivity(intent3);
                break;
        }

    }

    /**
     * Releases the receiver registered in findViews so it is not left registered after the
     * activity is gone.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (broadcastReceiverFinishSelectTimeSlotForTrialPlan != null)
        {
            unregisterReceiver(broadcastReceiverFinishSelectTimeSlotForTrialPlan);
        }
    }
}
