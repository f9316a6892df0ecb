/*
 * Shows the school address saved by ActivityMySchool and takes a special note from the user. It
 * POSTs the note with the saved link code, tagged applyCode. If message is Success, ignoring case,
 * it shows a toast, saves the note through SessionManager and opens ActivityHome. A reply without
 * message, or a null response, shows the retry message.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import common.Constants;
import common.SessionManager;
import common.Toast;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityMySchoolDetail extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {
    private String TAG = getClass().getSimpleName();
    private ActivityMySchoolDetail mActivity;
    private ImageView ivBack;
    private EditText edtCode;
    private TextView tvSubmit;
    private TextView txtCode;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_school_detail);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        findViews();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
    }

    private void findViews() {
        edtCode = (EditText) findViewById(R.id.edtCode);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        txtCode=(TextView) findViewById(R.id.txtCode);


        // Joins four saved fields with commas and no spaces, so A, B, City and 400001 give
        // A,B,City,400001. The saved area is not shown. This runs while the screen is created, so
        // it shows the values saved before the screen opened.
        txtCode.setText(SessionManager.getAddressOne()+","+SessionManager.getAddressTwo()+","+SessionManager.getCity()+","+SessionManager.getPincode());
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hmap = new HashMap<>();
                // The link code comes from SessionManager, where ActivityMySchool saved it after a
                // successful check, not from this screen's input. The note is sent as typed.
                hmap.put("linkcode", SessionManager.getCode());
                hmap.put("specialnote", edtCode.getText().toString());

                callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.applycode", mActivity, hmap, "applyCode", ActivityMySchoolDetail.this, true, false, true, "POST");

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            if (mRes != null) {

                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                if (responseTag.equals("applyCode")) {
                    Log.e(TAG, "W_GET_PROFILE response ===> " + jsonObject.toString());
                    if (jsonObject.has("message")) {
                        // Only Success, ignoring case, saves the note and opens the home screen.
                        // Any other message does nothing visible.
                        if (jsonObject.getString("message").equalsIgnoreCase("Success")) {
                            Toast.show(mActivity, "School Link Successfully.");
                            // Reads the field again at response time, so any edit made after
                            // submitting is what gets saved.
                            SessionManager.setSpecialNote(edtCode.getText().toString());
                            Intent intentHome = new Intent(mActivity, ActivityHome.class);
                            startActivity(intentHome);
                        }
                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                }
            } else {
                // A null response shows the retry message.
                Toast.show(mActivity, getString(R.string.message_please_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network errors show nothing on this screen.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }
}
