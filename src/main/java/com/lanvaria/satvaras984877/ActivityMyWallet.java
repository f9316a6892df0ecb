/*
 * Shows the wallet screen with the user's name and cached balance, fixed top-up plans, a picker of
 * top-up amounts and a custom amount field, and sends the chosen amounts on to ActivityPayMoney.
 * onCreate reads the optional "from" extra and wires every view in findViews. onResume then
 * requests the profile and balance over the network and, while SessionManager still flags an
 * online payment, posts its pending balances and transaction id again. All replies come back
 * through onRetrofitResponse, told apart by their tag, and are stored in SessionManager rather
 * than shown directly. Apart from the trial plan opened from a product list, each plan and the
 * proceed button need a stored first address line, otherwise a dialog leads to ActivityMyProfile.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Utils;

import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import org.json.JSONObject;

/**
 * Implements RetroFitResponse so that each callWB request reports back to onRetrofitResponse with
 * the tag string passed in that call.
 */
public class ActivityMyWallet extends BaseFragmentActivity implements View.OnClickListener,Constants, RetroFitResponse {
    private ImageView ivBack, ivBalance, discountView;
    private TextView discountView1,tvTrialPlanStrip,tvSmartStartStrip, tvWiseHealthStrip, tvPayWiseHealth, tvGetWiseHealth, tvGetAmount;
    private TextView tvCustomisedStrip, tvGetCustomised, tvPerfectPlanStrip, tvPayPerfectPlan, tvGetPerfectPlan, tvPayStartSmart, tvGetStartSmart, tvProceed;
    /**
     * Self reference used inside anonymous listeners and dialogs; set in onCreate and again in
     * onResume before any request is made.
     */
    private ActivityMyWallet mActivity;
    private EditText edtCustom;
    private Bundle bundle;
    private IntentFilter intentFilter;
    private BroadcastReceiver broadcastReceiverFinishHome;
    private RelativeLayout rlTrialPlan, rlWiseHealth, rlCustomised, rlSmartStart, rlPerfectPlan;
    /**
     * True only while the custom field holds a number above 5500; the watcher sets it together
     * with tvProceed's alpha, 1.0 when true and 0.3 when false.
     */
    private boolean isProceedEnable = false;
    /**
     * Origin screen from the "from" extra, kept non-null (empty when absent) so the
     * equalsIgnoreCase check in onClick can run; forwarded to ActivityPayMoney as "fromScreen".
     */
    private String from = "";
    private TextView tvProductName, tvCurrentBalance;
    /**
     * Custom amount from edtCustom with the bonus added once it passes 5500; onResume resets it to
     * 0.
     */
    int amount=0;
    private TextView tvUserName;
    private String TAG=getClass().getSimpleName();
    /**
     * Picker amount plus a tenth by integer division, for example 1500 gives 1650.
     */
    int getAmount=0;
    /**
     * Amount currently selected in the number picker; tvProceed sends it as the pay, get and from
     * extras.
     */
    int payAmout=0;
    ImageView increseNo,decreseNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mActivity = this;
        // getExtras returns null when the activity was started without extras, in which case from
        // keeps its empty default.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
            // Bundle.getString returns null for a missing key, so the value is reset to empty
            // here.
            if (from==null){
                from="";
            }
        }
        // Must run after setContentView, since findViews looks up views in that layout.
        findViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears any custom amount left from before the pause; the text field itself is not
        // cleared.
        if (amount!=0){
            amount=0;
        }


        // Shows the balance cached in SessionManager; the getBalance reply below only stores the
        // new value, so the label reflects it on a later resume.
        if(tvCurrentBalance!=null)
            tvCurrentBalance.setText(String.valueOf(SessionManager.getAvailableBalance()));


        mActivity = ActivityMyWallet.this;
        // Reply is handled in onRetrofitResponse under the "getProfile" tag, which saves the
        // address and personal fields to SessionManager.
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.getprofile3", mActivity, new HashMap<String, String>(),
                "getProfile", this, true, false, true, "GET");

        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<String, String>(),
                "getBalance", this, false, false, true, "GET");

        // The flag stays set until the onlinePayment reply reports success, so this post is
        // repeated on every resume until then.
        if (SessionManager.isOnlinePaymentCalled()){
            HashMap<String,String> hmap=new HashMap<>();
            // Sends the stored balances and transaction id under the keys pbal, wbal and id1.
            hmap.put("pbal",SessionManager.getPbal());
            hmap.put("wbal",SessionManager.getWbal());
            hmap.put("id1",SessionManager.getTxnId());


            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.walletOnline", mActivity, hmap,
                    "onlinePayment", mActivity, false, false, true, "POST");
        }


    }


    private void findViews() {
        tvProductName = (TextView) findViewById(R.id.tvProductName);
        tvCurrentBalance = (TextView) findViewById(R.id.tvCurrentBalance);
        tvGetAmount = (TextView) findViewById(R.id.tvGetAmount);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        // Both names give "First Last"; with only one present that one is shown; with neither the
        // layout's text stays.
        if (Utils.checkString(SessionManager.getFirstName())&& Utils.checkString(SessionManager.getLastName())){
            String fullName = SessionManager.getFirstName() + " " + SessionManager.getLastName();
            tvUserName.setText(fullName);
        }else if (Utils.checkString(SessionManager.getFirstName())){
            tvUserName.setText(SessionManager.getFirstName());
        }else if (Utils.checkString(SessionManager.getLastName())){
            tvUserName.setText(SessionManager.getLastName());
        }

        discountView1 = (TextView) findViewById(R.id.discountView1);
        discountView = (ImageView) findViewById(R.id.discountView);
        ivBalance = (ImageView) findViewById(R.id.ivBalance);
        rlTrialPlan = (RelativeLayout) findViewById(R.id.rlTrialPlan);
        tvTrialPlanStrip = (TextView) findViewById(R.id.tvTrialPlanStrip);
        rlSmartStart = (RelativeLayout) findViewById(R.id.rlSmartStart);
        tvSmartStartStrip = (TextView) findViewById(R.id.tvSmartStartStrip);
        tvPayStartSmart = (TextView) findViewById(R.id.tvPayStartSmart);
        tvGetStartSmart = (TextView) findViewById(R.id.tvGetStartSmart);
        rlWiseHealth = (RelativeLayout) findViewById(R.id.rlWiseHealth);
        tvWiseHealthStrip = (TextView) findViewById(R.id.tvWiseHealthStrip);
        tvPayWiseHealth = (TextView) findViewById(R.id.tvPayWiseHealth);
        tvGetWiseHealth = (TextView) findViewById(R.id.tvGetWiseHealth);
        rlPerfectPlan = (RelativeLayout) findViewById(R.id.rlPerfectPlan);
        tvPerfectPlanStrip = (TextView) findViewById(R.id.tvPerfectPlanStrip);
        tvPayPerfectPlan = (TextView) findViewById(R.id.tvPayPerfectPlan);
        tvGetPerfectPlan = (TextView) findViewById(R.id.tvGetPerfectPlan);
        rlCustomised = (RelativeLayout) findViewById(R.id.rlCustomised);
        tvCustomisedStrip = (TextView) findViewById(R.id.tvCustomisedStrip);
        tvGetCustomised = (TextView) findViewById(R.id.tvGetCustomised);
        tvProceed = (TextView) findViewById(R.id.tvProceed);
        edtCustom = (EditText) findViewById(R.id.edtCustom);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        increseNo = (ImageView) findViewById(R.id.increseNo);
        decreseNo = (ImageView) findViewById(R.id.decreseNo);

        // Every click listener below is this activity, so onClick picks the action by view id.
        tvProceed.setOnClickListener(this);
        rlTrialPlan.setOnClickListener(this);
        rlSmartStart.setOnClickListener(this);
        rlWiseHealth.setOnClickListener(this);
        rlPerfectPlan.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivBalance.setOnClickListener(this);
        discountView.setOnClickListener(this);
        discountView1.setOnClickListener(this);
        // Fills the balance as soon as the view exists, before onResume's network calls complete.
        tvCurrentBalance.setText(String.valueOf(SessionManager.getAvailableBalance()));
        edtCustom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field hides the customised label and dims tvProceed, as for amounts
                // of 5500 or less.
                if (s.toString().length() > 0) {
                    // Integer.parseInt throws on text it cannot parse; any text that parses is
                    // taken as the custom amount.
                    amount=Integer.parseInt(s.toString());
                    // Above 5500 a 10 percent bonus is added and shown: 6000 becomes 6000 + 600 =
                    // 6600, and 5501 becomes 5501 + 550 = 6051.
                    if (amount > 5500) {
                        isProceedEnable = true;
                        tvGetCustomised.setVisibility(View.VISIBLE);
                        tvProceed.setAlpha(1.0f);
                        // The float product is cast to int, so any fraction is dropped before
                        // adding.
                        float percent=amount * 0.10f;
                        int tenPercent= (int) percent;
                        amount=amount+tenPercent;
                        tvGetCustomised.setText("GET " + String.valueOf(amount));
                    } else {
                        isProceedEnable = false;
                        tvGetCustomised.setVisibility(View.GONE);
                        tvProceed.setAlpha(0.3f);
                    }
                } else {
                    isProceedEnable = false;
                    tvProceed.setAlpha(0.3f);
                    tvGetCustomised.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Lets other screens close this one by broadcasting the "FinishMyWallet" action.
        intentFilter = new IntentFilter();
        intentFilter.addAction("FinishMyWallet");
        broadcastReceiverFinishHome = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("FinishMyWallet")) {
                    mActivity.finish();
                }
            }
        };

        // Registered once per findViews call; onDestroy unregisters it.
        registerReceiver(broadcastReceiverFinishHome, intentFilter);





        // isCode becomes true if any entry in SatvrasApp.addressList carries a link code, and it
        // decides the first picker option below.
        boolean isCode=false;
        int start=1500;
        // Fixed list of 198 picker labels, filled below in either of two ways.
        final String[] numbers = new String[198];
        for (int i=0;i<SatvrasApp.addressList.size();i++){
            // A link code counts only when it is neither empty nor the text "null", compared
            // ignoring case.
            if (!SatvrasApp.addressList.get(i).getLink_code().equalsIgnoreCase("")
                    && !SatvrasApp.addressList.get(i).getLink_code().equalsIgnoreCase("null")){
                Log.e("jmnnn--k-",SatvrasApp.addressList.get(i).getLink_code()+"-----");
isCode=true;

            }
        }


// amounts rise in steps of 500 from 1500; with a link code the first option is 650
if (isCode){
    numbers[0]="650";
    // With a link code, entry 0 is 650 and entries 1 to 197 run 1500, 2000 and so on up to 1500 +
    // 196 × 500 = 99500.
    for (int i=1;i<198;i++){
        numbers[i]=""+start;
        start=start+500;
    }
}else {
    // Without a link code all 198 entries step from 1500 up to 1500 + 197 × 500 = 100000.
    for (int i=0;i<198;i++){
        numbers[i]=""+start;
        start=start+500;
    }
}

        final NumberPicker numberPicker = (NumberPicker) findViewById(R.id.numberpicker);

        // The picker's positions run from 1 to 198, so position v shows numbers[v - 1]; every
        // lookup below subtracts 1.
        numberPicker.setMaxValue(numbers.length);
        numberPicker.setMinValue(1);
        numberPicker.setDisplayedValues(numbers);



        // Reads the position the picker is at after setMinValue(1), at least 1, and prices the
        // first selection before the user touches the picker.
        String choosenValue=numbers[numberPicker.getValue()-1];

        Log.e("chdffsdfs-",choosenValue);
        payAmout= Integer.parseInt(choosenValue);
        tvProceed.setText("Proceed to Pay "+payAmout);



        // Bonus is a tenth by integer division: 1500 gives 1650, and the 650 option gives 650 + 65
        // = 715.
        getAmount=(Integer.parseInt(choosenValue))+(Integer.parseInt(choosenValue)/10);
        tvGetAmount.setText("Get: "+getAmount);

        // With wrapping off, setValue past either end clamps to 1 or 198, which keeps the
        // numbers[value - 1] lookups in range.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Recomputes the pay amount, button text and get amount from the new position each
                // time the value changes.
                String choosenValue=numbers[numberPicker.getValue()-1];
                // Only chooses which log line to write; both branches then price the selection the
                // same way.
                if (choosenValue.equals("1500")){
                    Log.e("hyyyyyyyy-","1111");
                }else {
                    Log.e("hyyyyyyyy-","222");
                }
                payAmout= Integer.parseInt(choosenValue);
                tvProceed.setText("Proceed to Pay "+payAmout);

                getAmount=(Integer.parseInt(choosenValue))+(Integer.parseInt(choosenValue)/10);
                tvGetAmount.setText("Get: "+getAmount);

            }
        });

        increseNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("hyyyyyyyy-",""+numberPicker.getValue());
                // At position 198 the value clamps and stays 198, so the array index stays within
                // bounds.
                numberPicker.setValue(numberPicker.getValue() +1);
                String choosenValue=numbers[numberPicker.getValue()-1];
                payAmout= Integer.parseInt(choosenValue);
                // These button handlers refresh only the pay amount and its button text; getAmount
                // and tvGetAmount keep their last values.
                tvProceed.setText("Proceed to Pay "+payAmout);
            }
        });

        decreseNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("hyyyyyyyy-",""+numberPicker.getValue());
                // At position 1 the value clamps and stays 1, so index 0 is the lowest read.
                numberPicker.setValue(numberPicker.getValue() -1);
                String choosenValue=numbers[numberPicker.getValue()-1];
                payAmout= Integer.parseInt(choosenValue);
                tvProceed.setText("Proceed to Pay "+payAmout);
            }
        });
    }

    @Override
    public void onRetrofitResponse(int reponseCode, Object mRes, String responseTag) {
        // A null reply is ignored; parse errors and missing keys are caught by the handler at the
        // end and only printed.
        if (mRes != null) {
            try {
                Logg.e(TAG, "response ===> " + mRes.toString());
                // The reply object is turned into text and parsed as JSON, so any non-JSON reply
                // ends in the catch below.
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                if (responseTag.equals("getProfile")){

                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        // getString throws for a missing key, and all the reads come before any
                        // setter, so a reply lacking one field stores none of them.
                        String pincode = messageObject.getString("pincode");
                        String addressOne = messageObject.getString("address_line1");
                        String addressTwo = messageObject.getString("address_line2");
                        String city = messageObject.getString("city");
                        String gender = messageObject.getString("gender");
                        String maritalStatus = messageObject.getString("marital_status");
                        String area = messageObject.getString("area");
                        SessionManager.setAddressOne(addressOne);
                        SessionManager.setAddressTwo(addressTwo);
                        SessionManager.setPincode(pincode);
                        SessionManager.setCity(city);
                        SessionManager.setGender(gender);
                        SessionManager.setMaritalStatus(maritalStatus);
                        SessionManager.setArea(area);

                    }

                }else if (responseTag.equalsIgnoreCase("onlinePayment")){

                   // any other reply leaves the credit pending: onResume posts it again
                   if (jsonObject.getString("message").equalsIgnoreCase("Your Recharge Successfully.Message Sent.")){
                       // Clearing the flag is what stops onResume from posting the same payment
                       // again.
                       SessionManager.setIsOnlinePaymentCalled(false);
                   }


                }else if (responseTag.equals("getBalance")) {
                    Log.e(TAG, "W_Balance response =====> " + jsonObject.toString());
                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                       // optDouble gives NaN for a missing or non-numeric field, and casting NaN
                       // to long gives 0; a value such as 120.75 is truncated to 120.
                       long availableBalance = (long) messageObject.optDouble("AvailableBalance");
                       long walletBalance = (long) messageObject.optDouble("WalletBalance");
                        // Only the session copy is updated here; tvCurrentBalance picks it up in
                        // findViews or the next onResume.
                        SessionManager.setAvailableBalance(availableBalance);
                        Log.e("Balance--",""+SessionManager.getAvailableBalance());

                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failed requests leave session state unchanged, so a pending online payment stays flagged and
     * is posted again on the next resume.
     */
    @Override
    public void onRetrofitError(int responseCode, String mError, String responseTag) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.discountView:
                // Opens the discount screen after a 100 ms delay with the enter_from_bottom and
                // stable animations; discountView1 repeats this below.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, ActivityDiscountView.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_from_bottom, R.anim.stable);
                    }
                }, 100);
                break;
            case R.id.discountView1:
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, ActivityDiscountView.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_from_bottom, R.anim.stable);

                    }
                }, 100);
                break;
            case R.id.ivBack:
                // Closing goes through mActivity, the same reference the broadcast receiver uses.
                mActivity.finish();
                break;
            case R.id.ivBalance:
                // ivBalance opens ActivityLogs; it has no address check.
                Intent intentLogs = new Intent(mActivity, ActivityLogs.class);
                startActivity(intentLogs);
                break;
            case R.id.rlTrialPlan:
                // When this screen was opened with from set to "productList", the trial plan only
                // shows a message instead of going to date selection.
                if (from.equalsIgnoreCase("productList")){
                    showMessageForBookTrialKit();
                }else {
                    // Date selection for the trial plan needs a first address line; otherwise the
                    // dialog offers to open the profile.
                    if (Utils.checkString(SessionManager.getAddressOne())){
                        Intent intentSelectDate = new Intent(mActivity, ActivitySelectDateForTrialPlan.class);
                        startActivity(intentSelectDate);
                    }else {
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_update_profile_wallet),
                                getString(R.string.lbl_ok), "",
                                new InterfaceCallBackAction() {
                                    @Override
                                    public void onClick(@android.support.annotation.NonNull DialogAction which,
                                                        @android.support.annotation.NonNull MaterialDialog dialog) {
                                        // Only the positive button dismisses the dialog and opens
                                        // ActivityMyProfile.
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
            case R.id.rlSmartStart:
                if (Utils.checkString(SessionManager.getAddressOne())){
                    Intent intent2 = new Intent(mActivity, ActivityPayMoney.class);
                    intent2.putExtra("fromScreen", from);
                    // Smart Start plan sends 1500 as pay amount, get amount and from, with no
                    // bonus.
                    intent2.putExtra("payAmount", "1500");
                    intent2.putExtra("getAmount", "1500");
                    intent2.putExtra("from", "1500");
                    startActivity(intent2);
                }else {
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_update_profile_wallet),
                            getString(R.string.lbl_ok), "",
                            new InterfaceCallBackAction() {
                                @Override
                                public void onClick(@android.support.annotation.NonNull DialogAction which,
                                                    @android.support.annotation.NonNull MaterialDialog dialog) {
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
                if (Utils.checkString(SessionManager.getAddressOne())){
                    Intent intent3 = new Intent(mActivity, ActivityPayMoney.class);
                    intent3.putExtra("fromScreen", from);
                    intent3.putExtra("payAmount", "3000");
                    // Wise Health plan pays 3000 and gets 3200.
                    intent3.putExtra("getAmount", "3200");
                    intent3.putExtra("from", "3000");
                    startActivity(intent3);
                }else {
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_update_profile_wallet),
                            getString(R.string.lbl_ok), "",
                            new InterfaceCallBackAction() {
                                @Override
                                public void onClick(@android.support.annotation.NonNull DialogAction which,
                                                    @android.support.annotation.NonNull MaterialDialog dialog) {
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
                if (Utils.checkString(SessionManager.getAddressOne())){
                    Intent intent4 = new Intent(mActivity, ActivityPayMoney.class);
                    intent4.putExtra("fromScreen", from);
                    intent4.putExtra("payAmount", "5000");
                    // Perfect Plan pays 5000 and gets 5500.
                    intent4.putExtra("getAmount", "5500");
                    intent4.putExtra("from", "5000");
                    startActivity(intent4);
                }else {
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_update_profile_wallet),
                            getString(R.string.lbl_ok), "",
                            new InterfaceCallBackAction() {
                                @Override
                                public void onClick(@android.support.annotation.NonNull DialogAction which,
                                                    @android.support.annotation.NonNull MaterialDialog dialog) {
                                    if (which == DialogAction.POSITIVE) {
                                        dialog.dismiss();
                                        Intent intentProfile = new Intent(mActivity, ActivityMyProfile.class);
                                        startActivity(intentProfile);
                                    }

                                }

                            });
                }
                break;
            case R.id.tvProceed:
                // Logs both picker amounts before the address check.
                Log.e("vvvvvoooo---", "" + String.valueOf(payAmout));
                Log.e("vvvvvoooo-1--", "" + String.valueOf(getAmount));
                if (Utils.checkString(SessionManager.getAddressOne())){
                    Intent intent5 = new Intent(mActivity, ActivityPayMoney.class);
                    intent5.putExtra("fromScreen", from);
                    // payAmout fills all three extras, so the receiver sees equal pay and get
                    // amounts here; getAmount only reaches the log above.
                    intent5.putExtra("payAmount", String.valueOf(payAmout));
                    intent5.putExtra("getAmount", String.valueOf(payAmout));
                    intent5.putExtra("from", String.valueOf(payAmout));
                    startActivity(intent5);
                }else {
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_update_profile_wallet),
                            getString(R.string.lbl_ok), "",
                            new InterfaceCallBackAction() {
                                @Override
                                public void onClick(@android.support.annotation.NonNull DialogAction which,
                                                    @android.support.annotation.NonNull MaterialDialog dialog) {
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


    private void showMessageForBookTrialKit() {

        // The negative button text is null and the positive label is OK; the message says the
        // trial plan cannot be booked.
        Utils.showBasicWithAction(mActivity,
                getString(R.string.app_name), getString(R.string.message_can_not_book_trial_plan),
                getString(R.string.lbl_ok), null,
                new InterfaceCallBackAction() {
                    @Override
                    public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                        // Either button just dismisses the dialog; no screen is opened.
                        if (which.equals(DialogAction.POSITIVE)) {
                            dialog.dismiss();
                        } else if (which.equals(DialogAction.NEGATIVE)) {
                            dialog.dismiss();
                        }
                    }

                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created in findViews, so the null check covers a destroy that happens
        // before it was registered.
        if (broadcastReceiverFinishHome != null)
            unregisterReceiver(broadcastReceiverFinishHome);
    }
}
