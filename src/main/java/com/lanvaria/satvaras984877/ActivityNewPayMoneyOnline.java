/*
 * Runs the online payment screen: it takes the amount to pay (payAmount) and the amount to credit
 * (getAmount) from the launching Intent and lets the user pay through Razorpay Checkout or the
 * Paytm SDK. The Paytm path first fetches a checksum with the callGenerateChecksum AsyncTask,
 * retrying on an empty result, and then starts the transaction with onStartTransaction. Both
 * gateways end in the same walletOnline request tagged "onlinePayment", whose reply
 * onRetrofitResponse turns into a dialog. Leaving the screen always goes through
 * setResult(RESULT_OK) with a "from" extra of "exit" or "submit", so the caller can tell a back
 * press from a completed payment.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.CustomLoaderDialog;
import Webservice.JSONParser;
import Webservice.RetroFitResponse;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewPayMoneyOnline extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse, PaymentResultListener {

    private String TAG = this.getClass().getSimpleName();

    private ActivityNewPayMoneyOnline mActivity;

    private Bundle bundle;

    private ImageView ivBack, ivPaytm;
    private TextViewCustomGeneric tvOr;
    private RelativeLayout rlTopBar;
    private LinearLayout llPayOnline;

    /**
     * Only razorPayId and paytmTxnId get gateway data, and each is overwritten by the latest
     * successful callback.
     */
    private String  razorPayId = "", paytmTxnId = "", timeSlot = "", clickedMethod = "", trialKitQuantity = "";

    /**
     * Both are read from the launching Intent's extras and stay null when the Intent has no
     * extras. Both are sent to the server and stored in SessionManager as pbal and wbal.
     */
    private String payAmount, getAmount ;

    /**
     * Counts checksum attempts across chained callGenerateChecksum tasks. It is shared by every
     * task because each retry is a new task instance, and it returns to 0 only after the 20th
     * failed attempt.
     */
    private int apiCallIndex = 0;

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Balance===fk=","payAmount ==d=> ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pay_money_online);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mActivity = this;

        bundle = getIntent().getExtras();
        Log.e("Balance===fk=","payAmount ===> ");
        if (bundle != null){
            payAmount = bundle.getString("payAmount");
            getAmount = bundle.getString("getAmount");
            Log.e("Balance====","payAmount ===> "+payAmount);
        } else {
            Log.e("Balance===f=","payAmount ===> ");
        }


        findViews();

    }



    private void findViews() {

        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llPayOnline = (LinearLayout) findViewById(R.id.llPayOnline);
        tvOr = (TextViewCustomGeneric) findViewById(R.id.tvOr);
        ivPaytm = (ImageView) findViewById(R.id.ivPaytm);

        ivBack.setOnClickListener(this);
        llPayOnline.setOnClickListener(this);
        ivPaytm.setOnClickListener(this);

    }



    /**
     * Handles replies that callWB delivers here; responseTag picks the branch. A null response is
     * ignored, and any parse error is only logged, so the user then sees no dialog.
     */
    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        if (mRes != null) {
            try {
                Logg.e(TAG, "response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                if (responseTag.equals("onlinePayment")) {

                    // Success is decided by comparing the exact server message text, ignoring
                    // case. Any other message, including an error text, is shown as-is without
                    // leaving the screen.
                    if (jsonObject.getString("message").equalsIgnoreCase("Your Recharge Successfully.Message Sent.")) {

                        // Clears the flag that onPaymentSuccess and the Paytm success path set
                        // before calling the server, so the flag stays true only while a paid
                        // transaction has not yet been confirmed.
                        SessionManager.setIsOnlinePaymentCalled(false);

                        showMessage(getString(R.string.message_payment_success), true);

                    } else {

                        showMessage(jsonObject.getString("message"), false);

                    }

                }  else if (responseTag.equals("getBalance")) {

                    // Nothing shown here sends a "getBalance" request, but the branch copies both
                    // balances into SessionManager and offers a return to ActivityHome.
                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        // optDouble gives NaN for a missing key, and casting NaN to long gives 0.
                        // A fractional value is truncated, so 123.9 becomes 123.
                        long availableBalance = (long) messageObject.optDouble("AvailableBalance");
                        long walletBalance = (long) messageObject.optDouble("WalletBalance");
                        SessionManager.setAvailableBalance(availableBalance);
                        SessionManager.setWalletBalance(walletBalance);
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_cash_request_called_successfully), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction dialogAction, @NonNull MaterialDialog materialDialog) {
                                if (dialogAction.equals(DialogAction.POSITIVE)) {

                                    materialDialog.dismiss();
                                    Intent intentHome = new Intent(mActivity, ActivityHome.class);
                                    // CLEAR_TOP removes the activities above an existing
                                    // ActivityHome, so the payment screens are not left on the
                                    // back stack.
                                    intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
                                    startActivity(intentHome);
                                    mActivity.finish();

                                } else if (dialogAction.equals(DialogAction.NEGATIVE)) {
                                    materialDialog.dismiss();
                                }
                            }
                        });

                    }

                }
            } catch (Exception ex) {
                Logg.e(TAG, "onRetrofitResponse exception ===> " + ex.getMessage());
            }
        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {


    }

    /**
     * Each branch that starts a payment records its gateway in clickedMethod before starting it.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Finishes with RESULT_OK and "from"="exit", the same result a failed Paytm
            // transaction gives, so the caller cannot tell those two apart.
            case R.id.ivBack:
                Intent intent = new Intent();
                intent.putExtra("from", "exit");
                setResult(RESULT_OK, intent);
                mActivity.finish();
                break;

            case R.id.ivPaytm:
                clickedMethod = "paytmPayment";
                Log.e("Balance--", "click");
                // The order ID and customer ID made here are passed through the checksum task
                // unchanged, so the checksum and the later Paytm order use the same values.
                String ORDERID = generateOrderId();
                Log.e("Balance---",ORDERID);
                String CUST_ID = Utils.generateCustId(SessionManager.getMobileNumber());
                Log.e("Balance----",CUST_ID);

                // The network call runs off the main thread. The task hands its result to
                // onStartTransaction from onPostExecute, which runs on the main thread.
                new callGenerateChecksum().execute(ORDERID, CUST_ID, payAmount);
                break;

            case R.id.llPayOnline:
                clickedMethod = "onlinePayment";
                callRazorPayAPI();
                break;
        }

    }

    /**
     * Opens Razorpay Checkout with amount, currency, prefill and theme options. The result comes
     * back through onPaymentSuccess or onPaymentError, which this activity implements as the
     * PaymentResultListener.
     */
    private void callRazorPayAPI() {
        /**
         * Instantiate Checkout
         */
        final Activity activity = mActivity;
        final Checkout co = new Checkout();

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Juice Shop");
            options.put("description", "Juice Subscription Payment");
            options.put("image", "http://juice-shop.example/img/logo.png");
            options.put("currency", "INR");
            // payAmount must be a whole number string. "250.50" or a null amount throws
            // NumberFormatException, which the catch below reports as a toast, and the checkout is
            // never opened.
            int amount = Integer.parseInt(payAmount);
            // Checkout takes the amount in the smallest currency unit, so "250" rupees is sent as
            // "25000".
            options.put("amount", String.valueOf(amount * 100));
            JSONObject preFill = new JSONObject();
            preFill.put("email", "");
            preFill.put("contact", SessionManager.getMobileNumber());
            preFill.put("name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            options.put("prefill", preFill);
            JSONObject themeObject = new JSONObject();
            themeObject.put("color", "#64BE00");
            options.put("theme", themeObject);
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * The name of the function has to be
     * onPaymentSuccess
     * Wrap your code in try catch, as shown, to ensure that this does not throw any exceptions
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // Saves the transaction ID and both amounts in SessionManager and sets the pending flag
        // before telling the server, so this data is still stored if the walletOnline reply never
        // arrives. The reply goes to onRetrofitResponse under the "onlinePayment" tag.
        try {

            razorPayId = razorpayPaymentID;
            SessionManager.setIsOnlinePaymentCalled(true);
            SessionManager.setTxnId(razorpayPaymentID);
            SessionManager.setPbal(payAmount);
            SessionManager.setWbal(getAmount);

            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("pbal",payAmount);
            hmap.put("wbal",getAmount);
            hmap.put("id1", razorpayPaymentID);

            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_juiceshop.walletOnline", mActivity, hmap, "onlinePayment", this, true, false, true, "POST");

        } catch (Exception e) {
            Logg.e(TAG, "Exception in onPaymentSuccess" + e);
        }
    }

    /**
     * The name of the function has to be
     * onPaymentError
     * Wrap your code in try catch, as shown, to ensure that this does not throw any exceptions
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int code, String response) {
        // Shows the gateway code and response text in a dialog that does not close the screen, so
        // the user can choose a gateway again.
        try {
            String message = "Payment failed: " + code + " " +response;
            showMessage(message, false);
        } catch (Exception e) {
            Logg.e(TAG, "Exception in onPaymentError" + e);
        }
    }

    /**
     * redirectToDashboard decides what OK does. When true, it marks SatvrasApp.paymentType as
     * "Paid" and finishes with "from"="submit". When false, it only dismisses the dialog and the
     * user stays on this screen.
     */
    private void showMessage(String message, final boolean redirectToDashboard) {
        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), message, getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
            @Override
            public void onClick(@NonNull DialogAction dialogAction, @NonNull MaterialDialog dialog) {
                if (dialogAction.equals(DialogAction.POSITIVE)) {
                    dialog.dismiss();
                    if (redirectToDashboard) {
                        Intent intentSubmit = new Intent();
                        intentSubmit.putExtra("from", "submit");
                        SatvrasApp.paymentType = "Paid";
                        setResult(RESULT_OK, intentSubmit);
                        mActivity.finish();
                    }
                } else if (dialogAction.equals(DialogAction.NEGATIVE)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Needs the checksum that callGenerateChecksum computed for the same ORDERID, CUST_ID and
     * txnAmount. The transaction runs against the production service.
     */
    public void onStartTransaction(String ORDERID, String checksumHash, String CUST_ID, String txnAmount) {

        PaytmPGService Service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<String, String>();

        // These values mirror the parameter string sent to GENERATE_CHECKSUM in
        // callGenerateChecksum. If a value is changed in one place but not the other, the order no
        // longer matches its checksum.
        paramMap.put("MID", "YOUR_PAYTM_MID");
        paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("WEBSITE", "YOUR_PAYTM_WEBSITE");
        paramMap.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + ORDERID);
        paramMap.put("CHECKSUMHASH", checksumHash);
        paramMap.put("ORDER_ID", ORDERID);
        paramMap.put("TXN_AMOUNT", txnAmount);
        paramMap.put("CUST_ID", CUST_ID);

        try {
            PaytmOrder Order = new PaytmOrder(paramMap);
            Service.initialize(Order, null);
            // The outcome comes back through the callback below. Only onTransactionResponse and
            // onTransactionCancel show anything to the user; the other callbacks only log.
            Service.startPaymentTransaction(this, true, true,
                    new PaytmPaymentTransactionCallback() {

                        @Override
                        public void onTransactionResponse(Bundle bundle) {
                            Logg.e(TAG, "Payment Transaction Success : == " + bundle.toString());
                            // TXNID is read before STATUS is checked, so paytmTxnId also holds the
                            // ID of a failed transaction.
                            paytmTxnId = bundle.getString("TXNID");

                            // Only a "TXN_SUCCESS" status, compared without regard to case, leads
                            // to the same walletOnline request the Razorpay path makes. The
                            // amounts sent are this activity's fields, not the txnAmount
                            // parameter.
                            if (bundle.getString("STATUS").equalsIgnoreCase("TXN_SUCCESS")) {

                                Logg.e(TAG, "paytm txnId ====> " + paytmTxnId);
                                SessionManager.setIsOnlinePaymentCalled(true);
                                SessionManager.setTxnId(paytmTxnId);
                                SessionManager.setPbal(payAmount);
                                SessionManager.setWbal(getAmount);
                                HashMap<String, String> hmap = new HashMap<>();
                                hmap.put("pbal", payAmount);
                                hmap.put("wbal", getAmount);
                                hmap.put("id1", paytmTxnId);
                                BaseFragmentActivity.callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_juiceshop.walletOnline", mActivity, hmap, "onlinePayment", ActivityNewPayMoneyOnline.this, true, false, true, "POST");


                            } else {
                                // When the user presses OK after a failed status, the screen
                                // finishes with the "exit" result.
                                Logg.e(TAG, "Payment Transaction Failed");
                                Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_payment_not_done), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                                    @Override
                                    public void onClick(@NonNull DialogAction dialogAction, @NonNull MaterialDialog materialDialog) {
                                        if (dialogAction.equals(DialogAction.POSITIVE)) {

                                            materialDialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.putExtra("from", "exit");
                                            setResult(RESULT_OK, intent);
                                            mActivity.finish();

                                        } else if (dialogAction.equals(DialogAction.NEGATIVE)) {
                                            materialDialog.dismiss();
                                        }
                                    }
                                });
                            }

                        }

                        @Override
                        public void networkNotAvailable() {
                            Logg.e(TAG, "Payment Transaction : Netword not Avaialable");
                        }

                        @Override
                        public void clientAuthenticationFailed(String inErrorMessage) {
                            Logg.e(TAG, "Payment Transaction : clientAuthenticationFailed == " + inErrorMessage);
                        }

                        @Override
                        public void someUIErrorOccurred(String inErrorMessage) {
                            Logg.e(TAG, "Payment Transaction someUIErrorOccurred === " + inErrorMessage);
                        }

                        @Override
                        public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                            Logg.e(TAG, "Payment Transaction : onErrorLoadingWebPage " + iniErrorCode + ", s == " + inErrorMessage + " s1===" + inFailingUrl);
                        }

                        @Override
                        public void onBackPressedCancelTransaction() {
                            Logg.e(TAG, "Payment Transaction : onBackPressedCancelTransaction ");
                        }

                        // A cancel shows the SDK's message in a plain dialog and leaves the screen
                        // open.
                        @Override
                        public void onTransactionCancel(String inErrorMessage, Bundle bundle) {
                            Logg.e(TAG, "Payment Transaction Failed == " + inErrorMessage.toString());
                            Utils.showBasic(mActivity, getString(R.string.app_name), inErrorMessage, getString(R.string.lbl_ok));
                        }

                    });
        } catch (Exception ex) {
            Logg.e(TAG, "exception == " + ex.getMessage());
        }

    }

    /**
     * Posts the Paytm order parameters to GENERATE_CHECKSUM and returns CHECKSUMHASH. An empty
     * string marks failure, whether the reply was null, had no such key or could not be parsed.
     */
    class callGenerateChecksum extends AsyncTask<String, Void, String> {

        /**
         * Copies of the execute() arguments kept for onPostExecute, which uses them to start the
         * transaction or to chain a retry with the same order ID.
         */
        private String ORDERID = "";
        private String CUST_ID = "";
        private String payAmount = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            JSONParser jsonParser = new JSONParser(mActivity);
            String CHECKSUMHASH = "";

            ORDERID = params[0];
            CUST_ID = params[1];
            payAmount = params[2];
            // The string is sent without URL encoding, and its values must stay in step with
            // paramMap in onStartTransaction.
            String param = "ORDER_ID=" + ORDERID +
                    "&MID=YOUR_PAYTM_MID" +
                    "&CUST_ID=" + CUST_ID +
                    "&CHANNEL_ID=WAP" +
                    "&INDUSTRY_TYPE_ID=Retail109" +
                    "&WEBSITE=YOUR_PAYTM_WEBSITE" +
                    "&TXN_AMOUNT=" + payAmount +
                    "&CALLBACK_URL=" + "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + ORDERID;
            JSONObject jsonObject = jsonParser.makeHttpRequest(Constants.GENERATE_CHECKSUM, "POST", param);
            // Counted before the result is checked, so every attempt counts whether it succeeds or
            // fails.
            apiCallIndex = apiCallIndex + 1;
            if (jsonObject != null) {
                Log.e(TAG, "CheckSum result2 ----- >>" + jsonObject.toString());
                try {
                    if (jsonObject.has("CHECKSUMHASH")) {
                        CHECKSUMHASH = jsonObject.getString("CHECKSUMHASH");
                    } else {
                        CHECKSUMHASH = "";
                    }
                    Logg.e(TAG, "CheckSum ====>> " + CHECKSUMHASH);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e(TAG, "CheckSum result ----- >> null");
            }

            return CHECKSUMHASH;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A non-empty checksum closes the progress dialog and starts the Paytm transaction.
            // The dialog stays up across retries, because showProgressDialog only creates one when
            // none exists.
            if (Utils.checkString(result)) {

                hideProgressDialog();
                onStartTransaction(ORDERID, result, CUST_ID, payAmount);
            } else {
                // Retry checksum generation until 20 attempts have been made
                if (apiCallIndex == 20) {
                    // On the 20th failed attempt the task stops retrying, tells the user it cannot
                    // connect and resets the counter for the next tap.
                    hideProgressDialog();
                    Logg.e(TAG, "apiCallIndex ===> " + apiCallIndex);
                    Utils.showBasic(mActivity, "", getString(R.string.message_unable_to_connect), getString(R.string.lbl_ok));
                    apiCallIndex = 0;

                } else {
                    // Each retry is a fresh AsyncTask, because an AsyncTask instance can be
                    // executed only once.
                    new callGenerateChecksum().execute(ORDERID, CUST_ID, payAmount);
                }
            }
        }
    }

    /**
     * Joins the prefix, the current time in milliseconds and a random number from 0 to 9999 with
     * no padding. For example, time 1000 and random 42 give "PAYTMORDER100042".
     */
    private String generateOrderId() {
        Random r = new Random();
        String orderId = "PAYTMORDER" + System.currentTimeMillis() + r.nextInt(10000);
        return orderId;
    }

    /**
     * Holds the one progress dialog. null means none is showing, which lets showProgressDialog
     * avoid stacking dialogs during retries.
     */
    public CustomLoaderDialog cm = null;

    private void showProgressDialog() {
        if (cm == null) {
            cm = new CustomLoaderDialog(mActivity);
            cm.show(false);
        }
    }

    /**
     * Resets cm to null so the next showProgressDialog creates a new dialog. Nothing happens if no
     * dialog is showing.
     */
    private void hideProgressDialog() {
        if (cm != null && cm.isShowing()) {
            cm.hide();
            cm = null;
        }
    }

    /**
     * Closes any dialog still left by the checksum task when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }
}
