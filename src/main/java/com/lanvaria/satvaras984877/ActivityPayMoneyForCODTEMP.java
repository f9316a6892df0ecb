/*
 * Takes payment for a subscription order and then records the order on the server. A tap on the
 * Razorpay row opens Razorpay Checkout; a tap on the Paytm row fetches a checksum in the
 * background, retrying on failure, and then starts a Paytm transaction. Either success posts the
 * transaction id to the wallet endpoint, and onRetrofitResponse routes each reply by its tag. A
 * confirmed wallet credit triggers callPlaceOrderWSCOD, which deletes the existing sales order
 * first when isOrderExist is set and then saves a new one. clickedMethod, isOrderExist and
 * apiCallIndex are activity state that these callbacks read and change between steps.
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

import model.ItemModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements its own click, Retrofit response and Razorpay result callbacks, so every network
 * reply and payment result for this screen comes back into this one instance.
 */
public class ActivityPayMoneyForCODTEMP extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse, PaymentResultListener {

    private String TAG = getClass().getSimpleName();
    private ActivityPayMoneyForCODTEMP mActivity;
    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private LinearLayout llPayOnline, llPayCash, ivPaytm;

    private String selectedOrderId;
    private String getAmount;
    private String payAmount;
    private Bundle bundle;
    private TextViewCustomGeneric tvOr;
    private String deliveryDate;
    private boolean isOrderExist;
    private String customerAddress;
    private String addressOne, addressTwo, area, city, pincode;
    /**
     * Set from the Razorpay payment id in onPaymentSuccess; empty until a Razorpay payment
     * succeeds.
     */
    private String razorPayId = "";

    private String paytmTxnId = "";
    private String timeSlot = "";
    /**
     * Records which payment path the user took ("onlinePayment" or "paytmPayment" in the shown
     * code), so the placeOrder response can choose the follow-up after the order is saved.
     */
    private String clickedMethod = "";
    /**
     * Non-null only while the loader from showProgressDialog is showing; hideProgressDialog sets
     * it back to null.
     */
    public CustomLoaderDialog cm = null;
    private String trialKitQuantity = "";
    /**
     * Counts checksum requests across the whole chain of retry tasks; it lives on the activity
     * because each retry is a new task instance.
     */
    private int apiCallIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_money_for_gift);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        Log.e("kk-11","em j");
        // The amounts, slot, date and order id read here are used later to build the wallet and
        // sales-order requests.
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
            Log.e("kk-11","gdg j");

            payAmount = bundle.getString("payAmount");
            getAmount = bundle.getString("getAmount");
            timeSlot = bundle.getString("timeSlot");
            deliveryDate = bundle.getString("deliveryDate");
            isOrderExist = bundle.getBoolean("isOrderExist");
            selectedOrderId = bundle.getString("selectedOrderId");
            // This value is replaced by the session address when findViews calls
            // assignPrimaryAddressToReviewAddress, so the sales order uses the session copy.
            customerAddress = bundle.getString("customerAddress");

            Log.e("kk-11","payAmount ===> " + payAmount);
            Log.e("kk-11","getAmount ===> " + getAmount);
            Log.e("kk-11","timeSlot ===> " + timeSlot);
            Log.e("kk-11","deliveryDate ===> " + deliveryDate);
            Log.e("kk-11","selectedOrderId ===> " + selectedOrderId);
            Log.e("kk-11","isOrderExist ===> " + isOrderExist);
            Log.e("kk-11","customerAddress ===> " + customerAddress);
        }

        // Must run after the extras are read, because it also loads the address fields from the
        // session.
        findViews();
    }

    /**
     * Binds the views, routes their clicks to onClick, and then copies the stored address into the
     * fields used for the order request.
     */
    private void findViews() {

        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        llPayOnline = (LinearLayout) findViewById(R.id.llPayOnline);
        tvOr = (TextViewCustomGeneric) findViewById(R.id.tvOr);
        llPayCash = (LinearLayout) findViewById(R.id.llPayCash);
        ivPaytm = (LinearLayout) findViewById(R.id.ivPaytm);

        ivBack.setOnClickListener(this);
        llPayOnline.setOnClickListener(this);
        llPayCash.setOnClickListener(this);
        // llPayCash also gets this listener, but onClick has no case for its id, so a tap on it
        // changes nothing.
        ivPaytm.setOnClickListener(this);

        assignPrimaryAddressToReviewAddress();

    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            if (mRes != null) {
                Logg.e(TAG, "response ===> " + mRes.toString());

                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                // Reply to the wallet credit made after a Razorpay or Paytm success.
                if (responseTag.equals("onlinePayment")) {
                    // Success is recognised only by this exact message text, compared ignoring
                    // case; any other text is shown to the user as an error and no order is
                    // placed.
                    if (jsonObject.getString("message").equalsIgnoreCase("Your Recharge Successfully.Message Sent.")) {
                        // Clears the flag set in onPaymentSuccess or the Paytm callback, then
                        // shows the success dialog and starts order placement without waiting for
                        // the user to tap.
                        SessionManager.setIsOnlinePaymentCalled(false);

                        showMessage(getString(R.string.message_payment_success), true);

                        callPlaceOrderWSCOD();
                    }
                    else {

                        showMessage(jsonObject.getString("message"), false);
                    }
                }
                else if (responseTag.equals("getBalance")) {

                    if (jsonObject.has("message")) {

                        JSONObject messageObject = jsonObject.getJSONObject("message");

                        // optDouble returns NaN for a missing key, and the cast turns NaN into 0;
                        // a value such as 150.75 is truncated to 150.
                        long availableBalance = (long) messageObject.optDouble("AvailableBalance");
                        long walletBalance = (long) messageObject.optDouble("WalletBalance");

                        SessionManager.setAvailableBalance(availableBalance);
                        SessionManager.setWalletBalance(walletBalance);

                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_cash_request_called_successfully), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                // OK sends the user to the home screen, clearing activities above
                                // it, and closes this one.
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();

                                    Intent intentHome = new Intent(mActivity, ActivityHome.class);
                                    intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
                                    startActivity(intentHome);

                                    mActivity.finish();
                                }
                                else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
                else if (responseTag.equals("deleteSalesOrder")) {

                    // The old order was deleted, so isOrderExist is cleared before calling again;
                    // the second call then takes the POST branch instead of deleting again.
                    if (jsonObject.getString("message").equalsIgnoreCase("ok")) {
                        isOrderExist = false;
                        callPlaceOrderWSCOD();
                    }
                }
                else if (responseTag.equals("placeOrder")) {

                    Logg.e(TAG, "W_PLACE_ORDER trial kit response ===> " + mRes.toString());

                    // A reply containing "docs" means the order was saved; without it nothing
                    // further happens.
                    if (jsonObject.has("docs")) {

                        if(clickedMethod.equalsIgnoreCase("onlinePayment")){

                            showMessage(getString(R.string.message_payment_success), true);

                        }
                        else if (clickedMethod.equalsIgnoreCase("cashPayment")){
                            // Balance refresh; its reply lands in the getBalance branch above,
                            // which stores both balances and shows the confirmation dialog.
                            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<String, String>(), "getBalance", this, false, false, true, "GET");
                        }
                        else if (clickedMethod.equalsIgnoreCase("paytmPayment")){

                            showMessage(getString(R.string.message_payment_success), true);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Logg.e(TAG, "onRetrofitResponse exception ===> " + ex.getMessage());
        }
    }

    /**
     * Errors from any request are ignored here, so a failed call leaves the screen as it is with
     * no message.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Returns "exit" in the result so the calling screen can tell the user left without
            // paying.
            case R.id.ivBack:

                Intent intent = new Intent();
                intent.putExtra("from", "exit");
                setResult(Activity.RESULT_OK, intent);
                mActivity.finish();

                break;

            case R.id.ivPaytm:
                clickedMethod = "paytmPayment";

                // A new order id is created on every tap, so each attempt is a separate Paytm
                // order.
                String ORDERID = generateOrderId();
                String CUST_ID = Utils.generateCustId(SessionManager.getMobileNumber());

                // The checksum must be fetched off the main thread before Paytm can start; the
                // task then calls onStartTransaction with these same values.
                new callGenerateChecksum().execute(ORDERID, CUST_ID, payAmount);

                break;

            case R.id.llPayOnline:

                clickedMethod = "onlinePayment";

                callRazorPayAPI();

                break;

        }
    }

    /**
     * Builds the Razorpay options and opens Checkout; the result returns through onPaymentSuccess
     * or onPaymentError.
     */
    private void callRazorPayAPI() {
        final Activity activity = mActivity;

        final Checkout co = new Checkout();

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Orchard Press");
            options.put("description", "Juice Subscription Payment");
            options.put("image", "http://orchardpress.example/img/logo.png");
            options.put("currency", "INR");
            // payAmount must be a whole number: "250" becomes 25000 in paise, while "250.50" or
            // null throws and ends in the error toast below.
            int amount = Integer.parseInt(payAmount);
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
        }
        catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON wallet document for a cash payment from the given amounts, customer and
     * current date; any JSON error is logged and an empty string is returned.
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
        }
        catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForCashRequest exception == " + ex.getMessage());
        }
        return strRequest;
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        try {
            razorPayId = razorpayPaymentID;

            // The flag stays true until the wallet reply carries the success message, so it
            // records a payment the server has not yet confirmed.
            SessionManager.setIsOnlinePaymentCalled(true);
            SessionManager.setTxnId(razorpayPaymentID);
            SessionManager.setPbal(payAmount);
            SessionManager.setWbal(getAmount);

            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("pbal", payAmount);
            hmap.put("wbal", getAmount);
            // Uses the same keys and endpoint as the Paytm success path, so the server receives
            // both gateways' payments in one format.
            hmap.put("id1", razorpayPaymentID);

            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.walletOnline", mActivity, hmap, "onlinePayment", this, true, false, true, "POST");
        }
        catch (Exception e) {
            Logg.e(TAG, "Exception in onPaymentSuccess" + e);
        }
    }

    @Override
    public void onPaymentError(int code, String response) {
        try {
            String message = "Payment failed: " + code + " " + response;
            showMessage(message, false);
        }
        catch (Exception e) {
            Logg.e(TAG, "Exception in onPaymentError" + e);
        }
    }

    /**
     * Shows a one-button dialog; with redirectToDashboard true, OK opens the product calendar over
     * a cleared stack, marks the app-wide paymentType as "Paid" and closes this screen.
     */
    private void showMessage(String message, final boolean redirectToDashboard) {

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

                        // Set only once the user confirms, so this stays unchanged if the dialog
                        // is dismissed another way.
                        SatvrasApp.paymentType = "Paid";

                        mActivity.finish();
                    }
                } else if (which.equals(DialogAction.NEGATIVE)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Starts a production Paytm payment with the checksum from callGenerateChecksum; the result
     * comes back through the callback object, not through onRetrofitResponse.
     */
    public void onStartTransaction(final String ORDERID, String checksumHash, String CUST_ID, String txnAmount) {

        PaytmPGService Service = PaytmPGService.getProductionService();

        Map<String, String> paramMap = new HashMap<>();

        // These values repeat the ones sent in the checksum request in doInBackground; changing
        // one here without changing it there makes the checksum no longer cover the request.
        paramMap.put("MID" , "YOUR_PAYTM_MID");
        paramMap.put("INDUSTRY_TYPE_ID" , "Retail109");
        paramMap.put("CHANNEL_ID" , "WAP");
        paramMap.put("WEBSITE" , "SatvarasWAP");
        paramMap.put("CALLBACK_URL" ,"https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+ORDERID);
        paramMap.put("CHECKSUMHASH" , checksumHash);
        paramMap.put("ORDER_ID" , ORDERID);
        paramMap.put("TXN_AMOUNT" , txnAmount);
        paramMap.put("CUST_ID" , CUST_ID);

        try {
            PaytmOrder Order = new PaytmOrder(paramMap);

            Service.initialize(Order,null);

            Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
                @Override
                public void onTransactionResponse(Bundle bundle) {
                    Logg.e(TAG, "Payment Transaction Success : == " + bundle.toString());

                    // TXNID is saved before the status check, so paytmTxnId also holds the id of a
                    // failed transaction.
                    paytmTxnId = bundle.getString("TXNID");

                    // Only TXN_SUCCESS credits the wallet; any other status shows the not-done
                    // dialog, whose OK returns "exit" to the caller like the back button.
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
                        // Needs the outer instance as listener because "this" here is the
                        // anonymous callback.
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.walletOnline", mActivity, hmap, "onlinePayment", ActivityPayMoneyForCODTEMP.this, true, false, true, "POST");
                    }
                    else {
                        Logg.e(TAG, "Payment Transaction Failed");

                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_payment_not_done), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                if (which.equals(DialogAction.POSITIVE)) {
                                    dialog.dismiss();

                                    Intent intent = new Intent();
                                    intent.putExtra("from", "exit");
                                    setResult(Activity.RESULT_OK, intent);
                                    mActivity.finish();
                                }
                                else if (which.equals(DialogAction.NEGATIVE)) {
                                    dialog.dismiss();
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
                public void onErrorLoadingWebPage(int errorCode, String description, String failingUrl) {
                    Logg.e(TAG, "Payment Transaction : onErrorLoadingWebPage " + errorCode + ", s == " + description + " s1===" + failingUrl);
                }

                @Override
                public void onBackPressedCancelTransaction() {
                    Logg.e(TAG, "Payment Transaction : onBackPressedCancelTransaction ");
                }

                @Override
                public void onTransactionCancel(String inErrorMessage, Bundle bundle) {
                    Logg.e(TAG, "Payment Transaction Failed == " + inErrorMessage.toString());
                    Utils.showBasic(mActivity, getString(R.string.app_name), inErrorMessage, getString(R.string.lbl_ok));
                }
            });
        }
        catch (Exception ex) {
            Logg.e(TAG, "exception == " + ex.getMessage());
        }
    }

    /**
     * Prefixes the current time in milliseconds with a random 0 to 9999 suffix, without padding:
     * time 1234 and random 56 give "PAYTMORDER123456".
     */
    private String generateOrderId() {

        Random r = new Random();
        String orderId = "PAYTMORDER" + System.currentTimeMillis() + r.nextInt(10000);
        return orderId;
    }

    /**
     * Creates a loader only when none exists, so calls made while one is showing create no second
     * dialog.
     */
    private void showProgressDialog() {
        if (cm == null) {
            cm = new CustomLoaderDialog(mActivity);
            cm.show(false);
        }
    }

    private void hideProgressDialog() {
        // Clearing the field after hiding lets the next showProgressDialog create a fresh loader.
        if (cm != null && cm.isShowing()) {
            cm.hide();
            cm = null;
        }
    }

    /**
     * Fetches the Paytm checksum for one order and either starts the transaction or schedules
     * another attempt with the same values.
     */
    class callGenerateChecksum extends AsyncTask<String, Void, String> {

        /**
         * Copies of the request values kept on the task so onPostExecute can pass them to
         * onStartTransaction or to the retry task.
         */
        private String ORDERID = "";
        private String CUST_ID = "";
        private String payAmount = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader stays up through all retries, because only the success path and the
            // final-failure path hide it.
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            JSONParser jsonParser = new JSONParser(mActivity);

            String CHECKSUMHASH = "";

            ORDERID = params[0];
            CUST_ID = params[1];
            payAmount = params[2];

            // Form-encoded body for the checksum service; order id and customer id are sent
            // without URL encoding.
            String param = "ORDER_ID="+ ORDERID +"&MID=YOUR_PAYTM_MID&CUST_ID="+ CUST_ID +"&CHANNEL_ID=WAP&INDUSTRY_TYPE_ID=Retail109&WEBSITE=SatvarasWAP&TXN_AMOUNT="+ payAmount +"&CALLBACK_URL=https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+ ORDERID;

            JSONObject jsonObject = jsonParser.makeHttpRequest(Constants.GENERATE_CHECKSUM, "POST", param);
            // Counted whether or not the request succeeds, so each attempt uses up one of the 20.
            apiCallIndex++;

            if (jsonObject != null) {
                Logg.e(TAG, "CheckSum result2 ----- >>" + jsonObject.toString());

                try {
                    if (jsonObject.has("CHECKSUMHASH")) {
                        CHECKSUMHASH = jsonObject.getString("CHECKSUMHASH");
                    }
                    else {
                        CHECKSUMHASH = "";
                    }

                    Logg.e(TAG, "CheckSum ====>> " + CHECKSUMHASH);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Logg.e(TAG, "CheckSum result ----- >> null");
            }

            // Returns an empty string when the response is null or has no CHECKSUMHASH, which
            // onPostExecute treats as a failure.
            return CHECKSUMHASH;
        }

        @Override
        protected void onPostExecute(String checksumHash) {
            super.onPostExecute(checksumHash);

            // With a usable hash the loader is hidden before the Paytm screen opens.
            if (Utils.checkString(checksumHash)) {
                hideProgressDialog();
                onStartTransaction(ORDERID, checksumHash, CUST_ID, payAmount);
            }
            else {
                // Retry checksum generation until 20 attempts have been made
                if (apiCallIndex == 20) {
                    hideProgressDialog();
                    Logg.e(TAG, "apiCallIndex ===> " + apiCallIndex);
                    Utils.showBasic(mActivity, "", getString(R.string.message_unable_to_connect), getString(R.string.lbl_ok));
                    apiCallIndex = 0;
                }
                else {
                    // Each retry is a new task, since a started AsyncTask cannot be run again.
                    new callGenerateChecksum().execute(ORDERID, CUST_ID, payAmount);
                }
            }
        }
    }

    /**
     * Builds the sales-order document before choosing the request; with isOrderExist set only the
     * DELETE goes out, and the deleteSalesOrder reply later calls this method again to send the
     * POST.
     */
    private void callPlaceOrderWSCOD() {

        String doc = getRequestStringForPlaceOrderCOD(deliveryDate);

        Logg.e(TAG, " place order request =====> " + doc);

        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);

        if (isOrderExist) {
            Logg.e(TAG, "<======= Delete and the Place Order Called =======>");

            String orderUrl = "/api/resource/Sales Order/" + selectedOrderId;
            // Passes mActivity as the listener, which is this same instance, so the reply comes to
            // onRetrofitResponse under "deleteSalesOrder".
            callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "deleteSalesOrder", mActivity, true, false, true, "DELETE");
        }
        else {
            Logg.e(TAG, "<======= Place Order Called =======>");
            // An empty path with cmd "frappe.desk.form.save.savedocs" saves the document through
            // the server's generic save command; the reply returns as "placeOrder".
            callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", this, true, false, true, "POST");
        }
    }

    /**
     * Replaces the address fields, including customerAddress from the intent, with the values
     * stored in the session.
     */
    private void assignPrimaryAddressToReviewAddress() {
        addressOne = SessionManager.getAddressOne();
        addressTwo = SessionManager.getAddressTwo();
        area = SessionManager.getArea();
        city = SessionManager.getCity();
        pincode = SessionManager.getPincode();
        customerAddress = SessionManager.getCustomerAddress();
    }

    private String getSelectedAddress() {
        // Java concatenation writes a null part as "null", so a missing field shows up inside the
        // address text.
        return addressOne + ", " + addressTwo + ", " + area + ", " + city + ", " + pincode;
    }

    /**
     * Builds the sales-order JSON from payAmount, the session customer data and the app-wide cart;
     * an empty cart or any JSON error gives an empty string.
     */
    private String getRequestStringForPlaceOrderCOD(String deliveryDate) {

        String requestInString = "";

        try {
            String fullAddress = getSelectedAddress();

            JSONObject requestObject = new JSONObject();

            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            // payAmount fills every total field except grand_total, which is sent as an empty
            // string.
            requestObject.put("base_rounded_total", payAmount);
            requestObject.put("base_grand_total", payAmount);
            requestObject.put("customer_address", customerAddress);
            requestObject.put("contact_mobile", SessionManager.getMobileNumber());
            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            requestObject.put("delivery_date", deliveryDate);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Satvaras");
            requestObject.put("total", payAmount);
            requestObject.put("name", "New Sales Order 1");
            requestObject.put("address_display", fullAddress);
            requestObject.put("__unsaved", "1");
            requestObject.put("delivery_status", "Not Delivered");
            requestObject.put("customer_group", "Individual");
            requestObject.put("shipping_address", fullAddress);
            requestObject.put("apply_discount_on", "Grand Total");
            requestObject.put("doctype", "Sales Order");
            requestObject.put("transaction_date", deliveryDate);
            requestObject.put("status", "Draft");
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestObject.put("billing_status", "Not Billed");
            requestObject.put("order_type", "Sales");
            requestObject.put("owner", SessionManager.getMobileNumber());
            requestObject.put("base_total", payAmount);
            requestObject.put("rounded_total", payAmount);
            requestObject.put("customer_name", SessionManager.getFirstName() + ' ' + SessionManager.getLastName());
            requestObject.put("base_net_total", payAmount);
            requestObject.put("net_total", payAmount);
            requestObject.put("delivery_time", SessionManager.getDeliveryTime());

            // A positive stored balance marks the order as a subscription; the same test picks the
            // item rate below.
            if (SessionManager.getAvailableBalance() > 0) {
                requestObject.put("order_category", "Sales_Subscription");

            } else {
                requestObject.put("order_category", "Sales");
            }

            requestObject.put("payment", "Paid");

            // The document is serialised only inside this branch, so with an empty cart the method
            // returns "".
            if (SatvrasApp.itemDataList.size() > 0) {

                JSONArray itemsArray = new JSONArray();
                int indexValue = 1;

                for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {

                    ItemModel itemModel = SatvrasApp.itemDataList.get(i);

                    JSONObject itemObject = new JSONObject();

                    // Looks up the cart quantity by the item's getImages value, not by its name.
                    int itemQty = getItemQuantity(itemModel.getImages());

                    // Items with a quantity of 0 are left out, and indexValue counts only the
                    // items kept: quantities 2, 0 and 1 give idx 1 and 2.
                    if (itemQty > 0) {

                        itemObject.put("warehouse", "Finished Goods - S");
                        itemObject.put("uom", "Unit");
                        itemObject.put("docstatus", "0");
                        itemObject.put("parent", "New Sales Order 1");
                        itemObject.put("idx", "" + indexValue);
                        itemObject.put("name", "New Sales Order Item " + indexValue);
                        itemObject.put("item_name", itemModel.getName());
                        itemObject.put("stock_uom", "Unit");
                        itemObject.put("cost_center", "Main - S");
                        itemObject.put("expense_account", "Cost of Goods Sold - S");
                        itemObject.put("income_account", "Sales - S");
                        itemObject.put("qty", String.valueOf(itemQty));
                        itemObject.put("doctype", "Sales Order Item");
                        itemObject.put("parentfield", "item");

                        // Subscriber rate when the balance is positive or firstRechargePopup is
                        // set; otherwise the standard rate.
                        if (SessionManager.getAvailableBalance() > 0) {
                            //subscription
                            itemObject.put("rate", "" + itemModel.getSubscriber_rate());
                        }
                        else if (SatvrasApp.firstRechargePopup) {

                            itemObject.put("rate", "" + itemModel.getSubscriber_rate());
                        }
                        else {
                            itemObject.put("rate", "" + itemModel.getStandardRate());
                        }

                        itemObject.put("owner", SessionManager.getMobileNumber());
                        itemObject.put("item_group", "Products");
                        itemObject.put("description", itemModel.getName());
                        itemObject.put("item_code", itemModel.getName());
                        itemObject.put("parenttype", "Sales Order");

                        itemsArray.put(itemObject);

                        indexValue++;
                    }
                }

                // If every item has a quantity of 0 the order is still sent, with an empty items
                // array.
                requestObject.put("items", itemsArray);

                requestInString = requestObject.toString();
            }
        }
        catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }

        return requestInString;
    }

    /**
     * Returns the quantity stored for the key matching name ignoring case; the last match wins,
     * and no match or a non-numeric value gives 0.
     */
    private int getItemQuantity(String name) {
        int qty = 0;

        String quantity = "0";

        if (SatvrasApp.productListQuantity.size() > 0) {
            for (String key : SatvrasApp.productListQuantity.keySet()) {
                if (key.equalsIgnoreCase(name)) {
                    quantity = SatvrasApp.productListQuantity.get(key);
                }

                // Logs on every key, so the logged value is the last match found so far, not this
                // key's quantity.
                Logg.e(TAG, "cart item quantity ---> " + quantity);
            }
        }

        try {
            qty = Integer.parseInt(quantity);
        } catch (Exception ex) {
            Logg.e(TAG, "");
        }

        return qty;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loader if a checksum task is still running when the screen is destroyed.
        hideProgressDialog();
    }
}
