/*
 * Collects a mobile number and asks the server, with a "getOTP" request to SendSMSByMobile, to
 * send a verification SMS. A spinner shows from the tap until the reply or error arrives. When the
 * reply's "message" is true, the number is saved in SessionManager and ActivityNewVerifyCode
 * replaces this screen; otherwise the user is asked to try again.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Toast;
import common.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityNewRegisterMobile extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {

    private String TAG = this.getClass().getSimpleName();

    private ActivityNewRegisterMobile mActivity;

    private ImageView ivLogo, ivBack;
    private EditText edtMobileNo;
    private TextView tvRagisterLabel, tvSubmit;
    private String mobileNo;

    /**
     * A static field, so the one spinner reference is shared by all instances of this activity.
     * Every submit tap replaces it.
     */
    private static ACProgressFlower dialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register_mobile);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mActivity = this;

        findViews();
    }

    private void findViews() {

        tvRagisterLabel = (TextView) findViewById(R.id.tvRagisterLabel);
        edtMobileNo = (EditText) findViewById(R.id.edtMobileNo);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivBack:
                mActivity.finish();
                break;

            // The spinner is shown before the input is checked. Input that fails Utils.checkString
            // closes it at once and shows a toast instead of calling the server.
            case R.id.tvSubmit:
                dialog1 = new ACProgressFlower.Builder(ActivityNewRegisterMobile.this)
                        .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                        .themeColor(Color.WHITE)
                        .fadeColor(Color.DKGRAY).build();
                dialog1.show();
                mobileNo = edtMobileNo.getText().toString();

                if (Utils.checkString(mobileNo)) {
                    callGetOTPWB();
                } else {
                    dialog1.dismiss();
                    Toast.show(mActivity, getString(R.string.message_enter_valid_mobile_number));
                }
                break;
        }

    }

    private void callGetOTPWB() {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("PhoneNo", mobileNo);
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_juiceshop.SendSMSByMobile", mActivity, hmap, "getOTP", this, true, false, true, "POST");
    }

    /**
     * The spinner is dismissed on both the null-response path and the "getOTP" path. A "message"
     * value that is not a boolean throws JSONException, which is only printed, so the user then
     * gets no prompt.
     */
    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            if (mRes != null) {
                Logg.e(TAG, "response ===> " + mRes.toString());
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                if (responseTag.equals("getOTP")) {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }

                    if (jsonObject.getBoolean("message")) {
                        // Stores the number before opening the verification screen, which starts
                        // without extras. finish() removes this screen, so back does not return to
                        // it.
                        SessionManager.setMobileNumberTo(mobileNo);
                        Intent intent = new Intent(mActivity, ActivityNewVerifyCode.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                }
            } else {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
                Toast.show(mActivity, getString(R.string.message_please_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only closes the spinner; the user gets no error text and can tap submit again.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        if (dialog1.isShowing()) {
            dialog1.dismiss();
        }
    }

}
