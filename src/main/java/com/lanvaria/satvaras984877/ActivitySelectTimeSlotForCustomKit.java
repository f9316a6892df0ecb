/*
 * Shows four delivery time-slot rows for a custom kit. Tapping one opens
 * ActivitySelectProductForCustomKit with a fixed slot label, plus the date and "from" values
 * received from the previous screen, passed on unchanged. A "FinishTimeSlotForGift" broadcast
 * closes the screen; the gift time-slot screen listens for the same action, so one broadcast ends
 * both if both are alive. The receiver is registered in findViews and released in onDestroy.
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

public class ActivitySelectTimeSlotForCustomKit extends AppCompatActivity implements View.OnClickListener {

    /* Global Declaration */
    private ActivitySelectTimeSlotForCustomKit mActivity;

    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private RelativeLayout rlMorning5to7, rlMorning7to10, rlMorning10to12, rlEvening4to6;
    private Bundle bundle;
    /**
     * Read from the extra "selectedDateForCustomkit", with a lower-case k. It is only carried
     * forward and stays null when the intent has no extras.
     */
    private String selectedDateForCustomKit;
    private BroadcastReceiver broadcastReceiverFinishHome;
    private IntentFilter intentFilter;
    /**
     * Empty by default, replaced by the "from" extra when extras exist, and sent on every
     * product-screen launch.
     */
    private String from = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time_slot_for_customkit);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mActivity = this;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedDateForCustomKit = bundle.getString("selectedDateForCustomkit");
            from = bundle.getString("from");
        }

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
        // All four slot rows share this activity's onClick, which tells them apart by view id.
        rlEvening4to6.setOnClickListener(this);

        //Finish this activity when the "FinishTimeSlotForGift" broadcast arrives.
        intentFilter = new IntentFilter();
        // ActivitySelectTimeSlotForGift uses the same action string, so one broadcast finishes
        // both screens.
        intentFilter.addAction("FinishTimeSlotForGift");
        broadcastReceiverFinishHome = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("FinishTimeSlotForGift")) {
                    mActivity.finish();
                }
            }
        };
        registerReceiver(broadcastReceiverFinishHome, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // Back only finishes this screen; the screen beneath it stays.
                mActivity.finish();
                break;

            // Each slot case builds the same intent and differs only in the timeSlot text; for
            // example, tapping rlMorning5to7 sends "Morning 5 to 7". The date key keeps the
            // lower-case k spelling used when the date was read.
            case R.id.rlMorning5to7:
                Intent intent2 = new Intent(mActivity, ActivitySelectProductForCustomKit.class);
                intent2.putExtra("timeSlot", "Morning 5 to 7");
                intent2.putExtra("from", from);
                intent2.putExtra("selectedDateForCustomkit", selectedDateForCustomKit);
                startActivity(intent2);
                break;

            case R.id.rlMorning7to10:
                Intent intent3 = new Intent(mActivity, ActivitySelectProductForCustomKit.class);
                intent3.putExtra("timeSlot", "Morning 7 to 10");
                intent3.putExtra("from", from);
                intent3.putExtra("selectedDateForCustomkit", selectedDateForCustomKit);
                startActivity(intent3);
                break;

            case R.id.rlMorning10to12:
                Intent intent4 = new Intent(mActivity, ActivitySelectProductForCustomKit.class);
                intent4.putExtra("timeSlot", "Morning 10 to 12");
                intent4.putExtra("from", from);
                intent4.putExtra("selectedDateForCustomkit", selectedDateForCustomKit);
                startActivity(intent4);
                break;

            case R.id.rlEvening4to6:
                Intent intent5 = new Intent(mActivity, ActivitySelectProductForCustomKit.class);
                intent5.putExtra("timeSlot", "Evening 4 to 6");
                intent5.putExtra("from", from);
                intent5.putExtra("selectedDateForCustomkit", selectedDateForCustomKit);
                startActivity(intent5);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips unregistering when findViews never created the receiver.
        if (broadcastReceiverFinishHome != null)
            unregisterReceiver(broadcastReceiverFinishHome);
    }
}
