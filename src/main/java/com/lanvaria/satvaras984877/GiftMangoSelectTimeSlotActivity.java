/*
 * Offers four delivery time slots for a gift. Each slot opens GiftMangoSelectProductActivity with
 * its slot label, and passes on the "from" and "selectedDateForGift" values this screen received.
 * The screen stays open after a slot is picked. It closes on back, or when a broadcast with action
 * "FinishTimeSlotForGift" reaches the receiver registered in findViews. onDestroy unregisters that
 * receiver.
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

public class GiftMangoSelectTimeSlotActivity extends AppCompatActivity implements View.OnClickListener{

    private GiftMangoSelectTimeSlotActivity mActivity;
    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private RelativeLayout rlMorning5to7,rlMorning7to10,rlMorning10to12,rlEvening4to6;
    private IntentFilter intentFilter;
    private BroadcastReceiver broadcastReceiverFinishHome;
    private Bundle bundle;
    private String selectedDateForGift;
    /**
     * Starts as "", but Bundle.getString returns null when the key is missing. So when extras
     * exist without "from", null is passed on to the next screen.
     */
    private String from = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mango_select_gift_time_slot_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        bundle = getIntent().getExtras();
        if (bundle!=null){
            selectedDateForGift = bundle.getString("selectedDateForGift");
            from = bundle.getString("from");
        }
        findViews();
    }

    private void findViews() {
        rlTopBar = (RelativeLayout)findViewById(R.id.rlTopBar);
        ivBack = (ImageView)findViewById(R.id.ivBack);
        rlMorning5to7 = (RelativeLayout)findViewById(R.id.rlMorning5to7);
        rlMorning7to10 = (RelativeLayout)findViewById(R.id.rlMorning7to10);
        rlMorning10to12 = (RelativeLayout)findViewById(R.id.rlMorning10to12);
        rlEvening4to6 = (RelativeLayout)findViewById(R.id.rlEvening4to6);

        ivBack.setOnClickListener(this);
        rlMorning5to7.setOnClickListener(this);
        rlMorning7to10.setOnClickListener(this);
        rlMorning10to12.setOnClickListener(this);
        rlEvening4to6.setOnClickListener(this);

        // Registered once, since findViews is called only from onCreate, and paired with the
        // unregister in onDestroy. While registered, any broadcast with this action closes the
        // screen, even after the product screen has been opened.
        intentFilter = new IntentFilter();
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
                mActivity.finish();
                break;
            case R.id.rlEvening4to6:
                // All four slot cases build the same intent. Only the "timeSlot" text differs, and
                // it is passed to the next screen as plain display text.
                Intent intent5 = new Intent(mActivity, GiftMangoSelectProductActivity.class);
                intent5.putExtra("timeSlot", "Evening 4 to 6");
                intent5.putExtra("from", from);
                intent5.putExtra("selectedDateForGift", selectedDateForGift);
                startActivity(intent5);
                break;
            case R.id.rlMorning10to12:
                Intent intent4 = new Intent(mActivity, GiftMangoSelectProductActivity.class);
                intent4.putExtra("timeSlot", "Morning 10 to 12");
                intent4.putExtra("from", from);
                intent4.putExtra("selectedDateForGift", selectedDateForGift);
                startActivity(intent4);
                break;
            case R.id.rlMorning5to7:
                Intent intent2 = new Intent(mActivity, GiftMangoSelectProductActivity.class);
                intent2.putExtra("timeSlot", "Morning 5 to 7");
                intent2.putExtra("from", from);
                intent2.putExtra("selectedDateForGift", selectedDateForGift);
                startActivity(intent2);
                break;
            case R.id.rlMorning7to10:
                Intent intent3 = new Intent(mActivity, GiftMangoSelectProductActivity.class);
                intent3.putExtra("timeSlot", "Morning 7 to 10");
                intent3.putExtra("from", from);
                intent3.putExtra("selectedDateForGift", selectedDateForGift);
                startActivity(intent3);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is always set in findViews. The null check only matters if onDestroy runs
        // without findViews having run.
        if (broadcastReceiverFinishHome != null)
            unregisterReceiver(broadcastReceiverFinishHome);


    }
}
