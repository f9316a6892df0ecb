/*
 * Lets the user transfer part of their available balance to the recipient number held in
 * SessionManager. onResume shows the cached balance, then requests the current one under the
 * getBalance tag, and onRetrofitResponse stores that reply in SessionManager and refreshes the
 * label. Proceed shows a spinner kept in the static dialog1 and parses the entered amount into
 * transferAmount. It then either warns about a zero amount, offers to pay the shortfall online, or
 * posts the transfer; the transferBalance reply or error dismisses the spinner. The same handler
 * also stores profile fields and repeats the online wallet call under their own tags.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import common.Constants;
import common.Logg;
import common.SessionManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityNewBalanceTransfer extends BaseFragmentActivity implements Constants, View.OnClickListener, RetroFitResponse {

    private TextView ivBack;
    private TextView tvCurrentBalance;
    private TextView tvGetCustomised;
    private TextView tvProceed;
    private Bundle bundle;
    /**
     * Never null once onCreate has run: a missing extra becomes the empty string.
     */
    private String from = "";
    private ActivityNewBalanceTransfer mActivity;
    /**
     * Parsed from edtCustom on each Proceed tap and read later by the Add button to work out the
     * shortfall.
     */
    long transferAmount = 0;
    int amount = 0;
    private BroadcastReceiver broadcastReceiverFinishHome;
    private IntentFilter intentFilter;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Static, so it outlives this activity instance; a new one is built on each Proceed tap and
     * dismissed by whichever outcome ends that attempt.
     */
    private static ACProgressFlower dialog1;
    private EditText edtCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_balance_transfer);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
            if (from == null)
                from = "";
        }
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (amount != 0) {
            amount = 0;
        }
        // Shows the cached balance at once; the GetBalance reply then replaces it, so coming back
        // from the payment screen reloads it.
        if (tvCurrentBalance != null) {
            tvCurrentBalance.setText(String.valueOf(SessionManager.getAvailableBalance()));
        }
        mActivity = this;
        // The getBalance tag sends the reply to the branch that writes both the available and
        // wallet balances to SessionManager.
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_example.GetBalance", mActivity, new HashMap<String, String>(), "getBalance", this, false, false, true, "GET");

    }

    /**
     * Binds the views, wires only Proceed and the back control, clears the amount field and shows
     * the cached balance before any network reply.
     */
    private void findViews() {

        tvCurrentBalance = (TextView) findViewById(R.id.tvCurrentBalance);
        tvGetCustomised = (TextView) findViewById(R.id.tvGetCustomised);
        tvProceed = (TextView) findViewById(R.id.tvProceed);
        edtCustom = (EditText) findViewById(R.id.edtCustom);
        ivBack = (TextView) findViewById(R.id.ivBack);

        tvProceed.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        edtCustom.setText("");
        tvCurrentBalance.setText(String.valueOf(SessionManager.getAvailableBalance()));

    }

    /**
     * Dispatches on the tag given to callWB; a null reply is ignored, and an exception is printed
     * while earlier updates stay in place.
     */
    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        if (mRes != null) {
            try {
                Logg.e(TAG, "response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                // getString throws when any of these keys is missing, and since the SessionManager
                // writes follow all the reads, none of them happens then.
                if (responseTag.equals("getProfile")) {
                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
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
                } else if (responseTag.equalsIgnoreCase("onlinePayment")) {
                    // Only this exact text ends the cycle; any other message re-posts walletOnline
                    // with the stored pbal, wbal and transaction id under the same tag, so the
                    // call repeats until the success text arrives or an error or exception stops
                    // it.
                    if (jsonObject.getString("message").equalsIgnoreCase("Your Recharge Successfully.Message Sent.")) {
                        SessionManager.setIsOnlinePaymentCalled(false);
                    } else {
                        HashMap<String, String> hmap = new HashMap<>();
                        hmap.put("pbal", SessionManager.getPbal());
                        hmap.put("wbal", SessionManager.getWbal());
                        hmap.put("id1", SessionManager.getTxnId());
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_example.walletOnline", mActivity, hmap, "onlinePayment", mActivity, false, false, true, "POST");
                    }
                } else if (responseTag.equals("getBalance")) {
                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        // optDouble gives NaN for a missing key, and casting NaN to long gives 0;
                        // fractions are dropped, so 250.75 becomes 250.
                        long availableBalance = (long) messageObject.optDouble("AvailableBalance");
                        long walletBalance = (long) messageObject.optDouble("WalletBalance");
                        SessionManager.setAvailableBalance(availableBalance);
                        SessionManager.setWalletBalance(walletBalance);
                        tvCurrentBalance.setText(String.valueOf(availableBalance));
                    }
                } else if (responseTag.equals("transferBalance")) {
                    // This spinner was created by the Proceed tap that sent the request.
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                    // Any reply with a message key counts as success; a reply without one leaves
                    // the screen open with the spinner already gone.
                    if (jsonObject.has("message")) {
                        Toast.makeText(this, "Balance Transfer Successfully.", Toast.LENGTH_LONG).show();
                        Intent intentHome = new Intent(mActivity, ActivityHome.class);
                        startActivity(intentHome);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        // Only a failed transfer has a spinner to close; errors for other tags are ignored.
        if (responseTag.equals("transferBalance")) {
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // The back destination depends on the stored customer type: Customer, Institute
                // and HA each open their own list screen, anything else opens home, and every
                // branch finishes this screen.
                if (SessionManager.getCustomer().equals("Customer")) {
                    Intent intentCustomer = new Intent(mActivity, ActivityNewCustomerList.class);
                    startActivity(intentCustomer);
                    finish();
                } else if (SessionManager.getCustomer().equals("Institute")) {
                    Intent intentInstitute = new Intent(mActivity, ActivityNewHPList.class);
                    startActivity(intentInstitute);
                    finish();
                } else if (SessionManager.getCustomer().equals("HA")) {
                    Intent intentHP = new Intent(mActivity, ActivityNewHAList.class);
                    startActivity(intentHP);
                    finish();
                } else {
                    Intent intentHP = new Intent(mActivity, ActivityHome.class);
                    startActivity(intentHP);
                    finish();
                }
                break;
            case R.id.tvProceed:
                // The spinner shows before validation. Each local outcome dismisses it; on the
                // network path the transferBalance reply or its failure does.
                dialog1 = new ACProgressFlower.Builder(this)
                        .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                        .themeColor(Color.WHITE)
                        .fadeColor(Color.DKGRAY).build();
                dialog1.show();
                // Start from zero so an amount from an earlier attempt is not reused
                transferAmount = 0;
                if (edtCustom.getText().toString().trim() == null) {
                    Log.e("Balance - -- ", "more");
                } else {
                    Log.e("Balance - ----- ", "more");
                    try {
                        // Accepts whole numbers only: "150" gives 150, while an empty field or
                        // "12.5" throws and leaves transferAmount at 0.
                        transferAmount = Long.parseLong(edtCustom.getText().toString().trim());
                        Log.e("Balance - -sf- ", "more");
                    } catch (NumberFormatException e) {
                        // The entered text is not a valid number
                        Log.e("Balance - ----- ", e.getLocalizedMessage());
                    }
                }
                // Zero covers both an entered 0 and text that failed to parse.
                if (transferAmount == 0) {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                    Toast.makeText(this, "Please Enter Amount.", Toast.LENGTH_LONG).show();
                } else if (transferAmount > SessionManager.getAvailableBalance()) {
                    // The amount is above the available balance; setCancelable(false) means only a
                    // button closes this dialog, and the spinner stays until one is pressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("You don't have enough balance.")
                            .setCancelable(false)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (dialog1.isShowing()) {
                                        dialog1.dismiss();
                                    }
                                }
                            })
                            .setPositiveButton("Add", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    if (dialog1.isShowing()) {
                                        dialog1.dismiss();
                                    }
                                    // Shortfall to pay online: transferring 500 with 320 available
                                    // gives 180, sent as both payAmount and getAmount.
                                    long amount = transferAmount - SessionManager.getAvailableBalance();
                                    String payAmount = amount + "";
                                    Log.e("Balance --- ", payAmount);
                                    Intent intent = new Intent(mActivity, ActivityNewPayMoneyOnline.class);
                                    Log.e("Balance --d- ", payAmount);
                                    intent.putExtra("payAmount", payAmount);
                                    intent.putExtra("getAmount", payAmount);
                                    // Request code 2005 marks the payment screen's result; on
                                    // return, onResume reloads the balance from the server.
                                    startActivityForResult(intent, 2005);
                                    Log.e("Balance --ff- ", payAmount);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Log.e("Balance - ", "less");
                    // The recipient number comes from SessionManager; the spinner stays up until
                    // the transferBalance reply or error arrives.
                    HashMap<String, String> hmap = new HashMap<>();
                    hmap.put("to_no", SessionManager.getMobileNumberTo());
                    hmap.put("amount", "" + transferAmount);
                    callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_example.balance_trasfer", mActivity, hmap, "transferBalance", mActivity, false, false, true, "POST");
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that was never registered, so the call runs
        // only when one exists.
        if (broadcastReceiverFinishHome != null) {
            unregisterReceiver(broadcastReceiverFinishHome);
        }
    }
}
