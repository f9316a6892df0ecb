/*
 * Shows three notification toggles for the current user, loads their saved values from the server
 * and saves them back. On creation, findViews wires the toggle listeners and then requests the
 * "User Settings" record named by the mobile number. The three "0"/"1" strings are shared by the
 * toggle listeners, the load handler and the save request. modifiedDate from the load is sent back
 * in the save document. Tapping save sends the document through savedocs, and a reply containing
 * "docs" shows a confirmation dialog whose OK button closes the screen.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zcw.togglebutton.ToggleButton;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Toast;
import common.Utils;

import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import org.json.JSONObject;

/**
 * Replies for both requests come to one onRetrofitResponse, which tells them apart by the tags
 * "userSettings" and "registerDeviceToken".
 */
public class ActivityNotificationSettings extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {


    private String TAG = this.getClass().getSimpleName();
    private ActivityNotificationSettings mActivity;
    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private ToggleButton tbNoOrderModification;
    private ToggleButton tbNoOrderToday;
    private ToggleButton tbOrderDelivery;
    private RelativeLayout rlNoOrderToday;
    private RelativeLayout rlOrderModification;
    private RelativeLayout rlOrderDelivery;
    private TextView tvSave;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * The server's "modified" value from the loaded record; it stays null until the load reply
     * arrives.
     */
    private String modifiedDate;

    /**
     * Each flag is "1" for on and "0" for off, the same encoding as the server's notify_* fields;
     * all three start at "0" until the load or a toggle changes them.
     */
    private String notifyDelivery = "0";
    private String notifyNoOrder = "0";
    private String notifyOrderChange = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        findViews();
    }

    private void findViews() {
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rlOrderDelivery = (RelativeLayout) findViewById(R.id.rlOrderDelivery);
        tbOrderDelivery = (ToggleButton) findViewById(R.id.tbOrderDelivery);
        rlNoOrderToday = (RelativeLayout) findViewById(R.id.rlNoOrderToday);
        tbNoOrderToday = (ToggleButton) findViewById(R.id.tbNoOrderToday);
        rlOrderModification = (RelativeLayout) findViewById(R.id.rlOrderModification);
        tbNoOrderModification = (ToggleButton) findViewById(R.id.tbNoOrderModification);
        tvSave = (TextView) findViewById(R.id.tvSave);

        // Each listener maps the toggle state directly onto its flag, so the save request always
        // sends the latest on-screen choice.
        tbOrderDelivery.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {

                if (on) {
                    notifyDelivery = "1";
                } else {
                    notifyDelivery = "0";
                }
            }
        });

        tbNoOrderToday.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {

                if (on) {
                    notifyNoOrder = "1";
                } else {
                    notifyNoOrder = "0";
                }
            }
        });

        // tbNoOrderModification drives notifyOrderChange, which is sent as notify_order_change.
        tbNoOrderModification.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {

                if (on) {
                    notifyOrderChange = "1";
                } else {
                    notifyOrderChange = "0";
                }
            }
        });


        tvSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // The load is requested after the listeners are attached, so toggles switched on from the
        // reply go through listeners that are already in place.
        callGetUserSettingsWB();
    }


    // Loads the current user's saved notification settings
    private void callGetUserSettingsWB() {
        // The record name is the mobile number, placed after the doctype path segment, which
        // contains a space.
        String relUrl = "/api/resource/User Settings/" + SessionManager.getMobileNumber();

        // The load goes through callWBForLogin, while saving uses callWB.
        callWBForLogin(Constants.BASE_URL, relUrl, mActivity, new HashMap(), "userSettings", this, true, false, true, "GET");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivBack:

                finish();

                break;


            case R.id.tvSave:


                // The document is rebuilt from the current flag values at each tap, so pressing
                // save several times sends the latest toggles each time.
                String doc = getRequestStringForDeviceTokenForUpdate();
                Logg.e(TAG, " register device token request =====> " + doc);

                HashMap<String, String> hmap = new HashMap<>();
                hmap.put("cmd", "frappe.desk.form.save.savedocs");
                hmap.put("action", "Save");
                hmap.put("doc", doc);
                // The relative path is empty; the form fields "cmd", "action" and "doc" carry the
                // request itself.
                callWB(Constants.BASE_URL, "", mActivity, hmap, "registerDeviceToken", this, true, false, true, "POST");

                break;
        }
    }


    /**
     * Builds the "User Settings" document as JSON text; if anything throws, requestInString is
     * never assigned and "" is returned.
     */
    private String getRequestStringForDeviceTokenForUpdate() {
        String requestInString = "";
        try {
            JSONObject requestObject = new JSONObject();

            String deviceName = Build.MODEL;

            // Android's JSONObject.put with a null value removes the key, so a save before the
            // load completes sends no "modified" or "__last_sync_on".
            requestObject.put("modified", modifiedDate);
            requestObject.put("__last_sync_on", modifiedDate);
            requestObject.put("name", SessionManager.getMobileNumber());
            requestObject.put("modified_by", SessionManager.getMobileNumber());
            requestObject.put("doctype", "User Settings");
            requestObject.put("token", SessionManager.getDeviceToken());
            // Joins first and last name with one space, e.g. "A" and "B" give "A B".
            requestObject.put("customer_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());
            requestObject.put("platform", "Android");
            requestObject.put("os_version", String.valueOf(Build.VERSION.RELEASE));
            requestObject.put("device_name", deviceName);
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestObject.put("notify_delivery", notifyDelivery);
            requestObject.put("notify_no_order", notifyNoOrder);
            requestObject.put("notify_order_change", notifyOrderChange);


            requestInString = requestObject.toString();

        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }


    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {

        try {
            if (mRes != null) {
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                if (responseTag.equalsIgnoreCase("userSettings")) {

                    Logg.e(TAG, "W_USER_SETTINGS response ===> " + mRes.toString());
                    // A reply without "data" leaves the flags and toggles unchanged.
                    if (jsonObject.has("data")) {

                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // getString throws on a missing key, which jumps to the catch; flags read
                        // before that point keep their new values, but no toggle is updated.
                        modifiedDate = dataObject.getString("modified");
                        notifyNoOrder = dataObject.getString("notify_no_order");
                        notifyDelivery = dataObject.getString("notify_delivery");
                        notifyOrderChange = dataObject.getString("notify_order_change");

                        // Toggles are only switched on here, never off, so a "0" leaves a toggle
                        // in its layout default.
                        if (notifyDelivery.equalsIgnoreCase("1")) {
                            tbOrderDelivery.toggle(true);
                        }
                        if (notifyNoOrder.equalsIgnoreCase("1")) {
                            tbNoOrderToday.toggle(true);
                        }
                        if (notifyOrderChange.equalsIgnoreCase("1")) {
                            tbNoOrderModification.toggle(true);
                        }


                    }
                } else if (responseTag.equalsIgnoreCase("registerDeviceToken")) {

                    Logg.e(TAG, "W_REGISTER_DEVICE_TOKEN response ===> " + mRes.toString());
                    // Success is recognised only by a "docs" key in the reply; a reply without it
                    // shows nothing.
                    if (jsonObject.has("docs")) {

                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_notification_settings_saved_successfully), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                // Only the positive action closes the screen; the negative action
                                // just closes the dialog.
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
            } else {

                // A null load reply is only logged, while a null save reply shows a retry toast.
                if (responseTag.equalsIgnoreCase("userSettings")) {

                    Logg.e(TAG, "W_USER_SETTINGS response ===> null ");

                } else {
                    Toast.show(mActivity, getString(R.string.message_please_try_again));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transport errors from either request are ignored, with no message to the user.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }
}
