/*
 * Loads a list of partners from a list endpoint and shows them in a RecyclerView with a name
 * search. It also publishes each partner as an Institute in the app-wide SatvrasApp.instituteList.
 * onCreate resets the static persons list, shows the spinner, starts a GET request tagged "hpList"
 * and attaches the search watcher. onRetrofitResponse fills instituteList first, then persons from
 * the same "message" array, and attaches an HPAdapter. Each keystroke installs a new adapter over
 * a filtered copy and leaves persons whole.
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

import model.HPAdapter;
import model.Institute;
import model.PersonModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNewHPList extends BaseFragmentActivity implements View.OnClickListener, Constants
        , RetroFitResponse, ActivityCompat.OnRequestPermissionsResultCallback{

    private ActivityNewHPList mActivity;
    private ImageView ivBack,imgCancel;
    HPAdapter hpAdapter;
    public EditText search;
    private RecyclerView recyclerView;
    /**
     * Public and static, so it is shared beyond this instance; each onCreate replaces it with a
     * new empty list.
     */
    public static List<PersonModel> persons ;
    private static ACProgressFlower dialog1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_new_hp_list);
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        // Keeps the keyboard hidden when the screen opens, even though the search box is on it.
        getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        findViews ();
        // Created before the request starts, so the reply appends into a fresh list.
        persons = new ArrayList<> ();
        dialog1 = new ACProgressFlower.Builder (this)
                .direction (ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor (Color.WHITE)
                .fadeColor (Color.DKGRAY).build ();
        dialog1.show ();

        // The request carries no parameters; the reply is routed by the "hpList" tag.
        callWB(Constants.BASE_URL,
                "/api/method/frappe.core.doctype.user.user_satvaras.Health_Partner_List",this,new HashMap<String, String> (),"hpList",this,true,false,true,"GET");
        // The watcher is attached after the request starts, so typing before the reply arrives
        // filters an empty list.
        addTextListener ();
    }

    @Override
    protected void onResume() {
        super.onResume ();
    }

    private void findViews() {
        Toolbar toolbar = findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);
        recyclerView = (RecyclerView)findViewById (R.id.recyclerview);
        ivBack = toolbar.findViewById (R.id.ivBack);
        ivBack.setOnClickListener (this);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCustomer = new Intent(mActivity, ActivityNewRegisterMobile.class);
                startActivity(intentCustomer);
            }
        });

        search = (EditText)findViewById(R.id.search);
        imgCancel = (ImageView) findViewById(R.id.ivCancel);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which installs a new adapter over the
                // full list before this notify call runs.
                search.setText("");
                hpAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        // Runs for every reply, including a null one, so the spinner always closes once a reply
        // arrives.
        if (dialog1.isShowing ()) {
            dialog1.dismiss ();
        }
        if (mRes != null) {
            try {
                JSONObject jsonObject = new JSONObject (String.valueOf (mRes));

                if (responseTag.equals ("hpList")) {
                    // Throws when "message" is missing. Control then goes to the empty catch
                    // before instituteList is replaced.
                    Log.e("CUSTLIST --",""+jsonObject.getString ("message"));

                    // The shared instituteList is replaced, not appended to, so it holds only the
                    // latest reply's partners.
                    SatvrasApp.instituteList = new ArrayList<Institute> ();
                    if (jsonObject.has("message")) {
                        JSONArray partnersArray = jsonObject.getJSONArray ("message");
                        // With an empty array both loops run zero times, and an adapter over an
                        // empty persons list is still attached.
                        if (partnersArray.length () > 0) {
                            for (int j = 0; j < partnersArray.length (); j++) {
                                JSONObject partnerObject = partnersArray.getJSONObject (j);
                                // Institute receives the "name" value first and "customer_name"
                                // second.
                                SatvrasApp.instituteList.add(new Institute(partnerObject.getString ("name"),partnerObject.getString ("customer_name")));
                            }
                        }
                    }
                    // The same array is read a second time for the on-screen list. If an item
                    // lacks address, instituteList is already complete but persons holds only the
                    // items before it and no adapter is attached.
                    JSONArray jsonArray = jsonObject.getJSONArray ("message");
                    Log.e("CUSTLIST -Size-",jsonArray.length()+"");
                    for (int i = 0; i <jsonArray.length() ; i++) {
                        JSONObject object = jsonArray.getJSONObject (i);
                        PersonModel info = new PersonModel ();
                        info.setName (object.getString ("customer_name"));
                        info.setMobileNo (object.getString ("name"));
                        info.setAddress (object.getString ("address"));
                        persons.add (info);
                    }
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager (mActivity);
                    recyclerView.setLayoutManager (mLayoutManager);
                    recyclerView.setItemAnimator (new DefaultItemAnimator ());
                    hpAdapter = new HPAdapter (mActivity, persons);
                    recyclerView.setAdapter (hpAdapter);
                    hpAdapter.notifyDataSetChanged ();
                    recyclerView.setNestedScrollingEnabled (false);

                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        if (dialog1.isShowing ()) {
            dialog1.dismiss ();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId ()) {
            case R.id.ivBack:

                mActivity.finish ();
                break;
        }
    }
    public void addTextListener() {

        search.addTextChangedListener (new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence query, int start,
                                      int before, int count) {



                // Both the query and each name are lowercased, so matching is a case-insensitive
                // substring test. For example, "sh" matches "Shah" and "Ashok". An empty query
                // matches every entry.
                query = query.toString ().toLowerCase ();

                final List<PersonModel> filteredList = new ArrayList<PersonModel>();


                if(persons != null){
                    for (int i = 0; i < persons.size(); i++) {
                        final String text = persons.get (i).getName ().toLowerCase ();
                        Log.e ("Cust Name",query.toString ());
                        if (text.contains (query)) {

                            filteredList.add(persons.get (i));
                        }
                    }
                }

                // A new layout manager and adapter are installed on every keystroke, backed by
                // filteredList.
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                // These logs report the unfiltered persons size, not the filtered count.
                Log.e("CUSTLIST -Sizee-",persons.size()+"");
                recyclerView.setLayoutManager (mLayoutManager);
                Log.e("CUSTLIST -Sizee 1-",persons.size()+"");
                recyclerView.setItemAnimator (new DefaultItemAnimator ());
                Log.e("CUSTLIST -Sizee 2-",persons.size()+"");
                hpAdapter = new HPAdapter (mActivity, filteredList);
                Log.e("CUSTLIST -Sizee 3-",persons.size()+"");
                recyclerView.setAdapter (hpAdapter);
                Log.e("CUSTLIST -Sizee 4-",persons.size()+"");
                hpAdapter.notifyDataSetChanged ();
                Log.e("CUSTLIST -Sizee 5-",persons.size()+"");
                recyclerView.setNestedScrollingEnabled (false);
                Log.e("CUSTLIST -Sizee 6-",persons.size()+"");
            }
        });
    }
}
