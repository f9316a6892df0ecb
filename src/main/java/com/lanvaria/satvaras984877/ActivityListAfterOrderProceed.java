/*
 * Shows the reorder choices for one sales order. onCreate reads orderDate and SalesOrderNumber
 * from the launching intent into static fields, shows a progress spinner and sends a GET tagged
 * repeatList. onRetrofitResponse then dismisses the spinner, puts two fixed entries first and one
 * entry per server item after them, and binds the list to a RecyclerView adapter along with the
 * delivery date. A response tagged repeatNoOrder instead collects delivery dates and opens the
 * custom-order screen with them. The list, the delivery date and the order number are public
 * statics, so other classes can read them.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import common.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listeners.VerticalStepView;

import model.AfterOrderProceedModel;
import model.ListAfterOrderProceedAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityListAfterOrderProceed extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse, ActivityCompat.OnRequestPermissionsResultCallback {
    private String TAG = getClass().getSimpleName();
    private ActivityListAfterOrderProceed mActivity;
    private ImageView ivBack;
    Button btnCustomOrder, btnRepeatOrder;
    private RecyclerView recyclerView;
    ListAfterOrderProceedAdapter listAfterOrderProceedAdapter;
    /**
     * Public and static, so the list outlives this instance and other classes can read it.
     * onCreate replaces it with a new empty list each time the screen is created.
     */
    public static List<AfterOrderProceedModel> afterOrderProceedModelsList;
    private Bundle bundle;
    private String myDir;
    private ImageView tempIv;
    private String modifiedDate = "";
    /**
     * Set from the orderDate extra. It is then passed to the list adapter, to the custom-order
     * screen and back to the calendar screen on back press.
     */
    public static String deliveryDate;
    TextView totalAmount, totalRemainingDay;
    public static String SalesOrderNumber;
    /**
     * Static, so the response and error callbacks reach the same spinner. It is shown before the
     * request and dismissed when a repeatList response or any error arrives.
     */
    private static ACProgressFlower dialog1;
    private int day, month, year;
    VerticalStepView mSetpview0;

    private boolean isShareClicked = false;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_after_order_proceed);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        // Without extras, deliveryDate and SalesOrderNumber keep whatever values they last held,
        // because they are static.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            deliveryDate = bundle.getString("orderDate");
            SalesOrderNumber = bundle.getString("SalesOrderNumber");
        }
        findViews();
        // Must exist before the response arrives, because onRetrofitResponse inserts into it at
        // indexes 0 and 1.
        afterOrderProceedModelsList = new ArrayList<>();

        dialog1 = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog1.show();

        // The tag repeatList is what onRetrofitResponse matches to build the list. No request
        // parameters are sent.
        callWB(Constants.BASE_URL,
                "/api/method/frappe.core.doctype.user.user_satvaras.repeat_option",
                mActivity,
                new HashMap<String, String>(),
                "repeatList",
                this,
                true,
                false,
                true,
                "GET");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points mActivity at this instance again. The response handler uses it as the adapter's
        // context, and the back-press and back-button handlers use it to finish.
        mActivity = this;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        ivBack.setOnClickListener(this);


    }


    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        if (mRes != null) {
            try {

                // A null response is ignored entirely. Any parsing failure below falls to the
                // catch, which only logs it.
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                Log.e("CUSTLIST --", jsonObject.toString());
                if (responseTag.equals("repeatList")) {
                    // The spinner is dismissed before message is parsed, so a malformed message
                    // array still clears it.
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                    Log.e("CUSTLIST --", jsonObject.getString("message"));
                    JSONArray jsonArray = jsonObject.getJSONArray("message");
                    AfterOrderProceedModel customOrderModel = new AfterOrderProceedModel();
                    customOrderModel.setName("Custom Order");
                    customOrderModel.setId("2005");
                    // Fixed entries go first. After a response with two server items, the list
                    // reads Custom Order (id 2005), Between Date (id 1711), then the two server
                    // items at indexes 2 and 3.
                    afterOrderProceedModelsList.add(0, customOrderModel);

                    AfterOrderProceedModel afterOrderProceedModel = new AfterOrderProceedModel();

                    afterOrderProceedModel.setName("Between Date");
                    afterOrderProceedModel.setId("1711");
                    afterOrderProceedModelsList.add(1, afterOrderProceedModel);
                    for (int i = 0; i < jsonArray.length(); i++) {


                        JSONObject object1 = jsonArray.getJSONObject(i);
                        AfterOrderProceedModel model = new AfterOrderProceedModel();
                        // Each server item gives its display text from detail and its id from id.
                        // A missing key throws and ends the loop, keeping the entries added so
                        // far, and the adapter is then never attached.
                        model.setName((object1.getString("detail")));
                        model.setId(object1.getString("id"));
                        afterOrderProceedModelsList.add(model);


                    }
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    listAfterOrderProceedAdapter = new ListAfterOrderProceedAdapter(mActivity, afterOrderProceedModelsList, deliveryDate);
                    recyclerView.setAdapter(listAfterOrderProceedAdapter);
                    listAfterOrderProceedAdapter.notifyDataSetChanged();
                    recyclerView.setNestedScrollingEnabled(false);

                } else if (responseTag.equals("repeatNoOrder")) {
                    // Builds one delivery_date string per message item. It hands them under
                    // DataArray, with the order date and number and from set to other, to the
                    // custom-order screen.
                    if (jsonObject.has("message")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(jsonArray.getJSONObject(i).getString("delivery_date"));
                        }
                        Intent intent = new Intent(this, ActivityCustomOrderAfterOrderProceed.class);
                        intent.putExtra("from", "other");
                        intent.putExtra("orderDate", deliveryDate);
                        intent.putExtra("SalesOrderNumber", SalesOrderNumber);
                        intent.putStringArrayListExtra("DataArray", list);
                        startActivity(intent);

                    } else {
                        Toast.makeText(this, "Something goes wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Log.e("CUSTLIST-", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        // Only the spinner is cleared; the user sees no message.
        Log.e("CUSTLIST -Sizee 7-", mError);
        if (dialog1.isShowing()) {
            dialog1.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivBack:
                mActivity.finish();
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first. The calendar screen is then started with
        // NEW_TASK and CLEAR_TOP, which clears activities above an existing calendar instance in
        // its task, and it receives the order date.
        super.onBackPressed();

        Intent intentHome = new Intent(mActivity, ActivityProductCalander.class);
        intentHome.putExtra("orderDate", deliveryDate);
        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(intentHome);
        mActivity.finish();

    }
}
