/*
 * Shows a searchable list of customers fetched from the server. onCreate wires the views, shows a
 * progress spinner and sends a GET request tagged "custInfo". Either response callback closes the
 * spinner, and a successful reply is parsed into PersonModel entries that are appended to the
 * static persons list and bound to the RecyclerView through a CustomerAdapter. Each change to the
 * search text builds a new adapter over the names that match, without touching persons, so
 * clearing the query shows every customer again.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import common.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.CustomerAdapter;
import model.PersonModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNewCustomerList extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse, ActivityCompat.OnRequestPermissionsResultCallback {

    private RecyclerView recyclerView;
    CustomerAdapter personAdapter;
    /**
     * Static, so one spinner reference is shared by all instances of this screen; it is created in
     * onCreate before the request so that either response callback can close it.
     */
    private static ACProgressFlower dialog1 = null;
    private ActivityNewCustomerList mActivity;
    private ImageView ivBack, imgCancel;

    /**
     * Full, unfiltered customer list. Each onCreate resets it to empty, and only the "custInfo"
     * response appends to it; the search filter reads it but never changes it.
     */
    public static List<PersonModel> persons;

    public EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_customer_list);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        findViews();

        // Must exist before the request is sent and before any typing, because the response
        // handler appends to it and the text watcher iterates over it.
        persons = new ArrayList<>();

        dialog1 = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog1.show();

        // The tag "custInfo" is what onRetrofitResponse matches on before it parses the customer
        // array; the empty map sends no parameters.
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_app.Customer_List", mActivity,
                new HashMap<String, String>(), "custInfo", this, true, false, true, "GET");

        addTextListener();


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void findViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);

        ivBack.setOnClickListener(this);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Finishes this screen after opening mobile registration, so pressing back there
                // does not return to this list.
                Intent intentCustomer = new Intent(mActivity, ActivityNewRegisterMobile.class);
                startActivity(intentCustomer);
                finish();


            }
        });

        search = (EditText) findViewById(R.id.search);
        imgCancel = (ImageView) findViewById(R.id.ivCancel);

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with an empty query; every name contains
                // "", so the full list is bound again.
                search.setText("");
                personAdapter.notifyDataSetChanged();


            }
        });


    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        // Closed before the payload is examined, so the spinner goes away whatever the tag or
        // content.
        if (dialog1.isShowing()) {
            dialog1.dismiss();
        }

        if (mRes != null) {

            try {


                // The response is parsed from its string form; a parse failure or a missing key
                // below ends processing quietly in the catch.
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                if (responseTag.equals("custInfo")) {

                    // getString on the array value logs its raw JSON text before it is read as an
                    // array.
                    Log.e("CUSTLIST --", jsonObject.getString("message"));

                    JSONArray jsonArray = jsonObject.getJSONArray("message");

                    Log.e("CUSTLIST -Size-", "" + jsonArray.length());

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object1 = jsonArray.getJSONObject(i);

                        PersonModel personModel = new PersonModel();

                        // The server's "customer_name" becomes the display name that the search
                        // matches, and its "name" field is stored as the mobile number.
                        personModel.setName(object1.getString("customer_name"));
                        personModel.setMobileNo(object1.getString("name"));
                        personModel.setAddress(object1.getString("address"));

                        persons.add(personModel);


                    }

                    // The layout manager, animator and adapter are attached only after parsing, so
                    // the list stays empty until this response arrives.
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                    recyclerView.setLayoutManager(mLayoutManager);

                    recyclerView.setItemAnimator(new DefaultItemAnimator());

                    // The adapter receives the shared persons list rather than a filtered copy.
                    personAdapter = new CustomerAdapter(mActivity, persons);

                    recyclerView.setAdapter(personAdapter);
                    personAdapter.notifyDataSetChanged();
                    recyclerView.setNestedScrollingEnabled(false);

                }
            } catch (Exception ignored) {

            }
        }
    }
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        if (dialog1.isShowing()) {
            dialog1.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        // Only the back icon routes here; the floating button and cancel icon have their own
        // listeners.
        switch (v.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    public void addTextListener() {

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {

                // Both the query and each name are lowercased, so matching is a case-insensitive
                // substring test; e.g. "ra" matches both "Ravi" and "Kiran".
                query = query.toString().toLowerCase();

                final List<PersonModel> filteredList = new ArrayList<>();

                if (persons != null) {
                    for (int i = 0; i < persons.size(); i++) {

                        final String text = persons.get(i).getName().toLowerCase();
                        if (text.contains(query)) {

                            filteredList.add(persons.get(i));
                        }
                    }
                }

                // A fresh adapter over filteredList replaces the previous one on every keystroke;
                // because persons is never modified, deleting characters widens the results again.
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                personAdapter = new CustomerAdapter(mActivity, filteredList);
                recyclerView.setAdapter(personAdapter);
                personAdapter.notifyDataSetChanged();
                recyclerView.setNestedScrollingEnabled(false);

                personAdapter.notifyDataSetChanged();
            }
        });

    }

}
