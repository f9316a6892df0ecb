/*
 * Lets the user pick one of four delivery time slots and opens MangoSelectBoxActivity for the
 * chosen one. Each slot sends the same extras except its own label: payAmount and getAmount of
 * "300" and a from value of "Mango". findViews attaches the listeners and registers a receiver so
 * another screen can close this one with the "FinishSelectTimeSlotForTrialPlan" broadcast, and
 * onDestroy unregisters it.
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

public class MangoSelectTimeSlotActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Self reference that the receiver and the click handler use for finish() and as the Context
     * of new intents.
     */
    private MangoSelectTimeSlotActivity mActivity;
     private RelativeLayout rlTopBar, rlMorning5to7, rlMorning7to10, rlMorning10to12, rlEvening4to6;
     private ImageView ivBack;
    private BroadcastReceiver broadcastReceiverFinishSelectTimeSlotForTrialPlan;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mango_select_time_slot_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        findViews();
    }

    private void findViews(){
        rlTopBar = findViewById(R.id.rlTopBar);
        ivBack = findViewById(R.id.ivBack);
        rlMorning5to7 = findViewById(R.id.rlMorning5to7);
        rlMorning7to10 = findViewById(R.id.rlMorning7to10);
        rlMorning10to12 = findViewById(R.id.rlMorning10to12);
        rlEvening4to6 = findViewById(R.id.rlEvening4to6);


        ivBack.setOnClickListener(this);
        rlMorning5to7.setOnClickListener(this);
        rlMorning7to10.setOnClickListener(this);
        rlMorning10to12.setOnClickListener(this);
        rlEvening4to6.setOnClickListener(this);

        // The receiver listens for one action and closes this activity when it arrives, so a later
        // screen can clear it from the back stack.
        intentFilter = new IntentFilter();
        intentFilter.addAction("FinishSelectTimeSlotForTrialPlan");
        broadcastReceiverFinishSelectTimeSlotForTrialPlan = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("FinishSelectTimeSlotForTrialPlan")) {
                    mActivity.finish();
                }
            }
        };

        // Registered through the activity Context; the matching unregister happens in onDestroy.
        MangoSelectTimeSlotActivity.this.registerReceiver(broadcastReceiverFinishSelectTimeSlotForTrialPlan, intentFilter);
    }

    @Override
    public void onClick(View view) {
        // Only the five views given this listener in findViews can reach here, and an id that
        // matches no case does nothing because there is no default.
        switch (view.getId()) {
            case R.id.ivBack: {
                mActivity.finish();
            }
            break;

            // The braces give each case its own scope, which lets every case declare a local named
            // intent.
            case R.id.rlMorning5to7: {
                Intent intent = new Intent(mActivity, MangoSelectBoxActivity.class);
                // The slot label is passed as display text, for example "Morning 5 to 7" for this
                // row, and the amounts are passed as strings, not numbers.
                intent.putExtra("timeSlot", "Morning 5 to 7");
                intent.putExtra("payAmount", "300");
                intent.putExtra("getAmount", "300");
                intent.putExtra("from", "Mango");
                startActivity(intent);
            }
            break;
            case R.id.rlMorning7to10: {
                Intent intent = new Intent(mActivity, MangoSelectBoxActivity.class);
                intent.putExtra("timeSlot", "Morning 7 to 10");
                intent.putExtra("payAmount", "300");
                intent.putExtra("getAmount", "300");
                intent.putExtra("from", "Mango");
                startActivity(intent);
            }
            break;
            case R.id.rlMorning10to12: {
                Intent intent = new Intent(mActivity, MangoSelectBoxActivity.class);
                intent.putExtra("timeSlot", "Morning 10 to 12");
                intent.putExtra("payAmount", "300");
                intent.putExtra("getAmount", "300");
                intent.putExtra("from", "Mango");
                startActivity(intent);
            }
            break;
            case R.id.rlEvening4to6: {
                Intent intent = new Intent(mActivity, MangoSelectBoxActivity.class);
                intent.putExtra("timeSlot", "Evening 4 to 6");
                intent.putExtra("payAmount", "300");
                intent.putExtra("getAmount", "300");
                intent.putExtra("from", "Mango");
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is skipped if the receiver field was never assigned.
        if (broadcastReceiverFinishSelectTimeSlotForTrialPlan != null) {
            MangoSelectTimeSlotActivity.this.unregisterReceiver(broadcastReceiverFinishSelectTimeSlotForTrialPlan);
        }
    }
}
