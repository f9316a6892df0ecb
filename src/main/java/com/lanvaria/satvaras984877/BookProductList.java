/*
 * Loads a price list for one product and shows it in a scrolling list. onCreate resets the shared
 * list, shows a spinner and sends one GET request through callWB, tagged "slablist". The answer
 * arrives in onRetrofitResponse, which parses it into BookOilModel rows and attaches a
 * BookProductAdapter. onRetrofitError only hides the spinner. The back image closes the screen.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import adapters.BookProductAdapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import common.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.BookOilModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookProductList extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse, ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Holds this activity. It is the context passed to callWB, the layout manager and the adapter.
     */
    private BookProductList mActivity;

    private ImageView ivBack;

    private RecyclerView recyclerView;
    /**
     * Shown before the request. It is dismissed when a non-null "slablist" response arrives, or in
     * onRetrofitError when the request fails.
     */
    private static ACProgressFlower progressDialog;

   /**
    * Static, so one list is shared by every instance. onCreate replaces it with an empty list
    * before the request, so the adapter only shows rows from this screen's own response.
    */
   public static  List<BookOilModel> slabs;
    BookProductAdapter bookProductAdapter ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_product_list);
        // Runs full screen and keeps the soft keyboard hidden, since the screen has no text input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        findViews();

        // Must be set before callWB, because onRetrofitResponse appends to this list without
        // creating it.
        slabs = new ArrayList<>();

        // The spinner is built and shown before the request, so both response callbacks can assume
        // progressDialog is non-null.
        progressDialog = new ACProgressFlower.Builder(BookProductList.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        progressDialog.show();
        HashMap<String ,String> map = new HashMap<>();
        map.put("item_code","Cold Pressed Groundnut Oil 5L");
        // Sends the item code as the only parameter. Passing this as the listener and "slablist"
        // as the tag routes the answer back to onRetrofitResponse's tag check.
        callWB(Constants.BASE_URL,"/api/method/frappe.core.doctype.user.test_user.item_slab",this,map,"slablist",mActivity,true,false,true,"GET");


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void findViews() {

        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);

        ivBack = (ImageView) findViewById(R.id.ivBack);

        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        if (mRes != null) {
            try {
                // The response object is turned into text and parsed. A body that is not a JSON
                // object throws here, before the tag check, so the catch below swallows it and the
                // spinner stays shown.
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                if (responseTag.equals("slablist")) {


                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    Log.e("SLABLIST --", jsonObject.toString());


                    // Expects a top-level "message" array whose items all have "item",
                    // "standard_rate" and "order_date". getString throws on a missing key. Rows
                    // added before the failing item stay in slabs, but the adapter is never
                    // attached.
                    JSONArray jsonArray = jsonObject.getJSONArray("message");
                    Log.e("SLABLIST-Size-", "" + jsonArray.length());


                    // Adds one row per array item. For example, a message array of 3 items adds 3
                    // rows to slabs.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectOil = jsonArray.getJSONObject(i);
                        BookOilModel slab = new BookOilModel();
                        slab.setName(jsonObjectOil.getString("item"));
                        slab.setAmount(jsonObjectOil.getString("standard_rate"));
                        slab.setOrderDate(jsonObjectOil.getString("order_date"));
                        slab.setOrderNumber(jsonObjectOil.getString("order_date"));

                        slabs.add(slab);


                    }

                    // The layout manager and adapter are created per response. A second "slablist"
                    // response would append to slabs and replace the adapter.
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    bookProductAdapter = new BookProductAdapter(mActivity, slabs);
                    recyclerView.setAdapter(bookProductAdapter);
                    bookProductAdapter.notifyDataSetChanged();
                    // Turns off nested scrolling on the list, so it does not pass its scroll to an
                    // enclosing scrolling parent.
                    recyclerView.setNestedScrollingEnabled(false);

                    }


            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        // Only hides the spinner. The list stays without an adapter, so the screen shows no rows.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
