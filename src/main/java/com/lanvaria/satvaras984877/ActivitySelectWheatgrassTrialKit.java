/*
 * Lets the user choose how many wheatgrass trial kits to buy at 160 each and hands the quantity
 * and total to ActivityPayMoney. It is the screen the time slot screen opens, and onCreate reads
 * the timeSlot, payAmount, getAmount and from extras it was given. findViews binds the views,
 * wires the clicks, computes the starting total and registers a receiver that finishes this screen
 * on a "FinishSelectTrialKit" broadcast. The count is held only as the text of tvProductCount; the
 * minus and plus buttons rewrite it and setTotalPrice derives totalPrice from it. onDestroy
 * unregisters the receiver.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.Utils;

public class ActivitySelectWheatgrassTrialKit extends BaseFragmentActivity implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();

    private ActivitySelectWheatgrassTrialKit mActivity;

    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private TextView trialKitLabel;
    private LinearLayout llTrialKitQty;
    private ImageView ivMinus, ivPlus;
    private TextView tvProductCount, tvTotalPrice;
    /**
     * Last computed total, count × 160. It becomes both amount extras on payment, so every count
     * change must be followed by setTotalPrice.
     */
    private int totalPrice = 0;
    private LinearLayout llTotalAmount;
    private TextView tvProceedToPayment;

    private Bundle bundle;
    private String payAmount;
    private String getAmount;
    /**
     * Empty by default so a launch without extras still forwards a non-null timeSlot; present
     * extras lacking the key would make Bundle.getString set it to null.
     */
    private String timeSlot = "";
    private String from;

    private BroadcastReceiver broadcastReceiverFinishSelectTrialKit;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_wheatgrass_trial_kit);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;

        // Null when the Intent carried no extras, in which case every field keeps its default.
        bundle = getIntent().getExtras();
        if (bundle != null)
        {
            payAmount = bundle.getString("payAmount");
            getAmount = bundle.getString("getAmount");
            // This label, such as "Evening 4 to 6", is the one value read here that is passed on
            // unchanged to the payment screen.
            timeSlot = bundle.getString("timeSlot");
            from = bundle.getString("from");
        }

        findViews();

    }

    private void findViews()
    {
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        trialKitLabel = (TextView) findViewById(R.id.trialKitLabel);
        llTrialKitQty = (LinearLayout) findViewById(R.id.llTrialKitQty);
        ivMinus = (ImageView) findViewById(R.id.ivMinus);
        tvProductCount = (TextView) findViewById(R.id.tvProductCount);
        ivPlus = (ImageView) findViewById(R.id.ivPlus);
        llTotalAmount = (LinearLayout) findViewById(R.id.llTotalAmount);
        tvProceedToPayment = (TextView) findViewById(R.id.tvProceedToPayment);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        // Shows 0 first; the setTotalPrice call below overwrites it from the current count text.
        tvTotalPrice.setText(String.valueOf(totalPrice));

        ivBack.setOnClickListener(this);
        ivPlus.setOnClickListener(this);
        ivMinus.setOnClickListener(this);
        tvProceedToPayment.setOnClickListener(this);

        setTotalPrice();

        intentFilter = new IntentFilter();
        // Same action as in ActivitySelectTrialKit, so a single "FinishSelectTrialKit" broadcast
        // closes either screen.
        intentFilter.addAction("FinishSelectTrialKit");

        broadcastReceiverFinishSelectTrialKit = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("FinishSelectTrialKit"))
                {
                    mActivity.finish();
                }
            }
        };

        registerReceiver(broadcastReceiverFinishSelectTrialKit, intentFilter);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.ivBack:
                finish();
                break;

            case R.id.ivMinus:

                // The count cannot be lowered to zero: at 1 the dialog appears and the text stays
                // 1, and at 0 or below nothing happens. For example, 4 becomes 3 and the total
                // 480.
                int count = Integer.parseInt(tvProductCount.getText().toString());
                if (count > 0)
                {
                    count--;
                    if (count == 0)
                    {
                        Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_minimum_one_kit_need), getString(R.string.lbl_ok));
                    }
                    else
                    {
                        tvProductCount.setText(String.valueOf(count));
                        setTotalPrice();
                    }
                }

                break;

            case R.id.ivPlus:
                // Unbounded increment; for example, 1 becomes 2 and setTotalPrice makes the total
                // 320.
                int count1 = Integer.parseInt(tvProductCount.getText().toString());
                count1++;
                tvProductCount.setText(String.valueOf(count1));
                setTotalPrice();
                break;

            case R.id.tvProceedToPayment:
                // Taken from the text again so the quantity matches what the user sees, not a
                // cached value.
                int kitCount = Integer.parseInt(tvProductCount.getText().toString());

                if (kitCount > 0)
                {
                    // For 3 kits this sends "480" as payAmount and getAmount, "3" as quantity and
                    // the received timeSlot.
                    Intent intent = new Intent(mActivity, ActivityPayMoney.class);
                    intent.putExtra("fromScreen", "selectTrialKit");
                    intent.putExtra("timeSlot", timeSlot);
                    intent.putExtra("payAmount", String.valueOf(totalPrice));
                    intent.putExtra("getAmount", String.valueOf(totalPrice));
                    intent.putExtra("quantity", String.valueOf(kitCount));
                    intent.putExtra("from", "160");
                    startActivity(intent);
                }
                else
                {
                    Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_minimum_one_kit_need), getString(R.string.lbl_ok));
                }
                break;

            default:
                break;
        }

    }

    /**
     * Parses the displayed count, multiplies it by 160 and stores the result in totalPrice and
     * tvTotalPrice. Non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    private void setTotalPrice()
    {
        int count = Integer.parseInt(tvProductCount.getText().toString());
        totalPrice = count * 160;
        tvTotalPrice.setText(String.valueOf(totalPrice));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Set once findViews has run from onCreate, so the receiver registered there is
        // unregistered here.
        if (broadcastReceiverFinishSelectTrialKit != null)
        {
            unregisterReceiver(broadcastReceiverFinishSelectTrialKit);
        }
    }
}
