/*
 * Lets a user ask for collection of returned bottles, which is allowed only after at least one
 * past sales order and for at least twenty bottles. During setup, findViews sends a GET for sales
 * orders (name and delivery_date fields) under the tag "salesOrder", and its reply sets
 * isOrderListExist when the data array has entries. The submit click checks the entered count,
 * that flag and the minimum in turn, then posts the count with a fixed price under the tag
 * "rewardBottle". A matching success message from that post is shown in a dialog whose OK closes
 * the activity. Because the flag starts false, submitting before the sales-order reply arrives
 * shows the no-past-order dialog.
 */
package com.lanvaria.satvaras984877;

import common.Constants;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import common.Logg;
import common.Utils;

import customview.EditCustomGeneric;

import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityRewards extends BaseFragmentActivity implements View.OnClickListener, RetroFitResponse {

    private String TAG = getClass().getSimpleName();
    private ActivityRewards mActivity;
    private ImageView ivBack;
    private EditCustomGeneric edtBottles;
    private TextView tvSubmit;
    /**
     * Set to true only by a salesOrder reply whose data array has at least one entry. It is never
     * set back to false.
     */
    private boolean isOrderListExist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = ActivityRewards.this;
        findViews();
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        edtBottles = (EditCustomGeneric) findViewById(R.id.edtBottles);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        //Call salesOrder web service to check for past orders
        String getAllOrdersUrl = "/api/resource/Sales Order/?fields=[\"name\",\"delivery_date\"]";
        // Sent with an empty parameter map. The "salesOrder" tag sends the reply to
        // onRetrofitResponse, which only sets isOrderListExist.
        callWB(Constants.BASE_URL, getAllOrdersUrl, mActivity, new HashMap<>(), "salesOrder", this, false, false, true, "GET");

    }

    //============================
    //      WEB SERVICE CALLBACK
    //============================

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            // A null mRes throws here, and the request ends in the catch below with only an empty
            // log line.
            Logg.e(TAG, "response ===> " + mRes.toString());
            JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
            if (responseTag.equalsIgnoreCase("salesOrder")) {
                // A missing "data" key or an empty array leaves isOrderListExist unchanged.
                if (jsonObject.has("data")) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    if (dataArray.length() > 0) {
                        isOrderListExist = true;
                    }
                }
            } else if (responseTag.equalsIgnoreCase("rewardBottle")) {
                // The dialog opens only for this exact message, ignoring case; any other reply to
                // the bottle request shows nothing.
                if (jsonObject.has("message") && jsonObject.getString("message").equalsIgnoreCase("Bottle Collection Request Received Successfully")) {
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), jsonObject.getString("message"), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                        @Override
                        public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                            // OK dismisses the dialog and closes the screen, because the request
                            // has been accepted; the negative action only dismisses it.
                            if (which.equals(DialogAction.POSITIVE)) {
                                dialog.dismiss();
                                mActivity.finish();
                            } else if (which.equals(DialogAction.NEGATIVE)) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logg.e(TAG, "");
        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;

            case R.id.tvSubmit:
                String edtValue = edtBottles.getText().toString();
                if (Utils.checkString(edtValue)) {
                    // The checks run in this order: text present, past order found, at least
                    // twenty bottles. Each failure shows its own dialog and sends nothing.
                    if (isOrderListExist) {
                        int bottleNo = 0;
                        try {
                            // Text that is not a whole number, such as "12a", or a value outside
                            // the int range fails to parse. bottleNo then stays 0 and falls into
                            // the minimum-twenty dialog.
                            bottleNo = Integer.parseInt(edtValue);
                        } catch (Exception e) {
                            Logg.e(TAG, "");
                        }
                        // Greater than 19 means at least 20. Entering 20 sends the request;
                        // entering 19 shows the minimum-twenty dialog.
                        if (bottleNo > 19) {
                            HashMap<String, String> hMap = new HashMap<>();
                            // The count is sent from the parsed int, so an entry of "020" goes as
                            // "20". The price is always "4".
                            hMap.put("bottle", String.valueOf(bottleNo));
                            hMap.put("price", "4");
                            callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.bottledata", mActivity, hMap, "rewardBottle", this, true, false, true, "POST");
                        } else {
                            // Both buttons only dismiss, leaving the entered count so the user can
                            // correct it.
                            Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_minimum_twenty_bottle), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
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
                    } else {
                        // Reached whenever isOrderListExist is false, including while the
                        // salesOrder request has not answered yet.
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_no_order_in_past), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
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
                } else {
                    // Shown when the bottle field is empty or rejected by Utils.checkString;
                    // nothing is sent.
                    Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_please_enter_number_of_bottle), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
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
                break;
        }
    }
}
