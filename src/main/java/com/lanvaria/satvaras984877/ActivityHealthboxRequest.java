/*
 * Sends a Healthbox request for the signed-in customer by saving a new open support issue on the
 * server, then confirms success and closes. Tapping submit builds the issue JSON from the
 * session's mobile number. It posts it with the save command through the base class's callWB,
 * tagged "contactQuery". The reply comes back through onRetrofitResponse, which matches that tag.
 * If the reply's JSON has a "docs" key, a dialog confirms and the OK button finishes the screen.
 * The request is sent only when the session's Healthbox status is "No"; onRetrofitError is empty,
 * so a failed call changes nothing on screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import common.Logg;
import common.SessionManager;
import common.Utils;

import java.util.HashMap;

import listeners.InterfaceCallBackAction;

import org.json.JSONObject;

public class ActivityHealthboxRequest extends BaseFragmentActivity implements View.OnClickListener, RetroFitResponse {
    private ActivityHealthboxRequest mActivity;
    private RelativeLayout rlTopBar;
    private ImageView ivBack;
    private TextView tvSubmit;
    private String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthbox_request);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        findViews();
    }

    private void findViews() {
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        // A null response is dropped silently. A response whose string form is not valid JSON
        // throws inside the try and is only logged.
        if (mRes != null) {
            try {
                Logg.e(TAG, "response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                // The tag is the one passed to callWB in onClick; a reply without "docs" shows
                // nothing.
                if (responseTag.equalsIgnoreCase("contactQuery")) {
                    if (jsonObject.has("docs")) {
                        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_healthbox_request_generated_successfully), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
                            @Override
                            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                                // Only the positive button closes the screen after success; other
                                // actions just dismiss the dialog.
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

            } catch (Exception ex) {
                Logg.e(TAG, "onRetrofitResponse ---> " + ex.getMessage());
            }
        }
    }

    @Override
    public void onRetrofitError(int code, String mError, String responseTag) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;
            case R.id.tvSubmit:

                // Any status other than "No", in any letter case, makes the tap do nothing.
                if(SessionManager.getHealthboxStatus().equalsIgnoreCase("No")){
                    String doc = getRequestStringForHealthbox();
                    Logg.e(TAG, " place order request =====> " + doc);
                    HashMap<String, String> hmap = new HashMap<String, String>();
                    hmap.put("cmd", "frappe.desk.form.save.savedocs");
                    hmap.put("action", "Save");
                    hmap.put("doc", doc);
                    // "contactQuery" is the response tag that routes the server reply to the
                    // success branch in onRetrofitResponse.
                    callWB(Constants.BASE_URL, "", mActivity, hmap, "contactQuery", this, true, false, true, "POST");

                }

                break;
        }
    }

    private String getRequestStringForHealthbox() {
        // If building the JSON throws, the empty string is returned and onClick still sends it as
        // the "doc" value.
        String requestInString = "";
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("subject", "Healthbox");
            requestObject.put("doctype", "Issue");
            requestObject.put("docstatus", "0");
            // "__islocal", "__unsaved", docstatus "0" and the placeholder name mark this as a new
            // document not yet stored. The save command therefore creates a record instead of
            // updating one.
            requestObject.put("__islocal", "1");
            // The mobile number fills both raised_by and customer, so the issue is filed by and
            // for the same user.
            requestObject.put("raised_by", SessionManager.getMobileNumber());
            requestObject.put("__unsaved", "1");
            requestObject.put("name", "New Issue 1");
            requestObject.put("status", "Open");
            requestObject.put("customer", SessionManager.getMobileNumber());
            requestInString = requestObject.toString();
        } catch (Exception ex) {
            Logg.e(TAG, "getRequestStringForPlaceOrder exception ---> " + ex.getMessage());
        }
        return requestInString;
    }

    /**
     * Returns true only when the message and subject are non-empty and the subject is not the
     * "select" placeholder. Otherwise it shows exactly one prompt: a missing or placeholder
     * subject asks for a subject, and an empty message with a real subject asks for the message.
     */
    private boolean checkValidInput(String message, String subject) {
        boolean valid = false;
        //check that whether message and subject is not empty
        if (Utils.checkString(message) && Utils.checkString(subject) && !subject.equalsIgnoreCase(getString(R.string.lbl_select))) {
            valid = true;
        } else {
            if (Utils.checkString(subject)) {
                if (subject.equalsIgnoreCase(getString(R.string.lbl_select))) {
                    Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_select_subject), getString(R.string.lbl_ok));

                } else {
                    if (!Utils.checkString(message)) {
                        Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_enter_your_message), getString(R.string.lbl_ok));
                    }

                }

            } else {
                Utils.showBasic(mActivity, getString(R.string.app_name), getString(R.string.message_please_select_subject), getString(R.string.lbl_ok));
            }
        }
        return valid;

    }
}
