/*
 * Takes a wallet payment by cash request, Razorpay checkout or Paytm, records it on the server
 * and, depending on the from extra, places a Sales Order before refreshing the balance. Every
 * server call goes through callWB with a response tag, and onRetrofitResponse dispatches on that
 * tag, so the flow is a chain: payment, then "cashPayment" or "onlinePayment", then an optional
 * "placeOrder", then "getBalance", then a closing dialog. clickedMethod is set when the user picks
 * a method and is read later by the order builders and by the "getBalance" handler to choose
 * payment labels and messages. Paytm needs a checksum first; a background AsyncTask fetches it,
 * retrying on failure, before onStartTransaction opens the gateway.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.CustomLoaderDialog;
import Webservice.JSONParser;
import Webservice.RetroFitResponse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.paytm.pgsdk.Log;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Utils;

import customview.TextViewCustomGeneric;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import listeners.InterfaceCallBackAction;

import model.ItemModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentResultListener so Razorpay's Checkout reports back through onPaymentSuccess
 * and onPaymentError. Implements RetroFitResponse so every callWB result arrives in
 * onRetrofitResponse or onRetrofitError together with the tag given to callWB.
 */
public class ActivityPayMoney extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse, PaymentResultListener {

    private String TAG = this.getClass().getSimpleName();
    /**
     * Set in onCreate to this instance and used as the context for dialogs, requests and finish()
     * inside anonymous callbacks, where this would mean the callback object.
     */
    private ActivityPayMoney mActivity;
    private ImageView ivBack;
    private RelativeLayout rlTopBar;
    private Bundle bundle;
    /**
     * payAmount is the amount charged, parsed as a whole number for Razorpay and sent as pbal,
     * TXN_AMOUNT and payable_amount. getAmount is sent beside it as wbal and wallet_balance. from
     * chooses which order, if any, is placed after payment, and fromScreen chooses where
     * showMessage navigates. The "" defaults apply only when the activity starts without extras.
     */
    private String payAmount, getAmount, razorPayId = "", paytmTxnId = "", timeSlot = "", from = "", fromScreen = "";
    private TextViewCustomGeneric tvOr;
    private LinearLayout llPayCash, llPayOnline, ivPaytm;
    /**
     * clickedMethod becomes "cashPayment", "onlinePayment" or "paytmPayment" once a method is
     * chosen and stays "" until then. The quantity fields are filled from the "quantity" extra
     * only for the matching from value.
     */
    private String clickedMethod = "", trialKitQuantity = "", customTrialKitQuantity = "", wheatgrasstrialKitQuantity = "", mangoboxQty = "";
    /**
     * Counts checksum attempts across the whole retry chain. doInBackground increments it once per
     * run, and it is reset to 0 only when it reaches 20.
     */
    private int apiCallIndex = 0;
    /**
     * The single tracked loader; while it is non-null, showProgressDialog will not open a second
     * one.
     */
    public CustomLoaderDialog cm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_money);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = ActivityPayMoney.this;
        // Extras may be absent. In that case from keeps its "" default, so every later from check
        // falls through to the plain balance refresh.
        bundle = getIntent().getExtras();
        // This Log is com.paytm.pgsdk.Log, not android.util.Log, so the call turns on the Paytm
        // SDK's debug logging.
        Log.setEnableDebugLog(true);
        if (bundle != null) {
            payAmount = bundle.getString("payAmount");
            getAmount = bundle.getString("getAmount");
            timeSlot = bundle.getString("timeSlot");
            from = bundle.getString("from");
            fromScreen = bundle.getString("fromScreen");
            Log.e(TAG, "from ===> " + from);
            Log.e(TAG, "fromScreen ===> " + fromScreen);
            Log.e(TAG, "payAmount ===> " + payAmount);
            Log.e(TAG, "getAmount ===> " + getAmount);
            Log.e(TAG, "timeSlot ===> " + timeSlot);

            // The same "quantity" extra lands in a different field depending on from: "300" feeds
            // getRequestStringForPlaceOrder(String), "160" feeds the wheatgrass builder, and
            // "Mango" is kept in mangoboxQty.
            if (from.equalsIgnoreCase("300")) {
                trialKitQuantity = bundle.getString("quantity");
                Log.e(TAG, " ===> " + trialKitQuantity);
            }
            if (from.equalsIgnoreCase("160")) {
                wheatgrasstrialKitQuantity = bundle.getString("quantity");
                Log.e(TAG, " ===> " + wheatgrasstrialKitQuantity);
            }

            if (from.equalsIgnoreCase("Mango")) {
                mangoboxQty = bundle.getString("quantity");
                Log.e(TAG, " ===> " + mangoboxQty);
            }
        }
        findViews();
    }

    /**
     * Routes taps on the back button and the three payment views to this activity's onClick.
     * rlTopBar and tvOr are only looked up.
     */
    private void findViews() {
        rlTopBar = findViewById(R.id.rlTopBar);
        ivBack = findViewById(R.id.ivBack);
        llPayOnline = findViewById(R.id.llPayOnline);
        tvOr = findViewById(R.id.tvOr);
        llPayCash = findViewById(R.id.llPayCash);
        ivPaytm = findViewById(R.id.ivPaytm);
        ivBack.setOnClickListener(this);
        llPayOnline.setOnClickListener(this);
        llPayCash.setOnClickListener(this);
        ivPaytm.setOnClickListener(this);
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            if (mRes != null) {
                Log.e(TAG, "response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                // A saved Wallet document comes back with "docs", and only then does the flow
                // continue. from values "300", "160", "customkit" and "Mango" first place an
                // order, and that order's "placeOrder" response fetches the balance. Any other
                // from, including "", goes straight to GetBalance.
                if (responseTag.equals("cashPayment")) {
                    if (jsonObject.has("docs")) {
                        if (from.equalsIgnoreCase("300")) {
                            callPlaceOrderForTrialPlan();
                        } else if (from.equalsIgnoreCase("160")) {
                            callPlaceOrderForWheatgrassTrialPlan();
                        } else if (from.equalsIgnoreCase("customkit")) {
                            callCustomOrder();
                        } else if (from.equalsIgnoreCase("Mango")) {
                            callMangoOrder();
                        } else {
                            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<>(), "getBalance", ActivityPayMoney.this, false, false, true, "GET");
                        }
                        // Written only on the "docs" path, after the follow-up request has been
                        // issued.
                        SessionManager.setCashCollection(payAmount);
                    }
                } else if (responseTag.equals("onlinePayment")) {
                    // Success is detected by an exact, case-insensitive match on the server's
                    // message text. Any other message is shown to the user with no redirect, so
                    // they stay on this screen.
                    if (jsonObject.getString("message").equalsIgnoreCase("Your Recharge Successfully.Message Sent.")) {
                        // The flag set to true in onPaymentSuccess or in the Paytm success
                        // callback is cleared only here, once the server has confirmed the wallet
                        // update.
                        SessionManager.setIsOnlinePaymentCalled(false);
                        if (from.equalsIgnoreCase("300")) {
                            callPlaceOrderForTrialPlan();
                        } else if (from.equalsIgnoreCase("160")) {
                            callPlaceOrderForWheatgrassTrialPlan();
                        } else if (from.equalsIgnoreCase("customkit")) {
                            callCustomOrder();
                        } else if (from.equalsIgnoreCase("Mango")) {
                            callMangoOrder();
                        } else if (SessionManager.getType().equals("Health Partner")) {
                            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<>(), "getBalance", ActivityPayMoney.this, false, false, true, "GET");
                        } else if (SessionManager.getType().equals("Sales Person")) {
                            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<>(), "getBalance", ActivityPayMoney.this, false, false, true, "GET");
                        } else if (SessionManager.getType().equals("Health Advisor")) {
                            // A Health Advisor whose getHA() is not "None" gets a dialog naming
                            // getHP(). Unlink posts unlink_account_hp and No fetches the balance,
                            // so both buttons end in a "getBalance" call. Because the dialog is
                            // cancelable, dismissing it by tapping outside runs neither button and
                            // no balance fetch follows.
                            if (SessionManager.getHA().equals("None")) {
                                callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<>(), "getBalance", ActivityPayMoney.this, false, false, true, "GET");
                            } else {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                                builder1.setMessage("You are connected with " + SessionManager.getHP() + " .Are you want to unlink with " + SessionManager.getHP() + ".");
                                builder1.setCancelable(true);
                                builder1.setPositiveButton(
                                        "Unlink",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.unlink_account_hp", mActivity, new HashMap<>(), "unlinkHP", ActivityPayMoney.this, false, false, true, "POST");

                                            }
                                        });
                                builder1.setNegativeButton(
                                        "No",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<>(), "getBalance", ActivityPayMoney.this, false, false, true, "GET");

                                            }
                                        });
                                AlertDialog alert1 = builder1.create();
                                alert1.show();
                            }
                        } else if (SessionManager.getType().equals("Individual")) {
                            // Works like the Health Advisor case, but Unlink posts
                            // unlink_account_ha and unlink_account_hp back to back. Only the
                            // "unlinkHP" response continues the chain.
                            if (SessionManager.getHA().equals("None")) {
                                callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<>(), "getBalance", ActivityPayMoney.this, false, false, true, "GET");
                            } else {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                                builder1.setMessage("You are connected with " + SessionManager.getHP() + " And " + SessionManager.getHA() + " .Are you want to unlink with " + SessionManager.getHP() + " And " + SessionManager.getHA() + ".");
                                builder1.setCancelable(true);
                                builder1.setPositiveButton(
                                        "Unlink",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.unlink_account_ha", mActivity, new HashMap<>(), "unlinkHA", ActivityPayMoney.this, false, false, true, "POST");
                                                callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.unlink_account_hp", mActivity, new HashMap<>(), "unlinkHP", ActivityPayMoney.this, false, false, true, "POST");

                                            }
                                        });
                                builder1.setNegativeButton(
                                        "No",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<>(), "getBalance", ActivityPayMoney.this, false, false, true, "GET");

                                            }
                                        });
                                AlertDialog alert1 = builder1.create();
                                alert1.show();
                            }
                        } else {
                            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<>(), "getBalance", ActivityPayMoney.this, false, false, true, "GET");
                        }
                    } else {
                        showMessage(jsonObject.getString("message"), false);
                    }
                } else if (responseTag.equals("unlinkHP")) {
                    // Unlinking is followed by a balance refresh so that the closing dialog still
                    // appears.
                    callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<>(), "getBalance", ActivityPayMoney.this, false, false, true, "GET");

                } else if (responseTag.equals("unlinkHA")) {
                    // the balance is refreshed after the "unlinkHP" response

                } else if (responseTag.equals("getBalance")) {
                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        // optDouble yields NaN when the key is missing, and (long) NaN is 0.
                        // Fractions are truncated, so 1234.75 is stored as 1234.
                        long availableBalance = (long) messageObject.optDouble("AvailableBalance");
                        long walletBalance = (long) messageObject.optDouble("WalletBalance");
                        SessionManager.setAvailableBalance(availableBalance);
                        SessionManager.setWalletBalance(walletBalance);
                        // The closing message depends on the method the user chose. Only the cash
                        // branch hides the loader here, and if clickedMethod is still "" no dialog
                        // is shown at all.
                        if (clickedMethod.equalsIgnoreCase("onlinePayment")) {
                            showMessage(getString(R.string.message_payment_success), true);
                        } else if (clickedMethod.equalsIgnoreCase("cashPayment")) {
                            hideProgressDialog();
                            showMessage(getString(R.string.message_cash_request_called_successfully), true);
                        } else if (clickedMethod.equalsIgnoreCase("paytmPayment")) {
                            showMessage(getString(R.string.message_payment_success), true);
                        }
                    }
                } else if (responseTag.equals("placeOrder")) {
                    Log.e(TAG, "W_PLACE_ORDER trial kit response ===> " + mRes.toString());
                    // A saved Sales Order returns "docs" and triggers the balance refresh that
                    // ends the flow. Without "docs", nothing further happens.
                    if (jsonObject.has("docs")) {
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<>(), "getBalance", ActivityPayMoney.this, false, false, true, "GET");
                    }
                }
            } else {
                onRetrofitError(responseCode, null, responseTag);
            }
        } catch (Exception ex) {
            Log.e(TAG, "onRetrofitResponse exception ===> " + ex.getMessage());
        }
    }

    /**
     * Posts the trial-kit Sales Order for SatvrasApp.selectedDateForTrialPlan through the savedocs
     * command, tagged "placeOrder". An empty doc, which the builder returns when there are no
     * items, is still sent.
     */
    private void callPlaceOrderForTrialPlan() {
        String doc = getRequestStringForPlaceOrder(SatvrasApp.selectedDateForTrialPlan);
        Log.e(TAG, " place order request =====> " + doc);
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);
        // The empty path posts to BASE_URL itself with cmd=savedocs in the body, unlike the named
        // /api/method endpoints used elsewhere.
        callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", ActivityPayMoney.this, true, false, true, "POST");
    }

    /**
     * Same as callPlaceOrderForTrialPlan, except the document lists only the items named
     * "Wheatgrass Shot".
     */
    private void callPlaceOrderForWheatgrassTrialPlan() {
        String doc = getRequestStringForWheatgrassPlaceOrder(SatvrasApp.selectedDateForTrialPlan);
        Log.e(TAG, " place order request =====> " + doc);
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);
        callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", ActivityPayMoney.this, true, false, true, "POST");
    }

    /**
     * Builds a display address as "First Last, address1, address2, city, pincode" from
     * SessionManager, so an empty address2 gives "A B, L1, , City, 123". Sends a Sales Order dated
     * with selectedDateForCustomTrialPlan whose item quantities come from getItemQuantity.
     */
    private void callCustomOrder() {
        String userName = SessionManager.getFirstName() + " " + SessionManager.getLastName();
        String address1 = SessionManager.getAddressOne();
        String address2 = SessionManager.getAddressTwo();
        String pincode = SessionManager.getPincode();
        String contactNumber = SessionManager.getMobileNumber();
        String city = SessionManager.getCity();
        String fullAddress = userName + ", " + address1 + ", " + address2 + ", " + city + ", " + pincode;
        String doc = getRequestStringForPlaceOrder(SatvrasApp.selectedDateForCustomTrialPlan, fullAddress, contactNumber);
        android.util.Log.e(TAG, " place order request =====> " + doc);
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);
        android.util.Log.e(TAG, "<======= Place Order Called =======>");
        callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", ActivityPayMoney.this, true, false, true, "POST");
    }

    /**
     * Builds the address the same way as callCustomOrder, but the body comes from the Mango
     * builder, which lists items from itemMangoDataList.
     */
    private void callMangoOrder() {
        String userName = SessionManager.getFirstName() + " " + SessionManager.getLastName();
        String address1 = SessionManager.getAddressOne();
        String address2 = SessionManager.getAddressTwo();
        String pincode = SessionManager.getPincode();
        String contactNumber = SessionManager.getMobileNumber();
        String city = SessionManager.getCity();
        String fullAddress = userName + ", " + address1 + ", " + address2 + ", " + city + ", " + pincode;
        String doc = getRequestStringForPlaceOrderMango(SatvrasApp.selectedDateForCustomTrialPlan, fullAddress, contactNumber);
        android.util.Log.e(TAG, " place order request =====> " + doc);
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);
        android.util.Log.e(TAG, "<======= Place Order Called =======>");
        callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", ActivityPayMoney.this, true, false, true, "POST");
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        hideProgressDialog();
        Utils.showBasic(mActivity, "", getString(R.string.message_unable_to_connect), getString(R.string.lbl_ok));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;
            case R.id.ivPaytm:
                // Paytm path: a fresh order id, and a customer id derived from the mobile number,
                // go to the checksum task, which opens the gateway once a checksum arrives.
                clickedMethod = "paytmPayment";
                String ORDERID = generateOrderId();
                String CUST_ID = Utils.generateCustId(SessionManager.getMobileNumber());
                new callGenerateChecksum().execute(ORDERID, CUST_ID, payAmount);
                break;
            case R.id.llPayCash:
                // The cash path asks for confirmation first. clickedMethod is set only on
                // Continue, so Cancel leaves any earlier choice untouched.
                Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_cash_request), "Continue", "Cancel", new InterfaceCallBackAction() {
                    @Override
                    public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                        if (which.equals(DialogAction.POSITIVE)) {
                            dialog.dismiss();
                            showProgressDialog();
                            clickedMethod = "cashPayment";
                            // Disabling the Paytm and online buttons keeps a second payment from
                            // starting while the cash request is in flight. Nothing in this class
                            // makes them clickable again.
                            ivPaytm.setClickable(false);
                            llPayOnline.setClickable(false);
                            String doc = getRequestStringForCashRequest(payAmount, getAmount);
                            Log.e(TAG, " place order request =====> " + doc);
                            HashMap<String, String> hmap = new HashMap<>();
                            hmap.put("cmd", "frappe.desk.form.save.savedocs");
                            hmap.put("action", "Save");
                            hmap.put("doc", doc);
                            // The loader shown above is hidden later by the "getBalance" handler,
                            // or by onRetrofitError if the request fails.
                            callWB(Constants.BASE_URL, "", mActivity, hmap, "cashPayment", ActivityPayMoney.this, true, false, true, "POST");
                        } else if (which.equals(DialogAction.NEGATIVE)) {
                            dialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.llPayOnline:
                // Razorpay reports the outcome through onPaymentSuccess or onPaymentError, not
                // through a return value.
                clickedMethod = "onlinePayment";
                callRazorPayAPI();
                break;

            default:
                break;
        }
    }

    /**
     * Opens Razorpay Checkout with the contact and name prefilled. payAmount must be a
     * whole-number string: "499" becomes an amount of "49900". "499.50" or null makes parseInt
     * throw, and the catch then shows an error toast instead of opening checkout.
     */
    private void callRazorPayAPI() {
        final Activity activity = mActivity;

        final Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Juice Shop");
            options.put("description", "Juice Subscription Payment");
            options.put("image", "http://shop.example/img/logo.png");
            options.put("currency", "INR");
            // Integer multiplication by 100 overflows for amounts above 21474836.
            int finalAmount = Integer.parseInt(payAmount);
            // Razorpay expects the amount in paise
            options.put("amount", String.valueOf(finalAmount * 100));

            JSONObject preFill = new JSONObject();
            preFill.put("email", "");
            preFill.put("contact", SessionManager.getMobileNumber());
            preFill.put("name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            options.put("prefill", preFill);
            JSONObject themeObject = new JSONObject();
            themeObject.put("color", "#64BE00");
            options.put("theme", themeObject);
            // Checkout shows its own screen. The result arrives asynchronously through the
            // PaymentResultListener methods.
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds the unsaved Wallet document for a cash request: payable_amount is payAmount,
     * wallet_balance is getAmount, customer is the mobile number and the date comes from
     * Utils.getCurrentDate. On an exception it returns "", and the caller still posts that empty
     * doc.
     */
    private String getRequestStringForCashRequest(String payAmount, String getAmount) {
        String strRequest = "";
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("payment_method", "Cash");
            requestObject.put("doctype", "Wallet");
            requestObject.put("docstatus", "0");
            requestObject.put("name", "New Wallet 1");
            requestObject.put("__islocal", "1");
            requestObject.put("transaction_date", Utils.getCurrentDate());
            requestObject.put("payable_amount", payAmount);
            requestObject.put("__unsaved", "1");
            requestObject.put("wallet_balance", getAmount);
            requestObject.put("payment_type", "Payment");
            requestObject.put("customer", SessionManager.getMobileNumber());
            strRequest = requestObject.toString();
        } catch (Exception ex) {
            Log.e(TAG, "getRequestStringForCashRequest exception == " + ex.getMessage());
        }
        return strRequest;
    }


    /**
     * Razorpay callback after a successful payment.
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        try {
            // Saves the payment id and amounts to SessionManager, with the online-payment flag
            // set, before telling the server. The details are therefore recorded even if
            // walletOnline never answers. The "onlinePayment" handler clears the flag.
            razorPayId = razorpayPaymentID;
            SessionManager.setIsOnlinePaymentCalled(true);
            SessionManager.setTxnId(razorpayPaymentID);
            SessionManager.setPbal(payAmount);
            SessionManager.setWbal(getAmount);
            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("pbal", payAmount);
            hmap.put("wbal", getAmount);
            // id1 carries the gateway's payment id. The Paytm path sends its TXNID under the same
            // key to the same endpoint.
            hmap.put("id1", razorpayPaymentID);
            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.walletOnline", mActivity, hmap, "onlinePayment", ActivityPayMoney.this, true, false, true, "POST");
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess ==> " + e);
        }
    }

    /**
     * Razorpay callback after a failed payment.
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int code, String response) {
        try {
            // Shown without redirect, so the user stays here and can pick another method. For
            // example, code 0 with response "cancelled" reads "Payment failed: 0 cancelled".
            String message = "Payment failed: " + code + " " + response;
            showMessage(message, false);
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError ==> " + e);
        }
    }

    /**
     * Shows a one-button dialog; on OK, navigation depends first on fromScreen and then on
     * redirectToDashboard. From "productList" or "Gift", FinishMyWallet is broadcast and this
     * screen closes, whatever the flag. Otherwise, with the flag set, four finish broadcasts are
     * sent and the product calendar is started. With the flag unset, the dialog is only dismissed.
     */
    private void showMessage(String message, boolean redirectToDashboard) {
        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), message, getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
            @Override
            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                if (which.equals(DialogAction.POSITIVE)) {
                    dialog.dismiss();
                    // Set before any branch, so every OK tap sets it.
                    SatvrasApp.firstRechargePopup = true;
                    if (fromScreen.equalsIgnoreCase("productList")) {
                        sendBroadCastFinishMyWallet();
                        mActivity.finish();
                    } else if (fromScreen.equalsIgnoreCase("Gift")) {
                        sendBroadCastFinishMyWallet();
                        mActivity.finish();
                    } else if (redirectToDashboard) {
                        Intent intentHome = new Intent(mActivity, ActivityProductCalander.class);
                        sendBroadCastFinishMyWallet();
                        sendBroadCastFinishCalenderForTrialPlan();
                        sendBroadCastFinishSelectTimeSlotForTrialPlan();
                        sendBroadCastFinishSelectTrialKit();
                        startActivity(intentHome);
                        mActivity.finish();
                    }
                } else if (which.equals(DialogAction.NEGATIVE)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Unlike showMessage, this ignores fromScreen and reaches the calendar with the NEW_TASK and
     * CLEAR_TOP flags and the launcher category rather than with finish broadcasts.
     */
    private void showMessageAfterSuccessPayment(String message, boolean redirectToDashboard) {
        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), message, getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
            @Override
            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                if (which.equals(DialogAction.POSITIVE)) {
                    dialog.dismiss();
                    if (redirectToDashboard) {
                        Intent intentHome = new Intent(mActivity, ActivityProductCalander.class);
                        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(intentHome);
                        mActivity.finish();
                    }
                } else if (which.equals(DialogAction.NEGATIVE)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Informational dialog in which both buttons only dismiss.
     */
    private void showMessageForDisableCashRequest() {
        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_disable_cash_collection_request), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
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

    /**
     * Builds the trial-kit Sales Order JSON for savedocs. The totals are fixed at "75", and the
     * address from Utils.getFullAddress is used for both display and shipping. Returns "" when
     * itemDataList is empty or any put throws.
     */
    private String getRequestStringForPlaceOrder(String selectedDate) {
        String requestInString = "";
        try {
            String fullAddress = Utils.getFullAddress();
            JSONObject requestObject = new JSONObject();
            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            requestObject.put("base_rounded_total", "75");
            requestObject.put("base_grand_total", "75");
            requestObject.put("customer_address", SessionManager.getCustomerAddress());
            requestObject.put("contact_mobile", SessionManager.getMobileNumber());
            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            requestObject.put("delivery_date", selectedDate);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Satvaras");
            requestObject.put("total", "75");
            requestObject.put("name", "SO-01145");
            requestObject.put("address_display", fullAddress);
            requestObject.put("__unsaved", "1");
            requestObject.put("delivery_status", "Not Delivered");
            requestObject.put("customer_group", "Individual");
            requestObject.put("shipping_address", fullAddress);
            requestObject.put("apply_discount_on", "Grand Total");
            requestObject.put("doctype", "Sales Order");
            requestObject.put("transaction_date", selectedDate);
            requestObject.put("status", "Draft");
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestObject.put("billing_status", "Not Billed");
            requestObject.put("order_type", "Sales");
            requestObject.put("owner", SessionManager.getMobileNumber());
            requestObject.put("base_total", "75");
            requestObject.put("rounded_total", "75");
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("base_net_total", "75");
            requestObject.put("net_total", "75");
            requestObject.put("order_category", "Trial Kit");
            requestObject.put("delivery_time", timeSlot);
            // Maps clickedMethod to the payment label: online and Paytm become "Paid" and cash
            // becomes "Cash On Delivery". With "", no payment key is written.
            if (clickedMethod.equalsIgnoreCase("onlinePayment")) {
                requestObject.put("payment", "Paid");
            } else if (clickedMethod.equalsIgnoreCase("cashPayment")) {
                requestObject.put("payment", "Cash On Delivery");
            } else if (clickedMethod.equalsIgnoreCase("paytmPayment")) {
                requestObject.put("payment", "Paid");
            }
            // Every item except "Wheatgrass Shot" is added, each with the same qty,
            // trialKitQuantity. idx and the row name count only the added items: for [A,
            // Wheatgrass Shot, B], A gets idx 1 and B gets idx 2.
            if (SatvrasApp.itemDataList.size() > 0) {
                JSONArray itemsArray = new JSONArray();
                int indexValue = 1;
                for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {
                    ItemModel itemModel = SatvrasApp.itemDataList.get(i);
                    if (!itemModel.getName().equals("Wheatgrass Shot")) {
                        JSONObject itemObject = new JSONObject();
                        itemObject.put("warehouse", "Finished Goods - S");
                        itemObject.put("uom", "Unit");
                        itemObject.put("docstatus", "0");
                        itemObject.put("parent", "New Sales Order 1");
                        itemObject.put("idx", "" + (indexValue));
                        itemObject.put("name", "New Sales Order Item " + (indexValue));
                        itemObject.put("item_name", itemModel.getName());
                        itemObject.put("stock_uom", "Unit");
                        itemObject.put("cost_center", "Main - S");
                        itemObject.put("expense_account", "Cost of Goods Sold - S");
                        itemObject.put("income_account", "Sales - S");
                        itemObject.put("qty", trialKitQuantity);
                        itemObject.put("doctype", "Sales Order Item");
                        itemObject.put("parentfield", "item");
                        itemObject.put("rate", "" + itemModel.getStandardRate());
                        itemObject.put("owner", SessionManager.getMobileNumber());
                        itemObject.put("item_group", "Products");
                        itemObject.put("description", itemModel.getName());
                        itemObject.put("item_code", itemModel.getName());
                        itemObject.put("parenttype", "Sales Order");
                        itemsArray.put(itemObject);
                        indexValue++;
                    }
                }
                requestObject.put("items", itemsArray);
                requestInString = requestObject.toString();
            }
        } catch (Exception ex) {
            Log.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }

    /**
     * Wheatgrass counterpart of the trial-kit builder, with totals fixed at "40" and only items
     * named "Wheatgrass Shot". Returns "" when the list is empty or on any exception.
     */
    private String getRequestStringForWheatgrassPlaceOrder(String selectedDate) {
        String requestInString = "";
        try {
            String fullAddress = Utils.getFullAddress();
            JSONObject requestObject = new JSONObject();
            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            requestObject.put("base_rounded_total", "40");
            requestObject.put("base_grand_total", "40");
            requestObject.put("customer_address", SessionManager.getCustomerAddress());
            requestObject.put("contact_mobile", SessionManager.getMobileNumber());
            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            requestObject.put("delivery_date", selectedDate);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Satvaras");
            requestObject.put("total", "40");
            requestObject.put("name", "SO-01145");
            requestObject.put("address_display", fullAddress);
            requestObject.put("__unsaved", "1");
            requestObject.put("delivery_status", "Not Delivered");
            requestObject.put("customer_group", "Individual");
            requestObject.put("shipping_address", fullAddress);
            requestObject.put("apply_discount_on", "Grand Total");
            requestObject.put("doctype", "Sales Order");
            requestObject.put("transaction_date", selectedDate);
            requestObject.put("status", "Draft");
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestObject.put("billing_status", "Not Billed");
            requestObject.put("order_type", "Sales");
            requestObject.put("owner", SessionManager.getMobileNumber());
            requestObject.put("base_total", "40");
            requestObject.put("rounded_total", "40");
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("base_net_total", "40");
            requestObject.put("net_total", "40");
            requestObject.put("order_category", "Trial Kit");
            requestObject.put("delivery_time", timeSlot);
            if (clickedMethod.equalsIgnoreCase("onlinePayment")) {
                requestObject.put("payment", "Paid");
            } else if (clickedMethod.equalsIgnoreCase("cashPayment")) {
                requestObject.put("payment", "Cash On Delivery");
            } else if (clickedMethod.equalsIgnoreCase("paytmPayment")) {
                requestObject.put("payment", "Paid");
            }

            JSONArray itemsArray = new JSONArray();

            // The outer loop runs exactly once, because wheat takes only the value 0.
            for (int wheat = 0; wheat < 1; wheat++) {
                if (SatvrasApp.itemDataList.size() > 0) {
                    int indexValue = 1;
                    for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {
                        ItemModel itemModel = SatvrasApp.itemDataList.get(i);
                        if (itemModel.getName().equals("Wheatgrass Shot")) {
                            JSONObject itemObject = new JSONObject();
                            itemObject.put("warehouse", "Finished Goods - S");
                            itemObject.put("uom", "Unit");
                            itemObject.put("docstatus", "0");
                            itemObject.put("parent", "New Sales Order 1");
                            itemObject.put("idx", "" + (indexValue));
                            itemObject.put("name", "New Sales Order Item " + (indexValue));
                            itemObject.put("item_name", itemModel.getName());
                            itemObject.put("stock_uom", "Unit");
                            itemObject.put("cost_center", "Main - S");
                            itemObject.put("expense_account", "Cost of Goods Sold - S");
                            itemObject.put("income_account", "Sales - S");
                            // Each unit of the requested quantity becomes four shots, so quantity
                            // "2" gives qty 8. A null or non-numeric quantity throws here; the
                            // catch logs it, and "" is returned because the string is assigned
                            // only after the loop.
                            itemObject.put("qty", (Integer.parseInt(wheatgrasstrialKitQuantity) * 4));
                            itemObject.put("doctype", "Sales Order Item");
                            itemObject.put("parentfield", "item");
                            itemObject.put("rate", "" + itemModel.getStandardRate());
                            itemObject.put("owner", SessionManager.getMobileNumber());
                            itemObject.put("item_group", "Products");
                            itemObject.put("description", itemModel.getName());
                            itemObject.put("item_code", itemModel.getName());
                            itemObject.put("parenttype", "Sales Order");
                            itemsArray.put(itemObject);
                            indexValue++;
                        }
                    }
                    requestObject.put("items", itemsArray);
                    requestInString = requestObject.toString();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }

    /**
     * Variant used by callCustomOrder. The caller supplies the address and contact,
     * shipping_address is the literal text "null", and each item's qty comes from getItemQuantity
     * rather than from one kit quantity.
     */
    private String getRequestStringForPlaceOrder(String selectedDate, String fullAddress, String contactNumber) {
        String requestInString = "";
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            requestObject.put("base_rounded_total", "75");
            requestObject.put("base_grand_total", "75");
            requestObject.put("customer_address", SessionManager.getCustomerAddress());
            requestObject.put("contact_mobile", contactNumber);
            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            requestObject.put("delivery_date", selectedDate);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Satvaras");
            requestObject.put("total", "75");
            requestObject.put("name", "SO-01145");
            requestObject.put("address_display", fullAddress);
            requestObject.put("__unsaved", "1");
            requestObject.put("delivery_status", "Not Delivered");
            requestObject.put("customer_group", "Individual");
            requestObject.put("shipping_address", "null");
            requestObject.put("apply_discount_on", "Grand Total");
            requestObject.put("doctype", "Sales Order");
            requestObject.put("transaction_date", selectedDate);
            requestObject.put("status", "Draft");
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestObject.put("billing_status", "Not Billed");
            requestObject.put("order_type", "Sales");
            requestObject.put("owner", SessionManager.getMobileNumber());
            requestObject.put("base_total", "75");
            requestObject.put("rounded_total", "75");
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("base_net_total", "75");
            requestObject.put("net_total", "75");
            if (from.equalsIgnoreCase("custom_order")) {
                requestObject.put("order_category", "One Time Order");
            } else {
                requestObject.put("order_category", "Trial Kit");
            }
            requestObject.put("delivery_time", timeSlot);
            // Besides the payment label, a terms note is attached. For cash it is HTML that
            // includes the amount, so payAmount "250" gives "Collect Rs.250 Only.".
            if (clickedMethod.equalsIgnoreCase("onlinePayment")) {
                requestObject.put("payment", "Paid");
                requestObject.put("terms", "No note");
            } else if (clickedMethod.equalsIgnoreCase("cashPayment")) {
                requestObject.put("payment", "Cash On Delivery");
                requestObject.put("terms", "<div style=font-size:36px;>Collect Rs." + payAmount + " Only.</div>");
            } else if (clickedMethod.equalsIgnoreCase("paytmPayment")) {
                requestObject.put("payment", "Paid");
                requestObject.put("terms", "No notes");
            }
            if (SatvrasApp.itemDataList.size() > 0) {
                JSONArray itemsArray = new JSONArray();
                int indexValue = 1;
                for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {
                    ItemModel itemModel = SatvrasApp.itemDataList.get(i);

                    JSONObject itemObject = new JSONObject();
                    // Items with no cart entry or a zero quantity are skipped, and idx counts only
                    // the rows that are kept.
                    int itemQty = getItemQuantity(itemModel.getName());
                    if (itemQty > 0) {
                        itemObject.put("warehouse", "Finished Goods - S");
                        itemObject.put("uom", "Unit");
                        itemObject.put("docstatus", "0");
                        itemObject.put("parent", "New Sales Order 1");
                        itemObject.put("idx", "" + (indexValue));
                        itemObject.put("name", "New Sales Order Item " + (indexValue));
                        itemObject.put("item_name", itemModel.getName());
                        itemObject.put("stock_uom", "Unit");
                        itemObject.put("cost_center", "Main - S");
                        itemObject.put("expense_account", "Cost of Goods Sold - S");
                        itemObject.put("income_account", "Sales - S");
                        itemObject.put("qty", String.valueOf(itemQty));
                        itemObject.put("doctype", "Sales Order Item");
                        itemObject.put("parentfield", "item");
                        itemObject.put("rate", "" + itemModel.getStandardRate());
                        itemObject.put("owner", SessionManager.getMobileNumber());
                        itemObject.put("item_group", "Products");
                        itemObject.put("description", itemModel.getName());
                        itemObject.put("item_code", itemModel.getName());
                        itemObject.put("parenttype", "Sales Order");
                        itemsArray.put(itemObject);
                        indexValue++;
                    }
                }
                requestObject.put("items", itemsArray);
                requestInString = requestObject.toString();
            }
        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }

    /**
     * Mango variant: totals fixed at "500", order_category "Mango", and items taken from
     * itemMangoDataList. Both the delivery date and the transaction date come from
     * SatvrasApp.selectedDateForTrialPlan.
     */
    private String getRequestStringForPlaceOrderMango(String selectedDate, String fullAddress, String contactNumber) {
        String requestInString = "";
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            requestObject.put("base_rounded_total", "500");
            requestObject.put("base_grand_total", "500");
            requestObject.put("customer_address", SessionManager.getCustomerAddress());
            requestObject.put("contact_mobile", contactNumber);
            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            requestObject.put("delivery_date", SatvrasApp.selectedDateForTrialPlan);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Satvaras");
            requestObject.put("total", "500");
            requestObject.put("name", "SO-01145");
            requestObject.put("address_display", fullAddress);
            requestObject.put("__unsaved", "1");
            requestObject.put("delivery_status", "Not Delivered");
            requestObject.put("customer_group", "Individual");
            requestObject.put("shipping_address", "null");
            requestObject.put("apply_discount_on", "Grand Total");
            requestObject.put("doctype", "Sales Order");
            requestObject.put("transaction_date", SatvrasApp.selectedDateForTrialPlan);
            requestObject.put("status", "Draft");
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestObject.put("billing_status", "Not Billed");
            requestObject.put("order_type", "Sales");
            requestObject.put("owner", SessionManager.getMobileNumber());
            requestObject.put("base_total", "500");
            requestObject.put("rounded_total", "500");
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("base_net_total", "500");
            requestObject.put("net_total", "500");
            requestObject.put("order_category", "Mango");
            requestObject.put("delivery_time", timeSlot);
            if (clickedMethod.equalsIgnoreCase("onlinePayment")) {
                requestObject.put("payment", "Paid");
                requestObject.put("terms", "No note");
            } else if (clickedMethod.equalsIgnoreCase("cashPayment")) {
                requestObject.put("payment", "Cash On Delivery");
                requestObject.put("terms", "<div style=font-size:36px;>Collect Rs." + payAmount + " Only.</div>");
            } else if (clickedMethod.equalsIgnoreCase("paytmPayment")) {
                requestObject.put("payment", "Paid");
                requestObject.put("terms", "No notes");
            }
            if (SatvrasApp.itemMangoDataList.size() > 0) {
                JSONArray itemsArray = new JSONArray();
                int indexValue = 1;
                for (int i = 0; i < SatvrasApp.itemMangoDataList.size(); i++) {
                    ItemModel itemModel = SatvrasApp.itemMangoDataList.get(i);
                    JSONObject itemObject = new JSONObject();
                    // Quantities are looked up by item name in the same productListQuantity map
                    // that the custom-order builder uses.
                    int itemQty = getItemQuantity(itemModel.getName());
                    if (itemQty > 0) {
                        itemObject.put("warehouse", "Finished Goods - S");
                        itemObject.put("uom", "Unit");
                        itemObject.put("docstatus", "0");
                        itemObject.put("parent", "New Sales Order 1");
                        itemObject.put("idx", "" + (indexValue));
                        itemObject.put("name", "New Sales Order Item " + (indexValue));
                        itemObject.put("item_name", itemModel.getName());
                        itemObject.put("stock_uom", "Unit");
                        itemObject.put("cost_center", "Main - S");
                        itemObject.put("expense_account", "Cost of Goods Sold - S");
                        itemObject.put("income_account", "Sales - S");
                        itemObject.put("qty", String.valueOf(itemQty));
                        itemObject.put("doctype", "Sales Order Item");
                        itemObject.put("parentfield", "item");
                        itemObject.put("rate", "" + itemModel.getStandardRate());
                        itemObject.put("owner", SessionManager.getMobileNumber());
                        itemObject.put("item_group", "Products");
                        itemObject.put("description", itemModel.getName());
                        itemObject.put("item_code", itemModel.getName());
                        itemObject.put("parenttype", "Sales Order");
                        itemsArray.put(itemObject);
                        indexValue++;
                    }
                }
                requestObject.put("items", itemsArray);
                requestInString = requestObject.toString();
            }
        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }

    /**
     * Looks up the cart quantity for an item name in SatvrasApp.productListQuantity, comparing
     * keys case-insensitively; if several keys match, the last one iterated wins. No match gives
     * 0. A null or non-numeric value makes parseInt throw, which is caught and also yields 0: "3"
     * gives 3 and "abc" gives 0.
     */
    private int getItemQuantity(String name) {
        int qty = 0;
        String quantity = "0";
        if (SatvrasApp.productListQuantity.size() > 0) {
            for (String key : SatvrasApp.productListQuantity.keySet()) {
                if (key.equalsIgnoreCase(name)) {
                    quantity = SatvrasApp.productListQuantity.get(key);
                }
                Logg.e(TAG, "cart item quantity ---> " + quantity);
            }
        }
        try {
            qty = Integer.parseInt(quantity);
        } catch (Exception e) {
            Logg.e(TAG, "");
        }
        return qty;
    }


    /**
     * Hands the order to the Paytm production gateway. ORDER_ID, CUST_ID, TXN_AMOUNT and the fixed
     * fields mirror the string that callGenerateChecksum sent, because the checksum was generated
     * over those values; changing one side without the other breaks the match.
     */
    public void onStartTransaction(String ORDERID, String checksumHash, String CUST_ID, String txnAmount) {
        Log.e(TAG, "<==== onStartTransaction() ====>");
        PaytmPGService Service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("MID", "YOUR_PAYTM_MID");
        paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("WEBSITE", "YOUR_PAYTM_WEBSITE");
        paramMap.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + ORDERID);
        paramMap.put("CHECKSUMHASH", checksumHash);
        paramMap.put("ORDER_ID", ORDERID);
        paramMap.put("TXN_AMOUNT", txnAmount);
        paramMap.put("CUST_ID", CUST_ID);
        Log.e(TAG, "paramList =====> " + paramMap.toString());
        try {
            PaytmOrder Order = new PaytmOrder(paramMap);
            Service.initialize(Order, null);
            Service.startPaymentTransaction(ActivityPayMoney.this, true, true, new PaytmPaymentTransactionCallback() {
                public void someUIErrorOccurred(String inErrorMessage) {
                    Log.e(TAG, "Payment Transaction someUIErrorOccurred === " + inErrorMessage);
                }

                // TXNID is read before the status check. On TXN_SUCCESS, the same SessionManager
                // records and the same walletOnline request as onPaymentSuccess follow, so the
                // rest of the chain is shared with the Razorpay path.
                public void onTransactionResponse(Bundle inResponse) {
                    Log.e(TAG, "Payment Transaction Success : == " + inResponse.toString());
                    paytmTxnId = inResponse.getString("TXNID");
                    if (inResponse.getString("STATUS").equalsIgnoreCase("TXN_SUCCESS")) {
                        Log.e(TAG, "paytm txnId ====> " + paytmTxnId);
                        SessionManager.setIsOnlinePaymentCalled(true);
                        SessionManager.setTxnId(paytmTxnId);
                        SessionManager.setPbal(payAmount);
                        SessionManager.setWbal(getAmount);
                        HashMap<String, String> hmap = new HashMap<>();
                        hmap.put("pbal", payAmount);
                        hmap.put("wbal", getAmount);
                        hmap.put("id1", paytmTxnId);
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.walletOnline", mActivity, hmap, "onlinePayment", ActivityPayMoney.this, true, false, true, "POST");
                    } else {
                        Log.e(TAG, "Payment Transaction Failed");
                        sendBroadCastFinishMyWallet();
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_payment_not_done), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();
                                    Intent intentHome = new Intent(mActivity, ActivityProductCalander.class);
                                    sendBroadCastFinishMyWallet();
                                    sendBroadCastFinishCalenderForTrialPlan();
                                    sendBroadCastFinishSelectTimeSlotForTrialPlan();
                                    sendBroadCastFinishSelectTrialKit();
                                    startActivity(intentHome);
                                    mActivity.finish();
                                } else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }

                // These callbacks only log. The loader was hidden before the transaction started,
                // so the user sees no message for them.
                public void networkNotAvailable() {
                    Log.e(TAG, "Payment Transaction : Netword not Avaialable");
                }

                public void clientAuthenticationFailed(String inErrorMessage) {
                    Log.e(TAG, "Payment Transaction : clientAuthenticationFailed == " + inErrorMessage);
                }

                public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                    Log.e(TAG, "Payment Transaction : onErrorLoadingWebPage " + iniErrorCode + ", s == " + inErrorMessage + " s1===" + inFailingUrl);
                }

                public void onBackPressedCancelTransaction() {
                    Log.e(TAG, "Payment Transaction : onBackPressedCancelTransaction ");
                }//This method gets called if transaction is cancelled by pressing back button.

                // Cancellation shows the SDK's message in a plain dialog and leaves the user on
                // this screen.
                public void onTransactionCancel(String inErrorMessage, Bundle bundle) {
                    Log.e(TAG, "Payment Transaction Failed == " + inErrorMessage.toString());
                    Utils.showBasic(mActivity, getString(R.string.app_name), inErrorMessage, getString(R.string.lbl_ok));
                }

            });
        } catch (Exception ex) {
            Log.e(TAG, "exception == " + ex.getMessage());
        }


    }

    /**
     * Broadcasts the FinishSelectTrialKit action to any registered receiver. It is sent together
     * with the other finish broadcasts before the calendar opens.
     */
    private void sendBroadCastFinishSelectTrialKit() {
        Intent intent = new Intent();
        intent.setAction("FinishSelectTrialKit");
        sendBroadcast(intent);
    }

    /**
     * Broadcasts the FinishSelectTimeSlotForTrialPlan action. It is sent only on the paths that
     * open the product calendar.
     */
    private void sendBroadCastFinishSelectTimeSlotForTrialPlan() {
        Intent intent = new Intent();
        intent.setAction("FinishSelectTimeSlotForTrialPlan");
        sendBroadcast(intent);
    }

    /**
     * Concatenates "PAYTMORDER", the current time in milliseconds and a random number from 0 to
     * 9999, without padding; time 123456 with 42 gives "PAYTMORDER12345642". Each tap gets a new
     * id, while retries inside callGenerateChecksum reuse the id they were given.
     */
    private String generateOrderId() {
        Random r = new Random();
        String orderId = "PAYTMORDER" + System.currentTimeMillis() + r.nextInt(10000);
        return orderId;
    }

    /**
     * Fetches a Paytm checksum from Constants.GENERATE_CHECKSUM off the main thread. Parameters
     * arrive in the order order id, customer id, amount, and are kept in fields so that
     * onPostExecute can pass them on or re-run the task with them. Its payAmount field shadows the
     * activity's field.
     */
    class callGenerateChecksum extends AsyncTask<String, Void, String> {
        private String ORDERID = "", CUST_ID = "", payAmount = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showProgressDialog does nothing while cm is set, so a retry keeps the existing
            // loader rather than opening another.
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            // makeHttpRequest runs synchronously here, which is why this sits in doInBackground.
            JSONParser jsonParser = new JSONParser(mActivity);
            String CHECKSUMHASH = "";
            ORDERID = params[0];
            CUST_ID = params[1];
            payAmount = params[2];
            // This string must carry the same values that onStartTransaction later puts into its
            // parameter map.
            String param =
                    "ORDER_ID=" + ORDERID +
                            "&MID=YOUR_PAYTM_MID" +
                            "&CUST_ID=" + CUST_ID +
                            "&CHANNEL_ID=WAP" +
                            "&INDUSTRY_TYPE_ID=Retail109" +
                            "&WEBSITE=YOUR_PAYTM_WEBSITE" +
                            "&TXN_AMOUNT=" + payAmount +
                            "&CALLBACK_URL=" + "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + ORDERID;
            JSONObject jsonObject = jsonParser.makeHttpRequest(Constants.GENERATE_CHECKSUM, "POST", param);
            // Counted on every attempt, whether or not a checksum comes back.
            apiCallIndex++;
            if (jsonObject != null) {
                Log.e(TAG, "CheckSum result2 ----- >>" + jsonObject.toString());
                try {
                    // A missing key, a JSON error or a null response leaves the empty string,
                    // which onPostExecute treats as a failure.
                    if (jsonObject.has("CHECKSUMHASH")) {
                        CHECKSUMHASH = jsonObject.getString("CHECKSUMHASH");
                    } else {
                        CHECKSUMHASH = "";
                    }
                    Log.e(TAG, "CheckSum ====>> " + CHECKSUMHASH);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "CheckSum result ----- >> null");
            }
            return CHECKSUMHASH;
        }

        @Override
        protected void onPostExecute(String checksumHash) {
            super.onPostExecute(checksumHash);
            // Utils.checkString decides whether the checksum is usable. On success, the loader is
            // hidden before the gateway opens. On failure, a new task with the same order id runs.
            // Once apiCallIndex hits 20, the counter is reset to 0 and the unable-to-connect
            // dialog replaces the loader.
            if (Utils.checkString(checksumHash)) {
                hideProgressDialog();
                onStartTransaction(ORDERID, checksumHash, CUST_ID, payAmount);
            } else {
                // retry the checksum request until the 20th attempt
                if (apiCallIndex == 20) {
                    hideProgressDialog();
                    Log.e(TAG, "apiCallIndex ===> " + apiCallIndex);
                    Utils.showBasic(mActivity, "", getString(R.string.message_unable_to_connect), getString(R.string.lbl_ok));
                    apiCallIndex = 0;
                } else {
                    new callGenerateChecksum().execute(ORDERID, CUST_ID, payAmount);
                }
            }
        }
    }

    /**
     * Broadcasts the FinishCalenderForTrialPlan action. It is sent only on the paths that open the
     * product calendar.
     */
    private void sendBroadCastFinishCalenderForTrialPlan() {
        Intent intent = new Intent();
        intent.setAction("FinishCalenderForTrialPlan");
        sendBroadcast(intent);
    }

    /**
     * Broadcasts the FinishMyWallet action. showMessage sends it on every path that leaves this
     * screen, and the Paytm failure path sends it as well.
     */
    private void sendBroadCastFinishMyWallet() {
        Intent intent = new Intent();
        intent.setAction("FinishMyWallet");
        sendBroadcast(intent);
    }

    /**
     * Creates and shows a loader only when none is tracked, so repeated calls during one request,
     * or during checksum retries, stay at one dialog.
     */
    private void showProgressDialog() {
        if (cm == null) {
            cm = new CustomLoaderDialog(mActivity);
            cm.show(false);
        }
    }

    /**
     * Drops the reference only when the loader is showing. A tracked loader that is no longer
     * showing stays in cm, and showProgressDialog will then not create a new one.
     */
    private void hideProgressDialog() {
        if (cm != null && cm.isShowing()) {
            cm.hide();
            cm = null;
        }
    }
}
