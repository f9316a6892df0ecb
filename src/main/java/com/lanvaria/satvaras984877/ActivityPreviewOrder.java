/*
 * Shows a review screen for a cart before it is ordered, with the delivery date, time and address
 * at the top and a horizontal strip of cart thumbnails, then turns an Order tap into a chain of
 * server calls. onClick picks one of three Sales Order builders from the wallet balance, the order
 * total and SatvrasApp.firstRechargePopup: cash on delivery for the full total, cash for the part
 * the balance does not cover, or fully paid. When an earlier order exists, it is deleted first and
 * the prepared doc is posted from the delete response. onRetrofitResponse routes each reply by its
 * tag: placeOrder may post a cash Wallet doc, then getBalance refreshes the stored balances and
 * opens the confirmation screen. The flags isDraft and isDraftForRemainder, the returned order
 * name and the static spinner dialog1 carry state between these asynchronous steps.
 */
package com.lanvaria.satvaras984877;

import common.Constants;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import common.Logg;
import common.SessionManager;
import common.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import model.AddressModel;
import model.ItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the four tappable views and as the RetroFitResponse receiver
 * for every callWB made here. Each call passes this activity, so every reply comes back to
 * onRetrofitResponse or onRetrofitError and is told apart only by its response tag string.
 */
public class ActivityPreviewOrder extends BaseFragmentActivity implements View.OnClickListener, RetroFitResponse {

    private String TAG = getClass().getSimpleName();
    /**
     * Holds the same object as this and is assigned in onCreate. It is used as the Context inside
     * anonymous callbacks, where this would refer to the callback object instead.
     */
    private ActivityPreviewOrder mActivity;
    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private TextView tvDeliveryDate, tvDeliveryTime;
    private ImageView ivChangeDeliveryTime;
    private ImageView ivChangeAddress;
    private TextView tvDeliveryAddress;
    private HorizontalScrollView hsvItems;
    private LinearLayout llProductImages;
    private TextView tvOrder;
    private Bundle bundle;
    /**
     * totalCartProductQty, isOrderExist, selectedOrderId, deliveryDate and totalAmount are read
     * from the launching intent's extras. When the intent has no extras they keep Java defaults of
     * 0, false and null.
     */
    private int totalCartProductQty;
    /**
     * Names the Sales Order resource that is deleted before re-posting, used only when
     * isOrderExist is true.
     */
    private String selectedOrderId;
    private boolean isOrderExist;
    /**
     * Compared in onClick with today's date formatted as yyyy-MM-dd, and sent by each builder as
     * both delivery_date and transaction_date, so that pattern is the form the same-day check
     * expects.
     */
    private String deliveryDate;
    /**
     * Sent as customer_address in every order doc. It is set from the session in onCreate,
     * replaced by the picked AddressModel's name in setPrimaryAddressToReviewAddress, and read
     * again from the session each time Order is tapped.
     */
    private String customerAddress;
    /**
     * Integer order total written into every total field of the order doc and used for the cash
     * amounts. For example, with a total of 500 and a balance of 200, the remainder flow collects
     * 300.
     */
    private int totalAmount;
    /**
     * Static, so one spinner is shared by every instance of this screen. It is built and shown at
     * the start of each ordering branch, then dismissed on a missing address, on a network error
     * or after the getBalance reply.
     */
    private static ACProgressFlower dialog1;

    TextView tvBalanceQtyRegular, tvBalanceNameRegular;
    TextView tvHeartQtyRegular, tvHeartNameRegular;
    TextView tvEnergyNameRegular, tvEnergyQtyRegular;
    TextView tvPowerQtyRegular, tvPowerNameRegular;
    TextView tvWheatGrassNameRegular, tvWheatGrassQtyRegular;
    TextView tvKesarMangoBoxQtyRegular, tvKesarMangoBoxNameRegular;

    /**
     * The review address parts. They are seeded from the session, replaced by the address chosen
     * in ActivitySetPreviewAddress, and joined by getSelectedAddress. addressOne starts as "", so
     * getSelectedAddress reports no address until a value is assigned.
     */
    private String addressOne = "";
    private String addressTwo;
    private String area;
    private String city;
    private String pincode;
    /**
     * Set when the full total is to be paid in cash. The placeOrder reply then posts a cash Wallet
     * doc for totalAmount and clears the flag.
     */
    boolean isDraft = false;
    /**
     * Set when the balance covers only part of the total. The placeOrder reply posts a cash Wallet
     * doc for the uncovered part, and the cashPayment reply clears the flag and requests the
     * balance.
     */
    boolean isDraftForRemainder = false;
    /**
     * Order name that the server returns in the placeOrder reply. It links the cash Wallet doc
     * through sales_order and is passed to the confirmation screen as SalesOrderNumber.
     */
    String name="";
    /**
     * Order doc kept across the delete-then-place sequence. A builder stores it before the DELETE,
     * and the deleteSalesOrder reply posts it.
     */
    String placeOrderDoc;
    /**
     * Reads the session address and the intent extras before binding views, because findViews
     * formats deliveryDate and builds the thumbnail strip right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_order);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mActivity = ActivityPreviewOrder.this;
        // Fills the review address fields from the session. The label shown first is built
        // separately in findViews, also from the session.
        assignPrimaryAddressToReviewAddress();
        bundle = getIntent().getExtras();
        // Without extras, deliveryDate stays null and totalCartProductQty stays 0, so the Order
        // tap falls into the empty-cart branch or fails at the same-day comparison.
        if (bundle != null) {
            totalCartProductQty = bundle.getInt("totalCartProductQty");
            isOrderExist = bundle.getBoolean("isOrderExist");
            selectedOrderId = bundle.getString("selectedOrderId");
            deliveryDate = bundle.getString("deliveryDate");
            totalAmount = bundle.getInt("totalAmount");
        }
        findViews();
    }

    private void assignPrimaryAddressToReviewAddress() {
        addressOne = SessionManager.getAddressOne();
        addressTwo = SessionManager.getAddressTwo();
        area = SessionManager.getArea();
        city = SessionManager.getCity();
        pincode = SessionManager.getPincode();
        customerAddress = SessionManager.getCustomerAddress();
    }

    /**
     * Binds the views, wires the click targets, fills the date, time and address labels, then
     * builds the product strip. It must run after deliveryDate is set and after setContentView.
     */
    private void findViews() {
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvDeliveryDate = (TextView) findViewById(R.id.tvDeliveryDate);
        tvDeliveryTime = (TextView) findViewById(R.id.tvDeliveryTime);
        ivChangeDeliveryTime = (ImageView) findViewById(R.id.ivChangeDeliveryTime);
        ivChangeAddress = (ImageView) findViewById(R.id.ivChangeAddress);
        tvDeliveryAddress = (TextView) findViewById(R.id.tvDeliveryAddress);
        hsvItems = (HorizontalScrollView) findViewById(R.id.hsvItems);
        llProductImages = (LinearLayout) findViewById(R.id.llProductImages);
        tvOrder = (TextView) findViewById(R.id.tvOrder);

        // All four listeners lead to onClick, which switches on the id of the tapped view.
        ivBack.setOnClickListener(this);
        ivChangeDeliveryTime.setOnClickListener(this);
        ivChangeAddress.setOnClickListener(this);
        tvOrder.setOnClickListener(this);

        // The first label joins address one, address two, city and pincode with no area. Labels
        // set later through getSelectedAddress also include the area.
        String fullAddress = SessionManager.getAddressOne() + ", " + SessionManager.getAddressTwo() + ", " + SessionManager.getCity() + ", " + SessionManager.getPincode();
        tvDeliveryAddress.setText(fullAddress);
        tvDeliveryDate.setText(Utils.convertDateToddMMMyyyy(deliveryDate));
        // Shows the delivery time stored in the session. The delivery-time dialog in onClick
        // overwrites both the session value and this label.
        tvDeliveryTime.setText(SessionManager.getDeliveryTime());

        tvBalanceQtyRegular = (TextView) findViewById(R.id.tvBalanceQtyRegular);
        tvBalanceNameRegular = (TextView) findViewById(R.id.tvBalanceNameRegular);

        tvHeartQtyRegular = (TextView) findViewById(R.id.tvHeartQtyRegular);
        tvHeartNameRegular = (TextView) findViewById(R.id.tvHeartNameRegular);

        tvEnergyNameRegular = (TextView) findViewById(R.id.tvEnergyNameRegular);
        tvEnergyQtyRegular = (TextView) findViewById(R.id.tvEnergyQtyRegular);

        tvPowerQtyRegular = (TextView) findViewById(R.id.tvPowerQtyRegular);
        tvPowerNameRegular = (TextView) findViewById(R.id.tvPowerNameRegular);

        tvWheatGrassNameRegular = (TextView) findViewById(R.id.tvWheatGrassNameRegular);
        tvWheatGrassQtyRegular = (TextView) findViewById(R.id.tvWheatGrassQtyRegular);

        tvKesarMangoBoxQtyRegular = (TextView) findViewById(R.id.tvKesarMangoBoxQtyRegular);
        tvKesarMangoBoxNameRegular = (TextView) findViewById(R.id.tvKesarMangoBoxNameRegular);
        // Called last, because it needs hsvItems and llProductImages to be bound already.
        addViewToHSV();
    }

    /**
     * Handles back, address change, delivery-time change and Order. The Order branch first refuses
     * a same-day delivery, then splits on whether the available balance is zero or less, and on
     * how it compares with totalAmount.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivChangeAddress:
                // The picker's result returns to onActivityResult under
                // Constants.SET_PREVIEW_ADDRESS.
                Intent intent = new Intent(mActivity, ActivitySetPreviewAddress.class);
                startActivityForResult(intent, Constants.SET_PREVIEW_ADDRESS);
                break;
            case R.id.ivChangeDeliveryTime:
                new MaterialDialog.Builder(this)
                        .title(R.string.lbl_select_your_delivery_time)
                        .items(R.array.list_delivery_time)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Stores the chosen time in the session, because each order
                                // builder reads delivery_time from SessionManager rather than from
                                // this label.
                                SessionManager.setDeliveryTime(text.toString());
                                tvDeliveryTime.setText(text.toString());
                            }
                        })
                        .show();
                break;
            case R.id.tvOrder:
                // Reads customerAddress from the session again, so every order doc built after
                // this tap takes customer_address from SessionManager.
                customerAddress = SessionManager.getCustomerAddress();
                Log.e("delivery_date_", deliveryDate);
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = df.format(c);
                // Today's date in yyyy-MM-dd form is compared with deliveryDate, ignoring case.
                // When the two strings are equal, the order is refused with a toast and nothing is
                // sent.
                if (formattedDate.equalsIgnoreCase(deliveryDate)) {
                    Toast.makeText(this, "You can not place order on same date.", Toast.LENGTH_LONG).show();
                } else {

                    // A balance of zero or less leads to cash on delivery, or to the pay-online
                    // choice when firstRechargePopup is false. Any positive balance goes to the
                    // else branch further down.
                    if (SessionManager.getAvailableBalance() <= 0) {
                        dialog1 = new ACProgressFlower.Builder(mActivity)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                .themeColor(Color.WHITE)
                                .fadeColor(Color.DKGRAY).build();
                        dialog1.show();
                        // When firstRechargePopup is true, the order is placed at once as cash on
                        // delivery without asking the user to choose a payment mode.
                        if (SatvrasApp.firstRechargePopup==true) {
                            // Both the intent's product count and the app-wide quantity map must
                            // be non-empty. Otherwise this branch does nothing further, and the
                            // spinner shown just above stays on screen.
                            if (totalCartProductQty > 0 && SatvrasApp.productListQuantity.size() > 0) {
                                // getSelectedAddress returns "" when address one is empty. The
                                // spinner is then dismissed and the user is asked for an address
                                // instead of an order being sent.
                                if (getSelectedAddress().equalsIgnoreCase("")) {
                                    if (dialog1.isShowing()) {
                                        dialog1.dismiss();
                                    }
                                    Toast.makeText(this, "Please add address", Toast.LENGTH_LONG).show();
                                } else {
                                    callPlaceOrderWSCOD();
                                }
                                if (SatvrasApp.firstRechargePopup!=true)
                                {
                                    isDraft=true;
                                }
                            }
                        } else {

                            // Offers COD as the positive action and Pay Online as the negative
                            // one. For example, with a balance of 0 and a total of 350, the
                            // message reads "Your balance is Rs.0. You need to pay 350 Online or
                            // by cash on delivery."
                            Utils.showBasicWithAction(mActivity, getString(R.string.app_name), "Your balance is Rs." +
                                            SessionManager.getAvailableBalance() + ". You need to pay " + totalAmount + " Online or by cash on delivery.", "COD", "Pay Online",
                                    new InterfaceCallBackAction() {
                                        @Override
                                        public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                            // COD places the order through callPlaceOrderWSCOD,
                                            // after the same product and address checks as the
                                            // branch above.
                                            if (which.equals(DialogAction.POSITIVE)) {
                                                dialog.dismiss();
                                                if (totalCartProductQty > 0 && SatvrasApp.productListQuantity.size() > 0) {
                                                    if (getSelectedAddress().equalsIgnoreCase("")) {
                                                        Toast.makeText(mActivity, "Please add address", Toast.LENGTH_LONG).show();
                                                        if (dialog1.isShowing()) {
                                                            dialog1.dismiss();
                                                        }
                                                    } else {
                                                        callPlaceOrderWSCOD();
                                                    }
                                                    // This callback is reached only when
                                                    // firstRechargePopup was false, so isDraft is
                                                    // normally set here. The placeOrder reply then posts
                                                    // a cash Wallet doc for the whole totalAmount.
                                                    if (SatvrasApp.firstRechargePopup!=true)
                                                    {
                                                        isDraft=true;
                                                    }
                                                }
                                            } else if (which.equals(DialogAction.NEGATIVE)) {
                                                // Pay Online hands the order details to
                                                // ActivityPayMoneyForCODTEMP and places no order
                                                // from this screen.
                                                dialog.dismiss();
                                                if (dialog1.isShowing()) {
                                                    dialog1.dismiss();
                                                }
                                                Intent intent = new Intent(mActivity, ActivityPayMoneyForCODTEMP.class);
                                                intent.putExtra("isOrderExist", isOrderExist);
                                                intent.putExtra("selectedOrderId", selectedOrderId);
                                                intent.putExtra("deliveryDate", deliveryDate);
                                                intent.putExtra("fromScreen", "PreviewOrder");
                                                // Both amounts are passed as strings built from
                                                // totalAmount, and the two tags fromScreen and from
                                                // both carry "PreviewOrder".
                                                intent.putExtra("payAmount", "" + totalAmount);
                                                intent.putExtra("getAmount", "" + totalAmount);
                                                intent.putExtra("from", "PreviewOrder");
                                                intent.putExtra("customerAddress", customerAddress);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                        }
                    } else {
                        // A positive balance is handled here. Comparing it with totalAmount picks
                        // the remainder flow or the fully paid flow.
                        dialog1 = new ACProgressFlower.Builder(mActivity)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                .themeColor(Color.WHITE)
                                .fadeColor(Color.DKGRAY).build();
                        dialog1.show();
                        Log.e("k-k-k-1-", totalAmount + "");
                        Log.e("k-k-k-2-", SessionManager.getAvailableBalance() + "");
                        if (totalCartProductQty > 0 && SatvrasApp.productListQuantity.size() > 0) {
                            // For example, with a balance of 200 and a total of 500, the remainder
                            // flow is used and 300 is collected in cash. A balance of 500 or more
                            // takes the paid flow.
                            if (SessionManager.getAvailableBalance() < totalAmount) {
                                if (getSelectedAddress().equalsIgnoreCase("")) {
                                    if (dialog1.isShowing()) {
                                        dialog1.dismiss();
                                    }
                                    Toast.makeText(this, "Please add address", Toast.LENGTH_LONG).show();
                                } else {
                                    callPlaceOrderWSRemaning();
                                }
                                // When firstRechargePopup is false, the placeOrder reply posts a
                                // cash Wallet doc for totalAmount minus the balance and defers
                                // getBalance until the cashPayment reply.
                                if (SatvrasApp.firstRechargePopup!=true)
                                {
                                    isDraftForRemainder=true;
                                }

                            } else {
                                if (getSelectedAddress().equalsIgnoreCase("")) {
                                    if (dialog1.isShowing()) {
                                        dialog1.dismiss();
                                    }
                                    Toast.makeText(this, "Please add address", Toast.LENGTH_LONG).show();

                                } else {
                                    callPlaceOrderWS();
                                }
                            }
                        } else {
                            // With an empty cart and an existing order, the order is deleted. The
                            // deleteSalesOrder reply then skips re-posting and goes straight to
                            // getBalance and the confirmation screen.
                            if (isOrderExist) {
                                Logg.e(TAG, "<======= Delete Order Called =======>");
                                String orderUrl = "/api/resource/Sales Order/" + selectedOrderId;
                                // A DELETE on the Sales Order resource path. Its reply is routed
                                // by the "deleteSalesOrder" tag.
                                callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "deleteSalesOrder", mActivity, true, false, true, "DELETE");
                            } else {
                                Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_add_atlest_one_product), getString(R.string.lbl_ok));
                            }
                        }

                    }

                }
                break;
        }
    }

    /**
     * A null response is ignored. Otherwise the response's string form is parsed as JSON and
     * routed by responseTag. Any exception, including a missing key read with getString, is logged
     * and ends handling for that reply.
     */
    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        if (mRes != null) {
            try {
                Log.e(TAG, "generalresponse ===> " + mRes.toString());

                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                if (responseTag.equals("placeOrder")) {
                    // A placeOrder reply without "docs" is ignored, so no Wallet doc, balance
                    // refresh or navigation follows.
                    if (jsonObject.has("docs")) {
                        Log.e(TAG, "W_PLACE_ORDER response ===> " + jsonObject.getJSONArray("docs"));
                        // getString throws when docs[0] lacks base_grand_total or name. That ends
                        // handling before any of the steps below run.
                        Log.e("fsfsdff",jsonObject.getJSONArray("docs").getJSONObject(0).getString("base_grand_total"));
                        Log.e("fsfsdff---",jsonObject.getJSONArray("docs").getJSONObject(0).getString("name"));
                        // optDouble gives NaN for a missing key, and a cast of NaN to long is 0.
                        // Casting also truncates, so 249.75 is stored as 249.
                        long availableBalanceorder = (long) jsonObject.getJSONArray("docs").getJSONObject(0).optDouble("base_grand_total");
                        SessionManager.setOrderBalance(availableBalanceorder);
                        // The name must be set before getRequestStringForCashRequest runs, because
                        // that method copies it into the Wallet doc's sales_order field.
                        name = jsonObject.getJSONArray("docs").getJSONObject(0).getString("name");
                        if (isDraft==true)
                        {
                            isDraft = false;

                            // Full cash on delivery: the Wallet doc's payable and wallet amounts
                            // are both totalAmount.
                            String doc = getRequestStringForCashRequest(totalAmount, totalAmount);
                            com.paytm.pgsdk.Log.e(TAG, " place order request =====> " + doc);
                            HashMap<String, String> hmap = new HashMap<>();
                            hmap.put("cmd", "frappe.desk.form.save.savedocs");
                            hmap.put("action", "Save");
                            hmap.put("doc", doc);
                            callWB(Constants.BASE_URL, "", mActivity, hmap, "cashPayment", this, true, false, true, "POST");

                        }
                        if (isDraftForRemainder==true)
                        {
                            // The uncovered part is computed from the balance in the session at
                            // this moment. For example, 500 minus 200 gives a Wallet doc of 300
                            // for both amounts.
                            String doc = getRequestStringForCashRequest(totalAmount-SessionManager.getAvailableBalance(), totalAmount-SessionManager.getAvailableBalance());
                            com.paytm.pgsdk.Log.e(TAG, " place order request =====> " + doc);
                            HashMap<String, String> hmap = new HashMap<>();
                            hmap.put("cmd", "frappe.desk.form.save.savedocs");
                            hmap.put("action", "Save");
                            hmap.put("doc", doc);
                            callWB(Constants.BASE_URL, "", mActivity, hmap, "cashPayment", this, true, false, true, "POST");

                        }
                        // After any placed order, firstRechargePopup becomes false, so later taps
                        // in this process take the non-first branches and their pricing.
                        SatvrasApp.firstPopupCOD = true;
                        SatvrasApp.firstRechargePopup = false;
                        // In the remainder flow the balance is not fetched here. The cashPayment
                        // reply fetches it after clearing isDraftForRemainder.
                        if (isDraftForRemainder==false) {
                            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<String, String>(), "getBalance", this, true, false, true, "GET");
                        }
                    }
                } else if (responseTag.equals("deleteSalesOrder")) {
                    Logg.e(TAG, "W_DELETE_SALES_ORDER response ===> " + mRes.toString());
                    // Only a message equal to "ok", ignoring case, continues the flow. Any other
                    // reply makes no further request.
                    if (jsonObject.getString("message").equalsIgnoreCase("ok")) {
                        if (totalCartProductQty > 0 && SatvrasApp.productListQuantity.size() > 0) {
                            // Reuses the doc that was built before the DELETE was sent, rather
                            // than building a new one.
                            String doc = placeOrderDoc;
                            Logg.e(TAG, " place order request =====> " + doc);
                            HashMap<String, String> hmap = new HashMap<>();
                            hmap.put("cmd", "frappe.desk.form.save.savedocs");
                            hmap.put("action", "Save");
                            hmap.put("doc", doc);

                            callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", this, true, false, true, "POST");

                        } else {
                            // An empty cart means the delete was the whole action, so only the
                            // balance is fetched and the confirmation screen follows.
                            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<String, String>(), "getBalance", this, true, false, true, "GET");
                        }
                    }


                } else if (responseTag.equals("getBalance")) {
                    Log.e(TAG, "W_GET_BALANCE response ===> " + mRes.toString());
                    if (jsonObject.has("message")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        // Both balances are cast from double to long, which truncates fractions
                        // and turns a missing key into 0.
                        long availableBalance = (long) messageObject.optDouble("AvailableBalance");
                        long walletBalance = (long) messageObject.optDouble("WalletBalance");
                        SessionManager.setAvailableBalance(availableBalance);
                        SessionManager.setWalletBalance(walletBalance);

                        // Dismissed without a null check, since each ordering path creates dialog1
                        // before its first request is sent.
                        dialog1.dismiss();
                        Toast.makeText(this, "Order Place Successfully", Toast.LENGTH_LONG).show();
                        Intent intentHome = new Intent(mActivity, ActivityNewAfterOrderProceed.class);
                        intentHome.putExtra("orderDate", deliveryDate);
                        intentHome.putExtra("SalesOrderNumber", name);
                        // Clears activities above the target and launches it in a task with the
                        // launcher category, then this screen finishes.
                        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(intentHome);
                        mActivity.finish();
                    }
                } else if (responseTag.equals("cashPayment")) {
                    Log.e("kk-req--",mRes.toString());
                    // Only the remainder flow chains a request here. A cashPayment reply in the
                    // full-COD flow ends without action, because getBalance was already requested
                    // from the placeOrder reply.
                    if (isDraftForRemainder==true) {
                        // part paid in cash: the balance is asked for once the cash doc is saved
                        isDraftForRemainder = false;
                        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.GetBalance", mActivity, new HashMap<String, String>(), "getBalance", this, true, false, true, "GET");
                    }
                }
            } catch (Exception ex) {
                Logg.e(TAG, "onRetrofitResponse exception ===> " + ex.getMessage());
            }
        }
    }

    /**
     * Only the spinner is dismissed, whatever the tag or code. No message is shown and no flag is
     * reset.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        if (dialog1 != null && dialog1.isShowing()) {
            dialog1.dismiss();
        }
    }

    /**
     * Builds the remainder order doc and either posts it directly or keeps it in placeOrderDoc and
     * deletes the existing order first. The delete reply then posts the kept doc.
     */
    private void callPlaceOrderWSRemaning() {
        String doc = getRequestStringForPlaceOrderRemaning(deliveryDate);
        Logg.e(TAG, " place order request =====> " + doc);
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);

        if (isOrderExist) {
            Logg.e(TAG, "<======= Delete and the Place Order Called =======>");
            placeOrderDoc = doc;
            String orderUrl = "/api/resource/Sales Order/" + selectedOrderId;
            callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "deleteSalesOrder", mActivity, true, false, true, "DELETE");
        } else {

            Logg.e(TAG, "<======= Place Order Called =======>");
            callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", this, true, false, true, "POST");
        }
    }

    /**
     * Builds a cash-on-delivery Sales Order whose terms ask the courier to collect only the
     * uncovered part. Every total field carries totalAmount. An empty string is returned when
     * itemDataList is empty or when building the JSON throws.
     */
    private String getRequestStringForPlaceOrderRemaning(String deliveryDate) {
        String requestInString = "";

        try {
            String fullAddress = getSelectedAddress();

            JSONObject requestObject = new JSONObject();
            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            requestObject.put("base_rounded_total", "" + totalAmount);
            requestObject.put("base_grand_total", "" + totalAmount);
            requestObject.put("customer_address", customerAddress);
            requestObject.put("contact_mobile", SessionManager.getMobileNumber());
            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            requestObject.put("delivery_date", deliveryDate);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Satvaras");
            requestObject.put("total", "" + totalAmount);
            // A placeholder name. Each item row's parent repeats it so the rows attach to this
            // doc, and the server-assigned name comes back in docs[0].name of the placeOrder
            // reply.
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
            requestObject.put("base_total", "" + totalAmount);
            requestObject.put("rounded_total", "" + totalAmount);
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("base_net_total", "" + totalAmount);
            requestObject.put("net_total", "" + totalAmount);
            requestObject.put("delivery_time", SessionManager.getDeliveryTime());
            // On the first recharge, the collect amount is SessionManager.getCashCollection().
            // Otherwise it is totalAmount minus the balance, for example 500 minus 200 giving
            // "Collect Rs.300 Only".
            if (SatvrasApp.firstRechargePopup==true) {
                requestObject.put("terms", "<div style=font-size:24px;>" + "Collect Rs." + SessionManager.getCashCollection() + " Only" + "</div>");
            }else
            {
                requestObject.put("terms", "<div style=font-size:30px;>" + "Collect Rs." + (totalAmount-SessionManager.getAvailableBalance()) + " Only" + "</div>");
            }
            // Here the category depends only on a positive balance, unlike the COD builder, which
            // also checks firstRechargePopup.
            if (SessionManager.getAvailableBalance()>0) {
                requestObject.put("order_category", "Sales_Subscription");
            }
            else {
                requestObject.put("order_category", "Sales");
            }

            requestObject.put("payment", "Cash On Delivery");
            // With no items the doc is never serialised, so the method returns "".
            if (SatvrasApp.itemDataList.size() > 0) {

                JSONArray itemsArray = new JSONArray();
                // idx and the row names count only the rows that are included. For example, item
                // quantities 2, 0 and 1 give rows with idx 1 and 2.
                int indexValue = 1;
                for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {
                    ItemModel itemModel = SatvrasApp.itemDataList.get(i);
                    JSONObject itemObject = new JSONObject();
                    // The cart map is keyed by each item's image string, so the lookup passes
                    // getImages rather than the item name. Items with quantity 0 are left out of
                    // the doc.
                    int itemQty = getItemQuantity(itemModel.getImages());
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
                        // The subscriber rate applies when the balance is positive or on the first
                        // recharge. Otherwise the standard rate is used.
                        if (SessionManager.getAvailableBalance()>0) {
                            itemObject.put("rate", "" + itemModel.getSubscriber_rate());
                        }
                        else if (SatvrasApp.firstRechargePopup==true)
                        {
                            itemObject.put("rate", "" + itemModel.getSubscriber_rate());
                        }else
                        {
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
                requestObject.put("items", itemsArray);

                requestInString = requestObject.toString();
            }
        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }

        return requestInString;
    }

    /**
     * Same post-or-delete-first sequence as callPlaceOrderWSRemaning, but with the full
     * cash-on-delivery doc.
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
            placeOrderDoc = doc;
            String orderUrl = "/api/resource/Sales Order/" + selectedOrderId;
            callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "deleteSalesOrder", mActivity, true, false, true, "DELETE");
        } else {

            Logg.e(TAG, "<======= Place Order Called =======>");
            callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", this, true, false, true, "POST");
        }
    }

    /**
     * Builds a cash-on-delivery Sales Order for the whole total. It differs from the remainder
     * builder in the collect amount, which is totalAmount when this is not the first recharge, and
     * in the category, which is also Sales_Subscription on the first recharge. It returns "" on no
     * items or on an exception.
     */
    private String getRequestStringForPlaceOrderCOD(String deliveryDate) {
        String requestInString = "";

        try {
            String fullAddress = getSelectedAddress();

            JSONObject requestObject = new JSONObject();
            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            requestObject.put("base_rounded_total", "" + totalAmount);
            requestObject.put("base_grand_total", "" + totalAmount);
            requestObject.put("customer_address", customerAddress);
            requestObject.put("contact_mobile", SessionManager.getMobileNumber());
            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            requestObject.put("delivery_date", deliveryDate);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Satvaras");
            requestObject.put("total", "" + totalAmount);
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
            requestObject.put("base_total", "" + totalAmount);
            requestObject.put("rounded_total", "" + totalAmount);
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("base_net_total", "" + totalAmount);
            requestObject.put("net_total", "" + totalAmount);
            requestObject.put("delivery_time", SessionManager.getDeliveryTime());
            // On the first recharge, the collect amount comes from
            // SessionManager.getCashCollection(). Otherwise it is the full totalAmount, for
            // example "Collect Rs.350 Only".
            if (SatvrasApp.firstRechargePopup==true) {
                requestObject.put("terms", "<div style=font-size:34px;>" + "Collect Rs." + SessionManager.getCashCollection() + " Only" + "</div>");
            }else
            {
                requestObject.put("terms", "<div style=font-size:38px;>" + "Collect Rs." + totalAmount + " Only" + "</div>");
            }

            // Sales_Subscription applies when the balance is positive or this is the first
            // recharge. Only when neither holds is the category plain Sales.
            if (SessionManager.getAvailableBalance()>0) {
                requestObject.put("order_category", "Sales_Subscription");
            }
            else if (SatvrasApp.firstRechargePopup==true)
            {
                requestObject.put("order_category", "Sales_Subscription");
            }
            else {
                requestObject.put("order_category", "Sales");
            }

            requestObject.put("payment", "Cash On Delivery");
            // Item rows are built exactly as in the remainder builder: only items with a positive
            // quantity, numbered from 1.
            if (SatvrasApp.itemDataList.size() > 0) {

                JSONArray itemsArray = new JSONArray();
                int indexValue = 1;
                for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {
                    ItemModel itemModel = SatvrasApp.itemDataList.get(i);
                    JSONObject itemObject = new JSONObject();
                    int itemQty = getItemQuantity(itemModel.getImages());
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
                        if (SessionManager.getAvailableBalance()>0) {
                            itemObject.put("rate", "" + itemModel.getSubscriber_rate());
                        }
                        else if (SatvrasApp.firstRechargePopup==true)
                        {
                            itemObject.put("rate", "" + itemModel.getSubscriber_rate());
                        }else
                        {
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
                requestObject.put("items", itemsArray);

                requestInString = requestObject.toString();
            }
        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }

        return requestInString;
    }

    /**
     * Same post-or-delete-first sequence, for an order the wallet balance fully covers.
     */
    private void callPlaceOrderWS() {
        String doc = getRequestStringForPlaceOrder(deliveryDate);
        Logg.e(TAG, " place order request =====> " + doc);
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("cmd", "frappe.desk.form.save.savedocs");
        hmap.put("action", "Save");
        hmap.put("doc", doc);

        if (isOrderExist) {
            Logg.e(TAG, "<======= Delete and the Place Order Called =======>");
            placeOrderDoc = doc;
            String orderUrl = "/api/resource/Sales Order/" + selectedOrderId;
            callWB(Constants.BASE_URL, orderUrl, mActivity, new HashMap<String, String>(), "deleteSalesOrder", mActivity, true, false, true, "DELETE");
        } else {

            Logg.e(TAG, "<======= Place Order Called =======>");
            callWB(Constants.BASE_URL, "", mActivity, hmap, "placeOrder", this, true, false, true, "POST");
        }
    }

    /**
     * Builds a fully paid Sales Order with payment "Paid" and category Sales_Subscription in every
     * case. It adds link_code, and optionally special_note, from the session. It returns "" when
     * itemDataList is empty or when building throws.
     */
    private String getRequestStringForPlaceOrder(String deliveryDate) {
        String requestInString = "";

        try {
            String fullAddress = getSelectedAddress();

            JSONObject requestObject = new JSONObject();
            requestObject.put("currency", "INR");
            requestObject.put("naming_series", "SO-");
            requestObject.put("base_rounded_total", "" + totalAmount);
            requestObject.put("base_grand_total", "" + totalAmount);
            requestObject.put("customer_address", customerAddress);
            requestObject.put("contact_mobile", SessionManager.getMobileNumber());
            requestObject.put("selling_price_list", "Standard Selling");
            requestObject.put("docstatus", "0");
            requestObject.put("__islocal", "0");
            requestObject.put("delivery_date", deliveryDate);
            requestObject.put("price_list_currency", "INR");
            requestObject.put("grand_total", "");
            requestObject.put("company", "Satvaras");
            requestObject.put("total", "" + totalAmount);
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
            requestObject.put("base_total", "" + totalAmount);
            requestObject.put("rounded_total", "" + totalAmount);
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("base_net_total", "" + totalAmount);
            requestObject.put("net_total", "" + totalAmount);
            requestObject.put("delivery_time", SessionManager.getDeliveryTime());
            requestObject.put("order_category", "Sales_Subscription");
            // link_code is sent only when the session code is neither empty nor the literal text
            // "null". special_note is sent only together with it, and only when non-empty.
            if (!SessionManager.getCode().equalsIgnoreCase("") && !SessionManager.getCode().equalsIgnoreCase("null")) {
                requestObject.put("link_code", SessionManager.getCode());

                if (!SessionManager.getSpecialNote().equalsIgnoreCase(""))
                    requestObject.put("special_note", SessionManager.getSpecialNote());
            }

            requestObject.put("payment", "Paid");
            if (SatvrasApp.itemDataList.size() > 0) {

                JSONArray itemsArray = new JSONArray();
                int indexValue = 1;
                // Item rows follow the same rules as the two cash-on-delivery builders: positive
                // quantities only, consecutive idx values, and the rate chosen from the balance
                // and firstRechargePopup.
                for (int i = 0; i < SatvrasApp.itemDataList.size(); i++) {
                    ItemModel itemModel = SatvrasApp.itemDataList.get(i);
                    JSONObject itemObject = new JSONObject();
                    int itemQty = getItemQuantity(itemModel.getImages());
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
                        if (SessionManager.getAvailableBalance()>0) {
                            itemObject.put("rate", "" + itemModel.getSubscriber_rate());
                        }
                        else if (SatvrasApp.firstRechargePopup==true)
                        {
                            itemObject.put("rate", "" + itemModel.getSubscriber_rate());
                        }else
                        {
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
                requestObject.put("items", itemsArray);

                requestInString = requestObject.toString();
            }
        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }

        return requestInString;
    }

    /**
     * Returns "" when address one is empty, which every caller treats as no address. Otherwise it
     * joins five parts, for example "A, B, Area, City, 400001".
     */
    private String getSelectedAddress() {
        return addressOne.equalsIgnoreCase("") ? "" : addressOne + ", " + addressTwo + ", " + area + ", " + city + ", " + pincode;
    }

    /**
     * Looks up a cart quantity by comparing each key of productListQuantity with name, ignoring
     * case. When several keys match, the last one visited wins. A missing key or a value that does
     * not parse gives 0.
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
            // The parse failure is caught, so a value that is not an integer counts as 0 and
            // leaves the item out of the order.
            qty = Integer.parseInt(quantity);
        } catch (Exception ignored) {
            Logg.e(TAG, "");
        }
        return qty;
    }

    /**
     * Rebuilds the thumbnail strip from productListQuantity, adding one inflated view per entry
     * with a positive quantity. Each value must parse as an integer and each key must contain a
     * dot, because here neither parse nor substring is guarded.
     */
    public void addViewToHSV() {
        hsvItems.setVisibility(View.VISIBLE);
        // Clears old views first, so calling this again does not duplicate thumbnails.
        llProductImages.removeAllViews();
        for (String key : SatvrasApp.productListQuantity.keySet()) {
            int qty = Integer.parseInt(SatvrasApp.productListQuantity.get(key));
            if (qty > 0) {
                // Inflated with a null parent and then added to llProductImages below.
                View rawProductView = LayoutInflater.from(mActivity).inflate(R.layout.raw_product_image_with_quantity, null);
                ImageView ivProductImage = (ImageView) rawProductView.findViewById(R.id.ivProductImage);
                TextView tvProductCount = (TextView) rawProductView.findViewById(R.id.tvProductCount);

                tvProductCount.setText(String.valueOf(qty));
                Log.e("key-log----1-", key);
                Log.e("key-log----2-", String.valueOf(qty));
                // icon image URL: "ico" inserted before the file extension of the product image URL
                int dotposition = key.lastIndexOf(".");
                String format = key.substring(dotposition, key.length());
                String splitUrlName = key.split(format)[0];
                Log.e("path-prod-22---", splitUrlName + "ico" + format);
                // The listener's four callbacks are empty, so load failures leave whatever
                // SatvrasApp.commonOptions shows.
                ImageLoader.getInstance().displayImage(splitUrlName + "ico" + format, ivProductImage, SatvrasApp.commonOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

                llProductImages.addView(rawProductView);
            }
        }
    }

    /**
     * Applies an address only for RESULT_OK on SET_PREVIEW_ADDRESS when the returned "from" extra
     * equals "submit", ignoring case. Other results leave the review address as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == Constants.SET_PREVIEW_ADDRESS) {
            // With RESULT_OK, the picker is expected to supply a "from" extra, since it is
            // compared below without a null check.
            String from = data.getStringExtra("from");
            Logg.e(TAG, "from ===>" + from);

            if (from.equalsIgnoreCase("submit")) {
                AddressModel addressModel = (AddressModel) data.getSerializableExtra("data");
                setPrimaryAddressToReviewAddress(addressModel);
            }
        }

    }

    /**
     * Copies the picked address into the review fields and relabels the view. The later order docs
     * use these fields through getSelectedAddress, and customerAddress holds the model's name
     * until the next Order tap reads the session again.
     */
    private void setPrimaryAddressToReviewAddress(AddressModel addressModel) {
        addressOne = addressModel.getAddressLine1();
        addressTwo = addressModel.getAddressLine2();
        area = addressModel.getArea();
        city = addressModel.getCity();
        pincode = addressModel.getPincode();
        customerAddress = addressModel.getName();

        String fullAddress = getSelectedAddress();
        tvDeliveryAddress.setText(fullAddress);
    }
    /**
     * Builds a cash Wallet doc that links to the order just placed through name. It is called only
     * from the placeOrder reply, after name is assigned. For example, a remainder of 300 gives
     * payable_amount "300" and wallet_balance "300".
     */
    private String getRequestStringForCashRequest(long payAmount, long getAmount)
    {
        String strRequest = "";
        try
        {
            JSONObject requestObject = new JSONObject();

            requestObject.put("payment_method", "Cash");
            requestObject.put("doctype", "Wallet");
            requestObject.put("docstatus", "0");
            requestObject.put("name", "New Wallet 1");
            // The doc is marked local and unsaved, and the server's savedocs command, sent with
            // action Save, stores it.
            requestObject.put("__islocal", "1");
            requestObject.put("transaction_date", Utils.getCurrentDate());
            requestObject.put("payable_amount",""+ payAmount);
            requestObject.put("__unsaved", "1");
            requestObject.put("wallet_balance", ""+getAmount);
            requestObject.put("payment_type", "Payment");
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestObject.put("sales_order",name);


            strRequest = requestObject.toString();
        }
        catch(Exception ex)
        {
            com.paytm.pgsdk.Log.e(TAG, "getRequestStringForCashRequest exception == " + ex.getMessage());
        }

        // Returns "" if building the JSON throws, and the caller then posts that empty doc as it
        // is.
        return strRequest;
    }
}
