/*
 * Fetches the user's notifications once, when the screen is created, and lists them in a
 * RecyclerView. onCreate resets the static notificationModelsList, shows a progress dialog and
 * sends a GET request tagged "notificationList". The reply's "message" array is turned into
 * NotificationModel items with a reformatted date, subject and detail, and a new
 * NotificationAdapter is attached to show them. The dialog is closed on both a reply and an error,
 * and the back icon closes the screen.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import common.Constants;
import common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.NotificationAdapter;
import model.NotificationModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNotificationsList extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse, ActivityCompat.OnRequestPermissionsResultCallback {
    private ActivityNotificationsList mActivity;
    private RecyclerView recyclerView;
    NotificationAdapter notificationAdapter;
    public EditText search;
    /**
     * Static, so it outlives the activity; onCreate assigns a new empty list, so items from an
     * earlier visit are not shown again.
     */
    public static List<NotificationModel> notificationModelsList;
    private ImageView ivBack;
    private ImageView imgCancel;
    /**
     * Static progress dialog, created and shown in onCreate and closed in either callback.
     */
    private static ACProgressFlower dialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        findViews();

        // The list must exist before the request is sent, because the response handler appends to
        // it.
        notificationModelsList = new ArrayList<>();
        dialog1 = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog1.show();
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.get_notification", this, new HashMap<String, String>(), "notificationList", this, true, false, true, "GET");


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        ivBack.setOnClickListener(this);

    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        // The dialog is closed first, whatever the reply contains, including null.
        if (dialog1.isShowing())
            dialog1.dismiss();

        if (mRes != null) {

            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                if (responseTag.equals("notificationList")) {

                    Log.e("CUSTLIST --", jsonObject.getString("message"));
                    // "message" must be a JSON array; otherwise getJSONArray throws, the empty
                    // catch below swallows it and no rows appear.
                    JSONArray jsonArray = jsonObject.getJSONArray("message");
                    Log.e("CUSTLIST -Size-", "" + jsonArray.length());

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object1 = jsonArray.getJSONObject(i);
                        NotificationModel notificationModel = new NotificationModel();
                        // getString throws if "date", "subject" or "detail" is missing; that skips
                        // the adapter setup below, so no rows are shown even for items already
                        // added.
                        notificationModel.setDate(Utils.convertDateToddMMyyyy(object1.getString("date")));
                        notificationModel.setSubject(object1.getString("subject"));
                        notificationModel.setDetail(object1.getString("detail"));

                        notificationModelsList.add(notificationModel);

                    }

                    // The layout manager, animator and adapter are all set up on each successful
                    // reply, with the adapter built over the shared static list.
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    notificationAdapter = new NotificationAdapter(mActivity, notificationModelsList);
                    recyclerView.setAdapter(notificationAdapter);

                    notificationAdapter.notifyDataSetChanged();
                    // With nested scrolling off, the list does not take part in nested scrolling
                    // with an enclosing scrolling parent.
                    recyclerView.setNestedScrollingEnabled(false);
                }


            } catch (Exception e) {
            }
        }


    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        // On a transport error the dialog is closed and the list stays empty.
        if (dialog1.isShowing())
            dialog1.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivBack:

                mActivity.finish();

                break;


        }

    }
}
