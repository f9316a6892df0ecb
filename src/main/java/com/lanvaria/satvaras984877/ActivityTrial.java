/*
 * Shows the wallet plan chooser with the cached available balance, and sends taps on plan rows to
 * date-selection, custom-kit or payment screens, holding most of them behind a profile-update
 * prompt while no first address line is stored. Each onResume fires requests through the inherited
 * callWB, and onRetrofitResponse tells the replies apart by tag and copies profile fields and the
 * balance into SessionManager. The "from" extra read in onCreate decides whether the trial rows
 * are refused. A broadcast receiver registered in findViews lets another screen close this one,
 * and onDestroy unregisters it.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import org.json.JSONObject;

public class ActivityTrial extends BaseFragmentActivity implements Constants, View.OnClickListener, RetroFitResponse {
    /**
     * Set to this in onCreate and again in onResume, and used by the listeners and anonymous
     * classes as the Context for intents and dialogs and as the target of finish.
     */
    private ActivityTrial mActivity;

    private ImageView ivBack;
    private TextView tvProductName;
    private RelativeLayout rlTrialPlan, rlWheatgrassShotPlan;
    private RelativeLayout rlCustomPlan;
    private TextView tvCurrentBalance, tvGetAmount, discountView1;
    private ImageView ivBalance, discountView;

    private String TAG = this.getClass().getSimpleName();
    //For Direct finish to the Activity
    private BroadcastReceiver broadcastReceiverFinishHome;
    private IntentFilter intentFilter;

    private Bundle bundle;
    /**
     * Starts empty and is never left null, so the equalsIgnoreCase calls in onClick are safe to
     * make; the value "productList" makes both trial rows show the refusal dialog instead of
     * opening a screen.
     */
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews runs, because findViews looks up every view by
        // id and calls methods on them straight away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Fabric.with(this, new Crashlytics());
        mActivity = this;

        // getString returns null when the launching intent has no "from" key, and that case is
        // turned into "" just below.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
            if (from == null) {
                from = "";
            }
        }
        findViews();

    }

    @Override
    protected void onResume() {
        // The balance is redrawn from SessionManager on each resume, so a value stored while
        // another screen was on top, or by the previous getBalance reply, shows up here.
        super.onResume();
        if (tvCurrentBalance != null) {
            tvCurrentBalance.setText(String.valueOf(SessionManager.getAvailableBalance()));
        }
        mActivity = this;

        // Requests the profile with an empty parameter map; the reply arrives in
        // onRetrofitResponse under the tag "getProfile".
        HashMap<String, String> hmap = new HashMap<>();
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.getprofile3", mActivity, hmap, "getProfile", ActivityTrial.this, true, false, true, "GET");

        // The getBalance reply only stores the value in SessionManager and does not touch
        // tvCurrentBalance, so a changed balance appears on screen at the next onResume.
        HashMap<String, String> hmapWB = new HashMap<>();
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, hmapWB, "getBalance", ActivityTrial.this, false, false, true, "GET");

        // While the stored flag is set, the saved pbal, wbal and transaction id are posted to
        // walletOnline, and the flag is cleared only in the "onlinePayment" branch of
        // onRetrofitResponse.
        if (SessionManager.isOnlinePaymentCalled()) {
            HashMap<String, String> hmapo = new HashMap<>();
            hmapo.put("pbal", SessionManager.getPbal());
            hmapo.put("wbal", SessionManager.getWbal());
            hmapo.put("id1", SessionManager.getTxnId());
            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.walletOnline", mActivity, hmapo, "onlinePayment", mActivity, false, false, true, "POST");
        }
    }

    /**
     * Binds the views, makes this activity the click listener for seven of them, shows the cached
     * balance and registers the finish receiver. It must run once per instance, because onDestroy
     * unregisters just the one receiver kept in the field.
     */
    private void findViews() {
        tvProductName = findViewById(R.id.tvProductName);
        tvCurrentBalance = findViewById(R.id.tvCurrentBalance);
        tvGetAmount = findViewById(R.id.tvGetAmount);
        discountView1 = findViewById(R.id.discountView1);
        discountView = findViewById(R.id.discountView);
        ivBalance = findViewById(R.id.ivBalance);
        rlTrialPlan = findViewById(R.id.rlTrialPlan);
        rlWheatgrassShotPlan = findViewById(R.id.rlWheatgrassShotPlan);
        rlCustomPlan = findViewById(R.id.rlCustomPlan);
        ivBack = findViewById(R.id.ivBack);
        rlTrialPlan.setOnClickListener(this);
        rlWheatgrassShotPlan.setOnClickListener(this);
        rlCustomPlan.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivBalance.setOnClickListener(this);
        discountView.setOnClickListener(this);
        discountView1.setOnClickListener(this);
        tvCurrentBalance.setText(String.valueOf(SessionManager.getAvailableBalance()));

        intentFilter = new IntentFilter();
        intentFilter.addAction("FinishMyWallet");
        // Any broadcast with the action "FinishMyWallet" closes this screen through mActivity.
        broadcastReceiverFinishHome = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("FinishMyWallet")) {
                    mActivity.finish();
                }
            }
        };
        this.registerReceiver(broadcastReceiverFinishHome, intentFilter);
    }


    /**
     * A null reply is dropped. Otherwise the reply text is parsed as JSON and handled by tag, and
     * any exception, including a JSONException from a missing key, is caught and printed, so a bad
     * reply leaves SessionManager unchanged for that branch.
     */
    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        if (mRes == null) {
            return;
        }
        try {
            Logg.e(TAG, "response ===> " + mRes.toString());
            JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

            if (responseTag.equals("getProfile")) {
                if (jsonObject.has("message")) {
                    JSONObject jb = jsonObject.getJSONObject("message");
                    // getString throws when a key is missing. The setters below only run after all
                    // seven reads succeed, so a profile missing any one key stores none of the
                    // fields.
                    String pincode = jb.getString("pincode");
                    String addressOne = jb.getString("address_line1");
                    String addressTwo = jb.getString("address_line2");
                    String city = jb.getString("city");
                    String gender = jb.getString("gender");
                    String marital_status = jb.getString("marital_status");
                    String area = jb.getString("area");

                    SessionManager.setAddressOne(addressOne);
                    SessionManager.setAddressTwo(addressTwo);
                    SessionManager.setPincode(pincode);
                    SessionManager.setCity(city);
                    SessionManager.setGender(gender);
                    SessionManager.setMaritalStatus(marital_status);
                    SessionManager.setArea(area);
                }

            } else if (responseTag.equalsIgnoreCase("onlinePayment")) {
                String message = jsonObject.getString("message");
                // any other reply leaves the credit pending: onResume posts it again
                if (message.equalsIgnoreCase("Your Recharge Successfully.Message Sent.")) {
                    SessionManager.setIsOnlinePaymentCalled(false);
                }

            } else if (responseTag.equals("getBalance")) {
                Log.e(TAG, "W_Balance response =====> " + jsonObject.toString());
                if (jsonObject.has("message")) {
                    JSONObject jobject = jsonObject.getJSONObject("message");
                    // optDouble returns NaN for a missing key, and casting NaN to long gives 0. A
                    // fractional amount is cut off, so 1250.75 is stored as 1250.
                    long availablebalance = (long) jobject.optDouble("AvailableBalance");
                    long walletbalance = (long) jobject.optDouble("WalletBalance");
                    SessionManager.setAvailableBalance(availablebalance);
                    Log.e("Balance--", "" + SessionManager.getAvailableBalance());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are dropped without a message, so the balance and profile in SessionManager keep
     * their older values.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id, and only ids whose views have this listener can reach a case.
        switch (v.getId()) {
            case R.id.discountView:
                // Opens ActivityDiscountView 100 ms after the tap, sliding in from the bottom. The
                // discountView1 case below does the same.
                Handler handler5 = new Handler();
                handler5.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, ActivityDiscountView.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_from_bottom, R.anim.stable);
                    }
                }, 100);
                break;
            case R.id.discountView1:
                Handler handler4 = new Handler();
                handler4.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, ActivityDiscountView.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_from_bottom, R.anim.stable);
                    }
                }, 100);
                break;

            case R.id.ivBalance:
                Intent intentLogs = new Intent(mActivity, ActivityLogs.class);
                startActivity(intentLogs);
                break;
            case R.id.rlWheatgrassShotPlan:
                // Reached from the product list, the trial rows only show the refusal dialog. From
                // anywhere else they need a stored first address line that passes
                // Utils.checkString, or else a dialog whose positive button opens the profile
                // screen.
                if (from.equalsIgnoreCase("productList")) {
                    showMessageForBookTrialKit();
                } else {
                    if (Utils.checkString(SessionManager.getAddressOne())) {
                        Intent intentSelectDate = new Intent(mActivity, ActivitySelectDateForWheatgrassPlanTrialPlan.class);
                        startActivity(intentSelectDate);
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
            case R.id.rlTrialPlan:

                if (from.equalsIgnoreCase("productList")) {
                    showMessageForBookTrialKit();
                } else {
                    // Same rule as the wheatgrass row, but it opens the trial plan date screen
                    // instead.
                    if (Utils.checkString(SessionManager.getAddressOne())) {
                        Intent intentSelectDate = new Intent(mActivity, ActivitySelectDateForTrialPlan.class);
                        startActivity(intentSelectDate);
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

            case R.id.rlCustomPlan:
                // Needs no "from" check. It marks the date screen with "from" set to "customkit"
                // so that screen knows which flow started it.
                if (Utils.checkString(SessionManager.getAddressOne())) {
                    Intent intentSelectGift = new Intent(mActivity, ActivitySelectCustomKitDate.class);
                    intentSelectGift.putExtra("from", "customkit");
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
                break;

            case R.id.ivBack:
                mActivity.finish();
                break;

            case R.id.rlSmartStart:
                if (Utils.checkString(SessionManager.getAddressOne())) {
                    // Each payment row passes its amounts as strings. This row pays 1500 and gets
                    // 1500, and the perfect plan pays 5000 and gets 5500. The "from" extra repeats
                    // the pay amount, and the screen's own origin goes as "fromScreen".
                    Intent intentPayMoney = new Intent(mActivity, ActivityPayMoney.class);
                    intentPayMoney.putExtra("fromScreen", from);
                    intentPayMoney.putExtra("payAmount", "1500");
                    intentPayMoney.putExtra("getAmount", "1500");
                    intentPayMoney.putExtra("from", "1500");
                    startActivity(intentPayMoney);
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
                break;
            case R.id.rlPerfectPlan:
                if (Utils.checkString(SessionManager.getAddressOne())) {
                    Intent intentPayMoney = new Intent(mActivity, ActivityPayMoney.class);
                    intentPayMoney.putExtra("fromScreen", from);
                    intentPayMoney.putExtra("payAmount", "5000");
                    intentPayMoney.putExtra("getAmount", "5500");
                    intentPayMoney.putExtra("from", "5000");
                    startActivity(intentPayMoney);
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
                break;
            case R.id.rlWiseHealth:
                if (Utils.checkString(SessionManager.getAddressOne())) {
                    // Pays 3000 and gets 3200, with the same extras and the same profile check as
                    // the other payment rows.
                    Intent intentPayMoney = new Intent(mActivity, ActivityPayMoney.class);
                    intentPayMoney.putExtra("fromScreen", from);
                    intentPayMoney.putExtra("payAmount", "3000");
                    intentPayMoney.putExtra("getAmount", "3200");
                    intentPayMoney.putExtra("from", "3000");
                    startActivity(intentPayMoney);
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
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a create that never reached findViews, where no receiver was
        // registered.
        if (broadcastReceiverFinishHome != null) {
            unregisterReceiver(broadcastReceiverFinishHome);
        }
    }

    /**
     * The refusal dialog passes null as the second button label, and both buttons only dismiss it.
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
