/*
 * Checks a school link code that the user types. A POST tagged checkCode sends the code under
 * linkcode. If message comes back as Not Exist, a toast says the code was not found. Otherwise the
 * code and the address fields of the returned object are saved through SessionManager and
 * ActivityMySchoolDetail opens, which reads those saved values back. A reply without message, or a
 * null response, shows the retry message.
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
import common.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityMySchool extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {
    private String TAG = getClass().getSimpleName();
    private ActivityMySchool mActivity;
    private ImageView ivBack;
    private TextView tvSubmit;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private EditText edtCodeSchool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_school);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        findViews();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

    }

    private void findViews() {
        edtCodeSchool = (EditText) findViewById(R.id.edtCodeSchool);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("dgkjgd", edtCodeSchool.getText().toString());
                HashMap<String, String> hmap = new HashMap<>();
                // The text is sent as typed, untrimmed, and an empty field is sent as an empty
                // string.
                hmap.put("linkcode", edtCodeSchool.getText().toString());

                // The tag checkCode selects the branch in onRetrofitResponse.
                callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.checkcode", mActivity, hmap, "checkCode", ActivityMySchool.this, true, false, true, "POST");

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

                if (responseTag.equals("checkCode")) {
                    Log.e(TAG, "code---" + jsonObject.toString());
                    if (jsonObject.has("message")) {

                        // message is a plain string when the code is unknown and an object
                        // otherwise. getString on an object returns its JSON text, which never
                        // equals Not Exist, so the object branch runs. Any other plain string
                        // makes getJSONObject throw; the exception is caught below and nothing is
                        // shown.
                        if (jsonObject.getString("message").equalsIgnoreCase("Not Exist")) {
                            Toast.show(mActivity, "Code not found");
                        } else {
                            // The code is saved before the address fields are read, so it stays
                            // saved even if a later field is missing and the lookup throws.
                            // ActivityMySchoolDetail later sends this saved code back to the
                            // server.
                            SessionManager.setCode(edtCodeSchool.getText().toString());
                            String pincode = jsonObject.getJSONObject("message").getString("pincode");
                            String addressOne = jsonObject.getJSONObject("message").getString("address_line1");
                            String addressTwo = jsonObject.getJSONObject("message").getString("address_line2");
                            String area = jsonObject.getJSONObject("message").getString("area");
                            String city = jsonObject.getJSONObject("message").getString("city");
                            // Each field is saved only if Utils.checkString accepts it. A rejected
                            // field leaves any earlier saved value in place.
                            if (Utils.checkString(addressOne)) {
                                SessionManager.setAddressOne(addressOne);
                            }
                            if (Utils.checkString(addressTwo)) {
                                SessionManager.setAddressTwo(addressTwo);
                            }
                            if (Utils.checkString(area)) {
                                SessionManager.setArea(area);
                            }

                            if (Utils.checkString(pincode)) {
                                SessionManager.setPincode(pincode);
                            }
                            if (Utils.checkString(city)) {
                                SessionManager.setCity(city);
                            }

                            // Opened only after all fields are saved, because the detail screen
                            // reads them while it builds its views.
                            Intent intentSchoolDetail = new Intent(mActivity, ActivityMySchoolDetail.class);
                            startActivity(intentSchoolDetail);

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
