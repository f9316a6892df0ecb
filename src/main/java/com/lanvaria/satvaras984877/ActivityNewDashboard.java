/*
 * Shows the main menu tiles that suit the logged-in user type and opens the matching list screen.
 * onCreate wires the views and sends a GET for the institute list. The response replaces the
 * app-wide SatvrasApp.instituteList, which the registration screens read later to fill their
 * institute spinner. Each tile click records a flow kind through SessionManager.setCustomer before
 * starting its activity.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.CustomLoaderDialog;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Constants;
import common.Logg;
import common.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import model.Institute;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNewDashboard extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse, ActivityCompat.OnRequestPermissionsResultCallback {

    private String TAG = this.getClass().getSimpleName();
    private ActivityNewDashboard mActivity;
    private LinearLayout llNewCustomer, llNewHelthPartner, llNewInstitute;
    private ImageView ivBack;
    private String modifiedDate = "";
    private String myDir;
    public CustomLoaderDialog cm = null;
    private int year, month, day;
    private TextView tvDate;
    private boolean isShareClicked = false;
    private ImageView tempIv;
    private TextView tvVerifyLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dashboard);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mActivity = this;

        // Only builds the path string, an "Images" folder under external storage named after the
        // package; no directory is created here.
        myDir = Environment.getExternalStorageDirectory() + "/"
                + getApplicationContext().getPackageName() + "/Images/";

        findViews();

        // No progress dialog is shown for this call; its result arrives in onRetrofitResponse,
        // which does not check the tag.
        callWB(Constants.BASE_URL, GET_INST_LIST, mActivity, new HashMap<String, String>(), W_Inst_LIST, this, false, false, true, "GET");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs the saved address fields each time the screen returns to the foreground.
        Logg.e(TAG, "Address 1 ===> " + SessionManager.getAddressOne());
        Logg.e(TAG, "Address 2 ===> " + SessionManager.getAddressTwo());
        Logg.e(TAG, "Pincode ===> " + SessionManager.getPincode());
        Logg.e(TAG, "City ===> " + SessionManager.getCity());
        Logg.e(TAG, "Area ===> " + SessionManager.getArea());

        mActivity = this;


    }

    private void findViews() {

        llNewCustomer = (LinearLayout) findViewById(R.id.llNewCustomer);
        llNewInstitute = (LinearLayout) findViewById(R.id.llNewInstitute);
        llNewHelthPartner = (LinearLayout) findViewById(R.id.llNewHelthPartner);
        ivBack = (ImageView) findViewById(R.id.ivBack);


        llNewCustomer.setOnClickListener(this);
        llNewInstitute.setOnClickListener(this);
        llNewHelthPartner.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // "Health Partner" sees the partner and customer tiles, "Health Advisor" sees only the
        // customer tile, and "Sales Person" sees all three; any other type keeps the layout's
        // default visibility.
        if (SessionManager.getType().equals("Health Partner")) {
            llNewInstitute.setVisibility(View.GONE);
            llNewHelthPartner.setVisibility(View.VISIBLE);
            llNewCustomer.setVisibility(View.VISIBLE);
        } else if (SessionManager.getType().equals("Health Advisor")) {
            llNewInstitute.setVisibility(View.GONE);
            llNewHelthPartner.setVisibility(View.GONE);
            llNewCustomer.setVisibility(View.VISIBLE);

        } else if (SessionManager.getType().equals("Sales Person")) {
            llNewInstitute.setVisibility(View.VISIBLE);
            llNewHelthPartner.setVisibility(View.VISIBLE);
            llNewCustomer.setVisibility(View.VISIBLE);

        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ivBack:
                mActivity.finish();

                break;

            case R.id.llNewCustomer:

                // Records which flow was chosen in the session before starting the next screen.
                SessionManager.setCustomer("Customer");

                Intent intentCustomer = new Intent(mActivity, ActivityNewCustomerList.class);
                startActivity(intentCustomer);


                break;

            case R.id.llNewInstitute:

                SessionManager.setCustomer("Institute");

                Intent intentInstitute = new Intent(mActivity, ActivityNewHPList.class);
                startActivity(intentInstitute);

                break;

            case R.id.llNewHelthPartner:

                // The health-partner tile records "HA" and opens ActivityNewHAList.
                SessionManager.setCustomer("HA");

                Intent intentHP = new Intent(mActivity, ActivityNewHAList.class);
                startActivity(intentHP);

                break;

            default:
                break;

        }
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        // Every response is treated as the institute list. A new list is assigned before the loop,
        // so if parsing fails partway the list keeps only the entries added before the failure.
        try {
            JSONArray partners = new JSONObject(String.valueOf(mRes)).getJSONArray("message");
            SatvrasApp.instituteList = new ArrayList<>();
            for (int i = 0; i < partners.length(); i++) {
                // Each Institute is built as (id, label), taking the server's "name" as the id
                // that the spinners submit and "customer_name" as the shown label.
                SatvrasApp.instituteList.add(new Institute(partners.getJSONObject(i).getString("name"), partners.getJSONObject(i).getString("customer_name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are ignored, so instituteList keeps whatever value it already had.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }
}
