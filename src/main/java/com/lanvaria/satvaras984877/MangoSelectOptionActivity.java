/*
 * Shows a screen with two choices, planning a mango order or gifting mangoes, and sends each tap
 * to the next screen. onCreate reads the optional "from" extra, then findViews wires the click
 * listeners and registers a receiver so a "FinishMyWallet" broadcast closes this screen; onDestroy
 * unregisters it. When "from" matches "productList" in any letter case, both choices only show a
 * message dialog. Otherwise each choice opens its date screen only when Utils.checkString accepts
 * SessionManager.getAddressOne(), and else shows a dialog whose OK opens the profile screen.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import common.Constants;
import common.SessionManager;
import common.Utils;

import io.fabric.sdk.android.Fabric;

import listeners.InterfaceCallBackAction;

public class MangoSelectOptionActivity extends BaseFragmentActivity implements Constants, View.OnClickListener {

    private String TAG = this.getClass().getSimpleName();
    /**
     * Self reference used by the listeners and the receiver to call finish() and as the Context
     * for new intents; it is set again in onResume.
     */
    private MangoSelectOptionActivity mActivity;
    private TextView tvProductName;

    private RelativeLayout rlPlanOrderMango, rlGiftMango;
    private Bundle bundle;
    /**
     * Starts as an empty string so the equalsIgnoreCase checks in onClick always have a non-null
     * value, even when the bundle or the extra is missing.
     */
    private String from = "";
    private IntentFilter intentFilter;
    private ImageView ivBack;
    private BroadcastReceiver broadcastReceiverFinishHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mango_select_option_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Fabric.with(this, new Crashlytics());
        mActivity = this;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
            // Bundle.getString returns null for an absent key, so the value is reset to empty.
            if (from == null) {
                from = "";
            }
        }
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivity = this;
    }

    private void findViews() {
        tvProductName = findViewById(R.id.tvProductName);
        rlPlanOrderMango = findViewById(R.id.rlPlanOrderMango);
        rlGiftMango = findViewById(R.id.rlGiftMango);
        ivBack = findViewById(R.id.ivBack);


        rlPlanOrderMango.setOnClickListener(this);
        rlGiftMango.setOnClickListener(this);
        ivBack.setOnClickListener(this);


        // Any other screen can close this one by sending a broadcast with the action
        // FinishMyWallet; the receiver stays live from findViews until onDestroy.
        intentFilter = new IntentFilter();
        intentFilter.addAction("FinishMyWallet");
        broadcastReceiverFinishHome = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("FinishMyWallet")) {
                    mActivity.finish();
                }
            }
        };
        // Registered through the activity Context, so it must be unregistered in onDestroy to pair
        // with this call.
        MangoSelectOptionActivity.this.registerReceiver(broadcastReceiverFinishHome, intentFilter);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivBack:
                mActivity.finish();
                break;
            case R.id.rlPlanOrderMango:
                // The productList check comes before the address check, so callers from the
                // product list get the trial message and never the profile prompt.
                if (from.equalsIgnoreCase("productList")) {
                    showMessageForBookTrialKit();
                } else {
                    // With an address on file the plan flow goes straight to
                    // MangoSelectDateActivity; without one the user must confirm the dialog to
                    // reach the profile screen.
                    if (Utils.checkString(SessionManager.getAddressOne())) {
                        Intent intentSelectDate = new Intent(mActivity, MangoSelectDateActivity.class);
                        startActivity(intentSelectDate);
                    } else {
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_update_profile_wallet), getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                // Only the POSITIVE action dismisses the dialog and opens
                                // ActivityMyProfile; any other action is ignored in this callback.
                                if (which == DialogAction.POSITIVE) {
                                    dialog.dismiss();
                                    Intent intentProfile = new Intent(mActivity, ActivityMyProfile.class);
                                    startActivity(intentProfile);


                                }
                            }
                        });

                    }
                }
                break;

            case R.id.rlGiftMango:
                if (from.equalsIgnoreCase("productList")) {
                    showMessageForBookTrialKit();
                } else {
                    // Same gate as the plan option; the gift flow differs only in its target
                    // screen and the "giftmango" marker it passes on.
                    if (Utils.checkString(SessionManager.getAddressOne())) {
                        Intent intentSelectGift = new Intent(mActivity, GiftMangoSelectDateActivity.class);
                        intentSelectGift.putExtra("from", "giftmango");
                        startActivity(intentSelectGift);
                    } else {
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_update_profile_wallet), getString(R.string.lbl_ok), "", new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which == DialogAction.POSITIVE) {
                                    dialog.dismiss();
                                    Intent intentProfile = new Intent(mActivity, ActivityMyProfile.class);
                                    startActivity(intentProfile);
                                }
                            }
                        });
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is skipped if the receiver field was never assigned.
        if (broadcastReceiverFinishHome != null) {
            MangoSelectOptionActivity.this.unregisterReceiver(broadcastReceiverFinishHome);
        }
    }

    /**
     * Shows the cannot-book-trial message; POSITIVE and NEGATIVE both just dismiss it, so the user
     * stays on this screen.
     */
    private void showMessageForBookTrialKit() {
        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_can_not_book_trial_plan), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
            @Override
            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                if (which.equals(DialogAction.POSITIVE)) {
                    dialog.dismiss();
                } else if (which.equals(DialogAction.NEGATIVE)) {
                    dialog.dismiss();
                }
            }
        });
    }
}
